/*
 * Keeps a like state per photo id in one shared instance, set before the server answers. like and
 * unlike both go through setLiked, which records the new state in the map, broadcasts it, then
 * asks SnapApiClient to apply it. If the request fails, or its answer is anything but TRUE, the
 * callback writes the opposite value to the map and to the PhotoModel and broadcasts that instead.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.HashMap;

/**
 * Like states of photos by SnapPhotoId, set here before the server answers. The screens are told
 * of each change by the local broadcast "broadcast_LIKE_photo" ("id", "liked"); a refused request
 * sends the state back.
 */
public class PhotoLikeManager {

    private static PhotoLikeManager instance;

    private final HashMap<String, Boolean> likes = new HashMap<>();

    private PhotoLikeManager() {
    }

    public static synchronized PhotoLikeManager getInstance() {
        if (instance == null)
            instance = new PhotoLikeManager();
        return instance;
    }

    /**
     * Null when the photo was not liked or unliked here.
     */
    public Boolean isLiked(String snapPhotoId) {
        return likes.get(snapPhotoId);
    }

    public void like(Context context, PhotoModel photo) {
        setLiked(context, photo, true);
    }

    public void unlike(Context context, PhotoModel photo) {
        setLiked(context, photo, false);
    }

    private void setLiked(final Context context, final PhotoModel photo, final boolean liked) {
        final String id = photo.SnapPhotoId;
        // Map and broadcast come before the request, so screens show the new state at once; a
        // later revert overrides both.
        likes.put(id, liked);
        broadcast(context, id, liked);
        SnapApiClient.getInstance().likePhoto(context, id, liked, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Boolean success) {
                // Boolean.TRUE.equals treats a null answer like false, so a missing result also
                // reverts.
                if (!Boolean.TRUE.equals(success))
                    revert();
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Boolean success) {
                revert();
            }

            // Restores the opposite of the requested value rather than a stored earlier one, in
            // the map, on the model and to receivers alike.
            private void revert() {
                likes.put(id, !liked);
                photo.IsLikedPhoto = !liked;
                broadcast(context, id, !liked);
            }
        });
    }

    private static void broadcast(Context context, String id, boolean liked) {
        Intent intent = new Intent("broadcast_LIKE_photo");
        intent.putExtra("id", id);
        intent.putExtra("liked", liked);
        // Only receivers registered with LocalBroadcastManager in this process get the intent.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
