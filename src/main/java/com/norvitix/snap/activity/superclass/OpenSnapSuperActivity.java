package com.norvitix.snap.activity.superclass;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.norvitix.snap.R;

/**
 * Base of every screen of the app: an AppCompatActivity with the location permission flow that
 * screens and their fragments ask for, and the app's look for alert dialogs.
 */
public class OpenSnapSuperActivity extends AppCompatActivity {

    private static final int REQUEST_LOCATION_PERMISSION = 7001;

    /** The options menu of the screen, kept by subclasses in onCreateOptionsMenu. */
    public Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which installs appcompat's own view factory.
        LayoutInflaterCompat.setFactory2(LayoutInflater.from(this), new SupportViewFactory(this));
        super.onCreate(savedInstanceState);
    }

    /** The splash screen answers true. */
    protected boolean isSplashScreen() {
        return false;
    }

    /**
     * Asks for the location permission. The answer comes to requestPermissions(boolean); when it
     * is held already, that is called at once with true.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            requestPermissions(true);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    /** Called with the outcome of requestLocationPermission. Screens using location override it. */
    public void requestPermissions(boolean isGranted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            requestPermissions(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /** Tells the user the location permission is off, with a way to the app's system settings. */
    public void showLocationPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.no_gps_permission)
                .setMessage(R.string.no_gps_subtitle)
                .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.enlarge_delete_dialog_negative, null)
                .create();
        dialog.show();
        updateORDialogLayout(dialog);
    }

    /** The display's size in pixels. */
    public Point getScreenSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public int getScreenWidth() {
        return getScreenSize().x;
    }

    /** Gives the buttons of a shown alert dialog the app's colour. */
    public void updateORDialogLayout(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        int color = ContextCompat.getColor(this, R.color.snap_primary);
        for (int id : new int[]{android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            View button = dialog.getWindow().findViewById(id);
            if (button instanceof Button) {
                ((Button) button).setTextColor(color);
            }
        }
    }

    /**
     * androidx's copies of appcompat's internal layouts win in the shared resource table, so the
     * androidx.appcompat.* views they name are made as their android.support.v7.* twins (and
     * androidx's NestedScrollView, which appcompat's dialog layouts name, as support v4's, and
     * material's snackbar views, which the snackbar layouts name, as support design's); every
     * other tag goes to the support AppCompatDelegate as usual.
     */
    private static final class SupportViewFactory implements LayoutInflater.Factory2 {
        private static final String X = "androidx.appcompat.";
        private static final String SCROLL = "androidx.core.widget.NestedScrollView";
        private static final String SNACKBAR = "com.google.android.material.snackbar.";
        private final AppCompatActivity activity;

        SupportViewFactory(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            if (name.startsWith(X) || name.equals(SCROLL) || name.startsWith(SNACKBAR)) {
                String twin = name.equals(SCROLL) ? "android.support.v4.widget.NestedScrollView"
                        : name.startsWith(SNACKBAR) ? "android.support.design.widget." + name.substring(SNACKBAR.length())
                        : "android.support.v7." + name.substring(X.length());
                try {
                    return (View) context.getClassLoader().loadClass(twin)
                            .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
                } catch (ReflectiveOperationException e) {
                    throw new InflateException("cannot map " + name + " to " + twin, e);
                }
            }
            return activity.getDelegate().createView(parent, name, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
