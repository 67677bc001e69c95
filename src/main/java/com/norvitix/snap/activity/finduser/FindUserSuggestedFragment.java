/*
 * Lists users from a paged search filtered by the living city's country and city ids, and lets the
 * action-bar SearchView restart that search. Each new query, refresh or cleared box resets the
 * offset mStart, cancels requests tagged with this class, clears the adapter and shows the
 * load-more row again. doDownload fetches one page for mKeyWord at mStart, appends
 * FindUserListItem rows, advances mStart and keeps paging only while full pages come back. A local
 * "broadcast_follow_user" broadcast updates the follow flag of matching rows; its receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.norvitix.snap.activity.finduser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.SnapApiClient;
import unnamed.StringUtils;

public class FindUserSuggestedFragment extends OpenSnapRecyclerViewFragment {

    /**
     * Stays null until onCreateOptionsMenu finds a SearchView action view, hence the null check in
     * onDestroyView.
     */
    private SearchView searchView;
    /**
     * Offset of the next page; 0 means the next response is a first page and replaces the list.
     * Two full pages of 20 bring it to 40.
     */
    private int mStart = 0;
    private int mLimit = 20;
    private int mRows = 20;
    /**
     * A page with fewer users than this is taken as the last one.
     */
    private int mPerPageCount = 20;
    private Context mContext;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    /**
     * Both ids are read once per view creation from the living city and sent with every search.
     */
    private int mCountryId;
    private int mCityId;
    /**
     * Null until the first search fires, "" after the box is emptied; also used to spot deleted
     * characters.
     */
    private String mKeyWord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        mCountryId = mCityDetectionManager.getLivingCity().getCountryId();
        mCityId = mCityDetectionManager.getLivingCity().getCityId();
        setHasOptionsMenu(true);
        // Registered once per view creation and paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userFollowReceiver, new IntentFilter("broadcast_follow_user"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Uses the same class tag that doDownload passes, so this view's pending searches are the
        // ones cancelled.
        SnapApiClient.getInstance().cancelRequests(FindUserSuggestedFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userFollowReceiver);
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroyView();
    }

    @Override
    public void onSwipeRefresh() {
        // Resetting before the base refresh makes the next response count as a first page.
        mStart = 0;
        mAdapter.clear();
        super.onSwipeRefresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // With any other action view no listener is set and searchView stays null.
        if (searchItem.getActionView() instanceof SearchView) {
            searchView = ((SearchView) searchItem.getActionView());
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            searchView.setLayoutParams(layoutParams);
            int width = DeviceUtils.getScreenWidth(getActivity());
            searchView.setMaxWidth(width);
            searchView.setQueryHint(getString(R.string.find_user_header_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mStart = 0;
                    mKeyWord = query;
                    // The cancel comes first so an older page cannot be appended after the list is
                    // cleared for the new keyword.
                    SnapApiClient.getInstance().cancelRequests(FindUserSuggestedFragment.class);
                    mAdapter.clear();
                    // The load-more row comes back so a page can be requested with the new keyword
                    // from offset 0.
                    mAdapter.setLoading(mLoadMoreItem);
                    mWaterfullView.notifyDataSetChanged();
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (!StringUtils.isBlank(newText)) {
                        boolean searchFilled;
                        // CJK text searches from its first character, other text from three: "ab"
                        // waits, "abc" searches.
                        if (StringUtils.isCjk(newText)) {
                            //chinese, japanese or korean, change trigger number
                            searchFilled = (newText.length() > 0);
                        } else {
                            searchFilled = (newText.length() >= 3);
                        }

                        // Search again whenever characters are deleted
                        if (mKeyWord != null && newText.length() < mKeyWord.length()) {
                            // Deleting below the threshold still searches: after "abc" was
                            // searched, "ab" has length 2 < 3 and triggers a new search.
                            searchFilled = true;
                        }

                        if (searchFilled) {
                            mStart = 0;
                            mKeyWord = newText;
                            SnapApiClient.getInstance().cancelRequests(FindUserSuggestedFragment.class);
                            mAdapter.clear();
                            mWaterfullView.notifyDataSetChanged();

                            mAdapter.setLoading(mLoadMoreItem);
                        }
                    } else {
                        // A blank box restarts the listing with an empty keyword instead of
                        // keeping the old results.
                        mStart = 0;
                        mKeyWord = "";
                        SnapApiClient.getInstance().cancelRequests(FindUserSuggestedFragment.class);
                        mAdapter.clear();
                        mWaterfullView.notifyDataSetChanged();

                        mAdapter.setLoading(mLoadMoreItem);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void doDownload() {
        // Both listeners are off while a request is out so no second page is asked for at once;
        // the pre-load listener comes back only after a full page.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        SnapApiClient.getInstance().searchUsers(getActivity(), mKeyWord, mCountryId, mCityId, mStart, mLimit, mRows, false, FindUserSuggestedFragment.class, new ApiCallback<SearchUserApiV3Model>() {
            @Override
            public void onSuccess(int statusCode, int seqNum, byte[] rawResponse, SearchUserApiV3Model responseObj) {
                // The response is dropped once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                // A first-page response replaces any rows still shown.
                if (mStart == 0) {
                    mAdapter.clear();
                }
                if (responseObj.users.size() > 0) {
                    List<ListItem> items = new ArrayList<>();
                    for (int i = 0; i < responseObj.users.size(); i++) {
                        UserModel user = responseObj.users.get(i);
                        FindUserListItem item = new FindUserListItem(getActivity(), user, FindUserSuggestedFragment.this, mCityId, mLanguageManager.getLanguage().getLangCode(), true);
                        items.add(item);
                    }
                    mAdapter.addAll(items);
                    mStart += responseObj.users.size();
                    // 20 users move mStart by 20 and keep the loading row and pre-load listener; 7
                    // users move it by 7 and end paging.
                    if (responseObj.users.size() < mPerPageCount) {
                        mAdapter.setLoading(null);
                    } else {
                        mAdapter.setLoading(mLoadMoreItem);
                        mAdapter.setPreLoadListener(mPrepareLoadMoreListener);
                    }

                } else {
                    // An empty page ends paging. An empty first page also shows the no-result
                    // view.
                    mAdapter.setLoading(null);
                    // The no-result view is shown only when nothing at all was found.
                    if (mStart == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false, R.string.no_result_find_user, R.string.no_result_find_user_sub);
                    }
                }
                // Stops the refresh spinner after both first pages and later pages.
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int seqNum, Exception error, SearchUserApiV3Model responseObj) {
                if (getActivity() == null) {
                    return;
                }
                // mStart is unchanged on failure, so a retry asks for the same page.
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }

        });
    }

    public static FindUserSuggestedFragment newInstance() {
        FindUserSuggestedFragment fragment = new FindUserSuggestedFragment();
        return fragment;
    }

    /**
     * Sets the follow flag on each row whose user's SSOUserId equals the "id" extra and redraws
     * only those rows; a missing "followed" extra counts as unfollowed.
     */
    private BroadcastReceiver userFollowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String userId = intent.getStringExtra("id");
            boolean isFollowed = intent.getBooleanExtra("followed", false);
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);
                    if (listItem instanceof FindUserListItem) {
                        FindUserListItem findUserItem = (FindUserListItem) listItem;
                        if (findUserItem.user != null && findUserItem.user.SSOUserId.equals(userId)) {
                            findUserItem.user.isFollowed = isFollowed;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };
}
