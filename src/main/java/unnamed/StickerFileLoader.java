/*
 * Keeps a country's sticker images on disk in a folder named after its country id, downloading and
 * unpacking the country's zip when needed. updateStickers compares the country's serial number
 * with the one saved after the last complete unpack. It fetches again when they differ or the
 * folder is gone. load runs that on a new thread, and loadStickerFiles lists whatever the folder
 * holds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The photo stickers of a country: its sticker zip (Country.getStickerZipFileUrl) is fetched and
 * unpacked under StorageConfig.getStickersDir, again only when the country's serial number
 * changes.
 */
public class StickerFileLoader {

    private static final String PREFS_NAME = "sticker_files";

    private static StickerFileLoader instance;

    public static synchronized StickerFileLoader getInstance() {
        if (instance == null)
            instance = new StickerFileLoader();
        return instance;
    }

    private static File countryDir(Context context, Country country) {
        return new File(StorageConfig.getStickersDir(context), String.valueOf(country.getCountryId()));
    }

    /**
     * Fetches and unpacks the country's stickers when they are missing or out of date. Blocks;
     * call it off the main thread.
     */
    public synchronized void updateStickers(Context context, Country country) {
        // A country without a zip URL keeps whatever stickers it already has.
        if (country == null || android.text.TextUtils.isEmpty(country.getStickerZipFileUrl()))
            return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "serial_" + country.getCountryId();
        String serial = country.getStickerZipFileSerialNum();
        File dir = countryDir(context, country);
        // The serial is saved only after a complete unpack, so a match means the folder is whole;
        // a country with a null serial is fetched on every call.
        if (serial != null && serial.equals(prefs.getString(key, null)) && dir.isDirectory())
            return;
        try {
            // The serial is removed before anything is deleted, so a fetch that fails midway
            // leaves no serial and the next call starts over.
            prefs.edit().remove(key).apply();
            deleteAll(dir);
            dir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(country.getStickerZipFileUrl()).openConnection();
            try (InputStream in = connection.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // Entries are written flat by their base name, so "a/b.png" becomes b.png;
                    // directories and dot-files are skipped, and entries sharing a base name
                    // overwrite each other.
                    File out = new File(dir, new File(entry.getName()).getName());
                    if (entry.isDirectory() || out.getName().startsWith("."))
                        continue;
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = zip.read(buffer)) > 0)
                            os.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // This line is reached only when the whole zip was read without an exception.
            prefs.edit().putString(key, serial).apply();
        } catch (Exception e) {
            // Failures are only logged, and the caller learns nothing either way.
            android.util.Log.e("StickerFileLoader", "Loading stickers failed", e);
        }
    }

    /**
     * Brings the country's stickers up to date in the background.
     */
    public void load(final Context context, final Country country) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateStickers(context, country);
            }
        }).start();
    }

    /**
     * The country's unpacked sticker files, by name; null when there are none.
     */
    public List<File> loadStickerFiles(Context context, Country country) {
        if (country == null)
            return null;
        File[] files = countryDir(context, country).listFiles();
        if (files == null || files.length == 0)
            return null;
        // Sorting by path within one folder orders the files by name.
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        // Children are deleted first because a directory must be empty before it can be deleted.
        file.delete();
    }
}
