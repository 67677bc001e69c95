/*
 * Turns this device into a push target. configure sets up the notification channel and the base
 * helper, and register adds a registration id: the one kept in preferences, or else a fresh GCM
 * token. init keeps that id and sends it to the server with the current region. The one shared
 * instance holds the sender id from the last configure, and registerInBackground reuses it to
 * fetch a new token off the main thread. A stored id lets register skip the token request, and an
 * empty or missing id makes init do nothing.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.norvitix.snap.R;

import java.io.IOException;
import java.util.HashMap;

/**
 * The Snap app's push controller: shows pushed messages (NotificationHelper), gets this device's
 * GCM registration id, keeps it, and registers it with the server.
 */
public class GcmPushController extends NotificationHelper {
    /**
     * The id of the channel configure creates on Android O and later.
     */
    public static final String CHANNEL_ID = "snap_push";
    private static final String PREFS = "SP_GCM";
    private static final String KEY_REG_ID = "registration_id";
    /**
     * Created on first use in getInstance, which is synchronized so two threads cannot each build
     * one.
     */
    private static GcmPushController instance;
    /**
     * Set by configure and read by registerInBackground, which uses an empty sender id while this
     * is still null.
     */
    private String senderId;

    public static synchronized GcmPushController getInstance() {
        if (instance == null) {
            instance = new GcmPushController();
        }
        return instance;
    }

    @Override
    public HashMap<String, String> configure(Context context, String senderId, int smallIconRes, int largeIconRes, IntentFactory intentFactory, StringFilter messageFilter) {
        this.senderId = senderId;
        // Channels exist only from Android O on, and creating one whose id already exists does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return super.configure(context, senderId, smallIconRes, largeIconRes, intentFactory, messageFilter);
    }

    /** Configures the controller and adds this device's registration id under "REG-ID". */
    public HashMap<String, String> register(Context context, String senderId, int smallIconRes, int largeIconRes, IntentFactory intentFactory, StringFilter messageFilter) {
        HashMap<String, String> pair = configure(context, senderId, smallIconRes, largeIconRes, intentFactory, messageFilter);
        String regId = getRegistrationId(context);
        // A stored id is reused without a network call. Only an empty one fetches a token, and a
        // failed fetch leaves "", which checkParams then makes init reject.
        if (regId.isEmpty()) {
            try {
                regId = InstanceID.getInstance(context).getToken(senderId, "GCM");
            } catch (IOException e) {
                regId = "";
            }
        }
        pair.put("REG-ID", regId);
        return pair;
    }

    /** Keeps the registration id that register returned and sends it to the server. */
    public void init(Context context, HashMap<String, String> data) {
        if (!checkParams(data)) {
            return;
        }
        storeRegistrationId(context, data.get("REG-ID"));
        sendToServer(context, data.get("REG-ID"));
    }

    public String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }

    /** Gets a registration id again off the main thread, keeps it and sends it to the server. */
    public void registerInBackground(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String regId;
                try {
                    regId = InstanceID.getInstance(appContext).getToken(senderId == null ? "" : senderId, "GCM");
                } catch (IOException e) {
                    return;
                }
                storeRegistrationId(appContext, regId);
                sendToServer(appContext, regId);
            }
        }).start();
    }

    @Override
    protected boolean checkMessage(String msg) {
        // Empty messages are dropped, and with no filter every other message passes.
        return !StringUtils.isEmpty(msg) && (messageFilter == null || messageFilter.accepts(msg));
    }

    @Override
    protected boolean checkParams(HashMap<String, String> data) {
        return data != null && !StringUtils.isEmpty(data.get("REG-ID"));
    }

    private void storeRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, regId).apply();
    }

    private void sendToServer(Context context, String regId) {
        com.norvitix.snap.lib.network.pojo.snap.citylist.Country country = CityManager.getInstance(context).getCurrentCountry();
        // Without a current country the region id sent is 0.
        int regionId = country == null ? 0 : country.getCountryId();
        SnapApiClient.getInstance().sendDeviceToken(context, regionId, DeviceUtils.getDeviceId(), regId,
                ServerConfig.PushProvider.GCM, null, false);
    }
}
