/*
 * Starts the photo picking flow and offers a choice between the gallery and the camera. Guests are
 * sent to login instead of the picker screen. For the camera choice, a temp PNG file is created in
 * the app folder, remembered both in a static field and in private shared preferences, and set as
 * the camera's output. The listener then receives the ready intent, and starting it is left to the
 * caller. getTempPhotoFile later returns the static file, falling back to the saved path when the
 * field is empty.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.picker.PhotoPickerActivity;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoPickerHelper {
    /**
     * Last file made by createImageFile; being static, every helper instance sees it, and it is
     * lost when the process ends while the saved preference path is not.
     */
    private static File tempPhotoFile;
    private Context context;

    public static boolean isDialogShowing = false;

    public PhotoPickerHelper(Context context) {
        this.context = context;
    }

    public static void launch(Context context) {
        launchForPoi(context, null);
    }

    public static void launchForPoi(Context context, PoiModel poi) {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, PhotoPickerActivity.class);

            if (poi != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("selectedPoi", poi);
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The name starts with the current time as yyyyMMdd_HHmmss and createTempFile adds generated
     * characters, so two calls in the same second still differ. If the folder cannot be made or
     * the file cannot be created, it returns null and also sets the static field to null.
     */
    public static File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File albumF = new File(StorageConfig.appFolder);
        if (!albumF.exists()) {
            albumF.mkdirs();
        }

        File tempPhotoFile = null;
        try {
            tempPhotoFile = File.createTempFile(timeStamp, ".png", albumF);
        } catch (IOException e) {
            e.printStackTrace();
        }
        PhotoPickerHelper.tempPhotoFile = tempPhotoFile;
        return tempPhotoFile;
    }

    /**
     * Prefers the static file; otherwise rebuilds it from the saved preference path and caches it
     * in the static field.
     */
    public File getTempPhotoFile() {
        if (tempPhotoFile == null) {
            String tempPhotoPath = getTempPhotoPath();
            tempPhotoFile = new File(tempPhotoPath);
        }

        return tempPhotoFile;
    }

    public static void showPhotoSourceDialog(final Context context, String title, final OnPhotoIntentListener listener) {
        // dialog not showing
        PhotoPickerHelper.isDialogShowing = false;


        final String[] items = {context.getString(R.string.upload_photo_options_camera_roll),
                context.getString(R.string.upload_photo_options_take_photo)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme_DialogThemeReverse));
        builder.setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                listener.onAlbumIntentCreated(intent);
                                break;
                            case 1:
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Nothing happens when no app can handle capture or the temp file
                                // cannot be created, so the listener is not called in either case.
                                if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                                    PhotoPickerHelper photoPickerHelper = new PhotoPickerHelper(context);
                                    File photoFile = null;
                                    photoFile = PhotoPickerHelper.createImageFile();

                                    if (photoFile != null) {
                                        // The path is saved before the intent goes out, so it can
                                        // still be found if the static field is lost while the
                                        // camera app runs.
                                        photoPickerHelper.saveTempPhotoPath(photoFile.getAbsolutePath());
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(photoFile));
                                        listener.onCameraIntentCreated(takePictureIntent, photoFile);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.welcome_dialog_living_city_cancel), null);

        // The dialog is shown before its title, divider and button are looked up, since those
        // views exist only after show; each lookup is null-checked because the platform ids may
        // not resolve.
        AlertDialog dialog = builder.create();
        dialog.show();
        //Color Divider
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
        }
        //Customize Title
        int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = (TextView) dialog.findViewById(textViewId);
        if (tv != null) {
            tv.setTextAppearance(context, R.style.Base_TextView_Large);
        }

        //Customize Negative Button
        Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(context.getResources().getColor(R.color.light_blue));
        }
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so
     * getTempPhotoPath sees the new path right away.
     */
    public void saveTempPhotoPath(String path) {
        SharedPreferences.Editor editor = context.getSharedPreferences("temp", Context.MODE_PRIVATE).edit();
        editor.putString("temp_photo_path", path);
        editor.apply();
    }

    public String getTempPhotoPath() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        return sharedPreferences.getString("temp_photo_path", null);
    }

    public static interface OnPhotoIntentListener {
        public void onAlbumIntentCreated(Intent intent);

        public void onCameraIntentCreated(Intent intent, File photoFile);
    }
}
