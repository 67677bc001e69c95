/*
 * Shows one ConditionModel as a row in the feature filter list, with its name as the label. A tap
 * anywhere on the row passes this item to the supplied listener, and the holder from the latest
 * bind is kept in currentViewHolder.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.ConditionModel;

import unnamed.BaseListItem;
import unnamed.ListItem;

public class FeatureListitem extends BaseListItem<FeatureListitem.ViewHolder> implements ListItem {

    public Context mContext;
    public final ConditionModel model;
    public ViewHolder currentViewHolder;
    ListItemClickListener<FeatureListitem> itemOnClickListener;

    public FeatureListitem(Context context , ConditionModel conditionModel, ListItemClickListener<FeatureListitem> onClickListener) {
        this.mContext = context;
        this.model = conditionModel;
        this.itemOnClickListener = onClickListener;
        // Created once per item. The null check means an item built without a listener still binds
        // and just ignores taps.
        itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(FeatureListitem.this);
                }
            }
        };
    }

    View.OnClickListener itemClick;

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        // Unlike the district rows, the listener is attached to the holder's root itemView, so the
        // whole row is clickable.
        holder.itemView.setOnClickListener(itemClick);
        // The name is set as-is on each bind, replacing whatever text a recycled holder showed.
        holder.nameLabel.setText(model.name);
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameLabel;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.feature_name_label);

        }
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_feature_item;
    }
}
