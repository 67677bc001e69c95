/*
 * Tests the restaurant map that Nearby opens, with MapEngineStandIn in place of the real map
 * engine and SnapServerRule's server supplying restaurants. openNearbyMap resets the shared
 * LocationFinder, grants location, sends a GPS fix and opens Nearby. Once its two rows arrive, it
 * picks the map menu item and builds the map activity from the intent Nearby started. The tests
 * then work through the Surface found in the map's window: they tap pins, drag and read the
 * camera, and check the restaurant pager against it. The locations and here fields are shared so a
 * test can send the same fix again later.
 */
package com.norvitix.snap.activity.nearby;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;

/** The restaurant map on the Play services map stand-in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MapSnapTest {
    /**
     * The server tables the tests edit and read, such as snap_offers and snap_poi_bookmarks,
     * belong to this rule.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are set by openNearbyMap and kept so the first test can send the same fix again before
     * tapping the location button.
     */
    private LocationManager locations;
    private Location here;
    /**
     * These are the two pins the map shows in Hong Kong, Lin Heung first and Kam's second.
     */
    private static final LatLng LIN_HEUNG = new LatLng(22.2846, 114.1515), KAMS = new LatLng(22.2776, 114.1750);

    @Before
    public void setUp() throws Exception {
        // Installed before openNearbyMap builds any map screen, so the map activity finds
        // MapEngineStandIn's surface.
        MapEngineStandIn.install();
        stub.livingCities();
    }

    /** Nearby in Hong Kong, then its map button. */
    private PoiLocationActivity openNearbyMap() throws Exception {
        // A fresh location finder: the app keeps one, with the last fix of an earlier test.
        ReflectionHelpers.setStaticField(LocationFinder.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The manager comes from the finder's own context, the one the finder listens on, so the
        // simulated fix reaches it.
        locations = (LocationManager) LocationFinder.getInstance(app).getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.2800);
        here.setLongitude(114.1600);
        // The fix is stamped with the current time so it counts as a fresh position.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class,
                new Intent(app, NearbyActivity.class).putExtra("name", "Nearby")).setup().get();
        MultiTypeListAdapter list = (MultiTypeListAdapter) ((WaterfullView) nearby
                .findViewById(R.id.waterfull_view)).getAdapter();
        // The map menu is used only once Nearby has loaded its two rows, the restaurants the map
        // then pins.
        idleUntil(() -> list.getDataCount() == 2);
        nearby.getSupportFragmentManager().getFragments().get(0)
                .onOptionsItemSelected(new RoboMenuItem(R.id.search_result_poi_location_menu));
        PoiLocationActivity map = Robolectric.buildActivity(PoiLocationActivity.class,
                shadowOf(nearby).getNextStartedActivity()).setup().get();
        // surface(map) is null until the map view exists, so it is checked before the markers are.
        idleUntil(() -> surface(map) != null && !surface(map).markers.isEmpty());
        return map;
    }

    private static MapEngineStandIn.Surface surface(PoiLocationActivity map) {
        // This looks the surface up in the activity's whole view tree and can return null, as the
        // wait above allows for.
        return MapEngineStandIn.surfaceIn(map.getWindow().getDecorView());
    }

    @Test
    public void nearbyMapPinsPagerAndSearchThisArea() throws Exception {
        PoiLocationActivity map = openNearbyMap();
        ViewPager pager = map.findViewById(R.id.vp_poi);
        assertEquals(List.of(LIN_HEUNG, KAMS), surface(map).places());
        assertEquals(2, pager.getAdapter().getCount());

        // A tap on Kam's pin turns the restaurant pager to Kam's page.
        surface(map).tap(KAMS);
        assertEquals(1, pager.getCurrentItem());
        // Turning the pager back brings Lin Heung to the middle of the map.
        pager.setCurrentItem(0);
        assertEquals(LIN_HEUNG, surface(map).camera.target);

        // Dragging the map 3 km east of Kam's offers "search this area"; the search finds Kam's only.
        surface(map).dragToMiddle(new LatLng(22.2776, 114.2040));
        View searchArea = map.findViewById(R.id.layout_button_search_area);
        assertEquals(View.VISIBLE, searchArea.getVisibility());
        searchArea.performClick();
        // Both conditions must hold: the pins and the pager page count are refreshed from the same
        // search.
        idleUntil(() -> surface(map).places().equals(List.of(KAMS)) && pager.getAdapter().getCount() == 1);

        // With the next fix, the location button frames the user (at 22.28, 114.16) and Kam's.
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.button_location).performClick();
        // The camera frames both points, so its target is their middle. Latitude (22.2800 +
        // 22.2776) / 2 = 22.2788 and longitude (114.1600 + 114.1750) / 2 = 114.1675, checked to
        // 1e-4.
        assertEquals(22.2788, surface(map).camera.target.latitude, 1e-4);
        assertEquals(114.1675, surface(map).camera.target.longitude, 1e-4);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRestaurantBookmarkedOnThePagerIsTheBookmarkedTabsOnlyPin() throws Exception {
        stub.signIn("amy");
        PoiLocationActivity map = openNearbyMap();

        // Kam's page, then its bookmark button.
        surface(map).tap(KAMS);
        ViewPager pager = map.findViewById(R.id.vp_poi);
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem returns the page fragment for position 1, Kam's. The idle before it lets
        // that page be made after the pin tap.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        page.findViewById(R.id.nearby_map_list_poi_bookmark_imagebutton).performClick();
        // Kam's id on the server is 2, the same poiId the offers test removes offers for.
        idleUntil(() -> ((List<Object>) stub.server.table("snap_poi_bookmarks").getOrDefault("amy", List.of())).contains(2));

        // The toolbar's second entry shows the bookmarked restaurants only.
        ((Spinner) map.findViewById(R.id.spinner_nav)).setSelection(1);
        idleUntil(() -> surface(map).places().equals(List.of(KAMS)) && pager.getAdapter().getCount() == 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void offersOnlyKeepsTheRestaurantsWithAnOffer() throws Exception {
        // Every offer of restaurant 2, Kam's, is dropped, so Lin Heung keeps the only offer when
        // the checkbox filters on offers.
        stub.server.table("snap_offers").values().removeIf(o -> ((Map<String, Object>) o).get("poiId").equals(2));
        PoiLocationActivity map = openNearbyMap();
        map.findViewById(R.id.layout_button_checkbox_offer).performClick();
        idleUntil(() -> surface(map).places().equals(List.of(LIN_HEUNG)));
    }
}
