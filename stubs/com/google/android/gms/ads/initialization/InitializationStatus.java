// Stand-in for Google Mobile Ads (play-services-ads: its public API is not served at a usable
// version here). Ads are a plain stand-in: nothing is loaded or shown.
package com.google.android.gms.ads.initialization;

/** Printed by the caller; the stand-in has no adapters to report. */
public interface InitializationStatus {
}
