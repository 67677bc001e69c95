/*
 * Forwards a captcha request id received from CaptchaHelper to the host fragment's view model as a
 * new code request, and ignores cancel.
 */
package com.norvitix.snap.ui.activity.member

import unnamed.CaptchaHelper

class CaptchaRequestCallback(private val host: EmailOPTFragment): CaptchaHelper.CaptchaCallback {
    override fun onReceived(captchaRequestId: String?) {
        this.host.viewModel?.requestCode(captchaRequestId)
    }

    override fun cancal() {

    }
}
