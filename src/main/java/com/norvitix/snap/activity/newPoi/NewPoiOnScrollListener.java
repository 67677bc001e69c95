/*
 * Slides a view in or out through its bottom margin as a RecyclerView scrolls. Scrolling down
 * (positive dy) hides the view and scrolling up shows it. isHidden makes each change of direction
 * start one animation rather than one per scroll event. resetAndShow forces the view back in.
 */
package com.norvitix.snap.activity.newPoi;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.ViewAnimations;

class NewPoiOnScrollListener extends RecyclerView.OnScrollListener {

	View view;
	int duration;
	int marginBot;
	boolean isHidden;

	public NewPoiOnScrollListener(View view, int duration, int marginBot) {
		this.view = view;
		this.duration = duration;
		this.marginBot = marginBot;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// A dy of 0 leaves both the state and the view unchanged.
		if (dy < 0) {
			if (isHidden) {
				isHidden = false;
				ViewAnimations.slideBottomMargin(view, duration, marginBot, true);
			}
		} else if (dy > 0) {
			if (!isHidden) {
				isHidden = true;
				ViewAnimations.slideBottomMargin(view, duration, marginBot, false);
			}
		}
	}

	public void resetAndShow() {
		isHidden = false;
		// Runs the show animation even when the view is already showing.
		ViewAnimations.slideBottomMargin(view, duration, marginBot, true);
	}

}
