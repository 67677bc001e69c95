package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvitix.snap.R;
import com.sotwtm.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's WebViewClient: http(s) links load in the page, other schemes (tel:, mailto:, market:,
 * ...) open in the app that handles them. Holds the analytics source and the reload-interception
 * flag the page was opened with.
 */
public class ExtendedWebViewClient extends WebViewClient {

    protected final Activity activity;
    protected final String gaSource;
    protected final boolean allowReloadIntercept;

    public ExtendedWebViewClient(Activity activity, String gaSource, boolean allowReloadIntercept) {
        this.activity = activity;
        this.gaSource = gaSource;
        this.allowReloadIntercept = allowReloadIntercept;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.e("Error on open " + url, e);
            }
        }
        return true;
    }

    /**
     * Headers sent with a page load: the app's language.
     */
    public static Map<String, String> getHeaders(String url, Activity activity) {
        Map<String, String> headers = new HashMap<>();
        if (activity != null) {
            headers.put("Accept-Language", activity.getString(R.string.accept_language));
        }
        return headers;
    }

    /**
     * Back from the system settings (a permission the page needs): the page is loaded again.
     */
    public static void handleSettingsResult(WebView webView, Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            webView.reload();
        }
    }
}
