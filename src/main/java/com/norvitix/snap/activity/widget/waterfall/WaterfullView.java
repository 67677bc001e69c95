/*
 * A RecyclerView that picks its own layout manager from XML attributes, holds back adapter
 * refreshes while the user scrolls, enables an attached SwipeRefreshLayout only when the list is
 * at its start, and can replace its content with a single empty-state item. Every constructor runs
 * init, which reads the column count, layout style and scroll direction, installs the matching
 * manager, then registers one scroll listener that drives both the deferred refresh and the
 * pull-to-refresh gating. The notify methods and that listener share isScrolling and isChanged.
 * The empty-state methods all reuse one NoResultListitem and expect the adapter to be a
 * MultiTypeListAdapter.
 */
package com.norvitix.snap.activity.widget.waterfall;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.MultiTypeListAdapter;

public class WaterfullView extends RecyclerView {

	/**
	 * Static, so every instance shares it; the staggered position queries fill one slot per span,
	 * so it covers up to 32 columns.
	 */
	static int[] tempArray = new int[32]; // shared buffer for per-span item positions

	/**
	 * True from the moment scrolling leaves the idle state until it returns to idle; only the
	 * scroll listener sets it.
	 */
	protected boolean 	   isScrolling = false;
	/**
	 * Records that a notify call arrived during a scroll, so one full refresh runs once scrolling
	 * stops.
	 */
	protected boolean 	   isChanged   = false;
	/**
	 * Optional; while it is null, onScrolled leaves pull-to-refresh alone.
	 */
	protected SwipeRefreshLayout mRefreshLayout;

	public WaterfullView(Context context) {
		super(context);
		init(context, null);
	}

	public WaterfullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WaterfullView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public void setSwipeRefreshLayout( SwipeRefreshLayout refreshLayout ) {
		mRefreshLayout = refreshLayout;
	}

