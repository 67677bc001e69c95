/*
 * Exercises the settings screens of a signed-in user under Robolectric against the stub server.
 * setUp signs the user in through AuthManager and waits for its callback. Each test then opens
 * settings either as its own activity or through the main screen's drawer, and waits for the
 * settings list to load. It taps rows by their title string and checks both the UI and what the
 * stub's tables hold afterwards. The helpers share one pattern: act on a listener or a view, idle
 * the main looper, then read the fragment in main_content. Language tests change a process-wide
 * setting and set it back before they end.
 */
package com.norvitix.snap.activity.setting;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.push.SnapInstanceIDListenerService;
import com.norvitix.snap.activity.welcome.WelcomeLanguageListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.SnapSettingApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;

/** Settings of a signed-in user, opened as the profile page or the drawer opens them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // The user is created with a bio so the bio row has a server value to show; the put edits
        // the returned user record in place.
        SnapApi.addUser(stub.server, "amy", "secret", "HK").put("bio", "Dim sum");
        // The anonymous callback sets this one-element flag on success. On failure the flag stays
        // false, so idleUntil below never sees it set.
        boolean[] done = {false};
        // Signs in with the same name and password that were stored, so the session holds the user
        // before any settings screen is built.
        AuthManager.getInstance().loginWithCredentials(app, 1, "amy", "secret", null, new ApiCallback<Object>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Object model) {
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Object model) {
            }
        });
        // Login completes asynchronously, so no settings screen is opened until the success
        // callback has run.
        idleUntil(() -> done[0]);
        // The living cities as the splash keeps them, Hong Kong as the living city.
        stub.livingCities();
    }

    /** The settings screen as the profile page opens it, once its settings list has come from the server. */
    private static SettingsActivity openSettings() throws Exception {
        // Builds SettingsActivity without extras and returns it only after its list has loaded.
        return loaded(Robolectric.buildActivity(SettingsActivity.class).setup().get());
    }

    /** Settings as the drawer's Settings row shows them on the main screen, once loaded. */
    private OpenSnapMainActivity settingsFromTheDrawer() throws Exception {
        // The main screen shows settings through its drawer. pickInDrawer selects entry 6, and the
        // row lookups that follow assume this is the Settings entry.
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        SnapServerRule.pickInDrawer(main, 6);
        return loaded(main);
    }


    /** The screen once the settings list in its main_content has come from the server. */
    private static <A extends FragmentActivity> A loaded(A settings) throws Exception {
        // The helper reads SettingFragment's private mRequestFinished flag by reflection, because
        // that flag is the only signal it uses that the request has finished. Renaming the field
        // makes this throw NoSuchFieldException.
        java.lang.reflect.Field loaded = SettingFragment.class.getDeclaredField("mRequestFinished");
        loaded.setAccessible(true);
        // The fragment is fetched once, before the wait. If it is not a SettingFragment,
        // getBoolean throws IllegalArgumentException; if it is null, getBoolean throws
        // NullPointerException.
        Fragment list = settings.getSupportFragmentManager().findFragmentById(R.id.main_content);
        idleUntil(() -> {
            try {
                return loaded.getBoolean(list);
            } catch (IllegalAccessException e) {
                // The lambda can't throw the checked exception, so it is wrapped in an
                // AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
        return settings;
    }

    /**
     * Finds a row by comparing its title with the resource string, so the lookup works in whatever
     * language is current. Every adapter item is cast to SettingWaterfulViewItem, so a row of any
     * other type throws ClassCastException.
     */
    private static SettingWaterfulViewItem row(FragmentActivity settings, int title) {
        MultiTypeListAdapter rows = (MultiTypeListAdapter) ((WaterfullView) settings.findViewById(R.id.setting_waterfulview)).getAdapter();
        for (int i = 0; i < rows.getDataCount(); i++) {
            SettingWaterfulViewItem row = (SettingWaterfulViewItem) rows.get(i);
            if (row.getTitle().equals(settings.getString(title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    /** Taps a row; the page it shows in the settings screen. */
    private static Fragment tap(FragmentActivity settings, int title) {
        // Calls the row's listener directly instead of clicking a view, so the row doesn't have to
        // be laid out or visible.
        row(settings, title).getListener().onClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whatever fragment is in main_content after the tap.
        return settings.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void bioRowShowsTheServersBioAndTheEditedOneIsSaved() throws Exception {
        SettingsActivity settings = openSettings();
        // The subtitle is filled in from the server after the list loads, so the test polls for
        // the seeded bio.
        idleUntil(() -> "Dim sum".equals(row(settings, R.string.setting_main_bio).getSubTitle()));

        tap(settings, R.string.setting_main_bio);
        // The editor's intent carries the current bio in user_bio.
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals("Dim sum", edit.getStringExtra("user_bio"));
        SettingBioActivity bio = Robolectric.buildActivity(SettingBioActivity.class, edit).setup().get();
        ((EditText) bio.findViewById(R.id.edit_text_bio)).setText("Noodles at noon");
        // Up saves the bio. The test waits until the stub stores the new text, then checks the
        // result handed back and that the editor is finishing.
        shadowOf(bio).clickMenuItem(android.R.id.home);

        idleUntil(() -> "Noodles at noon".equals(SnapApi.user(stub.server, "amy").get("bio")));
        assertEquals(Activity.RESULT_OK, shadowOf(bio).getResultCode());
        assertEquals("Noodles at noon", shadowOf(bio).getResultIntent().getStringExtra("user_bio"));
        assertTrue(bio.isFinishing());
    }

    @Test
    public void bioEditedAcrossARotationIsSavedOnBack() throws Exception {
        SettingsActivity settings = openSettings();
        idleUntil(() -> "Dim sum".equals(row(settings, R.string.setting_main_bio).getSubTitle()));

        tap(settings, R.string.setting_main_bio);
        ActivityController<SettingBioActivity> screen = Robolectric.buildActivity(SettingBioActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        ((EditText) screen.get().findViewById(R.id.edit_text_bio)).setText("Noodles at noon");
        // recreate() destroys the editor and rebuilds it from saved state, so the new instance
        // must still hold the typed text when Back saves it.
        SettingBioActivity bio = screen.recreate().get();
        bio.onBackPressed();

        idleUntil(() -> "Noodles at noon".equals(SnapApi.user(stub.server, "amy").get("bio")));
        assertEquals("Noodles at noon", shadowOf(bio).getResultIntent().getStringExtra("user_bio"));
        assertTrue(bio.isFinishing());
    }

    @Test
    public void pushAndPrivacyTogglesAreSavedOnTheServer() throws Exception {
        SettingsActivity settings = openSettings();

        Fragment push = tap(settings, R.string.setting_main_push);
        CheckBox liked = push.getView().findViewById(R.id.cb_liked_photo);
        assertTrue("notifications start on", liked.isChecked());
        liked.performClick();
        // Unticking stores "0" under the setting key 110 on the stub.
        idleUntil(() -> "0".equals(SnapSettingApi.setting(stub.server, "amy", "110")));

        // Back leaves the push page, so the next tap runs on the settings list again.
        settings.onBackPressed();
        Fragment privacy = tap(settings, R.string.setting_main_privacy);
        CheckBox approval = privacy.getView().findViewById(R.id.cb_option);
        assertFalse(approval.isChecked());
        approval.performClick();
        idleUntil(() -> "1".equals(SnapSettingApi.setting(stub.server, "amy", "501")));
        // The same privacy tap leaves key 140 at "1". It is read without a wait once key 501 has
        // been seen.
        assertEquals("1", SnapSettingApi.setting(stub.server, "amy", "140"));
    }

    @Test
    public void settingsFromTheDrawerShowTheVersionAndOpenTheirPages() throws Exception {
        OpenSnapMainActivity main = settingsFromTheDrawer();
        // The same row helper works here because the drawer shows the same settings list in the
        // main screen's main_content.
        assertEquals("1.0", row(main, R.string.setting_main_version).getSubTitle());
        assertEquals("1", row(main, R.string.setting_main_build).getSubTitle());

        Fragment push = tap(main, R.string.setting_main_push);
        assertTrue(push instanceof SettingPushNotificationFragment);
        // isShown requires the page to be visible, not just attached.
        assertTrue(push.getView().isShown());
        main.onBackPressed();
        Fragment about = tap(main, R.string.setting_main_about);
        // Contact us on the about page replaces the about page in the same container with the help
        // and feedback page.
        about.getView().findViewById(R.id.about_contact_us).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SettingHelpFeedBackFragment);
    }

    @Test
    public void sharingTogglesAreSavedOnTheServer() throws Exception {
        SettingsActivity settings = openSettings();

        Fragment sharing = tap(settings, R.string.setting_main_share);
        sharing.getView().findViewById(R.id.post_photo_checkbox).performClick();
        // Ticking the post-photo box stores "1" under key 51, after which the page shows the box
        // with id cb_twitter_listener.
        idleUntil(() -> "1".equals(SnapSettingApi.setting(stub.server, "amy", "51")));
        assertTrue(sharing.getView().findViewById(R.id.cb_twitter_listener).isShown());
    }

    /** Taps the language of the given row on the language screen, then Back. */
    private static SettingLanguageActivity pickLanguage(int row) {
        // Builds and resumes a fresh language screen on each call, and idles the looper so the
        // list is laid out before a holder is read.
        SettingLanguageActivity language = Robolectric.setupActivity(SettingLanguageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((WaterfullView) language.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Back applies the ticked language and sets the result, which the callers then check.
        language.onBackPressed();
        return language;
    }

    /** The language screen's row of the given language code. */
    private static int row(String langCode) {
        // Linear search through LanguageManager's list. A code that isn't in the list runs past
        // the end and throws IndexOutOfBoundsException.
        int row = 0;
        while (!LanguageManager.getLanguages().get(row).getLangCode().equals(langCode)) {
            row++;
        }
        return row;
    }

    @Test
    public void pickingALanguageAppliesIt() throws Exception {
        String before = LanguageManager.getInstance(app).getLanguage().getLangCode();
        int was = row(before);
        // Picks a row other than the current one: row 1 if the current language is at row 0,
        // otherwise row 0. This always changes the language, provided at least two exist.
        int other = was == 0 ? 1 : 0;
        SettingLanguageActivity language = pickLanguage(other);

        String chosen = LanguageManager.getLanguages().get(other).getDisplayName();
        // Compared by display name, because the result extra carries the display name.
        assertEquals(chosen, LanguageManager.getInstance(app).getLanguage().getDisplayName());
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());
        assertEquals(chosen, shadowOf(language).getResultIntent().getStringExtra("language_name"));
        // and back (the app's API clients keep the language for the tests after this one)
        pickLanguage(was);
        assertEquals(before, LanguageManager.getInstance(app).getLanguage().getLangCode());
    }

    @Test
    public void aLanguagePickedBeforeARotationIsAppliedOnBack() throws Exception {
        String before = LanguageManager.getInstance(app).getLanguage().getLangCode();
        int was = row(before);
        int other = was == 0 ? 1 : 0;
        ActivityController<SettingLanguageActivity> screen = Robolectric.buildActivity(SettingLanguageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((WaterfullView) screen.get().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(other).itemView.performClick();
        // The tick is made before recreate, so reading isChecked from the rebuilt adapter checks
        // that the pick survived in saved state.
        SettingLanguageActivity language = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        MultiTypeListAdapter rows = (MultiTypeListAdapter) ((WaterfullView) language.findViewById(R.id.recycler_view)).getAdapter();
        boolean pickedIsTicked = ((WelcomeLanguageListItem) rows.get(other)).isChecked;
        language.onBackPressed();
        String chosen = LanguageManager.getLanguages().get(other).getDisplayName();
        // Results are captured before the language is restored and asserted only afterwards, so a
        // failing assertion can't leave the other language set for later tests.
        int result = shadowOf(language).getResultCode();
        // and back (the app's API clients keep the language for the tests after this one)
        pickLanguage(was);
        assertEquals(before, LanguageManager.getInstance(app).getLanguage().getLangCode());

        assertTrue(pickedIsTicked);
        assertEquals(Activity.RESULT_OK, result);
        assertEquals(chosen, shadowOf(language).getResultIntent().getStringExtra("language_name"));
    }

    @Test
    public void pickingALivingCitySavesItHereAndOnTheServer() throws Exception {
        SettingLivingCityActivity city = Robolectric.setupActivity(SettingLivingCityActivity.class);
        ExpandableListView list = city.findViewById(R.id.setting_living_city_list_view);
        // Group 2 is expanded so its first child gets a flat position, and performItemClick on
        // that position picks it.
        list.expandGroup(2);
        int taipei = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(null, taipei, 0);

        // The pick applies locally at once and the result carries the city's name. The stub's
        // living-city table is updated asynchronously, hence the wait.
        assertEquals(704, CityManager.getInstance(app).getLivingCityId());
        assertEquals("Taipei", shadowOf(city).getResultIntent().getStringExtra("living_city_name"));
        idleUntil(() -> Integer.valueOf(704).equals(stub.server.table("snap_living_cities").get("amy")));
    }

    @Test
    public void blockedUsersAreListedAndUnblocked() throws Exception {
        SnapApi.addUser(stub.server, "bob", "secret", "HK");
        // Seeds the user's block list directly in the stub's table, as a mutable list so that
        // unblocking can remove from it.
        stub.server.table("snap_blacklists").put("amy", new ArrayList<>(List.of("bob")));
        SettingsActivity settings = openSettings();

        Fragment blocked = tap(settings, R.string.setting_main_blocked);
        MultiTypeListAdapter rows = (MultiTypeListAdapter) ((WaterfullView) blocked.getView().findViewById(R.id.common_recycler_view)).getAdapter();
        // Waits until the first row is specifically a blocked-user item, not just any row.
        idleUntil(() -> rows.getDataCount() > 0 && rows.get(0) instanceof SettingBlockedUserListItem);
        SettingBlockedUserListItem bob = (SettingBlockedUserListItem) rows.get(0);
        assertEquals("bob", bob.user.Username);
        // Ticks the row through the view holder the item keeps, and the unlock menu action then
        // unblocks the ticked user.
        bob.currentViewHolder.checkBox.performClick();
        shadowOf(settings).clickMenuItem(R.id.action_unlock);

        idleUntil(() -> ((List<?>) stub.server.table("snap_blacklists").get("amy")).isEmpty());
        // An index of -1 means the item was removed from the adapter, not just unticked.
        assertEquals(-1, rows.indexOf(bob));
    }

    @Test
    public void blockedUsersOfTwoPagesAreListedOnce() throws Exception {
        List<Object> names = new ArrayList<>();
        // Seeds 21 blocked users, one more than the 20 the first wait expects, so the second page
        // has exactly one user.
        for (int i = 0; i < 21; i++) {
            SnapApi.addUser(stub.server, "bob" + i, "secret", "HK");
            names.add("bob" + i);
        }
        stub.server.table("snap_blacklists").put("amy", names);
        SettingsActivity settings = openSettings();

        Fragment blocked = tap(settings, R.string.setting_main_blocked);
        WaterfullView list = blocked.getView().findViewById(R.id.common_recycler_view);
        MultiTypeListAdapter rows = (MultiTypeListAdapter) list.getAdapter();
        idleUntil(() -> rows.getDataCount() >= 20);
        // scrolled to the end, the load-more row asks for the second page, which ends the list
        list.scrollToPosition(20);
        idleUntil(() -> {
            // Each poll advances the looper clock by 16 ms so that scroll and layout frames run.
            // The list is complete once the item count equals the data count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return rows.getItemCount() == rows.getDataCount();
        });
        // Exactly 21 rows shows the second page was appended once, without repeating any row.
        assertEquals(21, rows.getDataCount());
    }

    @Test
    public void helpAndFeedbackIsSent() throws Exception {
        SettingsActivity settings = openSettings();

        Fragment help = tap(settings, R.string.setting_main_help);
        // Opens the enquiry type dialog and picks item 1 of its option list.
        help.getView().findViewById(R.id.setting_help_feedback_enquiry_type_linear_layout).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_option_list);
        types.performItemClick(null, 1, 1);
        help.getView().findViewById(R.id.setting_help_feedback_comment).performClick();
        // The comment editor is started for a result. Its reply is fed back through receiveResult,
        // with the text under the user_bio extra.
        Intent comment = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(comment.getBooleanExtra("is_feedback_comment", false));
        shadowOf(settings).receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra("user_bio", "The map is slow"));
        // Done sends the feedback, and a success alert appears once the stub accepts it.
        shadowOf(settings).clickMenuItem(R.id.menu_done);

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.help_and_feedback_callback_sucess), message.getText().toString());
        // The stub keeps all contact messages in one list under the key "all", and this one is its
        // first. Picking item 1 of the type list is sent as type "2".
        Map<?, ?> sent = (Map<?, ?>) ((List<?>) stub.server.table("snap_contact_messages").get("all")).get(0);
        assertEquals(List.of("amy@example.com", "2", "The map is slow"), List.of(sent.get("email"), sent.get("type"), sent.get("content")));
    }

    @Test
    public void loggingOutContinuesAsGuestAndDropsThisDevicesPushToken() throws Exception {
        // This device's push token, registered as the app does when it gets one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Starting the instance ID service registers this device's token on the stub, keyed by the
        // Android id set above.
        Robolectric.buildService(SnapInstanceIDListenerService.class).create().startCommand(0, 1);
        idleUntil(() -> stub.server.table("snap_device_tokens").containsKey("a1b2c3"));
        SettingsActivity settings = openSettings();
        // Before logout the stub holds exactly one legacy token.
        assertEquals(1, stub.server.table("snap_legacy_tokens").size());

        Fragment account = tap(settings, R.string.setting_main_account);
        assertEquals("amy", ((TextView) account.getView().findViewById(R.id.setting_account_username)).getText().toString());
        account.getView().findViewById(R.id.setting_account_logout_btn).performClick();

        // Logout finishes the settings screen, starts the main screen, and leaves the app as a
        // guest. Both token tables on the stub must then empty.
        idleUntil(() -> settings.isFinishing());
        assertEquals(OpenSnapMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(OpenSnapAuth.isGuest());
        idleUntil(() -> stub.server.table("snap_legacy_tokens").isEmpty());
        idleUntil(() -> stub.server.table("snap_device_tokens").isEmpty());
    }
}
