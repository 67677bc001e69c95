package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's media directory: set at start by the application, it receives files the app
 * downloads (e.g. PDFs to preview).
 */
public final class MediaFiles {

    private static volatile File mediaDir;

    /**
     * Sets the directory and creates it; with clear, files already in it are deleted.
     */
    public static void init(File dir, boolean clear) {
        mediaDir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (clear) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Writes the bytes to a file of that name in the media directory (the cache directory before
     * init) and returns its path, or null when writing failed.
     */
    public static String save(Context context, String fileName, byte[] bytes) {
        File dir = mediaDir != null ? mediaDir : context.getCacheDir();
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private MediaFiles() {
    }
}
