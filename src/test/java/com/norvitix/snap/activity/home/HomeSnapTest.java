package com.norvitix.snap.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.home.latest.SnapPhotoHeaderListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.stubserver.SnapApi;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CityManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;

/** The home screen of the main activity against the stub server: its Latest tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeSnapTest {
    @Rule public final SnapServerRule stub = new SnapServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        stub.livingCities();
    }

    /** The main activity as the splash opens it, showing the home tab at the given index. */
    private HomeFragment home(int tab) {
        OpenSnapMainActivity main = Robolectric.buildActivity(OpenSnapMainActivity.class,
                new Intent(app, OpenSnapMainActivity.class)).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        ((ViewPager) home.getView().findViewById(R.id.viewpager)).setCurrentItem(tab);
        return home;
    }

    /** The dish names of the photos a list shows, once the server's answer is in. */
    private static List<String> dishes(WaterfullView list) throws InterruptedException {
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<String> dishes = new ArrayList<>();
        for (int i = 0; i < 1500 && dishes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (int j = 0; j < adapter.getDataCount(); j++) {
                ListItem item = adapter.get(j);
                if (item instanceof SnapPhotoListItem) {
                    dishes.add(((SnapPhotoListItem) item).model.DishName);
                }
            }
        }
        return dishes;
    }

    @Test
    public void latestTabShowsTheLivingCitysPhotosMostLikedFirst() throws Exception {
        HomeFragment home = home(2);
        assertEquals(2, home.getCurrentPage());
        WaterfullView list = home.getView().findViewById(R.id.home_latest_waterfall_view);
        assertEquals(List.of("Roast Goose", "Egg Tart", "Har Gow"), dishes(list));

        // laid out on the screen: the header names the city, the first photo shows under it
        shadowOf(Looper.getMainLooper()).idle();
        SnapPhotoHeaderListItem.ViewHolder header = (SnapPhotoHeaderListItem.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertTrue(header.headerLocation.getText().toString().contains("Hong Kong"));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isShown());
    }

    @Test
    public void latestTabShowsThePhotosOfAUserWhoHasNoPicture() throws Exception {
        SnapApi.user(stub.server, "foodie_hk").put("photoIcon", "");
        WaterfullView list = home(2).getView().findViewById(R.id.home_latest_waterfall_view);
        assertEquals(List.of("Roast Goose", "Egg Tart", "Har Gow"), dishes(list));
    }

    /** The answers the server gave to the Latest tab so far. */
    private int latestAnswers() {
        synchronized (stub.server.log) {
            return (int) stub.server.log.stream().filter(line -> line.startsWith("GET /api/v3.2/home/photo/popular")).count();
        }
    }

    @Test
    public void pullingToRefreshTheLatestTabOfACityWithoutPhotosStopsTheSpinner() throws Exception {
        // Singapore has no photos yet.
        CityManager.getInstance(app).saveLivingCity(300, "Singapore");
        HomeFragment home = home(2);
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.home_latest_refresh_layout);
        WaterfullView list = home.getView().findViewById(R.id.home_latest_waterfall_view);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        // The first answer is in once the list shows its empty view.
        SnapServerRule.idleUntil(() -> adapter.getDataCount() == 1 && adapter.get(0) == list.getNoResultListitem());

        // The user pulls the list down and lets go: the spinner runs while the list reloads.
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int y = 340; y <= 1100; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 1100, 0));
        assertTrue(refresh.isRefreshing());
        // The spinner moves into place and, at its animation's end, starts the reload, as drawing
        // would (Robolectric draws nothing).
        for (int i = 0; i < refresh.getChildCount(); i++) {
            View spinner = refresh.getChildAt(i);
            Animation animation = spinner.getAnimation();
            if (animation != null) {
                while (animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation())) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                }
                Method ended = View.class.getDeclaredMethod("onAnimationEnd");
                ended.setAccessible(true);
                ended.invoke(spinner);
            }
        }
        SnapServerRule.idleUntil(() -> latestAnswers() == 2);
        // Still no photos: the spinner stops once the answer is in.
        SnapServerRule.idleUntil(() -> !refresh.isRefreshing());
    }
}
