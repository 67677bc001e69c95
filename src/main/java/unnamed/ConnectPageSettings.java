package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvitix.snap.R;

/** Values for the connect page's web view. */
public final class ConnectPageSettings {

    private ConnectPageSettings() {
    }

    /**
     * Whether the web view skips the connect page's first deep link: true when no app on the
     * device opens the connect deep link, so the sign-in stays in the web view.
     */
    public static boolean getDontFirstDeeplink(Context context) {
        if (context == null) {
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.norvitix_sdk_connect_deeplink)));
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
