/*
 * Runs a topic's detail tabs and the topic list's edit mode under Robolectric, for a signed-in
 * user, against the server that SnapServerRule manages. setUp signs the user in, adds a follow and
 * a restaurant bookmark, adds a photo to one topic, and copies that topic into a new home cooking
 * topic before seeding cities and topics. The helpers open a topic directly or through a link, tap
 * a tab by its index, and poll a tab's list until rows of one type appear. The tests then check
 * rows, likes and bookmarks against the server's tables, the edit mode's stored choice, and the
 * paging of the home cooking list. They also check the filter screen of a second level topic and
 * the single pages of chart and home cooking topics.
 */
package com.norvitix.snap.activity.topic;

import static com.norvitix.snap.SnapServerRule.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.search.result.UserPhotoListItem;
import com.norvitix.snap.activity.splashscreen.DeepLinkActivity;
import com.norvitix.snap.activity.topic.detail.TopicBookmarkFragment;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.topic.detail.TopicDishFragment;
import com.norvitix.snap.activity.topic.detail.TopicFriendFragment;
import com.norvitix.snap.activity.topic.detail.TopicHomeCookingFragment;
import com.norvitix.snap.activity.topic.detail.TopicRestaurantChartFragment;
import com.norvitix.snap.activity.topic.detail.TopicRestaurantFragment;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import unnamed.TopicDao;

