/*
 * Robolectric tests of two device-facing helpers. LanguageManager takes the UI language from the
 * default locale until one is saved through setLanguage; after that every new instance reads the
 * saved choice, and the choice is also pushed into the application's resource configuration.
 * LocationFinder reports failure while location permission is missing. Once the permission is
 * granted and GPS is enabled, it answers a request with exactly one fix and keeps that fix as its
 * last location.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norvitix.snap.locations.SnapLocation;
import com.norvitix.snap.pojo.language.UILanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Language and location choice of the Snap app: what is kept, what follows the device. */
@RunWith(RobolectricTestRunner.class)
public class PlacesSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, and JUnit builds one per test method, so this holds the
     * locale that was in force before the current test started.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault changes the whole JVM, so without this a later test would start under
        // whatever locale this one set last (here France).
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void languageFollowsDeviceUntilChosenThenStaysAndAppliesToResources() {
        // A new LanguageManager is built for each check and nothing has been saved yet, so the
        // device locale decides: zh-HK gives TC and th-TH gives TH.
        Locale.setDefault(new Locale("zh", "HK"));
        assertEquals(Language.TC, new LanguageManager(app).getUiLocale());
        Locale.setDefault(new Locale("th", "TH"));
        assertEquals(Language.TH, new LanguageManager(app).getUiLocale());
        // French has no matching Language, so the language falls back to code "en".
        Locale.setDefault(Locale.FRANCE);
        assertEquals("en", new LanguageManager(app).getLanguage().getLangCode());

        List<UILanguage> offered = LanguageManager.getLanguages();
        assertEquals(Language.values().length, offered.size());
        // Picking by ordinal relies on getLanguages returning the entries in Language's
        // declaration order; only the count is asserted.
        UILanguage chosen = offered.get(Language.SC.ordinal());
        new LanguageManager(app).setLanguage(chosen);

        // A later instance (a new screen, a new process) reads the saved choice.
        LanguageManager later = new LanguageManager(app);
        assertEquals(Language.SC, later.getUiLocale());
        assertEquals(chosen.getDisplayName(), later.getLanguage().getDisplayName());
        // setLanguage also changes the application's resources, whose first configured locale
        // becomes zh-CN (Locale.SIMPLIFIED_CHINESE).
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));

        // A UILanguage with an unrecognised code "xx" does not replace the stored choice: the next
        // instance still reads SC.
        UILanguage unknown = new UILanguage();
        unknown.setLangCode("xx");
        later.setLanguage(unknown);
        assertEquals(Language.SC, new LanguageManager(app).getUiLocale());
    }

    /** Records what a location request reports. */
    static final class Listener implements LocationFinder.LocationListener {
        /**
         * Collects received SnapLocation objects and the marker string "failed" in arrival order,
         * so a test can check both which callback ran and how many times.
         */
        final List<Object> results = new ArrayList<>();

        @Override
        public void onReceivedLocation(LocationFinder finder, SnapLocation location) {
            results.add(location);
        }

        @Override
        public void onFailedLocation(LocationFinder finder) {
            results.add("failed");
        }
    }

    @Test
    public void locationRequestAnswersOnceWithTheFixOrFailsWhenNotAllowed() {
        // No permission has been granted yet. The failure is asserted only after the main looper
        // is idled, so it may be delivered through that looper.
        LocationFinder finder = new LocationFinder(app);
        Listener denied = new Listener();
        finder.requestLocation(denied, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finder.isLocationEnabled());
        assertEquals(List.of("failed"), denied.results);

        // Both the fine-location permission and an enabled GPS provider are set before
        // isLocationEnabled turns true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(finder.isLocationEnabled());
        // No fix has been seen yet, so there is no last location.
        assertNull(finder.getLastLocation());

        Listener granted = new Listener();
        finder.requestLocation(granted, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.28);
        fix.setLongitude(114.15);
        fix.setTime(System.currentTimeMillis());
        // The same fix is simulated twice, with the looper idled after each. Only one result is
        // recorded, so a request answers once and ignores later updates.
        shadowOf(system).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(system).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, granted.results.size());
        assertEquals(22.28, ((SnapLocation) granted.results.get(0)).getLatitude(), 1e-9);
        // The delivered fix is also kept by the finder: 114.15 comes back as the last location's
        // longitude.
        assertEquals(114.15, finder.getLastLocation().getLongitude(), 1e-9);
    }
}
