/*
 * Checks rules that the lists and forms rely on. It covers OpenSnapRecyclerViewAdapter's row
 * kinds, its loading footer and preload listener, StringUtils' input checks and number parsing,
 * DisplayUtils' short counts, and TimeUtils' relative times. The adapter test builds and binds
 * view holders by hand, as a RecyclerView would, and idles the main looper before reading the
 * counters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.spam.listitems.DescSpamListItem;
import com.norvitix.snap.activity.setting.SettingWaterfulViewItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the Snap lists and forms rest on: rows of many kinds and paging, input checks, formats. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndTextSnapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsRowsByKindAndAsksForTheNextPageFromItsFooter() {
        // One-element arrays let the callbacks count calls.
        final int[] pagesAsked = {0};
        final int[] preloads = {0};
        OpenSnapRecyclerViewAdapter adapter = new OpenSnapRecyclerViewAdapter();
        adapter.setPreLoadListener(a -> preloads[0]++);
        adapter.add(new SettingWaterfulViewItem("Language", null));
        adapter.addAll(Arrays.asList(new DescSpamListItem("Spam"), new DescSpamListItem("Abuse")));
        // Inserted at index 0, so the order becomes First, Language, Spam, Abuse.
        adapter.add(0, new DescSpamListItem("First"));
        // The footer's onLoading counts each page request; it returns false.
        adapter.setLoading(new LoadingItem(R.layout.list_item_loadingmore, new LoadingItem.LoadingCallback() {
            @Override protected boolean onLoading(LoadingItem item) { pagesAsked[0]++; return false; }
            @Override protected boolean onLoadingInBackground(LoadingItem item) { return false; }
            @Override protected void onFinishLoading(LoadingItem item) { }
        }));

        // The data count leaves out the footer, which is the fifth item at position 4.
        assertEquals(4, adapter.getDataCount());
        assertEquals(5, adapter.getItemCount());
        // View types follow the item kind: both DescSpamListItem rows share one, while the
        // settings row and the footer each have their own.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(2));
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(4));

        FrameLayout parent = new FrameLayout(app);
        String[] shown = new String[4];
        // Binding every row, footer included, is what leads to the single page request and single
        // preload counted after the looper idles.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (i < 4) {
                // The settings row shows its text in title_TextView; the desc rows use
                // textViewDesc.
                int id = i == 1 ? R.id.title_TextView : R.id.textViewDesc;
                shown[i] = ((TextView) holder.itemView.findViewById(id)).getText().toString();
            }
        }
        assertEquals(Arrays.asList("First", "Language", "Spam", "Abuse"), Arrays.asList(shown));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pagesAsked[0]);
        assertEquals("the preload fires once until it is set again", 1, preloads[0]);
        // A new holder for the same footer, bound again, must not ask for the page a second time.
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(4));
        adapter.onBindViewHolder(footer, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a footer bound again asks no second time", 1, pagesAsked[0]);
        // Passing the same footer item back to setLoading re-arms it, so the next bind asks again.
        adapter.setLoading(adapter.get(4));
        adapter.onBindViewHolder(footer, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("set again, it asks for the following page", 2, pagesAsked[0]);

        // The page arrives: the footer goes, the new rows follow the old ones.
        adapter.setLoading(null);
        adapter.add(new DescSpamListItem("Next page"));
        assertEquals(5, adapter.getItemCount());
        assertEquals("Next page", ((DescSpamListItem) adapter.get(4)).desc);
        adapter.remove(adapter.get(0));
        // After removing "First", clearing the settings type leaves Spam, Abuse and Next page,
        // which makes 3.
        adapter.clearTypes(SettingWaterfulViewItem.class);
        assertEquals(3, adapter.getDataCount());
    }

    @Test
    public void formsCheckUserNamesPasswordsAndEmails() {
        assertEquals(StringUtils.UsernameResult.SUCCUSS_USERNAME, StringUtils.validateUsername("Foodie Lee"));
        // "a" has 1 character and the next name has 19; both fall outside 2 to 18.
        assertEquals(StringUtils.UsernameResult.FAIL_USERNAME_2_18, StringUtils.validateUsername("a"));
        assertEquals(StringUtils.UsernameResult.FAIL_USERNAME_2_18, StringUtils.validateUsername("abcdefghijklmnopqrs"));
        // Two spaces fail, while the single space in "Foodie Lee" passes.
        assertEquals(StringUtils.UsernameResult.FAIL_USERNAME_2_SPACE, StringUtils.validateUsername("a b c"));
        assertEquals(StringUtils.UsernameResult.FAIL_USERNAME_ONLY_DIGITAL, StringUtils.validateUsername("1234 5"));
        assertEquals(StringUtils.UsernameResult.FAIL_USERNAME_SYMBOLS, StringUtils.validateUsername("lee!"));

        // Six characters mixing letters and digits pass; letters only, four characters, or a space
        // fail.
        assertTrue(StringUtils.isValidPassword("abc123"));
        assertFalse("letters only", StringUtils.isValidPassword("abcdef"));
        assertFalse("too short", StringUtils.isValidPassword("ab12"));
        assertFalse("a space", StringUtils.isValidPassword("abc 123"));
        // Chinese characters in a password are reported as invalid characters.
        assertTrue(StringUtils.hasInvalidPasswordCharacters("密碼abc123"));

        assertTrue(StringUtils.isValidEmail("lee@example.com"));
        assertFalse(StringUtils.isValidEmail("lee@"));
        assertTrue(StringUtils.isBlank(" \t"));
        // isBlank treats whitespace as blank; isEmpty is false for a single space.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isCjk("拉麵"));
        assertFalse(StringUtils.isCjk("ramen"));
    }

    @Test
    public void numbersAndTimesAreShownShort() {
        assertEquals("99", DisplayUtils.formatCount(99, false));
        // 350 shows as "300", cut down rather than rounded. With the flag set, 2000 gains a
        // leading "+".
        assertEquals("300", DisplayUtils.formatCount(350, false));
        assertEquals("+2K", DisplayUtils.formatCount(2000, true));
        assertEquals("1.2K", DisplayUtils.formatCount(1234, false));
        // A leading space is accepted, but a trailing letter returns the default.
        assertEquals(12, StringUtils.parseInt(" 12", -1));
        assertEquals(-1, StringUtils.parseInt("12a", -1));
        assertEquals(22.3, StringUtils.parseDouble("22.3", 0), 0);
        assertEquals(0.5, StringUtils.parseDouble(null, 0.5), 0);

        // The server's timestamp layout, with milliseconds and no time zone.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        long now = System.currentTimeMillis();
        // The extra second keeps the gap just over five minutes.
        assertEquals("5 minutes ago", TimeUtils.formatTime(app, server.format(new Date(now - 5 * 60_000 - 1_000))));
        Date monthAgo = new Date(now - 30L * 24 * 3600_000);
        // A month-old time falls back to a plain date in the device's default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(monthAgo),
                TimeUtils.formatTime(app, server.format(monthAgo)));
        // Input that cannot be parsed is returned unchanged.
        assertEquals("tomorrow?", TimeUtils.formatTime(app, "tomorrow?"));
    }
}
