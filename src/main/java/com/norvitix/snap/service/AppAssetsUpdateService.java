/*
 * Runs startup work when created: it starts loading app info, country lists and phone area codes,
 * then settles the login token and reports the outcome to the splash screen. Each token path ends
 * in a message to UpdateHandler. On success, mCallback receives the
 * "callback_update_token_from_v4" action and posts true; when the refresh-token login fails, false
 * is posted directly. UpdateHandler stores that result and sends a local "broadcast_splash_screen"
 * broadcast carrying a status and a status code. Bound clients in the same process reach the
 * service instance through LocalBinder.
 */
package com.norvitix.snap.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.AccountManager;
import com.norvitix.snap.network.manager.HomeManager;
import com.norvitix.snap.network.manager.LogManager;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.ProfileStore;

import java.lang.ref.WeakReference;

import unnamed.AppInfoStore;
import unnamed.IntentCallback;
import unnamed.StringUtils;

public class AppAssetsUpdateService extends Service {

    private static final String TAG = AppAssetsUpdateService.class.getSimpleName();

    /**
     * Message code for a token result; the message's obj carries a Boolean that UpdateHandler
     * stores as the result.
     */
    private static final int MSG_UPDATE_TOKEN = 3;

    /**
     * Only the ordinal is sent, as the "status" extra (Success is 0, Fail is 1), so reordering the
     * constants changes the values receivers read.
     */
    public enum ServerInfo {
        Success,
        Fail,
        ForceUpdate,
        UpdateReminder,
    }

    private IBinder mBinder = new LocalBinder();

    private UpdateHandler mHandler;

