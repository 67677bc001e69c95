/*
 * A staggered-grid list item that inflates a padding layout and stretches it across every column.
 * Its holder gets no click listener, and its view is tagged "Padding".
 */
package com.norvitix.snap.activity.profile;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import unnamed.BaseListItem;

public class WaterfullFirstListItem
        extends BaseListItem<WaterfullFirstListItem.ViewHolder> {

    @Override
    protected int getViewId() {
        return R.layout.homecooking_list_waterfull_first_padding;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        v.setTag("Padding");
        return new ViewHolder(v, null);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();

        // The cast assumes the list uses StaggeredGridLayoutManager; layout params from any other
        // manager throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams sglp =
                (StaggeredGridLayoutManager.LayoutParams) lp;
        // Full span puts the item on its own row across every column.
        sglp.setFullSpan(true);
    }

    public class ViewHolder extends WaterfullViewHolder {

        public ViewHolder(View itemView, WaterfullViewHolder.OnItemClickListener listener) {
            super(itemView, listener);
        }
    }
}
