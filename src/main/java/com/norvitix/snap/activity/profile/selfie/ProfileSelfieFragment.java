/*
 * Shows a user's selfie photos in a staggered grid under a collapsing profile header, fetching
 * them page by page through SnapApiClient. onCreateView builds the root view once, with a header
 * row and a load-more row, picks the column count from the device size and reads the two user ids
 * from the arguments; later calls reuse that view. doDownload requests a page and either appends
 * photo rows, drops the load-more row, or shows an empty view when the first load returns nothing.
 * mPhotos mirrors the photo models in the adapter so a click can find the photo's position for the
 * enlarge screen. Two local broadcast receivers keep the grid in step: one updates like state in
 * place, the other resets the grid when a shown photo is named.
 */
package com.norvitix.snap.activity.profile.selfie;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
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
import java.util.List;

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

public class ProfileSelfieFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String KEY_USER_ID = "ssoUserID";
    private static final String KEY_SNAP_USER_ID = "snapUserId";
    ArrayList<SnapPhotoListItem> listItems = new ArrayList<>();
    public HeaderImageEffectItem headerItem;
    /**
     * Photo models in the order they were appended, matching the order of photo rows in the
     * adapter; the click listener searches it for an index and passes the whole list to the
     * enlarge screen.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    /**
     * Taken from the ProfileFragment found by tag in onCreateView; stays null if no such fragment
     * is found.
     */
    private HeaderImageEffectHost mHeaderEffectHost;
    private String ssoUserID;
    private ProfileSelfieReloadReceiver profileSelfieReloadReceiver;
    private String snapUserId;

    /**
     * param1 becomes the sso user id sent with the selfie request; param2 becomes the snap user
     * id, compared with UserPrefs.getUserId() to tell the user's own profile from someone else's.
     */
    public static ProfileSelfieFragment newInstance(String param1, String param2) {
        ProfileSelfieFragment fragment = new ProfileSelfieFragment();
        Bundle args = new Bundle();
        args.putString(KEY_USER_ID, param1);
        args.putString(KEY_SNAP_USER_ID, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileSelfieFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class so their callbacks don't touch a torn-down view,
        // and unregisters the like receiver that every onCreateView registers, keeping the two
        // calls paired.
        SnapApiClient.getInstance().cancel(ProfileSelfieFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A retained mRootView that still has a parent is detached and returned as is, keeping its
        // rows, ids and header host; if mRootView is null or has no parent, the else branch builds
        // everything again.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            // Makes the first successful page skip addPage; doDownload sets the flag back to true
            // after each page.
            setNeedAdd(false);
            mRootView = super.onCreateView(inflater, container, savedInstanceState);

            // The header row goes in first so it sits at position 0, ahead of the load-more row.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.headerimageview_minheight));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);

            // Column count: 4 on large tablets, 3 on other tablets, 2 on phones.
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
                ssoUserID = getArguments().getString(KEY_USER_ID);
                snapUserId = getArguments().getString(KEY_SNAP_USER_ID);
            }

            ProfileFragment profilePorfileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (profilePorfileFragment != null) {
                mHeaderEffectHost = profilePorfileFragment;
            }
        }

        // Both steps run on every call, including when the view is reused, because onDestroyView
        // unregisters the receiver each time.
        initializePhotoClickListener();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver, new IntentFilter("broadcast_LIKE_photo"));
        return mRootView;
    }

    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;

    private void initializePhotoClickListener() {
        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem model) {
                // Scans by reference identity, and a later match overwrites an earlier one; if the
                // model is not in mPhotos the index stays 0. For example, the third photo appended
                // gives index 2.
                int index = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i) == model.model) {
                        index = i;
                    }
                }
                boolean isSelf = false;
                // snapUserId comes only from the arguments, so it must have been passed to
                // newInstance for this comparison to run.
                if (snapUserId.equals(UserPrefs.getUserId())) {
                    isSelf = true;
                }
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Profile.self.and.others", "Enlarge.photo",
                        "sr: " + (isSelf ? "Self" : "Others") + "; Selfie");
                // Passes the tapped image view, the resolved thumbnail URL, the index found above,
                // the full photo list and the same analytics labels to the enlarge screen.
                startEnlargeActivity(model.currentViewHolder.imageView,
                        PhotoUrlResolver.getInstance(getActivity()).resolveUrls(model.model.PhotoUrls, model.model.PhotoUrl).thumbnail,
                        index, mPhotos, "Profile.self.and.others", "Enlarge.photo", "sr: " + (isSelf ? "Self" : "Others") + "; Selfie");
            }
        };
    }


    @Override
    public void doDownload() {
        // With no sso id in the arguments, the logged-in user's own selfies are loaded.
        if (StringUtils.isEmpty(ssoUserID)) {
            ssoUserID = UserPrefs.getSsoUserId();
        }


        // The class tag is what onDestroyView uses to cancel this request.
        SnapApiClient.getInstance().getSelfie(getActivity(), ssoUserID, ProfileSelfieFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int id, int statusCode, byte[] responseBody, SearchPhotoApiModel result) {

                // A response can arrive after the fragment is detached, when getActivity() is
                // null, so it returns before touching views.
                if (getActivity() == null) {
                    return;
                }
                if (result.photoModels.size() > 0) {
                    List<ListItem> photoItem = new ArrayList<ListItem>();

                    for (int i = 0; i < result.photoModels.size(); i++) {
                        // Each row gets the whole page's model list, not just its own photo.
                        SnapPhotoListItem photo = (new SnapPhotoListItem(result.photoModels.get(i), getActivity(), result.photoModels, ProfileSelfieFragment.this, true));
                        photo.setPhotoOnClickListener(photoOnClickListener);
                        photo.isShowUserInfo = false;
                        boolean isSelf = false;
                        if (snapUserId.equals(UserPrefs.getUserId())) {
                            isSelf = true;
                        }
                        photo.isSelf = isSelf;
                        photoItem.add(photo);
                    }

                    // A page of at least StorageConfig.pageSize photos means more may follow,
                    // so the load-more row stays. A shorter page is treated as the last one and
                    // the row is removed.
                    if (result.photoModels.size() >= StorageConfig.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                    // isNeedAdd is false only for the first page after the view is built; each
                    // later page calls addPage and tells the paging listener.
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);
                    // mPhotos is filled before the adapter so the click listener's indices line up
                    // with the rows.
                    mPhotos.addAll(result.photoModels);
                    mAdapter.addAll(photoItem);
                } else if (mPhotos.size() < 1) {
                    mAdapter.setLoading(null);

                    // Sets the host's header height to the value it already reports.
                    mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                    if (ssoUserID.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_SELFIE, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_selfie);
                    } else {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.PROFILE_SELFIE, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                    }

                    // Puts the header row back at position 0, in front of the empty view.
                    mAdapter.add(0, headerItem);
                } else {
                    // An empty page after earlier pages means there is nothing more to load, so
                    // the load-more row is removed.
                    mAdapter.setLoading(null);
                }
                mWaterfullView.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int id, int statusCode, Exception exception, SearchPhotoApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the load-more row stays, showing its retry button, so the user can
                // request the page again.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();

                mWaterfullView.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Links grid scrolling to the header effect; it needs headerItem and mHeaderEffectHost,
        // which onCreateView sets.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first attached child view, which is the header row only while position 0 is
        // laid out.
        return mWaterfullView.getChildAt(0);
    }


    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rows are matched on SnapPhotoId; an empty id is ignored.
            String snapPhotoId = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);
            if (StringUtils.isEmpty(snapPhotoId)) {
                return;
            }
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                // Each matching row gets the new like flag, and its count moves by exactly one per
                // broadcast (5 becomes 6 on a like, 4 on an unlike), so the same broadcast sent
                // twice changes the count twice.
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof SnapPhotoListItem) {
                        if (((SnapPhotoListItem) item).model != null && ((SnapPhotoListItem) item).model.SnapPhotoId.equals(snapPhotoId)) {
                            ((SnapPhotoListItem) item).model.IsLikedPhoto = isLiked;
                            if (isLiked) {
                                ((SnapPhotoListItem) item).model.LikeCount++;
                            } else {
                                ((SnapPhotoListItem) item).model.LikeCount--;
                            }
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fresh receiver is created on every attach, and onDetach unregisters the same instance.
        profileSelfieReloadReceiver = new ProfileSelfieReloadReceiver();
        // Registered locally in onAttach and unregistered in onDetach.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileSelfieReloadReceiver, new IntentFilter("com.norvitix.snap.profile.reload"));
    }

    public class ProfileSelfieReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only reacts when the named photo is currently in the grid; it then empties every
            // list, restores the header and load-more rows, and asks the parent ProfileFragment to
            // refresh its counts.
            if ("com.norvitix.snap.profile.reload".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String snapPhotoId = bundle.getString("snapphotoid");
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        if (mAdapter.get(i) instanceof SnapPhotoListItem && ((SnapPhotoListItem) mAdapter.get(i)).model.SnapPhotoId.equals(snapPhotoId)) {
                            listItems.clear();
                            mPhotos.clear();
                            mAdapter.clear();
                            mAdapter.add(headerItem);
                            mAdapter.setLoading(mLoadMoreItem);
                            mWaterfullView.notifyDataSetChanged();
                            ((ProfileFragment) getParentFragment()).requestUpdatedCount();
                            // Stops after the first match because the adapter has just been
                            // cleared.
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Checked for null because the receiver is created only in onAttach.
        if (profileSelfieReloadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileSelfieReloadReceiver);
        }
    }

}
