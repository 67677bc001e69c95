/*
 * Receives the url string of a PDF to be displayed.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerPdfViewerHandler {
    fun onView(url:String)
}
