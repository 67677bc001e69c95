/*
 * Tests the find-user screen under Robolectric against the stub server: the Suggested list right
 * after opening, and the list after a name search from the toolbar. Before each test, setUp adds a
 * user, gives the client a token and marks it non-guest, and stores the living cities, all before
 * any activity is built. The users helper turns each user row into its name, photo count and
 * shown-photo count, skipping other item types, and the tests poll it with idleUntil.
 */
package com.norvitix.snap.activity.finduser;

import static com.norvitix.snap.SnapServerRule.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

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

/** Find users: the Suggested tab lists the stub server's photographers of the living city, or the users a search names. */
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
        // saveAuth follows the two setters, so the stored auth holds both the token and the
        // non-guest flag.
        OpenSnapAuth.saveAuth(app);
        stub.livingCities();
    }

    /** The users the list shows now: name, photo count and photos shown. */
    private static List<String> users(WaterfullView list) {
        MultiTypeListAdapter adapter = (MultiTypeListAdapter) list.getAdapter();
        List<String> users = new ArrayList<>();
        // Each user row becomes one string, for example "foodie_hk 3 3": three photos counted and
        // three shown in the row.
        for (int j = 0; j < adapter.getDataCount(); j++) {
            if (adapter.get(j) instanceof FindUserListItem) {
                FindUserListItem item = (FindUserListItem) adapter.get(j);
                users.add(item.user.Username + " " + item.user.PhotoCount + " " + item.user.topPhotos.size());
            }
        }
        return users;
    }

    @Test
    public void suggestedTabListsTheCitysPhotographersWithTheirPhotos() throws Exception {
        FindUserActivity activity = Robolectric.setupActivity(FindUserActivity.class);
        WaterfullView list = activity.findViewById(R.id.listView);
        idleUntil(() -> !users(list).isEmpty());
        // The whole list must equal this single entry, so any extra user row fails the test.
        assertEquals(List.of("foodie_hk 3 3"), users(list));
    }

    @Test
    public void searchByNameListsTheUsersWhoseNameHoldsIt() throws Exception {
        SnapApi.addUser(stub.server, "bobby", "secret", "HK");
        FindUserActivity activity = Robolectric.setupActivity(FindUserActivity.class);
        WaterfullView list = activity.findViewById(R.id.listView);
        // The Suggested list is awaited first, so its rows are not mistaken for the search result.
        idleUntil(() -> !users(list).isEmpty());

        // The search view is the action view of the toolbar's search item; setQuery with true
        // submits the query as a press of enter would.
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        ((SearchView) search.getActionView()).setQuery("bob", true);
        // "bob" is contained in bobby's name, and the list must become exactly this one row, with
        // 0 photos counted and 0 shown.
        idleUntil(() -> users(list).equals(List.of("bobby 0 0")));
    }
}
