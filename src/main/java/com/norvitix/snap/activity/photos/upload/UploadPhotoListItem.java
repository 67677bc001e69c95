/*
 * Shows one album photo as a grid cell in an upload photo picker. Each bind loads the image file
 * scaled to the given width and shows or hides the selected overlay according to mSelect. A tap
 * reaches the listener only while the photo is unselected. setSelected changes the flag and also
 * updates the overlay at once when the holder last bound still belongs to this item; otherwise the
 * next bind shows the change.
 */
package com.norvitix.snap.activity.photos.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;

import java.io.File;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class UploadPhotoListItem extends BaseListItem<UploadPhotoListItem.ViewHolder> {
    public PhotoAlbum mPhotoAlbum;
    public boolean mSelect = false;
    public boolean mShowFooter = false;
    private Context mContext;
    private int width;
    private ListItemClickListener<UploadPhotoListItem> mOnPhotoClickListener;
    private View.OnClickListener onPhotoClick;

    public UploadPhotoListItem(Context context, PhotoAlbum photoAlbum, int width,
                               ListItemClickListener<UploadPhotoListItem> onPhotoClickListener) {
        mContext = context;
        mPhotoAlbum = photoAlbum;
        this.width = width;
        mOnPhotoClickListener = onPhotoClickListener;
        onPhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoClickListener != null) {
                    // A selected photo does not report taps; once setSelected(false) clears the
                    // flag, taps reach the listener again.
                    if (!mSelect) {
                        mOnPhotoClickListener.onClickListener(UploadPhotoListItem.this);
                    }
                }
            }
        };

    }

    public UploadPhotoListItem(Context context, PhotoAlbum photoAlbum, int width,
                               ListItemClickListener<UploadPhotoListItem> onPhotoClickListener, boolean isSelected) {
        this(context, photoAlbum, width, onPhotoClickListener);
        mSelect = isSelected;
    }

    public void setSelected(boolean select) {
        mSelect = select;
        // The holder may since have been bound to another item, and the boundItem check keeps this
        // call from toggling that item's overlay.
        if (currentViewHolder != null && currentViewHolder.boundItem == this
                && currentViewHolder.selectedLayout != null) {
            if (select) {
                currentViewHolder.selectedLayout.setVisibility(View.VISIBLE);
            } else {
                currentViewHolder.selectedLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getViewId() {
        return 2130903367;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewRoot) {
        return new ViewHolder(viewRoot);
    }

    /**
     * Holder from the latest bind; setSelected uses it to update the overlay without a rebind.
     */
    private ViewHolder currentViewHolder;

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        // Marks which item owns this holder now, so an earlier owner's setSelected can tell it no
        // longer does.
        viewHolder.boundItem = this;
        // With no album or an empty path, no image is loaded on this bind.
        if (mPhotoAlbum != null && !StringUtils.isEmpty(mPhotoAlbum.path)) {
            File imgFile = new File(mPhotoAlbum.path);
            viewHolder.imageView.setImageFile(imgFile, width);
        }
        // The overlay follows the flag on every bind, so a reused holder shows this item's
        // selection.
        if (mSelect) {
            viewHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedLayout.setVisibility(View.GONE);
        }
        viewHolder.imageView.setOnClickListener(onPhotoClick);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageView;
        RelativeLayout selectedLayout;
        UploadPhotoListItem boundItem;

        public ViewHolder(View view) {
            super(view);
            imageView = (OpenSnapImageView) view.findViewById(R.id.imageView);
            selectedLayout = (RelativeLayout) view.findViewById(R.id.selectedLayout);
        }
    }
}
