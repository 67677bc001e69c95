package com.norvitix.snap.activity.photos.filter.render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlend;

/**
 * Blends of two images of the same size (RGBA bytes): a mask multiplied onto an image, lighten,
 * and soft light.
 */
public class BlendFilter {
    private final ScriptIntrinsicBlend mIntrinsic;

    public BlendFilter(RenderScript renderScript) {
        mIntrinsic = ScriptIntrinsicBlend.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * dest = mask x dest.
     */
    public void apply(Allocation mask, Allocation dest) {
        mIntrinsic.forEachMultiply(mask, dest);
    }

    /**
     * dest = the lighter of src and dest, channel by channel.
     */
    public void applyLighten(Allocation src, Allocation dest) {
        byte[] s = bytes(src);
        byte[] d = bytes(dest);
        for (int i = 0; i < d.length; i++) {
            if ((i & 3) != 3) {
                d[i] = (byte) Math.max(s[i] & 0xff, d[i] & 0xff);
            }
        }
        dest.copyFrom(d);
    }

    /**
     * dest = the mask laid over dest in soft light: a light mask lightens, a dark one darkens.
     */
    public void applySoftLighten(Allocation mask, Allocation dest) {
        byte[] m = bytes(mask);
        byte[] d = bytes(dest);
        for (int i = 0; i < d.length; i++) {
            if ((i & 3) != 3) {
                float b = (d[i] & 0xff) / 255f;
                float s = (m[i] & 0xff) / 255f;
                float r = s <= 0.5f
                        ? b - (1 - 2 * s) * b * (1 - b)
                        : b + (2 * s - 1) * ((b <= 0.25f ? ((16 * b - 12) * b + 4) * b : (float) Math.sqrt(b)) - b);
                d[i] = (byte) Math.round(Math.max(0f, Math.min(1f, r)) * 255f);
            }
        }
        dest.copyFrom(d);
    }

    private static byte[] bytes(Allocation a) {
        byte[] data = new byte[a.getType().getCount() * 4];
        a.copyTo(data);
        return data;
    }
}
