package com.norvitix.snap.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivityV2;
import com.norvitix.snap.activity.photos.picker.PhotoPickerActivity;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.stubserver.StubServer;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiCallback;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.LocalDataManager;
import unnamed.SnapApiClient;
import unnamed.OpenSnapAuth;
import unnamed.PhotoPickerHelper;
import unnamed.UploadConfig;
import unnamed.UploadManager;
import unnamed.UploadState;

/** Uploading a photo (J12): pick, edit, tag the restaurant and dish, publish, and the upload queue. */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
        server.table("snap_legacy_tokens").put("token-amy", "amy");
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);
        // The living cities as the splash keeps them.
        final boolean[] saved = {false};
        SnapApiClient.getInstance().getLivingCities(app, new ApiCallback<LivingCitiesApiModel>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, LivingCitiesApiModel model) {
                CityListRepository.getInstance(app).save(new String(body), "c1");
                saved[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, LivingCitiesApiModel model) {
            }
        });
        for (int i = 0; i < 100 && !saved[0]; i++) {
            idle();
        }
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    /** The device's image store as the picker queries it: one photo. */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Map<String, Object> row = new java.util.HashMap<>();
            row.put(MediaStore.Images.Media._ID, 1L);
            row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
            row.put(MediaStore.MediaColumns.SIZE, photo.length());
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
            row.put(MediaStore.Images.Media.DATE_MODIFIED, photo.lastModified() / 1000);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void collect(View view, int id, List<View> into) {
        if (view.getId() == id && view.isShown()) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void takenPhotoIsPublishedWithItsRestaurantAndUploadedToTheServer() throws Exception {
        PoiModel poi = new PoiModel();
        poi.SnapPoiId = 2;
        poi.CityId = 1;
        poi.Name = "Kam's Roast Goose";

        // The restaurant page opens the picker for its restaurant.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPickerHelper.launchForPoi(page, poi);
        Intent pickerIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());

        // The gallery holds one photo; it is picked, then "done" goes to the editor.
        File photo = new File(app.getExternalFilesDir(null), "dinner.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.photo = photo;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < 100 && tiles.size() < 2; i++) {
            idle();
            tiles.clear();
            collect(picker.getWindow().getDecorView(), R.id.waterfull_photo_imageview, tiles);
        }
        assertEquals("the camera tile and the gallery's photo", 2, tiles.size());
        tiles.get(1).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_publish_photo);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoFilterActivityV2.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), UploadState.getInstance(app).getAlbums().get(0).path);
        assertEquals(poi.Name, UploadState.getInstance(app).getPoi().Name);

        // The editor: a filter, then done.
        PhotoFilterActivityV2 filter = Robolectric.buildActivity(PhotoFilterActivityV2.class, editor).setup().get();
        idle();
        shadowOf(filter).clickMenuItem(R.id.action_publish_photo);
        Intent publishIntent = shadowOf(filter).getNextStartedActivity();
        assertEquals(UploadPhotoActivityV2.class.getName(), publishIntent.getComponent().getClassName());

        // The publish page: dish name, then publish.
        UploadState.getInstance(app).getAlbums().get(0).dishName = "Roast Goose Rice";
        UploadPhotoActivityV2 publish = Robolectric.buildActivity(UploadPhotoActivityV2.class, publishIntent).setup().get();
        List<Integer> progress = new ArrayList<>();
        UploadManager manager = UploadManager.getInstance(app, LocalDataManager.getInstance(app).getOpenHelper(), UploadConfig.getDefault());
        manager.registerListener(intent -> progress.add(intent.getIntExtra("progress", -1)));
        shadowOf(publish).clickMenuItem(R.id.action_publish_photo);
        Intent upload = null;
        for (int i = 0; i < 300 && upload == null; i++) {
            idle();
            upload = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the upload service is started", upload);
        assertEquals("waiting", manager.getPhotoUploadDatabase().getUnfinishedTasks().get(0).status);
        String taskId = manager.getPhotoUploadDatabase().getUnfinishedTasks().get(0).taskId;

        // The upload service sends the queue to the server.
        Robolectric.buildIntentService(AzureStorageHelperService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("the finished task leaves the queue", manager.getPhotoUploadDatabase().getPhotoTask(taskId));
        assertNull(manager.getCurrentTask());
        assertTrue(progress.contains(101));
        Map<String, Object> uploads = server.table("snap_uploads");
        assertEquals(1, uploads.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) uploads.values().iterator().next();
        assertEquals(taskId, sent.get("taskId"));
        assertEquals(new File(unnamed.StorageConfig.appFolder, String.valueOf(sent.get("fileName"))).length(), ((byte[]) sent.get("blob")).length);
        @SuppressWarnings("unchecked")
        Map<String, Object> published = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(sent.get("photoId")));
        assertEquals("amy", published.get("author"));
        assertEquals(2, published.get("poiId"));
        assertEquals("Roast Goose Rice", published.get("dishName"));
    }
}
