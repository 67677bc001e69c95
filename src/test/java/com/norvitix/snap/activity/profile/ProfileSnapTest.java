package com.norvitix.snap.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.CityListRepository;
import unnamed.SnapApiClient;
import unnamed.UserPrefs;

/** A signed-in user's own profile (J13), opened as the drawer opens it, shows what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void ownProfileShowsNameAndBio() throws Exception {
        SnapApi.addUser(server, "amy", "secret", "HK").put("bio", "Dim sum\nevery Sunday");
        boolean[] signedIn = {false};
        AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, new ApiCallback<Object>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Object model) {
                signedIn[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Object model) {
            }
        });
        idleUntil(() -> signedIn[0]);
        // The living cities as the splash keeps them.
        boolean[] saved = {false};
        SnapApiClient.getInstance().getLivingCities(app, new ApiCallback<LivingCitiesApiModel>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, LivingCitiesApiModel model) {
                CityListRepository.getInstance(app).save(new String(body), "c1");
                saved[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, LivingCitiesApiModel model) {
            }
        });
        idleUntil(() -> saved[0]);

        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra("sso_user_id", UserPrefs.getSsoUserId());
        intent.putExtra("snap_user_id", UserPrefs.getUserId());
        intent.putExtra("user_name", UserPrefs.getName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        TextView bio = profile.findViewById(R.id.textview_bio);
        idleUntil(() -> bio.getText().length() > 0);
        assertEquals("Dim sum every Sunday", bio.getText().toString());
        assertEquals("amy", ((TextView) profile.findViewById(R.id.textview_username)).getText().toString());
    }
}
