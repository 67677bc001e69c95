package com.norvitix.snap.activity.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiCallback;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;

/** Nearby restaurants (J7) against the stub server, from the user's current location. */
@RunWith(RobolectricTestRunner.class)
public class NearbySnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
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
        idleUntil(() -> saved[0]);
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The user at the given place with location allowed opens Nearby from the home menu. */
    private NearbyActivity openNearbyAt(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The app's location finder is made once and keeps the context it was made with.
        LocationManager locations = (LocationManager) LocationFinder.getInstance(app).getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        return Robolectric.buildActivity(NearbyActivity.class,
                new Intent(app, NearbyActivity.class).putExtra("name", "Nearby")).setup().get();
    }

    @Test
    public void inTaipeiTheUserSwitchesTheLivingCityAndSeesTaipeisRestaurants() throws Exception {
        NearbyActivity nearby = openNearbyAt(25.0340, 121.5300);

        // Taipei is not the living city: the screen offers to switch, and the user agrees.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) nearby
                .findViewById(R.id.waterfull_view)).getAdapter();
        idleUntil(() -> adapter.getDataCount() > 0 && server.table("snap_living_cities").size() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            names.add(((RestaurantPhotoListItem) adapter.get(i)).restaurant.Name);
        }
        assertEquals(List.of("Yong Kang Beef Noodles"), names);
        assertEquals(704, CityManager.getInstance(app).getLivingCityId());
        assertEquals(704, server.table("snap_living_cities").values().iterator().next());
    }
}
