package com.norvitix.snap.activity.search;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.DistrictsHeaderListItem;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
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

import unnamed.CityManager;
import unnamed.ListItem;
import unnamed.MultiTypeListAdapter;

/** Search with filters (J9) against the stub server: the global filter's district picker. */
@RunWith(RobolectricTestRunner.class)
public class SearchSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        // The living cities as the splash keeps them, and Hong Kong as the living city.
        stub.livingCities();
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
        assertEquals("[Hong Kong Island, Kowloon]", names.toString());
    }

    @Test
    public void aCityWithoutDistrictsShowsAnEmptyListWithoutLoadingRow() throws Exception {
        CityManager.getInstance(app).saveLivingCity(2, "Macau");
        MultiTypeListAdapter adapter = districtPicker();
        idleUntil(() -> adapter.getItemCount() == 0);
        assertEquals(0, adapter.getDataCount());
    }
}
