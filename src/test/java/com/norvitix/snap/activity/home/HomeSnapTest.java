package com.norvitix.snap.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
import com.norvitix.snap.activity.home.latest.SnapPhotoHeaderListItem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;

/** The home screen of the main activity against the stub server: its Latest tab (J6). */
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
}
