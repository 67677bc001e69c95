/*
 * List row that shows one title and reports taps by passing the row item itself to its listener.
 * The holder finds its views once per inflated layout. Each bind sets the title and replaces the
 * row's click handler, so a recycled view reports the item bound to it last. Without a listener,
 * taps do nothing.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2EditPoiDetailListItem extends BaseListItem<Sr2EditPoiDetailListItem.ViewHolder> {

    private String mTitle;
    private ListItemClickListener<Sr2EditPoiDetailListItem> mListener;

    public Sr2EditPoiDetailListItem(String title, ListItemClickListener<Sr2EditPoiDetailListItem> listener) {
        mTitle = title;
        mListener = listener;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_sr2_edit_custom_info;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View targetView) {
        return new ViewHolder(targetView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holderItem) {
        holderItem.textViewInfo.setText(mTitle);
        // Set on every bind because a recycled view would otherwise keep the previous item's
        // handler.
        holderItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickListener(Sr2EditPoiDetailListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView textViewInfo;
        RelativeLayout layoutInfo;

        public ViewHolder(View baseView) {
            super(baseView);

            layoutInfo = (RelativeLayout) baseView.findViewById(R.id.layout_info);
            textViewInfo = (TextView) baseView.findViewById(R.id.text_view_info);
        }
    }
}
