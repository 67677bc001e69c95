/*
 * A list row that titles one group of search tips in the tip list. The fragment places it before
 * that group's tip rows, and it shows a label chosen from the group's type.
 */
package com.norvitix.snap.activity.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.SearchTipsModel;

import unnamed.BaseListItem;
import unnamed.ListItem;

public class SearchKeywordHeaderListItem extends BaseListItem<SearchKeywordHeaderListItem.ViewHolder> implements ListItem {

    private final SearchTipsModel mModel;

    public SearchKeywordHeaderListItem(final SearchTipsModel model) {
        mModel = model;
    }

    @Override
    protected int getViewId() {
        return R.layout.row_search_type;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder vh) {
        // Type ids 10 and 12 map to the restaurant and dish string resources. Every other type
        // shows the server's typeName. With a null model the label is left untouched.
        if (mModel != null) {
            if ( mModel.typeId == 10) {
                vh.nameLabel.setText(R.string.restaurant);
            } else if ( mModel.typeId == 12) {
                vh.nameLabel.setText(R.string.dish);
            } else {
                vh.nameLabel.setText(mModel.typeName);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameLabel;

        public ViewHolder(final View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.txt_item_name);
        }
    }
}
