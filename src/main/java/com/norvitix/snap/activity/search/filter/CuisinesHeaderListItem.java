/*
 * Builds the header row for one cuisine group in the search filter list. The row shows the group's
 * name, with a down arrow and bold text when model.isExpanded is set and a right arrow and normal
 * text otherwise. A tap on the row passes this item to the listener given at construction. The
 * view-holder hooks inflate the header layout, look up its views once, and then bind the model to
 * whichever holder is being populated.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.CuisinesModel;

import unnamed.BaseListItem;
import unnamed.ListItem;

public class CuisinesHeaderListItem extends BaseListItem<CuisinesHeaderListItem.ViewHolder> implements ListItem {

    public Context mContext;
    public final CuisinesModel model;
    ListItemClickListener<CuisinesHeaderListItem> itemOnClickListener;
    public ViewHolder currentViewHolder;

    View.OnClickListener itemClick;

    public CuisinesHeaderListItem(Context context, CuisinesModel model, ListItemClickListener<CuisinesHeaderListItem> listener) {
        this.mContext = context;
        this.model = model;
        this.itemOnClickListener = listener;
        // The click handler is built once per item and reused by every holder it populates. With a
        // null listener, taps are ignored.
        this.itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    itemOnClickListener.onClickListener(CuisinesHeaderListItem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.filter_cuisines_header_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Only the most recently populated holder is kept, so this field reflects the last binding
        // rather than every view that showed this item.
        currentViewHolder = holder;
        holder.nameLabel.setText(model.name);
        // The expanded state is read on each populate, so changing model.isExpanded alters the
        // arrow and weight only when the row is populated again.
        if(model.isExpanded) {
            holder.checkedImage.setImageResource(R.drawable.arrowdown);
            // A null typeface with a style selects the default typeface in that style.
            holder.nameLabel.setTypeface(null, Typeface.BOLD);
        } else {
            holder.checkedImage.setImageResource(R.drawable.arrowright);
            holder.nameLabel.setTypeface(null, Typeface.NORMAL);
        }
        // The listener is reattached on every populate because a reused holder may still carry
        // another item's handler.
        holder.mainView.setOnClickListener(itemClick);
    }

    /**
     * The holder resolves its child views once, so populating the row needs no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mainView;
        public final TextView nameLabel;
        public final ImageView checkedImage;
        public ViewHolder(View v) {
            super(v);
            mainView = v.findViewById(R.id.container);
            nameLabel = (TextView) v.findViewById(R.id.title);
            checkedImage = (ImageView) v.findViewById(R.id.favouriteCheckboxImageView);
        }
    }
}
