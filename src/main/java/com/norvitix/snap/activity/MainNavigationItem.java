/*
 * Plain holder for one drawer entry: its type, two icon resources and a title.
 */
package com.norvitix.snap.activity;

import unnamed.MainNavigationType;

public class MainNavigationItem {

	public MainNavigationType NavigationItemType;

	public int iconUnselect;

	public int iconSelect;

	public String title;

}
