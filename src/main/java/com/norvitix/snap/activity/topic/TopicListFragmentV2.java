/*
 * Shows the subtopics of one topic, loaded from the local TopicDao, as a list grouped into
 * bookmarked, popular and other sections with titles and separators, and lets a signed-in user
 * pick which subtopics are bookmarked. A background task fills the adapter on first view creation
 * and again whenever the local "broadcast_bookmark_topic" intent arrives. The edit menu item
 * switches the list into edit mode, where clicks on topic items are collected into pending
 * bookmark and unbookmark lists instead of opening the detail screen. Leaving edit mode sends
 * those pending IDs to the server, and a successful reply updates the followed flags in TopicDao,
 * broadcasts the change and finishes the host activity.
 */
package com.norvitix.snap.activity.topic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.browse.HomeBrowseLocationTopicListitem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LoginLauncher;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.ServerConfig;
import unnamed.SnapApiClient;
import unnamed.TopicDao;

public class TopicListFragmentV2 extends OpenSnapSuperFragment {
    private ProgressDialog progressDialog;
    private InteractionListener mListener;
    private RefreshTopicListAsyncTask refreshTopicListAsyncTask;
    /**
     * Implemented by a host activity that wants to control its spinner; the fragment only calls it
     * once its view exists, with both flags false.
     */
    public interface InteractionListener {
        void setShowSpinner(boolean isShow, boolean isError);
    }
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String IS_EDIT = "is_edit";
    private static final String TOPIC_ID = "topic_id";
    private static final String SHOWN_TOPIC_SIZE = "shown_topic_size";
    private static final String TITLE = "titleName";
    private Menu mMenu;
    /**
     * When true, each finished list load triggers the edit menu action, so the screen opens
     * already in edit mode.
     */
    private boolean isFromEditMenu;
    private TopicModel.SubType mSubType;
    private String titleName;
    /**
     * How many subtopics the caller showed before opening this list; used to decide how many
     * leading subtopics count as implicitly bookmarked.
     */
    private int selectedTopicSize = 0;
    /**
     * Pending changes gathered in edit mode, turned into ID lists by updateBookmarkList; an item
     * is moved between the two lists as the user toggles it.
     */
    private ArrayList<TopicListItemV2> mBookmarkedListItem = new ArrayList<>();
    private ArrayList<TopicListItemV2> mUnBookmarkedListItem = new ArrayList<>();

    /**
     * The topic ID is stored as an int, so callers holding a long ID must narrow it before
     * calling.
     */
    public static TopicListFragmentV2 newInstance(final int topicId, final boolean isEdit, String title, int shownTopicSize) {
        TopicListFragmentV2 fragment = new TopicListFragmentV2();
        Bundle args = new Bundle();
        args.putInt(TOPIC_ID, topicId);
        args.putBoolean(IS_EDIT, isEdit);
        args.putString(TITLE, title);
        args.putInt(SHOWN_TOPIC_SIZE, shownTopicSize);
        fragment.setArguments(args);
        return fragment;
    }

