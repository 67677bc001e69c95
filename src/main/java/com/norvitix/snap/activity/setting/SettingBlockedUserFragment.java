/*
 * Shows the user's blocked accounts in a paged list and lets them unblock the ticked ones. The
 * load-more item calls doDownload both on load and on retry, and each success appends the page to
 * blockedUsers and to the adapter and advances currentPage. A nonzero total makes the unlock
 * action visible through updateActionBar, which invalidates the menu so onCreateOptionsMenu runs
 * again. Choosing that action runs unblockUsers, which removes the ticked rows locally and then
 * sends their ids to the server. Pending list requests are cancelled by class tag when the view is
 * destroyed.
 */
package com.norvitix.snap.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.UserBlackListApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.SnapUserApi;

public class SettingBlockedUserFragment extends OpenSnapSuperFragment {

    /**
     * Next page to request, starting at 1; it only rises after a successful load, so a retry asks
     * for the same page again.
     */
    private int currentPage = 1;
    /**
     * Page size sent with each request; a reply with fewer users than this ends paging.
     */
    private int perPageCount = 20;
    private TextView mTextViewDesc;
    private WaterfullView mRecyclerView;
    private OpenSnapRecyclerViewAdapter mAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    /**
     * Read by onCreateOptionsMenu to decide whether the unlock action is shown.
     */
    private boolean isUnblockVisible = false;
    /**
     * Every loaded item still blocked, in the same order as the adapter's rows; unblockUsers scans
     * this list for ticked rows.
     */
    List<SettingBlockedUserListItem> blockedUsers = new ArrayList<>();
    List<SettingBlockedUserListItem> pendingUnblockedUsers = new ArrayList<>();

    public SettingBlockedUserFragment() {
        // Required empty public constructor
    }

