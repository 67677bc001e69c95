/*
 * Shows the child topics of one topic, read from TopicDao, in a WaterfullView through a
 * MultiTypeListAdapter, and lets the host switch between all children and only bookmarked ones.
 * onCreate takes the topic id from the arguments and resolves its subtype. onViewCreated installs
 * a loading row and starts a background load, whose result fills topicList and the adapter, asks
 * the host to show the spinner and may show a coachmark. Bookmark changes made elsewhere arrive as
 * local broadcasts while the view exists and update the row models in place. Clicking a row opens
 * TopicDetailActivity.
 */
package com.norvitix.snap.activity.topic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.TopicModel.SubType;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.DeviceUtils;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.MultiTypeListAdapter;
import unnamed.TopicDao;
import unnamed.ViewAnimations;

public class TopicListFragment extends OpenSnapSuperFragment {
    private TopicModel selectedTopic;
    private long selectedTopicId;
    private boolean isShowBookmarkFilter;
    private InteractionListener mListener;
    private TopicModel.SubType mSubType;
    private WaterfullView topicListView;
    private MultiTypeListAdapter adapter;

    private ArrayList<TopicListItem> topicList;

    /**
     * A row matches the broadcast id either by its own id or, for a level2 row with children, by
     * its first child's id; the flag is changed in place and only that row is redrawn. For
     * example, a broadcast with id 42 and bookmarked true marks the row whose model id is 42.
     */
    private BroadcastReceiver topicBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id extra becomes -1.
            long id = intent.getLongExtra("id", -1);
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);

            if (adapter != null && adapter.getDataCount() > 0) {
                for (int i = 0; i < adapter.getDataCount(); i++) {
                    ListItem baseModel = adapter.get(i);
                    if (baseModel instanceof TopicListItem && ((TopicListItem) baseModel).model != null) {
                        TopicModel bookmarkModel = ((TopicListItem) baseModel).model;
                        if (bookmarkModel.id == id) {
                            bookmarkModel.isBookmarked = bookmarked;
                            adapter.notifyItemChanged(i);
                        } else if (bookmarkModel.subtype == SubType.level2 && bookmarkModel.subTopicModel.size() > 0) {
                            if (bookmarkModel.subTopicModel.get(0).id == id) {
                                bookmarkModel.subTopicModel.get(0).isBookmarked = bookmarked;
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * Assigned at the end of onViewCreated, after the load task starts; the rows built in
     * onPostExecute read it later on the main thread, by which time it is set.
     */
    ListItemClickListener<TopicListItem> topicOnClickListener;

    public interface InteractionListener {
        void setShowSpinner(boolean b, boolean isShowBookmarkFilter);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param topicId Topic ID.
     * @return A new instance of fragment TopicListFragment.
     */
    public static TopicListFragment newInstance(int topicId) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle args = new Bundle();
        args.putInt("topic_id", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter and the list belong to the fragment instance, so they outlive view recreation.
     */
    public TopicListFragment() {
        adapter = new MultiTypeListAdapter();
        topicList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, selectedTopicId stays 0 and mSubType stays null until
        // populateTopicFromDB resolves it.
        if (getArguments() != null) {
            selectedTopicId = getArguments().getInt("topic_id");
            mSubType = getCurrentSubtype(selectedTopicId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so updates arrive only while the list
        // view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicBookmarkedReceiver, new IntentFilter("broadcast_bookmark_topic"));
        return inflater.inflate(R.layout.fragment_topic_list, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mListener is set only when the host implements the interface; otherwise every spinner
        // call below is skipped.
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

        topicListView = (WaterfullView) view.findViewById(R.id.lv_topic);

        if (mListener != null) {
            // The spinner stays hidden until data has loaded.
            mListener.setShowSpinner(false, false);
        }

        // Setup adapter
        OpenSnapLoadMoreListItem loadMoreItem = new OpenSnapLoadMoreListItem() {

            @Override
            protected void onLoading(OpenSnapLoadMoreListItem listItem) {

            }

            @Override
            protected void onRetryPressed(OpenSnapLoadMoreListItem listItem) {

            }
        };
        // The loading row is a placeholder with empty callbacks; onPostExecute removes it with
        // setLoading(null).
        adapter.setLoading(loadMoreItem);
        topicListView.setAdapter(adapter);

        // Populate topic data
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                selectedTopic = populateTopicFromDB(selectedTopicId);
                isShowBookmarkFilter = isShowBookmarkFilter(selectedTopicId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Activity activity = getActivity();
                // The fragment may have detached during the load; in that case nothing is updated.
                if (activity == null) { return; }

                topicList.clear();
                if (selectedTopic != null) {
                    // Each child topic becomes one row sharing the same click listener.
                    for (int i = 0; i < selectedTopic.subTopicModel.size(); i++) {
                        topicList.add(new TopicListItem(getActivity(), selectedTopic.subTopicModel.get(i), topicOnClickListener));
                    }
                }

                adapter.setLoading(null);
                adapter.clear();
                adapter.addAll(topicList);
                topicListView.notifyDataSetChanged();

                if (mListener != null && adapter.getDataCount() > 0) {
                    SharedPreferences pref = getActivity().getSharedPreferences("topic_showBookmark", Context.MODE_PRIVATE);
                    int pos = pref.getInt("isShowBookmarkFilterPos", 0);

                    // The bookmarked view is requested only if the topic allows the filter, the
                    // saved position is 1 and at least one row is bookmarked. For example, with
                    // the filter allowed and saved position 1 but no bookmarks, it passes false.
                    boolean isShowBookmarkFilter = TopicListFragment.this.isShowBookmarkFilter && (pos == 1);
                    mListener.setShowSpinner(true, isShowBookmarkFilter && hasBookmarkedInList());
                }


                // Shown only while CoachmarkManager reports no coachmark displayed under this
                // class name.
                if (getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), TopicListFragment.class.getName())) {
                    ArrayList<CoachmarkBubble> data = new ArrayList<>();
                    // The x position sits 33 dp from the right edge. For example, at a width of
                    // 1080 px and density 3, x = 1080 - 99 = 981.
                    int left = DeviceUtils.getScreenWidth(getActivity()) - ViewAnimations.dpToPx(getResources(), 33);


                    TypedValue typedValue = new TypedValue();
                    int actionBarHeight = 0;
                    // The y position is the action bar height plus 80 dp; if the attribute does
                    // not resolve, y stays 0.
                    if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                        actionBarHeight = actionBarHeight + ViewAnimations.dpToPx(getResources(), 80);
                    }


                    data.add(new CoachmarkBubble(left, actionBarHeight, getResources().getString(R.string.coach_mark_bookmark_topic)));
                    CoachmarkManager.displayCoachmark(getActivity(), data, TopicListFragment.class.getName());
                }
            }
        }.execute();

        topicOnClickListener = new ListItemClickListener<TopicListItem>() {
            @Override
            public void onClickListener(TopicListItem item) {
                // Any subtype other than level1, null included, is tracked as a third-level
                // source.
                if (mSubType == SubType.level1) {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.second.level.Source", "Topic.first");
                } else {
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.third.level.Source", "Topic.second");
                }

                Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                // The level extra is left out when the subtype is unknown.
                if (mSubType != null) {
                    intent.putExtra("level", mSubType.name());
                }
                // The whole parent topic is passed along with the clicked child's id.
                intent.putExtra("topic_data", selectedTopic);
                intent.putExtra("selected_id", item.model.id);
                intent.putExtra("Point", TopicDetailFragment.Point.Normal.ordinal());

                startActivity(intent);
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only level1 and level2 screens are tracked; with a null subtype, populateTopicFromDB
        // tracks the screen once it is resolved.
        if (mSubType == SubType.level1) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".TopicLv1." + selectedTopicId);
        } else if (mSubType == SubType.level2) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".TopicLv2." + selectedTopicId);
        }
    }

    /**
     * Position 0 shows every row and position 1 only bookmarked rows; other positions change
     * nothing. The choice is saved only when the topic allows the bookmark filter, and
     * onPostExecute reads it back on the next load.
     */
    public void onSpinnerChanged(int selectedPosition) {
        if (isShowBookmarkFilter) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("topic_showBookmark", Context.MODE_PRIVATE).edit();
            editor.putInt("isShowBookmarkFilterPos", selectedPosition);
            editor.apply();
        }

        if (selectedPosition == 0) {//select all
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level", "showAll", "TpID:" + selectedTopicId);

            adapter.clear();
            adapter.addAll(topicList);
            topicListView.notifyDataSetChanged();
        } else if (selectedPosition == 1) { //select bookmarked
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Topic.2nd.Level", "Bkm", "TpID:" + selectedTopicId);

            ArrayList<TopicListItem> bookmarkedList = new ArrayList<>();
            for (int i = 0; i < topicList.size(); i++) {
                TopicListItem topicListItem = topicList.get(i);
                if (topicListItem != null) {
                    // A row counts as bookmarked by its own flag or, for a level2 row with
                    // children, by its first child's flag, the same rule the receiver uses.
                    if (topicListItem.model.isBookmarked) {
                        bookmarkedList.add(topicListItem);
                    } else if (topicListItem.model.subtype == SubType.level2 && topicListItem.model.subTopicModel.size() > 0) {
                        if (topicListItem.model.subTopicModel.get(0).isBookmarked) {
                            bookmarkedList.add(topicListItem);
                        }
                    }
                }
            }

            adapter.clear();
            if (bookmarkedList.size() > 0) {
                adapter.addAll(bookmarkedList);
            } else {
                // With no bookmarked rows, the adapter stays empty and the view shows its empty
                // state instead.
                topicListView.setShowEmptyView(NoResultListitem.Type.TOPIC, 0, false, -1, R.string.no_result_bm_topic);
            }
            topicListView.notifyDataSetChanged();
        }
    }

    /**
     * Applies the same bookmark rule as onSpinnerChanged and stops at the first match.
     */
    private boolean hasBookmarkedInList() {
        boolean hasBookmarked = false;

        for (int i = 0; i < topicList.size(); i++) {
            TopicListItem topicListItem = topicList.get(i);
            if (topicListItem != null) {
                if (topicListItem.model.isBookmarked) {
                    hasBookmarked = true;
                    break;
                } else if (topicListItem.model.subtype == SubType.level2 && topicListItem.model.subTopicModel.size() > 0) {
                    if (topicListItem.model.subTopicModel.get(0).isBookmarked) {
                        hasBookmarked = true;
                        break;
                    }
                }
            }
        }

        return hasBookmarked;
    }

    /**
     * Runs on the background thread. It loads the topic and replaces its subTopicModel with the
     * children returned by getTopics for the same id.
     */
    private TopicModel populateTopicFromDB(long selectedTopicId) {
        TopicModel topic = TopicDao.getInstance(getActivity()).getTopicById(selectedTopicId);
        topic.subTopicModel = getTopicListFromDB(selectedTopicId);

        // mSubType is null only when onCreate had no arguments; it is resolved here and the screen
        // is tracked, because onResume skipped it.
        if (mSubType == null) {
            mSubType = getCurrentSubtype(selectedTopicId);
            if (mSubType == SubType.level1) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".TopicLv1." + selectedTopicId);
            } else if (mSubType == SubType.level2) {
                AnalyticsTracker.getInstance().trackScreen(getActivity(), ".TopicLv2." + selectedTopicId);
            }
        }

        return topic;
    }

    private ArrayList<TopicModel> getTopicListFromDB(long id) {
        return TopicDao.getInstance(getActivity()).getTopics(id);
    }

    /**
     * Each helper does its own getTopicById lookup, so a load reads the same topic more than once.
     */
    private boolean isShowBookmarkFilter(long id) {
        TopicModel topicModel = TopicDao.getInstance(getActivity()).getTopicById(id);
        return topicModel.isShowBookmarkFilter;
    }

    private SubType getCurrentSubtype(long id) {
        TopicModel topicModel = TopicDao.getInstance(getActivity()).getTopicById(id);
        return topicModel.subtype;
    }

}
