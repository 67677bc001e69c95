package com.norvitix.snap.ui.activity.jobs.rn;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.callback.MpSdkManagerAuthStoreHandler;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.norvitix.snap.network.models.ShareSettingListModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.ui.activity.uploadPhoto.PreviewPdfActivity;
import com.norvitix.snap.ui.activity.webview.WebViewActivity;
import com.sotwtm.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's screens as the mini-program SDK's host handlers: each SDK request (login,
 * SMS and OTP verification, language, notification settings, connect, register, account setting)
 * goes to the MpSdkFragment of the screen on top, which opens the app screen and answers the
 * completion handler. A request with no screen on top is dropped. Web pages and PDFs open the
 * app's web view and PDF preview, logout signs the app's user out, the SDK's sign-in state is the
 * app's AuthStore, and the mini-program's screens, events and logs go to the app's analytics and
 * log. The SDK's other handlers (PoiList, OpenPush, back to home, activity and window focus) have
 * no counterpart in the app and stay unregistered.
 */
public final class MpSdkHostHandlers {

    private static final String TAG = MpSdkFragment.class.getName();

    private MpSdkHostHandlers() {
    }

    public static void register(MPSDK sdk) {
        sdk.setMemberLoginHandler((refreshOnly, data, isFromProfile, completion) -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openLogin(refreshOnly, data, isFromProfile,
                        NorviTixApplication.getInstance().getSettings().getRegionId(), completion);
            }
        });
        sdk.setSMSVerificationHandler((areaCodeId, areaCode, phone, email, completion) -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openPhoneVerification(areaCodeId, areaCode, phone, email, completion);
            }
        });
        sdk.setOTPVerificationHandler((url, ssoUserId, data, isPhone, phone, email, completion) -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openVerificationConfirm(ssoUserId, data, isPhone, phone, email, completion);
            }
        });
        sdk.setMpSdkManagerOpenJobSettingLanguageHandler(completion -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openLanguageSettings(completion);
            }
        });
        sdk.setOpenJobNotificationHandler(completion -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                // The screen lists the user's push settings as the server gives them, or none when
                // they can't be read.
                UserPrefManager.getInstance().listPushSetting(NorviTixApplication.getInstance().getSettings().getRegionId(),
                        new IResponseHandler<List<ShareSettingListModel>>() {
                            @Override
                            public void onSuccess(int statusCode, int id, byte[] response, List<ShareSettingListModel> settings) {
                                fragment.openPushNotification(new ArrayList<>(settings), completion);
                            }

                            @Override
                            public void onFailure(int statusCode, int id, Exception e, List<ShareSettingListModel> settings) {
                                fragment.openPushNotification(null, completion);
                            }
                        }, TAG);
            }
        });
        sdk.setConnectHandler(completion -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openWebView(completion);
            }
        });
        sdk.setRegisterHandler((phone, email, completion) -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openPhoneRegister(phone, email, completion);
            }
        });
        sdk.setAccountSettingHandler(completion -> {
            MpSdkFragment fragment = fragment();
            if (fragment != null) {
                fragment.openEditProfile(completion);
            }
        });
        sdk.setWebPageHandler((title, url, isFullScreen) -> open(new Intent(NorviTixApplication.getInstance(), WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("title", title)
                .putExtra("type", isFullScreen ? WebViewActivity.WebViewType.FULL_SCREEN : WebViewActivity.WebViewType.COMMON)));
        sdk.setPdfViewerHandler(url -> open(new Intent(NorviTixApplication.getInstance(), PreviewPdfActivity.class)
                .putExtra(PreviewPdfActivity.EXTRA_PDF_URL, url)));
        sdk.setMpSdkManagerMemberLogoutHandler(completion -> {
            // The app's user leaves: its tokens and profile go, a guest profile takes their place.
            NorviTixApplication app = NorviTixApplication.getInstance();
            AuthStore.clear(app);
            ProfileStore.clear(app);
            ProfileStore.createGuestProfile(app);
            app.getSettings().refresh(app);
            app.getAnalyticsHelper().setUserId(null);
            app.getLifecycleObserver().clearGaUserProfile();
            completion.onComplete();
        });
        sdk.setAuthStoreHandler(new MpSdkManagerAuthStoreHandler() {
            @Override
            public void setIsGuest(boolean isGuest) {
                AuthStore.setIsGuest(isGuest);
                AuthStore.save(NorviTixApplication.getInstance());
            }

            @Override
            public boolean isGuest() {
                return AuthStore.getIsGuest();
            }

            @Override
            public void setSsoUserId(String ssoUserId) {
                AuthStore.setOAuthSSOUserID(ssoUserId);
                AuthStore.save(NorviTixApplication.getInstance());
            }

            @Override
            public String getSsoUserId() {
                return AuthStore.getOAuthSSOUserID();
            }

            @Override
            public void setOAuthAccessToken(String oAuthAccessToken) {
                AuthStore.setOAuthAccessToken(oAuthAccessToken);
                AuthStore.save(NorviTixApplication.getInstance());
            }

            @Override
            public String getOAuthAccessToken() {
                return AuthStore.getOAuthAccessToken();
            }

            @Override
            public void setOAuthRefreshToken(String oAuthRefreshToken) {
                AuthStore.setOAuthRefreshToken(oAuthRefreshToken);
                AuthStore.save(NorviTixApplication.getInstance());
            }

            @Override
            public String getOAuthRefreshToken() {
                return AuthStore.getOAuthRefreshToken();
            }
        });
        sdk.setTrackingScreenHandler(screenName -> NorviTixApplication.getInstance().getAnalyticsHelper()
                .trackScreenName(NorviTixApplication.getInstance(), screenName));
        sdk.setTrackingEventHandler((category, action, label) -> NorviTixApplication.getInstance().getAnalyticsHelper()
                .trackEvent(NorviTixApplication.getInstance(), category, action, label));
        sdk.setLogHandler(Log::d);
    }

    /** Opens an app screen from the live screen on top; with none, the request is dropped. */
    private static void open(Intent intent) {
        ArrayList<Activity> stack = NorviTixApplication.getInstance().getActivityStack();
        for (int i = stack == null ? -1 : stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing()) {
                stack.get(i).startActivity(intent);
                return;
            }
        }
    }

    /**
     * The MpSdkFragment of the live screen on top, added to it (without a view container) when it
     * has none yet.
     */
    private static MpSdkFragment fragment() {
        ArrayList<Activity> stack = NorviTixApplication.getInstance().getActivityStack();
        if (stack == null) {
            return null;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            if (activity instanceof FragmentActivity && !activity.isFinishing()) {
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                Fragment fragment = manager.findFragmentByTag(TAG);
                if (fragment instanceof MpSdkFragment) {
                    return (MpSdkFragment) fragment;
                }
                MpSdkFragment added = new MpSdkFragment();
                manager.beginTransaction().add(added, TAG).commitNow();
                return added;
            }
        }
        return null;
    }
}
