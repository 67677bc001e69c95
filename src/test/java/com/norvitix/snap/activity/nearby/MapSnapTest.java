package com.norvitix.snap.activity.nearby;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;

/** The restaurant map (J7) on the Play services map stand-in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MapSnapTest {
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private static final LatLng LIN_HEUNG = new LatLng(22.2846, 114.1515), KAMS = new LatLng(22.2776, 114.1750);

    @Before
    public void setUp() throws Exception {
        MapEngineStandIn.install();
        stub.livingCities();
    }

    /** Nearby in Hong Kong, then its map button. */
    private PoiLocationActivity openNearbyMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) LocationFinder.getInstance(app).getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.2800);
        here.setLongitude(114.1600);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class,
                new Intent(app, NearbyActivity.class).putExtra("name", "Nearby")).setup().get();
        MultiTypeListAdapter list = (MultiTypeListAdapter) ((WaterfullView) nearby
                .findViewById(R.id.waterfull_view)).getAdapter();
        idleUntil(() -> list.getDataCount() == 2);
        nearby.getSupportFragmentManager().getFragments().get(0)
                .onOptionsItemSelected(new RoboMenuItem(R.id.search_result_poi_location_menu));
        PoiLocationActivity map = Robolectric.buildActivity(PoiLocationActivity.class,
                shadowOf(nearby).getNextStartedActivity()).setup().get();
        idleUntil(() -> surface(map) != null && !surface(map).markers.isEmpty());
        return map;
    }

    private static MapEngineStandIn.Surface surface(PoiLocationActivity map) {
        return MapEngineStandIn.surfaceIn(map.getWindow().getDecorView());
    }

    /** The places of the restaurant pins (the selected pin is drawn twice). */
    private static List<LatLng> pins(PoiLocationActivity map) {
        List<LatLng> places = new ArrayList<>();
        for (MapEngineStandIn.Pin pin : surface(map).markers) {
            if (!places.contains(pin.position)) places.add(pin.position);
        }
        return places;
    }

    /** A finger on the map's screen: down at from, moving in steps to to, up there. */
    private static void touch(PoiLocationActivity map, Point from, Point to) {
        int[] at = new int[2];
        surface(map).getLocationInWindow(at);
        View window = map.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + from.x, at[1] + from.y, 0));
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    at[0] + from.x + (to.x - from.x) * i / 4f, at[1] + from.y + (to.y - from.y) * i / 4f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + to.x, at[1] + to.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyMapPinsPagerAndSearchThisArea() throws Exception {
        PoiLocationActivity map = openNearbyMap();
        ViewPager pager = map.findViewById(R.id.vp_poi);
        assertEquals(List.of(LIN_HEUNG, KAMS), pins(map));
        assertEquals(2, pager.getAdapter().getCount());

        // A tap on Kam's pin turns the restaurant pager to Kam's page.
        Point kams = surface(map).toScreen(KAMS);
        touch(map, kams, kams);
        assertEquals(1, pager.getCurrentItem());

        // Dragging the map 3 km east of Kam's offers "search this area"; the search finds Kam's only.
        Point east = surface(map).toScreen(new LatLng(22.2776, 114.2040));
        touch(map, east, new Point(surface(map).getWidth() / 2, surface(map).getHeight() / 2));
        View searchArea = map.findViewById(R.id.layout_button_search_area);
        assertEquals(View.VISIBLE, searchArea.getVisibility());
        searchArea.performClick();
        idleUntil(() -> pins(map).equals(List.of(KAMS)) && pager.getAdapter().getCount() == 1);
    }
}
