/*
 * Posts one ongoing notification that gathers incoming messages, keeping their history in a
 * private shared-preferences store. configure must run first, since it sets the application
 * context, icons and sender id that showNotification and storeMessage read. showNotification
 * passes each message to storeMessage, which prepends it unless it is already the newest entry. It
 * then shows the message as content text and the full history as expanded text.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norvitix.snap.R;

import java.util.HashMap;

public abstract class NotificationHelper {
	private String senderId;
	private int smallIconRes;
	private int largeIconRes;
	protected Context context;
	private IntentFactory intentFactory;
	protected StringFilter messageFilter;
	
	/**
	 * Show normal Notification
	 */
	public void showNotification(String msg, Intent intent) {
		try {
			String msgHistory ;
			// Stores before building, so the history already includes msg. For a first message the
			// history equals msg, so no multi-message flag is set.
			msgHistory = storeMessage(msg);
			NotificationCompat.Builder builder;
			if (intent.getExtras()!=null) {
				// A history that differs from the new message holds more than one message, so the
				// launched screen is flagged as a multi-message case. This only happens when the
				// intent already carries extras.
				if (!msgHistory.equals(msg)) {
					Bundle extras = intent.getExtras();
					extras.putBoolean("isMultiCase", true);
					intent.putExtras(extras);
				}
			}
			
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Notify id 1 below replaces the previous notification rather than adding one, which
			// is why the expanded text carries the whole history.
			builder = new NotificationCompat.Builder(this.context, GcmPushController.CHANNEL_ID)
					.setSound(soundUri)
					.setVibrate(new long[] { 500, 500, 500, 500, 500 })
			.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),this.largeIconRes))
					.setSmallIcon(this.smallIconRes).setContentTitle(this.context.getResources().getString(R.string.app_name))
					.setContentText(msg)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msgHistory))
					.setLights(0xFFFF00FF, 500, 2000)
					.setOngoing(true);

			// With request code 1 and FLAG_UPDATE_CURRENT, an existing pending intent has its
			// extras replaced by this intent's.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					this.context, 
					1,
					intent,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			builder.setContentIntent(pendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(1, builder.build());
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Keeps the application context rather than the given one, so no Activity is retained. Returns
	 * the sender id under SENDER-ID.
	 */
	public HashMap<String, String> configure(Context context, String senderId, int smallIconRes, int largeIconRes,IntentFactory intentFactory, StringFilter messageFilter) {
		this.context = context.getApplicationContext();
		this.senderId = senderId;
		this.smallIconRes = smallIconRes;
		this.largeIconRes = largeIconRes;
		this.intentFactory = intentFactory;
		this.messageFilter = messageFilter;
		HashMap<String, String> pair = new HashMap<String, String>();
		pair.put("SENDER-ID", this.senderId);
		return pair;
	}
	
	protected abstract boolean checkMessage(String msg);
	
	protected abstract boolean checkParams(HashMap<String, String> data);
	
	public IntentFactory getIntentFactory() {
		return this.intentFactory;
	}

	
	/**
	 * Handles and Joins multiple Notification messages 
	 */
	private String storeMessage(String newMessage) {
		SharedPreferences preferences = this.context.getSharedPreferences("SP_NOTIFICATION", Context.MODE_PRIVATE);
		String notificationText = preferences.getString("notification_text", "");
		
		// Example: stored "b" and new "a" stores "a\nb"; sending "b" again skips the write and
		// returns "b".
		if (!this.isLatestMessage(notificationText, newMessage)) {
			if (!notificationText.isEmpty()) {
				notificationText = newMessage + "\n" + notificationText;
			}else {
				notificationText = newMessage;
			}
	      	SharedPreferences.Editor editor = preferences.edit();
	      	editor.putString("notification_text", notificationText);
	      	editor.commit();
		}
		return notificationText;
	}
	
	/**
	 * Takes its own context, so it works before configure. The empty string matches the read
	 * default, so the next message starts a fresh history.
	 */
	public void clearStoredMessages(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("SP_NOTIFICATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("notification_text", "");
		editor.commit();
	}
	
	// The newest message is stored first, so it is the whole store or the part before its first
	// newline; a message that itself holds a newline is compared whole.
	private boolean isLatestMessage(String notificationText, String newMessage) {
		return notificationText.equals(newMessage) || notificationText.startsWith(newMessage + "\n");
	}
	
	
}
