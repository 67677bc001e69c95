/*
 * Shows a paged feed of followed users in a staggered grid, one row per user who has at least one
 * top photo, with a single upload-status row kept at the top for the current upload task or the
 * first failed one. requestHomeFeed fetches a page, where a null pagination starts from the first
 * page, and hands the result to onSuccess. onSuccess either appends the page or, when
 * dragToRefresh is set, clears the list and rebuilds it. Local broadcasts registered in
 * onCreateView and unregistered in onDestroyView patch matching rows in place or reload the whole
 * feed. Upload progress arrives through onPhotoStatusUpdated, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.norvitix.snap.activity.home.following;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.coachmarks.CoachmarkFollowingActivity;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.enlarge.comment.EnlargedCommentActivity;
import com.norvitix.snap.activity.enlarge.spam.ReportSpamActivity;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapSwipeRefreshLayout;
import com.norvitix.snap.activity.widget.SnapRatingBar;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.HomeFeedApiModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import android.app.ProgressDialog;
import unnamed.DeviceUtils;
import unnamed.LoginLauncher;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocalDataManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.OnPhotoStatusUpdatedListener;
import unnamed.PhotoTask;
import unnamed.PhotoUrlResolver;
import unnamed.PoiBookmarkManager;
import unnamed.ShareIntentFactory;
import unnamed.SnapApiClient;
import unnamed.StickyHeaderDecoration;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UploadConfig;
import unnamed.UploadManager;

/**
 * Page bookkeeping comes from the list superclass through setNeedAdd, isNeedAdd, addPage and
 * resetPage, and mPagingInteractionListener is told about each new page. Upload progress reaches
 * this class through OnPhotoStatusUpdatedListener.
 */
public class HomeFollowingFragment extends OpenSnapListSuperFragment implements OnPhotoStatusUpdatedListener {
    private Context mContext;
    private OnFragmentInteractionListener mListener;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * The pagination object from the last successful response. The load-more footer sends it back
     * to requestHomeFeed to get the next page, and a null value asks for the first page.
     */
    private JSONObject pagination;
    private OpenSnapSwipeRefreshLayout mRefreshLayout;
    /**
     * When true, the next onSuccess clears the adapter and the user list before adding rows, so
     * the response replaces the feed. Pull-to-refresh, syncNewsFeed and deletePhotoReceiver set
     * it, and onSuccess clears it.
     */
    private boolean dragToRefresh = false;
    private WaterfullView mWaterfullView;
    private MultiTypeListAdapter adapter;
    /**
     * Users from every page received since the last refresh, including users filtered out for
     * having no photo.
     */
    private ArrayList<UserModel> mUser = new ArrayList<>();
    private ProgressDialog progressDialog;
    private UploadManager mPhotoUploadManager;
    private BroadcastReceiver mPhotoStatusReceiver;
    /**
     * One status row reused for every upload task. It is created on first use, and after that only
     * its task is swapped.
     */
    private HomePhotoStatusListItemV2 mUploadingPhotoItem;
    /**
     * Used with isDBSyncRequestAvailable to merge a sync request that arrives while syncNewsFeed
     * is already running into one follow-up call.
     */
    private boolean isDBSyncBusy = false;
    private boolean isDBSyncRequestAvailable = false;
    /**
     * Passed to every feed row. It is true on phones, where there is a single column, and false on
     * tablets, where rows share two columns.
     */
    private boolean isFullSpan = true;

    /**
     * Draws a sticky header. The touch listener set in onViewCreated forwards taps to its
     * headerView, and onSuccess clears that view after each page.
     */
    StickyHeaderDecoration mStickyHeaderDeco = new StickyHeaderDecoration();

    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> photoOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> commentOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> reportOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> deleteOnClickListener;
    private ListItemClickListener<Integer> subOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> seeMoreOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> rateClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> poiBookmarkOnClickListener;
    private ListItemClickListener<SnapNewsFeedPhotoListItemV2> shareOnClickListener;
    private HomePhotoStatusListItemV2.PhotoStatusListItemListener uploadPhotoRetryListener;
    /**
     * tmpRate and currentSelectedPhoto are shared between the rating dialog and its API callback.
     * Because they are fields, they hold the values of the most recently opened dialog.
     */
    private int tmpRate;
    private PhotoModel currentSelectedPhoto;

    /**
     * Creates the upload manager lazily on first call, using the activity, the local database
     * helper and the default upload config. It needs an attached activity on that first call.
     */
    private UploadManager getPhotoUploadManager() {
        if (mPhotoUploadManager == null) {
            mPhotoUploadManager = UploadManager.getInstance(getActivity(), LocalDataManager.getInstance(getActivity()).getOpenHelper(), UploadConfig.getDefault());
        }
        return mPhotoUploadManager;
    }

