/*
 * Binds one topic tile of the home browse grid: its name label, its cover image, and padding
 * chosen from the tile's index and device type. A tap on the image passes this whole list item to
 * the listener given at construction. Each bind stores its holder in the public currentViewHolder
 * field, so code holding the item can reach the last bound views.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;
import unnamed.DeviceUtils;
import unnamed.DisplayUtils;
import unnamed.StringUtils;

public class HomeBrowseTopicListitem extends BaseListItem<HomeBrowseTopicListitem.ViewHolder> {
    public final TopicModel model;
    ListItemClickListener<HomeBrowseTopicListitem> topicOnClickListener;
    View.OnClickListener topicClick;
    private Context context;
    /**
     * 2dp converted to pixels once in the constructor, using the given context.
     */
    int padding;
    HomeBrowseFragment fragment;
    /**
     * The most recent holder passed to onPopulateViewHolder. A rebind replaces it.
     */
    public ViewHolder currentViewHolder;
    int index;

    public HomeBrowseTopicListitem(Context context, HomeBrowseFragment fragment, TopicModel model, int index, ListItemClickListener<HomeBrowseTopicListitem> topicOnClickListener) {
        this.context = context;
        this.fragment = fragment;
        this.model = model;
        this.topicOnClickListener = topicOnClickListener;
        this.index = index;
        // Created once and attached on every bind. The listener null check runs at tap time, not
        // here.
        topicClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeBrowseTopicListitem.this.topicOnClickListener != null)
                    HomeBrowseTopicListitem.this.topicOnClickListener.onClickListener(HomeBrowseTopicListitem.this);
            }
        };
        padding = (int) DisplayUtils.dpToPx(context, 2);
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_topic_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new HomeBrowseTopicListitem.ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        // Padding applies only when a fragment was given. Tablets: the LEFT column doubles its
        // left inset and the others are even. Phones: odd indexes double the right inset and even
        // indexes the left (at density 3: 12px outer, 6px inner edge).
        if (fragment != null) {
            if(DeviceUtils.isTablet(context)){
                if(DisplayUtils.columnForIndex(index).equals(DisplayUtils.Column.LEFT)){
                    holder.itemView.setPadding(2*padding, padding, padding, padding);
                }else if(DisplayUtils.columnForIndex(index).equals(DisplayUtils.Column.MID)){
                    holder.itemView.setPadding(padding, padding, padding, padding);
                }else{
                    holder.itemView.setPadding(padding, padding, padding, padding);
                }
            }else
            if (DisplayUtils.isOdd(index))
                holder.itemView.setPadding(padding, padding, 2 * padding, padding);
            else
                holder.itemView.setPadding(2 * padding, padding, padding, padding);
        }

        // GONE makes an unnamed topic's label take no space in the tile.
        if (!StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
            holder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(model.name)) {
            holder.nameLabel.setText(model.name);
            holder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            holder.nameLabel.setVisibility(View.GONE);
        }

        holder.menuImageView.setOnClickListener(topicClick);

        // An empty coverUrl sets the loading image, replacing a cover left from an earlier bind of
        // this recycled view. Otherwise the cover is requested at 158dp in pixels.
        if (!StringUtils.isEmpty(model.coverUrl)) {
            int height=DisplayUtils.dpToPxRounded(holder.menuImageView.getContext(), 158);
            holder.menuImageView.setImageUrl(model.coverUrl, R.drawable.loading_1_1, R.drawable.loading_1_1,height);
        } else {
            holder.menuImageView.setImageResource(R.drawable.loading_1_1);
        }

    }

    /**
     * Finds the label, the image, and the view with id scrum_view once per inflated tile.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final OpenSnapImageView menuImageView;
        public final View scrumView;
        public ViewHolder(View rootView) {
            super(rootView);

            this.nameLabel = (TextView) rootView.findViewById(R.id.nameLabel);
            this.menuImageView = (OpenSnapImageView) rootView.findViewById(R.id.menuImageView);
            this.scrumView = rootView.findViewById(R.id.scrum_view);

        }
    }
}
