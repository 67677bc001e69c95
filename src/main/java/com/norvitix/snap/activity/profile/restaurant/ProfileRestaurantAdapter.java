/*
 * RecyclerView adapter for a staggered grid whose rows come from seven fixed PhotoObj entries
 * added in the constructor. getItemViewType returns the position itself, so each position picks
 * its own layout in onCreateViewHolder. Position 0 is a full-width header. onBindViewHolder fills
 * only the views that the inflated layout contains.
 */
package com.norvitix.snap.activity.profile.restaurant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.item.PhotoObj;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProfileRestaurantAdapter extends RecyclerView.Adapter<ProfileRestaurantAdapter.ProfileRestaurantViewHolder> {

	private static final int COUNT = 100;
	private int mCurrentItemId = 0;
	private final Context mContext;
	private final List<PhotoObj> mItems;
	private WaterfullViewHolder.OnItemClickListener mOnItemClickListener;

	/**
	 * Looks up every view this adapter can fill; a field is null when the inflated layout has no
	 * view with that id, so binding checks each one.
	 */
	public static class ProfileRestaurantViewHolder extends WaterfullViewHolder {

		public final TextView title;
		public final OpenSnapImageView imageView1;
		public final OpenSnapImageView imageView2;
		public final OpenSnapImageView imageView3;
		public final OpenSnapImageView imageView4;
		public final OpenSnapImageView imageView5;
		public final OpenSnapImageView imageViewAll;

		public ProfileRestaurantViewHolder(View itemView, OnItemClickListener listener) {
			super(itemView, listener);

			title = (TextView) itemView.findViewById(R.id.poi_name);
			imageView1 = (OpenSnapImageView) itemView.findViewById(R.id.restaurant_image1);
			imageView2 = (OpenSnapImageView) itemView.findViewById(R.id.restaurant_image2);
			imageView3 = (OpenSnapImageView) itemView.findViewById(R.id.restaurant_image3);
			imageView4 = (OpenSnapImageView) itemView.findViewById(R.id.restaurant_image4);
			imageView5 = (OpenSnapImageView) itemView.findViewById(R.id.restaurant_image5);
			imageViewAll = (OpenSnapImageView) itemView.findViewById(R.id.restaurant_image_all);
		}
	}

	/**
	 * Without a listener, holders are built with a null OnItemClickListener.
	 */
	public ProfileRestaurantAdapter(Context context) {
		this.mContext = context;
		this.mItems = new ArrayList<PhotoObj>();
		addItem();
	}

	public ProfileRestaurantAdapter(Context context, WaterfullViewHolder.OnItemClickListener listener) {
		this.mContext = context;
		this.mItems = new ArrayList<PhotoObj>();
		this.mOnItemClickListener = listener;
		addItem();
	}

	/**
	 * Appends seven entries and refreshes the whole list; calling it again appends seven more, and
	 * those positions, 7 and up, fall to the default layout.
	 */
	public void addItem() {

		PhotoObj p = new PhotoObj();
		p.caption = "000000";
		mItems.add(p);

		PhotoObj p1 = new PhotoObj();
		p1.caption = "1111111";
		p1.testUrl = R.drawable.user_selfie_1;
		mItems.add(p1);

		PhotoObj p2 = new PhotoObj();

		// A null caption makes onBindViewHolder hide the title view for this row.
		p2.caption = null;
		p2.testUrl = R.drawable.user_selfie_0;
		mItems.add(p2);

		PhotoObj p3 = new PhotoObj();

		p3.caption = null;
		p3.testUrl = R.drawable.user_selfie_2;
		mItems.add(p3);

		PhotoObj p4 = new PhotoObj();

		p4.caption = "44444";
		p4.testUrl = R.drawable.user_selfie_3;
		mItems.add(p4);

		PhotoObj p5 = new PhotoObj();

		p5.caption = "55555";
		p5.testUrl = R.drawable.user_selfie_4;
		mItems.add(p5);

		PhotoObj p6 = new PhotoObj();

		p6.caption = "6666666";
		p6.testUrl = R.drawable.user_selfie_1;
		mItems.add(p6);

		notifyDataSetChanged();
	}

	@Override
	public ProfileRestaurantViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// The view type equals the position: 0 is the header layout, 1 to 6 each have their own
		// layout, and 7 or more reuse waterfull_item_info like 1.
		if (viewType == 0) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.profile_restaurant_header, parent, false);
			v.setTag("Padding");

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else if (viewType == 1) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_info, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else if (viewType == 2) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_photo, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else if (viewType == 3) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_text, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else if (viewType == 4) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_info_two, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else if (viewType == 5) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_photo_two, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else if (viewType == 6) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_photo_three, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		} else {
			View v = LayoutInflater.from(mContext).inflate(R.layout.waterfull_item_info, parent, false);

			return new ProfileRestaurantViewHolder(v, mOnItemClickListener);
		}

	}

	@Override
	public void onBindViewHolder(ProfileRestaurantViewHolder holder, int position) {

		if (holder.title != null) {
			// Rows with a caption show it; rows without one hide the title entirely with GONE so
			// it takes no space.
			if (mItems.get(position).caption != null) {
				holder.title.setText(mItems.get(position).caption);

				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.title.setVisibility(View.GONE);
			}
		}
		// A testUrl of 0 means no drawable, and the image views are left as they are; otherwise
		// the same drawable goes into every image slot the layout has.
		if (mItems.get(position).testUrl != 0) {

			if (holder.imageView1 != null) {
				holder.imageView1.setImageResource(mItems.get(position).testUrl);
			}

			if (holder.imageView2 != null) {
				holder.imageView2.setImageResource(mItems.get(position).testUrl);
			}

			if (holder.imageView3 != null) {
				holder.imageView3.setImageResource(mItems.get(position).testUrl);
			}
			if (holder.imageView4 != null) {
				holder.imageView4.setImageResource(mItems.get(position).testUrl);
			}
			if (holder.imageView5 != null) {
				holder.imageView5.setImageResource(mItems.get(position).testUrl);
			}
		}

		final View itemView = holder.itemView;

		// The cast needs a StaggeredGridLayoutManager. Full span is set to true or false on every
		// bind, so a holder never keeps the value from an earlier bind.
		if (position == 0) {
			((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);

		} else {

			((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(false);
		}
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so holders are only reused for the same position.
		return position;
	}
}
