/*
 * Runs the password settings flow in one container. When IS_RESET_PASSWORD is true it opens the
 * password editor directly; otherwise it shows a category list whose click callbacks call back
 * into this activity. The window is marked secure before any content is set. Titles come from the
 * "title" extra when it is non-empty and from fixed key strings otherwise. The category fragment
 * also calls updateTitle on each resume.
 */
package com.norvitix.snap.ui.activity.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.norvitix.snap.R
import com.norvitix.snap.network.models.ApplicationInfoModel
import com.norvitix.snap.network.store.ProfileStore
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity
import com.norvitix.snap.ui.activity.webview.WebViewActivity
import unnamed.AppInfoStore
import unnamed.StringUtils

class EditPasswordActivity : NorviTixSuperActivity() {
    override fun initContent(bundle: Bundle?) {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.common_activity)
        if (intent.getBooleanExtra(IS_RESET_PASSWORD, false)) showPasswordFragment()
        else showPasswordCategory()
    }

    private fun showPasswordCategory() {
        // The category list gets no back-stack entry. commitAllowingStateLoss lets the transaction
        // run even after state is saved, but the change can then be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container, EditPasswordCategoryFragment.newInstance(
                    intent.extras, onPasswordClick = {
                        showPasswordFragment()
                    }, onBiometricClick = {
                        onBiometricClick()
                    }, onAccountDeletionClick = {
                        onAccountDeletionClick()
                    }
                ), EditPasswordCategoryFragment::class.java.name
            )
            .commitAllowingStateLoss()
    }

    private fun onBiometricClick() {

    }

    private fun onLinkedAccountClick() {

    }

    private fun onAccountDeletionClick() {
        // True unless each of facebookId and googleId is either "0" or passes
        // StringUtils.isEmpty.
        val userLinkClickHandler: Boolean = if ((StringUtils.isEmpty(ProfileStore.getFacebookId()) || ProfileStore.getFacebookId() == "0") &&
            (StringUtils.isEmpty(ProfileStore.getGoogleId()) || ProfileStore.getGoogleId() == "0")
        ) false else true

        // Acts only when the HAS_PASSWORD extra is false or missing; with a password set, this
        // click does nothing. Example: no extra, facebookId "0" and googleId empty make the flag
        // above false, so the delete-account web view opens.
        if (!intent.getBooleanExtra(HAS_PASSWORD, false)) {
            if (userLinkClickHandler) {
                onLinkedAccountClick()
            } else {
                openWebView()
            }
        }
    }

    private fun showPasswordFragment() {
        // The editor is added to the back stack, so Back from the editor pops to the category list
        // when that list was shown first.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                EditPasswordFragment.newInstance(intent.extras),
                EditPasswordFragment::class.java.name
            )
            .addToBackStack(EditPasswordFragment::class.java.name)
            .commitAllowingStateLoss()
        // The title is the literal key string, not a resource lookup. With an empty title extra,
        // HAS_PASSWORD true gives "myor_change_password_header" and false gives
        // "change_password_set_pw".
        title = if(TextUtils.isEmpty(intent.getStringExtra("title"))) {
            if(intent.getBooleanExtra(HAS_PASSWORD,false)) "myor_change_password_header" else "change_password_set_pw"
        } else {
            intent.getStringExtra("title")
        }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        // After the base setup, the title is reset to the title extra or to
        // "setting_passwordsetting".
        updateTitle()
    }

    fun updateTitle() {
        title = if(TextUtils.isEmpty(intent.getStringExtra("title"))) {
            "setting_passwordsetting"
        } else {
            intent.getStringExtra("title")
        }
    }

    private fun openWebView() {
        // This local intent shadows the activity's own intent inside this method.
        val intent = Intent(this, WebViewActivity::class.java)
        // This is null when no application info is stored. The lookup chain then yields a null
        // url, which is still put in the intent.
        val serviceInfo: ApplicationInfoModel? = AppInfoStore.getInstance().applicationInfo
        // deleteAccountUrl is looked up by the value of the name_lang_dict_key string resource.
        val url = serviceInfo?.deleteAccountUrl?.get(
            getString(R.string.name_lang_dict_key)
        )
        intent.putExtra("url", url)
        intent.putExtra("title", "")
        intent.putExtra("type", WebViewActivity.WebViewType.PRIVATE)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only REQUEST_CODE is handled here. RESULT_OK opens the delete-account web view, and any
        // other result for this code is dropped without calling super. All other request codes go
        // to the base class.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                openWebView()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val REQUEST_CODE = 0x25
        const val IS_RESET_PASSWORD = "is_reset_password"
        const val HAS_PASSWORD = "has_password"
    }
}
