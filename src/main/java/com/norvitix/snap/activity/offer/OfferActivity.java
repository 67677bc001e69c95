/*
 * Shows a list of offers under a toolbar whose title can be swapped for a two-entry spinner. The
 * first entry is the title from the intent's "name" extra and the second is the bookmarked list.
 * onCreate builds the hidden spinner, then either adds the list fragment under the tag
 * "OfferListFragment" or, after recreation, finds the restored one by that tag. Spinner choices
 * are passed to the fragment, except that a guest picking the bookmarked entry is sent to login
 * instead. The fragment calls back through setShowSpinner and getSpinnerPosition, and filter
 * results reach it through setFilter.
 */
package com.norvitix.snap.activity.offer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class OfferActivity extends OpenSnapFilterActivty implements OfferListFragment.InteractionListener, AdapterView.OnItemSelectedListener {
    private OfferListFragment mFragmentOfferList;
    private View mSpinnerContainer;
    private Spinner mSpinnerOffer;
    /**
     * Counts onItemSelected calls so that the first one can be ignored, since the spinner fires it
     * on its own once the adapter is attached.
     */
    private int eventCheck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Inflated without attaching, then added with match-parent action bar params; it stays
        // GONE until the fragment calls setShowSpinner(true).
        mSpinnerContainer = LayoutInflater.from(this).inflate(R.layout.view_toolbar_spinner, toolbar, false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(mSpinnerContainer, lp);
        mSpinnerContainer.setVisibility(View.GONE);
        mSpinnerOffer = (Spinner) mSpinnerContainer.findViewById(R.id.spinner);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String title = "";
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            title = bundle.getString("name", "");
        }
        // Position 0 is the screen title (empty when there are no extras) and position 1 is the
        // bookmarked list; onItemSelected relies on index 1 meaning bookmarked.
        String[] names = new String[2];
        names[0] = title;
        names[1] = getString(R.string.nearby_bookmarked);

        ToolbarSpinnerAdapter adapter = new ToolbarSpinnerAdapter(new ArrayList<>(Arrays.asList(names)), this);
        mSpinnerOffer.setAdapter(adapter);
        mSpinnerOffer.setOnItemSelectedListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setTitle(title);


        // When the back stack changes and the list fragment is again in fragment_list_frame, the
        // title is hidden and the spinner is shown again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fm = OfferActivity.this.getSupportFragmentManager();
                if (fm != null) {
                    if (fm.findFragmentById(R.id.fragment_list_frame) instanceof OfferListFragment) {
                        OfferActivity.this.getSupportActionBar().setDisplayShowTitleEnabled(false);
                        OfferActivity.this.mSpinnerOffer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // A fresh instance is always built, but after recreation the framework restores the tagged
        // fragment, so the field is replaced by that one; adding again would stack a second list
        // in the frame.
        mFragmentOfferList = OfferListFragment.newInstance(title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_list_frame, mFragmentOfferList, "OfferListFragment").commit();
        } else {
            mFragmentOfferList = (OfferListFragment) getSupportFragmentManager().findFragmentByTag("OfferListFragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int resid = item.getItemId();

        // The up arrow acts like back, and the item still goes on to super.
        if (resid == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setFilter(Filter f, int requestCode) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("OfferListFragment");
        // Only results for SearchPoiRequestCode that reach the tagged list fragment are applied.
        // Anything else is dropped.
        if (fragment != null && requestCode == SearchPoiRequestCode && fragment instanceof OfferListFragment) {
            OfferListFragment offerListFragment = (OfferListFragment) fragment;
            offerListFragment.setPoiFilter(f);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        eventCheck++;

        // the first call comes from setting up the spinner, not from the user
        if (mFragmentOfferList != null && eventCheck > 1) {
            // A guest choosing index 1 gets login and an analytics event, and the spinner is reset
            // to 0; that reset normally produces another call with 0, which is forwarded to the
            // fragment.
            if (i == 1 && OpenSnapAuth.isGuest()) {
                LoginLauncher.launch(this);
                AnalyticsTracker.getInstance().trackEvent(OfferActivity.this, "Offer.Listing", "Login");
                mSpinnerOffer.setSelection(0);
            } else {
                mFragmentOfferList.onSpinnerItemSelected(i);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void setShowSpinner(boolean isShow) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(!isShow);
        }
        if (isShow) {
            mSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            mSpinnerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSpinnerPosition() {
        // With the two entries built in onCreate this is 0 for the title list or 1 for bookmarked.
        return mSpinnerOffer.getSelectedItemPosition();
    }
}
