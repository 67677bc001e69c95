/*
 * Blurs only a lower-left region of a bitmap for Picasso. A full copy is blurred with
 * RenderScript, the untouched source is drawn onto a new bitmap, and the blurred pixels are
 * painted over the area from heightRatio of the height down to the bottom and from the left edge
 * to widthRatio of the width. Any exception returns the source unchanged.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class PicassoBlurHalfViewTransformation implements Transformation {

    private Context mContext;
    private float mRadius;
    private float mWidthRatio;
    private float mHeightRatio;

    /**
     * The height ratio comes before the width ratio here.
     */
    public PicassoBlurHalfViewTransformation(Context context, float heightRatio, float widthRatio, float radius){
        mContext = context;
        mHeightRatio = heightRatio;
        mWidthRatio = widthRatio;
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {

        try {
            Bitmap bmpDst = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap bmpDst2 = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

            RenderScript rs = RenderScript.create(mContext);

            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
            Allocation tmpOut = Allocation.createFromBitmap(rs, bmpDst2);
            theIntrinsic.setRadius(mRadius);
            theIntrinsic.setInput(tmpIn);
            // The blur runs twice, into bmpDst2's allocation and back into tmpIn, so the copied
            // result carries the radius applied two times.
            theIntrinsic.forEach(tmpOut);
            theIntrinsic.setInput(tmpOut);
            theIntrinsic.forEach(tmpIn);

            tmpIn.copyTo(bmpDst2);

            rs.destroy();

            Canvas canvas = new Canvas(bmpDst);

            canvas.drawBitmap(source, 0, 0, null);

            // Example: a 1000x800 source with heightRatio 0.5 and widthRatio 1.0 gives rect (0,
            // 400, 1000, 800): bottom half blurred, top half sharp.
            int top = (int)(source.getHeight() * mHeightRatio);
            int right = (int)(source.getWidth() * mWidthRatio);
            int bottom = source.getHeight();
            Rect rect = new Rect(0, top, right, bottom);

            canvas.drawBitmap(bmpDst2, rect, rect, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            bmpDst2.recycle();

            if (source != bmpDst) {
                source.recycle();
            }

            return bmpDst;
        } catch (Exception e) {
            return source;
        }
    }

    @Override
    public String key() {
        // Picasso caches by this key, so each parameter that changes the output is part of it.
        return "blurred_half(" + mHeightRatio + "," + mWidthRatio + "," + mRadius + ")";
    }
}
