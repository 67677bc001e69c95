/*
 * Pages through the reviews of one POI in a ViewPager, one child page per review, and loads them
 * from the API in pages of StorageConfig.pageSize. The review list is padded with one null per
 * expected review and shared with the pager adapter, so each null marks a slot not yet downloaded.
 * downloadReviewList fetches the page that holds mPosition and writes its reviews into their
 * slots. Only one request runs at a time: isDownloadBusy guards it, and isRequestAvailable records
 * a request made meanwhile, which is re-sent afterwards if the selected slot is still empty.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2ReviewListApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import unnamed.NorviTixApiClient;
import unnamed.StorageConfig;

public class Sr2ReviewDetailFragment extends OpenSnapRecyclerViewFragment {
    /**
     * Tag under which Sr2ReviewActivity adds this fragment.
     */
    public static String TAG = "Sr2ReviewDetailFragment";

    /**
     * Set when a download is asked for while another is in flight, and cleared when that follow-up
     * is handled.
     */
    private boolean isRequestAvailable = false;
    private boolean isDownloadBusy = false;

    private ViewPager mViewPager;
    private Sr2ReviewFragmentAdapter mViewPagerAdapter;
    private int mPoiId;
    private int mRegionId;
    private int mPosition;
    private int mDataSize;
    private ArrayList<ReviewApiModel> mData = new ArrayList<>();
    private int mCityId;

    public static Sr2ReviewDetailFragment newInstance(int poiId, String regionId, ArrayList<ReviewApiModel> data , int position, int size) {
        Sr2ReviewDetailFragment fragment = new Sr2ReviewDetailFragment();
        Bundle args = new Bundle();
        args.putInt("poi_id", poiId);
        // The region id must parse as an integer, or newInstance throws NumberFormatException.
        args.putInt("mRegionId", Integer.parseInt(regionId));
        args.putParcelableArrayList("review_data", data);
        args.putInt("position", position);
        args.putInt("size", size);
        fragment.setArguments(args);
        return fragment;
    }

    public Sr2ReviewDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mPoiId = bundle.getInt("poi_id");
            mRegionId = bundle.getInt("mRegionId");
            mData = bundle.getParcelableArrayList("review_data");
            mPosition = bundle.getInt("position");
            mDataSize = bundle.getInt("size");
            // If the city lookup throws, mCityId stays 0 and the analytics screen names carry 0
            // for the city.
            try {
                mCityId =CityManager.getInstance(getActivity()).getCityIdOfRegion(mRegionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sr_2_review_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an Sr2Activity host has its title label made fully opaque, and other hosts are left
        // unchanged.
        if (getActivity() instanceof Sr2Activity) {
            ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
       
        // The screen name joins the city id and POI id, and onPageSelected reports the same name
        // on each page change.
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".SR2.Reviews.Detail." + mCityId + "." + mPoiId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.fragmentSR2ReviewDetail_ViewPager);

        mViewPagerAdapter = new Sr2ReviewFragmentAdapter(getChildFragmentManager());
        // The adapter holds the same list object, so slots filled later by downloads appear after
        // notifyDataSetChanged without any copying.
        mViewPagerAdapter.dataSize = mDataSize;
        mViewPagerAdapter.data = mData;

        // With a size of 45 this appends 45 nulls, so indices 0 to 44 exist before the pager reads
        // them. The list from Sr2ReviewActivity starts empty, so these nulls are its only entries.
        for (int i = 0; i < mDataSize; i ++ ) {
            mData.add(null);
        }
        mViewPager.setAdapter(mViewPagerAdapter);
        // Jumps straight to the tapped review without animation, which needs the adapter already
        // set.
        mViewPager.setCurrentItem(mPosition, false);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mPosition is updated before downloading because downloadReviewList works out the
                // page from it, not from its arguments.
                mPosition = position;
                if (mData.get(position) == null) {
                    downloadReviewList(mPoiId, mRegionId);
                }

                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".SR2.Reviews.Detail." + mCityId + "." + mPoiId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // First load for the starting position. Later pages load only when an empty slot is
        // selected.
        downloadReviewList(mPoiId, mRegionId);
    }

    @Override
    public void doDownload() {

    }

    private void downloadReviewList(int poiId, int regionId) {

        // A call made while busy is not queued by page. Only a flag is kept, and the follow-up
        // uses whatever mPosition is at that time.
        if (isDownloadBusy) {
            isRequestAvailable = true;
            return;
        }
        isDownloadBusy = true;

        // Pages are 1-based. With pageSize 20 and position 45: floor(2.25) + 1 = 3.
        final int page = (int) Math.floor(((float)mPosition) / StorageConfig.pageSize) + 1;

        // The screen width less 15 is sent along with the request.
        int width = DeviceUtils.getScreenWidth(getActivity()) - 15;

        NorviTixApiClient.getInstance().getReviewList(getActivity(), StorageConfig.pageSize, page, 1, mPoiId, "" + regionId, LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(), width, new ApiCallback<Sr2ReviewListApiModel>() {
            @Override
            public void onSuccess(int id, int statusCode, byte[] responseBody, Sr2ReviewListApiModel data) {

                // If the fragment has lost its activity the response is dropped, but the busy flag
                // is still cleared so later calls can run.
                if (getActivity() == null) {
                    isDownloadBusy = false;
                    return;
                }

                // The offset is (page - 1) * pageSize, so page 3 of 20 fills slots 40 to 59.
                int offset = page * StorageConfig.pageSize - StorageConfig.pageSize;

                // Each review lands at offset + i, so the padded list must already hold that
                // index. The total count given at launch therefore has to cover every returned
                // review.
                for (int i = 0, size = data.reviews.size(); i < size; i ++) {
                    mData.set(offset + i, data.reviews.get(i));
                }


                // send next downloading if isRequestAvailable

                isDownloadBusy = false;
                // The pending request is re-sent only if the now-current slot is still empty,
                // since this page may already have filled it. isDownloadBusy is cleared first so
                // the recursive call is not turned back into a pending flag.
                if (isRequestAvailable) {
                    isRequestAvailable = false;
                    if (mData.get(mPosition) == null) {
                        downloadReviewList(mPoiId, mRegionId);
                    }
                }
                // The pager refresh runs after any follow-up request has been started.
                mViewPagerAdapter.notifyDataSetChanged();
            }


            @Override
            public void onFailure(int id, int statusCode, Exception error, Sr2ReviewListApiModel result) {
                // Failure clears the busy flag before the activity check. A pending request is
                // handled as on success, and the failed page is requested again only if the
                // current empty slot maps to it.
                isDownloadBusy = false;
                if (getActivity() == null) {
                    return;
                }
                if (isRequestAvailable) {
                    isRequestAvailable = false;
                    if (mData.get(mPosition) == null) {
                        downloadReviewList(mPoiId, mRegionId);
                    }
                }
            }
        });

    }
}
