/*
 * Scales its drawable to cover the whole padded frame while keeping its aspect ratio, pinned to
 * the left edge and centred vertically, through a hand-built image matrix. The matrix is rebuilt
 * in setFrame, and onLayout calls setFrame a second time so the calculation sees the size that
 * layout has just applied.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends OpenSnapImageView {

    public ParallaxImageView(Context context) {
        super(context);
        init(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Inside setFrame, getWidth and getHeight still report the old bounds until super.setFrame
        // runs, so this second call recomputes the matrix with the new size.
        setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        int frameWidth;
        int frameHeight;
        float multiplier;

        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();

            frameWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            frameHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            int intrinsicHeight = getDrawable().getIntrinsicHeight();

            // Cross-multiplied aspect test: a relatively wider image scales to the frame height,
            // otherwise to the width. Example: 400x200 frame, 800x800 image: 160000 is not greater
            // than 320000, so the multiplier is 0.5, the image becomes 400x400 and is shifted (200
            // - 400) * 0.5 = -100 vertically.
            if (intrinsicWidth * frameHeight > intrinsicHeight * frameWidth) {
                multiplier = (float) frameHeight / (float) intrinsicHeight;
            } else {
                multiplier = (float) frameWidth / (float) intrinsicWidth;
            }

            matrix.setScale(multiplier, multiplier);
            matrix.postTranslate(0, (frameHeight - (intrinsicHeight * multiplier)) * 0.5f);
            setImageMatrix(matrix);
        }

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
