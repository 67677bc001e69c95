/*
 * Scales each color channel by its own factor through a 256-entry lookup table that runs on the
 * RenderScript context. The setters store one plus the given amount, and apply rebuilds all three
 * tables from the current factors before it processes the image.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicLUT;

public class RgbAdjustFilter
{
    private final RenderScript mRenderScript;
    /**
     * Owned by this instance and created by its constructor for its own RenderScript context.
     */
    private ScriptIntrinsicLUT mIntrinsic;

    private float rFactor = 0;
    private float gFactor = 0;
    private float bFactor = 0;

    public RgbAdjustFilter(RenderScript renderScript)
    {
        mRenderScript = renderScript;

        if (mIntrinsic == null)
        {
            mIntrinsic = ScriptIntrinsicLUT.create(mRenderScript,
                    Element.U8_4(mRenderScript));
        }
    }

    /**
     * An amount of 0 stores a factor of 1, so that channel passes through unchanged.
     */
    public void setFactors(float red, float green, float blue)
	{
		rFactor = 1f + red;
		gFactor = 1f + green;
		bFactor = 1f + blue;
	}

	public void setRFactor(float r)
	{
		this.rFactor = 1f + r;
	}

	public void setGFactor(float g)
	{
		this.gFactor = 1f + g;
	}

	public void setBFactor(float b)
	{
		this.bFactor = 1f + b;
	}
	
    public void apply(Allocation input, Allocation output)
    {
        for (int indice = 0; indice < 256; indice++)
        {
            // Red amount 0.2 gives factor 1.2, so index 200 maps to 240 and index 220 gives 264,
            // which clamps to 255; amount -0.5 maps 255 to 127.
            mIntrinsic.setRed(indice, clamp((int) (indice * rFactor)));
            mIntrinsic.setGreen(indice, clamp((int) (indice * gFactor)));
            mIntrinsic.setBlue(indice, clamp((int) (indice * bFactor)));
        }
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
