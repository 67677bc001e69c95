/*
 * Shows a paged staggered grid of the latest photos for the user's living city, with a full-width
 * header item on top and a load-more footer at the end. requestApi fetches pages. An empty
 * sequence number asks for the first page, and later pages send the SeqNum of the last photo item
 * as recsBeforeSeqNum. Each successful response appends photo items to the adapter and the same
 * models to mPhotos, which is the list handed to the enlarge screen. A swipe sets dragToRefresh,
 * so the next non-empty response clears both lists first. Local broadcast receivers patch like,
 * rating and bookmark state in the loaded items and refresh only the changed rows.
 */
package com.norvitix.snap.activity.home.latest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapSwipeRefreshLayout;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MultiTypeListAdapter;
import unnamed.PhotoUrlResolver;
import unnamed.ResponseCallback;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;

public class HomeLatestFragment extends OpenSnapListSuperFragment {

    /**
     * This holds the header, the photo items and, through setLoading, the footer. It is created in
     * onCreate after the receivers are registered, which is why the receivers check it for null.
     */
    private MultiTypeListAdapter adapter;

    private OpenSnapSwipeRefreshLayout mRefreshLayout;

    private WaterfullView mWaterfullView;

    private SnapPhotoHeaderListItem mHeaderItem;

    private OpenSnapLoadMoreListItem mLoadMoreItem;

    /**
     * Set by a swipe. The next response with photos clears the list before appending. It is reset
     * when the response arrives.
     */
    private boolean dragToRefresh=false;

