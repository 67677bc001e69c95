/*
 * Resolves colors from the current theme, including a disabled variant of a color. Direct lookups
 * read one attribute through obtainStyledAttributes and recycle the TypedArray afterwards. The
 * disabled color first uses the disabled entry of the attribute's ColorStateList, and otherwise
 * scales the plain color's alpha by the theme's disabledAlpha. A per-thread TypedValue is reused
 * for that alpha lookup, and the state arrays are shared constants for state-list queries.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

class ThemeUtils {

    /**
     * Each thread gets its own TypedValue, reused across calls on that thread so the disabledAlpha
     * lookup allocates at most once per thread.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * A negated state attribute means the state must be absent, so this matches a view that is not
     * enabled.
     */
    static final int[] STATE_DISABLED = new int[] { -android.R.attr.state_enabled };

    static final int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };

    static final int[] STATE_ACTIVATED = new int[] { android.R.attr.state_activated };

    static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };

    static final int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };

    static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };

    static final int[] STATE_NOT_PRESSED_NOT_FOCUSED = new int[] {
            -android.R.attr.state_pressed, -android.R.attr.state_focused
    };

    static final int[] EMPTY_STATE_SET = new int[0];

    public static int getThemeAttrColor(Context context, int attr){
        // Each lookup uses its own one-element array, so concurrent calls do not interfere.
        int[] attrs = new int[] { attr };
        TypedArray typedArray = context.obtainStyledAttributes(null, attrs);
        try
        {
            // Falls back to 0, fully transparent, when the attribute does not resolve to a color.
            int color = typedArray.getColor(0, 0);
            return color;
        }
        finally
        {
            // Recycling in finally returns the array even if reading the color throws.
            typedArray.recycle();
        }
    }

    public static ColorStateList getThemeAttrColorStateList(Context context, int attr){
        int[] attrs = new int[] { attr };
        TypedArray typedArray = context.obtainStyledAttributes(null, attrs);
        try
        {
            ColorStateList colorStateList = typedArray.getColorStateList(0);
            return colorStateList;
        }
        finally
        {
            typedArray.recycle();
        }
    }

    public static int getDisabledThemeAttrColor(Context context, int attr){
        ColorStateList colorStateList = getThemeAttrColorStateList(context, attr);
        if ((colorStateList != null) && (colorStateList.isStateful())){
            // If no entry matches the disabled state, the list's default color is returned.
            return colorStateList.getColorForState(STATE_DISABLED, colorStateList.getDefaultColor());
        }
        TypedValue typedValue = getTypedValue();
        // Fills the reused TypedValue with the theme's disabledAlpha, read here as a float factor.
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
        float disabledAlpha = typedValue.getFloat();
        return getThemeAttrColorWithAlpha(context, attr, disabledAlpha);
    }

    private static TypedValue getTypedValue(){
        TypedValue typedValue = typedValueCache.get();
        if (typedValue == null)
        {
            typedValue = new TypedValue();
            typedValueCache.set(typedValue);
        }
        return typedValue;
    }

    static int getThemeAttrColorWithAlpha(Context context, int attr, float alphaFactor){
        int color = getThemeAttrColor(context, attr);
        // Example: alpha 255 with factor 0.5 gives round(127.5) = 128.
        int alpha = Math.round(Color.alpha(color) * alphaFactor);
        return ColorMath.setAlpha(color, alpha);
    }
}
