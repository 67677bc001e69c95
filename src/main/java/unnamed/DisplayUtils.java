/*
 * Static helpers for on-screen layout: shortening counts for labels, picking a three-column slot
 * from an index, and converting between dp, pixels and dimension resources through the context's
 * display metrics. The methods share no state, and those taking a Context or Activity return 1
 * when it is null instead of measuring.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Window;

public class DisplayUtils {
    public enum Column {
        LEFT, MID, RIGHT
    }

    // Shortens a count to hundreds, or to thousands with a "K" suffix
    public static String formatCount(int count, boolean showPlus) {
        // Traces: 99 gives "99"; 250 gives rounded 2 and "200"; 1500 gives rounded 15 and "1.5K";
        // 2000 gives rounded 20, a whole multiple of ten, so "2K" without the ".0". Negative
        // counts leave rounded at or below zero and come back unchanged.
        String text = "" + count;
        int rounded = count / 100;
        String counter = "";

        if (rounded > 0) {
            if (rounded >= 10) {
                float rounded_k = (float) rounded / 10;
                if (rounded % 10 == 0) {
                    counter = ((int) rounded_k) + "K";
                } else {
                    counter = rounded_k + "K";
                }
            } else {
                counter = rounded + "00";
            }
        } else {
            counter = "" + count;
        }

        if (showPlus) {
            return "+" + counter;
        } else {
            return counter;
        }
    }

    public static boolean isOdd(int integer) {
        return (integer % 2 != 0);
    }

    /**
     * Cycles LEFT, MID, RIGHT for indexes 0, 1, 2, then repeats, so index 4 gives MID; a negative
     * index such as -1 has remainder -1 and falls to RIGHT.
     */
    public static Column columnForIndex(int index) {
        if (index % 3 == 0) {
            return Column.LEFT;
        } else if (index % 3 == 1) {
            return Column.MID;
        } else {
            return Column.RIGHT;
        }
    }

    // Scale given DP value to current screen width with 320 DP as baseline
    public static float scaleToScreenWidth(Context context, float dp) {
        // For example, 16 dp on a 360 dp wide screen gives 16 / 320 * 360 = 18.
        return dp / 320 * DeviceUtils.getScreenWidthDp(context);
    }

    public static int scaleToScreenWidthRounded(Context context, float dp) {
        return Math.round(scaleToScreenWidth(context, dp));
    }

    public static float dpToPx(Context context, int dp) {
        if (context != null) {
            Resources r = context.getResources();
            return (dp * r.getDisplayMetrics().density + 0.5f);
        } else {
            return 1F;
        }
    }

    public static int dpToPxRounded(Context context, int dp) {
        if (context != null) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        } else {
            return 1;
        }
    }

    /**
     * Scales ir by cw / iw: iw 200, ir 100 and cw 400 give cr 0.5 and a result of 200.
     */
    public static int scaleProportionally(int iw, int ir, int cw) {
        float cr = (float) iw / cw;
        return Math.round(ir / cr);
    }

    public static int dimenToPixels(Context context, int dimen) {
        if (context != null) {
            return Math.round(context.getResources().getDimension(dimen));
        } else {
            return 1;
        }
    }

    public static int getStatusBarHeight(Activity activity) {
        if (activity != null) {
            Rect r = new Rect();
            Window w = (activity).getWindow();
            // The top of the visible display frame sits just below the status bar, so it is read
            // as the bar's height in pixels.
            w.getDecorView().getWindowVisibleDisplayFrame(r);
            return r.top;
        } else {
            return 1;
        }
    }
}
