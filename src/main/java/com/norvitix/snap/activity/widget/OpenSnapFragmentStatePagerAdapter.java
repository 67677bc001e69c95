/*
 * Pager adapter base adding a per-position red-point query, false for every position unless a
 * subclass overrides it.
 */
package com.norvitix.snap.activity.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class OpenSnapFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public OpenSnapFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public boolean getRedPointVisible(int position){
		return false;
	}

}
