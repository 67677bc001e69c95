package com.norvitix.snap.ui.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.norvitix.snap.R;

/**
 * The action bar of the NorviTix screens: a Toolbar that can show the app logo in its middle
 * (the login and registration screens do, in place of a title).
 */
public class NorviTixToolBar extends Toolbar {

    private final ImageView logoView;

    public NorviTixToolBar(Context context) {
        this(context, null);
    }

    public NorviTixToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoView = new ImageView(context);
        logoView.setImageResource(R.drawable.app_icon);
        logoView.setVisibility(View.GONE);
        addView(logoView, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLogoVisiblity(boolean visible) {
        logoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
