package unnamed;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.HashMap;

/**
 * Bookmark states of photos by SnapPhotoId. The screens are told of each change at once by the
 * local broadcast "broadcast_bookmark_photo" ("id", "bookmarked"); a failed request sends the
 * state back. A guest's bookmarks stay local.
 */
public class BookmarkCache {

    private static BookmarkCache instance;

    private HashMap<String, Boolean> bookmarks = new HashMap<>();

    private BookmarkCache() {
    }

    public static synchronized BookmarkCache getInstance() {
        if (instance == null)
            instance = new BookmarkCache();
        return instance;
    }

    public HashMap<String, Boolean> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(HashMap<String, Boolean> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Null when nothing is known of the photo here.
     */
    public Boolean getBookmarkState(String snapPhotoId) {
        return bookmarks.get(snapPhotoId);
    }

    /**
     * Applies the photo's isBookmarked: kept here, told to the screens and, for a signed-in
     * user, sent to the server.
     */
    public void saveBookmark(final Context context, final PhotoModel photo) {
        final String id = photo.SnapPhotoId;
        final boolean bookmarked = photo.isBookmarked;
        if (OpenSnapAuth.isGuest()) {
            if (bookmarked)
                bookmarks.put(id, true);
            else
                bookmarks.remove(id);
            LoginLauncher.setSessionChanged(context, true);
            broadcast(context, id, bookmarked);
            return;
        }

        bookmarks.put(id, bookmarked);
        broadcast(context, id, bookmarked);
        SnapApiClient.getInstance().bookmarkPhoto(context, id, bookmarked, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Object model) {
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Object model) {
                bookmarks.put(id, !bookmarked);
                photo.isBookmarked = !bookmarked;
                broadcast(context, id, !bookmarked);
            }
        });
    }

    private static void broadcast(Context context, String id, boolean bookmarked) {
        Intent intent = new Intent("broadcast_bookmark_photo");
        intent.putExtra("id", id);
        intent.putExtra("bookmarked", bookmarked);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
