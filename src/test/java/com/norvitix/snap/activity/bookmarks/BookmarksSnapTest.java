/*
 * Runs the bookmarks screen against the server tables held by SnapServerRule. Tests seed bookmark
 * tables keyed by username, or make bookmarks locally as a guest. They sign in and load living
 * cities through await before the screen opens. tabs(count) polls every tab fragment's adapter
 * into one "Fragment: names" line per tab, sorts those lines, and appends the item_count texts.
 * removeFirst and the third test drive edit mode through the edit and delete menu items. puts()
 * counts PUT lines in the server log to tell when changes reached the server. The fields activity
 * and tabs are set by tabs() and amysTab(), and counts() and removeFirst() read them, so one of
 * those two must run first.
 */
package com.norvitix.snap.activity.bookmarks;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.offer.OfferListItem;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.topic.TopicListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.stubserver.SnapApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.BookmarkCache;
import unnamed.BookmarkManager;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.ListItem;
import unnamed.PoiBookmarkManager;
import unnamed.SnapApiClient;
import unnamed.TopicSummaryModel;

/** My bookmarks, opened from the home menu: each tab lists what the user bookmarked, from the server or, for a guest, by the ids kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server whose tables each test seeds and whose log puts() reads.
     */
    @Rule
    public final SnapServerRule stub = new SnapServerRule();
    private BookmarksActivity activity;
    private Fragment tabs;

    /**
     * Runs an API call and waits until its success callback fires. A one-element array is used
     * because the anonymous callback cannot assign a local. When the model is a
     * LivingCitiesApiModel, the raw body is decoded with the platform charset and saved to
     * CityListRepository under "c1" before done is set. That way the city list is in place before
     * any screen opens.
     */
    private void await(java.util.function.Consumer<ApiCallback<Object>> call) throws InterruptedException {
        boolean[] done = {false};
        call.accept(new ApiCallback<Object>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Object model) {
                if (model instanceof LivingCitiesApiModel) {
                    CityListRepository.getInstance(app).save(new String(body), "c1");
                }
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Object model) {
            }
        });
        idleUntil(() -> done[0]);
    }

    /** Opens the screen as the home menu does; then each tab's list and count, once all tabs show. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> tabs(int count) throws InterruptedException {
        // Living cities are loaded and Hong Kong (id 1) is saved as the living city before the
        // activity starts, since the tabs' lists are built when it opens.
        await(c -> SnapApiClient.getInstance().getLivingCities(app, (ApiCallback) c));
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
        activity = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(app, BookmarksActivity.class).putExtra("name", "My Bookmarks")).setup().get();
        // The outer fragment holding the pager; its child fragment manager holds one fragment per
        // tab.
        tabs = activity.getSupportFragmentManager().findFragmentByTag(BookmarksFragment.TAG);
        List<String> shown = new ArrayList<>();
        idleUntil(() -> {
            shown.clear();
            // Every child must be an OpenSnapRecyclerViewFragment, or the cast below throws. Item
            // types other than the four named add nothing to the line.
            for (Fragment tab : tabs.getChildFragmentManager().getFragments()) {
                StringBuilder line = new StringBuilder(tab.getClass().getSimpleName() + ":");
                for (int i = 0; i < ((OpenSnapRecyclerViewFragment) tab).mAdapter.getDataCount(); i++) {
                    ListItem item = ((OpenSnapRecyclerViewFragment) tab).mAdapter.get(i);
                    line.append(item instanceof RestaurantPhotoListItem ? " " + ((RestaurantPhotoListItem) item).restaurant.Name
                            : item instanceof TopicListItem ? " " + ((TopicListItem) item).model.name
                            : item instanceof OfferListItem ? " " + ((OfferListItem) item).offer.title
                            : item instanceof SnapPhotoListItem ? " " + ((SnapPhotoListItem) item).model.DishName : "");
                }
                shown.add(line.toString());
            }
            // Ends only when exactly count tabs exist and each line has at least one named item
            // after its colon. A tab that stays empty, or holds only unnamed item types, keeps the
            // wait going.
            return shown.size() == count && shown.stream().noneMatch(s -> s.endsWith(":"));
        });
        // Natural order makes the result independent of fragment manager order, so
        // "BookmarksOfferFragment: …" comes before "BookmarksPhotoFragment: …". The counts line is
        // added after sorting, so it always stays last.
        shown.sort(null);
        shown.add(counts());
        return shown;
    }

    /** Signs amy in and opens the screen as the home menu does, on the given tab; that tab's list. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private OpenSnapRecyclerViewFragment amysTab(int index) throws InterruptedException {
        // Logs in with password "secret", so the test must already have added amy with it.
        await(c -> AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, c));
        await(c -> SnapApiClient.getInstance().getLivingCities(app, (ApiCallback) c));
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
        activity = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(app, BookmarksActivity.class).putExtra("name", "My Bookmarks")).setup().get();
        tabs = activity.getSupportFragmentManager().findFragmentByTag(BookmarksFragment.TAG);
        ViewPager pager = tabs.getView().findViewById(R.id.tab_view_pager);
        // The pager is moved to the tab first, and the fragment returned is the adapter's item at
        // that same index, whose adapter the caller polls.
        pager.setCurrentItem(index);
        return (OpenSnapRecyclerViewFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Collects the item_count texts in tree order. For example, four tabs with one bookmark each
     * give "counts: 1 1 1 1".
     */
    private String counts() {
        StringBuilder counts = new StringBuilder("counts:");
        counts(tabs.getView(), counts);
        return counts.toString();
    }

    /** Edit on the shown tab, then its first row's check box (of the given id) and Delete. */
    private void removeFirst(Class<? extends Fragment> tab, int checkBoxId) {
        // The looper is idled after each menu click so edit mode's check boxes exist before the
        // click and the deletion is applied before counts are read.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : tabs.getChildFragmentManager().getFragments()) {
            // Clicks the check box in every loaded fragment of that class; the id differs per tab
            // (checkBox for restaurants, checkbox for offers).
            if (tab.isInstance(shown)) {
                shown.getView().findViewById(checkBoxId).performClick();
            }
        }
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first; the root is included, and every item_count view must be a TextView.
     */
    private static void counts(View view, StringBuilder into) {
        if (view.getId() == R.id.item_count) {
            into.append(" ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            counts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signedInUserSeesHisBookmarksFromTheServerAndRemovesThem() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // Mutable lists, so the server can remove ids when a bookmark is deleted. Photo bookmarks
        // are instead kept on the photo row as bookmarkedBy.
        stub.server.table("snap_poi_bookmarks").put("amy", new ArrayList<>(List.of(2)));
        stub.server.table("snap_topic_bookmarks").put("amy", new ArrayList<>(List.of(103)));
        stub.server.table("snap_coupon_bookmarks").put("amy", new ArrayList<>(List.of(801)));
        ((Map<String, Object>) stub.server.table("snap_photos").get("302")).put("bookmarkedBy", new ArrayList<>(List.of("amy")));
        await(c -> AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, c));

        assertEquals(List.of("BookmarksOfferFragment: 20% off dim sum", "BookmarksPhotoFragment: Roast Goose",
                "BookmarksRestaurantFragment: Kam's Roast Goose", "BookmarksTopicFragment: Editor picks (1)", "counts: 1 1 1 1"), tabs(4));

        // Removed in edit mode: on the restaurants tab it opens on, then on the offers tab; each count follows.
        removeFirst(BookmarksRestaurantFragment.class, R.id.checkBox);
        // Counts follow tab order: restaurants (0), topics (1), offers (2), photos (3). Removing
        // the only restaurant turns the first count from 1 to 0.
        assertEquals("counts: 0 1 1 1", counts());
        // The sliding tabs' first child holds one view per tab, so clicking the child at
        // OFFER_INDEX switches tabs as a user tap does.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(BookmarksFragment.OFFER_INDEX).performClick();
        removeFirst(BookmarksOfferFragment.class, R.id.checkbox);
        // The offers count, third in order, drops to 0 while the others stay.
        assertEquals("counts: 0 1 0 1", counts());
        // The counts change on screen at once, but the server lists empty later, so the test waits
        // for both tables.
        idleUntil(() -> ((List<?>) stub.server.table("snap_poi_bookmarks").get("amy")).isEmpty()
                && ((List<?>) stub.server.table("snap_coupon_bookmarks").get("amy")).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMapItemShowsTheTabsBookmarkedPlacesAndSearchesAnArea() throws Exception {
        // Installs the map engine the map item opens, which records its places and answers
        // searchAround.
        MapEngineStandIn.install();
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        stub.server.table("snap_poi_bookmarks").put("amy", new ArrayList<>(List.of(1, 2)));
        stub.server.table("snap_coupon_bookmarks").put("amy", new ArrayList<>(List.of(801, 802)));
        stub.server.table("snap_topic_bookmarks").put("amy", new ArrayList<>(List.of(103)));
        ((Map<String, Object>) stub.server.table("snap_photos").get("302")).put("bookmarkedBy", new ArrayList<>(List.of("amy")));
        await(c -> AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, c));
        // Waits until all four tabs show their items before the map item is checked.
        tabs(4);
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Kam's Roast Goose's position, expected second among the two bookmarked places.
        LatLng kams = new LatLng(22.2776, 114.1750);
        // The restaurants tab, then the offers tab: the map of its places; east of Kam's, Kam's alone.
        for (int tab : new int[] {BookmarksFragment.POI_INDEX, BookmarksFragment.OFFER_INDEX}) {
            strip.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The map item must be shown on both the restaurants tab and the offers tab.
            assertEquals(true, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_map).isVisible());
            shadowOf(activity).clickMenuItem(R.id.action_map);
            MapEngineStandIn.Surface map = MapEngineStandIn.mapOpenedFrom(activity);
            // Both tabs give the same two places in this order, since bookmarks 1 and 2 and offers
            // 801 and 802 point to the same two places.
            assertEquals(List.of(new LatLng(22.2846, 114.1515), kams), map.places());
            // A point at Kam's latitude but further east (114.2040 against 114.1750); after the
            // search the map must hold Kam's alone.
            map.searchAround(new LatLng(22.2776, 114.2040));
            idleUntil(() -> map.places().equals(List.of(kams)));
        }
    }

    /** The first check box a view shows, its children's included. */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox && view.getVisibility() == View.VISIBLE) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bookmarksRemovedInEditModeStayRemovedWhenTheScreenOpensAgain() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        stub.server.table("snap_poi_bookmarks").put("amy", new ArrayList<>(List.of(1, 2)));
        stub.server.table("snap_topic_bookmarks").put("amy", new ArrayList<>(List.of(103)));
        stub.server.table("snap_coupon_bookmarks").put("amy", new ArrayList<>(List.of(801, 802)));
        // Two photos bookmarked, like two restaurants and two offers, so each of the three edited
        // tabs starts with two rows.
        for (String photo : new String[] {"301", "302"}) {
            ((Map<String, Object>) stub.server.table("snap_photos").get(photo)).put("bookmarkedBy", new ArrayList<>(List.of("amy")));
        }
        await(c -> AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, c));
        await(c -> SnapApiClient.getInstance().getLivingCities(app, (ApiCallback) c));
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(app, BookmarksActivity.class).putExtra("name", "My Bookmarks")).setup().get();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag(BookmarksFragment.TAG);
        // The first row of the restaurants (0), offers (2) and photos (3) tabs: checked in edit mode, then deleted.
        for (int page : new int[] {0, 2, 3}) {
            ((ViewPager) tabs.getView().findViewById(R.id.tab_view_pager)).setCurrentItem(page);
            OpenSnapRecyclerViewFragment tab = (OpenSnapRecyclerViewFragment) ((FragmentPagerAdapter)
                    ((ViewPager) tabs.getView().findViewById(R.id.tab_view_pager)).getAdapter()).getItem(page);
            idleUntil(() -> tab.mAdapter.getDataCount() == 2);
            // Menu actions go straight to onOptionsItemSelected with a RoboMenuItem instead of
            // through the toolbar.
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
            // An exact 1080×4000 measure and layout makes the list bind a holder for position 0;
            // without it findViewHolderForAdapterPosition returns null.
            tab.mWaterfullView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            tab.mWaterfullView.layout(0, 0, 1080, 4000);
            checkBox(tab.mWaterfullView.findViewHolderForAdapterPosition(0).itemView).performClick();
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
            // The row leaves the local list at once, before any server answer.
            assertEquals(1, tab.mAdapter.getDataCount());
        }
        // One PUT per edited tab, three in all; the screen is reopened only after the server has
        // all of them.
        idleUntil(() -> puts() == 3);

        // After reopening, each edited tab shows only its second item, and the untouched topics
        // tab keeps its one.
        assertEquals(List.of("BookmarksOfferFragment: Free drink with roast goose", "BookmarksPhotoFragment: Har Gow",
                "BookmarksRestaurantFragment: Kam's Roast Goose", "BookmarksTopicFragment: Editor picks (1)", "counts: 1 1 1 1"), tabs(4));
    }

    /** The bookmark changes the server has had so far. */
    private long puts() {
        // Holds the log's monitor while streaming, so appends made under the same lock cannot
        // change it mid-count. Every PUT line is counted.
        synchronized (stub.server.log) {
            return stub.server.log.stream().filter(line -> line.startsWith("PUT")).count();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLongOfferListScrolledToItsEndShowsEachOfferOnce() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        List<String> titles = new ArrayList<>();
        List<Object> bookmarked = new ArrayList<>();
        // 25 offers, ids 901 to 925, each a copy of offer 801 with its own couponId and title. The
        // copy is a new HashMap so 801 itself is left unchanged.
        for (int id = 901; id <= 925; id++) {
            Map<String, Object> offer = new HashMap<>((Map<String, Object>) stub.server.table("snap_offers").get("801"));
            offer.put("couponId", id);
            offer.put("title", "Offer " + id);
            stub.server.table("snap_offers").put(String.valueOf(id), offer);
            titles.add("Offer " + id);
            bookmarked.add(id);
        }
        // Bookmarked in id order, which is the order the assertion expects.
        stub.server.table("snap_coupon_bookmarks").put("amy", bookmarked);
        OpenSnapRecyclerViewFragment tab = amysTab(BookmarksFragment.OFFER_INDEX);
        idleUntil(() -> tab.mAdapter.getDataCount() > 0);

        // Scrolled to the end of the list, as the user reads on.
        for (int i = 0; i < 50; i++) {
            SnapServerRule.layOut(tab.mWaterfullView);
            tab.mWaterfullView.scrollToPosition(tab.mAdapter.getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tab.mAdapter.getDataCount(); i++) {
            shown.add(((OfferListItem) tab.mAdapter.get(i)).offer.title);
        }
        // Equality with the full ordered list means each of the 25 offers appears once: none is
        // missing and none is repeated by a page loaded twice.
        assertEquals(titles, shown);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPhotoBookmarkedElsewhereJoinsTheOpenPhotoList() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        ((Map<String, Object>) stub.server.table("snap_photos").get("302")).put("bookmarkedBy", new ArrayList<>(List.of("amy")));
        OpenSnapRecyclerViewFragment tab = amysTab(BookmarksFragment.PHOTO_INDEX);
        idleUntil(() -> tab.mAdapter.getDataCount() == 1);

        // Har Gow bookmarked on its enlarged photo while the list stays open.
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = "301";
        photo.isBookmarked = true;
        BookmarkCache.getInstance().saveBookmark(app, photo);
        // Waits until the change has reached the server before polling the list.
        idleUntil(() -> puts() > 0);
        List<String> shown = new ArrayList<>();
        // Items that are not photos are recorded by class name, so an unexpected row fails the
        // assertion. The wait ends once the list differs from Roast Goose alone.
        idleUntil(() -> {
            SnapServerRule.layOut(tab.mWaterfullView);
            shown.clear();
            for (int i = 0; i < tab.mAdapter.getDataCount(); i++) {
                ListItem item = tab.mAdapter.get(i);
                shown.add(item instanceof SnapPhotoListItem ? ((SnapPhotoListItem) item).model.DishName : item.getClass().getSimpleName());
            }
            return !shown.isEmpty() && !shown.equals(List.of("Roast Goose"));
        });
        // Sorted because the position of the new photo is not asserted.
        shown.sort(null);
        assertEquals(List.of("Har Gow", "Roast Goose"), shown);
    }

    @Test
    public void guestSeesTheBookmarksKeptOnThePhone() throws Exception {
        await(c -> AuthManager.getInstance().loginAsGuest(app, 1, null, c));
        // Starts from empty maps in all three managers, so only the three bookmarks made below are
        // listed.
        PoiBookmarkManager.getInstance().setBookmarkStates(new HashMap<>());
        BookmarkCache.getInstance().setBookmarks(new HashMap<>());
        BookmarkManager.getInstance().setBookmarks(new HashMap<>());
        // As the restaurant, photo and editor's pick screens keep a guest's bookmarks.
        PoiModel poi = new PoiModel();
        poi.SnapPoiId = 1;
        poi.isBookmarked = true;
        PoiBookmarkManager.getInstance().bookmarkPoi(app, poi);
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = "303";
        photo.isBookmarked = true;
        BookmarkCache.getInstance().saveBookmark(app, photo);
        TopicSummaryModel pick = new TopicSummaryModel();
        pick.id = 103;
        BookmarkManager.getInstance().addBookmark(app, pick);

        // A guest gets three tabs and no offers tab; each lists the one bookmark kept on the
        // phone.
        assertEquals(List.of("BookmarksPhotoFragment: Egg Tart", "BookmarksRestaurantFragment: Lin Heung Tea House",
                "BookmarksTopicFragment: Editor picks (1)", "counts: 1 1 1"), tabs(3));
    }
}
