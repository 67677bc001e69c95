/*
 * Hosts an email code-verification screen whose view model is seeded from the fragment arguments
 * and whose LiveData events drive the UI. onCreateView inflates the binding before initViewModel
 * runs, because initViewModel styles the resend button and hooks the code input through that
 * binding. Entered codes go to verifyCode, and verify results are passed to handle499Error, whose
 * callback can trigger a new code request. A navigation event launches an activity for result, and
 * a result for request code 2 sets the host activity's result and finishes it.
 */
package com.norvitix.snap.ui.activity.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norvitix.snap.R
import com.norvitix.snap.databinding.FragmentEmailOptBinding
import com.norvitix.snap.network.handle499Error
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment
import unnamed.CodeInputHelper
import unnamed.StringDecodeState

class EmailOPTFragment : NorviTixSuperFragment() {

    /**
     * Null until onCreateView, so every use goes through ?.
     */
    private var binding: FragmentEmailOptBinding? = null
    private val captchaHelper = CodeInputHelper()
    /**
     * Internal so that CaptchaRequestCallback can call requestCode on it; stays null until
     * initViewModel assigns it.
     */
    internal var viewModel: EmailOPTViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)
        if (binding != null)
            // Lets data-bound LiveData in the layout follow the view lifecycle.
            binding!!.lifecycleOwner = viewLifecycleOwner
        afterViewInflated()
        initViewModel()
        return binding?.root
    }

    override fun getLayoutResId(): Int = R.layout.fragment_email_opt

    fun afterViewInflated() {

    }

    fun initViewModel() {
        val viewModel = ViewModelProvider(this).get(EmailOPTViewModel::class.java)
        // The == true comparison turns missing arguments into false.
        val isFromOpenJob = arguments?.getBoolean("request_from_open_job", false) == true
        // The resend button takes the open-job colours when the screen was opened from a job.
        binding?.resendButton?.let { button ->
            if (isFromOpenJob) {
                button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.openjob_disabled_text_color))
                button.setBackgroundResource(R.drawable.blue_open_job_login_button)
            } else {
                button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.bgy_dgy_b6_text_color))
                button.setBackgroundResource(R.drawable.common_button)
            }
        }
        viewModel.email.value = arguments?.getString("email")
        viewModel.phoneNum.value = arguments?.getString("phoneNum")
        // The default of 1 applies only when the key is absent; null arguments leave the value
        // null.
        viewModel.phoneAreaCodeId.value = arguments?.getInt("phoneAreaCodeId", defaultPhoneAreaCodeId)
        // Without a default, a missing key reads as 0.
        viewModel.workFlowId.value = arguments?.getInt(USER_WORK_FLOW_ID)

        viewModel.screenName.value = "login_reset_pw_email_resend"

        // The lambda reads the field when a code is completed, not now; the field is assigned on
        // the next line, and a null code is skipped.
        captchaHelper.bind(binding?.codeInputView) { s -> s?.let { this@EmailOPTFragment.viewModel?.verifyCode(it) } }
        this.viewModel = viewModel
        binding?.setViewModel(viewModel)
        this.viewModel?.loading?.let {
            // Observers use the fragment itself as lifecycle owner; true shows the loading dialog,
            // false dismisses it, and null is ignored.
            it.observe(this, Observer { consumed ->
                consumed?.let {
                    if (!consumed)
                        dismissLoadingDialog()
                    else
                        showLoadingDialog(false)
                }
            })
        }
        this.viewModel?.codeError?.let {
            it.observe(this, Observer { consumed ->
                consumed?.let {
                    if (consumed) {
                        // A code error clears the entered digits so a new code can be typed.
                        captchaHelper.clear()
                    }
                }
            })
        }
        this.viewModel?.navigation?.let {
            it.observe(this, Observer { consumed ->
                consumed?.let {
                    // navigationType doubles as the request code, so a destination launched with 2
                    // is handled in onActivityResult.
                    val intent = Intent(context, consumed.destination.java)
                    consumed.extras?.let { extras -> intent.putExtras(extras) }
                    startActivityForResult(intent, consumed.navigationType)
                }
            })
        }

        this.viewModel?.leaveDialogEvent?.let {
            it.observe(this, Observer { consumed ->
                consumed?.let {
                    if (consumed) {
                        this@EmailOPTFragment.showLeaveDialog()
                    }
                }
            })
        }
        this.viewModel?.verifyResult?.let {
            it.observe(this, Observer { consumed ->
                val superACtivity = (activity as? NorviTixSuperActivity)
                consumed.let {
                    // If the activity is not a NorviTixSuperActivity, the result is dropped.
                    superACtivity?.handle499Error(it, CaptchaRequestCallback(this))
                }
            })
        }
    }

    private fun showLeaveDialog() {
        // The first listener discards the input and requests a new code with no phone number and
        // no captcha id. The second listener returns RESULT_FIRST_USER and closes the host
        // activity.
        showConfirmDialog(
                null,
                "forget_password_verify_email_phoneownerchange",
                "button_continue",
                "alert_leave_now",
                View.OnClickListener { view ->
                    captchaHelper.clear()
                    // Cleared before requestCode runs, so the new request sees no phone number.
                    viewModel?.phoneNum?.value = null
                    viewModel?.requestCode(null)
                },
                View.OnClickListener { view ->
                    activity?.setResult(Activity.RESULT_FIRST_USER)
                    activity?.finish()
                }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2 is handled here; every code still reaches super below.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                val intent = Intent()
                // The result always carries the email from the arguments.
                intent.putExtra("email", arguments?.getString("email"))
                if (data != null) {
                    // One string extra from the returned data is copied into the result under a
                    // second key; both keys come from decodeString.
                    val stringExtra = data.getStringExtra(
                            decodeString(charArrayOf(), 17316 - android.os.Process.getGidForName("")).intern())
                    intent.putExtra(decodeString(charArrayOf(), 17317 - View.combineMeasuredStates(0, 0)).intern(), stringExtra)
                    activity?.setResult(Activity.RESULT_OK, intent)
                } else {
                    activity?.setResult(Activity.RESULT_OK)
                }
            } else {
                activity?.setResult(Activity.RESULT_CANCELED)
            }
            // Any result for request 2, including a cancel, closes the host activity.
            activity?.finish()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * Public so callers can use it as the argument key when building the bundle for
         * newInstance.
         */
        const val USER_WORK_FLOW_ID = "userWorkFlowId"

        /** Hong Kong's phone area code id, of the region the app starts with. */
        private const val defaultPhoneAreaCodeId = 1

        private const val DECODE_KEY = 8859290694456412731L

        /**
         * A null bundle leaves arguments null, so each value initViewModel reads becomes null or
         * false.
         */
        fun newInstance(arguments: Bundle?) = EmailOPTFragment().apply {
            setArguments(arguments)
        }

        // XOR-decodes an encoded char array with the given key
        private fun decodeString(chars: CharArray, key: Int): String {
            // StringDecodeState's key and index are shared; the lock keeps concurrent calls from
            // overwriting each other's loop index.
            synchronized(StringDecodeState.lock) {
                StringDecodeState.key = key
                val decoded = CharArray(chars.size)
                StringDecodeState.index = 0
                while (StringDecodeState.index < chars.size) {
                    // Each char is XORed with index times key, widened to Long, XORed with
                    // DECODE_KEY, then cut back to Int and Char. For example, with key 3, index 2
                    // uses the mask 6.
                    decoded[StringDecodeState.index] = ((chars[StringDecodeState.index].code xor
                            StringDecodeState.index * StringDecodeState.key).toLong() xor DECODE_KEY).toInt().toChar()
                    StringDecodeState.index++
                }
                return String(decoded)
            }
        }
    }
}