    /**
     * This mirrors the photo models in display order, without the header. It gives the enlarge
     * screen its list and index, and it tells whether anything has loaded yet.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();

    public static HomeLatestFragment newInstance() {
        HomeLatestFragment result = new HomeLatestFragment();
        Bundle args = new Bundle();
        result.setArguments(args);
        return result;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //// Register receivers for like, rating and bookmark updates ////
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver, new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver, new IntentFilter("broadcast_bookmark_poi"));

        // The footer is built in onCreate, but its callbacks can only fire after onViewCreated
        // installs it with setLoading.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                // The next page is requested only if the last data item is a photo; with only the
                // header present, nothing is requested. Example: the header plus 20 photos gives a
                // getDataCount of 21, so index 20 is the last photo and its SeqNum is sent.
                if (adapter.getDataCount() > 0 && adapter.get(adapter.getDataCount()-1 ) instanceof  SnapPhotoListItem) {
                    SnapPhotoListItem lastitem = (SnapPhotoListItem) adapter.get(adapter.getDataCount()-1);
                    requestApi(lastitem.model.SeqNum);
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                // After a failed later page the header and photos are still present, so the last
                // item is a photo. If the first load failed, onFailure removed the header, so it
                // is added back before the first page is asked for again.
                if (adapter.getDataCount() > 0) {
                    SnapPhotoListItem lastitem = (SnapPhotoListItem) adapter.get(adapter.getDataCount()-1);
                    requestApi(lastitem.model.SeqNum);
                } else {
                    //// Add header when initial failed ////
                    if (mHeaderItem != null) {
                        adapter.add(mHeaderItem);
                    }
                    requestApi("");
                }
            }
        };
        // The header title comes from resources and the location is the living city's name in the
        // UI locale. Both are fixed when the header is created.
        mHeaderItem = new SnapPhotoHeaderListItem(this.getActivity(), getString(R.string.home_latest_header), CityManager.getInstance(this.getActivity()).getLivingCity().getCityName(LanguageManager.getInstance(this.getActivity()).getUiLocale()));
        adapter = new MultiTypeListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.norvitix_home_latest, container, false);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(likePhotoPickReceiver);
        unregisterReceiver(ratePhotoReceiver);
        unregisterReceiver(photoBookmarkReceiver);

        //// Unregister local receiver ////
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first successful response must not count as a new page, so the flag is cleared here
        // and then set after each success.
        setNeedAdd(false);
        mRefreshLayout = (OpenSnapSwipeRefreshLayout) view.findViewById(R.id.home_latest_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This marks the refresh so the next non-empty response replaces the list. Paging
                // is reset and the listener is told at once, but the old items stay visible until
                // that response arrives.
                dragToRefresh = true;
                setNeedAdd(false);
                resetPage();
                if (mPagingInteractionListener != null) {
                    mPagingInteractionListener.newPage();
                }
                requestApi("");
            }
        });

        mWaterfullView = (WaterfullView) view.findViewById(R.id.home_latest_waterfall_view);
        // Tablets get three columns and phones get two. The header spans all of them through
        // setFullSpan.
        if (DeviceUtils.isTablet(getActivity())) {
            ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(3);
        } else {
            ((StaggeredGridLayoutManager) mWaterfullView.getLayoutManager()).setSpanCount(2);
        }

        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem baseListItem) {
                //// GA ////
                AnalyticsTracker.getInstance().trackEvent(HomeLatestFragment.this.getActivity(), "Home.Page", "Enlarge.photo");
                // This finds the tapped photo's index in mPhotos by id. If no id matches, it falls
                // back to 0, the first photo.
                int pos = 0;
                for (int i = 0; i < mPhotos.size(); i++) {
                    if (mPhotos.get(i).SnapPhotoId.equals(baseListItem.model.SnapPhotoId)) {
                        pos = i;
                        break;
                    }
                }
                PhotoUrlResolver phResolver = PhotoUrlResolver.getInstance(getActivity());
                // The cell's image view and the same thumbnail URL as in the grid are passed, so
                // the enlarge screen can open from the image already shown.
                startEnlargeActivity(baseListItem.currentViewHolder.imageView,
                        phResolver.resolveUrls(baseListItem.model.PhotoUrls, baseListItem.model.PhotoUrl).thumbnail, pos, mPhotos,
                        "Home.Page", "Enlarge.photo", "");
            }
        };

        mWaterfullView.setAdapter(adapter);
        mWaterfullView.setSwipeRefreshLayout(mRefreshLayout);

        // The footer is installed before the first request and stays until a response with no
        // photos removes it.
        adapter.setLoading(mLoadMoreItem);

        // The header is data item 0, so each photo sits one index higher in the adapter than in
        // mPhotos. For example, mPhotos index 4 is adapter index 5.
        adapter.add(mHeaderItem);
        mWaterfullView.notifyDataSetChanged();

        requestApi("");
    }

    /**
     * Every call sends the page size and the living city id, read fresh each time, plus an
     * optional lower bound on the sequence number.
     */
    private void requestApi(final String seqnum) {
        ArrayList<Pair<String, String>> argList = new ArrayList<Pair<String, String>>();
        // A blank seqnum leaves out recsBeforeSeqNum, which asks for the newest photos and so for
        // the first page.
        if (!StringUtils.isEmpty(seqnum)) {
            argList.add(new Pair<String, String>("recsBeforeSeqNum", seqnum));
        }

        // Page size and city id are sent as strings. The page size comes from
        // StorageConfig.pageSize.
        Pair<String, String> rows = new Pair<String, String>("rows", "" + StorageConfig.pageSize);
        Pair<String, String> cityId = new Pair<String, String>("cityId", "" + CityManager.getInstance(getActivity()).getLivingCityId());

        argList.add(rows);
        argList.add(cityId);



        SnapApiClient.getInstance().getPopularPhotos(this.getActivity(), argList, HomeLatestFragment.class, new ResponseCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int userData, int statusCode, byte[] rawData, SearchPhotoApiModel apiModel) {
                // A null model, a null list or an empty list all take the else branch, which ends
                // paging.
                if (apiModel != null && apiModel.photoModels != null && apiModel.photoModels.size() > 0) {
                    //// Init the UI if its from swipe refresh layout ////
                    if (dragToRefresh) {
                        // The reset happens here rather than in onRefresh, so the old items stay
                        // on screen until new ones are ready. A refresh that fails or returns
                        // nothing leaves them in place.
                        adapter.clear();
                        adapter.add(mHeaderItem);
                        mPhotos.clear();
                        dragToRefresh = false;
                        mRefreshLayout.setRefreshing(false);
                        mLoadMoreItem.showRetryButton(false);
                    }

                    java.util.ArrayList<PhotoModel> mDatas = apiModel.photoModels;
                    java.util.ArrayList<SnapPhotoListItem> snapListItems = new java.util.ArrayList<>();
                    for (PhotoModel photoModel : mDatas) {
                        SnapPhotoListItem photoItem = new SnapPhotoListItem(photoModel, HomeLatestFragment.this.getActivity(), null, HomeLatestFragment.this, photoOnClickListener, null, null, null, null, SnapPhotoListItem.DisplayType.Normal);
                        photoItem.isLatest = true;
                        photoItem.label = null;
                        snapListItems.add(photoItem);
                    }
                    adapter.addAll(snapListItems);

                    // Any non-empty page keeps the footer, so scrolling to it asks for the next
                    // page.
                    if (mDatas.size() > 0 && !dragToRefresh) {
                        adapter.setLoading(mLoadMoreItem);
                    } else {
                        adapter.setLoading(null);
                    }

                    // This is skipped on the first success after view creation or after a refresh,
                    // so the page count only grows for later pages. setNeedAdd(true) then arms it
                    // for the next success.
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);
                    // mPhotos is appended in the same order as the adapter, which keeps the index
                    // search in the click listener consistent with the grid.
                    mPhotos.addAll(mDatas);
                    mWaterfullView.notifyDataSetChanged();
                } else {
                    // An empty page also ends a refresh and removes the footer, so no further
                    // pages are requested until the next swipe.
                    dragToRefresh = false;
                    mRefreshLayout.setRefreshing(false);
                    //// Stop loading when no data ////
                    adapter.setLoading(null);

                    // The empty view appears only when nothing has loaded. An empty later page
                    // keeps the existing photos.
                    if (mPhotos.size() == 0) {
                        mWaterfullView.setShowEmptyView(NoResultListitem.Type.DISH, 0, false, -1, R.string.no_result_search);
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int userData, int statusCode, Exception exception, SearchPhotoApiModel error) {

                // A failure keeps whatever has loaded and switches the footer to its retry button.
                dragToRefresh = false;
                mRefreshLayout.setRefreshing(false);
                mLoadMoreItem.showRetryButton(true);
                // With nothing loaded the header is removed, so no lone header is left on screen.
                // onRetryPressed puts it back.
                if (mPhotos.size() == 0) {
                    adapter.remove(mHeaderItem);
                }

                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;

    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The like count moves by exactly one for each broadcast. Every item with a matching
            // id is updated, not only the first.
            String photoId = intent.getStringExtra("id");
            boolean isLike = intent.getBooleanExtra("liked", false);
            if (!StringUtils.isEmpty(photoId)) {
                if (adapter != null) {
                    if (adapter.getDataCount() > 0) {
                        for (int i = 0; i < adapter.getDataCount(); i++) {
                            ListItem item = adapter.get(i);
                            if (item instanceof SnapPhotoListItem) {
                                if (((SnapPhotoListItem) item).model == null) {
                                    continue;
                                }

                                if (((SnapPhotoListItem) item).model.SnapPhotoId.equals(photoId)) {
                                    ((SnapPhotoListItem) item).model.IsLikedPhoto = isLike;
                                    if (isLike) {
                                        ((SnapPhotoListItem) item).model.LikeCount += 1;
                                    } else {
                                        ((SnapPhotoListItem) item).model.LikeCount -= 1;
                                    }

                                    adapter.notifyItemChanged(i);
                                }

                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            // A missing rating extra defaults to 5. Only the first matching item is updated,
            // because the method returns after that match.
            int rating = intent.getIntExtra("rating", 5);

            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem photoItem = (SnapPhotoListItem) adapter.get(i);
                        if (photoItem.model.SnapPhotoId.equals(photoId)) {
                            photoItem.model.Rating = rating;
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

        }
    };

    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null id skips the update. A matching photo's bookmark count moves by one per
            // broadcast.
            String photoId = intent.getStringExtra("id");
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            //// Update photo ////
            if (photoId != null) {
                if (adapter != null) {
                    if (adapter.getDataCount() > 0) {
                        for (int i = 0; i < adapter.getDataCount(); i++) {
                            ListItem item = adapter.get(i);
                            if (item instanceof SnapPhotoListItem) {
                                if (((SnapPhotoListItem) item).model == null) {
                                    continue;
                                }

                                if (((SnapPhotoListItem) item).model.SnapPhotoId.equals(photoId)) {
                                    ((SnapPhotoListItem) item).model.isBookmarked = isBookmarked;
                                    if (isBookmarked) {
                                        ((SnapPhotoListItem) item).model.bookmarkCount += 1;
                                    } else {
                                        ((SnapPhotoListItem) item).model.bookmarkCount -= 1;
                                    }

                                    adapter.notifyItemChanged(i);
                                }

                            }
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Items are matched by place id, and a missing extra yields 0. Photos without a place
            // are skipped, and only the first match is updated.
            int poiId = intent.getIntExtra("snap_id", 0);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem photoItem = (SnapPhotoListItem) adapter.get(i);
                        if (photoItem.model.Poi != null && photoItem.model.Poi.SnapPoiId == poiId) {
                            photoItem.model.Poi.isBookmarked = isBookmarked;
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

        }
    };
}
