package com.norvitix.snap.activity.widget;

import unnamed.FragmentManager;
import unnamed.FragmentStatePagerAdapter;

public abstract class OpenSnapFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	public OpenSnapFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * By default no page shows the red point; subclasses override this per position.
	 */
	public boolean getRedPointVisible(int position){
		return false;
	}

}
