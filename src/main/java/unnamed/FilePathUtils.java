package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;

/**
 * File paths of picked images, and reading small text files.
 */
public class FilePathUtils {

    /**
     * The file behind a picked image: a file URI's path, the media store's DATA column of a
     * content URI, or else a copy of the content in the app's temp folder; null when it can't be
     * read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && !cursor.isNull(index) && new File(cursor.getString(index)).exists()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // not a media store URI: copied below
        } finally {
            if (cursor != null) cursor.close();
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            File folder = new File(StorageConfig.tempFolder);
            folder.mkdirs();
            File copy = new File(folder, "picked_" + System.currentTimeMillis() + ".jpg");
            OutputStream out;
            try {
                out = new FileOutputStream(copy);
            } catch (IOException | SecurityException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getPath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * The file's text (UTF-8); "" when it can't be read.
     */
    public static String readFileText(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
