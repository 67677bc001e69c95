package com.norvitix.snap.activity.photos.filter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.filter.render.FilterKit;

import unnamed.BaseListItem;

/**
 * One filter of the editor's filter strip: the photo's thumbnail with the filter applied, and the
 * filter's name. iconId 0 is the original (no filter).
 */
public class PhotoFilterListItem extends BaseListItem<PhotoFilterListItem.ViewHolder> {

    public interface FilterClickedListener {
        void onClicked(PhotoFilterListItem item);
    }

    public final int iconId;
    public final int titleId;
    public boolean isSelected;

    private final FilterKit filterKit;
    private Bitmap thumbnail;
    private final FilterClickedListener listener;
    private Bitmap preview;

    public PhotoFilterListItem(FilterKit filterKit, Bitmap thumbnail, int iconId, int titleId, FilterClickedListener listener) {
        this.filterKit = filterKit;
        this.thumbnail = thumbnail;
        this.iconId = iconId;
        this.titleId = titleId;
        this.listener = listener;
    }

    /**
     * A new photo to preview the filter on (the editor's photo changed).
     */
    public void setImageSrc(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        this.preview = null;
    }

    @Override
    protected int getViewId() {
        return R.layout.photo_filter_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        if (preview == null && thumbnail != null) {
            preview = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
            if (iconId != 0) {
                filterKit.apply(filterKit.getFilterType(titleId), thumbnail, preview);
            }
        }
        holder.image.setImageBitmap(preview);
        holder.title.setText(titleId);
        holder.itemView.setSelected(isSelected);
        holder.itemView.setAlpha(isSelected ? 1f : 0.6f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(PhotoFilterListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.photo_filter_list_item_image);
            title = (TextView) view.findViewById(R.id.photo_filter_list_item_title);
        }
    }
}
