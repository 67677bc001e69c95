/*
 * Drives the signed-in home screen through Robolectric against an in-process stub server, checking
 * what the Browse and Newsfeed tabs show and what their taps start or send back to the server.
 * Each test seeds the server's map-like tables, builds the main activity on one tab, then waits
 * with idleUntil, which advances the main looper and sleeps so answers from background threads can
 * land. The rows helper re-reads the list adapter on every call because reloads can replace row
 * objects. Server-side effects are checked by reading the same tables the stub serves from.
 */
package com.norvitix.snap.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.coachmarks.CoachmarkFollowingActivity;
import com.norvitix.snap.activity.editorPick.EditPickListItem;
import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.editorPick.feed.SocialFeedActivty;
import com.norvitix.snap.activity.home.browse.HomeBrowseChartListItem;
import com.norvitix.snap.activity.home.browse.HomeBrowseFragment;
import com.norvitix.snap.activity.home.browse.HomeBrowseHomeCookingListitem;
import com.norvitix.snap.activity.home.browse.HomeBrowseTopicListitem;
import com.norvitix.snap.activity.home.following.HomeFollowingSeeMoreActivity;
import com.norvitix.snap.activity.home.following.SnapNewsFeedPhotoListItemV2;
import com.norvitix.snap.activity.home.following.SnapNewsFeedPhotosSubListItem;
import com.norvitix.snap.activity.home.slider.HomeSliderContainerListitem;
import com.norvitix.snap.activity.newPoi.NewPoiActivity;
import com.norvitix.snap.activity.offer.OfferActivity;
import com.norvitix.snap.activity.share.OpenSnapBottomMenu;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.stubserver.SnapApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;

