package com.norvitix.snap;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvitix.snap.databinding.ActivityBottomSheetBinding;
import com.norvitix.snap.databinding.ActivityPreviewPdfBinding;
import com.norvitix.snap.databinding.AlbumButtonBinding;
import com.norvitix.snap.databinding.CaptureTimerButtonBinding;
import com.norvitix.snap.databinding.CaptureTimerButtonEndBinding;
import com.norvitix.snap.databinding.DatabindingRecyclerLayoutBinding;
import com.norvitix.snap.databinding.DiscountBadgeBinding;
import com.norvitix.snap.databinding.FragmentCaptchaDialogBinding;
import com.norvitix.snap.databinding.FragmentDialogResetPasswordBinding;
import com.norvitix.snap.databinding.FragmentEditPasswordCategoryBinding;
import com.norvitix.snap.databinding.FragmentEmailOptBinding;
import com.norvitix.snap.databinding.FragmentOrPayThemeListBinding;
import com.norvitix.snap.databinding.FragmentResetPasswordBinding;
import com.norvitix.snap.databinding.FragmentResetPwdVerifyAccountBinding;
import com.norvitix.snap.databinding.FragmentSocialBinding;
import com.norvitix.snap.databinding.ItemBookingLevelRewardBinding;
import com.norvitix.snap.databinding.ItemDtsSpecialOccasionBinding;
import com.norvitix.snap.databinding.ItemPhotoListGroupTitleBinding;
import com.norvitix.snap.databinding.ItemSeatZoneBinding;
import com.norvitix.snap.databinding.LayoutNewsSr1FilterViewItemBinding;
import com.norvitix.snap.databinding.LayoutOfferReminderBinding;
import com.norvitix.snap.databinding.LayoutQuickSearchHeaderItemBinding;
import com.norvitix.snap.databinding.MembershipAvailableRiceDollarsTagBinding;
import com.norvitix.snap.databinding.OfferBadgeBinding;
import com.norvitix.snap.databinding.PromotionTagBinding;
import com.norvitix.snap.databinding.RetentionOfferItemBinding;
import com.norvitix.snap.databinding.Sr1TabBinding;
import com.norvitix.snap.databinding.VerifyFreeTextContainerBinding;
import com.norvitix.snap.databinding.ViewRecyclerviewLoadingBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps layout resource ids and layout tags in this module to their binding classes. Adding a
 * layout needs four matching edits: a new positive LAYOUT_ constant, a put in
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in getDataBinder, and a tag entry in InnerLayoutIdLookup.
 * Missing any one of them makes that layout fail to bind or resolve.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 and must stay unique and positive, because SparseIntArray.get returns 0
   * for an absent key, and getDataBinder treats 0 as "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYBOTTOMSHEET = 1;

  private static final int LAYOUT_ACTIVITYPREVIEWPDF = 2;

  private static final int LAYOUT_ALBUMBUTTON = 3;

  private static final int LAYOUT_CAPTURETIMERBUTTON = 4;

  private static final int LAYOUT_CAPTURETIMERBUTTONEND = 5;

  private static final int LAYOUT_DATABINDINGRECYCLERLAYOUT = 6;

  private static final int LAYOUT_DISCOUNTBADGE = 7;

  private static final int LAYOUT_FRAGMENTCAPTCHADIALOG = 8;

  private static final int LAYOUT_FRAGMENTDIALOGRESETPASSWORD = 9;

  private static final int LAYOUT_FRAGMENTEDITPASSWORDCATEGORY = 10;

  private static final int LAYOUT_FRAGMENTEMAILOPT = 11;

  private static final int LAYOUT_FRAGMENTORPAYTHEMELIST = 12;

  private static final int LAYOUT_FRAGMENTRESETPASSWORD = 13;

  private static final int LAYOUT_FRAGMENTRESETPWDVERIFYACCOUNT = 14;

  private static final int LAYOUT_FRAGMENTSOCIAL = 15;

  private static final int LAYOUT_ITEMBOOKINGLEVELREWARD = 16;

  private static final int LAYOUT_ITEMDTSSPECIALOCCASION = 17;

  private static final int LAYOUT_ITEMPHOTOLISTGROUPTITLE = 18;

  private static final int LAYOUT_ITEMSEATZONE = 19;

  private static final int LAYOUT_LAYOUTNEWSSR1FILTERVIEWITEM = 20;

  private static final int LAYOUT_LAYOUTOFFERREMINDER = 21;

  private static final int LAYOUT_LAYOUTQUICKSEARCHHEADERITEM = 22;

  private static final int LAYOUT_MEMBERSHIPAVAILABLERICEDOLLARSTAG = 23;

  private static final int LAYOUT_OFFERBADGE = 24;

  private static final int LAYOUT_PROMOTIONTAG = 25;

  private static final int LAYOUT_RETENTIONOFFERITEM = 26;

  private static final int LAYOUT_SR1TAB = 27;

  private static final int LAYOUT_VERIFYFREETEXTCONTAINER = 28;

  private static final int LAYOUT_VIEWRECYCLERVIEWLOADING = 29;

  /**
   * The capacity of 29 equals the number of LAYOUT_ constants. It is only a sizing hint, so a
   * wrong value costs a resize, not correctness.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(29);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bottom_sheet, LAYOUT_ACTIVITYBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_preview_pdf, LAYOUT_ACTIVITYPREVIEWPDF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.album_button, LAYOUT_ALBUMBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.capture_timer_button, LAYOUT_CAPTURETIMERBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.capture_timer_button_end, LAYOUT_CAPTURETIMERBUTTONEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.databinding_recycler_layout, LAYOUT_DATABINDINGRECYCLERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.discount_badge, LAYOUT_DISCOUNTBADGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_captcha_dialog, LAYOUT_FRAGMENTCAPTCHADIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_dialog_reset_password, LAYOUT_FRAGMENTDIALOGRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_password_category, LAYOUT_FRAGMENTEDITPASSWORDCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_email_opt, LAYOUT_FRAGMENTEMAILOPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_or_pay_theme_list, LAYOUT_FRAGMENTORPAYTHEMELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_password, LAYOUT_FRAGMENTRESETPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_pwd_verify_account, LAYOUT_FRAGMENTRESETPWDVERIFYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_social, LAYOUT_FRAGMENTSOCIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_booking_level_reward, LAYOUT_ITEMBOOKINGLEVELREWARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dts_special_occasion, LAYOUT_ITEMDTSSPECIALOCCASION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_photo_list_group_title, LAYOUT_ITEMPHOTOLISTGROUPTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_seat_zone, LAYOUT_ITEMSEATZONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_news_sr1_filter_view_item, LAYOUT_LAYOUTNEWSSR1FILTERVIEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_offer_reminder, LAYOUT_LAYOUTOFFERREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_quick_search_header_item, LAYOUT_LAYOUTQUICKSEARCHHEADERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.membership_available_rice_dollars_tag, LAYOUT_MEMBERSHIPAVAILABLERICEDOLLARSTAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.offer_badge, LAYOUT_OFFERBADGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.promotion_tag, LAYOUT_PROMOTIONTAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.retention_offer_item, LAYOUT_RETENTIONOFFERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sr1_tab, LAYOUT_SR1TAB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.verify_free_text_container, LAYOUT_VERIFYFREETEXTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_recyclerview_loading, LAYOUT_VIEWRECYCLERVIEWLOADING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the resource id to the dense local id used by the switch. For example,
    // R.layout.album_button gives 3, and an id never put here gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A zero result means this mapper does not own the layout. The method then falls through to
    // return null instead of throwing.
    if(localizedLayoutId > 0) {
      // The root view's tag is checked against the expected layout tag, so the view must come from
      // that layout. It cannot be just any view passed with a matching id.
      final Object tag = view.getTag();
      // A known layout whose root carries no tag is a hard error, not a null result, so callers
      // never get a binding for an untagged view.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every local id put into INTERNAL_LAYOUT_ID_LOOKUP needs a case here. Without one, a known
      // layout silently reaches return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBOTTOMSHEET: {
          // The comparison is exact and case-sensitive, and the string must equal the key used for
          // the same layout in InnerLayoutIdLookup. For example, "layout/activity_bottom_sheet_0"
          // matches, but "layout/activity_bottom_sheet" throws below.
          if ("layout/activity_bottom_sheet_0".equals(tag)) {
            return new ActivityBottomSheetBinding(component, view);
          }
          // A tag that is present but different means the view and the requested layout disagree.
          // The received tag is put in the message so the mismatch can be traced.
          throw new IllegalArgumentException("The tag for activity_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPREVIEWPDF: {
          if ("layout/activity_preview_pdf_0".equals(tag)) {
            return new ActivityPreviewPdfBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_preview_pdf is invalid. Received: " + tag);
        }
        case  LAYOUT_ALBUMBUTTON: {
          if ("layout/album_button_0".equals(tag)) {
            return new AlbumButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for album_button is invalid. Received: " + tag);
        }
        case  LAYOUT_CAPTURETIMERBUTTON: {
          if ("layout/capture_timer_button_0".equals(tag)) {
            return new CaptureTimerButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for capture_timer_button is invalid. Received: " + tag);
        }
        case  LAYOUT_CAPTURETIMERBUTTONEND: {
          if ("layout/capture_timer_button_end_0".equals(tag)) {
            return new CaptureTimerButtonEndBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for capture_timer_button_end is invalid. Received: " + tag);
        }
        case  LAYOUT_DATABINDINGRECYCLERLAYOUT: {
          if ("layout/databinding_recycler_layout_0".equals(tag)) {
            return new DatabindingRecyclerLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for databinding_recycler_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DISCOUNTBADGE: {
          if ("layout/discount_badge_0".equals(tag)) {
            return new DiscountBadgeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for discount_badge is invalid. Received: " + tag);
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
        case  LAYOUT_FRAGMENTEMAILOPT: {
          if ("layout/fragment_email_opt_0".equals(tag)) {
            return new FragmentEmailOptBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_email_opt is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTORPAYTHEMELIST: {
          if ("layout/fragment_or_pay_theme_list_0".equals(tag)) {
            return new FragmentOrPayThemeListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_or_pay_theme_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESETPASSWORD: {
          if ("layout/fragment_reset_password_0".equals(tag)) {
            return new FragmentResetPasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reset_password is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESETPWDVERIFYACCOUNT: {
          if ("layout/fragment_reset_pwd_verify_account_0".equals(tag)) {
            return new FragmentResetPwdVerifyAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reset_pwd_verify_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSOCIAL: {
          if ("layout/fragment_social_0".equals(tag)) {
            return new FragmentSocialBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_social is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBOOKINGLEVELREWARD: {
          if ("layout/item_booking_level_reward_0".equals(tag)) {
            return new ItemBookingLevelRewardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_booking_level_reward is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDTSSPECIALOCCASION: {
          if ("layout/item_dts_special_occasion_0".equals(tag)) {
            return new ItemDtsSpecialOccasionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dts_special_occasion is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPHOTOLISTGROUPTITLE: {
          if ("layout/item_photo_list_group_title_0".equals(tag)) {
            return new ItemPhotoListGroupTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_photo_list_group_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEATZONE: {
          if ("layout/item_seat_zone_0".equals(tag)) {
            return new ItemSeatZoneBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_seat_zone is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNEWSSR1FILTERVIEWITEM: {
          if ("layout/layout_news_sr1_filter_view_item_0".equals(tag)) {
            return new LayoutNewsSr1FilterViewItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_news_sr1_filter_view_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTOFFERREMINDER: {
          if ("layout/layout_offer_reminder_0".equals(tag)) {
            return new LayoutOfferReminderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_offer_reminder is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTQUICKSEARCHHEADERITEM: {
          if ("layout/layout_quick_search_header_item_0".equals(tag)) {
            return new LayoutQuickSearchHeaderItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_quick_search_header_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MEMBERSHIPAVAILABLERICEDOLLARSTAG: {
          if ("layout/membership_available_rice_dollars_tag_0".equals(tag)) {
            return new MembershipAvailableRiceDollarsTagBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for membership_available_rice_dollars_tag is invalid. Received: " + tag);
        }
        case  LAYOUT_OFFERBADGE: {
          if ("layout/offer_badge_0".equals(tag)) {
            return new OfferBadgeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for offer_badge is invalid. Received: " + tag);
        }
        case  LAYOUT_PROMOTIONTAG: {
          if ("layout/promotion_tag_0".equals(tag)) {
            return new PromotionTagBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for promotion_tag is invalid. Received: " + tag);
        }
        case  LAYOUT_RETENTIONOFFERITEM: {
          if ("layout/retention_offer_item_0".equals(tag)) {
            return new RetentionOfferItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for retention_offer_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SR1TAB: {
          if ("layout/sr1_tab_0".equals(tag)) {
            return new Sr1TabBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for sr1_tab is invalid. Received: " + tag);
        }
        case  LAYOUT_VERIFYFREETEXTCONTAINER: {
          if ("layout/verify_free_text_container_0".equals(tag)) {
            return new VerifyFreeTextContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for verify_free_text_container is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRECYCLERVIEWLOADING: {
          if ("layout/view_recyclerview_loading_0".equals(tag)) {
            return new ViewRecyclerviewLoadingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_recyclerview_loading is invalid. Received: " + tag);
        }
      }
    }
    // Null is returned only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP. Every known
    // layout either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same local id table as the single-view overload, so the positive-id rule applies
    // here too.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The other views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout in this class has a case in this overload. A known layout with a non-null tag
      // therefore still ends at return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without touching the map. 0 is also the result for any unknown tag, so
    // callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    // The lookup is an exact string match. "layout/album_button_0" gives R.layout.album_button,
    // while "layout/Album_button_0" gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The map stores Integer, so the null check is needed before unboxing. Without it, a missing
    // key would throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id not put in InnerBrLookup, including negative ids and ids of 22 or
    // more.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added below. Each call builds new instances, so
    // the list is not shared between callers.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.norvitix.snap.mobile.DataBinderMapperImpl());
    result.add(new com.norvitix.snap.mobile.gms.DataBinderMapperImpl());
    return result;
  }

  /**
   * Table from binding property ids to their names, used by convertBrIdToString. Keys run from 0
   * to 21 with no gaps, and the capacity of 22 matches that count.
   */
  static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      // Id 0 is named "_all", so convertBrIdToString(0) returns "_all" rather than null.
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
      // "viewModel" and "viewmodel" are separate entries with separate ids, because names are
      // case-sensitive. Renaming either one changes which id it maps to.
      sKeys.put(20, "viewModel");
      sKeys.put(21, "viewmodel");
    }

    /**
     * The private constructor blocks instances. Only the static table is used.
     */
    private InnerBrLookup() {}
  }

  /**
   * Table from layout tag strings to resource ids, used by getLayoutId. Each key must match,
   * character for character, the tag tested for the same layout in getDataBinder.
   */
  static class InnerLayoutIdLookup {
    /**
     * The capacity of 29 matches the number of entries. HashMap resizes past its load factor, so
     * this is a sizing hint, not a limit.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(29);

    static {
      // Each value is the same R.layout id that INTERNAL_LAYOUT_ID_LOOKUP maps to a local id. This
      // lets a tag resolved here be passed straight to getDataBinder.
      sKeys.put("layout/activity_bottom_sheet_0", R.layout.activity_bottom_sheet);
      sKeys.put("layout/activity_preview_pdf_0", R.layout.activity_preview_pdf);
      sKeys.put("layout/album_button_0", R.layout.album_button);
      sKeys.put("layout/capture_timer_button_0", R.layout.capture_timer_button);
      sKeys.put("layout/capture_timer_button_end_0", R.layout.capture_timer_button_end);
      sKeys.put("layout/databinding_recycler_layout_0", R.layout.databinding_recycler_layout);
      sKeys.put("layout/discount_badge_0", R.layout.discount_badge);
      sKeys.put("layout/fragment_captcha_dialog_0", R.layout.fragment_captcha_dialog);
      sKeys.put("layout/fragment_dialog_reset_password_0", R.layout.fragment_dialog_reset_password);
      sKeys.put("layout/fragment_edit_password_category_0", R.layout.fragment_edit_password_category);
      sKeys.put("layout/fragment_email_opt_0", R.layout.fragment_email_opt);
      sKeys.put("layout/fragment_or_pay_theme_list_0", R.layout.fragment_or_pay_theme_list);
      sKeys.put("layout/fragment_reset_password_0", R.layout.fragment_reset_password);
      sKeys.put("layout/fragment_reset_pwd_verify_account_0", R.layout.fragment_reset_pwd_verify_account);
      sKeys.put("layout/fragment_social_0", R.layout.fragment_social);
      sKeys.put("layout/item_booking_level_reward_0", R.layout.item_booking_level_reward);
      sKeys.put("layout/item_dts_special_occasion_0", R.layout.item_dts_special_occasion);
      sKeys.put("layout/item_photo_list_group_title_0", R.layout.item_photo_list_group_title);
      sKeys.put("layout/item_seat_zone_0", R.layout.item_seat_zone);
      sKeys.put("layout/layout_news_sr1_filter_view_item_0", R.layout.layout_news_sr1_filter_view_item);
      sKeys.put("layout/layout_offer_reminder_0", R.layout.layout_offer_reminder);
      sKeys.put("layout/layout_quick_search_header_item_0", R.layout.layout_quick_search_header_item);
      sKeys.put("layout/membership_available_rice_dollars_tag_0", R.layout.membership_available_rice_dollars_tag);
      sKeys.put("layout/offer_badge_0", R.layout.offer_badge);
      sKeys.put("layout/promotion_tag_0", R.layout.promotion_tag);
      sKeys.put("layout/retention_offer_item_0", R.layout.retention_offer_item);
      sKeys.put("layout/sr1_tab_0", R.layout.sr1_tab);
      sKeys.put("layout/verify_free_text_container_0", R.layout.verify_free_text_container);
      sKeys.put("layout/view_recyclerview_loading_0", R.layout.view_recyclerview_loading);
    }

    /**
     * The private constructor blocks instances. Only the static map is used.
     */
    private InnerLayoutIdLookup() {}
  }
}
