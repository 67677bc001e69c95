/*
 * An ImageView subclass that draws a bitmap through an explicit matrix and lets the user pan,
 * pinch-zoom and rotate it, then cut out the visible region. reset works out a covering scale from
 * the view size, insets and bitmap size, sets pan limits for the current right-angle rotation and
 * builds mMatrix as scale, then rotate, then translate. Each touch event goes to a scale detector
 * and a gesture detector; their listeners only post changes onto mMatrix, and onTouchEvent then
 * applies it. getCropArea and getCroppedBitmap read the matrix back, undo its rotation and map the
 * inset viewport into bitmap pixels, while the getLastPosData/setLastPosData pairs export and
 * restore the working state.
 */
package com.norvitix.snap.activity.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

public class GesturedImageView extends OpenSnapImageView
{

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Holds degrees per radian (180 / π), not π itself.
     */
    public static final double PI = 180 / Math.PI;

    /**
     * Called at the end of every setImageMatrix call; null means no callback.
     */
    ImageMatrixChangedListener imageMatrixChangedListener;
    /**
     * Bitmap pixel size, filled by calcDrawableSize and onSizeChanged; only a BitmapDrawable with
     * a non-null bitmap updates it.
     */
    float mDrawableWidth;
    float mDrawableHeight;
    float mViewWidth;
    float mViewHeight;
    /**
     * Scroller position already applied to mMatrix; each animation frame translates by the
     * difference from these, so they must be seeded first (onFling sets them to the current
     * translation).
     */
    float mLastFlingX;
    float mLastFlingY;

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;

    private ValueAnimator mScrollAnimator;
    private Scroller mScroller;

    /**
     * The live matrix the view draws with; gestures post their changes directly onto it.
     */
    public Matrix mMatrix = new Matrix();
    /**
     * Scratch matrix shared by setDrawableBounds and getCropArea, so either call overwrites what
     * the other left in it.
     */
    public Matrix mBoundsMatrix = new Matrix();

    /**
     * Margins of the viewport inside the view; the fit scale, pan limits and crop area all
     * subtract them.
     */
    public int insetLeft = 0;
    public int insetTop = 0;
    public int insetRight = 0;
    public int insetBottom = 0;
    boolean isPortrait = false;

    private float mLimitRight;
    private float mLimitBottom;

    /**
     * Zoom range enforced in onScale: mLimitScale is the covering scale from reset, mLimitScaleMax
     * the upper bound.
     */
    float mLimitScaleMax = 10f;
    float mLimitScale = 1f;
    /**
     * Pan range for the matrix translation, written by setLimit: left and top are the largest
     * allowed translation, right and bottom the smallest.
     */
    float mLimitLeft = 1f;
    float mLimitTop = 1f;

    /**
     * Scratch array for Matrix.getValues, also handed out and replaceable through the LastPosData1
     * accessors, so it must keep at least 9 entries.
     */
    float[] matrixValues = new float[9];

    /**
     * rotation and scale are decomposed from mMatrix by setTvalsFromMatrix; mScale is the scale
     * used for limits and crop mapping.
     */
    private float rotation, scale, mScale = 1f;
    private float translateX, translateY, translateZ;

    private float[] mViewportBounds = new float[4];
    private float[] mDrawableBounds = new float[4];

    /**
     * Right-angle rotation in degrees used by reset and setLimit; setLimit only has cases for 0,
     * 90, 180 and 270.
     */
    private int mRotation;

    /**
     * Forces the fit scale to the viewport width and the pan limits to the bare viewport edges.
     */
    public boolean isFitToWidth = false;


    /**
     * Degree values matched by the switch in setLimit.
     */
    public static class Rotation
    {
        public static final int R0 = 0;
        public static final int R90 = 90;
        public static final int R180 = 180;
        public static final int R270 = 270;
    }

    public GesturedImageView(Context context) {
        super(context);

        init(context);
    }

