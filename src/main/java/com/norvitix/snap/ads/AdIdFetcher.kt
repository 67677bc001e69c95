/*
 * Reads the device advertising ID through Play Services and passes it to the callback. Any lookup
 * failure is logged and yields null rather than being thrown.
 */
package com.norvitix.snap.ads

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.sotwtm.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.fetchAdId(callback:(String?)->Unit) {
    // The Play Services lookup blocks, so it runs on Dispatchers.IO. The callback runs only after
    // withContext resumes in the caller's context.
    val adId:String? = withContext(Dispatchers.IO) {
        var adID: String? = null
        try {
            adID = AdvertisingIdClient.getAdvertisingIdInfo(this@fetchAdId)?.id
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("No Google Play Service")
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("Google Play Service Repairable")
        } catch (e: Exception) {
            Log.e("Error on get ADID", e)
        }
        adID
    }

    Log.d("ADID: $adId")
    callback(adId)
}
