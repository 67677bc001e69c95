/*
 * ViewPager whose swiping can be switched off through setTouchAble.
 */
package com.norvitix.snap.activity.nearby;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class UntouchableViewPager extends ViewPager{
    /**
     * While false, both touch handlers return false without calling ViewPager, so the pager
     * neither intercepts nor consumes touches and its children still get them. It starts true,
     * behaving as a plain ViewPager.
     */
    private boolean isTouchAble = true;

    public UntouchableViewPager(Context context) {
        super(context);
    }

    public UntouchableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isTouchAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isTouchAble && super.onTouchEvent(ev);
    }

    public void setTouchAble(boolean isTouchAble) {
        this.isTouchAble = isTouchAble;
    }
}
