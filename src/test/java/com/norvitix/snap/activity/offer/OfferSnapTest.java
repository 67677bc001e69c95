/*
 * Drives OfferActivity under Robolectric against the server that SnapServerRule runs, with
 * MapEngineStandIn installed and the living cities loaded before each test. Each test builds the
 * screen with a "name" extra and finds the list inside the fragment tagged OfferListFragment.
 * Answers arrive on later loop passes, so each test polls the adapter with idleUntil before it
 * reads anything. The first test reads the list, opens an offer's detail and the offers' map; the
 * second signs in, narrows the list with a filter result and bookmarks an offer; the third
 * recreates the screen and reads the bookmark list. Server-side effects are checked by reading
 * stub.server's tables directly.
 */
package com.norvitix.snap.activity.offer;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.activity.search.filter.Filter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.MultiTypeListAdapter;

/** Offers against the stub server: the living city's offers, and an offer's detail. */
@RunWith(RobolectricTestRunner.class)
public class OfferSnapTest {
    /**
     * The Robolectric application context, used only to address the Intents that start
     * OfferActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * As a JUnit rule the server is set up before and torn down after each test; setUp and the
     * tests add their data through its methods.
     */
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /**
     * Runs before each test, so the map engine and the living cities are in place before any
     * OfferActivity is built.
     */
    @Before
    public void setUp() throws Exception {
        MapEngineStandIn.install();
        stub.livingCities();
    }

    @Test
    public void offerListShowsTheCitysOffersAndAnOfferOpensItsDetail() throws Exception {
        // setup() takes the activity through create, start and resume, so its fragments and their
        // views exist when the next line looks them up.
        OfferActivity offers = Robolectric.buildActivity(OfferActivity.class,
                new Intent(app, OfferActivity.class).putExtra("name", "Offers")).setup().get();
        WaterfullView list = offers.getSupportFragmentManager().findFragmentByTag("OfferListFragment")
                .getView().findViewById(R.id.waterfullView);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // The adapter is filled from a network answer on a later loop pass; reading it before this
        // wait would see zero items.
        idleUntil(() -> adapter.getDataCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            // Every position is cast to OfferListItem, so this loop expects the data to hold offer
            // items only; offersIn below skips other types instead.
            titles.add(((OfferListItem) adapter.get(i)).offer.title);
        }
        // List equality compares element by element, so the offers must also come in this order.
        assertEquals(List.of("20% off dim sum", "Free drink with roast goose"), titles);

        // Without a layout pass the RecyclerView has no bound holders, and
        // findViewHolderForAdapterPosition(0) could return null.
        SnapServerRule.layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the started Intent on the activity's shadow; the detail activity
        // is built by hand from that Intent on the next lines.
        Intent detail = shadowOf(offers).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        OfferDetailActivity activity = Robolectric.buildActivity(OfferDetailActivity.class, detail).setup().get();
        TextView description = activity.findViewById(R.id.deal_decLabel);
        // The description is filled by its own request after setup, so the text is polled until it
        // is non-empty.
        idleUntil(() -> description.getText().length() > 0);
        assertEquals("20% off dim sum at Lin Heung Tea House", description.getText().toString());
        // Its region (Hong Kong's OR region) and its restaurant's district.
        assertEquals("2026-01-01－2026-12-31 (Hong Kong)", ((TextView) activity.findViewById(R.id.cc_item_deal_sr2_DateLabel)).getText().toString());
        assertEquals("Lin Heung Tea House (Central)", ((TextView) activity.findViewById(R.id.sr2_poi_button_text)).getText().toString());

        // The offers' map; searching the area east of Kam's finds Kam's offer only.
        offers.getSupportFragmentManager().findFragmentByTag("OfferListFragment")
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        // mapOpenedFrom returns the map surface the menu action opened from this activity;
        // places() gives its markers' positions in order.
        MapEngineStandIn.Surface map = MapEngineStandIn.mapOpenedFrom(offers);
        LatLng kams = new LatLng(22.2776, 114.1750);
        assertEquals(List.of(new LatLng(22.2846, 114.1515), kams), map.places());
        // The search centre keeps the second offer's latitude but lies 0.029 degrees of longitude
        // east of it (114.2040 against 114.1750); the new answer arrives asynchronously, so the
        // marker list is polled until only that offer is left.
        map.searchAround(new LatLng(22.2776, 114.2040));
        idleUntil(() -> map.places().equals(List.of(kams)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSignedInUserFiltersTheOffersByDistrictAndBookmarksOne() throws Exception {
        // Signs in before the activity exists, so the screen is already signed in when it starts;
        // the bookmark at the end relies on this.
        stub.signIn("amy");
        OfferActivity offers = Robolectric.buildActivity(OfferActivity.class,
                new Intent(app, OfferActivity.class).putExtra("name", "Offers")).setup().get();
        WaterfullView list = offers.getSupportFragmentManager().findFragmentByTag("OfferListFragment")
                .getView().findViewById(R.id.waterfullView);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // Waits for exactly the two offers the first test lists, so the filter below is seen to
        // shrink the list.
        idleUntil(() -> adapter.getDataCount() == 2);

        // The filter button's screen answers with Causeway Bay: Kam's offer is left.
        offers.findViewById(R.id.layoutFilter).performClick();
        // Only the Intent is kept from the pending result request; receiveResult below matches the
        // request by this Intent.
        Intent filterScreen = shadowOf(offers).getNextStartedActivityForResult().intent;
        // Builds the Filter the filter screen would hand back, choosing district 13 by both its id
        // and its orDistrictId.
        Filter filter = new Filter();
        filter.selectedDistrict = new DistrictsModel();
        filter.selectedDistrict.id = 13;
        filter.selectedDistrict.orDistrictId = 13;
        filter.selectedDistrict.name = "Causeway Bay";
        // 60001 is passed as the result code, and the Filter travels as the "Filter" extra of the
        // result Intent delivered to onActivityResult.
        shadowOf(offers).receiveResult(filterScreen, 60001, new Intent().putExtra("Filter", filter));
        // All three must hold at once: a single item, of the offer type, with coupon id 802.
        idleUntil(() -> adapter.getDataCount() == 1 && adapter.get(0) instanceof OfferListItem
                && ((OfferListItem) adapter.get(0)).offer.couponId == 802);

        SnapServerRule.layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class,
                shadowOf(offers).getNextStartedActivity()).setup().get();
        // The bookmark button is clicked only once the detail has loaded its description.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.deal_decLabel)).getText().length() > 0);
        detail.findViewById(R.id.rect_bookmark_button).performClick();
        // The bookmark request finishes later, so the server's bookmark table is polled until the
        // user's entry is exactly a list holding 802.
        idleUntil(() -> List.of(802).equals(stub.server.table("snap_coupon_bookmarks").get("amy")));
    }

    /** The offers (coupon ids) that a list of the offer screen shows. */
    private static List<Integer> offersIn(OfferActivity offers, int id) {
        // id picks which WaterfullView of the fragment is read, so the same helper serves both the
        // offer list and the bookmark list.
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) offers.getSupportFragmentManager()
                .findFragmentByTag("OfferListFragment").getView().findViewById(id)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            // Rows that are not offers are skipped, so header or footer items neither count nor
            // throw.
            if (adapter.get(i) instanceof OfferListItem) {
                ids.add(((OfferListItem) adapter.get(i)).offer.couponId);
            }
        }
        return ids;
    }

