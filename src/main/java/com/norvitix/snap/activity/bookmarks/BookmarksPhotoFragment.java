/*
 * Shows a user's bookmarked photos in a staggered grid. Photos are paged from the server, except
 * for a guest viewing his own list, whose photos are fetched by the ids in the local bookmark
 * cache. onCreateView reads the user id, adds a header item when the fragment is hosted by a
 * ProfileFragment, and registers three local broadcast receivers that onDestroyView unregisters.
 * doDownload requests a page and fillDataToList turns it into rows, advances the offset and
 * decides whether the load-more footer stays. Broadcasts keep like counts and bookmark flags in
 * step, removing rows or restarting the list. In edit mode the user checks rows, and
 * removeSelectedItem drops them locally before updating the server or the guest cache.
 */
package com.norvitix.snap.activity.bookmarks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.BookmarkCache;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoUrlResolver;
import unnamed.ServerConfig;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.AnalyticsTracker;
import unnamed.UserPrefs;

/**
 * Acts as a HeaderImageEffectClient: getHeaderPlaceHolder hands the header effect the grid's first
 * child view.
 */
public class BookmarksPhotoFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Argument key under which newInstance stores the user id that onCreateView reads back.
     */
    private static final String SSO_USER_ID = "sso_user_id";
    /**
     * Set in onAttach only if the activity implements the interface; null otherwise, and every
     * callback site checks for null first.
     */
    private OnFragmentInteractionListener mListener;
    private String mSsoUserId;
    /**
     * Offset of the next page to request. It grows by the number of rows each page adds and
     * returns to 0 when the view is created and when the list is restarted from a bookmark
     * broadcast.
     */
    private int mStartAt = 0;
    /**
     * Page size sent with each request; a page shorter than this ends paging.
     */
    private int mRows = 20;

    /**
     * Edit-mode flag toggled by updateToEditMode and copied onto each row when rows are built or
     * restored.
     */
    public boolean isEditMode;
    private ListItemClickListener<SnapPhotoListItem> mItemCheckListener;
    /**
     * Photos passed to the enlarge screen, appended page by page in fillDataToList and cleared
     * when the list restarts.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    /**
     * Number of checked rows shown in the action bar title; reset by updateToEditMode.
     */
    private int itemCheckedCount;

    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;

    private ProfileFragment mHeaderEffectHost;
    private int mHeaderHeight;
    public HeaderImageEffectItem headerItem;

    /**
     * Stores the user id in the arguments bundle so it is available again when the fragment is
     * recreated.
     */
    public static BookmarksPhotoFragment newInstance(String ssoUserId) {
        BookmarksPhotoFragment fragment = new BookmarksPhotoFragment();
        Bundle args = new Bundle();
        args.putString(SSO_USER_ID, ssoUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public BookmarksPhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            mSsoUserId = getArguments().getString(SSO_USER_ID);
        }
        // Resetting here makes a recreated view load from the first page instead of continuing
        // after the old offset.
        mStartAt = 0;
        // The header effect works only when this fragment sits inside a ProfileFragment at
        // profile_fragment_container. Otherwise headerItem stays null and mHeaderHeight stays 0, and 0 then
        // becomes the empty-view offset.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
        if (fragment instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) fragment;
            mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.header_item_height);

            headerItem = new HeaderImageEffectItem(
                    mWaterfullView,
                    getResources().getDimensionPixelSize(R.dimen.header_item_height)
            );
            // The header is added before any photo rows, so it sits at position 0 and the footer
            // follows it.
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }
        // Each receiver registered here is unregistered in onDestroyView, so broadcasts reach the
        // fragment only while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkedReceiver, new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With needAdd false, the first page that fillDataToList handles skips addPage;
        // fillDataToList then sets the flag to true for later pages.
        setNeedAdd(false);
        if (mHeaderEffectHost != null) {
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        }
        // Column count depends on device size: 4 on large tablets, 3 on other tablets, 2 on
        // phones. The second argument, 1, is StaggeredGridLayoutManager.VERTICAL.
        if (DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.isLargeTablet(getActivity())) {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, 1));
            } else {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
            }
        } else {
            mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
        }

        // Keeps the title count in step with the rows' check state. Taps outside edit mode are
        // ignored.
        mItemCheckListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(final SnapPhotoListItem item) {
                if (!isEditMode) {
                    return;
                }
                // The count follows the row's isChecked value at the time of the call. For
                // example, checking two rows and then unchecking one leaves a title ending in 1.
                if (item.isChecked) {
                    itemCheckedCount++;
                } else {
                    itemCheckedCount--;
                }
                ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
                ((BookmarksActivity) getActivity()).isEditModeEnabled = true;
            }
        };

        // Finds the tapped photo's position in mPhotos by reference, not by id. If no photo
        // matches, index stays 0; if several match, the last one wins.
        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem item) {
                int index = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i) == item.model) {
                        index = i;
                    }
                }
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Enlarge.photo", "");
                startEnlargeActivity(item.currentViewHolder.imageView,
                        PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls, item.model.PhotoUrl).thumbnail, index, mPhotos,
                        "Bookmark", "Enlarge.photo", "");
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Drops requests tagged with this class so their callbacks do not run against a dead view;
        // the callbacks also check getActivity for the same reason.
        SnapApiClient.getInstance().cancelRequests(BookmarksPhotoFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        super.onDestroyView();
    }

    @Override
    public void doDownload() {
        // Without a user id nothing is requested. The footer is dropped and the empty view is
        // shown. A guest has none and reads his own bookmarks below.
        if (mSsoUserId == null && !OpenSnapAuth.isGuest()) {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            mWaterfullView.notifyDataSetChanged();

        } else if (OpenSnapAuth.isGuest() && TextUtils.equals(mSsoUserId, UserPrefs.getSsoUserId())) {
            // Guests keep their bookmarks locally; fetch the photos by their ids.
            HashMap<String, Boolean> mBookmarkCache = BookmarkCache.getInstance().getBookmarks();
            // The ids are joined with commas in HashMap iteration order. For example, keys 12 and
            // 34 give "12,34," and then "12,34" once the trailing comma is cut.
            if (mBookmarkCache.size() > 0) {
                String queryString = "";
                for (String key : mBookmarkCache.keySet()) {
                    queryString += key + ",";
                }
                // Safe only because the size check guarantees at least one key and so a trailing
                // comma to remove.
                queryString = queryString.substring(0, queryString.length() - 1);
                SnapApiClient.getInstance().getGuestBookmarkedPhotos(getActivity(), queryString, BookmarksPhotoFragment.class, new ApiCallback<SearchPhotoApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int errorCode, byte[] rawResponse, SearchPhotoApiModel result) {
                        // The fragment may have been detached while the request ran; touching the
                        // view then would fail.
                        if (getActivity() == null) {
                            return;
                        }
                        fillDataToList(result);

                    }

                    @Override
                    public void onFailure(int statusCode, int errorCode, Exception errorMessage, SearchPhotoApiModel errorResult) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Failure keeps the rows already shown and turns the footer into a retry
                        // button instead of showing the empty view.
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });

            } else {
                mAdapter.setLoading(null);
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                mWaterfullView.notifyDataSetChanged();
            }
        } else {
            // Requests mRows photos starting at mStartAt; fillDataToList advances the offset so
            // the next call fetches the following page.
            SnapApiClient.getInstance().getBookmarkedPhotos(getActivity(), mSsoUserId, mStartAt, mRows, BookmarksPhotoFragment.class, new ApiCallback<SearchPhotoApiModel>() {
                @Override
                public void onSuccess(int statusCode, int errorCode, byte[] rawResponse, SearchPhotoApiModel result) {
                    if (getActivity() == null) {
                        return;
                    }
                    fillDataToList(result);
                }

                @Override
                public void onFailure(int statusCode, int errorCode, Exception errorMessage, SearchPhotoApiModel errorResult) {
                    if (getActivity() == null) {
                        return;
                    }
                    mLoadMoreItem.showRetryButton();
                    mWaterfullView.notifyDataSetChanged();
                }
            });
        }
    }

    private void fillDataToList(SearchPhotoApiModel model) {
        // Only a non-empty page is appended. A null model, a null list or an empty list all fall
        // through to the empty-view path below.
        if (model != null && model.photoModels != null && model.photoModels.size() > 0) {
            ArrayList<PhotoModel> result = model.photoModels;
            ArrayList<SnapPhotoListItem> snapPhotoListItems = new ArrayList<>();
            for (PhotoModel photoModel : result) {
                // Each row gets only the current page's list, not the full mPhotos, along with the
                // check listener that updates the title.
                SnapPhotoListItem photoListItem = new SnapPhotoListItem(photoModel, getActivity(), result, BookmarksPhotoFragment.this, mItemCheckListener);
                photoListItem.isEditMode = isEditMode;
                photoListItem.isBookmarks = true;
                // A row is marked as the viewer's own when the listed user is the signed-in user.
                photoListItem.isSelf  = TextUtils.equals(mSsoUserId, UserPrefs.getSsoUserId());
                photoListItem.setPhotoOnClickListener(photoOnClickListener);
                snapPhotoListItems.add(photoListItem);
            }
            mAdapter.addAll(snapPhotoListItems);
            // For example, starting at 0, a full page of 20 rows moves the offset to 20 for the
            // next request.
            mStartAt = mStartAt + snapPhotoListItems.size();
            // A page of 20 or more keeps the load-more footer. A page of, say, 7 removes it, since
            // the server has no more.
            if (result.size() >= mRows) {
                mAdapter.setLoading(mLoadMoreItem);
            } else {
                mAdapter.setLoading(null);
            }
            mPhotos.addAll(result);
            mWaterfullView.notifyDataSetChanged();
            // Skipped for the first page after onViewCreated; each later page calls addPage and
            // then notifies the paging listener, if there is one.
            if (isNeedAdd()) {
                addPage();
                if (mPagingInteractionListener != null) {
                    mPagingInteractionListener.newPage();
                }
            }
            setNeedAdd(true);
            return;
        }

        // The footer is removed, and the viewer's own list gets a bookmark-specific message
        // instead of the generic one.
        mAdapter.setLoading(null);
        if (TextUtils.equals(mSsoUserId, UserPrefs.getSsoUserId())) {
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_bm_photo);
        } else {
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            // For another user's empty list, the header item goes back in at position 0 if it is missing.
            if (headerItem != null && (mAdapter.getDataCount() == 0 || mAdapter.get(0) != headerItem)) {
                mAdapter.add(0, headerItem);
            }
        }
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Implemented by the host activity. The count is how many bookmarks changed; isRemoved is true
     * when rows were removed and false when they were added or restored.
     */
    public interface OnFragmentInteractionListener {
        public void onDishItemUpdated(int count, boolean isRemoved);
    }

    /**
     * Applies a like or unlike from elsewhere to every row with the matching id. It flips
     * IsLikedPhoto and moves LikeCount by one in the matching direction.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean liked = intent.getBooleanExtra("liked", false);

            if (!StringUtils.isEmpty(id)) {
                if (mAdapter != null && mAdapter.getDataCount() > 0) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ListItem mListItem = mAdapter.get(i);
                        if (mListItem instanceof SnapPhotoListItem) {
                            // Rows are matched by comparing SnapPhotoId strings with equals
                            // against the broadcast id.
                            if (((SnapPhotoListItem) mListItem).model != null && ((SnapPhotoListItem) mListItem).model.SnapPhotoId.equals(id)) {
                                ((SnapPhotoListItem) mListItem).model.IsLikedPhoto = liked;
                                if (liked) {
                                    ((SnapPhotoListItem) mListItem).model.LikeCount++;
                                } else {
                                    ((SnapPhotoListItem) mListItem).model.LikeCount--;
                                }
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles a bookmark change from elsewhere: an unbookmarked photo's row is removed, a known
     * photo is flagged, and an unknown newly bookmarked photo restarts the list.
     */
    private BroadcastReceiver photoBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean isBookmark = intent.getBooleanExtra("bookmarked", false);

            // Stays true when the photo is not in the list yet; the list is then reloaded.
            boolean stop = true;

            if (!StringUtils.isEmpty(id)) {
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ListItem mListItem = mAdapter.get(i);
                        if (mListItem instanceof SnapPhotoListItem) {
                            if (((SnapPhotoListItem) mListItem).model != null && ((SnapPhotoListItem) mListItem).model.SnapPhotoId.equals(id)) {
                                stop = false;
                                // Removal notifies the listener with a count of 1 for each
                                // matching row removed.
                                if (!isBookmark) {
                                    mAdapter.remove(i);
                                    mAdapter.notifyDataSetChanged();
                                    if (mListener != null) {
                                        mListener.onDishItemUpdated(1, true);
                                    }
                                } else {
                                    ((SnapPhotoListItem) mListItem).model.isBookmarked = true;
                                    mAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                    // The new bookmark is not among the loaded rows. Offset, photo list and rows
                    // are cleared and the footer is set, so loading starts again from offset 0.
                    if (stop && isBookmark) {
                        if (mListener != null) {
                            mListener.onDishItemUpdated(1, false);
                        }
                        mStartAt = 0;
                        mPhotos.clear();
                        mAdapter.clear();
                        mAdapter.setLoading(mLoadMoreItem);
                        mWaterfullView.notifyDataSetChanged();
                        return;
                    }
                }
            }
            // After a removal, or when the broadcast carries no id, the empty view is shown if no
            // rows remain.
            checkAndSetEmtyView();
        }
    };

    /**
     * Updates the POI bookmark flag on the first row whose POI id matches the "snap_id" extra,
     * which defaults to 0 when absent, then stops looking.
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", 0);
            boolean isBookmark = intent.getBooleanExtra("bookmarked", false);

            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.get(i) instanceof SnapPhotoListItem){
                        SnapPhotoListItem listItem = (SnapPhotoListItem) mAdapter.get(i);
                        if (listItem.model.Poi != null && listItem.model.Poi.SnapPoiId == poiId) {
                            listItem.model.Poi.isBookmarked = isBookmark;
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Each call toggles edit mode. It clears every row's check mark and the checked count, so both
     * entering and leaving edit mode start with nothing selected.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof SnapPhotoListItem) {
                    SnapPhotoListItem item = (SnapPhotoListItem) mAdapter.get(i);
                    item.isEditMode = isEditMode;
                    item.isChecked = false;
                }
            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * Splits the photo rows into checked and unchecked, removes the checked rows from the list at
     * once, and then updates the server or, for a guest, the local cache.
     */
    public void removeSelectedItem() {
        List<Integer> checkedPhotoIds = new ArrayList<>();
        List<Integer> uncheckedPhotoIds = new ArrayList<>();
        List<ListItem> removeItems = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof SnapPhotoListItem){
                SnapPhotoListItem item = (SnapPhotoListItem)mAdapter.get(i);
                if (item.isChecked) {
                    removeItems.add(item);
                    checkedPhotoIds.add(Integer.valueOf(item.model.SnapPhotoId));
                    // One decrement per removed row, so when the count matched the checked rows
                    // the title ends at 0.
                    itemCheckedCount--;
                } else {
                    uncheckedPhotoIds.add(Integer.valueOf(item.model.SnapPhotoId));
                }
            }
        }
        // Removal gets its own copy, while removeItems stays intact for the failure callback to
        // restore.
        mAdapter.removeAll(new ArrayList<>(removeItems));
        mWaterfullView.notifyDataSetChanged();

        ((BookmarksActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);

        if (mListener != null) {
            // The count reported is the number of checked rows removed.
            mListener.onDishItemUpdated(checkedPhotoIds.size(), true);
        }

        if (!OpenSnapAuth.isGuest()){
            // The list has already been updated locally. A failure puts the removed rows back.
            SnapApiClient.getInstance().updateBookmarks(getActivity(), null, checkedPhotoIds, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPhoto, new ApiCallback<BookmarksUpdateApiModel>() {
                @Override
                public void onSuccess(int statusCode, int errorStatusCode, byte[] rawResponse, BookmarksUpdateApiModel result) {
                    if (getActivity() == null) {
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, int errorCode, Exception exception, BookmarksUpdateApiModel errorBody) {
                    // If no rows were removed, a failure has nothing to put back.
                    if (getActivity() == null || removeItems.isEmpty()) {
                        return;
                    }
                    // The server kept these bookmarks: the rows replace any empty view shown below.
                    mAdapter.clearTypes(NoResultListitem.class);
                    // Restored rows come back unchecked but in the current edit mode, so their
                    // display matches the rows already shown.
                    for (ListItem item : removeItems) {
                        ((SnapPhotoListItem) item).isChecked = false;
                        ((SnapPhotoListItem) item).isEditMode = isEditMode;
                    }
                    // Restored rows are appended at the end of the list, not returned to their
                    // former positions.
                    mAdapter.addAll(removeItems);
                    mWaterfullView.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onDishItemUpdated(checkedPhotoIds.size(), false);
                    }
                }
            });
        } else {
            // Guests: keep only the remaining photos in the local bookmark cache.
            BookmarkCache bookmarkCache = BookmarkCache.getInstance();
            // The cache is rebuilt from the unchecked rows in the list. For example, loaded rows
            // 5, 6 and 7 with 6 checked leave the cache holding "5" and "7", each mapped to true.
            HashMap<String, Boolean> bookmarks = new HashMap<>();
            for(Integer id: uncheckedPhotoIds){
                bookmarks.put(id+"", true);
            }
            bookmarkCache.setBookmarks(bookmarks);

            // The guest is sent to the login flow right after the cache is rewritten.
            LoginLauncher.launch(getActivity());

        }

        // Shows the empty view if the removal left no rows.
        checkAndSetEmtyView();
    }

    /**
     * Shows the generic empty message and removes the footer only when the adapter holds no rows
     * at all.
     */
    private void checkAndSetEmtyView() {
        if (mAdapter != null && mAdapter.getDataCount() == 0) {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_PHOTO, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            mWaterfullView.notifyDataSetChanged();
        }
    }

    @Override
    public View getHeaderPlaceHolder() {
        // The first child of the grid, which is the header row when a ProfileFragment host added
        // one.
        return mWaterfullView.getChildAt(0);
    }
}
