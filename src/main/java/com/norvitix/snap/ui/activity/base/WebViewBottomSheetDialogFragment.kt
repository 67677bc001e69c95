/*
 * Base for bottom sheets that show one web page. Subclasses give the layout and style, the url
 * comes in the ARG_REQUEST_URL argument, and the page is placed as a CommonWebViewFragment child
 * in R.id.webContainer. Dragging of the sheet is turned off, and an empty or missing url closes
 * the sheet right away.
 */
package com.norvitix.snap.ui.activity.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.norvitix.snap.R
import com.norvitix.snap.ui.activity.webview.CommonWebViewFragment
import com.norvitix.snap.ui.activity.webview.WebViewActivity

abstract class WebViewBottomSheetDialogFragment : NorviTixSuperBottomSheetDialogFragment() {

  @get:LayoutRes
  abstract val layoutId: Int

  @get:StyleRes
  abstract val styleId: Int

  companion object{
    const val ARG_REQUEST_URL = "ARG_REQUEST_URL"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Sets custom style
    setStyle(STYLE_NORMAL, styleId)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated with no parent, so no layout params from the container are applied to the root.
    return inflater.inflate(layoutId, null, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    (view.parent as View).run {
      val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(this)
      behavior.isDraggable = false
    }
    // A missing argument and an empty string are treated the same way: both dismiss the sheet.
    var url = arguments?.getString(ARG_REQUEST_URL, "") ?: ""
    if (url.isEmpty()) {
      dismiss()
    } else {
      val title = arguments?.getString("title", "")
      // The child hides its own title and toolbar and shows errors at the top with the PRIVATE web
      // view type. It also receives the optional title and the url.
      childFragmentManager.beginTransaction()
        .replace(R.id.webContainer, CommonWebViewFragment().apply {
          arguments = Bundle().apply {
            putBoolean("DISPLAY_TITLE_KEY", false)
            putBoolean("isHideToolBar", true)
            putInt("ERR_GRAVITY", Gravity.TOP)
            putSerializable("type", WebViewActivity.WebViewType.PRIVATE)
            putString("title", title)
            putString("url", url)
          }
        }).commit()
    }
  }

  /**
   * The sheet holds a single page, shown with the sheet: from onStart on the page has its view, and
   * shown, it loads its url (LazyLoadFragment).
   */
  override fun onStart() {
    super.onStart()
    (childFragmentManager.findFragmentById(R.id.webContainer) as? CommonWebViewFragment)?.onPageSelected()
  }
}
