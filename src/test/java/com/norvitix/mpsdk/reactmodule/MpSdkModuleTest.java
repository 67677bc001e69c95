/*
 * Calls MPSDKBaseModule's methods directly, as JS would, with a ReactApplicationContext whose
 * CatalystInstance is a recording proxy and a Promise proxy that queues its arguments. Proxies
 * made by standIn log each call in host as the method name plus its last argument, and the tests
 * match those strings. answer runs the main looper until a promise settles. The first test sends
 * REST and upload requests to a StubServer; the second checks the host handlers, events, and the
 * values kept across a restart.
 */
package com.norvitix.mpsdk.reactmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.MutableContextWrapper;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.norvitix.mpsdk.MPSDK;
import com.norvitix.mpsdk.callback.MpSdkManagerMemberLoginCompletionHandler;
import com.norvitix.mpsdk.common.MPSDKImpl;
import com.norvitix.mpsdk.enums.EnvironmentEnum;
import com.norvitix.mpsdk.models.react.ManifestModel;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The JS module's methods as a mini-app calls them, with the host's handlers. */
@RunWith(RobolectricTestRunner.class)
public class MpSdkModuleTest {
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    private final List<String> host = new ArrayList<>();
    private StubServer server;
    private MPSDKBaseModule module;

    /** A stand-in of an interface: records calls in host, answers interfaces with stand-ins. */
    @SuppressWarnings("unchecked")
    private <T> T standIn(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // Only the last argument is logged, so a call shows as, for example, onPage
            // JobLanding; a call without arguments logs just its name.
            host.add(m.getName() + (args == null ? "" : " " + args[args.length - 1]));
            // getJSModule's declared return type is generic, so its class argument decides the
            // proxy type; that is how emit calls on the event emitter reach host.
            Class<?> r = m.getName().equals("getJSModule") ? (Class<?>) args[0] : m.getReturnType();
            // boolean gives false, other primitives 0, interfaces a further recording proxy, and
            // any other type, void included, null.
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : r.isInterface() ? standIn(r) : null;
        });
    }

    /**
     * A resolve leaves its value at index 0; a reject leaves its code at 0 and its data map at 1,
     * as the tests read them.
     */
    private final Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
            new Class<?>[] {Promise.class}, (p, m, args) -> answers.add(args));

    private Object[] answer() throws InterruptedException {
        // Up to 100 rounds of running queued main-thread work and sleeping 50 ms (about 5 s),
        // because Robolectric's main looper runs tasks only when idled; then poll waits up to 5 s
        // more.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answers.poll(5, TimeUnit.SECONDS);
    }

    private static JavaOnlyMap call(int method, Object... bodyPairs) {
        // bodyPairs alternate key and value: call(code, "title", "Cook") gives the body {title:
        // Cook}.
        return JavaOnlyMap.of("method", method, "headers", new JavaOnlyMap(), "body", JavaOnlyMap.of(bodyPairs));
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MPSDK.setInstance(new MPSDKImpl(app));
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Attaching the proxy lets the module reach JS modules without a running React instance.
        context.initializeWithInstance(standIn(CatalystInstance.class));
        module = new MPSDKBaseModule(context, new MutableContextWrapper(app), new java.util.concurrent.atomic.AtomicReference<>(new ManifestModel(null, null, 1)));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void requestAndUploadReachTheServer() throws Exception {
        module.request(server.baseUrl() + "/mpsdk/records", call(APIMethod.APIMethodPost.getCode(), "title", "Cook"), promise);
        assertEquals("Cook", ((ReadableMap) answer()[0]).getString("title"));
        module.request(server.baseUrl() + "/mpsdk/records", call(APIMethod.APIMethodGet.getCode()), promise);
        assertEquals(1, ((ReadableMap) answer()[0]).getInt("count"));
        module.request(server.baseUrl() + "/mpsdk/records/9", call(APIMethod.APIMethodPut.getCode(), "title", "Chef"), promise);
        Object[] error = answer();
        // An unknown record id is rejected with the status as a string and the server's body under
        // data.
        assertEquals("404", error[0]);
        assertEquals("no such record", ((ReadableMap) error[1]).getMap("data").getString("error"));

        File cv = File.createTempFile("resume", ".pdf");
        Files.write(cv.toPath(), new byte[1234]);
        module.request(server.baseUrl() + "/mpsdk/upload", call(APIMethod.APIMethodUpload.getCode(),
                "filePath", cv.toURI().toString(), "fileSizeLimit", "100000", "jobId", "7"), promise);
        ReadableMap upload = (ReadableMap) answer()[0];
        assertEquals(cv.getName(), upload.getString("fileName"));
        // The server reports the file part by its size in bytes.
        assertEquals(1234, upload.getMap("parts").getInt("file"));
        assertEquals("7", upload.getMap("parts").getString("jobId"));
    }

    @Test
    public void infoHostScreensLoggingAndEvents() throws Exception {
        MPSDK sdk = MPSDK.getInstance();
        sdk.setEnvironment(EnvironmentEnum.Production);
        assertFalse(module.getUserInfoSync().getBoolean("isLogin"));
        assertEquals(EnvironmentEnum.Production.ordinal(), module.getSystemInfoSync().getInt("env"));

        // A host screen without its handler is an error; with it, its result reaches JS and the store.
        module.call(AppModule.MemberLogin.getCode(), JavaOnlyMap.of("data", "job 7"), promise);
        assertEquals("MemberLoginHandler is not initialized", ((ReadableMap) answer()[1]).getMap("data").getString("error"));
        // The handler answers at once with access, refresh and SSO tokens.
        sdk.setMemberLoginHandler((refreshOnly, data, fromProfile, done) -> done.onComplete("at-1", "rt-1", "sso-1"));
        module.call(AppModule.MemberLogin.getCode(), JavaOnlyMap.of("data", "job 7"), promise);
        assertTrue(((ReadableMap) answer()[0]).getBoolean("success"));
        // The tokens the handler returned are stored, so the user now counts as logged in.
        assertTrue(module.getUserInfoSync().getBoolean("isLogin"));

        sdk.setTrackingScreenHandler(standIn(com.norvitix.mpsdk.models.track.MpSdkManagerScreenHandler.class));
        sdk.setTrackingEventHandler(standIn(com.norvitix.mpsdk.models.track.MpSdkManagerEventHandler.class));
        sdk.setLogHandler(standIn(com.norvitix.mpsdk.models.log.MpSdkManagerLogHandler.class));
        sdk.setBackToHomeHandler(standIn(com.norvitix.mpsdk.callback.MpSdkManagerBackToHomeHandler.class));
        module.logScreenView(JavaOnlyMap.of("screenName", "JobLanding"));
        module.logEvent(JavaOnlyMap.of("event", "job", "eventAction", "apply", "eventLabel", "7"));
        module.log("rn", "ready");
        module.finish();
        module.areNotificationsEnabled(promise);
        // logScreenView, logEvent, log and finish return nothing; only this call settles the
        // promise, here with true.
        assertEquals(true, answer()[0]);

        module.addListener("MPSDKLanguageChanged");
        sdk.setAppLanguage("zh-TW");
        // Idling runs any main-thread work the language change queued before host is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.toString(), host.containsAll(List.of("onPage JobLanding", "onEvent 7", "onLog [rn] ready",
                "onBackToHome", "getJSModule interface com.facebook.react.modules.core.DeviceEventManagerModule$RCTDeviceEventEmitter")));
        // The emit is the last logged call, and its map argument carries the new language.
        assertTrue(host.get(host.size() - 1).startsWith("emit {") && host.get(host.size() - 1).contains("zh-TW"));

        // Environment and language are kept for the next start.
        MPSDK restarted = new MPSDKImpl(RuntimeEnvironment.getApplication());
        assertEquals(EnvironmentEnum.Production, restarted.getEnvironment());
        assertEquals("zh-TW", restarted.getAppLanguage());
    }
}
