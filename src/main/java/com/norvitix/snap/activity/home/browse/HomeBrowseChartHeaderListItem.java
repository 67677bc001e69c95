/*
 * Renders one end cap of a chart row in one of two modes chosen at construction: a header showing
 * the topic name, or a "view all" cell. The chart row item builds one of each with the same click
 * listener, so tapping either end triggers the same action.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;

public class HomeBrowseChartHeaderListItem extends BaseListItem<HomeBrowseChartHeaderListItem.ViewHolder> {

    private Context                       mContext;
    public TopicModel                     mTopicModel;
    private View.OnClickListener          mViewOnClick;
    /**
     * Fixed for the item's lifetime; false selects header mode and true selects view-all mode.
     */
    private boolean isViewAll = false;

    public HomeBrowseChartHeaderListItem(Context context, TopicModel model,View.OnClickListener viewOnClick, boolean viewAll) {
        mContext = context;
        mTopicModel = model;
        mViewOnClick = viewOnClick;
        isViewAll = viewAll;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_chart_header;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        // Exactly one of the two layouts is visible in each mode. The topic name is only read in
        // header mode, so a view-all item does not touch mTopicModel here.
        if(!isViewAll){
            viewHolder.layoutViewAll.setVisibility(View.GONE);
            viewHolder.layoutHeader.setVisibility(View.VISIBLE);
            viewHolder.textViewHeaderTitle.setText(mTopicModel.name);
        }else{
            viewHolder.layoutViewAll.setVisibility(View.VISIBLE);
            viewHolder.layoutHeader.setVisibility(View.GONE);
        }
        // With a null listener this bind sets no listener on the item view.
        if (mViewOnClick != null) {
            viewHolder.itemView.setOnClickListener(mViewOnClick);
        }
    }

    public class ViewHolder extends WaterfullViewHolder {

        private final LinearLayout   layoutHeader;
        private final RelativeLayout layoutViewAll;
        private final TextView       textViewHeaderTitle;

        public ViewHolder(View view) {
            super(view);
            layoutHeader = (LinearLayout) view.findViewById(R.id.layoutHeader);
            layoutViewAll = (RelativeLayout) view.findViewById(R.id.layoutViewAll);
            textViewHeaderTitle = (TextView) view.findViewById(R.id.textViewHeaderTitle);

        }
    }
}
