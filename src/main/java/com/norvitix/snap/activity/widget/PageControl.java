/*
 * Shows a row of page-indicator dots that follows a ViewPager. initSize adds one ImageView per
 * page, tagged with its index, with only the first selected. setViewPager registers a listener
 * that, on each page selection, clears every child's selected state and then selects the child
 * whose tag equals the new page index, so the selector drawable marks the current page.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvitix.snap.R;

import unnamed.DisplayUtils;

public class PageControl extends LinearLayout {

    private int _size;

    public PageControl(Context context) {
        super(context);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Appends size dots without removing existing children, so call it once per control; a size of
     * zero adds nothing.
     */
    public void initSize(int size) {
        _size = size;
        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(getContext());
            img.setImageResource(R.drawable.page_control_selector);

            int pd = (int)DisplayUtils.dpToPx(getContext(), 5);
            img.setPadding(pd, 0, pd, 0);
            if (i == 0) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }

            // This Integer tag is the key onPageSelected later looks up by page index.
            img.setTag(i);
            addView(img);
        }

    }

    public void setViewPager(ViewPager viewPager) {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

                if (getChildCount() > 0) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View v = getChildAt(i);

                        if (v != null && v instanceof ImageView) {
                            ((ImageView)v).setSelected(false);
                        }
                    }
                }

                // findViewWithTag compares with equals, so the autoboxed page index finds the dot
                // with the same number; a page past the last dot leaves every dot cleared.
                View v = findViewWithTag(arg0);
                if (v != null && v instanceof ImageView) {
                    ((ImageView) v).setSelected(true);
                }
            }
        });
    }
}
