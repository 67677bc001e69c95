/*
 * Creates one GpsManagerBase on first call and keeps it in that class's static instance field,
 * preferring the application context over the given one.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.location.GpsManagerBase;

/**
 * Holds the app's one GpsManagerBase.
 */
public class LocationHelper {

    /**
     * Synchronized, so concurrent first calls through here create just one manager.
     */
    public static synchronized GpsManagerBase getInstance(Context context) {
        if (GpsManagerBase.instance == null)
            GpsManagerBase.instance = new GpsManagerBase(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return GpsManagerBase.instance;
    }
}
