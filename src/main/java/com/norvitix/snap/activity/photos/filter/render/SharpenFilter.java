/*
 * Sharpens an image with a 3x3 convolution on the RenderScript context, at two strengths. A single
 * static intrinsic is shared by every instance and rebuilt when an instance brings a different
 * context.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;

public class SharpenFilter
{
    private final RenderScript mRenderScript;
    private static ScriptIntrinsicConvolve3x3 mIntrinsic;
    private static RenderScript mIntrinsicRenderScript;

    public SharpenFilter(RenderScript renderScript)
    {
        mRenderScript = renderScript;

        // A new instance replaces the shared intrinsic whenever its context differs from the one
        // the intrinsic was built for.
        if (mIntrinsic == null || mIntrinsicRenderScript != mRenderScript)
        {
            mIntrinsic = ScriptIntrinsicConvolve3x3.create(mRenderScript,
                    Element.U8_4(mRenderScript));
            mIntrinsicRenderScript = mRenderScript;
        }
    }

    public void apply(Allocation input, Allocation output)
    {
        // The weights sum to 1.0 (1.8 minus four times 0.2), so flat areas keep their brightness
        // and only edges are boosted.
        float[] convolutionMatrix = new float[]
        {
                0f, -0.2f, 0f, -0.2f, 1.8f, -0.2f, 0f, -0.2f, 0f
        };
        // Coefficients are set on every call because the shared intrinsic may still hold the other
        // kernel.
        mIntrinsic.setCoefficients(convolutionMatrix);
        mIntrinsic.setInput(input);
        mIntrinsic.forEach(output);
    }
    
    public void apply50(Allocation input, Allocation output)
    {
        // Half-strength kernel; 1.4 minus four times 0.1 still sums to 1.0.
        float[] convolutionMatrix = new float[]
        {
                0f, -0.1f, 0f, -0.1f, 1.4f, -0.1f, 0f, -0.1f, 0f
        };
        mIntrinsic.setCoefficients(convolutionMatrix);
        mIntrinsic.setInput(input);
        mIntrinsic.forEach(output);
    }

}
