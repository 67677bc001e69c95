/*
 * Wraps one PoiModel as a row in the restaurant list. The row shows the name, shows the address
 * only when StringUtils.isEmpty rejects it, and passes taps to the ViewClickedListener with the
 * wrapped POI.
 */
package com.norvitix.snap.activity.photos.upload;

import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringUtils;

public class ChooseRestaurantSearchListItem extends BaseListItem<ChooseRestaurantSearchListItem.ViewHolder> {

    private PoiModel mPoi;

    private ViewClickedListener viewClickedListener;

    public ChooseRestaurantSearchListItem(PoiModel poi, ViewClickedListener viewClickedListener) {
        this.mPoi = poi;
        this.viewClickedListener = viewClickedListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_choose_restaurant;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.textViewName.setText(mPoi.Name);
        // Visibility is set in both branches, so a holder that last showed another POI does not
        // keep a stale address state.
        if (StringUtils.isEmpty(mPoi.Address)) {
            holder.textViewAddress.setVisibility(View.GONE);
        } else {
            holder.textViewAddress.setText(mPoi.Address);
            holder.textViewAddress.setVisibility(View.VISIBLE);
        }

        // The click listener is replaced on each populate, so a tap always reports this item's
        // POI.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewClickedListener.onClick(mPoi);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView textViewName;
        TextView textViewAddress;

        public ViewHolder(View view) {
            super(view);
            this.textViewName = (TextView) view.findViewById(R.id.choose_restaurant_list_item_text_view_name);
            this.textViewAddress = (TextView) view.findViewById(R.id.choose_restaurant_list_item_text_view_address);
        }
    }

    /**
     * Implemented by ChooseRestaurantFragment, which maps the tapped POI to a publish type.
     */
    public interface ViewClickedListener {
        void onClick(PoiModel model);
    }
}
