/*
 * A static heading row whose layout holds all its content, so binding sets nothing.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;

import com.norvitix.snap.R;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2InfoOtherTitleListItem extends BaseListItem<Sr2InfoOtherTitleListItem.ViewHolder> {

    public Sr2InfoOtherTitleListItem() {

    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_info_other_title;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {

    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
