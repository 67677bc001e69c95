/*
 * Logs the broadcasts it receives: boot completion, and replacement of this app's own package,
 * which it recognises by comparing the package name in the intent's data URI with its own. Every
 * other action is ignored, and any exception thrown while handling is caught and logged as a
 * warning.
 */
package com.norvitix.snap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sotwtm.util.Log;

public class NorviTixReceiver extends BroadcastReceiver {
    private static final String TAG = NorviTixReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d("onReceive action="  +action);

        try {
            // A null action makes this string switch throw NullPointerException, which the catch
            // below logs as a warning.
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                    Log.d("Boot completed.");

                    break;
                case Intent.ACTION_PACKAGE_REPLACED:
                    if (intent.getData() != null &&
                            context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                        Log.d("package \"" + intent.getData().getSchemeSpecificPart() +
                                "\" is replaced.");

                    }

                    break;
                default:

                    break;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }

    }
}
