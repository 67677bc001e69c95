/*
 * A list row that shows one NewPoiModel as a section header. The three overrides give the header
 * layout, wrap the inflated view in a ViewHolder and write the model's yearMonth into its
 * table_name label.
 */
package com.norvitix.snap.activity.newPoi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.NewPoiModel;

import unnamed.BaseListItem;
import unnamed.ListItem;

public class NewPoiHeaderListItem extends BaseListItem<NewPoiHeaderListItem.ViewHolder> implements ListItem {
	public NewPoiModel mNewPoiModel;

	public NewPoiHeaderListItem(NewPoiModel newPoiModel){
		mNewPoiModel = newPoiModel;
	}

	@Override
	protected int getViewId() {
		return R.layout.list_item_new_poi_header;
	}

	@Override
	protected ViewHolder onCreateViewHolder(View viewInflated) {
		return new ViewHolder(viewInflated);
	}

	@Override
	protected void onPopulateViewHolder(ViewHolder viewHolder) {
		// yearMonth is shown as it is, with no formatting; mNewPoiModel must not be null.
		viewHolder.nameLabel.setText(mNewPoiModel.yearMonth);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final TextView nameLabel;

		public ViewHolder(final View view) {
			super(view);
			nameLabel = (TextView) view.findViewById(R.id.table_name);
		}
	}
}
