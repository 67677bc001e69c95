/*
 * Checks the restaurant page's photo list and the enlarged photo viewer against the stub server
 * rule. Each test is signed in and has the living cities set first. One test builds the restaurant
 * page and polls its photo adapter until dish names appear. The other drives the like button and
 * the comment screen, then reads the stub server's tables to see what the app sent.
 */
package com.norvitix.snap.activity.sr2;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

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

import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;

/** Restaurant page and photo viewer against the stub server, signed in as amy. */
@RunWith(RobolectricTestRunner.class)
public class Sr2SnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        stub.signIn("amy");
        // The living cities as the splash keeps them, so OR regions map to cities.
        stub.livingCities();
    }

    /** The seeded photo 301 (Har Gow at Lin Heung Tea House by foodie_hk) as a list hands it on. */
    private static PhotoModel harGow() {
        // Only the id, the dish name and the author's username are set; every other field keeps
        // its default.
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = "301";
        photo.DishName = "Har Gow";
        photo.Author = new UserModel();
        photo.Author.Username = "foodie_hk";
        return photo;
    }

    @Test
    public void restaurantPageShowsTheRestaurantAndItsPhotos() throws Exception {
        Intent intent = new Intent(app, Sr2Activity.class);
        intent.putExtra("name", "Lin Heung Tea House");
        intent.putExtra("poiId", 70001);
        intent.putExtra("regionId", "0");
        Sr2Activity activity = Robolectric.buildActivity(Sr2Activity.class, intent).setup().get();

        TextView name = activity.findViewById(R.id.sr2_textview_header_poi_name1);
        idleUntil(() -> "Lin Heung Tea House".equals(name.getText().toString()));
        WaterfullView taste = activity.findViewById(R.id.rv_photos_taste);
        List<String> dishes = new ArrayList<>();
        // Each poll rebuilds the list from the adapter and stops at the first pass that finds any
        // photo. The assertion below therefore also needs both photos to be in the adapter by that
        // pass.
        idleUntil(() -> {
            dishes.clear();
            MultiTypeListAdapter adapter = (MultiTypeListAdapter) taste.getAdapter();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                ListItem item = adapter.get(i);
                if (item instanceof SnapPhotoListItem) {
                    dishes.add(((SnapPhotoListItem) item).model.DishName);
                }
            }
            return !dishes.isEmpty();
        });
        assertEquals(List.of("Egg Tart", "Har Gow"), dishes);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void enlargedPhotoIsLikedAndCommented() throws Exception {
        // putParcelableArrayListExtra takes an ArrayList, so the one-photo list is copied into
        // one; position 0 selects that photo.
        ArrayList<PhotoModel> photos = new ArrayList<>(List.of(harGow()));
        Intent intent = new Intent(app, EnlargeActivity.class);
        intent.putParcelableArrayListExtra("photos", photos);
        intent.putExtra("position", 0);
        EnlargeActivity enlarge = Robolectric.buildActivity(EnlargeActivity.class, intent).setup().get();
        // The like button is looked up on every poll until the viewer has created it.
        idleUntil(() -> enlarge.findViewById(R.id.likeBtn) != null);
        enlarge.findViewById(R.id.likeBtn).performClick();
        Map<String, Object> photo = (Map<String, Object>) stub.server.table("snap_photos").get("301");
        // The server's row for photo 301 must come to list the signed-in user in likedBy.
        idleUntil(() -> ((List<Object>) photo.get("likedBy")).contains("amy"));

        Intent comment = new Intent(app, EnlargedCommentActivity.class);
        // The comment screen is opened separately with only the photo id as its input.
        comment.putExtra("SnapPhotoId", "301");
        EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, comment).setup().get();
        ((EditText) comments.findViewById(R.id.enlarged_comment_edittext)).setText("So fresh");
        comments.findViewById(R.id.enlarged_comment_send_btn).performClick();
        // getOrDefault with an empty list lets the poll run before the photo has any comment
        // entry.
        idleUntil(() -> !((List<?>) stub.server.table("snap_comments").getOrDefault("301", List.of())).isEmpty());
        Map<String, Object> posted = ((List<Map<String, Object>>) stub.server.table("snap_comments").get("301")).get(0);
        // The first stored comment must carry the typed text as body and the signed-in user as
        // author.
        assertEquals(List.of("So fresh", "amy"), List.of(posted.get("body"), posted.get("author")));
    }
}
