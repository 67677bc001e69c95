package com.norvitix.snap.activity.editorPick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.SnapPhotoListItem;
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
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;

/** Editor picks (J16) against the stub server: the city's picks, and a pick's detail. */
@RunWith(RobolectricTestRunner.class)
public class EditorPickSnapTest {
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

    @Test
    public void editorPickOpensWithItsInfoAndPhotos() throws Exception {
        EditorPickActivity picks = Robolectric.buildActivity(EditorPickActivity.class,
                new Intent(app, EditorPickActivity.class).putExtra("name", "Editor's Picks")).setup().get();
        WaterfullView list = picks.findViewById(R.id.nearbybookmark_list);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        idleUntil(() -> adapter.getDataCount() > 0);
        assertEquals(1, adapter.getDataCount());
        assertEquals("Best Egg Tarts", ((EditPickListItem) adapter.get(0)).model.name);

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((EditPickListItem.ViewHolder) list.findViewHolderForAdapterPosition(0)).menuImageView.performClick();
        Intent detail = shadowOf(picks).getNextStartedActivity();
        EditorPickDetailActivity activity = Robolectric.buildActivity(EditorPickDetailActivity.class, detail).setup().get();
        MultiTypeListAdapter photos = (MultiTypeListAdapter) ((WaterfullView) activity.findViewById(R.id.waterfull_view)).getAdapter();
        List<String> dishes = new ArrayList<>();
        idleUntil(() -> {
            dishes.clear();
            for (int i = 0; i < photos.getDataCount(); i++) {
                if (photos.get(i) instanceof SnapPhotoListItem) {
                    dishes.add(((SnapPhotoListItem) photos.get(i)).model.DishName);
                }
            }
            return !dishes.isEmpty();
        });
        assertEquals(List.of("Egg Tart"), dishes);
        EditorPickDetailHeaderListitem header = (EditorPickDetailHeaderListitem) photos.get(0);
        idleUntil(() -> header.model.description != null && !header.model.description.isEmpty());
        assertEquals("Best Egg Tarts: 1 dishes", header.model.description);
    }
}
