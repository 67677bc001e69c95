/*
 * Shows a topic's home-cooking user photos as a paged waterfall list under a header image effect.
 * newInstance packs the topic, sub-topic flag, city, Point ordinal and header height into the
 * arguments, and onViewCreated reads them back. onViewCreated then builds the adapter with the
 * header item first and a load-more item at the end. That load-more item calls doDownload, which
 * appends one UserPhotoListItem per returned user and moves the offset mStart forward. A local
 * broadcast receiver, registered in onCreateView and unregistered in onDestroyView, keeps bookmark
 * flags on listed restaurants in sync.
 */
package com.norvitix.snap.activity.topic.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.UploadPhotoHost;
import com.norvitix.snap.activity.search.result.RestaurantPhotoListItem;
import com.norvitix.snap.activity.search.result.UserPhotoListItem;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;

public class TopicHomeCookingFragment extends OpenSnapListSuperFragment implements HeaderImageEffectClient {
    private String filterSourcesLabel;
    /**
     * Set to 4 by the constructor and raised to 7 in onViewCreated when the device is a tablet.
     */
    private int mGroupMaxItemCount;
    private HeaderImageEffectHost mHeaderEffectHost;
    private MultiTypeListAdapter mAdapter;
    private WaterfullView mWaterfullView;
    public HeaderImageEffectItem headerItem;
    private TopicModel mTopic;
    private boolean mIsSubTopicVisible;
    private TopicDetailFragment.FragmentInteractionListener mListener;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    /**
     * Page size and offset for doDownload: mStart grows by the number of users each response
     * holds. For example, it goes from 0 to 12 after a 12-user page, so the next request starts at
     * 12.
     */
    private int mRows = StorageConfig.largePageSize;
    private int mStart = 0;
    private ListItemClickListener<RestaurantPhotoListItem> mPhotoUploadListener;
    private PoiModel mPoiForNewPhoto;
    private int mCity;
    private TopicDetailFragment.Point mPoint;
    public RecyclerView.OnScrollListener onScrollListener;

    public boolean needGA=false;
    private boolean mShouldSkipDistrick = false;
    private boolean mRequestCanceled = false;

