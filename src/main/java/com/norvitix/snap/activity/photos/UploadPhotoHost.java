package com.norvitix.snap.activity.photos;

import com.norvitix.snap.lib.network.models.PoiModel;

/**
 * A screen that starts a photo upload for its lists: for a restaurant (poi, or null for none),
 * with a label of where the upload was started from.
 */
public interface UploadPhotoHost {
    void startUploadPhoto(PoiModel poi, String source);
}
