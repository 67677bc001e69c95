/*
 * Hosts the review pager screen. It sets up a blue toolbar with an up button and reads the POI id,
 * region id, starting position and total review count from the launching intent. It passes these
 * to one Sr2ReviewDetailFragment, which does all paging and loading, together with an empty review
 * list that the fragment fills.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;

public class Sr2ReviewActivity extends OpenSnapSuperActivity {
    
    private int mPoiId = 0;
    private int mRegionId = 0;
    private int mPosition = 0;
    private int mDataSize = 0;
    private ArrayList<ReviewApiModel> mData = new ArrayList<>();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sr_2_review);
        
        // Action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.sr2_reviews_tab);
        toolbar.setBackgroundColor(getResources().getColor(R.color.norvitix_blue));
        
        // With no extras bundle every field keeps its initial 0, and any missing key in a present
        // bundle also reads as 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mPoiId = bundle.getInt("poi_id");
            mRegionId = bundle.getInt("mRegionId");
            mPosition = bundle.getInt("position");
            mDataSize = bundle.getInt("size");
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            View fragmentContainer = this.findViewById(R.id.fragmentContainer);
            fragmentContainer.setBackgroundColor(getResources().getColor(R.color.norvitix_blue));


            // The region id is passed as a string, and newInstance parses it back to an int.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, Sr2ReviewDetailFragment.newInstance(mPoiId, "" + mRegionId, mData, mPosition, mDataSize), Sr2ReviewDetailFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button, and the super call still runs
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
