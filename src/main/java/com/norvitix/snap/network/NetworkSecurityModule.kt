package com.norvitix.snap.network

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * Applies the host-to-pins table to this builder and returns it for chaining.
 */
fun OkHttpClient.Builder.securitySetup(
        isProduction: Boolean
): OkHttpClient.Builder {
    // The host-to-pins table was resolved by reflection through a hidden-string decoder; that
    // table is not in this tree, so no pins are set.
    val hostAndCertificate: Map<String, Array<String>> = emptyMap()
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
