package com.norvitix.snap.activity.photos.filter.render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicLUT;

/**
 * Brightness (a factor, 1 unchanged) and contrast (a factor around mid grey, 1 unchanged) of the
 * red, green and blue channels, through a lookup table.
 */
public class ContrastFilter {
    private final ScriptIntrinsicLUT mIntrinsic;
    public float brightness = 1f;
    public float contrast = 1f;

    public ContrastFilter(RenderScript renderScript) {
        mIntrinsic = ScriptIntrinsicLUT.create(renderScript, Element.U8_4(renderScript));
    }

    public void setParams(float brightness, float contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
    }

    public void apply(Allocation input, Allocation output) {
        for (int i = 0; i < 256; i++) {
            float v = ((i / 255f - 0.5f) * contrast + 0.5f) * brightness;
            int out = Math.round(v * 255f);
            out = out < 0 ? 0 : (out > 255 ? 255 : out);
            mIntrinsic.setRed(i, out);
            mIntrinsic.setGreen(i, out);
            mIntrinsic.setBlue(i, out);
        }
        mIntrinsic.forEach(input, output);
    }
}
