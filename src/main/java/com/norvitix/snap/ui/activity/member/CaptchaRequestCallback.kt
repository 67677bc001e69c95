package com.norvitix.snap.ui.activity.member

import unnamed.CaptchaRequest

class CaptchaRequestCallback(private val host: EmailOPTFragment): CaptchaRequest.Callback {
    override fun onReceived(captchaRequestId: String?) {
        this.host.viewModel?.sendVerification(captchaRequestId)
    }

    override fun cancal() {

    }
}
