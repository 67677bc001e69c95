/*
 * Checks under Robolectric that the in-app web screen loads the address in its url extra into its
 * WebView with JavaScript on, and that the Up menu item finishes the screen.
 */
package com.norvitix.snap.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.norvitix.snap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-app web page (terms, news links): opens the "url" extra; Up closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class SnapInternalWebViewSnapTest {

    @Test
    public void opensTheUrlOfTheIntent() {
        // This test has no stub server rule, because the WebView shadow only records the loaded
        // address and nothing is fetched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapInternalWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/info/tc.htm");
        ActivityController<SnapInternalWebViewActivity> controller =
                Robolectric.buildActivity(SnapInternalWebViewActivity.class, intent).setup();
        SnapInternalWebViewActivity activity = controller.get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/info/tc.htm", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // android.R.id.home is the id the Up arrow sends as a menu item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
