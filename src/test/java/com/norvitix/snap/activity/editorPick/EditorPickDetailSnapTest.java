/*
 * Runs the editor pick detail screen and the social feed against the server held by
 * SnapServerRule, with amy signed in and living cities loaded before each test. The first test
 * opens a pick from a TopicSummaryModel extra and waits for the header's description from the
 * server. It then opens and closes the info panel and bookmarks the pick, checking the server
 * table and the button label. The second adds a home-cooked photo row, waits for the feed's
 * messages, and checks that tapping the first post starts the in-app web view with that post's
 * path.
 */
package com.norvitix.snap.activity.editorPick;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.editorPick.feed.SocialFeedActivty;
import com.norvitix.snap.activity.editorPick.feed.SocialFeedFragment;
import com.norvitix.snap.activity.editorPick.feed.SocialFeedListitem;
import com.norvitix.snap.activity.setting.SnapInternalWebViewActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;
import java.util.HashMap;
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
import unnamed.TopicSummaryModel;

/** An editor pick's info panel and bookmark, and the social feed, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class EditorPickDetailSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        stub.signIn("amy");
        stub.livingCities();
    }

    /**
     * Lays the list out first so the holder is bound; it returns null for a position that is not
     * laid out.
     */
    private static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        SnapServerRule.layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void editorPickInfoOpensAndItsBookmarkIsStored() throws Exception {
        // The pick as the editor pick list passes it on.
        TopicSummaryModel pick = new TopicSummaryModel();
        pick.objectType = TopicModel.ObjectType.trending;
        pick.id = 103;
        pick.name = "Best Egg Tarts";
        pick.cityId = 1;
        // The pick and fromBookmark false go in as extras, as the editor pick list passes them on.
        EditorPickDetailActivity activity = Robolectric.buildActivity(EditorPickDetailActivity.class,
                new Intent(app, EditorPickDetailActivity.class).putExtra("editorPick", pick)
                        .putExtra("fromBookmark", false)).setup().get();
        WaterfullView list = activity.findViewById(R.id.waterfull_view);
        // The header item object stays at adapter position 0, so the wait polls its model and not
        // its views.
        EditorPickDetailHeaderListitem header = (EditorPickDetailHeaderListitem) ((MultiTypeListAdapter) list.getAdapter()).get(0);
        idleUntil(() -> "Best Egg Tarts: 1 dishes".equals(header.model.description));

        // Tapping the description opens the info panel with it.
        ((EditorPickDetailHeaderListitem.ViewHolder) holderAt(list, 0)).titleLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.infoFrameLayout.getVisibility());
        assertEquals("Best Egg Tarts: 1 dishes",
                ((TextView) activity.findViewById(R.id.content_frame).findViewById(R.id.descLabel)).getText().toString());
        // Back first closes the open info panel, which is then GONE.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.infoFrameLayout.getVisibility());

        // Bookmarking it is stored for the user on the server.
        ((EditorPickDetailHeaderListitem.ViewHolder) holderAt(list, 0)).bookmarkBtn.performClick();
        // getOrDefault covers amy having no row in snap_topic_bookmarks until the first bookmark
        // is stored.
        idleUntil(() -> ((List<?>) stub.server.table("snap_topic_bookmarks").getOrDefault("amy", List.of())).contains(103));
        assertEquals(app.getString(R.string.bookmarked),
                ((EditorPickDetailHeaderListitem.ViewHolder) holderAt(list, 0)).bookmarkBtnLabel.getText().toString());
    }

    @Test
    public void socialFeedShowsTheCityPostsAndOpensOne() throws Exception {
        // A home-cooked photo (at no restaurant) of the city.
        stub.server.table("snap_photos").put("305", new HashMap<>(Map.of("id", 305, "author", "foodie_hk", "poiId", 0,
                "cityId", 1, "dishName", "Steamed Fish", "likedBy", List.of())));
        SocialFeedActivty activity = Robolectric.buildActivity(SocialFeedActivty.class,
                new Intent(app, SocialFeedActivty.class).putExtra("title", "Foodie Feed")).setup().get();
        assertEquals("Foodie Feed", activity.getSupportActionBar().getTitle().toString());
        SocialFeedFragment feed = (SocialFeedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        List<String> posts = new ArrayList<>();
        idleUntil(() -> {
            posts.clear();
            for (int i = 0; i < feed.mAdapter.getDataCount(); i++) {
                posts.add(((SocialFeedListitem) feed.mAdapter.get(i)).model.message);
            }
            return !posts.isEmpty();
        });
        // The new photo comes first. A post at no restaurant shows the dish alone, and the others
        // show "dish at restaurant".
        assertEquals(List.of("Steamed Fish", "Egg Tart at Lin Heung Tea House", "Roast Goose at Kam's Roast Goose",
                "Har Gow at Lin Heung Tea House"), posts);

        // A tap opens the post in the in-app web view.
        holderAt(feed.mWaterfullView, 0).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnapInternalWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The url extra is the post's relative path, built from photo id 305.
        assertEquals("/photo/305", web.getStringExtra("url"));
    }
}
