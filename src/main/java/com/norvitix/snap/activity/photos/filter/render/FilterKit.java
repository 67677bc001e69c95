/*
 * Runs named photo filters on the GPU through RenderScript by chaining curve, levels, contrast,
 * RGB-adjust, sharpen and blend stages over two working allocations. A caller builds a FilterKit
 * with the target size and a sample bitmap, then calls apply or applyBrightness with bitmaps of
 * that size. Each call copies the source bitmap into srcAlloc. The filter method then bounces
 * pixels between srcAlloc and destAlloc, one stage at a time, and returns whichever allocation
 * holds the last result, which apply copies into the destination bitmap. The RenderScript context
 * and the brightness script are static, so every instance shares them. destroy releases only the
 * per-instance allocations.
 */
package com.norvitix.snap.activity.photos.filter.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.norvitix.snap.R;

import unnamed.BitmapUtils;
import unnamed.BrightnessScript;

/**
 * Holds three mask allocations and two working allocations per instance, plus the RenderScript
 * context shared by all instances.
 */
public class FilterKit {

    /**
     * The order of these constants has no effect: apply dispatches by name in a switch, and
     * getFilterType maps resource ids to them explicitly.
     */
    public enum FilterTypes {
        ORIGINAL, XO, AUTOTONE, CONTRAST, GINGER, CAFE, LIGHTEN, BAKERY, TOAST, BORDEAUX, PEACH, SHARPEN, FRESH, AUTO_SHARPEN
    }

    /**
     * Created lazily on the first applyBrightness call and then kept for every later call and
     * instance, bound to whichever shared RenderScript existed at that time; destroy does not
     * touch it.
     */
    static BrightnessScript blendBrightness;
    private final Resources mResources;

    /**
     * Created by whichever constructor runs first and never replaced or destroyed here, so every
     * later instance reuses it.
     */
    private static RenderScript mRenderScript;

    /**
     * Compares the id against the editor's string resource ids one at a time; an id that matches
     * none of them, such as 0, falls through to ORIGINAL, so the caller always gets a usable
     * filter.
     */
    public FilterTypes getFilterType(int id) {
        if (id == R.string.smiley_editor_page_filter_icon_original) {
            return FilterTypes.ORIGINAL;
        } else if (id == R.string.smiley_editor_page_filter_icon_lighten) {
            return FilterTypes.LIGHTEN;
        } else if (id == R.string.smiley_editor_page_filter_icon_contrast) {
            return FilterTypes.CONTRAST;
        } else if (id == R.string.smiley_editor_page_filter_icon_xo) {
            return FilterTypes.XO;
        } else if (id == R.string.smiley_editor_page_filter_icon_autotone) {
            return FilterTypes.AUTOTONE;
        } else if (id == R.string.smiley_editor_page_filter_icon_ginger) {
            return FilterTypes.GINGER;
        } else if (id == R.string.smiley_editor_page_filter_icon_cafe) {
            return FilterTypes.CAFE;
        } else if (id == R.string.smiley_editor_page_filter_icon_bakery) {
            return FilterTypes.BAKERY;
        } else if (id == R.string.smiley_editor_page_filter_icon_toast) {
            return FilterTypes.TOAST;
        } else if (id == R.string.smiley_editor_page_filter_icon_bordeaux) {
            return FilterTypes.BORDEAUX;
        } else if (id == R.string.smiley_editor_page_filter_icon_peach) {
            return FilterTypes.PEACH;
        } else if (id == R.string.smiley_editor_page_filter_icon_sharpen) {
            return FilterTypes.SHARPEN;
        } else if (id == R.string.smiley_editor_page_filter_icon_fresh) {
            return FilterTypes.FRESH;
        } else if (id == R.string.smiley_editor_page_filter_icon_auto_sharpen) {
            return FilterTypes.AUTO_SHARPEN;
        } else {
            return FilterTypes.ORIGINAL;
        }
    }

    /**
     * Builds no masks and no working allocations, so only applyCopy works on an instance made this
     * way; apply and applyBrightness need srcAlloc, which only the four-argument constructor sets.
     */
    public FilterKit(Context ctx) {
        this.mResources = ctx.getResources();
        // This constructor passes ctx itself rather than its application context, so if it runs
        // first the shared RenderScript is tied to that context.
        if (mRenderScript == null) {
            mRenderScript = RenderScript.create(ctx);
        }
    }

