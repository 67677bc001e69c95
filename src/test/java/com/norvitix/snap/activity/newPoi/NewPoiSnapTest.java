package com.norvitix.snap.activity.newPoi;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.DistrictsModel;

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
import org.robolectric.shadows.ShadowActivity;

import unnamed.MultiTypeListAdapter;

/** New restaurants (J8) against the stub server: the living city's new places, then filtered. */
@RunWith(RobolectricTestRunner.class)
public class NewPoiSnapTest {
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        MapEngineStandIn.install();
        stub.livingCities();
    }

    private static List<String> names(MultiTypeListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof NewPoiListItem) {
                names.add(((NewPoiListItem) adapter.get(i)).poiModel.Name);
            }
        }
        return names;
    }

    @Test
    public void newRestaurantsNewestFirstThenOnlyThoseOfTheFilteredDistrict() throws Exception {
        NewPoiActivity activity = Robolectric.buildActivity(NewPoiActivity.class,
                new Intent(app, NewPoiActivity.class).putExtra("name", "New Restaurants")).setup().get();
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) activity
                .findViewById(R.id.lvNewRestaurant)).getAdapter();
        idleUntil(() -> names(adapter).size() == 2);
        assertEquals(List.of("Lin Heung Tea House", "Kam's Roast Goose"), names(adapter));

        // The filter button opens the filter screen, which answers with the district picked.
        activity.findViewById(R.id.ll_filter_btn).performClick();
        ShadowActivity.IntentForResult filterScreen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GlobalFilterActivity.class.getName(), filterScreen.intent.getComponent().getClassName());
        Filter filter = new Filter();
        filter.selectedDistrict = new DistrictsModel();
        filter.selectedDistrict.id = 13;
        filter.selectedDistrict.orDistrictId = 13;
        filter.selectedDistrict.name = "Causeway Bay";
        shadowOf(activity).receiveResult(filterScreen.intent, 60001, new Intent().putExtra("Filter", filter));
        idleUntil(() -> names(adapter).size() == 1);
        assertEquals(List.of("Kam's Roast Goose"), names(adapter));

        // On the map, searching the area of Lin Heung only keeps the district filter: no restaurant.
        activity.getSupportFragmentManager().findFragmentByTag("NewPoiFragment")
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_view_on_the_map));
        MapEngineStandIn.Surface map = MapEngineStandIn.mapOpenedFrom(activity);
        assertEquals(List.of(new LatLng(22.2776, 114.1750)), map.places());
        map.searchAround(new LatLng(22.2846, 114.1225));
        idleUntil(map::showsNoRestaurant);
    }
}
