/*
 * Lists editor-pick topics in a WaterfullView backed by a MultiTypeListAdapter. The rows come
 * either from a bookmarked TopicListApiModel passed as a Parcelable argument, or from a network
 * request scoped to the living city and language. A load-more footer drives loadEditorPick, which
 * either fills the adapter from the bookmark list or calls requestEditorPick; loaded rows are also
 * kept in mDownloadedItems so the spinner filter can rebuild the list. A local broadcast keeps
 * each row's bookmark state in sync, and inside BookmarksActivity it drops rows that were
 * unbookmarked. Edit mode lets the user check rows, and removeSelectedItem deletes them locally
 * and then either on the server or in BookmarkManager for guests.
 */
package com.norvitix.snap.activity.editorPick;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.bookmarks.BookmarksActivity;
import com.norvitix.snap.activity.editorPick.feed.SocialFeedActivty;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.EditorPickApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.ServerConfig;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.TopicDao;
import unnamed.TopicSummaryModel;

public class EditorPickListFragment extends OpenSnapSuperFragment {
    public static final String TAG = "EditorPickListFragment";
    /**
     * When non-null, the list is built from its editorPicks with no network call. Removals also
     * mutate this list, and it is passed back to the listener.
     */
    private TopicListApiModel mBookmarkedEditorPicks;
    /**
     * Defaults to true unless an argument overrides it. It is only forwarded to the detail
     * activity.
     */
    private boolean fromBookmark = true;
    private boolean isSelf = false;
    /**
     * When set, the first network load also opens the social feed once, then clears the flag so
     * that retries do not reopen it.
     */
    private boolean fromHomeSlider = false;
    /**
     * The last spinner position. Position 1 filters to bookmarked rows, and any other position
     * shows everything downloaded.
     */
    private int mCurrentSpinnerIndex;
    private WaterfullView topicListView;

    private MultiTypeListAdapter adapter = new MultiTypeListAdapter();

    /**
     * Footer row created in onCreate. Both its loading and retry callbacks go to loadEditorPick.
     */
    private OpenSnapLoadMoreListItem mLoadMoreItem;
    private boolean isEditMode;
    /**
     * Number of checked rows in edit mode, shown in the BookmarksActivity title. updateToEditMode
     * resets it to 0.
     */
    private int itemCheckedCount;

    /**
     * Every row added by a load. The default spinner case rebuilds the adapter from this list.
     */
    private ArrayList<EditPickListItem> mDownloadedItems = new ArrayList<>();

    ListItemClickListener<EditPickListItem> topicOnClickListener;
    ListItemClickListener<EditPickListItem> followOnClickListener;
    ListItemClickListener<EditPickListItem> feedOnClickListener;
    ListItemClickListener<EditPickListItem> itemCheckListener;

    private InteractionListener mListener;
    private String fbFeedTitle;

