/*
 * Shows the photos and related topics of one editor-pick topic in a staggered grid. The top of the
 * list is a header for the topic; photo pages are appended below it, and then related topics.
 * onViewCreated builds the header and the load-more item, then starts two requests: one for topic
 * info and one for the first photo page. Each later page is requested from the load-more item.
 * Related topics are appended once both requests have what they need. Four local broadcast
 * receivers keep the like, rating, photo-bookmark and place-bookmark state of listed photos in
 * step with other screens. Scrolling fades the toolbar in over the header.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.topic.TopicTitleListItem;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.EditorPickInfoApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.MultiTypeListAdapter;
import unnamed.PhotoUrlResolver;
import unnamed.ShareIntentFactory;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.TopicDao;
import unnamed.TopicSummaryModel;

/**
 * Lives inside an activity that supplies the toolbar; when that activity is an
 * EditorPickDetailActivity, it also supplies the info frame, title label and menu. The adapter's
 * data is ordered as header at position 0, then photo items, then optionally a related-topic title
 * and topic items.
 */
public class EditorPickDetailFragment extends OpenSnapListSuperFragment {
    public static final String TAG = "EditorPickDetailFragment";

    private final static String ARG_PARAM1 = "editorPick";
    private TopicSummaryModel editorPick;

    private WaterfullView waterfullView;
    private EditorPickDetailHeaderListitem headerListitem;
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    private ListItemClickListener<EditorRelatedTopicListItem> relatedTopicOnClickListener;

    /**
     * Every photo model loaded so far, in page order. Its size is the startAt for the next page
     * request.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<>();
    private ArrayList<TopicModel> relatedTopic;
    private Drawable mActionBarBackgroundDrawable;
    /**
     * mCurrentHeaderHeight is the running total of vertical scroll deltas, so it tracks how far
     * the list has scrolled from the top.
     */
    private int actionBarHeight, mCurrentHeaderHeight = 0;
    private boolean showShare = false;
    /**
     * Both flags come from the arguments and only change the analytics labels.
     */
    private boolean mIsFromBookmark = false;
    private boolean mIsSelf = false;
    /**
     * Set once related topics have been handled, so later calls to addRelatedTopic do nothing.
     */
    private boolean relatedTopicAdded = false;
    /**
     * Set when a page returns fewer than pageSize photos or none at all. Related topics may only
     * be appended after this.
     */
    private boolean photoPagingEnded = false;

    private EditorPickInfoFragment infoFragment;

