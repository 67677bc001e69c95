package unnamed;

/**
 * Taps that OpenSnapRippleImageView reports: a single click (after the double-tap window), a
 * double click and a long press.
 */
public interface RippleGestureListener {
    void onSingleClick();

    void onDoubleClick();

    void onLongPress();
}
