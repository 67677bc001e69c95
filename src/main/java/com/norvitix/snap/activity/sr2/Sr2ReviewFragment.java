/*
 * Shows a point of interest's reviews in a paged waterfall list and opens a detail view when one
 * is tapped. The arguments give the POI and region ids; onCreate resolves the city id from the
 * region and looks up the host Sr2Fragment for the header effect. onViewCreated puts the header
 * item first and a load-more row at the end, and each time that row loads or retries,
 * downloadReviews asks the API for the page in mCurrentPage. Each successful page is appended to
 * both mReviewsData and the adapter in the same order, so a row's adapter index minus the header
 * gives its index in the data passed to InteractionListener.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.sr2.listItems.Sr2FooterListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2ReviewListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2ReviewListApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import unnamed.NorviTixApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.AnalyticsTracker;

public class Sr2ReviewFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient {

    private WaterfullView mRecyclerViewReviews;
    private OpenSnapRecyclerViewAdapter mAdapter;
    private int mPoiId;
    private String mRegionId;

    private CityManager mCityDetectionManager;
    private int mCityId;

    private LanguageManager mLanguageManager;

    private InteractionListener mListener;

    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private HeaderImageEffectHost mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;
    public RecyclerView.OnScrollListener onScrollListener;

    public String TAG = "Sr2ReviewFragment";

    /**
     * Next page to request. It starts at 1 and advances only after a page with reviews arrives, so
     * failures and retries ask for the same page again.
     */
    private int mCurrentPage = 1;
    /**
     * Page size sent with each request.
     */
    private int mPerPageCount = 20;

    /**
     * Every review loaded so far, in the order its rows appear after the header. The whole list is
     * handed to the detail screen.
     */
    private ArrayList<ReviewApiModel> mReviewsData = new ArrayList<>();
    /**
     * A single footer instance. It is removed before each page's rows are added and re-added after
     * them, so it stays the last row.
     */
    private Sr2FooterListItem mFooterItem = new Sr2FooterListItem();
    /**
     * Total count from the latest successful response; it is only forwarded to the listener.
     */
    private int mTotalData;
    private ListItemClickListener<Sr2ReviewListItem> onReviewClickedListener;

    public Sr2ReviewFragment() {}

    public static Sr2ReviewFragment newInstance(int poiId, String regionId) {
        Sr2ReviewFragment fragment = new Sr2ReviewFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putString("regionId", regionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement InteractionListener. Any other activity fails here
            // with a ClassCastException at attach time, not at the first click.
            mListener = (InteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer refers to its activity.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPoiId = getArguments().getInt("poiId");
            mRegionId = getArguments().getString("regionId");
        }

        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        // Passes 0 as the StringUtils.parseInt fallback, so a region id that is not numeric looks up
        // the city of region 0.
        mCityId = mCityDetectionManager.getCityIdOfRegion(StringUtils.parseInt(mRegionId, 0));

        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());

        // The header host is found by the tag "Sr2Fragment" in the activity's fragment manager,
        // and mHeaderEffectHost is assigned only when that fragment exists.
        Sr2Fragment fragment  = (Sr2Fragment)getActivity().getSupportFragmentManager().findFragmentByTag("Sr2Fragment");
        if(fragment!= null) {
            mHeaderEffectHost = fragment;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_sr2_reviews, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerViewReviews = (WaterfullView) view.findViewById(R.id.reviews_list);
        mAdapter = new OpenSnapRecyclerViewAdapter();

        // Both the loading and the retry callbacks call downloadReviews, so the load-more row is
        // the only thing in this code that starts a page request.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                downloadReviews();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                downloadReviews();
            }

        };

        // The header row's height comes from the sticky_header_height dimension. It is added
        // first, so it takes adapter position 0.
        headerItem = new HeaderImageEffectItem(mRecyclerViewReviews,getResources().getDimensionPixelSize(R.dimen.sticky_header_height));
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);

        mRecyclerViewReviews.setAdapter(mAdapter);

        onReviewClickedListener = new ListItemClickListener<Sr2ReviewListItem>() {
            @Override
            public void onClickListener(Sr2ReviewListItem item) {
                // GA:SNAP SR2.Traffic.Review.Details
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Traffic", "Review.Details", String.format("POIID: %s; CityID:%s", mPoiId + "", mCityId + ""));

                // the header item occupies the first adapter position
                int currentPosition = mAdapter.indexOf(item) - 1;
                // For example, the third review sits at adapter position 3 and maps to index 2 in
                // mReviewsData. A result below 0 is clamped to 0.
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                mListener.openReviewDetailFragment(mPoiId, mRegionId, mReviewsData, currentPosition, mTotalData);
            }
        };


        // onScrollListener is read at this point, so a value assigned after the view is created is
        // not passed into the combined listener. This fragment goes in as the
        // HeaderImageEffectClient.
        mRecyclerViewReviews.setOnScrollListener(
                HeaderImageEffectItem.createListener(
                        mRecyclerViewReviews,
                        mHeaderEffectHost,
                        this,
                        headerItem,
                        onScrollListener));

    }

    /**
     * Requests one page: mPerPageCount reviews at page mCurrentPage for mPoiId and mRegionId, in
     * the current language and at the device's image width. The callback runs later, so it first
     * checks that the fragment is still attached.
     */
    private void downloadReviews() {

        int imgWidth = DeviceUtils.getImageWidth(getActivity());


        NorviTixApiClient.getInstance().getReviewList(getActivity(),
                mPerPageCount,
                mCurrentPage,
                1,
                mPoiId,
                "" + mRegionId,
                LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(),
                imgWidth,

                new ApiCallback<Sr2ReviewListApiModel>() {
                    @Override
                    public void onSuccess(int apiTag, int requestId, byte[] rawResponse, Sr2ReviewListApiModel response) {

                        // A detached fragment has no activity, and both getResources and the new
                        // list items need one, so the response is dropped.
                        if (getActivity() == null) {
                            return;
                        }

                        if (response != null && response.reviews.size() > 0) {
                            // The page advances only on a non-empty page. For example, after pages
                            // 1 and 2 return reviews, the next request is for page 3.
                            mCurrentPage++;
                            List<BaseListItem> newItems = new ArrayList<BaseListItem>();
                            mReviewsData.addAll(response.reviews);
                            // Each response's total replaces the stored value; it is not added to
                            // it.
                            mTotalData = response.total;

                            for (ReviewApiModel r : response.reviews) {
                                Sr2ReviewListItem item = new Sr2ReviewListItem(r, getActivity(), onReviewClickedListener);
                                newItems.add(item);
                            }

                            // Removing the footer first keeps the new review rows directly after
                            // the earlier ones, which the click handler's index arithmetic relies
                            // on.
                            mAdapter.remove(mFooterItem);
                            mAdapter.addAll(newItems);
                            // A page at least StorageConfig.pageSize long may have a successor,
                            // so load-more stays. A shorter page is treated as the last one and
                            // load-more is removed.
                            if (response.reviews.size() >= StorageConfig.pageSize) {
                                mAdapter.setLoading(mLoadMoreItem);
                            } else {
                                mAdapter.setLoading(null);
                            }
                            // The footer is transparent while reviews are shown; the empty state
                            // below uses a grey one.
                            mFooterItem.setColor(getResources().getColor(android.R.color.transparent));
                            mAdapter.add(mFooterItem);
                        } else if (mReviewsData.size() < 1) {
                            {
                                // Shows the empty state only when nothing has been loaded at all.
                                // An empty later page keeps the loaded reviews and only drops the loader row.
                                // Nothing more to load: without this the loader row would ask
                                // for the same empty page again each time it is shown.
                                mAdapter.setLoading(null);
                                // Re-applies the host's current header height, which is also the
                                // top offset given to the empty view.
                                mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                                mRecyclerViewReviews.setShowEmptyView(NoResultListitem.Type.REVIEW, mHeaderEffectHost.getHeaderHeight(), false, -1, R.string.no_result_sr2_reviews);
                                mAdapter.add(0, headerItem);

                                mFooterItem.setColor(getResources().getColor(R.color.bg_light_grey));
                                mAdapter.add(mFooterItem);
                            }

                        } else if (response != null) {
                            // An empty page after earlier ones ends loading. A null response when
                            // reviews are already loaded matches no branch and leaves the loader
                            // row as it was.
                            mAdapter.setLoading(null);
                        }

                        // Runs after every branch, including the one that changes nothing.
                        mRecyclerViewReviews.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(int apiTag, int requestId, Exception exception, Sr2ReviewListApiModel errorResponse) {

                        if (getActivity() == null) {
                            return;
                        }

                        // mCurrentPage is unchanged, so the retry button asks for the same page
                        // again.
                        mLoadMoreItem.showRetryButton();
                        mRecyclerViewReviews.notifyDataSetChanged();

                    }
                });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // getChildAt returns the first row currently laid out, which is the header's view only
        // while the list is scrolled to its top.
        return mRecyclerViewReviews.getChildAt(0);
    }


    /**
     * Implemented by the host activity. It receives the full loaded list, the tapped review's
     * index in it, and the server's total count.
     */
    public interface InteractionListener {
        public void openReviewDetailFragment(int poiId, String poiRegion, ArrayList<ReviewApiModel> data, int startIndex, int totalCount);
    }

}
