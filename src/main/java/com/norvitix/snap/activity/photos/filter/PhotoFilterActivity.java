package com.norvitix.snap.activity.photos.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.File;
import java.util.UUID;

import unnamed.LocalDataManager;
import unnamed.UploadConfig;
import unnamed.UploadManager;

/**
 * The photo editor (PhotoFilterFragment) for one photo, "file_path" (a path or a content URI),
 * opened from a restaurant, profile, topic or search page with the restaurant as "poi". "Done"
 * bakes the edits into a JPEG, queues its upload at once (the details follow when the photo is
 * published) and opens the publish page (UploadPhotoActivity) for it.
 */
public class PhotoFilterActivity extends OpenSnapSuperActivity {
    private static final String TAG_FRAGMENT = "PhotoFilterFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        if (savedInstanceState == null) {
            String path = getIntent().getStringExtra("file_path");
            String source = path != null && path.startsWith("content:")
                    ? PhotoFilterFragment.PhotoSource.PHOTO_ALBUM.name() : PhotoFilterFragment.PhotoSource.CAMERA.name();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PhotoFilterFragment.newInstance(path, source), TAG_FRAGMENT)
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
        PhotoFilterFragment fragment = (PhotoFilterFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        if (fragment == null) {
            return;
        }
        String baked = fragment.bakeImage();
        if (baked == null) {
            Toast.makeText(this, R.string.upload_photo_failed_load, Toast.LENGTH_SHORT).show();
            return;
        }
        String taskId = UUID.randomUUID().toString().replace("-", "");
        UploadManager manager = UploadManager.getInstance(this, LocalDataManager.getInstance(this).getOpenHelper(), UploadConfig.getDefault());
        if (manager.getPhotoUploadDatabase().insertNewTask(taskId, new File(baked).getName())) {
            UploadManager.startUpload(getApplicationContext());
        }

        PoiModel poi = getIntent().getParcelableExtra("poi");
        Intent intent = new Intent(this, UploadPhotoActivity.class);
        intent.putExtra("image_path", baked);
        intent.putExtra("task_id", taskId);
        intent.putExtra("poi", poi);
        intent.putExtra("from_news_feed", getIntent().getBooleanExtra("from_news_feed", false));
        intent.putExtra("filter_name", fragment.getCurrentFilterName());
        intent.putExtra("sticker_names", fragment.getCurrentStickerNames());
        intent.putExtra("brightness", fragment.getCurrentBrightness());
        intent.putExtra("hasGeoTag", fragment.getHasGeoTag());
        startActivity(intent);
        finish();
    }
}