    private WaterfullView topicListView;
    private MultiTypeListAdapter adapter = new MultiTypeListAdapter();
    private ArrayList<BaseListItem> topicList = new ArrayList<>();
    private long selectedTopicId;
    /**
     * Written on the background thread in doInBackground and read on the main thread in
     * onPostExecute and the click listener.
     */
    private TopicModel selectedTopic;
    private boolean isEditMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            selectedTopicId = getArguments().getInt(TOPIC_ID);
            isFromEditMenu = getArguments().getBoolean(IS_EDIT);
            // Runs a database lookup on the main thread and dereferences the result, so the topic
            // ID must already exist in TopicDao.
            mSubType = getCurrentSubtype(selectedTopicId);
            titleName = getArguments().getString(TITLE, "");
            selectedTopicSize = getArguments().getInt(SHOWN_TOPIC_SIZE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation and unregistered in onDestroyView, so the receiver
        // only reloads the list while a view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicBookmarkedReceiver,
                                                                         new IntentFilter(
                                                                             "broadcast_bookmark_topic"));
        return inflater.inflate(R.layout.fragment_topic_list_v2, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_topic_list, menu);
        // Kept so a completed load can find the edit item and trigger it when the fragment was
        // opened from the edit menu.
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Guests are sent to log in and the edit state is left untouched.
            if (OpenSnapAuth.isGuest()) {
                LoginLauncher.launch(getActivity());
            } else {
                isEditMode = !isEditMode;
                changeListEditMode();
                ActionBar actionBar = ((OpenSnapSuperActivity) getActivity()).getSupportActionBar();
                if (isEditMode) {
                    try {
                        // The label carries the living city, for example "CityID:12"; any failure
                        // while building or sending it is only logged so the mode switch still
                        // completes.
                        String label = "CityID:" + CityManager.getInstance(getActivity()).getLivingCityId();
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Others", "Location_edit", label);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setIcon(R.drawable.ico_universal_reminder);
                    if (actionBar != null) {
                        actionBar.setTitle(getString(R.string.topic_personalize));
                    }
                } else {
                    item.setIcon(R.drawable.ico_universal_setting);
                    if (actionBar != null) {
                        actionBar.setTitle(titleName);
                    }
                    // Leaving edit mode is what submits the pending bookmark changes.
                    updateBookmarkList();
                }
            }
        }
        // Returns the superclass result even when the edit item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only topic items receive the flag; title and separator items are skipped, and one notify
     * redraws the whole list.
     */
    private void changeListEditMode() {
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof TopicListItemV2) {
                ((TopicListItemV2) adapter.get(i)).isEditMode = isEditMode;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface is allowed; mListener then stays null and
        // spinner calls are skipped.
        if (activity instanceof InteractionListener) {
            mListener = (InteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicListView = (WaterfullView) view.findViewById(R.id.topic_list_fragment_listview);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.topic_updating_bookmark));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (mListener != null) {
            mListener.setShowSpinner(false, false);
        }

        topicListView.setAdapter(adapter);
        // Items built in onPostExecute capture topicOnClickListener; it is assigned below on the
        // main thread before onPostExecute can run there, so the items see the listener.
        refreshTopicListAsyncTask = new RefreshTopicListAsyncTask();
        refreshTopicListAsyncTask.execute();

        topicOnClickListener = new ListItemClickListener<TopicListItemV2>() {
            @Override
            public void onClickListener(final TopicListItemV2 data) {
                // Outside edit mode a click opens the detail screen; inside edit mode it only
                // records a bookmark change.
                if (!isEditMode) {
                    // log analytic in here
                    if (mSubType == TopicModel.SubType.level1) {
                        // enter specific topic type
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.second.level.Source",
                                                                  "Topic.first");
                    } else { // enter Restaurant list screen
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.third.level.Source",
                                                                  "Topic.second");
                    }

                    // go to third level
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    // A null subtype leaves out the level extra.
                    if (mSubType != null) {
                        intent.putExtra("level", mSubType.name());
                    }
                    // Passes the whole parent topic plus the clicked subtopic ID, so the detail
                    // screen can show the clicked entry within its siblings.
                    intent.putExtra("topic_data", selectedTopic);
                    intent.putExtra("selected_id", data.model.id);
                    intent.putExtra("Point", TopicDetailFragment.Point.Normal.ordinal());
                    startActivity(intent);
                } else {
                    // For level2 items the bookmark state lives on their first subtopic, so all
                    // comparisons below use the model getTopicModel returns.
                    TopicModel selectedModel = getTopicModel(data);

                    if (adapter.getDataCount() > 0) {
                        for (int i = 0; i < adapter.getDataCount(); i++) {
                            if (adapter.get(i) instanceof TopicListItemV2) {
                                TopicListItemV2 tempItem = (TopicListItemV2) adapter.get(i);

                                TopicModel tempModel = getTopicModel(tempItem);

                                // Implicitly bookmarked items become real choices on the first
                                // edit click: the clicked one is set unbookmarked, each other one
                                // bookmarked, and all are queued as bookmarked and lose the
                                // implicit flag, so this block does work only once per load.
                                if (tempItem.fakeBookmarked) {
                                    if (tempModel.id == selectedModel.id) {
                                        if (tempItem.model.subtype == TopicModel.SubType.level2) {
                                            tempItem.model.subTopicModel.get(0).isBookmarked = false;
                                        } else {
                                            tempItem.model.isBookmarked = false;
                                        }
                                    } else {
                                        if (tempItem.model.subtype == TopicModel.SubType.level2) {
                                            tempItem.model.subTopicModel.get(0).isBookmarked = true;
                                        } else {
                                            tempItem.model.isBookmarked = true;
                                        }
                                    }
                                    // The clicked item is queued here too; the branch below then
                                    // moves it to the unbookmark list because its model was just
                                    // set to false.
                                    mBookmarkedListItem.add(tempItem);
                                    tempItem.fakeBookmarked = false;
                                }
                            }
                        }
                    }

                    // The clicked item's current isBookmarked decides which pending list it joins,
                    // and it is removed from the opposite list so a toggle back and forth cancels
                    // out.
                    if (selectedModel.isBookmarked) {
                        mBookmarkedListItem.add(data);
                        removeItemFromList(data, mUnBookmarkedListItem);
                    } else {
                        mUnBookmarkedListItem.add(data);
                        removeItemFromList(data, mBookmarkedListItem);
                    }
                }
            }
        };
    }

    private void updateBookmarkList() {
        // With nothing pending, leaving edit mode simply closes the screen without a server call.
        if (mBookmarkedListItem.size() == 0 && mUnBookmarkedListItem.size() == 0) {
            getActivity().finish();
        } else {
            // The dialog is not cancelable and is dismissed only by the success or failure
            // callback, blocking input during the request.
            progressDialog.show();

            ArrayList<Integer> bookmarkedIds = new ArrayList<>();
            ArrayList<Integer> unBookmarkedIds = new ArrayList<>();

            // Level2 items contribute the ID of their first subtopic, via getTopicModel.
            getIdsFromList(bookmarkedIds, mBookmarkedListItem);
            getIdsFromList(unBookmarkedIds, mUnBookmarkedListItem);

            SnapApiClient.getInstance().updateBookmarks(getActivity(), bookmarkedIds, unBookmarkedIds,
                                                        ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic,
                                                        new ApiCallback<BookmarksUpdateApiModel>() {
                @Override
                public void onSuccess(final int statusCode, final int cacheStatus, final byte[] rawData,
                                      final BookmarksUpdateApiModel data) {
                    // The reply can arrive after the fragment has detached; without this check the
                    // DAO and broadcast calls would run without an activity.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.d("RR", data.toAdds.toString() + data.toRemoves.toString());

                    TopicDao topicDao = TopicDao.getInstance(getActivity());
                    // toAdds and toRemoves map string topic IDs to flags; only entries flagged
                    // true are written, and an ID that fails to parse or save is skipped so the
                    // rest still apply.
                    for (String id : data.toAdds.keySet()) {
                        if (data.toAdds.get(id)) {
                            try {
                                // try to save added topic
                                topicDao.setFollowed(Integer.parseInt(id), true);
                            } catch (Exception e) {
                                // skip topics that cannot be saved
                            }
                        }
                    }

                    for (String id : data.toRemoves.keySet()) {
                        if (data.toRemoves.get(id)) {
                            try {
                                // try to save removed topic
                                topicDao.setFollowed(Integer.parseInt(id), false);
                            } catch (Exception e) {
                                // skip topics that cannot be saved
                            }
                        }
                    }

                    // notify that the topic bookmarks changed
                    Intent intent = new Intent("broadcast_bookmark_topic");
                    // This reaches topicBookmarkedReceiver in any fragment whose view is alive,
                    // including this one, which reloads its list.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                    progressDialog.dismiss();
                    getActivity().finish();
                }

                @Override
                public void onFailure(final int statusCode, final int cacheStatus, final Exception e,
                                      final BookmarksUpdateApiModel data) {
                    // On failure only the dialog closes; the pending lists are kept and edit mode
                    // stays off, so the user can enter and leave edit mode again to resend.
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Level2 items stand for their first subtopic, so their subTopicModel must hold at least one
     * entry; other subtypes use the item's own model.
     */
    private TopicModel getTopicModel(TopicListItemV2 item) {
        return item.model.subtype == TopicModel.SubType.level2 ? item.model.subTopicModel.get(0) : item.model;
    }

    private void getIdsFromList(List<Integer> list, ArrayList<TopicListItemV2> fromList) {
        for (TopicListItemV2 item : fromList) {
            TopicModel model = getTopicModel(item);
            // Topic IDs are narrowed from long to int for the API call.
            list.add((int) model.id);
        }
    }

    /**
     * Compares by reference over a copy and then removes one occurrence, so an item added to the
     * list twice keeps one copy after a single removal.
     */
    private void removeItemFromList(TopicListItemV2 toRemove, ArrayList<TopicListItemV2> removeFromList) {
        ArrayList<TopicListItemV2> tempList = new ArrayList<>(removeFromList);
        for (TopicListItemV2 temp : tempList) {
            if (temp == toRemove) {
                removeFromList.remove(toRemove);
                break;
            }
        }
    }

    ListItemClickListener<TopicListItemV2> topicOnClickListener;
    private BroadcastReceiver topicBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The previous task is only dereferenced, not cancelled; a fresh task reloads the list
            // from the database.
            if (refreshTopicListAsyncTask != null) {
                refreshTopicListAsyncTask = null;
            }
            refreshTopicListAsyncTask = new RefreshTopicListAsyncTask();
            refreshTopicListAsyncTask.execute();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackEvent(getActivity(), ".Location.ViewAll");
    }

    /**
     * Loads the topic and its direct children in two DAO calls and resolves the subtype lazily if
     * onCreate could not set it.
     */
    private TopicModel populateTopicFromDB(long id) {
        TopicDao topicDao = TopicDao.getInstance(getActivity());
        TopicModel model = topicDao.getTopicById(id);
        // Replaces whatever subtopics the DAO returned on the model with the list from getTopics.
        model.subTopicModel = getTopicListFromDB(id);

        if (mSubType == null) {
            mSubType = getCurrentSubtype(selectedTopicId);
            AnalyticsTracker.getInstance().trackEvent(getActivity(), ".Location.ViewAll");
        }
        return model;
    }

    /**
     * Loads the topic tree off the main thread, then rebuilds the sectioned list and refreshes the
     * adapter on the main thread.
     */
    class RefreshTopicListAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // getActivity is called on the background thread; a detached fragment is caught only
            // later, in onPostExecute.
            selectedTopic =
                TopicDao.getInstance(getActivity()).getTopicWithAllSubTopics(selectedTopicId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity() == null) {
                return;
            }
            // When the topic is missing, topicList keeps its previous contents and the adapter
            // below is refilled with them.
            if (selectedTopic != null) {
                topicList.clear();
                // get children of the topic

                ArrayList<TopicListItemV2> bookmarkedItems = new ArrayList<>();
                ArrayList<TopicListItemV2> popularItems = new ArrayList<>();
                ArrayList<TopicListItemV2> otherItems = new ArrayList<>();
                for (int i = 0;i < selectedTopic.subTopicModel.size();i++) {
                    final TopicModel topicModel = selectedTopic.subTopicModel.get(i);

                    // Only level2 subtopics with a bookmarked first child go to the bookmarked
                    // section; a level2 subtopic with no children falls through to the priority
                    // check.
                    if ( topicModel.subtype == TopicModel.SubType.level2 && topicModel.subTopicModel.size() > 0 &&
                        topicModel.subTopicModel.get(0).isBookmarked) {
                        bookmarkedItems.add(new TopicListItemV2(getActivity(), topicModel, topicOnClickListener));
                    } else if (topicModel.priority == 2) {
                        // Priority 2 marks a subtopic as popular; every other value goes to other.
                        popularItems.add(new TopicListItemV2(getActivity(), topicModel, topicOnClickListener));
                    } else {
                        otherItems.add(new TopicListItemV2(getActivity(), topicModel, topicOnClickListener));
                    }
                }

                // if has bookmark , follow order show bookmark , popular , other
                // if not have bookmark , follow order show populacr , other
                if (bookmarkedItems.size() > 0) {
                    // With bookmarks the layout is title, bookmarked items, separator, then one
                    // "other location" title over popular and other items together, added only
                    // when either group is non-empty.
                    topicList.add(new TopicTitleListItem(getString(R.string.bookmarked)));
                    topicList.addAll(bookmarkedItems);

                    topicList.add(new TopicSeparatorListItem());

                    if (otherItems.size() > 0 || popularItems.size() > 0) {
                        topicList.add(new TopicTitleListItem(getString(R.string.topic_list_title_other_locaiton)));
                    }
                    topicList.addAll(popularItems);
                    topicList.addAll(otherItems);
                } else {// no bookmark
                    // Without bookmarks popular and other each get their own title, with a
                    // separator between them only when both exist.
                    boolean hasPopular = false;
                    // if have popular show popular
                    if (popularItems.size() > 0) {
                        topicList.add(new TopicTitleListItem(getString(R.string.topic_list_title_popular)));
                        topicList.addAll(popularItems);
                        hasPopular = true;
                    }

                    // if have other, show other
                    if (otherItems.size() > 0) {
                        if(hasPopular){
                            topicList.add(new TopicSeparatorListItem());
                        }
                        topicList.add(new TopicTitleListItem(getString(R.string.topic_list_title_other_locaiton)));
                        topicList.addAll(otherItems);
                    }
                }

                int displayCount = 0;

                // Uses the caller's count when it is non-zero and no larger than DISPLAY_ITEM,
                // otherwise DISPLAY_ITEM; passing 3 when DISPLAY_ITEM is at least 3 marks three
                // subtopics, and passing 0 marks DISPLAY_ITEM of them.
                if(selectedTopicSize != 0 &&
                   selectedTopicSize <= HomeBrowseLocationTopicListitem.DISPLAY_ITEM){

                    displayCount = selectedTopicSize;
                } else {
                    displayCount = HomeBrowseLocationTopicListitem.DISPLAY_ITEM;
                }

                // mark the first shown topics as bookmarked
                if(bookmarkedItems.size() == 0){
                    // With no real bookmarks, the first displayCount subtopics in database order,
                    // not list order, are flagged as implicitly bookmarked so edit mode starts
                    // from the topics the caller showed.
                    for (int i = 0;i < displayCount && i < selectedTopic.subTopicModel.size();i++) {
                        final TopicModel topicModel = selectedTopic.subTopicModel.get(i);

                        // Items are matched by their own model ID and only the first match is
                        // flagged.
                        for(BaseListItem baseItem : topicList){
                            if(baseItem instanceof TopicListItemV2){
                                TopicListItemV2 tempItem = (TopicListItemV2)baseItem;
                                if(topicModel.id == tempItem.model.id){
                                    tempItem.fakeBookmarked = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The adapter is cleared and refilled on every load, even when the topic was not
            // found.
            adapter.setLoading(null);
            adapter.clear();
            adapter.addAll(topicList);
            topicListView.notifyDataSetChanged();

            // Runs after every completed load, including reloads triggered by the broadcast, and
            // each call flips isEditMode; it is skipped when the options menu has not been created
            // yet.
            if(isFromEditMenu){
                if(mMenu != null){
                    onOptionsItemSelected(mMenu.findItem(R.id.action_edit));
                }
            }
        }
    }

    /**
     * Returns the direct child topics of the given ID as stored in TopicDao.
     */
    private ArrayList<TopicModel> getTopicListFromDB(long topicId) {
        TopicDao topicDao = TopicDao.getInstance(getActivity());
        return topicDao.getTopics(topicId);
    }

    /**
     * Throws if no topic with this ID is stored, since the lookup result is dereferenced directly.
     */
    private TopicModel.SubType getCurrentSubtype(long topicId) {
        TopicDao topicDao = TopicDao.getInstance(getActivity());
        return topicDao.getTopicById(topicId).subtype;
    }
}
