/*
 * A RecyclerView view holder that turns a click anywhere on its item view into an item-click
 * callback carrying the holder's position. The listener can be given at construction or later
 * through the setter; with no listener, clicks are ignored.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class WaterfullViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {

		void onItemClick( View view , int position );
	}

	public WaterfullViewHolder(View itemView ) {

		super( itemView );

		if( itemView != null ) {
			itemView.setOnClickListener( WaterfullViewHolder.this );
		}
	}

	public WaterfullViewHolder(View itemView, OnItemClickListener listener ) {

		this(itemView);

		this.mOnItemClickListener = listener;
	}

	@Override
	public void onClick( View view ) {

		if( mOnItemClickListener != null ) {

			// The position is read at click time, not captured when the holder was bound.
			mOnItemClickListener.onItemClick( view, getPosition() );
		}
	}

	public void setOnItemClickListener( OnItemClickListener listener ) {

		mOnItemClickListener = listener;
	}
}