    /**
     * Decodes the three masks at width by height but leaves srcAlloc and destAlloc null, so apply
     * and applyBrightness cannot run on an instance made this way.
     */
    public FilterKit(final Context ctx, final int width, final int height) {
        this.mResources = ctx.getResources();
        if (mRenderScript == null) {
            mRenderScript = RenderScript.create(ctx.getApplicationContext());
        }
        // The masks must match the working allocations pixel for pixel, because blend stages take
        // a mask and a working allocation together; that is why width and height here must equal
        // the size of the images being filtered.
        maskBlackFrame = createAllocFromResourceId(R.drawable.mask_black_frame, width, height);
        maskToastColor2 = createAllocFromResourceId(R.drawable.mask_toast_color, width, height);
        maskColorTextureImage80e = createAllocFromResourceId(R.drawable.mask_color_texture, width, height);
    }

    /**
     * Mask allocations stay null when the one-argument constructor is used; destroy checks for
     * that.
     */
    Allocation maskBlackFrame = null;
    Allocation maskToastColor2 = null;
    Allocation maskColorTextureImage80e = null;

    /**
     * The only constructor that gives a complete instance. The bmap argument fixes the size and
     * element type of both working allocations, so later source and destination bitmaps should
     * have the same dimensions and config.
     */
    public FilterKit(Context ctx, final int width, final int height, Bitmap bmap) {
        this.mResources = ctx.getResources();
        if (mRenderScript == null) {
            mRenderScript = RenderScript.create(ctx.getApplicationContext());
        }
        maskBlackFrame = createAllocFromResourceId(R.drawable.mask_black_frame, width, height);
        maskToastColor2 = createAllocFromResourceId(R.drawable.mask_toast_color, width, height);
        maskColorTextureImage80e = createAllocFromResourceId(R.drawable.mask_color_texture, width, height);
        // Must come after the RenderScript check above, since setAllocations creates allocations
        // against mRenderScript.
        setAllocations(bmap);
    }

    /**
     * Two scratch buffers of identical type. Filter methods read one and write the other, then
     * swap roles, so neither keeps the original image once a filter has run.
     */
    Allocation srcAlloc = null;
    Allocation destAlloc = null;

    /**
     * The filter methods overwrite srcAlloc as scratch, so the source is copied in again on every
     * call; aSrc and aDest must match the bitmap given to the constructor in size.
     */
    public void apply(FilterTypes fType, Bitmap aSrc, Bitmap aDest) {


        // Throws if srcAlloc is null, which happens with the one- and two-argument constructors.
        srcAlloc.copyFrom(aSrc);
        // Local aliases let each filter method decide which buffer ends up holding the result; the
        // returned allocation may be either srcAlloc or destAlloc.
        Allocation inAlloc = srcAlloc;
        Allocation outAlloc = destAlloc;
        switch (fType) {
            case ORIGINAL:
                // ORIGINAL skips every stage and copies the freshly loaded source straight out.
                srcAlloc.copyTo(aDest);
                return;
            case XO:
                outAlloc = applyXo(inAlloc, outAlloc);
                break;
            case AUTOTONE:
                outAlloc = applyAutoTone(inAlloc, outAlloc);
                break;
            case CONTRAST:
                outAlloc = applyContrast(inAlloc, outAlloc);
                break;
            case GINGER:
                outAlloc = applyGinger(inAlloc, outAlloc);
                break;
            case CAFE:
                outAlloc = applyCafe(inAlloc, outAlloc);
                break;
            case LIGHTEN:
                outAlloc = applyLighten(inAlloc, outAlloc);
                break;
            case AUTO_SHARPEN:
                outAlloc = applySharpen(inAlloc, outAlloc, true);
                break;
            case SHARPEN:
                outAlloc = applySharpen(inAlloc, outAlloc, false);
                break;
            case BAKERY:
                outAlloc = applyBakery(inAlloc, outAlloc);
                break;
            case TOAST:
                outAlloc = applyToast(inAlloc, outAlloc);
                break;
            case PEACH:
                outAlloc = applyPeach(inAlloc, outAlloc);
                break;
            case FRESH:
                outAlloc = applyFresh(inAlloc, outAlloc);
                break;
            case BORDEAUX:
                outAlloc = applyBordeaux(inAlloc, outAlloc);
                break;
            // Every current constant has a case, so this is reached only if a constant is added
            // without a case; aDest is then left unchanged.
            default:
                return;
        }

        // Copies from whichever allocation the filter returned. For example, GINGER returns
        // inAlloc, so the result is read from srcAlloc, not destAlloc.
        outAlloc.copyTo(aDest);
    }

