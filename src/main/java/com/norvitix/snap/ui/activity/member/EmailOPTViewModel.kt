/*
 * Drives a forgotten-password screen that emails a confirmation code and then checks the code the
 * user types. requestCode sends the email, phone and country values held in the LiveData fields to
 * EmailService, stores the returned workflow id in workFlowId, and turns error statuses into
 * toasts, the codeError flag, the leave dialog or verifyResult. verifyCode sends the typed code
 * with that workflow id and, on success, emits a navigation request to ResetPasswordActivity.
 * Network calls run on the IO dispatcher while LiveData is set on the main thread, and onCleared
 * cancels whatever is still running.
 */
package com.norvitix.snap.ui.activity.member

import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.google.gson.Gson
import com.norvitix.snap.R
import com.norvitix.snap.network.models.APIControlledModel
import com.norvitix.snap.network.models.ApiErrorModel
import com.norvitix.snap.network.models.EmailConfirmCodeData
import com.norvitix.snap.network.models.EmailVerifyConfirmCodeData
import com.norvitix.snap.network.models.I499Model
import com.norvitix.snap.network.models.VerifyResponse
import com.norvitix.snap.network.services.EmailService
import com.norvitix.snap.network.services.module.RetrofitModule
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import unnamed.ToastBuilder
import unnamed.NavigationRequest
import unnamed.SingleLiveEvent

class EmailOPTViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds only the latest verifyCode coroutine, so a new submission can cancel the previous one.
     */
    private var job: Job? = null
    /**
     * Parent of every requestCode coroutine; as a SupervisorJob, one failing child does not cancel
     * its siblings, while cancelling it stops them all.
     */
    private val requestJob = SupervisorJob()

    /**
     * Set true when either request starts and false once a response or a network error arrives.
     */
    val loading = SingleLiveEvent<Boolean>()
    /**
     * Written only by verifyCode: false while a check is in flight, true again after any failure
     * so the user can resubmit.
     */
    val submitEnabled = SingleLiveEvent<Boolean>()
    val navigation = SingleLiveEvent<NavigationRequest>()
    /**
     * Cleared by a successful code request and set true whenever the server answers 417 with
     * reason 60002.
     */
    val codeError = SingleLiveEvent<Boolean>()
    /** True when the server says the phone sent with the e-mail has another owner now. */
    val leaveDialogEvent = SingleLiveEvent<Boolean>()

    val email = MutableLiveData<String?>()
    val phoneNum = MutableLiveData<String?>()
    /**
     * Sent to the server as countryId.
     */
    val phoneAreaCodeId = MutableLiveData<Int>()
    /**
     * In this class only a successful requestCode writes it; until then verifyCode sends whatever
     * value it holds, possibly null.
     */
    val workFlowId = MutableLiveData<Int>()

    val message: LiveData<String> =
        Transformations.map(email) { addr ->
            buildEmailMessage(addr)
        }
    val pendingEmail = MutableLiveData<String?>()
    val initialLoading = MutableLiveData(true)
    val statusCode = MutableLiveData<Int>()
    val resultCode = MutableLiveData<Int>()
    /** The name the screen goes by in analytics. */
    val screenName = MutableLiveData<String?>()
    /**
     * Receives the parsed error body of a 499 response to requestCode.
     */
    val verifyResult = SingleLiveEvent<I499Model>()

    /**
     * Resolves the application once, on first use, for reading string resources.
     */
    private val appLazy = lazy<Application> { getApplication<Application>() }
    private val app: Application
        get() = appLazy.value

    /**
     * The fingerprint is passed as given, or as an empty string when null.
     */
    fun requestCode(fingerprint: String?) {
        val owner = this
        // Repeated calls are not cancelled by each other, so several sends can overlap.
        CoroutineScope(Dispatchers.Main + requestJob).launch {
            owner.loading.setValue(true)
            val response: Response<VerifyResponse>? =
                try {
                    withContext(Dispatchers.IO) {
                        // With no address the block yields null, so no request is sent and none of
                        // the response handling runs.
                        val email = owner.email.value ?: return@withContext null
                        val request =
                            EmailConfirmCodeData(
                                email = email,
                                type = "forgetPassword",
                                phone = owner.phoneNum.value,
                                countryId = owner.phoneAreaCodeId.value
                            )
                        // A null service likewise yields a null response.
                        RetrofitModule<EmailService>().createApiService(owner.getApplication<Application>().applicationContext, EmailService::class.java)?.sendEmailVerifyCode(fingerprint ?: "", request)
                    }
                } catch (e: Exception) {
                    // Cancellation must propagate; otherwise cancelling in onCleared would surface
                    // as the network-error toast.
                    if (e is CancellationException) throw e
                    // The catch runs on the main dispatcher because withContext rethrows in the
                    // caller's context, so setValue is allowed here.
                    owner.loading.setValue(false)
                    ToastBuilder.showToast(
                        owner.getApplication<Application>().getApplicationContext(),
                        80,
                        "empty_network_unavailable_title",
                        R.drawable.common_toast_error
                    )
                    null
                }
            if (response != null) {
                owner.loading.setValue(false)
                if (response.isSuccessful) {
                    owner.initialLoading.setValue(false)
                    owner.codeError.setValue(false)
                    // A missing body or id stores 0.
                    owner.workFlowId.setValue(response.body()?.userWorkFlowId ?: 0)

                    ToastBuilder(owner.getApplication<Application>().getApplicationContext(), null)
                        .setGravity(Gravity.TOP)
                        .setBackgroundColor(R.color.bgy)
                        .show(Toast.LENGTH_SHORT, "login_reset_pw_email_resend_success", null)
                    return@launch
                }
                var message: String? = null
                if (response.code() == 417) {
                    // An error body that fails to parse leaves message null, so no toast appears.
                    val errorResponse = response.errorBody()?.charStream()?.let {
                        runCatching {
                            Gson().fromJson(it, ApiErrorModel::class.java)
                        }.getOrNull()
                    }
                    if (errorResponse != null) {
                        // Reason 60002 marks the code field instead of showing a toast
                        message =
                            if (errorResponse.reasonCode == 60002) {
                                owner.codeError.setValue(true)
                                // The phone has changed owner: the user continues without it, or leaves.
                                owner.leaveDialogEvent.setValue(true)
                                null
                            } else {
                                "forget_password_verify_email_wrong"
                            }
                    }
                } else if (response.code() == 470) {
                    // 470 is the only status whose text is read from string resources; the other
                    // branches hand their key strings to ToastBuilder unchanged.
                    message = owner.app.getString(R.string.register_alert_invalid_email)
                } else if (response.code() == 480) {
                    message = "http_status_code_480"
                } else if (response.code() == 469) {
                    message = "http_status_code_471"
                } else if (response.code() == 471) {
                    message = "http_status_code_482"
                } else if (response.code() == 499) {
                    // A body that fails to parse skips verifyResult.
                    response.errorBody()?.charStream()?.let {
                        runCatching {
                            Gson().fromJson(it, VerifyResponse::class.java)
                        }.getOrNull()
                    }?.let {
                        owner.verifyResult.setValue(it)
                    }
                    // An empty message suppresses the toast, so a 499 never shows one.
                    message = ""
                } else {
                    // Any other status, such as 503, gives "empty_api_error_message503".
                    message =
                        "empty_api_error_message" + response.code()
                }
                if (!message.isNullOrEmpty()) {
                    var icon_id =
                        R.drawable.common_toast_error
                    // Only statuses -1 and 9999 switch to the no-network icon; every other failure
                    // keeps the error icon.
                    if (response.code() == -1 || response.code() == 9999) {
                        icon_id =
                            R.drawable.no_network_toast_icon
                    }

                    ToastBuilder.showToast(
                        owner.getApplication<Application>().getApplicationContext(),
                        48,
                        message,
                        icon_id
                    )
                }
            }
        }
    }

    /**
     * Checks the typed code against the workflow id from the last successful requestCode.
     */
    fun verifyCode(opt: String) {
        val owner = this
        // Cancelling first means only the newest submission can change state or navigate.
        owner.job?.cancel()
        // Kept in job so onCleared can cancel it; coroutines from requestCode run under
        // requestJob, which onCleared also cancels.
        owner.job = CoroutineScope(Dispatchers.Main).launch {
            owner.loading.setValue(true)
            // Blocks double submission; a successful check leaves it false because navigation
            // follows.
            owner.submitEnabled.setValue(false)
            val response: Response<APIControlledModel>? =
                try {
                    withContext(Dispatchers.IO) {
                        val verifyCodeData =
                            EmailVerifyConfirmCodeData(confirmCode = opt, workFlowId = owner.workFlowId.value)
                        RetrofitModule<EmailService>().createApiService(
                            owner.getApplication<Application>().applicationContext,
                            EmailService::class.java
                        )
                            ?.verifyEmailCode(verifyCodeData)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    owner.loading.setValue(false)
                    ToastBuilder.showToast(
                        owner.getApplication<Application>().getApplicationContext(),
                        48,
                        "empty_network_unavailable_title",
                        R.drawable.no_network_toast_icon
                    )
                    // Re-enables submission after a network failure so the user can retry.
                    owner.submitEnabled.setValue(true)
                    null
                }

            if (response != null) {
                owner.loading.setValue(false)
                var showMessageKey: String? = null
                var icon_id =
                    R.drawable.common_toast_error
                if (response.isSuccessful) {
                    // Success is the only path that emits navigation.
                    owner.navigation.setValue(
                        NavigationRequest(
                            2,
                            ResetPasswordActivity::class,
                            Bundle().apply {
                                // A missing workflow id is sent as 0; the code, address and flag
                                // let the next screen finish the reset without asking again.
                                putInt("workFlowId", owner.workFlowId.value ?: 0)
                                putString("confirmCode", opt)
                                putString("email", owner.email.value)
                                putBoolean("is_reset_password_by_email", true)
                            }
                        )
                    )
                } else {
                    // Every non-success response re-enables submission.
                    owner.submitEnabled.setValue(true)
                    showMessageKey =
                        null
                    // Reset so that a 417 whose body fails to parse shows no toast.
                    icon_id = 0
                    if (response.code() == 417) {
                        val errorResponse = response.errorBody()?.charStream()?.let {
                            runCatching {
                                Gson().fromJson(it, ApiErrorModel::class.java)
                            }.getOrNull()
                        }
                        if (errorResponse != null) {
                            when (errorResponse.reasonCode) {
                                // As in requestCode, reason 60002 marks the code field and shows
                                // no toast.
                                60002 -> {
                                    owner.codeError.setValue(true)
                                    showMessageKey = null
                                    icon_id = 0
                                }
                                // Reason 60006 and every other reason code show the same failure
                                // toast.
                                60006 -> {
                                    showMessageKey = owner.app.getString(R.string.login_verification_fail_toast_message)
                                    icon_id = R.drawable.common_toast_error
                                }
                                else -> {
                                    icon_id = R.drawable.common_toast_error
                                    showMessageKey = owner.app.getString(R.string.login_verification_fail_toast_message)
                                }
                            }
                        }
                    } else {
                        // Statuses other than 417 all show the generic verification-failure text.
                        icon_id = R.drawable.common_toast_error
                        showMessageKey = owner.app.getString(R.string.login_verification_fail_toast_message)
                    }
                }

                if (!showMessageKey.isNullOrEmpty()) {

                    ToastBuilder.showToast(
                        owner.getApplication<Application>().getApplicationContext(),
                        48,
                        showMessageKey,
                        icon_id
                    )
                }
            }
        }
    }

    /**
     * Cancels the verification job and any code requests.
     */
    override fun onCleared() {
        super.onCleared()
        // Cancels every requestCode coroutine at once through their shared parent.
        requestJob.cancel()
        job?.cancel()
        // Clearing the reference stops a cancelled job from being cancelled again later.
        job = null
    }

    companion object {
        /**
         * Builds the text behind message; it is a plain concatenation with no formatting.
         */
        private fun buildEmailMessage(email: String?) = "forget_password_verify_email_msg" + email
    }
}
