/*
 * A multi-type list adapter that fires a one-shot preload callback when a row near the end is
 * bound, and can hide rows that fail a text filter. While a filter is on, unfiltered holds every
 * row in order and the adapter holds only the matching ones. add, addAll and clear are overridden
 * to keep both lists in step, while setFilter and flushFilter call the super versions so they
 * rebuild the shown rows without touching the snapshot.
 */
package com.norvitix.snap.activity.widget;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;

public class OpenSnapRecyclerViewAdapter extends MultiTypeListAdapter{



	public int preLoadCount = 30;


	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	protected PreLoadListener preLoadListener = null;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { 
		// Fires once the bound position is within preLoadCount of the end: with 100 items and a
		// count of 30, position 71 triggers. With 20 items the bound is -10, so even position 0
		// triggers.
		if( position >  (getItemCount() - preLoadCount) ){
			if( this.preLoadListener != null ){
				this.preLoadListener.onPreLoad(this);
				// The listener is dropped after one call, so it must be set again to get the next
				// preload.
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

	/**
	 * Rows that can be filtered by a query; other rows always show.
	 */
	public interface Filterable {
		boolean matchesFilter(String query);
	}

	/** All rows while a filter is on (null: no filter). */
	private List<ListItem> unfiltered = null;

	private String filter = null;

	/** Shows only the rows that match the query, until flushFilter. */
	public void setFilter(String query) {
		// Only the first call takes the snapshot; later calls filter from that full snapshot, not
		// from the already narrowed list.
		if (unfiltered == null) {
			unfiltered = new ArrayList<>();
			for (int i = 0; i < getDataCount(); i++) {
				unfiltered.add(get(i));
			}
		}
		// Must be set before matching runs, because matching reads this field rather than taking
		// the query.
		filter = query;
		super.clear();
		super.addAll(0, matching(unfiltered));
	}

	/** Shows every row again. */
	public void flushFilter() {
		if (unfiltered != null) {
			List<ListItem> all = unfiltered;
			unfiltered = null;
			filter = null;
			super.clear();
			super.addAll(0, all);
		}
	}

	private List<ListItem> matching(Collection<? extends ListItem> list) {
		List<ListItem> shown = new ArrayList<>();
		for (ListItem item : list) {
			if (!(item instanceof Filterable) || ((Filterable) item).matchesFilter(filter)) {
				shown.add(item);
			}
		}
		return shown;
	}

	@Override
	public void add(int position, ListItem item) {
		if (unfiltered == null) {
			super.add(position, item);
			return;
		}
		// Maps the visible position into the snapshot by finding the row shown there now; a
		// position at or past the end appends. indexOf uses equals, so a duplicate row maps to its
		// first copy.
		int at = position < getDataCount() ? unfiltered.indexOf(get(position)) : unfiltered.size();
		unfiltered.add(at, item);
		if (!matching(java.util.Collections.singletonList(item)).isEmpty()) {
			super.add(position, item);
		}
	}

	@Override
	public void addAll(int position, Collection<? extends ListItem> list) {
		if (unfiltered == null) {
			super.addAll(position, list);
			return;
		}
		int at = position < getDataCount() ? unfiltered.indexOf(get(position)) : unfiltered.size();
		unfiltered.addAll(at, list);
		super.addAll(position, matching(list));
	}

	@Override
	public void clear() {
		// Clearing while filtered also discards the hidden rows, and the filter is turned off.
		unfiltered = null;
		filter = null;
		super.clear();
	}
}
