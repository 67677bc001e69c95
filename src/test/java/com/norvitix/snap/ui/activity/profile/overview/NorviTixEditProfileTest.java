/*
 * Robolectric tests that drive the edit-profile screen against a stub server started fresh for
 * each test, with the auth store preloaded so requests go out as the signed-in user "amy". Each
 * test opens the screen through open(), which waits until the username field reads "amy", a sign
 * that the profile load has arrived. The test then edits and saves, taps rows, or recreates the
 * screen, and checks the fields or the next activity that was started. Every wait goes through
 * await, which advances the main looper so that replies posted back to the main thread actually
 * run.
 */
package com.norvitix.snap.ui.activity.profile.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.base.CommonConfirmDialogFragment;
import com.norvitix.snap.ui.activity.member.EditProfilePhoneActivity;
import com.norvitix.snap.ui.activity.member.RegisterVerificationPhoneActivity;
import com.norvitix.stubserver.NorviTixApi;
import com.norvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Edit profile: what the user saves is shown again the next time the screen opens; a new phone number gets its code screen. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixEditProfileTest {

    /**
     * Created in setUp and closed in tearDown, so no table contents carry over from one test to
     * the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Must be set before any screen is built, so the app sends its requests to the stub;
        // tearDown clears it so it does not reach other test classes.
        System.setProperty("norvitix.serverUrl", server.baseUrl());
        NorviTixApi.addUser(server, "amy", "secret", 0);
        // Enters the token given to AuthStore below into the server's token table against "amy",
        // so requests carrying it are answered as that user.
        server.table("nx_tokens").put("at-amy", "amy");
        AuthStore.setOAuthAccessToken("at-amy");
        AuthStore.setOAuthSSOUserID("sso-amy");
        // Marks the session as a signed-in user rather than a guest.
        AuthStore.setIsGuest(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("norvitix.serverUrl");
        server.close();
    }

    /**
     * Polls up to 200 rounds, each advancing the main looper's clock by 100 ms and sleeping 50 ms
     * so background threads can progress, which is about 10 s of real time. It returns quietly on
     * timeout, so the caller's asserts are what fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static EditProfileActivity open() throws InterruptedException {
        EditProfileActivity screen = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The username field is used as the ready signal because it is filled from the server's
        // profile reply.
        await(() -> "amy".equals(((TextView) screen.findViewById(R.id.username)).getText().toString()));
        return screen;
    }

    @Test
    public void savedNameBioTitleAndAgeAreShownAgain() throws Exception {
        EditProfileActivity screen = open();
        ((EditText) screen.findViewById(R.id.fullname)).setText("Amy Chan");
        ((EditText) screen.findViewById(R.id.bio)).setText("Loves noodles");
        ((Spinner) screen.findViewById(R.id.prefix)).setSelection(2);
        // The birth spinner is set only after its row has been tapped, following the steps a user
        // takes.
        screen.findViewById(R.id.birth_input_layout_bg).performClick();
        ((Spinner) screen.findViewById(R.id.birth)).setSelection(3);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Saving ends the screen, so isFinishing marks the point where the save round trip is
        // complete.
        await(screen::isFinishing);

        // A new instance loads everything from the server again, so the asserts check values that
        // went through the stub rather than leftover view state.
        EditProfileActivity again = open();
        assertEquals("Amy Chan", ((EditText) again.findViewById(R.id.fullname)).getText().toString());
        assertEquals("Loves noodles", ((EditText) again.findViewById(R.id.bio)).getText().toString());
        // Selection index 2 set above must come back as "Mrs.", and index 3 as "35-44".
        assertEquals("Mrs.", ((Spinner) again.findViewById(R.id.prefix)).getSelectedItem());
        assertEquals("35-44", ((Spinner) again.findViewById(R.id.birth)).getSelectedItem());
    }

    @Test
    public void newPhoneNumberOpensItsCodeScreenSayingWhereTheSmsWent() throws Exception {
        EditProfileActivity screen = open();
        screen.findViewById(R.id.phone_input_layout_bg).performClick();
        // A one-element array lets the lambda store the intent, because getNextStartedActivity
        // removes the intent it returns.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // Built from the captured intent so the phone screen receives whatever extras the profile
        // screen passed.
        EditProfilePhoneActivity phoneScreen = Robolectric.buildActivity(EditProfilePhoneActivity.class, next[0]).setup().get();
        ((TextView) phoneScreen.findViewById(R.id.phono_num)).setText("61234567");
        ((TextView) phoneScreen.findViewById(R.id.email)).setText("amy@example.com");
        // Tapping next sends the number to the server; the reused slot then catches the code
        // screen's intent.
        phoneScreen.findViewById(R.id.action_next).performClick();
        await(() -> (next[0] = shadowOf(phoneScreen).getNextStartedActivity()) != null);

        RegisterVerificationPhoneActivity codeScreen = Robolectric.buildActivity(RegisterVerificationPhoneActivity.class, next[0]).setup().get();
        // The expected text comes from the same string resource, so only the masked number is
        // fixed: "61234567" entered above must appear as "+852 612****".
        assertEquals(codeScreen.getString(R.string.tablemap_sms_verification_description, "+852 612****"),
                ((TextView) codeScreen.findViewById(R.id.sub_title)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void usernameRowOpensNoPhoneEditor() throws Exception {
        EditProfileActivity screen = open();
        // The address changed elsewhere meanwhile: the reload that the tap starts shows it.
        ((Map<String, Object>) server.table("nx_users").get("amy")).put("email", "amy@new.example");
        screen.findViewById(R.id.user_name_input_layout_bg).performClick();
        // Waiting on the e-mail field shows that the tap did start a reload.
        await(() -> "amy@new.example".equals(((TextView) screen.findViewById(R.id.email)).getText().toString()));
        // Repeated after the wait because await does not fail when it times out.
        assertEquals("amy@new.example", ((TextView) screen.findViewById(R.id.email)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The dialog is looked up by the tag it would carry, which is its class name.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(CommonConfirmDialogFragment.class.getName()));
    }

    @Test
    public void unsavedNameIsKeptWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept because recreate() needs it.
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        await(() -> "amy".equals(((TextView) controller.get().findViewById(R.id.username)).getText().toString()));
        ((EditText) controller.get().findViewById(R.id.fullname)).setText("Amy Chan");

        // Turning the device rebuilds the screen from its saved state.
        controller.recreate();
        // After recreate() the controller holds a new activity instance, so views must be read
        // from this one and not from the old one.
        EditProfileActivity screen = controller.get();
        // Waiting for the reload first means the check also covers the profile reply arriving
        // after the state was restored.
        await(() -> "amy".equals(((TextView) screen.findViewById(R.id.username)).getText().toString()));

        assertEquals("Amy Chan", ((EditText) screen.findViewById(R.id.fullname)).getText().toString());
    }
}
