package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The living-city list (countries and their cities) as the server last sent it, kept with the
 * checksum it was fetched for.
 */
public class CityListRepository {

    private static final String PREFS_NAME = "living_city_list";
    private static final String KEY_JSON = "json";
    private static final String KEY_CHECKSUM = "checksum";

    private static CityListRepository instance;

    private final Context context;
    private LivingCitiesApiModel cached;

    public static synchronized CityListRepository getInstance(Context context) {
        if (instance == null)
            instance = new CityListRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    private CityListRepository(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True when no list is kept or it was fetched for another checksum.
     */
    public boolean hasChanged(String checksum) {
        String saved = prefs().getString(KEY_CHECKSUM, null);
        return saved == null || !saved.equals(checksum) || prefs().getString(KEY_JSON, null) == null;
    }

    public synchronized void save(String json, String checksum) {
        prefs().edit().putString(KEY_JSON, json).putString(KEY_CHECKSUM, checksum).commit();
        cached = null;
    }

    /**
     * The kept list; with none kept, the list in fallbackJson, else an empty list.
     */
    public synchronized LivingCitiesApiModel load(Context context, String fallbackJson) {
        if (cached != null)
            return cached;
        String json = prefs().getString(KEY_JSON, null);
        LivingCitiesApiModel model = parse(json);
        if (model != null) {
            cached = model;
            return model;
        }
        model = parse(fallbackJson);
        return model != null ? model : new LivingCitiesApiModel();
    }

    private static LivingCitiesApiModel parse(String json) {
        if (json == null)
            return null;
        try {
            return LivingCitiesApiModel.parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
