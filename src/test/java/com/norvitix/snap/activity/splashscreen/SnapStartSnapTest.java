/*
 * Drives app start-up under Robolectric against the stub server the rule provides. A launch intent
 * builds the splash activity, the asset-update intent service the splash queued is run by hand,
 * and the main looper is idled until the splash either starts another activity or shows a dialog.
 * Each test first sets an auth state through OpenSnapAuth: a saved non-guest token, nothing, a
 * view link, or a closed server. It then checks which screen comes next, and some tests build that
 * screen to inspect its drawer, its fragments or the link it forwards.
 */
package com.norvitix.snap.activity.splashscreen;

import static com.norvitix.snap.SnapServerRule.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import unnamed.OpenSnapAuth;

/**
 * The Snap start: launcher splash, asset update service against the stub server, then the main
 * screen with its drawer for a signed-in user, the welcome screen otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapStartSnapTest {
    /**
     * The Robolectric application is both the context for the launch intents and the object whose
     * shadow records the services that get started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /** Starts the launcher, runs the service it starts, and waits for the screen the splash opens (null: a dialog). */
    private Intent start() throws InterruptedException {
        return start(new Intent(app, SplashScreenActivity.class));
    }

    /**
     * Returns the first activity intent the splash starts. It returns null both when a dialog
     * appears and when neither happens within the loop, so null alone does not tell the two cases
     * apart.
     */
    private Intent start(Intent launch) throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Robolectric hands back null if no service start was queued, so the next line needs the
        // splash to have started the asset service during setup.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppAssetsUpdateIntentService.class.getName(), service.getComponent().getClassName());
        // The service's handler runs synchronously on the test thread, so its server work is
        // finished before the wait below begins.
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, service).create().handleIntent();
        // 1500 rounds with a 10 ms sleep each bound the wait at roughly 15 seconds plus idling
        // time; the sleep gives work running off the main looper time to post its result.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // This check comes after the activity check, so a started activity wins when both
            // happen in the same round.
            if (ShadowDialog.getLatestDialog() != null) {
                return null; // the splash stays, showing a dialog
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void signedInUserGetsMainScreenWithDrawer() throws Exception {
        // Saving a non-guest token before start() is what makes the splash see a signed-in user.
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);

        Intent next = start();
        assertEquals(OpenSnapMainActivity.class.getName(), next.getComponent().getClassName());
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class, next).setup().get();
        ListView drawer = main.findViewById(R.id.nav_drawer_list);
        assertEquals(7, drawer.getAdapter().getCount()); // the header and six rows
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("HomeFragment"));
    }


    @Test
    public void drawerRowsOpenTheScreensTheyName() throws Exception {
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class, start()).setup().get();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        ListView drawer = main.findViewById(R.id.nav_drawer_list);
        // list row (after the header) -> fragment tag shown, or activity started
        String[][] rows = {{"2", "SearchFragment"}, {"4", "FindUserFragment"}, {"6", "SettingFragment"},
                {"1", "HomeFragment"}, {"3", "com.norvitix.snap.activity.photos.picker.PhotoPickerActivity"},
                {"5", "com.norvitix.snap.activity.profile.ProfileActivity"}};
        // The second field holds either a fragment tag or an activity class name, and a dot in it
        // tells which check applies.
        for (String[] row : rows) {
            drawerLayout.openDrawer(GravityCompat.START);
            slide(drawerLayout);
            // The drawer must count as open before a row is clicked, so the close checked
            // afterwards comes from the click.
            assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
            // Drains activity intents queued by earlier steps, so the check for an activity reads
            // the intent this click starts and not an older one.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // screens started before (coachmarks)
            }
            // The number from the table is passed as the list position; the view argument is null
            // and the id is 0.
            drawer.performItemClick(null, Integer.parseInt(row[0]), 0);
            slide(drawerLayout);
            // Every row, whether it shows a fragment or starts an activity, must close the drawer;
            // the row's name doubles as the failure message.
            assertFalse(row[1], drawerLayout.isDrawerOpen(GravityCompat.START));
            if (row[1].contains(".")) {
                assertEquals(row[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else {
                // Visibility is checked, not just presence, because HomeFragment already exists
                // from setup and must be shown again after the other fragments.
                assertTrue(row[1], main.getSupportFragmentManager().findFragmentByTag(row[1]).isVisible());
            }
        }
    }

    @Test
    public void newUserGetsWelcome() throws Exception {
        // No auth is saved in this test, so the splash starts with no user.
        Intent next = start();
        assertEquals("com.norvitix.snap.activity.login.RegisterLoginActivity", next.getComponent().getClassName());
        // The extra defaults to false when it is absent, so this passes only if the splash set it
        // to true.
        assertTrue(next.getBooleanExtra("showBenefit", false));
    }

    @Test
    public void aLinkSignsANewUserInAsGuestAndTheMainScreenHandsItOn() throws Exception {
        Uri link = Uri.parse("opensnap://poi/70002");
        // The link arrives as an ACTION_VIEW intent aimed explicitly at the splash.
        Intent next = start(new Intent(Intent.ACTION_VIEW, link, app, SplashScreenActivity.class));
        assertEquals(OpenSnapMainActivity.class.getName(), next.getComponent().getClassName());
        // The guest flag is set during start-up, since this test saved no auth of its own.
        assertTrue(OpenSnapAuth.isGuest());

        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class, next).setup().get();
        Intent deepLink = shadowOf(main).getNextStartedActivity(); // after the home coachmark, if shown
        // Skips other started screens until the first intent for DeepLinkActivity.
        while (deepLink != null && !DeepLinkActivity.class.getName().equals(deepLink.getComponent().getClassName())) {
            deepLink = shadowOf(main).getNextStartedActivity();
        }
        // The forwarded intent must carry the link's Uri unchanged as its data.
        assertEquals(link, deepLink.getData());
    }

    @Test
    public void unreachableServerShowsErrorAndStaysOnSplash() throws Exception {
        // With the stub's server closed before start(), the splash is expected to end on a dialog
        // rather than open a screen.
        stub.server.close();
        assertEquals(null, start());
        // start() also returns null on timeout, so this confirms a dialog was really shown.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
