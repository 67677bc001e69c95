/*
 * Checks the debug network log screen: turning its toggle on sets NetworkLogger's static flag and
 * stores it in the activity's shared preferences. A transaction logged through NetworkLogger then
 * appears as one row in a newly created LoggingActivity, and Clear empties both the list shown and
 * the logger's stored logs.
 */
package com.norvitix.snap.activity.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.norvitix.snap.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NetworkLogger;

/** The debug network log: logged calls are listed, the switch is kept, Clear empties the list. */
@RunWith(RobolectricTestRunner.class)
public class LoggingSnapTest {

    @Test
    public void listsLoggedCallsKeepsTheSwitchAndClears() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the shared instance so log entries from earlier tests in the same process do not
        // change the counts below.
        NetworkLogger.instance = null;
        LoggingActivity first = Robolectric.setupActivity(LoggingActivity.class);
        ((ToggleButton) first.findViewById(R.id.toggle)).setChecked(true);
        assertTrue(NetworkLogger.loggingEnabled);
        assertTrue(app.getSharedPreferences(LoggingActivity.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("isLogging", false));

        // Request and response are built in memory; nothing is sent over the network.
        Request request = new Request.Builder().url("http://127.0.0.1/api/v3/home/slider").build();
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200)
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        NetworkLogger.getInstance(app).logTransaction(System.currentTimeMillis(), request, response, "{}", "", request.urlString());

        // A second activity, created after the log entry, so its list is built with that entry.
        LoggingActivity activity = Robolectric.setupActivity(LoggingActivity.class);
        ListView list = activity.findViewById(R.id.loggingList);
        assertEquals(1, list.getAdapter().getCount());

        ((Button) activity.findViewById(R.id.btnClear)).performClick();
        // The list empties at once, and the logger's store is empty too.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, NetworkLogger.getInstance(app).getLogs().size());
    }
}
