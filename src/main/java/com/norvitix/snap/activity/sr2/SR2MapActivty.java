/*
 * Shows the map for one POI, passed as the parcelable "poi" extra, inside Sr2MapFragment, with the
 * toolbar titled by the POI name and the up button acting as back. The fragment is added only on
 * first creation, and nothing is added without the extra. A permission callback with
 * showExplanation true calls enableMapMyLocation(true) on the fragment; false does nothing.
 */
package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PoiModel;

public class SR2MapActivty extends OpenSnapSuperActivity {
    private Sr2MapFragment mSr2MapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sr2_map);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                PoiModel poiModel = extras.getParcelable("poi");

                if (poiModel != null){
                    getSupportActionBar().setTitle(poiModel.Name);

                    mSr2MapFragment = Sr2MapFragment.newInstance(poiModel);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, mSr2MapFragment, "Sr2MapFragment").commit();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void requestPermissions(boolean showExplanation) {
        if (showExplanation){
            mSr2MapFragment.enableMapMyLocation(true);
        }
    }


}
