/*
 * Exercises the photo viewer and its side screens under Robolectric against the stub server:
 * rating, sharing and deleting one's own photo, moving on to the next photo after a delete,
 * reporting another user's photo, listing likers and comments, showing a friend tag as a link,
 * retrying a failed comment load, counting refused comments, and the blank picture for a friend
 * without one. Each test signs a user in on both the server and the client, builds an activity
 * from an intent, waits with idleUntil for the server's answers, and lays lists out before reading
 * view holders. The helpers read adapters by item type, so header and footer rows are skipped.
 */
package com.norvitix.snap.activity.enlarge;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.enlarge.comment.CommentListitem;
import com.norvitix.snap.activity.enlarge.comment.CommentLoadMoreListitem;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamActivity;
import com.norvitix.snap.activity.enlarge.spam.listitems.SimpleSpamListItem;
import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.home.following.UsernameTagClickableSpan;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.stubserver.SnapApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FriendListDatabase;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.UserPrefs;

/** The photo viewer's actions against the stub server: the seeded photo 301 is foodie_hk's Har Gow. */
@RunWith(RobolectricTestRunner.class)
public class EnlargeSnapTest {
    /**
     * The application serves as context for the intents, the auth save, the package manager shadow
     * and the friend database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests reach the stub through stub.server, both to seed tables and to check what the client
     * sent.
     */
    @Rule public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // signIn reads snapUserId from the server's user entry, so a test can sign in only as a
        // user added here or one the stub already holds.
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        // The living cities as the splash keeps them.
        stub.livingCities();
    }

    /**
     * Sign-in needs both sides to agree: the server's legacy-token table maps the token to the
     * user name, and the client stores that same token, the non-guest flag and both user ids.
     */
    private void signIn(String user) {
        stub.server.table("snap_legacy_tokens").put("token-" + user, user);
        OpenSnapAuth.setLegacyAuthToken("token-" + user);
        OpenSnapAuth.setGuest(false);
        // saveAuth runs after both setters, so the stored auth holds the token and the non-guest
        // flag together.
        OpenSnapAuth.saveAuth(app);
        UserPrefs.setSsoUserId("snap-sso-" + user);
        // String.valueOf turns whatever type the table stores for snapUserId into the string the
        // prefs take.
        UserPrefs.setUserId(String.valueOf(SnapApi.user(stub.server, user).get("snapUserId")));
    }

    /** Photo 301 opened from a list, once its detail (liked by 3) has come in. */
    private EnlargeActivity openHarGow() throws Exception {
        // Only the id and the author name are set; the rest of the photo comes from the server,
        // and the like text becoming visible is taken as the sign that this answer has arrived.
        PhotoModel photo = new PhotoModel();
        photo.SnapPhotoId = "301";
        photo.Author = new UserModel();
        photo.Author.Username = "foodie_hk";
        Intent intent = new Intent(app, EnlargeActivity.class);
        intent.putParcelableArrayListExtra("photos", new ArrayList<>(List.of(photo)));
        EnlargeActivity enlarge = Robolectric.buildActivity(EnlargeActivity.class, intent).setup().get();
        // findViewById can return null before the view exists, hence the null check before reading
        // visibility.
        idleUntil(() -> enlarge.findViewById(R.id.textViewLike) != null
                && enlarge.findViewById(R.id.textViewLike).getVisibility() == View.VISIBLE);
        return enlarge;
    }

    /**
     * Sends a down and an up with the same timestamp at (x, 1) and no move events between them, so
     * the view receives a tap at horizontal position x.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Returns null while the list is absent or the position has no view holder yet, which lets
     * idleUntil poll until the row appears.
     */
    private static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        return list == null ? null : list.findViewHolderForAdapterPosition(position);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ownPhotoIsRatedSharedAndDeleted() throws Exception {
        // Signs in as the photo's author, so the own-photo actions of rating, sharing and deleting
        // apply.
        signIn("foodie_hk");
        EnlargeActivity enlarge = openHarGow();
        // The server's row is polled below for the ratings key that the rating adds.
        Map<String, Object> photo = (Map<String, Object>) stub.server.table("snap_photos").get("301");

        SnapServerRule.pick(enlarge, R.id.action_rate);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        View stars = rating.findViewById(R.id.rating_bar);
        // Tapping one pixel in from the right edge selects the top star: a width of 240 gives x
        // 239, and Math.max keeps x at 1 if the width is still 0; the server then records 5 for
        // the rater.
        tap(stars, Math.max(1, stars.getWidth() - 1));
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> photo.containsKey("ratings"));
        assertEquals(Map.of("foodie_hk", 5), photo.get("ratings"));

        // Share to a chat app: the photo's link goes with the text.
        ComponentName chat = new ComponentName("org.chat", "org.chat.Send");
        // Registering one activity with a text/plain ACTION_SEND filter gives the share dialog a
        // single target, so row 0 below is that chat app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, send);
        // Share first opens the app's own share dialog activity; the chat intent is only started
        // from inside that dialog.
        SnapServerRule.pick(enlarge, R.id.action_share);
        Intent share = shadowOf(enlarge).getNextStartedActivity();
        assertEquals(OpenSnapShareDialog.class.getName(), share.getComponent().getClassName());
        OpenSnapShareDialog dialog = Robolectric.buildActivity(OpenSnapShareDialog.class, share).setup().get();
        // Idling lets the dialog fill its list before row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        row(dialog, R.id.share_list, 0).itemView.performClick();
        Intent sent = shadowOf(dialog).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertEquals("/photo/301", sent.getBundleExtra("shareObject").getString("link"));

        // Delete asks for confirmation, and only the positive button goes ahead; the viewer
        // finishing and the row leaving the server are both checked.
        SnapServerRule.pick(enlarge, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(enlarge::isFinishing);
        assertFalse(stub.server.table("snap_photos").containsKey("301"));
    }

    @Test
    public void deletingAPhotoShowsTheNextOne() throws Exception {
        // With three photos passed in, deleting the shown first one should leave the pager with
        // two pages and the current page on 302.
        signIn("foodie_hk");
        // Her three photos opened from a list at the first: Har Gow, Roast Goose, Egg Tart.
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String id : List.of("301", "302", "303")) {
            PhotoModel photo = new PhotoModel();
            photo.SnapPhotoId = id;
            photo.Author = new UserModel();
            photo.Author.Username = "foodie_hk";
            photos.add(photo);
        }
        Intent intent = new Intent(app, EnlargeActivity.class);
        intent.putParcelableArrayListExtra("photos", photos);
        EnlargeActivity enlarge = Robolectric.buildActivity(EnlargeActivity.class, intent).setup().get();
        idleUntil(() -> enlarge.findViewById(R.id.textViewLike) != null
                && enlarge.findViewById(R.id.textViewLike).getVisibility() == View.VISIBLE);

        SnapServerRule.pick(enlarge, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = enlarge.findViewById(R.id.pager);
        // Both conditions are awaited together because the server deletion and the pager update
        // may finish at different times.
        idleUntil(() -> !stub.server.table("snap_photos").containsKey("301") && pager.getAdapter().getCount() == 2);
        // Asks the pager adapter for the fragment at the current item in order to read the photo
        // it holds.
        EnlargeContentContainerFragment shown = (EnlargeContentContainerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertEquals("302", shown.getPhoto().SnapPhotoId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void othersPhotoIsReportedWithAReason() throws Exception {
        // Signs in as a user other than the author, so the report action is the one taken.
        signIn("amy");
        EnlargeActivity enlarge = openHarGow();
        // Report opens a separate activity, which is built from the recorded intent.
        SnapServerRule.pick(enlarge, R.id.action_report);
        ReportSpamActivity report = Robolectric.buildActivity(ReportSpamActivity.class,
                shadowOf(enlarge).getNextStartedActivity()).setup().get();
        // Reasons 1 to 3, then the row for a reason of one's own.
        idleUntil(() -> row(report, R.id.listView, 3) != null);
        ((SimpleSpamListItem.ViewHolder) row(report, R.id.listView, 1)).checkBox.performClick();
        // Row 3 is looked up again after the checkbox click rather than reused, since the click
        // may change the list.
        idleUntil(() -> row(report, R.id.listView, 3) != null);
        // Row 3 is the own-reason row; clicking it is followed by the text being typed into the
        // reason box.
        row(report, R.id.listView, 3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) report.findViewById(R.id.editTextReason)).setText("Not from this restaurant");
        // The first confirm is followed by a wait for the list and then a second confirm; only
        // after that does the test wait for the feedback row.
        shadowOf(report).clickMenuItem(R.id.action_confirm);
        idleUntil(() -> row(report, R.id.listView, 3) != null);
        shadowOf(report).clickMenuItem(R.id.action_confirm);
        idleUntil(() -> !stub.server.table("snap_feedback").isEmpty());
        Map<String, Object> sent = (Map<String, Object>) stub.server.table("snap_feedback").get("1");
        // The checkbox at row 1 is reason 2, since reasons 1 to 3 sit at rows 0 to 2; the stored
        // reason id is the string "2" while the photo id is the integer 301, so the expected list
        // mixes types.
        assertEquals(List.of("amy", 301, "2", "Not from this restaurant"),
                List.of(sent.get("reporter"), sent.get("photoId"), sent.get("reasonId"), sent.get("customReason")));
    }

    @Test
    public void likersAndCommentsAreListed() throws Exception {
        signIn("amy");
        // The like count travels as a string extra; the three likers fan0 to fan2 are not added by
        // this test, so they come from the server's own data.
        Intent liked = new Intent(app, EnlargeLikedActivity.class).putExtra("snapPhotoId", "301").putExtra("likeCount", "3");
        EnlargeLikedActivity likers = Robolectric.buildActivity(EnlargeLikedActivity.class, liked).setup().get();
        assertListed(List.of("fan0", "fan1", "fan2"), likers, R.id.listView, FindUserListItem.class, item -> item.user.Username);

        // Wrapping the map in a LinkedHashMap gives the server a mutable row; the author field
        // holds only a name, which the client exposes as commentUser.Username.
        Map<String, Object> comment = new LinkedHashMap<>(Map.of("photoCommentId", "301-1", "body", "Best in town",
                "status", "1", "submitTime", "2026-01-01T12:00:00", "timeStamp", "1", "author", "noodle_tw"));
        // put replaces whatever comments the server held for 301 with this single one.
        stub.server.table("snap_comments").put("301", new ArrayList<>(List.of(comment)));
        Intent intent = new Intent(app, EnlargedCommentActivity.class).putExtra("SnapPhotoId", "301");
        EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().get();
        assertListed(List.of("noodle_tw: Best in town"), comments, R.id.enlarged_comment_listview, CommentListitem.class,
                item -> item.commentModel.commentUser.Username + ": " + item.commentModel.body);
    }

    @Test
    public void commentThatStartsWithATaggedFriendShowsTheFriendsNameAsALink() throws Exception {
        signIn("amy");
        Map<String, Object> amy = SnapApi.user(stub.server, "amy");
        // The tag ties the signed-in user's ids to the shown name; the body starts with that sso
        // id in braces, which the client turns into the name.
        Map<String, Object> tag = Map.of("ssoUserId", amy.get("ssoUserId"), "snapUserId", String.valueOf(amy.get("snapUserId")),
                "userName", "amy");
        Map<String, Object> comment = new LinkedHashMap<>(Map.of("photoCommentId", "301-1", "body", "{" + amy.get("ssoUserId") + "} try these",
                "status", "1", "submitTime", "2026-01-01T12:00:00", "timeStamp", "1", "author", "noodle_tw",
                "friendTagListing", List.of(tag)));
        stub.server.table("snap_comments").put("301", new ArrayList<>(List.of(comment)));
        Intent intent = new Intent(app, EnlargedCommentActivity.class).putExtra("SnapPhotoId", "301");
        EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().get();
        // By the time it reaches the model, the body has its braced id already replaced by the
        // name.
        assertListed(List.of("noodle_tw: amy try these"), comments, R.id.enlarged_comment_listview, CommentListitem.class,
                item -> item.commentModel.commentUser.Username + ": " + item.commentModel.body);

        RecyclerView list = comments.findViewById(R.id.enlarged_comment_listview);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // Stays -1 if no row matches; when several rows match, the last one wins.
        int row = -1;
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof CommentListitem && "amy try these".equals(((CommentListitem) adapter.get(i)).commentModel.body)) {
                row = i;
            }
        }
        // Scrolling and laying out give the row a view holder before its label is read.
        list.scrollToPosition(row);
        SnapServerRule.layOut(list);
        Spanned shown = (Spanned) ((CommentListitem.ViewHolder) list.findViewHolderForAdapterPosition(row)).contentLabel.getText();
        // The label puts the author's name before the body, separated by a space and without the
        // colon the model check used.
        assertEquals("noodle_tw amy try these", shown.toString());
        List<String> links = new ArrayList<>();
        // Collects the text under each username span; the assert expects the author first and the
        // tagged friend second, both as links.
        for (UsernameTagClickableSpan link : shown.getSpans(0, shown.length(), UsernameTagClickableSpan.class)) {
            links.add(shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());
        }
        assertEquals(List.of("noodle_tw", "amy"), links);
    }

    @Test
    public void commentsThatFailedToOpenComeOnRetry() throws Exception {
        signIn("amy");
        Map<String, Object> comment = new LinkedHashMap<>(Map.of("photoCommentId", "301-1", "body", "Best in town",
                "status", "1", "submitTime", "2026-01-01T12:00:00", "timeStamp", "1", "author", "noodle_tw"));
        stub.server.table("snap_comments").put("301", new ArrayList<>(List.of(comment)));
        // Offline while the comments open: the retry row shows.
        System.setProperty("snap.serverUrl", "http://127.0.0.1:1");
        Intent intent = new Intent(app, EnlargedCommentActivity.class).putExtra("SnapPhotoId", "301");
        EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.enlarged_comment_listview);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        idleUntil(() -> adapter.getDataCount() > 0 && adapter.get(0) instanceof CommentLoadMoreListitem);

        // Back online, a tap on retry brings them.
        System.setProperty("snap.serverUrl", stub.server.baseUrl());
        // The stub's address is restored before the retry; layout gives the retry item a view
        // holder so its button exists.
        SnapServerRule.layOut(list);
        ((CommentLoadMoreListitem) adapter.get(0)).currentViewHolder.retryButton.performClick();
        assertListed(List.of("noodle_tw: Best in town"), comments, R.id.enlarged_comment_listview, CommentListitem.class,
                item -> item.commentModel.commentUser.Username + ": " + item.commentModel.body);
    }

    @Test
    public void refusedCommentsAreListedOnceEach() throws Exception {
        signIn("amy");
        Intent intent = new Intent(app, EnlargedCommentActivity.class).putExtra("SnapPhotoId", "301");
        EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().get();
        // Idling once lets the initial load finish before the photo is removed from the server.
        shadowOf(Looper.getMainLooper()).idle();
        // The photo is deleted meanwhile: the server refuses both comments, which stay for retry.
        stub.server.table("snap_photos").remove("301");
        EditText box = comments.findViewById(R.id.enlarged_comment_edittext);
        RecyclerView list = comments.findViewById(R.id.enlarged_comment_listview);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // Each send is awaited before the next one starts, so the two cannot overlap; afterwards
        // each text must appear exactly once among the refused rows.
        for (String text : List.of("Nice", "Great")) {
            box.setText(text);
            comments.findViewById(R.id.enlarged_comment_send_btn).performClick();
            idleUntil(() -> refused(adapter, text) > 0);
        }
        // refused returns long, so List.of boxes the counts as Long; 1L for each text means no
        // duplicated rows.
        assertEquals(List.of(1L, 1L), List.of(refused(adapter, "Nice"), refused(adapter, "Great")));
    }

    @Test
    public void aFriendWithoutAPictureIsSuggestedWithTheBlankPicture() throws Exception {
        signIn("amy");
        // Two friends kept on the device: sam has a picture, samuel none.
        FriendListDatabase friends = FriendListDatabase.getInstance(app);
        // sam's picture is a resource URI pointing at a drawable in the app, and samuel's is
        // empty.
        friends.insertUsers(new ArrayList<>(List.of(friend("sam", "android.resource://com.norvitix.snap/" + R.drawable.a_common_tick),
                friend("samuel", ""))), 0);
        // Clearing the friends in finally keeps them out of the database for later tests even when
        // an assert fails.
        try {
            Intent intent = new Intent(app, EnlargedCommentActivity.class).putExtra("SnapPhotoId", "301");
            EnlargedCommentActivity comments = Robolectric.buildActivity(EnlargedCommentActivity.class, intent).setup().get();
            RecyclerView suggested = comments.findViewById(R.id.tag_user_suggest_listview);
            EditText box = comments.findViewById(R.id.enlarged_comment_edittext);
            // Typing @sam brings up the suggestion list, whose first row the avatar helper reads.
            box.append("@sam");
            // The image loader decodes on its own threads and hands its pictures over in batches
            // every 200 ms.
            for (int i = 0; i < 1500 && shadowOf(avatar(suggested)).getCreatedFromResId() != -1; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            assertEquals(-1, shadowOf(avatar(suggested)).getCreatedFromResId());
            // One more letter leaves samuel alone, in the row that showed sam.
            box.append("u");
            // One more letter narrows the list; idling a second of looper time lets it update
            // before the layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            SnapServerRule.layOut(suggested);
            TextView name = suggested.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_username);
            assertEquals("samuel", name.getText().toString());
            // The row that had just shown sam's loaded picture must switch to the blank
            // placeholder rather than keep the old drawable.
            assertEquals(R.drawable.placeholder_profile_photo_blank, shadowOf(avatar(suggested)).getCreatedFromResId());
        } finally {
            friends.clearUsers();
        }
    }

    private static UserModel friend(String name, String picture) {
        UserModel user = new UserModel();
        user.Username = name;
        // The SSO id uses the same prefix that signIn gives the client.
        user.SSOUserId = "snap-sso-" + name;
        user.AvatarPhoto = picture;
        return user;
    }

    /** The picture in the first row of the suggested friends. */
    private static Drawable avatar(RecyclerView suggested) {
        // Layout runs first so position 0 has a view holder; it is repeated on every call because
        // the row can be rebound between polls.
        SnapServerRule.layOut(suggested);
        return ((AvatarView) suggested.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_pic)).getAvatarImageView().getDrawable();
    }

    /** The rows of a comment with this text that the server refused (shown for retry). */
    private static long refused(MultiTypeListAdapter adapter, String text) {
        // The rows are counted, not just found, so a duplicated refused comment shows up as a
        // count above 1; only rows with loadStatus 2 are counted.
        long rows = 0;
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof CommentListitem && text.equals(((CommentListitem) adapter.get(i)).commentModel.body)
                    && ((CommentListitem) adapter.get(i)).commentModel.loadStatus == 2) {
                rows++;
            }
        }
        return rows;
    }

    /** Waits until the rows of one kind in a list show (at least) the expected texts. */
    private static <T> void assertListed(List<String> expected, Activity activity, int listId, Class<T> kind,
            Function<T, String> shown) throws Exception {
        // found is cleared and rebuilt on each poll, so entries from an earlier check never count.
        List<String> found = new ArrayList<>();
        idleUntil(() -> {
            found.clear();
            MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                if (kind.isInstance(adapter.get(i))) {
                    found.add(shown.apply(kind.cast(adapter.get(i))));
                }
            }
            // containsAll means extra rows do no harm and order does not matter; the wait ends
            // once every expected text is present.
            return found.containsAll(expected);
        });
    }
}
