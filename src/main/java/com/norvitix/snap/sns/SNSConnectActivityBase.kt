/*
 * Base activity that routes account sign-in through SNSManager.instance.accountManager. The
 * manager is set up in onCreate, gets first claim on activity results, and is driven by startAuth.
 * Subclasses receive the outcome through onAuthResult.
 */
package com.norvitix.snap.sns

import android.content.Intent
import android.os.Bundle

import com.norvitix.snap.network.models.OAuthModel
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity

import unnamed.SNSManager

abstract class SNSConnectActivityBase: NorviTixSuperActivity(),
    SNSManager.Callback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SNSManager.instance.accountManager.init(this, savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val snsAccountManager = SNSManager.instance.accountManager
        // When the manager reports that it handled the result, the superclass never sees it. Any
        // result the manager does not claim is passed on.
        if (!snsAccountManager.handleActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun startAuth(){
        SNSManager.instance.accountManager.run {
            // Both flags must be set before connect starts the flow. This activity is both the
            // host and the callback.
            isLoginFlow = true
            isSilent = true
            connect(activity = this@SNSConnectActivityBase,callback = this@SNSConnectActivityBase)
        }
    }

    /**
     * Read from the manager on each access rather than cached here, so it reflects the manager's
     * current state.
     */
    val oAuthModel: OAuthModel? get() = SNSManager.instance.accountManager.oAuthModel
    protected fun logout() = SNSManager.instance.accountManager.logout(this)
    protected suspend fun checkConnected() = SNSManager.instance.accountManager.isConnected()
    abstract override fun onAuthResult(token: String, userId: String)

}
