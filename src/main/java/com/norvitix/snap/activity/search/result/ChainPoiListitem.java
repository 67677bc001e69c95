/*
 * Wraps one PoiModel as a row of the chain list. It fills the name and address labels and forwards
 * taps to a ListItemClickListener. The adapter inflates the layout from getViewId, makes a
 * ViewHolder and then calls onPopulateViewHolder.
 */
package com.norvitix.snap.activity.search.result;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;

/**
 * This class is used for filling in the row item in the chain poi activity
 */

public class ChainPoiListitem extends BaseListItem<ChainPoiListitem.ViewHolder> {

    /**
     * This is built once per item in the constructor and reattached on every bind, so recycled
     * views always point at the item currently bound.
     */
    private View.OnClickListener itemClick;
    public PoiModel model;
    public ListItemClickListener<ChainPoiListitem> itemOnClickListener;

    public ChainPoiListitem(PoiModel model, ListItemClickListener<ChainPoiListitem> itemOnClickListener) {
        this.model = model;
        this.itemOnClickListener = itemOnClickListener;
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The public listener field is read at tap time, so a listener assigned later is
                // used, and a null listener makes the tap do nothing.
                if (ChainPoiListitem.this.itemOnClickListener != null) {
                    ChainPoiListitem.this.itemOnClickListener.onClickListener(ChainPoiListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.chain_poi_search_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        viewHolder.poiNameLabel.setText(model.Name);
        viewHolder.poiAddressLabel.setText(model.Address);
        // The click listener is set on each bind because a recycled view still carries the
        // listener of the item it last showed.
        viewHolder.itemView.setOnClickListener(itemClick);
    }

    /**
     * Looks up the two labels once per inflated view, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView poiNameLabel;
        TextView poiAddressLabel;

        public ViewHolder(View v) {
            super(v);
            poiNameLabel = (TextView) v.findViewById(R.id.poi_name);
            poiAddressLabel = (TextView) v.findViewById(R.id.poi_address);
        }
    }

}
