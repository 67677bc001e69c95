/*
 * Screen with an up-enabled toolbar that hosts `ActivitiesFragment`. It receives the intent
 * extras, including an `UnreadMsgModel` under "UnreadMsg". It keeps that model so `saveMaxId` can
 * store its `maxid` in `SnapPreferences` when the news list loads.
 */
package com.norvitix.snap.activity.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;

import unnamed.SnapPreferences;

public class ActivitiesActivity extends OpenSnapSuperActivity {

    UnreadMsgModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);

        // Extras can be null. In that case `model` stays null and `saveMaxId` does nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            model = bundle.getParcelable("UnreadMsg" );
            boolean goToHome = bundle.getBoolean("go_to_uploading");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {

            // The whole extras bundle, possibly null, is forwarded to the fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ActivitiesFragment.newInstance(bundle))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        else if (id == android.R.id.home){
            // The toolbar's up arrow acts as back. Control then still falls through to the
            // superclass call.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the news fragment after each successful load. It does nothing when no
     * unread-message model arrived with the intent.
     */
    public void saveMaxId() {
        if (model != null) {
            SnapPreferences.getInstance().setMaxId(this, model.maxid);
        }
    }
}