    public GesturedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GesturedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * A new image changes the bitmap size, so the size is re-read and the matrix rebuilt.
     */
    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        onNewImage();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        onNewImage();
    }


    public void setOnImageMatrixChangedListener(final ImageMatrixChangedListener imageMatrixChangedListener) {
        this.imageMatrixChangedListener = imageMatrixChangedListener;
    }

    /**
     * The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix instead
     * of fitting the image itself.
     */
    private void init(final Context context) {
        mMatrix.setTranslate(1f, 1f);
        setImageMatrix(mMatrix);
        setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());

        mScroller = new Scroller(context);
        // The animator runs from 0 to 1 only as a per-frame tick; its values are ignored and the
        // update listener polls the scroller instead.
        mScrollAnimator = ValueAnimator.ofFloat(0f, 1f);

        mScrollAnimator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    // Each frame advances the scroller and moves the image by the distance covered
                    // since the last frame; once the scroller is finished the animator is
                    // cancelled.
                    if (!mScroller.isFinished()) {
                        mScroller.computeScrollOffset();

                        float x = mScroller.getCurrX();
                        float y = mScroller.getCurrY();

                        mMatrix.postTranslate((x - mLastFlingX), (y - mLastFlingY));

                        setImageMatrix(mMatrix);
                        mLastFlingX = x;
                        mLastFlingY = y;
                    }
                    else {
                        mScrollAnimator.cancel();
                    }
                }
            }
        );
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Output of calculateLargestRect and calculateLargestProportionalRect.
     */
    float mCalcW = 1;
    float mCalcH = 1;


    /**
     * Return the largest rectangle inside a rotated rectangle.
     *
     * @param angle Rotation angle.
     * @param width Rotated rectangle width.
     * @param height Rotated rectangle height.
     */
    private void calculateLargestRect(final float angle, final float width, final float height) {
        // Results are stored in mCalcW and mCalcH. Sides are sorted into short and long so the
        // formula works on one orientation, then mapped back to width and height at the end.
        double side_short;
        double side_long;

        if (width <= height) {
            side_short = width;
            side_long = height;
        }
        else {
            side_short = height;
            side_long = width;
        }

        // Bring the angle into the range [0, PI / 2]
        double normalized = Math.abs(angle - Math.floor((angle + Math.PI) / (2 * Math.PI)) * 2.0 * Math.PI);
        // Angles past 90° are folded back, for example 3π/4 becomes π/4, since the inscribed
        // rectangle is the same for both.
        if (normalized > Math.PI / 2) {
            normalized = Math.PI - normalized;
        }

        final double sine_angle = Math.sin(normalized);
        final double cosine_angle = Math.cos(normalized);
        final double sin_cos = sine_angle * cosine_angle;

        // Size of the bounding box of the rotated rectangle, split into its short and long sides.
        final double rotated_short = side_short * cosine_angle + side_long * sine_angle;
        final double rotated_long = side_short * sine_angle + side_long * cosine_angle;

        // Worked case for a 100×100 square at 45°: sin_cos is 0.5, both rotated sides are 141.42,
        // ratio is 50/200 = 0.25, each delta is 35.36, so the result is 141.42 − 70.71 = 70.71 per
        // side. At 0° the ratio is 0 and the size is unchanged; at 90° width and height swap.
        final double ratio = side_long * sin_cos / (2.0 * side_long * sin_cos + side_short);
        final double delta_short = rotated_short * ratio;
        final double delta_long = rotated_long * ratio;

        double new_width;
        double new_height;
        if (width <= height) {
            new_width = rotated_short - 2.0 * delta_short;
            new_height = rotated_long - 2.0 * delta_long;
        }
        else {
            new_width = rotated_long - 2.0 * delta_long;
            new_height = rotated_short - 2.0 * delta_short;
        }

        this.mCalcW = (float)new_width;
        this.mCalcH = (float)new_height;
        invalidate();
    }

    /**
     * Return the largest rectangle with the same proportions inside a rotated rectangle.
     *
     * @param angle Rotation angle.
     * @param width Rotated rectangle width.
     * @param height Rotated rectangle height.
     */
    private void calculateLargestProportionalRect(final float angle, final float width, final float height) {
        double side_long = 0;
        double side_short = 0;

        if (width <= height) {
            side_long = height;
            side_short = width;
        }
        else {
            side_long = width;
            side_short = height;
        }

        // Bring the angle into the range [0, PI / 2]
        double normalized = Math.abs(angle - Math.floor((angle + Math.PI) / (2 * Math.PI)) * 2.0 * Math.PI);
        if (normalized > Math.PI / 2) {
            normalized = Math.PI - normalized;
        }

        // Shrink factor that keeps the aspect ratio: for a 100×200 rectangle at 45°, value = 100 /
        // (0.7071·200 + 0.7071·100) = 0.4714, giving 47.14×94.28.
        double value = (side_short / (Math.sin(normalized) * side_long + Math.cos(normalized) * side_short));
        float wr;
        float hr;
        if (width <= height) {
            wr = (float)(value * side_short);
            hr = (float)(value * side_long);
        }
        else {
            wr = (float)(value * side_long);
            hr = (float)(value * side_short);
        }

        this.mCalcW = wr;
        this.mCalcH = hr;
        invalidate();

    }

    /**
     * Assumes the matrix holds only scale, rotation and translation. Example: a 90° rotation at
     * scale 2 has MSCALE_X 0, MSKEW_X −2 and MSKEW_Y 2, so atan2(2, 0) gives 90° and the
     * first-column length gives 2. The rotation is rounded to whole degrees.
     */
    private void setTvalsFromMatrix() {
        mMatrix.getValues(matrixValues);

        float a = matrixValues[Matrix.MSCALE_X];
        float b = matrixValues[Matrix.MSKEW_X];
        float c = matrixValues[Matrix.MSKEW_Y];
        float d = matrixValues[Matrix.MSCALE_Y];
        float tx = matrixValues[Matrix.MTRANS_X];
        float ty = matrixValues[Matrix.MTRANS_Y];

        rotation = (float)java.lang.Math.round(Math.atan2(-b, a) * (180.0f / Math.PI));
        scale = (float)Math.sqrt(a * a + c * c);
        translateX = tx;
        translateY = ty;
    }


    private void onNewImage() {
        calcDrawableSize();
        reset();
    }

    /**
     * Stores the new view size and, when a bitmap is present, rebuilds the matrix so the fit scale
     * follows the new dimensions.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        mViewWidth = w;
        mViewHeight = h;
        Drawable drawable = getDrawable();

        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if (bitmap != null) {
                this.mDrawableWidth = bitmap.getWidth();
                this.mDrawableHeight = bitmap.getHeight();
                reset();
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void calcDrawableSize() {
        Drawable drawable = getDrawable();
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            if (bitmap != null) {
                mDrawableWidth = bitmap.getWidth();
                mDrawableHeight = bitmap.getHeight();
            }
        }
    }


    /**
     * matrixValues is refreshed before the superclass and listener see the matrix, so it always
     * mirrors the last matrix applied.
     */
    @Override
    public void setImageMatrix(final Matrix matrix) {
        matrix.getValues(matrixValues);

        super.setImageMatrix(matrix);

        if (imageMatrixChangedListener != null) {
            imageMatrixChangedListener.onImageMatrixChanged(matrix);
        }
    }

    /**
     * A negative scale means "use the covering scale". left and top are raised to at least the
     * computed minimum pan limits before use.
     */
    public void reset(final int left, final int top, final float scale, final int rotation) {
        if (this.mMatrix == null) {
            return;
        }

        this.mRotation = rotation;
        float scaleX = (mViewWidth - insetLeft - insetRight) / mDrawableWidth;
        float scaleY = (mViewHeight - insetTop - insetBottom) / mDrawableHeight;

        // Picks the scale that covers the viewport. For a 1080×1920 view without insets and a
        // 2000×1000 bitmap, scaleX is 0.54 and scaleY is 1.92; in the landscape case scaleY is
        // tried first, and 2000·1.92 = 3840 is not narrower than 1080, so 1.92 is kept.
        if (mDrawableHeight > mDrawableWidth) {
            isPortrait = true;
            mLimitScale = scaleX;

            if (mDrawableHeight * scaleX < mViewHeight - insetTop - insetBottom) {
                mLimitScale = scaleY;
            }
        }
        else {
            isPortrait = false;
            mLimitScale = scaleY;

            if (mDrawableWidth * scaleY < mViewWidth - insetLeft - insetRight) {
                mLimitScale = scaleX;
            }
        }

        if (isFitToWidth) {
            mLimitScale = scaleX;
        }

        if (scale < 0) {
            this.mScale = mLimitScale;
        }
        else {
            this.mScale = scale;
        }

        // Must run after mScale is chosen, because the limits depend on the scaled bitmap size.
        setLimit();

        int newLeft = left;
        int newTop = top;

        if (newLeft < mLimitLeft) {
            newLeft = (int)mLimitLeft;
        }

        if (newTop < mLimitTop) {
            newTop = (int)mLimitTop;
        }

        // Scale and rotation act about the origin before the translation, so newLeft/newTop are
        // where the transformed origin of the bitmap lands.
        this.mMatrix.reset();
        this.mMatrix.postScale(this.mScale, this.mScale);
        this.mMatrix.postRotate(this.mRotation);
        this.mMatrix.postTranslate((float)newLeft, (float)newTop);

        mViewportBounds[0] = insetLeft;
        mViewportBounds[1] = insetTop;
        mViewportBounds[2] = insetRight;
        mViewportBounds[3] = insetBottom;


        setDrawableBounds();

        setImageMatrix(this.mMatrix);

        calculateLargestRect((float)Math.toRadians(this.mRotation), mDrawableWidth, mDrawableHeight);

        invalidate();
    }

    /**
     * Maps the bitmap origin and opposite corner through scale and rotation only. At 90° the
     * corner (w·s, h·s) becomes (−h·s, w·s).
     */
    private void setDrawableBounds() {
        mDrawableBounds[0] = 0;
        mDrawableBounds[1] = 0;
        mDrawableBounds[2] = mDrawableWidth;
        mDrawableBounds[3] = mDrawableHeight;
        mBoundsMatrix.reset();
        mBoundsMatrix.postScale(mScale, mScale);
        mBoundsMatrix.postRotate(mRotation);
        mBoundsMatrix.mapPoints(mDrawableBounds);
    }

    /**
     * For R0, a 1080-wide view and a bitmap 2000 wide at scale 1.92 give left 0 and right 1080 −
     * 3840 = −2760, so the x translation may range over [−2760, 0]. Any other rotation value
     * leaves the previous limits in place.
     */
    private void setLimit() {
        switch (mRotation) {
        case Rotation.R0: {
            mLimitLeft = insetLeft;
            mLimitTop = insetTop;
            mLimitRight = mViewWidth - (mDrawableWidth * mScale + insetRight);
            mLimitBottom = mViewHeight - (mDrawableHeight * mScale + insetBottom);
        }
        break;

        case Rotation.R90: {
            mLimitLeft = mDrawableHeight * mScale + insetLeft;
            mLimitTop = insetTop;
            mLimitRight = mViewWidth + insetRight;
            mLimitBottom = mViewHeight - (mDrawableWidth * mScale + insetBottom);
        }
        break;

        case Rotation.R180: {
            mLimitLeft = mDrawableWidth * mScale + insetLeft;
            mLimitTop = mDrawableHeight * mScale + insetTop;
            mLimitRight = mViewWidth + insetRight;
            mLimitBottom = mViewHeight - (insetBottom);
        }
        break;

        case Rotation.R270: {
            mLimitLeft = insetLeft;
            mLimitTop = mDrawableWidth * mScale + insetTop;
            mLimitRight = mViewWidth - (mDrawableHeight * mScale + insetRight);
            mLimitBottom = mViewHeight - insetBottom;
        }
        break;
        }

        if (isFitToWidth) {
            mLimitLeft = insetLeft;
            mLimitTop = insetTop;
            mLimitRight = mViewWidth - insetRight;
            mLimitBottom = mViewHeight - insetBottom;
        }
    }


    /**
     * Shows the whole image unrotated at the covering scale, anchored at the inset corner.
     */
    public void reset() {
        this.reset(0, 0, -1, Rotation.R0);
    }

    /**
     * Takes an absolute angle: only the difference from the current decomposed rotation is
     * applied, e.g. 30° current and 45° requested rotates by 15°. The pivot is the horizontal
     * centre at insetTop plus half the view width.
     */
    public void rotateCenter(final float rotate) {
        setTvalsFromMatrix();

        float px = (float)(mViewWidth * 0.5);
        float py = (float)(insetTop + mViewWidth * 0.5);

        float degree = rotate - rotation;

        mMatrix.postRotate(degree, px, py);
        setImageMatrix(mMatrix);
    }

    /**
     * Undoes the rotation about the same pivot used by rotateCenter, then divides the remaining
     * translation and the viewport size by mScale to get bitmap coordinates. Example: mScale 2,
     * translation (−200, insetTop − 100) and a 1000×800 viewport give a crop of left 100, top 50,
     * size 500×400.
     */
    public void getCropArea(final RectF targetRect) {

        final RectF bounds = targetRect;

        setTvalsFromMatrix();

        float px = (float)(mViewWidth * 0.5);
        float py = (float)(insetTop + mViewWidth * 0.5);

        mBoundsMatrix.set(mMatrix);
        mBoundsMatrix.postRotate(-this.rotation, px, py);
        mBoundsMatrix.getValues(matrixValues);

        bounds.left = -matrixValues[Matrix.MTRANS_X] / mScale;
        bounds.top = -(matrixValues[Matrix.MTRANS_Y] - insetTop) / mScale;
        float szx = (mViewWidth - insetLeft - insetRight) / mScale;
        float szy = (mViewHeight - insetTop - insetBottom) / mScale;

        bounds.right = bounds.left + szx;
        bounds.bottom = bounds.top + szy;
    }


    /**
     * Returns the rotation last decomposed from the matrix, refreshed only when setTvalsFromMatrix
     * runs, not the View's own rotation property.
     */
    @Override
    public float getRotation() {
        return this.rotation;
    }

    /**
     * Steps mRotation to the next multiple of 90, e.g. 45 goes to 90 and 270 wraps to 0, then
     * rotates by that difference (−270 in the wrap case) about the same pivot as
     * rotateCenter(float).
     */
    public void rotateCenter() {
        float px = (float)(mViewWidth * 0.5);
        float py = (float)(insetTop + mViewWidth * 0.5);

        float d = mRotation;

        if (this.mRotation >= 0 && this.mRotation < 90) {
            this.mRotation = 90;
        }
        else if (this.mRotation >= 90 && this.mRotation < 180) {
            this.mRotation = 180;
        }
        else if (this.mRotation >= 180 && this.mRotation < 270) {
            this.mRotation = 270;
        }
        else {
            this.mRotation = 0;
        }

        mMatrix.postRotate(mRotation - d, px, py);
        setImageMatrix(mMatrix);
    }

    /**
     * The drawable must be a BitmapDrawable for the cast to succeed. The crop rectangle, rounded
     * to whole pixels, is the source region drawn into a new ARGB_8888 bitmap.
     */
    public Bitmap getCroppedBitmap() {
        RectF newRect = new RectF();
        Rect size = new Rect();
        getCropArea(newRect);
        Bitmap bm = Bitmap.createBitmap((int)newRect.width(), (int)newRect.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        newRect.round(size);
        c.drawBitmap(((BitmapDrawable)getDrawable()).getBitmap(), size,
            new RectF(0, 0, size.width(), size.height()), null);
        return bm;
    }

    /**
     * Both detectors see every event; the listeners only change mMatrix, and the single
     * setImageMatrix here applies it and notifies the listener once per event.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean r = mScaleGestureDetector.onTouchEvent(ev);
        boolean r2 = mGestureDetector.onTouchEvent(ev);
        setImageMatrix(mMatrix);
        return r2 || r || super.onTouchEvent(ev);
    }


    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float lastSpanX;
        private float lastSpanY;

        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            lastSpanX = detector.getCurrentSpanX();
            lastSpanY = detector.getCurrentSpanY();
            return true;
        }

        /**
         * Clamps the zoom by recomputing the factor. Example: scale 1.5, factor 0.5 gives 0.75,
         * which is below a limit of 1.0, so the factor becomes 1/1.5 and mScale 1.0. The
         * translate, scale and translate sequence keeps the pinch focus point fixed on screen.
         */
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            setTvalsFromMatrix();
            float scaledFactor = detector.getScaleFactor();
            mScale = scale;
            mScale *= scaledFactor;
            float mid_X = detector.getFocusX();
            float mid_Y = detector.getFocusY();

            if (mScale < mLimitScale) {
                scaledFactor = mLimitScale / scale;
                mScale = mLimitScale;
            }
            else if (mScale > mLimitScaleMax) {
                scaledFactor = mLimitScaleMax / scale;
                mScale = mLimitScaleMax;
            }

            setDrawableBounds();

            mMatrix.postTranslate(-mid_X, -mid_Y);
            mMatrix.postScale(scaledFactor, scaledFactor);
            mMatrix.postTranslate(mid_X, mid_Y);

            return true;
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        /**
         * distanceX/Y are the finger movement reversed, hence subtracted from the translation.
         * Example: translateX −10, mLimitLeft 0 and distanceX −30 would reach 20, so distanceX
         * becomes −10 and the image stops exactly at 0. The right and bottom checks run last, so
         * they win when both bounds are crossed.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
            setTvalsFromMatrix();

            float tx = translateX - distanceX;
            float ty = translateY - distanceY;

            setLimit();

            if (!isFitToWidth) {
                if (tx > mLimitLeft) {
                    distanceX = translateX - mLimitLeft;
                }
                if (ty > mLimitTop) {
                    distanceY = translateY - mLimitTop;
                }
                if (tx < mLimitRight) {
                    distanceX = translateX - mLimitRight;
                }
                if (ty < mLimitBottom) {
                    distanceY = translateY - mLimitBottom;
                }
            }

            mMatrix.postTranslate(-distanceX, -distanceY);
            return true;
        }

        /**
         * Only records the current matrix translation as the fling start position and consumes the
         * event.
         */
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, float vX, float vY) {
            float xdiff = e2.getX() - e1.getX();
            float ydiff = e2.getY() - e1.getY();

            mMatrix.getValues(matrixValues);

            float tx = matrixValues[2];
            float ty = matrixValues[5];

            mLastFlingX = tx;
            mLastFlingY = ty;

            return true;
        }
    }

    /**
     * Receives the matrix each time setImageMatrix runs.
     */
    public abstract static class ImageMatrixChangedListener {
        protected abstract void onImageMatrixChanged(Matrix m);
    }

    /**
     * Returns null for parallel lines or when the crossing point is off either segment, with a
     * 0.01 length tolerance. Otherwise it returns the shared tempPt, so the next call overwrites a
     * previous result.
     */
    PointF findIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        double dx1 = p2.x - p1.x;
        double dx2 = p4.x - p3.x;
        double dy1 = p2.y - p1.y;
        double dy2 = p4.y - p3.y;
        double ox = p1.x - p3.x;
        double oy = p1.y - p3.y;

        double len1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        double len2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);

        // Parallel segments have no intersection
        if (Math.abs((dx1 * dx2 + dy1 * dy2) / (len1 * len2)) == 1d) {
            return null;
        }

        // Solves the two parametric line equations; ua is the position of the crossing along the
        // first segment, from 0 at p1 to 1 at p2.
        double denom = dy2 * dx1 - dx2 * dy1;
        double ua = (dx2 * oy - dy2 * ox) / denom;
        double ub = (dx1 * oy - dy1 * ox) / denom;

        tempPt.x = (float) (p1.x + ua * dx1);
        tempPt.y = (float) (p1.y + ua * dy1);

        double ax1 = tempPt.x - p1.x;
        double ax2 = tempPt.x - p2.x;
        double ay1 = tempPt.y - p1.y;
        double ay2 = tempPt.y - p2.y;
        double val1 = Math.sqrt(ax1 * ax1 + ay1 * ay1) + Math.sqrt(ax2 * ax2 + ay2 * ay2);

        double bx3 = tempPt.x - p3.x;
        double bx4 = tempPt.x - p4.x;
        double by3 = tempPt.y - p3.y;
        double by4 = tempPt.y - p4.y;
        double val2 = Math.sqrt(bx3 * bx3 + by3 * by3) + Math.sqrt(bx4 * bx4 + by4 * by4);

        // The point lies on a segment when its distances to both end points add up to the segment length
        if (Math.abs(len1 - val1) > 1e-2d || Math.abs(len2 - val2) > 1e-2d)
        {
            return null;
        }
        return tempPt;
    }

    Paint paint = new Paint();
    PointF tempPt = new PointF();


    /**
     * Returns the live matrix, so changes made by the caller affect the view on the next
     * setImageMatrix.
     */
    public Matrix getCurrentMatrix()
    {
        return mMatrix;
    }

    /**
     * The given array becomes the scratch array every later getValues call writes into, so it
     * needs at least 9 entries.
     */
    public void setLastPosData1(float[] lastPos)
    {
        this.matrixValues = lastPos;
    }

    public float[] getLastPosData1()
    {
        return this.matrixValues;
    }

    /**
     * Reads seven values in the same order getLastPosData2 writes them; the matrix itself is not
     * rebuilt.
     */
    public void setLastPosData2(float[] lastPos)
    {
        mLimitScale = lastPos[0];
        translateX = lastPos[1];
        translateY = lastPos[2];
        translateZ = lastPos[3];
        rotation = lastPos[4];
        scale = lastPos[5];
        mScale = lastPos[6];
    }

    public float[] getLastPosData2()
    {
        float[] t = {mLimitScale, translateX, translateY, translateZ, rotation, scale, mScale};
        return t;
    }

    /**
     * Reads the five values written by getLastPosData3; the limits are not recomputed until the
     * next reset or scroll.
     */
    public void setLastPosData3(int[] lastPos)
    {
        insetLeft = lastPos[0];
        insetTop = lastPos[1];
        insetRight = lastPos[2];
        insetBottom = lastPos[3];
        mRotation = lastPos[4];
    }

    public int[] getLastPosData3()
    {
        // Nine slots are allocated but only the first five are filled; the rest stay 0.
        int[] t = new int[9];
        t[0] = insetLeft;
        t[1] = insetTop;
        t[2] = insetRight;
        t[3] = insetBottom;
        t[4] = mRotation;
        return t;
    }

    /**
     * Adopts the caller's matrix as mMatrix, so later gestures change that same object.
     */
    public void setMatrix(Matrix an)
    {
        mMatrix = an;
        setImageMatrix(an);
    }
}
