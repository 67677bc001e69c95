/*
 * Runs the forgot-password step, which starts either from an email address or from a Google or
 * Facebook sign-in. An email submit posts a confirm-code request and, on success, opens the email
 * OTP screen with the returned workflow id. An SNS token is validated and, on success, opens the
 * reset-password screen. Both kinds of request run as one coroutine held in requestJob, so a new
 * request cancels the previous one and onDestroy cancels whatever is left. Each request locks the
 * email input and button while it runs and unlocks them on success, HTTP error or exception, but
 * not on cancellation.
 */
package com.norvitix.snap.ui.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.google.gson.Gson
import com.norvitix.snap.R
import com.norvitix.snap.network.handle499Error
import com.norvitix.snap.network.models.ApiErrorModel
import com.norvitix.snap.network.models.EmailConfirmCodeData
import com.norvitix.snap.network.models.VerifyResponse
import com.norvitix.snap.network.models.VerifySNSData
import com.norvitix.snap.network.services.EmailService
import com.norvitix.snap.network.services.UserPrefService
import com.norvitix.snap.network.services.module.RetrofitModule
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.activity.member.EmailOPTActivity
import com.norvitix.snap.ui.activity.member.InputEmailFragment
import com.norvitix.snap.ui.activity.member.ResetPasswordActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CaptchaHelper
import unnamed.ToastBuilder
import unnamed.SnsLoginListener

/**
 * The fields and helpers used here but not declared here are inherited: emailInput, submitButton,
 * emailInputLayout, phoneNum, phoneAreaCodeId, usePhone, fromOpenJob and the dialog methods.
 */
class FindPasswordByEmailFragment : InputEmailFragment() {

