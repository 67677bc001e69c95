/*
 * Reads two JSON objects, toRemove and toAdd, each mapping ids to booleans, into separate maps. A
 * missing section leaves its map empty.
 */
package com.norvitix.snap.lib.network.models.api;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksUpdateApiModel {
    public HashMap<String, Boolean> toAdds = new HashMap<>();
    public HashMap<String, Boolean> toRemoves = new HashMap<>();

    public static BookmarksUpdateApiModel parse(JSONObject jsonObject) {
        BookmarksUpdateApiModel model = new BookmarksUpdateApiModel();;
        JSONObject toRemoveJson = jsonObject.optJSONObject("toRemove");
        if (null != toRemoveJson) {
            Iterator<String> it = toRemoveJson.keys();
            while (it.hasNext()) {
                String id = it.next();
                try {
                    // getBoolean accepts a boolean or the strings true and false ignoring case.
                    // Any other value throws, and that id is skipped without stopping the loop.
                    Boolean value = (Boolean) toRemoveJson.getBoolean(id);
                    model.toRemoves.put(id , value);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        // Handled the same way as toRemove. The two maps are filled independently, so one id may
        // appear in both.
        JSONObject toAddJson = jsonObject.optJSONObject("toAdd");
        if (null != toAddJson) {
            Iterator<String> it = toAddJson.keys();
            while (it.hasNext()) {
                String id = it.next();
                try {
                    Boolean value = (Boolean) toAddJson.getBoolean(id);
                    model.toAdds.put(id , value);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        return model;
    }
}
