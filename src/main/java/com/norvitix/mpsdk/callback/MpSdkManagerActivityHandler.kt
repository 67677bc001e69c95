/*
 * Notified with an activity's name string when it resumes or stops.
 */
package com.norvitix.mpsdk.callback

interface MpSdkManagerActivityHandler {
    fun onResume(activity: String)
    fun onStop(activity: String)
}
