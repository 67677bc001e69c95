/*
 * Horizontal RecyclerView that replaces a free fling with a smooth scroll that centres one item,
 * using the screen width read once at construction. Flinging forward brings the last visible item
 * to the centre; flinging back brings the first visible item to the centre.
 */
package com.norvitix.snap.activity.nearby;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DeviceUtils;

public class SnappyRecyclerView extends RecyclerView {

    private int screenWidth;

    public SnappyRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        screenWidth = DeviceUtils.getScreenWidth(context);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The layout manager is cast to LinearLayoutManager. The fling is always reported as
        // handled, so the default fling never runs.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) super.getLayoutManager();
        int currentEndPosition = linearLayoutManager.findLastVisibleItemPosition();

        View lastCompletelyVisibleView
                = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
        View currentEndView
                = linearLayoutManager.findViewByPosition(currentEndPosition);
        // With no view to align, nothing scrolls, but the fling is still consumed.
        if (currentEndView == null || lastCompletelyVisibleView == null) {
            return true;
        }
        // Left edge an item of this width has when centred. For a 1080 px screen and a 900 px item
        // it is 90, so an end view at left 700 gives dx_0 = 610.
        int screenCenterX = (screenWidth - currentEndView.getWidth()) / 2;
        // Centred right edge for the first visible item: 90 + 900 = 990 in that example. A right
        // edge at 400 gives dx_1 = 590, and scrolling by -590 moves it to 990.
        int lastViewRightX = (screenWidth - lastCompletelyVisibleView.getWidth()) / 2 + lastCompletelyVisibleView.getWidth();
        int current_X = currentEndView.getLeft();
        int last_X = lastCompletelyVisibleView.getRight();
        int dx_0 = current_X - screenCenterX;
        int dx_1 = lastViewRightX - last_X;

        // Positive velocity centres the end view; zero or negative velocity centres the first
        // visible view.
        if (velocityX > 0) {
            smoothScrollBy(dx_0, 0);
        } else {
            smoothScrollBy(-dx_1, 0);
        }
        return true;
    }

}
