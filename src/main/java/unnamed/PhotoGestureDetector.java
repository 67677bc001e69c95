package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Single tap, double tap and long press on a photo, handed to one GestureListener: from raw
 * touches (handleTouch) or from the taps an OpenSnapRippleImageView reports.
 */
public class PhotoGestureDetector implements RippleGestureListener {

    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    private final GestureListener listener;
    private final GestureDetector detector;

    public PhotoGestureDetector(Context context, GestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, listener);
        this.detector.setOnDoubleTapListener(listener);
    }

    public boolean handleTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public void onSingleClick() {
        listener.onSingleTapConfirmed(null);
    }

    @Override
    public void onDoubleClick() {
        listener.onDoubleTap(null);
    }

    @Override
    public void onLongPress() {
        listener.onLongPress(null);
    }
}
