/*
 * Shows one user's home cooking photos in a staggered grid below a profile header and pages
 * through them from the server. onCreateView builds the grid and its state on first use; on later
 * calls it hands back the same root view. doDownload fetches mRows photos from offset mStartAt and
 * adds them to both mPhotos and the adapter in the same order, so a tapped item can be located in
 * mPhotos for the enlarge screen. Three local broadcast receivers patch like and rating values in
 * place, or clear the list when a photo it shows is reloaded.
 */
package com.norvitix.snap.activity.profile.homeCooking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PhotoUrlResolver;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class ProfileHomeCookingFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    private OnFragmentInteractionListener mListener;
    private HeaderImageEffectHost mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;
    private String ssoUserID;
    private String snapUserId;
    private ProfileHomeCookingReloadReceiver profileHomeCookingReloadReceiver;
    /**
     * Offset of the next page to request. It grows by the number of photos each page returns and
     * goes back to 0 when a reload clears the list.
     */
    private int mStartAt = 0;
    /**
     * Photos asked for per page. A page that returns fewer than this is taken as the last one.
     */
    private int mRows = StorageConfig.pageSize;
    /**
     * Photo models in the order their items sit in the adapter. This list is handed to the enlarge
     * screen, so it must stay in step with the adapter's photo items.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    private ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener;
    /**
     * param1 is stored as "ssoUserID" and param2 as "snapUserId". onCreateView reads them back
     * under those keys.
     */
    public static ProfileHomeCookingFragment newInstance(String param1, String param2) {
        ProfileHomeCookingFragment fragment = new ProfileHomeCookingFragment();
        Bundle args = new Bundle();
        args.putString("ssoUserID", param1);
        args.putString("snapUserId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileHomeCookingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When a root view exists and still has a parent, it is detached and returned with its
        // loaded items intact. In every other case (no view yet, or a view with no parent) the
        // grid, header, layout and click listener are all built again.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            // With needAdd false, the first successful page skips addPage and newPage. doDownload
            // sets it true after each page, so only later pages report themselves.
            setNeedAdd(false);
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.OR_D_05));
            mStartAt = 0;
            mPhotos.clear();
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);

            // Column count: 4 on large tablets, 3 on other tablets and 2 on phones.
            if (DeviceUtils.isTablet(getActivity())) {
                if (DeviceUtils.isLargeTablet(getActivity())) {
                    mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                }
            } else {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            }
            if (getArguments() != null) {
                ssoUserID = getArguments().getString("ssoUserID");
                snapUserId = getArguments().getString("snapUserId");
            }

            // The header host is the ProfileFragment found under its tag. It is used here and in
            // doDownload's empty-result path.
            ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (profileFragment != null) {
                mHeaderEffectHost = profileFragment;
            }

            photoOnClickListener = new ListItemClickListener<ProfileHomeCookingListItem>(){
                @Override
                public void onClickListener(ProfileHomeCookingListItem item) {
                    // Searches mPhotos by reference for the tapped item's model. If nothing
                    // matches, position stays 0; if several match, the last one wins. For example,
                    // a model third in mPhotos gives position 2.
                    int position = 0;

                    for (int i = 0; i < mPhotos.size(); i++) {
                        PhotoModel model = mPhotos.get(i);
                        if (model == item.model) {
                            position = i;
                        }
                    }
                    // "Self" when the shown profile's snap id equals the logged-in user's id,
                    // otherwise "Others". The same label goes to the analytics event and to the
                    // enlarge screen.
                    boolean isSelf = snapUserId.equals(UserPrefs.getUserId());
                    AnalyticsTracker.getInstance().trackEvent(getActivity(),
                            "Profile.self.and.others",
                            "Enlarge.photo",
                    "sr: " + (isSelf ? "Self" : "Others") + "; Homecooking");
                    startEnlargeActivity(
                            item.currentViewHolder.imageView,
                            PhotoUrlResolver.getInstance(getActivity()).resolveUrls(item.model.PhotoUrls, item.model.PhotoUrl).thumbnail,
                            position,
                            mPhotos,
                            "Profile.self.and.others",
                            "Enlarge.photo",
                            "sr: " + (isSelf ? "Self" : "Others") + "; Homecooking",
                            EnlargeActivity.ScrollAction.NONE );
                }
            };
        }
        // Registered on every onCreateView, including when an existing view is reused, to pair
        // with the unregister calls in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class, which is the tag doDownload passes with each
        // page request.
        SnapApiClient.getInstance().cancel(ProfileHomeCookingFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        super.onDestroyView();

    }

    @Override
    public void doDownload() {
        // An empty id falls back to the logged-in user's SSO id, so the request is for the user's
        // own photos.
        if (StringUtils.isEmpty(ssoUserID)) {
            ssoUserID = UserPrefs.getSsoUserId();
        }
        SnapApiClient.getInstance().getHomeCooking(getActivity(), ssoUserID, mStartAt, mRows, ProfileHomeCookingFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int requestId, byte[] payload, SearchPhotoApiModel data) {
                // The answer can arrive after the fragment has left its activity; in that case it
                // is dropped.
                if (getActivity() == null) {
                    return;
                }


                // With mRows 20, a full page of 20 moves mStartAt from 0 to 20 and keeps the
                // loading item so another page can follow. A page of 7 moves mStartAt to 7 and
                // removes the loading item, ending paging.
                if (data.photoModels.size() > 0) {
                    ArrayList<ListItem> photoList = new ArrayList<>();
                    for (int i = 0; i < data.photoModels.size(); i++) {
                            photoList.add(new ProfileHomeCookingListItem(getActivity(), data.photoModels.get(i), photoOnClickListener));
                    }
                    mPhotos.addAll(data.photoModels);
                    mAdapter.addAll(photoList);
                    mStartAt += photoList.size();
                    if (data.photoModels.size() >= mRows) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);
                } else if (mPhotos.size() < 1) {
                    mAdapter.setLoading(null);
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    if (ssoUserID.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_HOMECOOKING, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_home_cooking);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_HOMECOOKING, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                    }
                    mAdapter.add(0, headerItem);
                } else {
                    mAdapter.setLoading(null);
                }
                mWaterfullView.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, int requestId, Exception ex, SearchPhotoApiModel data) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the loading item stays with a retry button. mStartAt is unchanged, so
                // a retry asks for the same page again.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Ties grid scrolling to the header effect on the host fragment and this fragment's header
        // item.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first child view currently laid out in the grid.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        profileHomeCookingReloadReceiver = new ProfileHomeCookingReloadReceiver();
        // A local broadcast, so only the app's own screens reach it. It lives from attach to
        // detach, not from view creation to destruction.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileHomeCookingReloadReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));
        // mListener is set only when the activity implements the interface. Otherwise it stays
        // null and reload notifications are skipped.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (profileHomeCookingReloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileHomeCookingReloadReceiver);
        }
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onHomeCookingCountUpdated();
    }

    /**
     * Updates every adapter item whose photo id matches the broadcast "id". Each match gets the
     * liked flag and a like count changed by one; for example, a count of 3 with liked true
     * becomes 4. Only the changed item is redrawn.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean liked = intent.getBooleanExtra("liked", false);
            if (!StringUtils.isEmpty(photoId)) {
                if (mAdapter != null && mAdapter.getDataCount() > 0) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ListItem itemObj = mAdapter.get(i);
                        if (itemObj instanceof ProfileHomeCookingListItem
                                && ((ProfileHomeCookingListItem) itemObj).model != null
                                && ((ProfileHomeCookingListItem) itemObj).model.SnapPhotoId.equals(photoId)) {
                            ((ProfileHomeCookingListItem) itemObj).model.IsLikedPhoto = liked;
                            if (liked) {
                                ((ProfileHomeCookingListItem) itemObj).model.LikeCount++;
                            } else {
                                ((ProfileHomeCookingListItem) itemObj).model.LikeCount--;
                            }
                            // only update view for highlighted photo
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * A missing "rating" extra counts as 5. Only the first item with a matching photo id is
     * updated, then the loop returns.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            int rating = intent.getIntExtra("rating", 5);
            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.get(i) instanceof ProfileHomeCookingListItem) {
                        ProfileHomeCookingListItem listItem = ((ProfileHomeCookingListItem) mAdapter.get(i));
                        if (listItem.model.SnapPhotoId.equals(photoId)) {
                            listItem.model.Rating = rating;
                            mAdapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }
    };


    /**
     * If the reloaded "snapphotoid" is among the shown photos, the list is reset to just the
     * header and loading item, with mStartAt 0 and needAdd false. The listener is told the count
     * changed. No download is started here.
     */
    public class ProfileHomeCookingReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.norvitix.snap.profile.reload".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String photoId = bundle.getString("snapphotoid");
                // reload data
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (mAdapter.get(i) instanceof ProfileHomeCookingListItem) {
                            if (((ProfileHomeCookingListItem) mAdapter.get(i)).model.SnapPhotoId.equals(photoId)) {
                                mStartAt = 0;
                                setNeedAdd(false);
                                mPhotos.clear();
                                mAdapter.clear();
                                mAdapter.add(headerItem);
                                mAdapter.setLoading(mLoadMoreItem);
                                mWaterfullView.notifyDataSetChanged();
                                if (mListener != null) {
                                    mListener.onHomeCookingCountUpdated();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
