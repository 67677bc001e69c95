/*
 * Builds one tab view per adapter page inside a TabStrip row and keeps the row in step with the
 * pager. InternalViewPagerListener takes each pager event, moves the strip's underline, scrolls
 * the row, marks the selected tab, and then passes the event on to the outside listener. Tab looks
 * (custom layout, hint view, equal widths) are read only while tabs are built, so those setters
 * must run before setViewPager, or before a clearTabStrip and populateTabStrip pair. TabStrip
 * holds the drawing state: the selected position and the offset toward the next tab.
 */
package com.norvitix.snap.activity.widget.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapFragmentPagerAdapter;
import com.norvitix.snap.activity.widget.OpenSnapFragmentStatePagerAdapter;

/**
 * A row of tabs bound to a ViewPager: one tab per page with the page title, a line under the
 * selected tab that follows scrolling, and a tap on a tab selecting its page. Tabs are built
 * from a custom layout when one is set (title view, and an optional hint view shown where the
 * adapter asks for a red point).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Holds the tab views as children in page order, so a child index equals a page position.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Optional outside listener; each pager event reaches it after the tabs are updated.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * One instance for the layout's life, so setViewPager can remove it from the old pager before
     * adding it to the new one.
     */
    private final InternalViewPagerListener mInternalPageListener = new InternalViewPagerListener();
    /**
     * Zero means tabs are plain centred TextViews built in code.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * Zero means no hint view is looked up.
     */
    private int mTabViewHintId;
    private boolean mNeedFixWidth;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to at least this view's width, which the equal-width weights need
        // to fill the row.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Colours of the line under the selected tab, one per position, repeating. */
    public void setDividerColors(int... colors) {
        // The array is kept as passed and must hold at least one colour, since onDraw indexes it
        // by position modulo its length.
        mTabStrip.colors = colors;
        mTabStrip.invalidate();
    }

    /** With true the tabs share the width equally instead of scrolling. */
    public void setNeedFixWidth(boolean needFixWidth) {
        // Read only in populateTabStrip, so it changes only tabs built after this call.
        mNeedFixWidth = needFixWidth;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId, 0);
    }

    public void setCustomTabView(int layoutResId, int textViewId, int hintViewId) {
        // Takes effect on the next populateTabStrip; a hint id of 0 turns hint lookup off.
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewHintId = hintViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so a null pager leaves the row empty.
        clearTabStrip();
        if (mViewPager != null) {
            // Detaching stops the previous pager's events from moving this row's underline.
            mViewPager.removeOnPageChangeListener(mInternalPageListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalPageListener);
            populateTabStrip();
        }
    }

    /** The view with the given id inside the tab at position, or null. */
    public View findViewById(int position, int id) {
        // getChildAt gives null for a position with no tab, so this returns null too.
        View tab = mTabStrip.getChildAt(position);
        return tab == null ? null : tab.findViewById(id);
    }

    public void clearTabStrip() {
        mTabStrip.removeAllViews();
    }

    public void populateTabStrip() {
        // Needs a pager with an adapter set. Tabs are appended, not replaced, so without
        // clearTabStrip first each page would get a second tab.
        final PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView title = null;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                // If the id is missing or is not a TextView, title stays null and the tab shows no
                // title.
                View t = tabView.findViewById(mTabViewTextViewId);
                if (t instanceof TextView) {
                    title = (TextView) t;
                }
            } else {
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                // 12dp in pixels for this screen, e.g. 24 px at density 2.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
                title.setPadding(padding, padding, padding, padding);
                tabView = title;
            }
            // The strip holds the tab before the title is asked for, so adapters can reach the
            // tab's views through findViewById(position, id) from getPageTitle.
            LinearLayout.LayoutParams lp = mNeedFixWidth
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // With fixed width each tab has width 0 and weight 1, so n tabs split the row into n
            // equal parts; otherwise each tab is as wide as its content and the row scrolls.
            mTabStrip.addView(tabView, lp);
            if (title != null) {
                title.setText(adapter.getPageTitle(i));
            }
            if (mTabViewHintId != 0) {
                View hint = tabView.findViewById(mTabViewHintId);
                if (hint != null) {
                    // Set once per build; a changed red point shows only after the tabs are
                    // rebuilt.
                    hint.setVisibility(isRedPointVisible(adapter, i) ? VISIBLE : GONE);
                }
            }
            // A final copy of i for the click listener, which runs after the loop has moved on.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Places the underline under the current page from the start, with no offset.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    /**
     * Each adapter base class declares getRedPointVisible separately, so both are checked; any
     * other adapter shows no red point.
     */
    private static boolean isRedPointVisible(PagerAdapter adapter, int position) {
        if (adapter instanceof OpenSnapFragmentStatePagerAdapter) {
            return ((OpenSnapFragmentStatePagerAdapter) adapter).getRedPointVisible(position);
        }
        if (adapter instanceof OpenSnapFragmentPagerAdapter) {
            return ((OpenSnapFragmentPagerAdapter) adapter).getRedPointVisible(position);
        }
        return false;
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: a tab at left 400 and width 200 with offset 0.5 gives 500; in a row 900
            // wide the scroll goes to 500 - 300 = 200, a third in from the left edge. Math.max
            // stops the scroll below 0 near the first tab.
            int target = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
            scrollTo(Math.max(0, target - getWidth() / 3), 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions with no tab are skipped, since the strip and scrollToTab look up children
            // by position; the outside listener still hears the event.
            if (position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(i == position);
            }
            // Offset 0 puts the underline squarely under the new tab even if no final scroll event
            // follows.
            mTabStrip.onViewPagerPageChanged(position, 0f);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** The tabs' row; draws the line under the selected tab. */
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        /**
         * 3dp in pixels: the underline's height at the strip's bottom edge.
         */
        private final int mThickness;
        /**
         * Package-private so setDividerColors can replace it; the default single colour serves
         * every tab.
         */
        int[] colors = {0xFF33B5E5};
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this no underline is drawn.
            setWillNotDraw(false);
            mThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics());
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int childCount = getChildCount();
            // With no tabs yet, or a position past the last tab, nothing is drawn.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selected = getChildAt(mSelectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                // Blends both tabs' edges by the offset: selected 0 to 200, next 200 to 500,
                // offset 0.25 gives left 50 and right 275.
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            // With two colours, pages 0 and 2 use the first and page 1 the second.
            mPaint.setColor(colors[mSelectedPosition % colors.length]);
            canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
        }
    }
}
