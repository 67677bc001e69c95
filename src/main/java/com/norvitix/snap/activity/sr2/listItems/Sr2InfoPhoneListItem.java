/*
 * Shows a point of interest's phone number and reports taps on the row to an optional listener.
 * Binding reads only the phone field of the model given at construction.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringUtils;

public class Sr2InfoPhoneListItem extends BaseListItem<Sr2InfoPhoneListItem.ViewHolder> {

    private PoiModel poiModel;
    private Context context;

    private ListItemClickListener<Sr2InfoPhoneListItem> mListener;

    public Sr2InfoPhoneListItem(Context context, PoiModel poiModel, ListItemClickListener<Sr2InfoPhoneListItem> listener) {
        this.context = context;
        this.poiModel = poiModel;
        mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_info_phone;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        // Guards against the layout not having the text view. findViewById returns null in that
        // case.
        if(viewHolder.textViewInfo != null){
            // An empty or null phone keeps the text the view already had, so a recycled row can
            // show an earlier number.
            if(!StringUtils.isEmpty(poiModel.phone)){
                viewHolder.textViewInfo.setText(poiModel.phone);
            }
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional here, unlike in the sibling items, and a tap without
                // one does nothing.
                if(mListener != null)
                  mListener.onClickListener(Sr2InfoPhoneListItem.this);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView imageViewIcon;

        TextView textViewInfo;

        TextView callNowLabel;

        public ViewHolder(final View itemView) {
            super(itemView);

            textViewInfo = (TextView)itemView.findViewById(R.id.sr2_info_phone_text);
            imageViewIcon = (ImageView)itemView.findViewById(R.id.sr2_info_phone_icon);
            callNowLabel = (TextView)itemView.findViewById(R.id.call_now_label);
        }
    }
}
