/*
 * Static helpers that animate Android views through each view's ViewPropertyAnimator, plus small
 * conversions for pixels, theme dimensions, matrices and fling directions. The fade, hide and
 * pulse helpers attach an end listener that pins the final alpha or visibility and then clears
 * itself from the animator. fadeInThenOut and pulse pass a listener into the three-argument
 * fadeIn, then wait on a background AsyncTask before the next step runs on the main thread.
 * SwipeGestureListener turns a fling's start and end points into an angle and calls one of four
 * overridable direction hooks. slideBottomMargin animates RelativeLayout bottom margins with a
 * custom Animation that rewrites layout params on every frame.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ViewAnimations {

    public static void fadeOut(final View view) {
        fadeOut(view, 150);
    }

    public static void fadeOut(final View view, int duration) {
        // view.animate() returns the view's one shared animator, so this listener stays attached
        // until it is cleared in onAnimationEnd; without that, a later animate() call that sets no
        // listener would still run this end step.
        view.animate().setDuration(duration).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space, unlike hide(), which ends with GONE.
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(0f);
                view.animate().setListener(null);
            }
        });
    }

    /**
     * Changes alpha without touching visibility, so a view that is INVISIBLE or GONE stays hidden
     * while its alpha changes.
     */
    public static void fadeTo(final View view, int duration, final float alpha) {
        view.animate().setDuration(duration).alpha(alpha).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(alpha);
                view.animate().setListener(null);
            }
        });
    }

    public static void hide(final View view) {
        hide(view, 150);
    }

    public static void hide(final View view, int duration) {
        view.animate().setDuration(duration).alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setAlpha(0f);
                // GONE frees the view's layout space, so neighbouring views can take it once the
                // fade ends.
                view.setVisibility(View.GONE);
                view.animate().setListener(null);
            }
        });
    }

    /**
     * Uses 250 ms and no caller listener, and goes through the three-argument overload, so the
     * view is reset to transparent and made VISIBLE first.
     */
    public static void fadeIn(View view) {
        fadeIn(view, 250, null);
    }

    /**
     * Unlike the three-argument overload, starts from the current alpha and leaves visibility
     * alone, so it only shows something on a view that is already VISIBLE.
     */
    public static void fadeIn(final View view, int duration) {
        view.animate().setDuration(duration).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                view.setAlpha(1f);
            }
        });
    }

    public static void fadeIn(final View view, int duration, final AnimatorListenerAdapter listener) {
        // Forcing alpha 0 and VISIBLE first makes the fade run the full 0-to-1 range even when the
        // view was already partly or fully shown.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(duration).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The shared listener is cleared before the caller's listener runs, so if that
                // callback starts a new animation with its own listener, this clearing cannot wipe
                // it out.
                view.animate().setListener(null);
                view.setAlpha(1f);
                if (listener != null) listener.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Fades in over inDuration ms, holds for pause ms, then fades out over outDuration ms; for
     * example (250, 300, 1000) keeps the view fully visible for about a second between the fades.
     */
    public static void fadeInThenOut(final View view, final int inDuration, final int outDuration, final int pause) {
        ViewAnimations.fadeIn(view, inDuration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The pause sleeps on an AsyncTask background thread so the main thread is not
                // blocked; onPostExecute then runs on the main thread, where view animations must
                // start.
                AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            // An interrupt only ends the pause early; the fade-out still follows.
                            Thread.sleep(pause);
                        } catch (InterruptedException e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        fadeOut(view, outDuration);
                    }
                };

                asyncTask.execute();
            }
        });
    }

    /**
     * Fades in for 100 ms, holds 100 ms, then spends 200 ms growing to twice the size while fading
     * out; listener may be null and fires at the very end, about 400 ms after the call plus
     * scheduling delay.
     */
    public static void pulse(final View view, final AnimatorListenerAdapter listener) {
        fadeIn(view, 100, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        pulseExpand(view, 200, listener);
                    }
                };

                asyncTask.execute();
            }
        });
    }

    private static void pulseExpand(final View view, int duration, final AnimatorListenerAdapter listener) {
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(duration).alpha(0f).scaleX(2f).scaleY(2f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                // Scale returns to 1 while the view is already INVISIBLE, so the next pulse starts
                // at normal size with no visible jump.
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.animate().setListener(null);
                if (listener != null) listener.onAnimationEnd(animation);
            }
        });
    }


    /**
     * Truncates rather than rounds: at density 2.75, 10 dp gives 27.5 and returns 27.
     */
    public static int dpToPx(final Resources resources, final float dp) {
        return (int) (resources.getDisplayMetrics().density * dp);
    }


    /**
     * Subclasses override only the hooks they need; each hook is empty by default, and onFling
     * returns true whatever the direction.
     */
    public abstract static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY) {
            // Only the start and end points decide the direction; the velocities are ignored.
            double angle = getAngle(event0.getX(), event0.getY(), event1.getX(), event1.getY());
            // Sectors are half-open: [45,135) up, [0,45) and [315,360) right, [225,315) down, and
            // the rest, [135,225), left; so exactly 45° counts as up and 135° as left.
            if (inRange(angle, 45, 135)) {
                onUpFling();
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                onRightFling();
            } else if (inRange(angle, 225, 315)) {
                onDownFling();
            } else {
                onLeftFling();
            }
            return true;
        }

        public void onUpFling() {

        }

        protected void onRightFling() {

        }

        public void onDownFling() {

        }

        protected void onLeftFling() {

        }

        private boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }


        /**
         * Returns degrees in [0,360), with 0 pointing right and angles growing counter-clockwise
         * on screen, since y1 − y2 flips the downward y axis. Upward swipe from (0,100) to (0,0):
         * atan2(100,0) = π/2, plus π is 3π/2 = 270°, plus 180 is 450, mod 360 gives 90.
         */
        public double getAngle(float x1, float y1, float x2, float y2) {
            double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
            return (rad * 180 / Math.PI + 180) % 360;
        }
    }

    /**
     * Reads element 0 as s·cos θ and element 1 as −s·sin θ, so atan2 yields θ rounded to whole
     * degrees; for example {0, −1, …} gives atan2(1, 0) = 90.
     */
    public static float rotationFromMatrix(final float[] matrix) {
        return Math.round(Math.atan2(-matrix[1], matrix[0]) * (180 / Math.PI));
    }

    /**
     * Reads elements 0 and 3 as s·cos θ and s·sin θ, so the root of their squares is s whatever
     * the rotation; for example 1.2 and 1.6 give √4 = 2.
     */
    public static float scaleFromMatrix(final float[] matrix) {
        return (float) (Math.sqrt(matrix[0] * matrix[0] + matrix[3] * matrix[3]));
    }

    /**
     * A null view is ignored; otherwise the layout params must be RelativeLayout.LayoutParams or
     * the casts throw. The margin is written into the params on every frame, so the last value
     * stays after the animation ends.
     */
    public static void slideBottomMargin(final View view, int duration, final int distance, final boolean show) {
        if (view == null) {
            return;
        }
        if (show) {
            final float startMargin = -((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
            // Showing slides the margin from its current value to distance: with margin −200 and
            // distance 50, startMargin is 200 and totalMargin 250, so a frame gives −200 at time 0
            // and −(int)(200 − 250) = 50 at time 1.
            final float totalMargin = startMargin + distance;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    p.bottomMargin = -(int) (startMargin - (totalMargin * interpolatedTime));
                    view.setLayoutParams(p);
                }
            };
            animation.setDuration(duration);
            view.startAnimation(animation);
        } else if (!show) {
            final float heightOfView = ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
            final float startMargin = heightOfView;
            // Hiding slides the margin from its current value to minus the view's height: margin
            // 50 and height 200 give 50 at time 0 and 50 − 250 = −200 at time 1. Height is read
            // once, so before layout it is 0 and the margin only slides to 0.
            final float totalMargin = view.getHeight() + heightOfView;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    p.bottomMargin = (int) (startMargin - (totalMargin * interpolatedTime));
                    view.setLayoutParams(p);
                }
            };
            animation.setDuration(duration);
            view.startAnimation(animation);
        }
    }

    /**
     * Returns the theme attribute's dimension in whole pixels for the current display, or 0 when
     * the theme cannot resolve it.
     */
    public static int resolveThemeDimension(final Context context) {
        TypedValue typedValue = new TypedValue();
        // theme attribute resource id
        if (context.getTheme().resolveAttribute(2130772183, typedValue, true)) {
            // complexToDimensionPixelSize rounds to whole pixels but never turns a nonzero size
            // into 0.
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

}
