/*
 * Declares a list item whose view id is 0, whose view holder factory returns null and whose
 * populate step does nothing; its inner ViewHolder only passes the given view to
 * RecyclerView.ViewHolder.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.BaseListItem;

public class WaterfullFirstListItem extends BaseListItem<WaterfullFirstListItem.ViewHolder> {

    @Override
    protected int getViewId() {
        return 0;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return null;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
