/*
 * Writes diagnostic messages to one static LogWriter and decides which API calls are left out of
 * logging. init must run before log, and until it succeeds log drops every message. Each logged
 * line gets a prefix with the device model, the Android ID, the SDK level, a fixed version string
 * and a timestamp. The two isLogEnabled overloads filter calls either by API method enum or by URL
 * substring.
 */
package com.norvitix.snap.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.manager.HomeManager;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.sotwtm.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.LogWriter;

public class LoggerUtil {

    private static SimpleDateFormat df = new SimpleDateFormat("", Locale.getDefault());
    private static LogWriter logger;

    public static void init(Context context) {
        try {
            // If creation throws IOException, logger stays null and every later log call does
            // nothing.
            logger = LogWriter.create(context, false, true, false, null, 0, "", true);
        } catch (IOException e) {
            Log.e("Error", e);
        }
    }

    public static void log(String msg) {
        if (logger != null) {
            msg = String.format("DeviceInfo:%s(%s;%s;%s), logTime(%s)"
                    , Build.MODEL
                    , Settings.Secure.getString(NorviTixApplication.getInstance().getContentResolver()
                            , Settings.Secure.ANDROID_ID)
                    , Build.VERSION.SDK_INT + ""
                    , "1.3.0"
                    , df.format(Calendar.getInstance().getTime()))
                    + " - msg - "
                    + msg;
            logger.write(msg);
        }
    }

    public static boolean isLogEnabled(ApiConstants.ApiMethod method) {
        return (method != HomeManager.HomePageApiMethod.SubmitORGAEvent
                && method != HomeManager.HomePageApiMethod.SubmitORGAScreen);
    }

    public static boolean isLogEnabled(String url) {
        // A URL holding any of the four substrings anywhere returns false, so a query string that
        // contains one of them also turns logging off.
        return !(url.contains(HomeManager.HomePageApiMethod.SubmitORGAEvent.getPath())
                || url.contains(HomeManager.HomePageApiMethod.SubmitORGAScreen.getPath())
                || url.contains("oauth2/token")
                || url.contains(UserPrefManager.ShareApiMethod.sdkConnect.getPath()));
    }
}
