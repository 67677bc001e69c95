/*
 * Theme color helpers: resolving a theme attribute to a color value, choosing an accent color
 * through a chain of fallbacks, judging whether a color is light, and mixing two colors.
 * getAccentColor builds on resolveColorAttribute, and the other two helpers work on plain packed
 * color ints.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import java.lang.reflect.Field;

public class ColorUtils
{
  public static TypedValue resolveColorAttribute(Resources.Theme theme, int attributeResId)
  {
    TypedValue typedValue = new TypedValue();
    theme.resolveAttribute(attributeResId, typedValue, true);
    // Returns null unless the attribute resolves, with references followed, to a type inside the
    // color-int range; an unknown attribute or a non-color type gives null.
    if ((typedValue.type < TypedValue.TYPE_FIRST_COLOR_INT) || (typedValue.type > TypedValue.TYPE_LAST_COLOR_INT))
      typedValue = null;

    return typedValue;
  }

  @TargetApi(21)
  public static int getAccentColor(Resources res, Resources.Theme theme)
  {
    // Fallback order: the library's own accent attribute, then the platform colorAccent on API 21
    // and up, then a colorAccent field found by reflection, then a fixed color resource.
    TypedValue value = resolveColorAttribute(theme, AppResourceIds.AttrIds.dgts__accentColor);
    if (value != null)
      return value.data;

    int color;
    Field field;
    if (Build.VERSION.SDK_INT >= 21)
    {
      value = resolveColorAttribute(theme, android.R.attr.colorAccent);
      if (value != null)
        return value.data;
    }
    try
    {
      // Reflection keeps this compiling whether or not the field exists; any lookup or access
      // failure is ignored and drops to the default. getInt ignores its object argument for a
      // static field.
      field = AppResourceIds.AttrIds.class.getDeclaredField("colorAccent");
      color = field.getInt(field.getType());
      value = resolveColorAttribute(theme, color);

      if (value != null)
        return value.data;
    }
    catch (Exception ex)
    {
    }

    return res.getColor(AppResourceIds.ColorIds.dgts__default_accent);
  }

  public static boolean isLightColor(int color)
  {
      int redValue = Color.red(color);
      int blueValue = Color.blue(color);
      int greenValue = Color.green(color);

      // The weights sum to 1.0, so grayLevel spans 0 to 255 and anything above 170 counts as
      // light. Example: pure green (0,255,0) gives 183.6 and is light, while pure red gives 53.55
      // and is dark.
      double grayLevel = redValue * 0.21 + greenValue * 0.72 + blueValue * 0.07;
      if (grayLevel > 170)
      {
          return true;
      }
      else
      {
          return false;
      }
  }

    static int blendColors(double ratio, int color1, int color2)
    {
        int red1 = Color.red(color1);
        int green1 = Color.green(color1);
        int blue1 = Color.blue(color1);

        int red2 = Color.red(color2);
        int green2 = Color.green(color2);
        int blue2 = Color.blue(color2);

        // ratio weights color1 and 1 - ratio weights color2, and each channel is truncated.
        // Example: ratio 0.25 with reds 200 and 40 gives 50 + 30 = 80. Alpha is dropped because
        // Color.rgb makes the result opaque.
        int adjustedRed = (int) (red1 * ratio + red2 * (1.0 - ratio));
        int adjustedGreen = (int) (green1 * ratio + green2 * (1.0 - ratio));
        int adjustedBlue = (int) (blue1 * ratio + blue2 * (1.0 - ratio));

        return Color.rgb(adjustedRed, adjustedGreen, adjustedBlue);
    }

}
