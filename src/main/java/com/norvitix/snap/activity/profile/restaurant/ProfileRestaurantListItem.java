/*
 * Binds a restaurant's photos into one of six waterfall layouts, chosen by the type number. Each
 * layout holds up to five image slots. Only slots present in the inflated layout are filled, each
 * with the thumbnail URL of the photo at the matching index. getTypeId adds the layout id to the
 * base type, so items with different layouts report different type ids.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.PhotoUrlResolver;

public class ProfileRestaurantListItem extends BaseListItem<ProfileRestaurantListItem.ViewHolder> {
    protected PoiModel mModel;
    /**
     * The type number as passed in; it is kept even when it falls outside 1 to 6.
     */
    public int viewType = 0;
    private int mViewId = R.layout.item_waterfall_restaurant_1;

    public ProfileRestaurantListItem(PoiModel model, int type) {
        mModel = model;
        viewType = type;
        // Types 1 to 6 map to their own layouts; any other value, such as 0 or 7, uses layout 1.
        switch (type) {
            case 1:
                mViewId = R.layout.item_waterfall_restaurant_1;
                break;
            case 2:
                mViewId = R.layout.item_waterfall_restaurant_2;
                break;
            case 3:
                mViewId = R.layout.item_waterfall_restaurant_3;
                break;
            case 4:
                mViewId = R.layout.item_waterfall_restaurant_4;
                break;
            case 5:
                mViewId = R.layout.item_waterfall_restaurant_5;
                break;
            case 6:
                mViewId = R.layout.item_waterfall_restaurant_6;
                break;
            default:
                mViewId = R.layout.item_waterfall_restaurant_1;
                break;

        }
    }

    @Override
    public int getTypeId() {
        // Items that share a layout report the same id, and items with different layouts report
        // different ids.
        return super.getTypeId() + mViewId;
    }

    @Override
    protected int getViewId() {
        return mViewId;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        // No item click listener is passed to the holder.
        return new ViewHolder(view, null);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Slot n shows the photo at index n-1, so a layout with slot k needs at least k photos in
        // the model. Slots the layout lacks are null and skipped. The title and the extra image
        // view are looked up but not set here.
        if (holder.imageView1 != null)
            holder.imageView1.setImageUrl(PhotoUrlResolver.getInstance(holder.itemView.getContext()).resolveUrls(mModel.photos.get(0).PhotoUrls, mModel.photos.get(0).PhotoUrl).thumbnail);
        if (holder.imageView2 != null)
            holder.imageView2.setImageUrl(PhotoUrlResolver.getInstance(holder.itemView.getContext()).resolveUrls(mModel.photos.get(1).PhotoUrls, mModel.photos.get(1).PhotoUrl).thumbnail);
        if (holder.imageView3 != null)
            holder.imageView3.setImageUrl(PhotoUrlResolver.getInstance(holder.itemView.getContext()).resolveUrls(mModel.photos.get(2).PhotoUrls, mModel.photos.get(2).PhotoUrl).thumbnail);
        if (holder.imageView4 != null)
            holder.imageView4.setImageUrl(PhotoUrlResolver.getInstance(holder.itemView.getContext()).resolveUrls(mModel.photos.get(3).PhotoUrls, mModel.photos.get(3).PhotoUrl).thumbnail);
        if (holder.imageView5 != null)
            holder.imageView5.setImageUrl(PhotoUrlResolver.getInstance(holder.itemView.getContext()).resolveUrls(mModel.photos.get(4).PhotoUrls, mModel.photos.get(4).PhotoUrl).thumbnail);
    }

    /**
     * findViewById returns null for any id the inflated layout lacks; onPopulateViewHolder relies
     * on those nulls to skip missing slots.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final TextView title;
        public final OpenSnapImageView imageView1;
        public final OpenSnapImageView imageView2;
        public final OpenSnapImageView imageView3;
        public final OpenSnapImageView imageView4;
        public final OpenSnapImageView imageView5;
        public final OpenSnapImageView imageViewAll;

        public ViewHolder(View view, OnItemClickListener onItemClickListener) {
            super(view, onItemClickListener);
            title = (TextView) view.findViewById(R.id.item_waterfall_restaurant_title);
            imageView1 = (OpenSnapImageView) view.findViewById(R.id.item_waterfall_image1);
            imageView2 = (OpenSnapImageView) view.findViewById(R.id.item_waterfall_image2);
            imageView3 = (OpenSnapImageView) view.findViewById(R.id.item_waterfall_image3);
            imageView4 = (OpenSnapImageView) view.findViewById(R.id.item_waterfall_image4);
            imageView5 = (OpenSnapImageView) view.findViewById(R.id.item_waterfall_image5);
            imageViewAll = (OpenSnapImageView) view.findViewById(R.id.item_waterfall_extra);

        }
    }
}
