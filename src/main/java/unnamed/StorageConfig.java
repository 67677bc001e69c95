/*
 * Holds shared folder paths and paging constants. The paths are built from the external storage
 * directory when the class is first loaded, and the image, thumbnail and temp folders all point to
 * the same hidden modify folder.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageConfig {
    /**
     * Read once when the class loads, so later changes to external storage are not picked up.
     */
    static File externalStorage = Environment.getExternalStorageDirectory();
    public static String externalStoragePath = externalStorage.getAbsolutePath();
    public static final String appFolder = externalStoragePath + "/OpenSnap/";
    public static final String modifyFolder = externalStoragePath + "/OpenSnap/.Modify/";
    public static final String imageFolder = modifyFolder;
    public static final String thumbnailFolder = modifyFolder;
    public static final String tempFolder = modifyFolder;

    public static int pageSize = 20;
    public static int smallPageSize = 5;
    public static int largePageSize = 30;
    public static int maxFilterSelections = 3;
    public static int sampleSize = 1;

    public static String getStickersDir(Context context) {
        // Built from the app's internal files directory rather than external storage.
        return context.getFilesDir() + "/Stickers/";
    }

    public static enum ListSource {
        NEARBY, SEARCH, TOPIC, NEW_POI, BOOKMARK, BOOKMARK_OFFER, OFFER, TOPIC_RestaurantChart
    }
}
