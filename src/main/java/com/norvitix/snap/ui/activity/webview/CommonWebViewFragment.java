/*
 * Shows one web page inside a WebViewFragment. The URL comes from setUrl or the "url" argument,
 * and a WebViewType argument chooses the WebView settings and the menu. onCreateView reads the
 * arguments, onVisibilityLoad sets up the WebView and calls loadUrl, and loadUrl either loads the
 * page once or sends .pdf links to PreviewPdfActivity. Inside a CaptchaDialogFragment, a
 * navigation to a URL with a captchaRequestId is returned to the dialog as a fragment result and
 * not loaded. The toolbar and full-screen state are also managed here, along with open-in-browser,
 * copy-link and share actions.
 */
package com.norvitix.snap.ui.activity.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.norvitix.snap.ui.activity.member.CaptchaDialogFragment;
import com.norvitix.snap.ui.activity.uploadPhoto.PreviewPdfActivity;
import com.norvitix.snap.ui.activity.webview.WebViewActivity.WebViewType;

import java.util.Locale;
import java.util.Map;

import unnamed.ExtendedWebViewClient;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.ToastBuilder;

public class CommonWebViewFragment extends WebViewFragment {
    private static final String TAG = "CommonWebViewFragment";

    /**
     * While empty, loadUrl loads nothing.
     */
    private String url = "";
    /**
     * While false, hiding the toolbar puts the host into full screen.
     */
    private boolean fullScreenDisabled = false;
    private ViewGroup contentContainer;
    private WebViewType webViewType = WebViewType.COMMON;



