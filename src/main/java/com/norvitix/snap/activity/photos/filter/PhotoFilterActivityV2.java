package com.norvitix.snap.activity.photos.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

import java.util.ArrayList;

import unnamed.UploadState;

/**
 * The photo editor (PhotoFilterFragmentV2) for the picked photo at "Index" of UploadState's
 * albums: filters, brightness, crop and stickers. "Done" bakes the edits into a new JPEG that the
 * album then points at. Opened from the picker, it goes on to the publish page
 * (UploadPhotoActivityV2); opened for a result from the publish page, it goes back there.
 */
public class PhotoFilterActivityV2 extends OpenSnapSuperActivity {
    private static final String TAG_FRAGMENT = "PhotoFilterFragmentV2";

    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        mIndex = getIntent().getIntExtra("Index", 0);
        ArrayList<PhotoAlbum> albums = UploadState.getInstance(this).getAlbums();
        if (albums == null || mIndex < 0 || mIndex >= albums.size()) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PhotoFilterFragmentV2.newInstance(albums.get(mIndex).path, mIndex), TAG_FRAGMENT)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload_photo, menu);
        menu.findItem(R.id.action_publish_photo).setTitle(R.string.done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish_photo) {
            onDone();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onDone() {
        PhotoFilterFragmentV2 fragment = (PhotoFilterFragmentV2) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            return;
        }
        fragment.saveChange();
        String baked = fragment.bakeImage();
        if (baked == null) {
            Toast.makeText(this, R.string.upload_photo_failed_load, Toast.LENGTH_SHORT).show();
            return;
        }
        PhotoAlbum album = UploadState.getInstance(this).getAlbums().get(mIndex);
        album.path = baked;
        album.tempSavePath = baked;
        album.isEdited = true;
        album.applyFilterType = album.tempFilterType;
        album.applyBrightness = album.tempBrightness;
        album.applyBrightnessSeekbarValue = album.tempBrightnessSeekbarValue;
        album.applySticker = album.tempSticker;
        album.applyMatrix = album.tempmMatrix;
        album.applyLastPosData1 = album.tempLastPosData1;
        album.applyLastPosData2 = album.tempLastPosData2;
        album.applyLastPosData3 = album.tempLastPosData3;

        if (getCallingActivity() != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("Index", mIndex));
        } else {
            Intent intent = new Intent(this, UploadPhotoActivityV2.class);
            intent.putExtra("poi", UploadState.getInstance(this).getPoi());
            intent.putExtra("filter_name", fragment.getCurrentFilterName());
            intent.putExtra("sticker_names", fragment.getCurrentStickerNames());
            intent.putExtra("brightness", fragment.getCurrentBrightness());
            intent.putExtra("hasGeoTag", fragment.getHasGeoTag());
            startActivity(intent);
        }
        finish();
    }
}
