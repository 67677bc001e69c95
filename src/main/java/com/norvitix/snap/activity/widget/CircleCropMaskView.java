package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything outside a centred circle as wide as the shorter side, the crop window of an
 * avatar. The insets are the distances from the view's edges to the circle's bounding square.
 */
public class CircleCropMaskView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mInsetTop;
    private float mInsetLeft;
    private OnSizeChangedListener mListener;

    public CircleCropMaskView(Context context) {
        super(context);
    }

    public CircleCropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleCropMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha 204 of 255 is 80% black.
        mPaint.setARGB(204, 0, 0, 0);
        canvas.drawPath(mPath, mPaint);
    }

    public float getInsetTop() {
        return mInsetTop;
    }

    public float getInsetLeft() {
        return mInsetLeft;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float diameter = Math.min(w, h);
        mInsetTop = 0.5f * (h - diameter);
        mInsetLeft = 0.5f * (w - diameter);
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, w, h, Path.Direction.CW);
        mPath.addCircle(w / 2f, h / 2f, diameter / 2f, Path.Direction.CW);
        // The listener is skipped while the height is 0.
        if (mListener != null && h > 0) {
            mListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
