package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.norvitix.snap.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, sizing and saving of photos, their EXIF orientation and GPS tags, and the numbered
 * placeholder icons of the topic lists.
 */
public class BitmapUtils {
    /** JPEG quality of the photos the app writes. */
    public static int jpegQuality = 90;
    /** Longest side of a photo that is edited or uploaded. */
    public static int maxSize = 1280;

    private static final String[] GPS_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    /**
     * Decodes the photo at a file path or content URI, sampled down so its longest side is near
     * twice maxSize; null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxSize * 2, maxSize * 2);
            return decode(context, path, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) throws IOException {
        if (path != null && path.startsWith("content:")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scaled down so the longest side is at most maxSize; a smaller bitmap is returned as it is.
     */
    public static Bitmap limitSize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The centred square of the bitmap.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getWidth() == side && bitmap.getHeight() == side) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * True when the photo's EXIF says it is turned by 90 degrees (portrait taken by the camera).
     */
    public static boolean needsRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    == ExifInterface.ORIENTATION_ROTATE_90;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Where the photo was taken, from its EXIF GPS tags; null without them.
     */
    public static Location readGeoTag(String path) {
        try {
            float[] latLong = new float[2];
            if (new ExifInterface(path).getLatLong(latLong)) {
                Location location = new Location("exif");
                location.setLatitude(latLong[0]);
                location.setLongitude(latLong[1]);
                return location;
            }
        } catch (Exception e) {
            // no tags
        }
        return null;
    }

    /**
     * Writes the GPS tags of the original photo into the JPEG at targetPath.
     */
    public static void copyGpsAttributes(ExifInterface source, String targetPath) {
        if (source == null) {
            return;
        }
        try {
            ExifInterface target = new ExifInterface(targetPath);
            for (String tag : GPS_TAGS) {
                String value = source.getAttribute(tag);
                if (value != null) {
                    target.setAttribute(tag, value);
                }
            }
            target.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The power of two to decode a drawable resource with, so it is still at least width x height.
     */
    public static int calcSampleSizeFromResource(Resources resources, int resId, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, bounds);
        return sampleSize(bounds.outWidth, bounds.outHeight, width, height);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Drawable getIcon1(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_1);
    }

    public static Drawable getIcon2(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_2);
    }

    public static Drawable getIcon3(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_3);
    }

    public static Drawable getIcon4(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_4);
    }

    public static Drawable getIcon5(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_5);
    }
}
