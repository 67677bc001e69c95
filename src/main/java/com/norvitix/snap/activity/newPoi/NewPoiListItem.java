/*
 * A card row for one PoiModel showing its door photo, name, district, categories, a bookmark
 * switch with count, and an optional offer banner. The constructor builds the click and bookmark
 * listeners once per item, chooses the door-photo URL and syncs the bookmark flag with
 * PoiBookmarkManager. onPopulateViewHolder then binds all of this to whichever ViewHolder the list
 * hands it, so the same listeners serve every holder this item is bound to. A bookmark toggle
 * updates the model, sends a reduced model to the bookmark manager and then tells
 * bookmarkOnClickListener.
 */
package com.norvitix.snap.activity.newPoi;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.PoiBookmarkManager;
import unnamed.StringUtils;

public class NewPoiListItem extends BaseListItem<NewPoiListItem.ViewHolder> {

	public PoiModel poiModel;
	public Context mContext;
	private String mDoorPhotoUrl;
	/**
	 * The holder most recently bound by onPopulateViewHolder.
	 */
	ViewHolder currentViewHolder;
	ListItemClickListener<NewPoiListItem> itemOnClickListener;
	ListItemClickListener<NewPoiListItem> bookmarkOnClickListener;

	public NewPoiListItem(Context mContext, PoiModel poiModel, ListItemClickListener<NewPoiListItem> itemOnClickListener, ListItemClickListener<NewPoiListItem> bookmarkOnClickListener) {
		this.mContext = mContext;
		this.poiModel = poiModel;
		this.itemOnClickListener = itemOnClickListener;
		this.bookmarkOnClickListener = bookmarkOnClickListener;
		// A null itemOnClickListener makes card clicks do nothing.
		this.itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NewPoiListItem.this.itemOnClickListener != null) {
					NewPoiListItem.this.itemOnClickListener.onClickListener(NewPoiListItem.this);
				}
			}
		};
		this.bookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(AnimationSwitch view, boolean isChecked) {
				// Tracked only when a bookmark is being added, so the check runs before the flag
				// is set below.
				if(!NewPoiListItem.this.poiModel.isBookmarked) {
					AnalyticsTracker.getInstance().trackEvent(mContext, "Bookmark.source", "POI.Bookmark", "sr: NewPOI");
				}
				NewPoiListItem.this.poiModel.isBookmarked = isChecked;
				// The bookmark manager receives a minimal model holding only the id, region and
				// new state. A POI without a district gives its own region id.
				PoiModel tempModel = new PoiModel();
				tempModel.SnapPoiId = NewPoiListItem.this.poiModel.SnapPoiId;
				// district.RegionId is a string that must parse as an integer: "12" gives 12,
				// while a non-numeric value makes parseInt throw.
				tempModel.regionId = NewPoiListItem.this.poiModel.district != null ? Integer.parseInt(NewPoiListItem.this.poiModel.district.RegionId) : NewPoiListItem.this.poiModel.regionId;
				tempModel.isBookmarked = NewPoiListItem.this.poiModel.isBookmarked;
				PoiBookmarkManager.getInstance().bookmarkPoi(mContext, tempModel);

				if (NewPoiListItem.this.bookmarkOnClickListener != null) {
					NewPoiListItem.this.bookmarkOnClickListener.onClickListener(NewPoiListItem.this);
				}
			}
			// Only a switch to checked consults the manager, returning its isLimitReached result;
			// switching off always returns false.
			@Override
			public boolean doAllowChecked(AnimationSwitch view, boolean isChecked) {
				if (isChecked) {
					return PoiBookmarkManager.getInstance().isLimitReached();
				} else {
					return false;
				}
			}
		};
		// Only the first door photo counts. An empty list, a null first entry, a photo id of 0 or
		// a missing medium URL all leave mDoorPhotoUrl null; doorPhotos itself must not be null.
		if (poiModel.doorPhotos.size() > 0 && poiModel.doorPhotos.get(0) != null) {
			PoiModel.DoorPhoto doorPhoto = poiModel.doorPhotos.get(0);
			if (doorPhoto.doorPhotoId == 0) {
				mDoorPhotoUrl = null;
			} else if(doorPhoto.urlMedium != null){
				mDoorPhotoUrl = doorPhoto.urlMedium;
			}else{
				mDoorPhotoUrl = null;
			}
		}

		// A non-null answer from the manager overrides the model's flag; null keeps the flag the
		// model arrived with.
		Boolean isBookmarked = PoiBookmarkManager.getInstance().isBookmarked(poiModel.SnapPoiId);
		if (isBookmarked != null)
			poiModel.isBookmarked = isBookmarked;

	}

	View.OnClickListener itemClick;
	private AnimationSwitch.OnCheckedChangeListener bookmarkChangedListener;

	@Override
	protected int getViewId() {
		return R.layout.list_item_new_poi;
	}

	@Override
	protected ViewHolder onCreateViewHolder(View viewInflated) {
		return new ViewHolder(viewInflated);
	}

	@Override
	protected void onPopulateViewHolder(final ViewHolder viewHolder) {

		currentViewHolder = viewHolder;
		// A null URL leaves only the placeholder, and the same resource is passed for both
		// placeholder arguments.
		viewHolder.mOpenSnapImageView.setImageUrlPlaceholder(mDoorPhotoUrl, 2130838265, 2130838265);
		if (poiModel.Name != null) {
			viewHolder.mTextview.setText(poiModel.Name);
		}

		if (poiModel.district != null && poiModel.district.Name != null) {
			viewHolder.mTextview1.setText(poiModel.district.Name);
		}

		StringBuilder sb = new StringBuilder();

		// Joins category names with ", ", adding no separator after the last; ["Cafe", "Bakery"]
		// gives "Cafe, Bakery". Categories must not be null.
		if (poiModel.Categories.size() > 0) {
			for (int i = 0; i < poiModel.Categories.size(); i++) {
				if (i == poiModel.Categories.size() - 1) {
					sb.append(poiModel.Categories.get(i).Name);
				} else {
					sb.append(poiModel.Categories.get(i).Name).append(", ");
				}
			}
		}
		// When the joined text is empty, both the category text and its icon are hidden.
		if (!StringUtils.isEmpty(sb.toString())) {
			viewHolder.mTextview2.setText(sb.toString());
			viewHolder.mTextview2.setVisibility(View.VISIBLE);
			viewHolder.categoryIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.categoryIcon.setVisibility(View.GONE);
			viewHolder.mTextview2.setVisibility(View.GONE);
		}
		// Read again at bind time so that a change made after construction shows up; null falls
		// back to the model's flag.
		Boolean isBookmarked = PoiBookmarkManager.getInstance().isBookmarked(poiModel.SnapPoiId);
		if (isBookmarked != null) {
			viewHolder.buttonBookmark.setSelected(isBookmarked);
		} else {
			viewHolder.buttonBookmark.setSelected(poiModel.isBookmarked);
		}
		viewHolder.buttonBookmark.setOnCheckedChangeListener(bookmarkChangedListener);
		// A count of 0 or less hides the label; a positive count goes through
		// DisplayUtils.formatCount with false.
		if (poiModel.bookmarkCount > 0) {
			viewHolder.textviewBookmarkCount.setText(String.valueOf(DisplayUtils.formatCount(poiModel.bookmarkCount, false)));
			viewHolder.textviewBookmarkCount.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textviewBookmarkCount.setVisibility(View.GONE);
		}
		// With an offer name, the divider gets a drawable background and the offer row is shown;
		// without one, the divider gets a plain colour and the row is hidden.
		if (!StringUtils.isEmpty(poiModel.offerDisplayName)){
			viewHolder.lineView.setBackgroundResource(2130838059);
			viewHolder.textViewOffer.setText(poiModel.offerDisplayName);
			viewHolder.layoutOffer.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lineView.setBackgroundColor(mContext.getResources().getColor(2131558485));
			viewHolder.layoutOffer.setVisibility(View.GONE);
		}

		viewHolder.mainView.setOnClickListener(itemClick);

	}


	/**
	 * Non-static inner class, so each holder keeps a reference to the item that created it.
	 */
	public class ViewHolder extends WaterfullViewHolder {

		public final View mainView;
		public final OpenSnapImageView mOpenSnapImageView;
		public final TextView mTextview, mTextview1, mTextview2;
		public AnimationSwitch buttonBookmark;
		public TextView textviewBookmarkCount;
		public ImageView categoryIcon;
		public final LinearLayout layoutOffer;
		public final ImageView imageViewOffer;
		public final TextView textViewOffer;
		public final View lineView;

		public ViewHolder(View view) {
			super(view);
			mainView = view.findViewById(R.id.card);
			mOpenSnapImageView = (OpenSnapImageView) view.findViewById(R.id.imageview_poi_doorphoto);
			mTextview = (TextView) view.findViewById(R.id.tv_name);
			mTextview1 = (TextView) view.findViewById(R.id.tv_address);
			mTextview2 = (TextView) view.findViewById(R.id.tv_cusinie);
			buttonBookmark = (AnimationSwitch) view.findViewById(R.id.button_bookmark);
			textviewBookmarkCount = (TextView) view.findViewById(R.id.textview_bookmark_count);
			categoryIcon = (ImageView) view.findViewById(R.id.category_icon);
			layoutOffer = (LinearLayout) view.findViewById(R.id.layout_offer);
			imageViewOffer = (ImageView) view.findViewById(R.id.imageview_offer);
			textViewOffer = (TextView) view.findViewById(R.id.textview_poi_offer);
			lineView = view.findViewById(R.id.view_line);

		}

	}

}
