/*
 * Drives the editor-pick list screen and its detail screen under Robolectric against the stub
 * server that SnapServerRule runs, seeding extra photos straight into the server's tables before
 * any activity is built. Each test builds the list activity, waits for its adapter to fill, lays
 * the list out so view holders exist, clicks the first pick's menu image and builds the detail
 * activity from the intent that click recorded. The checks then read the detail adapter's items:
 * the dish order, the header's description, the home-cooking label and, in the second test, that
 * paging past the first page returns every photo once and in order.
 */
package com.norvitix.snap.activity.editorPick;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MultiTypeListAdapter;

/** Editor picks against the stub server: the city's picks, and a pick's detail. */
@RunWith(RobolectricTestRunner.class)
public class EditorPickSnapTest {
    /**
     * Robolectric's application, the context for the intents and for looking up the expected
     * string resource.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance, and so a new rule, for each test method; tests both seed
     * and read the server through stub.server.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        stub.livingCities();
    }

    /**
     * The tables hold untyped values, hence the unchecked casts; the entry keyed 103 is treated as
     * a mutable list of photo ids, and photo 305 is appended to it before the activity is built so
     * that the first load already sees it.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void editorPickOpensWithItsInfoAndPhotos() throws Exception {
        // The pick also gathers a home-cooked photo (at no restaurant).
        stub.server.table("snap_photos").put("305", new HashMap<>(Map.of("id", 305, "author", "foodie_hk", "poiId", 0,
                "cityId", 1, "dishName", "Steamed Fish", "likedBy", List.of())));
        ((List<Object>) stub.server.table("snap_topic_photos").get("103")).add(305);
        // Only the name extra is given; the list loads from the server asynchronously, so setup()
        // returns before any data is in.
        EditorPickActivity picks = Robolectric.buildActivity(EditorPickActivity.class,
                new Intent(app, EditorPickActivity.class).putExtra("name", "Editor's Picks")).setup().get();
        WaterfullView list = picks.findViewById(R.id.nearbybookmark_list);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // Counting right after setup would see an empty adapter, so the test waits for the
        // server's answer first.
        idleUntil(() -> adapter.getDataCount() > 0);
        assertEquals(2, adapter.getDataCount()); // the city's pick, then its social feed
        assertEquals("Best Egg Tarts", ((EditPickListItem) adapter.get(0)).model.name);

        // Layout is what creates view holders; without it findViewHolderForAdapterPosition(0)
        // returns null and the cast and click on the next line fail.
        SnapServerRule.layOut(list);
        ((EditPickListItem.ViewHolder) list.findViewHolderForAdapterPosition(0)).menuImageView.performClick();
        // The click only records the started intent under Robolectric, so the detail activity is
        // built from that intent, carrying whatever extras the list put on it.
        Intent detail = shadowOf(picks).getNextStartedActivity();
        EditorPickDetailActivity activity = Robolectric.buildActivity(EditorPickDetailActivity.class, detail).setup().get();
        MultiTypeListAdapter photos = (MultiTypeListAdapter) ((WaterfullView) activity.findViewById(R.id.waterfull_view)).getAdapter();
        List<String> dishes = new ArrayList<>();
        // The dish list is rebuilt on every check because the adapter can grow between checks;
        // header and other item types are skipped, and the wait ends once at least one photo item
        // is present.
        idleUntil(() -> {
            dishes.clear();
            for (int i = 0; i < photos.getDataCount(); i++) {
                if (photos.get(i) instanceof SnapPhotoListItem) {
                    dishes.add(((SnapPhotoListItem) photos.get(i)).model.DishName);
                }
            }
            return !dishes.isEmpty();
        });
        // The expected order puts the added Steamed Fish ahead of the seeded Egg Tart.
        assertEquals(List.of("Steamed Fish", "Egg Tart"), dishes);
        EditorPickDetailHeaderListitem header = (EditorPickDetailHeaderListitem) photos.get(0);
        // The description is filled in separately from the photos, so it gets its own wait; the
        // expected text joins the pick name with the count of the two dishes above.
        idleUntil(() -> header.model.description != null && !header.model.description.isEmpty());
        assertEquals("Best Egg Tarts: 2 dishes", header.model.description);
        // The home-cooked photo is labelled home cooking, not as a restaurant.
        SnapServerRule.layOut(activity.findViewById(R.id.waterfull_view));
        // Index 0 is the header, so index 1 is Steamed Fish, the photo with poiId 0; its view
        // holder exists only after the layout on the line above.
        assertEquals(app.getString(R.string.profile_homeCooking),
                ((SnapPhotoListItem) photos.get(1)).currentViewHolder.poiLabel.getText().toString());
    }

    /**
     * The loop adds photos 420 down to 401, twenty in all, so the pick holds 21 with the seeded
     * Egg Tart; expected keeps them in descending id order, with Egg Tart appended last.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void editorPickShowsEveryPhotoPastTheFirstPage() throws Exception {
        // 20 more photos of the pick, newer than its Egg Tart: a full first page, and the Egg Tart on the second.
        List<Object> ids = (List<Object>) stub.server.table("snap_topic_photos").get("103");
        List<String> expected = new ArrayList<>();
        for (int id = 420; id > 400; id--) {
            stub.server.table("snap_photos").put(String.valueOf(id), new HashMap<>(Map.of("id", id, "author", "foodie_hk",
                    "poiId", 0, "cityId", 1, "dishName", "Dish " + id, "likedBy", List.of())));
            ids.add(id);
            expected.add("Dish " + id);
        }
        expected.add("Egg Tart");
        EditorPickActivity picks = Robolectric.buildActivity(EditorPickActivity.class,
                new Intent(app, EditorPickActivity.class).putExtra("name", "Editor's Picks")).setup().get();
        WaterfullView list = picks.findViewById(R.id.nearbybookmark_list);
        idleUntil(() -> ((MultiTypeListAdapter) list.getAdapter()).getDataCount() > 0);
        SnapServerRule.layOut(list);
        ((EditPickListItem.ViewHolder) list.findViewHolderForAdapterPosition(0)).menuImageView.performClick();
        // The first page comes once the screen is laid out.
        CountDownLatch slow = new CountDownLatch(1);
        // The latch is registered under the detail screen's photo path so the stub keeps that
        // answer back until countDown below, which comes only after the layout and the idle.
        stub.server.held.put("/api/v3.2/trending/103/photo", slow);
        EditorPickDetailActivity activity = Robolectric.buildActivity(EditorPickDetailActivity.class,
                shadowOf(picks).getNextStartedActivity()).setup().get();
        WaterfullView photoList = activity.findViewById(R.id.waterfull_view);
        MultiTypeListAdapter photos = (MultiTypeListAdapter) photoList.getAdapter();
        // The order matters: the list is laid out and the looper idled while the first answer is
        // still held, and only then is it released.
        SnapServerRule.layOut(photoList);
        shadowOf(Looper.getMainLooper()).idle();
        slow.countDown();
        // This waits only for the first page; the second page is requested by the scroll below.
        idleUntil(() -> photos.getDataCount() > 20);

        // Scrolling to the end loads the next page.
        photoList.scrollToPosition(photos.getItemCount() - 1);
        // Scrolling to the last item and laying out again brings the end of the list into view,
        // which is what makes the list ask for the next page.
        SnapServerRule.layOut(photoList);
        // The wait ends once the adapter's item count no longer exceeds its data count.
        idleUntil(() -> photos.getItemCount() == photos.getDataCount());
        List<String> dishes = new ArrayList<>();
        for (int i = 0; i < photos.getDataCount(); i++) {
            if (photos.get(i) instanceof SnapPhotoListItem) {
                dishes.add(((SnapPhotoListItem) photos.get(i)).model.DishName);
            }
        }
        // All 21 dishes in order, with Egg Tart last, shows that the second page was appended
        // after the first and nothing was dropped or repeated.
        assertEquals(expected, dishes);
    }
}
