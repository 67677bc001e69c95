/*
 * Tests the in-app web page without a server. open() builds the activity from an intent carrying a
 * url, a title and the COMMON type, then idles the main looper. The tests read the shadow
 * WebView's last request, check that a URL whose path ends in .pdf goes to the PDF preview, and
 * follow a page's camera request. For the camera flow, CameraAsk plays the web engine's permission
 * request and records the answer. askForCamera accepts the app's own dialog and then feeds back
 * the Android permission result by hand.
 */
package com.norvitix.snap.ui.activity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.uploadPhoto.PreviewPdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The in-app web page: it loads the url it is opened with; a .pdf link goes to the PDF preview. */
@RunWith(RobolectricTestRunner.class)
public class NorviTixWebViewTest {

    /**
     * Fills in all three extras the screen reads from its intent.
     */
    private ActivityController<WebViewActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("title", "Terms")
                .putExtra("type", WebViewActivity.WebViewType.COMMON);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // Idling lets work the activity posted during setup run, such as loading the url or
        // starting another screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void pageLoadsTheUrlFromTheIntent() {
        WebViewActivity activity = open("https://www.example.com/terms?lang=en").get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://www.example.com/terms?lang=en", shadowOf(webView).getLastLoadedUrl());
        // The page request must carry an Accept-Language header of "en".
        assertEquals("en", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
        // The address bar must show the full url, query included.
        assertEquals("https://www.example.com/terms?lang=en", ((TextView) activity.findViewById(R.id.urlDisplay)).getText().toString());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pdfLinkOpensThePdfPreviewAndClosesThePage() {
        // The path ends in .pdf and the query "?v=2" follows it; the page still goes to the
        // preview, so the test shows the query does not hide the .pdf path.
        WebViewActivity activity = open("https://files.example.com/cv.pdf?v=2").get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewPdfActivity.class.getName(), next.getComponent().getClassName());
        // The preview receives the whole url, query included.
        assertEquals("https://files.example.com/cv.pdf?v=2", next.getStringExtra(PreviewPdfActivity.EXTRA_PDF_URL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageWhoseQueryNamesAPdfStaysAWebPage() {
        // Here ".pdf" appears only in the query and the path is "/download", so the url loads as a
        // normal page and no preview starts.
        WebViewActivity activity = open("https://www.example.com/download?file=cv.pdf").get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://www.example.com/download?file=cv.pdf", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The page's ask for the camera, as the web engine hands it to the app; keeps the answer. */
    private static class CameraAsk extends PermissionRequest {
        /**
         * Null until the screen calls grant or deny; after that it holds "granted" or "denied".
         */
        String answer;

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://www.example.com/");
        }

        @Override
        public String[] getResources() {
            // Asks for video capture only, so the screen has to map it to the camera permission.
            return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            answer = "granted";
        }

        @Override
        public void deny() {
            answer = "denied";
        }
    }

    /** The page asks for the camera; the user allows the site, then answers Android's prompt. */
    private static void askForCamera(WebViewActivity activity, CameraAsk ask, boolean allow) {
        // The request goes to the WebChromeClient the activity installed, as the web engine would
        // deliver it.
        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).getWebChromeClient().onPermissionRequest(ask);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the tap on the dialog lead to the Android permission request.
        shadowOf(Looper.getMainLooper()).idle();
        // Android's permission prompt, and its answer as the system hands it back.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.CAMERA, names[0]);
        if (allow) {
            // Granting on the shadow makes later permission checks report the camera as held; the
            // result intent alone does not change that.
            shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        }
        // Holds one result per requested name, in the same order.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // receiveResult matches the prompt intent to its request code and calls the activity's
        // permission result handling.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraRefusedOnceThenAllowedAnswersEachAskOfThePage() {
        WebViewActivity activity = open("https://www.example.com/interview").get();

        // A new CameraAsk for each request keeps the two answers apart.
        CameraAsk first = new CameraAsk();
        askForCamera(activity, first, false);
        CameraAsk second = new CameraAsk();
        askForCamera(activity, second, true);

        // The first ask must stay denied, and the later allow must not overwrite it.
        assertEquals("denied", first.answer);
        assertEquals("granted", second.answer);
    }
}