/**
 * A topic's tabs against the stub server, for a signed-in user who follows foodie_hk and
 * bookmarked Kam's Roast Goose: friends, bookmarked restaurants and dishes, a like and the topic's
 * bookmark; the topic list's edit mode; and the single pages of a chart and a home cooking topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTabsSnapTest {
    /**
     * JUnit runs this public rule's set-up and tear-down around each test; stub.server exposes the
     * tables and the request log that the tests read.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Every test here runs as this signed-in user, and the follow and bookmark tables below
        // are keyed by that user name.
        stub.signIn("amy");
        stub.server.table("snap_follows").put("amy", new ArrayList<>(List.of("foodie_hk")));
        stub.server.table("snap_poi_bookmarks").put("amy", new ArrayList<>(List.of(2)));
        // Dim Sum with the goose too, and a home cooking topic of Hong Kong.
        stub.server.table("snap_topic_photos").put("101", new ArrayList<>(List.of(301, 302, 303)));
        // The new topic starts as a copy of topic 101 in a fresh map, so changing its id, name and
        // flag leaves 101's record untouched; LinkedHashMap keeps the field order.
        Map<String, Object> cooking = new LinkedHashMap<>((Map<String, Object>) stub.server.table("snap_topics").get("101"));
        cooking.put("id", 190);
        cooking.put("name", "Home Cooking");
        cooking.put("isHomeCooking", true);
        // The record is stored under the string key "190" while its id field is the int 190.
        stub.server.table("snap_topics").put("190", cooking);
        stub.server.table("snap_topic_photos").put("190", new ArrayList<>(List.of(301, 303)));
        // The living cities and the city's topics, as the splash and the home screen keep them.
        stub.livingCities();
        stub.storeTopics(1);
    }

    /**
     * Each pass advances the main looper's clock by 10 ms, which runs delayed posts, and also
     * sleeps 10 ms so server threads can answer; 1500 passes allow about 15 seconds of real time.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a condition met on the last pass
        // still passes.
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The topic as the topic list, the home chart or the home menu opens it. */
    private TopicDetailActivity open(long topicId) {
        // The topic id, level and entry point are passed as the in-app screens pass them; the
        // entry point goes in as the ordinal of TopicDetailFragment.Point.Normal.
        return Robolectric.buildActivity(TopicDetailActivity.class, new Intent(app, TopicDetailActivity.class)
                .putExtra("selected_id", topicId).putExtra("level", "level1")
                .putExtra("Point", TopicDetailFragment.Point.Normal.ordinal())).setup().get();
    }

    /** The topic as a shared link opens it. */
    private TopicDetailActivity openLink(String link) throws InterruptedException {
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // DeepLinkActivity finishes once it has started the topic screen, and that recorded intent
        // is used to build the detail activity.
        idleUntil(deepLink::isFinishing);
        return Robolectric.buildActivity(TopicDetailActivity.class, shadowOf(deepLink).getNextStartedActivity()).setup().get();
    }

    /**
     * The tab strip is looked up by the enum's ordinal, so Index order must match the order of the
     * tabs; the click goes to the parent of the tab's text view.
     */
    private static void tap(TopicDetailActivity activity, TopicDetailFragment.Index tab) {
        SlidingTabLayout strip = activity.findViewById(R.id.slidingtabs);
        ((View) strip.findViewById(tab.ordinal(), R.id.textViewTab).getParent()).performClick();
    }

    /** What the rows of a tab's list show, once it shows some. */
    private static <T extends ListItem> List<String> rows(Fragment tab, int listId, Class<T> type, Function<T, String> text)
            throws InterruptedException {
        // Each tab fragment names its list view differently, so the caller passes the id.
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) tab.getView().findViewById(listId)).getAdapter();
        List<String> shown = new ArrayList<>();
        // The list is cleared on each pass so that every pass rebuilds it from the adapter's
        // current rows; the wait ends at the first non-empty result.
        idleUntil(() -> {
            shown.clear();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (type.isInstance(adapter.get(i))) {
                    shown.add(text.apply(type.cast(adapter.get(i))));
                }
            }
            return !shown.isEmpty();
        });
        // The returned list is the one filled on the final pass, the pass that ended the wait.
        return shown;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void topicTabsShowFriendsBookmarksAndDishesAndTakeLikesAndBookmarks() throws Exception {
        TopicDetailActivity activity = open(101);
        FragmentManager fm = activity.getSupportFragmentManager();

        // The friends tab lists the restaurants where followed users posted, read through the
        // follow seeded in setUp.
        tap(activity, TopicDetailFragment.Index.Friend);
        assertEquals(List.of("Lin Heung Tea House", "Kam's Roast Goose"), rows(find(fm, TopicFriendFragment.class),
                R.id.waterfallView, RestaurantPhotoListItem.class, item -> item.restaurant.Name));
        tap(activity, TopicDetailFragment.Index.BookmarkedPoi);
        // Only the restaurant bookmarked in setUp should appear on this tab.
        assertEquals(List.of("Kam's Roast Goose"), rows(find(fm, TopicBookmarkFragment.class),
                R.id.list_content, RestaurantPhotoListItem.class, item -> item.restaurant.Name));
        tap(activity, TopicDetailFragment.Index.Dish);
        TopicDishFragment dishes = find(fm, TopicDishFragment.class);
        // The three dishes are the three photos that setUp gave topic 101; the first row, Egg
        // Tart, is photo 303, whose likers are checked below.
        assertEquals(List.of("Egg Tart", "Roast Goose", "Har Gow"),
                rows(dishes, R.id.waterfull_view, SnapPhotoListItem.class, item -> item.model.DishName));

        // Liking the first dish counts amy among its likers once the like animation ends.
        WaterfullView dishList = dishes.getView().findViewById(R.id.waterfull_view);
        SnapServerRule.layOut(dishList);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) dishList.getAdapter();
        // Rows of other types can come before the dishes, so the scan finds the first
        // SnapPhotoListItem.
        int first = 0;
        while (!(adapter.get(first) instanceof SnapPhotoListItem)) {
            first++;
        }
        ((SnapPhotoListItem.ViewHolder) dishList.findViewHolderForAdapterPosition(first)).likeBtn.performClick();
        // The likers list is fetched once before the wait, so the wait sees the like only if the
        // server adds to this same list object.
        List<Object> likers = (List<Object>) ((Map<String, Object>) stub.server.table("snap_photos").get("303")).get("likedBy");
        idleUntil(() -> likers.contains("amy"));

        // Bookmarking the topic is stored for amy on the server.
        activity.findViewById(R.id.layoutBookmarkTopic).performClick();
        // getOrDefault covers a user who has no topic bookmarks yet, until the first one is
        // stored.
        idleUntil(() -> ((List<Object>) stub.server.table("snap_topic_bookmarks").getOrDefault("amy", List.of())).contains(101));
        // The bookmark label should switch to the bookmarked string once the server has stored the
        // bookmark.
        assertEquals(app.getString(R.string.bookmarked), ((TextView) activity.findViewById(R.id.textViewBookmark)).getText().toString());
    }

    @Test
    public void editingTheTopicListStoresTheChosenTopicsAsBookmarks() throws Exception {
        // The home screen showed the first two topics, so they count as chosen when editing starts.
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, new Intent(app, TopicActivity.class)
                .putExtra("topic_id", 10001).putExtra("topic_name", "Topics").putExtra("shown_topic_size", 2)).setup().get();
        WaterfullView list = topics.findViewById(R.id.topic_list_fragment_listview);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // The edit menu is clicked only after rows exist, so edit mode starts with the topics
        // loaded.
        idleUntil(() -> adapter.getDataCount() > 0);
        // The first click on the edit item enters edit mode; the second click below leaves it.
        shadowOf(topics).clickMenuItem(R.id.action_edit);
        int lateNight = 0;
        // The scan finds the row whose topic id is 102, skipping rows of other types and other
        // topics.
        while (!(adapter.get(lateNight) instanceof TopicListItemV2) || ((TopicListItemV2) adapter.get(lateNight)).model.id != 102) {
            lateNight++;
        }
        // The row is scrolled into range before layout, because only laid-out rows have a view
        // holder.
        list.scrollToPosition(lateNight);
        SnapServerRule.layOut(list);
        ((TopicListItemV2.ViewHolder) list.findViewHolderForAdapterPosition(lateNight)).menuImageView.performClick();
        // Leaving edit mode sends the choice: Dim Sum kept, Late Night Eats dropped.
        shadowOf(topics).clickMenuItem(R.id.action_edit);
        // Leaving edit mode sends the choice and finishes the list, so finishing marks the moment
        // to read the result.
        idleUntil(topics::isFinishing);
        // Of the two topics chosen at the start, 102 was dropped, leaving the list [101] for the
        // user.
        assertEquals(List.of(101), stub.server.table("snap_topic_bookmarks").get("amy"));
        // The local topic store is updated too, not only the server.
        assertTrue(TopicDao.getInstance(app).getTopicById(101).isBookmarked);
    }

    @Test
    public void homeCookingTopicEndsItsListAfterItsLastCook() throws Exception {
        TopicDetailActivity cooking = open(190);
        TopicHomeCookingFragment cooks = find(cooking.getSupportFragmentManager(), TopicHomeCookingFragment.class);
        // Topic 190's photos 301 and 303 are expected to come from a single cook, so the first
        // page holds one row.
        assertEquals(List.of("foodie_hk"), rows(cooks, R.id.waterfull, UserPhotoListItem.class, item -> item.user.Username));
        // Scrolled to the end, the list asks for the cooks after foodie_hk: none, so it ends there
        // and shows no loading row any more.
        WaterfullView list = cooks.getView().findViewById(R.id.waterfull);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // Each pass scrolls to the last item, the loading row, and lays the list out, which asks
        // for the next page; the wait ends when the log shows two page requests, the first page
        // and the one after the last cook.
        idleUntil(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            SnapServerRule.layOut(list);
            return pages(190) == 2;
        });
        // About half a second of further layouts and looper time gives the list the chance to ask
        // for a third page if it still showed a loading row.
        for (int i = 0; i < 50; i++) {
            SnapServerRule.layOut(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // An item count equal to the data count means no extra row follows the data, so the
        // loading row is gone.
        assertEquals(adapter.getDataCount(), adapter.getItemCount());
        // Still two requests: the empty second page stopped further paging.
        assertEquals(2, pages(190));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aHomeCookingTopicOpenedFromItsLinkShowsItsCooks() throws Exception {
        TopicDetailActivity cooking = openLink("opensnap://restaurants/190");
        // The home cooking fragment is added only after the topic's reply arrives, so the test
        // waits for it before reading rows.
        idleUntil(() -> find(cooking.getSupportFragmentManager(), TopicHomeCookingFragment.class) != null);
        TopicHomeCookingFragment cooks = find(cooking.getSupportFragmentManager(), TopicHomeCookingFragment.class);
        assertEquals(List.of("foodie_hk"), rows(cooks, R.id.waterfull, UserPhotoListItem.class, item -> item.user.Username));

        // Beef Noodles of Taipei is a home cooking topic too: its link shows Taipei's cooks while
        // Hong Kong stays the living city.
        ((Map<String, Object>) stub.server.table("snap_topics").get("105")).put("isHomeCooking", true);
        TopicDetailActivity taipei = openLink("opensnap://restaurants/105");
        idleUntil(() -> find(taipei.getSupportFragmentManager(), TopicHomeCookingFragment.class) != null);
        assertEquals(List.of("noodle_tw"), rows(find(taipei.getSupportFragmentManager(), TopicHomeCookingFragment.class),
                R.id.waterfull, UserPhotoListItem.class, item -> item.user.Username));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFilterOfASecondLevelTopicOffersCuisinesWithoutAreas() throws Exception {
        // Dim Sum is a second level topic; its link opens it on its restaurants.
        ((Map<String, Object>) stub.server.table("snap_topics").get("101")).put("subtype", "level2");
        TopicDetailActivity activity = openLink("opensnap://restaurants/101");
        FragmentManager fm = activity.getSupportFragmentManager();
        // The wait also needs the fragment's private mFilterStatisticModel, read by reflection, so
        // the filter button is clicked only after that field is set.
        idleUntil(() -> {
            TopicDetailFragment topic = find(fm, TopicDetailFragment.class);
            return topic != null && ReflectionHelpers.getField(topic, "mFilterStatisticModel") != null
                    && find(fm, TopicRestaurantFragment.class) != null;
        });
        // The rows are not asserted; the call only waits until the restaurant list has filled.
        rows(find(fm, TopicRestaurantFragment.class), R.id.waterful_view, RestaurantPhotoListItem.class, item -> item.restaurant.Name);
        activity.findViewById(R.id.filterBtn).performClick();
        // The filter screen is started for a result, so its intent is read from the for-result
        // record.
        GlobalFilterActivity filters = Robolectric.buildActivity(GlobalFilterActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, filters.findViewById(R.id.locationCardView).getVisibility());
        assertEquals(View.VISIBLE, filters.findViewById(R.id.cuisineCardView).getVisibility());
        // Finishing this filter screen keeps it apart from the one the dish tab opens below.
        filters.finish();

        // So does the filter of its dishes.
        tap(activity, TopicDetailFragment.Index.Dish);
        // As above, the rows only serve to wait until the dish list has filled.
        rows(find(fm, TopicDishFragment.class), R.id.waterfull_view, SnapPhotoListItem.class, item -> item.model.DishName);
        activity.findViewById(R.id.filterBtn).performClick();
        GlobalFilterActivity dishFilters = Robolectric.buildActivity(GlobalFilterActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dishFilters.findViewById(R.id.locationCardView).getVisibility());
        assertEquals(View.VISIBLE, dishFilters.findViewById(R.id.cuisineCardView).getVisibility());
    }

    /** How many pages of a home cooking topic's cooks were asked for. */
    private int pages(long topicId) {
        // The log is read under its own lock because the server records requests from its own
        // threads.
        synchronized (stub.server.log) {
            // Only exact request lines for this topic's cooks are counted, so two pages fetched
            // give 2.
            return (int) stub.server.log.stream().filter(("GET /api/v3.1/homecooking/" + topicId + "/photo")::equals).count();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chartAndHomeCookingTopicsShowTheirSinglePage() throws Exception {
        // The city's chart ranks its restaurants by their most liked photo.
        TopicDetailActivity chart = open(20001);
        // Each row reads as its chart rank and name, so the order of the list shows the ranking.
        assertEquals(List.of("1 Kam's Roast Goose", "2 Lin Heung Tea House"), rows(find(chart.getSupportFragmentManager(),
                TopicRestaurantChartFragment.class), R.id.list_view, RestaurantPhotoListItem.class,
                item -> item.restaurant.chartRank + " " + item.restaurant.Name));

        // A home cooking topic lists its cooks with their photos, the egg tart cooked at home (no restaurant) too.
        Map<String, Object> eggTart = (Map<String, Object>) stub.server.table("snap_photos").get("303");
        // A poiId of 0 gives the egg tart no restaurant, and the ratings map gives it a rating of
        // 4 from the signed-in user.
        eggTart.put("poiId", 0);
        eggTart.put("ratings", Map.of("amy", 4));
        TopicDetailActivity cooking = open(190);
        TopicHomeCookingFragment cooks = find(cooking.getSupportFragmentManager(), TopicHomeCookingFragment.class);
        // The row joins the cook's name with the dish names of that cook's top photos.
        assertEquals(List.of("foodie_hk: [Egg Tart, Har Gow]"), rows(cooks, R.id.waterfull, UserPhotoListItem.class,
                item -> item.user.Username + ": " + item.user.topPhotos.stream().map(p -> p.DishName).toList()));

        // Enlarging the egg tart shows it with amy's rating, which only its detail brings.
        WaterfullView list = cooks.getView().findViewById(R.id.waterfull);
        SnapServerRule.layOut(list);
        // Row 1 of the adapter is taken as the cook's row, and the photo view is found by the tag
        // that holds the photo model object.
        list.findViewWithTag(((UserPhotoListItem) ((MultiTypeListAdapter) list.getAdapter()).get(1)).user.topPhotos.get(0)).performClick();
        EnlargeActivity enlarge = Robolectric.buildActivity(EnlargeActivity.class, shadowOf(cooking).getNextStartedActivity()).setup().get();
        // The dish name is polled because the enlarge screen updates it once the photo's detail
        // reply is applied.
        idleUntil(() -> enlarge.findViewById(R.id.textViewDishname) != null
                && "Egg Tart *".equals(((TextView) enlarge.findViewById(R.id.textViewDishname)).getText().toString()));
    }
}
