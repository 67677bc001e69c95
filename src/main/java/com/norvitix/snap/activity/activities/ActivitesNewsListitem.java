/*
 * One row of the news list, bound from an `ActivitesNewsModel`. The constructor stores the model,
 * context and listener, and computes the target image width once from the screen size.
 * `onPopulateViewHolder` fills the sender, formatted time, message and optional image into a
 * holder made from `activites_news_listitem`. A tap passes the model to the shared interaction
 * listener.
 */
package com.norvitix.snap.activity.activities;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoResizeTransformation;
import com.norvitix.snap.lib.network.models.ActivitesNewsModel;

import unnamed.BaseListItem;
import unnamed.TimeUtils;
import unnamed.DisplayUtils;
import unnamed.StringUtils;

public class ActivitesNewsListitem extends BaseListItem<ActivitesNewsListitem.ViewHolder> {

    private Context context;
    private ActivitesNewsModel model;
    private View.OnClickListener itemClick;
    private ActivitesNewsListitemInteractionListener interactionListener;

    /**
     * Target width in pixels for the row image, passed to `PicassoResizeTransformation` on every
     * bind.
     */
    int screenWidth = 0;

    public interface ActivitesNewsListitemInteractionListener{
        void onClicked(ActivitesNewsModel item);
    }

    /**
     * Holds the four views found by id in the row layout, so binding does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView usernameLabel;
        TextView dateLabel;
        TextView descLabel;
        OpenSnapImageView imageView;

        public ViewHolder(View v) {
            super(v);

            usernameLabel = (TextView) v.findViewById(R.id.username_label);
            dateLabel = (TextView) v.findViewById(R.id.datetime_label);
            imageView = (OpenSnapImageView) v.findViewById(R.id.image_view);
            descLabel = (TextView) v.findViewById(R.id.desc_label);
        }
    }

    public ActivitesNewsListitem(Context context,
                                 ActivitesNewsModel model,
                                 ActivitesNewsListitemInteractionListener interactionListener) {
        this.context = context;
        this.model = model;
        this.interactionListener = interactionListener;

        // Created once per item and reused on every bind. It captures the model given to the
        // constructor.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interactionListener != null) {
                    interactionListener.onClicked(model);
                }
            }
        };

        // The context must be an `OpenSnapSuperActivity`; any other `Context` throws
        // `ClassCastException` here.
        Display display = ((OpenSnapSuperActivity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        // Subtracts twice 22dp from the screen width. For example, a 1080 px wide screen at
        // density 3 gives 1080 − 66 × 2 = 948 px.
        screenWidth -= DisplayUtils.dpToPx(context, 22) * 2;
    }

    @Override
    protected int getViewId() {
        return R.layout.activites_news_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        // With an empty SenderName, the label is cleared.
        if (!StringUtils.isEmpty(model.SenderName)) {
            viewHolder.usernameLabel.setText(model.SenderName);
        }
        else {
            viewHolder.usernameLabel.setText("");
        }

        viewHolder.dateLabel.setText(TimeUtils.formatTime(context, model.PublishTime));
        viewHolder.descLabel.setText(model.Message);

        // Every branch sets the image visibility, so a recycled holder never keeps a previous
        // row's image.
        if (!StringUtils.isEmpty(model.FileUrl)) {
            PicassoResizeTransformation transformation
                    = new PicassoResizeTransformation(screenWidth);
            viewHolder.imageView.setImageUrl(model.FileUrl, transformation);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        // Set on each bind because RecyclerView reuses holders across rows. The holder's view must
        // point at this item's listener.
        viewHolder.itemView.setOnClickListener(itemClick);

    }
}
