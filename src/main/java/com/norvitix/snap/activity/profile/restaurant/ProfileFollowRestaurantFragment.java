/*
 * Shows the restaurants a user follows as a paged list under the profile header, one
 * RestaurantPhotoListItem per restaurant with its photos. onCreateView reads the user ids from the
 * arguments and finds the ProfileFragment that hosts the header. It then seeds the adapter with a
 * header placeholder and the load-more row. doDownload fetches pages of followed POIs from offset
 * mStartAt and appends them, advancing the offset and keeping or dropping the load-more row by
 * page size. Three local broadcast receivers keep the list current: the reload and follow
 * receivers reset mStartAt, listItems and the adapter back to header plus load-more row, while the
 * bookmark receiver patches matching items in place.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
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
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

public class ProfileFollowRestaurantFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    private static final String ARG_SSO_USER_ID = "sso_user_id";
    private static final String ARG_SNAP_USER_ID = "snap_user_id";

    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_CAM = 63331;
    public static final int REQUEST_CODE_RESTAURANT_NEW_PHOTO_LIB = 63332;

    private String mSsoUserId;

    /**
     * Server offset of the next page: it grows by the number of POIs in each non-empty page and
     * goes back to 0 whenever the list is rebuilt.
     */
    private int mStartAt = 0;
    /**
     * Rows asked for per request; doDownload compares each page against the same
     * StorageConfig.largePageSize to decide whether more pages may follow, so changing one without
     * the other changes when paging stops.
     */
    private int mRows = StorageConfig.largePageSize;

    private String mSnapUserId;

    private ProfileFollowerFragment.OnFragmentInteractionListener mListener;

    /**
     * Placeholder row kept at adapter position 0 under the host's header image; it is added again
     * after every clear so the list keeps its top offset.
     */
    public HeaderImageEffectItem headerItem;
    /**
     * Holds every restaurant item appended by doDownload; onSuccess uses its emptiness to tell an
     * empty first page (show the empty view) from the end of a non-empty list.
     */
    ArrayList<RestaurantPhotoListItem> listItems = new ArrayList<>();

    /**
     * Set only when a ProfileFragment is found by tag; while null, header heights fall back to the
     * poi_image_height dimension.
     */
    private HeaderImageEffectHost mHeaderEffectHost;

    private int mCityId;

    //upload photo start
    private PoiModel mPoiForNewPhoto;

    private File mTempPhotoFile;

    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    //upload photo end

    private ProfileFollowingRestaurantReloadReceiver profileRestaurantReloadReceiver;

    /**
     * Most photos requested per restaurant group, passed to getFollowedPois: 4 on phones, raised
     * to 7 in onCreateView on tablets.
     */
    private int mGroupMaxItemCount = 4;


    public ProfileFollowRestaurantFragment() {

    }

    /**
     * The ids travel in the arguments bundle so they survive fragment recreation; onCreateView
     * reads them back only when it builds a new root view.
     */
    public static ProfileFollowRestaurantFragment newInstance(String ssoUserId, String snapUserId) {
        ProfileFollowRestaurantFragment fragment = new ProfileFollowRestaurantFragment();
        Bundle args = new Bundle();

        args.putString(ARG_SSO_USER_ID, ssoUserId);
        args.putString(ARG_SNAP_USER_ID, snapUserId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A root view kept from an earlier creation and still attached is detached and reused
        // without any rebuild; in every other case, including a kept view with no parent, the else
        // branch builds a fresh view and adapter.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            // The first successful page must not call addPage; onSuccess sets this flag to true
            // afterwards, so only later pages do.
            setNeedAdd(false);

            if (getArguments() != null) {
                mSsoUserId = getArguments().getString(ARG_SSO_USER_ID);
                mSnapUserId = getArguments().getString(ARG_SNAP_USER_ID);
            }
            ProfileFragment headerHostFragment =
                    (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (headerHostFragment != null) {
                mHeaderEffectHost = headerHostFragment;
            }

            // A fresh adapter starts paging again from the first record.
            mStartAt = 0;
            mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCity().getCityId();
            mRootView = super.onCreateView(inflater, container, savedInstanceState);

            headerItem = new HeaderImageEffectItem(mWaterfullView,
                    getResources().getDimensionPixelSize(R.dimen.poi_image_height));
            // The header goes in first so it stays at position 0, then the load-more row is shown
            // while the first page is pending.
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }

        //Upload photo listener start
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {

            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto,
                            getString(R.string.dialog_upload_photo_title));
                }
            }
        };
        //Upload photo listener end

        if (mSsoUserId != null && mSsoUserId.equals(UserPrefs.getSsoUserId())) {
            LocalBroadcastManager
                    .getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver,
                    new IntentFilter("broadcast_bookmark_poi"));

            LocalBroadcastManager
                    .getInstance(getActivity()).registerReceiver(poiFollowReceiver,
                    new IntentFilter("broadcast_follow_poi"));
        }

        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Requests made in doDownload are tagged with this class, so this cancels page loads still
        // in flight when the view goes away.
        SnapApiClient.getInstance().cancel(ProfileFollowRestaurantFragment.class);
        LocalBroadcastManager
                .getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);

        LocalBroadcastManager
                .getInstance(getActivity()).unregisterReceiver(poiFollowReceiver);
        super.onDestroyView();
    }


    @Override
    public void doDownload() {
        // Fetches mRows followed POIs for mSsoUserId starting at mStartAt, each with at most
        // mGroupMaxItemCount photos.
        SnapApiClient.getInstance().getFollowedPois(getActivity(), mSsoUserId, mStartAt, mRows, mGroupMaxItemCount,
                ProfileFollowRestaurantFragment.class, new ApiCallback<SearchRestaurantApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int dataType, byte[] rawData,
                            SearchRestaurantApiModel model) {

                        // The callback can arrive after the fragment has left its activity; there
                        // is then nothing to update.
                        if (getActivity() == null) {
                            return;
                        }
                        // A null model, a null list or zero POIs all count as an empty page.
                        if (model == null
                                || model.poiModels == null
                                || model.poiModels.size() <= 0) {
                            // The empty view is shown only if no earlier page produced items. An
                            // empty page after earlier results keeps the list and only ends paging.
                            if (listItems.size() < 1) {
                                mAdapter.setLoading(null);
                                // The empty view is laid out below a header of the host's current
                                // height, or the poi_image_height dimension when there is no host.
                                int headerHeight = mHeaderEffectHost != null
                                        ? mHeaderEffectHost.getHeaderHeight()
                                        : getResources().getDimensionPixelSize(R.dimen.poi_image_height);
                                if (mHeaderEffectHost != null) {
                                    mHeaderEffectHost.setHeaderHeight(headerHeight);
                                }

                                // The signed-in user's own profile uses the POI empty type and
                                // message; any other user's profile uses PROFILE_POI with the
                                // generic no-result message.
                                if (mSsoUserId.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.POI,
                                            headerHeight, false, -1,
                                            R.string.no_result_profile_other_poi);

                                } else {
                                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_POI,
                                            headerHeight, false, -1,
                                            R.string.no_result_common_sorry_no_result);
                                }

                                // headerItem is inserted again at position 0 after the empty view
                                // is set up, so the header placeholder stays first.
                                mAdapter.add(0, headerItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                        } else {
                            // Each POI becomes one item whose sub items are built by initSubItem
                            // before it is added; all items share this fragment's upload listener.
                            List<PoiModel> modelList = model.poiModels;
                            List<RestaurantPhotoListItem> items = new ArrayList<>();
                            for (PoiModel restaurant : modelList) {
                                RestaurantPhotoListItem item = new RestaurantPhotoListItem(restaurant,
                                        mSnapUserId, mSsoUserId, getActivity(),
                                        ProfileFollowRestaurantFragment.this,
                                        mPhotoUploadListener);
                                item.type = RestaurantPhotoListItem.GAType.isProfileFollow;
                                item.initSubItem();
                                items.add((item));
                            }
                            listItems.addAll(items);
                            mAdapter.addAll(items);

                            // For example, with mStartAt at 0, a page of 20 POIs makes the next
                            // request start at 20.
                            mStartAt += model.poiModels.size();

                            // A full page keeps the load-more row and a shorter one ends paging:
                            // if largePageSize were 20, a page of 20 keeps the row and a page of
                            // 13 removes it.
                            if (modelList.size() >= StorageConfig.largePageSize) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }

                            // Skipped for the first page because the flag was cleared in
                            // onCreateView; each later page adds a page and tells the paging
                            // listener.
                            if (isNeedAdd()) {
                                addPage();
                                if (mPagingInteractionListener != null) {
                                    mPagingInteractionListener.newPage();
                                }
                            }

                            setNeedAdd(true);
                        }

                        mWaterfullView.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, int dataType, Exception exception,
                            SearchRestaurantApiModel errorResponse) {
                        if (getActivity() == null) {
                            return;
                        }
                        // On failure the load-more row stays with a retry button; mStartAt is
                        // unchanged, so a retry asks for the same page again.
                        mAdapter.setLoading(mLoadMoreItem);
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();

                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses mHeaderEffectHost and headerItem from onCreateView, which runs first in the
        // fragment lifecycle.
        mWaterfullView
                .setOnScrollListener(
                        HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This receiver is created and registered on each attach and unregistered in onDetach.
        profileRestaurantReloadReceiver = new ProfileFollowingRestaurantReloadReceiver();
        // This local receiver lives from attach to detach, so it can fire while no view exists.
        // That is why mAdapter is checked before use.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(profileRestaurantReloadReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));

        // mListener stays null when the activity does not implement the interface; follow changes
        // are then not reported upward.
        if (activity instanceof ProfileFollowerFragment.OnFragmentInteractionListener) {
            mListener = (ProfileFollowerFragment.OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (profileRestaurantReloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileRestaurantReloadReceiver);
        }
        mListener = null;
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first child the list has laid out, which is the header placeholder row while
        // the top of the list is on screen.
        return mWaterfullView.getChildAt(0);
    }

    /**
     * Rebuilds the list from offset 0 when the reloaded photo, given by the "snapphotoid" extra,
     * belongs to a shown restaurant.
     */
    public class ProfileFollowingRestaurantReloadReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.norvitix.snap.profile.reload".equals(intent.getAction())) {
                Bundle b = intent.getExtras();
                String id = b.getString("snapphotoid");


                if (mAdapter != null) {
                    // Reload the list when any shown restaurant contains the changed photo
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (mAdapter.get(i) instanceof RestaurantPhotoListItem) {
                            for (PhotoModel p : ((RestaurantPhotoListItem) mAdapter.get(i)).restaurant.photos) {
                                if (p.SnapPhotoId.equals(id)) {

                                    mStartAt = 0;
                                    listItems.clear();
                                    mAdapter.clear();
                                    mAdapter.add(headerItem);
                                    mAdapter.setLoading(mLoadMoreItem);
                                    mWaterfullView.notifyDataSetChanged();
                                    // The break ends only the photo loop; the outer loop then
                                    // walks the rebuilt adapter, which holds no restaurant items.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * Updates the bookmark flag in place on every shown restaurant whose Snap or Or POI id matches
     * the broadcast id.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", -1);

            // The id comes from "snap_id" and falls back to "or_id"; with neither extra, -1 stays
            // and nothing is changed.
            if (poiId == -1) {
                poiId = intent.getIntExtra("or_id", -1);
            }

            boolean isBookmarked = intent
                    .getBooleanExtra("bookmarked", false);

            if (poiId != -1) {
                if (mAdapter != null && mAdapter.getDataCount() > 0) {
                    for (int position = 0; position < mAdapter.getDataCount(); position++) {
                        ListItem item = mAdapter.get(position);

                        if (item instanceof RestaurantPhotoListItem
                                && ((RestaurantPhotoListItem) item).restaurant != null) {
                            if (((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId
                                    || ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {

                                ((RestaurantPhotoListItem) item).restaurant.isBookmarked = isBookmarked;
                                mAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * A shown restaurant that is unfollowed is removed and false is reported. A matching
     * restaurant that is still followed is left as is. An id with no shown match reports the new
     * state and rebuilds the list from offset 0 so the next load reflects it.
     */
    private BroadcastReceiver poiFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("id", -1);
            boolean isFollowed = intent
                    .getBooleanExtra("followed", false);

            // Stays true only when no shown item matches the id.
            boolean addPoi = true;


            if (poiId != -1) {
                // When the adapter holds no data, nothing happens at all, not even the rebuild
                // below.
                if (mAdapter != null && mAdapter.getDataCount() > 0) {
                    for (int position = 0; position < mAdapter.getDataCount(); position++) {
                        ListItem item = mAdapter.get(position);

                        if (item instanceof RestaurantPhotoListItem
                                && ((RestaurantPhotoListItem) item).restaurant != null) {
                            if (((RestaurantPhotoListItem) item).restaurant.SnapPoiId == poiId
                                    || ((RestaurantPhotoListItem) item).restaurant.OrPoiId == poiId) {
                                addPoi = false;

                                if (!isFollowed) {

                                    mAdapter.remove(position);
                                    mWaterfullView.notifyDataSetChanged();
                                    if (mListener != null) {
                                        mListener.onPoiFollowButtonClicked(false);
                                    }
                                }
                            }
                        }
                    }

                    if (addPoi) {
                        if (mListener != null) {
                            mListener.onPoiFollowButtonClicked(isFollowed);
                        }

                        mStartAt = 0;
                        listItems.clear();
                        mAdapter.clear();
                        mAdapter.add(headerItem);
                        mAdapter.setLoading(mLoadMoreItem);
                        mWaterfullView.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    };


}
