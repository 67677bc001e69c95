/*
 * Sets up a toolbar with an Up button and adds the find-user fragment to the content area.
 * Activity results go to SocialHelper only while a hosted fragment has switched the matching flag
 * on. FindUserFacebookFragment turns the general flag on when its view is created and off when
 * that view is destroyed.
 */
package com.norvitix.snap.activity.finduser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.login.SocialHelper;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

/**
 * Hosts the find user fragment and forwards social login results to SocialHelper
 */
public class FindUserActivity extends OpenSnapSuperActivity {
    private FindUserFragment findUserFragment;

    /**
     * Both flags start off, so results that arrive before a fragment enables them are not
     * forwarded.
     */
    protected boolean enableSocialCallback = false;
    protected boolean enableSocialWeiboCallback = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);

        findUserFragment = FindUserFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.content, findUserFragment, "FindUserFragment").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like Back. The call still falls through to the superclass and returns
                // its result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setEnableSocialCallback(boolean enable) {
        enableSocialCallback = enable;
    }

    public void setEnableSocialWeiboCallback(boolean enable) {
        enableSocialWeiboCallback = enable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent, so with both flags on, a single result is handed to both
        // SocialHelper methods.
        if (enableSocialCallback) {
            SocialHelper.onActivityResultForSocial(this, requestCode, resultCode, data);
        }
        if (enableSocialWeiboCallback) {
            SocialHelper.onActivityResultForWeiboSocial(this, requestCode, resultCode, data);
        }
    }
}
