/*
 * Describes one title row for a RecyclerView list: the related flag picks one of two layouts, an
 * optional top padding is applied to the title text when the holder is built, and an optional
 * full-span flag is applied when the row is bound. Padding is read in onCreateViewHolder and full
 * span in onPopulateViewHolder. So setCustomTopPadding must be called before the holder is
 * created, and setEnableFullSpan before binding, for either to take effect.
 */
package com.norvitix.snap.activity.topic;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.BaseListItem;

public class TopicTitleListItem extends BaseListItem<TopicTitleListItem.ViewHolder> {
    private final String title;
    private boolean isFullSpan = false;
    private boolean isRelatedTitle = false;
    /**
     * -1 means keep the layout's own top padding; any value from 0 up replaces it, so 0 removes
     * it.
     */
    private int customTopPadding = -1;

    public TopicTitleListItem(String title) {
        this.title = title;
    }

    public TopicTitleListItem(final String title, boolean isRelated) {
        this(title);
        this.isRelatedTitle = isRelated;
    }

    public void setCustomTopPadding(final int topPadding) {
        this.customTopPadding = topPadding;
    }

    @Override
    protected int getViewId() {
        if (!isRelatedTitle) {
            return R.layout.list_item_topic_title;
        } else {
            return R.layout.list_item_topic_related_title;
        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View relatedView) {
        return new ViewHolder(relatedView, customTopPadding);
    }

    @Override
    public int getSpanSize() {
        return 6;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The cast needs a StaggeredGridLayoutManager, and it is only made when full span was
        // enabled.
        if (isFullSpan) {
            ((StaggeredGridLayoutManager.LayoutParams)viewHolder.itemView.getLayoutParams()).setFullSpan(true);
        }
        viewHolder.textViewTitle.setText(title);
    }

    public void setEnableFullSpan(boolean isFullSpan) {
        this.isFullSpan = isFullSpan;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewTitle;

        public ViewHolder(View relatedView, int topPadding) {
            super(relatedView);
            textViewTitle = (TextView) relatedView.findViewById(R.id.text_view_topic_title);
            if (topPadding > -1) {
                textViewTitle.setPadding(textViewTitle.getPaddingLeft(), topPadding, textViewTitle.getPaddingRight(), textViewTitle.getPaddingBottom());
            }
        }
    }
}
