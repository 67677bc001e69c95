/*
 * Pages a user's latest photos into a staggered-grid list whose first item is a header placeholder
 * driving the profile screen's header image effect. doDownload requests pages from the offset in
 * mStartAt, appends one list item per photo, advances the offset and keeps or drops the load-more
 * item depending on page size. mPhotos mirrors the loaded models in order so a tapped item's index
 * can be handed to the enlarge screen. Local broadcasts patch like and rating state in place, and
 * a reload broadcast clears the list back to header plus load-more item when the named photo is
 * present.
 */
package com.norvitix.snap.activity.profile.latest;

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
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import unnamed.PhotoUrlResolver;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import unnamed.AnalyticsTracker;
import android.support.v4.content.LocalBroadcastManager;

public class ProfileLatestFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    /**
     * Created with the root view and reused by the scroll listener and the empty-result path.
     */
    public HeaderImageEffectItem headerItem;
    /**
     * Set only when the host activity implements the listener interface, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Offset of the next page, advanced by the number of items each successful page adds and reset
     * to zero on rebuild or reload.
     */
    private int mStartAt = 0;
    /**
     * Threshold for deciding whether another page may exist; a page at least this long keeps the
     * load-more item.
     */
    private int mRows = StorageConfig.pageSize;
    /**
     * Models in load order, kept index-aligned with the photo items so a click can be turned into
     * a position.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    private String ssoUserID;
    private String snapUserId;
    private ProfileHomeCookingReloadReceiver profileHomeCookingReloadReceiver;
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;

    public ProfileLatestFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ProfileLatestFragment.
     */
    public static ProfileLatestFragment newInstance(String ssoUserID, String snapUserId) {
        // The argument keys written here are the ones onCreateView reads back into ssoUserID and
        // snapUserId.
        ProfileLatestFragment fragment = new ProfileLatestFragment();
        Bundle args = new Bundle();
        args.putString("ssoUserID", ssoUserID);
        args.putString("snapUserId", snapUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view that is already built and still attached is detached and returned as is, so
        // list contents and paging state survive; otherwise the whole list is built from scratch.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            // The first page after a fresh build skips addPage; doDownload switches this on after
            // any non-empty page.
            setNeedAdd(false);
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.list_item_greeting_card_h));
            mStartAt = 0;
            mPhotos.clear();
            mAdapter.add(headerItem);
            // The load-more item is shown until the first page returns.
            mAdapter.setLoading(mLoadMoreItem);


            // Large tablets get four columns; other tablets and phones get three.
            if (DeviceUtils.isTablet(getActivity())) {
                if (DeviceUtils.isLargeTablet(getActivity())) {
                    mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
                } else {
                    mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                }
            } else {
                mWaterfullView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            }


            if (getArguments() != null) {
                ssoUserID = getArguments().getString("ssoUserID");
                snapUserId = getArguments().getString("snapUserId");
            }

            // The host providing the header effect is the profile fragment found by its tag; if
            // none is found, mHeaderEffectHost keeps its previous value.
            ProfileFragment fragment = ((ProfileFragment) (getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag(ProfileFragment.TAG)));

            if (fragment != null) {
                mHeaderEffectHost = fragment;
            }

            photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
                @Override
                public void onClickListener(SnapPhotoListItem e) {
                    // Finds the tapped model by identity in mPhotos; with no match the position
                    // stays 0, and with repeats the last match wins.
                    int clickedPos = 0;
                    for (int i = 0; i < mPhotos.size(); i++) {
                        if (mPhotos.get(i) == e.model) {
                            clickedPos = i;
                        }
                    }
                    boolean isSelf = snapUserId.equals(UserPrefs.getUserId());

                    AnalyticsTracker.getInstance().track(getActivity(), "Profile.Source", "Latest");
                    startEnlargeActivity(
                            e.currentViewHolder.imageView,
                            PhotoUrlResolver.getInstance(getActivity()).resolveUrls(e.model.PhotoUrls, e.model.PhotoUrl).thumbnail,
                            clickedPos,
                            mPhotos,
                            "Profile.self.and.others",
                            "Enlarge.photo",
                            "sr: " + (isSelf ? "Self" : "Others; Homecooking"),
                            EnlargeActivity.ScrollAction.NONE
                    );
                }

            };

        }


        // These receivers are registered on every onCreateView, including the reuse path, and
        // unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));

        return mRootView;
    }


    @Override
    public void onDestroyView() {
        // Drops requests tagged with this class, so callbacks for a destroyed view are not
        // delivered.
        SnapApiClient.getInstance().cancel(ProfileLatestFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);

        super.onDestroyView();
    }

    @Override
    public void doDownload() {
        // Empty IDs fall back to the signed-in user's IDs, so the fragment shows the current
        // user's own photos when created without arguments.
        if (StringUtils.isEmpty(ssoUserID)) {
            ssoUserID = UserPrefs.getSsoUserId();
        }
        if (StringUtils.isEmpty(snapUserId)) {
            snapUserId = UserPrefs.getUserId();
        }

        // Pages are requested as (mStartAt, pageSize). The class tag lets onDestroyView
        // cancel any request still in flight.
        SnapApiClient.getInstance().getOtherUserLatestPhotos(getActivity(), ssoUserID, mStartAt, StorageConfig.pageSize, ProfileLatestFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int requestId, byte[] rawResponse, SearchPhotoApiModel response) {

                // fragment no longer attached
                if (getActivity() == null) {
                    return;
                }

                // For example, with a page size of 20, a page of 20 photos keeps the load-more
                // item and moves mStartAt from 0 to 20; a later page of 12 removes it and moves
                // mStartAt to 32.
                if (response.photoModels.size() > 0) {

                    ArrayList viewItems = new ArrayList<>();

                    for (int i = 0; i < response.photoModels.size(); i++) {
                        // Each item gets the shared click listener and the Latest display type,
                        // and is marked as a profile-latest item.
                        SnapPhotoListItem viewItem = new SnapPhotoListItem(response.photoModels.get(i), getActivity(), null, ProfileLatestFragment.this, photoOnClickListener, null, null, null, null, SnapPhotoListItem.DisplayType.Latest);
                        viewItem.isProfileLatest = true;
                        viewItems.add(viewItem);
                    }

                    mPhotos.addAll(response.photoModels);
                    mAdapter.addAll(viewItems);
                    mStartAt += viewItems.size();

                    if (response.photoModels.size() >= mRows) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    // addPage and the paging listener run only for pages after the first, since
                    // needAdd is false until the line below runs.
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }

                    setNeedAdd(true);

                } else {
                    // The empty view appears only when nothing has ever loaded. An empty follow-up
                    // page keeps the current items and only ends paging.
                    if (mPhotos.size() < 1) {
                        mAdapter.setLoading(null);


                        // Applies the host's current header height back to the host before that
                        // height is used to size the empty view.
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());

                        // The message differs when the profile's SSO ID matches the signed-in
                        // user's, ignoring case.
                        if (ssoUserID.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_HOMECOOKING, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_home_cooking);
                        } else {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_HOMECOOKING, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                        }
                        // Inserts the header item at position 0 alongside the empty view.
                        mAdapter.add(0, headerItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                }
                mWaterfullView.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, int requestId, Exception error, SearchPhotoApiModel parsedResponse) {
                if (getActivity() == null) {
                    return;
                }
                // A failed page keeps the load-more item but switches it to a retry button,
                // leaving loaded items and mStartAt unchanged so a retry asks for the same offset.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the list, header item and host are in place; scroll events
        // on the list drive the host's header effect through the header item.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(
                mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public View getHeaderPlaceHolder() {

        // Returns the first child view currently laid out, which is not necessarily the item at
        // adapter position 0 once the list has scrolled.
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // Registered in onAttach and removed in onDetach, this receiver outlives the view, unlike
        // the like and rating receivers.
        profileHomeCookingReloadReceiver = new ProfileHomeCookingReloadReceiver();
        // This local receiver is registered in onAttach and removed in onDetach, so it lives
        // longer than the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileHomeCookingReloadReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));

        // An activity that does not implement the interface simply gets no reset callbacks.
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

    /**
     * Optionally implemented by the host activity to be told when the
     * list was reset after a reload broadcast.
     */
    public interface OnFragmentInteractionListener {
        void onHomeCookingCountUpdated();
    }

    private HeaderImageEffectHost mHeaderEffectHost;

    /**
     * Updates the liked flag of every home-cooking item whose photo ID matches and moves its like
     * count by one; a missing liked extra reads as false and so decrements.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);

            // Nothing happens for an empty photo ID or an adapter with no data items.
            if (!StringUtils.isEmpty(photoId) && mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof ProfileHomeCookingListItem) {

                        if (((ProfileHomeCookingListItem) listItem).model != null && ((ProfileHomeCookingListItem) listItem).model.SnapPhotoId.equals(photoId)) {
                            ((ProfileHomeCookingListItem) listItem).model.IsLikedPhoto = isLiked;
                            if (isLiked) {
                                ((ProfileHomeCookingListItem) listItem).model.LikeCount++;
                            } else {
                                ((ProfileHomeCookingListItem) listItem).model.LikeCount--;
                            }
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }

        }
    };


    /**
     * Sets the rating of the first home-cooking item with a matching photo ID and stops; a missing
     * rating extra defaults to 5.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String snapPhotoId = intent.getStringExtra("photoId");
            int rating = intent.getIntExtra("rating", 5);

            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.get(i) instanceof ProfileHomeCookingListItem) {
                        ProfileHomeCookingListItem item = (ProfileHomeCookingListItem) mAdapter.get(i);
                        if (item.model.SnapPhotoId.equals(snapPhotoId)) {
                            item.model.Rating = rating;
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Resets the list only when a photo item with the broadcast's photo ID is currently loaded;
     * otherwise the broadcast is ignored.
     */
    public class ProfileHomeCookingReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.norvitix.snap.profile.reload".equals(intent.getAction())) {
                String snapphotoid = intent.getExtras().getString("snapphotoid");
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (mAdapter.get(i) instanceof SnapPhotoListItem && ((SnapPhotoListItem) mAdapter.get(i)).model.SnapPhotoId.equals(snapphotoid)) {
                            // Reset mirrors a fresh build: offset zero, first-page mode, empty
                            // model list, then header and load-more item only.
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
                            // Returns after the first match, since the adapter has just been
                            // cleared.
                            return;
                        }
                    }
                }
            }
        }
    }

}
