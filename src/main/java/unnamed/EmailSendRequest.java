package unnamed;

import android.app.Activity;

import com.norvitix.snap.network.ApiManagerKt;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.UserPrefManager;
import com.norvitix.snap.network.models.APIControlledModel;
import com.norvitix.snap.network.models.VerifyResponse;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a verification e-mail to an address (the one class behind the EmailSendRequest and
 * VerificationEmailRequest names): posts it to the e-mail confirm-code endpoint and reports the
 * server's message and HTTP status to the callback. A 499 answer goes to the shared handler, and a
 * captcha solved there sends the request again with its id.
 */
public class EmailSendRequest {

    public interface Callback {
        void onResult(String message, int status);
    }

    private final Activity activity;
    private final String email;
    private final int regionId;
    private final Object tag;
    private final Callback callback;

    public EmailSendRequest(Activity activity, String email, int regionId, Object tag, Callback callback) {
        this.activity = activity;
        this.email = email;
        this.regionId = regionId;
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * Clears the way for a send under this request's tag: true drops a request still pending under
     * it (an earlier try of the same screen), so only the next send(captchaRequestId) answers.
     */
    public void send(boolean dropPending) {
        if (dropPending) {
            UserPrefManager.getInstance().cancelRequest(tag);
        }
    }

    /**
     * @param captchaRequestId the id of a solved captcha, or null for the first try
     */
    public void send(String captchaRequestId) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            com.sotwtm.util.Log.e("Error", e);
        }
        UserPrefManager.getInstance().verifyEmail(captchaRequestId, body.toString(), regionId, new IResponseHandler<VerifyResponse>() {
            @Override
            public void onSuccess(int statusCode, int subCode, byte[] data, VerifyResponse response) {
                callback.onResult(response != null ? response.getMessage() : null, statusCode);
            }

            @Override
            public void onFailure(int statusCode, int subCode, Exception error, VerifyResponse response) {
                if (statusCode == 499 && activity instanceof NorviTixSuperActivity && !activity.isFinishing()) {
                    ApiManagerKt.handle499Error((NorviTixSuperActivity) activity, response, new CaptchaHelper.CaptchaCallback() {
                        @Override
                        public void onReceived(String captchaRequestId) {
                            send(captchaRequestId);
                        }

                        @Override
                        public void cancal() {
                        }
                    });
                    // Only a captcha comes back here (by sending again); the other answers are
                    // shown by the handler, and the caller ends its sending state.
                    if (response != null && response.getReasonCode() == APIControlledModel.REASON_CODE_ERROR_TYPE_REQ_CAPTCHA) {
                        return;
                    }
                }
                callback.onResult(response != null ? response.getMessage() : null, statusCode);
            }
        }, tag);
    }
}
