/*
 * Drives the keyword search results screen under Robolectric against a stub server held by a JUnit
 * rule. Each test signs a user in, opens the results with a single keyword tip, and then waits on
 * the main looper until the restaurants tab's list fills. The first test checks which restaurants
 * are listed and that tapping a row starts the restaurant page with its name. It then checks that
 * a map search around another point ends with no restaurant. The second test bookmarks a
 * restaurant on its page and then removes the bookmark from the results row, checking the stub's
 * bookmark table after each step.
 */
package com.norvitix.snap.activity.search.result;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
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
import org.robolectric.fakes.RoboMenuItem;

import unnamed.MultiTypeListAdapter;
import unnamed.PoiBookmarkManager;

/** Search results against the stub server: a typed keyword's restaurants. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultSnapTest {
    /**
     * Robolectric's application context, used to build the intents that start the screens under
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own rule;
     * tests read and seed the stub's tables through stub.server.
     */
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // Installed before any screen is built, because the first test later opens the map from
        // the results and reads it back through mapOpenedFrom.
        MapEngineStandIn.install();
        // Puts the living cities in place on the stub before either test opens the results screen.
        stub.livingCities();
    }

    /** amy, signed in as the login screen does (the session keeps the Snap id a row's tap reads), searches "goose". */
    private SearchResultActivity amySearchesGoose() throws InterruptedException {
        // Adds the user to the stub's user table with a password and a region code, and logIn then
        // signs in under that name.
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        stub.logIn("amy");
        // The search consists of one Keyword tip, which the activity receives as a one-element
        // parcelable ArrayList under the selectedSearchTips extra.
        SearchTipItemModel keyword = new SearchTipItemModel();
        keyword.tipsType = SearchTipItemModel.SearchTipsType.Keyword;
        keyword.name = "goose";
        // setup() runs create, start and resume, and get() returns the activity before any reply
        // from the stub has arrived.
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, new Intent(app, SearchResultActivity.class)
                .putParcelableArrayListExtra("selectedSearchTips", new ArrayList<>(List.of(keyword)))).setup().get();
        // Idling the main looper runs the work the resumed activity has posted, such as pending
        // fragment transactions, before restaurants() looks for the tab.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The restaurants tab's list. */
    private static WaterfullView restaurants(SearchResultActivity activity) {
        // Scans the attached fragments for the restaurants tab. If none is attached it returns
        // null, and callers then fail with a NullPointerException rather than an assertion.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultRestaurantFragment) {
                return f.getView().findViewById(R.id.waterfullview);
            }
        }
        return null;
    }

    @Test
    public void keywordResultsListTheRestaurantsWhoseDishesMatch() throws Exception {
        SearchResultActivity activity = amySearchesGoose();
        WaterfullView list = restaurants(activity);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // The adapter fills asynchronously from the stub, so idleUntil keeps running the main
        // looper until at least one item is present.
        idleUntil(() -> adapter.getDataCount() > 0);
        List<String> names = new ArrayList<>();
        // This is a one-element array so that the lambda passed to idleUntil below can read it. It
        // holds the position of the last restaurant row found, or -1 if there is none.
        int[] row = {-1};
        // Only RestaurantPhotoListItem entries are collected, because the adapter can also hold
        // items of other types.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof RestaurantPhotoListItem) {
                names.add(((RestaurantPhotoListItem) adapter.get(i)).restaurant.Name);
                row[0] = i;
            }
        }
        // Exactly one restaurant matches, so row[0] is that restaurant's position.
        assertEquals(List.of("Kam's Roast Goose"), names);
        // A view holder exists only after the list has laid out that position; until then
        // findViewHolderForAdapterPosition returns null.
        idleUntil(() -> list.findViewHolderForAdapterPosition(row[0]) != null);
        list.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        // Robolectric records the tap's intent instead of starting the page, so the test checks
        // the intent's target class and its name extra.
        Intent sr2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(Sr2Activity.class.getName(), sr2.getComponent().getClassName());
        assertEquals("Kam's Roast Goose", sr2.getStringExtra("name"));

        // On the map, searching the area of Lin Heung only keeps the keyword: no restaurant.
        SearchResultFragment results = null;
        // Keeps the last SearchResultFragment that is attached. If there is none, results stays
        // null and the next call fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultFragment) {
                results = (SearchResultFragment) f;
            }
        }
        // The filter action goes straight to the fragment through a fake menu item, so no toolbar
        // has to be laid out.
        results.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter_map));
        MapEngineStandIn.Surface map = MapEngineStandIn.mapOpenedFrom(activity);
        // The map opened from the results marks exactly one place, at the matching restaurant's
        // coordinates.
        assertEquals(List.of(new LatLng(22.2776, 114.1750)), map.places());
        map.searchAround(new LatLng(22.2846, 114.1225));
        // Polls the map until it reports that the new area has no restaurant.
        idleUntil(map::showsNoRestaurant);
    }

    @Test
    public void aRestaurantBookmarkedOnItsPageIsTakenOffFromItsRow() throws Exception {
        SearchResultActivity activity = amySearchesGoose();
        WaterfullView list = restaurants(activity);
        // Waits until position 0 is bound as a restaurant row, which also shows that the first row
        // is a restaurant.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) instanceof RestaurantPhotoListItem.ViewHolder);
        // The test keeps this holder while it visits the restaurant page and reads it again
        // afterwards.
        RestaurantPhotoListItem.ViewHolder row = (RestaurantPhotoListItem.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // Kam's Roast Goose (Snap id 2) is bookmarked on its page ...
        row.itemView.performClick();
        // The page is built from the recorded intent, so it gets exactly the extras that the row's
        // tap put there.
        Sr2Activity sr2 = Robolectric.buildActivity(Sr2Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View bookmark = sr2.findViewById(R.id.sr2_layout_bookmark_poi);
        // The bookmark button stays hidden until the page has loaded from the stub.
        idleUntil(() -> bookmark.getVisibility() == View.VISIBLE);
        bookmark.performClick();
        // Waits until the stub's bookmark table lists only id 2 for the user.
        idleUntil(() -> List.of(2).equals(stub.server.table("snap_poi_bookmarks").get("amy"))
                && PoiBookmarkManager.getInstance().isBookmarked(2) == null);
        // ... and back on the results its row shows it so; a tap there takes it off
        assertTrue(row.buttonBookmark.isSelected());
        // This taps the results row's own button, not the one on the restaurant page.
        row.buttonBookmark.performClick();
        idleUntil(() -> PoiBookmarkManager.getInstance().isBookmarked(2) == null);
        // After the removal the user's entry stays in the table as an empty list; it is not
        // deleted.
        assertEquals(List.of(), stub.server.table("snap_poi_bookmarks").get("amy"));
    }
}
