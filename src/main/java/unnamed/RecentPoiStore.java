/*
 * Saves one recent POI in a private preferences file and rebuilds it later; each save overwrites
 * the same five fields.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.lib.network.models.PoiModel;

public class RecentPoiStore {

    public static void savePoi(Context context, PoiModel poi) {
        SharedPreferences prefs = context.getSharedPreferences("recent_poi_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("snap_poi_id", poi.SnapPoiId);
        editor.putInt("or_poi_id", poi.OrPoiId);
        editor.putString("name", poi.Name);
        editor.putString("address", poi.Address);
        editor.putString("or_region_id", poi.OrRegionId);

        // apply returns at once and writes the preferences to disk in the background.
        editor.apply();
    }

    public static PoiModel loadPoi(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("recent_poi_preferences", Context.MODE_PRIVATE);
        // A new model is always returned, never null. When nothing was saved, the ids default to
        // -1 and the strings to null, and every field other than these five keeps the value a new
        // PoiModel has.
        PoiModel poi = new PoiModel();

        poi.SnapPoiId = prefs.getInt("snap_poi_id", -1);
        poi.OrPoiId = prefs.getInt("or_poi_id", -1);
        poi.Name  = prefs.getString("name", null);
        poi.Address  = prefs.getString("address", null);
        poi.OrRegionId  = prefs.getString("or_region_id", null);
        return poi;
    }
}
