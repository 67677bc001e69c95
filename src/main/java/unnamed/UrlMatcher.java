package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.norvitix.snap.R;

/**
 * Opens the links the screens show (terms, privacy, server-sent URLs) and shows the error toast of
 * a failed API call.
 */
public final class UrlMatcher {

    private UrlMatcher() {
    }

    /** Opens url in the browser; an empty url or one no app can open does nothing. */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            com.sotwtm.util.Log.w("No app opens " + url);
        }
    }

    /**
     * Shows the server's message, or without one the general message of the status code: -1 (no
     * connection) gives the network error message.
     */
    public static void showErrorMessage(View root, String message, int statusCode) {
        if (root == null) {
            return;
        }
        Context context = root.getContext();
        if (TextUtils.isEmpty(message)) {
            message = statusCode == -1 ? context.getString(R.string.OJ_general_network_error_msg)
                    : context.getString(R.string.empty_api_error_message, statusCode);
        }
        new ToastBuilder(context, root).setTextColor(R.color.w).setBackgroundColor(R.color.red_error_bg)
                .show(0, message, R.drawable.common_toast_error);
    }
}
