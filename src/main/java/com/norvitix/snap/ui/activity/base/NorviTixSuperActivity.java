package com.norvitix.snap.ui.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.widget.NorviTixToolBar;
import com.sotwtm.util.Log;

import unnamed.ResultCallback;

/**
 * Base activity of the NorviTix screens. onCreate applies the chosen language, reads the region
 * into cityId, lets the subclass build its content in initContent, then sets up the toolbar in
 * setupToolbar. A layout without its own R.id.toolbar is shown under a NorviTixToolBar. It also
 * hosts the full-screen loading dialog and the message dialog.
 */
public abstract class NorviTixSuperActivity extends AppCompatActivity {

    /**
     * Set from the ads consent dialog on builds with R.bool.is_hms; shared by every screen.
     */
    public static boolean enableCurlLogging = false;

    /**
     * Set by DeepLinkActivity when it hands a decoded link on to its screen, cleared by
     * clearDisableCurlLogging() as a new link comes in. Nothing else in this tree reads it.
     */
    public static boolean disableCurlLogging = false;

    public static void clearDisableCurlLogging() {
        disableCurlLogging = false;
    }

    /**
     * The region id chosen in the settings when this screen was created.
     */
    public int cityId;
    protected int themeType = 0;
    protected int pageType = 1;
    /**
     * The screen's R.id.toolbar, used as action bar.
     */
    protected Toolbar toolbar;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NorviTixApplication.getInstance().updateLocale(this);
        super.onCreate(savedInstanceState);
        cityId = NorviTixApplication.getInstance().getSettings().getRegionId();
        initContent(savedInstanceState);
        setupToolbar();
    }

    /**
     * Builds the screen's content. Called from onCreate.
     */
    public void initContent(Bundle savedInstanceState) {
    }

    /**
     * Puts the layout under a NorviTixToolBar, unless the layout has its own R.id.toolbar.
     */
    @Override
    public void setContentView(int layoutResID) {
        View content = LayoutInflater.from(this).inflate(layoutResID, null, false);
        if (content.findViewById(R.id.toolbar) != null) {
            super.setContentView(content);
            return;
        }
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        NorviTixToolBar bar = new NorviTixToolBar(this);
        bar.setId(R.id.toolbar);
        screen.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        screen.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(screen);
    }

    /**
     * The view holding the action bar's items: the toolbar.
     */
    public ViewGroup getActionBarContainer() {
        return toolbar;
    }

    /**
     * Takes the layout's toolbar as action bar with a back arrow. Subclasses set titles and icons
     * after calling super.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
            setBackButtonVisible(true);
        }
    }

    public void setBackButtonVisible(boolean visible) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    /**
     * @param showActionBar whether the action bar is shown
     * @param fullScreen    whether the status bar is hidden
     */
    public void setupActivity(boolean showActionBar, boolean fullScreen) {
        if (getSupportActionBar() != null) {
            if (showActionBar) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public int getThemeType() {
        return themeType;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Rebuilds the screen, e.g. after the language changed.
     */
    public void doFlush() {
        recreate();
    }

    /**
     * Keeps one loading dialog under the CommonLoadingFragment tag; one with another cancelable
     * flag is replaced.
     */
    public void showLoadingDialog(boolean cancelable) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(CommonLoadingFragment.class.getName());
            if (fragment instanceof DialogFragment) {
                if (((DialogFragment) fragment).isCancelable() == cancelable) {
                    return;
                }
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
            CommonLoadingFragment loadingFragment = new CommonLoadingFragment();
            loadingFragment.setCancelable(cancelable);
            loadingFragment.showNow(fm, CommonLoadingFragment.class.getName());
        } catch (Exception e) {
            Log.e("Error on show loading dialog", e);
        }
    }

    public void dismissLoadingDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CommonLoadingFragment.class.getName());
        if (fragment instanceof DialogFragment) {
            try {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } catch (Exception e) {
                Log.e("Error on dismissLoadingDialog", e);
            }
        }
    }

    /**
     * Shows a message in CommonConfirmDialogFragment. A null text keeps the dialog's default; a
     * null negative text hides the negative button; an icon of -1 keeps the default icon.
     */
    public CommonConfirmDialogFragment showMessageDialog(int iconResId, String title, String message,
                                                         String positiveText, View.OnClickListener positiveListener,
                                                         String negativeText, View.OnClickListener negativeListener,
                                                         ResultCallback<Void> dismissCallback, boolean cancelable) {
        if (isFinishing()) {
            return null;
        }
        CommonConfirmDialogFragment dialog = new CommonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveBtnString", positiveText != null ? positiveText : getString(R.string.done));
        bundle.putString("negativeBtnString", negativeText);
        dialog.setArguments(bundle);
        if (iconResId != -1) {
            dialog.setIconRes(iconResId);
        }
        dialog.setHideNegativeButton(negativeText == null);
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.setDismissCallback(dismissCallback);
        dialog.setCancelable(cancelable);
        getSupportFragmentManager().beginTransaction().add(dialog, CommonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
        return dialog;
    }
}
