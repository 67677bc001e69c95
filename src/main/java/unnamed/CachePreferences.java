package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The class to house our shared cache preferences.
 */
public class CachePreferences {

	/**
	 * The constant names are the stored preference keys, so renaming a constant orphans its saved
	 * value.
	 */
	public enum PreferenceKey {

		
		// The checksum of the current city list we are using
		CL_CurrentCityListChecksum,
		UpdateReminderDays
	}

	private static CachePreferences instance;
	private static Object lock = new Object() ;

	/**
	 * Only the first caller's context is kept. Contexts passed by later callers are ignored for
	 * the life of the process.
	 */
	public static CachePreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CachePreferences(context);
				}
			}
		}
		return instance;
	}

	private Context context;

	private CachePreferences(Context context) {
		this.context = context;
	}

	// Returns the value mapped to the PreferenceKey
	// If the value has not been written to the SharedPreferences store before, it will
	// return a default value which is the second argument.
	public long getLong(PreferenceKey key, int defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(key.toString(), defaultValue);
	}

	public String getString(PreferenceKey key, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key.toString(), defaultValue);
	}

	public void putLong(PreferenceKey key, long value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key.toString(), value);
		// commit writes synchronously and blocks the caller. Its success flag is discarded.
		editor.commit();
	}

	public void putString(PreferenceKey key, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key.toString(), value);
		editor.commit();
	}

}
