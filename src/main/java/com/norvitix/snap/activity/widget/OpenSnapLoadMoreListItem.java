/*
 * A list row that shows either a spinning progress bar or a retry button, chosen by
 * isRetryEnabled. The base LoadingItem calls back through LoadingListener, which forwards to the
 * abstract onLoading only while the retry button is hidden, and always forwards to
 * onFinishLoading. Pressing retry hides the button first and then calls onRetryPressed, so the row
 * returns to the spinner while the subclass starts a new load.
 */
package com.norvitix.snap.activity.widget;

import android.graphics.PorterDuff;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norvitix.snap.R;

import unnamed.LoadingItem;

public abstract class OpenSnapLoadMoreListItem extends LoadingItem {

	View.OnClickListener mRetryListener = null;

	public OpenSnapLoadMoreListItem() {
		super(R.layout.list_item_loadingmore, new LoadingListener());
        // Hides the retry button before calling onRetryPressed, so isRetryEnabled is false again
        // and the next onLoading callback reaches the subclass.
        mRetryListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRetryButton(false);
				onRetryPressed(OpenSnapLoadMoreListItem.this);
			}
        };
	}

	static class LoadingListener extends LoadingCallback {

		private LoadingListener() {
		}

		@Override
		protected boolean onLoading(LoadingItem item) {
			OpenSnapLoadMoreListItem self = (OpenSnapLoadMoreListItem) item;
			try {
				// While retry is shown, binding the row does not start a new load; exceptions
				// thrown by the subclass are printed and dropped.
				if(!self.isRetryEnabled ){
					self.onLoading(self);
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			return false;
		}

		@Override
		protected boolean onLoadingInBackground(LoadingItem item) {
			return false;
		}

		@Override
		protected void onFinishLoading(LoadingItem item) {
			OpenSnapLoadMoreListItem self = (OpenSnapLoadMoreListItem) item;
			self.onFinishLoading(self);
		}

	}


	static class Holder extends ViewHolder {
		public Button retryButton = null;
		public ProgressBar progressBar ;

		public Holder(View itemView,ProgressBar progressBar,Button retryButton) {
			super(itemView);
			this.retryButton = retryButton;
			this.progressBar  = progressBar ;
			// Tints the spinner with a fixed colour; SRC_IN keeps the drawable's shape and
			// replaces only its colour.
			progressBar.getIndeterminateDrawable().setColorFilter(0xFFF88538, PorterDuff.Mode.SRC_IN);
		}
	}



	protected void onFinishLoading(OpenSnapLoadMoreListItem item) {
	}

	protected abstract void onLoading(OpenSnapLoadMoreListItem item);

	protected abstract void onRetryPressed(OpenSnapLoadMoreListItem item);

	/**
	 * Read by the listener's check and by onPopulateViewHolder; showRetryButton changes it and,
	 * when an adapter is attached, asks it to rebind so the row redraws.
	 */
	public boolean isRetryEnabled = false ;
	public void showRetryButton(boolean enabled){
		isRetryEnabled = enabled;
		if( adapter != null ){
			adapter.notifyDataSetChanged();
		}
	}

	public void showRetryButton(){
		isRetryEnabled = true;
		if( adapter != null ) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected ViewHolder onCreateViewHolder(View v) {
		return new Holder(v,(ProgressBar) v.findViewById(R.id.progressbar),(Button) v.findViewById(R.id.buttonRetry));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPopulateViewHolder(ViewHolder vh) {
		// In a staggered grid the row spans every column, so it sits alone below the other items.
		if(vh.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
			((StaggeredGridLayoutManager.LayoutParams)vh.itemView.getLayoutParams()).setFullSpan(true);
		}
		super.onPopulateViewHolder(vh);
		Holder hld = (Holder) vh;
		hld.retryButton.setOnClickListener(mRetryListener);
		// INVISIBLE rather than GONE keeps both views' space, so the row height does not jump
		// between the two states.
		if( isRetryEnabled) {
			hld.progressBar.setVisibility(View.INVISIBLE);

			hld.retryButton.setVisibility(View.VISIBLE);
			hld.retryButton.setEnabled(true);
			hld.retryButton.setClickable(true);
		}else{

			hld.retryButton.setVisibility(View.INVISIBLE);
			hld.retryButton.setEnabled(false);
			hld.retryButton.setClickable(false);
			hld.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
