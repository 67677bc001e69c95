/*
 * Builds a 256-entry lookup table that maps input levels to output levels, the same for red, green
 * and blue, and runs it over an image on the RenderScript context. The four level fields hold
 * fractions from 0 to 1, set directly or through setParams, and each apply call rebuilds the table
 * from them.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicLUT;

public class LevelsFilter
{
    private final RenderScript mRenderScript;
    /**
     * Owned by this instance; created in the constructor, bound to this instance's
     * RenderScript context.
     */
    private ScriptIntrinsicLUT mIntrinsic;

    public float lowLevel = 0;
    public float highLevel = 1f;
    public float lowOutputLevel = 0;
    public float highOutputLevel = 1f;

    public LevelsFilter(RenderScript renderScript)
    {
        mRenderScript = renderScript;

        if (mIntrinsic == null)
        {
            mIntrinsic = ScriptIntrinsicLUT.create(mRenderScript,
                    Element.U8_4(mRenderScript));
        }
    }

    public void setParams(float lowLevel, float highLevel, float lowOutputLevel, float highOutputLevel)
    {
        this.lowLevel = lowLevel;
        this.highLevel = highLevel;
        this.lowOutputLevel = lowOutputLevel;
        this.highOutputLevel = highOutputLevel;
    }

    public void apply(Allocation input, Allocation output)
    {
        // Levels are scaled to the 0–255 index range, so lowLevel 0.2 and highLevel 0.8 give low
        // 51 and high 204.
        float low = lowLevel * 255;
        float high = highLevel * 255;

        // avoid division by zero when both levels coincide
        if (low == high)
        {
            high += 1;
        }


        for (int indice = 0; indice < 256; indice++)
        {
            // Index 128 with outputs 0 to 1 gives (128-51)/153 ≈ 0.503, times 255 ≈ 128.4,
            // truncated to 128, while index 0 gives -85 and clamps to 0.
            int newPattern = clamp((int) ((lowOutputLevel + (highOutputLevel - lowOutputLevel)
                    * (indice - low) / (high - low)) * 255f));

            mIntrinsic.setRed(indice, newPattern);
            mIntrinsic.setGreen(indice, newPattern);
            mIntrinsic.setBlue(indice, newPattern);
        }
        // Only the red, green and blue tables are set here, so alpha is left as the intrinsic
        // holds it.
        mIntrinsic.forEach(input, output);
    }

    private int clamp(int x)
    {
        if (x < 0)
            return 0;
        if (x > 0xff)
            return 0xff;
        return x;
    }

}
