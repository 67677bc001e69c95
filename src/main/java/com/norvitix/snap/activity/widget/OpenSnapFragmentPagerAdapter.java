package com.norvitix.snap.activity.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter whose tabs can show a red point, read by SlidingTabLayout when it builds
 * its tabs.
 */
public abstract class OpenSnapFragmentPagerAdapter extends FragmentPagerAdapter {

	public OpenSnapFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * By default no page shows the red point; subclasses override this per position.
	 */
	public boolean getRedPointVisible(int position) {
		return false;
	}
}
