/*
 * Runs the photo publishing flow end to end under Robolectric against a StubServer started for
 * each test, whose address reaches the app through the snap.serverUrl system property. setUp
 * registers a user with a legacy token and stores the living cities the way the splash does.
 * pickAndEdit walks the picker, the filter editor and the publish page; publish waits for the
 * upload service Intent, and uploaded runs that service by hand and reads what reached the
 * server's tables. Network answers, AsyncTasks and main-looper posts all finish later, so every
 * wait goes through idle or idleUntil, which pump the main looper and sleep. pickAndEdit sets
 * pageController, which the rotation test reads.
 */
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
import android.database.sqlite.SQLiteDatabase;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.activities.ActivitiesActivity;
import com.norvitix.snap.activity.activities.ActivitiesPhotoStatusFragment;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.home.following.HomePhotoStatusListItemV2;
import com.norvitix.snap.activity.home.following.SnapNewsFeedPhotoListItemV2;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.photos.filter.PhotoFilterActivityV2;
import com.norvitix.snap.activity.photos.picker.PhotoPickerActivity;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingFragment;
import com.norvitix.snap.activity.profile.homeCooking.ProfileHomeCookingListItem;
import com.norvitix.snap.activity.profile.selfie.ProfileSelfieFragment;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.widget.SlidingTab.SlidingTabLayout;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.StubServer;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ApiCallback;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.FreeTextTagDao;
import unnamed.ListItem;
import unnamed.LocalDataManager;
import unnamed.MultiTypeListAdapter;
import unnamed.PhotoTask;
import unnamed.SnapApiClient;
import unnamed.OpenSnapAuth;
import unnamed.PhotoPickerHelper;
import unnamed.UploadConfig;
import unnamed.UploadManager;
import unnamed.UploadState;
import unnamed.UserPrefs;

