package com.norvitix.snap.activity.search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;

/** Search results (J9) against the stub server: a typed keyword's restaurants. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
        CityManager.getInstance(app).saveLivingCity(1, "Hong Kong");
    }

    @After
    public void tearDown() {
        System.clearProperty("snap.serverUrl");
        server.close();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    @Test
    public void keywordResultsListTheRestaurantsWhoseDishesMatch() throws Exception {
        SearchTipItemModel keyword = new SearchTipItemModel();
        keyword.tipsType = SearchTipItemModel.SearchTipsType.Keyword;
        keyword.name = "goose";
        ArrayList<SearchTipItemModel> tips = new ArrayList<>(List.of(keyword));
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app, SearchResultActivity.class).putParcelableArrayListExtra("selectedSearchTips", tips)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchResultRestaurantFragment restaurants = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultRestaurantFragment) {
                restaurants = (SearchResultRestaurantFragment) f;
            }
        }
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) ((WaterfullView) restaurants.getView()
                .findViewById(R.id.waterfullview)).getAdapter();
        idleUntil(() -> adapter.getDataCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if (adapter.get(i) instanceof RestaurantPhotoListItem) {
                names.add(((RestaurantPhotoListItem) adapter.get(i)).restaurant.Name);
            }
        }
        assertEquals(List.of("Kam's Roast Goose"), names);
    }
}
