/*
 * Lists users found through the signed-in person's Facebook friends, with one search request per
 * friend id. FindUserFragment calls notifyFbLogin when its tab opens, which shows a progress
 * dialog and asks SocialHelper for the friend list. The registered FindUserSocialResultHandler
 * answers through the GetFriendsStatusCallBack methods: reload with the result, or removeReload,
 * which clears the list and shows the Facebook-connection empty view. reload stores the ids and
 * runs doDownload, which requests the first id; each response with users appends the unfollowed
 * ones and requests the next id. A local broadcast keeps the follow state of listed rows current,
 * and the search box filters the loaded rows.
 */
package com.norvitix.snap.activity.finduser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.SocialHelper;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import android.app.ProgressDialog;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.FollowUserManager;
import unnamed.SnapApiClient;

public class FindUserFacebookFragment extends OpenSnapRecyclerViewFragment implements GetFriendsStatusCallBack {

    private Context mContext;

    /**
     * Null until reload receives a result, and while it is null doDownload does nothing.
     */
    private ArrayList<String> facebookIdsList;
    private String mKeyword = "";
    /**
     * Running count of users received across all friend requests, also sent as the start offset of
     * each request. Example: if the first id returns 3 users, mStart becomes 3 and the request for
     * the second id starts at 3.
     */
    private int mStart = 0;
    private int mLimit = 100;
    private int mRows = 100;
    private int mCountryId;
    private int mCityId;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private ProgressDialog progressDialog;
    private FindUserSocialResultHandler resultHandler;

