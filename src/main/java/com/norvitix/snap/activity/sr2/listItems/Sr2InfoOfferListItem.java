/*
 * Shows one offer with a text line and a door-photo thumbnail, and passes this item to a click
 * listener when the row is tapped. The offer is public, so the listener can read it from the item
 * it receives.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.CouponModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringUtils;

public class Sr2InfoOfferListItem extends BaseListItem<Sr2InfoOfferListItem.ViewHolder> {

    public CouponModel offer;

    /**
     * Not null-checked before use in the click handler.
     */
    private ListItemClickListener<Sr2InfoOfferListItem> mListener;

    public Sr2InfoOfferListItem(CouponModel offer, ListItemClickListener<Sr2InfoOfferListItem> listener) {
        this.offer = offer;
        mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_info_offer;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {

        // Only titleLanguage1 is shown, and it goes into textViewDesc. textViewTitle is looked up
        // but not set here. An empty value clears the view's text.
        if(!StringUtils.isEmpty(offer.titleLanguage1)) {
            viewHolder.textViewDesc.setText(offer.titleLanguage1);
        } else {
            viewHolder.textViewDesc.setText("");
        }

        // With no door photos, the thumbnail shows the placeholder.
        if(offer.doorPhotos.size() > 0){
            // doorPhotos must be non-null, and only the first entry's medium-size URL is used.
            viewHolder.imageViewThumbnail.setImageUrl(offer.doorPhotos.get(0).urlMedium);
        } else {
            viewHolder.imageViewThumbnail.setImageUrl(null);
        }

        // A new listener is set on each bind, replacing whatever the recycled row held before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickListener(Sr2InfoOfferListItem.this);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView textViewTitle;

        TextView textViewDesc;

        OpenSnapImageView imageViewThumbnail;

        public ViewHolder(final View itemView) {
            super(itemView);

            imageViewThumbnail = (OpenSnapImageView)itemView.findViewById(R.id.sr2_offer_thumbnail);
            textViewTitle = (TextView)itemView.findViewById(R.id.sr2_offer_title);
            textViewDesc = (TextView)itemView.findViewById(R.id.sr2_offer_desc);
        }
    }
}