    public static SettingBlockedUserFragment newInstance() {
        SettingBlockedUserFragment fragment = new SettingBlockedUserFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.snap_fragment_setting_blocked_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewDesc = (TextView) view.findViewById(R.id.text_view_desc);
        mRecyclerView = (WaterfullView) view.findViewById(R.id.common_recycler_view);
        mAdapter = new OpenSnapRecyclerViewAdapter();
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                SettingBlockedUserFragment.this.onLoading();
            }
            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                SettingBlockedUserFragment.this.onRetry();
            }
        };
        // The load-more item is set before any data exists, so its onLoading callback starts the
        // download of the first page.
        mAdapter.setLoading(mLoadMoreItem);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        // Drops list requests tagged with this class so no load callback touches a destroyed view.
        SnapUserApi.getInstance().cancel(SettingBlockedUserFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Puts back the settings title that onCreateOptionsMenu replaced with the blocked users
        // title.
        super.onDetach();
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_navigation_drawer_settings);
    }

    protected void onLoading() {
        doDownload();
    }

    protected void onRetry() {
        doDownload();
    }

    /**
     * Both listeners are switched off before the request so scrolling can't start a second
     * download of the same page while this one is pending.
     */
    private void doDownload() {
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        SnapUserApi.getInstance().loadUserBlackList(getActivity(), String.valueOf(currentPage), String.valueOf(perPageCount), SettingBlockedUserFragment.class, new ApiCallback<UserBlackListApiModel>() {
            @Override
            public void onSuccess(int statusCode, int contentLength, byte[] responseBytes, UserBlackListApiModel userBlackListApiModel) {
                // The reply can arrive after the fragment has left its activity; in that case no
                // views are touched.
                if (getActivity() == null) {
                    return;
                }
                if (userBlackListApiModel.total > 0) {
                    updateActionBar(true);
                }
                currentPage ++;

                List<SettingBlockedUserListItem> pageUsers = new ArrayList<>();
                for (UserModel user : userBlackListApiModel.users) {
                    pageUsers.add(new SettingBlockedUserListItem(user));
                }
                blockedUsers.addAll(pageUsers);
                mAdapter.addAll(pageUsers);
                // With 45 blocked users the pages hold 20, 20 and 5; the 5-user page removes the
                // load-more item and no further page is asked for.
                if (userBlackListApiModel.users.size() < perPageCount) {
                    mAdapter.setLoading(null);
                } else {
                    mAdapter.setLoading(mLoadMoreItem);
                }

                // Only when nothing at all has been loaded is the description hidden and the
                // empty-state view shown instead.
                if (blockedUsers.size() < 1) {
                    mTextViewDesc.setVisibility(View.GONE);
                    mRecyclerView.setShowEmptyView(NoResultListitem.Type.BLOCK, 0, false, R.string.no_result_block_title, R.string.no_result_block_subtitle);
                }
                mRecyclerView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int contentLength, Exception e, UserBlackListApiModel userBlackListApiModel) {
                // The retry button leads to onRetry, which asks for the same currentPage because
                // it wasn't advanced.
                mLoadMoreItem.showRetryButton();
                if (blockedUsers.size() < 1) {
                    mRecyclerView.setShowEmptyView(NoResultListitem.Type.BLOCK, 0, false, R.string.no_result_block_title, R.string.no_result_block_subtitle);
                }
                mRecyclerView.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.snap_menu_setting_blocked_user, menu);
        // The inflated menu always contains the unlock action, so it is hidden here until a load
        // reports at least one blocked user.
        if (!isUnblockVisible) {
            menu.findItem(R.id.action_unlock).setVisible(false);
        }
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(R.string.block_users_page_title);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The unlock action runs first; the result then comes from the superclass.
        if (item.getItemId() == R.id.action_unlock) {
            unblockUsers();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects ticked rows, takes them out of the adapter and blockedUsers together, then sends
     * one remove request with all their ids.
     */
    private void unblockUsers() {
        StringBuilder sb = new StringBuilder();
        List<SettingBlockedUserListItem> tempBlockUsers = new ArrayList<>();
        for (SettingBlockedUserListItem user : blockedUsers) {
            // Selection is read from the checkbox of the holder that still shows this item. An
            // item never bound, or whose holder now shows another row, is not ticked.
            SettingBlockedUserListItem.ViewHolder holder = user.currentViewHolder;
            if (holder != null && holder.getLayoutPosition() == mAdapter.indexOf(user)
                    && holder.checkBox.isChecked()) {
                tempBlockUsers.add(user);
                sb.append(user.user.SSOUserId).append(",");
            }
        }
        // Rows leave the list before the request is sent, and the empty callbacks below leave them
        // removed whatever the server answers.
        mAdapter.removeAll(new ArrayList<Object>(tempBlockUsers));
        blockedUsers.removeAll(tempBlockUsers);
        // Clears the flag on the remaining rows so their boxes come up unticked when next bound.
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof SettingBlockedUserListItem) {
                ((SettingBlockedUserListItem) mAdapter.get(i)).isChecked = false;
            }
        }
        // If the last row was removed, the empty-state view replaces the list, as after a load
        // with no users.
        if (mAdapter.getDataCount() < 1) {
            mTextViewDesc.setVisibility(View.GONE);
            mRecyclerView.setShowEmptyView(NoResultListitem.Type.BLOCK, 0, false, R.string.no_result_block_title, R.string.no_result_block_subtitle);
        }
        mRecyclerView.notifyDataSetChanged();
        if (sb.length() > 0) {
            // Drops the trailing comma, so ids 11 and 12 are sent as "11,12".
            sb.setLength(sb.length() - 1);
            SnapUserApi.getInstance().updateUserBlackList(getActivity(), sb.toString(), "remove", new ApiCallback<Boolean>() {
                @Override
                public void onSuccess(int statusCode, int contentLength, byte[] responseBytes, Boolean aBoolean) {

                }

                @Override
                public void onFailure(int statusCode, int contentLength, Exception e, Boolean aBoolean) {

                }
            });
        }
    }

    /**
     * Stores the flag and invalidates the menu, which makes onCreateOptionsMenu run again and show
     * or hide the unlock action.
     */
    private void updateActionBar(boolean unblockVisible) {
        isUnblockVisible = unblockVisible;
        getActivity().invalidateOptionsMenu();
    }

}
