/*
 * Loads the social feed page by page for the living city and appends each post as a
 * SocialFeedListitem to the inherited adapter. doDownload calls requestData, which sends cityId,
 * startAt and rows. A successful page advances the offset and keeps the load-more row only when
 * the page was full. Tapping a post with a non-empty link records an analytics event and opens the
 * link in SnapInternalWebViewActivity.
 */
package com.norvitix.snap.activity.editorPick.feed;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.setting.SnapInternalWebViewActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.SocialFeedModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;

public class SocialFeedFragment extends OpenSnapRecyclerViewFragment {
    /**
     * The number of posts already appended, sent as startAt. For example, with a pageSize of 20,
     * it reads 20 after one full page and 40 after two.
     */
    private int mStart = 0;
    private ListItemClickListener<SocialFeedListitem> itemClickListener;

    public static SocialFeedFragment newInstance() {
        return new SocialFeedFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A tap opens a post only when item.model.actions is non-null and the link is non-empty;
        // otherwise nothing happens.
        itemClickListener = new ListItemClickListener<SocialFeedListitem>() {
            @Override
            public void onClickListener(SocialFeedListitem item) {
                if (item != null && item.model != null && item.model.actions != null) {
                    String link = item.model.link;
                    if (!StringUtils.isEmpty(link)) {
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Editor.Topic.Page", "FBEditor");
                        Intent intent = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                        intent.putExtra("url", link);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    public void doDownload() {
        requestData();
    }

    @Override
    public void onDestroyView () {
        // Cancels requests under this fragment as tag, the same object passed to getSocialFeed
        // below, before the view is torn down.
        SnapApiClient.getInstance().cancel(this);
        super.onDestroyView();
    }

    private void requestData() {
        // Disarms both the load-more row's listener and the adapter's preload listener before
        // sending, so neither trigger is set while this page is pending.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();

        ArrayList<Pair<String, String>> queryPairs = new ArrayList<>();
        queryPairs.add(new Pair<>("cityId", "" + cityId));
        queryPairs.add(new Pair<>("startAt", "" + mStart));
        // Page size equals pageSize.
        queryPairs.add(new Pair<>("rows", "" + StorageConfig.pageSize));

        SnapApiClient.getInstance().getSocialFeed(getActivity(), queryPairs, this, new ApiCallback<SocialFeedModel>() {
            @Override
            public void onSuccess(int statusCode, int requestCode, byte[] responseBody, SocialFeedModel socialFeedModel) {
                // A null model, null data or an empty list all take the else branch.
                if (socialFeedModel != null && socialFeedModel.data != null && socialFeedModel.data.size() > 0) {
                    for (int i = 0; i < socialFeedModel.data.size(); i++) {
                        mAdapter.add(new SocialFeedListitem(getActivity(), socialFeedModel.data.get(i), itemClickListener));
                    }
                    // Advances the offset by the number of posts received, not by pageSize.
                    mStart += socialFeedModel.data.size();
                    // A full page means more items may be available
                    if (socialFeedModel.data.size() >= StorageConfig.pageSize) {
                        mAdapter.setLoading(mLoadMoreItem);
                    } else {
                        mAdapter.setLoading(null);
                    }
                    mWaterfullView.notifyDataSetChanged();
                } else {
                    // An empty response shows the empty view only when no posts are listed yet.
                    mAdapter.setLoading(null);
                    if (mStart == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.NEWS, 0, false, R.string.no_result_common_sorry_no_result, -1);
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int requestCode, Exception exception, SocialFeedModel socialFeedModel) {
                // Returns early once the fragment is detached. Otherwise it shows the retry button
                // on the load-more row and stops the pull-to-refresh spinner.
                if(getActivity() == null)
                {
                    return;
                }
                mLoadMoreItem.showRetryButton();
                mRefreshLayout.setRefreshing(false);
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }
}
