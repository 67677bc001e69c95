package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norvitix.snap.network.models.OAuthModel

/**
 * The app's social sign-in (Facebook, Google) entry point. Plain stand-in for the sign-in SDKs,
 * whose servers are not available here: no account is ever signed in, a started sign-in reports
 * nothing (as if cancelled), and no activity result is consumed.
 */
class SNSManager private constructor() {

    /** Receives the token and user id of a completed sign-in. */
    interface Callback {
        fun onAuthResult(token: String, userId: String)
    }

    /** The sign-in of the SNS accounts; this stand-in never signs anyone in. */
    class AccountManager {
        var isLoginFlow = false
        var isSilent = false
        var oAuthModel: OAuthModel? = null
            private set

        fun init(activity: Activity, savedInstanceState: Bundle?) {
        }

        /** Starts a sign-in; without the sign-in SDKs it ends as cancelled, so callback hears nothing. */
        fun connect(activity: Activity, callback: Callback) {
            isLoginFlow = false
        }

        /** @return whether the result belonged to a sign-in flow; none does here */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: Callback): Boolean = false

        fun logout(activity: Activity) {
            oAuthModel = null
        }

        suspend fun isConnected(): Boolean = false
    }

    val accountManager = AccountManager()

    companion object {
        @JvmStatic
        val instance: SNSManager by lazy { SNSManager() }
    }
}
