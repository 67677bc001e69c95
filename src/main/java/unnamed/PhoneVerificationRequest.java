package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norvitix.snap.network.ApiManagerKt;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.PhoneManager;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperActivity;
import com.norvitix.snap.ui.activity.member.RegisterVerificationPhoneActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the phone number held in a screen's arguments ("phoneAreaCodeId", "phoneNum",
 * "phoneCode"; the one class behind the PhoneVerificationRequest name and its obfuscated twin):
 * asks the server to send a code to it and opens the code screen for a result (REQUEST_CODE). A
 * 499 goes to the shared handler (a solved captcha sends again); other failures go to the screen
 * when it implements Callback.
 */
public class PhoneVerificationRequest {

    public static final int REQUEST_CODE = 1002;

    /** The code category of the send endpoint for this check. */
    private static final String TYPE = "verifyPhone";

    public interface Callback {
        void onFailure(int statusCode, RegisterVerificationPhoneModel model);
    }

    private final Fragment fragment;
    private final int regionId;
    private final String bizService;

    public PhoneVerificationRequest(Fragment fragment, int regionId, String bizService) {
        this.fragment = fragment;
        this.regionId = regionId;
        this.bizService = bizService;
    }

    /**
     * @param captchaRequestId the id of a solved captcha, or null for the first try
     */
    public void send(String captchaRequestId) {
        final Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        JSONObject body = new JSONObject();
        try {
            body.put("countryId", args.getInt("phoneAreaCodeId"));
            body.put("phone", args.getString("phoneNum"));
        } catch (JSONException e) {
            com.sotwtm.util.Log.e("Error", e);
        }
        PhoneManager.getInstance().sendPhoneVerificationCode(body.toString(), TYPE, regionId, bizService, captchaRequestId,
                new IResponseHandler<RegisterVerificationPhoneModel>() {
                    @Override
                    public void onSuccess(int statusCode, int subCode, byte[] data, RegisterVerificationPhoneModel model) {
                        handle(statusCode, model, args);
                    }

                    @Override
                    public void onFailure(int statusCode, int subCode, Exception error, RegisterVerificationPhoneModel model) {
                        handle(statusCode, model, args);
                    }
                }, fragment);
    }

    private void handle(int statusCode, RegisterVerificationPhoneModel model, Bundle args) {
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }
        if (statusCode == 499 && fragment.getActivity() instanceof NorviTixSuperActivity) {
            ApiManagerKt.handle499Error((NorviTixSuperActivity) fragment.getActivity(), model, new CaptchaHelper.CaptchaCallback() {
                @Override
                public void onReceived(String captchaRequestId) {
                    send(captchaRequestId);
                }

                @Override
                public void cancal() {
                }
            });
        } else if (model != null && (statusCode == 200 || statusCode == 493 || statusCode == 494)) {
            // The code screen counts down (200, 493) or says there were too many tries (494).
            Intent intent = new Intent(fragment.getActivity(), RegisterVerificationPhoneActivity.class);
            intent.putExtras(args);
            intent.putExtra("isPhone", true);
            intent.putExtra("type", TYPE);
            intent.putExtra("regionId", regionId);
            intent.putExtra("workFlowId", model.userWorkFlowId);
            intent.putExtra("coolDownTimeInSeconds", model.coolDownTimeInSeconds);
            intent.putExtra("message", model.getMessage());
            intent.putExtra("code", statusCode);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } else if (fragment instanceof Callback) {
            ((Callback) fragment).onFailure(statusCode, model);
        }
    }
}
