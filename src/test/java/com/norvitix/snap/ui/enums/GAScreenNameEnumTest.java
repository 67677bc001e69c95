/*
 * Checks GAScreenNameEnum's page-number helpers with name/value lists built by params(). params()
 * always puts an unrelated "what" pair first, so the helpers must find "startat" and "rows" by
 * name and not by position.
 */
package com.norvitix.snap.ui.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The analytics page number read from a request's "startat"/"rows" params. */
@RunWith(RobolectricTestRunner.class)
public class GAScreenNameEnumTest {

    private static List<NameValuePair> params(String startAt, String rows) {
        return Arrays.asList(new BasicNameValuePair("what", "sushi"),
                new BasicNameValuePair("startat", startAt), new BasicNameValuePair("rows", rows));
    }

    @Test
    public void pageNumberComesFromStartAtAndRows() {
        // With 20 rows per page, startat 0 gives page "1" and startat 20 gives page "2".
        assertEquals("1", GAScreenNameEnum.getPageNum(params("0", "20")));
        assertEquals("2", GAScreenNameEnum.getPageNum(params("20", "20")));
        assertTrue(GAScreenNameEnum.isPage1(params("0", "20")));
        assertFalse(GAScreenNameEnum.isPage1(params("40", "20")));
    }

    @Test
    public void missingOrBadParamsCountAsNoPageAndPage1() {
        // A null list, a missing "rows", a non-numeric "startat" and zero rows all give an empty
        // string.
        assertEquals("", GAScreenNameEnum.getPageNum(null));
        assertEquals("", GAScreenNameEnum.getPageNum(Arrays.asList(new BasicNameValuePair("startat", "20"))));
        assertEquals("", GAScreenNameEnum.getPageNum(params("x", "20")));
        assertEquals("", GAScreenNameEnum.getPageNum(params("20", "0")));
        // Zero rows still counts as page 1.
        assertTrue(GAScreenNameEnum.isPage1(params("20", "0")));
        // The int form returns "1" when rows is 0; with 20 rows, a start of 21 gives "2".
        assertEquals("1", GAScreenNameEnum.getPageNumForGA(5, 0));
        assertEquals("2", GAScreenNameEnum.getPageNumForGA(21, 20));
    }
}
