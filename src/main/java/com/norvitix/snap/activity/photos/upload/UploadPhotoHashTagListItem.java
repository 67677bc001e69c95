/*
 * Shows one free-text hashtag's name as a RecyclerView row. A tap anywhere on the row hands this
 * item to the listener given at construction, which can read the tag through mTagObject.
 */
package com.norvitix.snap.activity.photos.upload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.BaseListItem;

public class UploadPhotoHashTagListItem extends BaseListItem<UploadPhotoHashTagListItem.ViewHolder> {
    private Context mContext;
    public PhotoModel.FreeTextTag mTagObject;
    private ListItemClickListener<UploadPhotoHashTagListItem> mItemClickListener;
    /**
     * Built once in the constructor and attached again on every bind; with no listener, taps do
     * nothing.
     */
    private View.OnClickListener viewClick;

    public UploadPhotoHashTagListItem(Context context, PhotoModel.FreeTextTag tagObject, ListItemClickListener<UploadPhotoHashTagListItem> itemClickListener) {
        mContext = context;
        mTagObject = tagObject;
        mItemClickListener = itemClickListener;
        viewClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClickListener(UploadPhotoHashTagListItem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return 2130903363;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View viewRoot) {
        return new ViewHolder(viewRoot);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The tag object is read without a null check, so every item needs one.
        viewHolder.hashTagText.setText(mTagObject.Name);
        viewHolder.itemView.setOnClickListener(viewClick);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView hashTagText;

        public ViewHolder(View view) {
            super(view);
            hashTagText = (TextView) view.findViewById(R.id.upload_photo_tip_text);
        }
    }
}
