/*
 * Binds one sub-topic tile: its name, a cover image loaded from the model's URL, and a mask whose
 * drawable depends on whether the tile is selected. Taps on the image are forwarded to the
 * ListItemClickListener with this item, but only while the item is unselected; a selected tile
 * gets no click listener. Because isSelected is public and read only in onPopulateViewHolder,
 * changing it takes effect at the next bind.
 */
package com.norvitix.snap.activity.topic.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

public class SubTopicListItem extends BaseListItem<SubTopicListItem.ViewHolder> {
    public TopicModel model;
    private TopicModel parentTopic;
    public boolean isSelected;
    private View.OnClickListener onClickListener;
    private ViewHolder currentViewHolder;
    private ListItemClickListener<SubTopicListItem> selectTopicListener;

    public SubTopicListItem(TopicModel model, TopicModel parentTopic, boolean isSelected, ListItemClickListener<SubTopicListItem> listener) {
        this.model = model;
        this.parentTopic = parentTopic;
        this.isSelected = isSelected;
        this.selectTopicListener = listener;
        this.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; this check makes taps on unselected tiles do nothing
                // in that case instead of failing.
                if (selectTopicListener != null) {
                    selectTopicListener.onClickListener(SubTopicListItem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sub_topic;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View relatedView) {
        return new ViewHolder(relatedView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;

        // 158 dp converted through dpToPx with the image view's resources is passed to setImageUrl
        // along with the placeholder and error drawables.
        int roundPx = ViewAnimations.dpToPx(viewHolder.imageViewTopic.getResources(), 158.0F);
        viewHolder.textViewTopic.setText(model.name);
        // With no cover URL the error drawable is set directly and setImageUrl is never called.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            viewHolder.imageViewTopic.setImageUrl(model.coverUrl, R.drawable.topic_image_placeholder, R.drawable.topic_image_error, roundPx);
        }
        else {
            viewHolder.imageViewTopic.setImageResource(R.drawable.topic_image_error);
        }

        if (!isSelected) {
            viewHolder.imageMask.setBackgroundResource(R.drawable.home_browse_topic_mask);
            viewHolder.imageViewTopic.setOnClickListener(onClickListener);
        }
        else {
            viewHolder.imageMask.setBackgroundResource(R.drawable.home_browse_topic_mask_selected);
            // Clearing the listener matters because RecyclerView reuses holders: a holder last
            // bound to an unselected tile would otherwise keep forwarding taps.
            viewHolder.imageViewTopic.setOnClickListener(null);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTopic;
        OpenSnapImageView imageViewTopic;
        public final View imageMask;

        public ViewHolder(View relatedView) {
            super(relatedView);
            this.textViewTopic = (TextView)relatedView.findViewById(R.id.subTopicText);
            this.imageViewTopic = (OpenSnapImageView)relatedView.findViewById(R.id.imageView);
            this.imageMask = relatedView.findViewById(R.id.image_mask_frame);
        }
    }
}
