/*
 * Wraps one photo model as a selectable thumbnail in a list. The constructor resolves the
 * thumbnail URL through PhotoUrlResolver, but only when a context is given. Binding then loads
 * that URL into the image view, shows or hides the selection overlay from the public selected
 * flag, and routes taps to the listener given at construction. The listener receives the item
 * itself, so it can read getLayoutPos, which is the position passed in, and getItemPos, which is
 * the holder's layout position recorded at the last bind. The nested ViewHolder looks up the root,
 * image, overlay and check-mark views once for each inflated view.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRippleImageView;
import com.norvitix.snap.activity.widget.SquareFrameLayout;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.BaseListItem;
import unnamed.PhotoUrlResolver;

public class SnapNewsFeedPhotosSubListItem extends BaseListItem<SnapNewsFeedPhotosSubListItem.ViewHolder> {


    public boolean selected;
    public PhotoModel model;
    /**
     * This stays empty when the item is built with a null context, so the image view is then given
     * an empty URL.
     */
    String imageLinkUrl = "";
    private Context context;
    private int pos;
    /**
     * This starts at 0 and is overwritten with the holder's layout position on every bind, so it
     * reflects where the item was last drawn.
     */
    private int subItemPos;        // for click action ##### IMPORTANT
    private ListItemClickListener<SnapNewsFeedPhotosSubListItem> photoOnClickListener;

    /**
     * One listener instance is reused across binds. It passes this item rather than the view, so
     * the callback can read the model and both positions. A null photoOnClickListener makes taps
     * do nothing.
     */
    private View.OnClickListener photoClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (photoOnClickListener != null) {
                photoOnClickListener.onClickListener(SnapNewsFeedPhotosSubListItem.this);
            }
        }
    };

    public SnapNewsFeedPhotosSubListItem(PhotoModel photoModel, Context context, ListItemClickListener<SnapNewsFeedPhotosSubListItem> photoOnClickListener, int position) {
        this.model = photoModel;
        this.context = context;
        this.pos = position;
        this.subItemPos = 0;

        this.photoOnClickListener = photoOnClickListener;

        if (context != null) {
            // Only the thumbnail variant of the resolved URLs is kept. The model must be non-null
            // here.
            imageLinkUrl = PhotoUrlResolver.getInstance(context).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail;
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.norvitix_snap_photo_page_item_subview;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }


    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.imageView.setImageUrl(imageLinkUrl);

        // Both branches set the visibility explicitly, so a reused holder never keeps the overlay
        // state of a previous item.
        if (selected) {
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectView.setVisibility(View.GONE);
        }

        viewHolder.imageView.setOnClickListener(photoClicked);

        // Until the first bind, getItemPos returns 0.
        this.subItemPos = viewHolder.getLayoutPosition();
    }

    /**
     * This returns the position given to the constructor, not the adapter position.
     */
    public int getLayoutPos() {
        return this.pos;
    }

    public int getItemPos() {
        return this.subItemPos;
    }

    public class ViewHolder extends WaterfullViewHolder {

        public SquareFrameLayout rootView;

        public OpenSnapRippleImageView imageView;

        public RelativeLayout selectView;

        public ImageView markView;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = (SquareFrameLayout) itemView.findViewById(R.id.root_view);
            imageView = (OpenSnapRippleImageView) itemView.findViewById(R.id.photo_view);
            selectView = (RelativeLayout) itemView.findViewById(R.id.photo_select_overlay);
            markView = (ImageView)itemView.findViewById(R.id.photo_check_mark);
        }
    }
}
