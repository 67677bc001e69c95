/*
 * A support-library Toolbar with no behaviour of its own: each constructor routes through an empty
 * init hook and onAttachedToWindow only calls the base class, so it draws and acts like Toolbar.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

public class OpenSnapToolbar extends Toolbar {
    public OpenSnapToolbar(Context context) {
        super(context);
        init(context);
    }

    public OpenSnapToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OpenSnapToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
