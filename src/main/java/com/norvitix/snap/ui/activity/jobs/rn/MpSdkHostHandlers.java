package com.norvitix.snap.ui.activity.jobs.rn;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.norvitix.snap.network.models.ShareSettingListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's screens as the mini-program SDK's host handlers: each SDK request (login,
 * SMS and OTP verification, language, notification settings, connect, register, account setting)
 * goes to the MpSdkFragment of the screen on top, which opens the app screen and answers the
 * completion handler. A request with no screen on top is dropped.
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
