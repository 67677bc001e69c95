/*
 * Renders one square sub-topic tile in a horizontal list, showing the sub-topic name and its cover
 * image. When there is no cover, one of five default images is chosen by position. Tapping an
 * unselected tile opens TopicDetailActivity for the parent topic, with this sub-topic's id as the
 * selection. A selected tile shows a different mask and ignores taps. The click listener reads the
 * holder saved by the latest bind, so it only works after onPopulateViewHolder has run.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SquareRelativeLayout;
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

public class HomeBrowseLocationImageListitem extends BaseListItem<HomeBrowseLocationImageListitem.ViewHolder> {
    /**
     * 2 dp converted to pixels, e.g. 4 px at a display density of 2.0.
     */
    public int padding;

    /**
     * Set by the caller before binding; it decides the mask and whether taps open the detail
     * screen.
     */
    public boolean isSelected;
    public TopicModel model;
    private TopicModel parentTopic;
    private Context context;
    private ListItemClickListener<HomeBrowseLocationImageListitem> selectTopicListener;
    private ViewHolder currentViewHolder;
    private View.OnClickListener onClickListener;

    public HomeBrowseLocationImageListitem(Context context, TopicModel model, TopicModel parent) {
        this.context = context;
        this.model = model;
        this.parentTopic = parent;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The context comes from the bound item view rather than the context field.
                Context context = currentViewHolder.itemView.getContext();
                Intent intent = new Intent(currentViewHolder.itemView.getContext(), TopicDetailActivity.class);
                intent.putExtra("topic_data", parentTopic);
                intent.putExtra("selected_id", HomeBrowseLocationImageListitem.this.model.id);
                // The ordinal of Point.Normal is sent as a plain int extra.
                intent.putExtra("Point", TopicDetailFragment.Point.Normal.ordinal());
                context.startActivity(intent);
            }
        };
        padding = (int) DisplayUtils.dpToPx(context, 2);
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_location_image;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        // 158 dp in pixels, passed to setImageUrl together with the placeholder and error
        // drawables.
        int width = ViewAnimations.dpToPx(viewHolder.imageViewTopic.getResources(), 158.0f);
        ViewAnimations.dpToPx(viewHolder.imageViewTopic.getResources(), 240.0f);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Only the first tile gets margins: twice the padding on the left and the padding on the
        // right, e.g. 8 px and 4 px at density 2.0. Every other tile gets zero margins, which also
        // resets a recycled holder.
        if (viewHolder.getLayoutPosition() == 0) {
            params.setMargins(padding * 2, 0, padding, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        viewHolder.textViewTopic.setText(model.name);
        // Position modulo 5 picks the default image, e.g. position 7 gives 2 and so default_3.
        // Java keeps the sign of the remainder, so position -1 gives -1 and falls to the default
        // case, which reuses default_1.
        int index = viewHolder.getPosition() % 5;
        if (!StringUtils.isEmpty(model.coverUrl)) {
            viewHolder.imageViewTopic.setImageUrl(model.coverUrl, R.drawable.topic_image_placeholder, R.drawable.topic_image_error, width);
        } else {
            // no cover: pick one of five default images by position
            switch (index) {
                case 0:
                    viewHolder.imageViewTopic.setImageResource(R.drawable.home_browse_topic_default_1);
                    break;
                case 1:
                    viewHolder.imageViewTopic.setImageResource(R.drawable.home_browse_topic_default_2);
                    break;
                case 2:
                    viewHolder.imageViewTopic.setImageResource(R.drawable.home_browse_topic_default_3);
                    break;
                case 3:
                    viewHolder.imageViewTopic.setImageResource(R.drawable.home_browse_topic_default_4);
                    break;
                case 4:
                    viewHolder.imageViewTopic.setImageResource(R.drawable.home_browse_topic_default_5);
                    break;
                default:
                    viewHolder.imageViewTopic.setImageResource(R.drawable.home_browse_topic_default_1);
                    break;
            }
        }
        // An unselected tile gets the normal mask and opens the detail screen. A selected tile
        // gets the selected mask and its listener is removed, so tapping it does nothing.
        if (!isSelected) {
            viewHolder.imageMask.setBackgroundResource(R.drawable.home_browse_topic_mask);
            viewHolder.imageViewTopic.setOnClickListener(onClickListener);
        } else {
            viewHolder.imageMask.setBackgroundResource(R.drawable.home_browse_topic_mask_selected);
            viewHolder.imageViewTopic.setOnClickListener(null);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        SquareRelativeLayout layout;
        TextView textViewTopic;
        OpenSnapImageView imageViewTopic;
        public final View imageMask;


        public ViewHolder(View view) {
            super(view);
            layout = (SquareRelativeLayout) view.findViewById(R.id.verticalItemlayout);
            textViewTopic = (TextView) view.findViewById(R.id.textViewTopic);
            imageViewTopic = (OpenSnapImageView) view.findViewById(R.id.imageViewTopic);
            imageMask = view.findViewById(R.id.imageMask);
        }
    }
}
