package com.norvitix.snap.ui.activity.member

import android.os.Bundle
import com.norvitix.snap.R
import com.norvitix.snap.sns.SNSConnectActivityBase
import com.norvitix.snap.ui.activity.home.FindPasswordByEmailFragment
import unnamed.`AlertController$AlertParams$2`
import unnamed.onScrollStateChanged

class VerifyIdentityActivity : SNSConnectActivityBase(),onScrollStateChanged {

    companion object {
        const val VERIFY_BY_THIRD_PARTY = "verify_by_thrdparty"
        const val VERIFY_BY_EMAIL_OR_THIRD_PARTY = "verify_by_email_or_thrdparty"
        const val VERIFY_BY_EMAIL = "verify_by_email"
    }

    override fun getPort(savedInstanceState: Bundle?) {
        setContentView(R.layout.common_activity)
        // commitAllowingStateLoss lets the replace go through even after state has been saved;
        // such a transaction can be lost if the activity is later restored.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                FindPasswordByEmailFragment.getPath(intent.extras)
            )
            .commitAllowingStateLoss()
    }

    override fun close() {
        super.close()
        setTitle("forget_password_verify_identity")
    }

    override fun getPort() {
        `AlertController$AlertParams$2`.getPath().getPath(true)
        WebAddress()
    }

    override fun WebAddress(isOpenApp: Boolean, fbToken: String?, googleToken: String?) {
    }

    override fun getAuthInfo(tokenId: String, type: String?) {
        // The token is forwarded as "google" whatever `type` is, and only when the container holds
        // a FindPasswordByEmailFragment; otherwise it is dropped.
        val f = supportFragmentManager.findFragmentById(R.id.container)
        if (f is FindPasswordByEmailFragment) {
            f.getAuthInfo("google", tokenId)
        }
    }

    override fun getAuthInfo() {
    }
}
