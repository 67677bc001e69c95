/*
 * Lets a user set a first password or change an existing one, showing the current-password field
 * only when the "has_password" argument is true. setupViews reads the arguments and wires the two
 * password fields. The done button runs the old-password check and then the new-password check,
 * and only a form that passes both reaches doEdit. doEdit either resets a weak password through a
 * coroutine Retrofit call or sends a JSON body through UserPrefManager with a callback. Both paths
 * end in finishWithSuccess, which clears the weak-password flags and finishes the activity with
 * RESULT_OK, or in showResult, which re-enables the button and maps the status code to a message.
 */
package com.norvitix.snap.ui.activity.member

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.telephony.cdma.CdmaCellLocation
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.norvitix.snap.R
import com.norvitix.snap.network.IResponseHandler
import com.norvitix.snap.network.manager.UserPrefManager
import com.norvitix.snap.network.services.UserPrefService
import com.norvitix.snap.network.services.module.RetrofitModule
import com.norvitix.snap.network.store.ProfileStore
import com.norvitix.snap.ui.activity.widget.PasswordInputLayout
import com.norvitix.snap.ui.enums.PhoneConfirmStatusEnum

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ToastBuilder
import unnamed.StringUtils
import unnamed.PhoneVerifyConfig
import unnamed.AppUtils
import unnamed.UserSettings
import unnamed.DecodeState

/**
 * Relies on the parent class for rootView, cityId, isFragmentReady and the loading dialog, and
 * overrides getLayoutResId and setupViews to plug into it.
 */
class EditPasswordFragment : PhoneRegisterInputUserInfoFragment() {

    /**
     * The view fields stay null until setupViews assigns them, so the later !! uses need
     * setupViews to have run first.
     */
    private var oldPasswordEditText: EditText? = null
    private var closeButton: Button? = null
    private var oldPasswordLayout: PasswordInputLayout? = null
    private var oldPasswordInputLayout: TextInputLayout? = null
    private var newPasswordInputLayout: TextInputLayout? = null
    private var newPasswordEditText: EditText? = null
    private var newPasswordLayout: PasswordInputLayout? = null
    /**
     * Read from the "has_password" argument and false when there are no arguments. It decides
     * whether the old field shows, whether the done button starts disabled, which title is used
     * and whether "existingPassword" is sent.
     */
    private var hasPassword: Boolean = false


    companion object {
        /**
         * encodedChars and decodeKey are filled once by the companion init block, before decode
         * can run.
         */
        private lateinit var encodedChars: CharArray
        private var decodeKey: Long = 0L

        init {
            initDecodeTable()
        }

        /**
         * The bundle is attached as given. A null bundle leaves hasPassword false and makes
         * getConfig return null.
         */
        fun newInstance(args: Bundle?): EditPasswordFragment {
            val editPasswordFragment = EditPasswordFragment()
            editPasswordFragment.arguments = args

            return editPasswordFragment
        }

        // Decodes an obfuscated string from encodedChars
        private fun decode(length: Int, mask: Char, offset: Int): String {
            // Each output char is the encoded char at index + offset, XORed with index * decodeKey
            // and with the mask, then cut to 16 bits by toInt().toChar(). The lock guards
            // DecodeState.index, the shared loop counter. offset + length must not exceed the 8
            // stored chars.
            var result: String
            synchronized(DecodeState.lock) {
                val chars = CharArray(length)
                DecodeState.index = 0
                while (DecodeState.index < length) {
                    chars[DecodeState.index] = (encodedChars[DecodeState.index + offset].code.toLong()
                            xor (DecodeState.index.toLong() * decodeKey)
                            xor mask.code.toLong()).toInt().toChar()
                    DecodeState.index++
                }
                result = String(chars)
            }
            return result
        }

        private fun initDecodeTable() {
            decodeKey = -68488406898742001L
            encodedChars = charArrayOf('\ua0ad', '\ucdb3', '\u7ab0', '\ue783', '\u1496', '\u81f9', '\u2ef5', '\u5bd0')
        }
    }

