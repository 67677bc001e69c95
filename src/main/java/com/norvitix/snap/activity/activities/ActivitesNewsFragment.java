/*
 * Shows a paged list of news entries and opens a different screen when one is tapped. `doDownload`
 * builds the query parameters and calls `getNews`. These are the row count, living city, UI
 * language and, after the first page, a `RecsBeforeId` cursor. The success callback wraps each
 * returned model in an `ActivitesNewsListitem` that shares one click listener, then either
 * replaces or extends the list. Three fields carry state between calls: `beforeID` holds the
 * cursor, `needReload` marks that the next response should replace the rows, and `items` tracks
 * what is shown. The click listener routes on `TypeId` to an in-app web view, a topic detail
 * screen or an editor's pick detail screen.
 */
package com.norvitix.snap.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.setting.SnapInternalWebViewActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.ActivitesNewsModel;
import com.norvitix.snap.lib.network.models.api.ActivitesNewsApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;
import unnamed.SpacingItemDecoration;
import unnamed.StringUtils;
import unnamed.TopicSummaryModel;

public class ActivitesNewsFragment extends OpenSnapRecyclerViewFragment {

    /**
     * Built in `onCreateView` and handed to every list item. An item created before that would get
     * null, and the item's click handler ignores taps when its listener is null.
     */
    private ActivitesNewsListitem.ActivitesNewsListitemInteractionListener mListItemListener;
    /**
     * Mirrors the rows added to `mAdapter`. Its size decides whether the empty-result view is
     * shown.
     */
    ArrayList<ActivitesNewsListitem> items = new ArrayList<>();
    /**
     * Set by `onSwipeRefresh` and cleared by the next success with a non-null news list. The old
     * rows are removed only once that new data has arrived.
     */
    private boolean needReload = false;
    /**
     * Sent as `Rows`. A response with exactly this many entries is taken to mean another page may
     * follow.
     */
    public int perPageCount = 10;
    /**
     * Paging cursor. Empty means the first page; after each response it holds the
     * `PushNotificationId` of the last entry returned.
     */
    private String beforeID = "";

    public static ActivitesNewsFragment newInstance() {
        return new ActivitesNewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);

        mWaterfullView.addItemDecoration(new SpacingItemDecoration());
        enableSwipeRefreshLayout(true);

