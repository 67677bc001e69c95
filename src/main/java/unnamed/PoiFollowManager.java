/*
 * Follows or unfollows a POI before the server confirms it: the model is cached by id, the new
 * followed state is broadcast locally, and then the server is called. On failure the callback
 * flips isFollowed, broadcasts the reverted value on the same intent and caches the model again;
 * on success it does nothing more. The caller must set poi.isFollowed to the desired state
 * beforehand.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.HashMap;

public class PoiFollowManager {

    private static PoiFollowManager instance = null;

    /**
     * Keyed by SnapPoiId; it is filled on every follow call and emptied only by clearCache.
     */
    private HashMap<Integer, PoiModel> poiCache = new HashMap<Integer, PoiModel>();

    private PoiFollowManager() {
    }

    public static synchronized PoiFollowManager getInstance() {
        if (instance == null)
            instance = new PoiFollowManager();
        return instance;
    }


    public void followPoi(final Context context, final PoiModel poi) {

        poiCache.put(poi.SnapPoiId, poi);

        final Intent updateIntent = new Intent("broadcast_follow_poi");
        updateIntent.putExtra("id", poi.SnapPoiId);
        updateIntent.putExtra("followed", poi.isFollowed);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);

        ApiCallback onFollowPoiSuccess = new ApiCallback() {

            public void onSuccess(int statusCode, int apiActionId, byte[] response, Boolean isSnap) {
            }

            // Revert the optimistic update and notify listeners again
            public void onFailure(int statusCode, int apiActionId, Exception e, Boolean isSnap) {
                // Example: a follow request with isFollowed true that fails leaves the flag at
                // false and broadcasts false.
                poi.isFollowed = !poi.isFollowed;
                updateIntent.putExtra("id", poi.SnapPoiId);
                updateIntent.putExtra("followed", poi.isFollowed);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);
                poiCache.put(poi.SnapPoiId, poi);
            }

            @Override
            public void onSuccess(int statusCode, int apiActionId, byte[] response, Object object) {
                // The extra object is cast to Boolean before the typed overloads are called; any
                // other type throws ClassCastException.
                onSuccess(statusCode, apiActionId, response, (Boolean)object);
            }

            @Override
            public void onFailure(int statusCode, int apiActionId, Exception e, Object object) {
                onFailure(statusCode, apiActionId, e, (Boolean)object);
            }
        };

        // The cache and the broadcasts use SnapPoiId, but this request sends poi.id and
        // poi.regionId.
        SnapApiClient.getInstance().followPoiByOr(context, poi.id, poi.regionId, poi.isFollowed, onFollowPoiSuccess);

    }


    public void clearCache() {
        poiCache.clear();
    }

}
