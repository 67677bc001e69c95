/*
 * Keeps locally written photo comments in the comment_cache table while they are sent to the
 * server, and builds styled text for showing comments. saveComment inserts a row with status 1 and
 * then calls postComment. The API callback in postComment either deletes the row on success or
 * sets its status to 2 on failure. Each of these steps sends a local broadcast named
 * broadcast_comment_photo carrying the photo id and a status of 1, 3 or 2. getComments reads the
 * stored rows back as PhotoCommentModel objects, and the two static builders turn such a model
 * into spannable username and comment text.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.UsernameTagClickableSpan;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.PostCommentApiModel;

import java.util.ArrayList;
import java.util.UUID;

public class CommentCache {
    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no other state,
     * since every method goes to the database through LocalDataManager.
     */
    private static CommentCache instance;

    public static CommentCache getInstance()
    {
        if (instance == null)
        {
            instance = new CommentCache();
        }
        return instance;
    }

    private CommentCache()
    {

    }

    /**
     * The update filter is only status=1, so pending rows of every photo move to status 2; any
     * exception is discarded.
     */
    public void markPendingAsFailed(Context context, int snapId)
    {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("status", "2");
                db.update("comment_cache", cv, "status=1", null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Writes the status as text into the row whose commentid matches; postComment uses this to set
     * 2 when posting fails. An unknown id matches no row, and nothing changes.
     */
    public void updateStatus(Context context, String commentId, int status)
    {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            try {
                ContentValues vals = new ContentValues();
                vals.put("status", "" + status);
                db.update("comment_cache", vals, "commentid=?", new String[]{"" + commentId});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the generated UUID string, or null when no writable database is available or the
     * insert or post throws.
     */
    public String saveComment(Context context, String snapId, String displayBody, String body, String userTagArraysBody)
    {
        String savedId = null;
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            try {
                ContentValues vals = new ContentValues();
                vals.put("comment", displayBody);
                vals.put("photoid", snapId);
                // Creation time is stored as epoch milliseconds in text form and comes back from
                // getComments as SubmitTime.
                vals.put("date", "" + System.currentTimeMillis());
                vals.put("status", "1");
                vals.put("json", userTagArraysBody);
                vals.put("updatedcomment", body);

                UUID uuid = UUID.randomUUID();
                String uuidString = uuid.toString();
                vals.put("commentid", uuid.toString());
                // The row is inserted before postComment runs so that its callbacks can find it by
                // commentid to delete or update it.
                db.insert("comment_cache", null, vals);

                postComment(context, snapId, body, uuidString, userTagArraysBody);

                savedId = uuidString;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return savedId;
    }

    /**
     * Rows with status '0' are left out; status is stored as text, so the filter compares against
     * a string.
     */
    public ArrayList<PhotoCommentModel> getComments(Context context,String snapPhotoId)
    {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM comment_cache where photoid = ? AND status != '0';",
                new String[]{String.valueOf(snapPhotoId)});

        ArrayList<PhotoCommentModel> comments = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                String localUUID = cursor.getString(cursor
                        .getColumnIndex("commentid"));
                // This value from the comment column becomes the model's body below.
                String photoId = cursor.getString(cursor
                        .getColumnIndex("comment"));
                String status = cursor.getString(cursor
                        .getColumnIndex("status"));
                String createdDate = cursor.getString(cursor
                        .getColumnIndex("date"));
                String displayArrays = cursor.getString(cursor
                        .getColumnIndex("json"));
                String updatedComment = cursor.getString(cursor.getColumnIndex("updatedcomment"));

                // Every cached comment is attributed to the signed-in user read from UserPrefs,
                // because the table stores no author.
                String username = UserPrefs.getName();
                String ssoUserId = UserPrefs.getSsoUserId();
                String snapUserId = UserPrefs.getUserId();
                UserModel userModel = new UserModel();
                userModel.Username = username;
                userModel.SSOUserId = ssoUserId;
                userModel.SnapUserId = snapUserId;
                userModel.AvatarPhoto = UserPrefs.getAvatarUrl();

                PhotoCommentModel comment = new PhotoCommentModel();
                comment.body = photoId;
                comment.SubmitTime = createdDate;
                comment.commentUser = userModel;
                // Status text must be numeric for parseInt; saveComment and updateStatus only
                // write numbers.
                comment.loadStatus = Integer.parseInt(status);
                comment.loadCommentId = localUUID;
                comment.userTagArraysBody = displayArrays;
                comment.updatedComment = updatedComment;
                comments.add(comment);

            } while (cursor.moveToNext());
        }

        // close the cursor
        cursor.close();

        return comments;
    }

    /**
     * Deletes the row with the given commentid; postComment calls this after a successful post.
     */
    public void removeComment(Context context,String loadCommentId)
    {
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            try {
                db.delete("comment_cache", "commentid=?",
                        new String[] {loadCommentId});
            } catch (Exception ex) {

            }
        }
    }

    public void clearComments(Context context)
    {
        // remove all
        SQLiteDatabase db = LocalDataManager.getInstance(context).getOpenHelper().getWritableDatabase();
        if (db != null) {
            try {
                // A null where clause deletes every row in comment_cache.
                db.delete("comment_cache", null, null);
            } catch (Exception ex) {

            }
        }
    }

    public void postComment(final  Context context,final String snapId,final String body,final String loadCommentId,final String userTagArraysBody)
    {
        // Status 1 announces the pending comment before the request starts.
        final Intent intent = new Intent("broadcast_comment_photo");
        intent.putExtra("snapPhotoId", snapId);
        intent.putExtra("status", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // The server receives the raw body and the tag data, not the display body; the fourth
        // argument is an empty string.
        SnapApiClient.getInstance().postPhotoComment(context, snapId, body, "", userTagArraysBody, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] responseBody, Object object) {
                handleSuccess(statusCode, responseFrom, responseBody, (PostCommentApiModel) object);
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception error, Object object) {
                handleFailure(statusCode, responseFrom, error, (PostCommentApiModel) object);
            }

            public void handleSuccess(int statusCode, int responseFrom, byte[] responseBody, PostCommentApiModel object) {
                // context is captured from postComment; when it is null the row and listeners are
                // left untouched.
                if (context == null)
                    return;

                // On success the local row is deleted rather than marked, and status 3 is
                // broadcast.
                removeComment(context,loadCommentId);
                Intent resultIntent = new Intent("broadcast_comment_photo");
                resultIntent.putExtra("snapPhotoId", snapId);
                resultIntent.putExtra("status", 3);
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);
            }

            public void handleFailure(int statusCode, int responseFrom, Exception error, PostCommentApiModel object) {
                if (context == null)
                    return;

                // On failure the row stays with status 2, so getComments still returns it.
                updateStatus(context, loadCommentId, 2);
                Intent resultIntent = new Intent("broadcast_comment_photo");
                resultIntent.putExtra("snapPhotoId", snapId);
                resultIntent.putExtra("status", 2);
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);
            }
        });
    }

    /**
     * Returns a builder holding only the username with a clickable span over it, or an empty
     * builder when the user or its name is null.
     */
    public static SpannableStringBuilder buildUsernameSpan(Context context,PhotoCommentModel model,String sourcePage)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        UsernameTagClickableSpan usernameTagClickableSpan = new UsernameTagClickableSpan(context, model.commentUser, false, sourcePage);
        ssb.clear();


        if (model != null && model.commentUser != null && model.commentUser.Username != null) {
            ssb.append(model.commentUser.Username);
            // The start is length minus name length, which is 0 after the clear, so the span
            // covers the whole name.
            ssb.setSpan(usernameTagClickableSpan , ssb.length() - model.commentUser.Username.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Uses updatedComment with tag tokens replaced only when body, updatedComment and a non-empty
     * friendTagUsers list are all present; otherwise it uses body, or returns an empty builder
     * when body is null.
     */
    public static SpannableStringBuilder buildCommentText(Context context,PhotoCommentModel model ,String sourcePage)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        TextAppearanceSpan titleSpan = new TextAppearanceSpan(context, R.style.TextAppearanceReviewBlack);
        if (model.body != null
                && model.updatedComment != null
                && model.friendTagUsers != null
                && model.friendTagUsers.size() > 0
                ) {
            String textWithTokens = model.updatedComment;
            // setting the span
            ssb = new SpannableStringBuilder(model.updatedComment);
            // The text appearance span is applied to the whole tokenised text before any
            // replacement.
            ssb.setSpan(titleSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            for (int i = 0 ; i < model.friendTagUsers.size();i++)
            {
                UserModel userTagInfo = model.friendTagUsers.get(i);
                if (!userTagInfo.SSOUserId.isEmpty()
                        && !userTagInfo.Username.isEmpty()) {
                    // Only the first occurrence of each user's id is looked up, and it counts as a
                    // tag only when the character before it is '{'.
                    int tokenIdx = textWithTokens.indexOf(userTagInfo.SSOUserId);
                    if (tokenIdx > -1) {

                        char tokenType = textWithTokens.charAt(tokenIdx - 1);
                        // user tag
                        if (tokenType == '{') {
                            // Replaces the brace, the id and the one character after it with the
                            // username. Example: text "hi {abc} ok", id "abc", name "Ann" gives
                            // tokenIdx 4, so the range 3 to 8 is "{abc}" and the result is "hi Ann
                            // ok".
                            ssb.replace(tokenIdx - 1, tokenIdx + 1 + userTagInfo.SSOUserId.length(), userTagInfo.Username);
                            // The plain copy is refreshed so later indexOf calls give positions in
                            // the edited builder.
                            textWithTokens = ssb.toString();

                            UsernameTagClickableSpan usernameTagClickableSpan = new UsernameTagClickableSpan(context, userTagInfo, false, sourcePage);
                            // The clickable span covers just the inserted name, 3 to 6 in the
                            // example above.
                            ssb.setSpan(usernameTagClickableSpan, tokenIdx - 1, tokenIdx - 1 + userTagInfo.Username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }

        } else if (model.body != null) {
            ssb.append(model.body);
            // Since the builder was empty, the style covers the whole body.
            ssb.setSpan(titleSpan, ssb.length() - model.body.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

}