    public static TopicHomeCookingFragment newInstance(TopicModel topicModel, boolean isSubTopicVisible, int cityId, TopicDetailFragment.Point point, int headerHeight) {
        TopicHomeCookingFragment fragment = new TopicHomeCookingFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_data", topicModel);
        args.putBoolean("sub_topic_visibility", isSubTopicVisible);
        args.putInt("cityId", cityId);
        // The Point is stored by ordinal and rebuilt with values()[ordinal] in onViewCreated, so
        // reordering that enum changes what stored arguments mean.
        args.putInt("Point", point.ordinal());
        args.putInt("headerHeight", headerHeight);
        fragment.setArguments(args);
        return fragment;
    }
    public TopicHomeCookingFragment() {
        mGroupMaxItemCount = 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The extra is read as snap_id first, falling back to or_id; -1 means neither was sent and
     * nothing changes. Every restaurant item whose snap or NorviTix id matches is updated, not
     * just the first.
     */
    private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int poiId = intent.getIntExtra("snap_id", -1);
            if (poiId == -1){
                poiId = intent.getIntExtra("or_id", -1);
            }
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            // The receiver is registered in onCreateView, before onViewCreated creates mAdapter,
            // so the null check covers broadcasts that arrive in that gap.
            if (poiId!= -1 && mAdapter!=null && mAdapter.getDataCount()>0){
                for (int i=0; i<mAdapter.getDataCount(); i++){
                    ListItem item = mAdapter.get(i);
                    if (item instanceof RestaurantPhotoListItem){
                        PoiModel poiModel = ((RestaurantPhotoListItem) item).restaurant;
                        if (poiModel!=null && (poiModel.SnapPoiId == poiId || poiModel.OrPoiId == poiId)){
                            poiModel.isBookmarked = bookmarked;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view creation registers the receiver once, and onDestroyView removes it, so the two
        // calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver, new IntentFilter("broadcast_bookmark_poi"));
        return inflater.inflate(R.layout.fragment_topic_detail_restaurant, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels by the same class tag that doDownload passes to the API client, so it targets
        // this fragment's requests.
        SnapApiClient.getInstance().cancel(TopicHomeCookingFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the listener interface, mListener stays null.
        if (activity instanceof TopicDetailFragment.FragmentInteractionListener) {
            mListener = (TopicDetailFragment.FragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfull);
        // With the flag false, the first successful page skips addPage; doDownload sets it to true
        // afterwards, so every later page calls addPage.
        setNeedAdd(false);
        if (DeviceUtils.isTablet(getActivity())) {
            mGroupMaxItemCount = 7;
        }
        if (getArguments() != null) {
            mTopic = (TopicModel) getArguments().getSerializable("topic_data");
            mIsSubTopicVisible = getArguments().getBoolean("sub_topic_visibility");
            // Without a cityId argument, the user's living city from CityManager is used.
            // Likewise, the header height falls back to the header_height dimension.
            mCity = getArguments().getInt("cityId", CityManager.getInstance(getActivity()).getLivingCityId());
            mPoint = TopicDetailFragment.Point.values()[getArguments().getInt("Point", 0)];
            headerHeight = getArguments().getInt("headerHeight",getResources().getDimensionPixelSize(R.dimen.header_height));
        }
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem openSnapLoadMoreListItem) {
                doDownload();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem openSnapLoadMoreListItem) {
                doDownload();
            }
        };
        mAdapter = new MultiTypeListAdapter();

        // The header must be the adapter's first entry; clearAll restores this order by re-adding
        // it before anything else.
        headerItem = new HeaderImageEffectItem(mWaterfullView, headerHeight);
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        // The header host is found by the fragment tag "TopicDetailFragment"; if no such fragment
        // exists, mHeaderEffectHost stays null and null is what createListener receives.
        TopicDetailFragment topicFragment = (TopicDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag("TopicDetailFragment");
        if (topicFragment != null) {
            mHeaderEffectHost = topicFragment;
        }

        mWaterfullView.setAdapter(mAdapter);
        // The public onScrollListener is passed as it stands at this moment, so assigning it after
        // onViewCreated does not reach this listener.
        mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem,onScrollListener));

        // Stores the clicked restaurant in mPoiForNewPhoto, then starts an upload only when the
        // activity is an UploadPhotoHost.
        mPhotoUploadListener = new ListItemClickListener<RestaurantPhotoListItem>() {
            @Override
            public void onClickListener(RestaurantPhotoListItem item) {
                mPoiForNewPhoto = item.restaurant;
                if (getActivity() instanceof UploadPhotoHost) {
                    ((UploadPhotoHost) getActivity()).startUploadPhoto(mPoiForNewPhoto, getString(R.string.dialog_upload_photo_title));
                }
            }
        };
    }

    /**
     * Resets the list to just the header and load-more item, and sets mStart back to 0 so the next
     * doDownload fetches from the first result again.
     */
    public void clearAll(){
        mAdapter.clear();
        poiModels.clear();
        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        this.mWaterfullView.notifyDataSetChanged();
        mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
        this.mStart=0;
    }

    private int headerHeight;
    private ArrayList<PoiModel> poiModels = new ArrayList<>();

    public void  doDownload() {
        // Requests mRows users starting at mStart for this topic and mCity, tagged with this class
        // so onDestroyView can cancel it.
        SnapApiClient.getInstance().getHomeCookingUserPhotos(getActivity(), mTopic.id, mCity, mStart, mRows,TopicHomeCookingFragment.class, new ApiCallback<SearchUserApiV3Model>() {
            @Override
            public void onSuccess(int statusCode, int retryCount, byte[] rawResponse, SearchUserApiV3Model searchApi) {
                // A null activity means the fragment is no longer attached, so the response is
                // dropped without touching the adapter or view.
                if (getActivity() == null) {
                    return;
                }

                if (searchApi.users.size()> 0) {
                    List<ListItem> itemList=new ArrayList<>();
                    for (int i = 0; i < searchApi.users.size(); i++) {
                        UserModel user = searchApi.users.get(i);
                        // Language and living city are read for each user. Items are therefore
                        // built with the living city, not the mCity the request used.
                        String langCode = new LanguageManager(getActivity().getApplicationContext()).getLanguage().getLangCode();
                        int cityId  = CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();
                        itemList.add(new UserPhotoListItem(getActivity(), TopicHomeCookingFragment.this, user, mTopic.id,cityId, langCode));
                    }
                    mAdapter.addAll(itemList);
                    mStart+=searchApi.users.size();

                    if (searchApi.users.size() == 0) {
                        mAdapter.setLoading(null);
                    } else {
                        mAdapter.setLoading(mLoadMoreItem);
                    }

                    // addPage runs and mPagingInteractionListener is told of a new page only for
                    // pages after the first successful one since the view was created.
                    if (isNeedAdd()){
                        addPage();
                        if (mPagingInteractionListener!=null){
                            mPagingInteractionListener.newPage();
                        }
                    }
                    setNeedAdd(true);

                } else if (mStart == 0) {
                    mAdapter.setLoading(null);
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.USER, 0, false, R.string.no_result_find_user, R.string.no_result_find_user_sub);
                } else {
                    mAdapter.setLoading(null);
                }

                mWaterfullView.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, int retryCount, Exception ex, SearchUserApiV3Model response) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the loaded items and mStart stay as they are, so pressing retry calls
                // doDownload again for the same offset.
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the waterfall view's child at index 0; the header item is the adapter's first
        // entry in both onViewCreated and clearAll.
        return mWaterfullView.getChildAt(0);
    }
}