    /**
     * Mirrors a like or unlike made elsewhere into every matching photo in the list. Each match
     * has its like count moved by one and its row refreshed. The loop does not stop at the first
     * match.
     */
    private BroadcastReceiver likePhotoPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean isLiked = intent.getBooleanExtra("liked", false);
            // Nothing is done for a missing or empty id, or when the list has no data yet.
            if (!StringUtils.isEmpty(id) && adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem item = adapter.get(i);
                    if (item instanceof SnapPhotoListItem) {
                        SnapPhotoListItem listItem = (SnapPhotoListItem) item;
                        if (listItem.model != null && listItem.model.SnapPhotoId.equals(id)) {
                            listItem.model.IsLikedPhoto = isLiked;
                            if(isLiked){
                                listItem.model.LikeCount++;
                            }else{
                                listItem.model.LikeCount--;
                            }
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * Applies a new rating to the first photo with the broadcast id and then stops. A missing
     * rating extra is read as 5.
     */
    private BroadcastReceiver ratePhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String photoID = intent.getStringExtra("photoId");
            int rate = intent.getIntExtra("rating", 5);
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem item = (SnapPhotoListItem) adapter.get(i);
                        if (item.model.SnapPhotoId.equals(photoID)) {
                            item.model.Rating = rate;
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Same pattern as the like receiver, for the photo bookmark flag and bookmark count. Every
     * matching row is updated.
     */
    private BroadcastReceiver photoBookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            if (id == null || adapter == null || adapter.getDataCount() <= 0) {
                return;
            }
            for (int i = 0; i < adapter.getDataCount(); i++) {
                ListItem item = adapter.get(i);
                if (item instanceof SnapPhotoListItem) {
                    SnapPhotoListItem listItem = (SnapPhotoListItem) item;
                    if (listItem.model != null && listItem.model.SnapPhotoId.equals(id)) {
                        listItem.model.isBookmarked = isBookmarked;
                        if (isBookmarked) {
                            listItem.model.bookmarkCount++;
                        } else {
                            listItem.model.bookmarkCount--;
                        }
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };

    /**
     * Matches on the place attached to a photo rather than on the photo itself. Only the first
     * photo whose place has that id is updated. Photos without a place are skipped.
     */
    private BroadcastReceiver bookmarkPoiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("snap_id", 0);
            boolean bookmark = intent.getBooleanExtra("bookmarked", false);
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.get(i) instanceof SnapPhotoListItem) {
                        SnapPhotoListItem item = (SnapPhotoListItem) adapter.get(i);
                        if (item.model.Poi != null && item.model.Poi.SnapPoiId == id) {
                            item.model.Poi.isBookmarked = bookmark;
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * photos holds the same models as mPhotos. It is the list handed to the enlarge viewer, so its
     * indices must match photo positions minus the header.
     */
    private MultiTypeListAdapter adapter = new MultiTypeListAdapter();
    private ArrayList<PhotoModel> photos = new ArrayList<>();

    /**
     * The topic is stored as a Serializable under ARG_PARAM1 and read back in onCreate. The two
     * flags default to false when absent.
     */
    public static EditorPickDetailFragment newInstance(TopicSummaryModel editorPick, boolean isFromBookmark, boolean isSelf) {
        EditorPickDetailFragment fragment = new EditorPickDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, editorPick);
        args.putBoolean("isFromBookmark", isFromBookmark);
        args.putBoolean("isSelf", isSelf);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editorPick = (TopicSummaryModel) getArguments().getSerializable(ARG_PARAM1);
            mIsFromBookmark = getArguments().getBoolean("isFromBookmark", false);
            mIsSelf = getArguments().getBoolean("isSelf", false);
        }
        // The event label is "sr: " followed by Self or Oth and then Bookmark for bookmark
        // entries, and "sr: Home" otherwise.
        if(mIsFromBookmark){
            AnalyticsTracker.getInstance().trackEvent(getActivity(),"Topic.third.level.Source","Editor.Pick","sr: " + (mIsSelf?" Self.": "Oth.") + "Bookmark");
        }else {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.third.level.Source", "Editor.Pick", "sr: Home");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These receivers are registered per view, and onDestroyView unregisters each of them.
        // Moving registration to another lifecycle step needs the same change on the other side.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(likePhotoPickReceiver, new IntentFilter("broadcast_LIKE_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ratePhotoReceiver, new IntentFilter("broadcast_Rate_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoBookmarkReceiver, new IntentFilter("broadcast_bookmark_photo"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkPoiReceiver, new IntentFilter("broadcast_bookmark_poi"));
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_editor_pick_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar belongs to the host activity, not this layout, so this fragment needs a host
        // that has R.id.toolbar.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        mActionBarBackgroundDrawable = toolbar.getBackground();
        // Clearing the flag means the first successful page does not call addPage. The success
        // callback sets it back to true, so every later page does.
        setNeedAdd(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The toolbar starts fully transparent over the header; updateActionBar raises the
            // alpha as the list scrolls. On LOLLIPOP and newer the drawable is mutated first, so
            // the alpha change applies only to this drawable instance.
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        } else {
            mActionBarBackgroundDrawable.setAlpha(0);
        }

        actionBarHeight = toolbar.getHeight();

        relatedTopicOnClickListener = new ListItemClickListener<EditorRelatedTopicListItem>() {
            @Override
            public void onClickListener(EditorRelatedTopicListItem item) {
                // Opens the related topic's detail screen. The topic data is read from TopicDao by
                // id, and the entry point is passed as the RelationTopic ordinal.
                AnalyticsTracker.getInstance().trackEvent(getActivity(),"Others", "RelatedTopic", "TpID:"+item.topicModel.id);
                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                intent.putExtra("topic_data", TopicDao.getInstance(getActivity()).getTopicWithOwner(item.topicModel.id));
                intent.putExtra("selected_id", item.topicModel.id);
                intent.putExtra("Point", TopicDetailFragment.Point.RelationTopic.ordinal());
                startActivity(intent);
            }
        };
        waterfullView = (WaterfullView) view.findViewById(R.id.waterfull_view);
        // Tablets get 4 columns in landscape and 3 in portrait. Other devices keep the span count
        // set by the layout manager.
        if (DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.isLandscape(getActivity()))
                ((StaggeredGridLayoutManager) waterfullView.getLayoutManager()).setSpanCount(4);
            else
                ((StaggeredGridLayoutManager) waterfullView.getLayoutManager()).setSpanCount(3);
        }
        photoOnClickListener = new ListItemClickListener<SnapPhotoListItem>() {
            @Override
            public void onClickListener(SnapPhotoListItem listItem) {
                // The adapter position is shifted by one to skip the header. A photo at adapter
                // position 3 opens photos index 2.
                int index = listItem.currentViewHolder.getPosition();
                
                startEnlargeActivity(listItem.currentViewHolder.imageView, PhotoUrlResolver.getInstance(getActivity()).resolveUrls(listItem.model.PhotoUrls, listItem.model.PhotoUrl).thumbnail, index - 1, photos, "", "", "");
            }
        };
        waterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is added even when negative, so scrolling back up lowers the offset again.
                // updateActionBar clamps it to between zero and the header height.
                mCurrentHeaderHeight += dy;
                updateActionBar(mCurrentHeaderHeight);
            }
        });
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                // Paging continues only while the last data item is a photo, so once related
                // topics are appended no further page is requested. The next startAt is the
                // number of photos loaded so far: with the header and 20 photos loaded, the
                // next request sends startAt 20.
                if (adapter.getDataCount() > 0) {
                    ListItem item = adapter.get(adapter.getDataCount() - 1);
                    if (item instanceof SnapPhotoListItem) {
                        SnapPhotoListItem photoListItem = (SnapPhotoListItem) item;
                        requestEditorTopicPhoto(mPhotos.size());
                    }
                }
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                // A retry recomputes startAt from the photos loaded so far. With an empty adapter it
                // restarts from 0.
                if (adapter.getDataCount() > 0) {
                    requestEditorTopicPhoto(mPhotos.size());
                } else {
                    requestEditorTopicPhoto(0);
                }
            }
        };

        // Only works inside EditorPickDetailActivity. The info fragment is created and added on
        // the first click only; every click after that just makes the activity's info frame
        // visible again.
        ListItemClickListener infoClickListener = new ListItemClickListener<EditorPickDetailHeaderListitem>() {
            @Override
            public void onClickListener(EditorPickDetailHeaderListitem listitem) {
               
                if(getActivity() instanceof EditorPickDetailActivity){
                    if(infoFragment == null){
                        infoFragment = EditorPickInfoFragment.newInstance(editorPick);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, infoFragment).commit();
                    }
                    ((EditorPickDetailActivity) getActivity()).infoFrameLayout.setVisibility(View.VISIBLE);

                }
            }
        };

