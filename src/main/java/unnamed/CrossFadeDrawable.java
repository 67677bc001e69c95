/*
 * Shows a newly loaded bitmap in an ImageView by fading it in over whatever drawable the view held
 * before. setImageWithFade stops any running AnimationDrawable, wraps the old drawable and the new
 * bitmap in one CrossFadeDrawable and installs it. While fading, each draw paints the old drawable
 * and then the new bitmap at a growing alpha. After 200 ms the old drawable is dropped and only
 * the bitmap is drawn. An optional corner triangle, coloured by the load source, can be drawn over
 * the result.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

final class CrossFadeDrawable extends BitmapDrawable {
    private static final int DEFAULT_DURATION_MS = 200;
    /**
     * Static, so every instance shares this Paint; drawBorder sets the colour before each path
     * because of that.
     */
    private static final Paint borderPaint = new Paint();

    private final boolean showBorder;
    private final float density;
    private final ImageLoader.LoadedFrom loadedFrom;

    /**
     * Set only when a fade runs, and cleared once the fade finishes, so the delegating overrides
     * below skip it afterwards.
     */
    Drawable previousDrawable;
    boolean animating;
    long startTime;

    /**
     * The alpha requested from outside, kept so the fade can scale it; 0xFF is fully opaque.
     */
    int alpha = 0xFF;

    /**
     * The old drawable is read before the new one is installed, because it becomes the layer the
     * new bitmap fades in over.
     */
    static void setImageWithFade(ImageView imageView, Context context, Bitmap imageBitmap, ImageLoader.LoadedFrom loadedFrom, boolean noCrossFade, boolean bHasBorder) {
        final Drawable oldDrawable = imageView.getDrawable();
        // Stop the animation if one exists
        if(oldDrawable instanceof AnimationDrawable){
            ((AnimationDrawable) oldDrawable).stop();
        }
        final CrossFadeDrawable cd = new CrossFadeDrawable(context, imageBitmap, oldDrawable, loadedFrom, noCrossFade, bHasBorder);
        imageView.setImageDrawable(cd);
    }

    /**
     * The drawable is read back from the view rather than taken from the argument, so the
     * animation started is the one the view now holds.
     */
    static void setImageDrawableAnimated(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        if (imageView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    CrossFadeDrawable(Context context, Bitmap newImageBitmap, Drawable oldDrawable, ImageLoader.LoadedFrom loadedFrom, boolean noCrossFade, boolean bHasBorder) {
        super(context.getResources(), newImageBitmap);
        this.showBorder = bHasBorder;

        final Resources res = context.getResources();
        this.density = res.getDisplayMetrics().density;
        this.loadedFrom = loadedFrom;

        // Memory hits and callers passing noCrossFade skip the fade: previousDrawable stays null,
        // animating stays false, and the bitmap appears at once.
        final boolean fadeRequired = loadedFrom != ImageLoader.LoadedFrom.MEMORY && !noCrossFade;
        if (fadeRequired) {
            this.previousDrawable = oldDrawable;
            animating = true;
            startTime = SystemClock.uptimeMillis();
        }
    }

    @Override public void draw(Canvas canvas) {
        if (!animating) {
            super.draw(canvas);
        } else {
            // Fraction of the fade elapsed; e.g. 100 ms after startTime this is 100 / 200 = 0.5.
            float normalized = (float)(SystemClock.uptimeMillis() - startTime) / DEFAULT_DURATION_MS;
            if (normalized >= 1f) {
                animating = false;
                // Releases the old drawable so it is no longer drawn or sent alpha, filter or
                // bounds changes.
                previousDrawable = null;
                super.draw(canvas);
            } else {
                if (previousDrawable != null) {
                    previousDrawable.draw(canvas);
                }

                // super.setAlpha is used so the stored alpha and previousDrawable are untouched;
                // at 0.5 with alpha 255 the bitmap is drawn at 127. The stored alpha is restored
                // right after the draw.
                super.setAlpha((int) (alpha * normalized));
                super.draw(canvas);
                super.setAlpha(alpha);

                // Only on API 10 and below does draw request its own next frame through
                // invalidateSelf.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    invalidateSelf();
                }
            }
        }

        if (showBorder) {
            drawBorder(canvas);
        }
    }

    /**
     * Also passes the value to the old drawable so both layers follow a caller's alpha change
     * mid-fade.
     */
    @Override public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (previousDrawable != null) {
            previousDrawable.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        if (previousDrawable != null) {
            previousDrawable.setColorFilter(cf);
        }
        super.setColorFilter(cf);
    }

    /**
     * Keeps the old drawable the same size and position as the new bitmap so the two layers
     * overlap exactly.
     */
    @Override protected void onBoundsChange(Rect bounds) {
        if (previousDrawable != null) {
            previousDrawable.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    /**
     * Paints a white triangle with 16 dp legs, then a coloured 15 dp one over it, leaving a white
     * edge along the hypotenuse; at density 2 these are 32 px and 30 px.
     */
    private void drawBorder(Canvas canvas) {
        borderPaint.setColor(Color.WHITE);
        canvas.drawPath(createTrianglePath(new Point(0, 0), (int) (16 * density)), borderPaint);
        borderPaint.setColor(loadedFrom.color);
        canvas.drawPath(createTrianglePath(new Point(0, 0), (int) (15 * density)), borderPaint);
    }

    /**
     * Builds a right triangle with both legs of length width, running right and down from p0; the
     * path is left open and is closed when filled.
     */
    private static Path createTrianglePath(Point p0, int width) {
        Point p1 = new Point(p0.x + width, p0.y);
        Point p2 = new Point(p0.x, p0.y + width);
        Path path = new Path();
        path.moveTo(p0.x, p0.y);
        path.lineTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        return path;
    }
}
