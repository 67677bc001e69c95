/*
 * A layout-only list cell that shows grid_layout_separator across six spans and binds no data.
 */
package com.norvitix.snap.activity.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.R;

import unnamed.BaseListItem;

public class TopicSeparatorListItem extends BaseListItem<TopicSeparatorListItem.ViewHolder> {

    @Override
    protected int getViewId() {
        return R.layout.grid_layout_separator;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public  int getSpanSize() {
        // Six spans, twice TopicListItemV2 and three times TopicSquareGridItem.
        return 6;
    }

    /**
     * Left empty because the layout holds no data to fill.
     */
    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
