package unnamed;

import android.content.Context;

import com.norvitix.snap.lib.network.models.PhotoModel;

/**
 * Picks the URLs to show a photo at each size: the sizes the server gave in PhotoSpec
 * (PhotoModel.PhotoUrls), and the photo's single PhotoUrl where a size is missing.
 */
public class PhotoUrlResolver {

    private static PhotoUrlResolver instance;

    public static class PhotoUrlTuple {
        public String full;
        public String standard;
        public String thumbnail;
        public String icon;
    }

    public static synchronized PhotoUrlResolver getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoUrlResolver();
        }
        return instance;
    }

    public static PhotoUrlTuple resolvePhotoUrl(Context context, PhotoModel.PhotoUrl urls, String photoUrl) {
        return getInstance(context).resolveUrls(urls, photoUrl);
    }

    public PhotoUrlTuple resolveUrls(PhotoModel.PhotoUrl urls, String photoUrl) {
        PhotoUrlTuple tuple = new PhotoUrlTuple();
        tuple.full = pick(urls == null ? null : urls.full, photoUrl);
        tuple.standard = pick(urls == null ? null : urls.standard, tuple.full);
        tuple.thumbnail = pick(urls == null ? null : urls.thumbnail, tuple.standard);
        tuple.icon = pick(urls == null ? null : urls.icon, tuple.thumbnail);
        return tuple;
    }

    private static String pick(String url, String fallback) {
        return url == null || url.length() == 0 ? fallback : url;
    }
}
