/*
 * Shows a single description text as a recycler row and holds the view holder from the most recent
 * bind.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.BaseListItem;

public class DescSpamListItem extends BaseListItem<DescSpamListItem.ViewHolder>{

    public String desc;
    /**
     * Replaced on every bind, and once the recycler reuses that holder for another row it no
     * longer shows this item's text.
     */
    public DescSpamListItem.ViewHolder currentViewHolder;

    public DescSpamListItem(String desc){
        this.desc =desc;
    }

    @Override
    protected int getViewId() {
        return R.layout.item_report_spam_desc;
    }

    @Override
    protected DescSpamListItem.ViewHolder onCreateViewHolder(View v) {
        return new DescSpamListItem.ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(DescSpamListItem.ViewHolder vh) {
        this.currentViewHolder = vh;
        currentViewHolder.textViewDesc.setText(this.desc);
    }

    /**
     * Caches the description view found in the inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewDesc;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewDesc = itemView.findViewById(R.id.textViewDesc);
        }
    }
}
