package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The app's captcha helper (the one class behind the CaptchaHelper, CaptchaDialog,
 * CaptchaVerifier, CaptchaListener, CaptchaRequest and InputDialogHelper names): shows the server's captcha page in
 * CaptchaDialogFragment and hands the captcha request id of a solved captcha to the callback.
 */
public final class CaptchaHelper {

    /** The query parameter of the result URL that carries the id the requests send back. */
    private static final String PARAM_CAPTCHA_REQUEST_ID = "captchaRequestId";

    /*
     * The captcha sheet and the keys of its result (CaptchaDialogFragment's TAG,
     * REQUEST_CAPTCHA_DIALOG, ARG_IS_SUCCESS, ARG_RESULT_URL and its base's ARG_REQUEST_URL). The
     * sheet is made by class name through the fragment factory, as the fragment manager does on a
     * restore, so the network core that calls this helper builds without the web view screens.
     */
    private static final String CAPTCHA_DIALOG_CLASS = "com.norvitix.snap.ui.activity.member.CaptchaDialogFragment";
    private static final String CAPTCHA_DIALOG_TAG = "CaptchaDialogFragment";
    private static final String REQUEST_CAPTCHA_DIALOG = "REQ_CAPTCHA_DIALOG";
    private static final String ARG_IS_SUCCESS = "ARG_IS_SUCCESS";
    private static final String ARG_RESULT_URL = "ARG_RESULT_URL";
    private static final String ARG_REQUEST_URL = "ARG_REQUEST_URL";

    public interface CaptchaCallback {
        void onReceived(String captchaRequestId);

        void cancal();
    }

    private CaptchaHelper() {
    }

    /**
     * @param title the title of the captcha page; none when null
     */
    public static void requestCaptcha(@Nullable Context context, @Nullable FragmentActivity activity, @Nullable String url,
                                      @Nullable String title, final CaptchaCallback callback) {
        if (activity == null || activity.isFinishing() || url == null || url.isEmpty()) {
            if (callback != null) {
                callback.cancal();
            }
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.setFragmentResultListener(REQUEST_CAPTCHA_DIALOG,
                activity, (requestKey, result) -> {
                    fragmentManager.clearFragmentResultListener(REQUEST_CAPTCHA_DIALOG);
                    if (callback == null) {
                        return;
                    }
                    String resultUrl = result.getString(ARG_RESULT_URL);
                    String requestId = resultUrl == null ? null : Uri.parse(resultUrl).getQueryParameter(PARAM_CAPTCHA_REQUEST_ID);
                    if (result.getBoolean(ARG_IS_SUCCESS, false) && requestId != null) {
                        callback.onReceived(requestId);
                    } else {
                        callback.cancal();
                    }
                });
        Fragment dialog;
        try {
            dialog = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(), CAPTCHA_DIALOG_CLASS);
        } catch (Fragment.InstantiationException e) {
            com.sotwtm.util.Log.e("Captcha sheet not available", e);
            fragmentManager.clearFragmentResultListener(REQUEST_CAPTCHA_DIALOG);
            if (callback != null) {
                callback.cancal();
            }
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_REQUEST_URL, url);
        args.putString("title", title);
        dialog.setArguments(args);
        ((DialogFragment) dialog).show(fragmentManager, CAPTCHA_DIALOG_TAG);
    }
}
