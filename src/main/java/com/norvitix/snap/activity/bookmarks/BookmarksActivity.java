package com.norvitix.snap.activity.bookmarks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.nearby.PoiLocationActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import unnamed.StorageConfig;

/**
 * Hosts BookmarksFragment (tabs of bookmarked restaurants, topics, offers and photos). The toolbar
 * offers edit mode (select and remove bookmarks of the current tab) and, on the restaurant and
 * offer tabs once they hold POIs, a map item. The editor's pick list of the topic tab is added over
 * the tabs in the same container.
 */
public class BookmarksActivity extends OpenSnapSuperActivity implements
        BookmarksRestaurantFragment.OnFragmentInteractionListener, BookmarksTopicFragment.OnFragmentInteractionListener,
        BookmarksOfferFragment.OnFragmentInteractionListener, BookmarksPhotoFragment.OnFragmentInteractionListener {

    /** Set by a tab once an item is checked in edit mode. */
    public boolean isEditModeEnabled = false;
    /** True while the editor's pick list is shown over the tabs. */
    public boolean isEditorPickListing = false;

    private BookmarksFragment mBookmarksFragment;
    private boolean mMapVisible = false;
    private boolean mEditMode = false;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mTitle = getIntent().getStringExtra("name");
        if (mTitle != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
        if (savedInstanceState == null) {
            mBookmarksFragment = new BookmarksFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mBookmarksFragment, BookmarksFragment.TAG)
                    .commit();
        } else {
            mBookmarksFragment = (BookmarksFragment) getSupportFragmentManager().findFragmentByTag(BookmarksFragment.TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
        boolean tabsShown = !isEditorPickListing;
        menu.findItem(R.id.action_map).setVisible(tabsShown && mMapVisible && !mEditMode);
        menu.findItem(R.id.action_edit).setVisible(tabsShown && !mEditMode);
        menu.findItem(R.id.action_delete).setVisible(tabsShown && mEditMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_edit) {
            toggleEditMode();
            return true;
        } else if (id == R.id.action_delete) {
            if (mBookmarksFragment != null) {
                mBookmarksFragment.removeSelectedItem();
            }
            toggleEditMode();
            return true;
        } else if (id == R.id.action_map && mBookmarksFragment != null) {
            // The map of the current tab's places: the restaurants, or the offers' restaurants.
            ArrayList<PoiModel> pois = mBookmarksFragment.getPoisFromRestaurantFragment();
            StorageConfig.ListSource source = StorageConfig.ListSource.BOOKMARK;
            if (pois == null) {
                pois = mBookmarksFragment.getPoisFromOfferFragment();
                source = StorageConfig.ListSource.BOOKMARK_OFFER;
            }
            if (pois != null && pois.size() > 0) {
                Intent intent = new Intent(this, PoiLocationActivity.class);
                intent.putExtra("data", pois);
                intent.putExtra("title", mTitle);
                intent.putExtra("poi_source", source.name());
                intent.putExtra("bookmarked_only", true);
                intent.putExtra("selectedCountryId_forMyBookmarkOffer", mBookmarksFragment.getBookmarkOfferCountryId());
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, then the editor's pick list, then the screen.
        if (mEditMode && !isEditorPickListing) {
            toggleEditMode();
            return;
        }
        super.onBackPressed();
        updateToolBar();
    }

    private void toggleEditMode() {
        if (mBookmarksFragment == null) {
            return;
        }
        mBookmarksFragment.updateToEditMode();
        mEditMode = !mEditMode;
        isEditModeEnabled = false;
        if (!mEditMode && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
        updateToolBar();
    }

    /** Rebuilds the toolbar's items for the current tab and mode. */
    public void updateToolBar() {
        supportInvalidateOptionsMenu();
    }

    /** Shows the map item when the current tab holds POIs. */
    public void setMapMenuItemVisibility(boolean visible) {
        mMapVisible = visible;
        updateToolBar();
    }

    // The tabs report removals (and bookmarks added elsewhere) here; their counts follow.
    @Override
    public void onRestaurantItemUpdated(int count, boolean isRemoved) {
        if (mBookmarksFragment != null) {
            mBookmarksFragment.updateRestaurantCount(count, isRemoved);
        }
    }

    @Override
    public void onTopicItemUpdated(int unreadCount, boolean isDecrease) {
        if (mBookmarksFragment != null) {
            mBookmarksFragment.updateTopicCount(unreadCount, isDecrease);
        }
    }

    @Override
    public void onOfferItemUpdated(int count, boolean isNotBookmarked) {
        if (mBookmarksFragment != null) {
            mBookmarksFragment.updateOfferCount(count, isNotBookmarked);
        }
    }

    @Override
    public void onDishItemUpdated(int count, boolean isRemoved) {
        if (mBookmarksFragment != null) {
            mBookmarksFragment.updateDishCount(count, isRemoved);
        }
    }

    @Override
    public void onBookmarkedPoisRequestFinished(boolean isSuccess) {
        if (mBookmarksFragment != null && mBookmarksFragment.getViewPagerPosition() == BookmarksFragment.POI_INDEX) {
            setMapMenuItemVisibility(isSuccess);
        }
    }

    @Override
    public void onBookmarkedOffersRequestFinished() {
        if (mBookmarksFragment != null && mBookmarksFragment.getViewPagerPosition() == BookmarksFragment.OFFER_INDEX) {
            setMapMenuItemVisibility(true);
        }
    }
}
