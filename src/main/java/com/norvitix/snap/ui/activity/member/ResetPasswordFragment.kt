/*
 * Collects a new password, plus an email when the arguments ask for it, and submits it either to a
 * reset endpoint or to a Facebook or Google verification call. Fields filled in initData choose
 * the path: a non-empty verify_sns_type sends submit to verifySns, and otherwise resetPassword
 * runs through UserPrefManager with callbacks into handleSuccess or handleFailure. Both paths
 * disable the submit button and show a loading dialog first. On success they clear the
 * weak-password flag, mark the session logged out and close the activity through finishWithResult.
 * The password is read from the view binding at submit time, so onCreateView must have run before
 * any submit.
 */
package com.norvitix.snap.ui.activity.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.doAfterTextChanged
import com.google.gson.Gson
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.R
import com.norvitix.snap.databinding.FragmentResetPasswordBinding
import com.norvitix.snap.network.ApiConstants
import com.norvitix.snap.network.IResponseHandler
import com.norvitix.snap.network.manager.UserPrefManager
import com.norvitix.snap.network.models.ApiErrorModel
import com.norvitix.snap.network.models.VerifyResponse
import com.norvitix.snap.network.models.VerifySNSData
import com.norvitix.snap.network.services.UserPrefService
import com.norvitix.snap.network.services.module.RetrofitModule
import com.norvitix.snap.network.store.ProfileStore
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment
import com.sotwtm.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Response
import unnamed.SessionManager
import unnamed.StringCipherState
import unnamed.StringUtils
import unnamed.ToastBuilder
import unnamed.AppUtils

class ResetPasswordFragment : NorviTixSuperFragment() {

