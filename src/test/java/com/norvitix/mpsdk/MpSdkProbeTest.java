package com.norvitix.mpsdk;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.MPSDKAsyncReactActivity;
import com.norvitix.mpsdk.common.MPSDKImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MpSdkProbeTest {
    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        MPSDK.setInstance(new MPSDKImpl(app));
        Intent i = new Intent(app, MPSDKAsyncReactActivity.class);
        i.putExtra("appId", "openjob");
        i.putExtra("containerEnv", 1);
        Robolectric.buildActivity(MPSDKAsyncReactActivity.class, i).setup();
    }
}
