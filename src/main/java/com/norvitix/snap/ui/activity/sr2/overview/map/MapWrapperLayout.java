/*
 * Wraps a map view so that a listener sees every touch event passing through. The listener runs
 * before normal dispatch and cannot consume the event.
 */
package com.norvitix.snap.ui.activity.sr2.overview.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {

    private OnDragListener dragListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragListener != null) {
            dragListener.onDrag(event);
        }
        // The return value comes only from normal dispatch, so the listener has no effect on how
        // the event is handled.
        return super.dispatchTouchEvent(event);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface OnDragListener {
        void onDrag(MotionEvent motionEvent);
    }
}
