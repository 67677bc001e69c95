/*
 * Runs the SMS verification step of a password reset: the view fills the phone LiveData fields and
 * verificationType, then calls sendPhoneSms. That call clears all output state, sends the request
 * on the IO dispatcher, and stores the status code and the parsed body, whether the call succeeded
 * or not. handleVerifyResult then turns that status into a navigation event, an i499Result value
 * or an error-message key. Only one request runs at a time; each new call and onCleared cancel the
 * previous job.
 */
package com.norvitix.snap.ui.activity.profile.resetPwd

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.google.gson.Gson
import com.norvitix.snap.R
import com.norvitix.snap.network.models.I499Model
import com.norvitix.snap.network.models.PhoneSMSRequest
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel
import com.norvitix.snap.network.services.PhoneService
import com.norvitix.snap.network.services.module.RetrofitModule
import com.norvitix.snap.ui.activity.member.EditPasswordActivity
import com.norvitix.snap.ui.activity.member.RegisterVerificationPhoneActivity

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

import unnamed.NavigationRequest
import unnamed.SingleLiveEvent

class ResetPWDVerifyAccountViewModel(application: Application) : AndroidViewModel(application) {


    val regionId = MutableLiveData<Int>()
    val phoneNum = MutableLiveData<String>()
    val phoneAreaCodeId = MutableLiveData<Int>()
    val phoneAreaCode = MutableLiveData<Int>()

    val isLoading = MutableLiveData(false)
    val apiStatusCode = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()

    val i499Result = MutableLiveData<I499Model>()

    val phoneVerificationModel = MutableLiveData<RegisterVerificationPhoneModel>()

    /**
     * Must be assigned before sendPhoneSms runs, because both the request and the navigation
     * extras read it.
     */
    lateinit var verificationType : String


    val navigationEvent = SingleLiveEvent<NavigationRequest>()

    // Use map operator for formatting phone number
    val formattedPhoneNum: LiveData<String> = Transformations.map(phoneNum) { phoneNum ->
        if (phoneNum != null && phoneNum.length > 4) {
            "+" + phoneAreaCode.value.toString() + " " + phoneNum.replaceRange(4, phoneNum.length, "****")
        } else if (phoneNum != null) {
            "+" + phoneAreaCode.value.toString() + " " + phoneNum
        } else {
            // With area code 852 and phone 91234567, the result is +852 9123****. The area code is
            // read only when phoneNum changes, so changing it alone does not refresh the text.
            null
        }
    }

    /**
     * Holds the in-flight request so that a repeated tap or onCleared can cancel it.
     */
    private var job: Job? = null

    fun sendPhoneSms(captchaRequestId: String) {
        job?.cancel()
        // The scope is not tied to the ViewModel lifecycle, so onCleared must cancel it. The Main
        // dispatcher lets LiveData.value be set directly.
        job = CoroutineScope(Dispatchers.Main).launch {
            isLoading.value = true
            // Resetting the outputs first keeps observers from acting on the previous attempt's
            // result.
            apiStatusCode.value = null
            phoneVerificationModel.value = null
            errorMessage.value = null
            i499Result.value = null

            val response: Response<RegisterVerificationPhoneModel>? = try {
                withContext(Dispatchers.IO) {
                    // Missing inputs fall back to 0 and an empty number rather than failing.
                    val body = PhoneSMSRequest(
                        phoneAreaCodeId.value ?: 0,
                        phoneNum.value ?: "",
                        PhoneSMSRequest.PhoneSpecialActionType.SetStrongPassword.value
                    )
                    val phoneService = RetrofitModule().createApiService(
                        getApplication<Application>().applicationContext,
                        PhoneService::class.java
                    )
                    // If no service is created, the response is null and nothing after the try
                    // runs.
                    phoneService?.sendPhoneSMS(captchaRequestId, verificationType, body)
                }
            } catch (e: Exception) {
                // Rethrowing keeps cancellation by a newer request from being shown as a network
                // error.
                if (e is CancellationException) throw e
                // The exception path sets its state here and never reaches handleVerifyResult.
                apiStatusCode.value = -1
                isLoading.value = false
                errorMessage.value = "empty_network_unavailable_title"
                i499Result.value = null
                null
            }

            response?.let {
                apiStatusCode.value = it.code()
                isLoading.value = false
                if (it.isSuccessful) {
                    phoneVerificationModel.value = it.body()
                } else {
                    // Error bodies are parsed into the same model so that codes such as 493, 494
                    // and 499 still carry their fields. A parse failure leaves the model null.
                    it.errorBody()?.charStream()?.let { reader ->
                        runCatching {
                            Gson().fromJson(reader, RegisterVerificationPhoneModel::class.java)
                        }.onSuccess { response ->
                            phoneVerificationModel.value = response
                        }
                    }
                }
                handleVerifyResult(captchaRequestId)
            }
        }
    }

    private fun handleVerifyResult(captchaRequestId: String) {
        // Without a parsed model, no navigation or error message is produced, even for a non-200
        // code.
        val result = phoneVerificationModel.value ?: return
        when (apiStatusCode.value) {
            // These codes all open the code-entry screen. The actual status goes in the code extra
            // so that screen can tell them apart.
            200, 493, 494 -> {
                navigationEvent.value = NavigationRequest(
                    navigationType = 1,
                    destination = RegisterVerificationPhoneActivity::class,
                    extras = Bundle().apply {
                        putInt("phoneAreaCodeId", phoneAreaCodeId.value ?: 0)
                        putString("phoneNum", phoneNum.value ?: "")
                        putInt("phoneCode", phoneAreaCode.value ?: 852)
                        putInt("regionId", regionId.value ?: 0)
                        putInt("workFlowId", result.userWorkFlowId)
                        putString("type", verificationType)
                        putString("captchaRequestId", captchaRequestId)
                        putString("message", result.message)
                        putInt("code", apiStatusCode.value ?: 200)
                        putInt("coolDownTimeInSeconds", result.coolDownTimeInSeconds)
                        // The subtitle is added only when the mapped LiveData holds a value, which
                        // needs an active observer.
                        formattedPhoneNum.value?.let { subTitle -> putString("subTitle", getApplication<Application>().getString(R.string.tablemap_sms_verification_description, subTitle)) }
                    }
                )
            }
            499 -> {
                // Code 499 does not navigate; it hands the model to the view through i499Result.
                i499Result.value = result
            }
            -1 -> {
                navigationEvent.value = null
                errorMessage.value = "empty_network_unavailable_title"
            }
            else -> {
                navigationEvent.value = null
                errorMessage.value = "empty_general_api_error_message"
            }
        }
    }

    fun navigateToEditPassword() {
        val bundle = Bundle().apply {
            // The title is passed as a string key, not as resolved text.
            putString("title", "changepassword_passwrodinput_title")
            putBoolean("is_reset_password", true)
            putBoolean("hasPassword", false)
        }
        navigationEvent.value = NavigationRequest(
            navigationType = 2,
            destination = EditPasswordActivity::class,
            extras = bundle
        )
    }

    override fun onCleared() {
        super.onCleared()
        phoneVerificationModel.value = null
        // Needed because the job's scope is not cancelled with the ViewModel.
        job?.cancel()
        job = null
    }
}
