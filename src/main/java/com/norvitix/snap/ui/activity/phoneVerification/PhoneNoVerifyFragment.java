/*
 * Shows the phone number a booking will be confirmed against and lets the user confirm it is
 * theirs, choose another number, or close. setupViews binds the views and fills the terms line:
 * guests get a sentence with two clickable links, members get plain text. initData reads the
 * country code, number and region from the arguments, formats the number for display and rewrites
 * the code argument as an int. The own-phone button sends a verification request directly, while
 * the other-phone button opens PhoneVerificationActivity with the same arguments. A RESULT_OK from
 * that activity is passed on to the host activity, which is then left with a back press.
 */
package com.norvitix.snap.ui.activity.phoneVerification;

import unnamed.SpanUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.models.CountryModel;
import com.norvitix.snap.network.store.AuthStore;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.PhoneVerificationRequest;
import unnamed.QuickLoginModel;
import unnamed.StringUtils;
import unnamed.UrlMatcher;

public class PhoneNoVerifyFragment extends NorviTixSuperFragment implements View.OnClickListener {


  /**
   * Region used to look up the country's legal links and passed to the verification request. It
   * stays DEFAULT_REGION_ID unless initData finds both a non-blank phone code and a non-blank
   * number.
   */
  private int regionId = DEFAULT_REGION_ID;
  private TextView sendPhoneText;
  private View closeView;
  private View ownPhoneView;
  private View notOwnPhoneView;
  private TextView tncText;

  public static PhoneNoVerifyFragment newInstance(Bundle args) {
    PhoneNoVerifyFragment fragment = new PhoneNoVerifyFragment();
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void setupViews() {
    sendPhoneText = rootView.findViewById(R.id.send_phone);
    closeView = rootView.findViewById(R.id.close);
    ownPhoneView = rootView.findViewById(R.id.own_phone);
    notOwnPhoneView = rootView.findViewById(R.id.not_own_phone);
    tncText = rootView.findViewById(R.id.tnc);
    if (AuthStore.getIsGuest()) {
      CountryModel data = RegionManager.getInstance(getActivity()).getCountryForRegion(regionId);

      // Each link is the country's URL for the current language key. It is taken only when the
      // country, its URL map and that entry are all present and non-blank; otherwise a fixed
      // fallback URL is used.
      final String privacyLink = (data != null && data.privacyPolicyUrl != null && !StringUtils.isBlank(data.privacyPolicyUrl.get(getString(R.string.name_lang_dict_key)))) ? data.privacyPolicyUrl.get(getString(R.string.name_lang_dict_key)) : "https://portal.example/info/tnc/pp-tc.html";
      final String tcLink = (data != null && data.tncUrl != null && !StringUtils.isBlank(data.tncUrl.get(getString(R.string.name_lang_dict_key)))) ? data.tncUrl.get(getString(R.string.name_lang_dict_key)) : "https://portal.example/info/tnc/terms-tc.html";

      List<SpanUtils.ClickableLink> spanList = new ArrayList<>();
      ClickableSpan privacyClick = new ClickableSpan() {
        @Override
        public void onClick(View view) {
          UrlMatcher.openUrl(PhoneNoVerifyFragment.this.getActivity(), privacyLink);
        }
      };
      // The label given to each ClickableLink is the same token appended to originText below, so
      // the two must stay in step.
      spanList.add(new SpanUtils.ClickableLink(privacyClick, "privacy_policy", R.color.b_gy));

      ClickableSpan tncClick = new ClickableSpan() {
        @Override
        public void onClick(View view) {
          UrlMatcher.openUrl(PhoneNoVerifyFragment.this.getActivity(), tcLink);
        }
      };
      spanList.add(new SpanUtils.ClickableLink(tncClick, "tnc", R.color.b_gy));

      StringBuilder originText = new StringBuilder("tablemap_registration_terms_conditions");
      // For the three listed languages the parts are joined without spaces. For any other
      // language, such as English, the text becomes "tablemap_registration_terms_conditions
      // privacy_policy <register_contect> tnc".
      List<String> noSpaceLang = Arrays.asList(getString(R.string.language_zh_cn), getString(R.string.language_ja), getString(R.string.language_zh_hk));
      String language = NorviTixApplication.getInstance().getSettings().getLanguage();
      if (!noSpaceLang.contains(language)) {
        originText.append(" ");
      }
      originText.append("privacy_policy");
      if (!noSpaceLang.contains(language)) {
        originText.append(" ");
      }
      originText.append(getString(R.string.register_contect));
      if (!noSpaceLang.contains(language)) {
        originText.append(" ");
      }
      originText.append("tnc");
      SpanUtils.setClickableLinks(tncText, originText.toString(), spanList);
    } else {
      // Members see the plain sentence with no links.
      tncText.setText("tablemap_verification_terms_conditions_member");
    }
    // Listeners are attached only after the views are looked up above. tncText gets no listener;
    // its spans handle their own taps.
    setClickListeners();

  }

  @Override
  public void initData() {
    // The code is read as a plain Object because it may be stored either as text or, after an
    // earlier pass through this method, as an int. The whole block is skipped unless both the code
    // and the number are non-blank.
    Object phoneCodeArg = getArguments() != null ? getArguments().get("phoneCode") : null;
    if (phoneCodeArg != null && !StringUtils.isBlank(String.valueOf(phoneCodeArg)) && !StringUtils.isBlank(getArguments().getString("phoneNum"))) {
      // Trims the code and drops one leading "+", so " +852" becomes "852". The result must be all
      // digits for the parseInt below.
      String phoneCode = String.valueOf(phoneCodeArg).trim().replaceFirst("^\\+", "");
      regionId = getArguments().getInt("regionId", DEFAULT_REGION_ID);
      StringBuilder phoneNoStrBuilder = new StringBuilder();
      phoneNoStrBuilder.append("\n+");
      phoneNoStrBuilder.append(phoneCode).append(" ");
      // A fresh builder is needed because formatPhoneNumber gives a shorter first block only when
      // the builder starts empty. For example "91234567" gives "9123 4567", and the text reads
      // "\n+852 9123 4567".
      final String phone = VerificationPhoneConfirmFragment.formatPhoneNumber(new StringBuilder(), getArguments().getString("phoneNum"));
      phoneNoStrBuilder.append(phone);
      // This stores the code under "phoneCode" as an int, without any leading "+", so
      // PhoneVerificationActivity gets the int and a second call reads it back as text.
      getArguments().putInt("phoneCode", Integer.parseInt(phoneCode));

      List<SpanUtils.IconItem> iconList = new ArrayList<>();
      // The whole "\n+code number" string is registered as the styled part, so it is drawn in the
      // given colour and size after the fixed message.
      iconList.add(new SpanUtils.IconItem(ContextCompat.getColor(getContext(), R.color.br), 1, DisplayUtils.dpToPx(getContext(), 26), phoneNoStrBuilder.toString()));
      sendPhoneText.setText(SpanUtils.buildText("booking_phone_confirmation_message" + phoneNoStrBuilder.toString(), iconList));
    }

  }


  @Override
  public int getLayoutResId() {
    return R.layout.fragment_booking_phone_no_verify;
  }

  private void setClickListeners() {
    closeView.setOnClickListener(this);
    ownPhoneView.setOnClickListener(this);
    notOwnPhoneView.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.close) {
      // Closing reports RESULT_CANCELED before leaving through a back press.
      getActivity().setResult(Activity.RESULT_CANCELED);
      getActivity().onBackPressed();
    } else if (id == R.id.not_own_phone) {
      openPhoneVerification();
    } else if (id == R.id.own_phone) {
      handleOwnPhone();
    }
  }

