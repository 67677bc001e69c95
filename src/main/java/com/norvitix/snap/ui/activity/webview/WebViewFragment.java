/*
 * An abstract fragment that hosts a WebView page, to be extended by concrete page fragments. It
 * reads its arguments in onCreate and setupViews, and setupWebView then builds the WebView client
 * and chrome client from those values, so the calls must come in that order. The chrome client
 * sends page events to dialogs and permission queues on the fragment: file choosing, camera
 * capture, JS confirms, full-screen video, geolocation and media permissions. The results come
 * back through onRequestPermissionsResult, onActivityResult and a camera launcher registered in
 * the constructor, and each of them answers the stored WebView callback. Back navigation skips
 * history entries listed in allowedUrls.
 */
package com.norvitix.snap.ui.activity.webview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.home.LazyLoadFragment;
import com.sotwtm.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.DecodeState;
import unnamed.ExtendedWebViewClient;
import androidx.core.content.ContextCompat;
import unnamed.PhotoSourcePicker;
import unnamed.StringUtils;

public abstract class WebViewFragment extends LazyLoadFragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Request code for the runtime permissions a page asks for through onPermissionRequest;
     * onRequestPermissionsResult only handles results that carry this code.
     */
    private static final int REQUEST_PERMISSIONS = 1325;

    public static final String ALLOW_INTERCEPT_RELOAD_KEY = "IS_ALLOW_INTERCEPT_RELOAD";
    public static final String ERR_GRAVITY_KEY = "ERR_GRAVITY";
    public static final String HIDE_TOOLBAR_KEY = "isHideToolBar";
    /**
     * Request code for the document picker launched by openFilePicker; onActivityResult uses it to
     * send the chosen file back to the page.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 101;
    private static final int DEFAULT_DELAY = 1000;
    public static final String DISABLE_BACK_KEY = "keyIsDisableBack";
    /**
     * Results with this code are passed to ExtendedWebViewClient.handleSettingsResult, and only
     * while the WebView exists.
     */
    public static final int SETTINGS_REQUEST_CODE = 325;

    protected WebView webView;
    protected TextView urlView;
    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Cleared by the retry action that reloadPage installs, just before the page reloads.
     */
    protected boolean reloadRequested = false;
    /**
     * Read from the DISPLAY_TITLE_KEY argument; when false, updateTitle never shows the page's own
     * title.
     */
    protected boolean displayTitle = true;
    /**
     * The last mode passed to updateTitle. onPageFinished feeds it back in, so a title mode chosen
     * by a caller survives later page loads.
     */
    boolean showCustomTitle = true;
    protected boolean closed;
    /**
     * Analytics source read from the GASource argument and given to the WebView client when it is
     * built; it stays empty when the argument is missing.
     */
    String gaSource = "";
    /**
     * Taken from ALLOW_INTERCEPT_RELOAD_KEY (default true) in setupViews, before setupWebView
     * passes it to the client.
     */
    private boolean allowReloadIntercept = true;
    /**
     * When true, canNavigateBack always reports false, so back goes straight to the exit path.
     */
    private boolean disableBack = false;

    /**
     * History URLs that back navigation steps over. trimForwardHistory replaces the list with only
     * the entries that remain behind the landing point.
     */
    List<String> allowedUrls = new ArrayList<>();
    protected String lastTitle = null;

    private String initialUrl = null;

    String lastUrl;
    /**
     * The WebView's pending file-chooser callback, stored by openFileChooser and answered with a
     * Uri array or null by the camera, picker, cancel and permission paths.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Fixed title from the "title" argument; when set, updateTitle prefers it over the page's own
     * title.
     */
    private String pageTitle;
    private AlertDialog confirmDialog;
    /**
     * The grant actions and deny actions are always added in pairs and polled in pairs, so the nth
     * grant and the nth deny belong to the same WebView request.
     */
    private final Queue<Runnable> pendingPermissionActions = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> pendingPermissionDenials = new ConcurrentLinkedQueue<>();
    BottomSheetDialogFragment parentSheet = null;

    private boolean toolbarHidden = false;

    protected boolean shouldShowToolbar() {
        return !toolbarHidden;
    }

    protected void setToolbarHidden(boolean hidden) {
        toolbarHidden = hidden;
    }

    /**
     * FULL_SCREEN pages always go full screen when their toolbar is hidden.
     */
    protected boolean isFullScreenForced() {
        // The "type" argument is an enum, so comparing it with == by identity is enough; missing
        // arguments count as not forced.
        return getArguments() != null
                && getArguments().getSerializable("type") == WebViewActivity.WebViewType.FULL_SCREEN;
    }

    /**
     * The host screen's page controls (full screen, open in browser).
     */
    protected WebViewActivity getWebViewCallback() {
        // Works only while the host activity is a WebViewActivity; any other host makes this cast
        // throw.
        return (WebViewActivity) getActivity();
    }

    /**
     * Text put before the url when the page is shared; none by default.
     */
    protected String getShareMessage() {
        return null;
    }

    /**
     * Hook used by the WebView client's shouldOverrideUrlLoading; returning false lets the WebView
     * load the URL itself.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }


    public WebViewFragment() {

        // The camera launcher is registered here because AndroidX only allows
        // registerForActivityResult before the fragment is created; registering later throws.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object o) {
                        handleResult((ActivityResult) o);
                    }

                    // Sends the result of the camera intent back to the page. Only a RESULT_OK
                    // with a recorded photo path gives a Uri, and every other outcome answers the
                    // page with null.
                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (!TextUtils.isEmpty(pendingCameraPath)) {
                                // Scan the saved file so it becomes available to WebView
                                MediaScannerConnection.scanFile(
                                        getActivity(),
                                        new String[]{pendingCameraPath},
                                        null,
                                        (path, uri) -> {
                                            // The scanner gives a null uri when it cannot index
                                            // the file, and the page then gets null as if the pick
                                            // were cancelled.
                                            if (uri == null) {
                                                if (fileCallback != null) {
                                                    fileCallback.onReceiveValue(null);
                                                }
                                            } else {
                                                List<Uri> results = new ArrayList<>();
                                                results.add(uri);
                                                // The array is sized to the list (one entry), so
                                                // toArray fills it in place.
                                                Uri[] urisArray = new Uri[results.size()];
                                                if (fileCallback != null) {
                                                    fileCallback.onReceiveValue(results.toArray(urisArray));
                                                }
                                            }
                                        }
                                );
                            } else {
                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(null);
                                }
                            }
                        } else {
                            if (fileCallback != null) {
                                fileCallback.onReceiveValue(null);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_web_view;
    }

    /**
     * With onlyCustomTitle, the fixed pageTitle wins. Otherwise the page's own title is used when
     * it is non-empty and displayTitle allows it, and the title is blank in all other cases. With
     * false the title is always cleared. Nothing happens while the fragment is detached, but the
     * flag is still stored.
     */
    public void updateTitle(boolean onlyCustomTitle) {
        this.showCustomTitle = onlyCustomTitle;
        if (getActivity() != null) {
            if (onlyCustomTitle) {
                if (pageTitle != null) {
                    getActivity().setTitle(pageTitle);
                } else {
                    getActivity().setTitle(!StringUtils.isEmpty(webView.getTitle()) && displayTitle ? webView.getTitle() : "");
                }
            } else {
                getActivity().setTitle("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a page that is still loading, so its callbacks stop before the views are torn
        // down.
        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean anyGranted = false;
            // For example, if the page asked for audio and video and the user grants only CAMERA,
            // anyGranted becomes true and the page is granted every resource it asked for.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Granted : " + permissions[i]);
                    anyGranted = true;
                }
            }
            // One granted permission is enough to run the oldest queued action, and only one
            // action runs per result. When nothing is granted the oldest request is denied instead.
            Runnable next = pendingPermissionActions.poll();
            Runnable deny = pendingPermissionDenials.poll();
            if (anyGranted){
                Log.d("Some webview permission granted");
                if (next != null) {
                    next.run();
                }
            } else if (deny != null) {
                deny.run();
            }
        }
        // Results with other request codes are only handed to the superclass here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the initial URL falls back to an empty string; the key is the "url"
        // argument that the callers write and CommonWebViewFragment reads.
        initialUrl = (getArguments() != null)
                ? getArguments().getString("url")
                : "";
    }

    @Override
    public void setupViews() {
        // With no arguments the screen cannot be set up, so the host activity is closed and
        // nothing below runs.
        if (getArguments() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // Runs before the argument flags are read; setupToolbar reads its own arguments directly.
        setupToolbar(shouldShowToolbar());
        if (getArguments() != null) {
            pageTitle = getArguments().getString("title");
            allowReloadIntercept = getArguments().getBoolean(ALLOW_INTERCEPT_RELOAD_KEY, true);
            disableBack = getArguments().getBoolean(DISABLE_BACK_KEY, false);
        }

        try {
            gaSource = getArguments().getString("GASource", "");
        } catch (Exception e) {
            Log.e("Error on get GASource", e);
        }

        displayTitle = (getArguments() == null)
                || getArguments().getBoolean("DISPLAY_TITLE_KEY", true);
        urlView = rootView.findViewById(R.id.urlDisplay);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        // The two boolean flags have meanings set by the base class's setupSwipeRefresh;
        // onPageFinished clears the refreshing state when a load completes.
        setupSwipeRefresh(swipeRefresh, false, true);

        CookieManager.getInstance().setAcceptCookie(true);

        webView = rootView.findViewById(R.id.webview);
        // A transparent WebView background lets the layout behind it show through while a page is
        // still blank.
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Sets up the page's WebView (client, settings, chrome client) before its first load.
     */
    protected void setupWebView() {
        // Built from gaSource and allowReloadIntercept, so setupViews must have run first. URL
        // overriding is sent to the shouldOverrideUrl hook.
        webView.setWebViewClient(new ExtendedWebViewClient(getActivity(), gaSource, allowReloadIntercept) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!StringUtils.isEmpty(view.getTitle())) {
                    // Keeps the last non-empty title, so a page finishing with no title does not
                    // blank lastTitle.
                    lastTitle = getTitleText();
                }
                // When the toolbar is hidden, custom-title mode is forced on, and the next call
                // then keeps it, because showCustomTitle is now true.
                if (!shouldShowToolbar()) {
                    updateTitle(true);
                }
                updateTitle(showCustomTitle);
                if (getActivity() != null) {
                    // Ends the pull-to-refresh spinner only while the fragment is attached.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // The false argument clears only in-memory cache and leaves disk cache files in place.
        webView.clearCache(false);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        // Lets script open windows without a user gesture, and
        // setMediaPlaybackRequiresUserGesture(false) below lets media autoplay.
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);

        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setAllowContentAccess(true);

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {

            private CustomViewCallback customViewCallback;
            private View customView;

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this fragment will answer
                // filePathCallback; openFileChooser stores it, and every path later answers it
                // with a Uri array or null.
                WebViewFragment.this.openFileChooser(filePathCallback, fileChooserParams.getAcceptTypes());
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Passing false as the last argument means the choice is not remembered, so the
                // origin is asked again next time.
                confirmOriginAccess(origin, "location",
                        () -> callback.invoke(origin, true, false),
                        () -> callback.invoke(origin, false, false));
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Returning true means the page waits for this dialog. If the fragment is not
                // ready to show it, the confirm is cancelled at once so the page's confirm()
                // returns false.
                if (isFragmentReady()) {
                    Log.d("onJsConfirm");
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(message)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton("cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            result.cancel();
                                        }
                                    })
                            .create()
                            .show();
                } else {
                    result.cancel();
                }
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Only one custom view (such as full-screen video) is shown at a time; a second
                // request is turned down by telling its callback it is already hidden.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                Log.d("onShowCustomView");
                // Hides the swipe-refresh layout and puts the custom view in the root, which must
                // be a ViewGroup for the cast to work.
                swipeRefresh.setVisibility(View.GONE);
                customView = view;
                ((ViewGroup) rootView).addView(customView);
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                if (customView != null) {
                    ((ViewGroup) rootView).removeView(customView);
                    customView = null;
                }

                // Tells the WebView the custom view is gone so it can leave full screen, and the
                // swipe-refresh layout is shown again.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                // Show the original view
                swipeRefresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (getActivity() == null) {
                    return;
                }
                // The user first confirms the origin and the listed resources. Only after that are
                // Android runtime permissions checked, and declining answers the request with
                // deny.
                confirmOriginAccess(String.valueOf(request.getOrigin()),
                        TextUtils.join(", ", request.getResources()),
                        () -> grantPermissionRequest(request),
                        request::deny);
            }

            // Maps audio capture to RECORD_AUDIO and video capture to CAMERA. Other resources need
            // no app permission here and are simply granted along with the rest. If nothing is
            // missing the grant is immediate. Otherwise a grant and deny pair is queued and
            // settled in onRequestPermissionsResult.
            private void grantPermissionRequest(final PermissionRequest request) {
                Activity activity = getActivity();

                if (activity == null) {
                    return;
                }
                List<String> permissionsToRequest = new ArrayList<>();
                String[] resources = request.getResources();
                for (String resource : resources) {
                    // Null entries are skipped because switching on a null String would throw.
                    if (resource == null) {
                        continue;
                    }
                    switch (resource) {
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
                            }
                            break;
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                permissionsToRequest.add(Manifest.permission.CAMERA);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (permissionsToRequest.isEmpty()) {
                    request.grant(resources);
                } else {
                    pendingPermissionActions.add(() -> request.grant(resources));
                    pendingPermissionDenials.add(request::deny);
                    try {
                        // The fragment's requestPermissions is used so the result comes back to
                        // this fragment's onRequestPermissionsResult under REQUEST_PERMISSIONS. If
                        // the call throws, the queued pair stays until a later result polls it.
                        requestPermissions(permissionsToRequest.toArray(new String[0]),
                                REQUEST_PERMISSIONS);
                    } catch (Exception e) {
                        Log.e("Error on request permissions", e);
                    }
                }
            }

        });
    }

    protected void setupToolbar(boolean shouldShowToolbar) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_layout);
        // Shown only when the caller allows a toolbar and the HIDE_TOOLBAR_KEY argument is not
        // set; otherwise the toolbar is removed from layout.
        if (shouldShowToolbar && !getArguments().getBoolean(HIDE_TOOLBAR_KEY, false)) {
            toolbar.setVisibility(View.VISIBLE);
            if (getArguments() != null) {
                WebViewActivity.WebViewType type = (WebViewActivity.WebViewType) getArguments().getSerializable("type");
                // AOMI and FULL_SCREEN pages get a white toolbar; other types keep the layout's
                // own colour.
                if (type == WebViewActivity.WebViewType.AOMI || type == WebViewActivity.WebViewType.FULL_SCREEN) {
                    toolbar.setBackgroundColor(Color.WHITE);
                }
            }
            if (getActivity() != null) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }

            toolbar.setNavigationIcon(R.drawable.common_close);
            toolbar.setNavigationOnClickListener(v -> {
                if (getActivity() != null) {

                    // The close button depends on the host. At the task root it acts as back.
                    // Outside a WebViewActivity it dismisses a parent bottom sheet or falls back
                    // to back. In a WebViewActivity a custom close action wins, then an optional
                    // exit prompt, then finish.
                    if (getActivity().isTaskRoot()) {
                        getActivity().onBackPressed();
                        return;
                    } else if (!(getActivity() instanceof WebViewActivity)) {
                        if (getParentFragment() != null && getParentFragment() instanceof BottomSheetDialogFragment) {
                            ((BottomSheetDialogFragment) getParentFragment()).dismissAllowingStateLoss();
                            return;
                        }
                        getActivity().onBackPressed();
                        return;
                    }
                    if (((WebViewActivity) getActivity()).hasCustomCloseAction()) {
                        ((WebViewActivity) getActivity()).performCloseAction();
                        return;
                    }
                    if (getArguments().getBoolean("promptDialog")) {
                        showExitConfirm(v1 -> getActivity().finish());
                    } else {
                        getActivity().finish();
                    }
                }
            });
            setHasOptionsMenu(true);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    protected void reloadPage(WebView view) {
        // The error view's gravity comes from ERR_GRAVITY_KEY and defaults to CENTER, also when
        // there are no arguments.
        int gravity = (getArguments() != null) ?
                getArguments().getInt(ERR_GRAVITY_KEY, Gravity.CENTER)
                : Gravity.CENTER;

        setupErrorView(-1, view1 -> {

            // Clears the pending-reload flag before reloading the same WebView that failed.
            reloadRequested = false;
            view.reload();

        }, -1, gravity);
    }


    public WebView getWebView() {
        return webView;
    }

    /**
     * DOM storage and the database are opt-in, since setupWebView leaves them at the WebView
     * defaults.
     */
    public void enableDomStorage() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
    }

    /**
     * Walks back from the entry before the current one to the nearest entry that is not in
     * allowedUrls and returns a negative step count. For example, at index 3 with entry 2 allowed
     * and entry 1 not, it returns 1 - 2 - 1 = -2. It returns 0 when every earlier entry is allowed
     * or there is no earlier entry.
     */
    private int getBackSteps() {
        WebBackForwardList history = webView.copyBackForwardList();
        int index = history.getCurrentIndex();
        int steps = index - 1;
        while (steps >= 0){
            WebHistoryItem item = history.getItemAtIndex(steps);
            // Stop at the first earlier entry that is not in the allowed list
            if (!allowedUrls.contains(item.getUrl()))
                return steps - (index - 1) - 1;
            steps--;
        }
        return 0;
    }

    private void trimForwardHistory() {
        List<String> urls = new ArrayList<>();
        // A step of 0 keeps the loop to entries up to the current one and leaves the page where it
        // is.
        int steps = getBackSteps();
        WebBackForwardList history = webView.copyBackForwardList();
        int index = history.getCurrentIndex();
        // With index 3 and steps -2, only entries 0 and 1 are checked. This keeps the allowed URLs
        // that still sit behind the landing entry and drops those being stepped over.
        for (int i = 0; i <= index + steps; i++) {
            WebHistoryItem item = history.getItemAtIndex(i);
            if (allowedUrls.contains(item.getUrl())) {
                urls.add(item.getUrl());
            }
        }
        allowedUrls = urls;
        webView.goBackOrForward(steps);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings result returns early so the file-chooser branch below never sees it.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (webView != null) {
                ExtendedWebViewClient.handleSettingsResult(webView, getActivity());
            }
            return;
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Only a successful pick carrying a Uri is sent on. It takes a persistable read grant,
            // so the document stays readable after this result, and it always delivers a
            // single-element array.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri fileUri = data.getData();
                getActivity().getContentResolver().takePersistableUriPermission(
                        fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                List<Uri> results = new ArrayList<>();
                results.add(fileUri);

                Uri[] urisArray = new Uri[results.size()];
                if (this.fileCallback != null)
                    this.fileCallback.onReceiveValue(results.toArray(urisArray));
                return;
            }
            // A cancel or an empty result answers the page with null, so its file input is not
            // left waiting.
            if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(null);
            }
        }
    }

    public String getTitleText() {
        return (webView != null) ? webView.getTitle() : "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Forward is handled only when there is history ahead; otherwise the item falls through to
        // the superclass.
        if (item.getItemId() == R.id.action_forward) {
            if (webView.canGoForward()) {
                webView.goForward();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called by the host screen on back; false lets the screen handle it.
     */
    public boolean onBackPressed() {
        if (canNavigateBack()) {
            trimForwardHistory();
            return true;
        } else {
            if (getArguments().getBoolean("promptDialog")) {
                showExitConfirm(view -> getActivity().finish());
                return true;
            } else {
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                return false;
            }
        }
    }

    public boolean canNavigateBack() {
        // Needs a negative step count from getBackSteps, meaning there is an earlier entry outside
        // allowedUrls, and needs back not to be disabled.
        return webView != null && (getBackSteps() < 0) && !disableBack;
    }

    private void showExitConfirm(View.OnClickListener onClickListener) {
        // The dialog's text is passed as string keys in its arguments. The negative listener does
        // nothing, so cancelling leaves the page as it is.
        CommonConfirmDialogFragment dialogFragment = new CommonConfirmDialogFragment();
        dialogFragment.setIconRes(R.drawable.a_common_tick);
        dialogFragment.setPositiveListener(onClickListener);
        dialogFragment.setNegativeListener(view -> {
        });

        Bundle argBundle = new Bundle();
        argBundle.putString("message", "index_rectangle_inapp_exit_desc");
        argBundle.putString("positiveBtnString", "index_rectangle_inapp_exit");
        argBundle.putString("negativeBtnString", "cancel");
        dialogFragment.setArguments(argBundle);
        // Committing with state loss allowed keeps the commit from throwing if back or close comes
        // after the state was saved.
        getChildFragmentManager().beginTransaction()
                .add(dialogFragment, CommonConfirmDialogFragment.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Shows the origin as the title and the resource names as the message. OK runs onAllow, and
     * both Cancel and dismissing the dialog run onDeny. Without an activity or a ready fragment it
     * denies at once without a dialog.
     */
    private void confirmOriginAccess(String origin, String resource, Runnable onAllow, Runnable onDeny) {
        Activity activity = getActivity();
        if (activity == null || !isFragmentReady()) {
            onDeny.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(origin)
                .setMessage(resource)
                .setPositiveButton(R.string.ok, (dialog, which) -> onAllow.run())
                .setNegativeButton("cancel", (dialog, which) -> onDeny.run())
                .setOnCancelListener(dialog -> onDeny.run())
                .create()
                .show();
    }

    private HashMap<String, String> extensionMimeMap() {
        HashMap<String, String> extensions = new HashMap<>();
        extensions.put(".jpg", "image/jpeg");
        extensions.put(".jpeg", "image/jpeg");
        extensions.put(".png", "image/png");
        extensions.put(".gif", "image/gif");
        extensions.put(".pdf", "application/pdf");
        return extensions;
    }

    private String[] toMimeTypes(String[] accepts) {
        if (accepts == null) {
            return null;
        }
        List<String> mimeTypes = new ArrayList<>();

        for (String ext : accepts) {
            if (extensionMimeMap().containsKey(ext)) {
                mimeTypes.add(extensionMimeMap().get(ext));
            }
        }

        if (mimeTypes.isEmpty()) {
            return null;
        }
        return mimeTypes.toArray(new String[0]);
    }

    public void openFilePicker(String[] accepts) {
        String[] mimeTypes;
        if (accepts != null) {
            mimeTypes = toMimeTypes(accepts);
            if (mimeTypes == null) {
                mimeTypes = new String[]{"image/jpg", "image/jpeg", "image/png", "image/gif", "application/pdf"};
            }
        } else {
            mimeTypes = new String[]{"image/jpg", "image/jpeg", "image/png", "image/gif", "application/pdf"};
        }
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // The intent type is a wildcard, and the actual filter is the EXTRA_MIME_TYPES list; the
        // result comes back to onActivityResult under FILE_CHOOSER_REQUEST_CODE.
        fileIntent.setType("*/*");
        fileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(fileIntent, FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Stores the callback first, because every later branch (camera, picker, cancel, permission
     * request) answers this field.
     */
    public void openFileChooser(ValueCallback<Uri[]> uploadFile, String[] accepts) {
        this.fileCallback = uploadFile;
        checkFilePermissions(accepts);
    }

    /**
     * Checks from the newest API level down. Each level needs its storage permission plus CAMERA
     * before the camera-or-file chooser opens. If no level matches, it moves on to
     * requestStoragePermissions.
     */
    private void checkFilePermissions(String[] accepts) {
        // READ_MEDIA_IMAGES (API 33)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                // Permission granted
                launchCameraOrFile(accepts);
                return;
            }
        }
        //READ_EXTERNAL_STORAGE (API 30)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    launchCameraOrFile(accepts);
                    return;
                }
            }
        }
        // READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                launchCameraOrFile(accepts);
                return;
            }
        }
        // If permissions not granted, request from user
        requestStoragePermissions();
    }

    //in sdk Tiramisu need request read media images
    private void requestStoragePermissions() {
        // The page's chooser request is answered with null before any permission is asked, so the
        // WebView is not left waiting while the system dialog is open.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        // Asks for one missing group at a time: the storage or media permission first, and CAMERA
        // only once storage is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestMediaImagesPermission();
            }else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                       requestCameraPermission();
                    }
                }else{
                    requestReadStoragePermission();
                }
            } else {
                if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        || !(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    //pls allow write external storage and read external storage
                    requestLegacyStoragePermissions();
                }else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
            }
        }
    }

    /**
     * Function to request Medai Images permission (API 33+)
     *
     * This function requests the READ_MEDIA_IMAGES permission at runtime
     * It is called when the permission is not already granted
     */
    private void requestMediaImagesPermission() {
        // This goes through the activity, so the result reaches the activity's permission callback
        // under 2343 and not this fragment's REQUEST_PERMISSIONS branch; the same holds for the
        // request methods below.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 2343);
    }

    private void requestReadStoragePermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2344);
    }

    /**
     * Function to request Storage permissions (pre-API 30)
     *
     * This function requests the READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions at runtime
     * It is called when the permissions are not already granted
     */
    private void requestLegacyStoragePermissions() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 2342);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.CAMERA}, 6544);
    }

    /**
     * Set only when the camera intent is launched and cleared at the start of each new pick, so a
     * stale path from an earlier capture is never scanned.
     */
    private String pendingCameraPath;
    private ActivityResultLauncher cameraLauncher;


    private void launchCameraOrFile(String[] accepts) {
        pendingCameraPath = null;
        // Each choice ends in one answer: a camera intent with a file is launched through
        // cameraLauncher, a camera intent without a file answers null, the file choice opens the
        // document picker, and cancel answers null.
        PhotoSourcePicker.show(getActivity(), "", new PhotoSourcePicker.Listener() {
            @Override
            public void onCameraIntent(Intent i, File imagePath) {
                if (imagePath != null) {
                    pendingCameraPath =imagePath.getPath();
                    cameraLauncher.launch(i);
                } else if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
            }

            @Override
            public void onFileIntent(Intent i) {
                openFilePicker(accepts);
            }

            @Override
            public void onCancel() {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
            }
        });
    }


    // cipher parameter is to be initialized before decryption
    private static boolean charsCipherMode;
    private static boolean bytesCipherMode;
    /**
     * Subtracted from every table lookup in decodeString.
     */
    private static int cipherShift;
    private static char[] cipherTable;

    static {
        // Runs once when the class loads, so the table and flags are set before any decodeString
        // call.
        initCipher();
    }

    /*
     * String decode method for byte, char and int arrays
     */
    private static String decodeString(int offset, int[] keys, char[] chars,
                                       byte[] bytes) {
        // The loop counters live in the shared static DecodeState, so the lock keeps two
        // concurrent calls from moving each other's index.
        synchronized (DecodeState.lock) {
            char[] table = cipherTable;
            int cShift = cipherShift;
            // The byte input wins over the char input, which wins over the int keys. Since
            // initCipher sets both flags true, the byte branch is the one that runs here.
            if (bytesCipherMode) {
                char[] buffer = new char[DecodeState.length = bytes.length];
                for (DecodeState.index = 0; DecodeState.index < DecodeState.length; DecodeState.index++) {
                    // The input is read back to front: output position i takes input[length - 1 -
                    // i]. For a three-byte input, output 0 comes from bytes[2]. Each value, plus
                    // offset, is used as an index into the table, and the shift is subtracted from
                    // the entry found.
                    buffer[DecodeState.index] = (char) (table[bytes[DecodeState.length
                            - 1 - DecodeState.index]
                            + offset] - cShift);
                }
                return new String(buffer);
            } else if (charsCipherMode) {
                char[] buffer = new char[DecodeState.length = chars.length];
                for (DecodeState.index = 0; DecodeState.index < DecodeState.length; DecodeState.index++) {
                    // Same reversed walk as the byte branch, but here the offset is subtracted
                    // from the input value before the table lookup.
                    buffer[DecodeState.index] = (char) (table[chars[DecodeState.length
                            - 1 - DecodeState.index]
                            - offset] - cShift);
                }
                return new String(buffer);
            } else {
                char[] buffer = new char[DecodeState.length = keys.length];
                for (DecodeState.index = 0; DecodeState.index < DecodeState.length; DecodeState.index++) {
                    buffer[DecodeState.index] = (char) (table[keys[DecodeState.length
                            - 1 - DecodeState.index]
                            - offset] - cShift);
                }
                return new String(buffer);
            }
        }
    }

    /*
     * initCipher method for initalization the cipher table used in string
     * decoding
     */
    static void initCipher() {
        // These values are copied into the static fields at the end, and decodeString reads them
        // under its lock.
        boolean cipherModeBytes = true;
        boolean cipherModeChars = true;
        int shift = 230;
        char[] table = { 329, 338, 335, 331, 340, 346, 325, 347, 345, 344,
                330 };

        bytesCipherMode = cipherModeBytes;
        charsCipherMode = cipherModeChars;
        cipherShift = shift;
        cipherTable = table;
    }

    @Override
    protected void onVisibilityLoad(boolean firstLoad) {
    }
}
