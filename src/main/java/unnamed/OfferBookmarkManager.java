/*
 * Applies an offer bookmark change before the server confirms it. The offer is cached by coupon
 * id, a local broadcast announces its new state, and then the server call is made. On failure the
 * callback flips isBookmarked back, broadcasts again with the reverted value and caches the offer
 * again. The caller must set isBookmarked to the desired value beforehand, because that value is
 * both broadcast and sent to the server.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvitix.snap.lib.network.models.api.OfferSnapModel;

import java.util.HashMap;

public class OfferBookmarkManager {

    /**
     * Created on first use by the synchronized getInstance; the cache itself has no locking.
     */
    private static OfferBookmarkManager instance = null;

    private HashMap<Integer, OfferSnapModel> offerCache = new HashMap<Integer, OfferSnapModel>();

    private OfferBookmarkManager() {
    }

    public static synchronized OfferBookmarkManager getInstance() {
        if (instance == null)
            instance = new OfferBookmarkManager();
        return instance;
    }


    public void bookmarkOffer(final Context context, final OfferSnapModel offer) {

        // A later offer with the same coupon id replaces the earlier entry.
        offerCache.put(offer.couponId, offer);

        final Intent updateIntent = new Intent("broadcast_bookmark_offer");
        updateIntent.putExtra("coupon_id", offer.couponId);
        updateIntent.putExtra("bookmarked", offer.isBookmarked);
        // Listeners registered for this action get the new state before the server answers.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);

        // The living city id is sent to the server along with the coupon and region ids.
        final int cityId = CityManager.getInstance(context).getLivingCityId();

        ApiCallback onBookmarkOfferSuccess = new ApiCallback() {

            public void onSuccess(int statusCode, int apiActionId, byte[] response, Boolean isSnap) {
                Log.d("RR", "BookmarkOffer_Snap Success");
            }

            // Revert the optimistic update and notify listeners again
            public void onFailure(int statusCode, int apiActionId, Exception e, Boolean isSnap) {
                // Example: a request that sets the bookmark to true and then fails leaves the
                // offer at false, and listeners receive false. The same Intent is reused and its
                // extras are overwritten.
                offer.isBookmarked = !offer.isBookmarked;
                updateIntent.putExtra("coupon_id", offer.couponId);
                updateIntent.putExtra("bookmarked", offer.isBookmarked);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(updateIntent);
                offerCache.put(offer.couponId, offer);
            }

            @Override
            public void onSuccess(int statusCode, int apiActionId, byte[] response, Object object) {
                // The generic callbacks cast the extra object to Boolean and forward it to the
                // typed overloads; a non-Boolean object would throw ClassCastException.
                onSuccess(statusCode, apiActionId, response, (Boolean)object);
            }

            @Override
            public void onFailure(int statusCode, int apiActionId, Exception e, Object object) {
                onFailure(statusCode, apiActionId, e, (Boolean)object);
            }
        };

        SnapApiClient.getInstance().bookmarkOffer(context, offer.couponId, cityId, offer.orRegionId, offer.isBookmarked, onBookmarkOfferSuccess);
    }

    public void removeOffer(String couponId) {
        // couponId must be a decimal integer string, for example "42" for key 42; otherwise
        // Integer.valueOf throws NumberFormatException.
        offerCache.remove(Integer.valueOf(couponId));
    }

    public OfferSnapModel getOffer(String couponId) {
        // Returns null when the id is not in the cache.
        return offerCache.get(Integer.valueOf(couponId));
    }
}
