package unnamed;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;

/**
 * Bookmark states of editor's picks by id. The screens are told of each change at once by the
 * local broadcast "broadcast_bookmark_editorPick" ("id", "bookmarked"); a failed request sends the
 * state back. A guest's bookmarks stay local and are capped at BOOKMARK_LIMIT.
 */
public class BookmarkManager {

    private static final int BOOKMARK_LIMIT = 3;

    private static BookmarkManager instance;

    private HashMap<Long, Boolean> bookmarks = new HashMap<>();

    private BookmarkManager() {
    }

    public static synchronized BookmarkManager getInstance() {
        if (instance == null)
            instance = new BookmarkManager();
        return instance;
    }

    /**
     * True when a guest already has BOOKMARK_LIMIT bookmarks.
     */
    public boolean isLimitReached() {
        return OpenSnapAuth.isGuest() && bookmarks.size() >= BOOKMARK_LIMIT;
    }

    /**
     * Null when nothing is known of the pick here.
     */
    public Boolean getBookmarkStatus(TopicSummaryModel model) {
        return bookmarks.get(model.id);
    }

    public HashMap<Long, Boolean> getBookmarkMap() {
        return bookmarks;
    }

    public void setBookmarks(HashMap<Long, Boolean> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Marks the session's bookmarks as changed, so the next session start sends them.
     */
    public void saveBookmarks(Context context) {
        LoginLauncher.setSessionChanged(context, true);
    }

    public void addBookmark(Context context, TopicSummaryModel model) {
        setBookmarked(context, model, true);
    }

    public void removeBookmark(Context context, TopicSummaryModel model) {
        setBookmarked(context, model, false);
    }

    private void setBookmarked(final Context context, final TopicSummaryModel model, final boolean bookmarked) {
        if (OpenSnapAuth.isGuest()) {
            if (bookmarked && !bookmarks.containsKey(model.id) && bookmarks.size() >= BOOKMARK_LIMIT) {
                // Past the limit the guest is sent to sign in and the screens undo the toggle.
                LoginLauncher.launch(context, true);
                model.isBookmarked = false;
                broadcast(context, model.id, false);
                return;
            }
            if (bookmarked)
                bookmarks.put(model.id, true);
            else
                bookmarks.remove(model.id);
            model.isBookmarked = bookmarked;
            saveBookmarks(context);
            broadcast(context, model.id, bookmarked);
            return;
        }

        bookmarks.put(model.id, bookmarked);
        model.isBookmarked = bookmarked;
        broadcast(context, model.id, bookmarked);
        SnapApiClient.getInstance().bookmarkTopic(context, model.id, bookmarked, model.countryId, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Boolean result) {
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Boolean result) {
                bookmarks.put(model.id, !bookmarked);
                model.isBookmarked = !bookmarked;
                broadcast(context, model.id, !bookmarked);
            }
        });
    }

    private static void broadcast(Context context, long id, boolean bookmarked) {
        Intent intent = new Intent("broadcast_bookmark_editorPick");
        intent.putExtra("id", id);
        intent.putExtra("bookmarked", bookmarked);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
