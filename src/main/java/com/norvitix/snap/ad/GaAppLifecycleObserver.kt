/*
 * Keeps an ad targeting user profile in a companion field shared by all instances.
 * LocationCallback launches a request on an IO scope for a given location and stores the body of a
 * successful response. clearGaUserProfile resets the stored profile to null.
 */
package com.norvitix.snap.ad

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.norvitix.snap.location.NorviTixLocation
import com.norvitix.snap.network.services.UserPrefService
import com.norvitix.snap.network.services.module.RetrofitModule
import com.sotwtm.util.Log
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class GaAppLifecycleObserver(private val context: Context) : LifecycleObserver {
    private val job: CompletableJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed request from cancelling the scope for later requests.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun refreshGaUserProfile() {
    }

    fun clearGaUserProfile() {
        Log.d("clearGaUserProfile()")
        gaUserProfile = null
    }

    // Requests the ad targeting user profile for the given location
    private class LocationCallback(private val observer: GaAppLifecycleObserver) : (NorviTixLocation?) -> Unit {

        override fun invoke(location: NorviTixLocation?) {
            observer.scope.launch {
                try {
                    // For example, latitude 22.3 and longitude 114.2 become "22.3,114.2", while a
                    // null location sends null.
                    val locValue = location?.let { "${it.latitude},${it.longitude}" }
                    val result = RetrofitModule<UserPrefService>().createApiService(observer.context, UserPrefService::class.java)?.getUserProfileForDFP(locValue)
                    // A null result, whether from createApiService or from the call itself, leaves
                    // the stored profile unchanged.
                    if (result == null) {
                        Log.d("refreshGaUserProfile(): no country Id found")
                        return@launch
                    }
                    if (result.isSuccessful) {
                        gaUserProfile = result.body()
                        runCatching {
                            Log.d("dfplog", "$gaUserProfile")
                        }
                    } else {
                        // A non-success HTTP code is only logged, and any previously stored
                        // profile is kept.
                        Log.e("Error on get user pref: ${result.code()}")
                    }
                } catch (ex: Exception) {
                    // Exceptions from the request are caught here, so the coroutine ends without
                    // failing the scope.
                    Log.e("PrivacyViewModel", ex)
                }
            }
        }
    }

    companion object {
        /**
         * Null means nothing has been loaded yet or the profile was cleared.
         */
        var gaUserProfile: HashMap<String, String>? = null
    }
}
