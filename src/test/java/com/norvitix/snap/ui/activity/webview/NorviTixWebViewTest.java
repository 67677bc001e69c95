package com.norvitix.snap.ui.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.uploadPhoto.PreviewPdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-app web page: it loads the url it is opened with; a .pdf link goes to the PDF preview. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixWebViewTest {

    private ActivityController<WebViewActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("title", "Terms")
                .putExtra("type", WebViewActivity.WebViewType.COMMON);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void pageLoadsTheUrlFromTheIntent() {
        WebViewActivity activity = open("https://www.example.com/terms?lang=en").get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://www.example.com/terms?lang=en", shadowOf(webView).getLastLoadedUrl());
        assertEquals("en", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals("https://www.example.com/terms?lang=en", ((TextView) activity.findViewById(R.id.urlDisplay)).getText().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pdfLinkOpensThePdfPreviewAndClosesThePage() {
        WebViewActivity activity = open("https://files.example.com/cv.pdf?v=2").get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewPdfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://files.example.com/cv.pdf?v=2", next.getStringExtra(PreviewPdfActivity.EXTRA_PDF_URL));
        assertTrue(activity.isFinishing());
    }
}
