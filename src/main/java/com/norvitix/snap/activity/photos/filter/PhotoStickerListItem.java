package com.norvitix.snap.activity.photos.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.filter.render.Sticker;

import unnamed.BaseListItem;

/**
 * One sticker of the editor's sticker pages; a tap puts it on the photo.
 */
public class PhotoStickerListItem extends BaseListItem<PhotoStickerListItem.ViewHolder> {

    public interface StickerClickedListener {
        void onClicked(PhotoStickerListItem item);
    }

    public final Sticker sticker;
    private final StickerClickedListener listener;

    public PhotoStickerListItem(Sticker sticker, StickerClickedListener listener) {
        this.sticker = sticker;
        this.listener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.photo_sticker_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.image.setImageDrawable(sticker.getDrawable());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(PhotoStickerListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.photo_sticker_list_item_image);
        }
    }
}
