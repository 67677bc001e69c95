/*
 * start sums the frame durations and restarts the animation from its first frame in one-shot mode.
 * It then posts mFinish on the main thread after that total. stop removes the pending post before
 * halting the frames.
 */
package com.norvitix.snap.activity.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a frame animation once and calls onAnimationFinish when its last frame has shown.
 */
public abstract class CustomAnimationDrawable {

    private final AnimationDrawable mAnimation;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            onAnimationFinish();
        }
    };

    public CustomAnimationDrawable(AnimationDrawable animation) {
        mAnimation = animation;
    }

    public void start() {
        // With a null animation the total stays 0, so onAnimationFinish is posted with no delay.
        int total = 0;
        if (mAnimation != null) {
            for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
                total += mAnimation.getDuration(i);
            }
            mAnimation.setOneShot(true);
            mAnimation.stop();
            mAnimation.start();
        }
        // Removing first means a second start before the end moves the finish call instead of
        // making it run twice.
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, total);
    }

    /** Stops the frames; onAnimationFinish is then not called. */
    public void stop() {
        mHandler.removeCallbacks(mFinish);
        if (mAnimation != null) {
            mAnimation.stop();
        }
    }

    public abstract void onAnimationFinish();
}
