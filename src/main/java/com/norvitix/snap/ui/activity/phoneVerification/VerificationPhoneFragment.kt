/*
 * Collects a phone number through the inherited InputPhoneFragment and starts a phone verification
 * request for it, with the fragment acting as that request's callback. Valid input is first copied
 * into the fragment's arguments, and a failed request comes back to onFailure, which shows an
 * error on the phone field. When a launched activity returns RESULT_OK, the fragment builds a
 * result intent with the phone number, the selected area and, for verification results, a
 * QuickLoginModel. It then hands that intent to the host activity and finishes it.
 */
package com.norvitix.snap.ui.activity.phoneVerification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.norvitix.snap.R
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel
import com.norvitix.snap.ui.activity.member.InputPhoneFragment
import kotlin.jvm.JvmStatic
import unnamed.PhoneVerificationRequest
import unnamed.QuickLoginModel

class VerificationPhoneFragment : InputPhoneFragment(), PhoneVerificationRequest.Callback {

    override fun onInputValid(message: String?) {
        // These puts and the regionId read are skipped when arguments is null; `?: cityId`
        // covers only that case, since getInt already falls back to cityId for a missing key.
        arguments?.putInt("phoneAreaCodeId", phoneAreaCodeId)
        arguments?.putString("phoneNum", phoneEdit.text.toString())
        arguments?.putInt("phoneCode", phoneCode)
        // The fragment itself is passed as the callback, so a failed request reaches onFailure
        // below.
        PhoneVerificationRequest(
            this@VerificationPhoneFragment, arguments?.getInt("regionId", cityId)
                ?: cityId,
            this@VerificationPhoneFragment.bizService
        ).send(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves the host activity open and sets no result.
        if (resultCode == Activity.RESULT_OK) {
            var finalIntent = data ?: Intent()
            // A model already present in the returned data is kept. A model built from the current
            // phone input is added only for these two request codes.
            if (requestCode == PhoneVerificationRequest.REQUEST_CODE || requestCode == 1003) {
                if (finalIntent?.getParcelableExtra<Parcelable>("ARG_QUICK_LOGIN_MODEL") == null) {
                    finalIntent.putExtra(
                        "ARG_QUICK_LOGIN_MODEL", QuickLoginModel(
                            1, phoneCode, phoneEdit.text.toString(),
                            arguments?.getString("ARG_EMAIL"),
                            this@VerificationPhoneFragment.bizService
                        )
                    )
                }
            }
            // Phone and area are attached for every OK result, whatever the request code. putExtra
            // returns the same intent, so the reassigned value is still that intent.
            finalIntent.putExtra("phone", phoneEdit.text.toString())
            finalIntent = finalIntent.putExtra("selectPhoneAreaModel", selectedArea)
            activity?.setResult(Activity.RESULT_OK, finalIntent)
            activity?.finish()
        }
    }

    override fun onFailure(
        registerVerificationPhoneCode: Int,
        registerVerificationPhoneModel: RegisterVerificationPhoneModel?
    ) {
        // Known codes map to fixed messages, and any other code is formatted into the generic
        // message; for example, a code of 500 shows empty_api_error_message filled with 500.
        when (registerVerificationPhoneCode) {
            -1 -> showPhoneError(
                getString(
                    R.string.OJ_general_network_error_msg
                )!!
            )
            492 ->
                showPhoneError(getString(R.string.phone_digit_not_enough)!!)
            504 ->
                showPhoneError(getString(R.string.alert_request_timeout)!!)
            else -> {
                showPhoneError(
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
         * JvmStatic lets Java callers use VerificationPhoneFragment.newInstance(bundle) without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle): VerificationPhoneFragment {
            val fragment = VerificationPhoneFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
