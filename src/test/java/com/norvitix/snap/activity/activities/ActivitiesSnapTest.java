/*
 * Runs the notifications screen under Robolectric against the tables of the server held by
 * SnapServerRule. Each test seeds those tables through SnapApi and SnapProfileApi, signs amy in,
 * builds ActivitiesActivity, and polls with idleUntil until the views or adapters show the
 * server's answer. The first test reads the two kinds of text from the tab fragment's view tree,
 * taps approve, and then checks the server row. The second marks topic 105 as home cooking and
 * taps its news item. It then follows the started intent into TopicDetailActivity and reads the
 * cook usernames from its list adapter.
 */
package com.norvitix.snap.activity.activities;

import static com.norvitix.snap.SnapServerRule.find;
import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.search.result.UserPhotoListItem;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicHomeCookingFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.SnapProfileApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.MultiTypeListAdapter;

/**
 * Notifications, opened from the drawer: the tabs show the stub server's activities and news; approving a tag is kept;
 * a topic in the news opens for its own city.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesSnapTest {
    /**
     * Context passed to the login call in the first test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /**
     * Callback that only records success; a failed call leaves done false, so a wait on it does
     * not end by this flag.
     */
    private static class Done<T> extends ApiCallback<T> {
        boolean done;

        @Override
        public void onSuccess(int statusCode, int responseFrom, byte[] body, T model) {
            done = true;
        }

        @Override
        public void onFailure(int statusCode, int responseFrom, Exception e, T model) {
        }
    }

    /**
     * Depth-first walk that adds every view with the given id, the root included, in tree order.
     * It casts each match to TextView, so a match of another type throws ClassCastException. The
     * loop re-checks instanceof on each pass, so leaf views skip it. It returns the list it was
     * given, so callers that poll must clear it first.
     */
    private static List<TextView> views(View view, int id, List<TextView> found) {
        if (view.getId() == id) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    @Test
    public void tabsShowActivitiesAndNewsAndApprovingATagIsKept() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        SnapProfileApi.addTagActivity(stub.server, "amy", "foodie_hk", 301);
        SnapProfileApi.addNews(stub.server, 1, "Snap team", "Egg tart week starts Monday");
        Done<Object> signedIn = new Done<>();
        // Signs in through the same path the login screen uses, and the next line waits until the
        // success callback has run.
        AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, signedIn);
        idleUntil(() -> signedIn.done);
        stub.livingCities();

        ActivitiesActivity activity = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        // The tab fragment placed in the container; both tabs' rows are searched under its one
        // view.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        List<TextView> titles = new ArrayList<>();
        List<TextView> news = new ArrayList<>();
        // Cleared on each pass so that a retry does not keep views from the previous layout; the
        // wait ends only once both ids appear at least once.
        idleUntil(() -> {
            titles.clear();
            news.clear();
            views(tabs.getView(), R.id.activity_title, titles);
            views(tabs.getView(), R.id.desc_label, news);
            return !titles.isEmpty() && !news.isEmpty();
        });
        // The actual text is the failure message, so a mismatch shows what the title held instead
        // of the tag name.
        assertTrue(titles.get(0).getText().toString(), titles.get(0).getText().toString().startsWith("foodie_hk"));
        assertEquals("Egg tart week starts Monday", news.get(0).getText().toString());

        // findViewById returns the first approve button, which belongs to the single seeded tag
        // activity.
        View approve = tabs.getView().findViewById(R.id.activity_approve_tag);
        assertTrue(approve.isEnabled());
        approve.performClick();
        // The button turning disabled is the signal that the approval went through, and only after
        // it is the server row read.
        idleUntil(() -> !approve.isEnabled());
        @SuppressWarnings("unchecked")
        Map<String, Object> tag = ((List<Map<String, Object>>) stub.server.table("snap_activities").get("amy")).get(0);
        assertEquals(true, tag.get("approved"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTopicOfAnotherCityInTheNewsOpensWithThatCitysContent() throws Exception {
        // Beef Noodles (105) of Taipei is a home cooking topic: its cooks are those of the city asked for.
        ((Map<String, Object>) stub.server.table("snap_topics").get("105")).put("isHomeCooking", true);
        // The extra 704 and 105 tie the news item to the same 704 passed to storeTopics below and
        // to topic 105 marked above.
        SnapProfileApi.addNews(stub.server, 1, "Snap team", "Taipei's beef noodle cooks", 704, 105);
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // Signs in through the rule instead of the login callback used in the first test.
        stub.logIn("amy");
        stub.livingCities();
        // Taipei's topics as the home screen kept them while Taipei was the living city.
        stub.storeTopics(704);

        // Hong Kong is the living city; the user taps the topic in its news.
        ActivitiesActivity activity = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Taps the view showing this exact text; the tap starts an activity instead of changing
        // the list.
        SnapServerRule.tap(tabs.getView(), "Taipei's beef noodle cooks");
        // The intent the tap started; building TopicDetailActivity from it hands the screen the
        // same extras the app passed.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, opened).setup().get();

        // The topic shows Taipei's cook, once its list has its answer (cooks, or none).
        idleUntil(() -> find(topic.getSupportFragmentManager(), TopicHomeCookingFragment.class) != null);
        // The home cooking fragment's list, looked up only after the wait above has found the
        // fragment.
        WaterfullView list = find(topic.getSupportFragmentManager(), TopicHomeCookingFragment.class).getView().findViewById(R.id.waterfull);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<String> cooks = new ArrayList<>();
        // Each pass lays the list out so the adapter binds, then collects the UserPhotoListItem
        // usernames. The wait also ends when the item count equals the data count, meaning no row
        // beyond the data is shown. The test takes that as the load having answered with no cooks,
        // so the assertion below then fails with an empty list instead of hanging.
        idleUntil(() -> {
            SnapServerRule.layOut(list);
            cooks.clear();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (adapter.get(i) instanceof UserPhotoListItem) {
                    cooks.add(((UserPhotoListItem) adapter.get(i)).user.Username);
                }
            }
            return !cooks.isEmpty() || adapter.getItemCount() == adapter.getDataCount();
        });
        // Exactly one cook, noodle_tw, so cooks of the living city Hong Kong must not be listed
        // for a Taipei topic.
        assertEquals(List.of("noodle_tw"), cooks);
    }
}
