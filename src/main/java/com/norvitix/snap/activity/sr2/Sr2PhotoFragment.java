/*
 * Shows a POI's photos in four tabs (taste, latest, decor, menu), each with its own staggered
 * list, adapter, loader row, header spacer, stored items and loading flag. A tab's loader row
 * calls downloadPhotos for that tab, and ResponseHandler appends the returned page, advances the
 * shared mStartAt offset and either keeps or removes the loader. The onClick* methods switch tabs:
 * each stops the other lists, aligns the header, resets mStartAt to the new tab's item count and
 * shows only that list. Five local broadcast receivers keep the visible tab's photos in step with
 * likes, ratings, bookmarks and deletions made elsewhere. They are registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2FooterListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.PhotoUrlResolver;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;

/**
 * Shows the photos of a POI in four tabs (taste, latest, decor, menu).
 * Use the {@link Sr2PhotoFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class Sr2PhotoFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient{
    /**
     * Tab indices. The same values select the adapter, list, loader, header, item list and loading
     * flag in every getCurrent* lookup and page switch, so a new tab needs a branch in each of
     * them.
     */
    public static final int PHOTO_DECOR = 2;
    public static final int PHOTO_LATEST = 0;
    public static final int PHOTO_MENU = 3;
    public static final int PHOTO_TASTE = 1;

    /**
     * Passed unchanged to the empty-result view when a tab returns no photos at all.
     */
    public PoiModel poiModel;
    /**
     * Blank spacer rows kept at position 0 of each adapter and sized in onViewCreated to the cover
     * plus toolbar height, so photos start below the host's header image.
     */
    public HeaderImageEffectItem headerItemTaste;
    public HeaderImageEffectItem headerItemLatest;
    public HeaderImageEffectItem headerItemDecor;
    private HeaderImageEffectItem headerItemMenu;
    /**
     * Optional outside listener. It is captured when the per-list scroll listeners are built in
     * onViewCreated, so it must be assigned before that to receive scroll events.
     */
    public RecyclerView.OnScrollListener onScrollListener;

    private OnFragmentInteractionListener mListener;
    private WaterfullView mRecyclerViewPhotosLatest;
    private WaterfullView mRecyclerViewPhotosDecor;
    private WaterfullView mRecyclerViewPhotosTaste;
    private WaterfullView mRecyclerViewPhotosMenu;

    /**
     * Created with the fragment rather than the view, so they and their items outlive a recreated
     * view. The same objects serve as the keys passed to cancel in onDestroyView and onClickTaste.
     */
    private OpenSnapRecyclerViewAdapter mAdapterTaste = new OpenSnapRecyclerViewAdapter();
    private OpenSnapRecyclerViewAdapter mAdapterLatest = new OpenSnapRecyclerViewAdapter();
    private OpenSnapRecyclerViewAdapter mAdapterDecor = new OpenSnapRecyclerViewAdapter();
    private OpenSnapRecyclerViewAdapter mAdapterMenu = new OpenSnapRecyclerViewAdapter();

    /**
     * The adapter the broadcast receivers update. Only this tab is patched, so the same photo
     * shown in another tab keeps its old like, rating or bookmark state.
     */
    private OpenSnapRecyclerViewAdapter mCurrentAdapter;


    /**
     * One loader row per tab. Its onLoading and onRetryPressed callbacks both request the next
     * page of that tab.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItemTaste;
    private OpenSnapLoadMoreListItem mLoadMoreItemLatest;
    private OpenSnapLoadMoreListItem mLoadMoreItemDecor;
    private OpenSnapLoadMoreListItem mLoadMoreItemMenu;

    /**
     * Photo models of each tab in load order. The click listener hands the current tab's list to
     * the enlarge viewer.
     */
    private ArrayList<PhotoModel> mTastePhotos = new ArrayList<PhotoModel>();
    private ArrayList<PhotoModel> mLatestPhotos = new ArrayList<PhotoModel>();
    private ArrayList<PhotoModel> mDecorPhotos = new ArrayList<PhotoModel>();
    private ArrayList<PhotoModel> mrMenuPhotos = new ArrayList<PhotoModel>();
    /**
     * Set by downloadPhotos and cleared by ResponseHandler on success or failure. While a tab's
     * flag is set, tapping that tab does not change mCurrentPage.
     */
    private boolean mIsLoadingTaste = false;
    private boolean mIsLoadingLatest = false;
    private boolean mIsLoadingDecor = false;
    private boolean mIsLoadingMenu = false;
    /**
     * Taste is the starting tab, and it is the only adapter given a loader at the end of
     * onViewCreated.
     */
    private int mCurrentPage = PHOTO_TASTE;
    private String mRegionId;
    private int mCityId;
    private int mPoiId;
    /**
     * A single footer instance added to every tab's adapter. Each response removes it and adds it
     * again so it stays last, and sets its color for that outcome.
     */
    private Sr2FooterListItem mFooterItem = new Sr2FooterListItem();
    /**
     * Row offset of the next request. It is shared by all tabs and reset on every switch to the
     * chosen tab's item count.
     */
    private int mStartAt = 0;
    /**
     * Sort direction used only by the taste request. Tapping the taste tab while it is already
     * shown flips it.
     */
    private String mRatingDirection = SORT_DIRECTION_DESCENDING;
    private HeaderImageEffectHost mHeaderEffectHost;
    /**
     * When true, a response replaces the tab's stored items and photos instead of appending to
     * them.
     */
    private boolean mShouldClearList = false;
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    /**
     * List items per tab. Their sizes become mStartAt when the user switches to that tab, e.g. 40
     * loaded latest items make the next latest request start at 40.
     */
    private ArrayList<SnapPhotoListItem> mLatestItems = new ArrayList<SnapPhotoListItem>();
    private ArrayList<SnapPhotoListItem> mDecorItems = new ArrayList<SnapPhotoListItem>();
    private ArrayList<SnapPhotoListItem> mMenuItems = new ArrayList<SnapPhotoListItem>();
    private ArrayList<SnapPhotoListItem> mTasteItems = new ArrayList<SnapPhotoListItem>();
    public static final String SORT_DIRECTION_ASCENDING = "asc";
    public static final String SORT_DIRECTION_DESCENDING = "desc";
    /**
     * Values sent as SortBy: the latest tab sorts by publish time, and the taste tab sorts by
     * rating.
     */
    private static final String SORT_BY_LATEST = "PublishTime";
    private static final String SORT_BY_RATING = "Rating";


    /**
     * Applies a like or unlike broadcast, carrying "id" and "liked", to the visible tab.
     */
    private BroadcastReceiver photoLikedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean liked = intent.getBooleanExtra("liked", false);
            // The count and the lookup go through getDataCount and get, and nothing is done when
            // the id is empty or the tab has no data.
            if (!StringUtils.isEmpty(photoId) && mCurrentAdapter != null && mCurrentAdapter.getDataCount() > 0) {
                for (int i = 0 ; i < mCurrentAdapter.getDataCount() ; i++) {
                    ListItem item = mCurrentAdapter.get(i);
                    if (item instanceof SnapPhotoListItem) {
                        SnapPhotoListItem listItem = (SnapPhotoListItem) item;
                        // There is no break, so every row holding this photo is updated and its
                        // LikeCount moved by one in the broadcast's direction.
                        if (listItem.model != null && listItem.model.SnapPhotoId.equals(photoId)) {
                            listItem.model.IsLikedPhoto = liked;
                            if (liked) {
                                listItem.model.LikeCount++;
                            } else {
                                listItem.model.LikeCount--;
                            }
                            mCurrentAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Copies a new rating from a "photoId"/"rating" broadcast into the first matching photo of the
     * visible tab.
     */
    private BroadcastReceiver ratePhotoReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("photoId");
            // A broadcast without a rating extra sets the rating to 5.
            int rating = intent.getIntExtra("rating",5);
            if(mCurrentAdapter !=null) {
                for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
                    if (mCurrentAdapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem item = ((SnapPhotoListItem) (mCurrentAdapter.get(i)));
                        if (item.model.SnapPhotoId.equals(photoId)) {
                            item.model.Rating = rating;
                            mCurrentAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes a deleted photo, named by "snapphotoid", from the visible tab on the profile reload
     * broadcast.
     */
    private BroadcastReceiver deletePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered through the local helper like the others; the matching unregister call
            // must use the same channel.
            String snapPhotoId = intent.getExtras().getString("snapphotoid");
            if (mCurrentAdapter != null) {
                for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
                    if (mCurrentAdapter.get(i) instanceof SnapPhotoListItem) {

                        SnapPhotoListItem item = (SnapPhotoListItem) mCurrentAdapter.get(i);
                        if (item.model.SnapPhotoId.equals(snapPhotoId)) {
                            // Only the first matching row is removed before the loop stops, so
                            // indices shifted by the removal are never visited.
                            mCurrentAdapter.remove(i);
                            getCurrentRecyclerView(mCurrentPage).notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Mirrors a photo bookmark toggle from "id"/"bookmarked", adjusting isBookmarked and
     * bookmarkCount on every matching row of the visible tab.
     */
    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoId = intent.getStringExtra("id");
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            if (photoId != null && mCurrentAdapter != null && mCurrentAdapter.getDataCount() > 0) {
                for (int i = 0 ; i < mCurrentAdapter.getDataCount() ; i++) {
                    ListItem item = mCurrentAdapter.get(i);
                    if (item instanceof SnapPhotoListItem) {
                        SnapPhotoListItem photoItem = (SnapPhotoListItem) item;
                        if (photoItem.model != null) {
                            if (photoItem.model.SnapPhotoId.equals(photoId)) {
                                photoItem.model.isBookmarked = bookmarked;
                                if (bookmarked) {
                                    photoItem.model.bookmarkCount++;
                                } else {
                                    photoItem.model.bookmarkCount--;
                                }
                                mCurrentAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets the POI bookmark flag on the first photo of the visible tab whose POI id matches
     * "snap_id".
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which only matches a photo whose POI id is also 0.
            int snapPoiId = intent.getIntExtra("snap_id", 0);
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);
            if(mCurrentAdapter != null) {
                for (int i = 0; i < mCurrentAdapter.getItemCount(); i++) {
                    if (mCurrentAdapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem item = ((SnapPhotoListItem) (mCurrentAdapter.get(i)));
                        if(item.model.Poi != null) {
                            if (item.model.Poi.SnapPoiId == snapPoiId) {
                                item.model.Poi.isBookmarked = bookmarked;
                                mCurrentAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param poiId id of the POI whose photos are shown.
     * @param regionId region id used to look up the city.
     * @return A new instance of fragment Sr2PhotoFragment.
     */
    public static Sr2PhotoFragment newInstance(int poiId, String regionId) {
        // The arguments bundle is read back in onCreate under the same "poiId" and "regionId"
        // keys.
        Sr2PhotoFragment fragment = new Sr2PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("poiId", poiId);
        args.putString("regionId", regionId);
        fragment.setArguments(args);
        return fragment;
    }
    public Sr2PhotoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mPoiId stays 0 and mRegionId stays null.
        if (getArguments() != null) {
            mPoiId = getArguments().getInt("poiId");
            mRegionId = getArguments().getString("regionId");
        }
        // A null or unparsable region id becomes 0 before the city lookup, and the city id is sent
        // with every photo search.
        int regionId = StringUtils.parseInt(mRegionId, 0);
        mCityId = CityManager.getInstance(getActivity().getApplicationContext()).getCityIdOfRegion(regionId);
        // The header host is taken from the parent fragment tagged "Sr2Fragment". If that fragment
        // is absent, mHeaderEffectHost stays null.
        Sr2Fragment sr2Fragment = (Sr2Fragment)getActivity().getSupportFragmentManager().findFragmentByTag("Sr2Fragment");
        if (sr2Fragment != null) {
            mHeaderEffectHost = sr2Fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each receiver listens for one local action. All five must be unregistered in
        // onDestroyView, because a later onCreateView registers the same objects again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoLikedReceiver,
                new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver,
                new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver,
                new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver,
                new IntentFilter("broadcast_bookmark_poi"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deletePhotoReceiver,
                new IntentFilter("com.norvitix.snap.profile.reload"));
        // The root is not attached here. The fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_sr2_photo, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView, so a receiver never reaches a list whose
        // view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoLikedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deletePhotoReceiver);
        // Cancels any search still running for each tab, using the adapter that downloadPhotos
        // passed to searchPhotos.
        SnapApiClient.getInstance().cancel(mAdapterTaste);
        SnapApiClient.getInstance().cancel(mAdapterLatest);
        SnapApiClient.getInstance().cancel(mAdapterDecor);
        SnapApiClient.getInstance().cancel(mAdapterMenu);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerViewPhotosTaste = (WaterfullView) view.findViewById(R.id.rv_photos_taste);
        mRecyclerViewPhotosLatest = (WaterfullView) view.findViewById(R.id.rv_photos_latest);
        mRecyclerViewPhotosDecor  = (WaterfullView) view.findViewById(R.id.rv_photos_decor);
        mRecyclerViewPhotosMenu  = (WaterfullView) view.findViewById(R.id.rv_photos_menu);

        // Tablets get more columns: 4 on large tablets and 3 on others. Phones keep the span count
        // set by each list's layout manager.
        if(DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.isLargeTablet(getActivity())){
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosTaste.getLayoutManager()).setSpanCount(4);
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosLatest.getLayoutManager()).setSpanCount(4);
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosDecor.getLayoutManager()).setSpanCount(4);
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosMenu.getLayoutManager()).setSpanCount(4);
            }else{
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosTaste.getLayoutManager()).setSpanCount(3);
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosLatest.getLayoutManager()).setSpanCount(3);
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosDecor.getLayoutManager()).setSpanCount(3);
                ((StaggeredGridLayoutManager)mRecyclerViewPhotosMenu.getLayoutManager()).setSpanCount(3);
            }
        }

        // The taste loader row. Both showing it and pressing retry on it request the taste tab's
        // next page from mStartAt.
        mLoadMoreItemTaste = new OpenSnapLoadMoreListItem(){

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_TASTE);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_TASTE);
            }
        };

        mLoadMoreItemLatest = new OpenSnapLoadMoreListItem(){

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_LATEST);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_LATEST);
            }
        };

        mLoadMoreItemDecor = new OpenSnapLoadMoreListItem(){

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_DECOR);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_DECOR);
            }
        };

        mLoadMoreItemMenu = new OpenSnapLoadMoreListItem(){

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_MENU);
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                downloadPhotos(PHOTO_MENU);
            }
        };

        // Opens the enlarge viewer for a tapped photo, with the current tab's full photo list so
        // the viewer can page through it.
        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem listItem) {
                ArrayList<PhotoModel> photoList = new ArrayList<PhotoModel>();
                int selectedPosition = 0;
                if (getCurrentPage() == PHOTO_DECOR) {
                    photoList = mDecorPhotos;
                } else if (getCurrentPage() == PHOTO_LATEST) {
                    photoList = mLatestPhotos;
                } else if (getCurrentPage() == PHOTO_TASTE) {
                    photoList = mTastePhotos;
                } else if (getCurrentPage() == PHOTO_MENU) {
                    photoList = mrMenuPhotos;
                }

                // Compares by reference, so only the same model object is found. The last match
                // wins, and position 0 is used if none matches.
                for (int i = 0; i < photoList.size(); i++) {
                    if (photoList.get(i) == listItem.model) {
                        selectedPosition = i;
                    }
                }
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Traffic",
                        "Enlarge.Photo", String.format("POIID: %s; CityID:%s", listItem.poiid + "", listItem.cityid + ""));
                // The tapped image view and its thumbnail URL are passed with the list, together
                // with the same analytics category, action and label just tracked.
                startEnlargeActivity(listItem.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(listItem.model.PhotoUrls, listItem.model.PhotoUrl).thumbnail, selectedPosition,photoList, "SR2.Traffic",
                        "Enlarge.Photo", String.format("POIID: %s; CityID:%s", listItem.poiid + "", listItem.cityid + ""));
            }
        };

        // Header spacer height: cover image height plus toolbar height, both in pixels.
        int coverHeight = (getResources().getDimensionPixelSize(R.dimen.restaurant_cover_height) +
                getResources().getDimensionPixelSize(R.dimen.toolbar_snap_height));

        // The adapters outlive the view, so on a recreated view the old spacers are removed first.
        // Otherwise each adapter would hold two headers.
        if (headerItemTaste != null) {
            mAdapterTaste.remove(headerItemTaste);
            mAdapterLatest.remove(headerItemLatest);
            mAdapterDecor.remove(headerItemDecor);
            mAdapterMenu.remove(headerItemMenu);
        }
        headerItemTaste = new HeaderImageEffectItem(mRecyclerViewPhotosTaste,coverHeight);
        headerItemLatest = new HeaderImageEffectItem(mRecyclerViewPhotosLatest,coverHeight);
        headerItemDecor = new HeaderImageEffectItem(mRecyclerViewPhotosDecor,coverHeight);
        headerItemMenu = new HeaderImageEffectItem(mRecyclerViewPhotosMenu,coverHeight);

        // Each new spacer goes to position 0, ahead of any photos kept from before.
        mAdapterTaste.add(0, headerItemTaste);
        mAdapterLatest.add(0, headerItemLatest);
        mAdapterDecor.add(0, headerItemDecor);
        mAdapterMenu.add(0, headerItemMenu);

        mRecyclerViewPhotosTaste.setAdapter(mAdapterTaste);
        mRecyclerViewPhotosLatest.setAdapter(mAdapterLatest);
        mRecyclerViewPhotosDecor.setAdapter(mAdapterDecor);
        mRecyclerViewPhotosMenu.setAdapter(mAdapterMenu);

        // Taste is shown first, so broadcasts go to its adapter until a tab switch.
        mCurrentAdapter = mAdapterTaste;
        // Each list gets its own scroll listener bound to that list, the header host, this
        // fragment as client and the optional outside listener.
        mRecyclerViewPhotosTaste.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosTaste,mHeaderEffectHost,this,onScrollListener));
        mRecyclerViewPhotosLatest.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosLatest,mHeaderEffectHost,this,onScrollListener));
        mRecyclerViewPhotosDecor.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosDecor,mHeaderEffectHost,this,onScrollListener));
        mRecyclerViewPhotosMenu.setOnScrollListener(new OnScrollListener(mRecyclerViewPhotosMenu,mHeaderEffectHost,this,onScrollListener));

        mRecyclerViewPhotosTaste.notifyDataSetChanged();
        mRecyclerViewPhotosLatest.notifyDataSetChanged();
        mRecyclerViewPhotosDecor.notifyDataSetChanged();
        mRecyclerViewPhotosMenu.notifyDataSetChanged();

        // One-shot: after the taste list's first layout the activity is told once, and the
        // listener then removes itself.
        mRecyclerViewPhotosTaste.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mListener != null) {
                    mListener.onPhotoListLayoutReady();
                }
                mRecyclerViewPhotosTaste.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        //set adapter loading
        mAdapterTaste.setLoading(getCurrentLoadMoreItem(mCurrentPage));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the tab whose list is shown. The click listener uses it to pick the photo list.
     */
    public int getCurrentPage(){
        return mCurrentPage;
    }

    public String getRatingDirection() {
        return mRatingDirection;
    }

    /**
     * The activity is kept as the layout-ready listener only if it implements the interface.
     * Otherwise no notice is sent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }
    /**
     * Returns the first child view currently attached in the shown list, which the header effect
     * uses as its placeholder.
     */
    @Override
    public View getHeaderPlaceHolder() {
        return getCurrentRecyclerView(mCurrentPage).getChildAt(0);
    }
    /**
     * Optionally implemented by the hosting activity to be told when the
     * photo list has been laid out.
     */
    public interface OnFragmentInteractionListener {
        void onPhotoListLayoutReady();
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden lists stay laid out and keep their content and
     * scroll state. An unknown page changes nothing.
     */
    public void setCurrentRecyclerViewVisible(int currentPage){
        if(currentPage == PHOTO_TASTE){
            mRecyclerViewPhotosTaste.setVisibility(View.VISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosMenu.setVisibility(View.INVISIBLE);
        }else if(currentPage == PHOTO_LATEST){
            mRecyclerViewPhotosTaste.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.VISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosMenu.setVisibility(View.INVISIBLE);
        }else if(currentPage == PHOTO_DECOR){
            mRecyclerViewPhotosTaste.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosMenu.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.VISIBLE);
        }else if(currentPage == PHOTO_MENU){
            mRecyclerViewPhotosTaste.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosLatest.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosDecor.setVisibility(View.INVISIBLE);
            mRecyclerViewPhotosMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a tab index to its adapter and returns null for any other value. The other getCurrent*
     * lookups follow the same pattern.
     */
    public OpenSnapRecyclerViewAdapter getCurrentAdapter(int currentPage){
        if(currentPage == PHOTO_TASTE){
            return mAdapterTaste;
        }else if(currentPage == PHOTO_LATEST){
            return mAdapterLatest;
        }else if(currentPage == PHOTO_DECOR){
            return mAdapterDecor;
        }else if(currentPage == PHOTO_MENU){
            return mAdapterMenu;
        }
        else{
            return null;
        }
    }
    public WaterfullView getCurrentRecyclerView(int currentPage){
        if(currentPage == PHOTO_TASTE){
            return mRecyclerViewPhotosTaste;
        }else if(currentPage == PHOTO_LATEST){
            return mRecyclerViewPhotosLatest;
        }else if(currentPage == PHOTO_DECOR){
            return mRecyclerViewPhotosDecor;
        }else if(currentPage == PHOTO_MENU){
            return mRecyclerViewPhotosMenu;
        }
        else{
            return null;
        }
    }

    public OpenSnapLoadMoreListItem getCurrentLoadMoreItem(int currentPage){
        if(currentPage == PHOTO_TASTE){
            return mLoadMoreItemTaste;
        }else if(currentPage == PHOTO_LATEST){
            return mLoadMoreItemLatest;
        }else if(currentPage == PHOTO_DECOR){
            return mLoadMoreItemDecor;
        }else if(currentPage == PHOTO_MENU){
            return mLoadMoreItemMenu;
        }
        else{
            return null;
        }
    }
    public HeaderImageEffectItem getCurrentHeaderItem(int currentPage){
        if(currentPage == PHOTO_TASTE){
            return headerItemTaste;
        }else if(currentPage == PHOTO_LATEST){
            return headerItemLatest;
        }else if(currentPage == PHOTO_DECOR){
            return headerItemDecor;
        }else if(currentPage == PHOTO_MENU){
            return headerItemMenu;
        }
        else{
            return null;
        }
    }

    /**
     * Does nothing for an unknown page. Otherwise that tab's header item scrolls its list so it
     * lines up with the host's header.
     */
    public void scrollToFill(HeaderImageEffectHost host,HeaderImageEffectClient client,int currentPage) {
        HeaderImageEffectItem headerItem  = getCurrentHeaderItem(currentPage);
        if(headerItem != null) {
            headerItem.scrollToFill(host, client);
        }
    }

    private void scrollToFill(int page) {
        scrollToFill(mHeaderEffectHost,this,page);
    }

    /**
     * Stops scrolling on every list except the target tab's, so a fling on a hidden list cannot
     * keep moving it. Null checks cover calls made before the view exists.
     */
    private void stopScroll(int page) {
        if (page != PHOTO_TASTE && mRecyclerViewPhotosTaste != null) {
            mRecyclerViewPhotosTaste.stopScroll();
        }
        if (page != PHOTO_LATEST && mRecyclerViewPhotosLatest != null) {
            mRecyclerViewPhotosLatest.stopScroll();
        }
        if (page != PHOTO_DECOR && mRecyclerViewPhotosDecor != null) {
            mRecyclerViewPhotosDecor.stopScroll();
        }
        if (page != PHOTO_MENU && mRecyclerViewPhotosMenu != null) {
            mRecyclerViewPhotosMenu.stopScroll();
        }
    }

    /**
     * Switches to the taste tab. Tapping it while it is already shown reverses the rating sort and
     * reloads it from the start.
     */
    public void onClickTaste(){
        stopScroll(PHOTO_TASTE);
        scrollToFill(PHOTO_TASTE);
        if(mCurrentPage == PHOTO_TASTE){
            //reset photo
            mIsLoadingTaste = false;
            // The in-flight taste request is cancelled and its flag cleared, so a response sorted
            // the old way is not appended to the reset list.
            SnapApiClient.getInstance().cancel(mAdapterTaste);
            // Flips the direction, e.g. from "desc" to "asc" on the first repeat tap, then back on
            // the next.
            if(mRatingDirection.equals(SORT_DIRECTION_ASCENDING)) {
                mRatingDirection = SORT_DIRECTION_DESCENDING;
            }else{
                mRatingDirection = SORT_DIRECTION_ASCENDING;
            }
            // Clears the items, photos and offset, leaves only the header, and re-adds the loader,
            // whose onLoading requests row 0 in the new direction.
            mTasteItems.clear();
            mStartAt = 0;
            mAdapterTaste.clear();
            mTastePhotos.clear();
            mAdapterTaste.add(headerItemTaste);
            mAdapterTaste.setLoading(mLoadMoreItemTaste);
            mRecyclerViewPhotosTaste.notifyDataSetChanged();
        }else{
            // While a taste load is in flight, mCurrentPage and mStartAt keep their old values.
            if (mIsLoadingTaste) {
            }else{
                mCurrentPage = PHOTO_TASTE;
                // The offset becomes the number of taste items already stored. The loader is then
                // handed back, so showing it asks for rows from there, even if the tab had reached
                // its end.
                mStartAt = mTasteItems.size();
                mAdapterTaste.setLoading(mLoadMoreItemTaste);
                mRecyclerViewPhotosTaste.notifyDataSetChanged();
            }
        }
        // The adapter and visibility are updated on every path. Visibility follows mCurrentPage,
        // so it stays on the old tab when the branch above did not switch.
        mCurrentAdapter = mAdapterTaste;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }
    /**
     * Switches to the latest tab. Unlike taste, tapping it while it is already shown changes
     * nothing.
     */
    public void onClickLatest(){
        stopScroll(PHOTO_LATEST);
        scrollToFill(PHOTO_LATEST);
        if(mCurrentPage == PHOTO_LATEST){
        }else{
            if (mIsLoadingLatest) {
            }else{
                mCurrentPage = PHOTO_LATEST;
                // Resumes the latest tab at its stored item count. A tab never opened before
                // starts at 0.
                mStartAt = mLatestItems.size();
                mAdapterLatest.setLoading(mLoadMoreItemLatest);
                mRecyclerViewPhotosLatest.notifyDataSetChanged();
            }
        }
        mCurrentAdapter = mAdapterLatest;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }
    /**
     * Switches to the decor tab. It behaves like onClickLatest, using the decor list, adapter and
     * flag.
     */
    public void onClickDecor(){
        stopScroll(PHOTO_DECOR);
        scrollToFill(PHOTO_DECOR);
        if(mCurrentPage == PHOTO_DECOR){
        }else{
            if (mIsLoadingDecor) {
            }else{
                mCurrentPage = PHOTO_DECOR;
                mStartAt = mDecorItems.size();
                mAdapterDecor.setLoading(mLoadMoreItemDecor);
                mRecyclerViewPhotosDecor.notifyDataSetChanged();
            }

        }
        mCurrentAdapter = mAdapterDecor;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }
    /**
     * Switches to the menu tab. It behaves like onClickLatest, using the menu list, adapter and
     * flag.
     */
    public void onClickMenu(){
        stopScroll(PHOTO_MENU);
        scrollToFill(PHOTO_MENU);
        if(mCurrentPage == PHOTO_MENU){
        }else{
            if (mIsLoadingMenu) {
            }else{
                mCurrentPage = PHOTO_MENU;
                mStartAt = mMenuItems.size();
                mAdapterMenu.setLoading(mLoadMoreItemMenu);
                mRecyclerViewPhotosMenu.notifyDataSetChanged();
            }

        }
        mCurrentAdapter = mAdapterMenu;
        setCurrentRecyclerViewVisible(mCurrentPage);
    }

    /**
     * Builds the search parameters for one tab, marks that tab as loading, and starts the search.
     * The callback holds the page number so the reply reaches the right tab.
     */
    private void downloadPhotos(final int page){
        OpenSnapRecyclerViewAdapter adapter;
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // Latest: 20 rows from mStartAt for this city and POI, newest first by publish time, with
        // no subtype filter.
        if(page == PHOTO_LATEST) {
            adapter = mAdapterLatest;
            mIsLoadingLatest = true;
            params.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            params.add(new Pair<String, String>("rows", String.valueOf(20)));
            params.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            params.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            params.add(new Pair<String, String>("SortBy", SORT_BY_LATEST));
            params.add(new Pair<String, String>("SortDirection", SORT_DIRECTION_DESCENDING));
        }else if(page == PHOTO_TASTE){
            adapter = mAdapterTaste;
            mIsLoadingTaste = true;
            params.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            params.add(new Pair<String, String>("rows", String.valueOf(20)));
            params.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            params.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            params.add(new Pair<String, String>("SortBy", SORT_BY_RATING));
            params.add(new Pair<String, String>("SortDirection", mRatingDirection));
            params.add(new Pair<String, String>("PhotoSubtypes", String.valueOf(1)));
        }
        else if(page == PHOTO_MENU) {
            // Menu: the same paging, unsorted, filtered to PhotoSubtypes 7.
            adapter = mAdapterMenu;
            mIsLoadingMenu = true;
            params.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            params.add(new Pair<String, String>("rows", String.valueOf(20)));
            params.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            params.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            params.add(new Pair<String, String>("PhotoSubtypes", String.valueOf(7)));
        }
        else {
            //decor
            adapter = mAdapterDecor;
            // Any page value not matched above is treated as decor: the same paging, filtered to
            // PhotoSubtypes 2.
            mIsLoadingDecor = true;
            params.add(new Pair<String, String>("startAt", String.valueOf(mStartAt)));
            params.add(new Pair<String, String>("rows", String.valueOf(20)));
            params.add(new Pair<String, String>("cityId", String.valueOf(mCityId)));
            params.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
            params.add(new Pair<String, String>("PhotoSubtypes", String.valueOf(2)));
        }
        // The adapter is passed with the request, and cancel takes the same object in
        // onDestroyView and onClickTaste.
        SnapApiClient.getInstance().searchPhotos(getActivity(),params, adapter, new ResponseHandler(page));
    }

    /**
     * Returns the same value as getRatingDirection.
     */
    public String getRatingSortDirection() {
        return mRatingDirection;
    }

    /**
     * Handles one search result for the tab it was created for, which may no longer be the tab on
     * screen.
     */
    class ResponseHandler extends ApiCallback<SearchPhotoApiModel> {
        int currentPage;

        public ResponseHandler(int currentPage){
            this.currentPage = currentPage;
        }
        @Override
        public void onSuccess(int statusCode, int notModified, byte[] rawData, SearchPhotoApiModel data) {
            // After the fragment is detached, the result is dropped and the loading flag is left
            // as it is.
            if (getActivity() == null) return;

            ArrayList<SnapPhotoListItem> listItems = new ArrayList<SnapPhotoListItem>();
            // Wraps each photo in a list item that hides the POI line, is flagged for this screen,
            // and carries the POI id, city id and shared click listener.
            for (PhotoModel photoModel : data.photoModels) {
                SnapPhotoListItem listItem = new SnapPhotoListItem(photoModel, getActivity(), data.photoModels,Sr2PhotoFragment.this, false);
                listItem.isShowPoi = false;
                listItem.isSr2 = true;
                listItem.poiid = mPoiId;
                listItem.cityid = mCityId;
                listItem.setPhotoOnClickListener(photoOnClickListener);
                listItems.add(listItem);
            }
            // Receives the tab's total item count after this page is added. Zero means the tab has
            // no photos at all.
            int items = 0;
            if(currentPage == PHOTO_DECOR) {
                if (mShouldClearList) {
                    mDecorItems.clear();
                    mDecorPhotos.clear();
                }
                mDecorItems.addAll(listItems);
                items = mDecorItems.size();
            } else if(currentPage == PHOTO_LATEST){
                if (mShouldClearList) {
                    mLatestItems.clear();
                    mLatestPhotos.clear();
                }
                mLatestItems.addAll(listItems);
                items = mLatestItems.size();
            } else if(currentPage == PHOTO_TASTE){
                if (mShouldClearList) {
                    mTasteItems.clear();
                    mTastePhotos.clear();
                }
                mTasteItems.addAll(listItems);
                items = mTasteItems.size();
            }
            else if(currentPage == PHOTO_MENU){
                if (mShouldClearList) {
                    mMenuItems.clear();
                    mrMenuPhotos.clear();
                }
                mMenuItems.addAll(listItems);
                items = mMenuItems.size();
            }
            // The footer is removed before the new rows are added and added again at the end, so
            // it always stays the last row.
            getCurrentAdapter(currentPage).remove(mFooterItem);
            // A non-empty page is appended to both the adapter and the tab's photo list, keeping
            // the two in the same order for the click listener's position lookup.
            if (data.photoModels.size() > 0) {
                getCurrentAdapter(currentPage).addAll(listItems);
                if (currentPage == PHOTO_DECOR) {
                    mDecorPhotos.addAll(data.photoModels);
                } else if(currentPage == PHOTO_LATEST){
                    mLatestPhotos.addAll(data.photoModels);
                }
                else if(currentPage == PHOTO_TASTE){
                    mTastePhotos.addAll(data.photoModels);
                }else if(currentPage == PHOTO_MENU){
                    mrMenuPhotos.addAll(data.photoModels);
                }
                // The offset advances by the number of rows received. Two full pages of 20 leave
                // mStartAt at 40. Because the offset is shared, it is only advanced while the page
                // that answered is still the current one.
                if (currentPage == mCurrentPage) {
                    mStartAt += listItems.size();
                }
                // A page at least as large as StorageConfig.pageSize is taken to mean more
                // rows may follow, so the loader stays. A shorter page removes it and ends paging
                // for this tab.
                if (data.photoModels.size() >= StorageConfig.pageSize) {
                    getCurrentAdapter(currentPage).setLoading(getCurrentLoadMoreItem(currentPage));
                } else {
                    getCurrentAdapter(currentPage).setLoading(null);
                }
                // With photos present the footer is transparent. The gray footer is used only when
                // the tab is empty.
                mFooterItem.setColor(getResources().getColor(android.R.color.transparent));
            } else if(items < 1){
                // Nothing more to load: without this the loader row would ask for the same empty
                // page again each time it is shown.
                getCurrentAdapter(currentPage).setLoading(null);
                // Empty tab: shows the no-result view below the host's current header height, then
                // puts the header spacer at position 0.
                mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                getCurrentRecyclerView(currentPage).setShowEmptyView(NoResultListitem.Type.DISH, mHeaderEffectHost.getHeaderHeight(), true, R.string.no_result_photo, -1, poiModel);
                getCurrentAdapter(currentPage).add(0, getCurrentHeaderItem(currentPage));
                mFooterItem.setColor(getResources().getColor(R.color.gray_background));
            }
            else{
                // An empty page after earlier ones: the tab is complete, so the loader is removed
                // and the footer made transparent.
                mFooterItem.setColor(getResources().getColor(android.R.color.transparent))   ;
                getCurrentAdapter(currentPage).setLoading(null);
            }
            getCurrentAdapter(currentPage).add(mFooterItem);
            getCurrentRecyclerView(currentPage).notifyDataSetChanged();
            // The flag is cleared last, after the adapter has been updated.
            setIsLoadingFalse();
        }

        @Override
        public void onFailure(int statusCode, int notModified, Exception e, SearchPhotoApiModel data) {
            // The flag is cleared before the detached check, so a failed request never leaves the
            // tab marked as loading.
            setIsLoadingFalse();
            if (getActivity() == null) return;
            // Switches the tab's loader row to its retry button, whose press calls downloadPhotos
            // again with the unchanged mStartAt.
            getCurrentLoadMoreItem(currentPage).showRetryButton();

            getCurrentRecyclerView(currentPage).notifyDataSetChanged();
        }


        /**
         * Clears the flag for this handler's tab only. Other page values are ignored.
         */
        private void setIsLoadingFalse(){
            switch (currentPage){
                case PHOTO_DECOR:
                    mIsLoadingDecor = false;
                    break;
                case PHOTO_LATEST:
                    mIsLoadingLatest = false;
                    break;
                case PHOTO_TASTE:
                    mIsLoadingTaste = false;
                    break;
                case PHOTO_MENU:
                    mIsLoadingMenu = false;
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Forwards scroll events to the optional outside listener, then counter-scrolls its list by
     * whatever amount the header effect absorbs.
     */
    class OnScrollListener extends RecyclerView.OnScrollListener{
        /**
         * Set just before this listener calls scrollBy, so the onScrolled call that scrollBy
         * causes is skipped instead of being fed back into the effect.
         */
        public boolean internalScroll = false;
        private HeaderImageEffectHost mHeaderEffectHost;
        private HeaderImageEffectClient mHeaderEffectClient;
        private RecyclerView mParent;
        RecyclerView.OnScrollListener onScrollListener;
        /**
         * The host and client are held per list. The host here is the one passed in and can be
         * null if the parent fragment was not found.
         */
        public OnScrollListener(RecyclerView parent,HeaderImageEffectHost headerEffectHost,HeaderImageEffectClient client,RecyclerView.OnScrollListener onScrollListener){
            mHeaderEffectHost = headerEffectHost;
            mHeaderEffectClient = client;
            mParent = parent;
            this.onScrollListener = onScrollListener;
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The outside listener sees every event, including the fragment's own compensating
            // scrolls.
            if(onScrollListener != null){
                onScrollListener.onScrollStateChanged(recyclerView,newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.d("Sr2PhotoScroll","rv dx:"+dx+", dy:"+dy);
            if(onScrollListener != null){
                onScrollListener.onScrolled(recyclerView,dx,dy);
            }
            // The internal-scroll check reads the header item of the shown tab, not of this
            // listener's list.
            HeaderImageEffectItem currentItem  = getCurrentHeaderItem(mCurrentPage);
            // a scroll caused by our own scrollBy only resets the flags
            if(internalScroll || (currentItem != null && currentItem.internalScroll)) {
                internalScroll = false;
                if(currentItem != null){
                    currentItem.internalScroll = false;
                }
                return;
            }
            // The helper returns the part of dy taken up by the header effect. Scrolling by -delta
            // gives that part back, e.g. dy 30 with delta 30 leaves the list where it was.
            int delta = HeaderImageEffectItem.getScrollEffectHelper(mHeaderEffectHost,mHeaderEffectClient, dy);
            if(delta != 0) {
                internalScroll = true;
                Log.d("Sr2PhotoScroll","scroll delta d:" + (-delta));
                mParent.scrollBy(0, -delta);
            }
        }
    }
}
