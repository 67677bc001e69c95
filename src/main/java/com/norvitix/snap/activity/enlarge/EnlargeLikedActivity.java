/*
 * Shows the users who liked one photo: it reads snapPhotoId and likeCount from the intent extras,
 * titles the toolbar with the count, and adds an EnlargeLikedContentFragment for that id to the
 * left container. The fragment is added only on a first creation, because after recreation the
 * fragment manager restores the one already added; without extras the activity finishes.
 */
package com.norvitix.snap.activity.enlarge;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class EnlargeLikedActivity extends OpenSnapSuperActivity {

    private EnlargeLikedContentFragment mEnlargeLikedContentFragment;

    private String snapPhotoId = "";
    private String likeCount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            snapPhotoId = bundle.getString("snapPhotoId");
            likeCount = bundle.getString("likeCount");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(!likeCount.isEmpty()) {
                getSupportActionBar().setTitle(likeCount + " users like this photo");
            }

            // An empty id adds no fragment, leaving the container blank.
            if(!snapPhotoId.isEmpty() && savedInstanceState == null) {
                mEnlargeLikedContentFragment = EnlargeLikedContentFragment.newInstance(snapPhotoId);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.left_container, mEnlargeLikedContentFragment, EnlargeLikedContentFragment.TAG).commit();
            }
        } else {
            // should not go here, there must be bundle while intent to this class
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow behaves like Back.
            onBackPressed();
            return false;
        }

        return super.onOptionsItemSelected(item);
    }
}
