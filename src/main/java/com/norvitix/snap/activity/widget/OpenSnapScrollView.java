/*
 * A ScrollView that passes every scroll change to one optional listener, along with the new and
 * old horizontal and vertical offsets. Setting a listener replaces the previous one, and null
 * stops the calls.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class OpenSnapScrollView extends ScrollView {

	public OpenSnapScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OpenSnapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenSnapScrollView(Context context) {
		super(context);
	}

	private OnScrollChangedListener mOnScrollChangedListener;

	public void setOnScrollChangedListener(OnScrollChangedListener l){
		mOnScrollChangedListener = l;
	}

	public static interface OnScrollChangedListener {
		public void onScrollChanged(ScrollView scrollView,int l, int t,
				int oldl, int oldt);
	}
	
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the view finishes its own scroll handling before the listener sees
        // the offsets.
        super.onScrollChanged(l, t, oldl, oldt); 
        if(mOnScrollChangedListener != null){
        	mOnScrollChangedListener.onScrollChanged(this,l,  t,oldl,oldt);	
        }
    }
}
