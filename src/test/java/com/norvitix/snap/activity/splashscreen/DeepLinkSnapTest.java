/*
 * Opens the deep-link activity with VIEW intents, both in the app's scheme and in web form, lets
 * it resolve each link against the stub server, and checks the intent it starts. For several links
 * the test also builds the target screen from that intent and checks what it loads from the stub.
 * open() is the shared step: it polls until the activity finishes and returns the recorded next
 * activity, or null when the link leads nowhere. Album tests seed the stub's tables directly
 * before opening their links.
 */
package com.norvitix.snap.activity.splashscreen;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.editorPick.EditorPickDetailHeaderListitem;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.search.result.SearchResultRestaurantFragment;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;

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

import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;

/** A deep link resolves through the stub server and opens the screen of what it names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /** Opens the link as the system does; the screen it opens (null: none) once the activity has finished. */
    private static Intent open(String link) throws InterruptedException {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Polls up to 1500 times, 10 ms apart (about 15 s in all), and runs the main looper each
        // time, because resolving the link waits on the stub's replies.
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The activity must finish whether or not it found a screen, so a link still pending after
        // the limit fails here.
        assertTrue(activity.isFinishing());
        // Returns null when the activity finished without starting anything.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void restaurantAndPhotoLinksOpenTheirScreens() throws Exception {
        // the app's scheme: host and path name the restaurant (Kam's Roast Goose, city 1)
        Intent sr2 = open("opensnap://poi/70002");
        assertEquals(Sr2Activity.class.getName(), sr2.getComponent().getClassName());
        // The restaurant id comes from the path. The region id extra is the one CityManager gives
        // for city 1, passed as a string.
        assertEquals(70002, sr2.getIntExtra("poiId", 0));
        assertEquals("" + CityManager.getInstance(app).getRegionIdOfCity(1), sr2.getStringExtra("regionId"));

        // the web form: only the path counts
        Intent enlarge = open("https://www.example.com/photo/302?ref=share");
        assertEquals(EnlargeActivity.class.getName(), enlarge.getComponent().getClassName());
        // The photo screen receives a one-photo list under photos, carrying the path's id as its
        // SnapPhotoId string.
        PhotoModel photo = enlarge.getExtras().<PhotoModel>getParcelableArrayList("photos").get(0);
        assertEquals("302", photo.SnapPhotoId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editorPickAndTopicLinksOpenThePickAndTheTopic() throws Exception {
        stub.livingCities();
        // the link the stub hands out with the editor pick Best Egg Tarts (its share sends it)
        String pickLink = (String) ((Map<String, Object>) stub.server.table("snap_topics").get("103")).get("seoUrl");
        Intent pick = open("opensnap:/" + pickLink);
        assertEquals(EditorPickDetailActivity.class.getName(), pick.getComponent().getClassName());
        EditorPickDetailActivity pickPage = Robolectric.buildActivity(EditorPickDetailActivity.class, pick).setup().get();
        EditorPickDetailHeaderListitem header = (EditorPickDetailHeaderListitem) ((MultiTypeListAdapter)
                ((WaterfullView) pickPage.findViewById(R.id.waterfull_view)).getAdapter()).get(0);
        // The header's description is filled in once the pick loads from the stub.
        idleUntil(() -> "Best Egg Tarts: 1 dishes".equals(header.model.description));

        // a topic's restaurants and dishes links (Dim Sum)
        Intent topic = open("opensnap://restaurants/101");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("/dish/101", topic.getStringExtra("shortUrlsDish"));
        TopicDetailActivity topicPage = Robolectric.buildActivity(TopicDetailActivity.class, topic).setup().get();
        // The title view may not exist until the topic loads, hence the null check.
        idleUntil(() -> {
            TextView title = topicPage.findViewById(R.id.textViewTopicTitle);
            return title != null && "Dim Sum".equals(title.getText().toString());
        });
        // A restaurants link opens on the Poi tab. The enum's ordinal is compared with the
        // ViewPager's current position.
        assertEquals(TopicDetailFragment.Index.Poi.ordinal(),
                ((ViewPager) topicPage.findViewById(R.id.viewPager)).getCurrentItem());
        // the dish link opens the same topic on its dishes tab
        TopicDetailActivity dishPage = Robolectric.buildActivity(TopicDetailActivity.class, open("opensnap://dish/101")).setup().get();
        idleUntil(() -> dishPage.findViewById(R.id.viewPager) != null);
        assertEquals(TopicDetailFragment.Index.Dish.ordinal(),
                ((ViewPager) dishPage.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void searchLinksOpenTheResultsWithTheirFilters() throws Exception {
        stub.livingCities();
        // a district (Central): the restaurants there
        Intent district = open("opensnap://single-restaurants-district?districts=11");
        assertEquals(SearchResultActivity.class.getName(), district.getComponent().getClassName());
        // The district id from the query string arrives as a DistrictsModel extra.
        assertEquals(11, district.<DistrictsModel>getParcelableExtra("selectedDistrict").id);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, district).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchResultRestaurantFragment restaurants = null;
        for (Fragment f : results.getSupportFragmentManager().getFragments()) {
            // Keeps the last restaurants fragment that is attached.
            restaurants = f instanceof SearchResultRestaurantFragment ? (SearchResultRestaurantFragment) f : restaurants;
        }
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) restaurants.getView()
                .findViewById(R.id.waterfullview)).getAdapter();
        List<String> names = new ArrayList<>();
        // names is rebuilt from scratch on each poll, so an earlier partial load can't leave
        // duplicates.
        idleUntil(() -> {
            names.clear();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (adapter.get(i) instanceof RestaurantPhotoListItem) {
                    names.add(((RestaurantPhotoListItem) adapter.get(i)).restaurant.Name);
                }
            }
            return !names.isEmpty();
        });
        assertEquals(List.of("Lin Heung Tea House"), names);

        // keywords, on the dishes tab
        Intent dishes = open("opensnap://dish-search?q=goose");
        // A dish-search link selects the DISH action, passed as its ordinal, and its q value
        // becomes a keyword tip.
        assertEquals(DeepLinkActivity.SR1ACTION.DISH.ordinal(), dishes.getIntExtra("sr1action", -1));
        assertEquals("goose", dishes.<SearchTipItemModel>getParcelableArrayListExtra("selectedSearchTips").get(0).keyword);

        // landmarks with a cuisine
        Intent landmarks = open("opensnap://multiple-restaurants-landmark?landmarks=100,200&cuisines=4");
        // The comma-separated landmarks become one LandmarkModel each, in the order the link gives
        // them, and cuisines=4 becomes a single sub-cuisine.
        List<Long> ids = new ArrayList<>();
        for (LandmarkModel landmark : landmarks.<LandmarkModel>getParcelableArrayListExtra("selectedLandmarks")) {
            ids.add(landmark.id);
        }
        assertEquals(List.of(100L, 200L), ids);
        assertEquals(4, landmarks.<SubCuisinesModel>getParcelableArrayListExtra("selectedSubCuisines").get(0).cuisineId);
    }

    @Test
    public void offerAndAlbumLinksOpenTheirPages() throws Exception {
        stub.livingCities();
        // the link the offer's detail hands out (20% off dim sum)
        Intent offer = open("opensnap://offer/801");
        assertEquals(OfferDetailActivity.class.getName(), offer.getComponent().getClassName());
        OfferDetailActivity offerPage = Robolectric.buildActivity(OfferDetailActivity.class, offer).setup().get();
        TextView description = offerPage.findViewById(R.id.deal_decLabel);
        idleUntil(() -> description.getText().length() > 0);
        assertEquals("20% off dim sum at Lin Heung Tea House", description.getText().toString());

        // a shared album
        stub.server.table("snap_albums").put("7", Map.of("id", 7, "photoIds", List.of(303, 301)));
        Intent album = open("opensnap://photo-album/7");
        assertEquals(AllPhotosActivity.class.getName(), album.getComponent().getClassName());
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, album).setup().get();
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((RecyclerView) all.findViewById(R.id.listView)).getAdapter();
        idleUntil(() -> adapter.getDataCount() == 2);
        assertEquals(List.of("Egg Tart", "Har Gow"), List.of(((SnapPhotoListItem) adapter.get(0)).model.DishName,
                ((SnapPhotoListItem) adapter.get(1)).model.DishName));
        assertEquals("Lin Heung Tea House", ((TextView) all.findViewById(R.id.sr2_poi_name)).getText().toString());
    }

    @Test
    public void anAlbumLinkOfMoreThanAPageShowsAllItsPhotos() throws Exception {
        // 21 photos at Lin Heung: one page (20) and one more
        List<Integer> ids = new ArrayList<>();
        // Ids 305 to 325 inclusive, 21 photos, each a mutable map at restaurant 1 in city 1 with
        // no likes.
        for (int id = 305; id < 326; id++) {
            stub.server.table("snap_photos").put("" + id, new HashMap<>(Map.of("id", id, "author", "foodie_hk", "poiId", 1,
                    "cityId", 1, "dishName", "Dish " + id, "likedBy", List.of())));
            ids.add(id);
        }
        stub.server.table("snap_albums").put("8", Map.of("id", 8, "photoIds", ids));
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, open("opensnap://photo-album/8")).setup().get();
        RecyclerView list = all.findViewById(R.id.listView);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        idleUntil(() -> adapter.getDataCount() >= 20);
        // scrolled to the end, the list loads the album's last photo, once
        list.scrollToPosition(adapter.getItemCount() - 1);
        SnapServerRule.layOut(list);
        idleUntil(() -> adapter.getDataCount() > 20);
        // An extra idle after the second page arrives would reveal a repeated load, so the count
        // must still be 21 and the last row photo 325.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, adapter.getDataCount());
        assertEquals("Dish 325", ((SnapPhotoListItem) adapter.get(20)).model.DishName);
    }

    @Test
    public void anUnknownLinkOpensNothing() throws Exception {
        // The stub doesn't know this restaurant id, so the link resolves to no screen, yet the
        // activity still finishes.
        assertNull(open("opensnap://poi/1"));
    }
}
