/*
 * Handles the code-entry step of phone verification on top of VerificationPhoneFragment, supplying
 * how codes are requested and what happens once one is entered. A code request goes to the OTP
 * endpoint. A reply with a body carries a captcha URL, and the captcha answer triggers a second
 * request that restarts the matching resend countdown. An entered code is then either returned to
 * the caller or used as an auth code to log in the user named by the ssoUserId argument. The
 * isPhone flag, the resend buttons, type, confirmCode and the countdown helpers are inherited and
 * shared by these callbacks.
 */
package com.norvitix.snap.ui.activity.phoneVerification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.AccountManager;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.AccountType;
import com.norvitix.snap.network.models.OAuthModel;
import com.norvitix.snap.network.models.OpenJobUserResponseModel;
import com.norvitix.snap.network.store.AuthStore;

import unnamed.CaptchaHelper;
import unnamed.ToastBuilder;
import unnamed.UrlMatcher;

public class VerificationPhoneConfirmFragment extends com.norvitix.snap.ui.activity.member.VerificationPhoneFragment {
  /**
   * Region sent with the login call. It is set from the arguments in initData, while both OTP
   * requests always send DEFAULT_REGION_ID.
   */
  private int regionId = DEFAULT_REGION_ID;

  public static VerificationPhoneConfirmFragment newInstance(Bundle args) {
    VerificationPhoneConfirmFragment fragment = new VerificationPhoneConfirmFragment();
    fragment.setArguments(args);
    return fragment;
  }

  // Splits the digits into blocks of four, with a shorter leading block when the length is not a multiple of four
  public static String formatPhoneNumber(StringBuilder strBuilder, String text) {
    // Example: "12345678901" (11 digits, remainder 3) first takes "123", then the remaining 8
    // digits split evenly, giving "123 4567 8901". "1234567" gives "123 4567", and an empty string
    // gives an empty result.
    int mod = text.length() % 4;
    if (mod == 0) {
      for (int i = 0; i < text.length(); i += 4) {
        if (strBuilder.length() != 0) {
          strBuilder.append(" ");
        }
        strBuilder.append(text.substring(i, i + 4));
      }
    } else {
      // Once the builder has content, a length that is not a multiple of four is consumed four
      // digits at a time until three or fewer are left. Those become the last block; for example
      // "45678" after "123" gives "123 4567 8".
      if (text.length() > 3) {
        if (strBuilder.length() != 0) {
          strBuilder.append(" ");
          strBuilder.append(text.substring(0, 4));
          formatPhoneNumber(strBuilder, text.substring(4));
        } else {
          strBuilder.append(text.substring(0, 3));
          formatPhoneNumber(strBuilder, text.substring(3));
        }
      } else {
        if (strBuilder.length() != 0) {
          strBuilder.append(" ");
        }
        strBuilder.append(text);
      }
    }
    return strBuilder.toString();
  }

