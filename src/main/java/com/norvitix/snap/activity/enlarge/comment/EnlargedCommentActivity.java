/*
 * Hosts an EnlargedCommentFragment for the photo whose id arrives in the launching intent, under a
 * toolbar titled with the comment string; the toolbar's up arrow closes the activity.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class EnlargedCommentActivity extends OpenSnapSuperActivity implements EnlargedCommentFragment.OnFragmentInteractionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr2_activity_enlarged_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.comment);

        // The intent must carry extras, or getExtras() returns null and this line throws. A
        // missing SnapPhotoId key yields null.
        String snapPhotoId = getIntent().getExtras().getString("SnapPhotoId");

        EnlargedCommentFragment enlargedCommentFragment = EnlargedCommentFragment.newInstance(snapPhotoId);
        // After recreation, the fragment manager restores the fragment that was added before, so a
        // new one is added only on a fresh start. In that case the instance built above is
        // discarded.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, enlargedCommentFragment, EnlargedCommentFragment.TAG).commit();
        }
    }

    @Override
    public void onFragmentCommentAddInteraction() {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
