/*
 * Gives every screen fragment a shared lifecycle and a set of helpers for loading states,
 * connection errors and dialogs. Android drives the order: onAttach applies the locale, onCreate
 * copies theme and page type from an NorviTixSuperActivity host and snapshots the region,
 * onCreateView inflates the subclass layout and appends a loading overlay, and onViewCreated runs
 * setupViews and then initData. Loading dialogs go to an NorviTixSuperActivity host when there is
 * one; otherwise they are shown as fragments here, and the requested state is kept in
 * loadingCancelable so onResume can put the dialog back or clear it. Connection error pages are
 * fragments tagged with the ConnectionErrorFragment class name, which is how
 * isConnectionErrorShowing and removeConnectionError find them again. When the view is destroyed,
 * pending requests are cancelled under three keys tied to this fragment.
 */
package com.norvitix.snap.ui.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.ad.GaAppLifecycleObserver;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.store.ProfileStore;
import com.norvitix.snap.ui.activity.widget.NetworkImageView;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppInfoStore;
import unnamed.ToastBuilder;
import unnamed.AdsServiceHolder;
import unnamed.ResultCallback;

/**
 * Subclasses must supply a layout through getLayoutResId and can fill in the setupViews and
 * initData hooks; everything else here is shared helpers they call.
 */
public abstract class NorviTixSuperFragment extends Fragment{

    /**
     * Used only as the tag of the warning logged when addLoadingView fails.
     */
    private static final String TAG = "NorviTixSuperFragment";

    /**
     * The region the app starts with (Hong Kong, region 0, as in AppSettings); the member
     * screens' one-time-code requests name it whatever region the settings hold.
     */
    protected static final int DEFAULT_REGION_ID = 0;

    /**
     * Holds null when no loading dialog is wanted, or the cancelable flag of the last requested
     * one. showLoadingDialog sets it, dismissLoadingDialog clears it, and onResume and
     * isLoadingDialogActive read it. It is written before any host or manager check, so a request
     * made while the show itself fails is still remembered.
     */
    private final AtomicReference<Boolean> loadingCancelable = new AtomicReference<>();

    /**
     * Set in onCreateView. Its id is the container for most connection error fragments, and it is
     * the parent, or the source of the parent, of the loading overlay.
     */
    public View rootView;

    /**
     * Starts at 0 and is overwritten by syncActivityState in onCreate; it is also passed to the
     * ads consent request.
     */
    public int themeType = 0;
    /**
     * Starts at 1 and is overwritten by syncActivityState in onCreate.
     */
    protected int pageType = 1;
    /**
     * The region id chosen in the settings when this fragment was created.
     */
    protected int cityId;
    /**
     * The overlay inflated from R.layout.loading_view. It stays null until addLoadingView manages
     * to attach it, and setLoadingVisibility retries the attach while it is null.
     */
    private View loadingView;

    /**
     * Read by inflateContentView; a subclass that overrides inflateContentView without calling it
     * may not need a meaningful value here.
     */
    protected abstract @LayoutRes int getLayoutResId();

    protected void setupViews() {
    }

    protected void bindImageView(final NetworkImageView imageView) {

    }

    protected void initData() {
    }