    public static FindUserFacebookFragment newInstance() {
        return new FindUserFacebookFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        // Country and city of the living city are read once here and sent with every search
        // request.
        mCountryId = mCityDetectionManager.getLivingCity().getCountryId();
        mCityId = mCityDetectionManager.getLivingCity().getCityId();
        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));
        progressDialog = new ProgressDialog(getActivity());

        resultHandler = new FindUserSocialResultHandler(getActivity());
        resultHandler.setGetFriendsStatusCallBack(this);
        SocialHelper.registerServiceCallback(resultHandler);

        // Makes the host activity forward activity results to SocialHelper so the login flow can
        // reach resultHandler; onDestroyView turns this off again.
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialCallback(true);
        } else if (getActivity() instanceof FindUserActivity) {
            ((FindUserActivity) getActivity()).setEnableSocialCallback(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending searches tagged with this class. The callbacks still return early if the
        // fragment is already detached.
        SnapApiClient.getInstance().cancelRequests(FindUserFacebookFragment.class);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        if (getActivity() instanceof OpenSnapMainActivity) {
            ((OpenSnapMainActivity) getActivity()).setEnableSocialCallback(false);
        } else if (getActivity() instanceof FindUserActivity) {
            ((FindUserActivity) getActivity()).setEnableSocialCallback(false);
        }
        if (resultHandler != null) {
            SocialHelper.unregisterServiceCallback(resultHandler);
        }

        super.onDestroyView();
    }

    @Override
    public void onSwipeRefresh() {
        // Clears the rows and resets the offset before the superclass refresh runs.
        mAdapter.clear();
        mStart = 0;
        super.onSwipeRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_find_user, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem.getActionView() instanceof SearchView) {
            SearchView searchView = (SearchView) searchItem.getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Only queries longer than two characters filter the rows: "ab" shows
                    // everything again, "abc" filters.
                    if (query.length() > 2) {
                        mAdapter.setFilter(query);
                    } else {
                        mAdapter.flushFilter();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() > 2) {
                        mAdapter.setFilter(newText);
                    } else {
                        mAdapter.flushFilter();
                    }

                    // When the filter leaves nothing, the no-result view is shown.
                    if (mAdapter.getDataCount() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false, R.string.no_result_find_user, R.string.no_result_find_user_sub);
                    }

                    return true;
                }
            });
        }
    }


    /**
     * Entry point from the tab switch. It shows the progress dialog, which reload or removeReload
     * later dismisses, and asks SocialHelper for the friend list.
     */
    public void  notifyFbLogin (){
        if(progressDialog!=null){
            progressDialog.show();
        }
        SocialHelper.notifyGetFriend(getActivity(), true);
    }

    @Override
    public void doDownload() {
        // Load-more and preloading are switched off, so further results come only from the
        // per-friend request chain.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        if (facebookIdsList != null) {

            if (facebookIdsList.size() > 0) {
                requestFacebookUser(0);
            } else {
                // An empty friend list ends loading at once with the no-result view.
                mAdapter.setLoading(null);
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false, R.string.no_result_find_user, R.string.no_result_find_user_sub);
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        }
    }

    /**
     * Searches users for friend id i. Requests are chained: the next one is started only from this
     * success handler.
     */
    private void requestFacebookUser(final int i) {
        SnapApiClient.getInstance().searchUsersInFacebook(getActivity(), mKeyword, mCountryId, mCityId, mStart, mLimit, mRows, facebookIdsList.get(i), FindUserFacebookFragment.class, new ApiCallback<SearchUserApiV3Model>() {

            @Override
            public void onSuccess(int id, int statusCode, byte[] rawData, SearchUserApiV3Model result) {
                if (getActivity() == null) {
                    return;
                }

                // The first non-empty response of a load replaces whatever rows were there.
                if (mStart == 0) {
                    mAdapter.clear();
                }

                // Only a response with users appends rows and moves on to the next friend id; an
                // empty response ends the chain at that friend.
                if (result.users.size() > 0) {
                    List<ListItem> list = new ArrayList<>();
                    for (int j = 0; j < result.users.size(); j++) {
                        UserModel user = result.users.get(j);
                        UserModel m = FollowUserManager.getInstance().getUser(user.SnapUserId);
                        // Users that the local follow cache marks as followed are skipped, but
                        // they are still counted in mStart below.
                        if (m == null || !m.isFollowed) {
                            list.add(new FindUserListItem(getActivity(), user, FindUserFacebookFragment.this, mCityId, mLanguageManager.getLanguage().getLangCode(), true));
                        }
                    }
                    mAdapter.addAll(list);

                    mStart += result.users.size();

                    // Request the next friend id in the list
                    if (i < facebookIdsList.size() - 1 && isFragmentAvailable()) {
                        requestFacebookUser(i + 1);
                    }
                } else if (mStart == 0) {
                    // Reached only when no users have arrived yet in this load. A later empty
                    // response leaves the rows as they are.
                    mAdapter.setLoading(null);
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false, R.string.no_result_find_user, R.string.no_result_find_user_sub);
                }

                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int id, int statusCode, Exception error, SearchUserApiV3Model result) {
                if (getActivity() == null) {
                    return;
                }

                // A failed request stops the spinner, keeps the rows and ends the chain.
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void reload(Object result) {
        // Starts a fresh load. A null result keeps the previous friend id list, so a repeat call
        // re-runs the same searches.
        mAdapter.clear();
        mStart = 0;

        if (result != null) {
            facebookIdsList = SocialHelper.getFriendIdList(result);
        }

        doDownload();
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void removeReload() {
        mAdapter.clear();

        mRefreshLayout.setRefreshing(false);
        mWaterfullView.setShowEmptyView(NoResultListitem.Type.FB_CONNECTION, 0, false, R.string.no_result_find_user_title, R.string.no_result_find_user_sub);
        mWaterfullView.notifyDataSetChanged();
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * Updates rows when a user is followed or unfollowed elsewhere. The broadcast's id is compared
     * with each row's SSOUserId, and the matching row's isFollowed is set and the row redrawn.
     * Rows stay in the list even when they become followed.
     */
    private BroadcastReceiver userFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userFollowId = intent.getStringExtra("id");
            boolean isFollowed = intent.getBooleanExtra("followed", false);

            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                int total = mAdapter.getDataCount();
                for (int i = 0; i < total; i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof FindUserListItem) {
                        if (((FindUserListItem) item).user != null && ((FindUserListItem) item).user.SSOUserId.equals(userFollowId)) {
                            ((FindUserListItem) item).user.isFollowed = isFollowed;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
}
