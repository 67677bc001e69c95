package com.norvitix.snap.network.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;

public class ImageUtil {

    public static final int BITMAP_SIZE_FOR_PUBLISH = 1080;
    public static final int BITMAP_SIZE_FOR_READ_FROM_DEVICE = 1080;

    /**
     * Decodes a file downsampled toward 1080 px, applies the EXIF rotation, then scales it so the
     * shorter side is 1080. Returns null for a null path or any failure, including an undecodable
     * file, since the null bitmap then throws inside the try.
     */
    public static Bitmap decodeFile(String filePath) {
        if (filePath == null) {
            return null;
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions; no pixels are allocated.
                options.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(filePath);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                int size = BITMAP_SIZE_FOR_READ_FROM_DEVICE;
                int width_tmp = options.outWidth;
                int height_tmp = options.outHeight;

                int scale;
                // Halves while both halved sides stay at or above 1080. Example: 4032x3024 becomes
                // 2016x1512 with scale 2, then stops because 1008 is below 1080.
                for (scale = 1; width_tmp / 2 >= size && height_tmp / 2 >= size; scale *= 2) {
                    width_tmp /= 2;
                    height_tmp /= 2;
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = scale;
                // RGB_565 uses 2 bytes per pixel and keeps no alpha.
                options2.inPreferredConfig = Bitmap.Config.RGB_565;
                options2.inDither = true;

                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options2);
                // Get the orientation of image, and then adjust the image.
                ExifInterface exif = new ExifInterface(filePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // At default, create a new matrix to do the transformation.
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) { // rotate the bitmap 180 deg, and return it
                    matrix.postRotate(180);
                    // A rotation by 90 or 270 swaps width and height, so resizing after rotation
                    // works on the final orientation.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    return resizeBitmap(bitmap);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) { // rotate the bitmap 90 deg, and return it
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    return resizeBitmap(bitmap);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) { // rotate the bitmap 270 deg, and return it
                    matrix.postRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    return resizeBitmap(bitmap);
                } else {
                    return resizeBitmap(bitmap); // no rotation needed
                }
            } catch (Exception e) {
                return null;
            }

        }
    }

    /**
     * Scales down only when both sides exceed 1080. It uses the larger of the two ratios, so the
     * shorter side ends at 1080. Example: 4000x3000 gives ratios 0.27 and 0.36; 0.36 yields
     * 1440x1080. Otherwise the same bitmap is returned.
     */
    public static Bitmap resizeBitmap(final Bitmap bm) {
        int oriImgWidth = bm.getWidth();
        int oriImgHeight = bm.getHeight();

        // Make sure the image size is within the required dimensions.
        if (oriImgWidth > BITMAP_SIZE_FOR_PUBLISH && oriImgHeight > BITMAP_SIZE_FOR_PUBLISH) {

            // Find out the scale ratio in order to make the image within the required
            // dimensions.
            float heightScaleRatio = (float) BITMAP_SIZE_FOR_PUBLISH / (float) bm.getHeight();
            float widthScaleRatio = (float) BITMAP_SIZE_FOR_PUBLISH / (float) bm.getWidth();
            float ratio = (heightScaleRatio > widthScaleRatio) ? heightScaleRatio : widthScaleRatio;

            // Compute the bitmap size after resized
            float newImgHitght = oriImgHeight * ratio;
            float newImgWidth = oriImgWidth * ratio;

            // Resize.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, (int) Math.ceil(newImgWidth), (int) Math.ceil(newImgHitght), true);

            return resizedBitmap;
        }

        return bm;
    }

}
