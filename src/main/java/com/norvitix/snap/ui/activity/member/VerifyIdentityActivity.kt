package com.norvitix.snap.ui.activity.member

import android.os.Bundle
import com.norvitix.snap.R
import com.norvitix.snap.sns.SNSConnectActivityBase
import com.norvitix.snap.ui.activity.home.FindPasswordByEmailFragment
import unnamed.SnsLoginListener

class VerifyIdentityActivity : SNSConnectActivityBase(), SnsLoginListener {

    companion object {
        const val VERIFY_BY_THIRD_PARTY = "verify_by_thrdparty"
        const val VERIFY_BY_EMAIL_OR_THIRD_PARTY = "verify_by_email_or_thrdparty"
        const val VERIFY_BY_EMAIL = "verify_by_email"
    }

    override fun initContent(savedInstanceState: Bundle?) {
        setContentView(R.layout.common_activity)
        // commitAllowingStateLoss lets the replace go through even after state has been saved;
        // such a transaction can be lost if the activity is later restored.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                FindPasswordByEmailFragment.newInstance(intent.extras)
            )
            .commitAllowingStateLoss()
    }

    override fun setupToolbar() {
        super.setupToolbar()
        setTitle("forget_password_verify_identity")
    }

    /** Google sign-in through the shared SNS manager; its token comes back in onAuthResult. */
    override fun onGoogleLoginClick() {
        startAuth()
    }

    override fun onAuthResult(token: String, userId: String) {
        // The token is forwarded as "google", and only when the container holds a
        // FindPasswordByEmailFragment; otherwise it is dropped.
        val f = supportFragmentManager.findFragmentById(R.id.container)
        if (f is FindPasswordByEmailFragment) {
            f.verifySns("google", token)
        }
    }

    override fun onFacebookLoginClick() {
    }
}