    /**
     * The arguments are read back in onViewCreated, not in onCreate.
     */
    public static EditorPickListFragment newInstance(TopicListApiModel bookmarkedEditorPicks
            , boolean fromBookmark, boolean isSelf , boolean fromHomeSlider,String fbFeedTitle) {
        EditorPickListFragment fragment = new EditorPickListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bookmarked_editor_pick", bookmarkedEditorPicks);
        bundle.putBoolean("fromBookmark", fromBookmark);
        bundle.putBoolean("fromHomeSlider", fromHomeSlider);
        bundle.putBoolean("isSelf", isSelf);
        bundle.putString("fbFeedTitle",fbFeedTitle);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handles bookmark changes broadcast under "broadcast_bookmark_editorPick", carrying "id" and
     * "bookmarked" extras. A missing id reads as -1, and then no row is touched.
     */
    private BroadcastReceiver bookmarkEditorPickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long topicId = intent.getLongExtra("id", -1);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
            if (topicId != -1 && adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem bookmarkItem = adapter.get(i);
                    if (bookmarkItem instanceof EditPickListItem) {
                        EditPickListItem editPickListItem = (EditPickListItem) bookmarkItem;
                        if (editPickListItem.model != null && editPickListItem.model.id == topicId) {
                            // Updates both the model and the row's bound view holder, so the
                            // follow button changes without rebinding the row.
                            editPickListItem.model.isBookmarked = isBookmarked;
                            if (isBookmarked) {
                                editPickListItem.currentViewHolder.followBtn.showFollowed();
                            }
                            else {
                                editPickListItem.currentViewHolder.followBtn.showFollow();
                            }
                            // In the bookmarks screen the changed row is dropped from the adapter,
                            // and every topic with that id is dropped from the bookmark list. The
                            // listener is then told that one item was removed.
                            if (getActivity() instanceof BookmarksActivity) {
                                adapter.remove(i);
                                List<TopicSummaryModel> removeItems = new ArrayList<>();
                                for (TopicSummaryModel m : mBookmarkedEditorPicks.editorPicks) {
                                    if (topicId == m.id) {
                                        removeItems.add(m);
                                    }
                                }
                                mBookmarkedEditorPicks.editorPicks.removeAll(removeItems);
                                if (mListener != null) {
                                    mListener.onEditorPicksUpdated(mBookmarkedEditorPicks, 1, true);
                                }
                                topicListView.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
            // Called after every broadcast, so a list emptied by removals switches to the
            // no-result topic view.
            checkAndSetEmtyView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks route to loadEditorPick, so the first load and any retry share one path.
        mLoadMoreItem = new OpenSnapLoadMoreListItem() {
            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {
                loadEditorPick();
            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {
                loadEditorPick();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered with the view and unregistered in onDestroyView, so the receiver lives only
        // as long as the view hierarchy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookmarkEditorPickReceiver,
                new IntentFilter("broadcast_bookmark_editorPick"));

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_editor_pick_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host's spinner stays hidden until network rows arrive; requestEditorPick turns it
        // on.
        if (mListener != null) {
            mListener.setShowSpinner(false);
        }
        topicListView = (WaterfullView) view.findViewById(R.id.nearbybookmark_list);
        this.topicOnClickListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(EditPickListItem listItem) {
                TopicSummaryModel item = listItem.model;
                // The event label appends the id, so topic 42 is tracked as "Editor.topic.42".
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Editor.Pick", "Editor.topic.".concat(item.id+""));
                Intent i = new Intent();
                i.setClass(getActivity(), EditorPickDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("editorPick", item);
                bundle.putBoolean("fromBookmark", fromBookmark);
                bundle.putBoolean("isSelf", isSelf);
                i.putExtras(bundle);
                startActivity(i);
            }
        };
        this.followOnClickListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(final EditPickListItem listItem) {
                if (listItem == null || listItem.model == null) {
                    return;
                }

                // An analytics event is sent only when a bookmark is being added, not when one is
                // removed.
                if (!listItem.model.isBookmarked) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark.source", "Topic", "sr: Editor");
                }
                // The flag is flipped and the row refreshed before the bookmark is saved, so the
                // UI changes immediately and bookmarkTopic receives the new state.
                listItem.model.isBookmarked = !listItem.model.isBookmarked;
                adapter.notifyItemChanged(adapter.indexOf(listItem));
                bookmarkTopic(listItem.model, listItem.model.isBookmarked);
            }
        };
        this.feedOnClickListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(EditPickListItem listItem) {
                goToFbEditor();
            }
        };
        // Runs after a row's isChecked has toggled and is ignored outside edit mode. For example,
        // checking two rows and unchecking one leaves a count of 1 in the title. The cast assumes
        // the host is BookmarksActivity.
        this.itemCheckListener = new ListItemClickListener<EditPickListItem>() {
            @Override
            public void onClickListener(EditPickListItem listItem) {
                if (!isEditMode) return;
                if (listItem.isChecked) {
                    itemCheckedCount++;
                } else {
                    itemCheckedCount--;
                }
                ((BookmarksActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
            }
        };

        // The loading footer is set before the adapter is attached, so the first render shows it.
        adapter.setLoading(mLoadMoreItem);
        this.topicListView.setAdapter(adapter);
        // The defaults match the field initialisers: fromBookmark true, the other flags false, and
        // the title empty.
        if (getArguments() != null) {
            mBookmarkedEditorPicks = getArguments().getParcelable("bookmarked_editor_pick");
            fromBookmark = getArguments().getBoolean("fromBookmark", true);
            isSelf =  getArguments().getBoolean("isSelf" , false);
            fromHomeSlider = getArguments().getBoolean("fromHomeSlider",false);
            fbFeedTitle = getArguments().getString("fbFeedTitle","");
        }
    }

    /**
     * fbFeedTitle goes into the "title" extra only when non-empty, either as given in the
     * arguments or as filled in from an fbfeed result.
     */
    private void goToFbEditor(){
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Editor.Topic.Page", "FBEditor");
        Intent i = new Intent();
        i.setClass(getActivity(), SocialFeedActivty.class);
        if (!StringUtils.isEmpty(fbFeedTitle)){
            i.putExtra("title",fbFeedTitle);
        }
        startActivity(i);
    }

    private void loadEditorPick() {
        // Bookmark mode: rows get the topic and check listeners, no follow listener, and edit mode
        // off. The footer is removed because the whole list arrives at once.
        if (mBookmarkedEditorPicks != null ) {
            ArrayList<EditPickListItem> items = new ArrayList<>();
            for (TopicSummaryModel topic : mBookmarkedEditorPicks.editorPicks) {
                items.add(new EditPickListItem(getActivity(), topic, topicOnClickListener, null, itemCheckListener, false));
            }
            adapter.addAll(items);
            adapter.setLoading(null);
            mDownloadedItems.addAll(items);
        }
        else {
            requestEditorPick();
            if (fromHomeSlider){
                fromHomeSlider = false;
                goToFbEditor();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pending requests tagged with this class are cancelled before the receiver is
        // unregistered. The callbacks still check getActivity() in case a response arrives late.
        SnapApiClient.getInstance().cancel(EditorPickListFragment.class);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookmarkEditorPickReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Here the listener is optional, and every use of mListener in this class is null-checked.
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Clears the host's isEditorPickListing flag when this fragment leaves a
        // BookmarksActivity.
        if (getActivity() != null && getActivity() instanceof BookmarksActivity) {
            ((BookmarksActivity) getActivity()).isEditorPickListing = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestEditorPick() {
        // The request is scoped to the living city id and the language code, and tagged with this
        // class so that onDestroyView can cancel it.
        SnapApiClient.getInstance().getEditorPicks(getActivity(),
                CityManager.getInstance(getActivity()).getLivingCityId(),
                LanguageManager.getInstance(getActivity()).getLanguage().getLangCode(),
                EditorPickListFragment.class, new ApiCallback<EditorPickApiModel>() {

                    @Override
                    public void onSuccess(int reqId, int resultCode, byte[] rawData, EditorPickApiModel result) {
                        // The response can arrive after the fragment has detached; in that case
                        // nothing is touched.
                        if (EditorPickListFragment.this.getActivity() == null) {
                            return;
                        }
                        if (result != null && result.items != null) {

                            if (result.items.size() > 0) {
                                ArrayList<EditPickListItem> loadItems = new ArrayList<>();
                                for (int i = 0; i < result.items.size(); i++) {
                                    TopicSummaryModel editorPick = result.items.get(i);
                                    // Only trending and fbfeed items become rows; null items and
                                    // other object types are skipped. An fbfeed row opens the
                                    // social feed, and the last fbfeed with a non-empty name sets
                                    // fbFeedTitle.
                                    if (editorPick != null && editorPick.objectType == TopicModel.ObjectType.trending) {
                                        loadItems.add(new EditPickListItem(getActivity(), editorPick, topicOnClickListener
                                                , null));
                                    }
                                    else if (editorPick != null && editorPick.objectType == TopicModel.ObjectType.fbfeed){
                                        if (!StringUtils.isEmpty(editorPick.name)){
                                            fbFeedTitle = editorPick.name;
                                        }
                                        loadItems.add(new EditPickListItem(getActivity(), editorPick, feedOnClickListener
                                                ,null,null,false));
                                    }
                                }
                                adapter.addAll(loadItems);
                                mDownloadedItems.addAll(loadItems);
                                // The footer is removed after any non-empty result, so only one
                                // page is ever loaded.
                                adapter.setLoading(null);
                                topicListView.notifyDataSetChanged();
                            }
                            else {
                                // An empty item list shows the POI-type empty view rather than the
                                // topic one.
                                topicListView.setShowEmptyView(NoResultListitem.Type.POI, 0, false);
                                topicListView.notifyDataSetChanged();
                            }
                            // The spinner is shown once anything has been downloaded, including
                            // rows from earlier loads.
                            if (mListener != null && mDownloadedItems.size() > 0) {
                                mListener.setShowSpinner(true);
                            }
                        } else {
                            // A null result or a null item list goes through the failure path,
                            // with -1 codes.
                            onFailure(-1, -1, null, null);
                        }
                    }

                    @Override
                    public void onFailure(int reqId, int resultCode, Exception e, EditorPickApiModel result) {
                        if (EditorPickListFragment.this.getActivity() == null) {
                            return;
                        }
                        // Restores the footer with a retry button, whose press calls
                        // loadEditorPick again. The spinner is hidden only if no rows are showing.
                        adapter.setLoading(mLoadMoreItem);
                        mLoadMoreItem.showRetryButton();
                        topicListView.notifyDataSetChanged();
                        if (mListener != null && adapter.getDataCount() == 0) {
                            mListener.setShowSpinner(false);
                        }
                    }
                });
    }

    /**
     * A follow value of true adds the topic to BookmarkManager, and false removes it.
     */
    private void bookmarkTopic(TopicSummaryModel topic, boolean follow) {
        if (follow) {
            BookmarkManager.getInstance().addBookmark(getActivity(), topic);
        } else {
            BookmarkManager.getInstance().removeBookmark(getActivity(), topic);
        }
    }

    /**
     * Toggles the mode in both directions. Every row's mode is set and its check cleared, and the
     * count restarts at 0.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.get(i) instanceof EditPickListItem) {
                EditPickListItem item = (EditPickListItem) adapter.get(i);
                item.isEditMode = isEditMode;
                item.isChecked = false;
            }
        }
        topicListView.notifyDataSetChanged();
    }

    /**
     * Splits the data rows into checked rows (to remove) and unchecked rows (to keep). For
     * example, with rows 3, 5 and 8 and row 5 checked, removeIds is [5] and restoreIds is [3, 8].
     * Every data row is cast to EditPickListItem, and mBookmarkedEditorPicks is read, so this
     * expects bookmark mode.
     */
    public void removeSelectedItem() {
        List<Integer> removeIds = new ArrayList<>();
        List<Long> restoreIds = new ArrayList<>();
        List<EditPickListItem> removeItems = new ArrayList<>();
        List<TopicSummaryModel> removeTopics = new ArrayList<>();

        for (int i = 0; i < adapter.getDataCount(); i++) {
            EditPickListItem item = (EditPickListItem) adapter.get(i);
            if (item.isChecked) {
                removeItems.add(item);
                // Ids are narrowed to int here and in the match below, so model ids are compared
                // as ints.
                removeIds.add((int) item.model.id);
                // Each removed row lowers the count, so the title falls back as checked rows
                // disappear.
                itemCheckedCount--;
            }
            else {
                restoreIds.add(item.model.id);
            }
        }
        // The adapter receives a copy of the list of rows to remove.
        List<EditPickListItem> removeItems2 = new ArrayList(removeItems);
        adapter.removeAll(removeItems2);
        for (TopicSummaryModel m : mBookmarkedEditorPicks.editorPicks) {
            if (removeIds.contains((int)m.id)) {
                removeTopics.add(m);
            }
        }
        mBookmarkedEditorPicks.editorPicks.removeAll(removeTopics);
        topicListView.notifyDataSetChanged();
        ((BookmarksActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);

        if (mListener != null) {
            // removeCount is the number of topics actually removed from the bookmark list, which
            // can differ from the number of rows.
            mListener.onEditorPicksUpdated(mBookmarkedEditorPicks, removeTopics.size(), true);
        }
        // Signed-in users: the removed ids are sent to the trending-topic bookmark endpoint. On
        // success each id is marked unfollowed in TopicDao; a failure only returns.
        if (!OpenSnapAuth.isGuest()) {
            SnapApiClient.getInstance().updateBookmarks(getActivity(), null, removeIds,
                    ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic, new ApiCallback<BookmarksUpdateApiModel>() {

                @Override
                public void onSuccess(int reqId, int resultCode, byte[] rawData, BookmarksUpdateApiModel result) {
                    if (EditorPickListFragment.this.getActivity() == null) {
                        return;
                    }
                    for (int id : removeIds) {
                        TopicDao.getInstance(EditorPickListFragment.this.getActivity().getApplicationContext()).setFollowed(id, false);
                    }
                }

                @Override
                public void onFailure(int reqId, int resultCode, Exception e, BookmarksUpdateApiModel result) {
                    if (EditorPickListFragment.this.getActivity() == null) {
                        return;
                    }
                }
            });
        }
        else {
            // Guests: the stored bookmark map is rebuilt from the kept ids alone and saved. In the
            // example above it becomes {3: true, 8: true}.
            HashMap<Long, Boolean> bookmarks = new HashMap<>();
            for (long id : restoreIds) {
                bookmarks.put(id, true);
            }
            BookmarkManager manager = BookmarkManager.getInstance();
            manager.setBookmarks(bookmarks);
            manager.saveBookmarks(getActivity());
        }
        checkAndSetEmtyView();
    }

    /**
     * With no data rows left, the footer is removed and the topic empty view shows the bookmark
     * no-result message.
     */
    private void checkAndSetEmtyView() {
        if (adapter != null && adapter.getDataCount() == 0 ) {
            adapter.setLoading(null);
            topicListView.setShowEmptyView(NoResultListitem.Type.TOPIC, 0, false, -1, R.string.no_result_bm_topic);
            topicListView.notifyDataSetChanged();
        }
    }

    /**
     * Position 1 keeps only the bookmarked rows currently in the adapter. Any other position
     * rebuilds the list from mDownloadedItems, or shows the POI empty view if nothing was
     * downloaded.
     */
    public void onSpinnerItemSelected(int position) {
        if (mCurrentSpinnerIndex != position) {
            mCurrentSpinnerIndex = position;
        }
        switch (mCurrentSpinnerIndex) {
            case 1:
                ArrayList<EditPickListItem> checkItems = new ArrayList<>();
                for (int i = 0; i < adapter.getDataCount(); i++) {

                    if (adapter.get(i) instanceof EditPickListItem) {
                        EditPickListItem item = (EditPickListItem) adapter.get(i);
                        if (item.model.isBookmarked) {
                            checkItems.add(item);
                        }
                    }
                }
                adapter.clear();
                if (checkItems.size() > 0) {
                    adapter.addAll(checkItems);
                }
                else {
                    topicListView.setShowEmptyView(NoResultListitem.Type.TOPIC, 0, false, -1, R.string.no_result_bm_topic);
                }
                adapter.setLoading(null);
                topicListView.notifyDataSetChanged();
                break;
            default:
                if (adapter != null) {
                    adapter.clear();
                    if (mDownloadedItems.size() >0) {
                        adapter.addAll(mDownloadedItems);
                    }
                    else {
                        topicListView.setShowEmptyView(NoResultListitem.Type.POI, 0, false);
                    }
                    topicListView.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * onEditorPicksUpdated receives the remaining bookmark list and how many topics were removed.
     * setShowSpinner shows or hides the host's spinner.
     */
    public interface InteractionListener {
        void onEditorPicksUpdated(TopicListApiModel editorPicks, int removeCount, boolean isBookmarkListLoaded);
        void setShowSpinner(boolean show);
    }

}