    /**
     * Sets the url to load from outside.
     * @param url the url to load
     */
    public void setUrl(String url) {
        // A non-empty "url" argument read in onCreateView replaces this value.
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The "url" argument replaces the field only when it is non-empty; "type" must hold a
            // WebViewType.
            if (!StringUtils.isEmpty(getArguments().getString("url"))) {
                url = getArguments().getString("url");
            }
            if (getArguments().getSerializable("type") != null) {
                webViewType = (WebViewType) getArguments().getSerializable("type");
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        setUserVisibleHint(true);
    }

    @Override
    protected void onVisibilityLoad(boolean firstLoad) {
        // With no arguments there is nothing to show, so the host activity is finished and no page
        // is loaded.
        if (getArguments() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        setupWebView();

        // QUEUING pages get DOM storage and database support; AOMI pages get the app's API user
        // agent, lowercased, appended to the default one, for example "<default>; <api agent>".
        if (webViewType == WebViewType.QUEUING) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
        } else if (webViewType == WebViewType.AOMI) {
            String apiUserAgent = DeviceUtil.getUserAgentHeaderWithoutModel(NorviTixApplication.getInstance().getString(R.string.api_user_agent),ApiConstants.APP_VERSION);
            String currentUserAgent = webView.getSettings().getUserAgentString();
            String newUserAgent = currentUserAgent + "; " + apiUserAgent.toLowerCase(Locale.ROOT);
            webView.getSettings().setUserAgentString(newUserAgent);
        }

        loadUrl();
    }

    /**
     * In the captcha sheet the page ends at its result URL, the one that carries the captcha
     * request id: it goes to the sheet (REQ_INNER_CAPTCHA_WEB) instead of being loaded.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // All three conditions must hold: the parent is the captcha dialog, an activity is
        // attached, and the URL has a captchaRequestId query parameter; returning true keeps the
        // WebView from loading it.
        if (getParentFragment() instanceof CaptchaDialogFragment && getActivity() != null
                && Uri.parse(url).getQueryParameter("captchaRequestId") != null) {
            Bundle result = new Bundle();
            result.putBoolean(CaptchaDialogFragment.ARG_IS_SUCCESS, true);
            result.putString(CaptchaDialogFragment.ARG_RESULT_URL, url);
            getActivity().getSupportFragmentManager().setFragmentResult(CaptchaDialogFragment.REQUEST_INNER_CAPTCHA_WEB, result);
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }

    @Override
    protected void setupToolbar(boolean shouldShowToolbar) {
        super.setupToolbar(shouldShowToolbar);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_layout);
        // Assumes arguments are present; the toolbar hides when the caller asks for no toolbar or
        // the HIDE_TOOLBAR_KEY argument is true.
        boolean hideToolbar = !shouldShowToolbar || getArguments().getBoolean(HIDE_TOOLBAR_KEY, false);
        // Toolbar and full-screen changes apply only when hosted in a WebViewActivity.
        if (getActivity() instanceof WebViewActivity) {
            if (hideToolbar) {
                View appbar = toolbar;
                if(appbar != null) {
                    appbar.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
                    if (appBarLayout != null) {
                        // Shrinks the host's app bar to the status-bar height, so only that strip
                        // stays above the page.
                        appBarLayout.getLayoutParams().height = DisplayUtils.getStatusBarHeight(getActivity());
                        appBarLayout.setLayoutParams(appBarLayout.getLayoutParams());
                    }
                }
                if (reloadRequested) {
                    webView.reload();
                }
                if (contentContainer != null) {
                    contentContainer.setVisibility(View.GONE);
                }
                setToolbarHidden(true);
                // Full screen is on when it is forced or when fullScreenDisabled is false.
                getWebViewCallback().setFullScreen(isFullScreenForced() || !fullScreenDisabled);
            } else {
                if (contentContainer != null) {
                    contentContainer.setVisibility(View.VISIBLE);
                }
                setToolbarHidden(false);
                getWebViewCallback().setFullScreen(false);
            }
        }
    }

    private void loadUrl() {
        // Loads only while the WebView has no URL yet, so a repeated visibility load does not
        // restart the page.
        if (!StringUtils.isEmpty(url) && StringUtils.isEmpty(webView.getUrl())) {
            // The part before any '?' must end in a file name with ".pdf", followed by the end,
            // '?' or '#': "/a/menu.pdf?v=2" matches, but "/view?file=a.pdf" does not, because its
            // ".pdf" comes after the '?'.
            if (url.matches("[^\\?]*[^\\/\\?]+\\.pdf($|\\?|#).*")) { // open urls pointing to a .pdf file in the PDF preview
                if(getActivity() != null) {
                    Intent intent = new Intent(getActivity(),
                            PreviewPdfActivity.class);
                    intent.putExtra("PREVIEW_PDF_URL",
                            url);
                    getActivity().startActivity(intent);
                }
                // The host is finished only when it is a WebViewActivity; other hosts stay open.
                if (getActivity() instanceof WebViewActivity) {
                    getActivity().finish();
                }
            } else {
                urlView.setText(url);
                // Request headers come from ExtendedWebViewClient for this URL; lastUrl keeps the
                // URL that was loaded.
                Map<String, String> headers = ExtendedWebViewClient.getHeaders(url, getActivity());
                webView.loadUrl(url, headers);
                lastUrl = url;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // PRIVATE and QUEUING pages get no web-view menu.
        if (WebViewType.PRIVATE != webViewType && WebViewType.QUEUING != webViewType) {
            inflater.inflate(R.menu.menu_web_view, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.action_open_in_browser) {
            // Opens the WebView's current URL, while copy and share below use the url field, the
            // page first loaded.
            getWebViewCallback().openInBrowser(getWebView().getUrl());
            return true;
        } else if (itemId == R.id.action_copy_link) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip's label and text are both the URL.
            ClipData clip = ClipData.newPlainText(url, url);
            clipboard.setPrimaryClip(clip);
            new ToastBuilder(getContext(), rootView).show(-1, getString(R.string.copied_to_clipboard), R.drawable.success_toast_icon);
            return true;
        } else if (itemId == R.id.action_share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            // The shared text is the share message, when present, on its own line, followed by the
            // URL, for example "Hello\n" plus the URL.
            String shareString = "";
            String currentBody = getShareMessage();
            if(!StringUtils.isEmpty(currentBody)) {
                shareString += currentBody + "\n";
            }
            shareString += this.url;
            intent.putExtra(Intent.EXTRA_TEXT, shareString);
            // The chooser title is the literal text "menu_share".
            startActivity(Intent.createChooser(intent, "menu_share"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
