/*
 * List row for one district header. It binds the district's name and an icon that shows whether
 * the district is checked, can expand, or is expanded, and it passes itself to the click listener
 * given at construction when the row is tapped. The last bound holder is kept in
 * currentViewHolder, and the districts screen reads its position to know where to insert
 * sub-district rows.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.DistrictsModel;

import unnamed.BaseListItem;
import unnamed.ListItem;

public class DistrictsHeaderListItem extends BaseListItem<DistrictsHeaderListItem.ViewHolder> implements ListItem {

	public Context mContext;
	/**
	 * Shared with the districts screen, which flips isExpanded and isChecked on it; each rebind
	 * reads the current state.
	 */
	public final DistrictsModel model;
	ListItemClickListener<DistrictsHeaderListItem> itemOnClickListener;
	View.OnClickListener itemClick;

	public ViewHolder currentViewHolder;

	public DistrictsHeaderListItem(Context context, final DistrictsModel model, ListItemClickListener<DistrictsHeaderListItem> itemOnClickListener) {
		mContext = context;
		this.model = model;
		this.itemOnClickListener = itemOnClickListener;

		// Built once; it reads the listener field at click time and ignores taps when the listener
		// is null.
		itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DistrictsHeaderListItem.this.itemOnClickListener != null) {
					DistrictsHeaderListItem.this.itemOnClickListener.onClickListener(DistrictsHeaderListItem.this);
				}
			}
		};
	}

	@Override
	protected int getViewId() {
		return R.layout.listitem_search_districts_header;
	}

	@Override
	protected ViewHolder onCreateViewHolder(View view) {
		return new ViewHolder(view);
	}

	@Override
	protected void onPopulateViewHolder(ViewHolder holder) {
		currentViewHolder = holder;
		holder.nameLabel.setText(model.name);
		// The holder's original drawable is restored first, because a reused holder may still show
		// an arrow from an earlier bind.
		holder.checkedImage.setImageDrawable(holder.checkDrawable);
		if (model.isChecked) {
			holder.checkedImage.setVisibility(View.VISIBLE);
			holder.nameLabel.setTextAppearance(mContext, R.style.DistrictsFragmentListItemCellSelectedLabel);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
			holder.nameLabel.setTextAppearance(mContext, R.style.DistrictsFragmentListItemCellLabel);
		}

		// Any header with sub-districts shows an arrow, which overrides the checked state.
		// Precedence is: a down arrow when expanded, a right arrow when it has sub-districts,
		// otherwise the check mark shown only when checked.
		if (model.subDistricts != null && model.subDistricts.size() > 0) {
			holder.checkedImage.setImageResource(R.drawable.arrowright);
			holder.checkedImage.setVisibility(View.VISIBLE);
		}

		if (model.isExpanded) {
			holder.checkedImage.setImageResource(R.drawable.arrowdown);
			holder.nameLabel.setTypeface(holder.nameLabel.getTypeface(), Typeface.BOLD);
		} else {
			if (model.subDistricts != null && model.subDistricts.size() > 0) {
				holder.checkedImage.setImageResource(R.drawable.arrowright);
			}
			holder.nameLabel.setTypeface(holder.nameLabel.getTypeface(), Typeface.NORMAL);
		}

		holder.mainView.setOnClickListener(itemClick);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final View mainView;
		public final TextView nameLabel;
		public final ImageView checkedImage;
		final Drawable checkDrawable;

		public ViewHolder(View view) {
			super(view);

			mainView = view.findViewById(R.id.districts_header_cell);
			nameLabel = (TextView) view.findViewById(R.id.nameLabel);
			checkedImage = (ImageView) view.findViewById(R.id.checkedImageView);
			// Captures the layout's initial image so that onPopulateViewHolder can restore it
			// after arrows replace it.
			checkDrawable = checkedImage.getDrawable();
		}
	}
}
