/*
 * A list fragment that builds a waterfall list inside a swipe-refresh wrapper, together with its
 * adapter and a load-more row, in onCreateView. Swipe, load-more, preload and retry each go
 * through their own hook, and every default hook calls the abstract doDownload, so a subclass
 * supplies one download method and overrides hooks only to tell the triggers apart. The view
 * fields stay null until onCreateView has run.
 */
package com.norvitix.snap.activity.widget;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

public abstract class OpenSnapRecyclerViewFragment extends OpenSnapListSuperFragment {



    public  void enableSwipeRefreshLayout( boolean enabled ) {
		// Passing false disables the layout and detaches it from the list; passing true only
		// attaches it and does not call setEnabled.
		if(enabled) {
			mWaterfullView.setSwipeRefreshLayout(mRefreshLayout);
		}else{
			mRefreshLayout.setEnabled(enabled);
			mWaterfullView.setSwipeRefreshLayout(null);
		}
	}


	public OpenSnapRecyclerViewAdapter mAdapter;
	public WaterfullView mWaterfullView;
	public OpenSnapSwipeRefreshLayout mRefreshLayout;
	public View mRootView;


	public OpenSnapLoadMoreListItem mLoadMoreItem;
	public OpenSnapRecyclerViewAdapter.PreLoadListener mPrepareLoadMoreListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout must contain a WaterfullView with id listView and an
		// OpenSnapSwipeRefreshLayout with id swipeRefreshLayout, or the casts and later calls
		// fail.
		mRootView = inflateView(inflater, container, savedInstanceState);
		mWaterfullView = (WaterfullView) mRootView.findViewById(R.id.listView);
		mRefreshLayout = (OpenSnapSwipeRefreshLayout) mRootView.findViewById(R.id.swipeRefreshLayout);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				OpenSnapRecyclerViewFragment.this.onSwipeRefresh();
			}
		});

		mAdapter = new  OpenSnapRecyclerViewAdapter();

		mWaterfullView.setAdapter(mAdapter);

		mRefreshLayout.setEnabled(false);//默认禁用刷新


		mLoadMoreItem = new OpenSnapLoadMoreListItem() {
			@Override
			public void onLoading(OpenSnapLoadMoreListItem item) {
				OpenSnapRecyclerViewFragment.this.onLoading();
			}

			@Override
			public void onRetryPressed(OpenSnapLoadMoreListItem item) {
				onRetry();
			}
		};
		// Kept in a field for mAdapter.setPreLoadListener; the adapter drops it after one call, so
		// it has to be passed again for each preload.
		mPrepareLoadMoreListener = new OpenSnapRecyclerViewAdapter.PreLoadListener(){
			@Override
			public void onPreLoad(OpenSnapRecyclerViewAdapter adapter) {
				OpenSnapRecyclerViewFragment.this.onPreLoad();
			}
		};
		// From here the load-more row's callbacks lead to onLoading and onRetry below.
		mAdapter.setLoading(mLoadMoreItem);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public View inflateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_base_recyclerview,container,false);
	}


	public void onSwipeRefresh() {
		doDownload();
	}

	protected void onLoading() {
		doDownload();
	}





	private void onPreLoad() {
		doDownload();
	}

	protected void onRetry() {
		doDownload();
	}

	abstract  public void doDownload();

}
