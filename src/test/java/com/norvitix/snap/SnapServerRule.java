package com.norvitix.snap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.models.api.TopicApiModel;
import com.norvitix.stubserver.SnapApi;
import com.norvitix.stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiCallback;
import unnamed.AuthManager;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.OpenSnapAuth;
import unnamed.SnapApiClient;
import unnamed.TopicDao;

/**
 * The stub server of one Snap test: started before it with snap.serverUrl pointing at it, closed
 * after it.
 */
public class SnapServerRule extends ExternalResource {

    public final Application app = RuntimeEnvironment.getApplication();
    public StubServer server;

    @Override
    protected void before() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    /** Keeps the server's living cities as the splash does, with Hong Kong as the living city. */
    public void livingCities() throws InterruptedException {
        cityList();
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
    }

    /** Keeps the server's living cities as the splash does. */
    public void cityList() throws InterruptedException {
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
        idleUntil(() -> saved[0]);
    }

    /** Keeps the city's topics as the home screen does: the stored topics cleared, then the answer saved. */
    public void storeTopics(int cityId) throws InterruptedException {
        final boolean[] saved = {false};
        SnapApiClient.getInstance().getAllTopics(app, cityId, "en", this, new ApiCallback<TopicApiModel>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, TopicApiModel model) {
                TopicDao.getInstance(app).clearTopics();
                TopicDao.getInstance(app).saveTopics(model.items);
                saved[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, TopicApiModel model) {
            }
        });
        idleUntil(() -> saved[0]);
    }

    /** The first fragment of the type in the manager or, depth first, in its fragments' child managers. */
    public static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f == null ? null : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs user (password "secret", of Hong Kong) in, with a legacy token the server knows. */
    public void signIn(String user) {
        SnapApi.addUser(server, user, "secret", "HK");
        server.table("snap_legacy_tokens").put("token-" + user, user);
        OpenSnapAuth.setLegacyAuthToken("token-" + user);
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);
    }

    /** Logs an added user (password "secret") in as the login screen does: the session keeps its Snap id. */
    public void logIn(String user) throws InterruptedException {
        boolean[] signedIn = {false};
        AuthManager.getInstance().loginWithCredentials(app, 1, user, "secret", null, new ApiCallback<Object>() {
            @Override
            public void onSuccess(int statusCode, int responseFrom, byte[] body, Object model) {
                signedIn[0] = true;
            }

            @Override
            public void onFailure(int statusCode, int responseFrom, Exception e, Object model) {
            }
        });
        idleUntil(() -> signedIn[0]);
    }

    /** The view under root that shows text, or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of a list that shows text, once the list shows it (frames run as time passes). */
    public static void tap(View list, String text) throws InterruptedException {
        View row = find(list, text);
        for (int i = 0; i < 1500 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            row = find(list, text);
        }
        assertNotNull("no row shows " + text, row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for 15 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the drawer's slide to its end, frame by frame, as drawing would (Robolectric draws nothing). */
    public static void slide(DrawerLayout drawerLayout) {
        for (int i = 0; i < 60; i++) {
            drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Opens the main screen's drawer and taps its row at position, as the user does. */
    public static void pickInDrawer(Activity main, int position) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        slide(drawerLayout);
        ((ListView) main.findViewById(R.id.nav_drawer_list)).performItemClick(null, position, 0);
        slide(drawerLayout);
    }

    /** The profile that the main screen's drawer row Profile opens (past the coachmarks, if shown). */
    public static ProfileActivity profile(Activity main) {
        pickInDrawer(main, 5);
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!ProfileActivity.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    /** Opens the photo's "more" menu and picks an item. */
    public static void pick(Activity activity, int itemId) {
        activity.findViewById(R.id.otherBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /** The shown view under root that carries photo id as its tag, or null. */
    public static View photo(View root, String id) {
        if (root.isShown() && root.getTag() instanceof PhotoModel && id.equals(((PhotoModel) root.getTag()).SnapPhotoId)) {
            return root;
        }
        View found = null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = photo(((ViewGroup) root).getChildAt(i), id);
        }
        return found;
    }

    /**
     * Taps the shown photo of id on a screen, and once the enlarged photo's detail is in (its title
     * names the author), swipes past it; returns what the swipe starts.
     */
    public static Intent swipePast(Activity screen, String id, String author) throws InterruptedException {
        View[] tile = {null};
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return (tile[0] = photo(screen.getWindow().getDecorView(), id)) != null;
        });
        tile[0].performClick();
        EnlargeActivity enlarge = Robolectric.buildActivity(EnlargeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idleUntil(() -> String.valueOf(enlarge.getSupportActionBar().getTitle()).startsWith(author));
        ViewPager pager = enlarge.findViewById(R.id.pager);
        pager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            pager.fakeDragBy(-40);
        }
        pager.endFakeDrag();
        return shadowOf(enlarge).getNextStartedActivity();
    }

    /** Measures and lays a view out at a phone's size (1080 x 1920), as drawing would. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
