/*
 * Builds the full-width location row: a title plus a horizontal list. The list holds image tiles
 * for the first sub-topics of the topic, followed by one view-all tile. It is rebuilt from
 * mTopicModel on every bind, so setData and setSelectedTopicSize take effect at the next bind.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.MultiTypeListAdapter;

public class HomeBrowseLocationTopicListitem extends BaseListItem<HomeBrowseLocationTopicListitem.ViewHolder> {

    private Context mContext;
    public TopicModel mTopicModel;
    public ViewHolder holder;
    private int selectedTopicSize = 0;
    /**
     * Cap on the number of sub-topic image tiles per row; the view-all tile is added on top of it.
     */
    public static int DISPLAY_ITEM = 10;

    public void setData(TopicModel model) {
        mTopicModel = model;
    }

    public void setSelectedTopicSize(int size) {
        selectedTopicSize = size;
    }

    public HomeBrowseLocationTopicListitem(Context context, TopicModel model) {

        mTopicModel = model;
        mContext = context;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_location_topic;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        holder = viewHolder;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        layoutParams.setFullSpan(true);
        // With no topic or no sub-topic list, the adapter is neither cleared nor refilled and
        // keeps the items it already had.
        if (mTopicModel != null && mTopicModel.subTopicModel != null) {
            holder.topicAdapter.clear();
            int count = mTopicModel.subTopicModel.size();
            // Caps the count at DISPLAY_ITEM. For example, 14 sub-topics give 10 image tiles plus
            // the view-all tile, 11 items in all, while 3 sub-topics give 4.
            count = count >= DISPLAY_ITEM ? DISPLAY_ITEM : count;
            ArrayList subTopicListItem = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                TopicModel topicModel = mTopicModel.subTopicModel.get(index);
                // Each tile gets this row's topic as its parent, which the tile sends to the
                // detail screen when tapped.
                HomeBrowseLocationImageListitem listItem = new HomeBrowseLocationImageListitem(mContext, topicModel, mTopicModel);
                subTopicListItem.add(listItem);
            }
            HomeBrowseLocationViewALlListitem allItem = new HomeBrowseLocationViewALlListitem(mTopicModel);
            // The selected count is passed only to the view-all tile.
            allItem.setSelectedTopicSize(selectedTopicSize);
            subTopicListItem.add(allItem);
            holder.topicAdapter.addAll(subTopicListItem);
            holder.topicHorView.notifyDataSetChanged();
        }
        // The title is only set when the inflated layout has a view with the id title.
        if(holder.titleLabel!=null){
            holder.titleLabel.setText(R.string.location);
        }
    }

    public class ViewHolder extends WaterfullViewHolder {

        private WaterfullView topicHorView;
        private MultiTypeListAdapter topicAdapter;
        private TextView titleLabel;

        public ViewHolder(View view) {
            super(view);
            topicHorView = (WaterfullView) view.findViewById(R.id.location_top_viewlist);
            topicAdapter = new MultiTypeListAdapter();
            // The holder reads mContext from the row item that created it, and the horizontal
            // LinearLayoutManager makes the tile list scroll sideways.
            topicHorView.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
            topicHorView.setAdapter(topicAdapter);
            titleLabel = (TextView) view.findViewById(R.id.title);

        }
    }
}
