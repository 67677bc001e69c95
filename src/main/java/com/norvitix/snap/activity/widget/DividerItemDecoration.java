/*
 * getItemOffsets reserves space before each item, and onDraw paints the divider into that space.
 * Both pick the drawable through dividerFor and its thickness through size, so the gaps and the
 * drawn dividers match. Orientation sets whether that space is on the item's left (horizontal) or
 * top (vertical). Without a given drawable, the theme's listDivider is used.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the items of a linear RecyclerView, before each item. The first item gets one
 * only when enabled, and then the header divider when one is set.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final Drawable mDivider;
    private Drawable mHeaderDivider;
    private boolean mEnableFirstDivider = true;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, themeDivider(context));
    }

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        mOrientation = orientation;
        mDivider = divider;
    }

    private static Drawable themeDivider(Context context) {
        // The theme may define no listDivider; the null that results is treated by size as no
        // divider.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        a.recycle();
        return divider;
    }

    /**
     * Turning this off also hides the header divider, which only ever shows at position 0.
     */
    public void setEnableFirstDivder(boolean enable) {
        mEnableFirstDivider = enable;
    }

    public void setHeaderDivider(Drawable headerDivider) {
        mHeaderDivider = headerDivider;
    }

    private Drawable dividerFor(int position) {
        if (position == 0) {
            // Position 0 gets no divider when disabled; when enabled it gets the header divider,
            // or the normal one if none is set.
            return mEnableFirstDivider ? (mHeaderDivider != null ? mHeaderDivider : mDivider) : null;
        }
        return mDivider;
    }

    private int size(Drawable d) {
        if (d == null) {
            return 0;
        }
        // Thickness is the width for horizontal lists and the height otherwise; a drawable without
        // intrinsic size reports -1, which max turns into 0.
        return Math.max(0, mOrientation == LinearLayoutManager.HORIZONTAL ? d.getIntrinsicWidth() : d.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item being removed reports NO_POSITION (-1), which is not 0, so it gets the normal
        // divider.
        int size = size(dividerFor(parent.getChildAdapterPosition(view)));
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(size, 0, 0, 0);
        } else {
            outRect.set(0, size, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable d = dividerFor(parent.getChildAdapterPosition(child));
            int size = size(d);
            // Skips null or zero-size drawables, so nothing is drawn where no space was reserved.
            if (size == 0) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                int right = child.getLeft() - lp.leftMargin;
                d.setBounds(right - size, child.getTop(), right, child.getBottom());
            } else {
                // Example: child top 200, topMargin 10 and size 2 put the divider between y 188
                // and 190, the gap getItemOffsets left.
                int bottom = child.getTop() - lp.topMargin;
                d.setBounds(child.getLeft(), bottom - size, child.getRight(), bottom);
            }
            d.draw(c);
        }
    }
}