        mListItemListener = new ActivitesNewsListitem.ActivitesNewsListitemInteractionListener() {
            @Override
            public void onClicked(ActivitesNewsModel model) {

                // 6 -> Link
                if(model.TypeId == 6){
                    String url = model.Url;
                    // An empty or null URL makes the tap do nothing.
                    if(!StringUtils.isEmpty(url)){
                        Intent internalWebView = new Intent(getActivity(), SnapInternalWebViewActivity.class);
                        internalWebView.putExtra("url", url);
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others", "PUSH.Link", url);
                        startActivity(internalWebView);
                    }
                }
                // 7 -> Topic
                else if(model.TypeId == 7){

                    // `Integer.parseInt` and `Long.parseLong` throw `NumberFormatException` on a
                    // null or non-numeric city or topic id. The catch swallows it, so nothing
                    // opens and no event is tracked.
                    try{
                        Intent topicDetail = new Intent(getActivity(), TopicDetailActivity.class);

                        topicDetail.putExtra("cityId", Integer.parseInt(model.TrendingCityId));
                        topicDetail.putExtra("selected_id", Long.parseLong(model.TopicId));
                        // The enum is passed as its ordinal int, not as the enum value.
                        topicDetail.putExtra("Point", TopicDetailFragment.Point.ActivityNews.ordinal());

                        String label = "CityID:" + model.TrendingCityId + ",TpID:" +  model.TopicId;
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Activity.Traffic ", "PUSH.Topic", label);

                        startActivity(topicDetail);

                    }
                    catch(Exception e){
                        e.printStackTrace();

                    }
                }
                // 8 -> Editor's Pick
                else if(model.TypeId == 8){
                    if(!StringUtils.isEmpty(model.TrendingId)){
                        try{
                            TopicSummaryModel topicSummaryModel = new TopicSummaryModel();
                            // A non-numeric `TrendingId` throws here and the catch below skips the
                            // navigation. Only the id is filled in, and `seoUrl` is left blank.
                            topicSummaryModel.id = Integer.parseInt(model.TrendingId);
                            topicSummaryModel.seoUrl = "";
                            Intent intent = new Intent();
                            intent.setClass(ActivitesNewsFragment.this.getActivity(), EditorPickDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("editorPick", topicSummaryModel);

                            intent.putExtras(bundle);

                            String label = "CityID:" + model.TrendingCityId + ",PickID:" +  model.TrendingId;
                            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Activity.Traffic ", "PUSH.EditorPick", label);

                            startActivity(intent);

                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

        return view;
    }

    @Override
    public void onDestroyView() {
        SnapUserApi.getInstance().cancel(ActivitiesActivityFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onSwipeRefresh(){

        // Clearing the cursor makes the next request omit `RecsBeforeId`, so the first page is
        // fetched again.
        beforeID = "";
        needReload = true;
        doDownload();
    }

    @Override
    public void doDownload(){

        // The load-more item's listener and the adapter's preload listener are switched off before
        // the request, so scrolling does not start another fetch while this one runs.
        mLoadMoreItem.enableListener(false);
        mAdapter.setPreLoadListener(null);

        // Returns before any request is sent once the fragment has no activity, since every
        // parameter below needs it.
        if (getActivity() == null) {
            return;
        }

        ArrayList params = new ArrayList();
        params.add(new Pair<>("Rows", "" + perPageCount));
        params.add(new Pair<>("CityId", "" + CityManager.getInstance(getActivity()).getLivingCityId()));
        params.add(new Pair<>("lang", LanguageManager.getInstance(getActivity()).getUiLocale().getCode()));
        // Added only for later pages, where `beforeID` was set by an earlier response.
        if(!StringUtils.isEmpty(beforeID)){
            params.add(new Pair<>("RecsBeforeId", "" + beforeID));
        }

        SnapApiClient.getInstance().getNews(getActivity(), params, new ApiCallback<ActivitesNewsApiModel>() {
            @Override
            public void onSuccess(int apiVersion, int totalCount, byte[] cacheData, ActivitesNewsApiModel response) {

                // Drops the response if the fragment is no longer available when the request
                // returns.
                if (isFragmentAvailable()) {
                    if (response  != null && response.news != null) {

                        List<ActivitesNewsListitem> items = new ArrayList<>();
                        for (ActivitesNewsModel model : response.news) {
                            items.add(new ActivitesNewsListitem(getActivity(), model, mListItemListener));
                            // After the loop this holds the last entry's id. An empty list leaves
                            // the cursor unchanged.
                            beforeID = model.PushNotificationId;
                        }

                        // On a refresh the old rows are cleared even when the new list is empty,
                        // which then leads to the empty view below.
                        if (needReload) {
                            needReload = false;
                            ActivitesNewsFragment.this.items.clear();
                            mAdapter.clear();
                        }

                        ActivitesNewsFragment.this.items.addAll(items);

                        mAdapter.addAll(items);

                        // With `perPageCount` 10, a 10-entry page keeps the load-more item at the
                        // end. A 7-entry page removes it because the list is finished.
                        if(response.news.size() == perPageCount) {
                            mAdapter.setLoading(mLoadMoreItem);
                        }
                        else{
                            mAdapter.setLoading(null);
                        }

                        // The maximum id is stored only when the host is `ActivitiesActivity`.
                        // Under any other host this step is skipped.
                        if (getActivity() instanceof ActivitiesActivity) {
                            ActivitiesActivity activity = (ActivitiesActivity)getActivity();
                            activity.saveMaxId();
                        }

                        mRefreshLayout.setRefreshing(false);

                        // Reached after a refresh or first load that returned no entries. The
                        // empty-news view replaces the list.
                        if (ActivitesNewsFragment.this.items.size() == 0) {
                            mAdapter.setLoading(null);
                            mRefreshLayout.setRefreshing(false);
                            mWaterfullView.setShowEmptyView(
                                    NoResultListitem.Type.NEWS,
                                    0, false,
                                    R.string.no_result_news, 0 );
                        }

                        mWaterfullView.notifyDataSetChanged();

                    }
                    else {
                        // A null response or null news list shows the empty view only when nothing
                        // is displayed yet. Otherwise the existing rows stay as they are.
                        if (ActivitesNewsFragment.this.items.size() < 1) {
                            mAdapter.setLoading(null);
                            mRefreshLayout.setRefreshing(false);
                            mWaterfullView.setShowEmptyView(
                                    NoResultListitem.Type.NEWS,
                                    0, false,
                                    R.string.no_result_news, 0 );
                            mWaterfullView.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(
                    int apiVersion, int errorCode, Exception exception, ActivitesNewsApiModel response) {
                if (isFragmentAvailable()) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The load-more row switches to a retry button, and the refresh spinner is
                    // stopped.
                    mLoadMoreItem.showRetryButton();
                    mRefreshLayout.setRefreshing(false);
                    mWaterfullView.notifyDataSetChanged();
                }
            }
        });
    }
}
