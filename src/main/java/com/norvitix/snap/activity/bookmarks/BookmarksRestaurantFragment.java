/*
 * Shows a user's bookmarked restaurants as rows in a waterfall list and lets the owner select and
 * remove them. The user id comes from the fragment arguments, or else from the stored preferences.
 * doDownload picks one of two requests: a guest's locally stored bookmark ids, or a paged server
 * request from the offset mStart. Either way the result reaches fillDataToList, which appends rows
 * and advances mStart. removeSelectedItem drops the checked rows at once and then syncs with the
 * server or with local guest state. A local broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, keeps the list in step with bookmark changes made elsewhere.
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
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PoiBookmarkManager;
import unnamed.ServerConfig;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment may implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BookmarksRestaurantFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookmarksRestaurantFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Set in onAttach only when the activity implements the interface and cleared in onDetach, so
     * every call on it is null-checked.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Offset of the next page request. It is reset to 0 in onCreateView and by the broadcast reset
     * path, and advanced by the number of POIs each response returns.
     */
    private int mStart = 0;
    /**
     * Passed to getBookmarkedPois as the group size; onCreateView raises it to 7 on tablets.
     */
    private int mGroupMaxItemCount = 4;

    /**
     * Every POI received across pages, in arrival order; getDownloadedPois filters it by region.
     */
    private ArrayList<PoiModel> mPois = new ArrayList<PoiModel>();

    /**
     * Stays 0 unless a ProfileFragment header host is found; used as the empty view's offset.
     */
    private int mHeaderHeight;

    /**
     * Non-null only when the profile container holds a ProfileFragment; it gates the header item
     * and the scroll listener.
     */
    private ProfileFragment mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;

    private String mSSOUserId;

    /**
     * The POI of the row whose upload action was last tapped.
     */
    private PoiModel mPoiForNewPhoto;

    /**
     * Toggled by updateToEditMode and copied onto each row that fillDataToList creates, so later
     * pages match the current mode.
     */
    public boolean isEditMode;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    private ListItemClickListener<RestaurantPhotoListItem> mItemCheckListener;

    /**
     * Number of checked rows shown in the action bar title. It is reset on each edit-mode toggle,
     * moved by the check listener, and decremented for each row removed.
     */
    private int itemCheckedCount;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BookmarksRestaurantFragment.
     */
    public static BookmarksRestaurantFragment newInstance(String ssoUserId) {
        // The id is stored under "sso_user_id", which onCreateView reads back.
        BookmarksRestaurantFragment fragment = new BookmarksRestaurantFragment();

        Bundle args = new Bundle();
        args.putString("sso_user_id", ssoUserId);
        fragment.setArguments(args);

        return fragment;
    }

    public BookmarksRestaurantFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // With this false, the first fillDataToList call skips addPage and newPage. fillDataToList
        // then sets it true, so every later page triggers them.
        setNeedAdd(false); //dont need to check paging change
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }
        // Arguments holding no id leave mSSOUserId null, and doDownload then shows the empty view
        // unless the user is a guest.
        if (getArguments() != null) {
            mSSOUserId = getArguments().getString("sso_user_id");
        } else {
            mSSOUserId = UserPrefs.getSsoUserId();
        }

        mStart = 0;

        // The header item is added before any rows, so it is the first adapter item. Without a
        // ProfileFragment in that container, no header, header height or scroll effect is set up.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
        if (fragment instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) fragment;
            mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.profile_cover_photo_size);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_cover_photo_size));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }

        // Registered against the view lifecycle; onDestroyView unregisters the same receiver
        // instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));

        return v;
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
        // Both download requests are tagged with this class, so they are cancelled here and their
        // callbacks do not run against a destroyed view.
        SnapApiClient.getInstance().cancelRequests(BookmarksRestaurantFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header scroll effect is attached only when onCreateView found a ProfileFragment
        // host.
        if (mHeaderEffectHost != null) {
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView,
                    mHeaderEffectHost,
                    this,
                    headerItem,
                    null));
        }

        // item.isChecked is read as the row's new state: checked adds 1 to the count and unchecked
        // subtracts 1. The casts require the host activity to be a BookmarksActivity.
        mItemCheckListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {

                if (!item.isChecked) {
                    itemCheckedCount--;
                } else
                    itemCheckedCount++;

                ActionBar actionBar = ((BookmarksActivity) getActivity()).getSupportActionBar();
                if (actionBar != null)
                    actionBar.setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);

                ((BookmarksActivity) getActivity()).isEditModeEnabled = true;
            }
        };

        // The upload is started only if the host implements UploadPhotoHost; otherwise the tap
        // just records the POI.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;

                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }

            }
        };
    }

    /**
     * Decides which request, if any, fills the list. Both network branches hand their result to
     * fillDataToList and show a retry button on failure.
     */
    @Override
    public void doDownload() {

        // Without a user id no request is made, and the empty view is shown directly. A guest has
        // none and reads his own bookmarks below.
        if (mSSOUserId == null && !OpenSnapAuth.isGuest()) {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            mWaterfullView.notifyDataSetChanged();
            return;
        }

        //Guest download bookmark
        if (OpenSnapAuth.isGuest() && TextUtils.equals(mSSOUserId, UserPrefs.getSsoUserId())) {
            // Only the keys are used; a key mapped to false is still sent. For example, keys 12
            // and 40 build "12,40," and trimming the last character gives "12,40". The order
            // follows HashMap iteration.
            HashMap<Integer, Boolean> bookmarks = PoiBookmarkManager.getInstance().getBookmarkStates();

            if (bookmarks.size() > 0) {
                String bookmarkIds = "";
                for (Integer id : bookmarks.keySet()) {
                    bookmarkIds += (id + ",");
                }
                bookmarkIds = bookmarkIds.substring(0, bookmarkIds.length() - 1);

                // Carries no offset or page size, so all of the guest's bookmarks come back in one
                // response.
                SnapApiClient.getInstance().getGuestBookmarkedPois(getActivity(), bookmarkIds, BookmarksRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
                    @Override
                    public void onSuccess(int requestCode, int statusCode, byte[] rawData, SearchRestaurantApiModel data) {
                        // The response can arrive after the fragment has detached, in which case
                        // the UI is not touched.
                        if (getActivity() == null)
                            return;

                        fillDataToList(data);
                    }

                    @Override
                    public void onFailure(int requestCode, int statusCode, Exception e, SearchRestaurantApiModel data) {
                        if (getActivity() == null)
                            return;
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
            } else {
                mAdapter.setLoading(null);
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                mWaterfullView.notifyDataSetChanged();
            }

        } else
            //download normally
            SnapApiClient.getInstance().getBookmarkedPois(getActivity(), mSSOUserId, mStart, StorageConfig.largePageSize, mGroupMaxItemCount, CityManager.getInstance(getActivity()).getLivingCityId(),
                    BookmarksRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
                        @Override
                        public void onSuccess(int requestCode, int statusCode, byte[] rawData, SearchRestaurantApiModel data) {
                            if (getActivity() == null)
                                return;

                            fillDataToList(data);
                        }

                        @Override
                        public void onFailure(int requestCode, int statusCode, Exception e, SearchRestaurantApiModel data) {
                            if (getActivity() == null)
                                return;
                            mLoadMoreItem.showRetryButton();
                            mWaterfullView.notifyDataSetChanged();
                        }
                    });
    }


    /**
     * A non-empty result appends one row per POI and decides whether paging continues. An empty
     * result removes the loading item and shows an empty view only when nothing has been loaded
     * yet.
     */
    private void fillDataToList(SearchRestaurantApiModel result) {
        if (result != null && result.poiModels != null && result.poiModels.size() > 0) {

            if (mListener != null)
                mListener.onBookmarkedPoisRequestFinished(true);

            ArrayList<PoiModel> pois = result.poiModels;
            ArrayList<RestaurantPhotoListItem> itemList = new ArrayList<RestaurantPhotoListItem>();

            // True when viewing someone else's bookmarks; each row receives it.
            boolean showEmptyView = !TextUtils.equals(UserPrefs.getSsoUserId(), mSSOUserId);

            for (PoiModel poi : pois) {
                RestaurantPhotoListItem item = new RestaurantPhotoListItem(poi, "", mSSOUserId, getActivity(), this, mPhotoUploadListener, mItemCheckListener, showEmptyView);
                item.isEditMode = isEditMode;
                item.type = RestaurantPhotoListItem.GAType.isBookmark;
                // Runs after isEditMode and type are set on the item.
                item.initSubItem();
                itemList.add(item);
            }

            mAdapter.addAll(itemList);
            mPois.addAll(result.poiModels);

            // For example, a first page of N POIs moves mStart from 0 to N, so the next request
            // starts at N.
            mStart += result.poiModels.size();

            // StorageConfig.largePageSize is the same value passed as the page size to
            // getBookmarkedPois. A full page means more may follow, so the load-more item stays. A
            // short page ends paging.
            if (result.poiModels.size() >= StorageConfig.largePageSize)
                mAdapter.setLoading(mLoadMoreItem);
            else
                mAdapter.setLoading(null);
            if (isNeedAdd()) {
                addPage();
                if (mPagingInteractionListener != null) {
                    mPagingInteractionListener.newPage();
                }
            }
            setNeedAdd(true);
        } else {

            mAdapter.setLoading(null);

            // A later page that comes back empty only ends paging and leaves the loaded rows. The
            // owner gets the bookmark-specific message, and anyone else gets the generic one with
            // the header put back at position 0.
            if (mStart == 0) {
                if (TextUtils.equals(mSSOUserId, UserPrefs.getSsoUserId())) {
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_bm_poi);
                } else {
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                    mAdapter.add(0, headerItem);
                }
            }
        }

        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Each call flips the mode and clears every row's check mark and the counter, so selections
     * never survive a toggle.
     */
    public void updateToEditMode() {

        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        if (mAdapter != null && mAdapter.getItemCount() > 0) {

            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                    ((RestaurantPhotoListItem) mAdapter.get(i)).isEditMode = isEditMode;
                    ((RestaurantPhotoListItem) mAdapter.get(i)).isChecked = false;
                }

            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    /**
     * Splits the data rows into checked ids to remove and unchecked ids to keep, then removes the
     * checked rows before any server reply.
     */
    public void removeSelectedItem() {
        List<Integer> removePoiId = new ArrayList<>();
        List<Integer> bookmarkPoiId = new ArrayList<>();
        List<RestaurantPhotoListItem> removableItem = new ArrayList<>();

        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                RestaurantPhotoListItem item = (RestaurantPhotoListItem) mAdapter.get(i);
                if (item.isChecked) {
                    removableItem.add(item);
                    removePoiId.add(item.restaurant.SnapPoiId);
                    itemCheckedCount--;

                } else
                    bookmarkPoiId.add(item.restaurant.SnapPoiId);

            }
        }

        // A copy is passed, so removableItem keeps its rows for the failure path.
        mAdapter.removeAll(new ArrayList<>(removableItem));
        mWaterfullView.notifyDataSetChanged();

        ActionBar actionBar = ((BookmarksActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);

        // Reports the removal right away; a failed server update later reports the same count with
        // false.
        if (mListener != null)
            mListener.onRestaurantItemUpdated(removePoiId.size(), true);

        //server part
        if (!OpenSnapAuth.isGuest()) {
            // For a signed-in user, local bookmark states change only after the server confirms.
            // On failure the local states are left as they were and the removed rows come back.
            SnapApiClient.getInstance().updateBookmarks(getActivity(), null, removePoiId, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPoi, new ApiCallback<BookmarksUpdateApiModel>() {
                @Override
                public void onSuccess(int requestCode, int statusCode, byte[] rawData, BookmarksUpdateApiModel data) {
                    if (getActivity() == null)
                        return;

                    // Local bookmark states change only for ids the server confirmed.
                    for (Integer id : removePoiId)
                        PoiBookmarkManager.getInstance().removeBookmark(id);
                }

                @Override
                public void onFailure(int requestCode, int statusCode, Exception e, BookmarksUpdateApiModel data) {
                    if (getActivity() == null || removableItem.isEmpty())
                        return;
                    // The rows replace any empty view shown below, and the map item it hid returns.
                    mAdapter.clearTypes(NoResultListitem.class);
                    // Restored rows are unchecked and given the current edit mode, which may have
                    // changed while the request was pending.
                    for (RestaurantPhotoListItem item : removableItem) {
                        item.isChecked = false;
                        item.isEditMode = isEditMode;
                    }
                    mAdapter.addAll(removableItem);
                    mWaterfullView.notifyDataSetChanged();
                    if (mListener != null) {
                        // Undoes the earlier removal report and signals that the list has rows
                        // again.
                        mListener.onRestaurantItemUpdated(removePoiId.size(), false);
                        mListener.onBookmarkedPoisRequestFinished(true);
                    }
                }
            });
        } else {
            // For a guest, local states are replaced by the kept ids only, each marked true. For
            // example, rows 5, 8 and 9 with 8 checked give {5: true, 9: true}. Login is then
            // launched.
            PoiBookmarkManager manager = PoiBookmarkManager.getInstance();

            HashMap<Integer, Boolean> states = new HashMap<>();
            for (Integer poiId : bookmarkPoiId)
                states.put(poiId, true);

            manager.setBookmarkStates(states);

            LoginLauncher.launch(getActivity());
        }

        // Runs right after the rows are removed, whatever the server replies. If no rows are left,
        // the empty view appears; the failure path clears it again.
        checkAndSetEmtyView();

    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the list's first child view, which the header effect uses as its placeholder.
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Acts only on the signed-in user's own list. The id comes from "snap_id" or, failing that,
     * "or_id", and is matched against both SnapPoiId and OrPoiId. A matching row is removed when
     * unbookmarked, or marked and refreshed when bookmarked.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSSOUserId != null && TextUtils.equals(mSSOUserId, UserPrefs.getSsoUserId())) {

                int id = intent.getIntExtra("snap_id", -1);
                if (id == -1)
                    id = intent.getIntExtra("or_id", -1);
                boolean bookmarked = intent.getBooleanExtra("bookmarked", false);

                // With no id or no data rows, nothing is matched and only the empty-view check
                // below runs.
                if (id != -1 && mAdapter != null && mAdapter.getDataCount() > 0) {
                    boolean add = true;
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ListItem item = mAdapter.get(i);
                        if (item instanceof RestaurantPhotoListItem) {
                            RestaurantPhotoListItem photoItem = ((RestaurantPhotoListItem) item);
                            if (photoItem.restaurant != null && (photoItem.restaurant.SnapPoiId == id || photoItem.restaurant.OrPoiId == id)) {

                                add = false;

                                if (!bookmarked) {
                                    mAdapter.remove(i);

                                    mAdapter.notifyDataSetChanged();

                                    if (mListener != null)
                                        mListener.onRestaurantItemUpdated(1, true);
                                } else {
                                    photoItem.restaurant.isBookmarked = true;
                                    mAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }

                    // No row matched, so the list is cleared, mStart returns to 0 and the loading
                    // item is set again. The early return skips the empty-view check.
                    if (add) {
                        if (mListener != null)
                            mListener.onRestaurantItemUpdated(1, false);
                        mStart = 0;
                        mAdapter.clear();
                        mPois.clear();
                        mAdapter.setLoading(mLoadMoreItem);
                        mWaterfullView.notifyDataSetChanged();
                        return;
                    }

                }
            }

            // Runs for every broadcast that does not take the reset path, including ones for
            // another user's list.
            checkAndSetEmtyView();

        }
    };

    /**
     * Only acts when no data rows are left: it hides the loading item, shows the generic empty
     * view and reports false to the listener.
     */
    private void checkAndSetEmtyView() {
        if (mAdapter != null && mAdapter.getDataCount() == 0) {
            mAdapter.setLoading(null);
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_POI, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
            mWaterfullView.notifyDataSetChanged();

            if (mListener != null)
                mListener.onBookmarkedPoisRequestFinished(false);
        }

    }


    /**
     * Keeps the POIs whose OrRegionId equals the living city's region id as a decimal string;
     * region 3, for example, keeps POIs with "3". When none match, mPois itself is returned rather
     * than a copy.
     */
    public ArrayList<PoiModel> getDownloadedPois() {
        int livingCityId = CityManager.getInstance(getActivity()).getLivingCityId();
        int regionId = CityManager.getInstance(getActivity()).getRegionIdOfCity(livingCityId);

        ArrayList<PoiModel> result = new ArrayList<>();
        for (PoiModel poi : mPois) {
            if (poi.OrRegionId.equals("" + regionId))
                result.add(poi);
        }

        if (result.size() == 0)
            return mPois;

        return result;
    }


    /**
     * This interface may be implemented by activities that contain this
     * fragment to be notified of changes to the bookmarked restaurant list.
     */
    public interface OnFragmentInteractionListener {
        /**
         * isRemoved is true when rows were removed and false when rows were restored or a new
         * bookmark triggered a reload.
         */
        void onRestaurantItemUpdated(int count, boolean isRemoved);

        /**
         * isSuccess is true when the list has rows and false when checkAndSetEmtyView shows the
         * empty view.
         */
        void onBookmarkedPoisRequestFinished(boolean isSuccess);
    }
}
