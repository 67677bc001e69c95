package com.norvitix.snap.activity.widget;

import android.support.v7.widget.RecyclerView;

import unnamed.MultiTypeListAdapter;

/**
 * Adapter that fires a one-shot callback when binding gets near the end of the list.
 */
public class OpenSnapRecyclerViewAdapter extends MultiTypeListAdapter{



	/**
	 * Distance from the end, in items, at which the preload fires.
	 */
	public int preLoadCount = 30;


	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	protected PreLoadListener preLoadListener = null;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { 
		// With 100 items and preLoadCount 30, the preload fires on binding position 71 or later.
		// With fewer items than preLoadCount, the first bind fires it.
		if( position >  (getItemCount() - preLoadCount) ){
			if( this.preLoadListener != null ){
				this.preLoadListener.onPreLoad(this);
				// One-shot: the listener is cleared after firing, so the caller must set it again
				// to arm the next page.
				preLoadListener = null ;
			}
		}
		super.onBindViewHolder(holder,position);
	}

	public void setPreLoadCount(int count){
		preLoadCount = count;
	}
	
	/*
	 * 以下为预加载监听事件
	 * */
	public void setPreLoadListener(PreLoadListener l){
		preLoadListener = l;
	}

	public  interface PreLoadListener{ 
		public void onPreLoad(OpenSnapRecyclerViewAdapter adapter);
	}
}
