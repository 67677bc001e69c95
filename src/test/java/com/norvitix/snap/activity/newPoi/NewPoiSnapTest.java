/*
 * Tests the New Restaurants screen against the server of SnapServerRule, with MapEngineStandIn for
 * its map. Each test builds NewPoiActivity and waits on its list adapter. names() keeps only
 * NewPoiListItem rows, so headers never count. The filter tests start GlobalFilterActivity from
 * the intent the filter button started, pick Causeway Bay and apply it. They then hand the
 * filter's result back to the list screen. Other tests add restaurants straight into the snap_pois
 * table, copied from a seeded row, to check a bookmark with no district and paging through a list
 * grouped by month.
 */
package com.norvitix.snap.activity.newPoi;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static com.norvitix.snap.SnapServerRule.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.search.filter.DistrictsHeaderListItem;
import com.norvitix.snap.activity.search.filter.DistrictsListItem;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.stubserver.SnapApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;

/** New restaurants against the stub server: the living city's new places, then filtered. */
@RunWith(RobolectricTestRunner.class)
public class NewPoiSnapTest {
    /**
     * The rule's snap_pois and snap_poi_bookmarks tables are edited and read directly by the
     * tests.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        MapEngineStandIn.install();
        // Hong Kong as the living city gives the list its two seeded new restaurants.
        stub.livingCities();
    }

    /**
     * Rows other than NewPoiListItem are skipped, so every size checked in this class counts
     * restaurants only, never headers.
     */
    private static List<String> names(MultiTypeListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof NewPoiListItem) {
                names.add(((NewPoiListItem) adapter.get(i)).poiModel.Name);
            }
        }
        return names;
    }

    /** The list's filter statistics, which the filter button hands on, have been answered. */
    private static boolean statisticsArrived(NewPoiActivity activity) {
        // The fragment's private mFilterStatisticModel is read by reflection. It stays null until
        // the statistics answer is in.
        return ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentByTag("NewPoiFragment"),
                "mFilterStatisticModel") != null;
    }

    @Test
    public void newRestaurantsNewestFirstThenOnlyThoseOfTheFilteredDistrict() throws Exception {
        NewPoiActivity activity = Robolectric.buildActivity(NewPoiActivity.class,
                new Intent(app, NewPoiActivity.class).putExtra("name", "New Restaurants")).setup().get();
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) activity
                .findViewById(R.id.lvNewRestaurant)).getAdapter();
        // The filter button is only tapped once the statistics are in, because it passes them on
        // to the filter screen.
        idleUntil(() -> names(adapter).size() == 2 && statisticsArrived(activity));
        assertEquals(List.of("Lin Heung Tea House", "Kam's Roast Goose"), names(adapter));

        // The filter button opens the filter screen; its district picker offers the districts
        // with new restaurants (Kowloon has none; the only header left opens by itself), and the
        // filter answers with the one picked.
        activity.findViewById(R.id.ll_filter_btn).performClick();
        // The filter screen is started for a result, which the test has to deliver back itself
        // below.
        ShadowActivity.IntentForResult filterScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GlobalFilterActivity.class.getName(), filterScreen.intent.getComponent().getClassName());
        // Built from the very intent the list screen sent, so it receives the same statistics.
        GlobalFilterActivity filters = Robolectric.buildActivity(GlobalFilterActivity.class, filterScreen.intent).setup().get();
        filters.findViewById(R.id.districtBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = filters.getSupportFragmentManager().findFragmentByTag("DistrictsFragment").getView().findViewById(R.id.listView);
        MultiTypeListAdapter districts = (MultiTypeListAdapter) ((WaterfullView) picker).getAdapter();
        List<String> rows = new ArrayList<>();
        // The wait needs more than one row, because a lone header is not yet the full district
        // list.
        idleUntil(() -> districts.getDataCount() > 1);
        for (int i = 0; i < districts.getDataCount(); i++) {
            // Rows are either districts or headers, and each is read through its own model's name.
            rows.add(districts.get(i) instanceof DistrictsListItem ? ((DistrictsListItem) districts.get(i)).model.name
                    : ((DistrictsHeaderListItem) districts.get(i)).model.name);
        }
        assertEquals(List.of("Hong Kong Island", "Hong Kong Island " + app.getString(R.string.search_district_header_all),
                "Central", "Causeway Bay"), rows);
        // tap from SnapServerRule picks the picker row showing this text.
        tap(picker, "Causeway Bay");
        filters.findViewById(R.id.applyFilterBtn).performClick();
        // The filter's result code and data are passed to the list screen's onActivityResult, as a
        // finishing child activity would pass them.
        shadowOf(activity).receiveResult(filterScreen.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        idleUntil(() -> names(adapter).size() == 1);
        assertEquals(List.of("Kam's Roast Goose"), names(adapter));

        // On the map, searching the area of Lin Heung only keeps the district filter: no restaurant.
        activity.getSupportFragmentManager().findFragmentByTag("NewPoiFragment")
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_view_on_the_map));
        MapEngineStandIn.Surface map = MapEngineStandIn.mapOpenedFrom(activity);
        // Only Kam's pin remains, which matches the district filter applied on the list.
        assertEquals(List.of(new LatLng(22.2776, 114.1750)), map.places());
        // The area searched here holds no Causeway Bay restaurant, and the district filter still
        // applies, so the map should come back empty.
        map.searchAround(new LatLng(22.2846, 114.1225));
        idleUntil(map::showsNoRestaurant);
    }

    @Test
    public void aDistrictPickedAfterTheFilterScreenTurnsStillFiltersTheNewRestaurants() throws Exception {
        NewPoiActivity activity = Robolectric.buildActivity(NewPoiActivity.class,
                new Intent(app, NewPoiActivity.class).putExtra("name", "New Restaurants")).setup().get();
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) activity
                .findViewById(R.id.lvNewRestaurant)).getAdapter();
        idleUntil(() -> names(adapter).size() == 2 && statisticsArrived(activity));

        // The filter screen turns (it is made again) before the district is picked and applied.
        activity.findViewById(R.id.ll_filter_btn).performClick();
        ShadowActivity.IntentForResult filterScreen = shadowOf(activity).getNextStartedActivityForResult();
        // recreate() rebuilds the filter screen before any pick, so the district choice must
        // survive that rebuild.
        GlobalFilterActivity filters = Robolectric.buildActivity(GlobalFilterActivity.class, filterScreen.intent).setup().recreate().get();
        filters.findViewById(R.id.districtBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(filters.getSupportFragmentManager().findFragmentByTag("DistrictsFragment").getView().findViewById(R.id.listView), "Causeway Bay");
        filters.findViewById(R.id.applyFilterBtn).performClick();
        // The result is delivered by hand, as in the first test.
        shadowOf(activity).receiveResult(filterScreen.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        idleUntil(() -> names(adapter).size() == 1);
        assertEquals(List.of("Kam's Roast Goose"), names(adapter));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewRestaurantOfNoDistrictIsBookmarkedFromItsRow() throws Exception {
        // A new Hong Kong restaurant that the server knows no district of.
        Map<String, Object> poi = new LinkedHashMap<>((Map<String, Object>) stub.server.table("snap_pois").get("2"));
        // A new id, source id and name make this copy a separate restaurant, and removing
        // districtId leaves it with no district.
        poi.put("id", 1001);
        poi.put("orPoiId", 71001);
        poi.put("displayName", "Mak's Noodle");
        poi.put("openSince", "2026-03-20");
        poi.remove("districtId");
        stub.server.table("snap_pois").put("1001", poi);
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // The bookmark needs a logged-in account to be saved under on the server.
        stub.logIn("amy");
        NewPoiActivity activity = Robolectric.buildActivity(NewPoiActivity.class,
                new Intent(app, NewPoiActivity.class).putExtra("name", "New Restaurants")).setup().get();
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) activity
                .findViewById(R.id.lvNewRestaurant)).getAdapter();
        // Three restaurants are expected: the two seeded ones and the added one.
        idleUntil(() -> names(adapter).size() == 3);
        NewPoiListItem row = null;
        // The loop finds the added restaurant by name, wherever the list places it.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof NewPoiListItem && "Mak's Noodle".equals(((NewPoiListItem) adapter.get(i)).poiModel.Name)) {
                row = (NewPoiListItem) adapter.get(i);
            }
        }
        // This effectively final copy is what the waiting lambda below can capture.
        NewPoiListItem shown = row;
        // The row's view holder exists only once the row has been bound, and its bookmark button
        // is needed next.
        idleUntil(() -> shown.currentViewHolder != null);

        // amy bookmarks it from its row.
        shown.currentViewHolder.buttonBookmark.performClick();
        // The server's list for amy must hold exactly the new id 1001.
        idleUntil(() -> List.of(1001).equals(stub.server.table("snap_poi_bookmarks").get("amy")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSecondPageOfAMonthByMonthListMissesNoRestaurant() throws Exception {
        // In Taipei the list has a header per month; 24 more new restaurants, four a month.
        CityManager.getInstance(app).saveLivingCity(704, "Taipei");
        List<String> expected = new ArrayList<>(List.of("Yong Kang Beef Noodles"));
        for (int i = 1; i <= 24; i++) {
            // Each copy of row "3" gets its own id, source id and name.
            Map<String, Object> poi = new LinkedHashMap<>((Map<String, Object>) stub.server.table("snap_pois").get("3"));
            poi.put("id", 1000 + i);
            poi.put("orPoiId", 71000 + i);
            poi.put("displayName", "Taipei place " + i);
            // i = 1 gives month 12 day 28, i = 4 month 12 day 25, i = 5 month 11 day 28, and i =
            // 24 month 7 day 25. That makes six months of four restaurants, each later one older
            // than the one before.
            poi.put("openSince", String.format("2025-%02d-%02d", 12 - (i - 1) / 4, 28 - (i - 1) % 4));
            stub.server.table("snap_pois").put(String.valueOf(1000 + i), poi);
            expected.add("Taipei place " + i);
        }
        // The seed's second branch of the chain opened between the fourth and the fifth.
        expected.add(5, "Yong Kang Beef Noodles (Da'an)");
        NewPoiActivity activity = Robolectric.buildActivity(NewPoiActivity.class,
                new Intent(app, NewPoiActivity.class).putExtra("name", "New Restaurants")).setup().get();
        WaterfullView list = activity.findViewById(R.id.lvNewRestaurant);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // The first page stops at 20 restaurants, so the rest only arrive with the next page.
        idleUntil(() -> names(adapter).size() == 20);

        // Scrolling to the end loads the next page.
        idleUntil(() -> {
            // Each round scrolls to the current last row and lays the list out again, so reaching
            // the end can ask for the next page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            SnapServerRule.layOut(list);
            // 26 is the seeded restaurant, the 24 added ones and the second branch.
            return names(adapter).size() == 26;
        });
        // The full order must match, so a restaurant lost or repeated at the page boundary fails
        // here.
        assertEquals(expected, names(adapter));
    }
}
