/*
 * Draws a star rating bar by hand: a translucent pill-shaped background, then a row of equal
 * slots, each with an empty star and a filled star over the first mCurrentRatingValue slots.
 * Touches go to a GestureDetector whose down and scroll callbacks set the shown value from the
 * touch x position; on finger lift that value becomes mRating and the listener is told. mWidth is
 * computed only in onDraw, so touch mapping depends on the view having been drawn.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norvitix.snap.R;

public class SnapRatingBar extends View {
    protected LayerDrawable mProgressDrawable;

    /**
     * mRating is the committed value; mCurrentRatingValue is what is drawn and moves during a drag
     * before being committed.
     */
    protected int mRating = 0;
    protected int mMaxRatingValue = 5;
    protected int mCurrentRatingValue = 0;

    private Paint mPaint = new Paint();
    private Path mPath;

    public boolean isDrawBg = true;

    private int mWidth;
    private int mHeight;

    private OnRatingBarChangeListener ratingBarChangeListener;

    protected GestureDetector mGestureDetector;

    public SnapRatingBar(Context context) {
        super(context);

        init(context);
    }

    public SnapRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SnapRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    protected void init(Context context) {
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        // The drawable must be a layer list with at least three layers: layer 0 is drawn as the
        // empty star and layer 2 as the filled one.
        mProgressDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.snap_rating_star);

        mPaint.setColor(Color.argb(119, 0, 0, 0));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (isDrawBg) {
            canvas.drawPath(mPath, mPaint);
        }

        mWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        mHeight = canvas.getHeight() - getPaddingTop() - getPaddingBottom();
        float starWidth = (float) mWidth / (float) mMaxRatingValue;

        // Each star is a square as large as the slot allows: the smaller of slot width and inner
        // height.
        float iconSize = mHeight;
        if (starWidth < mHeight) {
            iconSize = starWidth;
        }
        Drawable d = mProgressDrawable.getDrawable(0);
        d.setBounds(0, 0, (int) iconSize, (int) iconSize);
        Drawable progress = mProgressDrawable.getDrawable(2);
        progress.setBounds(0, 0, (int) iconSize, (int) iconSize);


        float offset = iconSize * 0.5f;

        // Translations add up, so the first step centres the first star in its slot and each later
        // step moves one slot width with no vertical change. Example: inner width 200, height 30,
        // five stars: slot 40, icon 30, first dx 0 + 40 - 15 - 20 = 5, so the star spans 5 to 35,
        // centred at 20.
        float dx = getPaddingLeft() + starWidth - offset - 0.5f * starWidth;
        float dy = canvas.getHeight() * 0.5f - offset;
        canvas.save();
        for (int i = 1; i <= mMaxRatingValue; i++) {
            canvas.translate(dx, dy);

            d.draw(canvas);

            if (i <= mCurrentRatingValue) {
                progress.draw(canvas);
            }
            dx = starWidth;
            dy = 0;
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable())
            return super.onTouchEvent(event);

        // The committed value comes from earlier down and scroll events; the up event itself
        // reaches the detector only afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mRating = mCurrentRatingValue;
            if (ratingBarChangeListener != null)
                ratingBarChangeListener.onRatingChanged(this, mRating);
        }

        boolean result = mGestureDetector.onTouchEvent(event);

        invalidate();

        return result || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        RectF padding = new RectF(0, 0, w, h);

        mPath.reset();
        // A corner radius of half the height rounds the ends into a pill.
        mPath.addRoundRect(padding, h * 0.5f, h * 0.5f, Path.Direction.CW);
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
        mCurrentRatingValue = mRating;

        invalidate();
    }

    public int getMaxRatingValue() {
        return mMaxRatingValue;
    }

    public void setMaxRatingValue(int maxRatingValue) {
        mMaxRatingValue = maxRatingValue;
        invalidate();
    }


    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        ratingBarChangeListener = listener;
    }

    private void calculateRatingFromX(float x) {
        float  mStarWith = mWidth / (float) mMaxRatingValue;
        if (x <= getPaddingLeft())
            mCurrentRatingValue = 0;
        else {
            // Example: padding 0, inner width 200, five stars: x = 85 gives 85 / 40 = 2.125,
            // rounded up to 3. Touches at or left of the padding give 0, and any past the last
            // slot are clamped to the maximum.
            mCurrentRatingValue =  (int) Math.ceil((x - getPaddingLeft()) / mStarWith);
        }

        if (mCurrentRatingValue > mMaxRatingValue)
            mCurrentRatingValue = mMaxRatingValue;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {

            float x = e.getX();
            calculateRatingFromX(x);
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            float x = e2.getX();
            calculateRatingFromX(x);
            invalidate();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            e.getX();

            return true;
        }
    }

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SnapRatingBar ratingBar, int rating);
    }
}
