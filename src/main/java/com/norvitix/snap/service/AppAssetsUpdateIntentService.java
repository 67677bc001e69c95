/*
 * Runs a startup check on the IntentService worker and reports the result to the splash screen. It
 * reads the app's version name, sends it with the server URL to fetch server configs, and replies
 * with local broadcasts. Each broadcast uses the action "broadcast_splash_screen" and puts an
 * UpdateStatus ordinal in "status". A forced update takes precedence, then a due update reminder,
 * then the living-city checksum check that ends in Success. Failures end in Fail. When a non-guest
 * user is logged in, user info is refreshed alongside.
 */
package com.norvitix.snap.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;

import unnamed.ApiCallback;
import unnamed.AppSessionTracker;
import unnamed.CachePreferences;
import unnamed.CityListRepository;
import unnamed.Logger;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.NorviTixApiClient;
import unnamed.OpenSnapAuth;
import unnamed.ServerConfig;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class AppAssetsUpdateIntentService extends IntentService {

	/**
	 * Set at the start of each onHandleIntent; the callbacks and updateLivingCities read it, so
	 * they depend on that assignment having run.
	 */
	private Context context;

	/**
	 * Receivers see ordinal numbers, not names: Success 0, Fail 1, ForceUpdate 2, UpdateReminder
	 * 3, so reordering the constants changes what they receive.
	 */
	public enum UpdateStatus {
		Success, Fail, ForceUpdate, UpdateReminder
	}

	public AppAssetsUpdateIntentService() {
		super("AppAssetsUpdateIntentService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("OpenSnap", "service starting");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("OpenSnap", "service handling intent");
		context = getApplicationContext();

		// Fallback used only if the package lookup throws.
		String appVersion = ServerConfig.imageUrl;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVersion = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApiCallback callback = new ApiCallback() {

			@Override
			public void onSuccess(int httpStatus, int apiStatus, byte[] body, Object apiData) {
				if (apiData != null && (apiData instanceof ServerInfoPojo)) {
					ServerInfoPojo pojo = (ServerInfoPojo) apiData;

					// An incompatible version sends ForceUpdate with the url and message, then
					// returns, so no city check and no Success follow.
					if (!pojo.versionCheck.getIsAppVerCompat()) {
						Intent intent = new Intent("broadcast_splash_screen");
						intent.putExtra("status",
								UpdateStatus.ForceUpdate.ordinal());
						intent.putExtra("url", pojo.versionCheck.url);
						intent.putExtra("message",
								pojo.versionCheck.getMsg());
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(intent);
						Logger.info(
								"AppInit",
								"FORCE UPDATE message received!!!  v2.0 right now has ignored it.");
						return;
					} 
					
					// A compatible version with a message triggers a reminder at most once per
					// prompt interval.
					if (pojo.versionCheck.getIsAppVerCompat() &&
							!StringUtils.isEmpty(pojo.versionCheck.getMsg())) 
					{
						long currentTime = System.currentTimeMillis();
						long lastNotice = CachePreferences.getInstance(context).getLong(CachePreferences.PreferenceKey.UpdateReminderDays, -1);

						// No stored time, or a stored time already reached, makes the reminder
						// due; a future time skips it and falls through to the city check.
						if (lastNotice == -1L || lastNotice <= currentTime) {
							// For example, an interval of 3 days adds 3 × 86,400,000 = 259,200,000
							// ms to now.
							long nextNoticeTime = currentTime + pojo.versionCheck.getPromptIntervalDays() * 24 * 60 * 60 * 1000;

							CachePreferences.getInstance(context).putLong(CachePreferences.PreferenceKey.UpdateReminderDays, nextNoticeTime);
							
							Intent intent = new Intent("broadcast_splash_screen");
							intent.putExtra("status",
									UpdateStatus.UpdateReminder.ordinal());
							intent.putExtra("url", pojo.versionCheck.url);
							intent.putExtra("message",
									pojo.versionCheck.getMsg());
							LocalBroadcastManager.getInstance(context)
									.sendBroadcast(intent);
							// Returning here means a reminder replaces the Success broadcast and
							// skips the user info refresh.
							return;
						} else {
							Logger.info(
									"AppInit",
									"FORCE UPDATE message received!!!  v2.0 right now has ignored it.");
						}
					}

					String codeLivingCityList = pojo.checksums.codeLivingCityList;
					// Living cities are fetched only when the server checksum differs from the
					// stored one; Success is then sent once that fetch has ended, so the welcome
					// dialog reads the new list.
					if (CityListRepository.getInstance(context).hasChanged(
							codeLivingCityList)) {
						updateLivingCities(codeLivingCityList);
					} else {
						sendSuccess(context);
					}

					// Runs regardless of the city result; its outcome is only logged and sends no
					// broadcast.
					if (UserPrefs.isLoggedIn() && !OpenSnapAuth.isGuest()) {

						Log.v("AppInit", "Logged on, call UserGetInfo");
						// get user info
						NorviTixApiClient.getInstance().getUserInfo(context,
								new ApiCallback() {

									@Override
									public void onSuccess(int httpStatus,
											int apiStatus, byte[] body,
											Object apiData) {
										Log.v("AppInit",
												"UserGetInfo returned succeeded");
									}

									@Override
									public void onFailure(int httpStatus,
											int apiStatus, Exception exception,
											Object apiData) {
										Logger.info(
												"AppInit",
												"UserGetInfo returned failed (HTTP "
														+ httpStatus
														+ ") (API "
														+ apiStatus + ")");
										Logger.error("AppInit", exception);
									}
								});
					} else {
						Log.v("AppInit", "Not logged on");
					}
				} else {
					// A missing apiData, or one that is not a ServerInfoPojo, is reported as Fail.
					Intent intent = new Intent("broadcast_splash_screen");
					intent.putExtra("status", UpdateStatus.Fail.ordinal());
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				}
			}

			@Override
			public void onFailure(int httpStatus, int apiStatus,
					Exception exception, Object apiData) {
				Logger.info("AppInit",
						"snap.server.getinfo returns http status " + httpStatus);
				Logger.info("AppInit",
						"snap.server.getinfo returns api status " + apiStatus);
				Logger.error("AppInit", exception);
				Intent intent = new Intent("broadcast_splash_screen");
				intent.putExtra("status", UpdateStatus.Fail.ordinal());
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}

		};

		String appVersionStr = appVersion;
		String url = ServerConfig.serverUrl;

		// The callback may run later, so the outcome reaches the splash screen only through the
		// broadcasts above.
		SnapApiClient.getInstance().getServerConfigs(context, url, appVersionStr, callback);

		AppSessionTracker.getInstance().track(context);

	}

	/**
	 * Fetches the living-city list; success and failure both end in Success, so the splash screen
	 * continues either way. Only success stores the list together with its checksum.
	 */
	private void updateLivingCities(final String checksum) {

		// Captured so the callbacks use the context that onHandleIntent set.
		final Context fContext = this.context;

		ApiCallback callback = new ApiCallback() {

			@Override
			public void onFailure(int httpStatus, int apiStatus,
					Exception exception, Object apiData) {
				handleFailure(httpStatus, apiStatus, exception,
						(LivingCitiesApiModel) apiData);
			}

			@Override
			public void onSuccess(int httpStatus, int apiStatus, byte[] body,
					Object apiData) {
				handleSuccess(httpStatus, apiStatus, body,
						(LivingCitiesApiModel) apiData);
			}

			public void handleSuccess(int httpStatus, int apiStatus,
					byte[] body, LivingCitiesApiModel model) {
				new String(body);
				// Stores the body decoded with the platform default charset, paired with the
				// server checksum that hasChanged compares against next time.
				CityListRepository.getInstance(fContext).save(
						new String(body), checksum);
				sendSuccess(fContext);
			}

			public void handleFailure(int httpStatus, int apiStatus,
					Exception exception, LivingCitiesApiModel model) {
				sendSuccess(fContext);
			}

		};

		SnapApiClient.getInstance().getLivingCities(fContext, callback);
	}

	/**
	 * Static so it can be called both from the server-config callback and from the city callbacks
	 * with whichever context they hold.
	 */
	private static void sendSuccess(Context context) {
		Intent intent = new Intent("broadcast_splash_screen");
		intent.putExtra("status", UpdateStatus.Success.ordinal());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
