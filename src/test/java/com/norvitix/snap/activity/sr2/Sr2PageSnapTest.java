/*
 * Exercises the restaurant page activity, and the screens reached from it, against the stub server
 * rule, signed in before each test. Page data arrives asynchronously, so each test builds its
 * activities with Robolectric and polls with idleUntil until the view or adapter state it checks
 * appears. Helpers find rows in MultiTypeListAdapter lists by item class, point the app at a
 * closed port to act as offline, and collect local broadcasts so a test sees an optimistic state
 * change and its undoing. Several tests seed or edit the stub server's tables before opening a
 * page, and read them afterwards to confirm what the app sent.
 */
package com.norvitix.snap.activity.sr2;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.result.ChainPoiActivity;
import com.norvitix.snap.activity.search.result.ChainPoiListitem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoMapListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoNoticeBoardListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOfferListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewListItem;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MultiTypeListAdapter;

/**
 * The restaurant page's tabs and actions for Lin Heung Tea House (OR 70001), and a chain's
 * restaurant, signed in as amy.
 */
@RunWith(RobolectricTestRunner.class)
public class Sr2PageSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // setUp runs before each test body, so sign-in, the living cities and
        // MapEngineStandIn.install() are all in place before any activity is built.
        stub.signIn("amy");
        stub.livingCities();
        MapEngineStandIn.install();
    }

    /**
     * Builds the page from the intent extras the activity reads, then waits until the header shows
     * the name, so callers get a page whose restaurant data has loaded.
     */
    private Sr2Activity openLinHeung() throws Exception {
        Intent intent = new Intent(app, Sr2Activity.class);
        intent.putExtra("name", "Lin Heung Tea House");
        intent.putExtra("poiId", 70001);
        intent.putExtra("regionId", "0");
        Sr2Activity activity = Robolectric.buildActivity(Sr2Activity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.sr2_textview_header_poi_name1);
        idleUntil(() -> "Lin Heung Tea House".equals(name.getText().toString()));
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Casts the found view to TextView; callers that may run before the view exists first poll
        // for a non-null findViewById, as the notice board check does.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls a list to its first row of a kind once there is one, and taps it. */
    private static void tapFirst(Activity activity, int listId, Class<?> kind) throws Exception {
        firstRow(activity, listId, kind).performClick();
        // Idling after the click lets the work the click posted, such as starting another screen,
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its first row of a kind once there is one, and answers the row's view. */
    private static View firstRow(Activity activity, int listId, Class<?> kind) throws Exception {
        // One-element arrays let the lambdas below write results back, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = {null};
        int[] at = {-1};
        idleUntil(() -> {
            list[0] = activity.findViewById(listId);
            MultiTypeListAdapter adapter = list[0] == null ? null : (MultiTypeListAdapter) list[0].getAdapter();
            // The loop runs downward from the last item and overwrites at[0] on each match, so it
            // ends on the lowest matching index: with matches at 5 and 2 it holds 5, then 2. If
            // the list or adapter is absent, the loop starts at -1 and does not run.
            for (int i = adapter == null ? -1 : adapter.getDataCount() - 1; i >= 0; i--) {
                at[0] = kind.isInstance(adapter.get(i)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // The header's shrinking effect scrolls a list back on its first scroll, so the row is
        // scrolled to until it shows, as a user scrolls on.
        idleUntil(() -> {
            list[0].scrollToPosition(at[0]);
            // findViewHolderForAdapterPosition returns null until the row is laid out, so polling
            // ends only once the row has a bound view.
            return list[0].findViewHolderForAdapterPosition(at[0]) != null;
        });
        return list[0].findViewHolderForAdapterPosition(at[0]).itemView;
    }

    /** The phone goes offline: nothing answers at the server's address. */
    private static void goOffline() throws IOException {
        // Port 0 asks the system for a free port, and the try closes the socket before the
        // property is set, so the address points at a port nothing listens on. Requests that take
        // their address from snap.serverUrl fail to connect until a test sets it back.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("snap.serverUrl", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** The states the app tells its screens with a broadcast of a kind, from now on. */
    private List<Boolean> told(String action, String extra) {
        // The list fills on the main looper as broadcasts arrive. The receiver is never
        // unregistered, so it keeps collecting for the rest of the test.
        List<Boolean> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra is recorded as false.
                told.add(intent.getBooleanExtra(extra, false));
            }
        }, new IntentFilter(action));
        return told;
    }

    @Test
    public void restaurantIsFollowedAndBookmarked() throws Exception {
        Sr2Activity sr2 = openLinHeung();
        // Waits for the label to read the not-bookmarked text first, so the clicks start from the
        // loaded state instead of racing the page load.
        idleUntil(() -> sr2.getString(R.string.bookmark).equals(text(sr2, R.id.sr2_textview_bookmark_poi_label)));
        sr2.findViewById(R.id.sr2_layout_follow_poi).performClick();
        sr2.findViewById(R.id.sr2_layout_bookmark_poi).performClick();
        // The stub tables are keyed by username with a list of restaurant ids, so after both
        // clicks each table must hold the signed-in user's entry as exactly [1]. Waiting on both
        // means both requests reached the server.
        idleUntil(() -> List.of(1).equals(stub.server.table("snap_poi_follows").get("amy"))
                && List.of(1).equals(stub.server.table("snap_poi_bookmarks").get("amy")));
        // The labels are read only after the server has both records, so they show the state after
        // the responses.
        assertEquals(List.of(sr2.getString(R.string.following), sr2.getString(R.string.bookmarked)),
                List.of(text(sr2, R.id.sr2_textview_follow_poi_label), text(sr2, R.id.sr2_textview_bookmark_poi_label)));
    }

    @Test
    public void aBookmarkThatCouldNotBeSentIsNotShownWhenThePageOpensAgain() throws Exception {
        Sr2Activity sr2 = openLinHeung();
        idleUntil(() -> sr2.getString(R.string.bookmark).equals(text(sr2, R.id.sr2_textview_bookmark_poi_label)));
        // The phone is offline as amy taps bookmark.
        goOffline();
        List<Boolean> told = told("broadcast_bookmark_poi", "bookmarked");
        sr2.findViewById(R.id.sr2_layout_bookmark_poi).performClick();
        idleUntil(() -> told.equals(List.of(true, false))); // the tap, then its undoing when the request fails
        // The server address is restored before the page reopens, so the second load comes from
        // the stub.
        System.setProperty("snap.serverUrl", stub.server.baseUrl());

        // Back online, the restaurant's page opened again shows it as the server has it.
        Sr2Activity again = openLinHeung();
        // Waits for any label text rather than the expected word, because the expected word is
        // also the page's starting text; this way the assertion reads a label the page has filled.
        idleUntil(() -> text(again, R.id.sr2_textview_bookmark_poi_label).length() > 0);
        assertEquals(again.getString(R.string.bookmark), text(again, R.id.sr2_textview_bookmark_poi_label));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void infoTabOpensTheNoticeBoardAndTheMap() throws Exception {
        // Edits the seeded row in place before the page opens, so the page's first load returns
        // the address, the coordinates and the notice.
        Map<String, Object> poi = (Map<String, Object>) stub.server.table("snap_pois").get("1");
        poi.put("address", "160 Wellington Street");
        poi.put("latitude", 22.2849);
        poi.put("longitude", 114.1537);
        poi.put("notices", List.of(Map.of("title", "Closed on Monday", "body", "For repairs")));
        Sr2Activity sr2 = openLinHeung();

        tapFirst(sr2, R.id.recycler_view_info, Sr2InfoMapListItem.class);
        // The intent is taken right after the map row's tap, before the next tap can queue
        // another.
        Intent mapIntent = shadowOf(sr2).getNextStartedActivity();
        tapFirst(sr2, R.id.recycler_view_info, Sr2InfoNoticeBoardListItem.class);
        idleUntil(() -> sr2.findViewById(R.id.textView_notice_board_title) != null);
        assertEquals(List.of("Closed on Monday", "For repairs"),
                List.of(text(sr2, R.id.textView_notice_board_title), text(sr2, R.id.textView_notice_board_body)));

        // The map screen: the restaurant's pin in the middle, and directions to it in a maps app.
        SR2MapActivty map = Robolectric.buildActivity(SR2MapActivty.class, mapIntent).setup().get();
        MapEngineStandIn.Surface surface = MapEngineStandIn.surfaceIn(map.getWindow().getDecorView());
        // Waits for exactly one pin at the seeded coordinates, then the camera must be centred on
        // the same point.
        idleUntil(() -> surface.places().equals(List.of(new LatLng(22.2849, 114.1537))));
        assertEquals(new LatLng(22.2849, 114.1537), surface.camera.target);
        assertEquals("Lin Heung Tea House", text(map, R.id.textView_name));
        map.findViewById(R.id.floatingmapbtnGoogle).performClick();
        // The directions link carries the restaurant's coordinates as its destination.
        assertEquals("http://maps.google.com/maps?daddr=22.2849,114.1537",
                shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void infoTabListsTheRestaurantsOffersAndOneOpensItsDetail() throws Exception {
        Sr2Activity sr2 = openLinHeung();
        // firstRow waits for a bound holder, so the description view is already filled when it is
        // read.
        View row = firstRow(sr2, R.id.recycler_view_info, Sr2InfoOfferListItem.class);
        assertEquals("20% off dim sum", ((TextView) row.findViewById(R.id.sr2_offer_desc)).getText().toString());
        row.performClick();
        // The offer detail screen is built from the intent the row's click started.
        OfferDetailActivity offer = Robolectric.buildActivity(OfferDetailActivity.class, shadowOf(sr2).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(offer, R.id.cc_item_deal_sr2_TitleLabel).length() > 0);
        // All six labels are compared as one list, so a failure shows every value at once.
        assertEquals(List.of("20% off dim sum", "20% off dim sum at Lin Heung Tea House", "2026-01-01－2026-12-31 (Hong Kong)",
                "Lin Heung Tea House", "Central", "Lin Heung Tea House (Central)"), List.of(text(offer, R.id.cc_item_deal_sr2_TitleLabel),
                text(offer, R.id.deal_decLabel), text(offer, R.id.cc_item_deal_sr2_DateLabel), text(offer, R.id.cc_item_deal_sr2_PoiNameLabel),
                text(offer, R.id.cc_item_deal_sr2_DistrictLabel), text(offer, R.id.sr2_poi_button_text)));
    }

    @Test
    public void infoTabOfAChainsRestaurantListsTheChainsRestaurants() throws Exception {
        // Opens a different restaurant, with region "704", whose info tab is expected to link to
        // its chain.
        Intent intent = new Intent(app, Sr2Activity.class).putExtra("name", "Yong Kang Beef Noodles")
                .putExtra("poiId", 70003).putExtra("regionId", "704");
        Sr2Activity sr2 = Robolectric.buildActivity(Sr2Activity.class, intent).setup().get();
        // The chain link is a view inside the map row, not a row of its own.
        firstRow(sr2, R.id.recycler_view_info, Sr2InfoMapListItem.class).findViewById(R.id.text_view_chain).performClick();
        ChainPoiActivity chain = Robolectric.buildActivity(ChainPoiActivity.class, shadowOf(sr2).getNextStartedActivity()).setup().get();
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((RecyclerView) chain.findViewById(R.id.waterfullView)).getAdapter();
        // Waits until both of the chain's restaurants are in the adapter before reading their
        // names.
        idleUntil(() -> adapter.getDataCount() == 2);
        assertEquals(List.of("Yong Kang Beef Noodles", "Yong Kang Beef Noodles (Da'an)"), List.of(
                ((ChainPoiListitem) adapter.get(0)).model.Name, ((ChainPoiListitem) adapter.get(1)).model.Name));
    }

    @Test
    public void reviewsTabOpensAReview() throws Exception {
        // Seeds one review for restaurant 1 before the page opens, with its author nested under
        // Users and then User.
        stub.server.table("snap_reviews").put("801", Map.of("poiId", 1, "Id", 801, "Title", "Best dim sum",
                "Body", "Fresh har gow", "Users", List.of(Map.of("User", List.of(Map.of("Username", "noodle_tw"))))));
        Sr2Activity sr2 = openLinHeung();
        tapFirst(sr2, R.id.reviews_list, Sr2ReviewListItem.class);
        Sr2ReviewActivity review = Robolectric.buildActivity(Sr2ReviewActivity.class, shadowOf(sr2).getNextStartedActivity()).setup().get();
        idleUntil(() -> review.findViewById(R.id.textView_title) != null
                && "Best dim sum".equals(text(review, R.id.textView_title)));
    }

    @Test
    public void aLikeThatCouldNotBeSentIsTakenBack() throws Exception {
        // Opens the photo list directly, with the profile as previous page, for one user's photos
        // at one restaurant.
        Intent intent = new Intent(app, AllPhotosActivity.class).putExtra("previousPage", AllPhotosActivity.FROM_PROFILE)
                .putExtra("poiId", 1).putExtra("name", "Lin Heung Tea House").putExtra("sso_user_id", "snap-sso-foodie_hk");
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, intent).setup().get();
        SnapPhotoListItem[] harGow = {null};
        idleUntil(() -> {
            MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((RecyclerView) all.findViewById(R.id.listView)).getAdapter();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (adapter.get(i) instanceof SnapPhotoListItem && "Har Gow".equals(((SnapPhotoListItem) adapter.get(i)).model.DishName)) {
                    harGow[0] = (SnapPhotoListItem) adapter.get(i);
                }
            }
            // Waits for both the item and a bound view holder, because the like button and its
            // count live on the holder.
            return harGow[0] != null && harGow[0].currentViewHolder != null;
        });
        // The count before the tap is taken from the seeded data.
        assertEquals("3", harGow[0].currentViewHolder.textViewLikeCount.getText().toString());
        // The phone is offline as amy likes the photo.
        goOffline();
        List<Boolean> told = told("broadcast_LIKE_photo", "liked");
        harGow[0].currentViewHolder.likeBtn.performClick();
        idleUntil(() -> told.equals(List.of(true, false))); // the like, then its undoing when the request fails
        // A further idle lets updates posted after the undoing broadcast run before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed request the count is back to its starting value.
        assertEquals("3", harGow[0].currentViewHolder.textViewLikeCount.getText().toString());
    }

    @Test
    public void allPhotosOfAUserAtTheRestaurant() throws Exception {
        Intent intent = new Intent(app, AllPhotosActivity.class).putExtra("previousPage", AllPhotosActivity.FROM_PROFILE)
                .putExtra("poiId", 1).putExtra("name", "Lin Heung Tea House").putExtra("sso_user_id", "snap-sso-foodie_hk");
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, intent).setup().get();
        List<String> dishes = new ArrayList<>();
        idleUntil(() -> {
            // The list is rebuilt on every poll, so a pass made while items were still arriving
            // leaves no duplicates.
            dishes.clear();
            MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((RecyclerView) all.findViewById(R.id.listView)).getAdapter();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (adapter.get(i) instanceof SnapPhotoListItem) {
                    dishes.add(((SnapPhotoListItem) adapter.get(i)).model.DishName);
                }
            }
            return !dishes.isEmpty();
        });
        // Both dishes must be present, in this order.
        assertEquals(List.of("Egg Tart", "Har Gow"), dishes);
    }
}