    companion object {
        const val EXTRA_VERIFY_SNS_TYPE = "verify_sns_type"
        const val EXTRA_IS_BY_EMAIL = "EXTRA_IS_BY_EMAIL"

        /**
         * Only SNS_FACEBOOK is compared in verifySns, so any other type string, SNS_GOOGLE
         * included, goes to Google validation.
         */
        const val SNS_GOOGLE = "google"
        const val SNS_FACEBOOK = "facebook"
        const val REQUEST_EMAIL_OTP = 0x01

        @JvmStatic
        fun newInstance(args: Bundle?): FindPasswordByEmailFragment {
            val fragment = FindPasswordByEmailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * There is one slot for both the email and SNS requests. Whichever starts last cancels the
     * other, so only one response updates the shared views.
     */
    private var requestJob: Job? = null

    private var toVerify: Boolean = false
    /**
     * This is only checked for emptiness. The address actually sent is read from emailInput.
     */
    private var toEmail: String? = null

    override fun initData() {
        super.initData()
        arguments?.let {
            toVerify = it.getBoolean("toVerify", false)
            toEmail = it.getString("toEmail")
        }

        // The request is sent automatically only when all three checks hold. For example,
        // toVerify=true with toEmail="" sends nothing and waits for a submit.
        if (toVerify && !TextUtils.isEmpty(toEmail) && !isRequesting()) {
            sendVerifyEmail(null)
        }
    }


    override fun bindListeners() {
        super.bindListeners()

        // The click is forwarded only if the host activity implements SnsLoginListener. Otherwise
        // the button does nothing.
        rootView?.findViewById<View>(R.id.fbButton)?.setOnClickListener {
            (activity as? SnsLoginListener)?.onFacebookLoginClick()
        }

        rootView?.findViewById<View>(R.id.googleButton)?.setOnClickListener {
            (activity as? SnsLoginListener)?.onGoogleLoginClick()
        }
    }

    private fun sendVerifyEmail(captchaRequestId: String?) {
        requestJob?.cancel()
        // This scope is not tied to the fragment lifecycle. Only the cancel in onDestroy stops it
        // after the view goes away.
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            submitButton.isEnabled = false
            submitButton.setTextColor(resources.getColor(R.color.dgy))

            emailInput.isEnabled = false

            var errorMessage:String? = null
            val response = try {
                withContext(Dispatchers.IO) {
                    val email = emailInput.text.toString()
                    // The phone is included only when usePhone is set. phoneAreaCodeId is sent
                    // either way.
                    val phoneNum = if (usePhone) this@FindPasswordByEmailFragment.phoneNum else null
                    val phoneAreaCodeId = this@FindPasswordByEmailFragment.phoneAreaCodeId
                    val confirmCodeData = EmailConfirmCodeData(
                            email = email,
                            type = "forgetPassword",
                            phone = phoneNum,
                            countryId = phoneAreaCodeId)
                    // A null captchaRequestId is sent as an empty string. The captcha retry in the
                    // 499 branch passes a real id.
                    RetrofitModule<EmailService>().createApiService(context, EmailService::class.java)
                            ?.sendEmailVerifyCode(captchaRequestId ?: "", confirmCodeData)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a request superseded by a newer one is not
                // reported as a network error and does not touch the views.
                if (e is CancellationException) throw e
                dismissLoadingDialog()
                updateConfirmButton()

                val networkErrorMessage = getString(R.string.OJ_general_network_error_msg)
                emailInputLayout.isErrorEnabled = true
                emailInputLayout.error = networkErrorMessage
                null
            }

            // The catch block has already unlocked the views and set the field error before
            // yielding null.
            if (response == null) {

            } else if (response.isSuccessful) {
                dismissLoadingDialog()
                updateConfirmButton()

                val data = response.body()
                val userWorkFlowId = data?.userWorkFlowId
                openEmailOtpPage(userWorkFlowId)
            } else {
                dismissLoadingDialog()
                updateConfirmButton()

                val code = response.code()
                when (code) {
                    -1 -> { // no network
                        errorMessage = getString(R.string.OJ_general_network_error_msg)
                    }
                    417 -> {
                        // The body is parsed as ApiErrorModel. Reason 60002 opens the phone-owner
                        // alert and yields "", so no field error is shown. Any other reason yields
                        // the generic wrong-email key. A missing or unparseable body yields null,
                        // and nothing is shown.
                        errorMessage = response.errorBody()?.charStream()?.let { charStream ->
                            val gson = Gson()
                            runCatching {
                                gson.fromJson(charStream, ApiErrorModel::class.java)
                            }.getOrNull()?.let { errorModel ->
                                if (errorModel.reasonCode == 60002/*REASON_CODE_EMAIL_VERIFY_PHONEOWNERCHANGE*/) {
                                    showPhoneOwnerChangeAlert()
                                    ""
                                } else {
                                    "forget_password_verify_email_wrong"
                                }
                            }
                        }
                    }
                    485 -> errorMessage = "http_status_code_485"
                    499 -> {
                        // A parsed VerifyResponse is handed to handle499Error, whose callback
                        // resends with the captcha request id. The block's last expression is the
                        // trailing null, so errorMessage stays null and no field error is set for
                        // 499.
                        errorMessage = response.errorBody()?.charStream()?.let { charStream ->
                            val gson = Gson()
                            runCatching {
                                gson.fromJson(charStream, VerifyResponse::class.java)
                            }.getOrNull()?.let {
                                (activity as? NorviTixSuperActivity)?.handle499Error(it,object:CaptchaHelper.CaptchaCallback{
                                    override fun onReceived(captchaRequestId: String?) {
                                        sendVerifyEmail(captchaRequestId)
                                    }

                                    override fun cancal() {

                                    }
                                })
                                ""
                            }
                            null
                        }
                    }
                    469 -> errorMessage = "http_status_code_471"
                    470 -> {
                        errorMessage = getString(R.string.register_alert_invalid_email)
                    }
                    471 -> errorMessage = "http_status_code_485"
                    480 -> errorMessage = "http_status_code_480"
                    481 -> errorMessage = "http_status_code_481"
                    482 -> errorMessage = "http_status_code_482"
                    483 -> errorMessage = "http_status_code_483"
                    else -> {
                        // Unlisted codes are formatted into the generic message. For example, a
                        // 500 response shows that string with 500 filled in.
                        errorMessage = getString(R.string.empty_api_error_message, code)
                    }
                }

                // An empty string marks a case already handled by a dialog, so it is skipped like
                // null.
                if (!errorMessage.isNullOrEmpty()) {
                    emailInputLayout.isErrorEnabled = true
                    emailInputLayout.error = errorMessage
                }
            }
        }
    }

    private fun showPhoneOwnerChangeAlert() {
        val title: String? = null
        val message: String = "forget_password_verify_email_phoneownerchange"
        val confirmText: String = "button_continue"
        val cancelText: String = "alert_leave_now"
        // Continuing clears phoneNum before resending. With usePhone set, the retry then carries a
        // null phone.
        val confirmLisener = View.OnClickListener {
            phoneNum = null
            sendVerifyEmail(null)
        }
        // Leaving reports RESULT_CANCELED to the caller and backs out of the activity.
        val cancelLisener = View.OnClickListener {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.onBackPressed()
        }
        showConfirmDialog(title, message, confirmText, cancelText, confirmLisener, cancelLisener)
    }

    private fun openEmailOtpPage(userWorkFlowId: Int?) {
        val newActivity = Intent(activity, EmailOPTActivity::class.java)
        newActivity.putExtra("email", emailInput.text.toString())
        newActivity.putExtra("phoneNum", phoneNum)
        newActivity.putExtra("phoneAreaCodeId", phoneAreaCodeId)
        // The open-job flag is added only when the fragment was created with arguments.
        // EmailOPTActivity otherwise gets no such extra.
        if (arguments != null){
            newActivity.putExtra("request_from_open_job",fromOpenJob)
        }

        // This can be null when the success body is missing or has no workflow id.
        newActivity.putExtra("userWorkFlowId", userWorkFlowId)
        startActivityForResult(newActivity, REQUEST_EMAIL_OTP)
    }


    /**
     * This is called on every finished outcome (success, HTTP error, exception) to undo the lock
     * set at request start.
     */
    private fun updateConfirmButton() {
        emailInput.isEnabled = true
        submitButton.isEnabled = true
        // The restored text colour depends on fromOpenJob. The disabled colour set at
        // request start is dgy in both cases.
        if (fromOpenJob){
            submitButton.setTextColor(resources.getColor(R.color.w))
        }else{
            submitButton.setTextColor(resources.getColor(R.color.br))
        }
    }

    /**
     * isActive turns false once the job completes or is cancelled, which lets submit and initData
     * start a new send.
     */
    private fun isRequesting(): Boolean = requestJob?.isActive == true

    override fun submit() {
        // Taps are ignored while any request is running. verifySns and the captcha retry instead
        // cancel the running job and start over.
        if (!isRequesting()) {
            sendVerifyEmail(null)
        }
    }


    /**
     * Verifies a third-party login token for password reset. On success it opens the
     * reset-password page with the token and the returned workflow id.
     */
    fun verifySns(type: String, token: String) {
        // The SNS path shares requestJob with the email path, so a pending email request is
        // cancelled here too.
        requestJob?.cancel()
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            submitButton.isEnabled = false
            submitButton.setTextColor(resources.getColor(R.color.dgy))

            emailInput.isEnabled = false

            var errorMessage: String? = null
            val response = try {
                withContext(Dispatchers.IO) {
                    val verifyData = VerifySNSData(
                            thirdPartyToken = token,
                            phoneNum = this@FindPasswordByEmailFragment.phoneNum,
                            phoneAreaCodeId = this@FindPasswordByEmailFragment.phoneAreaCodeId)
                    // The same VerifySNSData body goes to either endpoint. Only the service method
                    // differs.
                    if (type == SNS_FACEBOOK) {
                        RetrofitModule<UserPrefService>().createApiService(context, UserPrefService::class.java)
                                ?.validateFacebookStatus(verifyData)
                    } else {
                        RetrofitModule<UserPrefService>().createApiService(context, UserPrefService::class.java)
                                ?.validateGoogleStatus(verifyData)
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                dismissLoadingDialog()
                updateConfirmButton()

                // Unlike the email path, a failed SNS call shows a top toast rather than a field
                // error.
                ToastBuilder.showToast(context, Gravity.TOP, "empty_network_unavailable_title", R.drawable.no_network_toast_icon)
                null
            }

            if (response == null) {

            } else if (response.isSuccessful) {
                dismissLoadingDialog()
                updateConfirmButton()

                val data = response.body()
                // The original token is forwarded along with the workflow id so the reset screen
                // can complete the SNS-based reset.
                this@FindPasswordByEmailFragment.openResetPasswordPage(type, data?.userWorkFlowId, token)
            } else {
                dismissLoadingDialog()
                updateConfirmButton()

                val code = response.code()
                when (code) {
                    -1 -> { // no network
                        errorMessage = getString(R.string.OJ_general_network_error_msg)
                    }
                    417 -> {
                        errorMessage = response.errorBody()?.charStream()?.let { charStream ->
                            val gson = Gson()
                            runCatching {
                                gson.fromJson(charStream, ApiErrorModel::class.java)
                            }.getOrNull()?.let { errorModel ->
                                if (errorModel.reasonCode == 60004/*REASON_CODE_SNSVERIFY_PHONEOWNERCHANGE*/) {
                                    showSnsPhoneOwnerChangeAlert()
                                    ""
                                } else {
                                    "forget_password_verify_sns_wrong"
                                }
                            }
                        }
                    }
                    else -> errorMessage = "forget_password_verify_sns_wrong"
                }

                // Code 9999 falls into the generic SNS message in the when above but still gets
                // the no-network icon here, like -1.
                if (!errorMessage.isNullOrEmpty()) {
                    ToastBuilder.showToast(context, Gravity.TOP, errorMessage, if(code == -1 || code == 9999){
                        R.drawable.no_network_toast_icon
                    }else{
                        R.drawable.common_toast_error
                    } )
                }
            }
        }
    }

    /**
     * The workflow id goes under "workFlowId" here, while the OTP launch uses "userWorkFlowId".
     * The activity is started without a request code.
     */
    private fun openResetPasswordPage(type: String?, userWorkFlowId: Int?, token: String) {
        val newActivity = Intent(activity, ResetPasswordActivity::class.java)
        newActivity.putExtra("phoneNum", phoneNum)
        newActivity.putExtra("phoneAreaCodeId", phoneAreaCodeId)
        newActivity.putExtra("third_party_token", token)
        newActivity.putExtra("workFlowId", userWorkFlowId)
        if (arguments != null){
            newActivity.putExtra("request_from_open_job",fromOpenJob)
        }
        newActivity.putExtra(EXTRA_VERIFY_SNS_TYPE, type)
        startActivity(newActivity)
    }

    private fun showSnsPhoneOwnerChangeAlert() {
        val message: String = "forget_password_verify_sns_phoneownerchange"
        val confirmText: String = "button_continue"
        showSingleButtonDialog(message, confirmText, View.OnClickListener {
            // RESULT_FIRST_USER lets the caller tell this SNS phone-owner exit apart from the
            // RESULT_CANCELED used by the email alert's leave button.
            activity?.setResult(Activity.RESULT_FIRST_USER)
            activity?.onBackPressed()
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels any in-flight request so its coroutine does not touch the views after
        // destruction. Because cancellation is rethrown, no dialog or message follows.
        requestJob?.cancel()
    }

}
