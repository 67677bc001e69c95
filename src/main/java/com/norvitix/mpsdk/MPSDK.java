package com.norvitix.mpsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.norvitix.mpsdk.callback.MpSdkManagerAccountSettingHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerActivityHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerAuthStoreHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerBackToHomeHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerConnectHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLoginHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLogoutHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerOTPVerificationHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobNotificationHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerOpenJobSettingLanguageHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerOpenPushHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerPdfViewerHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerPoiListHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerRegisterHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerSMSVerificationHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerWebPageHandler;
import com.norvitix.mpsdk.callback.MpSdkManagerWindowFocusedHandler;
import com.norvitix.mpsdk.enums.ContainerEnvEnum;
import com.norvitix.mpsdk.enums.EnvironmentEnum;
import com.norvitix.mpsdk.interfaces.ILaunchScreen;
import com.norvitix.mpsdk.models.log.MpSdkManagerLogHandler;
import com.norvitix.mpsdk.models.track.MpSdkManagerEventHandler;
import com.norvitix.mpsdk.models.track.MpSdkManagerScreenHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's facade for the host app: one instance (an MPSDKImpl the host creates and installs with
 * {@link #setInstance}), the host's handlers, the launch screen and the React instance managers
 * cached per app id.
 */
public abstract class MPSDK {
    public static MPSDK instance;

    private MpSdkManagerWebPageHandler webPageHandler;
    private MpSdkManagerPoiListHandler mpSdkManagerPoiListHandler;
    private MpSdkManagerMemberLoginHandler memberLoginHandler;
    private MpSdkManagerSMSVerificationHandler sMSVerificationHandler;
    private MpSdkManagerAccountSettingHandler accountSettingHandler;
    private MpSdkManagerPdfViewerHandler pdfViewerHandler;
    private MpSdkManagerOpenJobNotificationHandler openJobNotificationHandler;
    private MpSdkManagerOpenPushHandler mpSdkManagerOpenPushHandler;
    private MpSdkManagerMemberLogoutHandler mpSdkManagerMemberLogoutHandler;
    private MpSdkManagerOpenJobSettingLanguageHandler mpSdkManagerOpenJobSettingLanguageHandler;
    private MpSdkManagerOTPVerificationHandler oTPVerificationHandler;
    private MpSdkManagerConnectHandler connectHandler;
    private MpSdkManagerRegisterHandler registerHandler;
    private MpSdkManagerScreenHandler trackingScreenHandler;
    private MpSdkManagerEventHandler trackingEventHandler;
    private MpSdkManagerLogHandler logHandler;
    private MpSdkManagerActivityHandler activityHandler;
    private MpSdkManagerWindowFocusedHandler windowFocusedHandler;
    private MpSdkManagerBackToHomeHandler backToHomeHandler;
    private MpSdkManagerAuthStoreHandler authStoreHandler;
    private ILaunchScreen launchScreen;
    private boolean allowsSplashAd;
    private final Map<String, ReactInstanceManager> reactInstanceManagers = new HashMap<>();

    public static MPSDK getInstance() {
        return instance;
    }

    public static void setInstance(MPSDK sdk) {
        instance = sdk;
    }

    public abstract void openAppNonNew(Context activity, String appId, String initialRouteName, Bundle initialParams);

    public abstract void openAppNonNew(String appId, String initialRouteName, Bundle initialParams);

    public abstract void openAppNonNew(String appId, String initialRouteName);

    public abstract void open(String appId);

    public abstract void open(String appId, Bundle initialParams);

    public abstract void open(String appId, String initialRouteName);

    public abstract void open(String appId, String initialRouteName, Bundle initialParams);

    public abstract void openForResult(Activity activity, String appId, int code);

    public abstract void openForResult(Activity activity, String appId, int code, Bundle initialParams);

    public abstract void openForResult(Activity activity, String appId, int code, String initialRouteName);

    public abstract void openForResult(Activity activity, String appId, int code, String initialRouteName, Bundle initialParams);

    public abstract void init(boolean isGuest, String ssoUserId, String oAuthAccessToken, String oAuthRefreshToken,
                              String appVersion, ContainerEnvEnum containerEnv);

    public abstract ContainerEnvEnum getContainerEnv();

    public abstract void setEnvironment(EnvironmentEnum environment);

    public abstract EnvironmentEnum getEnvironment();

    public abstract void setAppLanguage(String language);

    public abstract String getAppLanguage();

    public ReactInstanceManager getReactInstanceManager(String appId) {
        return reactInstanceManagers.get(appId);
    }

    public void setReactInstanceManager(String appId, ReactInstanceManager manager) {
        reactInstanceManagers.put(appId, manager);
    }

    public boolean getAllowsSplashAd() {
        return allowsSplashAd;
    }

    public void setAllowsSplashAd(boolean allowsSplashAd) {
        this.allowsSplashAd = allowsSplashAd;
    }

    public ILaunchScreen getLaunchScreen() {
        return launchScreen;
    }

    public void setLaunchScreen(ILaunchScreen launchScreen) {
        this.launchScreen = launchScreen;
    }

    public MpSdkManagerWebPageHandler getWebPageHandler() {
        return webPageHandler;
    }

    public void setWebPageHandler(MpSdkManagerWebPageHandler handler) {
        webPageHandler = handler;
    }

    public MpSdkManagerPoiListHandler getMpSdkManagerPoiListHandler() {
        return mpSdkManagerPoiListHandler;
    }

    public void setMpSdkManagerPoiListHandler(MpSdkManagerPoiListHandler handler) {
        mpSdkManagerPoiListHandler = handler;
    }

    public MpSdkManagerMemberLoginHandler getMemberLoginHandler() {
        return memberLoginHandler;
    }

    public void setMemberLoginHandler(MpSdkManagerMemberLoginHandler handler) {
        memberLoginHandler = handler;
    }

    public MpSdkManagerSMSVerificationHandler getSMSVerificationHandler() {
        return sMSVerificationHandler;
    }

    public void setSMSVerificationHandler(MpSdkManagerSMSVerificationHandler handler) {
        sMSVerificationHandler = handler;
    }

    public MpSdkManagerAccountSettingHandler getAccountSettingHandler() {
        return accountSettingHandler;
    }

    public void setAccountSettingHandler(MpSdkManagerAccountSettingHandler handler) {
        accountSettingHandler = handler;
    }

    public MpSdkManagerPdfViewerHandler getPdfViewerHandler() {
        return pdfViewerHandler;
    }

    public void setPdfViewerHandler(MpSdkManagerPdfViewerHandler handler) {
        pdfViewerHandler = handler;
    }

    public MpSdkManagerOpenJobNotificationHandler getOpenJobNotificationHandler() {
        return openJobNotificationHandler;
    }

    public void setOpenJobNotificationHandler(MpSdkManagerOpenJobNotificationHandler handler) {
        openJobNotificationHandler = handler;
    }

    public MpSdkManagerOpenPushHandler getMpSdkManagerOpenPushHandler() {
        return mpSdkManagerOpenPushHandler;
    }

    public void setMpSdkManagerOpenPushHandler(MpSdkManagerOpenPushHandler handler) {
        mpSdkManagerOpenPushHandler = handler;
    }

    public MpSdkManagerMemberLogoutHandler getMpSdkManagerMemberLogoutHandler() {
        return mpSdkManagerMemberLogoutHandler;
    }

    public void setMpSdkManagerMemberLogoutHandler(MpSdkManagerMemberLogoutHandler handler) {
        mpSdkManagerMemberLogoutHandler = handler;
    }

    public MpSdkManagerOpenJobSettingLanguageHandler getMpSdkManagerOpenJobSettingLanguageHandler() {
        return mpSdkManagerOpenJobSettingLanguageHandler;
    }

    public void setMpSdkManagerOpenJobSettingLanguageHandler(MpSdkManagerOpenJobSettingLanguageHandler handler) {
        mpSdkManagerOpenJobSettingLanguageHandler = handler;
    }

    public MpSdkManagerOTPVerificationHandler getOTPVerificationHandler() {
        return oTPVerificationHandler;
    }

    public void setOTPVerificationHandler(MpSdkManagerOTPVerificationHandler handler) {
        oTPVerificationHandler = handler;
    }

    public MpSdkManagerConnectHandler getConnectHandler() {
        return connectHandler;
    }

    public void setConnectHandler(MpSdkManagerConnectHandler handler) {
        connectHandler = handler;
    }

    public MpSdkManagerRegisterHandler getRegisterHandler() {
        return registerHandler;
    }

    public void setRegisterHandler(MpSdkManagerRegisterHandler handler) {
        registerHandler = handler;
    }

    public MpSdkManagerScreenHandler getTrackingScreenHandler() {
        return trackingScreenHandler;
    }

    public void setTrackingScreenHandler(MpSdkManagerScreenHandler handler) {
        trackingScreenHandler = handler;
    }

    public MpSdkManagerEventHandler getTrackingEventHandler() {
        return trackingEventHandler;
    }

    public void setTrackingEventHandler(MpSdkManagerEventHandler handler) {
        trackingEventHandler = handler;
    }

    public MpSdkManagerLogHandler getLogHandler() {
        return logHandler;
    }

    public void setLogHandler(MpSdkManagerLogHandler handler) {
        logHandler = handler;
    }

    public MpSdkManagerActivityHandler getActivityHandler() {
        return activityHandler;
    }

    public void setActivityHandler(MpSdkManagerActivityHandler handler) {
        activityHandler = handler;
    }

    public MpSdkManagerWindowFocusedHandler getWindowFocusedHandler() {
        return windowFocusedHandler;
    }

    public void setWindowFocusedHandler(MpSdkManagerWindowFocusedHandler handler) {
        windowFocusedHandler = handler;
    }

    public MpSdkManagerBackToHomeHandler getBackToHomeHandler() {
        return backToHomeHandler;
    }

    public void setBackToHomeHandler(MpSdkManagerBackToHomeHandler handler) {
        backToHomeHandler = handler;
    }

    public MpSdkManagerAuthStoreHandler getAuthStoreHandler() {
        return authStoreHandler;
    }

    public void setAuthStoreHandler(MpSdkManagerAuthStoreHandler handler) {
        authStoreHandler = handler;
    }
}