    /**
     * Handles every feed response sent by requestHomeFeed. It returns early once the fragment is
     * detached. A refresh response first clears the list and re-adds the upload row. Each user
     * with at least one top photo becomes a row, and the load-more footer is shown again only when
     * the page had users. For example, a page of three users where one has no photos adds two
     * rows, keeps the footer, and stores three users in mUser.
     */
    public void onSuccess(int requestId, int statusCode, byte[] responseString, HomeFeedApiModel result) {
        if (getActivity() == null)
            return;


        mRefreshLayout.setRefreshing(false);

        ArrayList<UserModel> itemList = result.userModels;
        final ArrayList<SnapNewsFeedPhotoListItemV2> items = new ArrayList<>();
        // Removes the footer while rows are added. It is set again below, depending on whether the
        // page had any users.
        adapter.setLoading(null);
        pagination = result.pagination;

        if(dragToRefresh) {
            adapter.clear();
            mUser.clear();
            if(mWaterfullView != null) {
                mWaterfullView.scrollToPosition(0);
            }
            // With needAdd set to false, this refresh response does not count as a new page at
            // isNeedAdd below. resetPage restarts the superclass counter, so paging begins again
            // from the first page.
            setNeedAdd(false);
            resetPage();
            dragToRefresh = false;
            mRefreshLayout.setRefreshing(false);
            mLoadMoreItem.showRetryButton(false);

            // Add all UploadingPhotoItem at first
            addUploadingPhotosItem();
        }

        if (itemList != null) {
            for (UserModel item : itemList) {

                //Dont show User with no dish
                if(item.topPhotos.size()>=1){
                    // Every click listener is handed to the row here. They have to be assigned
                    // before the first response arrives.
                    SnapNewsFeedPhotoListItemV2 snapNewsFeedPhotoListItemV2 = new SnapNewsFeedPhotoListItemV2(item, item.topPhotos, getActivity(),
                            photoOnClickListener, commentOnClickListener,reportOnClickListener,deleteOnClickListener,seeMoreOnClickListener,rateClickListener,
                            poiBookmarkOnClickListener,shareOnClickListener,subOnClickListener,this,true,true,isFullSpan);

                    items.add(snapNewsFeedPhotoListItemV2);
                }
            }

            // Stops any fling in progress before the bulk insert, so the list does not keep
            // scrolling over rows that just changed.
            mWaterfullView.stopScroll();
            adapter.addAll(items);
            // dragToRefresh was already cleared in the refresh branch above, so this depends on
            // the page size. A page with any users brings the footer back, and an empty page
            // leaves no footer to call onLoading, which ends paging.
            if (itemList.size() > 0 && !dragToRefresh) {
                adapter.setLoading(mLoadMoreItem);
            } else {
                adapter.setLoading(null);
            }

            // The empty-state view is shown only when nothing at all is in the adapter after the
            // insert, not when one page alone is empty.
            if (adapter.getItemCount() == 0) {
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0,true);
            }

            mUser.addAll(itemList);


            // The first response after onViewCreated or a refresh runs with needAdd set to false,
            // so it does not call addPage. needAdd is then set to true, so the second page and
            // every later page each call addPage and notify newPage once.
            if (isNeedAdd()) {
                addPage();
                if (mPagingInteractionListener != null) {
                    mPagingInteractionListener.newPage();
                }
            }
            setNeedAdd(true);

        }
        // Clears the cached sticky header. The touch listener skips forwarding while this is null,
        // until the decoration sets a view again.
        mStickyHeaderDeco.headerView = null;
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Keeps the rows already shown and turns the footer into a retry button. onRetryPressed then
     * continues from the stored pagination, or from the first page if the list is empty.
     */
    public void onFailure(int requestId, int statusCode, Exception error, HomeFeedApiModel responseString) {
        if (getActivity() == null) {
            return;
        }

        mRefreshLayout.setRefreshing(false);
        mLoadMoreItem.showRetryButton(true);
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.notifyDataSetChanged();

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeFollowingFragment.
     */
    public static HomeFollowingFragment newInstance() {
        // The arguments bundle is empty, and onCreate reads it without using any key.
        HomeFollowingFragment fragment = new HomeFollowingFragment();

        //init arguments
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public HomeFollowingFragment() {
        // Required empty public constructor
    }

    /**
     * Builds what lives for the whole fragment rather than for one view. That is the
     * non-cancelable progress dialog shown while a photo is deleted, the load-more footer, and the
     * adapter. It also registers for upload status, and the receiver it gets back is unregistered
     * in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        // The footer is attached before any data arrives. It only requests more once rows exist,
        // so it does not repeat the first-page request sent at the end of onViewCreated.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem item) {
                if(adapter.getDataCount() > 0) {
                    requestHomeFeed(pagination);
                }
            }

            // A retry with an empty list falls back to a first-page request, because there is no
            // pagination from an earlier page to continue from.
            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
                if(adapter.getDataCount() > 0) {
                    requestHomeFeed(pagination);
                }else{
                    requestHomeFeed(null);
                }
            }
        };

        adapter = new MultiTypeListAdapter();

        // The activity is kept here because onDestroy and the upload retry listener use its
        // application context.
        mContext = getActivity();

        // The receiver returned by the upload manager is stored so onDestroy can unregister
        // exactly this one.
        mPhotoStatusReceiver = getPhotoUploadManager().registerListener(this);
    }

    /**
     * Registers the row-update receivers each time a view is made. Each one is paired with an
     * unregister in onDestroyView, so a recreated view does not register a receiver twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each action string must match its sender. For example, showRatingDialog sends
        // "broadcast_Rate_photo" after a successful rating, and ratePhotoReceiver applies it to
        // the row.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver, new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentPhotoReceiver, new IntentFilter("broadcast_comment_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver, new IntentFilter("broadcast_bookmark_poi"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deletePhotoTaskReceiver, new IntentFilter("broadcast_delete_photo_task"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(seeMoreSwipeReceiver, new IntentFilter("broadcast_see_more_swipe"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateUiReceiver, new IntentFilter("broadcast_see_more_swipe_ui"));

        // This action is broadcast locally by deletePhoto on success.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deletePhotoReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_following, container, false);
    }

    /**
     * Sets up the grid, refresh, sticky-header touch handling, scroll handling and every row click
     * listener, then requests the first page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first response for this view must not call addPage, as explained in onSuccess.
        setNeedAdd(false);

        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullView);

        //Handle tab auto detect and change
        //two columns on tablets, one on phones
        if(DeviceUtils.isTablet(getActivity())){
            // This cast assumes the layout manager set on the view is a
            // StaggeredGridLayoutManager. Tablets get two columns.
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mWaterfullView.getLayoutManager();
            staggeredGridLayoutManager.setSpanCount(2);
            isFullSpan = false;
        }else{
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mWaterfullView.getLayoutManager();
            staggeredGridLayoutManager.setSpanCount(1);
            isFullSpan = true;
        }

        mRefreshLayout = (OpenSnapSwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        // A pull resets paging and sets dragToRefresh, so the response replaces the list instead
        // of appending to it.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dragToRefresh = true;
                // Without this, the refresh response would call addPage once more after resetPage
                // had already restarted the count.
                setNeedAdd(false); // prevent add page when restart
                resetPage();

                if(mPagingInteractionListener != null) {
                    mPagingInteractionListener.newPage();
                }
                requestHomeFeed(null);
            }
        });

        mWaterfullView.setAdapter(adapter);
        mWaterfullView.addItemDecoration(mStickyHeaderDeco);
        mStickyHeaderDeco.enabled = true;
        // The sticky header is handled by hand here. A touch inside the header's hit rect is sent
        // to headerView. If the header consumes it, the RecyclerView intercepts the gesture, and
        // later events of that gesture come to onTouchEvent below.
        mWaterfullView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                boolean eventConsumed = false;
                if(mStickyHeaderDeco.headerView != null) {
                    Rect headBounds = new Rect();
                    mStickyHeaderDeco.headerView.getHitRect(headBounds);

                    if(headBounds.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                        // MotionEvent.obtain makes a copy, so the header receives its own event
                        // object.
                        eventConsumed = mStickyHeaderDeco.headerView.dispatchTouchEvent(MotionEvent.obtain(motionEvent));
                    }
                }
                // Redraws the decorations after each touch so the header can show its new state.
                recyclerView.invalidateItemDecorations();

                return eventConsumed;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                if(mStickyHeaderDeco.headerView != null) {
                    Rect headBounds = new Rect();
                    mStickyHeaderDeco.headerView.getHitRect(headBounds);

                    if(headBounds.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                        mStickyHeaderDeco.headerView.dispatchTouchEvent(MotionEvent.obtain(motionEvent));
                    }
                }
                recyclerView.invalidateItemDecorations();
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

        // The footer is attached before the first response. Its onLoading does nothing while the
        // list is empty.
        adapter.setLoading(mLoadMoreItem);
        mWaterfullView.setSwipeRefreshLayout(mRefreshLayout);
        // Hides the camera button while the list moves with dy of zero or more, and shows it when
        // the list scrolls back with dy below zero. isHidden makes sure each change calls the
        // activity only once.
        mWaterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isHidden;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    if (isHidden) {
                        isHidden = false;
                        if(getActivity() != null
                                && getActivity() instanceof OpenSnapMainActivity){
                            ((OpenSnapMainActivity) getActivity()).showCameraBtn(true);
                        }
                    }
                } else {
                    if (!isHidden) {
                        isHidden = true;
                        if(getActivity() != null
                                && getActivity() instanceof OpenSnapMainActivity){
                            ((OpenSnapMainActivity) getActivity()).showCameraBtn(false);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Shows the camera button again whenever scrolling stops, so it stays hidden only
                // while the list is moving.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    ((OpenSnapMainActivity) getActivity()).showCameraBtn(true);
                }
            }
        });

        // Records an analytics event for the enlarge action.
        photoOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {

                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Home.Page","Enlarge.photo");
                ArrayList<PhotoModel> models = new ArrayList<>();
                models.add(item.model);
            }
        };

        // Guests are sent to login. A signed-in user opens the comment screen only when the row's
        // photo has a non-empty id, which is passed as "SnapPhotoId".
        commentOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {


                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(getActivity());
                } else {
                    if (item.model != null
                            && !StringUtils.isEmpty(item.model.SnapPhotoId)) {


                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Enlarge.Photo","Comment","sr:following");

                        Bundle mCommentBundle = new Bundle();
                        mCommentBundle.putString("SnapPhotoId", item.model.SnapPhotoId);

                        Intent commentIntent = new Intent();
                        commentIntent.setClass(getActivity(), EnlargedCommentActivity.class);
                        commentIntent.putExtras(mCommentBundle);
                        startActivity(commentIntent);
                    }
                }
            }
        };

        // Opens the report screen with the row's photo as a parcelable. The activity check skips
        // this when the fragment is detached.
        reportOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {
                if(getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReportSpamActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("photo", item.model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        };

        // Asks for confirmation before deleting. On confirm, the progress dialog stays up until
        // deletePhotoReceiver dismisses it after a successful delete, or until deletePhoto's
        // onFailure does.
        deleteOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(final SnapNewsFeedPhotoListItemV2 object ) {
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog)).setTitle(getString(R.string.enlarge_delete_photo_dialog_title)).setMessage(getString(R.string.enlarge_delete_dialog_message)).setPositiveButton(getString(R.string.enlarge_delete_dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                        deletePhoto(object.model.SnapPhotoId);

                    }
                }).setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), null).create();
                dialog.show();
                // Lets the host activity restyle the dialog, which has to be shown first.
                if(getActivity() instanceof OpenSnapSuperActivity){
                    ((OpenSnapSuperActivity) getActivity()).updateORDialogLayout(dialog);
                }

            }
        };

        // Receives an adapter position from a row and redraws just that item.
        subOnClickListener = new ListItemClickListener<Integer>() {
            @Override
            public void onClickListener(Integer object) {
                if (object != null && adapter != null) {
                    adapter.notifyItemChanged(object);
                }
            }
        };

        // Opens the see-more screen with all of the row's photos and the index of the one shown
        // now. indexOf gives -1 if the current model is not in the list.
        seeMoreOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {

                if(item.model != null){
                    Intent seeMoreIntent = new Intent();
                    seeMoreIntent.setClass(getActivity(), HomeFollowingSeeMoreActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("photoModels", item.models);
                    bundle.putInt("position", item.models.indexOf(item.model));

                    seeMoreIntent.putExtras(bundle);
                    getActivity().startActivity(seeMoreIntent);
                    getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.zoom_exit);

                }
            }
        };

        // The rating, POI bookmark and share listeners all ignore a null row or photo. The
        // bookmark listener also ignores a photo with no POI.
        rateClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {
                if (adapter != null && item != null && item.model != null) {
                    showRatingDialog(item.model);
                }
            }
        };
        poiBookmarkOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {
                if (adapter != null && item != null && item.model != null && item.model.Poi != null) {
                    bookmarkPoi(item.model.Poi);
                }
            }
        };
        shareOnClickListener = new ListItemClickListener<SnapNewsFeedPhotoListItemV2>() {
            @Override
            public void onClickListener(SnapNewsFeedPhotoListItemV2 item) {
                if (adapter != null && item != null && item.model != null) {
                    doShare(item.model);
                }
            }
        };

        // A retry first marks the task's batch as "start", both in the upload database and on the
        // in-memory task, and then restarts uploading through the application context.
        uploadPhotoRetryListener = new HomePhotoStatusListItemV2.PhotoStatusListItemListener() {
            @Override
            public void onRetry(HomePhotoStatusListItemV2 item) {
                getPhotoUploadManager().getPhotoUploadDatabase().updateBatchQueueStatus(item.mPhotoTask.batchId, "start");
                item.mPhotoTask.queueStatus = "start";
                UploadManager.startUpload(mContext.getApplicationContext());
            }

        };

        // The first page is requested only after every click listener above is assigned, because
        // onSuccess passes those listeners into each row it builds. Rows kept from an earlier view
        // are dropped first, so the first page does not repeat them.
        adapter.clear();
        requestHomeFeed(null);
    }

    /**
     * Deletes the photo on the server. On success it sends the same local action this fragment
     * listens on, so deletePhotoReceiver reloads the feed and dismisses the progress dialog.
     */
    protected void deletePhoto(final String snapPhotoId) {


        SnapApiClient.getInstance().deletePhoto(getActivity(), snapPhotoId, new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] responseString, Boolean result) {


                try {

                    Intent i = new Intent();
                    i.setAction("com.norvitix.snap.profile.reload");
                    Bundle bundle = new Bundle();
                    bundle.putString("snapphotoid", snapPhotoId);
                    i.putExtras(bundle);
                    // The try block catches any exception thrown while building or sending this
                    // broadcast.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, Boolean responseString) {
                // On failure only the progress dialog is closed, and the list is left as it was.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Opens the following coachmark only while CoachmarkManager reports it has not been shown, and
     * only when the fragment is attached.
     */
    public void showCoachMark() {
        if (getActivity() != null &&
                !CoachmarkManager.isCoachmarkDisplayed(getActivity(), CoachmarkFollowingActivity.class.getName())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CoachmarkFollowingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Forwards to mListener only when one is set. onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels requests tagged with this class, such as the photo detail request, before the view
     * goes. Then it unregisters all nine receivers registered in onCreateView, so none of them
     * touch the adapter after the view is gone.
     */
    @Override
    public void onDestroyView() {

        SnapApiClient.getInstance().cancelRequests(HomeFollowingFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentPhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deletePhotoTaskReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(seeMoreSwipeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateUiReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deletePhotoReceiver);

        super.onDestroyView();

    }

    /**
     * Clears the interaction listener so the detached activity is no longer referenced.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Undoes the upload-status registration made in onCreate. It uses the context saved in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mPhotoStatusReceiver);
        super.onDestroy();
    }

    /**
     * Sends a feed request and routes the result to onSuccess or onFailure. A null pagination
     * means the first page. In that case the upload row is re-added first, and the request is
     * built as {"cityId": living city id, "rows": StorageConfig.smallPageSize}. Any other
     * pagination is sent exactly as the server returned it.
     */
    private void requestHomeFeed(JSONObject pagination) {

        //when start get dishes, get with dish cityId

        JSONObject mPagenination = pagination;

        if (mPagenination == null) {

            // Puts the upload status row at the top before the first page arrives, or removes it
            // if there is no task.
            addUploadingPhotosItem();

            mPagenination = new JSONObject();
            int mCityId = CityManager.getInstance(getActivity()).getLivingCityId();
            try {

                mPagenination.put("cityId", mCityId);
                mPagenination.put("rows", StorageConfig.smallPageSize);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both the success and failure paths return early in the outer handlers once the fragment
        // is detached.
        SnapApiClient.getInstance().getHomeFeed(getActivity(), mPagenination, new ApiCallback<HomeFeedApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] responseString, HomeFeedApiModel result) {
                HomeFollowingFragment.this.onSuccess(requestId, statusCode, responseString, result);
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception error, HomeFeedApiModel responseString) {
                HomeFollowingFragment.this.onFailure(requestId, statusCode, error, responseString);
            }
        });
    }

    /**
     * Chooses what the status row shows. The running task comes first. If there is none, the first
     * stored task whose files still exist is shown as failed. If there is neither, every status
     * row is removed.
     */
    private void addUploadingPhotosItem() {
        PhotoTask currentTask = getPhotoUploadManager().getCurrentTask();
        if (currentTask != null) {
            addUploadingPhotosItemByTask(currentTask, false);
        } else {
            ArrayList<PhotoTask> failedTasks = getPhotoUploadManager().getPhotoUploadDatabase().getTasksWithExistingFiles();
            if (failedTasks.size() > 0) {
                addUploadingPhotosItemByTask(failedTasks.get(0), true);
            } else {
                adapter.clearTypes(HomePhotoStatusListItemV2.class);
            }
        }
    }

    /**
     * Reuses the single status row instead of creating a new one, so notifying position 0 is
     * enough to redraw it.
     */
    private void addUploadingPhotosItemByTask(PhotoTask task,boolean isFailed) {
        if (mUploadingPhotoItem == null) {
            mUploadingPhotoItem = new HomePhotoStatusListItemV2(task, true, uploadPhotoRetryListener);
        } else {
            mUploadingPhotoItem.mPhotoTask = task;
        }

        mUploadingPhotoItem.isFailed = isFailed;

        // prevent add twice
        if (!(adapter.get(0) instanceof HomePhotoStatusListItemV2)) {
            //Add at the top
            adapter.add(0, mUploadingPhotoItem);
        }
        // Redraws the top row even when the item was already there, so a swapped task or failed
        // flag becomes visible.
        mWaterfullView.notifyItemChanged(0);
    }

    /**
     * Opens a rating picker seeded with the photo's current rating. Done sends tmpRate to the
     * server, and a success broadcasts "broadcast_Rate_photo" so ratePhotoReceiver updates the
     * row. Cancel, or a failed request, leaves the row unchanged.
     */
    private void showRatingDialog(PhotoModel model) {
        if (model != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();

            final View ratingSeeker = inflater.inflate(R.layout.widget_dialog_enlarge_poi_rating, null);

            SnapRatingBar mRatingBar = (SnapRatingBar) ratingSeeker.findViewById(R.id.det_user_rating_seeker);
            mRatingBar.setRating(model.Rating);
            // Draws the rating bar without its background inside the dialog.
            mRatingBar.isDrawBg = false;
            tmpRate = model.Rating; // save temporary rate
            currentSelectedPhoto = model; // save selected photo

            mRatingBar.setOnRatingBarChangeListener(new SnapRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(SnapRatingBar ratingBar, int rating) {
                    tmpRate = rating; // update temporary rate
                }
            });
            builder.setTitle(getActivity().getString(R.string.enlarge_rating_no))
                    .setView(ratingSeeker)
                    .setPositiveButton(getActivity().getString(R.string.enlarge_rating_dialog_done), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // send rating request
                            SnapApiClient.getInstance().updatePhotoRating(getActivity(), currentSelectedPhoto.SnapPhotoId, tmpRate,
                                    new ApiCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(int requestId, int statusCode, byte[] responseString, Boolean result) {
                                            Intent i = new Intent("broadcast_Rate_photo");
                                            i.putExtra("photoId", currentSelectedPhoto.SnapPhotoId);
                                            i.putExtra("rating", tmpRate);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                                        }

                                        @Override
                                        public void onFailure(int requestId, int statusCode, Exception error, Boolean responseString) {
                                        }
                                    });

                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.enlarge_rating_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            final AlertDialog ratingDialog = builder.create();
            ratingDialog.show();
        }
    }

    /**
     * Toggles a POI bookmark. Login is required only to add a bookmark, not to remove one. The
     * flag is flipped on the model before PoiBookmarkManager runs, so a POI with isBookmarked
     * false becomes true and is then handed over.
     */
    public void bookmarkPoi(PoiModel poiModel) {
        if (poiModel == null) return;

        if(LoginLauncher.needsLogin(getActivity()) && poiModel.isBookmarked == false){
            LoginLauncher.launch(getActivity(), true);
        }else {

            //不是bookmark时才需要发送GA
            if(!poiModel.isBookmarked) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark.source", "Photo","sr:following");
            }

            poiModel.isBookmarked = !poiModel.isBookmarked;
            PoiBookmarkManager.getInstance().bookmarkPoi(getActivity(), poiModel);
        }
    }

    /**
     * Resolves the full-size photo URL from the photo's URL set and builds a share intent. The
     * intent is then redirected to the app's own share dialog with a title and analytics extras,
     * and it opens with no transition animation.
     */
    public void doShare(final PhotoModel model) {

        Uri photoUri = Uri.parse(PhotoUrlResolver.getInstance(getActivity()).resolveUrls(model.PhotoUrls, model.PhotoUrl).full);

        Intent intent_share = ShareIntentFactory.createPhotoShareIntent(model, getActivity(), photoUri);

        intent_share.setClass(getActivity(), OpenSnapShareDialog.class);
        String shareTitle = getResources().getString(R.string.sr2_share_via);
        intent_share.putExtra(OpenSnapShareDialog.TITLE, shareTitle);

        Bundle bundle = new Bundle();
        bundle.putString(OpenSnapShareDialog.GA_CATEGORY, "Enlarge.Photo");
        bundle.putString(OpenSnapShareDialog.GA_ACTION, "Dish.Share");
        bundle.putString(OpenSnapShareDialog.GA_LABEL, "sr:following");
        intent_share.putExtras(bundle);

        getActivity().startActivity(intent_share);
        getActivity().overridePendingTransition(0,0);
    }

    /**
     * Handles upload manager updates. Without a status row, the row is created for the running
     * task. The same task id only updates the progress. A new task id swaps the task in the row.
     * When no task is left, the feed is synced.
     */
    @Override
    public void onPhotoStatusUpdated(Intent intent) {
        PhotoTask photoTask = getPhotoUploadManager().getCurrentTask();
        if (photoTask != null) {
            if(mUploadingPhotoItem == null) {
                // Records the task id so later broadcasts for the same task take the progress-only
                // path.
                currentTaskId = photoTask.taskId;
                addUploadingPhotosItemByTask(photoTask, false);
            }else{

                String newTaskId = intent.getStringExtra("task_id");
                // An empty currentTaskId never counts as the same task. For example, with an id of
                // "" and an incoming "t1", the row gets the new task and currentTaskId becomes
                // "t1".
                boolean isSameTask = !StringUtils.isEmpty(currentTaskId) && currentTaskId.equals(newTaskId);

                if(isSameTask) {
                    // Progress defaults to 0 when the broadcast carries no "progress" extra.
                    int status = intent.getIntExtra("progress", 0);
                    mUploadingPhotoItem.setProgress(status);
                }else{
                    currentTaskId = newTaskId;
                    mUploadingPhotoItem.notifyNewPhotoTask(photoTask);
                    // Redraws position 0 only if the status row really is there, since a refresh
                    // may have put a feed row in that slot.
                    if (adapter.get(0) instanceof HomePhotoStatusListItemV2) {
                        mWaterfullView.notifyItemChanged(0);
                    }
                }
            }
        } else {
            // With no running task, the feed is reloaded with refresh semantics so the finished
            // upload can appear.
            syncNewsFeed();
        }
    }

    /**
     * Refresh NewsFeed from server
     * If a sync request is in progress, it will be delayed.
     */
    private void syncNewsFeed() {
        // isDBSyncBusy is set only around the call to requestHomeFeed. A call that arrives while
        // it is set records isDBSyncRequestAvailable, and one follow-up sync runs right after, so
        // several such calls turn into one extra request.
        if (isDBSyncBusy) {
            isDBSyncRequestAvailable = true;
            return;
        }

        isDBSyncBusy = true;
        // Makes the response replace the list instead of appending to it.
        dragToRefresh = true;
        requestHomeFeed(null);
        isDBSyncBusy = false;
        if (isDBSyncRequestAvailable) {
            isDBSyncRequestAvailable = false;
            syncNewsFeed();
        }
    }


    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Id of the upload task the status row is showing. It starts empty, so the first broadcast is
     * treated as a new task.
     */
    String currentTaskId = "";

    /**
     * Receiver for updating like count
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        // called when receives broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches on the "id" extra and sets the liked flag on every row whose current photo
            // has that id. Each match adds 1 to the like count when "liked" is true and subtracts
            // 1 when it is false, with false as the default.
            String photoId = intent.getStringExtra("id");
            boolean state = intent.getBooleanExtra("liked", false);

            if(StringUtils.isEmpty(photoId))return;

            // access Item.
            if(adapter!=null && adapter.getDataCount()>0){
                for(int i = 0 ; i < adapter.getDataCount(); i++) {
                    ListItem item = adapter.get(i);

                    if (item instanceof SnapNewsFeedPhotoListItemV2 && item != null && ((SnapNewsFeedPhotoListItemV2) item).model != null
                            && ((SnapNewsFeedPhotoListItemV2) item).model.SnapPhotoId.equals(photoId)) {
                        ((SnapNewsFeedPhotoListItemV2)item).model.IsLikedPhoto = state;
                        if (state) {
                            ((SnapNewsFeedPhotoListItemV2) item).model.LikeCount++;
                        } else {
                            ((SnapNewsFeedPhotoListItemV2) item).model.LikeCount--;
                        }
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    /**
     * Receiver for updating rating
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        // called when receives broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {

            String photoId = intent.getStringExtra("photoId");
            // A missing "rating" extra is read as 5. Only the first matching row is updated,
            // because the loop stops there.
            int rating = intent.getIntExtra("rating", 5);

            // access Item.
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapNewsFeedPhotoListItemV2) {
                        SnapNewsFeedPhotoListItemV2 item = (SnapNewsFeedPhotoListItemV2) adapter.get(i);

                        if (item.model.SnapPhotoId.equals(photoId)) {
                            // update rating for this photo.
                            item.model.Rating = rating;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Receiver for updating poi's bookmark status
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        // called when receives broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Matches rows by POI id from "snap_id", which defaults to 0. The loop stops at the
            // first row whose POI matches, so later rows with the same POI keep their old flag.
            int poiId = intent.getIntExtra("snap_id", 0);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            // access Item.
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {

                    if (adapter.get(i) instanceof SnapNewsFeedPhotoListItemV2) {
                        SnapNewsFeedPhotoListItemV2 item = (SnapNewsFeedPhotoListItemV2) adapter.get(i);

                        if (item.model.Poi != null && item.model.Poi.SnapPoiId == poiId) {
                            // update bookmark status for this poi.
                            item.model.Poi.isBookmarked = isBookmarked;

                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }

    };

    /**
     * Receiver for updating comment count
     */
    private BroadcastReceiver commentPhotoReceiver = new BroadcastReceiver() {
        // called when receives broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Status 1 adds a comment and status 2 removes one. Status 3 refetches the whole photo
            // through requestPhotoDetail. Any other value, including the default -1, is ignored.
            int commentChangedType = intent.getIntExtra("status", -1);
            String photoId = intent.getStringExtra("snapPhotoId");

            if(StringUtils.isEmpty(photoId))return;

            // access Item.
            if(adapter!=null && adapter.getDataCount()>0){
                for(int i = 0 ; i < adapter.getDataCount(); i++) {
                    ListItem item = adapter.get(i);

                    if (item instanceof SnapNewsFeedPhotoListItemV2 && item != null && ((SnapNewsFeedPhotoListItemV2) item).model != null
                            && ((SnapNewsFeedPhotoListItemV2) item).model.SnapPhotoId.equals(photoId)) {

                        if(commentChangedType == 1) {
                            ((SnapNewsFeedPhotoListItemV2) item).model.CommentCount++;
                            adapter.notifyItemChanged(i);
                        }else if(commentChangedType == 2) {
                            ((SnapNewsFeedPhotoListItemV2) item).model.CommentCount--;
                            adapter.notifyItemChanged(i);
                        }else if(commentChangedType == 3) {
                            requestPhotoDetail(photoId);
                        }
                    }
                }
            }
        }
    };

    /**
     * Receiver for deleting upload photo task
     */
    private BroadcastReceiver deletePhotoTaskReceiver = new BroadcastReceiver() {
        // called when receives broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            // access Item.
            if (adapter != null) {
                // Recomputes the status row after an upload task is deleted. It may switch to
                // another failed task or remove the row.
                addUploadingPhotosItem();
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Receives the photo delete result and reloads the feed
     */
    private BroadcastReceiver deletePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads the feed from the first page with refresh semantics after a delete, then
            // closes the progress dialog shown when the delete was confirmed.
            String snapphotoid = intent.getStringExtra("snapphotoid");
            // The isAdded check keeps a broadcast that arrives after detach from touching the
            // fragment.
            if (getActivity() != null && isAdded()) {

                if (adapter != null) {
                    dragToRefresh = true;
                    requestHomeFeed(null);
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Receiver for updating photos's bookmark status
     */
    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a non-null "id" is matched. Every matching row gets the new flag, and its
            // bookmark count goes up by 1 when "bookmarked" is true and down by 1 when it is
            // false.
            String photoId = intent.getStringExtra("id");
            boolean state = intent.getBooleanExtra("bookmarked", false);

            if(photoId != null) {

                if(adapter != null) {
                    if(adapter!=null && adapter.getDataCount()>0){
                        for(int i = 0 ; i < adapter.getDataCount(); i++) {
                            ListItem item = adapter.get(i);

                            if (item instanceof SnapNewsFeedPhotoListItemV2 && item != null && ((SnapNewsFeedPhotoListItemV2) item).model != null
                                    && ((SnapNewsFeedPhotoListItemV2) item).model.SnapPhotoId.equals(photoId)) {
                                ((SnapNewsFeedPhotoListItemV2)item).model.isBookmarked = state;
                                if (state) {
                                    ((SnapNewsFeedPhotoListItemV2) item).model.bookmarkCount++;
                                } else {
                                    ((SnapNewsFeedPhotoListItemV2) item).model.bookmarkCount--;
                                }
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Position of the row that seeMoreSwipeReceiver last switched, read by updateUiReceiver. It is
     * -1 until the first swipe.
     */
    private int updatedPosition = -1;
    /**
     * receiver that broadcast see more page swipe action
     */
    private BroadcastReceiver seeMoreSwipeReceiver = new BroadcastReceiver() {
        // Finds the row whose current photo is "snapPhotoId" and, from that row's own photo list,
        // makes the photo with "targetSnapPhotoId" the current one. It only records the position,
        // and the redraw waits for the "broadcast_see_more_swipe_ui" broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (adapter != null) {
                if (adapter.getDataCount() > 0) {

                    if(intent != null){

                        String currentAdapterItemId = intent.getStringExtra("snapPhotoId");
                        String selectedSnapPhotoId = intent.getStringExtra("targetSnapPhotoId");

                        if(!StringUtils.isEmpty(selectedSnapPhotoId) && !StringUtils.isEmpty(currentAdapterItemId)) {
                            for (int i = 0; i < adapter.getDataCount(); i++) {
                                ListItem item = adapter.get(i);

                                if (item instanceof SnapNewsFeedPhotoListItemV2 && item != null && ((SnapNewsFeedPhotoListItemV2) item).model != null
                                        && ((SnapNewsFeedPhotoListItemV2) item).model.SnapPhotoId.equals(currentAdapterItemId)
                                        && ((SnapNewsFeedPhotoListItemV2) item).models != null
                                        && ((SnapNewsFeedPhotoListItemV2) item).models.size() > 0) {

                                    for (int j = 0; j < ((SnapNewsFeedPhotoListItemV2) item).models.size(); j++) {
                                        if (((SnapNewsFeedPhotoListItemV2) item).models.get(j).SnapPhotoId.equals(selectedSnapPhotoId)) {
                                            PhotoModel targetPhoto = ((SnapNewsFeedPhotoListItemV2) item).models.get(j);
                                            ((SnapNewsFeedPhotoListItemV2) item).model = targetPhoto;
                                            updatedPosition = i;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Redraws the row recorded by the last swipe broadcast.
     */
    private BroadcastReceiver updateUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyItemChanged(updatedPosition);


        }
    };

    /**
     * Fetches a fresh copy of one photo and replaces the model of every row whose current photo
     * has that id. The request is tagged with this class, so onDestroyView cancels it. An empty id
     * sends nothing, and a failure leaves the rows as they are.
     */
    public void requestPhotoDetail(final String photoId) {

        if (!StringUtils.isEmpty(photoId)) {

            SnapApiClient.getInstance().getPhotoDetail(getActivity(), photoId, HomeFollowingFragment.class, new ApiCallback<PhotoDetailApiModel>() {
                @Override
                public void onSuccess(int requestId, int statusCode, byte[] responseString, PhotoDetailApiModel result) {
                    if (getActivity() == null) return;

                    if (result != null && result.photoModel != null && getActivity() != null) {

                        if (adapter != null) {
                            if (adapter.getDataCount() > 0) {

                                for (int i = 0; i < adapter.getDataCount(); i++) {
                                    ListItem item = adapter.get(i);

                                    if (item instanceof SnapNewsFeedPhotoListItemV2 && item != null && ((SnapNewsFeedPhotoListItemV2) item).model != null
                                            && ((SnapNewsFeedPhotoListItemV2) item).model.SnapPhotoId.equals(photoId)) {

                                        ((SnapNewsFeedPhotoListItemV2) item).model = result.photoModel;

                                        adapter.notifyItemChanged(i);

                                    }
                                }
                            }
                        }

                    }
                }

                @Override
                public void onFailure(int requestId, int statusCode, Exception error, PhotoDetailApiModel responseString) {
                    if (getActivity() == null) return;
                }
            });
        }
    }


}
