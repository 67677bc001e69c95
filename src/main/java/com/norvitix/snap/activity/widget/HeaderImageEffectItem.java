/*
 * Holds a full-width list item that reserves vertical space at the top of a staggered grid, plus
 * the scroll logic that resizes a host's header as the list moves. A client supplies the view
 * currently at the top, and a host supplies and receives the header heights. getScrollEffectHelper
 * turns each scroll delta into a new header height and, in one case, returns a correction.
 * OnScrollListener scrolls the list back by that correction. The internalScroll flags, one on the
 * listener and one on the item, make the listener ignore the onScrolled event caused by its own or
 * scrollToFill's scrollBy.
 */
package com.norvitix.snap.activity.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import unnamed.BaseListItem;

/**
 * Place Holder Item is used on the Wartfall view to preserve a space in grid layout. 
 */
public class HeaderImageEffectItem extends BaseListItem<HeaderImageEffectItem.ViewHolder>{
	
	/**
	 * List that scrollToFill scrolls; only the constructors taking a RecyclerView set it, so
	 * scrollToFill needs one of them.
	 */
	private RecyclerView parent;
	
	/**
	 * Pixel height given to the placeholder view and, by scrollToFill and reloadHostHeaderHeight,
	 * to the host header.
	 */
	private int height =0;
	
	public HeaderImageEffectItem(){
		
	}
	
	public HeaderImageEffectItem(int height){
		this.height = height;
	}
	
	public HeaderImageEffectItem(RecyclerView parent){
		this.parent = parent;
	}
	
	public HeaderImageEffectItem(RecyclerView parent,int height){
		this(parent);
		this.height = height;
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public int getHeight(){
		return this.height;
	}
	@Override
	protected int getViewId() {
		return R.layout.view_header;
	}

	@Override
	protected ViewHolder onCreateViewHolder(View view) {
		// The TAG marker lets scrollToFill and getScrollEffectHelper recognise this view when the
		// client returns it as the header placeholder.
		view.setTag(TAG);
		ViewHolder vh = new ViewHolder(view,null);
		// A height of 0 keeps the layout's own height at creation; onPopulateViewHolder applies
		// the field on every bind whatever its value.
		if(this.height != 0){
			vh.layoutHeader.getLayoutParams().height = this.height;
			vh.layoutHeader.requestLayout();
			vh.itemView.getLayoutParams().height = this.height;
			vh.itemView.requestLayout();
		}
		return vh;
	}

	/**
	 * Holder most recently bound by onPopulateViewHolder.
	 */
	public ViewHolder currentViewHolder;
	@Override
	protected void onPopulateViewHolder(ViewHolder vh) {
		currentViewHolder = vh;
		vh.layoutHeader.getLayoutParams().height = this.height;
		vh.layoutHeader.requestLayout();
		vh.itemView.getLayoutParams().height = this.height;
		vh.itemView.requestLayout();
		// The cast requires the RecyclerView to use a StaggeredGridLayoutManager; full span makes
		// the placeholder cover every column of its row.
		StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) vh.itemView.getLayoutParams();
		p.setFullSpan(true);
	}
	
	public class ViewHolder extends WaterfullViewHolder{
		
		LinearLayout layoutHeader;
		 
		public ViewHolder(View itemView, OnItemClickListener listener) {
			super(itemView, listener);
			layoutHeader = (LinearLayout) itemView.findViewById(R.id.layoutHeader);
		}
		
	}
	
	public static final String TAG = "Padding";
	
	/**
	 * Set before scrollToFill's scrollBy so a listener built with this item skips the onScrolled
	 * that scroll causes; the listener clears it on that event.
	 */
	public boolean internalScroll = false;

	/**
	 * Acts only when the client's placeholder carries TAG: scrolls by this height minus the
	 * current header height, then raises the header to this height if it was lower; e.g. height
	 * 300 and current 120 scroll by 180 and set the header to 300.
	 */
	public void scrollToFill(HeaderImageEffectHost host,HeaderImageEffectClient client){
		int currentHeight = host.getCurrentHeaderHeight();
		// A negative current height means none is set, so the host's full header height is used
		// instead.
		if(currentHeight < 0 ){
			currentHeight = host.getHeaderHeight();
		}
		View header = null;
		header = client.getHeaderPlaceHolder();
		if(header != null && header.getTag() != null && header.getTag().equals(TAG)){
			int diff = height - currentHeight;
			internalScroll = true;
			parent.scrollBy(0,diff);
			if(currentHeight < height){
				host.setHeaderHeight(height);
			}
		}
	}
	
	public void reloadHostHeaderHeight(HeaderImageEffectHost host){
		host.setHeaderHeight(height);
	}

