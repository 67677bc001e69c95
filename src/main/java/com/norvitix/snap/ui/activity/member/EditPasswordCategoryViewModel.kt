/*
 * Holds the profile and password state for the category screen as LiveData. icon derives a
 * drawable from hasPassword. fetchProfile requests the profile by ssoIdType and the stored user
 * id, then writes whatever model the callback supplies into profile.
 */
package com.norvitix.snap.ui.activity.member

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.norvitix.snap.R
import com.norvitix.snap.network.IResponseHandler
import com.norvitix.snap.network.models.UserProfileModel
import com.norvitix.snap.network.store.ProfileStore

class EditPasswordCategoryViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Defaults to 1; the fragment overwrites it in onCreate.
     */
    var ssoIdType = 1

    val profile = MutableLiveData<UserProfileModel?>()
    val hasPassword = MutableLiveData<Boolean?>()

    /**
     * This is recomputed on each hasPassword change, and every branch, including null, yields
     * list_right_arrow.
     */
    val icon = Transformations.map(hasPassword) {
        when (hasPassword.value) {
            true -> R.drawable.list_right_arrow
            false -> R.drawable.list_right_arrow
            else -> R.drawable.list_right_arrow
        }
    }

    private fun fetchProfile() {
        val responseHandler = object : IResponseHandler<UserProfileModel> {
            override fun onFailure(
                actionCode: Int,
                statusCode: Int,
                error: Exception?,
                extraData: UserProfileModel?
            ) {
                // On failure, profile is still overwritten with whatever extraData holds, null
                // included.
                profile.value = extraData
            }

            override fun onSuccess(
                actionCode: Int,
                statusCode: Int,
                responseBody: ByteArray?,
                extraData: UserProfileModel?
            ) {
                profile.value = extraData
            }
        }
        UserProfileModel.getProfileWithSsoId(
            ssoIdType, ProfileStore.getOrUserId(), responseHandler, toString()
        )
    }
}
