/*
 * Runs the first launch under Robolectric against the server that SnapServerRule manages, from the
 * splash screen to the main screen. The splash starts an intent service; the test runs that
 * service by hand, waits for the welcome screen the splash starts, then works the welcome dialog
 * that BenefitFragment hosts. In the first test, the living cities are held back until the splash
 * has shown that it waits for them; a language and a city are then picked and a guest login is
 * made. The second test checks that the dialog proposes the city the server assigns to the
 * device's network. nextStarted ties the screens together by polling for the next recorded intent.
 */
package com.norvitix.snap.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.login.BenefitFragment;
import com.norvitix.snap.activity.login.RegisterLoginActivity;
import com.norvitix.snap.activity.splashscreen.SplashScreenActivity;
import com.norvitix.snap.service.AppAssetsUpdateIntentService;

import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.OpenSnapAuth;

/** Welcome: a new user picks a language and a living city, then browses as a guest of that city. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit runs this public rule around each test; stub.server is the server whose tables and log
     * the tests read.
     */
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /** Idles the main looper until the activity starts another screen (null: none within 15 s). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void newUserPicksLanguageAndCityThenBrowsesAsGuest() throws Exception {
        // A slow first launch: no living cities kept yet, and they come in late; the welcome waits for them.
        ReflectionHelpers.setStaticField(CityListRepository.class, "instance", null);
        CountDownLatch slowCities = new CountDownLatch(1);
        // The server holds the living cities reply until this latch counts down.
        stub.server.held.put("/api/v3.1/explore/livingCities", slowCities);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Robolectric records the service start without running it, so the test builds the service
        // and calls handleIntent on this thread.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, service).create().handleIntent();
        // The wait ends once the cities request has reached the server, where the latch holds its
        // reply.
        SnapServerRule.idleUntil(() -> {
            synchronized (stub.server.log) {
                return stub.server.log.contains("GET /api/v3.1/explore/livingCities");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // With the cities still held, the splash must not have moved on to another screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        slowCities.countDown();
        Intent welcome = nextStarted(splash);
        RegisterLoginActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class, welcome).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The welcome dialog is shown by the first child fragment of the benefit fragment.
        Fragment benefit = activity.getSupportFragmentManager().findFragmentByTag(BenefitFragment.TAG);
        Dialog dialog = ((WelcomeDialogFragment) benefit.getChildFragmentManager().getFragments().get(0)).getDialog();
        RecyclerView languages = dialog.findViewById(R.id.welcome_language_list_view);
        // The language rows are in the order of the Language enum, so an ordinal doubles as the
        // adapter position.
        languages.findViewHolderForAdapterPosition(Language.TC.ordinal()).itemView.performClick();
        assertEquals(Language.TC, LanguageManager.getInstance(app).getUiLocale());

        dialog.findViewById(R.id.living_city_group_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.search_dialog_landmark_list);
        // The item click positions are flat positions over the visible rows: with three groups,
        // position 2 is the third group, and once it is expanded, positions 3 and 4 are its two
        // children.
        cities.performItemClick(null, 2, 0); // Taiwan (Hong Kong, Singapore, Taiwan): opens its cities
        assertTrue(cities.isGroupExpanded(2));
        cities.performItemClick(null, 4, 0); // Taipei, Taichung
        assertEquals("Taichung", ((TextView) dialog.findViewById(R.id.dialog_welcome_living_city)).getText().toString());
        dialog.findViewById(R.id.welcome_login_button).performClick();

        Intent main = nextStarted(activity);
        assertEquals(OpenSnapMainActivity.class.getName(), main.getComponent().getClassName());
        // The chosen city should now be the stored living city, under id 705.
        assertEquals(705, CityManager.getInstance(app).getLivingCityId());
        assertTrue(OpenSnapAuth.isGuest());
        // The guest city table is searched by value because the key the server files it under is
        // not known here.
        assertTrue(stub.server.table("snap_guest_cities").containsValue(705));
        // The preference defaults to true when absent, so reading false shows that the dialog
        // wrote it.
        assertFalse(app.getSharedPreferences("welcome_dialog", 0).getBoolean("show_dialog", true)); // asked once
    }

    @Test
    public void welcomeProposesTheCityTheServerLocatesTheDeviceIn() throws Exception {
        // The server maps this address prefix to city 704, which the dialog should then propose.
        stub.server.table("snap_networks").put("127.", 704); // the server places this machine's network in Taipei
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Robolectric.buildIntentService(AppAssetsUpdateIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        RegisterLoginActivity activity = Robolectric.buildActivity(RegisterLoginActivity.class, nextStarted(splash)).setup().get();
        Fragment benefit = activity.getSupportFragmentManager().findFragmentByTag(BenefitFragment.TAG);
        Dialog dialog = ((WelcomeDialogFragment) benefit.getChildFragmentManager().getFragments().get(0)).getDialog();
        TextView city = dialog.findViewById(R.id.dialog_welcome_living_city);
        // The proposed city name is filled in once the server's answer arrives, so the test polls
        // the label.
        SnapServerRule.idleUntil(() -> "Taipei".equals(city.getText().toString()));

        dialog.findViewById(R.id.welcome_login_button).performClick();
        assertEquals(OpenSnapMainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(704, CityManager.getInstance(app).getLivingCityId());
    }
}
