/*
 * Wraps the phone-based sign-in endpoints: an authorization-code request, one-time password
 * requests, registration, and sending and checking a phone confirmation code. Each public method
 * builds headers, query parameters or a body, picks the base URL from the country id through
 * CountryUrlMapping, and calls the inherited requestApi. A PhoneApiMethodEnum constant passed with
 * each call supplies the path, timeout and flags. Replies are decoded into a model or string and
 * passed to the caller's IResponseHandler. Several error callbacks parse the error body and report
 * it through onSuccess with the error status, so callers must check the status code rather than
 * rely on which callback fires.
 */
package com.norvitix.snap.network.manager;

import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.models.OpenJobUserResponseModel;
import com.norvitix.snap.network.models.RegisterVerificationPhoneModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class PhoneManager extends NorviTixLegacyApiManager {

    /**
     * Paths returned by the matching PhoneApiMethodEnum constants.
     */
    public static final String AUTHORIZE = "/api/v1/corpjob/user/authorize";
    public static final String OTP = "/api/v1/corpjob/user/otp";
    public static final String REGISTER = "/api/v1/corpjob/user/register";

    /**
     * %s is replaced by the type from pathParams, e.g. type abc gives
     * /api/v3/user/send/phone/abc/confirmCode.
     */
    public static final String SEND_PHONE_VERIFICATION_CODE = "/api/v3/user/send/phone/%s/confirmCode";
    public static final String VERIFY_PHONE = "/api/v3/user/validate/phone/confirmCode";

    private PhoneManager() {}

    /**
     * The instance lives in the nested holder class, which the JVM initializes on first access, so
     * creation is lazy and happens once without explicit locking.
     */
    public static PhoneManager getInstance() {
        return PhoneManagerHelper.INSTANCE;
    }

    /**
     * Delivers the authorization code as a string: the text after code= in the Location header, or
     * an empty string when there is no such header or marker. countryID only chooses the base URL.
     * A null error in the error callback produces no callback at all.
     */
    public void authorize(String userName, int countryID, final IResponseHandler<String> listener, Object uniqueKey) {
        // Headers stay empty; client id, secret, response type and redirect URI all travel as
        // parameters.
        Map<String, String> headers = new HashMap<>();
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientId", ApiConstants.CLIENT_ID));
        params.add(new Pair<>("clientUserId", userName));
        params.add(new Pair<>("clientSecret", ApiConstants.CLIENT_SECRET));
        params.add(new Pair<>("responseType", "authcode"));
        params.add(new Pair<>("redirectUri", ApiConstants.OR_CONNECT_AUTH_URL));
        requestApi(
                false,
                PhoneApiMethodEnum.authorize,
                CountryUrlMapping.mapping(countryID),
                headers,
                null,
                params,
                null,
                1,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        String responseString = new String(response.data);
                        String authCode = "";
                        String redirectUrl = null;
                        // Header names are compared case-insensitively and the first Location
                        // match wins.
                        for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                            if (entry.getKey().equalsIgnoreCase("location")) {
                                redirectUrl = entry.getValue();
                                break;
                            }
                        }
                        if (redirectUrl != null) {
                            // Everything after the marker is kept: a Location ending in
                            // ?code=abc&state=1 gives abc&state=1, because +5 skips the five
                            // characters of code=.
                            int iPos = redirectUrl.indexOf("code=");
                            if (iPos >= 0) {
                                authCode = redirectUrl.substring(iPos + 5);
                            }
                        }

                        // Success is reported whatever the status code, even when no code was
                        // found.
                        listener.onSuccess(response.statusCode, 0, response.data, authCode);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error is ignored, so the listener gets no callback in that case.
                        if (error != null) {
                            try {
                                // An answer delivered as an error is searched for the same
                                // Location header and still reported through onSuccess with its
                                // status. If there is no network response or reading it throws,
                                // the error goes to handleGlobalErrorResponse instead.
                                NetworkResponse errorAuthInfo = error.networkResponse;
                                String responseString = new String(errorAuthInfo.data);
                                String authCode = "";
                                String redirectUrl = null;
                                for (Map.Entry<String, String> entry : errorAuthInfo.headers.entrySet()) {
                                    if (entry.getKey().equalsIgnoreCase("location")) {
                                        redirectUrl = entry.getValue();
                                        break;
                                    }
                                }
                                if (redirectUrl != null) {
                                    int iPos = redirectUrl.indexOf("code=");
                                    if (iPos >= 0) {
                                        authCode = redirectUrl.substring(iPos + 5);
                                    }
                                }

                                listener.onSuccess(errorAuthInfo.statusCode, 0, errorAuthInfo.data, authCode);
                            } catch (Exception e) {
                                handleGlobalErrorResponse(listener, error);
                            }
                        }
                    }
                },
                uniqueKey,
                false,
                false);
    }

    /**
     * Requests a one-time password. Each optional value becomes a parameter only when non-null,
     * while client id and secret are always added. The captcha id is sent as a parameter here,
     * unlike sendPhoneVerificationCode, which sends it as a header.
     */
    public void otp(String encryptedPhoneNumber,
                    String otpChannel,
                    String ability,
                    int countryId,
                    final String captchaRequestId,
                    final IResponseHandler<OpenJobUserResponseModel> listener,
                    Object uniqueKey) {
        Map<String, String> headers = new HashMap<>();
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        if (otpChannel != null) {
            params.add(new Pair<>("OTPChannel", otpChannel));
        }
        if (encryptedPhoneNumber != null) {
            params.add(new Pair<>("Data", encryptedPhoneNumber));
        }
        if (ability != null) {
            params.add(new Pair<>("Type", ability));
        }
        params.add(new Pair<>("clientId", ApiConstants.CLIENT_ID));
        params.add(new Pair<>("clientSecret", ApiConstants.CLIENT_SECRET));

        if (captchaRequestId != null) {
            params.add(new Pair<>("captchaRequestId", captchaRequestId));
        }

        requestApi(
                false,
                PhoneApiMethodEnum.otp,
                CountryUrlMapping.mapping(countryId),
                headers,
                null,
                params,
                null,
                0,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        String responseString = new String(response.data);
                        Gson gson = new Gson();
                        OpenJobUserResponseModel model = null;
                        try {
                            // The body is decoded with the platform default charset before
                            // parsing.
                            model = gson.fromJson(responseString, OpenJobUserResponseModel.class);
                        } catch (Exception e) {
                            ApiManager.sendLog(response, e);
                            // An unparsable body is reported as status 9999 with a null model.
                            listener.onFailure(9999, 0, new NetworkError(), null);
                            return;
                        }
                        // Both 200 and 304 count as success, and the model is null for an empty
                        // body.
                        if (response.statusCode != 200 && response.statusCode != 304) {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), model);
                        } else {
                            listener.onSuccess(response.statusCode, 0, response.data, model);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error whose body parses is reported through onSuccess with the error
                        // status code and parsed model, and an empty body gives a null model. A
                        // missing network response or a parse exception falls back to
                        // handleGlobalErrorResponse.
                        if (error != null) {
                            try {
                                NetworkResponse errorAuthInfo = error.networkResponse;
                                String responseString = new String(errorAuthInfo.data);
                                Gson gson = new Gson();
                                OpenJobUserResponseModel model = gson.fromJson(responseString, OpenJobUserResponseModel.class);
                                listener.onSuccess(errorAuthInfo.statusCode, 0, errorAuthInfo.data, model);
                            } catch (Exception e) {
                                handleGlobalErrorResponse(listener, error);
                            }
                        }
                    }
                },
                uniqueKey,
                false,
                false);
    }

    /**
     * Posts encryptedDataString unchanged as the body, with no parameters; reply and error
     * handling match otp.
     */
    public void register(String encryptedDataString,
                         int countryId,
                         final IResponseHandler<OpenJobUserResponseModel> listener,
                         Object uniqueKey) {
        Map<String, String> headers = new HashMap<>();
        requestApi(
                false,
                PhoneApiMethodEnum.register,
                CountryUrlMapping.mapping(countryId),
                headers,
                null,
                null,
                encryptedDataString,
                1,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        String responseString = new String(response.data);
                        Gson gson = new Gson();
                        OpenJobUserResponseModel model = null;
                        try {
                            model = gson.fromJson(responseString, OpenJobUserResponseModel.class);
                        } catch (Exception e) {
                            // A parse failure is logged through ApiManager.sendLog and reported as
                            // 9999 with a null model, skipping the status check.
                            ApiManager.sendLog(response, e);
                            listener.onFailure(9999, 0, new NetworkError(), null);
                            return;
                        }
                        if (response.statusCode != 200 && response.statusCode != 304) {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), model);
                        } else {
                            listener.onSuccess(response.statusCode, 0, response.data, model);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            try {
                                // Same fallback as otp: error bodies that parse are delivered
                                // through onSuccess with the error status.
                                NetworkResponse errorAuthInfo = error.networkResponse;
                                String responseString = new String(errorAuthInfo.data);
                                Gson gson = new Gson();
                                OpenJobUserResponseModel model = gson.fromJson(responseString, OpenJobUserResponseModel.class);
                                listener.onSuccess(errorAuthInfo.statusCode, 0, errorAuthInfo.data, model);
                            } catch (Exception e) {
                                handleGlobalErrorResponse(listener, error);
                            }
                        }
                    }
                },
                uniqueKey,
                false,
                false);
    }

    /**
     * type both selects the URL path and is copied into the body; source goes only into the body.
     * Reply and error handling follow the same pattern as otp, using
     * RegisterVerificationPhoneModel.
     */
    public void sendPhoneVerificationCode(final String encryptedPhoneNumber,
                                          final String type,
                                          final int countryId,
                                          String source,
                                          final String captchaRequestId,
                                          final IResponseHandler<RegisterVerificationPhoneModel> listener,
                                          Object uniqueKey) {
        Map<String, String> headers = new HashMap<>();
        // The captcha id travels in the x-captcha-requestId header and is left out when null or
        // empty.
        if (!StringUtils.isEmpty(captchaRequestId)) {
            headers.put("x-captcha-requestId", captchaRequestId);
        }

        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("type", type);

        // data starts as the caller's string, so it is sent unchanged when it does not parse as a
        // JSON object; a null input stays null.
        String data = encryptedPhoneNumber;
        if (encryptedPhoneNumber != null) {
            try {
                // Example: a JSON object input with type abc and source s gains the keys type=abc
                // and source=s. An empty type or source is not added.
                JSONObject JSONBody = new JSONObject(encryptedPhoneNumber);
                if (!TextUtils.isEmpty(type)) {
                    JSONBody.put("type", type);
                }
                if (!TextUtils.isEmpty(source)) {
                    JSONBody.put("source", source);
                }
                data = JSONBody.toString();
            } catch (JSONException e) {
            }
        }

        requestApi(
                false,
                PhoneApiMethodEnum.sendPhoneVerificationCode,
                CountryUrlMapping.mapping(countryId),
                headers,
                pathParams,
                null,
                data,
                1,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        String responseString = new String(response.data);
                        Gson gson = new Gson();
                        RegisterVerificationPhoneModel model = null;
                        try {
                            model = gson.fromJson(responseString, RegisterVerificationPhoneModel.class);
                        } catch (Exception e) {
                            // Unparseable success bodies are logged and reported as 9999 with no
                            // model.
                            ApiManager.sendLog(response, e);
                            listener.onFailure(9999, 0, new NetworkError(), null);
                            return;
                        }
                        if (response.statusCode != 200 && response.statusCode != 304) {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), model);
                        } else {
                            listener.onSuccess(response.statusCode, 0, response.data, model);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            try {
                                // Error bodies that parse into the model are handed to onSuccess
                                // with the error status; anything else goes to
                                // handleGlobalErrorResponse.
                                NetworkResponse errorAuthInfo = error.networkResponse;
                                String responseString = new String(errorAuthInfo.data);
                                Gson gson = new Gson();
                                RegisterVerificationPhoneModel model = gson.fromJson(responseString, RegisterVerificationPhoneModel.class);
                                listener.onSuccess(errorAuthInfo.statusCode, 0, errorAuthInfo.data, model);
                            } catch (Exception e) {
                                handleGlobalErrorResponse(listener, error);
                            }
                        }
                    }
                },
                uniqueKey,
                false,
                false);
    }

    /**
     * Posts encryptedPhoneNumber unchanged and returns the raw response body as a string on both
     * success and failure, with 200 and 304 counting as success. Unlike the other methods, errors
     * skip body parsing and go straight to handleGlobalErrorResponse, and a null error produces no
     * callback.
     */
    public void verifyPhone(String encryptedPhoneNumber,
                            int countryId,
                            final IResponseHandler<String> listener,
                            Object uniqueKey) {
        requestApi(
                false,
                PhoneApiMethodEnum.verifyPhone,
                CountryUrlMapping.mapping(countryId),
                null,
                null,
                null,
                encryptedPhoneNumber,
                1,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        String responseString = new String(response.data);
                        if (response.statusCode != 200 && response.statusCode != 304) {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), responseString);
                        } else {
                            listener.onSuccess(response.statusCode, 0, response.data, responseString);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            handleGlobalErrorResponse(listener, error);
                        }
                    }
                },
                uniqueKey,
                false,
                false);
    }

    /**
     * Constants supply the path, flags and retry setting for requestApi. The enum-level methods
     * below are defaults: authorize, otp and register use the no-argument path for getPath(Map),
     * and all five constants use the OR_V3 endpoint and shared timeout. No constant needs an auth
     * token.
     */
    public enum PhoneApiMethodEnum implements ApiConstants.ApiMethod {
        authorize {
            @Override
            public String getPath() {
                return AUTHORIZE;
            }

            @Override
            public boolean isNeedAuthToken() {
                return false;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        otp {
            @Override
            public String getPath() {
                return OTP;
            }

            @Override
            public boolean isNeedAuthToken() {
                return false;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        register {
            @Override
            public String getPath() {
                return REGISTER;
            }

            @Override
            public boolean isNeedAuthToken() {
                return false;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        sendPhoneVerificationCode {
            @Override
            public String getPath(Map<String, String> pathParams) {
                // Builds the path from the type entry; a missing type formats as the text null.
                return String.format(getPath(), pathParams.get("type"));
            }

            @Override
            public String getPath() {
                return SEND_PHONE_VERIFICATION_CODE;
            }

            @Override
            public boolean isNeedAuthToken() {
                return false;
            }

            // The only constant whose path actually changes with pathParams.
            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

        },
        verifyPhone {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return VERIFY_PHONE;
            }

            @Override
            public boolean isNeedAuthToken() {
                return false;
            }

            // Reports a parameterized path although getPath(Map) above ignores the map and returns
            // the fixed path.
            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }
        };

        /**
         * Default used by authorize, otp and register, whose paths have no placeholders.
         */
        @Override
        public String getPath(Map<String, String> pathParams) {
            return getPath();
        }

        @Override
        public int getTimeOut() {
            return ApiConstants.HTTP_TIMEOUT;
        }

        @Override
        public EndpointTypeEnum getEndpointType() {
            return EndpointTypeEnum.OR_V3;
        }

        /**
         * Every constant overrides this, so the default is never used.
         */
        @Override
        public boolean hasParameterizedPath() {
            return false;
        }

        /**
         * Every constant also returns false, so none of these endpoints is flagged as needing an
         * auth token.
         */
        @Override
        public boolean isNeedAuthToken() {
            return false;
        }
    }

    /**
     * Holder class: INSTANCE is created when this class is first initialized, which the first
     * getInstance call triggers.
     */
    static class PhoneManagerHelper {
        private static PhoneManager INSTANCE = new PhoneManager();

        private PhoneManagerHelper() {}
    }
}
