/*
 * getSize and draw both size the drawable through sized, so the width reserved in the line and the
 * drawn bounds agree. draw then moves the canvas so the drawable's middle sits on the middle of
 * the font's ascent-to-descent box.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan drawn centred on the text line instead of on the baseline. With fitTextHeight the
 * image is scaled to the height of the text.
 */
public class CenteredImageSpan extends ImageSpan {

    private final boolean mFitTextHeight;

    public CenteredImageSpan(Context context, int drawableRes) {
        this(context, drawableRes, false);
    }

    public CenteredImageSpan(Context context, int drawableRes, boolean fitTextHeight) {
        super(context, drawableRes);
        mFitTextHeight = fitTextHeight;
    }

    private Drawable sized(Paint paint) {
        Drawable d = getDrawable();
        // Without fitTextHeight, or with no intrinsic height, the bounds ImageSpan set are kept,
        // which also avoids dividing by zero.
        if (mFitTextHeight && d.getIntrinsicHeight() > 0) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            int h = fm.descent - fm.ascent;
            // Example: ascent -30 and descent 8 give h 38, so a 40×20 drawable becomes 76 wide.
            int w = d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
            d.setBounds(0, 0, w, h);
        }
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Only the width is reported; fm is left untouched, so the line height comes from the
        // text.
        return sized(paint).getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = sized(paint);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Example: baseline y 100, ascent -30, descent 8 put the text middle at 89, so a 38-high
        // drawable starts at 70.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
