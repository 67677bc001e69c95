/*
 * Hosts SocialFeedFragment under a toolbar with an up arrow, and uses an optional non-empty
 * "title" extra as the action-bar title. The fragment is added only when savedInstanceState is
 * null, because on recreation the fragment manager restores the existing one.
 */
package com.norvitix.snap.activity.editorPick.feed;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

import unnamed.StringUtils;

public class SocialFeedActivty extends OpenSnapSuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_feed);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, SocialFeedFragment.newInstance())
                .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back. The item is still passed to super, and its return value
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