	/**
	 * Needs an attached adapter. During a scroll the refresh is only recorded, and it runs later
	 * as a full notifyDataSetChanged when the scroll goes idle.
	 */
	public void notifyDataSetChanged() {
		if( isScrolling ) {
			isChanged = true;
		}else{
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * During a scroll the position is dropped: the deferred update becomes a full data-set
	 * refresh, not a single-item refresh.
	 */
	public void notifyItemChanged( int position ) {
		if( isScrolling ) {
			isChanged = true;
		}else{
			getAdapter().notifyItemChanged( position );
		}
	}

	private void init( final Context context, final AttributeSet attrs ) {

		// Defaults used when there are no attributes or an attribute is absent: one column,
		// staggered style (2), vertical direction (1).
		int numColumn = 1;
		int numStyle  = 2;
		int scrollDir = 1;

		if( attrs != null ) {

			TypedArray array = context.getTheme().obtainStyledAttributes( attrs, R.styleable.WaterfullView, 0, 0 );

			try {

				// Reads by raw index into the R.styleable.WaterfullView array, so indexes 0, 1 and
				// 2 must match that array's order.
				numColumn  = array.getInteger( 0, 1 );
				numStyle   = array.getInteger( 1, 2 );
				scrollDir  = array.getInteger( 2, 1 );

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Recycled in finally so the TypedArray is returned even when a read throws.
				array.recycle();
			}
		}

		setHasFixedSize( false );

		// Style 0 gives a linear list, 1 gives a grid with per-item span sizes, and any other
		// value gives a staggered grid; direction 0 means horizontal and any other value vertical.
		// Example: style 1, direction 1 and three columns give a vertical grid with three spans.
		if( numStyle == 0 ) {

			// The horizontal list is built with reverseLayout true, so items start from the end
			// edge; the vertical list is not reversed.
			if( scrollDir == 0 ) {
				// Horizontal Scrolling List View

				setLayoutManager( new LinearLayoutManager( getContext(), LinearLayoutManager.HORIZONTAL, true ) );

			}else{
				// Vertical Scrolling List View

				setLayoutManager( new LinearLayoutManager( getContext(), LinearLayoutManager.VERTICAL, false ) );

			}

		}else if( numStyle == 1 ) {

			// Asked during layout for the number of spans each position takes; any adapter that is
			// not a MultiTypeListAdapter gets one span per item. It reads getAdapter() at call
			// time, so it follows adapter swaps.
			GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize( int position ) {
					Adapter adapter = getAdapter();

					if( adapter instanceof MultiTypeListAdapter ) {
						MultiTypeListAdapter mAdapter  = ( MultiTypeListAdapter )adapter;
						return mAdapter.getItemSpanSize( position );
					}else{
						return 1;
					}
				}

			};

			if( scrollDir == 0 ) {
				// Horizontal Scrolling Grid View

				GridLayoutManager layoutManager = new GridLayoutManager( getContext(), numColumn, GridLayoutManager.HORIZONTAL, false );
				layoutManager.setSpanSizeLookup( lookup );
				setLayoutManager( layoutManager );

			}else {
				// Vertical Scrolling Grid View

				GridLayoutManager layoutManager =  new GridLayoutManager( getContext(), numColumn, GridLayoutManager.VERTICAL, false );
				layoutManager.setSpanSizeLookup( lookup );
				setLayoutManager( layoutManager );
			}

		}else{

			if( scrollDir == 0 ) {
				// Horizontal Scrolling Staggered Grid View

				setLayoutManager( new StaggeredGridLayoutManager( numColumn, StaggeredGridLayoutManager.HORIZONTAL ) );

			}else {
				// Vertical Scrolling Staggered Grid View

				setLayoutManager( new StaggeredGridLayoutManager( numColumn, StaggeredGridLayoutManager.VERTICAL ) );
			}
		}

		// One listener serves both features: scroll state drives the deferred refreshes, and
		// scroll movement gates pull-to-refresh.
		addOnScrollListener( new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged( RecyclerView recyclerView, int newState) {

				// Dragging and settling both count as scrolling; only the idle state ends it.
				if( newState == RecyclerView.SCROLL_STATE_IDLE) {

					isScrolling = false;

					// However many notify calls were deferred, they collapse into this single full
					// refresh.
					if( isChanged ) {
						isChanged = false;
						getAdapter().notifyDataSetChanged();
					}

				}else{
					isScrolling = true;
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY ) {

				// Any exception, for example a null view when findViewByPosition finds no child,
				// is swallowed, and the refresh layout keeps its current enabled state.
				try {

					LayoutManager manager = recyclerView.getLayoutManager();

					// Refresh is enabled only at the list start: either item 0 is fully visible,
					// or the first visible item's top edge is at 0. Example: item 0 is half
					// scrolled off, so it is not completely visible and its top is negative, which
					// disables refresh.
					if( mRefreshLayout != null && manager instanceof StaggeredGridLayoutManager ) {

						StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) manager;

						// Only span 0 is checked; a span with no fully visible item reports
						// RecyclerView.NO_POSITION.
						int[] array = layoutManager.findFirstCompletelyVisibleItemPositions( tempArray );

						if (array[0] == 0) {
							mRefreshLayout.setEnabled(true);
						} else {
							// Reuses the shared buffer, whose earlier contents are no longer
							// needed.
							int position = layoutManager.findFirstVisibleItemPositions(tempArray)[0];

							View view = layoutManager.findViewByPosition(position);

							if( view.getTop() == 0 ) {
								mRefreshLayout.setEnabled(true);
							} else {
								mRefreshLayout.setEnabled(false);
							}
						}

					}else if( mRefreshLayout != null && manager instanceof LinearLayoutManager ) {

						// GridLayoutManager extends LinearLayoutManager, so grids also take this
						// branch.
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;

						int startPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

						if( startPosition == 0 ) {
							mRefreshLayout.setEnabled(true);
						}else{

							int position = linearLayoutManager.findFirstVisibleItemPosition();

							View view = linearLayoutManager.findViewByPosition(position);

							if( view.getTop() == 0 ) {
								mRefreshLayout.setEnabled(true);
							} else {
								mRefreshLayout.setEnabled(false);
							}
						}
					}else{
						// Reached when no refresh layout is attached or the manager is of another
						// type; the base listener method does nothing.
						super.onScrolled( recyclerView, deltaX, deltaY );
					}

				}catch (Exception e ) {
					// ignore
				}
			}
		});

		// Created last and kept for the view's lifetime; every empty-state method edits and
		// re-adds this same item.
		noResultListitem = new NoResultListitem( getContext(), this );
	}
	// region Empty View
	protected NoResultListitem noResultListitem;

