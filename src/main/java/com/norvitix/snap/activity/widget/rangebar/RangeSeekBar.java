/*
 * Keeps the selected range as two doubles between the bar's bounds. toX turns values into pixels
 * for drawing, and toValue turns touch positions back into values. A drag picks the nearer thumb
 * on press, moves it on each move within the diff limit, and reports both values once on release,
 * converted by toT to the bounds' own number type. The setters move the thumbs in code without
 * calling the listener.
 */
package com.norvitix.snap.activity.widget.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range between an absolute minimum and maximum (a price
 * range). The thumbs keep at least the diff value apart; the listener hears each change the
 * user makes.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Its runtime type decides the type toT returns.
     */
    private final T mAbsoluteMin;
    private final T mAbsoluteMax;
    private final double mMin;
    private final double mMax;
    private double mSelectedMin;
    private double mSelectedMax;
    /**
     * Zero by default, so the thumbs may meet; only the drag code applies it.
     */
    private double mDiff;
    /**
     * -1 while no drag runs, 0 for the lower thumb, 1 for the upper.
     */
    private int mDragging = -1;
    private OnRangeSeekBarChangeListener<T> mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels; also the track's inset at each end, so a thumb at either bound stays fully
     * inside the view.
     */
    private final float mThumbRadius;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        mAbsoluteMin = absoluteMinValue;
        mAbsoluteMax = absoluteMaxValue;
        mMin = absoluteMinValue.doubleValue();
        mMax = absoluteMaxValue.doubleValue();
        mSelectedMin = mMin;
        mSelectedMax = mMax;
        mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    /** Smallest distance between the two selected values. */
    public void setDiffValue(Number diff) {
        mDiff = diff.doubleValue();
    }

    public T getSelectedMinValue() {
        return toT(mSelectedMin);
    }

    public T getSelectedMaxValue() {
        return toT(mSelectedMax);
    }

    public void setSelectedMinValue(T value) {
        // Kept between the bar minimum and the current upper value, and the upper thumb does not
        // move: with bounds 0 to 100 and upper 40, a value of 60 gives 40.
        mSelectedMin = clamp(value.doubleValue(), mMin, mSelectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mSelectedMax = clamp(value.doubleValue(), mSelectedMin, mMax);
        invalidate();
    }

    /** Moves the lower thumb to value (within the bar), without a listener call. */
    public void setNormalizedMinValue(T value) {
        mSelectedMin = clamp(value.doubleValue(), mMin, mMax);
        // The upper value follows when the lower one passes it: with upper 40, a value of 60
        // leaves both at 60.
        mSelectedMax = Math.max(mSelectedMax, mSelectedMin);
        invalidate();
    }

    /** Moves the upper thumb to value (within the bar), without a listener call. */
    public void setNormalizedMaxValue(T value) {
        mSelectedMax = clamp(value.doubleValue(), mMin, mMax);
        // The lower value follows downward in the same way when the upper one passes below it.
        mSelectedMin = Math.min(mSelectedMin, mSelectedMax);
        invalidate();
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    @SuppressWarnings("unchecked")
    private T toT(double value) {
        if (mAbsoluteMin instanceof Integer) {
            // Integer and Long results are rounded, so 12.6 gives 13; Float is narrowed, and any
            // other type gives a Double.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toX(double value) {
        double span = mMax - mMin;
        // A zero span puts every value at the left end. Example: bounds 0 to 100, width 424,
        // radius 12: value 50 maps to 12 + 0.5 * 400 = 212.
        double ratio = span == 0 ? 0 : (value - mMin) / span;
        return (float) (mThumbRadius + ratio * (getWidth() - 2 * mThumbRadius));
    }

    private double toValue(float x) {
        double width = getWidth() - 2 * mThumbRadius;
        // The ratio is clamped to 0..1, so a touch past either end gives that bound; before layout
        // the width is 0 or less and every x gives mMin.
        double ratio = width <= 0 ? 0 : clamp((x - mThumbRadius) / width, 0, 1);
        return mMin + ratio * (mMax - mMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for a whole thumb plus padding; resolveSize lets the parent's limit win.
        int height = (int) (mThumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        mPaint.setColor(0xFFCCCCCC);
        // Grey track 4 px tall between the thumb centres' outer limits; the selected part above it
        // is 6 px tall.
        canvas.drawRect(mThumbRadius, cy - 2, getWidth() - mThumbRadius, cy + 2, mPaint);
        mPaint.setColor(getResources().getColor(com.norvitix.snap.R.color.snap_primary));
        canvas.drawRect(toX(mSelectedMin), cy - 3, toX(mSelectedMax), cy + 3, mPaint);
        canvas.drawCircle(toX(mSelectedMin), cy, mThumbRadius, mPaint);
        canvas.drawCircle(toX(mSelectedMax), cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb takes the drag; at equal distance the lower one is chosen.
                mDragging = Math.abs(x - toX(mSelectedMin)) <= Math.abs(x - toX(mSelectedMax)) ? 0 : 1;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while a thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a tap moves the nearer thumb there
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    // The lower thumb stays at least mDiff below the upper one but never below
                    // mMin: upper 80 and diff 10 cap it at 70.
                    mSelectedMin = clamp(toValue(x), mMin, Math.max(mMin, mSelectedMax - mDiff));
                } else if (mDragging == 1) {
                    // The upper thumb stays at least mDiff above the lower one but never above
                    // mMax.
                    mSelectedMax = clamp(toValue(x), Math.min(mMax, mSelectedMin + mDiff), mMax);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Called once per gesture, at release or cancel, never during moves.
                if (mDragging != -1 && mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                mDragging = -1;
                return true;
        }
        // Other actions, such as extra pointers, get the default handling.
        return super.onTouchEvent(event);
    }
}
