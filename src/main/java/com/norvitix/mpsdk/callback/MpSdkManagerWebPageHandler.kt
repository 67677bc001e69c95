/*
 * Receives a title, a link and a full-screen flag for showing a web page.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerWebPageHandler {
    fun onPage(webTitle: String,webLink: String, isFullScreen: Boolean)
}
