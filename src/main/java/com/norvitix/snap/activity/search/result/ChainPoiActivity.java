/*
 * Hosts a ChainPoiFragment under a toolbar with an up button. It reads the item id, region id,
 * title and page type from the launching intent's extras and adds the fragment with them. If the
 * extras are null, no fragment is added and only the empty toolbar layout shows.
 */
package com.norvitix.snap.activity.search.result;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

/**
 * This activity is for displaying the chain poi and coupon poi
 */

public class ChainPoiActivity extends OpenSnapSuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The int "itemId" is widened to the fragment's long chainId. A missing key reads as
            // 0.
            int itemId = bundle.getInt("itemId");
            int regionId = bundle.getInt("regionId");
            String name = bundle.getString("chainName");
            ab.setTitle(name);
            // "type" is an ordinal of ChainPoiFragment.Type, so 0 means Chain and 1 means Coupon.
            // Any other value throws an index exception.
            ChainPoiFragment.Type pageType = ChainPoiFragment.Type.values()[bundle.getInt("type")];
            // The fragment is added under ChainPoiFragment.TAG into the container view of the
            // inflated layout.
            getSupportFragmentManager().beginTransaction().add(R.id.container, ChainPoiFragment.newInstance(itemId, regionId, pageType), ChainPoiFragment.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After going back, the item still goes to the superclass, and its return value is
            // used.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
