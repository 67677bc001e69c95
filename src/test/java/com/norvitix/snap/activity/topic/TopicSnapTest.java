/*
 * Runs the topic screens under Robolectric against the HTTP server that SnapServerRule manages.
 * Before each test, setUp installs the map engine and seeds the living cities and the stored
 * topics. The first test opens the topic list from extras and waits for its topic rows. It taps
 * the first one, builds the detail activity from the intent that tap recorded, reads the
 * restaurant tab, then opens the map and searches an area. The second test follows a deep link
 * into a topic whose reply the server holds on a latch, cycles the activity through pause, saved
 * state and resume, then releases the reply and waits for the title.
 */
package com.norvitix.snap.activity.topic;

import static com.norvitix.snap.SnapServerRule.find;
import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norvitix.snap.MapEngineStandIn;
import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.splashscreen.DeepLinkActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.topic.detail.TopicRestaurantFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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

/** Topics against the stub server: the city's topics, and a topic's restaurants. */
@RunWith(RobolectricTestRunner.class)
public class TopicSnapTest {
    /**
     * JUnit runs this public rule's set-up and tear-down around each test, and every stub.* call
     * below reaches the server that the rule manages.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, Hong Kong as the living city, and its topics
        // as the home screen stores them.
        MapEngineStandIn.install();
        // The server is seeded after the map engine is installed, and before any activity is
        // built, so the first requests of each screen already find this data.
        stub.livingCities();
        stub.storeTopics(1);
    }

    @Test
    public void topicListOpensATopicWithItsRestaurants() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("topic_id", 10001);
        extras.putString("topic_name", "Topics");
        extras.putBoolean("is_edit", false);
        // This count of topics the home screen showed is passed as an extra, next to a fixed topic
        // id and name.
        extras.putInt("shown_topic_size", 2);
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class,
                new Intent(app, TopicActivity.class).putExtras(extras)).setup().get();
        WaterfullView list = topics.findViewById(R.id.topic_list_fragment_listview);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        // idleUntil retries the lambda, so the list is cleared on each pass; without the clear,
        // rows seen on earlier passes would be counted again.
        idleUntil(() -> {
            names.clear();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (adapter.get(i) instanceof TopicListItemV2) {
                    names.add(((TopicListItemV2) adapter.get(i)).model.name);
                }
            }
            // The wait ends as soon as any topic row is present, so the assertion sees only the
            // rows bound by then.
            return !names.isEmpty();
        });
        assertEquals(List.of("Dim Sum", "Late Night Eats"), names);

        // Laying the list out creates view holders; findViewHolderForAdapterPosition returns null
        // for a row that was never laid out.
        SnapServerRule.layOut(list);
        int first = 0;
        // The adapter can hold rows of other types before the topics, so the scan skips to the
        // first TopicListItemV2; the wait above guarantees that one exists.
        while (!(adapter.get(first) instanceof TopicListItemV2)) {
            first++;
        }
        ((TopicListItemV2.ViewHolder) list.findViewHolderForAdapterPosition(first)).menuImageView.performClick();
        // Robolectric records a started activity instead of launching it, so the test builds the
        // detail screen itself from the recorded intent.
        Intent detail = shadowOf(topics).getNextStartedActivity();
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, detail).setup().get();
        // Draining the main looper lets the detail screen attach its tab fragments before find
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        // The topic opens on its restaurants tab.
        TopicRestaurantFragment restaurants = find(activity.getSupportFragmentManager(), TopicRestaurantFragment.class);
        MultiTypeListAdapter pois = (MultiTypeListAdapter) ((WaterfullView) restaurants.getView()
                .findViewById(R.id.waterful_view)).getAdapter();
        List<String> names2 = new ArrayList<>();
        idleUntil(() -> {
            names2.clear();
            for (int i = 0; i < pois.getDataCount(); i++) {
                if (pois.get(i) instanceof RestaurantPhotoListItem) {
                    RestaurantPhotoListItem item = (RestaurantPhotoListItem) pois.get(i);
                    // Each row becomes its name plus its photo count, so a restaurant with two
                    // photos reads "<name>: 2 dishes".
                    names2.add(item.restaurant.Name + ": " + item.restaurant.photos.size() + " dishes");
                }
            }
            return !names2.isEmpty();
        });
        assertEquals(List.of("Lin Heung Tea House: 2 dishes"), names2);

        // The map of the topic's restaurants; searching an area without them finds none.
        find(activity.getSupportFragmentManager(), TopicDetailFragment.class)
                .onOptionsItemSelected(new RoboMenuItem(R.id.action_map));
        // The map screen opened by the menu item is reached through the map engine that setUp
        // installed, which exposes the places drawn and the search controls.
        MapEngineStandIn.Surface map = MapEngineStandIn.mapOpenedFrom(activity);
        // Exactly one marker is expected, at the single restaurant's coordinates.
        assertEquals(List.of(new LatLng(22.2846, 114.1515)), map.places());
        map.searchAround(new LatLng(22.2776, 114.2040));
        // A search around a point away from that restaurant should end with the surface reporting
        // that no restaurant was found.
        idleUntil(map::showsNoRestaurant);
    }

    @Test
    public void topicLinkShowsTheTopicThatArrivesAfterTheAppCameBack() throws Exception {
        // The link opens DeepLinkActivity, which resolves the topic and finishes once it has
        // started the next screen.
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("opensnap://restaurants/101"))).setup().get();
        idleUntil(link::isFinishing);
        Intent topic = shadowOf(link).getNextStartedActivity();
        // The topic is slow to come; meanwhile the user leaves the app and comes back.
        CountDownLatch slow = new CountDownLatch(1);
        // The server holds the reply for this path until the latch counts down, so the topic
        // request stays open through the lifecycle changes below.
        stub.server.held.put("/api/v3.1/topic/101", slow);
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class, topic).setup();
        // The activity is stopped with its state saved and then brought back while the request is
        // still open, so the reply lands on the resumed screen.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        slow.countDown();
        TopicDetailActivity activity = controller.get();
        // The title view may not be inflated until the reply is applied, hence the null check
        // inside the poll.
        idleUntil(() -> {
            TextView title = activity.findViewById(R.id.textViewTopicTitle);
            return title != null && "Dim Sum".equals(title.getText().toString());
        });
    }
}
