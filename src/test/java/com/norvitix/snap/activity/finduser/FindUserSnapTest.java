package com.norvitix.snap.activity.finduser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiCallback;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.SnapApiClient;

/** Find users (J19): the Suggested tab lists the stub server's photographers of the living city. */
@RunWith(RobolectricTestRunner.class)
public class FindUserSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
        SnapApi.addUser(server, "amy", "secret", "HK");
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        final boolean[] saved = {false};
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
        for (int i = 0; i < 1500 && !saved[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    @Test
    public void suggestedTabListsTheCitysPhotographersWithTheirPhotos() throws Exception {
        FindUserActivity activity = Robolectric.setupActivity(FindUserActivity.class);
        WaterfullView list = activity.findViewById(R.id.listView);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<String> users = new ArrayList<>();
        for (int i = 0; i < 1500 && users.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (int j = 0; j < adapter.getDataCount(); j++) {
                if (adapter.get(j) instanceof FindUserListItem) {
                    FindUserListItem item = (FindUserListItem) adapter.get(j);
                    users.add(item.user.Username + " " + item.user.PhotoCount + " " + item.user.topPhotos.size());
                }
            }
        }
        assertEquals(List.of("foodie_hk 3 3"), users);
    }
}