    @Test
    public void afterTurningThePhoneTheBookmarkedEntryListsTheBookmarkedOffer() throws Exception {
        stub.signIn("amy");
        // The bookmark is seeded straight into the server table, as a mutable ArrayList rather
        // than the immutable List.of.
        stub.server.table("snap_coupon_bookmarks").put("amy", new ArrayList<>(List.of(802)));
        ActivityController<OfferActivity> screen = Robolectric.buildActivity(OfferActivity.class,
                new Intent(app, OfferActivity.class).putExtra("name", "Offers")).setup();
        // Two offers must be loaded before the rotation, so the recreate below replaces a screen
        // with a filled list.
        idleUntil(() -> offersIn(screen.get(), R.id.waterfullView).size() == 2);

        // recreate() destroys and rebuilds the activity through the controller; screen.get() then
        // returns the new instance, so the old reference is not used again.
        screen.recreate();
        OfferActivity offers = screen.get();
        idleUntil(() -> offersIn(offers, R.id.waterfullView).size() == 2);
        // The toolbar's entries: the offers, then the bookmarked ones.
        ((Spinner) offers.findViewById(R.id.toolbar).findViewById(R.id.spinner)).setSelection(1);
        // Spinner position 1 switches to the bookmark list, a different WaterfullView, which must
        // come to hold the seeded coupon 802.
        idleUntil(() -> offersIn(offers, R.id.waterfullBookMarkView).contains(802));
    }
}
