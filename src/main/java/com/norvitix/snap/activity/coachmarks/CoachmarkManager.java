/*
 * Tracks whether each named coachmark has been shown, as a boolean under the key "displayed" in a
 * private preferences file named after the coachmark. It also launches the bubble overlay.
 */
package com.norvitix.snap.activity.coachmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvitix.snap.R;

import java.util.ArrayList;

public class CoachmarkManager {
    public static void displayCoachmark(final Activity activity, final ArrayList<CoachmarkBubble> coachmarkBubbles, String name) {
        // The flag is written before the overlay starts, so the coachmark counts as shown as soon
        // as it is launched, whether or not the user reads it.
        final SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("displayed", true);
        editor.apply();
        Intent intent = new Intent(activity, CoachmarkActivity.class);
        intent.putParcelableArrayListExtra("bubbles", coachmarkBubbles);
        activity.startActivity(intent);
        activity.
        overridePendingTransition(R.anim.alpha_in, R.anim.hold);
    }

    public static boolean isCoachmarkDisplayed(Activity activity, String name) {
        final SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Defaults to false, so a name never stored reads as not yet shown.
        return prefs.getBoolean("displayed", false);
    }

    public static void setCoachmarkDisplayed(Activity activity, String name) {
        final SharedPreferences prefs = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("displayed", true);
        editor.apply();
    }
}
