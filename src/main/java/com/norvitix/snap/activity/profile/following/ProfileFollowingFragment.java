/*
 * Shows a paged list of the users that one SSO user follows, in a recycler view below a collapsing
 * header image. onCreateView builds the root view once: it seeds the adapter with the header item
 * and a loading row, reads the user id from the arguments and looks up the hosting ProfileFragment
 * as the header effect host. doDownload then fetches a page at offset mStart and appends the rows.
 * On the signed-in user's own profile, a local broadcast receiver follows follow changes. It
 * either updates the matching rows or resets mStart, mPage, listItems and the adapter, which the
 * download callback also uses.
 */
package com.norvitix.snap.activity.profile.following;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.finduser.FindUserListItem;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerListItem;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.FollowingApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.FollowUserManager;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

public class ProfileFollowingFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {

    /**
     * Starts at 1, goes up once per non-empty page and is set back to 1 whenever mStart is reset.
     */
    private int mPage = 1;
    /**
     * Holds every row added by downloads. An empty reply shows the no-result view only while this
     * list is empty; otherwise it just means the end of the list.
     */
    private ArrayList<FindUserListItem> listItems = new ArrayList<>();

    private ProfileFollowerFragment.OnFragmentInteractionListener mListener;

    private boolean updateCountByListener = false;

    /**
     * Offset sent to getFollowings. It grows only in the success callback, so a failed request is
     * retried from the same offset.
     */
    private int mStart = 0;

    private String ssoUserID;
    private HeaderImageEffectHost mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;

    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private String mLanguageCode;

    /**
     * Read once from the living city when the root view is built; only mCityId is passed on to
     * each row.
     */
    private int mCountryId;
    private int mCityId;

    /**
     * The id goes into the arguments bundle, so it is still there when the fragment is recreated;
     * onCreateView reads it back.
     */
    public static ProfileFollowingFragment newInstance(String ssoUserID) {
        ProfileFollowingFragment fragment = new ProfileFollowingFragment();
        Bundle args = new Bundle();
        args.putString("ssoUserID", ssoUserID);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view kept from an earlier creation is detached from its old parent and reused.
        // When there is no kept view, or it has no parent, everything is built from scratch and
        // the paging state is reset.
        if (mRootView != null && mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            // Makes the first successful download skip addPage; the callback sets it true after
            // each success.
            setNeedAdd(false);
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            // The header is added before any user row, so it sits at index 0.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.hei_stage_header_image_height));
            mPage = 1;
            mStart = 0;
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);

            if (getArguments() != null) {
                ssoUserID = getArguments().getString("ssoUserID");
            }

            // The host is found by fragment tag; if the profile fragment is absent,
            // mHeaderEffectHost stays null.
            ProfileFragment mProfileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
            if (mProfileFragment != null) {
                mHeaderEffectHost = mProfileFragment;
            }
            mCityDetectionManager = new CityManager(getActivity().getApplicationContext());
            mLanguageManager = new LanguageManager(getActivity().getApplicationContext());
            mCountryId = mCityDetectionManager.getLivingCity().getCountryId();
            mCityId = mCityDetectionManager.getLivingCity().getCityId();
            mLanguageCode = mLanguageManager.getLanguage().getLangCode();
        }

        // The receiver is registered only when the profile shown belongs to the signed-in user.
        // This runs on every onCreateView and is undone in onDestroyView.
        if (ssoUserID != null && ssoUserID.equals(UserPrefs.getSsoUserId())) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Requests from doDownload are tagged with this class, so this drops any still pending
        // before the view goes away.
        SnapUserApi.getInstance().cancel(ProfileFollowingFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The scroll listener moves the header image through the host, using this fragment as the
        // client.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
    }

