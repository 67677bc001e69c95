/*
 * A SwipeRefreshLayout that never reports its child as able to scroll up; its attribute
 * constructor also sets mOriginalOffsetTop to 200.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class OpenSnapSwipeRefreshLayout extends SwipeRefreshLayout {

	public OpenSnapSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mOriginalOffsetTop = 200; 
	}

	public OpenSnapSwipeRefreshLayout(Context context) {
		super(context);
	}

	@Override
	public boolean canChildScrollUp() {
		// Always false, so a downward drag can start a refresh whatever the child's scroll
		// position.
		return false;
	}
}
