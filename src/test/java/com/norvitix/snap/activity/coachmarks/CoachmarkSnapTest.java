/*
 * Exercises the coachmark screens without the server. The first test checks that displayCoachmark
 * marks the screen key as shown, starts CoachmarkActivity with the bubble, and that the close
 * button finishes it. The second rebuilds CoachmarkFollowingActivity as a turned phone does and
 * advances the main looper so its timed hints play out.
 */
package com.norvitix.snap.activity.coachmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norvitix.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** Coachmarks: a screen shows its hints once, as bubbles over it, and a tap closes them. */
@RunWith(RobolectricTestRunner.class)
public class CoachmarkSnapTest {

    @Test
    public void hintShowsOnceAsBubbleAndCloseTapEndsOverlay() {
        // A plain activity is enough to host the coachmark call.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The key "HomeFragment" is not yet recorded, so the hint is still due.
        assertFalse(CoachmarkManager.isCoachmarkDisplayed(screen, "HomeFragment"));

        ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
        bubbles.add(new CoachmarkBubble(300, 120, "Pick your living city here"));
        CoachmarkManager.displayCoachmark(screen, bubbles, "HomeFragment");
        // Recorded as soon as displayCoachmark runs, which keeps the hint from showing again.
        assertTrue(CoachmarkManager.isCoachmarkDisplayed(screen, "HomeFragment"));

        // The overlay is a separate activity started by the call, and it is built from this intent
        // so it gets the bubbles.
        Intent overlay = shadowOf(screen).getNextStartedActivity();
        assertEquals(CoachmarkActivity.class.getName(), overlay.getComponent().getClassName());
        CoachmarkActivity coachmark = Robolectric.buildActivity(CoachmarkActivity.class, overlay).setup().get();
        TextView text = coachmark.findViewById(R.id.bubbleText);
        assertEquals("Pick your living city here", text.getText().toString());

        coachmark.findViewById(R.id.bubbleClose).performClick();
        assertTrue(coachmark.isFinishing());
    }

    @Test
    public void newsfeedHintsTurnedWithThePhonePlayOnToTheLastOne() {
        // As the newsfeed opens it the first time; the phone is turned while the first hint plays.
        ActivityController<CoachmarkFollowingActivity> hints = Robolectric.buildActivity(CoachmarkFollowingActivity.class,
                new Intent().setClass(RuntimeEnvironment.getApplication(), CoachmarkFollowingActivity.class)).setup();
        // Destroys and rebuilds the activity as a configuration change does, while the first hint
        // is playing.
        hints.recreate();
        // Runs every main-looper task posted within the next 60 seconds, so all timed page changes
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // Page 2 is the last hint: after the rebuild the pager still moves on to it.
        assertEquals(2, ((ViewPager) hints.get().findViewById(R.id.pager)).getCurrentItem());
    }
}
