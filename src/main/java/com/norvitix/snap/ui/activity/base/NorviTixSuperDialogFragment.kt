/*
 * Base dialog fragment that updates the app locale on the context before the base class attaches.
 */
package com.norvitix.snap.ui.activity.base

import android.content.Context

import androidx.fragment.app.DialogFragment

import com.norvitix.snap.NorviTixApplication

open class NorviTixSuperDialogFragment : DialogFragment() {
  override fun onAttach(context: Context) {
    NorviTixApplication.getInstance().updateLocale(context)
    super.onAttach(context)
  }
}
