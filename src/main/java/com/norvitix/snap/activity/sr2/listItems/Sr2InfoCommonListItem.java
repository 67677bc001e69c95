/*
 * Icon-and-title info row that is clickable only when it was built with a listener. The two
 * constructors differ only in the listener. Whether a listener is present also picks the
 * background: a card style when set, plain grey when not. Each bind sets the title and icon and
 * replaces the click handler, which passes the item itself back.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2InfoCommonListItem extends BaseListItem<Sr2InfoCommonListItem.ViewHolder> {

    private int mIconId;
    private String mTitle;
    private ListItemClickListener<Sr2InfoCommonListItem> mListener;

    /**
     * Without a listener the row gets the grey background and taps are ignored.
     */
    public Sr2InfoCommonListItem(String title, int iconId) {
        mTitle = title;
        mIconId = iconId;
    }

    public Sr2InfoCommonListItem(String title, int iconId, ListItemClickListener<Sr2InfoCommonListItem> listener) {
        mTitle = title;
        mIconId = iconId;
        mListener = listener;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_sr2_info_common;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View targetView) {
        return new ViewHolder(targetView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holderItem) {
        // The background is set in both branches because a recycled holder keeps the one from its
        // last bind.
        if (mListener != null) {
            holderItem.layoutInfo.setBackgroundResource(R.drawable.card_background_style_1);
        } else {
            holderItem.layoutInfo.setBackgroundResource(R.color.list_bg_grey);
        }
        holderItem.textViewInfo.setText(mTitle);
        // mIconId is a drawable resource id supplied by the caller.
        holderItem.imageViewIcon.setImageResource(mIconId);
        holderItem.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickListener(Sr2InfoCommonListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView textViewInfo;
        RelativeLayout layoutInfo;
        ImageView imageViewIcon;

        public ViewHolder(View baseView) {
            super(baseView);

            layoutInfo = (RelativeLayout) baseView.findViewById(R.id.layout_info);
            textViewInfo = (TextView) baseView.findViewById(R.id.text_view_info);
            imageViewIcon = (ImageView) baseView.findViewById(R.id.image_view_icon);
        }
    }
}