  private void handleOwnPhone() {
    startOwnPhoneFlow();
  }

  private void startOwnPhoneFlow() {
    requestVerification();
  }

  private void openPhoneVerification() {
    Intent intent = new Intent(getActivity(), PhoneVerificationActivity.class);
    // All arguments go to the activity, including the phone code, which initData may already have
    // rewritten as an int.
    intent.putExtras(getArguments());
    startActivityForResult(intent, PhoneVerificationRequest.REQUEST_CODE);
  }

  private void requestVerification() {
    // Own-phone confirmation skips the number entry screen. It hands this fragment, the region and
    // the optional business service argument straight to the request.
    String bizService = getArguments() != null ? getArguments().getString("ARG_BIZSERVICE") : null;
    PhoneVerificationRequest request = new PhoneVerificationRequest(this, regionId, bizService);
    request.send(null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK is acted on, whatever the request code. A cancel from the child leaves this
    // screen open.
    if (resultCode == Activity.RESULT_OK && getActivity() != null) {
      // When a quick-login model is present, it is forwarded alone in a new intent. Otherwise the
      // child's intent, possibly null, is passed on unchanged.
      QuickLoginModel model = data != null ? data.getParcelableExtra("ARG_QUICK_LOGIN_MODEL") : null;
      if (model != null) {
        Intent intent = new Intent();
        intent.putExtra("ARG_QUICK_LOGIN_MODEL", model);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
      } else {
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().onBackPressed();
      }
    }
  }
}
