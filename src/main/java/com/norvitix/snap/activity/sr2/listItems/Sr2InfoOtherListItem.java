/*
 * Shows a text row with an optional title above a description, taken from two strings given at
 * construction. setIsDescOnly can hide the title.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2InfoOtherListItem extends BaseListItem<Sr2InfoOtherListItem.ViewHolder> {

    private String mTitle;

    private String mDescription;

    /**
     * Defaults to showing the title. Set it before the row is bound, since only
     * onPopulateViewHolder reads it.
     */
    private boolean isDescOnly = false;

    public Sr2InfoOtherListItem(String title, String desc) {
        mTitle = title;
        mDescription = desc;
    }

    public void setIsDescOnly(boolean isDescOnly) {
        this.isDescOnly = isDescOnly;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_info_other;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        // GONE collapses the title's space, so the description moves up. Setting visibility in
        // both branches also resets a recycled holder that was hidden by an earlier item.
        if(isDescOnly == false) {
            viewHolder.textViewTitle.setText(mTitle);
            viewHolder.textViewTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewTitle.setVisibility(View.GONE);
        }

        // Set unconditionally, so a null description clears the view.
        viewHolder.textViewDesc.setText(mDescription);
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView textViewTitle;

        TextView textViewDesc;


        public ViewHolder(final View itemView) {
            super(itemView);

            textViewDesc = (TextView)itemView.findViewById(R.id.sr2_info_other_desc);
            textViewTitle = (TextView)itemView.findViewById(R.id.sr2_info_other_title);
        }
    }
}
