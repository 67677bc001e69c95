/*
 * Shows a two-item dialog, camera or file picker, and reports the outcome through Listener; the
 * listener starts the intent itself. Choosing the camera makes a temporary JPEG in the app's
 * external pictures folder and builds an ACTION_IMAGE_CAPTURE intent with a FileProvider URI to
 * it. Choosing files builds an ACTION_GET_CONTENT intent for images. The answered flag links the
 * item click and the dismiss handler, so onCancel comes only when no item was picked.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.norvitix.snap.R;
import com.sotwtm.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks whether a photo is taken with the camera or picked from the files, and hands the caller the
 * intent to start. Exactly one listener method is called per dialog.
 */
public final class PhotoSourcePicker {

    public interface Listener {
        /** The camera intent writes its picture into imagePath. */
        void onCameraIntent(Intent intent, File imagePath);

        void onFileIntent(Intent intent);

        void onCancel();
    }

    private PhotoSourcePicker() {
    }

    public static void show(final Activity activity, String title, final Listener listener) {
        // A missing or finishing activity can't host the dialog, so the caller hears onCancel at
        // once.
        if (activity == null || activity.isFinishing()) {
            listener.onCancel();
            return;
        }
        // A one-element array lets the lambdas change it; a pick sets it before the dialog
        // dismisses itself, so the dismiss handler then stays quiet.
        final boolean[] answered = {false};
        final String[] items = {activity.getString(R.string.upload_photo_options_take_photo),
                activity.getString(R.string.upload_photo_options_camera_roll)};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> {
                    answered[0] = true;
                    // Index 0 is the first item, taking a photo; any other index is the files
                    // option.
                    if (which == 0) {
                        openCamera(activity, listener);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        listener.onFileIntent(intent);
                    }
                })
                .setNegativeButton(R.string.welcome_dialog_living_city_cancel, null)
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) {
                        answered[0] = true;
                        listener.onCancel();
                    }
                })
                .show();
    }

    private static void openCamera(Activity activity, Listener listener) {
        File imageFile = createImageFile(activity);
        // If no file can be made the pick ends as onCancel, so the listener still gets a call.
        if (imageFile == null) {
            listener.onCancel();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".fileprovider" and has to match a FileProvider
        // the app declares.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app that receives the intent read and write the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        listener.onCameraIntent(intent, imageFile);
    }

    /**
     * An empty file in the app's pictures folder, or null when it can't be made.
     */
    private static File createImageFile(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        // The mkdirs result is not checked; if the folder is still missing, createTempFile throws
        // and the catch returns null.
        dir.mkdirs();
        // The timestamp is only the prefix; createTempFile adds a unique part, so two photos in
        // the same second get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile(timeStamp, ".jpg", dir);
        } catch (IOException e) {
            Log.e("Error on create image file", e);
            return null;
        }
    }
}
