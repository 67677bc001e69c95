package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActionBarContainer;

/**
 * Draws an action bar container's backgrounds. It reads the container's fields on every draw, so
 * flag changes show on the next draw.
 */
public class ActionBarBackground extends Drawable {
    /**
     * @param actionBarContainer The action bar container to mirror.
     */
    public ActionBarBackground(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    /**
     * The action bar container to mirror the background from
     */
    final ActionBarContainer container;

    /**
     * Mirrors the background drawing from the container,
     * following its split and stacked flags.
     *
     * @param canvas Canvas to draw the background onto.
     */
    @Override
    public void draw(Canvas canvas) {
        // A split action bar draws its split background; otherwise the
        // main background, plus the stacked one when stacked
        if (container.mIsSplit) {
            if (container.mSplitBackground != null) {
                container.mSplitBackground.draw(canvas);
            }
        }
        else {
            if (container.mBackground != null) {
                container.mBackground.draw(canvas);
            }
            // The stacked background is drawn after the main one, so it paints over it, and only
            // while stacked.
            if (container.mStackedBackground != null && container.mIsStacked) {
                container.mStackedBackground.draw(canvas);
            }
        }
    }

    /**
     * Alpha is ignored, so fading this drawable has no effect.
     */
    @Override
    public void setAlpha(int alpha) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Do nothing
    }

    @Override
    public int getOpacity() {
        // Opacity is not known here because it depends on the mirrored drawables.
        return PixelFormat.UNKNOWN;
    }
}
