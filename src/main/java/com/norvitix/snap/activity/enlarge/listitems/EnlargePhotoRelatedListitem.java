/*
 * Inflates a fixed "related photos" layout as a full-width grid row. It binds no data beyond
 * marking the row as spanning every column.
 */
package com.norvitix.snap.activity.enlarge.listitems;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import unnamed.BaseListItem;

public class EnlargePhotoRelatedListitem extends BaseListItem<EnlargePhotoRelatedListitem.ViewHolder> {

    @Override
    protected int getViewId() {
        return R.layout.enlarged_photo_relatedlisttitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }


    public class ViewHolder extends WaterfullViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
