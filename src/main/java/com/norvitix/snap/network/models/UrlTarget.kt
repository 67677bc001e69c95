/*
 * Gson reads either the digit or the constant name and writes the digit as a string.
 */
package com.norvitix.snap.network.models

import com.google.gson.annotations.SerializedName

enum class UrlTarget(val value: Int) {
    @SerializedName(value = "0", alternate = ["InAppWebview"]) InAppWebview(0),
    @SerializedName(value = "1", alternate = ["ExternalBrowser"]) ExternalBrowser(1),
}
