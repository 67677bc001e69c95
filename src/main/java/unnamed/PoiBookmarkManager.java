/*
 * Tracks POI bookmark states in memory by POI id and broadcasts each change locally before any
 * server reply. Guests store only bookmarked ids, are held to a limit of three and make no server
 * call. Signed-in users store every state and send it to the server. The server callback removes
 * the entry on both success and failure, and on failure it also flips the state back and
 * broadcasts again. isLimitReached counts every entry, whether true or false.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.HashMap;

public class PoiBookmarkManager {

    /**
     * Together with the check in bookmarkPoi, a guest who tries to add a bookmark while three
     * entries exist is sent to login instead.
     */
    private static final int BOOKMARK_LIMIT = 3;

    private static PoiBookmarkManager instance = null;

    /**
     * setBookmarkStates replaces the whole map and getBookmarkStates returns it directly, so
     * callers share this same map object.
     */
    private HashMap<Integer, Boolean> bookmarkStates = new HashMap<Integer, Boolean>();

    private PoiBookmarkManager() {
    }

    public static synchronized PoiBookmarkManager getInstance() {
        if (instance == null)
            instance = new PoiBookmarkManager();
        return instance;
    }


    public boolean isLimitReached() {
        return bookmarkStates.size() >= BOOKMARK_LIMIT;
    }

    public void setBookmarkStates(HashMap<Integer, Boolean> bookmarkStates) {
        this.bookmarkStates = bookmarkStates;
    }


    public void bookmarkPoi(final Context context, final PoiModel poi) {

        // Example: a guest with three stored ids who bookmarks a fourth (isBookmarked true) is
        // sent to login and gets a broadcast carrying false, so the UI undoes the toggle; the map
        // stays unchanged. Removing a bookmark is still allowed at the limit.
        if (OpenSnapAuth.isGuest() && poi.isBookmarked && bookmarkStates.size() >= BOOKMARK_LIMIT) {
            LoginLauncher.launch(context, true);
            final Intent updateIntent = new Intent("broadcast_bookmark_poi");
            updateIntent.putExtra("snap_id", poi.SnapPoiId);
            updateIntent.putExtra("bookmarked", !poi.isBookmarked);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);
            return;
        }

        if (OpenSnapAuth.isGuest()) {
            // Guests store only true entries, so for them the map size equals the number of
            // bookmarks.
            if (!poi.isBookmarked)
                bookmarkStates.remove(poi.SnapPoiId);
            else
                bookmarkStates.put(poi.SnapPoiId, true);
            // Marks the session as changed after each guest edit.
            LoginLauncher.setSessionChanged(context, true);
        } else {
            bookmarkStates.put(poi.SnapPoiId, poi.isBookmarked);
        }
        final Intent updateIntent = new Intent("broadcast_bookmark_poi");
        updateIntent.putExtra("snap_id", poi.SnapPoiId);
        updateIntent.putExtra("bookmarked", poi.isBookmarked);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);

        // Guest changes stay local; the broadcast has already been sent above.
        if (OpenSnapAuth.isGuest())
            return;

        ApiCallback onBookmarkPoiSuccess = new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, int apiActionId, byte[] response, Object object) {
                // The entry is dropped once the server confirms, so for signed-in users the map
                // holds only changes still waiting for a reply.
                removeBookmark(poi.SnapPoiId);
            }

            @Override
            public void onFailure(int statusCode, int apiActionId, Exception e, Object object) {
                // Flips the flag back and broadcasts again, so listeners show the state from
                // before the tap.
                poi.isBookmarked = !poi.isBookmarked;
                updateIntent.putExtra("snap_id", poi.SnapPoiId);
                updateIntent.putExtra("bookmarked", poi.isBookmarked);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);
                removeBookmark(poi.SnapPoiId);
            }
        };

        SnapApiClient.getInstance().bookmarkPoi(context, poi.SnapPoiId, poi.isBookmarked, onBookmarkPoiSuccess);

    }

    public void removeBookmark(int snapPoiId) {
        bookmarkStates.remove(snapPoiId);
    }

    public HashMap<Integer, Boolean> getBookmarkStates() {
        return bookmarkStates;
    }

    public Boolean isBookmarked(final int snapPoiId) {
        // Returns null when the id has no entry, which is different from false.
        return bookmarkStates.get(snapPoiId);
    }

    public void clear() {
        bookmarkStates.clear();
    }

}
