/*
 * List row with promotion text and a book-now button that opens tableMapUrl. Each bind sets the
 * text and builds one click listener shared by the whole row and the button, so tapping either
 * does the same thing. When StringUtils.isEmpty reports the URL empty, a tap does nothing.
 * Otherwise an ACTION_VIEW intent with the parsed URL is started from the row's context.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringUtils;

public class Sr2InfoBookNowListItem extends BaseListItem<Sr2InfoBookNowListItem.ViewHolder> {

    private String promotion;
    private String tableMapUrl;

    public Sr2InfoBookNowListItem(String promotion, String tableMapUrl) {
        this.promotion = promotion;
        this.tableMapUrl = tableMapUrl;
    }

    @Override
    protected int getViewId() {
        return R.layout.view_sr2_info_book_now;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View targetView) {
        return new ViewHolder(targetView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holderItem) {

        holderItem.textViewPromotion.setText(promotion);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(tableMapUrl)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(tableMapUrl));
                    holderItem.itemView.getContext().startActivity(i);
                }
            }
        };

        // Set again on every bind, so a recycled view opens the URL of the item now bound to it.
        holderItem.itemView.setOnClickListener(onClickListener);
        holderItem.buttonBookNow.setOnClickListener(onClickListener);

    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView textViewPromotion;
        Button buttonBookNow;

        public ViewHolder(View baseView) {
            super(baseView);

            textViewPromotion = (TextView) baseView.findViewById(R.id.text_view_promotion);
            buttonBookNow     = (Button) baseView.findViewById(R.id.button_book_table);
        }
    }
}
