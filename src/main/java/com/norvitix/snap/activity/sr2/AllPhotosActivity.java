package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.StringUtils;

/**
 * Hosts AllPhotosFragment for one album. "previousPage" tells where it was opened from; the other
 * extras are those the callers put: "name" (title), "poiId" (snap POI id), "unverifiedPoi",
 * "sso_user_id", "isHomeCooking", "photos" (a complete list, no paging), and for deep links
 * "albumId" and "url".
 */
public class AllPhotosActivity extends OpenSnapSuperActivity implements AllPhotosFragment.AllPhotosinterface {

    public static final int FROM_PROFILE = 0;
    public static final int FROM_ENLARGE = 1;
    public static final int FROM_HOME_GROUPPHOTO = 2;
    public static final int FROM_DEEPLINK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.chevron_left);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(bundle.getString("name", ""));

        // After a restore the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            ArrayList<PhotoModel> photos = bundle.getParcelableArrayList("photos");
            AllPhotosFragment fragment = AllPhotosFragment.newInstance(
                    bundle.getInt("previousPage", FROM_PROFILE),
                    bundle.getInt("poiId"),
                    bundle.getString("sso_user_id"),
                    bundle.getInt("unverifiedPoi"),
                    bundle.getBoolean("isHomeCooking", false),
                    photos,
                    bundle.getString("albumId"),
                    bundle.getString("url"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.left_container, fragment, "AllPhotosFragment").commit();
        }
    }

    /**
     * The album bar under the toolbar takes the place of the toolbar's shadow line. With no title
     * given, the first photo's author names the album.
     */
    @Override
    public void removeActionBarLine(String username) {
        getSupportActionBar().setElevation(0);
        CharSequence title = getSupportActionBar().getTitle();
        if ((title == null || title.length() == 0) && !StringUtils.isEmpty(username)) {
            getSupportActionBar().setTitle(username + getString(R.string.enlarge_s_photo));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