/**
 * Uploading a photo: pick it, put a filter and a sticker on it, tag restaurant, dish, caption
 * and sharing, publish; the upload queue sends it to the server and the news feed shows the queue;
 * the published photo shows in Home's Latest tab and the profile's albums.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp and closed in tearDown, so each test starts with only the user and data
     * that setUp and the test itself add.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Cleared again in tearDown, so a later test does not keep pointing at a closed server.
        System.setProperty("snap.serverUrl", server.baseUrl());
        SnapApi.addUser(server, "amy", "secret", "HK");
        // Maps the token to the user in the server's token table, the same token handed to the app
        // on the next line, so the app's requests resolve to that user.
        server.table("snap_legacy_tokens").put("token-amy", "amy");
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        // saveAuth persists the token and the guest flag set just above, so it has to come after
        // both setters.
        OpenSnapAuth.saveAuth(app);
        // The living cities as the splash keeps them.
        final boolean[] saved = {false};
        SnapApiClient.getInstance().getLivingCities(app, new ApiCallback<LivingCitiesApiModel>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, LivingCitiesApiModel model) {
                // The raw response body is stored rather than the parsed model.
                CityListRepository.getInstance(app).save(new String(body), "c1");
                saved[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, LivingCitiesApiModel model) {
            }
        });
        // Waits at most 100 idle rounds, each about half a second, so roughly 50 seconds; unlike
        // idleUntil this does not fail if the callback never comes.
        for (int i = 0; i < 100 && !saved[0]; i++) {
            idle();
        }
        // Makes city 1 the living city once the city list is stored.
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    /** The device's image store as the picker queries it: one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by each test before setupContentProvider; query reads it on every call, so it must
         * be non-null whenever the picker queries.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The caller's projection becomes the cursor's columns, so it must not be null; its
            // length also sizes the row below.
            MatrixCursor cursor = new MatrixCursor(projection);
            Map<String, Object> row = new java.util.HashMap<>();
            row.put(MediaStore.Images.Media._ID, 1L);
            row.put(MediaStore.Images.Media.BUCKET_ID, "camera");
            row.put(MediaStore.MediaColumns.SIZE, photo.length());
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
            // DATE_MODIFIED is in seconds while lastModified() gives milliseconds, so for example
            // 5,500 ms becomes 5.
            row.put(MediaStore.Images.Media.DATE_MODIFIED, photo.lastModified() / 1000);
            Object[] values = new Object[projection.length];
            // Each requested column is filled from row in the caller's order, and a column not in
            // row gets null; selection, args and sort are ignored, so there is always exactly one
            // row.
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

    /**
     * Returns the first shown view with the id in a depth-first walk that visits a parent before
     * its children, and fails the test when none is shown.
     */
    private static View find(View view, int id) {
        List<View> found = new ArrayList<>();
        collect(view, id, found);
        assertTrue("no view " + id, !found.isEmpty());
        return found.get(0);
    }

    private static void collect(View view, int id, List<View> into) {
        // isShown is true only if this view and all its ancestors are visible and it is attached
        // to a window, so matching views on hidden panels are passed over.
        if (view.getId() == id && view.isShown()) {
            into.add(view);
        }
        // The condition checks instanceof before casting, so for a leaf view the loop body never
        // runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, into);
        }
    }

    /**
     * Fifty rounds of running the main looper's due tasks and sleeping 10 ms, about half a second,
     * give background threads time to post results that the next round then runs.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked before each idle round, for up to 300 rounds (about 150 seconds), then
        // asserted once more, so a condition that is never met fails with "timed out" instead of
        // hanging.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The publish page that pickAndEdit opened last. */
    private ActivityController<UploadPhotoActivityV2> pageController;

    private UploadManager manager() {
        // Looked up through getInstance on each call rather than cached in a field.
        return UploadManager.getInstance(app, LocalDataManager.getInstance(app).getOpenHelper(), UploadConfig.getDefault());
    }

    /**
     * The picker as the page opens it: the gallery's photo is picked, then the editor puts the
     * Contrast filter and a sticker on it; returns the publish page that "done" opens.
     */
    private UploadPhotoActivityV2 pickAndEdit(Intent pickerIntent) throws Exception {
        // The caller passes whatever Intent the previous screen started; this fails early if that
        // was not the picker.
        assertEquals(PhotoPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        File photo = new File(app.getExternalFilesDir(null), "dinner.jpg");
        // A 400 by 300 bitmap of one colour is written as a JPEG at quality 90, so the gallery can
        // report a real file's path and length.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.photo = photo;
        // The provider is registered under the media store authority and the read permission
        // granted before the picker is built, so the picker's first query reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        List<View> tiles = new ArrayList<>();
        // The list is rebuilt on every poll; two tiles are expected because the first is the
        // camera tile, so index 1 below is the gallery photo.
        idleUntil(() -> {
            tiles.clear();
            collect(picker.getWindow().getDecorView(), R.id.waterfull_photo_imageview, tiles);
            return tiles.size() == 2;
        }); // the camera tile and the gallery's photo
        tiles.get(1).performClick();
        // The publish menu item acts as the picker's done; the picked photo then appears as the
        // first album in UploadState.
        shadowOf(picker).clickMenuItem(R.id.action_publish_photo);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), UploadState.getInstance(app).getAlbums().get(0).path);

        PhotoFilterActivityV2 filter = Robolectric.buildActivity(PhotoFilterActivityV2.class, editor).setup().get();
        // Each click below is followed by idle so the editor's panel switch and list filling run
        // before the next lookup.
        idle();
        View root = filter.getWindow().getDecorView();
        find(root, R.id.smiley_editor_page_bottom_item_filters).performClick();
        idle();
        List<View> filters = new ArrayList<>();
        collect(root, R.id.photo_filter_list_item_title, filters);
        String contrast = app.getString(R.string.smiley_editor_page_filter_icon_contrast);
        // Filters are matched by their shown title and the click goes to the title's parent row;
        // if no title matches, nothing is clicked and the filter_name check below fails.
        for (View title : filters) {
            if (contrast.contentEquals(((TextView) title).getText())) {
                ((View) title.getParent()).performClick();
            }
        }
        idle();
        find(root, R.id.smiley_editor_page_bottom_item_stickers).performClick();
        idle();
        // Clicks the first shown sticker; find fails the test if the sticker panel shows none.
        find(root, R.id.photo_sticker_list_item_image).performClick();
        idle();
        shadowOf(filter).clickMenuItem(R.id.action_publish_photo);
        Intent publish = shadowOf(filter).getNextStartedActivity();
        assertEquals(UploadPhotoActivityV2.class.getName(), publish.getComponent().getClassName());
        // The Intent must carry the applied filter's title and exactly one sticker name, matching
        // the one filter and one sticker applied above.
        assertEquals(contrast, publish.getStringExtra("filter_name"));
        assertEquals(1, publish.getStringArrayListExtra("sticker_names").size());
        PhotoAlbum album = UploadState.getInstance(app).getAlbums().get(0);
        assertTrue(album.isEdited);
        // After editing, the first album's path must differ from the picked file's path.
        assertTrue("the edits are baked into a new photo", !photo.getAbsolutePath().equals(album.path));
        // The controller is stored before returning so that this page can later be recreated.
        pageController = Robolectric.buildActivity(UploadPhotoActivityV2.class, publish).setup();
        return pageController.get();
    }

    /** Publish; returns the upload service's intent once the photo is in the queue. */
    private Intent publish(UploadPhotoActivityV2 page) throws Exception {
        // Services started by the app are recorded on the application's shadow, so the upload
        // Intent is read there and not from the page.
        shadowOf(page).clickMenuItem(R.id.action_publish_photo);
        Intent[] upload = {null};
        // The short-circuit keeps the first Intent found: once upload[0] is set,
        // getNextStartedService is not called again, so no later Intent is consumed.
        idleUntil(() -> upload[0] != null || (upload[0] = shadowOf(app).getNextStartedService()) != null);
        return upload[0];
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> uploaded(Intent upload, String taskId) {
        // Robolectric does not run the IntentService by itself; building it and calling
        // handleIntent runs the upload on this thread, and the main looper is then drained of what
        // it posted.
        Robolectric.buildIntentService(AzureStorageHelperService.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The task's absence from the upload database afterwards is how the test sees the upload
        // finished.
        assertNull("the finished task leaves the queue", manager().getPhotoUploadDatabase().getPhotoTask(taskId));
        Map<String, Object> sent = null;
        // Scans every upload record for this task id; if none matches, sent stays null and the
        // length check below throws a NullPointerException.
        for (Object o : server.table("snap_uploads").values()) {
            if (taskId.equals(((Map<String, Object>) o).get("taskId"))) {
                sent = (Map<String, Object>) o;
            }
        }
        // The bytes received must equal the length of the file named by fileName in the app
        // folder, so the whole file was sent.
        assertEquals(new File(unnamed.StorageConfig.appFolder, String.valueOf(sent.get("fileName"))).length(), ((byte[]) sent.get("blob")).length);
        return sent;
    }

    /** The upload page of a photo taken from Kam's Roast Goose's page (which calls launchForPoi), picked and edited. */
    private UploadPhotoActivityV2 fromKamsPage() throws Exception {
        // The restaurant model has id 2 in city 1; the tests built on this page later expect poiId
        // 2 on the server.
        PoiModel poi = new PoiModel();
        poi.SnapPoiId = 2;
        poi.CityId = 1;
        poi.Name = "Kam's Roast Goose";
        // A bare Activity serves as the caller; its shadow records the picker Intent that
        // launchForPoi starts.
        Activity sr2 = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPickerHelper.launchForPoi(sr2, poi);
        UploadPhotoActivityV2 page = pickAndEdit(shadowOf(sr2).getNextStartedActivity());
        return page;
    }

    /** Finds the one restaurant of a name in the open chooser and picks it. */
    private static void pickRestaurant(View root, String name) throws InterruptedException {
        ((TextView) find(root, R.id.choose_restaurant_page_edit_text_search)).setText(name);
        // Typing filters the chooser; the wait needs exactly one name row, so a name matching
        // several restaurants or none times out.
        idleUntil(() -> {
            List<View> rows = new ArrayList<>();
            collect(root, R.id.choose_restaurant_list_item_text_view_name, rows);
            return rows.size() == 1;
        });
        ((View) find(root, R.id.choose_restaurant_list_item_text_view_name).getParent()).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void photoFromARestaurantPageIsEditedTaggedPublishedAndUploaded() throws Exception {
        UploadPhotoActivityV2 page = fromKamsPage();
        View root = page.getWindow().getDecorView();
        assertEquals("Kam's Roast Goose", ((TextView) find(root, R.id.restaurant_name_textView)).getText().toString());

        // Dish name, caption and sharing to Twitter.
        find(root, R.id.dish_content_layout).performClick();
        idle();
        ((TextView) find(root, R.id.dishNameFormEditText)).setText("Roast Goose Rice");
        // Back closes the dish editor and returns to the page, whose summary text view must then
        // show the typed name.
        page.onBackPressed();
        idle();
        assertEquals("Roast Goose Rice", ((TextView) find(root, R.id.dish_name_form_textView)).getText().toString());
        find(root, R.id.caption_layout).performClick();
        idle();
        ((TextView) find(root, R.id.captionEditText)).setText("Crispy skin");
        page.onBackPressed();
        idle();
        assertEquals("Crispy skin", ((TextView) find(root, R.id.caption_text_view)).getText().toString());
        // One tap turns this account's sharing on; the upload's details later list exactly this
        // account.
        find(root, R.id.twitter_profile_sns_sharing_toggle_onoff).performClick();

        Intent upload = publish(page);
        // Read right after publish returns, while the task is still unfinished; get(0) expects it
        // to be the only unfinished task.
        PhotoTask task = manager().getPhotoUploadDatabase().getUnfinishedTasks().get(0);
        assertEquals("waiting", task.status);

        // The news feed that publishing returns to shows the photo in the queue, then the photo.
        // The page goes there once its publishing task has ended, after the upload has started.
        Intent[] back = {null};
        // The same short-circuit as in publish keeps the first started activity, which must be the
        // main screen.
        idleUntil(() -> back[0] != null || (back[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(OpenSnapMainActivity.class.getName(), back[0].getComponent().getClassName());
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class, back[0]).setup().get();
        MultiTypeListAdapter feed = (MultiTypeListAdapter) ((RecyclerView) main.findViewById(R.id.waterfullView)).getAdapter();
        // The queued task shows as the feed's first item before the upload runs, since uploaded is
        // only called further down.
        idleUntil(() -> feed.getDataCount() > 0 && feed.get(0) instanceof HomePhotoStatusListItemV2);
        assertEquals(task.taskId, ((HomePhotoStatusListItemV2) feed.get(0)).mPhotoTask.taskId);
        // The feed's first answers (its load-more footer goes) are in before the upload ends, as
        // on a phone: their parsing on the AsyncTask queue is waited for too.
        idleUntil(() -> feed.getItemCount() == feed.getDataCount());
        // Each of three rounds posts a task to AsyncTask's serial executor and waits for it; that
        // executor runs tasks in order, so the countdown means every parse queued before it has
        // finished, and idle then delivers their results.
        for (int i = 0; i < 3; i++) {
            CountDownLatch parsed = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(parsed::countDown);
            // Fails if the queue has not drained within 15 seconds.
            assertTrue(parsed.await(15, TimeUnit.SECONDS));
            idle();
        }
        // So does the notifications' photo-status tab.
        ActivitiesActivity activities = Robolectric.buildActivity(ActivitiesActivity.class,
                new Intent(app, ActivitiesActivity.class).putExtra("go_to_uploading", true)).setup().get();
        // The tab fragments are scanned and the last ActivitiesPhotoStatusFragment kept; if there
        // is none, statusTab stays null and the next line throws.
        Fragment statusTab = null;
        for (Fragment tab : activities.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            statusTab = tab instanceof ActivitiesPhotoStatusFragment ? tab : statusTab;
        }
        MultiTypeListAdapter status = (MultiTypeListAdapter) ((RecyclerView) statusTab.getView().findViewById(R.id.listView)).getAdapter();
        idleUntil(() -> status.getDataCount() > 0 && status.get(0) instanceof HomePhotoStatusListItemV2);
        assertEquals(task.taskId, ((HomePhotoStatusListItemV2) status.get(0)).mPhotoTask.taskId);

        // The upload runs only now, after both the feed and the status tab have shown the queued
        // task.
        Map<String, Object> sent = uploaded(upload, task.taskId);
        // The photo record is keyed by the upload's photo id as a String.
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(sent.get("photoId")));
        assertEquals("amy", photo.get("author"));
        assertEquals(2, photo.get("poiId"));
        assertEquals("Roast Goose Rice", photo.get("dishName"));
        assertEquals("Crispy skin", photo.get("caption"));
        assertEquals(List.of("twitter"), ((Map<String, Object>) sent.get("details")).get("shareAccounts"));
        // Once uploaded, the feed's first item changes from the queue status to the published
        // photo carrying its dish name.
        idleUntil(() -> feed.getDataCount() > 0 && feed.get(0) instanceof SnapNewsFeedPhotoListItemV2
                && "Roast Goose Rice".equals(((SnapNewsFeedPhotoListItemV2) feed.get(0)).model.DishName));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void installUpdatedFromADatabaseBeforeTheUploadQueuePublishes() throws Exception {
        // The app's database as version 9 of the app left it, and the updated app started anew.
        File file = app.getDatabasePath("LocalData.db");
        // The parent folder must exist before openOrCreateDatabase can create the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the FreeTextTagDao table is created and the version is set to 9; the app's open
        // helper compares this stored version with its own when it opens the file.
        old.execSQL(FreeTextTagDao.CREATE_TABLE_SQL);
        old.setVersion(9);
        old.close();
        // Clears LocalDataManager's static instance field by reflection, so the next getInstance
        // builds a new manager that opens the file written here instead of reusing one already
        // open.
        Field opened = LocalDataManager.class.getDeclaredField("instance");
        opened.setAccessible(true);
        opened.set(null, null);

        // The whole pick, edit, publish and upload path then runs on that database.
        String photoId = published(fromKamsPage());
        assertEquals(2, ((Map<String, Object>) server.table("snap_photos").get(photoId)).get("poiId"));
    }

    @Test
    public void photoWithNoRestaurantIsHeldUntilOneIsChosen() throws Exception {
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        // The main screen's camera button starts the picker with no restaurant attached.
        main.findViewById(R.id.main_camera_button).performClick();
        UploadPhotoActivityV2 page = pickAndEdit(shadowOf(main).getNextStartedActivity());
        View root = page.getWindow().getDecorView();

        // Without a restaurant, publishing shows the warning icon and starts no service; the null
        // next-service check shows nothing was queued.
        shadowOf(page).clickMenuItem(R.id.action_publish_photo);
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.choose_restaurant_warning_sign_imageView).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());

        // The restaurant is found by name in the chooser.
        find(root, R.id.choose_restaurant_layout).performClick();
        idle();
        // The lower-case search still finds exactly one restaurant.
        pickRestaurant(root, "lin heung");
        assertEquals("Lin Heung Tea House", ((TextView) find(root, R.id.restaurant_name_textView)).getText().toString());

        @SuppressWarnings("unchecked")
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(published(page));
        // The chosen restaurant is poi 1.
        assertEquals(1, photo.get("poiId"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void campaignOfTheCityIsOfferedAndItsTagReachesTheCaptionAndThePhotosTags() throws Exception {
        UploadPhotoActivityV2 page = fromKamsPage();
        View root = page.getWindow().getDecorView();

        // The living city's campaigns are offered (Taipei's are not); the user picks the second.
        List<View> tags = new ArrayList<>();
        // Polls until any campaign tag is shown, then requires exactly two of them.
        idleUntil(() -> {
            tags.clear();
            collect(root, R.id.campaignTextView, tags);
            return !tags.isEmpty();
        });
        assertEquals(2, tags.size());
        assertEquals("EggTartFest", ((TextView) tags.get(1)).getText().toString());
        // Tapping the second tag picks it as the photo's campaign.
        tags.get(1).performClick();

        // The caption has no #tags of the user's: the campaign's is sent as the photo's one tag.
        Map<String, Object> sent = uploaded(publish(page), manager().getPhotoUploadDatabase().getUnfinishedTasks().get(0).taskId);
        assertEquals(List.of("EggTartFest"), ((Map<String, Object>) sent.get("details")).get("freeTextTags"));
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(sent.get("photoId")));
        // No caption was typed, so the stored caption is just two spaces followed by the
        // campaign's hashtag.
        assertEquals("  #EggTartFest", photo.get("caption"));
    }


    /** A photo picked before the picker is recreated (as on rotation) stays picked: "done" takes it to the editor. */
    @Test
    public void pickedPhotoStaysPickedWhenThePickerIsRecreated() throws Exception {
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        main.findViewById(R.id.main_camera_button).performClick();
        // Unlike in pickAndEdit the bitmap is left uncoloured; only a readable file is needed.
        File photo = new File(app.getExternalFilesDir(null), "dinner.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.photo = photo;
        // The gallery is registered and the permission granted before the picker is built, as in
        // pickAndEdit.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        List<View> tiles = new ArrayList<>();
        // The supplier calls picker.get() on each run, so after recreate it inspects the new
        // activity and not the destroyed one.
        BooleanSupplier shown = () -> {
            tiles.clear();
            collect(picker.get().getWindow().getDecorView(), R.id.waterfull_photo_imageview, tiles);
            return tiles.size() == 2;
        };
        idleUntil(shown);
        // The photo is picked before the recreate and not picked again afterwards.
        tiles.get(1).performClick();

        picker.recreate();
        idleUntil(shown);
        shadowOf(picker.get()).clickMenuItem(R.id.action_publish_photo);
        Intent editor;
        // Started activities are drained one by one until the editor is found or none are left; a
        // null ends the loop and fails the assertNotNull.
        do { // past the main screen's coachmarks
            editor = shadowOf(picker.get()).getNextStartedActivity();
        } while (editor != null && !PhotoFilterActivityV2.class.getName().equals(editor.getComponent().getClassName()));
        assertNotNull("done opens the editor", editor);
        assertEquals(photo.getAbsolutePath(), UploadState.getInstance(app).getAlbums().get(0).path);
    }

    /** The main screen as the splash opens it for amy, whose ids the login keeps. */
    private OpenSnapMainActivity mainOfAmy() {
        // Copies the user's ids from the server's record into UserPrefs before the main screen is
        // built, so the screen starts with them in place.
        Map<String, Object> amy = SnapApi.user(server, "amy");
        UserPrefs.setSsoUserId((String) amy.get("ssoUserId"));
        UserPrefs.setUserId(String.valueOf(amy.get("snapUserId")));
        UserPrefs.setName("amy");
        return Robolectric.buildActivity(OpenSnapMainActivity.class, new Intent(app, OpenSnapMainActivity.class)).setup().get();
    }

    /** The upload page of a photo taken with the main screen's camera button, picked and edited, its restaurant chooser open. */
    private UploadPhotoActivityV2 chooserFromCamera(OpenSnapMainActivity main) throws Exception {
        main.findViewById(R.id.main_camera_button).performClick();
        UploadPhotoActivityV2 page = pickAndEdit(shadowOf(main).getNextStartedActivity());
        // Opens the restaurant chooser and idles, so callers find its views already shown.
        find(page.getWindow().getDecorView(), R.id.choose_restaurant_layout).performClick();
        idle();
        return page;
    }

    /** Publishes the page's photo and runs its upload; returns the photo's id on the server. */
    private String published(UploadPhotoActivityV2 page) throws Exception {
        Intent upload = publish(page);
        // get(0) takes the first unfinished task, so the newly published photo is expected to be
        // the only one queued.
        return String.valueOf(uploaded(upload, manager().getPhotoUploadDatabase().getUnfinishedTasks().get(0).taskId).get("photoId"));
    }

    /** The ids of the photos a list shows, once it shows the photo of id. */
    private static List<String> shown(RecyclerView list, String id) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        idleUntil(() -> {
            // Each poll first advances the main looper's clock by 16 ms so that delayed posts due
            // in that time run; ids is rebuilt from scratch each time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ids.clear();
            MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                ListItem item = adapter.get(i);
                // Items of any other type give null and are skipped; both photo item types carry a
                // PhotoModel.
                PhotoModel photo = item instanceof SnapPhotoListItem ? ((SnapPhotoListItem) item).model
                        : item instanceof ProfileHomeCookingListItem ? ((ProfileHomeCookingListItem) item).model : null;
                if (photo != null) {
                    ids.add(photo.SnapPhotoId);
                }
            }
            // The wait ends once the id appears; the returned list keeps every photo id in adapter
            // order, so callers can assert positions.
            return ids.contains(id);
        });
        return ids;
    }

    /** Taps the profile's album tab at position; returns its list once it shows the photo of id, and checks the tab's count. */
    private List<String> albumTab(ProfileActivity profile, int position, Class<? extends Fragment> tab, String id, String count) throws Exception {
        SlidingTabLayout tabs = profile.findViewById(R.id.stl_cm_tab);
        // The tab is tapped by its title text, read from the title view at that position.
        SnapServerRule.tap(tabs, ((TextView) tabs.findViewById(position, R.id.tv_cm_tab_title)).getText().toString());
        Fragment album = null;
        // The last child fragment of the requested class is kept; if none is found, album stays
        // null and the next line throws.
        for (Fragment f : profile.getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG).getChildFragmentManager().getFragments()) {
            album = tab.isInstance(f) ? f : album;
        }
        List<String> ids = shown(album.getView().findViewById(R.id.listView), id);
        TextView counted = (TextView) tabs.findViewById(position, R.id.tv_cm_tab_sub_title);
        // The count label shows the no-count string until the user's info arrives, so it is polled
        // until it changes before the count is asserted.
        idleUntil(() -> !profile.getString(R.string.common_no_count).contentEquals(counted.getText())); // the user's info is in
        assertEquals(count, counted.getText().toString());
        return ids;
    }

    /**
     * A photo published to a place the user typed shows in the user's restaurants album; enlarged
     * from there, a swipe past it opens the user's photos at that place.
     */
    @Test
    public void photoAtATypedPlaceLeadsToTheUsersPhotosThere() throws Exception {
        OpenSnapMainActivity main = mainOfAmy();
        UploadPhotoActivityV2 page = chooserFromCamera(main);
        View root = page.getWindow().getDecorView();
        ((TextView) find(root, R.id.choose_restaurant_page_edit_text_search)).setText("Auntie Mei's Stall");
        // A name with no match shows the add-restaurant row, which is waited for and tapped so the
        // photo is published to the typed place.
        idleUntil(() -> root.findViewById(R.id.choose_restaurant_page_layout_add_restaurant).isShown());
        find(root, R.id.choose_restaurant_page_layout_add_restaurant).performClick();
        idle();
        String photoId = published(page);

        // The drawer's Profile row, then the photo in the profile's restaurants album.
        Intent album = SnapServerRule.swipePast(SnapServerRule.profile(main), photoId, "amy");
        // The Intent that swipePast returns names the place as it was typed.
        assertEquals("Auntie Mei's Stall", album.getStringExtra("name"));
        AllPhotosActivity all = Robolectric.buildActivity(AllPhotosActivity.class, album).setup().get();
        // Only the new photo is listed at that place.
        assertEquals(List.of(photoId), shown(all.findViewById(R.id.listView), photoId));
    }

    /**
     * A photo published as home cooking shows in Home's Latest tab with the city's other photos,
     * and in the profile's home-cooking album, counted there.
     */
    @Test
    public void homeCookedPhotoShowsInLatestAndInTheHomeCookingAlbum() throws Exception {
        OpenSnapMainActivity main = mainOfAmy();
        UploadPhotoActivityV2 page = chooserFromCamera(main);
        // Home cooking is picked instead of a restaurant.
        find(page.getWindow().getDecorView(), R.id.choose_restaurant_page_layout_home_cooking).performClick();
        idle();
        String photoId = published(page);

        // Publishing returns to the main screen; its Home's Latest tab.
        OpenSnapMainActivity back = Robolectric.buildActivity(OpenSnapMainActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The Latest tab is found by its label text.
        SnapServerRule.tap(back.findViewById(R.id.sliding_tabs), back.getString(R.string.home_latest));
        // The published photo comes after the city's three other photos, which show in the order
        // 302, 303, 301.
        assertEquals(List.of("302", "303", "301", photoId), shown(back.findViewById(R.id.home_latest_waterfall_view), photoId));

        // Position 1 is the home-cooking tab, and its count must read 1.
        assertEquals(List.of(photoId), albumTab(SnapServerRule.profile(back), 1, ProfileHomeCookingFragment.class, photoId, "1"));
    }

    /** A photo published as one of people (a selfie) shows in the profile's selfie album, counted there. */
    @Test
    public void selfieShowsInTheSelfieAlbum() throws Exception {
        OpenSnapMainActivity main = mainOfAmy();
        UploadPhotoActivityV2 page = chooserFromCamera(main);
        View root = page.getWindow().getDecorView();
        pickRestaurant(root, "lin heung");
        find(root, R.id.photo_type_spinner).performClick();
        // The spinner's choices open in a popup window, whose content view is a ListView.
        ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Clicks position 3, passing 3 as the row id too; the test expects this to choose the
        // selfie type.
        types.performItemClick(null, 3, 3);
        idle();
        String photoId = published(page);

        // Position 2 is the selfie tab.
        assertEquals(List.of(photoId), albumTab(SnapServerRule.profile(main), 2, ProfileSelfieFragment.class, photoId, "1"));
    }

    /**
     * The publish page recreated (as on rotation), once before the dish editor opens and once while
     * it is open, still takes the dish name and caption the user enters, and publishes them.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void dishNameAndCaptionAreKeptWhenThePublishPageIsRecreated() throws Exception {
        // The returned page is not kept; pageController gives access to it so it can be recreated.
        fromKamsPage();
        // The first recreate happens before the dish editor opens; page is reassigned because
        // recreate replaces the instance.
        UploadPhotoActivityV2 page = pageController.recreate().get();
        idle();
        find(page.getWindow().getDecorView(), R.id.dish_content_layout).performClick();
        idle();
        ((TextView) find(page.getWindow().getDecorView(), R.id.dishNameFormEditText)).setText("Roast Goose Rice");
        // The second recreate happens while the dish editor is open with typed but unconfirmed
        // text; back then closes the editor on the new instance.
        page = pageController.recreate().get();
        idle();
        page.onBackPressed();
        idle();
        View root = page.getWindow().getDecorView();
        // The name typed before the recreate must reach the page's summary.
        assertEquals("Roast Goose Rice", ((TextView) find(root, R.id.dish_name_form_textView)).getText().toString());
        find(root, R.id.caption_layout).performClick();
        idle();
        ((TextView) find(root, R.id.captionEditText)).setText("Crispy skin");
        page.onBackPressed();
        idle();
        assertEquals("Crispy skin", ((TextView) find(root, R.id.caption_text_view)).getText().toString());

        // Both values must reach the server's photo record.
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(published(page));
        assertEquals("Roast Goose Rice", photo.get("dishName"));
        assertEquals("Crispy skin", photo.get("caption"));
    }
}
