package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The bookmarks a guest of the Snap app keeps on the device (places, photos, topics), gathered
 * for the session start of a sign-in (AuthManager), so they join the account.
 */
public final class GuestBookmarks {
    private GuestBookmarks() {
    }

    /**
     * A guest's local bookmarks as session start sends them: ids under "pois", "photos" and
     * "topics". Null when the session is not a guest one.
     */
    public static HashMap<String, ArrayList<Long>> get(Context context) {
        if (!OpenSnapAuth.isGuest()) {
            return null;
        }
        HashMap<String, ArrayList<Long>> bookmarks = new HashMap<>();
        ArrayList<Long> pois = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : PoiBookmarkManager.getInstance().getBookmarkStates().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                pois.add(entry.getKey().longValue());
            }
        }
        bookmarks.put("pois", pois);
        ArrayList<Long> photos = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : BookmarkCache.getInstance().getBookmarks().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                try {
                    photos.add(Long.parseLong(entry.getKey()));
                } catch (NumberFormatException e) {
                    // not a photo id
                }
            }
        }
        bookmarks.put("photos", photos);
        ArrayList<Long> topics = new ArrayList<>();
        addTrueKeys(TopicDao.getInstance(context).getBookmarks(), topics);
        addTrueKeys(BookmarkManager.getInstance().getBookmarkMap(), topics);
        bookmarks.put("topics", topics);
        return bookmarks;
    }

    private static void addTrueKeys(HashMap<Long, Boolean> map, ArrayList<Long> ids) {
        for (Map.Entry<Long, Boolean> entry : map.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue()) && !ids.contains(entry.getKey())) {
                ids.add(entry.getKey());
            }
        }
    }
}
