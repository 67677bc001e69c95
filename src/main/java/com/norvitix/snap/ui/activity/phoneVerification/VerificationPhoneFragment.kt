package com.norvitix.snap.ui.activity.phoneVerification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.norvitix.snap.R
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel
import com.norvitix.snap.ui.activity.member.InputPhoneFragment
import kotlin.jvm.JvmStatic
import unnamed.QuickLoginModel
import unnamed.sanitizeWindowFeatureId

class VerificationPhoneFragment : InputPhoneFragment(), sanitizeWindowFeatureId.getPort {

    override fun getPath(token: String?) {
        // These puts and the regionId read are skipped when arguments is null; `?: setScheme`
        // covers only that case, since getInt already falls back to setScheme for a missing key.
        arguments?.putInt("phoneAreaCodeId", modifyRequestToAcceptGzipResponse)
        arguments?.putString("phoneNum", disableCurlLogging.text.toString())
        arguments?.putInt("phoneCode", newInstance)
        sanitizeWindowFeatureId(
            this@VerificationPhoneFragment, arguments?.getInt("regionId", setScheme)
                ?: setScheme,
            this@VerificationPhoneFragment.getMinGzipSize
        ).getAuthInfo(
            token
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A null result still gets an Intent so the phone extras below are always returned.
            var finalIntent = data ?: Intent()
            if (requestCode == 1002 || requestCode == 1003) {
                // Only for request codes 1002 and 1003, and only when the caller's result lacks a
                // quick-login model, is one built here; an existing model is kept.
                if (finalIntent?.getParcelableExtra<Parcelable>("ARG_QUICK_LOGIN_MODEL") == null) {
                    finalIntent.putExtra(
                        "ARG_QUICK_LOGIN_MODEL", QuickLoginModel(
                            1, newInstance, disableCurlLogging.text.toString(),
                            arguments?.getString("ARG_EMAIL"),
                            this@VerificationPhoneFragment.getMinGzipSize
                        )
                    )
                }
            }
            // Added to every OK result, replacing any same-named extras from the caller.
            finalIntent.putExtra("phone", disableCurlLogging.text.toString())
            finalIntent = finalIntent.putExtra("selectPhoneAreaModel", AndroidHttpClientConnection)
            activity?.setResult(Activity.RESULT_OK, finalIntent)
            activity?.finish()
        }
    }

    override fun getPath(
        registerVerificationPhoneCode: Int,
        registerVerificationPhoneModel: RegisterVerificationPhoneModel?
    ) {
        // -1, 492 and 504 have their own messages; any other code is passed as the format argument
        // of the generic error string.
        when (registerVerificationPhoneCode) {
            -1 -> getHost(
                getString(
                    R.string.OJ_general_network_error_msg
                )!!
            )
            492 ->
                getHost(getString(R.string.phone_digit_not_enough)!!)
            504 ->
                getHost("alert_request_timeout")
            else -> {
                getHost(
                    getString(
                        R.string.empty_api_error_message,
                        registerVerificationPhoneCode
                    )!!
                )
            }
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers use VerificationPhoneFragment.getPath(bundle) without going
         * through Companion.
         */
        @JvmStatic
        fun getPath(bundle: Bundle): VerificationPhoneFragment {
            val fragment = VerificationPhoneFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