        ListItemClickListener bookmarkClickListener = new ListItemClickListener<EditorPickDetailHeaderListitem>() {
            @Override
            public void onClickListener(EditorPickDetailHeaderListitem listitem) {
                // A status cached by BookmarkManager wins over the model's own flag; the model
                // flag is used only when the manager returns null.
                Boolean status = BookmarkManager.getInstance().getBookmarkStatus(listitem.model);
                boolean isBookmarked;

                if (status != null) {
                    isBookmarked = status;
                } else {
                    isBookmarked = listitem.model.isBookmarked;
                }
                // Login is required only when adding a bookmark. Removing one skips the login
                // check.
                if (!isBookmarked) {
                    if (LoginLauncher.needsLogin(getActivity())) {
                        LoginLauncher.launch(getActivity(), true);
                        return;
                    }
                }
                if (listitem == null || listitem.model == null) {
                    return;
                }
                if (isBookmarked) {
                    listitem.model.isBookmarked = false;
                } else {
                    listitem.model.isBookmarked = true;
                }
                // The header sits at position 0, so refreshing it shows the toggled bookmark state
                // at once, before bookmarkTopic updates the BookmarkManager.
                adapter.notifyItemChanged(0);

                bookmarkTopic(listitem.model, listitem.model.isBookmarked);
            }
        };

