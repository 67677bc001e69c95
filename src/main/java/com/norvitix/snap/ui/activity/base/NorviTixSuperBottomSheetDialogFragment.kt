/*
 * Base bottom sheet dialog fragment that applies the app locale on attach and builds its dialog as
 * NorviTixBottomSheetDialog with the fragment's theme. It enforces navigation bar contrast on
 * Android 10 (Q) and above.
 */
package com.norvitix.snap.ui.activity.base

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvitix.snap.NorviTixApplication
import com.norvitix.snap.ui.activity.widget.NorviTixBottomSheetDialog

open class NorviTixSuperBottomSheetDialogFragment : BottomSheetDialogFragment() {

  /**
   * Read from the region id setting once, when the fragment object is constructed.
   */
  val themeId = NorviTixApplication.getInstance().getSettings().getRegionId()

  override fun onAttach(context: Context) {
    NorviTixApplication.getInstance().updateLocale(context)
    super.onAttach(context)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return NorviTixBottomSheetDialog(requireContext(), theme)
  }

  override fun onStart() {
    super.onStart()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      dialog?.window?.setNavigationBarContrastEnforced(true)
    }
  }
}
