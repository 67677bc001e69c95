/*
 * A LinearLayout for one coachmark bubble. It carries its anchor point, inverted flag and size
 * limits as public fields set by its owner, reports each size change to a listener so the owner
 * can position it, and caps its measured width.
 */
package com.norvitix.snap.activity.coachmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ViewAnimations;

public class CoachmarkBubbleView extends LinearLayout {
    public interface OnSizeChangedListener {
        void onSizeChanged(CoachmarkBubbleView coachmarkBubbleView, int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener onSizeChangedListener;
    public int anchorX;
    public int anchorY;
    public int minimumPadding = 0; // Real Pixels
    public int maximumWidth = 0; // Real Pixels, 0 = no limit
    public boolean inverted = false;

    public CoachmarkBubbleView(Context context) {
        super(context);
        initView(context);
    }

    public CoachmarkBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CoachmarkBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // 8 dp converted to pixels; the owner keeps this gap between the bubble and the content
        // edges.
        minimumPadding = ViewAnimations.dpToPx(getResources(), 8);
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            // Called after the superclass, so the listener sees the new size already applied.
            onSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size is capped and the mode is kept. For example, an AT_MOST 1080 spec with
        // maximumWidth 756 becomes AT_MOST 756, while 0 leaves the spec alone.
        if (maximumWidth > 0 && maximumWidth < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