	public NoResultListitem getNoResultListitem() { return noResultListitem; }

	/**
	 * Does nothing without an adapter; otherwise the adapter must be a MultiTypeListAdapter or the
	 * cast throws. It empties the list, configures the item and adds it as the only row, while
	 * title, subtitle and POI keep their earlier values.
	 */
	public void setShowEmptyView( NoResultListitem.Type type, int headerHeight, boolean isShowAddPhoto ) {

		if ( getAdapter() != null ) {
			noResultListitem.setType( type );
			MultiTypeListAdapter adapter = ( MultiTypeListAdapter )getAdapter();
			adapter.clear();
			// A height of 0 or less leaves the header height that was set earlier.
			if ( headerHeight > 0 ) noResultListitem.setHeaderHeight( headerHeight );
			noResultListitem.isShowAddPhoto = isShowAddPhoto;
			adapter.add( noResultListitem );
		}
	}

	public void setShowEmptyView( NoResultListitem.Type type, int headerHeight, boolean isShowAddPhoto, int titleId, int subtitleId ) {
		// Passes a null POI, so a POI from an earlier call is cleared.
		setShowEmptyView( type, headerHeight, isShowAddPhoto, titleId, subtitleId, null );
	}

	public void setShowEmptyView( NoResultListitem.Type type, int headerHeight, boolean isShowAddPhoto, int titleId, int subtitleId, PoiModel photoPoi ) {

		if ( getAdapter() != null ) {

			noResultListitem.setType( type );

			MultiTypeListAdapter adapter = ( MultiTypeListAdapter )getAdapter();

			adapter.clear();

			if ( headerHeight > 0 ) noResultListitem.setHeaderHeight( headerHeight );

			noResultListitem.isShowAddPhoto = isShowAddPhoto;

			// Overwritten even when null, unlike the header height.
			noResultListitem.poiModel = photoPoi;

			noResultListitem.titleId    = titleId;

			noResultListitem.subtitleId = subtitleId;

			adapter.add( noResultListitem );
		}
	}

	/**
	 * These setters change fields on the shared item and send no adapter notification from here;
	 * the change shows once the item is bound again, for example through showEmptyView. They are
	 * ignored while no adapter is attached.
	 */
	public void setShowEmptyViewType( NoResultListitem.Type type ) {
		if ( getAdapter() != null ) {
			noResultListitem.setType( type );
		}
	}

	public void setShowEmptyViewActionBtn( boolean isShowAddPhoto ) {
		if ( getAdapter() != null ) {
			noResultListitem.isShowAddPhoto = isShowAddPhoto;
		}
	}

	public void setShowEmptyViewActionBtnListener( View.OnClickListener listener ) {
		if ( getAdapter() != null ) {
			noResultListitem.listener = listener;
		}
	}

	public void setShowEmptyViewTitle( int titleId ) {
		if ( getAdapter() != null ) {
			noResultListitem.titleId = titleId;
		}
	}

	public void setShowEmptyViewSubtitle( int subtitleId ) {
		if ( getAdapter() != null ) {
			noResultListitem.subtitleId = subtitleId;
		}
	}

	public void setShowEmptyViewSubtitle( Spannable spannable ) {
		if ( getAdapter() != null ) {
			noResultListitem.subtitleSpannable = spannable;
		}
	}

	/**
	 * Clears every row and re-adds the item with its current settings; it has the same
	 * MultiTypeListAdapter requirement as setShowEmptyView.
	 */
	public void showEmptyView() {
		if ( getAdapter() != null ) {
			MultiTypeListAdapter adapter = ( MultiTypeListAdapter )getAdapter();
			adapter.clear();
			adapter.add( noResultListitem );
		}
	}
	// endregion
}
