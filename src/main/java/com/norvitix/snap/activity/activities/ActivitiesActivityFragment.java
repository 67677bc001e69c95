/*
 * Shows a paged list of the user's activities, fetched with `getUserActivities` and a
 * sequence-number cursor. `doDownload` sends the cursor and page size, tagging the request with
 * this class so `onDestroyView` can cancel it. The success callback wraps each `ActivityModel` in
 * an `ActivitiesActivityListItem`, advances the cursor to the last `seqNum`, and either replaces
 * the rows (after a swipe refresh) or appends them. Row taps open the tapped user's profile or an
 * enlarged view of the single photo.
 */
package com.norvitix.snap.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ActivityModel;
import com.norvitix.snap.lib.network.models.api.UserActivityListModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;
import unnamed.SpacingItemDecoration;
import unnamed.PhotoUrlResolver;
import unnamed.StorageConfig;

public class ActivitiesActivityFragment extends OpenSnapRecyclerViewFragment {

    private ActivitiesActivityListItem.ActivitiesItemInteractionListener mListItemListener;
    /**
     * Incremented for each non-empty page. The request below does not send it.
     */
    public int currentPage = 1;
    /**
     * The page size comes from StorageConfig.pageSize.
     */
    public int perPageCount = StorageConfig.pageSize;
    /**
     * Paging cursor. Empty requests the first page; after each non-empty response it holds the
     * last activity's `seqNum`.
     */
    private String mSequenceNumber = "";
    /**
     * Set by `onSwipeRefresh`. The next response clears it, either replacing the rows or, when
     * empty with rows present, keeping them.
     */
    private boolean needReload = false;
    ArrayList<ActivitiesActivityListItem> items = new ArrayList<>();

    public static ActivitiesActivityFragment newInstance() {
            return new ActivitiesActivityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        mWaterfullView.addItemDecoration(new SpacingItemDecoration());
        enableSwipeRefreshLayout(true);

        mListItemListener = new ActivitiesActivityListItem.ActivitiesItemInteractionListener() {
            @Override
            public void onProfileClicked(UserModel model) {
                Intent profile = new Intent(getActivity(), ProfileActivity.class);
                // The profile screen receives both the SSO id and the Snap user id of the tapped
                // user.
                profile.putExtra("sso_user_id", model.SSOUserId);
                profile.putExtra("snap_user_id", model.SnapUserId);

                getActivity().startActivity(profile);
            }

            @Override
            public void onPhotoClicked(ActivitiesActivityListItem item) {

                // The icon-size URL from the resolver is what the enlarge view starts with.
                String selectedPhotoUrl = PhotoUrlResolver.resolvePhotoUrl(
                        getActivity(),
                        item.activity.photo.PhotoUrls,
                        item.activity.photo.PhotoUrl ).icon;

                ArrayList<PhotoModel> photos = new ArrayList<>();
                // The enlarge view gets a one-photo list, so the selected index is 0.
                photos.add(item.activity.photo);

                startEnlargeActivity(
                        item.currentViewHolder.imageViewActivity,
                        selectedPhotoUrl,
                        0,
                        photos,
                        "",
                        "",
                        "" );
            }
        };

        return view;
    }

    @Override
    public void onSwipeRefresh(){
        // Resetting the cursor and flagging a reload makes the next success replace the list with
        // the first page.
        mSequenceNumber = "";
        needReload = true;
        doDownload();
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class, the same tag `doDownload` passes to
        // `getUserActivities`.
        SnapUserApi.getInstance().cancel(ActivitiesActivityFragment.class);
        super.onDestroyView();
    }

    @Override
    public void doDownload(){

        // The load-more trigger and preloading are switched off before the request, so no second
        // fetch starts while this one runs.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        if (getActivity() == null) {
            return;
        }

        ApiCallback<UserActivityListModel> callback
                = new ApiCallback<UserActivityListModel>() {
            @Override
            public void onSuccess(
                    int apiVersion, int totalCount, byte[] cacheData, UserActivityListModel response) {

                // A null activity means the fragment has been detached, so the response is
                // dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                if (response.activities.size() > 0) {
                    currentPage += 1;

                    boolean isActivitiesActivity = getActivity() instanceof ActivitiesActivity;

                    List<ActivitiesActivityListItem> items = new ArrayList<>();
                    for (ActivityModel model : response.activities) {
                        // Each item also gets the RecyclerView's layout manager and the shared
                        // click listener.
                        items.add(new ActivitiesActivityListItem(model, activity, mWaterfullView.getLayoutManager(), mListItemListener));
                        mSequenceNumber = model.seqNum;
                    }

                    if (needReload) {
                        needReload = false;
                        ActivitiesActivityFragment.this.items.clear();
                        mAdapter.clear();
                    }

                    ActivitiesActivityFragment.this.items.addAll(items);

                    mAdapter.addAll(items);
                    // A page shorter than `perPageCount` means the end was reached and the
                    // load-more row is removed. A full page keeps it.
                    if (response.activities.size() < perPageCount) {
                        mAdapter.setLoading(null);
                    }
                    else {
                        mAdapter.setLoading(mLoadMoreItem);
                    }

                    mRefreshLayout.setRefreshing(false);
                    mWaterfullView.notifyDataSetChanged();
                }
                else if(ActivitiesActivityFragment.this.items.size() < 1){
                    mAdapter.setLoading(null);

                    mWaterfullView.setShowEmptyView(
                            NoResultListitem.Type.ACTIVITY,
                            0, false,
                            R.string.no_result_activity_title, R.string.no_result_activity_subtitle );
                    mWaterfullView.notifyDataSetChanged();
                }
                else {
                    // No new activities but rows already shown: the list is treated as complete. A
                    // refresh that returns nothing keeps the old rows.
                    needReload = false;
                    mAdapter.setLoading(null);
                    mRefreshLayout.setRefreshing(false);
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(
                    int apiVersion, int errorCode, Exception exception, UserActivityListModel response) {
                if (getActivity() == null) {
                    return;
                }

                // The load-more row switches to a retry button, and the refresh spinner is
                // stopped.
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        };
        // Sends the current cursor and page size. The class tag lets `onDestroyView` cancel this
        // request.
        SnapApiClient.getInstance().getUserActivities(getActivity(), mSequenceNumber, perPageCount, ActivitiesActivityFragment.class, callback);
    }
}
