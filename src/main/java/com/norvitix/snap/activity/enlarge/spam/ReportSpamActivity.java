/*
 * Hosts the report-spam screen: it sets up a white toolbar with a title and an up arrow and, on
 * first creation, puts a ReportSpamFragment built from the "photo" intent extra into the shared
 * container. It also receives the reason text typed in MoreReasonFragment and passes it on to that
 * fragment, found by its tag.
 */
package com.norvitix.snap.activity.enlarge.spam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PhotoModel;

public class ReportSpamActivity extends OpenSnapSuperActivity implements MoreReasonFragment.onFragmentInteraction {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.tb_common);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.standard_3_white));
        getSupportActionBar().setTitle(getString(R.string.enlarge_report_spam_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment, so a second replace here would
        // throw away its state; with no extras at all the container stays empty.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            PhotoModel photo = getIntent().getExtras().getParcelable("photo");
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_common_container, ReportSpamFragment.newInstance(photo), ReportSpamFragment.TAG).commit();
        }
    }

    @Override
    public void onFragmentMoreReasonInteraction(String reason) {
        // Uses the same tag the fragment was added under, so if no such fragment is present the
        // reason is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ReportSpamFragment.TAG);
        if (fragment != null && fragment instanceof ReportSpamFragment) {
            ((ReportSpamFragment) fragment).setReason(reason);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves the same as the back button.
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
