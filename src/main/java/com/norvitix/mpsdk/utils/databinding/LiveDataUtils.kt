package com.norvitix.mpsdk.utils.databinding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * This method will create a [LiveData] that can observe another [LiveData]
 *
 * It listen to both the [LiveData] and refresh when either one changes
 *
 * @param liveData a given live data if edit this property will refresh the [MediatorLiveData]
 * @param combinedObserver a function that can access to the [LiveData] observing value and edit the [MediatorLiveData]
 * @return the LiveData that can observe another [LiveData]
 */
fun <S1, S2, O> LiveData<S1>.combineWith(liveData: LiveData<S2>, combinedObserver: (S1?, S2?) -> O): LiveData<O> {
    // The result has no value until either source emits, and the sources are observed only while
    // the result has active observers.
    return MediatorLiveData<O>().also { result ->
        result.addSource(this) {
            // The other source may not have emitted yet, so combinedObserver can receive null for
            // it. Setting value requires the main thread.
            result.value = combinedObserver(it, liveData.value)
        }
        result.addSource(liveData) {
            result.value = combinedObserver(this.value, it)
        }
    }
}
