/*
 * Builds one chart row that spans every column of the outer staggered grid and holds a horizontal
 * list. On each bind the inner adapter is refilled with a header item, the given content items in
 * order, and a view-all item. Both end items forward their clicks to the chart listener with this
 * row as the argument. The inner list and its adapter live in the view holder, so a recycled
 * holder is refilled rather than rebuilt.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.MultiTypeListAdapter;

public class HomeBrowseChartListItem extends BaseListItem<HomeBrowseChartListItem.ViewHolder> {

    private Context                                           mContext;
    public TopicModel                                         mTopicModel;
    private HomeBrowseChartHeaderListItem mHeaderListItem;
    private HomeBrowseChartHeaderListItem mViewAllListItem;
    private ArrayList<HomeBrowseChartContentListItem> mContentListItems;
    /**
     * Receives this row when the header or the view-all cell is tapped. It may be null, in which
     * case taps do nothing.
     */
    private ListItemClickListener<HomeBrowseChartListItem>    mChartHeaderClickListener;
    private View.OnClickListener                              mViewOnClick;

    public HomeBrowseChartListItem(Context context, TopicModel model,
                                   ArrayList<HomeBrowseChartContentListItem> contentListItems,
                                   ListItemClickListener<HomeBrowseChartListItem> onClickListener) {
        mContext = context;
        mTopicModel = model;
        mContentListItems = contentListItems;
        mChartHeaderClickListener = onClickListener;
        mViewOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChartHeaderClickListener != null) {
                    mChartHeaderClickListener.onClickListener(HomeBrowseChartListItem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_chart;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        // Full span makes the row take the whole width of the outer grid instead of a single
        // column.
        layoutParams.setFullSpan(true);
        // Both end items are rebuilt on every bind from the current topic; only the last argument
        // chooses header or view-all mode.
        mHeaderListItem = new HomeBrowseChartHeaderListItem(mContext,mTopicModel,mViewOnClick,false);
        mViewAllListItem = new HomeBrowseChartHeaderListItem(mContext,mTopicModel,mViewOnClick,true);
        // Clearing first makes a rebind replace the old items instead of appending a second copy.
        // For example, with 5 content items the list always holds 7 entries.
        viewHolder.adapter.clear();
        viewHolder.adapter.add(mHeaderListItem);
        viewHolder.adapter.addAll(mContentListItems);
        viewHolder.adapter.add(mViewAllListItem);
        viewHolder.waterfullViewChart.notifyDataSetChanged();

    }

    public class ViewHolder extends WaterfullViewHolder {

        private final WaterfullView  waterfullViewChart;
        private final MultiTypeListAdapter adapter;

        public ViewHolder(View view) {
            super(view);
            waterfullViewChart = (WaterfullView) view.findViewById(R.id.waterfullViewChart);
            adapter = new MultiTypeListAdapter();
            // The holder reads mContext from the row item that created it, and the horizontal
            // LinearLayoutManager makes the inner list scroll sideways.
            waterfullViewChart.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
            waterfullViewChart.setAdapter(adapter);

        }
    }
}
