package com.norvitix.snap.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.sotwtm.util.Log;

/**
 * Shows one web page in a CommonWebViewFragment. The intent extras ("url", "title", "type" and the
 * WebViewFragment keys) go unchanged to the fragment as its arguments; the page has its own
 * toolbar.
 */
public class WebViewActivity extends NorviTixSuperActivity {

    /**
     * How the page is shown: PRIVATE and QUEUING pages get no open/copy/share menu, QUEUING turns on
     * DOM storage, AOMI adds the app's user agent, AOMI and FULL_SCREEN get a white toolbar and
     * FULL_SCREEN always goes full screen when its toolbar is hidden.
     */
    public enum WebViewType {
        COMMON,
        PRIVATE,
        AOMI,
        FULL_SCREEN,
        QUEUING
    }

    private CommonWebViewFragment webViewFragment;

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Set as a view, so no NorviTixToolBar is put above the page's own toolbar.
        setContentView(LayoutInflater.from(this).inflate(R.layout.common_activity, null, false));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof CommonWebViewFragment) {
            webViewFragment = (CommonWebViewFragment) fragment;
        } else {
            webViewFragment = new CommonWebViewFragment();
            webViewFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, webViewFragment).commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's view exists from onStart on; showing the page makes it load its url.
        webViewFragment.onPageSelected();
    }

    /**
     * A screen started for a result closes by handing back a cancelled result.
     */
    public boolean hasCustomCloseAction() {
        return getCallingActivity() != null;
    }

    public void performCloseAction() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Full screen hides the action bar and the status bar.
     */
    public void setFullScreen(boolean fullScreen) {
        setupActivity(!fullScreen, fullScreen);
    }

    public void openInBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("Error on open in browser", e);
        }
    }

    @Override
    public void onBackPressed() {
        // The page first walks back through its own history.
        if (webViewFragment != null && webViewFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