  private void requestOtp(String phoneCode, String captchaRequestId) {
    // Success with a body means a captcha must be solved before a code is sent. Success with no
    // body is handled like a failure.
    PhoneManager.getInstance().otp(phoneCode, isPhone ? "phone" : "email", type, DEFAULT_REGION_ID, captchaRequestId,
        new IResponseHandler() {
          @Override
          public void onSuccess(int code, int regionId, byte[] rawData, Object data) {
            onOtpSuccess(code, regionId, rawData, (OpenJobUserResponseModel) data);
          }

          @Override
          public void onFailure(int code, int regionId, Exception error, Object data) {
            onOtpError(code, regionId, error, (OpenJobUserResponseModel) data);
          }

          public void onOtpSuccess(int code, int regionId, byte[] rawData, OpenJobUserResponseModel data) {
            if (isFragmentReady()) {
              dismissLoadingDialog();
              if (data != null) {
                // The phone code and channel are passed on, so the resend after the captcha
                // targets the same destination.
                showCaptcha(data.getCaptchaUrl(), isPhone, phoneCode);
              } else {
                if (isPhone) {
                  resendPhoneCodeButton.setEnabled(true);
                } else {
                  resendEmailCodeButton.setEnabled(true);
                }
                // As in onOtpError, isPhone flips only after the button of the channel just tried
                // is re-enabled.
                isPhone = !isPhone;
                new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w).setBackgroundColor(R.color.red_error_bg).show(Toast.LENGTH_SHORT, "OTP failed", R.drawable.common_toast_error);
              }
            }
          }

          public void onOtpError(int code, int regionId, Exception error, OpenJobUserResponseModel data) {
            if (isFragmentReady()) {
              // The button is re-enabled before isPhone flips, so it matches the channel just
              // tried. Swapping the order enables the other button.
              if (isPhone) {
                resendPhoneCodeButton.setEnabled(true);
              } else {
                resendEmailCodeButton.setEnabled(true);
              }
              isPhone = !isPhone;
              dismissLoadingDialog();
              new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w).setBackgroundColor(R.color.red_error_bg).show(Toast.LENGTH_SHORT, (data != null && data.getErrorMessage() != null ? data.getErrorMessage() : "OTP failed"), R.drawable.common_toast_error);
            }
          }
        },
        toString()
    );
  }

  private void showCaptcha(String captchaUrl, final boolean isPhone, final String phoneCode) {
    CaptchaHelper.requestCaptcha(getActivity(),
        getActivity(),
        captchaUrl,
        getActivity() != null ? getActivity().getTitle().toString() : "",
        new CaptchaHelper.CaptchaCallback() {
          @Override
          public void onReceived(String text) {
            if (isFragmentReady()) {
              // The countdown is reset before the resend is sent; resendOtp starts it again on
              // success.
              resetCountdown();
              resendOtp(isPhone, phoneCode, text);
            }
          }

          @Override
          public void cancal() {
            // Cancelling flips isPhone like the failure paths, but re-enables no button and skips
            // the isFragmentActive check.
            VerificationPhoneConfirmFragment.this.isPhone = !VerificationPhoneConfirmFragment.this.isPhone;
          }
        });
  }

  private void resendOtp(final boolean isPhone, String phoneCode, String captchaRequestId) {
    // The channel comes from isPhone as captured when the captcha was shown, not from the current
    // field.
    PhoneManager.getInstance().otp(phoneCode, isPhone ? "phone" : "email", type, DEFAULT_REGION_ID, captchaRequestId,
        new IResponseHandler() {
          @Override
          public void onSuccess(int code, int regionId, byte[] rawData, Object data) {
            onResendSuccess(code, regionId, rawData, (OpenJobUserResponseModel) data);
          }

          @Override
          public void onFailure(int code, int regionId, Exception error, Object data) {
            onResendError(code, regionId, error, (OpenJobUserResponseModel) data);
          }

          public void onResendSuccess(int code, int regionId, byte[] rawData, OpenJobUserResponseModel data) {
            if (isFragmentReady()) {
              // A new code is on its way: the resend button of its channel counts down again.
              if (!isPhone) {
                // Only the e-mail channel shows a confirmation toast; the phone channel just
                // restarts its countdown.
                startEmailCountdown(coolDownTimeInSeconds);
                new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w).setBackgroundColor(R.color.bgy).show(Toast.LENGTH_SHORT, getString(R.string.OJ_app_login_OTP_email_sent_success_message), R.drawable.icon_tick_w);
              } else {
                startPhoneCountdown(coolDownTimeInSeconds);
              }
            }
          }

          public void onResendError(int code, int regionId, Exception error, OpenJobUserResponseModel data) {
            if (isFragmentReady()) {
              // Unlike requestOtp's failure path, this neither re-enables a button nor flips
              // isPhone.
              new ToastBuilder(getActivity(), rootView).setTextColor(R.color.w).setBackgroundColor(R.color.red_error_bg).show(Toast.LENGTH_SHORT, (data != null && data.getErrorMessage() != null ? data.getErrorMessage() : "OTP failed"), R.drawable.common_toast_error);
            }
          }
        },
        toString()
    );
  }

  /**
   * The resend buttons ask the OTP endpoint for a new code for the "data" argument (the phone
   * number or e-mail address the user typed); it is empty when there are no arguments.
   */
  @Override
  protected void sendVerificationCode(String captchaRequestId) {
    requestOtp(getArguments() != null ? getArguments().getString("data") : "", captchaRequestId);
  }

  /**
   * The typed code is the login credential itself: no separate validation call.
   */
  @Override
  protected void verifyPhone(String code) {
    confirmCode = code;
    // The code is stored in confirmCode first because onVerificationComplete reads it from there.
    onVerificationComplete();
  }

  @Override
  protected void onPhoneVerified() {
    // Uses whatever confirmCode already holds at this point.
    onVerificationComplete();
  }

  private void onVerificationComplete() {
    // Returns quietly when the fragment is detached or has no arguments, so no result is set and
    // nothing is shown.
    if (getArguments() == null || getActivity() == null) {
      return;
    }
    // Callers from the open-job flow get the raw code back as "verificationCode", and no login is
    // done here.
    if (getArguments().getBoolean("request_from_open_job")) {
      Intent intent = new Intent();
      intent.putExtra("verificationCode", confirmCode);
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    } else {
      String ssoUserId = getArguments().getString("ssoUserId");
      // Without an ssoUserId nothing happens: no login and no result. The loading dialog has not
      // been shown yet, so none is left open.
      if (ssoUserId == null) {
        return;
      }
      showLoadingDialog(false);
      AccountManager.getInstance().performUserLogin(getActivity(),
          confirmCode, ssoUserId, AccountType.AuthCode, regionId + "", new IResponseHandler() {
            @Override
            public void onSuccess(int code, int regionId, byte[] rawData, Object data) {
              onLoginSuccess(code, regionId, rawData, (OAuthModel) data);
            }

            @Override
            public void onFailure(int code, int regionId, Exception error, Object data) {
              onLoginError(code, regionId, error, (OAuthModel) data);
            }

            public void onLoginSuccess(int code, int regionId, byte[] rawData, OAuthModel data) {
              // The activity is checked as well, since it is used several times below.
              if (getActivity() == null || !isFragmentReady()) {
                return;
              }
              dismissLoadingDialog();
              // The guest flag is cleared and saved before the settings are told of the login and
              // the screen closes with RESULT_OK.
              AuthStore.setIsGuest(false);
              AuthStore.save(NorviTixApplication.getInstance());
              NorviTixApplication.getInstance().getSettings().onUserLogin(getActivity());
              getActivity().setResult(Activity.RESULT_OK);
              getActivity().finish();
            }

            public void onLoginError(int code, int regionId, Exception error, OAuthModel data) {
              if (isFragmentReady()) {
                dismissLoadingDialog();
                // A failed login leaves the user saved as a guest and keeps this screen open,
                // showing the server's message if there is one.
                AuthStore.setIsGuest(true);
                AuthStore.save(NorviTixApplication.getInstance());
                UrlMatcher.showErrorMessage(rootView, data != null ? data.errorMessage : null, code);
              }
            }
          }
      );
    }
  }

  @Override
  public void initData() {
    // The base class runs first. Afterwards regionId falls back to DEFAULT_REGION_ID when the
    // argument is absent.
    super.initData();
    if (getArguments() != null) {
      regionId = getArguments().getInt("regionId", DEFAULT_REGION_ID);
    }

  }
}