    /**
     * Shared by the app-info, country and token steps. Only intents whose action is
     * "callback_update_token_from_v4" produce a message, and that message always reports success,
     * whatever path led to it.
     */
    private final IntentCallback<Intent> mCallback = new IntentCallback<Intent>() {

        @Override
        public void onResult(Intent data) {
            handleIntent(data);
        }

        public void handleIntent(Intent data) {
            if ("callback_update_token_from_v4".equals(data.getAction())) {
                Message message = new Message();
                message.what = MSG_UPDATE_TOKEN;
                // Autoboxed to Boolean, which UpdateHandler casts back when it reads obj.
                message.obj = true;
                mHandler.sendMessage(message);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        LogManager.debug(TAG, "onCreate");
        // Must be created before the loads below, because mCallback posts through mHandler and
        // would hit a null field if a result came back first. The no-argument Handler binds to the
        // looper of the thread running onCreate, which is the main thread for a service.
        mHandler = new UpdateHandler(this);
        AppInfoStore.getInstance().load(this,
                NorviTixApplication.getInstance().getSettings().getRegionId(), mCallback);
        RegionManager.getInstance(getApplicationContext()).loadAllCountries(mCallback);
        // Countries are fetched separately only when none are held after loadAllCountries has been
        // started.
        if (RegionManager.getInstance(getApplicationContext()).getCountries() == null) {
            RegionManager.getInstance(getApplicationContext()).loadCountries(mCallback, true);
        }
        RegionManager.getInstance(getApplicationContext()).fetchPhoneAreaCodes();

        // Without a restored token, guests and SSO users finish right away; others refresh with the stored refresh token
        if (!AuthStore.restoreAccessTokenFromV4(getApplicationContext()) &&
                (AuthStore.restoreAccessTokenFromV4(getApplicationContext()) || AuthStore.getIsGuest() ||
                        (!StringUtils.isEmpty(ProfileStore.getSsoUserId())
                                && !StringUtils.isEmpty(AuthStore.getEats365AccessToken())))) {
            Intent intent = new Intent("callback_update_token_from_v4");
            mCallback.onResult(intent);
        } else if (!StringUtils.isEmpty(AuthStore.getOAuthRefreshToken())) {
            AccountManager.getInstance().performUserLogin(getApplicationContext(), null, null,
                    AccountType.RefreshToken, NorviTixApplication.getInstance().getSettings().getRegionId() + "",
                    new IResponseHandler<OAuthModel>() {
                        @Override
                        public void onSuccess(int requestCode, int statusCode, byte[] response, OAuthModel data) {
                            handleLoginSuccess(requestCode, statusCode, response, data);
                        }

                        @Override
                        public void onFailure(int requestCode, int statusCode, Exception cause, OAuthModel data) {
                            handleLoginFailure(requestCode, statusCode, cause, data);
                        }

                        public void handleLoginSuccess(int request, int statusCode, byte[] response, OAuthModel data) {
                            HomeManager.getInstance().getUserProfile(
                                    NorviTixApplication.getInstance().getSettings().getCountryId(),
                                    new IResponseHandler<UserProfileModel>() {
                                        @Override
                                        public void onSuccess(int requestCode, int statusCode, byte[] response, UserProfileModel data) {
                                            handleProfileSuccess(requestCode, statusCode, response, data);
                                        }

                                        @Override
                                        public void onFailure(int requestCode, int statusCode, Exception cause, UserProfileModel data) {
                                            handleProfileFailure(requestCode, statusCode, cause, data);
                                        }

                                        // A fetched profile marks the user as signed in. The auth
                                        // state is saved before the profile is stored and the
                                        // settings are refreshed, and success is reported last.
                                        public void handleProfileSuccess(int requestCode, int httpStatusCode, byte[] responseData, UserProfileModel model) {
                                            AuthStore.setIsGuest(false);
                                            AuthStore.save(getApplicationContext());

                                            ProfileStore.saveUserDetail(AppAssetsUpdateService.this, model);

                                            NorviTixApplication.getInstance().getSettings().refresh(AppAssetsUpdateService.this);

                                            Intent intent = new Intent("callback_update_token_from_v4");
                                            mCallback.onResult(intent);
                                        }

                                        // A failed profile fetch drops the session and falls back
                                        // to a fresh guest profile. It still reports success,
                                        // through the same action as the success path.
                                        public void handleProfileFailure(int requestCode, int httpStatusCode, Exception cause, UserProfileModel model) {
                                            AuthStore.setIsGuest(true);
                                            AuthStore.clear(AppAssetsUpdateService.this);
                                            ProfileStore.clear(AppAssetsUpdateService.this);
                                            ProfileStore.createGuestProfile(AppAssetsUpdateService.this);

                                            Intent intent = new Intent("callback_update_token_from_v4");
                                            mCallback.onResult(intent);
                                        }

                                    }, null);
                        }

                        // Only a failed refresh-token login reports false, which UpdateHandler
                        // turns into a Fail broadcast.
                        public void handleLoginFailure(int request, int statusCode, Exception cause, OAuthModel data) {
                            Message message = new Message();
                            message.what = MSG_UPDATE_TOKEN;
                            message.obj = false;
                            mHandler.sendMessage(message);
                        }
                    });
        } else {
            // With neither a settled restored state nor a refresh token, success is reported at
            // once.
            Intent intent = new Intent("callback_update_token_from_v4");
            mCallback.onResult(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogManager.debug(TAG, "onDestroy");
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    @Override
    public Context getBaseContext() {
        return super.getBaseContext();
    }

    /**
     * Static and holding the service only weakly, so pending messages do not keep a destroyed
     * service alive.
     */
    static class UpdateHandler extends Handler {

        private final WeakReference<AppAssetsUpdateService> mServiceRef;

        /**
         * Null until a token result arrives, and while null handleMessage broadcasts nothing. Once
         * set, any later message rebroadcasts the stored result.
         */
        private Boolean mAuthResult = null;

        /**
         * Chooses status code 9999 instead of -1 for a failed result.
         */
        private boolean mForceUpdate = false;

        private UpdateHandler(AppAssetsUpdateService service) {
            mServiceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_TOKEN) {
                mAuthResult = (Boolean) msg.obj;
            }
            // Skips the broadcast when the service has already been collected, since the broadcast
            // manager is obtained from it as a context.
            if (mServiceRef.get() != null && mAuthResult != null) {
                Intent intent = new Intent("broadcast_splash_screen");
                if (mAuthResult) {
                    intent.putExtra("status", ServerInfo.Success.ordinal());
                    intent.putExtra("statuscode", 200);
                } else {
                    intent.putExtra("status", ServerInfo.Fail.ordinal());
                    // For example, a failed login with mForceUpdate false gives status 1 and
                    // statuscode -1.
                    intent.putExtra("statuscode", mForceUpdate ? 9999 : -1);
                }
                LocalBroadcastManager.getInstance(mServiceRef.get()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Returned from onBind so clients in the same process can call getService and use the instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public AppAssetsUpdateService getService() {
            return AppAssetsUpdateService.this;
        }
    }
}
