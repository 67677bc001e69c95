// Stand-in for Google Mobile Ads (play-services-ads: its public API is not served at a usable
// version here). Ads are a plain stand-in: nothing is loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static boolean appMuted;

    private MobileAds() {
    }

    /** Reports at once that no ad adapter was started. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
                @Override
                public String toString() {
                    return "no ads (stand-in)";
                }
            });
        }
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
