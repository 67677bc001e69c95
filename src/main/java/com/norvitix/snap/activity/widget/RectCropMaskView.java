/*
 * Darkens everything above and below a centred horizontal band whose width-to-height ratio is
 * coverRatio, marking a crop area. onSizeChanged computes the band's top and bottom edges, onDraw
 * paints the two dark strips, and a listener hears of size changes once the edges are ready.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RectCropMaskView extends View {
    Paint paintBlack;
    private float paddingTopY;
    private float paddingBottomY;
    private float coverRatio = 1.3333f;
    private OnSizeChangedListener listener;

    public RectCropMaskView(Context context) {
        super(context);
        paintBlack = new Paint();
    }

    public RectCropMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintBlack = new Paint();
    }

    public RectCropMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paintBlack = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.argb(0, 0, 0, 0));
        // Alpha 204 of 255 makes the strips about 80% opaque black.
        paintBlack.setARGB(204,0,0,0);

        canvas.drawRect(0,0,canvas.getWidth(),paddingTopY, paintBlack);
        canvas.drawRect(0,paddingBottomY,canvas.getWidth(),canvas.getHeight(), paintBlack);
    }

    public float getInsetTop() {
        return paddingTopY;
    }

    public float getInsetBottom() {
        return paddingTopY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 1080x1920 gives a band height of about 810, a top edge near 555 and a bottom
        // edge near 1365. A band taller than the view makes the top edge negative and the strips
        // empty.
        float contentHeight = w / coverRatio;
        paddingTopY= (float) (0.5 * (h-contentHeight));
        paddingBottomY = paddingTopY + contentHeight;
        // Fires after the edges are set, so the listener can read them; a zero height is not
        // reported.
        if (listener != null && h > 0) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
