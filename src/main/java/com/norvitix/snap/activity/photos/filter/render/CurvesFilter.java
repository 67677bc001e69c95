package com.norvitix.snap.activity.photos.filter.render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicLUT;

/**
 * Applies a tone curve per channel (red, green, blue), then an optional curve on all three,
 * through a lookup table.
 */
public class CurvesFilter {
    private final ScriptIntrinsicLUT mIntrinsic;

    public Curve redCurve;
    public Curve greenCurve;
    public Curve blueCurve;
    public Curve rgbCurve;

    public CurvesFilter(RenderScript renderScript) {
        mIntrinsic = ScriptIntrinsicLUT.create(renderScript, Element.U8_4(renderScript));
    }

    public void setCurves(Curve red, Curve green, Curve blue) {
        redCurve = red;
        greenCurve = green;
        blueCurve = blue;
        rgbCurve = null;
    }

    /**
     * A curve applied to all three channels after the channel curves.
     */
    public void setRgbCurves(Curve rgb) {
        rgbCurve = rgb;
    }

    public void apply(Allocation input, Allocation output) {
        int[] identity = new Curve().toTable();
        int[] red = redCurve != null ? redCurve.toTable() : identity;
        int[] green = greenCurve != null ? greenCurve.toTable() : identity;
        int[] blue = blueCurve != null ? blueCurve.toTable() : identity;
        int[] rgb = rgbCurve != null ? rgbCurve.toTable() : identity;
        for (int i = 0; i < 256; i++) {
            mIntrinsic.setRed(i, rgb[red[i]]);
            mIntrinsic.setGreen(i, rgb[green[i]]);
            mIntrinsic.setBlue(i, rgb[blue[i]]);
        }
        mIntrinsic.forEach(input, output);
    }
}
