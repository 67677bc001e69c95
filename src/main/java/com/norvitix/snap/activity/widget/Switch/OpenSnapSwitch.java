/*
 * Uses SwitchCompat unchanged and adds isCheck as a second name for isChecked, so callers can read
 * the on/off state either way.
 */
package com.norvitix.snap.activity.widget.Switch;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The app's on/off switch.
 */
public class OpenSnapSwitch extends SwitchCompat {

    public OpenSnapSwitch(Context context) {
        super(context);
    }

    public OpenSnapSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenSnapSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCheck() {
        return isChecked();
    }
}
