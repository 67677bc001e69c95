/*
 * Full-width footer row for the staggered review grid, with a background color set from outside.
 * The color is read at bind time, so setColor takes effect on the next rebind. Until setColor is
 * called the color is 0, which is fully transparent.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.norvitix.snap.R;

import unnamed.BaseListItem;

public class Sr2FooterListItem extends BaseListItem<Sr2FooterListItem.ViewHolder> {

    private int backgroundColor;

    public Sr2FooterListItem() {
    }

    @Override
    protected int getViewId() {
        return R.layout.view_sr2_footer;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View targetView) {
        return new ViewHolder(targetView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holderItem) {
        holderItem.itemView.setBackgroundColor(backgroundColor);
    }


    public void setColor(int color) {
        backgroundColor = color;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View baseView) {
            // The cast requires the view's layout params to be staggered-grid params, so this
            // holder only works in a list using StaggeredGridLayoutManager.
            super(baseView);

            // footer spans all columns of the staggered grid
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) baseView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
