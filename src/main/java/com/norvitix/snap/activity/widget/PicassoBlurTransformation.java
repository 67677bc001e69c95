/*
 * Blurs the whole bitmap for Picasso with RenderScript's intrinsic Gaussian blur at the given
 * radius, returning a new ARGB_8888 bitmap and recycling the source.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class PicassoBlurTransformation implements Transformation {

    private Context mContext;
    private float mRadius;

    public PicassoBlurTransformation(Context context, float radius){
        mContext = context;
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bmpDst = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(mContext);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
        Allocation tmpOut = Allocation.createFromBitmap(rs, bmpDst);
        theIntrinsic.setRadius(mRadius);
        theIntrinsic.setInput(tmpIn);
        // Two passes: source into bmpDst's allocation, then back into the source allocation, whose
        // contents are copied into bmpDst, so the radius is applied twice.
        theIntrinsic.forEach(tmpOut);
        theIntrinsic.setInput(tmpOut);
        theIntrinsic.forEach(tmpIn);

        tmpIn.copyTo(bmpDst);

        rs.destroy();

        if (source != bmpDst) {
            source.recycle();
        }

        return bmpDst;
    }

    @Override
    public String key() {
        // The radius is in the cache key so different blur strengths are cached separately.
        return "blurred" + mRadius;
    }
}