    /**
     * Runs a single brightness pass from srcAlloc into destAlloc. Like apply, it needs the working
     * allocations from the four-argument constructor.
     */
    public void applyBrightness(Bitmap aSrc, Bitmap aDest, float brightnessValue) {
        srcAlloc.copyFrom(aSrc);
        Allocation inAlloc = srcAlloc;
        Allocation outAlloc = destAlloc;
        if (blendBrightness == null) {
            blendBrightness = new BrightnessScript(mRenderScript);
        }

        // Scales a 0–255 style value to the script's range: for example, 51 becomes 51 / 255 =
        // 0.2, and 255 becomes 1.0.
        blendBrightness.setBrightness(brightnessValue / 255.0f);
        blendBrightness.apply(inAlloc, outAlloc);

        // destAlloc is the same object as outAlloc above, so this reads the pass's output.
        destAlloc.copyTo(aDest);
    }

    /**
     * Picks a decode sample size from BitmapUtils for the requested size, decodes the drawable
     * with it, then scales it to exactly width by height and builds an allocation from that.
     */
    private Allocation createAllocFromResourceId(int resId, final int width, final int height) {
        int sampleSize = BitmapUtils.calcSampleSizeFromResource(this.mResources, resId, width, height);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // BitmapFactory decodes with inSampleSize as a subsampling factor, so a value of 2 yields
        // half the width and height. This keeps large drawables small before the exact rescale.
        opt.inSampleSize = sampleSize;

        Bitmap bm = BitmapFactory.decodeResource(this.mResources, resId, opt);

        Allocation a = createAllocFromBitmap(bm, width, height);
        // The decoded bitmap is recycled once the allocation is built, so it must not be used
        // afterwards.
        bm.recycle();
        return a;
    }

