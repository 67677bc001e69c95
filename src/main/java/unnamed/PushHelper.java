package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.manager.PersonalizeManager;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.norvitix.snap.push.NotificationChannelEnum;
import com.sotwtm.util.Log;

/**
 * The NorviTix app's push helper: shows a pushed message as a notification whose tap starts the
 * given intent, and registers the device's push token with the server.
 */
public class PushHelper implements PushTokenRegistrar {

    private static PushHelper instance;

    private Context context;
    private String senderId;
    private int smallIconRes;
    private int largeIconRes;
    private IntentFactory intentFactory;

    public static synchronized PushHelper getInstance() {
        if (instance == null) {
            instance = new PushHelper();
        }
        return instance;
    }

    /**
     * Keeps the icons and creates the notification channels. A non-null intentFactory rebuilds the
     * tap intent from the message extras.
     */
    public void init(Context context, String senderId, int smallIconRes, int largeIconRes, IntentFactory intentFactory) {
        this.context = context.getApplicationContext();
        this.senderId = senderId;
        this.smallIconRes = smallIconRes;
        this.largeIconRes = largeIconRes;
        this.intentFactory = intentFactory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationChannelEnum channel : NotificationChannelEnum.values()) {
                manager.createNotificationChannel(new NotificationChannel(channel.getId(),
                        this.context.getString(channel.getChannelNameRes()), channel.getImportance()));
            }
        }
    }

    /**
     * Shows message under notificationId (a new id adds a notification, the same id replaces it);
     * tapping it starts intent. Does nothing before init.
     */
    public void showNotification(String message, Intent intent, int notificationId) {
        if (context == null) {
            Log.w("PushHelper", "showNotification before init");
            return;
        }
        if (intentFactory != null && intent.getExtras() != null) {
            intent = intentFactory.createIntent(context, intent.getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelEnum.News.getId())
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Sends the token with the device id and the chosen region; the answer is not needed.
     */
    @Override
    public void registerToken(Context context, String token) {
        int regionId = NorviTixApplication.getInstance().getSettings().getRegionId();
        PersonalizeManager.getInstance().sendDeviceToken(context, DeviceUtil.getDeviceUUID(context), token,
                ApiConstants.PUSH_TYPE.GCM, regionId, ApiConstants.APP_VERSION, null);
    }
}