	/**
	 * Sets a new header height on the host from the delta and returns a correction for the caller
	 * to scroll back by; only the tagged-placeholder path with dy < 0 can return non-zero.
	 */
	public static int getScrollEffectHelper(HeaderImageEffectHost host,HeaderImageEffectClient client,float dy){
		int currentHeight = host.getCurrentHeaderHeight();
		if(currentHeight < 0 ){
			currentHeight = host.getHeaderHeight();
		}
		int headerHeight = host.getHeaderHeight();
		int minHeight = host.getMinimumHeaderHeight();
		View header = null;
		float targetHeight = currentHeight - dy;
		header = client.getHeaderPlaceHolder();
		// dy < 0: the target grows by |dy|, capped at the full header height; e.g. current 200, dy
		// -30, header 300 gives 230.
		if(dy < 0){
			targetHeight = targetHeight > headerHeight ? headerHeight:targetHeight;
			if(header != null && header.getTag() != null && header.getTag().equals(TAG)){
				// Once the placeholder's bottom is at or above the minimum header height, neither
				// the height nor the scroll changes.
				if(header.getBottom() <= host.getMinimumHeaderHeight())
					return 0;
				Log.d("door", "top:"+header.getTop()+"bottom:"+header.getBottom());
				// The correction is the target minus the placeholder's bottom; with target 230 and
				// bottom 180 the header becomes 230 and 50 is returned.
				int diff = (int) (targetHeight - header.getBottom());
				host.setHeaderHeight((int)targetHeight);
				return diff;
			}else if(header != null){
				// With a different view at the top, the header shrinks by |dy| instead, down to
				// the minimum and only while above it; e.g. current 200, dy -30, minimum 100 gives
				// 170.
				float diff = currentHeight + dy;
				if(currentHeight > minHeight){
					if(diff < minHeight){
						diff = minHeight;
					}
					host.setHeaderHeight((int)diff);
				}
			}
		}else{
			
			// dy >= 0: the target shrinks by dy, floored at the minimum; e.g. current 200, dy 150,
			// minimum 100 gives 100. A null placeholder leaves the header unchanged.
			targetHeight = targetHeight < minHeight ? minHeight:targetHeight;
			if(header != null && header.getTag() != null && header.getTag().equals(TAG)){
				host.setHeaderHeight((int) targetHeight);
			}else if(header != null){
				host.setHeaderHeight((int) targetHeight);
			}
		}
		return 0;
	}
	
	public static RecyclerView.OnScrollListener createListener(final RecyclerView parent,HeaderImageEffectHost host, HeaderImageEffectClient client){
		return new OnScrollListener(parent, host, client,null,null);
	}
	
	public static RecyclerView.OnScrollListener createListener(final RecyclerView parent,HeaderImageEffectHost host,HeaderImageEffectClient client,HeaderImageEffectItem headerItem,RecyclerView.OnScrollListener onScrollListener){
		return new OnScrollListener(parent, host, client,headerItem,onScrollListener);
	}
	
	/**
	 * Forwards both callbacks to the optional delegate first, then runs getScrollEffectHelper on
	 * every scroll event that it did not cause itself.
	 */
	public static class OnScrollListener extends RecyclerView.OnScrollListener{

		private RecyclerView mParent;
		private HeaderImageEffectHost mHeaderEffectHost;
		private HeaderImageEffectClient mHeaderEffectClient;
		
		public boolean internalScroll = false;
		
		private HeaderImageEffectItem mHeaderEffectItem;
		
		RecyclerView.OnScrollListener onScrollListener;
		
		public OnScrollListener(final RecyclerView parent,HeaderImageEffectHost host, HeaderImageEffectClient client,HeaderImageEffectItem headerEffectItem,RecyclerView.OnScrollListener onScrollListener) {
			super();
			this.mHeaderEffectHost = host;
			this.mHeaderEffectClient = client;
			this.mHeaderEffectItem = headerEffectItem;
			this.mParent = parent;
			this.onScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,
				int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if(onScrollListener != null){
				onScrollListener.onScrollStateChanged(recyclerView, newState);
			}
		}
			

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if(onScrollListener != null){
				onScrollListener.onScrolled(recyclerView, dx, dy);
			}
			
			// Skip the scroll event that was triggered by our own scrollBy call
			if(!internalScroll &&  (mHeaderEffectItem == null || !mHeaderEffectItem.internalScroll)){
				int diff = getScrollEffectHelper(mHeaderEffectHost, mHeaderEffectClient, dy);
				if(diff != 0){
					// The negated scroll fires another onScrolled; this flag sends that event to
					// the else branch, which clears both flags.
					internalScroll = true;
					mParent.scrollBy(0,-diff);
				}
			}else{
				internalScroll = false;
				if(mHeaderEffectItem != null){
					mHeaderEffectItem.internalScroll = false;
				}
			}
		}
			
	}

}
