/*
 * Binds the header cell at the top of a staggered grid for one editor pick: cover image, name,
 * description and a bookmark button. Taps on the description and the bookmark button are only
 * forwarded to the listeners given to the constructor. The bookmark look is read from
 * BookmarkManager's cached status first and from the model second. This item shows bookmark state
 * but never changes it.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import unnamed.BaseListItem;
import unnamed.BookmarkManager;
import unnamed.StringUtils;
import unnamed.TopicSummaryModel;

public class EditorPickDetailHeaderListitem extends BaseListItem<EditorPickDetailHeaderListitem.ViewHolder> {

	public TopicSummaryModel model;
	public Context mContext;

	ListItemClickListener<EditorPickDetailHeaderListitem> bookmarkClickListener;
	ListItemClickListener<EditorPickDetailHeaderListitem> titleClickListener;
	public ViewHolder currentViewHolder;

	public EditorPickDetailHeaderListitem(Context mContext, TopicSummaryModel model, ListItemClickListener<EditorPickDetailHeaderListitem> titleClickListener, ListItemClickListener<EditorPickDetailHeaderListitem> bookmarkClickListener) {
		this.mContext = mContext;
		this.model = model;
		this.titleClickListener = titleClickListener;
		this.bookmarkClickListener = bookmarkClickListener;

		{
			titleLabelClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (EditorPickDetailHeaderListitem.this.titleClickListener != null) {
						EditorPickDetailHeaderListitem.this.titleClickListener.onClickListener(EditorPickDetailHeaderListitem.this);
					}
				}
			};
		}

		{
			bookmarkClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (EditorPickDetailHeaderListitem.this.bookmarkClickListener != null) {
						EditorPickDetailHeaderListitem.this.bookmarkClickListener.onClickListener(EditorPickDetailHeaderListitem.this);
					}
				}
			};
		}

	}
	/**
	 * Replaces the model; the views change only on the next bind.
	 */
	public void setModel(TopicSummaryModel model) {
		this.model = model;
	}

	View.OnClickListener titleLabelClick;
	View.OnClickListener bookmarkClick;

	@Override
	protected int getViewId() {
		return R.layout.listviewitem_editorpick_detail_header;
	}

	@Override
	protected ViewHolder onCreateViewHolder(View inflatedView) {
		return new ViewHolder(inflatedView);
	}

	@Override
	protected void onPopulateViewHolder(final ViewHolder viewHolder) {
		currentViewHolder = viewHolder;
		// Full span makes the header stretch across every column. The cast requires the grid to
		// use StaggeredGridLayoutManager; any other layout manager's params throw
		// ClassCastException here.
		final StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
		params.setFullSpan(true);

		// Empty fields leave the views as they are; nothing is cleared in this bind.
		if (!StringUtils.isEmpty(model.coverUrl)) {
			viewHolder.headerImageView.setImageUrl(model.coverUrl);
		}

		if (!StringUtils.isEmpty(model.name)) {
			viewHolder.nameLabel.setText(model.name);
		}

		// The description area is only made visible here, never hidden, and the title click is
		// attached only when there is a description.
		if (!StringUtils.isEmpty(model.description)) {
			viewHolder.titleLabelView.setVisibility(View.VISIBLE);
			viewHolder.titleLabel.setText(model.description);
			viewHolder.titleLabel.setOnClickListener(titleLabelClick);
		}

		viewHolder.bookmarkBtn.setOnClickListener(bookmarkClick);

		boolean isBookmarked;
		// A non-null cached status wins; null falls back to model.isBookmarked.
		Boolean cachedBoolean = BookmarkManager.getInstance().getBookmarkStatus(model);
		if (cachedBoolean != null) {
			isBookmarked = cachedBoolean;
		} else {
			isBookmarked = model.isBookmarked;
		}

		// Text and icon state are switched together, so the label and the selected icon always
		// agree.
		if (isBookmarked) {
			viewHolder.bookmarkBtnLabel.setText(R.string.bookmarked);
			viewHolder.bookmarkBtnImageView.setSelected(true);
		} else {
			viewHolder.bookmarkBtnLabel.setText(R.string.bookmark);
			viewHolder.bookmarkBtnImageView.setSelected(false);
		}
	}

	public class ViewHolder extends WaterfullViewHolder {
		public final TextView nameLabel;
		public final OpenSnapImageView headerImageView;
		public final TextView titleLabel;
		public final RelativeLayout titleLabelView;
		public final LinearLayout bookmarkBtn;
		public final TextView bookmarkBtnLabel;
		public final ImageView bookmarkBtnImageView;

		public ViewHolder(View parentView) {
			super(parentView);
			nameLabel = (TextView) parentView.findViewById(R.id.headerNameLabel);
			titleLabel = (TextView) parentView.findViewById(R.id.title1);
			titleLabelView = (RelativeLayout) parentView.findViewById(R.id.titleLabelView);
			bookmarkBtn = (LinearLayout) parentView.findViewById(R.id.bookmarkBtn);
			bookmarkBtnLabel = (TextView) parentView.findViewById(R.id.bookmarkBtnLabel);
			bookmarkBtnImageView = (ImageView) parentView.findViewById(R.id.bookmarkBtnImageView);
			headerImageView = (OpenSnapImageView) parentView.findViewById(R.id.headerImageView);
		}
	}
}