    @Override
    public void doDownload() {
        ApiCallback downloadProcess = new ApiCallback<FollowingApiModel>() {

            @Override
            public void onSuccess(int httpCode, int snapCode, byte[] responseHeader, final FollowingApiModel result) {
                // Without an activity the fragment is detached, so the reply is dropped and no
                // state changes.
                if (getActivity() == null) {
                    return;
                }

                Log.v("ProfileFollowerFragment", "ProfileFollowerFragment " + (result.users == null ? 0 : result.users.size()));
                if (result.users != null && result.users.size() > 0) {
                    ArrayList<FindUserListItem> tmpListItems = new ArrayList<>();
                    for (UserModel user : result.users) {
                        FindUserListItem data;

                        // On one's own profile each row also gets mListener. In both branches the
                        // last flag is false only for the row of the signed-in user.
                        if (UserPrefs.getSsoUserId().equals(ssoUserID)) {
                            data = new FindUserListItem(getActivity(), user, ProfileFollowingFragment.this, mCityId, mLanguageManager.getLanguage().getLangCode(), !UserPrefs.getSsoUserId().equals(user.SSOUserId), mListener);

                        } else {
                            data = new FindUserListItem(getActivity(), user, ProfileFollowingFragment.this, mCityId, mLanguageManager.getLanguage().getLangCode(), !UserPrefs.getSsoUserId().equals(user.SSOUserId));
                        }

                        // The cache is keyed by SnapUserId; a user the cache doesn't know about is
                        // kept.
                        UserModel tmpU = FollowUserManager.getInstance().getUser(user.SnapUserId);

                        // If cached follow state is unfollowed -> don't add it to user list
                        if (tmpU == null || tmpU.isFollowed) {
                            tmpListItems.add(data);
                        }
                    }

                    mAdapter.addAll(tmpListItems);
                    listItems.addAll(tmpListItems);
                    mPage++;
                    // The offset grows by the rows the server returned, so rows filtered out above
                    // are still counted.
                    mStart += result.users.size();

                    // A full page means more may exist. If the page size were 20, a reply of 20
                    // keeps the loading row, and a reply of 13 removes it.
                    if (result.users.size() >= StorageConfig.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }

                    // Skipped for the first page after the root view is built, because
                    // onCreateView cleared the flag.
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }

                    setNeedAdd(true);
                    mWaterfullView.notifyDataSetChanged();

                } else {
                    // An empty reply with nothing loaded yet shows the no-result view under the
                    // header height. With rows already loaded, it only ends paging.
                    if (listItems.size() < 1) {
                        mAdapter.setLoading(null);
                        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                        // The signed-in user's own profile gets its own empty message; anyone
                        // else's gets the generic one.
                        if (ssoUserID.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_profile_following);
                        } else {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_common_sorry_no_result);
                        }

                        mAdapter.add(0, headerItem);
                        mWaterfullView.notifyDataSetChanged();
                    } else {
                        mAdapter.setLoading(null);
                        mWaterfullView.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, int snapCode, Exception error, FollowingApiModel result) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the loading row stays with a retry button; mPage and mStart are
                // unchanged.
                mAdapter.setLoading(mLoadMoreItem);
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        };

        // The class tag is what onDestroyView cancels by.
        SnapApiClient.getInstance().getFollowings(getActivity(), ssoUserID, mStart, StorageConfig.pageSize, ProfileFollowingFragment.class, downloadProcess);
    }

    /**
     * Returns the index of the first ProfileFollowerListItem. With none, it returns 0, which is
     * also the header's index.
     */
    private int getTopItemIndex() {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ListItem item = mAdapter.get(i);
            if (item instanceof ProfileFollowerListItem) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getHeaderPlaceHolder() {
        return mWaterfullView.getChildAt(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements the interface; every use checks it
        // for null.
        if (activity instanceof ProfileFollowerFragment.OnFragmentInteractionListener) {
            mListener = (ProfileFollowerFragment.OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach so that later callbacks and broadcasts cannot reach the old activity.
        mListener = null;
        super.onDetach();
    }

    /**
     * Each broadcast carries the SSO id of a user and a followed flag, which is false when the
     * flag is missing.
     */
    private BroadcastReceiver userFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean followed = intent.getBooleanExtra("followed", false);

            // If the adapter has no data rows, the broadcast is ignored.
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                // Despite its name, this stays true only when no row matches id; a match sets it
                // false.
                boolean isProfileUserFound = true;
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem tmpItem = mAdapter.get(i);
                    if (tmpItem instanceof FindUserListItem) {
                        FindUserListItem findUserListItem = (FindUserListItem) tmpItem;
                        // Every matching row is updated in place and redrawn, and the listener is
                        // told once per match.
                        if (findUserListItem.user != null && findUserListItem.user.SSOUserId.equals(id)) {
                            isProfileUserFound = false;
                            findUserListItem.user.isFollowed = followed;
                            mAdapter.notifyItemChanged(i);

                            if (mListener != null) {
                                mListener.onFollowButtonClicked(id, followed);
                            }
                        }
                    }
                }
                // If cannot find follow person in current list -> refresh the entire list
                if (isProfileUserFound) {
                    if(mListener != null) {
                        mListener.onFollowButtonClicked(id, followed);
                    }
                    // Rebuilds the list as onCreateView does: offset 0, page 1, loaded rows
                    // cleared, and only the header and loading row in the adapter. The next
                    // doDownload then fetches from the start.
                    mPage = 1;
                    mStart = 0;
                    listItems.clear();
                    mAdapter.clear();
                    mAdapter.add(headerItem);
                    mAdapter.setLoading(mLoadMoreItem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }
        }
    };
}
