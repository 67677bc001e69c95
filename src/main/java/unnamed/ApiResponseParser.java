package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a legacy answer {"Root": {"System": {"Status": .., "Checksum": ..}, "Data": ..}}; System
 * may also come as a one-element array. parse turns the body text into the model.
 */
public abstract class ApiResponseParser {

    public abstract Object parse(String str);

    private static JSONObject system(JSONObject object) {
        JSONObject root = object == null ? null : object.optJSONObject("Root");
        if (root == null) {
            return null;
        }
        JSONObject system = root.optJSONObject("System");
        if (system == null) {
            JSONArray array = root.optJSONArray("System");
            system = array == null ? null : array.optJSONObject(0);
        }
        return system;
    }

    /** The Status of the answer, 0 when it has none. */
    public int getApiStatus(JSONObject object) {
        JSONObject system = system(object);
        return system == null ? 0 : system.optInt("Status");
    }

    /** The Checksum of the answer, null when it has none. */
    public String getApiChecksum(JSONObject object) {
        JSONObject system = system(object);
        return system == null || !system.has("Checksum") ? null : system.optString("Checksum");
    }
}
