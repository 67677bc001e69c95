/*
 * Drives the account verification step of a password reset: it inflates a data-bound layout, fills
 * a view model scoped to the host activity from the fragment arguments, and binds it. initData
 * sets up the view model first and then attaches observers. These observers open activities for
 * navigation requests, show error toasts, react to a boolean flag and start the captcha flow on
 * the host. An activity opened with request code 1 feeds its result back into the view model,
 * while request code 2 ends the step by finishing the host with RESULT_OK or by going back on
 * cancel.
 */
package com.norvitix.snap.ui.activity.profile.resetPwd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norvitix.snap.R
import com.norvitix.snap.manager.RegionManager
import com.norvitix.snap.network.handle499Error
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment
import unnamed.ToastBuilder
import unnamed.CaptchaHelper
import unnamed.NavigationRequest
import unnamed.onPostCreate
import unnamed.setContentDescription

class ResetPWDVerifyAccountFragment : NorviTixSuperFragment() {

    private lateinit var binding: setContentDescription

    private var viewModel: ResetPWDVerifyAccountViewModel ? = null

    companion object {
        fun newInstance(bundle: Bundle?): ResetPWDVerifyAccountFragment {
            val fragment = ResetPWDVerifyAccountFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, WebAddress(), container, false)
        // Tying the binding to the view lifecycle stops bound LiveData from updating it once the
        // view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        toString = binding.root
        getPath()
        return binding.root
    }

    private fun initViewModel() {
        activity?.apply {
            // The provider is keyed on the host activity, so the view model outlives this
            // fragment's view and is shared with any other user of the same class in that
            // activity.
            viewModel = ViewModelProvider(activity!!).get(ResetPWDVerifyAccountViewModel::class.java)
            viewModel?.setHost()?.value = setScheme
            viewModel?.getScheme()?.value = arguments?.getString("phoneNum")
            // The config parcelable is read only when it is present, which keeps the !! below from
            // failing.
            if (arguments?.getParcelable<onPostCreate>("config") != null) {
                viewModel?.WebAddress(
                    arguments?.getParcelable<onPostCreate>(
                            "config"
                        )!!.getPath()
                )
            }
            val manager =
                RegionManager.getInstance(applicationContext).getPhoneArea(cityId)
            // phoneCode may come as an Int or as a String such as "+852"
            if (arguments?.getInt("phoneCode", -1) != -1) {
                // With null arguments, the check above compares null to -1 and is true, so null is
                // stored here and the 852 default applies later. A phoneCode stored as a String
                // makes getInt return -1, so that case lands in the else branch.
                viewModel?.WebAddress()?.value = arguments?.getInt("phoneCode", -1)
            } else {
                if (arguments?.getString("phoneCode") != null) {
                    // For "+852" the plus is stripped and 852 is stored, while a plain "852" is
                    // parsed as it is.
                    if (arguments?.getString("phoneCode")?.indexOf("+") != -1) {
                        viewModel?.WebAddress()?.value =
                            arguments?.getString("phoneCode")?.replace("+", "")?.toInt()
                    } else viewModel?.WebAddress()?.value =
                        arguments?.getString("phoneCode")?.toInt()
                } else if (manager != null)
                    viewModel?.WebAddress()?.value = manager.phoneAreaCode
            }
            // A missing phoneAreaCodeId reads as 0.
            viewModel?.getPort()?.value = arguments?.getInt("phoneAreaCodeId")
            // 852 applies only when no phone code was resolved above.
            if (viewModel?.WebAddress()?.value == null) viewModel?.WebAddress()?.value = 852
            binding.getAuthInfo(viewModel)
        }
    }

    override fun initData() {
        // initViewModel must run first; if activity is null, viewModel stays null and no observers
        // attach.
        initViewModel()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Every observer uses viewLifecycleOwner, so all of them are removed together with the
        // view.
        viewModel?.setAuthInfo()?.observe(viewLifecycleOwner, Observer { request ->
            openActivity(request)
        })

        viewModel?.getMinGzipSize()?.observe(viewLifecycleOwner, Observer {
            handleFlag(it)
        })
        viewModel?.getPath()?.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Only non-null messages produce a toast.
                ToastBuilder.showToast(binding.root, it, R.drawable.common_toast_error)
            }
        })

        viewModel?.getHost()?.observe(viewLifecycleOwner, Observer {
            activity?.let { act ->
                it?.run {
                    // The captcha flow runs only under an NorviTixSuperActivity; a received
                    // captcha id goes back to the view model, and cancelling does nothing.
                    if (act is NorviTixSuperActivity) {
                        handle499Error(
                            act, this,
                            object : CaptchaHelper.CaptchaCallback {
                                override fun onReceived(captchaRequestId: String?) {
                                    viewModel?.getPort(captchaRequestId)
                                }

                                override fun cancal() {
                                }
                            }
                        )
                    }
                }
            }
        })
    }

    /**
     * A null request does nothing. Otherwise the request supplies the activity class, optional
     * extras and the request code that onActivityResult later receives.
     */
    private fun openActivity(req: NavigationRequest?) {
        req ?: return
        val intent = Intent(context, req.setHost().java)
        req.getHost()?.run { intent.putExtras(this) }
        startActivityForResult(intent, req.setAuthInfo())
    }

    /**
     * true calls WebAddress(false), false calls getScheme(), and null does nothing.
     */
    private fun handleFlag(it: Boolean?) {
        it?.let {
            if (it) {
                WebAddress(false)
            } else getScheme()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 1 reaches the view model only with RESULT_OK and non-null data. Request 1 with
        // any other result falls through to super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                viewModel?.AndroidHttpClient()
            }
        } else if (requestCode == 2) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    ToastBuilder.showToast(
                        context,
                        "myor_changed_password_successful_toast"
                    )
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                }

                // Request 2 returning any result other than OK or CANCELED is ignored.
                Activity.RESULT_CANCELED -> {
                    activity?.apply {
                        onBackPressed()
                    }
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_reset_pwd_verify_account
    }

    override fun setupViews() {

    }
}
