/*
 * Caches the device's active network info in one static field that every caller shares.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils
{
    public static NetworkInfo activeNetworkInfo = null;

    /**
     * Always queries ConnectivityManager again and replaces the cached value, which can become
     * null when no network is active.
     */
    public static void refreshNetworkInfo(Context context)
    {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connManager.getActiveNetworkInfo();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        // Queries only when nothing is cached, so a stale value is returned until
        // refreshNetworkInfo runs; while the system reports no active network, every call queries
        // again.
        if (activeNetworkInfo == null)
        {
            final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo;
    }
}
