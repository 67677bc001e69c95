/*
 * Hosts a NewPoiFragment in frag_container and puts a two-entry spinner in the toolbar: the city
 * name from the intent extras and a bookmarked entry. Spinner selections go to the fragment,
 * except that a guest choosing the second entry is sent to login and the spinner is set back to
 * the first. setFilter passes filters to the fragment found by the "NewPoiFragment" tag. A
 * back-stack listener shows the spinner again and calls onFragmentResume whenever a NewPoiFragment
 * is back in the container.
 */
package com.norvitix.snap.activity.newPoi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.widget.ToolbarSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AnalyticsTracker;
import android.support.v4.app.FragmentManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;

public class NewPoiActivity extends OpenSnapFilterActivty implements NewPoiFragment.InteractionListener, AdapterView.OnItemSelectedListener {

	private View spinnerContainer;
	private Spinner spinnerNav;
	private NewPoiFragment mNewPoiFragment;
	/**
	 * Counts every onItemSelected call since creation; a selection is only passed on once the
	 * count is above 1.
	 */
	private int eventCheck = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_poi);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Inflated against the toolbar for its layout params but not attached, so it is added by
		// hand with full-size ActionBar params below.
		spinnerContainer = LayoutInflater.from(this).inflate(R.layout.view_toolbar_spinner_new_poi, toolbar, false);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		toolbar.addView(spinnerContainer, layoutParams);
		spinnerNav = (Spinner) spinnerContainer.findViewById(R.id.toolbar_spinner);
		// The launching intent must carry extras; the "name" string becomes spinner entry 0 and
		// the fragment's argument.
		String cityName=getIntent().getExtras().getString("name");
		// Position 0 is the city and position 1 the bookmarked list; onItemSelected relies on
		// position 1 meaning bookmarks.
		String[] data = {cityName, getString(R.string.nearby_bookmarked)};

		spinnerContainer.setVisibility(View.VISIBLE);

		ToolbarSpinnerAdapter adapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(data)), this);
		spinnerNav.setAdapter(adapter);
		spinnerNav.setOnItemSelectedListener(this);

		// The title is hidden so the spinner takes its place in the toolbar.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Fires on every back-stack change but acts only when popping leaves a NewPoiFragment in
		// frag_container.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {

				FragmentManager fm = getSupportFragmentManager();
				if (fm != null) {
					Fragment frag = fm.findFragmentById(R.id.frag_container);
					if (frag instanceof NewPoiFragment) {
						getSupportActionBar().setDisplayShowTitleEnabled(false);
						((NewPoiFragment) frag).onFragmentResume();

						spinnerNav.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mNewPoiFragment = NewPoiFragment.newInstance(cityName);

		// After recreation the fragment manager already holds the restored fragment, so that
		// instance is reused rather than a new one.
		if (getSupportFragmentManager().findFragmentById(R.id.frag_container) != null) {
			mNewPoiFragment = (NewPoiFragment)getSupportFragmentManager().findFragmentById(R.id.frag_container);
		} else {
			mNewPoiFragment = mNewPoiFragment.newInstance(cityName);
		}

		// The tag must match the findFragmentByTag lookup in setFilter.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frag_container, mNewPoiFragment, "NewPoiFragment")
				.commit();
	}

	@Override
	public void setFilter(final Filter filter, final int requestCode)
	{
		// Looked up by tag rather than through mNewPoiFragment.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("NewPoiFragment");

		if (fragment != null)
		{
			switch(requestCode)
			{
				// Only SearchPoiRequestCode is handled. Other codes, or a tagged fragment of another
				// type, are ignored.
				case SearchPoiRequestCode:
					if (fragment instanceof NewPoiFragment)
					{
						((NewPoiFragment)fragment).setPoiFilter(filter);
					}
					break;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The spinner reports a selection once while being set up; that first callback is ignored.
		eventCheck ++;
		if (fragmentManager != null && eventCheck>1) {
			// A guest picking the bookmarked entry is sent to login, the event is tracked and the
			// spinner returns to entry 0; the fragment does not receive position 1.
			if (position == 1 && OpenSnapAuth.isGuest()) {
				LoginLauncher.launch(this);
				AnalyticsTracker.getInstance().trackEvent(this, "New.POI.Listing", "Login");
				spinnerNav.setSelection(0);
				return;
			}
			if(mNewPoiFragment!=null)
				mNewPoiFragment.onSpinnerItemSelected(position);

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void setShowSpinner(boolean showSpinner) {
		if (getSupportActionBar() != null) {
			// Title and spinner are mutually exclusive: showing the spinner hides the title, and
			// hiding it shows the title.
			getSupportActionBar().setDisplayShowTitleEnabled(!showSpinner);
		}
		if (showSpinner) {
			spinnerContainer.setVisibility(View.VISIBLE);
		} else {
			spinnerContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public int getSpinnerPosition() {
		// Falls back to 0, the city entry, when the spinner does not exist yet.
		return spinnerNav != null ? spinnerNav.getSelectedItemPosition() : 0;
	}
}
