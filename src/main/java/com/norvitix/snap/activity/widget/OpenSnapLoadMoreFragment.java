/*
 * Base for fragments that show a WaterfullView with a load-more item at the end of a fresh
 * adapter. The item's loading and retry hooks and a preload listener all lead to the abstract
 * doDownload, which subclasses implement to fetch more data. onCreateView creates all of these
 * objects, so the fields are null until it has run.
 */
package com.norvitix.snap.activity.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

public abstract class OpenSnapLoadMoreFragment extends OpenSnapSuperFragment{
	
	protected WaterfullView mWaterfullView;
	
	protected OpenSnapRecyclerViewAdapter mAdapter;
	
	protected OpenSnapLoadMoreListItem mLoadMoreItem;
	
	protected OpenSnapRecyclerViewAdapter.PreLoadListener mPrepareLoadMoreListener;
	
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
		 super.onViewCreated(view, savedInstanceState);
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 		Bundle savedInstanceState) {
	 	
	 	// Whatever inflateView returns must contain a WaterfullView with id waterfullView, or the
	 	// cast or setAdapter fails.
	 	View view  = inflateView(inflater,container,savedInstanceState);
	 	
	 	mWaterfullView = (WaterfullView) view.findViewById(R.id.waterfullView);
	 	
	 	mAdapter = new OpenSnapRecyclerViewAdapter();
	 	
	 	mWaterfullView.setAdapter(mAdapter);
	 	
	 	
	 	mLoadMoreItem = new OpenSnapLoadMoreListItem(){

			@Override
			protected void onLoading(OpenSnapLoadMoreListItem item) {
				// The anonymous item forwards its hooks to this fragment's overridable methods.
				OpenSnapLoadMoreFragment.this.onLoading();
			}

			@Override
			protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
				OpenSnapLoadMoreFragment.this.onRetry();		
			}
	 		 
	 	 };
	 	
	 	 mPrepareLoadMoreListener = new OpenSnapRecyclerViewAdapter.PreLoadListener(){

			@Override
			public void onPreLoad(OpenSnapRecyclerViewAdapter adapter) {
				OpenSnapLoadMoreFragment.this.onPreLoad();				
			}
	 		 
	 	 };
	 	 
	 	 // Hands the load-more item to the adapter, which drives its onLoading and onRetryPressed.
	 	 mAdapter.setLoading(mLoadMoreItem);
	 	 
	 	 return view;
	 }
	 
	 
	 
	 /**
	  * Subclasses override this to use another layout; it must still provide the waterfullView id.
	  */
	 protected View inflateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState){
		 
		 return inflater.inflate(R.layout.fragment_load_more, container, false);
	 }
	 
	 /**
	  * Loading, retry and preload all call doDownload with no guard, so it runs once for every
	  * trigger.
	  */
	 protected void  onLoading(){
		 doDownload();
	 }
	 
	 private void onPreLoad(){
		 doDownload();
	 }
	 
	 protected void onRetry(){
		 doDownload();
	 }
	 
	 /**
	  * Implemented by subclasses to fetch and add the next batch of data.
	  */
	 protected abstract void doDownload();
	 

	 
}