    /**
     * The host's theme and page type are read before super.onCreate; the activity is already
     * reachable because onAttach has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        syncActivityState();
        // Read once, so a region changed in the settings later does not reach this instance until
        // it is recreated.
        cityId = NorviTixApplication.getInstance().getSettings().getRegionId();
        Log.d(getClass() + ":oncreate");
        NorviTixApplication.getInstance().getAnalyticsHelper().setScreenPathWithPrefix(null);
        super.onCreate(savedInstanceState);

    }

    /**
     * Override point for building the root view another way. onCreateView passes attachRoot as
     * false because the Fragment framework adds the returned view to the container itself; passing
     * true would add it twice.
     */
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, boolean attachRoot) {
        return inflater.inflate(getLayoutResId(), container, attachRoot);
    }

    @Override
    public void onAttach(final Context context) {
        // The locale is updated on the context before super.onAttach, so anything the fragment
        // resolves from that context afterwards uses it.
        NorviTixApplication.getInstance().updateLocale(context);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflateContentView(inflater, container, false);
        // Connection error fragments are added into rootView.getId(), so a layout root without an
        // id gets R.id.root_view to give those transactions a real container to find.
        if(rootView != null && rootView.getId() == View.NO_ID){
            rootView.setId(R.id.root_view);
        }
        // The loading view is added here, before initData, so initData can already toggle it.
        addLoadingView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Only hosts that are not an NorviTixSuperActivity are handled here, because
        // showLoadingDialog passes the dialog on to such an activity instead of adding a fragment.
        // If a dialog is wanted but no fragment with the dialog tag is found in the activity's
        // manager, it is shown again. Otherwise any leftover dialog is dismissed.
        if ((!(activity instanceof NorviTixSuperActivity)) && activity != null) {
            // A non-null value means a dialog was requested and not dismissed, whether or not it
            // is on screen now.
            Boolean isCancelable = loadingCancelable.get();
            if (isCancelable != null) {
                if (activity.getSupportFragmentManager().findFragmentByTag(CommonLoadingFragment.class.getName()) == null) {
                    showLoadingDialog(isCancelable);
                }
            } else {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Copies themeType and pageType from an NorviTixSuperActivity host. They fall back to 0 and 1
     * when there is no such host or the lookup throws.
     */
    protected void syncActivityState() {
        // Null when the host is another activity type or the fragment is not attached.
        NorviTixSuperActivity superActivity = getSuperActivity();
        // Each getter sits in its own try, so a failure in the first does not stop the second from
        // being copied.
        try {
            themeType = superActivity == null ? 0 : superActivity.getThemeType();
        }catch (Exception e) {
            themeType = 0;
        }
        try {
            pageType = superActivity == null ? 1 : superActivity.getPageType();
        }catch (Exception e) {
            pageType = 1;
        }
    }

    /**
     * Pop current child backStack. If there is nothing to pop in child then go to parent.
     *
     * @return true if pop success.
     */
    public boolean popChildBackStack() {
        // The own child back stack is tried first; only when it is empty is the parent's child
        // stack, which holds this fragment and its siblings, popped. popBackStack is asynchronous,
        // so true means a pop was queued, not finished. When the fragment is not attached,
        // getChildFragmentManager throws IllegalStateException and the method logs it and returns
        // false.
        try {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            } else if (getParentFragment() != null && getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0){
                getParentFragment().getChildFragmentManager().popBackStack();
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e("Error", e);
            return false;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // The screens fill the views they looked up in setupViews from their arguments and data.
        initData();
    }

    protected void hideKeyboard(View view) {
        // Returns without doing anything when the fragment is detached.
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The view is focused before the keyboard is hidden. The window token comes from the view,
        // so a view not attached to a window gives a null token and nothing is hidden.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Used by syncActivityState and the ads consent callback; returns null for any other host
     * type.
     */
    public NorviTixSuperActivity getSuperActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NorviTixSuperActivity) {
            return (NorviTixSuperActivity) activity;
        }
        return null;
    }

    /**
     * Broadcasts the home items status.
     * @param type page type
     * @param isScrollUp scroll up or down
     */
    public void sendHomeItemsStatus(int type,boolean isScrollUp){
        try {
            // Sends only while the fragment is ready and the activity holds at least one fragment;
            // any exception on the way is logged and dropped.
            if (isFragmentReady() && getActivity() != null && getActivity().getSupportFragmentManager().getFragments().size() > 0) {
                // Receivers must listen for this action and read the boolean "status" and int
                // "TYPE" extras by these exact keys. LocalBroadcastManager delivers only inside
                // this app's process.
                Intent intent = new Intent("broadcast_homeitems_status");
                intent.putExtra("status", isScrollUp);
                intent.putExtra("TYPE",type);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }catch (Exception e){
            Log.e("Error", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests are cancelled under three keys: the fragment's class, the instance and its
        // toString text. This runs after super.onDestroyView, while the views that responses would
        // fill are going away.
        NorviTixLegacyApiManager.getInstance().cancelRequest(this.getClass());
        NorviTixLegacyApiManager.getInstance().cancelRequest(this);
        NorviTixLegacyApiManager.getInstance().cancelRequest(this.toString());
    }

    /**
     * Setup swipe to refresh layout
     * @param swipeRefreshLayout The target layout to be setup.
     * @param isEnabled if swipe feature is enabled.
     * @param isRefreshImmdiately If refresh icon shows up imediately after calling this function.
     */
    public void setupSwipeRefresh(final SwipeRefreshLayout swipeRefreshLayout, boolean isEnabled, boolean isRefreshImmdiately) {
        // A null layout is ignored.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.bgy);
            swipeRefreshLayout.setEnabled(isEnabled);
            if (isRefreshImmdiately) {
                // Turning on the spinner waits for a layout pass, since the layout has no size
                // before one.
                swipeRefreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (swipeRefreshLayout.getHeight() > 0) {
                            // The listener stays registered until a layout pass reports a height
                            // above 0. Each earlier pass that finds the activity alive
                            // posts another delayed refresh.
                            swipeRefreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        if (DeviceUtil.isActivityAlive(getActivity())) {
                            // After the 5 ms delay the fragment is checked again, because it may
                            // have been removed while the post was pending.
                            swipeRefreshLayout.postDelayed(() -> {
                                if (isFragmentReady()) {
                                    swipeRefreshLayout.setRefreshing(true);
                                }
                            } , 5);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called from onCreateView before the fragment returns the root, when a non-ViewGroup root has
     * no parent yet; in that case nothing is attached and loadingView stays null until
     * setLoadingVisibility calls this again after the root is placed.
     */
    protected void addLoadingView() {
        if (rootView != null) {

            try {

                // A ViewGroup root gets the overlay as its last child; setZ to Float.MAX_VALUE
                // keeps it drawn above siblings that set their own elevation.
                if (rootView instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) this.rootView;
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, parent, false);
                    parent.addView(loadingView, parent.getChildCount());
                    loadingView.setZ(Float.MAX_VALUE);
                } else if (this.rootView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) this.rootView.getParent();
                    loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_view, parent, false);
                    parent.addView(loadingView, parent.getChildCount());
                    loadingView.setZ(Float.MAX_VALUE);
                }
                // Only the ConstraintLayout path pins the overlay to all four sides and hides it
                // right away; in other parents its size and initial visibility come from the
                // loading_view layout.
                if (this.rootView instanceof ConstraintLayout) {
                    setLoadingViewConstraints();
                }
            } catch (Exception e) {
                Log.w(TAG, "init loading view fail, unsupported view, rootView=" + rootView + ", rootView.getParent()="
                        + (rootView != null ? rootView.getParent() : "null"), e);
            }

        }
    }


    /**
     * Each overload locks on this fragment, checks that the root and a live activity exist, and
     * adds a fresh ConnectionErrorFragment to the child manager over the root.
     * commitAllowingStateLoss lets the add go through after the state is saved, and such a change
     * can be lost if the activity is restored.
     */
    public void showConnectionError(int errorType,
                                    @Nullable View.OnClickListener retryListener) {
        synchronized (this) {
            if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
                ConnectionErrorFragment connectionErrorFragment = ConnectionErrorFragment.newInstance(0, errorType, null);
                connectionErrorFragment.setRetryListener(retryListener);
                getChildFragmentManager().beginTransaction().add(rootView.getId(), connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Like the two-argument form, and also sets the caption and sub-caption string resources on
     * the error page.
     */
    public void showConnectionError(int errorType,
                                    @Nullable View.OnClickListener retryListener,
                                    @StringRes int recaptionResId,
                                    @StringRes int subRecaptionResId){
        synchronized (this) {
            if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
                ConnectionErrorFragment connectionErrorFragment = ConnectionErrorFragment.newInstance(0, errorType, null);
                connectionErrorFragment.setRetryListener(retryListener);
                connectionErrorFragment.setRecaptionResId(recaptionResId);
                connectionErrorFragment.setSubRecaptionResId(subRecaptionResId);
                getChildFragmentManager().beginTransaction().add(rootView.getId(), connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The boxed, nullable values are handed unchanged to the error fragment's setters, along with
     * the icon drawable.
     */
    public void showConnectionError(int errorType,
                                    @Nullable View.OnClickListener retryListener,
                                    @Nullable Integer recaptionResId,
                                    @Nullable Drawable iconDrawable,
                                    @Nullable Integer subRecaptionResId,
                                    @Nullable Integer retryBtnResId){
        synchronized (this) {
            if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
                ConnectionErrorFragment connectionErrorFragment = ConnectionErrorFragment.newInstance(0, errorType, null);
                connectionErrorFragment.setRetryListener(retryListener);
                connectionErrorFragment.setRecaptionResId(recaptionResId);
                connectionErrorFragment.setIconDrawable(iconDrawable);
                connectionErrorFragment.setSubRecaptionResId(subRecaptionResId);
                connectionErrorFragment.setRetryButtonResId(retryBtnResId);
                getChildFragmentManager().beginTransaction().add(rootView.getId(), connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The connection error page with its content placed by gravity (Gravity.TOP in a bottom
     * sheet), in the view containerViewId, or over this screen when it is View.NO_ID (-1).
     */
    public void setupErrorView(int errorType,
                               @Nullable View.OnClickListener retryListener,
                               int containerViewId,
                               int gravity) {
        // Example: setupErrorView(type, listener, View.NO_ID, Gravity.TOP) puts the page into
        // rootView.getId(); any other id must be a view in this fragment's hierarchy, since the
        // child manager is used.
        synchronized (this) {
            if (rootView != null && getActivity() != null && !getActivity().isFinishing()) {
                ConnectionErrorFragment connectionErrorFragment = ConnectionErrorFragment.newInstance(0, errorType, null);
                connectionErrorFragment.setRetryListener(retryListener);
                connectionErrorFragment.setGravity(gravity);
                getChildFragmentManager().beginTransaction().add(containerViewId == View.NO_ID ? rootView.getId() : containerViewId,
                        connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Uses the activity's fragment manager, so containerViewId must be in the activity's view
     * hierarchy, and rootView need not exist. isConnectionErrorShowing checks only the child
     * manager, so it does not see a page added here.
     */
    public void showConnectionErrorInContainer(int containerViewId,
                                               int errorType,
                                               @Nullable View.OnClickListener retryListener) {
        synchronized (this) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ConnectionErrorFragment connectionErrorFragment = ConnectionErrorFragment.newInstance(0, errorType, null);
                connectionErrorFragment.setRetryListener(retryListener);
                getActivity().getSupportFragmentManager().beginTransaction().add(containerViewId, connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Show connection error in current fragment.
     *
     * @param title
     * @param description
     * @param button
     * @param listener
     */
    public void showConnectionError(String title, String description, String button, View.OnClickListener listener) {
        synchronized (this) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The text-based factory is used instead of the numeric error type. The activity
                // check comes before the rootView check, so with no root view the fragment is
                // created and then dropped.
                ConnectionErrorFragment connectionErrorFragment = ConnectionErrorFragment.newInstance(title, description, button);
                connectionErrorFragment.setRetryListener(listener);
                if (rootView != null) {
                    getChildFragmentManager().beginTransaction().add(rootView.getId(), connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Show connection error with connection error type
     *
     * @param errType
     * @param title
     * @param description
     * @param buttonText
     * @param listener
     */
    public void showConnectionError(int errType, String title, String description, String buttonText,
                                    View.OnClickListener listener){
        synchronized (this) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ConnectionErrorFragment connectionErrorFragment =
                        ConnectionErrorFragment.newInstance(errType ,title, description, buttonText);
                connectionErrorFragment.setRetryListener(listener);
                if (rootView != null) {
                    getChildFragmentManager().beginTransaction().add(rootView.getId(), connectionErrorFragment, ConnectionErrorFragment.class.getName()).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Pins the overlay to all four sides of a ConstraintLayout root and then hides it.
     */
    protected void setLoadingViewConstraints()
    {
        if (rootView instanceof ConstraintLayout)
        {
            if (loadingView != null)
            {
                ConstraintSet set = new ConstraintSet();
                // clone copies the current constraints of every child, so applyTo keeps the
                // existing layout and only adds the overlay's four connections.
                set.clone((ConstraintLayout) rootView);
                set.connect(loadingView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(loadingView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(loadingView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(loadingView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                set.applyTo((ConstraintLayout) rootView);
                // loadingView is non-null here, so setLoadingVisibility does not call
                // addLoadingView again.
                setLoadingVisibility(View.GONE);
            }
        }
    }

    public boolean isConnectionErrorShowing() {
        synchronized (this) {
            // True only while attached to a live activity and a tagged error fragment exists in
            // this fragment's child manager.
            return getActivity() != null && (!getActivity().isFinishing() && getChildFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName()) != null);
        }
    }

    public void removeConnectionError() {
        synchronized (this) {
            try {
                // Searches the manager this fragment belongs to, then the activity's manager, then
                // the child manager, and removes the first tagged fragment it finds, so one call
                // removes at most one error page. For a fragment hosted directly by the activity
                // the first two are the same manager. Pages from the showConnectionError overloads
                // sit in the child manager, so they are reached only when the first two hold none.
                if (getFragmentManager() != null && getFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName()) != null) {
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName())).commitAllowingStateLoss();
                } else if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName()) != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName())).commitAllowingStateLoss();
                } else if (getChildFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName()) != null) {
                    getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag(ConnectionErrorFragment.class.getName())).commitAllowingStateLoss();
                }
            }catch(Exception e) {
                Log.e("Error on removeConnectionError", e);
            }
        }
    }

    public void syncFragment() {
        synchronized (this) {
       }
    }

    /**
     * Creates the overlay first if it is missing; when it still cannot be attached, the call does
     * nothing.
     */
    public void setLoadingVisibility(final int visibility) {
        if (loadingView == null) {
            addLoadingView();
        }
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    public boolean isLoadingVisible() {
        // False when no overlay exists, as well as when it is hidden or gone.
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isFragmentReady() {
        synchronized (this) {
            // All four checks must pass: attached to an activity, the activity not finishing, the
            // fragment added, and the fragment not being removed.
            return getActivity() != null && !getActivity().isFinishing() && NorviTixSuperFragment.this.isAdded() && !NorviTixSuperFragment.this.isRemoving();
        }
    }

    public void showLoadingDialog(final boolean isCancelable) {
        Log.d(getClass().getSimpleName() + ": showLoadingDialog Cancelable: " + isCancelable);

        //remember the loading state so onResume can restore it.
        loadingCancelable.set(isCancelable);

        // If showNow throws, for example after the state is saved, the error is logged but
        // loadingCancelable stays set, so onResume can try again.
        try {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity == null) {
                return;
            }
            if (parentActivity instanceof NorviTixSuperActivity) {
                ((NorviTixSuperActivity) parentActivity).showLoadingDialog(isCancelable);
            } else {
                // Without an NorviTixSuperActivity host, the dialog lives in this fragment's child
                // manager under the CommonLoadingFragment class name.
                FragmentManager fm = getChildFragmentManager();
                Fragment prevDialog = fm.findFragmentByTag(CommonLoadingFragment.class.getName());
                if (prevDialog instanceof DialogFragment) {
                    Log.w("Dismiss previous dialog - " + prevDialog);
                    // if it is same cancelable with DialogFragment then do not
                    // create new dialog.
                    if (((DialogFragment) prevDialog).isCancelable() == isCancelable) {
                        Log.d("Already showing loading dialog with cancelable: " + isCancelable);
                        return;
                    } else {
                        ((DialogFragment) prevDialog).dismissAllowingStateLoss();
                    }
                }
                // Reached when there is no previous dialog or one with a different flag was
                // dismissed. showNow commits at once, so the tag is findable right after this
                // call.
                CommonLoadingFragment loadingFragment = new CommonLoadingFragment();
                loadingFragment.setCancelable(isCancelable);

                loadingFragment.showNow(fm, CommonLoadingFragment.class.getName());
            }
        } catch (Exception e) {
            Log.e("Error on show loading dialog", e);
        }
    }

    /**
     * Same steps as the one-argument form, except that without an NorviTixSuperActivity host the
     * dialog goes into the activity's fragment manager.
     */
    public void showLoadingDialog(final boolean isCancelable, @StringRes int message) {
        Log.d(getClass().getSimpleName() + ": showLoadingDialog Cancelable: " + isCancelable);

        //remember the loading state so onResume can restore it.
        loadingCancelable.set(isCancelable);

        try {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity == null) {
                return;
            }
            if (parentActivity instanceof NorviTixSuperActivity) {
                ((NorviTixSuperActivity) parentActivity).showLoadingDialog(isCancelable);
            } else {
                FragmentManager fm = parentActivity.getSupportFragmentManager();
                Fragment prevDialog = fm.findFragmentByTag(CommonLoadingFragment.class.getName());
                if (prevDialog instanceof DialogFragment) {
                    Log.w("Dismiss previous dialog - " + prevDialog);
                    // if it is same cancelable with DialogFragment then do not
                    // create new dialog.
                    if (((DialogFragment) prevDialog).isCancelable() == isCancelable) {
                        Log.d("Already showing loading dialog with cancelable: " + isCancelable);
                        return;
                    } else {
                        ((DialogFragment) prevDialog).dismissAllowingStateLoss();
                    }
                }
                CommonLoadingFragment loadingFragment = new CommonLoadingFragment();
                loadingFragment.setCancelable(isCancelable);

                loadingFragment.showNow(fm, CommonLoadingFragment.class.getName());
            }
        } catch (Exception e) {
            Log.e("Error on show loading dialog", e);
        }
    }

    public void dismissLoadingDialog() {
        Log.d(getClass().getSimpleName() + ": dismissLoadingDialog");
        // Cleared before the host checks, so even when the fragment is detached onResume will not
        // show the dialog again.
        loadingCancelable.set(null);

        FragmentActivity parentActivity = getActivity();
        if (parentActivity == null) {
            return;
        }
        if (parentActivity instanceof NorviTixSuperActivity) {
            ((NorviTixSuperActivity) parentActivity).dismissLoadingDialog();
        } else {
            // The activity's manager is searched before the child manager, which covers dialogs
            // from both showLoadingDialog overloads; only the first one found is dismissed.
            Fragment fragment = parentActivity.getSupportFragmentManager().findFragmentByTag(CommonLoadingFragment.class.getName());
            if (fragment == null) {
                fragment = getChildFragmentManager().findFragmentByTag(CommonLoadingFragment.class.getName());
            }

            if (fragment instanceof DialogFragment) {
                try {
                    ((DialogFragment) fragment).dismissAllowingStateLoss();
                } catch (Exception e) {
                    Log.e("Error on dismissLoadingDialog", e);
                }
            }
        }
    }

    public boolean isLoadingDialogActive() {
        // Reports the requested state, not whether a dialog is on screen; it stays true after a
        // show that failed.
        return loadingCancelable.get() != null;
    }

    public void showSingleButtonDialog(String message, String btnText,
                                       View.OnClickListener listener) {
        // Cancelable by default.
        showSingleButtonDialog(message, btnText, listener, true);
    }

    public void showSingleButtonDialog(String message, String btnText,
                                        View.OnClickListener listener, boolean isCancelable) {
        // Adds no dismiss callback.
        showSingleButtonDialog(message, btnText, listener, null, isCancelable);
    }

    public void showSingleButtonDialog(String message, String btnText,
                                       View.OnClickListener listener,
                                       final ResultCallback<Boolean> dismissListener,
                                       boolean isCancelable) {
        // Returns without showing anything when the fragment is detached.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The dialog reads its text from the "message" and "btnString" arguments. It is added with
        // a tag and no container, as dialog fragments are.
        SingleButtonConfirmDialogFragment dialog = new SingleButtonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("btnString", btnText);
        dialog.setArguments(bundle);
        dialog.setCancelable(isCancelable);
        dialog.setOkClickListener(listener);
        dialog.setCallback(dismissListener);
        //Use the activity fragment manager
        activity.getSupportFragmentManager().beginTransaction().add(dialog, SingleButtonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * @param message
     * @param btnText
     * @param listener
     * @param dismissListener
     * @param isCancelable
     * @param resId
     */
    public void showSingleButtonDialog(String message, String btnText,
                                       View.OnClickListener listener,
                                       final ResultCallback<Boolean> dismissListener,
                                       boolean isCancelable,
                                       int resId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SingleButtonConfirmDialogFragment dialog = new SingleButtonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("btnString", btnText);
        dialog.setArguments(bundle);
        dialog.setCancelable(isCancelable);
        dialog.setOkClickListener(listener);
        dialog.setCallback(dismissListener);
        dialog.setIconResId(resId);
        //Use the activity fragment manager
        activity.getSupportFragmentManager().beginTransaction().add(dialog, SingleButtonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * @param message
     * @param btnText
     * @param listener
     * @param resId
     */
    public void showSingleButtonDialog(String message, String btnText,
                                       View.OnClickListener listener,
                                       int resId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SingleButtonConfirmDialogFragment dialog = new SingleButtonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("btnString", btnText);
        dialog.setArguments(bundle);
        dialog.setIconResId(resId);
        dialog.setOkClickListener(listener);
        //Use the activity fragment manager
        activity.getSupportFragmentManager().beginTransaction().add(dialog, SingleButtonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * Cancelable, with no dismiss callback. Returns the dialog so the caller can dismiss it later,
     * or null when the fragment is detached.
     */
    public CommonConfirmDialogFragment showConfirmDialog(String title,
                                                         String message,
                                                         String buttonPositive,
                                                         String buttonNegative,
                                                         final View.OnClickListener positiveListener,
                                                         final View.OnClickListener negativeListener) {
        return showConfirmDialog(title, message, buttonPositive, buttonNegative, positiveListener, negativeListener, true, null);
    }

    public CommonConfirmDialogFragment showConfirmDialog(String title,
                                                         String message,
                                                         String buttonPositive,
                                                         String buttonNegative,
                                                         final View.OnClickListener positiveListener,
                                                         final View.OnClickListener negativeListener,
                                                         boolean isCancelable,
                                                         final ResultCallback<Void> dismissListener) {
        if(getActivity() == null)
            return null;
        // Arguments use the keys "title", "message", "positiveBtnString" and "negativeBtnString".
        CommonConfirmDialogFragment dialog = new CommonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveBtnString", buttonPositive);
        bundle.putString("negativeBtnString", buttonNegative);
        dialog.setArguments(bundle);
        dialog.setPositiveListener(positiveListener);
        dialog.setCancelable(isCancelable);
        dialog.setNegativeListener(negativeListener);
        dialog.setDismissCallback(dismissListener);

        // Added to the child manager, so unlike the single-button dialogs this one belongs to the
        // fragment and goes away with its child fragments.
        this.getChildFragmentManager().beginTransaction().add(dialog, CommonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
        return dialog;
    }

    public CommonConfirmDialogFragment showConfirmDialog(String title,
                                                         String message,
                                                         String buttonPositive,
                                                         String buttonNegative,
                                                         final View.OnClickListener positiveListener,
                                                         final View.OnClickListener negativeListener,
                                                         final ResultCallback<Void> dismissListener) {
        // The same as the eight-argument form without the cancelable flag, so DialogFragment's
        // default of cancelable applies.
        if(getActivity() == null)
            return null;
        CommonConfirmDialogFragment dialog = new CommonConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positiveBtnString", buttonPositive);
        bundle.putString("negativeBtnString", buttonNegative);
        dialog.setArguments(bundle);
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.setDismissCallback(dismissListener);

        this.getChildFragmentManager().beginTransaction().add(dialog, CommonConfirmDialogFragment.class.getName()).commitAllowingStateLoss();
        return dialog;
    }

    public void showMessage(final String messageString, final @DrawableRes Integer messageIcon) {
        // Shown at the top of the screen, with the icon resource when one is given.
        ToastBuilder.showToast(getContext(), Gravity.TOP, messageString, messageIcon);
    }

    public int getThemeType() {
        return themeType;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * No attachment check is made, so a call on a detached fragment throws from
     * getChildFragmentManager. The caller's bundle becomes the arguments as given.
     */
    public ChooseOperationDialogFragment showChooseOperationDialog(Bundle bundle, View.OnClickListener positiveListener,
                                                                   View.OnClickListener negativeListener, boolean cancelable) {

        ChooseOperationDialogFragment dialog = new ChooseOperationDialogFragment();
        dialog.setArguments(bundle);
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.setCancelable(cancelable);
        // Tagged with a fixed string rather than the class name used by the other dialogs.
        getChildFragmentManager().beginTransaction().add(dialog, "ChooseOperationDialogFragment").commitAllowingStateLoss();
        return dialog;
    }

    public ChooseOperationDialogFragment showChooseOperationDialog(String message, String buttonPositive, String buttonNegative,
                                                                   View.OnClickListener positiveListener, View.OnClickListener negativeListener, boolean cancelable) {

        // Builds the same dialog from message and button texts, under "message",
        // "positiveBtnString" and "negativeBtnString".
        ChooseOperationDialogFragment dialog = new ChooseOperationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("positiveBtnString", buttonPositive);
        bundle.putString("negativeBtnString", buttonNegative);
        dialog.setArguments(bundle);
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.setCancelable(cancelable);
        getChildFragmentManager().beginTransaction().add(dialog, "ChooseOperationDialogFragment").commitAllowingStateLoss();
        return dialog;
    }

    public void showItemsDialog(final DialogInterface.OnClickListener onClickListener, final Context context, final String[] items) {
        // Built on the given context, not the fragment's, and not held by a fragment manager, so
        // it is not shown again after the activity is recreated.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, onClickListener);
        builder.show();
    }

    protected Bundle getArgumentsOrEmpty() {
        // When there are no arguments, a new empty Bundle is returned each time, so values put
        // into it are not kept on the fragment.
        return getArguments() != null ? getArguments() : new Bundle();
    }

    public void showAdsConsentDialog(String userId) {
        // skipped while in maintenance mode
        if(AppInfoStore.getInstance().getApplicationInfo() != null && AppInfoStore.getInstance().getApplicationInfo().maintenanceMode) {
            return;
        }
        // The callback may run after the consent request completes, and getResources there needs
        // the fragment to still be attached.
        AdsServiceHolder.get().requestConsent(getActivity(),
                userId,themeType,
                ProfileStore.isEnableNonPersonalAds(),
                GaAppLifecycleObserver.Companion.getGaUserProfile(),
                curlEnabled -> {
                    // Only on builds where R.bool.is_hms is true. The value is stored in a static
                    // field, so it applies to every NorviTixSuperActivity, not just this host.
                    if (getResources().getBoolean(R.bool.is_hms)) {
                        getSuperActivity();
                        NorviTixSuperActivity.enableCurlLogging = curlEnabled;
                    }
                });
    }
}
