/*
 * Tests the living-city choice and the bookmark and like managers. The SnapServerRule stub
 * provides the server. setUp registers one local receiver for the four bookmark and like
 * broadcasts, and each broadcast is recorded in told as "action id flag". This lets tests assert
 * both the order and the content of what screens would be told. Local broadcasts are delivered
 * through the main looper, so tests idle it before reading told.
 */
package unnamed;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.toolbox.Volley;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Living city and bookmark state of the Snap app, and the broadcasts that tell the screens. */
@RunWith(RobolectricTestRunner.class)
public class CityAndBookmarksSnapTest {
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver in delivery order; it is new for each test because JUnit creates a
     * new instance per test.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ContextHolder.init(app);
        ApiClient.setQueue(Volley.newRequestQueue(app));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id is read from "snap_id" when present, otherwise from "id". The flag is
                // "bookmarked", falling back to "liked", then false. For example, a like of photo
                // 77 is recorded as "broadcast_LIKE_photo 77 true".
                Object id = intent.getExtras().get(intent.hasExtra("snap_id") ? "snap_id" : "id");
                told.add(intent.getAction() + " " + id + " " + intent.getBooleanExtra("bookmarked", intent.getBooleanExtra("liked", false)));
            }
        };
        IntentFilter filter = new IntentFilter("broadcast_bookmark_editorPick");
        filter.addAction("broadcast_bookmark_poi");
        filter.addAction("broadcast_bookmark_photo");
        filter.addAction("broadcast_LIKE_photo");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @Test
    public void livingCityIsChosenFromTheServersListAndKept() throws Exception {
        stub.cityList();
        assertFalse(CityListRepository.getInstance(app).hasChanged("c1"));
        assertTrue(CityListRepository.getInstance(app).hasChanged("c2"));

        CityManager cityManager = new CityManager(app);
        // A manager with no saved city reports the default city id.
        assertEquals(CityManager.defaultCityId, cityManager.getLivingCityId());
        assertEquals(10, cityManager.getCountryOfCity(705).getCountryId());
        assertEquals(705, cityManager.getRegionIdOfCity(705));
        // The city at a location comes from the areas in cities.xml; outside them there is none.
        assertEquals(704, cityManager.getRegionIdAtLocation(121.56, 25.03));
        assertEquals(0, cityManager.getRegionIdAtLocation(0, 0));

        cityManager.saveLivingCity(704, "Taipei");
        // A new manager reads the saved city back, which shows the choice is stored and not just
        // held in the instance.
        CityManager later = new CityManager(app);
        assertEquals(704, later.getLivingCityId());
        assertEquals("Taipei", later.getLivingCity().getCityName(Language.EN));
        assertEquals(10, later.getCurrentCountry().getCountryId());
        // Saving a city also sets the "is_new_season_search" flag in the session preferences.
        assertTrue(app.getSharedPreferences("application_session", Context.MODE_PRIVATE).getBoolean("is_new_season_search", false));
    }

    @Test
    public void guestBookmarksStayLocalUpToTheLimitAndGoWithTheSession() {
        // Guest mode keeps bookmarks local; the map is emptied first so the count starts at zero.
        OpenSnapAuth.setGuest(true);
        BookmarkManager.getInstance().setBookmarks(new HashMap<Long, Boolean>());
        TopicSummaryModel[] picks = new TopicSummaryModel[4];
        // Adds ids 11 to 14. The first three are accepted, while the fourth, 14, is refused: it is
        // broadcast as false and its model stays unbookmarked.
        for (int i = 0; i < picks.length; i++) {
            picks[i] = new TopicSummaryModel();
            picks[i].id = 11 + i;
            BookmarkManager.getInstance().addBookmark(app, picks[i]);
        }
        // Removing 11 is broadcast as false and leaves 12 and 13 in the map.
        BookmarkManager.getInstance().removeBookmark(app, picks[0]);
        PoiModel poi = new PoiModel();
        poi.SnapPoiId = 5;
        poi.isBookmarked = true;
        PoiBookmarkManager.getInstance().bookmarkPoi(app, poi);
        // Delivers the queued local broadcasts before told is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(
                "broadcast_bookmark_editorPick 11 true", "broadcast_bookmark_editorPick 12 true",
                "broadcast_bookmark_editorPick 13 true", "broadcast_bookmark_editorPick 14 false",
                "broadcast_bookmark_editorPick 11 false", "broadcast_bookmark_poi 5 true"), told);
        assertFalse(picks[3].isBookmarked);
        // Past the limit the guest is sent to sign in.
        assertEquals("com.norvitix.snap.activity.login.RegisterLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // What the next session start sends along (GuestBookmarks).
        assertEquals(Arrays.asList(12L, 13L), sorted(new ArrayList<>(BookmarkManager.getInstance().getBookmarkMap().keySet())));
        assertEquals(Boolean.TRUE, PoiBookmarkManager.getInstance().isBookmarked(5));
    }

    @Test
    public void signedInChangesShowAtOnceAndAFailedRequestTakesThemBack() throws Exception {
        OpenSnapAuth.setGuest(false);
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = "77";
        photo.isBookmarked = true;
        // Bookmark and like both take effect at once, before any server reply, as the isLiked
        // check below shows.
        BookmarkCache.getInstance().saveBookmark(app, photo);
        PhotoLikeManager.getInstance().like(app, photo);
        assertEquals(Boolean.TRUE, PhotoLikeManager.getInstance().isLiked("77"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first two broadcasts come in call order.
        assertEquals(Arrays.asList("broadcast_bookmark_photo 77 true", "broadcast_LIKE_photo 77 true"), told.subList(0, 2));

        // The stub server knows no photo 77, so the bookmark and like requests fail and are undone.
        idleUntil(() -> told.size() >= 4);
        // Compared as a set because the two failing requests can complete in either order.
        assertEquals(new HashSet<>(Arrays.asList("broadcast_bookmark_photo 77 false", "broadcast_LIKE_photo 77 false")),
                new HashSet<>(told.subList(2, 4)));
        assertFalse(photo.isBookmarked);
        assertEquals(Boolean.FALSE, BookmarkCache.getInstance().getBookmarkState("77"));
        assertEquals(Boolean.FALSE, PhotoLikeManager.getInstance().isLiked("77"));
    }

    /**
     * Returns a sorted copy and leaves the given list unchanged.
     */
    private static List<Long> sorted(List<Long> ids) {
        List<Long> copy = new ArrayList<>(ids);
        java.util.Collections.sort(copy);
        return copy;
    }
}
