/*
 * Confirm dialog that hides its icon view after the base class sets up its views.
 */
package com.norvitix.snap.ui.activity.base

import android.view.View

class IconlessConfirmDialogFragment : CommonConfirmDialogFragment() {
  override fun initViews() {
    super.initViews()
    iconView.visibility = View.GONE
  }
}
