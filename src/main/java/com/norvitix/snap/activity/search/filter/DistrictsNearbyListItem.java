/*
 * Shows a fixed "nearby" entry in the districts filter list that carries no data of its own.
 * Binding only stores the holder in currentViewHolder and makes the row's main view pass this item
 * to the supplied ListItemClickListener.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import unnamed.BaseListItem;
import unnamed.ListItem;

public class DistrictsNearbyListItem extends BaseListItem<DistrictsNearbyListItem.ViewHolder> implements ListItem{

    public Context mContext;
    public ViewHolder currentViewHolder;
    ListItemClickListener<DistrictsNearbyListItem> itemOnClickListener;

    public DistrictsNearbyListItem(Context context, ListItemClickListener<DistrictsNearbyListItem> onClickListener) {
        this.mContext = context;
        this.itemOnClickListener = onClickListener;
        // A null listener is allowed, and taps are then ignored.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(DistrictsNearbyListItem.this);
                }
            }
        };
    }

    View.OnClickListener itemClick;

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        // The listener is re-attached on every bind because a recycled holder may still carry
        // another item's listener.
        holder.mainView.setOnClickListener(itemClick);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mainView;

        public ViewHolder(View view) {
            super(view);
            // This child view is the tap target, not the row's root view.
            mainView = view.findViewById(R.id.districts_nearby_main);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_districts_nearby_item;
    }
}
