/*
 * Shows a user's restaurant photo album as a paged list under a collapsing profile header,
 * fetching pages from the API and keeping the items in step with local broadcasts. onCreateView
 * builds the view once: it reads the user ids from the arguments, takes the ProfileFragment found
 * by tag as header host, and adds the header item and the load-more cell. doDownload requests the
 * page starting at mStartAt, appends it and advances the offset. The rating and bookmark receivers
 * patch items in place and live with the view. The reload receiver lives from attach to detach and
 * resets the list to header plus load-more cell, so paging restarts from zero.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.search.result.HorizontalPhotoListItem;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.Config;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PhotoPickerHelper;
import unnamed.SnapApiClient;
import unnamed.UserPrefs;

public class ProfileRestaurantFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_SSO_USER_ID = "sso_user_id";
    private static final String ARG_SNAP_USER_ID = "snap_user_id";
    private String mSsoUserId;
    private String mSnapUserId;
    private PhotoPickerHelper mPhotoPickerHelper;
    /**
     * Offset of the next page to request. Each successful download advances it by the number of
     * restaurants returned, and onCreateView and the reload receiver reset it to zero.
     */
    private int mStartAt = 0;
    private int mRows = Config.API_LIMIT_ITEM_COUNT;
    private int mCityId;
    /**
     * True when the signed-in SSO id equals the displayed one; each list item receives the negated
     * value.
     */
    private boolean mIsPrivateProfile;
    private HeaderImageEffectHost mHeaderEffectHost;
    private File mTempPhotoFile;
    /**
     * Restaurant whose upload action was tapped last, set by mPhotoUploadListener before the host
     * activity starts the upload.
     */
    private PoiModel mPoiForNewPhoto;

    /**
     * Restaurant items loaded so far, kept apart from the adapter; whether it is empty decides if
     * an empty response shows the empty view or just ends paging.
     */
    ArrayList<RestaurantPhotoListItem> listItems = new ArrayList<>();
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;

    /**
     * Maximum photos requested per restaurant group: 4 on phones, raised to 7 on tablets in
     * onCreateView.
     */
    private int mGroupMaxItemCount = 4;
    /**
     * Header placeholder kept at adapter position 0; it is passed to the scroll listener and added
     * back whenever the adapter is cleared.
     */
    public HeaderImageEffectItem headerItem;

    public ProfileRestaurantFragment() {
    }

    /**
     * The picker is stored in a field on the instance, while the two ids go through the argument
     * bundle.
     */
    public static ProfileRestaurantFragment newInstance(String ssoId, String user_Id, PhotoPickerHelper photoPicker) {
        ProfileRestaurantFragment fragment = new ProfileRestaurantFragment();
        fragment.setPhotoPickerHelper(photoPicker);
        Bundle args = new Bundle();
        args.putString(ARG_SSO_USER_ID, ssoId);
        args.putString(ARG_SNAP_USER_ID, user_Id);
        fragment.setArguments(args);
        return fragment;
    }

    private void setPhotoPickerHelper(PhotoPickerHelper photoPickerHelper) {
        mPhotoPickerHelper = photoPickerHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first successful page must not call addPage; doDownload sets the flag to true after
        // each success, so only later pages add one.
        setNeedAdd(false);
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }
        // The view is built only on the first call or when the cached root has no ViewGroup
        // parent; otherwise the cached root is detached and reused, so loaded items and the paging
        // offset carry over.
        if (mRootView == null || !(mRootView.getParent() instanceof ViewGroup)) {
            if (getArguments() != null) {
                mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
                mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            }
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // If no ProfileFragment carries that tag, mHeaderEffectHost keeps its previous value.
            ProfileFragment fragment = (ProfileFragment) manager.findFragmentByTag(ProfileFragment.TAG);
            if (fragment != null) {
                mHeaderEffectHost = fragment;
            }

            mStartAt = 0;
            mCityId = CityManager.getInstance(getActivity()).getLivingCityId();

            // Must run before the header item is built, because mWaterfullView is passed to it.
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.profile_header_height));
            mAdapter.add(headerItem);
            mAdapter.setLoading(this.mLoadMoreItem);
        } else {
            // Reuse the existing view: detach it from its previous parent
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        // Rebuilt on every onCreateView; items created by later downloads capture the listener
        // that is current at that time.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {

            @Override
            public void onClickListener(RestaurantPhotoListItem listItem) {
                mPoiForNewPhoto = listItem.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };

        mIsPrivateProfile = UserPrefs.getSsoUserId().equals(mSsoUserId);

        // Registered on every onCreateView, including the reuse path, and unregistered in
        // onDestroyView, so each registration is paired with exactly one removal.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class, the same tag doDownload passes with each album
        // request.
        SnapApiClient.getInstance().cancel(ProfileRestaurantFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        super.onDestroyView();
    }

    /**
     * Finds the photo by SnapPhotoId inside each restaurant's nested photo adapter, stores the new
     * rating and refreshes only that nested row; a missing rating extra counts as 5.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("photoId");
            int rating = intent.getIntExtra("rating", 5);

            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                        RestaurantPhotoListItem item = (RestaurantPhotoListItem) mAdapter.get(i);
                        if (item.photoAdapter != null) {
                            for (int j = 0; j < item.photoAdapter.getItemCount(); j++) {
                                if (item.photoAdapter.get(j) instanceof HorizontalPhotoListItem) {
                                    HorizontalPhotoListItem inner = (HorizontalPhotoListItem) item.photoAdapter.get(j);
                                    if (inner.photo.SnapPhotoId.equals(id)) {
                                        inner.photo.Rating = rating;
                                        item.photoAdapter.notifyItemChanged(j);
                                        // Leaves only the inner loop, so the same photo in another
                                        // restaurant group is still updated.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void doDownload() {

        // Sends the album request for the current city, starting at mStartAt with mRows
        // restaurants and at most mGroupMaxItemCount photos per group.
        SnapApiClient.getInstance().getUserRestaurantAlbum(
                getActivity(),
                mSsoUserId,
                mCityId,
                mStartAt,
                mRows,
                mGroupMaxItemCount,
                ProfileRestaurantFragment.class,
                new ApiCallback<SearchRestaurantApiModel>() {
                    @Override
                    public void onSuccess(int httpStatus, int requestId, byte[] rawData, SearchRestaurantApiModel result) {
                        // Once the fragment is no longer attached to an activity, the response is
                        // dropped without touching the views.
                        if (getActivity() != null) {
                            if (result != null && result.poiModels != null && result.poiModels.size() > 0) {
                                ArrayList<PoiModel> models = result.poiModels;
                                ArrayList resultItems = new ArrayList<>();
                                for (PoiModel model : models) {
                                    // Each PoiModel becomes one restaurant row; initSubItem is
                                    // called right after the item is built and typed.
                                    RestaurantPhotoListItem item = new RestaurantPhotoListItem(model, mSnapUserId, mSsoUserId, getActivity(), ProfileRestaurantFragment.this, mPhotoUploadListener, null, !mIsPrivateProfile, true);
                                    item.type = RestaurantPhotoListItem.GAType.isProfileAlbum;
                                    item.initSubItem();
                                    resultItems.add(item);
                                }
                                listItems.addAll(resultItems);
                                mAdapter.addAll(resultItems);
                                // Example: with mStartAt at 0 and 20 restaurants returned, the
                                // next request starts at 20.
                                mStartAt = mStartAt + result.poiModels.size();
                                // A full page keeps the load-more cell, and a shorter one ends
                                // paging. With a limit of 20, a page of 13 removes the cell.
                                if (models.size() >= Config.API_LIMIT_ITEM_COUNT) {
                                    mAdapter.setLoading(mLoadMoreItem);
                                } else {
                                    mAdapter.setLoading(null);
                                }
                                // Skipped on the first successful page, because onCreateView
                                // cleared the flag; every later page adds a page and notifies the
                                // listener if one is set.
                                if (isNeedAdd()) {
                                    addPage();
                                    if (mPagingInteractionListener != null) {
                                        mPagingInteractionListener.newPage();
                                    }
                                }
                                setNeedAdd(true);
                            } else {
                                // An empty result with nothing loaded yet shows the empty view.
                                // After earlier pages, an empty result only removes the load-more
                                // cell.
                                if (listItems.size() < 1) {
                                    mAdapter.setLoading(null);
                                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                                    // The owner of the profile sees the profile-specific empty
                                    // message, and other viewers see the generic no-result
                                    // message.
                                    if (mSsoUserId.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                                        mWaterfullView.setShowEmptyView(
                                                NoResultListitem.Type.PROFILE_POI,
                                                mHeaderEffectHost.getHeaderHeight(),
                                                false,
                                                -1,
                                                R.string.no_result_profile_poi);
                                    } else {
                                        mWaterfullView.setShowEmptyView(
                                                NoResultListitem.Type.PROFILE_POI,
                                                mHeaderEffectHost.getHeaderHeight(),
                                                false,
                                                -1,
                                                R.string.no_result_common_sorry_no_result);
                                    }
                                    mAdapter.add(0, headerItem);
                                } else {
                                    mAdapter.setLoading(null);
                                }
                            }
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }

                    // Puts the load-more cell back with a retry button; mStartAt is unchanged, so
                    // a retry asks for the same page again.
                    @Override
                    public void onFailure(int httpStatus, int requestId, Exception ex,
                                          SearchRestaurantApiModel result) {
                        if (getActivity() != null) {
                            mAdapter.setLoading(mLoadMoreItem);
                            mLoadMoreItem.showRetryButton();
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }
                }

        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Links list scrolling to the header host's image effect; it relies on headerItem and
        // mHeaderEffectHost set in onCreateView.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        mWaterfullView.setPadding(0, 0, 0, 0);
    }

    /**
     * Takes the id from snap_id or, when that is missing, from or_id, and marks every loaded
     * restaurant whose SnapPoiId or OrPoiId matches. Example: no snap_id and or_id 42 updates
     * every row with either id equal to 42. With neither extra, poiId stays -1 and nothing
     * changes.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1) {
                poiId = intent.getIntExtra("or_id", -1);
            }
            // A missing flag counts as not bookmarked.
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (poiId != -1) {
                if ((mAdapter != null) && (mAdapter.getDataCount() > 0)) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ListItem item = mAdapter.get(i);


                        if (item instanceof RestaurantPhotoListItem) {
                            if ((((RestaurantPhotoListItem) item).restaurant != null) &&
                                    (((((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId)) ||
                                            (((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId))) {
                                ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarked;
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };

    /*
     * Broadcast
     */
    private ProfileRestaurantReloadReceiver profileRestaurantReloadReceiver;

    /**
     * Registers the reload receiver here rather than with the view, so a reload can reset the list
     * even while no view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Broadcast Receiver
        profileRestaurantReloadReceiver = new ProfileRestaurantReloadReceiver();
        // Local like the other two receivers, but it lives from attach to detach, not with the
        // view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                profileRestaurantReloadReceiver,
                new IntentFilter("com.norvitix.snap.profile.reload"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guards against a detach without a matching attach, when no receiver was created.
        if (profileRestaurantReloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileRestaurantReloadReceiver);
        }
    }


    /*
     * Broadcast Receiver for reload download
     */
    public class ProfileRestaurantReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the reload action; the photo id extra names the photo that changed.
            String action = intent.getAction();
            if ("com.norvitix.snap.profile.reload".equals(action)) {
                // get passed value
                Bundle extras = intent.getExtras();
                String snapPhotoId = extras.getString("snapphotoid");

                /*
                 * Update Profile Restaurant Tab
                 */
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if ((mAdapter.get(i)) instanceof RestaurantPhotoListItem) {
                            RestaurantPhotoListItem item = (RestaurantPhotoListItem) mAdapter.get(i);
                            boolean isNeedReload = false;
                            // The list resets only when the changed photo belongs to one of the
                            // loaded restaurants.
                            for (PhotoModel photo : item.restaurant.photos) {
                                if (photo.SnapPhotoId.equals(snapPhotoId)) {
                                    isNeedReload = true;
                                    break;
                                }
                            }

                            if (isNeedReload) {
                                // Clear Data
                                mStartAt = 0;
                                listItems.clear();

                                // Clear Adapter
                                mAdapter.clear();

                                // Add header effect
                                mAdapter.add(headerItem);
                                // Add load more cell
                                mAdapter.setLoading(mLoadMoreItem);
                                mWaterfullView.notifyDataSetChanged();

                                // Asks the parent profile fragment to refresh its counts. The
                                // break stops the scan because the adapter has just been cleared.
                                ProfileFragment pf = (ProfileFragment) getParentFragment();
                                pf.requestUpdatedCount();
                                break;
                            }

                        }
                    }
                }


            }
        }
    }

    /**
     * Returns the first child view of mWaterfullView as the header placeholder for the effect
     * host.
     */
    @Override
    public View getHeaderPlaceHolder() {
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