    private Allocation createAllocFromBitmap(Bitmap bm, final int width, final int height) {
        // The final filter flag is false, so the rescale samples pixels without smoothing.
        Bitmap bmp = Bitmap.createScaledBitmap(bm, width, height, false);

        // Script-only usage and no mipmaps, matching how the working allocations are created, so
        // masks and images can be fed to the same kernels.
        Allocation a = Allocation.createFromBitmap(mRenderScript, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        bmp.recycle();
        return a;
    }

    private void setAllocations(Bitmap bm) {
        // The working input allocation takes its size and element type from bm.
        srcAlloc = Allocation.createFromBitmap(mRenderScript, bm, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Shares srcAlloc's type exactly, so any stage can read one buffer and write the other in
        // either direction.
        destAlloc = Allocation.createTyped(mRenderScript, srcAlloc.getType());
    }

    /**
     * The chain is curves in→out, levels out→in, curves in→out, then a soft-lighten blend of the
     * colour-texture mask on outAlloc. Since the last stages write outAlloc, that is what it
     * returns.
     */
    public Allocation applyBakery(Allocation inAlloc, Allocation outAlloc) {
        {
            CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);
            Curve redCurve = new Curve();
            redCurve.addKnot(0f, 0.29f);
            redCurve.addKnot(0.46f, 0.68f);
            redCurve.addKnot(0.7f, 0.90f);
            redCurve.addKnot(0.84f, 0.92f);
            redCurve.addKnot(0.95f, 0.99f);
            Curve greenCurve = new Curve();
            greenCurve.addKnot(0f, 0.0f);
            greenCurve.addKnot(0.41f, 0.55f);
            greenCurve.addKnot(0.67f, 0.83f);
            greenCurve.addKnot(0.91f, 0.96f);
            greenCurve.addKnot(1f, 1f);
            Curve blueCurve = new Curve();
            blueCurve.addKnot(0f, 0.17f);
            blueCurve.addKnot(0.44f, 0.53f);
            blueCurve.addKnot(0.73f, 0.73f);
            blueCurve.addKnot(0.88f, 0.80f);
            blueCurve.addKnot(0.96f, 0.86f);

            curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
            curvesFilter.apply(inAlloc, outAlloc);

            LevelsFilter levelsFilter = new LevelsFilter(mRenderScript);
            // Same LevelsFilter parameter layout as elsewhere here: four floats passed in this
            // fixed order.
            levelsFilter.setParams(0.1f, 1f, 0f, 1f);
            // Writes back into inAlloc, so the source image copied there by apply is overwritten
            // from this point on.
            levelsFilter.apply(outAlloc, inAlloc);

            redCurve = new Curve();
            redCurve.addKnot(0f, 0f);
            redCurve.addKnot(0.47f, 0.44f);
            redCurve.addKnot(1f, 1f);
            greenCurve = new Curve();
            greenCurve.addKnot(0f, 0f);
            greenCurve.addKnot(0.43f, 0.47f);
            greenCurve.addKnot(1f, 1f);
            blueCurve = new Curve();

            curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
            curvesFilter.apply(inAlloc, outAlloc);
        }

        BlendFilter blendFilter = new BlendFilter(mRenderScript);
        // Needs maskColorTextureImage80e, which only the two- and four-argument constructors
        // create.
        blendFilter.applySoftLighten(maskColorTextureImage80e, outAlloc);
        return outAlloc;
    }

    /**
     * The chain is curves in→out, a single all-channel curve out→in, contrast in→out, RGB adjust
     * out→in, curves in→out, levels out→in, then two blend steps that finish in outAlloc.
     */
    public Allocation applyToast(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);
        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0);
        redCurve.addKnot(0.16f, 0.12f);
        redCurve.addKnot(0.52f, 0.55f);
        redCurve.addKnot(0.82f, 0.86f);
        redCurve.addKnot(1f, 1f);
        Curve greenCurve = new Curve();
        greenCurve.addKnot(0f, 0);
        greenCurve.addKnot(0.24f, 0.19f);
        greenCurve.addKnot(0.73f, 0.75f);
        greenCurve.addKnot(1f, 1f);
        Curve blueCurve = new Curve();
        blueCurve.addKnot(0f, 0);
        blueCurve.addKnot(0.27f, 0.35f);
        blueCurve.addKnot(0.5f, 0.52f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        // Reuses the blueCurve variable for a one-knot curve passed to setRgbCurves, which applies
        // it to all channels at once, unlike setCurves.
        blueCurve = new Curve();
        blueCurve.addKnot(0.0154f, 0.0162f);
        // The same CurvesFilter instance is reused, so this call replaces the curve set from the
        // previous pass.
        curvesFilter.setRgbCurves(blueCurve);
        curvesFilter.apply(outAlloc, inAlloc);

        ContrastFilter constrastFilter = new ContrastFilter(mRenderScript);
        constrastFilter.setParams(0.95f, 1.25f);
        constrastFilter.apply(inAlloc, outAlloc);

        RgbAdjustFilter rgbAdjustFilter = new RgbAdjustFilter(mRenderScript);
        rgbAdjustFilter.setFactors(-0.02f, 0.03f, -0.12f);
        rgbAdjustFilter.apply(outAlloc, inAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0.09f, 0f);
        redCurve.addKnot(1f, 1f);
        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0);
        greenCurve.addKnot(0.55f, 0.45f);
        greenCurve.addKnot(1f, 1f);
        blueCurve = new Curve();
        blueCurve.addKnot(0f, 0f);
        blueCurve.addKnot(0.38f, 0.43f);
        blueCurve.addKnot(0.56f, 0.54f);
        blueCurve.addKnot(1f, 1f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        LevelsFilter levelsFilter = new LevelsFilter(mRenderScript);
        levelsFilter.setParams(0.05f, 1f, 0.07f, 1f);
        levelsFilter.apply(outAlloc, inAlloc);

        BlendFilter blendFilter = new BlendFilter(mRenderScript);
        // Combines maskToastColor2 with inAlloc first; the lighten step then reads inAlloc and
        // writes outAlloc, which is why outAlloc is returned.
        blendFilter.apply(maskToastColor2, inAlloc);
        blendFilter.applyLighten(inAlloc, outAlloc);
        return outAlloc;
    }

    /**
     * A single curves pass, in→out, so the result is in outAlloc.
     */
    public Allocation applyPeach(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);

