/*
 * Runs the mini-app container activity under Robolectric with a new MPSDK for each test, recording
 * the launch-screen and activity-handler callbacks by name in calls. The tests check the intent
 * that openAppNonNew builds, and that it adds FLAG_ACTIVITY_REORDER_TO_FRONT only while a
 * container of that app is alive. They also check that the container falls back to the error app
 * when no bundle is found, and which container the mini-app's finish call closes after several
 * containers overlap.
 */
package com.facebook.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.callback.MpSdkManagerActivityHandler;
import com.norvitix.mpsdk.common.MPSDKImpl;
import com.norvitix.mpsdk.interfaces.ILaunchScreen;
import com.norvitix.mpsdk.reactmodule.MPSDKBaseModule;
import com.norvitix.mpsdk.reactmodule.MPSDKPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Opening a mini-app and its container activity, as the host app does through MPSDK. */
@RunWith(RobolectricTestRunner.class)
public class MpSdkContainerTest {
    private final List<String> calls = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new MPSDKImpl for each test, so handlers, instance managers and running containers
        // from an earlier test do not carry over.
        MPSDK.setInstance(new MPSDKImpl(app));
        MPSDK.getInstance().setLaunchScreen(new ILaunchScreen() {
            @Override
            public void show(Activity activity, boolean fullScreen) {
                // Only the names are recorded; the tests check for them with contains, not by
                // order.
                calls.add("show");
            }

            @Override
            public void hide(Activity activity) {
                calls.add("hide");
            }
        });
        MPSDK.getInstance().setActivityHandler(new MpSdkManagerActivityHandler() {
            @Override
            public void onResume(String activity) {
                calls.add("resume");
            }

            @Override
            public void onStop(String activity) {
                calls.add("stop");
            }
        });
    }

    @Test
    public void opensMiniAppByIdRouteAndDeepLinkThenBringsRunningOneToFront() {
        Bundle params = new Bundle();
        params.putString("jobId", "42");
        params.putString("deeplink", "norvitix://openjob/job/42");
        // The deeplink entry of params becomes the intent's data, and the remaining entries travel
        // as initialParams.
        MPSDK.getInstance().openAppNonNew("openjob", "JobDetail", params);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MPSDKAsyncReactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("norvitix://openjob/job/42", intent.getDataString());
        assertEquals("openjob", intent.getStringExtra("appId"));
        assertEquals("JobDetail", intent.getStringExtra("initialRouteName"));
        assertEquals("42", intent.getBundleExtra("initialParams").getString("jobId"));
        assertNull(intent.getBundleExtra("initialParams").getString("deeplink"));
        // No container of openjob runs yet, so the flag must be absent.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Once its container runs (its React instance exists), opening it again brings it to the front.
        MPSDK.getInstance().setReactInstanceManager("openjob", ReactInstanceManager.builder().setApplication(app)
                .setJSBundleFile("assets://base.android.bundle").setInitialLifecycleState(LifecycleState.BEFORE_CREATE).build());
        // setup() takes the container through create, start and resume, which makes it the running
        // openjob container.
        ActivityController<MPSDKAsyncReactActivity> running =
                Robolectric.buildActivity(MPSDKAsyncReactActivity.class, intent).setup();
        MPSDK.getInstance().openAppNonNew("openjob", "MyJob");
        assertEquals("openjob", running.get().getAppId());
        // The second open starts from the running activity, so its intent is read from that
        // activity's shadow and not from the application's.
        Intent again = shadowOf(running.get()).getNextStartedActivity();
        assertEquals("MyJob", again.getStringExtra("initialRouteName"));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void containerShowsLaunchScreenTakesErrorAppWithoutBundleAndFinishesOnBack() {
        Intent intent = new Intent(app, MPSDKAsyncReactActivity.class)
                .putExtra("appId", "openjob").putExtra("containerEnv", 1);
        ActivityController<MPSDKAsyncReactActivity> controller =
                Robolectric.buildActivity(MPSDKAsyncReactActivity.class, intent).setup();
        MPSDKAsyncReactActivity activity = controller.get();

        // show and resume come from setup(); stop and hide come only after the controller stops
        // and destroys the activity.
        assertTrue(calls.contains("show"));
        assertTrue(calls.contains("resume"));
        // No openjob/index.android.bundle in the assets: the container runs the error app.
        assertEquals("MPSDKERROR", activity.getAppId());
        // The error app gets its own instance manager under MPSDKERROR, and the last test takes
        // the module from it.
        assertNotNull(MPSDK.getInstance().getReactInstanceManager("MPSDKERROR"));

        // Back finishes the container instead of leaving it in the background.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(calls.contains("stop"));
        assertTrue(calls.contains("hide"));
    }

    @Test
    public void miniAppClosedAfterGoingToBackgroundOpensAsNewAgain() {
        MPSDK.getInstance().setReactInstanceManager("openjob", ReactInstanceManager.builder().setApplication(app)
                .setJSBundleFile("assets://base.android.bundle").setInitialLifecycleState(LifecycleState.BEFORE_CREATE).build());
        Intent intent = new Intent(app, MPSDKAsyncReactActivity.class).putExtra("appId", "openjob");
        ActivityController<MPSDKAsyncReactActivity> controller = Robolectric.buildActivity(MPSDKAsyncReactActivity.class, intent).setup();
        // The container comes back once from the background and is then destroyed; after that it
        // no longer counts as running, even though openjob's instance manager is still set.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        MPSDK.getInstance().openAppNonNew("openjob", "JobDetail");
        // So the next open starts a new container, without the reorder flag.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void miniAppFinishesItsLiveContainerAfterAnotherContainerIsDestroyed() {
        Intent intent = new Intent(app, MPSDKAsyncReactActivity.class).putExtra("appId", "openjob");
        // Each controller is one container of the same app; the calls interleave the way Android
        // pauses the container below before the next one starts and stops it afterwards.
        ActivityController<MPSDKAsyncReactActivity> first = Robolectric.buildActivity(MPSDKAsyncReactActivity.class, intent).setup().pause();
        ActivityController<MPSDKAsyncReactActivity> second = Robolectric.buildActivity(MPSDKAsyncReactActivity.class, intent).setup();
        first.stop();
        second.pause();
        ActivityController<MPSDKAsyncReactActivity> third = Robolectric.buildActivity(MPSDKAsyncReactActivity.class, intent).setup();
        second.stop();
        // The earliest container goes while the newest is on top; then the user goes back from the newest.
        first.destroy();
        third.pause();
        second.restart().resume();
        // Now first and third are destroyed, and second, resumed, is the only live container.
        third.stop().destroy();

        // The JS engine builds the mini-app's module from its package; the mini-app closes itself.
        ReactPackage sdkPackage = MPSDK.getInstance().getReactInstanceManager("MPSDKERROR").getPackages().stream()
                .filter(p -> p instanceof MPSDKPackage).findFirst().get();
        ((MPSDKBaseModule) sdkPackage.createNativeModules(new ReactApplicationContext(app)).get(0)).finish();
        // finish must reach the live second container and not either destroyed one; since there is
        // no bundle, the module comes from the MPSDKERROR instance manager's MPSDKPackage, whose
        // first native module is cast to MPSDKBaseModule.
        assertTrue(second.get().isFinishing());
    }
}
