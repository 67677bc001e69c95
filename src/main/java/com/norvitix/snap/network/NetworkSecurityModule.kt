package com.norvitix.snap.network

import android.os.SystemClock
import android.util.TypedValue
import android.view.ViewConfiguration
import kotlin.math.sign
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import unnamed.getTitle

/**
 * Applies the host-to-pins table to this builder and returns it for chaining.
 */
fun OkHttpClient.Builder.securitySetup(
        isProduction: Boolean
): OkHttpClient.Builder {
    // Host to certificate pins table, resolved by reflection
    val scrollBarSizeChar = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    @Suppress("UNCHECKED_CAST")
    val hostAndCertificate: Map<String, Array<String>> = (getTitle.getAuthInfo(
            scrollBarSizeChar,
            1 - elapsedRealtimeNanos.sign,
            complexToFraction.sign.toInt() + 11
    ) as Class<*>).getField("MenuRes").get(null) as Map<String, Array<String>>
    // With an empty table no pinner is set, and any pinner already on the builder stays in place.
    if (hostAndCertificate.isNotEmpty()) {

        val builder = CertificatePinner.Builder()
        hostAndCertificate.forEach {entry ->
            val arr: Array<String> = entry.value
            arr.forEach{ a ->
                builder.add(entry.key, a)
            }
        }
        certificatePinner(builder.build())
    }
    return this
}
