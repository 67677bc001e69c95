/*
 * Runs a user's profile screen under Robolectric against the SnapServerRule server, seeding users,
 * bookmarks and follows in its tables and then reading them back to check what the app wrote. The
 * profile is built from an intent through open, or reached from the main screen through
 * SnapServerRule. Waits go through idleUntil or shown, which pump the main looper until a view or
 * list holds data. The photo tests drive the pick-then-edit round trip by hand. The profile's
 * started-for-result intents are taken from its shadow, the edit screen is built from one, and its
 * result is handed back with receiveResult.
 */
package com.norvitix.snap.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.bookmarks.BookmarksRestaurantFragment;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.editPhoto.ProfileEditPhotoActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.latest.ProfileLatestFragment;
import com.norvitix.snap.activity.profile.restaurant.ProfileRestaurantFragment;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.AllPhotosFragment;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.stubserver.SnapApi;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.UserPrefs;

/** A user's profile, opened as the drawer (own) or a list of users (another's) opens it, shows what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSnapTest {
    /**
     * The Robolectric application, used to build intents, find the cache directory and grant
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule's server is seeded before a screen opens and read afterwards to see what the app
     * sent.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();

    /**
     * Pumps the main looper in 16 ms steps and sleeps 10 ms of real time between steps. This goes
     * on until done holds or 1500 rounds pass, which is about 24 s of looper time and at least 15
     * s of wall time. The sleep gives work on other threads time to post back between rounds.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            // A frame's time passes too, so screens lay out what changed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        // Checks again after the loop, so a condition met on the very last round still passes, and
        // any other outcome fails.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signs amy in and keeps the living cities as the splash does. */
    private void signIn() throws InterruptedException {
        stub.logIn("amy");
        stub.cityList();
    }

    private ProfileActivity open(String ssoUserId, String snapUserId, String username) {
        // The three extras name whose profile to show, and setup runs create, start and resume
        // before returning.
        Intent intent = new Intent(app, ProfileActivity.class);
        intent.putExtra("sso_user_id", ssoUserId);
        intent.putExtra("snap_user_id", snapUserId);
        intent.putExtra("user_name", username);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** What a tab's (or list screen's) list shows, once it shows something. */
    @SuppressWarnings("unchecked")
    private static <T> List<String> shown(FragmentManager tabs, Class<? extends OpenSnapRecyclerViewFragment> tab, Class<T> type,
            Function<T, String> text) throws InterruptedException {
        // The snapshot is rebuilt on every poll: it is cleared, then filled from every fragment of
        // class tab in the manager, keeping only adapter items of class type mapped through text.
        // The first non-empty snapshot is returned.
        List<String> shown = new ArrayList<>();
        idleUntil(() -> {
            shown.clear();
            for (Fragment f : tabs.getFragments()) {
                // The isInstance test sits in the loop condition, so fragments of other classes
                // skip the cast and add nothing.
                for (int i = 0; tab.isInstance(f) && i < ((OpenSnapRecyclerViewFragment) f).mAdapter.getDataCount(); i++) {
                    Object item = ((OpenSnapRecyclerViewFragment) f).mAdapter.get(i);
                    // Rows of any other class, such as headers, are skipped.
                    if (type.isInstance(item)) {
                        shown.add(text.apply((T) item));
                    }
                }
            }
            return !shown.isEmpty();
        });
        return shown;
    }

    @Test
    public void ownProfileShowsNameAndBio() throws Exception {
        // addUser returns the user's record, so the bio is set on what the server will hand back.
        // The newline in it is expected to show as a space on screen.
        SnapApi.addUser(stub.server, "amy", "secret", "HK").put("bio", "Dim sum\nevery Sunday");
        signIn();
        // Own profile: the ids and name are the ones sign-in saved in UserPrefs.
        ProfileActivity profile = open(UserPrefs.getSsoUserId(), UserPrefs.getUserId(), UserPrefs.getName());

        TextView bio = profile.findViewById(R.id.textview_bio);
        // The bio arrives from a server call, so this waits until the view is filled.
        idleUntil(() -> bio.getText().length() > 0);
        assertEquals("Dim sum every Sunday", bio.getText().toString());
        assertEquals("amy", ((TextView) profile.findViewById(R.id.textview_username)).getText().toString());
    }

    @Test
    public void anotherUsersProfileShowsHisAlbumBookmarksBioAndFollowersAndFollowsHim() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // Reads foodie_hk's record from the server; its ids are passed to open below.
        Map<String, Object> foodie = SnapApi.user(stub.server, "foodie_hk");
        foodie.put("bio", "Dim sum daily");
        // Bookmarks map a user name to a list of ids. With id 3, the bookmarks group below lists
        // Yong Kang Beef Noodles.
        stub.server.table("snap_poi_bookmarks").put("foodie_hk", List.of(3));
        signIn();
        // String.valueOf turns whatever type the record holds into the string extra.
        ProfileActivity profile = open((String) foodie.get("ssoUserId"), String.valueOf(foodie.get("snapUserId")), "foodie_hk");
        // The tabs live in ProfileFragment's child manager, which is the manager shown searches.
        FragmentManager tabs = profile.getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG).getChildFragmentManager();

        assertEquals(List.of("Lin Heung Tea House", "Kam's Roast Goose"),
                shown(tabs, ProfileRestaurantFragment.class, RestaurantPhotoListItem.class, item -> item.restaurant.Name));
        assertEquals(List.of("Egg Tart", "Roast Goose", "Har Gow"),
                shown(tabs, ProfileLatestFragment.class, SnapPhotoListItem.class, item -> item.model.DishName));

        // His bookmarks group, then his bio in full.
        profile.findViewById(R.id.btn_profile_bookmark).performClick();
        // After the bookmark button is clicked, a BookmarksRestaurantFragment is among the child
        // fragments.
        assertEquals(List.of("Yong Kang Beef Noodles"),
                shown(tabs, BookmarksRestaurantFragment.class, RestaurantPhotoListItem.class, item -> item.restaurant.Name));

        TextView bio = profile.findViewById(R.id.textview_bio);
        idleUntil(() -> bio.getText().length() > 0);
        // Tapping the bio opens its full text; one idle lets that view show before it is read.
        bio.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dim sum daily", ((TextView) profile.findViewById(R.id.profile_bio_detail_tv_id)).getText().toString());
        // Back leaves the bio detail before the follow steps.
        profile.onBackPressed();

        // Follow from the toolbar, then the follow group lists amy among his followers.
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // The follow item exists only once the toolbar menu is built, so this waits before acting
        // on it.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.item_profile_follow) != null);
        toolbar.getMenu().performIdentifierAction(R.id.item_profile_follow, 0);
        // snap_follows maps a follower to the names they follow. getOrDefault gives an empty list
        // while amy has no entry yet.
        idleUntil(() -> ((List<?>) stub.server.table("snap_follows").getOrDefault("amy", List.of())).contains("foodie_hk"));
        // The follow group's button brings up the followers tab read below.
        profile.findViewById(R.id.btn_profile_follow).performClick();
        assertEquals(List.of("amy"), shown(tabs, ProfileFollowerFragment.class, FindUserListItem.class, item -> item.user.Username));

        // The same item run a second time unfollows. The plain get works because amy's entry
        // exists after the follow above.
        toolbar.getMenu().performIdentifierAction(R.id.item_profile_follow, 0);
        idleUntil(() -> ((List<?>) stub.server.table("snap_follows").get("amy")).isEmpty());
    }

    /** Taps the avatar or cover, picks the picture from the album, and takes the edit screen's crop (Done) back. */
    /** amy signed in, with the picture in her album, on her own profile. */
    private ProfileActivity ownProfile(File picture) throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        signIn();
        // The read permission and a real 400x300 PNG are in place before the profile opens, so the
        // album pick can load the file. PNG ignores the quality of 100.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProfileActivity profile = open(UserPrefs.getSsoUserId(), UserPrefs.getUserId(), UserPrefs.getName());
        // One idle lets the profile's first posted work run before the caller taps.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private static void editPhoto(ProfileActivity profile, int view, File picture) throws InterruptedException {
        // A plain edit, with no recreation of the edit screen.
        editPhoto(profile, view, picture, false);
    }

    /** As above; turned: the edit screen turns (is made again) before Done is tapped. */
    private static void editPhoto(ProfileActivity profile, int view, File picture, boolean turned) throws InterruptedException {
        // Tapping the avatar or cover opens a chooser dialog, and its first row starts the album
        // pick.
        profile.findViewById(view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The pick activity is never run. Its result is supplied as the picture's file URI, which
        // makes the profile start the edit screen for result.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent editing = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The edit screen is built from the profile's own intent, so it gets the same extras.
        ActivityController<ProfileEditPhotoActivity> screen = Robolectric.buildActivity(ProfileEditPhotoActivity.class, editing).setup();
        // Runs 50 rounds of idle plus a 10 ms sleep, about 0.5 s, so the picture loads. When
        // turned is set, the screen is recreated at round 50 and given 50 more rounds.
        for (int i = 0; i < (turned ? 100 : 50); i++) {
            if (i == 50) {
                // The picture is in; the screen turns.
                screen.recreate();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ProfileEditPhotoActivity edit = screen.get();
        // Done is tapped on whichever instance the controller now holds, which is the recreated
        // one when turned is set.
        shadowOf(edit).clickMenuItem(R.id.done);
        idleUntil(edit::isFinishing);
        // The edit screen's result code and intent go back to the profile, which then uploads.
        shadowOf(profile).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void ownAvatarAndCoverPickedFromTheAlbumAreCroppedAndUploaded() throws Exception {
        // The same file serves as both avatar and cover.
        File picture = new File(app.getCacheDir(), "me.png");
        ProfileActivity profile = ownProfile(picture);

        editPhoto(profile, R.id.imageview_avatar, picture);
        // The avatar is the first upload and the cover the second, hence -1 and -2 in the expected
        // URLs.
        idleUntil(() -> "/avatar/amy-1.png".equals(UserPrefs.getAvatarUrl()));
        editPhoto(profile, R.id.imageview_cover_photo, picture);
        idleUntil(() -> "/cover/amy-2.png".equals(UserPrefs.getCoverPhotoUrl()));
        assertEquals("/avatar/amy-1.png", SnapApi.user(stub.server, "amy").get("photoIcon"));
        assertEquals("/cover/amy-2.png", SnapApi.user(stub.server, "amy").get("coverPhoto"));
        // Every stored upload must decode as a bitmap of nonzero width, so what was sent is an
        // image.
        for (Object uploaded : stub.server.table("snap_user_images").values()) {
            assertTrue(BitmapFactory.decodeByteArray((byte[]) uploaded, 0, ((byte[]) uploaded).length).getWidth() > 0);
        }
    }

    @Test
    public void ownAvatarCroppedAfterTheEditScreenTurnsIsStillUploaded() throws Exception {
        File picture = new File(app.getCacheDir(), "me.png");
        ProfileActivity profile = ownProfile(picture);

        // With turned set, the crop taken after recreation must still upload under the first URL.
        editPhoto(profile, R.id.imageview_avatar, picture, true);
        idleUntil(() -> "/avatar/amy-1.png".equals(UserPrefs.getAvatarUrl()));
        assertEquals("/avatar/amy-1.png", SnapApi.user(stub.server, "amy").get("photoIcon"));
    }

    @Test
    public void aSwipePastOwnPhotoFromTheRestaurantsAlbumListsOwnPhotosAtThatRestaurant() throws Exception {
        // Sets foodie_hk's password before logIn signs in as that user.
        SnapApi.user(stub.server, "foodie_hk").put("password", "secret");
        stub.logIn("foodie_hk");
        stub.livingCities();
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        // Photo 302, the Roast Goose at Kam's Roast Goose, in the restaurants album.
        Intent album = SnapServerRule.swipePast(SnapServerRule.profile(main), "302", "foodie_hk");
        // The album intent from swipePast is built into AllPhotosActivity. Its title is the
        // restaurant, and its list is expected to hold only photo 302.
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, album).setup().get();
        assertEquals("Kam's Roast Goose", all.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("302"),
                shown(all.getSupportFragmentManager(), AllPhotosFragment.class, SnapPhotoListItem.class, item -> item.model.SnapPhotoId));
    }

    @Test
    public void anotherAppsReloadIsIgnoredAndAPhotoDeletedFromTheViewerReloadsTheProfile() throws Exception {
        SnapApi.user(stub.server, "foodie_hk").put("password", "secret");
        stub.logIn("foodie_hk");
        stub.livingCities();
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        // The profile reached from the main screen through SnapServerRule.
        ProfileActivity profile = SnapServerRule.profile(main);
        FragmentManager tabs = profile.getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG).getChildFragmentManager();
        assertEquals(List.of("Lin Heung Tea House", "Kam's Roast Goose"),
                shown(tabs, ProfileRestaurantFragment.class, RestaurantPhotoListItem.class, item -> item.restaurant.Name));

        // Another app sends the profile's reload action, with no photo id.
        app.sendBroadcast(new Intent(ProfileActivity.RELOAD_CONTENT));
        // Idling delivers the broadcast. The tab checks later still expect Lin Heung Tea House, so
        // a reload with no photo id is expected to leave the profile as it was.
        shadowOf(Looper.getMainLooper()).idle();

        // The Roast Goose, Kam's only photo, opened from the profile and deleted.
        View[] tile = {null};
        // tile is a one-element array so the lambda can set it. Each poll advances a frame so the
        // grid lays out its tiles.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return (tile[0] = SnapServerRule.photo(profile.getWindow().getDecorView(), "302")) != null;
        });
        tile[0].performClick();
        // The viewer is built from the intent the tile's click started.
        EnlargeActivity enlarge = Robolectric.buildActivity(EnlargeActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The title starts with the owner's name once the photo's data has loaded.
        idleUntil(() -> String.valueOf(enlarge.getSupportActionBar().getTitle()).startsWith("foodie_hk"));
        SnapServerRule.pick(enlarge, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first wait is for the server side of the delete. restaurants reads the tab once
        // without waiting, so idleUntil polls it until Kam's drops out after the reload.
        idleUntil(() -> !stub.server.table("snap_photos").containsKey("302"));
        idleUntil(() -> restaurants(tabs).equals(List.of("Lin Heung Tea House")));
        assertEquals(List.of("Egg Tart", "Har Gow"),
                shown(tabs, ProfileLatestFragment.class, SnapPhotoListItem.class, item -> item.model.DishName));
    }

    /** The restaurants the profile's restaurants tab lists now. */
    private static List<String> restaurants(FragmentManager tabs) {
        // Applies the same filter as shown, but as a single read that may come back empty, so it
        // can be polled for a list that shrinks.
        List<String> names = new ArrayList<>();
        for (Fragment f : tabs.getFragments()) {
            for (int i = 0; f instanceof ProfileRestaurantFragment && i < ((OpenSnapRecyclerViewFragment) f).mAdapter.getDataCount(); i++) {
                Object item = ((OpenSnapRecyclerViewFragment) f).mAdapter.get(i);
                if (item instanceof RestaurantPhotoListItem) {
                    names.add(((RestaurantPhotoListItem) item).restaurant.Name);
                }
            }
        }
        return names;
    }
}
