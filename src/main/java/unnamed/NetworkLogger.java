/*
 * Records each OkHttp request and response pair. logTransaction gathers method, URL, headers,
 * bodies, status and elapsed time into a JSON record, writes a readable form of it to a
 * TaggedLogger, and also saves the raw JSON to LogStorage when loggingEnabled is true. A lazily
 * created singleton holds the storage and the logger, and getLogs and clearLogs read and empty
 * that same storage. loggingEnabled is static and is loaded from preferences when the singleton is
 * built; because it is a public field, later assignment can override it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NetworkLogger {
    public static NetworkLogger instance;
    public static boolean loggingEnabled = false;

    /**
     * Once the instance exists, the Context passed on later calls is ignored.
     */
    public static NetworkLogger getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkLogger(context);
        }
        return instance;
    }

    private LogStorage storage;
    public TaggedLogger logger;

    private NetworkLogger(Context context) {
        // Only the application context is used, so the singleton does not keep the caller's own
        // context.
        Context applicationContext = context.getApplicationContext();
        storage = new LogStorage(applicationContext);

        TaggedLogger currentLogger = LoggerProvider.getLogger();
        // If no shared logger exists yet, it is initialized from the application context and
        // fetched again; logging is then switched on for it regardless of the stored flag.
        if (currentLogger == null) {
            LoggerProvider.init(applicationContext);
            currentLogger = LoggerProvider.getLogger();
        }
        logger = currentLogger;
        logger.setEnabled(true);
        SharedPreferences prefs = applicationContext.getSharedPreferences("MyLogging", Context.MODE_PRIVATE);
        // The stored "isLogging" flag, false when absent, controls only saving to storage.
        loggingEnabled = prefs.getBoolean("isLogging", false);
    }

    public ArrayList<HashMap<String, String>> getLogs() {
        return storage.getLogs();
    }

    public void clearLogs() {
        storage.clear();
    }

    public void logTransaction(long startTime, Request request, Response response, String responseInfo, String requestInfo, String url) {
        // Elapsed time runs from the caller-supplied startTime to now; a startTime of 1000 with a
        // current time of 1250 gives RESPONSE_TIME "250".
        long l = System.currentTimeMillis();
        long responseTime = l - startTime;
        JSONObject jsonBuilder = new JSONObject();
        StringBuilder errorBuilder = new StringBuilder();

        Headers rheaders = request.headers();
        HashMap<String, String> rheadersMap = new HashMap<>();

        for (int i = 0; i < rheaders.size(); i++) {
            // Values pass through headerValueForLog to mask credentials, and a repeated header
            // name keeps only its last value in the map.
            rheadersMap.put(rheaders.name(i), headerValueForLog(rheaders.name(i), rheaders.value(i)));
        }

        Headers responseHeaders = response.headers();
        HashMap<String, String> responseHeadersMap = new HashMap<>();

        for (int i = 0; i < responseHeaders.size(); i++) {
            responseHeadersMap.put(responseHeaders.name(i), headerValueForLog(responseHeaders.name(i), responseHeaders.value(i)));
        }

        // If building throws, the record keeps the fields put so far and is still logged and
        // stored below.
        try {
            // Every record is labelled with the request's own method.
            String type = request.method();

            jsonBuilder.put("REQUEST_TYPE", type);
            jsonBuilder.put("REQUEST_HEADERS", new JSONObject(rheadersMap).toString());
            jsonBuilder.put("REQUEST_BODY", requestInfo);
            jsonBuilder.put("URL", request.urlString());
            jsonBuilder.put("RESPONSE_TIME", Long.toString(responseTime));
            jsonBuilder.put("RESPONSE_HEADERS", new JSONObject(responseHeadersMap).toString());
            jsonBuilder.put("STATUS", response.code());
            jsonBuilder.put("RESPONSE", responseInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            HttpTransactionLog htl = new HttpTransactionLog(jsonBuilder.toString());
            // The summary line puts the user id, the status and the caller-supplied url before the
            // formatted record; optString reads STATUS back as text, so 200 becomes "200".
            logger.log("[UL]" + UserPrefs.getSsoUserId() + " [" + jsonBuilder.optString("STATUS") + "][" + url + "]" + htl.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Saving comes after logging, so records reach the logger even when storage is off.
        if (!loggingEnabled) return;
        storage.save(jsonBuilder.toString());
    }

    private static String headerValueForLog(String name, String value) {
        // Names are compared ignoring case, so "authorization" or "COOKIE" are masked too; every
        // other header passes through unchanged.
        if ("Authorization".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name)
                || "Set-Cookie".equalsIgnoreCase(name)) {
            return "***";
        }
        return value;
    }

}
