package com.norvitix.snap.activity.widget.expandableListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups open and close with a short fade of the rows, for lists that
 * handle group clicks themselves.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long DURATION = 200;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Expands the group; its rows fade in as they are laid out. */
    public boolean expandGroupWithAnimation(int groupPos) {
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(DURATION);
        setLayoutAnimation(new LayoutAnimationController(fade, 0f));
        boolean expanded = expandGroup(groupPos);
        startLayoutAnimation();
        return expanded;
    }

    /** Collapses the group after its visible rows have faded out. */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(DURATION);
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPos) {
                View child = getChildAt(i);
                child.startAnimation(fade);
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPos);
            }
        }, DURATION);
        return true;
    }
}
