package com.norvitix.snap.activity.finduser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvitix.snap.R;
import com.norvitix.snap.SnapServerRule;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.stubserver.SnapApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;

/** Find users (J19): the Suggested tab lists the stub server's photographers of the living city. */
@RunWith(RobolectricTestRunner.class)
public class FindUserSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final SnapServerRule stub = new SnapServerRule();

    @Before
    public void setUp() throws Exception {
        SnapApi.addUser(stub.server, "amy", "secret", "HK");
        OpenSnapAuth.setLegacyAuthToken("token-amy");
        OpenSnapAuth.setGuest(false);
        OpenSnapAuth.saveAuth(app);
        stub.livingCities();
    }

    @Test
    public void suggestedTabListsTheCitysPhotographersWithTheirPhotos() throws Exception {
        FindUserActivity activity = Robolectric.setupActivity(FindUserActivity.class);
        WaterfullView list = activity.findViewById(R.id.listView);
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<String> users = new ArrayList<>();
        for (int i = 0; i < 1500 && users.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            for (int j = 0; j < adapter.getDataCount(); j++) {
                if (adapter.get(j) instanceof FindUserListItem) {
                    FindUserListItem item = (FindUserListItem) adapter.get(j);
                    users.add(item.user.Username + " " + item.user.PhotoCount + " " + item.user.topPhotos.size());
                }
            }
        }
        assertEquals(List.of("foodie_hk 3 3"), users);
    }
}
