/*
 * Drives Explore's keyword, cuisine and district controls and the global filter's district picker
 * under Robolectric, with SnapServerRule supplying cities, districts, restaurants and chains.
 * Explore tests sign in, build the main screen and pick Explore in the drawer, then set a search
 * condition through an on-screen picker. Most then tap search and read the restaurant names from
 * the results screen they open. Waits use SnapServerRule.idleUntil, and rows are tapped by their
 * text with SnapServerRule.tap.
 */
package com.norvitix.snap.activity.search;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static com.norvitix.snap.SnapServerRule.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.DistrictsHeaderListItem;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.result.ChainPoiListitem;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.search.result.SearchResultRestaurantFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvitix.snap.activity.search.result.ChainPoiFragment;
import com.norvitix.snap.activity.sr2.Sr2Activity;

import unnamed.CityManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;

/**
 * Search with filters against the stub server: Explore's keyword box and district picker,
 * and the global filter's district picker.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSnapTest {
    /**
     * The Robolectric application, used to build intents and reach CityManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /**
     * Runs before each test, so a test that saves another living city replaces Hong Kong.
     */
    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        stub.livingCities();
        MapEngineStandIn.install();
    }

    /** The main screen of a signed-in user, with Explore picked in its drawer. */
    private OpenSnapMainActivity explore() {
        // Signs in before the main screen is built.
        stub.signIn("amy");
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        SnapServerRule.pickInDrawer(main, 2);
        return main;
    }


    /** Explore's keyword box with text typed into it, once the typing pause has passed. */
    private static View typeKeyword(OpenSnapMainActivity main, String text) {
        // Tapping the keyword row opens SearchKeywordFragment, and an idle lets it attach before
        // text is typed.
        main.findViewById(R.id.keywords_select_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.txt_keyword)).setText(text);
        // Advancing 500 ms passes the typing pause so the tips can be requested. The returned view
        // is the tips list inside that fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main.getSupportFragmentManager().findFragmentByTag("SearchKeywordFragment").getView().findViewById(R.id.waterfulview);
    }

    /** Taps Explore's search button and lists the restaurants of the results screen it opens. */
    private List<String> searchResults(OpenSnapMainActivity main) throws InterruptedException {
        main.findViewById(R.id.search_btn).performClick();
        // The results screen is not started by Robolectric, so its intent is taken from the shadow
        // and built here.
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The last matching fragment is kept. If none is attached, getView below throws
        // NullPointerException.
        SearchResultRestaurantFragment restaurants = null;
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultRestaurantFragment) {
                restaurants = (SearchResultRestaurantFragment) f;
            }
        }
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) restaurants.getView()
                .findViewById(R.id.waterfullview)).getAdapter();
        // Waits for the first rows. Only RestaurantPhotoListItem rows are named, and the others
        // are skipped.
        idleUntil(() -> adapter.getDataCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof RestaurantPhotoListItem) {
                names.add(((RestaurantPhotoListItem) adapter.get(i)).restaurant.Name);
            }
        }
        return names;
    }

    @Test
    public void aDistrictTipTypedInExploreFindsOnlyThatDistrictsRestaurants() throws Exception {
        OpenSnapMainActivity main = explore();
        // Typing causeway brings a Causeway Bay tip. Tapping it fills the keyword label, and the
        // search then finds only Kam's Roast Goose.
        tap(typeKeyword(main, "causeway"), "Causeway Bay");
        assertEquals("Causeway Bay", ((TextView) main.findViewById(R.id.search_keyword_item_tv)).getText().toString());
        assertEquals(List.of("Kam's Roast Goose"), searchResults(main));
    }

    @Test
    public void restaurantAndChainTipsLeadToTheChainsRestaurants() throws Exception {
        // Saved before explore builds the main screen, so the keyword tips come from this living
        // city rather than Hong Kong.
        CityManager.getInstance(app).saveLivingCity(704, "Taipei");
        OpenSnapMainActivity main = explore();
        View tips = typeKeyword(main, "yong");
        // The single-restaurant tip starts Sr2Activity directly. The chain tip Yong Kang instead
        // fills ChainPoiFragment with both branches.
        tap(tips, "Yong Kang Beef Noodles (Da'an)");
        assertEquals(Sr2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(tips, "Yong Kang");
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) main.getSupportFragmentManager()
                .findFragmentByTag(ChainPoiFragment.TAG).getView().findViewById(R.id.waterfullView)).getAdapter();
        // Waits for exactly two rows before reading them by index 0 and 1.
        idleUntil(() -> adapter.getDataCount() == 2);
        assertEquals(List.of("Yong Kang Beef Noodles", "Yong Kang Beef Noodles (Da'an)"), List.of(
                ((ChainPoiListitem) adapter.get(0)).model.Name, ((ChainPoiListitem) adapter.get(1)).model.Name));
    }

    @Test
    public void cuisinesPickedInExploreComeBackOnBackAndFindTheirRestaurants() throws Exception {
        OpenSnapMainActivity main = explore();
        main.findViewById(R.id.cuisine_select_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = main.getSupportFragmentManager().findFragmentByTag("CuisinesFragment").getView()
                .findViewById(R.id.search_cuisines_waterfall_view);
        // Asian is tapped before Dim Sum within the picker.
        tap(picker, "Asian");
        tap(picker, "Dim Sum");
        // Back closes the picker, and the picked cuisine then shows in Explore's label.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dim Sum", ((TextView) main.findViewById(R.id.cuisine_select_label)).getText().toString());
        assertEquals(List.of("Lin Heung Tea House"), searchResults(main));
    }

    @Test
    public void aDistrictPickedInExploreFindsOnlyThatDistrictsRestaurants() throws Exception {
        OpenSnapMainActivity main = explore();
        main.findViewById(R.id.dist_select_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = main.getSupportFragmentManager().findFragmentByTag("DistrictsFragment").getView().findViewById(R.id.listView);
        // The region row is tapped before its district.
        tap(picker, "Hong Kong Island");
        tap(picker, "Central");
        assertEquals("Central", ((TextView) main.findViewById(R.id.dist_select_label)).getText().toString());
        assertEquals(List.of("Lin Heung Tea House"), searchResults(main));
    }

    /** The global filter as a result screen opens it, with its district picker opened. */
    private MultiTypeListAdapter districtPicker() {
        // Opens the filter the way a results screen would: a SearchPoi condition and an empty
        // Filter.
        Intent intent = new Intent(app, GlobalFilterActivity.class);
        intent.putExtra("filterCondition", new FilterCondition(FilterCondition.FilterType.SearchPoi));
        intent.putExtra("filter", new Filter());
        GlobalFilterActivity activity = Robolectric.buildActivity(GlobalFilterActivity.class, intent).setup().get();

        activity.findViewById(R.id.districtBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its simple class name as tag.
        DistrictsFragment picker = (DistrictsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DistrictsFragment.class.getSimpleName());
        return (MultiTypeListAdapter) ((WaterfullView) picker.getView().findViewById(R.id.listView)).getAdapter();
    }

    @Test
    public void districtPickerOfTheGlobalFilterListsTheCitysDistricts() throws Exception {
        MultiTypeListAdapter adapter = districtPicker();
        final List<String> names = new ArrayList<>();
        // Only header rows are collected, so the names are the two regions and not their
        // districts.
        idleUntil(() -> {
            names.clear();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                ListItem item = adapter.get(i);
                if (item instanceof DistrictsHeaderListItem) {
                    names.add(((DistrictsHeaderListItem) item).model.name);
                }
            }
            return !names.isEmpty();
        });
        assertEquals("[Hong Kong Island, Kowloon]", names.toString());
    }

    @Test
    public void aCityWithoutDistrictsShowsAnEmptyListWithoutLoadingRow() throws Exception {
        // The test expects this living city to have no districts.
        CityManager.getInstance(app).saveLivingCity(2, "Macau");
        MultiTypeListAdapter adapter = districtPicker();
        // getItemCount counts every row, including any loading row, while getDataCount counts data
        // rows. Waiting for zero items means the loading row is gone as well.
        idleUntil(() -> adapter.getItemCount() == 0);
        assertEquals(0, adapter.getDataCount());
    }
}
