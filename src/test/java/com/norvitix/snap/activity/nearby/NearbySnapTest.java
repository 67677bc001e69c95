/*
 * Tests the Nearby list against the server of SnapServerRule, placing the user with a simulated
 * GPS fix. openNearbyAt resets LocationFinder's shared instance, grants fine location and sends
 * the fix through the finder's own LocationManager. It then builds NearbyActivity. One test stands
 * in Taipei and accepts the offered living-city switch. It checks the list, the local living city
 * and the server all move to 704. The other bookmarks the first row's restaurant on its
 * Sr2Activity page and waits for the Nearby row's bookmark button to turn selected.
 */
package com.norvitix.snap.activity.nearby;

import static com.norvitix.snap.SnapServerRule.idleUntil;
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
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.stubserver.SnapApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CityManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.PoiBookmarkManager;

/** Nearby restaurants against the stub server, from the user's current location. */
@RunWith(RobolectricTestRunner.class)
public class NearbySnapTest {
    /**
     * Each test reads the server's snap_living_cities and snap_poi_bookmarks tables through this
     * rule.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        stub.livingCities();
    }

    /** The user at the given place with location allowed opens Nearby from the home menu. */
    private NearbyActivity openNearbyAt(double latitude, double longitude) {
        // A fresh location finder: the app keeps one, with the last fix of an earlier test.
        ReflectionHelpers.setStaticField(LocationFinder.class, "instance", null);
        // Granting before the activity is built lets Nearby read the location without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The app's location finder is made once and keeps the context it was made with.
        LocationManager locations = (LocationManager) LocationFinder.getInstance(app).getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // The fix is only reported once the GPS provider is switched on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // The name extra is passed as the home menu passes it when opening Nearby.
        return Robolectric.buildActivity(NearbyActivity.class,
                new Intent(app, NearbyActivity.class).putExtra("name", "Nearby")).setup().get();
    }

    @Test
    public void inTaipeiTheUserSwitchesTheLivingCityAndSeesTaipeisRestaurants() throws Exception {
        // Hong Kong is the living city from setUp, so a position in Taipei should bring up the
        // offer to switch.
        NearbyActivity nearby = openNearbyAt(25.0340, 121.5300);

        // Taipei is not the living city: the screen offers to switch, and the user agrees.
        shadowOf(Looper.getMainLooper()).idle();
        // The switch offer is the latest dialog once the main looper has run.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("Taipei"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) nearby
                .findViewById(R.id.waterfull_view)).getAdapter();
        // The server record is awaited too, since the switch is also saved there and the checks
        // below read it.
        idleUntil(() -> adapter.getDataCount() > 0 && stub.server.table("snap_living_cities").size() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            // Each row is cast to RestaurantPhotoListItem, so the list is expected to hold only
            // restaurant rows here.
            names.add(((RestaurantPhotoListItem) adapter.get(i)).restaurant.Name);
        }
        assertEquals(List.of("Yong Kang Beef Noodles"), names);
        assertEquals(704, CityManager.getInstance(app).getLivingCityId());
        // The table holds one entry after the switch, and its value is the city id 704.
        assertEquals(704, stub.server.table("snap_living_cities").values().iterator().next());
    }

    @Test
    public void aRestaurantBookmarkedOnItsPageShowsSoOnItsNearbyRow() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // Logging in first gives the bookmark an account to be stored under on the server.
        stub.logIn("amy");
        NearbyActivity nearby = openNearbyAt(22.2800, 114.1600);
        WaterfullView list = nearby.findViewById(R.id.waterfull_view);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // The view holder is awaited as well, because the row's bookmark button is read straight
        // from it.
        idleUntil(() -> adapter.getDataCount() == 2 && list.findViewHolderForAdapterPosition(0) instanceof RestaurantPhotoListItem.ViewHolder);
        // The restaurant's id is kept so the server's bookmark list can be compared with it after
        // the bookmark.
        int snapId = ((RestaurantPhotoListItem) adapter.get(0)).restaurant.SnapPoiId;
        assertTrue(!list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_bookmark).isSelected());

        // The first restaurant is bookmarked on its page ...
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The page is built from the intent the row click started, since a started activity does
        // not open by itself here.
        Sr2Activity sr2 = Robolectric.buildActivity(Sr2Activity.class, shadowOf(nearby).getNextStartedActivity()).setup().get();
        View bookmark = sr2.findViewById(R.id.sr2_layout_bookmark_poi);
        // The bookmark control is hidden until the page has loaded, so clicking earlier would miss
        // it.
        idleUntil(() -> bookmark.getVisibility() == View.VISIBLE);
        bookmark.performClick();
        // The server's list for amy must be exactly this one id, together with the bookmark
        // manager condition as written.
        idleUntil(() -> List.of(snapId).equals(stub.server.table("snap_poi_bookmarks").get("amy"))
                && PoiBookmarkManager.getInstance().isBookmarked(snapId) == null);

        // ... and back on Nearby its row shows it so.
        idleUntil(() -> {
            // The list is laid out again on each round so row 0 rebinds and its button can pick up
            // the new bookmark state.
            SnapServerRule.layOut(list);
            return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_bookmark).isSelected();
        });
    }
}
