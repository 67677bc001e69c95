package unnamed;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicColorMatrix;

/**
 * Adds a brightness offset (-1..1 of full scale) to the red, green and blue channels of an RGBA
 * image.
 */
public class BrightnessScript {
    private final ScriptIntrinsicColorMatrix mIntrinsic;

    public BrightnessScript(RenderScript renderScript) {
        mIntrinsic = ScriptIntrinsicColorMatrix.create(renderScript, Element.U8_4(renderScript));
    }

    public void setBrightness(float brightness) {
        mIntrinsic.setAdd(brightness, brightness, brightness, 0f);
    }

    public void apply(Allocation input, Allocation output) {
        mIntrinsic.forEach(input, output);
    }
}
