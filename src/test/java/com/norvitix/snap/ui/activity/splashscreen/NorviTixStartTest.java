/*
 * Tests the first-launch path against a stub server. The splash screen is built as the launcher
 * would start it, it signs in as a guest, and then it starts the region-and-language setup. The
 * tests follow that path through the region picker, the setup screen's result back to the splash,
 * and the language list. Notification permission is granted before each test, so the splash runs
 * with it already held. Robolectric records activities and services that are started but does not
 * run them, so each test builds the next screen or service itself from the captured intent.
 */
package com.norvitix.snap.ui.activity.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.service.AppAssetsUpdateService;
import com.norvitix.snap.ui.activity.settings.RegionAndLanguageActivity;
import com.norvitix.snap.ui.activity.settings.language.SettingLanguageActivity;
import com.norvitix.snap.ui.activity.settings.region.RegionPickerActivity;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The NorviTix start: launcher splash, guest login against the stub server, notification
 * permission, then region and language setup on a first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class NorviTixStartTest {

    /**
     * Started per test and closed in tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before the splash is built so the guest login reaches the stub; cleared afterwards.
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        shadowOf(NorviTixApplication.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    /** Runs the main looper until the splash has started its next screen or 10 s have passed. */
    private Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 100 ms looper time plus 50 ms real sleep, about 10 s in all. It
        // returns null if nothing was started, and the caller's assertNotNull reports that.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Reading the next started activity removes it from the shadow's list, so each intent
            // can be returned only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstLaunchSignsInGuestThenOpensRegionAndLanguageSetup() throws Exception {
        // Built with ACTION_MAIN, matching the intent the launcher sends.
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        Intent next = awaitNextStarted(splash.get());

        assertNotNull(next);
        // Compared by class name, since the test only holds the recorded intent.
        assertEquals(RegionAndLanguageActivity.class.getName(), next.getComponent().getClassName());
        // A stored token together with the guest flag shows that the guest login went through.
        assertNotNull(AuthStore.getOAuthAccessToken());
        assertTrue(AuthStore.getIsGuest());

        // The setup screen shows the language and region; Done goes on to the login screen.
        RegionAndLanguageActivity setup = Robolectric.buildActivity(RegionAndLanguageActivity.class, next).setup().get();
        Button language = setup.findViewById(R.id.button_language);
        // The language button must show the language currently held in the app settings.
        assertEquals(NorviTixApplication.getInstance().getSettings().getLanguage(), language.getText().toString());
        setup.findViewById(R.id.button_done).performClick();
        Intent login = shadowOf(setup).getNextStartedActivity();
        // The login screen is named by its full class-name string and compared the same way.
        assertEquals("com.norvitix.snap.ui.activity.member.ORLoginActivity", login.getComponent().getClassName());
    }

    @Test
    public void regionPickerFromSetupListsServerCountries() throws Exception {
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The system runs the service the splash started: it loads the region lists.
        Intent update;
        // Takes started services off the queue, skipping any that are not the asset update
        // service.
        do {
            update = shadowOf(NorviTixApplication.getInstance()).getNextStartedService();
        } while (!AppAssetsUpdateService.class.getName().equals(update.getComponent().getClassName()));
        // Only the service's create step is run, by hand, as the system would.
        Robolectric.buildService(AppAssetsUpdateService.class, update).create();
        Intent next = awaitNextStarted(splash.get());
        // Waits, with the same 200-round limit, until the region manager holds country groups, so
        // the picker has data when it opens.
        for (int i = 0; i < 200 && RegionManager.getInstance(splash.get()).getCountryGroups() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        // Built from the intent the splash started, so the setup screen gets the same extras it
        // would in the app.
        RegionAndLanguageActivity setup = Robolectric.buildActivity(RegionAndLanguageActivity.class, next).setup().get();
        setup.findViewById(R.id.button_location).performClick();
        Intent pick = shadowOf(setup).getNextStartedActivity();
        RegionPickerActivity picker = Robolectric.buildActivity(RegionPickerActivity.class, pick).setup().get();
        ExpandableListView list = picker.findViewById(R.id.expandable_list_view_region);
        List<String> rows = new ArrayList<>();
        // Each group row is made by asking the adapter for its view directly, so no layout pass is
        // needed to read the text.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        // Active regions only (Japan is inactive); Hong Kong heads its country's group with Macau.
        assertEquals(Arrays.asList("Hong Kong", "Singapore", "Taiwan"), rows);

        // Picking Singapore ends the picker with it as the chosen region.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        // The picker must return RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen region is written straight into the app settings.
        assertEquals(300, NorviTixApplication.getInstance().getSettings().getRegionId());
    }

    @Test
    public void regionSetupDoneEndsFirstLaunch() throws Exception {
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Waiting for the setup screen to start matters: receiveResult below only reaches the
        // splash for an intent it actually started.
        awaitNextStarted(splash.get());

        // Reports the setup screen as finished with RESULT_OK, delivered to the splash's result
        // handler.
        shadowOf(splash.get()).receiveResult(new Intent(splash.get(), RegionAndLanguageActivity.class), Activity.RESULT_OK, null);

        // A successful setup clears the first-launch flag and closes the splash.
        assertFalse(NorviTixApplication.getInstance().getSettings().isFirstLaunch());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void chosenLanguageIsStoredAndReportedBack() {
        // Built without an intent or server data; the list comes from the screen itself.
        SettingLanguageActivity screen = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        String before = NorviTixApplication.getInstance().getSettings().getLanguage();
        // Picks a row that differs from the current language: row 1 if row 0 is already current,
        // otherwise row 0. This keeps the change observable.
        int other = before.equals(list.getItemAtPosition(0)) ? 1 : 0;

        shadowOf(list).performItemClick(other);

        // The stored language must equal the tapped row's value, and the screen must report
        // RESULT_OK and finish.
        assertEquals(list.getItemAtPosition(other), NorviTixApplication.getInstance().getSettings().getLanguage());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
