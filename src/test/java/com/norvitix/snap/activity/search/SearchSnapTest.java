package com.norvitix.snap.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.DistrictsHeaderListItem;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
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

import unnamed.ApiCallback;
import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;

/** Search with filters (J9) against the stub server: the global filter's district picker. */
@RunWith(RobolectricTestRunner.class)
public class SearchSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty("snap.serverUrl", server.baseUrl());
        // The living cities as the splash keeps them, and Hong Kong as the living city.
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

    /** The global filter as a result screen opens it, with its district picker opened. */
    private MultiTypeListAdapter districtPicker() {
        Intent intent = new Intent(app, GlobalFilterActivity.class);
        intent.putExtra("filterCondition", new FilterCondition(FilterCondition.FilterType.SearchPoi));
        intent.putExtra("filter", new Filter());
        GlobalFilterActivity activity = Robolectric.buildActivity(GlobalFilterActivity.class, intent).setup().get();

        activity.findViewById(R.id.districtBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DistrictsFragment picker = (DistrictsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DistrictsFragment.class.getSimpleName());
        return (MultiTypeListAdapter) ((WaterfullView) picker.getView().findViewById(R.id.listView)).getAdapter();
    }

    @Test
    public void districtPickerOfTheGlobalFilterListsTheCitysDistricts() throws Exception {
        MultiTypeListAdapter adapter = districtPicker();
        final List<String> names = new ArrayList<>();
        idleUntil(() -> {
            names.clear();
            for (int i = 0; i < adapter.getDataCount(); i++) {
                ListItem item = adapter.get(i);
                if (item instanceof DistrictsHeaderListItem) {
                    names.add(((DistrictsHeaderListItem) item).model.name);
                }
            }
            return !names.isEmpty();
        });
        assertEquals("[Central, Mong Kok, Causeway Bay]", names.toString());
    }

    @Test
    public void aCityWithoutDistrictsShowsAnEmptyListWithoutLoadingRow() throws Exception {
        CityManager.getInstance(app).saveLivingCity(2, "Macau");
        MultiTypeListAdapter adapter = districtPicker();
        idleUntil(() -> adapter.getItemCount() == 0);
        assertEquals(0, adapter.getDataCount());
    }
}