        Curve redCurve = new Curve();
        redCurve.addKnot(0.0f, 0.0f);
        redCurve.addKnot(0.49f, 0.51f);
        redCurve.addKnot(1f, 1f);
        Curve greenCurve = new Curve();
        greenCurve.addKnot(0.0f, 0.0f);
        greenCurve.addKnot(0.56f, 0.50f);
        greenCurve.addKnot(1f, 1f);
        Curve blueCurve = new Curve();

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);
        return outAlloc;
    }

    /**
     * Eight steps, alternating buffers: curves in→out, out→in, in→out, levels out→in, curves
     * in→out, contrast out→in, curves in→out, then the black-frame mask is blended onto outAlloc,
     * which is returned.
     */
    public Allocation applyBordeaux(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);
        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.29f, 0.33f);
        redCurve.addKnot(0.55f, 0.62f);
        redCurve.addKnot(1f, 1f);

        Curve greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.32f, 0.33f);
        greenCurve.addKnot(0.57f, 0.66f);
        greenCurve.addKnot(1f, 1f);

        // This same blueCurve object is passed again in the second pass below, because only red
        // and green are rebuilt there.
        Curve blueCurve = new Curve();

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.62f, 0.64f);
        redCurve.addKnot(1f, 1f);

        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.23f, 0.24f);
        greenCurve.addKnot(0.55f, 0.57f);
        greenCurve.addKnot(0.75f, 0.78f);
        greenCurve.addKnot(1f, 1f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(outAlloc, inAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.36f, 0.55f);
        redCurve.addKnot(0.69f, 0.75f);

        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.36f, 0.55f);
        greenCurve.addKnot(0.69f, 0.75f);

        blueCurve = new Curve();
        blueCurve.addKnot(0f, 0f);
        blueCurve.addKnot(0.36f, 0.55f);
        blueCurve.addKnot(0.69f, 0.75f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        LevelsFilter levelsFilter = new LevelsFilter(mRenderScript);
        levelsFilter.setParams(0.12f, 1f, 0.15f, 1f);
        levelsFilter.apply(outAlloc, inAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.34f, 0.27f);
        redCurve.addKnot(0.69f, 0.73f);
        redCurve.addKnot(1f, 1f);
        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.5f, 0.5f);
        greenCurve.addKnot(0.7f, 0.72f);
        greenCurve.addKnot(1f, 1f);
        blueCurve = new Curve();
        blueCurve.addKnot(0f, 0f);
        blueCurve.addKnot(0.27f, 0.29f);
        blueCurve.addKnot(0.7f, 0.66f);
        blueCurve.addKnot(1f, 1f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);


        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.setParams(0.92f, 1.05f);
        contrastFilter.apply(outAlloc, inAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.66f, 0.65f);
        redCurve.addKnot(0.91f, 0.87f);
        redCurve.addKnot(1f, 1f);
        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.43f, 0.4f);
        greenCurve.addKnot(0.85f, 0.87f);
        greenCurve.addKnot(1f, 1f);
        blueCurve = new Curve();

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        BlendFilter filter = new BlendFilter(mRenderScript);
        // Needs maskBlackFrame from the two- or four-argument constructor; with the one-argument
        // constructor this argument is null.
        filter.apply(maskBlackFrame, outAlloc);
        return outAlloc;
    }

    /**
     * Eight steps: contrast in→out, levels out→in, curves in→out, an all-channel curve out→in, RGB
     * adjust in→out, curves out→in, levels in→out, RGB adjust out→in. The last write lands in
     * inAlloc, so inAlloc is returned.
     */
    public Allocation applyGinger(Allocation inAlloc, Allocation outAlloc) {
        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.setParams(1.03f, 0.81f);
        contrastFilter.apply(inAlloc, outAlloc);
        LevelsFilter levelsFilter = new LevelsFilter(mRenderScript);
        levelsFilter.setParams(0.08f, 0.75f, 0f, 0.95f);
        levelsFilter.apply(outAlloc, inAlloc);

        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);

        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.28f, 0.31f);
        redCurve.addKnot(1f, 1f);
        Curve greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.1f, 0.06f);
        greenCurve.addKnot(0.52f, 0.51f);
        greenCurve.addKnot(0.85f, 0.84f);
        greenCurve.addKnot(1f, 0.99f);
        Curve blueCurve = new Curve();
        blueCurve.addKnot(0f, 0f);
        blueCurve.addKnot(1f, 0.91f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);
        {
            blueCurve = new Curve();
            blueCurve.addKnot(0.0153f, 0.0137f);
            curvesFilter.setRgbCurves(blueCurve);
            curvesFilter.apply(outAlloc, inAlloc);
        }

        RgbAdjustFilter rgbAdjustFilter = new RgbAdjustFilter(mRenderScript);
        rgbAdjustFilter.setFactors(-0.05f, -0.05f, -0.15f);
        rgbAdjustFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(1f, 0.91f);
        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.31f, 0.28f);
        greenCurve.addKnot(0.46f, 0.5f);
        greenCurve.addKnot(1f, 1f);
        blueCurve = new Curve();
        blueCurve.addKnot(0.98f, 1.0f);
        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(outAlloc, inAlloc);

        // Reuses the levels filter created above; new parameters replace the earlier ones before
        // this second pass.
        levelsFilter.setParams(0f, 1f, 0.1f, 1f);
        levelsFilter.apply(inAlloc, outAlloc);

        // Reuses the RGB adjust filter with new factors for the final pass into inAlloc.
        rgbAdjustFilter.setFactors(0.05f, 0f, -0.05f);
        rgbAdjustFilter.apply(outAlloc, inAlloc);
        return inAlloc;
    }

    /**
     * Curves in→out, then contrast out→in, so the result is in inAlloc.
     */
    public Allocation applyAutoTone(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);
        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0);
        redCurve.addKnot(0.11f, 0.16f);
        redCurve.addKnot(0.27f, 0.37f);
        redCurve.addKnot(0.64f, 0.73f);
        redCurve.addKnot(0.92f, 0.97f);
        Curve greenCurve = new Curve();
        Curve blueCurve = new Curve();
        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.setParams(0.88f, 1.3f);
        contrastFilter.apply(outAlloc, inAlloc);
        return inAlloc;
    }

    /**
     * Contrast in→out, curves out→in, levels in→out, then the same contrast filter again out→in,
     * so the result ends in inAlloc.
     */
    public Allocation applyFresh(Allocation inAlloc, Allocation outAlloc) {
        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.setParams(1, 1.05f);
        contrastFilter.apply(inAlloc, outAlloc);

        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);
        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0);
        redCurve.addKnot(1f, 1f);
        // Knots here are not added in ascending x order; any ordering depends on Curve, not on
        // this method.
        redCurve.addKnot(0.35f, 0.15f);
        redCurve.addKnot(0.15f, 0.05f);
        redCurve.addKnot(0.8f, 0.75f);
        redCurve.addKnot(0.55f, 0.35f);
        Curve greenCurve = new Curve();
        greenCurve.addKnot(0f, 0);
        greenCurve.addKnot(1f, 1f);
        greenCurve.addKnot(0.15f, 0.05f);
        greenCurve.addKnot(0.55f, 0.48f);
        greenCurve.addKnot(0.9f, 0.92f);
        Curve blueCurve = new Curve();
        blueCurve.addKnot(0f, 0);
        blueCurve.addKnot(1f, 1f);
        blueCurve.addKnot(0.25f, 0.32f);
        blueCurve.addKnot(0.45f, 0.48f);
        blueCurve.addKnot(0.5f, 0.6f);
        blueCurve.addKnot(0.15f, 0.05f);
        blueCurve.addKnot(0.9f, 0.88f);
        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(outAlloc, inAlloc);

        LevelsFilter levelsFilter = new LevelsFilter(mRenderScript);
        levelsFilter.setParams(0.03f, 1f, 0f, 1f);
        levelsFilter.apply(inAlloc, outAlloc);

        contrastFilter.setParams(1f, 1.05f);
        contrastFilter.apply(outAlloc, inAlloc);

        return inAlloc;
    }

    /**
     * Sets brightness and contrast through the fields rather than setParams; one pass, in→out.
     */
    public Allocation applyContrast(Allocation inAlloc, Allocation outAlloc) {
        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.brightness = 1.0f;
        contrastFilter.contrast = 1.3f;
        contrastFilter.apply(inAlloc, outAlloc);
        return outAlloc;
    }

    /**
     * Three curve passes, a contrast pass and two more curve passes alternate buffers, followed by
     * three sharpen passes. The last sharpen writes inAlloc, which is returned.
     */
    public Allocation applyCafe(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);

        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0.07f);
        redCurve.addKnot(0.31f, 0.21f);
        redCurve.addKnot(0.49f, 0.42f);
        redCurve.addKnot(0.67f, 0.71f);
        redCurve.addKnot(0.9f, 0.92f);
        redCurve.addKnot(1.0f, 1.0f);
        Curve greenCurve = new Curve();
        greenCurve.addKnot(0f, 0.07f);
        greenCurve.addKnot(0.31f, 0.21f);
        greenCurve.addKnot(0.49f, 0.42f);
        greenCurve.addKnot(0.67f, 0.71f);
        greenCurve.addKnot(0.9f, 0.92f);
        greenCurve.addKnot(1.0f, 1.0f);
        Curve blueCurve = new Curve();
        blueCurve.addKnot(0f, 0.07f);
        blueCurve.addKnot(0.31f, 0.21f);
        blueCurve.addKnot(0.49f, 0.42f);
        blueCurve.addKnot(0.67f, 0.71f);
        blueCurve.addKnot(0.9f, 0.92f);
        blueCurve.addKnot(1.0f, 1.0f);

        // Assigns the curve fields directly instead of calling setCurves; later passes overwrite
        // all three fields each time.
        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0f);
        redCurve.addKnot(0.43f, 0.53f);
        redCurve.addKnot(1f, 1f);
        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0f);
        greenCurve.addKnot(0.43f, 0.53f);
        greenCurve.addKnot(1f, 1f);
        blueCurve = new Curve();
        blueCurve.addKnot(0f, 0f);
        blueCurve.addKnot(0.43f, 0.53f);
        blueCurve.addKnot(1f, 1f);

        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(outAlloc, inAlloc);

        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.brightness = 0.89f;
        contrastFilter.contrast = 1.17f;
        contrastFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0.05f, 0.0f);
        redCurve.addKnot(0.92f, 1.0f);
        greenCurve = new Curve();
        greenCurve.addKnot(0.05f, 0.0f);
        greenCurve.addKnot(0.92f, 1.0f);
        blueCurve = new Curve();
        blueCurve.addKnot(0.05f, 0.0f);
        blueCurve.addKnot(0.92f, 1.0f);

        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(outAlloc, inAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0.07f, 0f);
        redCurve.addKnot(0.52f, 0.50f);
        redCurve.addKnot(1f, 1f);
        greenCurve = new Curve();
        blueCurve = new Curve();
        blueCurve.addKnot(0.02f, 0f);
        blueCurve.addKnot(0.94f, 1f);

        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(inAlloc, outAlloc);

        // Three passes in a row apply the same sharpen kernel three times; each pass must swap
        // source and target, because the next one reads the previous output.
        SharpenFilter sharpenFilter = new SharpenFilter(mRenderScript);
        sharpenFilter.apply(outAlloc, inAlloc);
        sharpenFilter.apply(inAlloc, outAlloc);
        sharpenFilter.apply(outAlloc, inAlloc);

        return inAlloc;
    }

    /**
     * Two curve passes, in→out then out→in, so inAlloc holds the result.
     */
    public Allocation applyLighten(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);
        Curve redCurve = new Curve();
        redCurve.addKnot(0f, 0.1f);
        redCurve.addKnot(0.38f, 0.56f);
        redCurve.addKnot(1f, 1f);
        Curve greenCurve = new Curve();
        greenCurve.addKnot(0f, 0.1f);
        greenCurve.addKnot(0.38f, 0.56f);
        greenCurve.addKnot(1f, 1f);
        Curve blueCurve = new Curve();
        blueCurve.addKnot(0f, 0.1f);
        blueCurve.addKnot(0.38f, 0.56f);
        blueCurve.addKnot(1f, 1f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0.0f);
        redCurve.addKnot(0.49f, 0.52f);
        redCurve.addKnot(1f, 1f);
        greenCurve = new Curve();
        blueCurve = new Curve();
        blueCurve.addKnot(0f, 0f);
        blueCurve.addKnot(0.55f, 0.4f);
        blueCurve.addKnot(1f, 1f);

        curvesFilter.setCurves(redCurve, greenCurve, blueCurve);
        curvesFilter.apply(outAlloc, inAlloc);
        return inAlloc;
    }

    /**
     * Two curve passes, a levels pass set through its fields, and a last curve pass; they
     * alternate in→out, out→in, in→out, out→in, so the result is in inAlloc.
     */
    public Allocation applyXo(Allocation inAlloc, Allocation outAlloc) {
        CurvesFilter curvesFilter = new CurvesFilter(mRenderScript);

        Curve redCurve = new Curve();
        Curve greenCurve = new Curve();
        Curve blueCurve = new Curve();
        greenCurve.addKnot(0.05f, 0.0f);
        greenCurve.addKnot(0.97f, 1.0f);

        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0.13f, 0.0f);
        redCurve.addKnot(0.95f, 1.0f);
        greenCurve = new Curve();
        greenCurve.addKnot(0.13f, 0.0f);
        greenCurve.addKnot(0.95f, 1.0f);
        blueCurve = new Curve();
        blueCurve.addKnot(0.13f, 0.0f);
        blueCurve.addKnot(0.95f, 1.0f);

        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(outAlloc, inAlloc);

        LevelsFilter levelsFilter = new LevelsFilter(mRenderScript);
        // Sets the four level fields directly; the values mean the same as the four arguments of
        // setParams used by the other filters.
        levelsFilter.lowLevel = 0.07f;
        levelsFilter.highLevel = 0.95f;
        levelsFilter.lowOutputLevel = 0.1f;
        levelsFilter.highOutputLevel = 1.0f;
        levelsFilter.apply(inAlloc, outAlloc);

        redCurve = new Curve();
        redCurve.addKnot(0f, 0.0f);
        redCurve.addKnot(0.64f, 0.76f);
        redCurve.addKnot(1f, 0.98f);
        greenCurve = new Curve();
        greenCurve.addKnot(0f, 0.0f);
        greenCurve.addKnot(0.64f, 0.76f);
        greenCurve.addKnot(1f, 0.98f);
        blueCurve = new Curve();
        blueCurve.addKnot(0f, 0.0f);
        blueCurve.addKnot(0.64f, 0.76f);
        blueCurve.addKnot(1f, 0.98f);

        curvesFilter.redCurve = redCurve;
        curvesFilter.greenCurve = greenCurve;
        curvesFilter.blueCurve = blueCurve;
        curvesFilter.apply(outAlloc, inAlloc);
        return inAlloc;
    }

    /**
     * One contrast pass, then two sharpen passes; the flag picks apply50 or apply, but both
     * branches end by writing outAlloc, which is returned.
     */
    public Allocation applySharpen(Allocation inAlloc, Allocation outAlloc, boolean isAutoSharpen) {
        ContrastFilter contrastFilter = new ContrastFilter(mRenderScript);
        contrastFilter.brightness = 1.10f;
        contrastFilter.contrast = 0.90f;
        contrastFilter.apply(inAlloc, outAlloc);
        SharpenFilter sharpenFilter = new SharpenFilter(mRenderScript);
        if (isAutoSharpen) {
            sharpenFilter.apply50(outAlloc, inAlloc);
            sharpenFilter.apply50(inAlloc, outAlloc);
        } else {
            sharpenFilter.apply(outAlloc, inAlloc);
            sharpenFilter.apply(inAlloc, outAlloc);
        }
        return outAlloc;
    }

    /**
     * Uses its own temporary allocation, not srcAlloc or destAlloc, so it works with any
     * constructor; the allocation is destroyed before returning.
     */
    public void applyCopy(Bitmap aSrc, Bitmap aDest) {
        Allocation a = Allocation.createFromBitmap(mRenderScript, aSrc, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        a.copyTo(aDest);
        a.destroy();
    }

    /**
     * Frees the masks and working allocations that exist; the null checks cover constructors that
     * skip them. The shared RenderScript and brightness script stay alive, and this instance
     * cannot filter again afterwards.
     */
    public void destroy() {
        if (this.maskBlackFrame != null) {
            this.maskBlackFrame.destroy();
        }
        if (this.maskToastColor2 != null) {
            this.maskToastColor2.destroy();
        }
        if (this.maskColorTextureImage80e != null) {
            this.maskColorTextureImage80e.destroy();
        }
        if (this.srcAlloc != null) {
            this.srcAlloc.destroy();
        }
        if (this.destAlloc != null) {
            this.destAlloc.destroy();
        }
    }
}
