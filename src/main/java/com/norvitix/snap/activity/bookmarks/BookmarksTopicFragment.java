/*
 * Shows one user's bookmarked topics as a list, with an optional collapsing header row when it
 * sits inside the profile screen and an optional combined "editor's pick" entry at the top.
 * doDownload fetches the topics, from the server by user id or, for a guest's own bookmarks, by
 * ids gathered from two local stores, and fillDataToList turns the reply into list rows.
 * updateToEditMode switches the rows into a checkable state, and removeSelectedItem deletes the
 * checked rows at once. It then syncs the server, or the guest's local store, and reports counts
 * to the host's listener, putting rows back if the server call fails. A local broadcast receiver,
 * registered in onCreateView and unregistered in onDestroyView, keeps rows in step with bookmark
 * changes made elsewhere.
 */
package com.norvitix.snap.activity.bookmarks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.editorPick.EditorPickActivity;
import com.norvitix.snap.activity.editorPick.EditorPickListFragment;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.topic.TopicListItem;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.OpenSnapAuth;
import unnamed.ServerConfig;
import unnamed.SnapApiClient;
import unnamed.TopicDao;
import unnamed.UserPrefs;

public class BookmarksTopicFragment extends OpenSnapRecyclerViewFragment
        implements HeaderImageEffectClient {

    /**
     * Optional host callback; it stays null when the attached activity does not implement
     * OnFragmentInteractionListener, so every use is null-checked.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Last topic list received, handed whole to the editor's pick screens when that entry is
     * tapped.
     */
    private TopicListApiModel mTopicsData;
    private String ssoUserId;
    public boolean isEditMode = false;
    /**
     * Accumulates every row built by fillDataToList across pages; later edits to the adapter do
     * not remove rows from it.
     */
    ArrayList<TopicListItem> listItems = new ArrayList<>();
    private ListItemClickListener<TopicListItem> topicOnClickListener;
    private ListItemClickListener<TopicListItem> itemCheckListener;
    /**
     * Number of rows checked in edit mode; it is reset on each mode toggle and drives the action
     * bar title.
     */
    private int itemCheckedCount;
    TopicListItem editorPickItem;
    private ListItemClickListener<TopicListItem> editorPickClickListener;
    private ProfileFragment mHeaderEffectHost;
    public HeaderImageEffectItem headerItem;
    /**
     * Placeholder parent with an empty name that collects every topic model loaded by
     * fillDataToList and updateEditorPickList.
     */
    private TopicModel mFakeParentTopic;

    public static BookmarksTopicFragment newInstance(String ssoUserId) {
        BookmarksTopicFragment fragment = new BookmarksTopicFragment();
        Bundle args = new Bundle();
        args.putString("sso_user_id", ssoUserId);
        fragment.setArguments(args);
        return fragment;
    }

    public BookmarksTopicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The first successful load must not advance the page counter; fillDataToList sets this to
        // true after it runs.
        setNeedAdd(false);
        if (getArguments() != null) {
            // Without arguments the list falls back to the signed-in user's own bookmarks.
            ssoUserId = getArguments().getString("sso_user_id");
        } else {
            ssoUserId = UserPrefs.getSsoUserId();
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.profile_fragment_container);
        // Shown inside the profile screen: add the collapsing header placeholder
        if (f instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) f;
            // Added before any topic rows so the header occupies adapter position 0.
            headerItem = new HeaderImageEffectItem(mWaterfullView, getResources().getDimensionPixelSize(R.dimen.header_image_effect_height));
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);

        }
        // Paired with the unregister call in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicBookmarkedReceiver, new IntentFilter("broadcast_bookmark_topic"));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the download requests that doDownload tags with this class; callbacks still
        // guard against a detached activity.
        SnapApiClient.getInstance().cancel(BookmarksTopicFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header scroll effect is wired only when onCreateView found a ProfileFragment host.
        if (mHeaderEffectHost != null)
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem
                    .createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));

        // Listeners are created here, so rows built by fillDataToList must come after this point
        // or they would hold null listeners.
        editorPickClickListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem topicListItem) {
                // Taps are ignored in edit mode; the analytics label is "Self" when the listed
                // user is the signed-in user and "Others" otherwise.
                if (!isEditMode) {
                    if (TextUtils.equals(ssoUserId, UserPrefs.getSsoUserId()))
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Editor.Pick", "sr: Self");
                    else
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark", "Editor.Pick", "sr: Others");
                    // Inside BookmarksActivity the pick list is layered over the container with a
                    // fade and pushed on the back stack, so Back returns here; any other host gets
                    // a separate activity instead.
                    if (getActivity() instanceof BookmarksActivity) {
                        ((BookmarksActivity) getActivity()).isEditorPickListing = true;
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.view_fade_in, 0, 0, R.anim.view_fade_out)
                                .add(R.id.container, EditorPickListFragment.newInstance(mTopicsData, true, TextUtils.equals(ssoUserId, UserPrefs.getSsoUserId()), false, ""), "EditorPickListFragment")
                                .addToBackStack((String) null).commit();
                    } else {
                        Intent intent = new Intent(getActivity(), EditorPickActivity.class);
                        intent.putExtra("bookmarked_editor_pick", mTopicsData);
                        intent.putExtra("isSelf", TextUtils.equals(ssoUserId, UserPrefs.getSsoUserId()));
                        startActivity(intent);
                    }
                }
            }
        };
        topicOnClickListener = new ListItemClickListener<TopicListItem>() {

            @Override
            public void onClickListener(TopicListItem item) {
                if (!isEditMode) {
                    if (TextUtils.equals(ssoUserId, UserPrefs.getSsoUserId()))
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.third.level.Source", "Bookmark", "sr: Self");
                    else
                        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.third.level.Source", "Bookmark", "sr: Others");
                    // Passes the tapped model along with its id, short URLs and city, plus the
                    // bookmark entry point as an int ordinal.
                    Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                    intent.putExtra("topic_data", item.model);
                    intent.putExtra("selected_id", item.model.id);
                    intent.putExtra("shortUrlsDish", item.model.seoUrlDish);
                    intent.putExtra("shortUrlsRestaurant", item.model.seoUrlRestaurant);
                    intent.putExtra("Point", TopicDetailFragment.Point.Bookmark.ordinal());
                    intent.putExtra("cityId", item.model.cityId);
                    startActivity(intent);
                }
            }
        };
        itemCheckListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem item) {
                // Relies on the row having already flipped isChecked before calling back, so the
                // count goes up on check and down on uncheck.
                if (!isEditMode) return;
                if (item.isChecked)
                    itemCheckedCount++;
                else
                    itemCheckedCount--;

                ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(
                        getString(com.norvitix.snap.R.string.bookmarks_selected_title) + " " + itemCheckedCount
                );
            }
        };
        mFakeParentTopic = new TopicModel();
        mFakeParentTopic.name = "";
    }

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

    @Override
    public void doDownload() {
        // Returns early only when both the user id and the activity are missing.
        if (ssoUserId == null && getActivity() == null)
            return;
        // Guest viewing own bookmarks: build the id list from locally stored bookmarks
        if (OpenSnapAuth.isGuest() && TextUtils.equals(ssoUserId, UserPrefs.getSsoUserId())) {
            // A guest's bookmarks are read from two local stores and their ids are merged into one
            // comma-separated list.
            HashMap<Long, Boolean> map = BookmarkManager.getInstance().getBookmarkMap();
            HashMap<Long, Boolean> map1 = TopicDao.getInstance(getActivity()).getBookmarks();
            int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
            if (map1.size() > 0 || map.size() > 0) {
                String ids = "";
                for (Long key : map1.keySet())
                    ids = ids + key + ",";
                if (map != null && map.size() > 0) {
                    for (Long key : map.keySet())
                        ids = ids + key + ",";
                }
                // Drops the trailing comma, so "12,34," becomes "12,34".
                String realIds = ids.substring(0, ids.length() - 1);
                SnapApiClient.getInstance().getGuestBookmarkedTopics(getActivity(), realIds, cityId, BookmarksTopicFragment.class, new ApiCallback<TopicListApiModel>() {
                    @Override
                    public void onSuccess(int statusCode, int responseStatus, byte[] body, TopicListApiModel data) {
                        if (getActivity() == null) {
                            return;
                        }
                        fillDataToList(data);
                    }

                    @Override
                    public void onFailure(int statusCode, int responseStatus, Exception error, TopicListApiModel data) {
                        if (getActivity() == null) {
                            return;
                        }
                        // On failure the loading row stays and offers a retry button.
                        mAdapter.setLoading(mLoadMoreItem);
                        mLoadMoreItem.showRetryButton();
                        mWaterfullView.notifyDataSetChanged();
                    }
                });
            } else {
                // With no stored ids at all, the empty view is shown without any request.
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_TOPIC, 0, false, -1, com.norvitix.snap.R.string.no_result_bm_topic);
                mAdapter.setLoading(null);
                mWaterfullView.notifyDataSetChanged();
            }
        } else {
            // Signed-in users and other users' lists are fetched by user id in the current
            // language.
            String lang = LanguageManager.getInstance(getActivity()).getLanguage().getLangCode();
            SnapApiClient.getInstance().getBookmarkedTrendingTopics(getActivity(), ssoUserId, lang, BookmarksTopicFragment.class, new ApiCallback<TopicListApiModel>() {
                @Override
                public void onSuccess(int statusCode, int responseStatus, byte[] body, TopicListApiModel data) {
                    if (getActivity() == null) {
                        return;
                    }
                    fillDataToList(data);
                }

                @Override
                public void onFailure(int statusCode, int responseStatus, Exception error, TopicListApiModel data) {
                    if (getActivity() == null) {
                        return;
                    }
                    mAdapter.setLoading(mLoadMoreItem);
                    mLoadMoreItem.showRetryButton();
                    mWaterfullView.notifyDataSetChanged();
                }
            });
        }
    }

    private void fillDataToList(TopicListApiModel data) {
        // A reply counts as non-empty when it has either topics or editor's picks.
        if (data != null && (data.topics.size() > 0 || data.editorPicks.size() > 0)) {
            mTopicsData = data;
            ArrayList items = new ArrayList<>();
            if (data.editorPicks.size() > 0) {
                TopicModel model = new TopicModel();
                // A saved cover URL and title override the defaults; with none saved the first
                // pick's cover and the string resource are used.
                SharedPreferences preferences = getActivity().getSharedPreferences("editor_cover", Context.MODE_PRIVATE);
                String coverUrl = preferences.getString("url", null);
                String title = preferences.getString("title", null);
                if (coverUrl == null)
                    coverUrl = data.editorPicks.get(0).coverUrl;
                if (title == null)
                    title = getString(com.norvitix.snap.R.string.topic_editor_pick_title);
                // With the title "Picks" and four picks, the entry reads "Picks (4)".
                model.name = title + " (" + data.editorPicks.size() + ")";
                model.coverUrl = coverUrl;
                editorPickItem = new TopicListItem(getActivity(), model, editorPickClickListener, null, false);
                editorPickItem.isEditorPick = true;
                items.add(editorPickItem);
            }
            for (TopicModel model : data.topics) {
                // For guests the bookmark flag comes from the local store rather than the server
                // reply.
                if (OpenSnapAuth.isGuest())
                    model.isBookmarked = TopicDao.getInstance(getActivity()).isBookmarked(model.id);
                items.add(new TopicListItem(getActivity(), model, topicOnClickListener, itemCheckListener, false));
                mFakeParentTopic.subTopicModel.add(model);
            }
            listItems.addAll(items);
            mAdapter.addAll(items);
            // False on the first load, so only later pages advance the page counter and notify the
            // paging listener.
            if (isNeedAdd()) {
                addPage();
                if (mPagingInteractionListener != null)
                    mPagingInteractionListener.newPage();
            }
            setNeedAdd(true);

        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.profile_fragment_container);
            if (f instanceof ProfileFragment) {
                // In the profile screen the empty view is offset by the header height and the
                // header row is put back at position 0.
                mHeaderEffectHost.setHeaderHeight(mHeaderEffectHost.getHeaderHeight());
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_TOPIC, mHeaderEffectHost.getHeaderHeight(),
                        false, -1, com.norvitix.snap.R.string.no_result_common_sorry_no_result);
                mAdapter.add(0, headerItem);
            } else {
                mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_TOPIC, 0, false, -1, com.norvitix.snap.R.string.no_result_bm_topic);
            }
        }
        // Whatever the outcome, the loading row is removed once the reply has been handled.
        mAdapter.setLoading(null);
        mWaterfullView.notifyDataSetChanged();
    }

    /**
     * Each call flips edit mode on or off, clears every check mark and restarts the checked count
     * at zero.
     */
    public void updateToEditMode() {
        int editorPickItemRemovedPos = -1;
        isEditMode = !isEditMode;
        itemCheckedCount = 0;
        if (mAdapter != null && mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof TopicListItem) {
                    TopicListItem item = (TopicListItem) mAdapter.get(i);

                    item.isEditMode = isEditMode;
                    item.isChecked = false;
                    // Records where the editor's pick row sits so it can be taken out while
                    // editing.
                    if (item.isEditorPick)
                        editorPickItemRemovedPos = i;
                }
            }
        }
        // The editor's pick entry is hidden while editing and restored afterwards
        if (isEditMode && editorPickItemRemovedPos >= 0) {
            // Entering edit mode removes the editor's pick row, since it carries no check
            // listener.
            mAdapter.remove(editorPickItemRemovedPos);
        } else if (editorPickItem != null) {
            // Leaving edit mode puts the editor's pick row back at position 0 with its flags
            // cleared.
            editorPickItem.isEditMode = false;
            editorPickItem.isChecked = false;
            mAdapter.add(0, editorPickItem);
        }

        mWaterfullView.notifyDataSetChanged();
        if (!isEditMode) {
            // After leaving edit mode the list may have been emptied by removals, so the empty
            // view is checked.
            checkAndSetEmtyView();
        }
    }

    public void removeSelectedItem() {
        final List<Integer> selectedIds = new ArrayList<>();
        List<Long> noSelectedIds = new ArrayList<>();
        final List<TopicListItem> removedItems = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof TopicListItem) {
                TopicListItem item = (TopicListItem) mAdapter.get(i);
                // Checked rows are collected for removal with their ids narrowed to int for the
                // update call; every other row's id is kept for the guest branch.
                if (item.isChecked) {
                    removedItems.add(item);
                    selectedIds.add((int) item.model.id);
                    // Each removed row lowers the count, so three checked rows bring the title
                    // back to zero.
                    itemCheckedCount--;
                } else {
                    noSelectedIds.add(item.model.id);
                }
            }
        }
        // Rows disappear before the server answers; the failure handler restores them.
        mAdapter.removeAll(new ArrayList<ListItem>(removedItems));

        mWaterfullView.notifyDataSetChanged();
        ((BookmarksActivity) getActivity()).getSupportActionBar().setTitle(getString(com.norvitix.snap.R.string.bookmarks_selected_title) + " " + itemCheckedCount);

        if (mListener != null) {
            // The host is told about the decrease at once, with the number of rows removed.
            mListener.onTopicItemUpdated(selectedIds.size(), true);
        }
        if (!OpenSnapAuth.isGuest()) {
            // Signed-in users remove the bookmarks on the server and, on success, clear the local
            // followed flag for each id.
            SnapApiClient.getInstance().updateBookmarks(getActivity(), null, selectedIds, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic, new ApiCallback<BookmarksUpdateApiModel>() {
                @Override
                public void onSuccess(int statusCode, int responseStatus, byte[] body, BookmarksUpdateApiModel data) {
                    if (getActivity() == null) {
                        return;
                    }
                    for (Integer id : selectedIds)
                        TopicDao.getInstance(getActivity().getApplicationContext()).setFollowed(id, false);
                    Intent intent = new Intent("broadcast_bookmark_topic");
                    // This broadcast carries no extras, so receivers read id -1 and bookmarked
                    // false; this fragment's own receiver then matches no row and only rechecks
                    // the empty view.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }

                @Override
                public void onFailure(int statusCode, int responseStatus, Exception error, BookmarksUpdateApiModel data) {

                    if (getActivity() == null) {
                        return;
                    }
                    // The server kept these bookmarks, so the removed rows are put back.
                    for (TopicListItem item : removedItems) {
                        item.isChecked = false;
                        item.isEditMode = isEditMode;
                    }
                    // Restored rows are appended at the end of the list, not at their former
                    // positions.
                    mAdapter.addAll(new ArrayList<ListItem>(removedItems));
                    mWaterfullView.notifyDataSetChanged();
                    if (mListener != null)
                        mListener.onTopicItemUpdated(selectedIds.size(), false);
                }
            });
        } else {
            // Guests keep only the unselected topics in the local bookmark store
            HashMap<Long, Boolean> map = new HashMap<>();
            for (Long id : noSelectedIds)
                map.put(id, true);
            // The local store is replaced by the unselected ids and then saved.
            TopicDao.getInstance(getActivity()).setBookmarks(map);
            TopicDao.getInstance(getActivity()).saveBookmarks(getActivity());
        }
    }

    private BroadcastReceiver topicBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras give id -1 and bookmarked false.
            long topicId = intent.getLongExtra("id", -1);
            boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);

            if (mAdapter != null && mAdapter.getDataCount() > 0)
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem item = mAdapter.get(i);
                    if (item instanceof TopicListItem) {
                        TopicListItem topicListItem = (TopicListItem) item;
                        if (topicListItem.model != null && topicListItem.model.id == topicId)
                            if (!isBookmarked) {
                                mAdapter.remove(i);
                                mAdapter.notifyDataSetChanged();
                                if (mListener != null)
                                    mListener.onTopicItemUpdated(1, true);
                            } else {
                                topicListItem.model.isBookmarked = true;
                                mAdapter.notifyItemChanged(i);
                            }
                    }
                }

            // Runs after every broadcast so that removing the last row shows the empty view.
            checkAndSetEmtyView();
        }
    };

    /**
     * Replaces the whole list from new data, including the header row, which clear removes and
     * nothing here re-adds.
     */
    public void updateEditorPickList(TopicListApiModel data) {
        mTopicsData = data;
        mAdapter.clear();
        ArrayList<ListItem> items = new ArrayList<>();
        if (data.editorPicks.size() > 0) {
            TopicModel model = new TopicModel();
            SharedPreferences preferences = getActivity().getSharedPreferences("editor_cover", Context.MODE_PRIVATE);
            // The title falls back to "Editor's Pick", and the cover always comes from the first
            // pick rather than a saved URL.
            String title = preferences.getString("title", "Editor's Pick");
            model.name = title + " (" + data.editorPicks.size() + ")";
            model.coverUrl = data.editorPicks.get(0).coverUrl;
            // The existing entry is reused so it keeps its click listener and editor's pick flag;
            // only its model is swapped.
            if (editorPickItem != null) {
                editorPickItem.model = model;
            } else {
                editorPickItem = new TopicListItem(getActivity(), model, editorPickClickListener, null, false);
                editorPickItem.isEditorPick = true;
            }
            items.add(editorPickItem);
        } else {
            // With no picks the entry is dropped, so leaving edit mode will not re-add it.
            editorPickItem = null;
        }
        for (TopicModel model : data.topics) {
            // Every topic in this data is treated as bookmarked.
            model.isBookmarked = true;
            items.add(new TopicListItem(getActivity(), model, topicOnClickListener, itemCheckListener, false));
            mFakeParentTopic.subTopicModel.add(model);
        }

        mAdapter.addAll(items);
        mWaterfullView.notifyDataSetChanged();
        checkAndSetEmtyView();
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the list's first child view, which is the header row when the profile header is
        // shown.
        return mWaterfullView.getChildAt(0);
    }

    public interface OnFragmentInteractionListener {
        /**
         * The first argument is the number of topics affected and the second tells whether the
         * host's count should go down or up.
         */
        public void onTopicItemUpdated(int unreadCount, boolean isDecrease);
    }

    private void checkAndSetEmtyView() {
        // Only a fully empty adapter triggers the empty view, shown without any header offset.
        if (mAdapter != null && mAdapter.getDataCount()==0) {
            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_TOPIC, 0, false, -1, com.norvitix.snap.R.string.no_result_bm_topic);
            mAdapter.setLoading(null);
            mWaterfullView.notifyDataSetChanged();
        }
    }
}
