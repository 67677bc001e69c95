/*
 * Processes an incoming push message bundle. It drops the message unless an SSO user is stored
 * and, when the bundle names an "sso" user, that name matches. It then configures the shared push
 * controller if it has no intent factory, builds an intent from the bundle and shows the
 * notification. If a numeric "badge" value came with the message, it writes the launcher badge
 * count through a content provider.
 */
package com.norvitix.snap.push;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.pushgcm.SnapGcmListenerService;
import com.norvitix.snap.R;

import unnamed.GcmPushController;
import unnamed.PushIntentFactory;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class SnapGcmIntentService extends SnapGcmListenerService {

	@Override
	public void handleMessageBundle(Bundle data) {
		String msg = data.getString("message");

		String ssoUserIdStr = UserPrefs.getSsoUserId();

		String sso = data.getString("sso");
		
		String badgeStr = data.getString("badge", "");

		// With no SSO user stored, nothing is shown and the badge is left unchanged.
		if (ssoUserIdStr == null) {
			return;
		}

		// A bundle without an "sso" value is shown to whichever user is stored; one with a value
		// is shown only when it equals the stored ID.
		if (sso != null) {
			if (!sso.equals(ssoUserIdStr)) {
				return;
			}
		}

		String senderId = "";

		// The chosen sender ID is used only by the configure call below.
		if ("PRODUCTION".toUpperCase().equals("PRODUCTION")) {
			senderId = "YOUR_GCM_SENDER_ID";
		} else if ("PRODUCTION".equals("STAGING")) {
			senderId = "YOUR_GCM_SENDER_ID";
		} else if ("PRODUCTION".equals("UAT")) {
			senderId = "YOUR_UAT_GCM_SENDER_ID";
		}

		PushIntentFactory intentFactory = new PushIntentFactory();

		// The controller is configured only while it has no intent factory; once configured, later
		// messages reuse the existing factory.
		if (GcmPushController.getInstance().getIntentFactory() == null) {
			GcmPushController.getInstance().configure(this, senderId,
					R.drawable.ic_launcher, R.drawable.push_notification_icon,
					intentFactory, null);
		}
		
		Intent intent = GcmPushController.getInstance().getIntentFactory()
				.createIntent(getApplicationContext(), data);
		
		// A null intent from the factory skips both the notification and the badge update.
		if (intent != null) {
			GcmPushController.getInstance().showNotification(msg, intent);
			
			try {
				if (!StringUtils.isEmpty(badgeStr)) {
					// -1 marks a value that could not be used: "abc" fails to parse and stays -1,
					// so nothing is written; "-1" parses to the same value and is also skipped,
					// while "3" writes 3.
					int badgeNumber = -1;
					try {
						badgeNumber = Integer.parseInt(badgeStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (badgeNumber != -1) {
						try {
							String packageName = getPackageName();

							ContentValues contentValues = new ContentValues();
							// A zero count updates the existing row for this package; any other
							// count inserts a row with the package, its launch activity class and
							// the count.
							if (badgeNumber == 0) {
								contentValues.put("badgecount", 0);
								getContentResolver().update(
										Uri.parse("content://com.sec.badge/apps"),
										contentValues, "package=?",
										new String[] { packageName });
							} else {
								Intent localIntent = getPackageManager().getLaunchIntentForPackage(packageName);
								contentValues.put("package", packageName);
								contentValues.put("class", localIntent.getComponent().getClassName());
								contentValues.put("badgecount", badgeNumber);
								getContentResolver().insert(
										Uri.parse("content://com.sec.badge/apps"),
										contentValues);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
