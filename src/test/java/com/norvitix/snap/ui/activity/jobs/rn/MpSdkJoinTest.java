package com.norvitix.snap.ui.activity.jobs.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.norvitix.mpsdk.models.react.ManifestModel;
import com.norvitix.mpsdk.reactmodule.AppModule;
import com.norvitix.mpsdk.reactmodule.MPSDKBaseModule;
import com.norvitix.snap.ui.activity.settings.language.SettingLanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/** A mini-app's request reaches the handlers the NorviTix app registers: the app's screen answers it (J4). */
@RunWith(RobolectricTestRunner.class)
public class MpSdkJoinTest {

    /** A stand-in of the JS engine's interfaces: answers interfaces with stand-ins, else nothing. */
    @SuppressWarnings("unchecked")
    private static <T> T standIn(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : r.isInterface() ? standIn(r) : null;
        });
    }

    @Test
    public void languageRequestOpensAppLanguageScreenAndAnswersWhenItCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.initializeWithInstance(standIn(CatalystInstance.class));
        MPSDKBaseModule module = new MPSDKBaseModule(context, new MutableContextWrapper(app),
                new AtomicReference<>(new ManifestModel(null, null, 1)));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[] {Promise.class}, (p, m, args) -> answer.getAndSet(args));

        module.call(AppModule.SettingLanguage.getCode(), new JavaOnlyMap(), promise);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer.get());
        Intent language = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SettingLanguageActivity.class.getName(), language.getComponent().getClassName());

        shadowOf(screen).receiveResult(language, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ReadableMap) answer.get()[0]).getBoolean("success"));
    }
}