    private fun finishWithSuccess() {
        // The dialog is dismissed before the context check, so it closes even when the fragment
        // has lost its context and the method returns early.
        dismissLoadingDialog()
        val context = context ?: return
        // The weak-password flag is cleared in both the persisted settings and ProfileStore, so
        // both report it as gone.
        UserSettings(context.applicationContext).setWeakPasswordFlag(false)
        ProfileStore.setWeakPassword(false)
        ToastBuilder.showToast(context, "myor_changed_password_successful_toast")

        // The activity finishes with RESULT_OK only when AppUtils.isActivityGoneOrFinishing
        // returns false.
        if (!AppUtils.isActivityGoneOrFinishing(this)) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    /**
     * 475 and 476 show under the new field and 479 under the old field. -1 and 0 give the
     * network-error toast, and -1 is what resetWeakPassword passes when a step yields null. 504
     * gives the timeout toast. Any other code adds the number to the text: 500 shows
     * "empty_api_error_message500".
     */
    fun showDoneError(error: Int) {
        when (error) {
            475 -> {
                newPasswordLayout!!.showError("http_status_code_475")
            }
            476 -> {
                newPasswordLayout!!.showError("register_hint_password_empty_input")
            }
            479 -> {
                oldPasswordLayout!!.showError("myor_current_password_incorrect")
            }
            -1, 0 -> {
                ToastBuilder(context, rootView).setBackgroundColor(R.color.o)
                    .show(Toast.LENGTH_SHORT, getString(R.string.OJ_general_network_error_msg), R.drawable.no_network_toast_icon)
            }
            504 -> {
                ToastBuilder(context, rootView).setBackgroundColor(R.color.o)
                    .show(Toast.LENGTH_SHORT, getString(R.string.alert_request_timeout), R.drawable.common_toast_error)
            }
            else -> {
                ToastBuilder(context, rootView).setBackgroundColor(R.color.o)
                    .show(Toast.LENGTH_SHORT, "empty_api_error_message" + error, R.drawable.common_toast_error)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_edit_password
    }

    override fun setupViews() {
        // The subtitle appears only when "isShowSubTitle" is true; otherwise it keeps its layout
        // visibility.
        if (arguments != null && arguments!!.getBoolean("isShowSubTitle")) {
            rootView?.findViewById<View>(R.id.sub_title)?.visibility = View.VISIBLE
        }
        oldPasswordLayout = rootView.findViewById(R.id.old_password_layout_bg)
        newPasswordLayout = rootView.findViewById(R.id.new_password_layout_bg)
        oldPasswordInputLayout = oldPasswordLayout?.findViewById(R.id.password_input_layout)
        newPasswordInputLayout = newPasswordLayout?.findViewById(R.id.password_input_layout)
        oldPasswordEditText = oldPasswordLayout?.findViewById(R.id.password)
        newPasswordEditText = newPasswordLayout?.findViewById(R.id.password)
        closeButton = rootView.findViewById(R.id.btn_done)
        oldPasswordInputLayout?.hint = "myor_current_password"
        newPasswordInputLayout?.hint = "myor_new_password"

        if (arguments != null) {
            hasPassword = arguments!!.getBoolean("has_password")
        }
        // With no existing password, the old field is hidden, the new field's margins are cleared,
        // and the button stays off until bind's watcher sees text.
        if (!hasPassword) {
            // change view for set password view
            oldPasswordLayout?.visibility = View.GONE
            // The cast needs newPasswordLayout to sit in a LinearLayout; any other parent params
            // type throws here.
            val params = newPasswordLayout?.layoutParams as LinearLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            newPasswordLayout?.layoutParams = params
            closeButton?.isEnabled = false
        }

        // bind must come after hasPassword is read, because hasPassword decides whether the text
        // watcher is added.
        bind()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        val intent = activity?.intent
        val title = intent?.getStringExtra("title")
        // A "title" extra from the intent wins; otherwise the title follows hasPassword.
        if (!TextUtils.isEmpty(title)) {
            activity?.setTitle(activity?.intent?.getStringExtra("title"))
        } else {
            if (!hasPassword) {
                this.activity?.setTitle("change_password_set_pw")
            } else {
                this.activity?.setTitle("myor_change_password_header")
            }
        }
    }

    override fun onPause() {
        // The settings title is restored whenever the screen pauses, and onResume sets it again on
        // return.
        activity?.setTitle("setting_passwordsetting")
        super.onPause()
    }

    private fun bind() {
        closeButton?.setOnClickListener{onDoneClicked()}
        if (!hasPassword) {
            newPasswordEditText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // The button is on whenever the new field holds at least one character, so
                // deleting the last one turns it off. This watcher exists only when there is no
                // old password.
                override fun afterTextChanged(editable: Editable) {
                    if (closeButton != null) {
                        val len = newPasswordEditText?.text?.length?:0
                        closeButton?.isEnabled = len > 0
                    }
                }
            })
        }
    }

    private fun onDoneClicked() {
        validateAndSubmit()
    }

    private fun hasOldPasswordError(): Boolean {
        // Only emptiness is checked, and only when an old password exists. Otherwise this always
        // returns false.
        var handled = false
        // if validate return true, do not validate next step, wait clear UI and restart validate
        if (hasPassword) {
            if (TextUtils.isEmpty(oldPasswordEditText!!.text.toString())) {
                oldPasswordLayout!!.showError(getString(R.string.login_required))
                handled = true
            }
        }

        return handled
    }

    /**
     * Checks run in order: empty, shorter than 6 characters, invalid pattern, then
     * StringUtils.isValidPassword. Only a password that passes all four clears the error. If
     * isValidPassword rejects it, the default 475 message is shown.
     */
    private fun hasNewPasswordError(): Boolean {
        // This default text is shown only when isValidPassword rejects a password that passed the
        // first three checks.
        var errorMessage = "http_status_code_475"
        var error = false
        if (StringUtils.isEmpty(newPasswordEditText!!.text.toString())) {
            errorMessage = getString(R.string.login_required)
            error = true
        } else if (newPasswordEditText!!.text.toString().length < 6) {
            errorMessage = "register_hint_password_numbers_input"
            error = true
        } else if (StringUtils.hasInvalidPasswordCharacters(newPasswordEditText!!.text.toString())) {
            errorMessage = "register_alert_invalid_password"
            error = true
        } else if (StringUtils.isValidPassword(newPasswordEditText!!.text.toString())) {
            errorMessage = "Error"
        } else {
            error = true
        }
        if (error) {
            newPasswordLayout!!.showError(errorMessage)
        } else {
            newPasswordLayout!!.clearError()
        }
        return error
    }

    fun validateAndSubmit() {
        // The old password is checked first. If it fails, the new password is not checked and its
        // error state is left as it was.
        if (!hasOldPasswordError()) {
            if (!hasNewPasswordError()) {
                doEdit()
            }
        }
    }

    private fun doEdit() {
        showLoadingDialog(false)
        // The button stays off during the request. showResult turns it back on after a failure,
        // and success finishes the activity.
        closeButton?.isEnabled = false
        val map = HashMap<String, Any>()
        val keyLength = TextUtils.indexOf("", "", 0, 0) + 8
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val keyMask = (41181 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
        // The key comes from decode with length, mask and offset worked out at run time; the value
        // is the new password text.
        map[decode(keyLength, keyMask, Color.red(0)).intern()] = newPasswordEditText!!.text.toString()
        if (hasPassword) {
            // "existingPassword" is sent only when the old field was shown and checked.
            map["existingPassword"] = oldPasswordEditText!!.text.toString()
        }
        val pwPayload = Gson().toJson(map)
        val config = getConfig()

        // Reset is chosen only when a config exists, the phone confirm status equals the active
        // value and the config allows a weak-password reset. That path builds its own request from
        // the new password and does not use pwPayload.
        if (config != null && ProfileStore.getPhoneConfirmStatus() == PhoneConfirmStatusEnum.active.value() && config.isWeakPasswordReset()) {
            resetWeakPassword()
        } else {
            changePassword(pwPayload)
        }
    }

    private fun resetWeakPassword() {
        // The request runs on the IO dispatcher, and every UI step switches to Main.
        CoroutineScope(Dispatchers.IO).launch {
            val handled = getConfig()?.let { config ->
                config.buildRequest(newPasswordEditText!!.text.toString())?.let { request ->
                    RetrofitModule<UserPrefService>().createApiService(context, UserPrefService::class.java)?.let { service ->
                        service.resetWeakPassword(request)?.let { response ->
                            withContext(Dispatchers.Main) {
                                if (response.isSuccessful) {
                                    finishWithSuccess()
                                } else {
                                    showResult(response.code())
                                }
                            }
                        }
                    }
                }
            }
            // A null result means a null config, request, service or response, and it is reported
            // as -1, the network-error toast.
            if (handled == null) {
                withContext(Dispatchers.Main) {
                    showResult(-1)
                }
            }
        }
    }

    private fun changePassword(param: String) {
        // Both callbacks are ignored unless isFragmentReady is true, so views are not touched
        // after the fragment is gone.
        UserPrefManager.getInstance().changePassword(param, cityId, object : IResponseHandler<Boolean> {
            override fun onSuccess(statusCode: Int, subCode: Int, body: ByteArray?, result: Boolean?) {
                if (isFragmentReady()) {
                    finishWithSuccess()
                }
            }

            override fun onFailure(statusCode: Int, subCode: Int, exception: Exception?, result: Boolean?) {
                if (isFragmentReady()) {
                    showResult(statusCode)
                }
            }

        }, null)
    }

    private fun showResult(error: Int) {
        dismissLoadingDialog()
        closeButton?.isEnabled = true
        showDoneError(error)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 30101 finishes with RESULT_OK whatever resultCode came back.
        if (requestCode == 30101) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns null when the arguments are missing (requireArguments throws) or "config" is not a
     * PhoneVerifyConfig.
     */
    private fun getConfig(): PhoneVerifyConfig? {
        return try {
            // A missing "config" key gives null through the nullable cast without throwing.
            requireArguments().getParcelable<Parcelable>("config") as PhoneVerifyConfig?
        } catch (e: Exception) {
            null
        }
    }
}