    /**
     * Set in onCreateView and reached only through safe calls, so view updates do nothing while it
     * is unset.
     */
    private var binding: FragmentResetPasswordBinding? = null
    /**
     * Holds the running verifySns coroutine so that a new submit or onDestroy can cancel it.
     */
    private var job: Job? = null
    /**
     * workFlowId and phoneAreaCodeId come from Bundle.getInt, so a missing key yields 0 rather
     * than null; they stay null only when there are no arguments at all.
     */
    private  var workFlowId: Int? = null
    private var confirmCode: String? = null
    /**
     * Null or false hides the email field and skips email validation; only true shows it.
     */
    private var showEmail: Boolean? = null
    /**
     * A non-empty value routes submit to verifySns: "facebook" picks the Facebook call and any
     * other value picks the Google call.
     */
    private var verifySnsType: String? = null
    private var phoneAreaCodeId: Int? = null
    private var thirdPartyToken: String? =null
    /**
     * When true, the submit button gets the open-job styling and starts disabled.
     */
    private var requestFromOpenJob = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding  = FragmentResetPasswordBinding.inflate(inflater, container, false)
        binding?.lifecycleOwner = viewLifecycleOwner
        rootView = binding?.root
        initViews()
        return binding?.root
    }

    private fun initViews() {
        binding?.passwordLayout?.passwordTextInputLayout?.hint = "myor_new_password"

        binding?.emailLayout?.setEditTextInputType( InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        setupListeners()
    }

    private fun setupListeners() {
        // Enables submit only while the password is non-empty; the full checks wait for
        // hasPasswordError on click.
        binding?.passwordLayout?.passwordEditText?.doAfterTextChanged { editable ->
            binding?.submitButton?.setEnabled(editable != null && !StringUtils.isEmpty(editable.toString()))
        }

        binding?.submitButton?.setOnClickListener { onSubmitClicked() }
    }

    private fun onSubmitClicked() {
        // Both checks are stored in separate values before the test, so a password error and an
        // email error can show together; the email check runs only when showEmail is true.
        val passwordError = hasPasswordError()
        val emailError = showEmail == true && hasEmailError()

        if (passwordError || emailError) {
            return
        }

        val verifyType = verifySnsType

        // A null or empty type means a plain reset; for example, no verify_sns_type argument leads
        // to resetPassword.
        if (verifyType.isNullOrEmpty()) {
            resetPassword()
        } else {
            verifySns(verifyType)
        }
    }

    /**
     * Copies the navigation arguments into fields and applies them to the views, which must
     * already be inflated for the visibility and button changes to take effect.
     */
    override fun initData() {
        val args = arguments
        workFlowId = args?.getInt("workFlowId")
        confirmCode = args?.getString("confirmCode")
        showEmail = args?.getBoolean(SHOW_EMAIL_KEY, false)
        verifySnsType = args?.getString("verify_sns_type")
        phoneAreaCodeId = args?.getInt("phoneAreaCodeId")
        thirdPartyToken = args?.getString("third_party_token")

        if(showEmail == true){
            binding?.emailLayout?.visibility = View.VISIBLE
            binding?.infoText?.visibility= View.VISIBLE
        }else{
            binding?.emailLayout?.visibility = View.GONE
            binding?.infoText?.visibility= View.GONE
        }

        // A null Bundle and a missing key both give false here.
        requestFromOpenJob = args?.getBoolean("request_from_open_job", false)?: false
        if(requestFromOpenJob){
            // Without a context the method returns here, which leaves the button unstyled and
            // skips the visibility lines below.
            val colorList = context?.let { context ->
                AppCompatResources.getColorStateList(context, R.color.openjob_disabled_text_color)
            } ?: return
            binding?.submitButton?.setTextColor(colorList)
            binding?.submitButton?.setBackgroundResource(R.drawable.blue_open_job_login_button)
            binding?.submitButton?.isEnabled = false
        }

        // Applies the email visibility rule again; this line is reached only when the open-job
        // branch did not return early.
        binding?.emailLayout?.visibility = if (showEmail == true) View.VISIBLE else View.GONE
        binding?.infoText?.visibility = if (showEmail == true) View.VISIBLE else View.GONE

    }

    /**
     * Returns true and shows the message for the first failing rule, or else clears the error; for
     * example, "abc" fails the length test and shows register_hint_password_numbers_input without
     * reaching the character checks.
     */
    private fun hasPasswordError(): Boolean{
        var errorKey = ""
        var hasError = false
        // Checks run in order and the first failure wins. Empty, then fewer than 6 chars, then bad
        // characters, then StringUtils.isValidPassword. Only one message is shown.
        if(StringUtils.isEmpty(binding?.passwordLayout?.passwordEditText?.text.toString())){
            errorKey = "register_alert_missing_password"
            hasError = true
        }else if(binding?.passwordLayout?.passwordEditText?.text.toString().length < 6){
            errorKey = "register_hint_password_numbers_input"
            hasError = true
        }else if(StringUtils.hasInvalidPasswordCharacters(binding?.passwordLayout?.passwordEditText?.text.toString())){
            errorKey= "register_alert_invalid_password"
            hasError = true
        }else if(!StringUtils.isValidPassword(binding?.passwordLayout?.passwordEditText?.text.toString())){
            errorKey = "http_status_code_475"
            hasError = true
        }
        if(hasError){
            binding?.passwordLayout?.showError(errorKey)
            return true
        }else{
            binding?.passwordLayout?.clearError()
            return false
        }

    }

    /**
     * An empty email counts as valid and clears any error; only a non-empty address that
     * StringUtils.isValidEmail rejects is flagged with register_alert_invalid_email.
     */
    private fun hasEmailError():Boolean{

        var errorTxt = ""
        var hasError = false

        if(StringUtils.isEmpty(binding?.emailLayout?.getEditTextContent())){
            errorTxt = ""
            hasError= false
        }else if(!StringUtils.isValidEmail(binding?.emailLayout?.getEditTextContent())){
            errorTxt = getString(R.string.register_alert_invalid_email)
            hasError = true
        }

        if(hasError){
            binding?.emailLayout?.showError(errorTxt)
        } else  {
            binding?.emailLayout?.clearError()
        }
        return hasError
    }

    /**
     * Builds the JSON body and sends it with the phone-based method, unless the arguments set
     * RESET_BY_EMAIL_KEY to true, which switches to the email-based method.
     */
    private fun resetPassword() {
        var apiType: ApiConstants.ApiMethod = UserPrefManager.ShareApiMethod.findPasswordByPhone
        val params = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a missing confirmCode is left
            // out of the body instead of being sent as null.
            params.put("confirmCode", confirmCode)
            // The key name comes from decode; Gravity.getAbsoluteGravity(0, 0) returns 0, so the
            // length is 8 and all eight decoded chars are kept.
            params.put(decode(charArrayOf('\u4c81', '\ub4e7', '\u9c17', '\uc911', '\u0bb9', '\u20d1', '\u0903', '\ub451'), 8 - Gravity.getAbsoluteGravity(
                0,
                0
            )).intern(), binding?.passwordLayout?.passwordEditText?.text.toString())
            // Sent as a string, so a null workFlowId becomes the text "null".
            params.put("workFlowId", "" + workFlowId)

            if (showEmail == true) {
                params.put("email", binding?.emailLayout?.getEditTextContent())
            }
        } catch (exe: Exception) {
            // A JSON error is only logged, and the request still goes out with whatever was put
            // before the error.
            Log.e("Error", exe)
        }

        val args = arguments

        if (args != null && args.getBoolean(RESET_BY_EMAIL_KEY, false)) {
            apiType = UserPrefManager.ShareApiMethod.findPasswordByEmail
        }

        // The button stays disabled and the loading dialog stays up until handleSuccess or
        // handleFailure runs, and both of them undo this.
        binding?.submitButton?.setEnabled(false)
        showLoadingDialog(false)

        // The fragment itself is passed after the handler; each callback checks isFragmentReady
        // before it touches views.
        UserPrefManager.getInstance().resetPassword(
            apiType, params.toString(), cityId,
            object : IResponseHandler<String> {
                override fun onFailure(statusCode: Int, subCode: Int, e: Exception?, extra: String?) {
                    handleFailure(statusCode, subCode, e, extra)
                }

                override fun onSuccess(statusCode: Int, subCode: Int, bytes: ByteArray?, extra: String?) {
                    handleSuccess(extra)
                }
            },
            this
        )
    }

    /**
     * Returns early if the fragment is no longer ready, so no dialog or view is touched
     * afterwards.
     */
    private fun handleSuccess(extra: String?) {
        if (!isFragmentReady()) {
            return
        }
        dismissLoadingDialog()

        binding?.submitButton?.isEnabled = true

        ProfileStore.setWeakPassword(false)

        ToastBuilder.showToast(context, "myor_changed_password_successful_toast")

        // context!! assumes the fragment is still attached at this point.
        val sessionManager = SessionManager(context!!.applicationContext)
        sessionManager.setLoggedIn(false)

        // The screen is closed with a result only when AppUtils.isActivityGoneOrFinishing reports
        // false for this fragment.
        if (!AppUtils.isActivityGoneOrFinishing(this)) {
            finishWithResult()
        }
    }

    /**
     * Maps the status code to feedback: -1 shows a network toast, 469 and 471 mark the email
     * field, 470 marks the email as invalid, 475 marks the password and 487 shows a verification
     * toast. Any other code is formatted into empty_api_error_message; for example, a 500 shows
     * that message with 500 filled in.
     */
    private fun handleFailure(statusCode: Int, subCode: Int, e: Exception?, extra: String?) {

        if (!isFragmentReady()) {
            return
        }
        dismissLoadingDialog()
        binding?.submitButton?.isEnabled = true


        when (statusCode) {
            -1 -> {
                ToastBuilder.showToast(
                    context,
                    Gravity.BOTTOM,
                    this.getString(R.string.OJ_general_network_error_msg),
                    R.drawable.no_network_toast_icon
                )
            }
            469, 471 -> {
                binding?.emailLayout?.showError("http_status_code_471")
            }
            470 -> {
                binding?.emailLayout?.showError(getString(R.string.register_alert_invalid_email))
            }
            475 -> {
                binding?.passwordLayout?.showError("http_status_code_475")
            }
            487 -> {
                ToastBuilder.showToast(
                    context, Gravity.BOTTOM, "forget_password_verify_sns_wrong",
                    R.drawable.common_toast_error
                )
            }
            else -> {
                ToastBuilder.showToast(
                    context, Gravity.BOTTOM,  getString(
                        R.string.empty_api_error_message, statusCode
                    ),
                    R.drawable.common_toast_error
                )
            }
        }
    }

    /**
     * Runs the social verification in a coroutine on the Main dispatcher, makes the network call
     * on Dispatchers.IO and handles the Retrofit response back on Main.
     */
    private fun verifySns(verifyType: String) {
        // Cancels any earlier verification so that only the latest submit updates the screen.
        job?.cancel()
        // This scope is not tied to the fragment lifecycle, which is why onDestroy cancels job.
        job = CoroutineScope(Dispatchers.Main).launch {
            var response: Response<VerifyResponse>? = null
            binding?.submitButton?.setEnabled(false)
            showLoadingDialog(false)
            try {
                response = withContext(Dispatchers.IO) {
                    val params = VerifySNSData(thirdPartyToken,
                        arguments?.getString("phoneNum"),
                        phoneAreaCodeId, workFlowId, binding?.passwordLayout?.passwordEditText?.text.toString() )
                    val service =  RetrofitModule<UserPrefService>().createApiService(context,
                    UserPrefService::class.java)
                    // Only the exact string "facebook" selects verifyFacebook; any other type,
                    // such as "google", goes to verifyGoogle.
                    return@withContext if (verifyType == "facebook") {
                        service?.verifyFacebook(params)
                    } else {service?.verifyGoogle(params)}
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled job ends without showing the
                // network toast.
                if (e is CancellationException) throw e
                dismissLoadingDialog()
                binding?.submitButton?.setEnabled(true)
                ToastBuilder.showToast(
                    context,Gravity.BOTTOM,
                    "empty_network_unavailable_title",
                    R.drawable.no_network_toast_icon
                )
                return@launch
            }

            // Nothing below runs when the response is null.
            response?.let { successfulResponse ->

                if (successfulResponse.isSuccessful == true) {

                    dismissLoadingDialog()
                    binding?.submitButton?.isEnabled = true
                    ProfileStore.setWeakPassword(false)
                    ToastBuilder.showToast(context, "myor_changed_password_successful_toast")
                    val sessionManager = SessionManager(
                        NorviTixApplication.getInstance().applicationContext
                    )
                    sessionManager.setLoggedIn(false)
                    if (!AppUtils.isActivityGoneOrFinishing(this@ResetPasswordFragment)) {
                        finishWithResult()
                    } } else {
                    dismissLoadingDialog()
                    binding?.submitButton?.isEnabled = true
                    // The HTTP code picks the toast text and icon; if toastTxt is left null, no
                    // toast is shown at all.
                    val code = successfulResponse.code()
                    var toastTxt :String?  = null
                    var toastIcon = R.drawable.no_network_toast_icon
                    when (code) {
                        -1 -> {
                            toastTxt = getString(R.string.OJ_general_network_error_msg)
                        }
                        417 -> {
                            val errorBody = successfulResponse.errorBody()
                            if (errorBody != null) {
                                // runCatching swallows parse failures, which leaves toastTxt null,
                                // so no toast appears for an unreadable body.
                                val errorModel = runCatching { Gson().fromJson<ApiErrorModel>(errorBody.charStream(), ApiErrorModel::class.java ) }.getOrNull()
                                if (errorModel != null) {
                                    // reasonCode 60004 opens the phone-owner dialog instead of
                                    // showing a toast.
                                    toastTxt = if (errorModel.reasonCode == 60004) {
                                        this@ResetPasswordFragment.showPhoneOwnerChangedDialog()
                                        null
                                    } else {
                                        "forget_password_verify_sns_wrong"
                                    }
                                }
                            }
                            toastIcon = R.drawable.common_toast_error
                        }
                        475 -> {
                            toastTxt = "http_status_code_475"
                            toastIcon = R.drawable.common_toast_error
                        }
                        487 -> {
                            toastTxt = this@ResetPasswordFragment.getString(R.string.login_verification_fail_toast_message)
                            toastIcon = R.drawable.common_toast_error
                        }
                        else -> {
                            toastTxt = "forget_password_verify_sns_wrong"
                            toastIcon = R.drawable.common_toast_error
                        }
                    }
                    val toastText = toastTxt
                    if ( !toastText.isNullOrEmpty()) {

                        ToastBuilder.showToast(
                            context,
                            Gravity.BOTTOM,
                            toastText,
                            toastIcon
                        )
                    } }
            }


        }
    }




    /**
     * Continue sets RESULT_FIRST_USER and leave sets RESULT_CANCELED, and both then go back, so
     * the caller can tell the two choices apart by result code.
     */
    private fun showPhoneOwnerChangedDialog(){
        showConfirmDialog(null,
            "forget_password_verify_email_phoneownerchange",
            "button_continue",
            "alert_leave_now",
            {
                activity?.setResult(Activity.RESULT_FIRST_USER)
                activity?.onBackPressed()
            },
            {
                activity?.setResult(Activity.RESULT_CANCELED)
                activity?.onBackPressed()
            }
        )
    }

    /**
     * Returns the entered password under the decoded key, adds the phone number or the email from
     * the arguments, and finishes with RESULT_OK.
     */
    private fun finishWithResult() {
        val intent = Intent()
        // The same key as in resetPassword, of length 8 (the process CPU time, which may still
        // read 0, no longer enters the length).
        intent.putExtra(decode(charArrayOf('\u4c81', '\ub4e7', '\u9c17', '\uc911', '\u0bb9', '\u20d1', '\u0903', '\ub451'), 8).intern(), binding?.passwordLayout?.passwordEditText?.text.toString())

        val args = arguments

        // The phone number takes priority: if both phoneNum and email are in the arguments, only
        // phoneNum is returned.
        if (args?.getString("phoneNum") != null) {
            intent.putExtra("phoneNum", getArguments()?.getString("phoneNum"))
        } else if (args?.getString("email") != null) {
            intent.putExtra("email", getArguments()?.getString("email"))
        }

        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Request code 30101 finishes with the password result whatever the result code or data; other
     * codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 30101) {
            finishWithResult()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the verification job, because its coroutine scope has no lifecycle of its own.
        job?.cancel()
    }

    override fun getLayoutResId() = R.layout.fragment_reset_password

    companion object {
        /**
         * This is mutable and exposed as a plain static field, so Java callers read it directly.
         */
        @JvmField
        var SHOW_EMAIL_KEY = "isShowEmail"
        /**
         * When this is true in the arguments, resetPassword uses findPasswordByEmail.
         */
        const val RESET_BY_EMAIL_KEY = "is_reset_password_by_email"

        /**
         * These are the four key chars used by decode: KEY_0 and KEY_1 update the first char of
         * each block, and KEY_2 and KEY_3 update the second.
         */
        private const val KEY_0 = '\u10c2'
        private const val KEY_1 = '\u9a93'
        private const val KEY_2 = '\ud758'
        private const val KEY_3 = '\u535a'

        @JvmStatic
        fun newInstance(params: Bundle?): ResetPasswordFragment {
            val fragment = ResetPasswordFragment()
            fragment.arguments = params

            return fragment
        }

        // Decodes an encoded key, two chars per block over 16 rounds
        private fun decode(encoded: CharArray, length: Int): String {
            // The loop index lives in the shared StringCipherState, so the whole decode holds its
            // lock; otherwise concurrent decodes would overwrite each other's position.
            synchronized(StringCipherState.lock) {
                val decoded = CharArray(encoded.size)
                StringCipherState.index = 0
                val block = CharArray(2)
                // Reads chars in pairs, so the encoded array must have an even length or the
                // second read goes past its end.
                while (StringCipherState.index < encoded.size) {
                    block[0] = encoded[StringCipherState.index]
                    block[1] = encoded[StringCipherState.index + 1]
                    // sum starts at 58224 and drops by 40503 after each of the 16 rounds; as an
                    // Int it goes negative, and toChar keeps only the low 16 bits of each result.
                    var sum = 58224
                    for (round in 0 until 16) {
                        // Each round first updates the second char from the first, then the first
                        // char from the new second, with the subtraction wrapping modulo 65536
                        // through toChar.
                        block[1] = (block[1].code - ((block[0].code + sum) xor ((block[0].code shl 4) + KEY_2.code) xor ((block[0].code ushr 5) + KEY_3.code))).toChar()
                        block[0] = (block[0].code - ((block[1].code + sum) xor ((block[1].code shl 4) + KEY_0.code) xor ((block[1].code ushr 5) + KEY_1.code))).toChar()
                        sum -= 40503
                    }
                    decoded[StringCipherState.index] = block[0]
                    decoded[StringCipherState.index + 1] = block[1]
                    StringCipherState.index += 2
                }
                // Keeps only the first length chars, for example 8 for the eight-char arrays
                // passed in this class.
                return String(decoded, 0, length)
            }
        }
    }
}
