/*
 * Keeps every log entry as one JSON array string under a single preference key. Each save reads
 * the whole array, appends one object and writes the array back, so save, getLogs and clear are
 * synchronized to stop two calls on one instance from overwriting each other's changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored network log that LoggingActivity lists: each entry is a transaction's JSON ("DATA")
 * and the time it was saved in milliseconds ("TIME"), kept in the "MyLogging" preferences.
 */
public class LogStorage {
    private static final String KEY_LOGS = "logs";
    private final SharedPreferences prefs;

    public LogStorage(Context context) {
        prefs = context.getSharedPreferences("MyLogging", Context.MODE_PRIVATE);
    }

    private JSONArray read() {
        try {
            return new JSONArray(prefs.getString(KEY_LOGS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void save(String data) {
        JSONArray logs = read();
        try {
            logs.put(new JSONObject().put("DATA", data).put("TIME", String.valueOf(System.currentTimeMillis())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background, but later reads through the same preferences
        // already see the new string.
        prefs.edit().putString(KEY_LOGS, logs.toString()).apply();
    }

    public synchronized ArrayList<HashMap<String, String>> getLogs() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        JSONArray logs = read();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject entry = logs.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            // Both values come back as strings; TIME is the millisecond count as text, for example
            // "1500".
            map.put("DATA", entry.optString("DATA"));
            map.put("TIME", entry.optString("TIME"));
            list.add(map);
        }
        return list;
    }

    public synchronized void clear() {
        // With the key gone, read falls back to "[]", so getLogs returns an empty list.
        prefs.edit().remove(KEY_LOGS).apply();
    }
}