/**
 * The home screen's Browse and Newsfeed tabs for a signed-in user against the stub
 * server, on a tall phone screen so that every row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeTabsSnapTest {
    /**
     * Gives each test a stub server; tests edit its tables before opening a screen and read them
     * afterwards to see what the app sent.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // One-element array so the lambda can set a flag that the poll below reads; login must
        // finish before any test builds the main activity.
        boolean[] done = {false};
        // Callback ignores failures, so a failed login leaves the flag false and idleUntil fails
        // with "timed out" instead of the test going on signed out.
        AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, new Callback<Object>(() -> done[0] = true));
        idleUntil(() -> done[0]);
        stub.livingCities();
    }

    /** Calls back on success only. */
    static class Callback<T> extends ApiCallback<T> {
        /**
         * Run from onSuccess only.
         */
        private final Runnable done;

        Callback(Runnable done) {
            this.done = done;
        }

        @Override
        public void onSuccess(int statusCode, int responseFrom, byte[] body, T model) {
            done.run();
        }

        /**
         * Left empty: a failed call shows up as the waiting caller's timeout, not here.
         */
        @Override
        public void onFailure(int statusCode, int responseFrom, Exception e, T model) {
        }
    }

    /**
     * Polls the condition up to 1500 times; on a condition that never holds this is about 15 s of
     * real time and 15 s of looper time before the assert fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            // Advancing the looper runs posted UI work and delayed tasks, while the real sleep
            // gives background threads time to deliver responses that the next pass can pick up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that became true on the final pass
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The main activity as the splash opens it, showing the home tab at the given index. */
    private OpenSnapMainActivity main(int tab) {
        // setup() carries the activity through create, start and resume, so its fragments exist
        // when the next line looks them up.
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        // Looked up by the tag "HomeFragment"; if no fragment carries that tag, home is null and
        // the next line throws.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        ((ViewPager) home.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        return main;
    }

    /** The rows of a kind that a list holds now (the screen may swap its adapter or reload). */
    private static <T extends ListItem> List<T> rows(WaterfullView list, Class<T> type) {
        // Read fresh on each call; a row object taken earlier may no longer be in the list after a
        // reload.
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<T> rows = new ArrayList<>();
        // Filters with isInstance, so subclasses also match; with no matching row the list is
        // empty and callers' get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (type.isInstance(adapter.get(i))) {
                rows.add(type.cast(adapter.get(i)));
            }
        }
        return rows;
    }

    /** Every text a view shows, its children's included. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the view's own visibility is checked, so a visible TextView inside a hidden parent
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first, parent before children, so the list follows on-screen child order; the
        // chart test relies on this when it compares indexOf positions.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void browseShowsSliderMenusChartAndTopicsAndATopicOpensItsPage() throws Exception {
        OpenSnapMainActivity main = main(0);
        WaterfullView list = main.findViewById(R.id.waterfullViewHomeBrowseFragment);
        // Waits until the list is shown and at least one chart row has arrived.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && !rows(list, HomeBrowseChartListItem.class).isEmpty());
        // Runs whatever is still queued on the main looper so the texts read next reflect the
        // loaded rows.
        shadowOf(Looper.getMainLooper()).idle();

        // The slider holds the city's banner and its editor pick.
        assertEquals(2, rows(list, HomeSliderContainerListitem.class).get(0).getData().size());
        // Texts of the whole list, gathered across every laid-out row.
        List<String> shown = texts(list);
        for (String text : new String[] {"My Bookmarks", "Nearby", "Editor's Picks", "Top Restaurants",
                "Kam's Roast Goose", "Lin Heung Tea House", "Topics"}) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
        // The chart ranks the restaurants by their most liked photo.
        assertTrue(shown.indexOf("Kam's Roast Goose") < shown.indexOf("Lin Heung Tea House"));

        // The first topic row; clicking its image should open that topic's page.
        HomeBrowseTopicListitem topics = rows(list, HomeBrowseTopicListitem.class).get(0);
        topics.currentViewHolder.menuImageView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // getLongExtra defaults to 0, so a missing selected_id extra fails this check rather than
        // throwing.
        assertEquals(10001L, opened.getLongExtra("selected_id", 0));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void homeCookingRowShowsTheCitysHomeCookingPhotosAndOpensItsTopic() throws Exception {
        // Hong Kong's home cooking topic gathers two Hong Kong photos and one from Taipei.
        Map<String, Object> cooking = new LinkedHashMap<>((Map<String, Object>) stub.server.table("snap_topics").get("101"));
        // The copy keeps topic 101's other fields and leaves topic 101 itself unchanged; only id,
        // name and the home-cooking flag differ.
        cooking.put("id", 190);
        cooking.put("name", "Home Cooking");
        cooking.put("isHomeCooking", true);
        stub.server.table("snap_topics").put("190", cooking);
        // Wrapped in ArrayList so the stub can change the list later; List.of alone is immutable.
        stub.server.table("snap_topic_photos").put("190", new ArrayList<>(List.of(301, 303, 304)));
        // The egg tart was cooked at home: a photo at no restaurant.
        ((Map<String, Object>) stub.server.table("snap_photos").get("303")).put("poiId", 0);
        OpenSnapMainActivity main = main(0);
        WaterfullView list = main.findViewById(R.id.waterfullViewHomeBrowseFragment);
        idleUntil(() -> list.getVisibility() == View.VISIBLE && !rows(list, HomeBrowseHomeCookingListitem.class).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment's homeCookingModel holds the photos the row was built from.
        HomeBrowseHomeCookingListitem row = rows(list, HomeBrowseHomeCookingListitem.class).get(0);
        List<String> dishes = new ArrayList<>();
        for (PhotoModel photo : ((HomeBrowseFragment) row.fragment).homeCookingModel) {
            dishes.add(photo.DishName);
        }
        // Of the three topic photos only the two Hong Kong ones remain, in this order; the Taipei
        // photo is filtered out.
        assertEquals(List.of("Egg Tart", "Har Gow"), dishes);
        View card = null;
        // Scans every adapter position for the home cooking card's view holder; the stop on card
        // != null keeps the first match.
        for (int i = 0; card == null && i < list.getAdapter().getItemCount(); i++) {
            // Returns null for positions without a bound holder, which is why the test runs on a
            // very tall screen.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            card = holder instanceof HomeBrowseHomeCookingListitem.ViewHolder ? holder.itemView : null;
        }
        // texts(null) returns an empty list, so a missing card fails the assertion below with its
        // message rather than a NullPointerException.
        List<String> shown = texts(card);
        assertTrue(shown + " lacks the photo", shown.contains(row.photoModel.DishName) && shown.contains("foodie_hk"));

        card.findViewById(R.id.more).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The id of the topic built above, not of topic 101 it was copied from.
        assertEquals(190L, opened.getLongExtra("selected_id", 0));
        assertTrue(((TopicModel) opened.getSerializableExtra("topic_data")).isHomeCooking);
    }

    @Test
    public void homeMenuLeadsToNewRestaurantsOffersAndThroughEditorsPicksToTheSocialFeed() throws Exception {
        OpenSnapMainActivity main = main(0);
        WaterfullView list = main.findViewById(R.id.waterfullViewHomeBrowseFragment);
        // Array so the polling lambda can hand the found view back to the test.
        View[] tiles = {null};
        idleUntil(() -> {
            // Idles inside the poll so each pass sees newly bound rows.
            shadowOf(Looper.getMainLooper()).idle();
            // The loop only runs once the list is visible; the last row containing the three-tile
            // menu wins.
            for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null && row.itemView.findViewById(R.id.view_home_browse_mid_with_text) != null) {
                    tiles[0] = row.itemView;
                }
            }
            return tiles[0] != null;
        });
        // Hong Kong has editor picks and photos, new restaurants and offers: a tile each.
        assertEquals(List.of("Editor's Picks", "New Restaurants", "Offers"), texts(tiles[0]));
        // getNextStartedActivity removes the intent it returns, so each check after a click sees
        // only the activity that click started.
        tiles[0].findViewById(R.id.midMenuImageView).performClick();
        assertEquals(NewPoiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tiles[0].findViewById(R.id.rightMenuImageView).performClick();
        assertEquals(OfferActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Editor's picks list the city's pick, then its social feed, which opens under its name.
        tiles[0].findViewById(R.id.leftMenuImageView).performClick();
        // Built from the intent the left tile started, so the activity receives the extras the
        // home screen put in it.
        EditorPickActivity picks = Robolectric.buildActivity(EditorPickActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WaterfullView pickList = picks.findViewById(R.id.nearbybookmark_list);
        // Waits for exactly two picks; more or fewer rows time out.
        idleUntil(() -> rows(pickList, EditPickListItem.class).size() == 2);
        List<EditPickListItem> items = rows(pickList, EditPickListItem.class);
        assertEquals("Best Egg Tarts", items.get(0).model.name);
        assertEquals("Foodie Feed", items.get(1).model.name);
        // Laid out before asking for a view holder, since findViewHolderForAdapterPosition returns
        // null for unbound positions.
        SnapServerRule.layOut(pickList);
        ((EditPickListItem.ViewHolder) pickList.findViewHolderForAdapterPosition(1)).menuImageView.performClick();
        // Read from the picks activity, not main, because that activity started the feed.
        Intent feed = shadowOf(picks).getNextStartedActivity();
        assertEquals(SocialFeedActivty.class.getName(), feed.getComponent().getClassName());
        assertEquals("Foodie Feed", feed.getStringExtra("title"));
    }

    /** Opens a row's "more" menu and picks the item. */
    private static void pick(SnapNewsFeedPhotoListItemV2 row, int itemId) {
        // Runs pending work first so the row's holder and button are current.
        shadowOf(Looper.getMainLooper()).idle();
        row.currentViewHolder.otherBtn.performClick();
        // The menu opens as a popup window whose content is a ListView of MenuItems; the latest
        // popup is the one just opened.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matched by id rather than position, so reordering the menu does not break callers.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when the menu lacks the item, for example when it is not offered for this row.
        throw new AssertionError("no menu item " + itemId);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void newsfeedShowsFollowedAndOwnPhotosWhoseActionsReachTheServer() throws Exception {
        // amy follows foodie_hk, so that user's photos appear in her newsfeed.
        stub.server.table("snap_follows").put("amy", new ArrayList<>(List.of("foodie_hk")));
        Map<String, Object> eggTart = (Map<String, Object>) stub.server.table("snap_photos").get("303");
        // Making photo 303 amy's own gives the feed a second row.
        eggTart.put("author", "amy");
        OpenSnapMainActivity main = main(1);
        WaterfullView list = main.findViewById(R.id.waterfullView);
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Rows come in this order: the followed user's, then amy's own.
        SnapNewsFeedPhotoListItemV2 followed = rows(list, SnapNewsFeedPhotoListItemV2.class).get(0);
        SnapNewsFeedPhotoListItemV2 own = rows(list, SnapNewsFeedPhotoListItemV2.class).get(1);
        assertEquals("foodie_hk", followed.userModel.Username);
        assertEquals("Roast Goose", followed.model.DishName);
        // The followed row carries two photos.
        assertEquals(2, followed.models.size());
        assertEquals("amy", own.userModel.Username);
        assertTrue(texts(followed.currentViewHolder.itemView).contains("Kam's Roast Goose"));

        // Like: the server counts amy among the photo's likers once the like animation ends.
        followed.currentViewHolder.likeBtn.performClick();
        // Looked up once and then polled; the wait succeeds only if the server adds amy to this
        // same list object.
        List<Object> likers = (List<Object>) ((Map<String, Object>) stub.server.table("snap_photos").get("302")).get("likedBy");
        idleUntil(() -> likers.contains("amy"));

        // Bookmark the photo's restaurant from the row's menu.
        pick(followed, R.id.action_bookmark_poi);
        // A user with no bookmarks yet reads as an empty list, so the poll keeps waiting instead
        // of throwing.
        idleUntil(() -> ((List<Object>) stub.server.table("snap_poi_bookmarks").getOrDefault("amy", List.of())).contains(2));

        // See more opens the user's photos.
        followed.currentViewHolder.textViewSeeMore.performClick();
        // Clicking "see more" only records the intent; the next line builds the activity from it.
        Intent seeMore = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeFollowingSeeMoreActivity.class.getName(), seeMore.getComponent().getClassName());
        HomeFollowingSeeMoreActivity more = Robolectric.buildActivity(HomeFollowingSeeMoreActivity.class, seeMore).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager in the started activity shows two pages.
        assertEquals(2, ((ViewPager) more.findViewById(R.id.see_more_view_pager)).getAdapter().getCount());
        assertTrue(texts(more.findViewById(R.id.see_more_view_pager)).contains("foodie_hk"));

        // Rate the own photo five stars.
        pick(rows(list, SnapNewsFeedPhotoListItemV2.class).get(1), R.id.action_rate);
        // The rate action opens an AlertDialog holding a star bar.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        View stars = rating.findViewById(R.id.det_user_rating_seeker);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point make a tap on the bar; the later checks show that this
        // position sets five stars.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 10, 0));
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fetches the row again on each pass because the feed may replace row objects when it
        // reloads.
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).get(1).model.Rating == 5);
        // eggTart is the map fetched at the start, so this reads the rating the server stored
        // under amy's name.
        assertEquals(5, ((Map<String, Object>) eggTart.get("ratings")).get("amy"));

        // Delete the own photo: it is gone from the server and, after the reload, from the feed.
        pick(rows(list, SnapNewsFeedPhotoListItemV2.class).get(1), R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The feed drops to one row only after the reload that follows the delete.
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 1);
        // The deleted photo is removed from the server table itself.
        assertFalse(stub.server.table("snap_photos").containsKey("303"));
        assertEquals("foodie_hk", rows(list, SnapNewsFeedPhotoListItemV2.class).get(0).userModel.Username);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void longPressingANewsfeedPhotoOpensItsMenuWithoutLikingIt() throws Exception {
        stub.server.table("snap_follows").put("amy", new ArrayList<>(List.of("foodie_hk")));
        OpenSnapMainActivity main = main(1);
        WaterfullView list = main.findViewById(R.id.waterfullView);
        // With only photo 303 left with foodie_hk, the feed has exactly one row.
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        SnapNewsFeedPhotoListItemV2 followed = rows(list, SnapNewsFeedPhotoListItemV2.class).get(0);

        // The user holds a finger on the photo until the long press, then lifts it.
        View photo = followed.currentViewHolder.openSnapImageView;
        long down = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the looper past the long-press timeout, plus a margin, while the finger is
        // still down, so the long-press handler fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The release keeps the down time but carries the later event time, as a real lifted
        // finger would.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(OpenSnapBottomMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Past the double-tap window the release has not counted as a tap: the photo is not liked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // IsLikedPhoto stays false on the row's model, and the server's liker list below does not
        // contain amy.
        assertFalse(followed.model.IsLikedPhoto);
        List<Object> likers = (List<Object>) ((Map<String, Object>) stub.server.table("snap_photos").get("302")).get("likedBy");
        assertFalse(likers.contains("amy"));
    }

    @Test
    public void newsfeedShowsAFollowedUserWhoHasNoPicture() throws Exception {
        stub.server.table("snap_follows").put("amy", new ArrayList<>(List.of("foodie_hk")));
        // An empty picture value; the test only requires that the row still loads with the right
        // user.
        SnapApi.user(stub.server, "foodie_hk").put("photoIcon", "");
        OpenSnapMainActivity main = main(1);
        WaterfullView list = main.findViewById(R.id.waterfullView);
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 1);
        assertEquals("foodie_hk", rows(list, SnapNewsFeedPhotoListItemV2.class).get(0).userModel.Username);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aFollowedUserWhoDroppedHisPictureShowsTheBlankPictureWhenTheNewsfeedReloads() throws Exception {
        stub.server.table("snap_follows").put("amy", new ArrayList<>(List.of("foodie_hk")));
        ((Map<String, Object>) stub.server.table("snap_photos").get("303")).put("author", "amy");
        Map<String, Object> foodie = SnapApi.user(stub.server, "foodie_hk");
        // Points the picture at an app drawable through an android.resource URI.
        foodie.put("photoIcon", "android.resource://com.norvitix.snap/" + R.drawable.a_common_tick);
        OpenSnapMainActivity main = main(1);
        WaterfullView list = main.findViewById(R.id.waterfullView);
        // Waits until the first row's avatar is a drawable not made from a resource id (the shadow
        // reports -1), so it is no longer a placeholder resource.
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 2
                && shadowOf(avatar(rows(list, SnapNewsFeedPhotoListItemV2.class).get(0))).getCreatedFromResId() == -1);

        // foodie_hk drops his picture meanwhile. amy scrolls down to her own photo, deletes it and
        // scrolls back up while the newsfeed reloads.
        foodie.put("photoIcon", "");
        // Scrolls to amy's row so its holder is bound before its menu is used.
        list.scrollToPosition(1);
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).get(1).currentViewHolder != null);
        pick(rows(list, SnapNewsFeedPhotoListItemV2.class).get(1), R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Scrolls back up while the reload started by the delete is still running.
        list.scrollToPosition(0);
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 1);
        // Gives one more second of looper time so any image load after the reload can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SnapNewsFeedPhotoListItemV2 followed = rows(list, SnapNewsFeedPhotoListItemV2.class).get(0);
        assertEquals("foodie_hk", followed.userModel.Username);
        // After the reload the row must show the blank placeholder, not the picture that was
        // cached before.
        assertEquals(R.drawable.placeholder_profile_photo_blank, shadowOf(avatar(followed)).getCreatedFromResId());
    }

    /** The poster's picture that a newsfeed row shows. */
    private static Drawable avatar(SnapNewsFeedPhotoListItemV2 row) {
        // Null when the row is not bound to a holder, such as when it is scrolled off screen.
        return row.currentViewHolder == null ? null : row.currentViewHolder.avatarImageView.getAvatarImageView().getDrawable();
    }

    @Test
    public void aNewsfeedThumbnailTakenAtAnotherRestaurantNamesThatRestaurant() throws Exception {
        // foodie_hk's photos were taken at Lin Heung and at Kam's.
        stub.server.table("snap_follows").put("amy", new ArrayList<>(List.of("foodie_hk")));
        OpenSnapMainActivity main = main(1);
        WaterfullView list = main.findViewById(R.id.waterfullView);
        idleUntil(() -> rows(list, SnapNewsFeedPhotoListItemV2.class).size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        SnapNewsFeedPhotoListItemV2 row = rows(list, SnapNewsFeedPhotoListItemV2.class).get(0);
        // The header names the restaurant of the row's main photo.
        String first = row.model.Poi.Name;
        assertTrue(texts(row.currentViewHolder.itemView).contains(first));

        // The user taps the thumbnail of a photo taken at the other restaurant.
        MultiTypeListAdapter strip = row.currentViewHolder.photoAdapter;
        // Ends as the last thumbnail index whose restaurant differs; if every thumbnail shares the
        // restaurant it stays -1 and strip.get(-1) throws.
        int other = -1;
        for (int i = 0; i < strip.getDataCount(); i++) {
            if (!first.equals(((SnapNewsFeedPhotosSubListItem) strip.get(i)).model.Poi.Name)) {
                other = i;
            }
        }
        String second = ((SnapNewsFeedPhotosSubListItem) strip.get(other)).model.Poi.Name;
        // Scrolled and laid out so the thumbnail's holder exists before it is clicked.
        row.currentViewHolder.multiPhotoView.scrollToPosition(other);
        SnapServerRule.layOut(row.currentViewHolder.multiPhotoView);
        ((SnapNewsFeedPhotosSubListItem.ViewHolder) row.currentViewHolder.multiPhotoView
                .findViewHolderForAdapterPosition(other)).imageView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = texts(row.currentViewHolder.itemView);
        // After the tap the header shows the other restaurant and no longer the first.
        assertTrue(shown + " does not name " + second, shown.contains(second) && !shown.contains(first));
    }

    @Test
    public void newsfeedCoachmarkMarksTheWordOfItsHint() {
        OpenSnapMainActivity main = main(1);
        // Starting the main activity on this tab queues several activities; the loop skips them
        // until the coachmark, and throws a NullPointerException if none is queued.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!CoachmarkFollowingActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        CoachmarkFollowingActivity coachmark = Robolectric.buildActivity(CoachmarkFollowingActivity.class, next).setup().get();
        Spanned hint = (Spanned) ((TextView) coachmark.findViewById(R.id.textView)).getText();
        // Takes the first colour span; the array is empty and [0] throws if the hint has none.
        ForegroundColorSpan marked = hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
        // The span must cover exactly the word "Like".
        assertEquals("Like", hint.subSequence(hint.getSpanStart(marked), hint.getSpanEnd(marked)).toString());
    }
}
