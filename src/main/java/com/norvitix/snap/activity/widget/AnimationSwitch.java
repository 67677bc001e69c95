package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * A two-state image button (bookmark, follow): selected is "on". A tap asks the listener whether
 * the change is refused (doAllowChecked answers true for a guest or a full list), else flips the
 * state with a short pop and reports the new state.
 */
public class AnimationSwitch extends ImageView {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AnimationSwitch view, boolean isChecked);

        /** True refuses the change to checkTo. */
        boolean doAllowChecked(AnimationSwitch view, boolean checkTo);
    }

    private OnCheckedChangeListener mListener;

    public AnimationSwitch(Context context) {
        this(context, null);
    }

    public AnimationSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /** Shows the "on" state (set elsewhere, e.g. on another screen) without telling the listener. */
    public void showFollowed() {
        setSelected(true);
    }

    /** Shows the "off" state without telling the listener. */
    public void showFollow() {
        setSelected(false);
    }

    private void toggle() {
        boolean checkTo = !isSelected();
        if (mListener != null && mListener.doAllowChecked(this, checkTo)) {
            return;
        }
        setSelected(checkTo);
        if (checkTo) {
            ScaleAnimation pop = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(200);
            startAnimation(pop);
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, checkTo);
        }
    }
}