        headerListitem = new EditorPickDetailHeaderListitem(getActivity(), editorPick, infoClickListener, bookmarkClickListener);
        waterfullView.setAdapter(adapter);
        // The header must be the first item added. Photo indexing, notifyItemChanged(0) and the
        // empty check below all rely on it being at position 0.
        adapter.add(headerListitem);

        adapter.setLoading(mLoadMoreItem);
        waterfullView.notifyDataSetChanged();

        // The two requests run in parallel and may complete in either order. addRelatedTopic is
        // written to cope with this.
        requestEditorTopicInfo();
        requestEditorTopicPhoto(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is tracked on every resume, not only on the first one.
        sendGA();
    }

    public void sendGA(){
        if(editorPick != null) {
            String isFrom = "";
            if(mIsFromBookmark) isFrom = ".Bookmark";
            // With id 42, the screen name is ".Bookmark.EditorPick.TopicLv3.42" for bookmark
            // entries and ".EditorPick.TopicLv3.42" otherwise.
            AnalyticsTracker.getInstance().trackScreen(getActivity(), isFrom + ".EditorPick.TopicLv3." + editorPick.id, this);
        }
    }

    /*****
     * Action bar
     *****/
    private void invalidActionBar(boolean showShare) {
        // Stores the flag and rebuilds the options menu, which makes onCreateOptionsMenu run again
        // and read showShare.
        this.showShare = showShare;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item stays hidden until the info response gives a non-empty seoUrl.
        if (!showShare)
            menu.findItem(R.id.action_share).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The share dialog is started with its own analytics category and action, and no
            // transition animation.
            final Intent shareIntent = ShareIntentFactory.createEditorShareIntent(editorPick, getActivity(), null);
            shareIntent.setClass(getActivity(), OpenSnapShareDialog.class);
            shareIntent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
            Bundle b = new Bundle();
            b.putString(OpenSnapShareDialog.GA_CATEGORY, "Editor.Topic.Page");
            b.putString(OpenSnapShareDialog.GA_ACTION, "Editor.Share");
            shareIntent.putExtras(b);
            getActivity().startActivity(shareIntent);
            getActivity().overridePendingTransition(0, 0);
            return true;

        } else if (item.getItemId() == android.R.id.home) {
            // Home triggers the back action and then still falls through to the superclass
            // handler, unlike share, which returns true.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Cancels both in-flight requests, because they were tagged with this class. Any callback
        // that still arrives returns early once getActivity() is null.
        SnapApiClient.getInstance().cancelRequests(EditorPickDetailFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(likePhotoPickReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ratePhotoReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoBookmarkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkPoiReceiver);
        super.onDestroyView();
    }

    /****
     * requests
     ****/
    private void requestEditorTopicPhoto(int startAt) {
        // rows is fixed at pageSize, and the same value is used to decide whether more pages
        // exist.
        ArrayList<Pair<String, String>> parameters = new ArrayList<>();
        // The cityId for photos comes from the user's living city, while the info request uses the
        // topic's own cityId.
        Pair<String, String> pair1 = new Pair<>("startAt", startAt + "");
        Pair<String, String> pair2 = new Pair<>("rows", StorageConfig.pageSize + "");
        Pair<String, String> pair3 = new Pair<>("cityId", CityManager.getInstance(getActivity()).getLivingCityId() + "");

        parameters.add(pair1);
        parameters.add(pair2);
        parameters.add(pair3);

        SnapApiClient.getInstance().getEditorPickPhotos(getActivity(), editorPick.id, parameters, EditorPickDetailFragment.class, new ApiCallback<SearchPhotoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int messageCode, byte[] rawData, SearchPhotoApiModel apiModel) {
                // Skips the result when the fragment has been detached in the meantime.
                if (getActivity() == null) return;

                if(apiModel != null && apiModel.photoModels != null && apiModel.photoModels.size() > 0) {
                    ArrayList<PhotoModel> photoModels = apiModel.photoModels;

                    ArrayList<ListItem> listItems = new ArrayList<>();
                    for(PhotoModel photo : photoModels){
                        // Each item is flagged as an editor-pick photo and tagged with this
                        // topic's id. Each model is added to photos in the same order as the
                        // adapter, so the position mapping used in the click listener holds.
                        SnapPhotoListItem eachPhoto = new SnapPhotoListItem(photo, getActivity(), photoOnClickListener, EditorPickDetailFragment.this);
                        eachPhoto.isEditPick = true;
                        eachPhoto.topicID = editorPick.id;
                        listItems.add(eachPhoto);
                        photos.add(photo);
                    }
                    adapter.addAll(listItems);

                    mPhotos.addAll(photoModels);

                    // A full page (rows equal to pageSize) keeps the load-more item so
                    // another page can be fetched. A shorter page ends paging and appends related
                    // topics if they are not in the list yet.
                    if (photoModels.size() >= StorageConfig.pageSize) {
                        adapter.setLoading(mLoadMoreItem);
                    } else {
                        adapter.setLoading(null);
                        photoPagingEnded = true;
                        if (!relatedTopicAdded) addRelatedTopic();
                    }
                    // A count below 2 means the header is the only data item. The empty view is
                    // then sized to the header's current height, and the header is inserted again
                    // at position 0.
                    if (adapter.getDataCount() < 2) {
                        waterfullView.setShowEmptyView(NoResultListitem.Type.DISH, headerListitem.currentViewHolder.itemView.getLayoutParams().height, false, -1, R.string.no_result_photo);
                        adapter.add(0, headerListitem);
                    }
                    // Tells the paging listener about a new page from the second successful page
                    // on, because the first page finds isNeedAdd false.
                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) mPagingInteractionListener.newPage();
                    }
                    setNeedAdd(true);
                    waterfullView.notifyDataSetChanged();
                }else{
                    // A null or empty response ends paging just like a short page. The load-more
                    // item is removed, and related topics are appended if the info response
                    // already supplied them and at least one photo loaded.
                    if (adapter.getDataCount() < 2) {
                        waterfullView.setShowEmptyView(NoResultListitem.Type.DISH, headerListitem.currentViewHolder.itemView.getLayoutParams().height, false, -1, R.string.no_result_photo);
                        adapter.add(0, headerListitem);
                    }
                    adapter.setLoading(null);
                    photoPagingEnded = true;
                    if (!relatedTopicAdded) addRelatedTopic();
                    waterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, int messageCode, Exception e, SearchPhotoApiModel apiModel) {
                if (getActivity() == null) return;
                // On failure the load-more item stays in the list with a retry button.
                // onRetryPressed then repeats the request from the current photo count.
                mLoadMoreItem.showRetryButton(true);
                adapter.setLoading(mLoadMoreItem);
                waterfullView.notifyDataSetChanged();

            }
        });
    }

    /**
     * Fetches the full topic model. It replaces editorPick, supplies the related-topic list and
     * decides whether sharing is offered.
     */
    private void requestEditorTopicInfo() {
        ArrayList<Pair<String, String>> parameters = new ArrayList<>();
        Pair<String, String> pair1 = new Pair<>("cityId", editorPick.cityId + "");

        parameters.add(pair1);

        SnapApiClient.getInstance().getEditorPickInfo(getActivity(), editorPick.id, parameters, EditorPickDetailFragment.class, new ApiCallback<EditorPickInfoApiModel>() {
            @Override
            public void onSuccess(int statusCode, int messageCode, byte[] rawData, EditorPickInfoApiModel apiModel) {
                if (getActivity() == null) return;
                if (apiModel != null && apiModel.model != null && headerListitem != null) {
                    // seoUrl is carried over from the original model, so the share intent and
                    // share visibility use the value the fragment was opened with, not one from
                    // the response.
                    String link = editorPick.seoUrl;
                    editorPick = apiModel.model;
                    editorPick.seoUrl = link;
                    relatedTopic = editorPick.related;
                    // Covers the case where photo paging has already ended. If photos are still
                    // loading, the final photo response makes this call instead.
                    if (!relatedTopicAdded) addRelatedTopic();
                    // The header is given the new model and redrawn in place at position 0.
                    headerListitem.setModel(editorPick);
                    adapter.notifyItemChanged(0);

                    if(!StringUtils.isEmpty(editorPick.seoUrl))
                        showShare = true;
                    else
                        showShare = false;
                    invalidActionBar(showShare);
                }
            }

            @Override
            public void onFailure(int statusCode, int messageCode, Exception e, EditorPickInfoApiModel apiModel) {
                if (getActivity() == null) return;

            }
        });
    }

    /**
     * Related topics need the info response (relatedTopic), the end of photo paging and at least
     * one loaded photo.
     * Whichever response arrives second is the one that appends them. relatedTopicAdded is set
     * only when both are present, so an early call is a no-op and a later call can still add them.
     * It is never set twice.
     */
    private void addRelatedTopic() {
        // With 12 photos loaded, paging ended and 3 related entries of which 2 are topics, this
        // appends one title and 2 topic items.
        if (photoPagingEnded && relatedTopic != null && relatedTopic.size() > 0 && mPhotos.size() > 0) {
            ArrayList<ListItem> items = new ArrayList<>();
            for (int i = 0; i < relatedTopic.size(); i++) {
                // Only entries whose objectType is topic are shown; other related object types are
                // dropped.
                if(relatedTopic.get(i).objectType.equals(TopicModel.ObjectType.topic))
                    items.add(new EditorRelatedTopicListItem(getActivity(), relatedTopic.get(i), relatedTopicOnClickListener));
            }
            // The title is added only when at least one topic qualifies. It is set to span all
            // columns of the staggered grid.
            if(items.size() > 0) {
                TopicTitleListItem item = new TopicTitleListItem(getString(R.string.topic_related_title), true);
                item.setEnableFullSpan(true);
                adapter.add(item);
                adapter.addAll(items);
            }
            relatedTopicAdded = true;
        }
    }

    private void bookmarkTopic(TopicSummaryModel model, final boolean bookmark) {
        // The analytics event is sent only when a bookmark is added, not when one is removed.
        if (bookmark) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark.source", "Topic", "sr: Editor");
            BookmarkManager.getInstance().addBookmark(getActivity(), model);
        } else {
            BookmarkManager.getInstance().removeBookmark(getActivity(), model);
        }
    }

    private void updateActionBar(int scrolledOffset) {
        // The fade distance is the top_hot_new_layout_height dimension, not the toolbar height.
        final int headerViewHeight = getResources().getDimensionPixelSize(R.dimen.top_hot_new_layout_height);
        // Worked example: with a fade distance of 300 px and an offset of 150, ratio is 0.5 and
        // alpha is 127. Offsets of 300 or more give alpha 255, and negative offsets give 0.
        float realOffset = (float) Math.min(Math.max(scrolledOffset, 0), headerViewHeight);
        float ratio = realOffset / headerViewHeight;
        int alpha = (int) (255 * ratio);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(alpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(alpha);
        }

        if (getActivity() instanceof EditorPickDetailActivity) {
            // The title label fades in with the same ratio as the toolbar background.
            if (((EditorPickDetailActivity) getActivity()).actionBarTitleLabel != null) {
                ((EditorPickDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(ratio);
            }

            if (((EditorPickDetailActivity) getActivity()).mMenu != null) {
                // Past 80 percent opacity, the share and back icons switch to the other variant so
                // they stay visible on the now opaque toolbar. The switch assumes the share item
                // is the first item of the activity's menu.
                if (ratio > 0.8) {
                    ((EditorPickDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.selector_btn_white_share);
                    ((EditorPickDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.oem_top_nav_back_dark);
                } else {
                    ((EditorPickDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.selector_btn_dark_share);
                    ((EditorPickDetailActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.oem_top_nav_back_white);
                }
            }
        }
    }

}
