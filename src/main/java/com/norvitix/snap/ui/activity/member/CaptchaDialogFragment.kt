/*
 * Shows a web-view bottom-sheet dialog and passes its outcome to listeners on the activity's
 * fragment manager. When a result arrives under REQUEST_INNER_CAPTCHA_WEB, it is stored and the
 * dialog closes. On any dismissal, onDismiss republishes that bundle under REQUEST_CAPTCHA_DIALOG,
 * or sends a failure bundle if none arrived.
 */
package com.norvitix.snap.ui.activity.member

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.norvitix.snap.R
import com.norvitix.snap.ui.activity.base.WebViewBottomSheetDialogFragment

class CaptchaDialogFragment : WebViewBottomSheetDialogFragment() {
    companion object {
        const val TAG = "CaptchaDialogFragment"

        const val REQUEST_CAPTCHA_DIALOG = "REQ_CAPTCHA_DIALOG"
        const val ARG_IS_SUCCESS = "ARG_IS_SUCCESS"
        const val ARG_RESULT_URL = "ARG_RESULT_URL"

        const val REQUEST_INNER_CAPTCHA_WEB = "REQ_INNER_CAPTCHA_WEB"
    }

    override val layoutId: Int = R.layout.fragment_captcha_dialog

    override val styleId: Int = R.style.CaptchaBottomSheetDialog

    /**
     * Holds the bundle from the inner result. It stays null if the dialog is closed before one
     * arrives.
     */
    private var result: Bundle? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is registered on the activity's manager, not this fragment's, and is tied
        // to the view lifecycle, so it is removed when the view is destroyed.
        activity?.supportFragmentManager?.setFragmentResultListener(
            REQUEST_INNER_CAPTCHA_WEB,
            viewLifecycleOwner,
            ::handleResult
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val fragmentManager = activity?.supportFragmentManager
        fragmentManager?.setFragmentResult(
            REQUEST_CAPTCHA_DIALOG,
            result?.also {
            } ?: run {
                // This fallback is used when no inner result was stored, so listeners receive
                // ARG_IS_SUCCESS = false rather than no result.
                bundleOf(
                    ARG_IS_SUCCESS to false
                )
            }
        )
    }

    private fun handleResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            REQUEST_INNER_CAPTCHA_WEB -> {
                this.result = result
                dismiss()
            }
        }
    }
}
