/*
 * Registers the device for push messages through GcmPushController and gives access to its
 * registration id. register picks a sender id, registers with the launcher and notification icons,
 * an intent factory and a string filter, then passes the returned map to init.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.R;

import java.util.HashMap;

public class PushRegistrar {

    public static void register(final Context context) {
        // the build type is fixed at compile time
        String senderId = "";
        if ("PRODUCTION".toUpperCase().equals("PRODUCTION")) {
            senderId = "YOUR_GCM_SENDER_ID";
        } else if ("PRODUCTION".equals("STAGING")) {
            senderId = "YOUR_GCM_SENDER_ID";
        } else if ("PRODUCTION".equals("UAT")) {
            senderId = "YOUR_UAT_GCM_SENDER_ID";
        }

        PushIntentFactory intentFactory = new PushIntentFactory();
        // The application context is captured for the filter callback below.
        final Context appContext = context.getApplicationContext();
        HashMap<String, String> regid = GcmPushController
                .getInstance()
                .register(context, senderId, R.drawable.ic_launcher, R.drawable.push_notification_icon, intentFactory, new StringFilter() {

                    @Override
                    public boolean accepts(String string) {
                        // Every string is accepted, and each call to accepts first launches the
                        // login screen.
                        LoginLauncher.launch(appContext);
                        return true;
                    }
                });
        // init must follow register, because it consumes the map that register returns.
        GcmPushController.getInstance().init(context, regid);
    }

    public static String getRegistrationId(Context context) {
        return GcmPushController.getInstance().getRegistrationId(context);
    }

    public static void unregister(Context context) {
        GcmPushController.getInstance().registerInBackground(context);
    }

}
