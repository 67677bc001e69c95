package com.norvitix.snap.activity.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.lib.network.models.PhotoModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CityManager;

/** A deep link resolves through the stub server and opens the screen of what it names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    /** Opens the link as the system does; the screen it opens (null: none) once the activity has finished. */
    private static Intent open(String link) throws InterruptedException {
        DeepLinkActivity activity = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void restaurantAndPhotoLinksOpenTheirScreens() throws Exception {
        // the app's scheme: host and path name the restaurant (Kam's Roast Goose, city 1)
        Intent sr2 = open("opensnap://poi/70002");
        assertEquals(Sr2Activity.class.getName(), sr2.getComponent().getClassName());
        assertEquals(70002, sr2.getIntExtra("poiId", 0));
        assertEquals("" + CityManager.getInstance(app).getRegionIdOfCity(1), sr2.getStringExtra("regionId"));

        // the web form: only the path counts
        Intent enlarge = open("https://www.example.com/photo/302?ref=share");
        assertEquals(EnlargeActivity.class.getName(), enlarge.getComponent().getClassName());
        PhotoModel photo = enlarge.getExtras().<PhotoModel>getParcelableArrayList("photos").get(0);
        assertEquals("302", photo.SnapPhotoId);
    }

    @Test
    public void anUnknownLinkOpensNothing() throws Exception {
        assertNull(open("opensnap://poi/1"));
    }
}
