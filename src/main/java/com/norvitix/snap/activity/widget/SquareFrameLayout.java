/*
 * Makes the frame as tall as it is wide.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout as tall as it is wide (square photo cells).
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec gives both sides the same measure: an exact
        // width of 300 px gives a height of 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
