/*
 * Turns an inflated layout into its binding object: a layout resource id is first mapped to a
 * small local id, and that id picks a case. The root view's tag must then equal the layout's name
 * written as "layout/<name>_0" before the matching binding class is built. getLayoutId goes the
 * other way, from such a tag string back to the resource id, through a separate map. InnerBrLookup
 * turns numeric property ids into names, and collectDependencies returns three more mappers.
 */
package com.norvitix.snap;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvitix.snap.databinding.ActivityPreviewPdfBinding;
import com.norvitix.snap.databinding.FragmentCaptchaDialogBinding;
import com.norvitix.snap.databinding.FragmentDialogResetPasswordBinding;
import com.norvitix.snap.databinding.FragmentEditPasswordCategoryBinding;
import com.norvitix.snap.databinding.FragmentEmailOptBinding;
import com.norvitix.snap.databinding.VerifyFreeTextContainerBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 so that the 0 which SparseIntArray.get returns for a missing key can mean
   * that the layout does not belong to this mapper.
   */
  private static final int LAYOUT_ACTIVITYPREVIEWPDF = 1;

  private static final int LAYOUT_FRAGMENTCAPTCHADIALOG = 2;

  private static final int LAYOUT_FRAGMENTDIALOGRESETPASSWORD = 3;

  private static final int LAYOUT_FRAGMENTEDITPASSWORDCATEGORY = 4;

  private static final int LAYOUT_VERIFYFREETEXTCONTAINER = 5;

  private static final int LAYOUT_FRAGMENTEMAILOPT = 6;

  /**
   * The capacity of 6 equals the number of LAYOUT_ constants. It is only a sizing hint, so a
   * wrong value costs a resize, not correctness.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    // A layout added here without a matching case would pass the > 0 test, find no case in the
    // switch, and end at return null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_preview_pdf, LAYOUT_ACTIVITYPREVIEWPDF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_captcha_dialog, LAYOUT_FRAGMENTCAPTCHADIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dialog_reset_password, LAYOUT_FRAGMENTDIALOGRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_password_category, LAYOUT_FRAGMENTEDITPASSWORDCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.verify_free_text_container, LAYOUT_VERIFYFREETEXTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_email_opt, LAYOUT_FRAGMENTEMAILOPT);
  }

  /**
   * Returns null for a layout id not in the lookup. It throws when a known layout's view has no
   * tag or the wrong tag, and otherwise wraps the given view in the matching binding.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the resource id to the dense local id used by the switch. For example,
    // R.layout.activity_preview_pdf gives 1, and an id never put here gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to belong here, so an untagged view with a
      // foreign layout id returns null instead of throwing.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPREVIEWPDF: {
          // Calling equals on the literal means a non-String tag, such as an Integer, simply fails
          // the match and reaches the throw.
          if ("layout/activity_preview_pdf_0".equals(tag)) {
            return new ActivityPreviewPdfBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_preview_pdf is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAPTCHADIALOG: {
          if ("layout/fragment_captcha_dialog_0".equals(tag)) {
            return new FragmentCaptchaDialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_captcha_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDIALOGRESETPASSWORD: {
          if ("layout/fragment_dialog_reset_password_0".equals(tag)) {
            return new FragmentDialogResetPasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_dialog_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITPASSWORDCATEGORY: {
          if ("layout/fragment_edit_password_category_0".equals(tag)) {
            return new FragmentEditPasswordCategoryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_password_category is invalid. Received: " + tag);
        }
        case  LAYOUT_VERIFYFREETEXTCONTAINER: {
          if ("layout/verify_free_text_container_0".equals(tag)) {
            return new VerifyFreeTextContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for verify_free_text_container is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEMAILOPT: {
          if ("layout/fragment_email_opt_0".equals(tag)) {
            return new FragmentEmailOptBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_email_opt is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Variant for a layout given as several root views; only the tag of the first view is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns here before views[0] is read, so index 0 is never out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // The switch above has no cases, so every call that does not throw ends here with null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so callers cannot tell the two
    // apart.
    if (tag == null) {
      return 0;
    }
    // The lookup is an exact string match. "layout/activity_preview_pdf_0" gives R.layout.activity_preview_pdf,
    // while "layout/Activity_preview_pdf_0" gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a key that was never put, so an id outside 0 to 21 gives
    // null instead of an error.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity 3 matches the three mappers added below, and each call builds a new list with
    // new mapper instances.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.norvitix.snap.mobile.DataBinderMapperImpl());
    result.add(new com.norvitix.snap.mobile.gms.DataBinderMapperImpl());
    return result;
  }

  /**
   * Ids run from 0 to 21 with no gaps, which gives the 22 entries the capacity is sized for.
   * "viewModel" and "viewmodel" are separate names with separate ids, 20 and 21.
   */
  static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "availableLabel");
      sKeys.put(2, "availablePoints");
      sKeys.put(3, "cancelClickListener");
      sKeys.put(4, "dialogAreaClickListener");
      sKeys.put(5, "discount");
      sKeys.put(6, "gravity");
      sKeys.put(7, "isPremiumMenu");
      sKeys.put(8, "isSingleButton");
      sKeys.put(9, "itemPosition");
      sKeys.put(10, "onItemClickedListener");
      sKeys.put(11, "progress");
      sKeys.put(12, "remark");
      sKeys.put(13, "resetPasswordClickListener");
      sKeys.put(14, "showRetry");
      sKeys.put(15, "specialOccasionModel");
      sKeys.put(16, "tagVisible");
      sKeys.put(17, "text");
      sKeys.put(18, "textStyle");
      sKeys.put(19, "title");
      sKeys.put(20, "viewModel");
      sKeys.put(21, "viewmodel");
    }

    /**
     * The private constructor leaves the static map as the only way this class is used.
     */
    private InnerBrLookup() {}
  }

  static class InnerLayoutIdLookup {
    /**
     * The capacity of 6 matches the number of entries. HashMap resizes past its load factor, so
     * this is a sizing hint, not a limit.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      // These keys are the same strings that getDataBinder compares against, so changing one here
      // but not in its switch case makes getLayoutId accept a tag that getDataBinder rejects.
      sKeys.put("layout/activity_preview_pdf_0", R.layout.activity_preview_pdf);
      sKeys.put("layout/fragment_captcha_dialog_0", R.layout.fragment_captcha_dialog);
      sKeys.put("layout/fragment_dialog_reset_password_0", R.layout.fragment_dialog_reset_password);
      sKeys.put("layout/fragment_edit_password_category_0", R.layout.fragment_edit_password_category);
      sKeys.put("layout/verify_free_text_container_0", R.layout.verify_free_text_container);
      sKeys.put("layout/fragment_email_opt_0", R.layout.fragment_email_opt);
    }

    private InnerLayoutIdLookup() {}
  }
}
