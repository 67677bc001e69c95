/*
 * Binds one editor-pick topic to a grid cell: a name label, a cover image, a bookmark switch and
 * an edit-mode checkbox. The constructors build the click and switch listeners once, and
 * onPopulateViewHolder attaches them to whichever holder is being bound. It also keeps that holder
 * in currentViewHolder, so the edit-mode click can reach its checkbox. A bookmark change goes to
 * the follow listener when one was given; otherwise the item updates the model and BookmarkManager
 * itself. The public isChecked and isEditMode flags are read on every bind, so they decide what a
 * recycled cell shows.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.BitmapUtils;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.TopicSummaryModel;
import unnamed.ViewAnimations;

public class EditPickListItem extends BaseListItem<EditPickListItem.ViewHolder> {

	public TopicSummaryModel model;

	private ListItemClickListener<EditPickListItem> followOnClickListener;
	private ListItemClickListener<EditPickListItem> photoOnClickListener;
	/**
	 * Only the six-argument constructor changes this, so items built with the four-argument
	 * constructor always show the bookmark switch.
	 */
	private boolean showBookmarkButton = true;
	Context context;
	/**
	 * Selection state for edit mode; it lives on the item, not the view, so it survives recycling
	 * and is written back to the checkbox on each bind.
	 */
	public boolean isChecked;
	public boolean isEditMode = false;

	private ListItemClickListener<EditPickListItem> itemCheckListener;
	/**
	 * The holder bound last; the edit-mode click listener writes to its checkbox, so that click
	 * only works after at least one bind.
	 */
	ViewHolder currentViewHolder;

	/**
	 * Recomputed on each bind: 240 dp in pixels, used as both the width and the height of the
	 * cover request.
	 */
	private int width;

	public EditPickListItem(Context context,TopicSummaryModel model, ListItemClickListener<EditPickListItem> photoOnClickListener, ListItemClickListener<EditPickListItem> followOnClickListener) {
		this.model = model;
		this.photoOnClickListener = photoOnClickListener;
		this.followOnClickListener = followOnClickListener;
		this.context = context;
		{
			// Captures the constructor parameter rather than the field; both hold the same
			// listener, and a null listener makes the tap do nothing.
			photoClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoOnClickListener != null) {
						photoOnClickListener.onClickListener(EditPickListItem.this);
					}
				}
			};
		}
		{
			followClick = new AnimationSwitch.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(AnimationSwitch compoundButton, boolean isChecked) {
					// With an external follow listener the model is left untouched here. Only
					// without one does the switch's new state become model.isBookmarked, followed
					// by a tracked event and an add, or a remove, in BookmarkManager.
					if (followOnClickListener != null) {
						followOnClickListener.onClickListener(EditPickListItem.this);
					} else {
						EditPickListItem.this.model.isBookmarked = isChecked;
						if (EditPickListItem.this.model.isBookmarked) {
							AnalyticsTracker.getInstance().trackEvent(context,
									"Bookmark.source", "Topic", "sr: Editor");
							BookmarkManager.getInstance().addBookmark(context, EditPickListItem.this.model);
						} else {
							BookmarkManager.getInstance().removeBookmark(context, EditPickListItem.this.model);
						}
					}
				}

				@Override
				public boolean doAllowChecked(AnimationSwitch btn, boolean isChecked) {
					// Turning the switch on returns BookmarkManager's limit flag; turning it off
					// always returns false.
					if (isChecked) {
						return BookmarkManager.getInstance().isLimitReached();
					} else {
						return false;
					}
				}
			};
		}
	}

	View.OnClickListener photoClick;
	AnimationSwitch.OnCheckedChangeListener followClick;

	/**
	 * Only this constructor assigns editModeOnClickListener and onCheckListener. Items from the
	 * four-argument constructor bind null listeners to the edit overlay and the checkbox.
	 */
	public EditPickListItem(Context mContext, TopicSummaryModel model, ListItemClickListener<EditPickListItem> photoListener, ListItemClickListener<EditPickListItem> followListener, ListItemClickListener<EditPickListItem> itemCheckListener, boolean showBookmarkButton) {
		this(mContext, model, photoListener, followListener);
		this.itemCheckListener = itemCheckListener;
		this.showBookmarkButton = showBookmarkButton;
		editModeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, then pushes it to the checkbox. That fires onCheckListener,
				// which stores the same value and notifies itemCheckListener. Example: false
				// becomes true, setChecked(true) runs, and the item is reported as checked.
				isChecked = !isChecked;
				currentViewHolder.checkBox.setChecked(isChecked);
			}
		};

		onCheckListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditPickListItem.this.isChecked = isChecked;
				EditPickListItem.this.itemCheckListener.onClickListener(EditPickListItem.this);
			}
		};
	}

	@Override
	protected int getViewId() {
		return R.layout.listviewitem_editor_pick;
	}

	@Override
	protected ViewHolder onCreateViewHolder(View inflatedView) {
		return new ViewHolder(inflatedView);
	}

	@Override
	protected void onPopulateViewHolder(final ViewHolder viewHolder) {
		currentViewHolder = viewHolder;
		final Resources resources = viewHolder.menuImageView.getResources();
		// A 240 dp square is converted for the current screen density on each bind.
		width = ViewAnimations.dpToPx(resources, 240);

		if (!StringUtils.isEmpty(model.name)) {
			// A country suffix is added only when the topic has a non-zero countryId that differs
			// from the living city's country. A countryId of 0 always shows the bare name.
			if(model.countryId == 0 || model.countryId == CityManager.getInstance(context).getCountryOfCity(CityManager.getInstance(context).getLivingCityId()).getCountryId())
				viewHolder.nameLabel.setText(model.name);
			else
				viewHolder.nameLabel.setText(model.name + "("+ CityManager.getInstance(context).findCountryById(model.countryId).getCountryName(LanguageManager.getInstance(context).getUiLocale()) +")");
			viewHolder.nameLabel.setVisibility(View.VISIBLE);
		} else {
			viewHolder.nameLabel.setVisibility(View.GONE);
		}

		viewHolder.menuImageView.setOnClickListener(photoClick);
		// The remainder of position divided by 5 picks one of five placeholder sets, so
		// neighbouring cells differ. Example: position 7 gives 2, which selects getIcon3 and
		// snap_returning_image_3. A negative position gives a negative remainder that matches no
		// case, so the image is left as it was.
		int modul = viewHolder.getPosition() % 5;
		// With a cover URL, the image is loaded at width × width with the icon and drawable as
		// fallbacks. Without one, only the matching drawable is set.
		if (!StringUtils.isEmpty(model.coverUrl)) {
			switch (modul) {
				case 0:
					currentViewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon1(context), R.drawable.snap_returning_image_1, width, width);
					break;
				case 1:
					currentViewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon2(context), R.drawable.snap_returning_image_2, width, width);
					break;
				case 2:
					currentViewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon3(context), R.drawable.snap_returning_image_3, width, width);
					break;
				case 3:
					currentViewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon4(context), R.drawable.snap_returning_image_4, width, width);
					break;
				case 4:
					currentViewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getIcon5(context), R.drawable.snap_returning_image_5, width, width);
					break;
			}
		} else {
			switch (modul) {
				case 0:
					currentViewHolder.menuImageView.setImageResource(R.drawable.snap_returning_image_1);
					break;
				case 1:
					currentViewHolder.menuImageView.setImageResource(R.drawable.snap_returning_image_2);
					break;
				case 2:
					currentViewHolder.menuImageView.setImageResource(R.drawable.snap_returning_image_3);
					break;
				case 3:
					currentViewHolder.menuImageView.setImageResource(R.drawable.snap_returning_image_4);
					break;
				case 4:
					currentViewHolder.menuImageView.setImageResource(R.drawable.snap_returning_image_5);
					break;
			}
		}
		if (showBookmarkButton) {
			viewHolder.followBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.followBtn.setVisibility(View.GONE);
		}

		// A cached status from BookmarkManager takes priority; null means no cached entry, so the
		// model's own flag is used.
		Boolean cachedBoolean = BookmarkManager.getInstance().getBookmarkStatus(model);
		if (cachedBoolean != null) {
			viewHolder.followBtn.setSelected(cachedBoolean);
		} else {
			viewHolder.followBtn.setSelected(model.isBookmarked);
		}
		viewHolder.followBtn.setOnCheckedChangeListener(followClick);
		// The listener is detached before the checkbox is restored, so rebinding a recycled cell
		// does not call itemCheckListener. It is attached again at the end of the bind.
		viewHolder.checkBox.setOnCheckedChangeListener(null);

		// A cell only shows as checked while edit mode is on; outside edit mode the box is cleared
		// visually, but isChecked itself is kept.
		if (isEditMode && isChecked) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		if (isEditMode) {
			viewHolder.layoutEditMode.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layoutEditMode.setVisibility(View.GONE);
		}

		viewHolder.layoutEditMode.setOnClickListener(editModeOnClickListener);
		viewHolder.checkBox.setOnCheckedChangeListener(onCheckListener);
	}

	private View.OnClickListener editModeOnClickListener;
	private CompoundButton.OnCheckedChangeListener onCheckListener;

	/**
	 * Looks up the cell's views once per inflated layout; the edit overlay and checkbox are
	 * private and are reached only from this item.
	 */
	public class ViewHolder extends WaterfullViewHolder {
		public final TextView nameLabel;
		public final OpenSnapImageView menuImageView;
		public final AnimationSwitch followBtn;
		private final RelativeLayout layoutEditMode;
		private final CheckBox checkBox;

		public ViewHolder(View parentView) {
			super(parentView);
			nameLabel = (TextView) parentView.findViewById(R.id.nameLabel);
			menuImageView = (OpenSnapImageView) parentView.findViewById(R.id.menuImageView);
			followBtn = (AnimationSwitch) parentView.findViewById(R.id.followBtn);
			layoutEditMode = (RelativeLayout) parentView.findViewById(R.id.layoutEditMode);
			checkBox = (CheckBox) parentView.findViewById(R.id.checkbox);
		}
	}
}
