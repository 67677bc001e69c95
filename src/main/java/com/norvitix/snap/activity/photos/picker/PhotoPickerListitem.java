/*
 * One grid cell of the photo picker: either the camera tile, which has no album, or an image whose
 * file is drawn at the width passed in by the fragment. The fragment sets order to the album's
 * index in its selection, or -1, and a selected cell shows order + 1 in a badge. Every click on
 * the image is forwarded with this cell to the listener supplied by the fragment, which decides
 * what the tap means.
 */
package com.norvitix.snap.activity.photos.picker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.SquareFrameLayout;

import java.io.File;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseListItem;
import unnamed.DisplayUtils;

public class PhotoPickerListitem extends BaseListItem<PhotoPickerListitem.ViewHolder> {
    private Context mContext;
    /**
     * Null for the camera tile; replaced by the saved album instance when the fragment restores a
     * selection.
     */
    public PhotoAlbum album;
    public boolean isCamera;
    private int width;
    /**
     * Zero-based position in the fragment's selection; -1, the starting value, means not selected.
     */
    private int order;
    private int dip1, dip3;

    private ListItemClickListener<PhotoPickerListitem> photoOnClickListener;

    private View.OnClickListener photoClicked;

    public PhotoPickerListitem(Context context, int width, PhotoAlbum album, ListItemClickListener<PhotoPickerListitem> photoOnClickListener, boolean isCamera) {
        this.mContext = context;
        this.album = album;
        this.photoOnClickListener = photoOnClickListener;
        this.isCamera = isCamera;
        this.width = width;

        this.order = -1;

        // Built once per cell and reused on every bind; the null check lets a cell exist without a
        // listener.
        photoClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PhotoPickerListitem.this.photoOnClickListener != null) {
                    PhotoPickerListitem.this.photoOnClickListener.onClickListener(PhotoPickerListitem.this);
                }
            }
        };
        // Pixel sizes for 1dp and 3dp are computed once here rather than on every bind.
        this.dip1 = (int) DisplayUtils.dpToPx(context, 1);
        this.dip3 = (int) DisplayUtils.dpToPx(context, 3);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    protected int getViewId() {
        return R.layout.waterful_photopicker;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

        // Padding depends on layout position modulo 4: every cell gets 1dp on the left and bottom,
        // and positions 3, 7, 11 and so on also get 1dp on the right, e.g. position 7 gives 7 % 4
        // = 3.
        switch (holder.getLayoutPosition() % 4) {
            // left
            case 0:
                holder.rootView.setPadding(dip1, 0, 0, dip1);
                break;
            case 1:
                holder.rootView.setPadding(dip1, 0, 0, dip1);
                break;
            case 2:
                holder.rootView.setPadding(dip1, 0, 0, dip1);
                break;
            case 3:
                holder.rootView.setPadding(dip1, 0, dip1, dip1);
                break;
            default:
                break;
        }

        // The camera tile never shows a selection badge.
        if(isCamera) {
            holder.selectView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.waterful_items_camera_btn);
        } else {
            holder.imageView.setImageFile(new File(album.originalPath), width);

            if (order == -1) {
                holder.selectView.setVisibility(View.GONE);
            } else {
                holder.selectView.setVisibility(View.VISIBLE);
                // The badge is one-based, so order 0 shows "1".
                int actualOrder = order + 1;
                holder.orderLabel.setText(""+actualOrder);
            }
        }

        // Set on each bind, so a reused holder always reports the cell currently bound to it.
        holder.imageView.setOnClickListener(photoClicked);
    }

    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public SquareFrameLayout rootView;
        public OpenSnapImageView imageView;
        public RelativeLayout selectView;
        public TextView orderLabel;
        public ImageView markView;

        public ViewHolder(View itemView) {
            super(itemView);

            rootView = (SquareFrameLayout)itemView.findViewById(R.id.photopicker_root_view);
            imageView = (OpenSnapImageView) itemView.findViewById(R.id.waterfull_photo_imageview);
            orderLabel = (TextView) itemView.findViewById(R.id.waterfull_photo_select_label);
            selectView = (RelativeLayout) itemView.findViewById(R.id.waterfull_photo_select_view);
            markView = (ImageView) itemView.findViewById(R.id.waterfull_photo_select_mask_view);
        }
    }
}
