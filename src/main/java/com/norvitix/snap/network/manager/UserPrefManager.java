/*
 * Exposes the user-preference, account and SDK-connect calls as a single lazily created singleton
 * on top of NorviTixLegacyApiManager. Each public method builds query, form, header or raw-body
 * input, picks a country endpoint through CountryUrlMapping, and hands a ShareApiMethod constant
 * to requestApi. That constant supplies the path, endpoint type and retry/auth flags. The
 * anonymous ApiListener then turns the raw response into the caller's IResponseHandler callback:
 * 200 and 304 count as success, and other statuses and Volley errors go to onFailure. Transport
 * errors mostly route through handleGlobalErrorResponse.
 */
package com.norvitix.snap.network.manager;

import android.content.Context;
import android.util.Pair;
import android.view.ViewConfiguration;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.CountryEnum;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.models.ORConnectCheckModel;
import com.norvitix.snap.network.models.ThirdPartyAuthModel;
import com.norvitix.snap.network.models.UserProfileModel;
import com.norvitix.snap.network.models.VerifyResponse;
import com.sotwtm.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CipherState;
import com.android.volley.NetworkResponse;
import unnamed.StringUtils;

/**
 * Subclass of the legacy API manager. It sends no default parameters and reports every unhandled
 * Volley error through the shared handleGlobalErrorResponse below.
 */
public class UserPrefManager extends NorviTixLegacyApiManager {
    /**
     * Volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * constructed manager, not a partly published reference.
     */
    private volatile static UserPrefManager instance;
    /**
     * Dedicated monitor for the double-checked creation in getInstance. It is private, so no
     * outside code can contend on it.
     */
    private static final Object syncLock = new Object();
    private static final String TAG = UserPrefManager.class.getSimpleName();
    /**
     * Eighteen-entry key table read by decryptString. Entries 0 to 15 are the per-round keys and
     * entries 16 and 17 are applied once after the rounds.
     */
    private static int[] cipherKeys;

    static {
        // Runs when the class is loaded, so cipherKeys is filled before the first decryptString
        // call from sdkConnect can read it.
        initCipherKeys();
    }

    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private UserPrefManager() {
    }

    /**
     * Double-checked locking. The first null test avoids locking once the instance exists, and the
     * second test inside the lock stops two racing threads from each creating a manager.
     */
    public static UserPrefManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new UserPrefManager();
                }
            }
        }
        return instance;
    }
    /**
     * SDK Connect Api Section
     */

    /**
     * ********************************************************************************************
     * SDK Connect
     * ********************************************************************************************
     */
    private static final String SDK_CONNECT = "/oauth2/connect";

    /**
     * ********************************************************************************************
     * SDK Connect Metadata
     * ********************************************************************************************
     */
    private static final String SDK_CONNECT_CHECK = "/api/v3/metadata/client/check";

    /**
     * ********************************************************************************************
     * Verify Email
     * ********************************************************************************************
     */
    private static final String VERIFY_EMAIL_URL = "/api/v3/user/send/email/confirmCode";


    /**
     * ********************************************************************************************
     * Sharing Section
     * ********************************************************************************************
     */


    /**
     * ********************************************************************************************
     * ListFacebookSetting
     * ********************************************************************************************
     */

    private static final String LIST_FACEBOOK_SETING_URL = "/api/v3/user/userpref/listfacebooksetting";

    /**
     * ********************************************************************************************
     * Save
     * ********************************************************************************************
     */

    private static final String SAVE_URL = "/api/v3/user/userpref/save";

    /**
     * ********************************************************************************************
     * ListPushingSetting
     * ********************************************************************************************
     */

    private static final String LIST_PUSHING_SETING_URL = "/api/v3/user/userpref/listpushnotificationsetting";

    /**
     * ********************************************************************************************
     * V3 Permission and Verify Email
     * ********************************************************************************************
     */

    private static final String UPDATE_USER_INFO_URL = "/api/v3/user/info";

    /**
     * ********************************************************************************************
     * V3 reset password
     * ********************************************************************************************
     */

    private static final String FIND_PASSWORD_BY_PHONE_URL = "/api/v3/user/phone/setforgetpassword";

    private static final String URL_FINDE_PASSWORD_BY_EMAIL = "/api/v3/user/email/setforgetpassword";

    /**
     * ********************************************************************************************
     * Connect AML
     * ********************************************************************************************
     */
    private static final String CONNECT_AML = "/api/v3/user/aml/connect";

    /**
     * ********************************************************************************************
     * Credit Card
     * ********************************************************************************************
     */
    private static final String ADD_CARD_CHECK_3DS = "/biz/api/v2/user/creditcard/add/check3dSecure";
    /**
     * Credit-card endpoints. They are used only through the OR_V3 enum constants below, not
     * through any request method in this class.
     */
    private static final String ADD_CARD_COMPLETE = "/biz/api/v2/user/creditcard/add/complete";
    private static final String ADD_CARD_CREATE_SESSION = "/biz/api/v2/user/creditcard/add/createSession";
    private static final String ADD_CARD_INIT_3DS = "/biz/api/v2/user/creditcard/add/init3dSecure";
    /**
     * The single %s placeholder is filled with the map's cardId by the parameterized getPath(Map)
     * of deleteCreditCard and updateCreditCard.
     */
    private static final String DELETE_CARD = "/biz/api/v1/user/creditcard/%s";
    private static final String UPDATE_CARD = "/biz/api/v1/user/creditcard/%s";
    private static final String GET_CARD_LIST = "/biz/api/v1/user/creditcard/mycards";
    private static final String GET_CARD_LIST_WITH_OFFER = "/biz/api/v1/takeaway/mycards";

    /**
     * ********************************************************************************************
     * Upcoming Service Count
     * ********************************************************************************************
     */
    private static final String URL_USER_UPCOMING_SERVICE_COUNT = "/biz/api/v1/user/upcomingService/count";

    /**
     * Returns a fresh empty list on each call, so requests from this manager carry no extra
     * default parameters, and callers may add to the list without affecting others.
     */
    @Override
    public ArrayList<Pair<String, String>> getDefaultParameters(Context context) {
        return new ArrayList<Pair<String, String>>();
    }

    /**
     * Shared fallback for transport errors. A null handler means nobody listens, so it returns
     * silently. Otherwise it reports the HTTP status when the server answered, or -1 when there
     * was no response, always with 0 as the second code and a null model.
     */
    @Override
    public void handleGlobalErrorResponse(IResponseHandler handler, VolleyError error) {
        if (handler == null) {
            return;
        }
        // networkResponse is present only when the server sent something back. For example, a 401
        // reply reports 401 here.
        if (error.networkResponse != null) {
            handler.onFailure(error.networkResponse.statusCode, 0, error, null);
        } else {
            // With no response object, such as on a timeout or a lost connection, the status is
            // reported as -1 so callers can tell it apart from any real HTTP code.
            handler.onFailure(-1, 0, error, null);
        }
    }

    /**
     * Posts the raw postBody to the AML connect endpoint for the given country. On success the
     * callback gets the raw bytes with a null model; the model is filled only on error responses.
     */
    public void connectAml(final int countryId, String postBody, final IResponseHandler<com.norvitix.snap.network.models.ThirdPartyAuthModel> listener, Object cancelTag) {
        requestApi(false, ShareApiMethod.connectAml, CountryUrlMapping.mapping(countryId), null, postBody, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    // Both 200 and 304 count as success here. Any other status that reached
                    // onResponse is reported with a fresh NetworkError and no model.
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        listener.onSuccess(response.statusCode, 0, response.data, null);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error returns without any callback, so the caller hears nothing in that
                // case.
                if (error == null) {
                    return;
                }
                try
                {
                    // Tries to read the server's error body as a ThirdPartyAuthModel. A null
                    // networkResponse, a null listener or malformed JSON all throw inside the try
                    // and drop to the generic handler.
                    NetworkResponse authInfo = error.networkResponse;
                    String sData = new String(authInfo.data);
                    Gson gson = new Gson();
                    ThirdPartyAuthModel result = gson.fromJson(sData, ThirdPartyAuthModel.class);
                    listener.onFailure(authInfo.statusCode, 0, new NetworkError(), result);
                    return;
                }
                catch (Exception e)
                {
                    // falls back to the generic error handling below
                }

                // Reached only when the typed error report failed. It then reports the status
                // code, or -1, with no model.
                handleGlobalErrorResponse(listener, error);

            }
        }, cancelTag, false);

    }

    /**
     * GET to the OAuth connect path with query parameters. client_id, the decoded-name parameter
     * and discard_old_aml_binding are always sent, while client_token, token and sns_refresh_token
     * are added only when non-null. Country mapping 0 is used regardless of the user's country.
     */
    public void sdkConnect(final String clientId, final String clientParam, final boolean discardOldAmlBinding, final String clientToken, final String token, final String snsRefreshToken, final IResponseHandler<com.norvitix.snap.network.models.ThirdPartyAuthModel> listener, Object cancelTag) {
        ArrayList<Pair<String, String>> getParams = new ArrayList();
        getParams.add(new Pair("client_id", clientId));
        // The parameter name is produced at runtime by decryptString from the int table, with a
        // length computed from the expression. intern() returns the canonical String instance for
        // that text.
        getParams.add(new Pair(decryptString(new int[]{-238616351, 642502632, 367857745, 2021076722, 1726887854, 331373926, 1854643205, -898609889}, 14 + (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), clientParam));
        // The boolean is sent as the literal text "true" or "false".
        getParams.add(new Pair("discard_old_aml_binding", discardOldAmlBinding ? "true" : "false"));
        // Null tokens are left out entirely rather than sent as empty values.
        if (clientToken != null) getParams.add(new Pair("client_token", clientToken));
        if (token != null) getParams.add(new Pair("token", token));
        if (snsRefreshToken != null) getParams.add(new Pair("sns_refresh_token", snsRefreshToken));
        requestApi(false, ShareApiMethod.sdkConnect, CountryUrlMapping.mapping(0), getParams, null, Request.Method.GET, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    Gson gson = new Gson();
                    ThirdPartyAuthModel result = null;
                    try {
                        // A parse failure is only logged, leaving result null. A 200 or 304 still
                        // calls onSuccess, then with a null model.
                        result = gson.fromJson(sResult, ThirdPartyAuthModel.class);
                    } catch (Exception e) {
                        Log.e("Error", e);
                    }


                    // The parsed model goes only to onSuccess. Non-success statuses discard it and
                    // pass null.
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        listener.onSuccess(response.statusCode, 0, response.data, result);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error == null) {
                    return;
                }
                try
                {
                    // Same typed error path as connectAml: a readable error body becomes the model
                    // passed to onFailure with the server's status. Any exception falls through to
                    // the generic handler.
                    String sData = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    ThirdPartyAuthModel result = gson.fromJson(sData, ThirdPartyAuthModel.class);
                    listener.onFailure(error.networkResponse.statusCode, 0, new NetworkError(), result);
                    return;
                }
                catch (Exception e)
                {
                    // falls back to the generic error handling below
                }

                handleGlobalErrorResponse(listener, error);

            }
        }, cancelTag, false, false);

    }

    /**
     * GET to the client-check metadata path, with the app's package name as the "package" query
     * parameter. Like sdkConnect, it always uses country mapping 0.
     */
    public void sdkConnectCheck(String packageName, final IResponseHandler<com.norvitix.snap.network.models.ORConnectCheckModel> listener, Object cancelTag) {
        ArrayList<Pair<String, String>> params = new ArrayList();

        params.add(new Pair<String, String>("package", packageName));

        requestApi(false, ShareApiMethod.sdkConnectCheck, CountryUrlMapping.mapping(0), params, null, Request.Method.GET, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    Gson gson = new Gson();
                    ORConnectCheckModel result = null;
                    try {
                        // A parse failure is logged and leaves result null, but a 200 or 304 still
                        // reaches onSuccess with that null model.
                        result = gson.fromJson(sResult, ORConnectCheckModel.class);
                    } catch (Exception e) {
                        Log.e("Error", e);
                    }

                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        listener.onSuccess(response.statusCode, 0, response.data, result);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the two connect calls, errors here are never parsed. They go straight to
                // the generic status or -1 report.
                handleGlobalErrorResponse(listener, error);

            }
        }, cancelTag, false, false);

    }

    /**
     * GETs the share-setting list for the country and parses it as a list of
     * ShareSettingListModel. Success needs both a 200 or 304 status and a non-null parsed list.
     */
    public void listFacebookSetting(final int countryId, final IResponseHandler<List<com.norvitix.snap.network.models.ShareSettingListModel>> listener, Object cancelTag) {
        requestApi(false, ShareApiMethod.ListFacebookSetting, CountryUrlMapping.mapping(countryId), null, null, null, null, Request.Method.GET, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    Gson gson = new Gson();
                    List<com.norvitix.snap.network.models.ShareSettingListModel> result = null;
                    try {
                        // Gson cannot see a generic element type through List.class, so an
                        // anonymous TypeToken subclass captures List<ShareSettingListModel> for
                        // the parser.
                        TypeToken token = new TypeToken<List<com.norvitix.snap.network.models.ShareSettingListModel>>() {
                        };
                        result = gson.fromJson(sResult, token.getType());
                    } catch (Exception e) {
                        Log.w(TAG, sResult, e);
                        com.norvitix.snap.network.ApiManager.sendLog(response, e);
                        // An HTML page instead of JSON is reported with the status 9999 and the
                        // method stops. Any other parse failure falls through with result still
                        // null and ends at the final onFailure.
                        if (sResult.contains("<html>")) {
                            listener.onFailure(9999, 0, new NetworkError(), null);
                            return;
                        }
                    }


                    // A 200 whose body parses to null, for instance an empty body (Gson returns
                    // null for empty input), skips onSuccess and falls to the failure below with
                    // status 200.
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        if (result != null) {
                            listener.onSuccess(response.statusCode, 0, response.data, result);
                            return;
                        }
                    }
                    // Catch-all failure, reached by non-success statuses, by null parse results
                    // and by non-HTML parse errors.
                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handleGlobalErrorResponse(listener, error);

            }
        }, cancelTag, false);

    }

    /**
     * POSTs the two values as form parameters to the save endpoint. On success the raw response
     * body is passed back as the String model.
     */
    public void save(final int countryId, int type, boolean isenabled, final IResponseHandler<String> listener, Object cancelTag) {
        ArrayList<Pair<String, String>> postParams = new ArrayList();

        // Both values are sent as text. For example, type 3 and isenabled false become "3" and
        // "false".
        postParams.add(new Pair("type", String.valueOf(type)));
        postParams.add(new Pair("isenabled", String.valueOf(isenabled)));

        requestApi(false, ShareApiMethod.Save, CountryUrlMapping.mapping(countryId), null, null, postParams, null, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // The body is not parsed. The decoded text itself is the success payload.
                        listener.onSuccess(response.statusCode, 0, response.data, sResult);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handleGlobalErrorResponse(listener, error);

            }
        }, cancelTag, false);

    }

    /**
     * Same flow as listFacebookSetting, against the push-notification setting endpoint: the list
     * is parsed with a TypeToken, an HTML body is reported as 9999, and success needs a non-null
     * list.
     */
    public void listPushSetting(final int countryId, final IResponseHandler<List<com.norvitix.snap.network.models.ShareSettingListModel>> listener, Object cancelTag) {
        requestApi(false, ShareApiMethod.ListPushingSetting, CountryUrlMapping.mapping(countryId), null, null, null, null, Request.Method.GET, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    Gson gson = new Gson();
                    List<com.norvitix.snap.network.models.ShareSettingListModel> result = null;
                    try {
                        TypeToken token = new TypeToken<List<com.norvitix.snap.network.models.ShareSettingListModel>>() {
                        };
                        result = gson.fromJson(sResult, token.getType());
                    } catch (Exception e) {
                        Log.w(TAG, sResult, e);
                        com.norvitix.snap.network.ApiManager.sendLog(response, e);
                        // An HTML body means the reply was a page rather than data, so it is
                        // reported with the fixed code 9999 and no further checks run.
                        if (sResult.contains("<html>")) {
                            listener.onFailure(9999, 0, new NetworkError(), null);
                            return;
                        }
                    }


                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        if (result != null) {
                            listener.onSuccess(response.statusCode, 0, response.data, result);
                            return;
                        }
                    }
                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handleGlobalErrorResponse(listener, error);

            }
        }, cancelTag, false);

    }

    /**
     * POSTs the raw postBody to the user-info endpoint and parses the reply as UserProfileModel.
     * The country comes from countryText when it is non-empty, otherwise from countryId.
     */
    public void updateUserInfo(String postBody, int countryId, String countryText, final IResponseHandler<com.norvitix.snap.network.models.UserProfileModel> mListener, Object tag) {
        // The HK default is overwritten in both branches below, so it never reaches requestApi.
        CountryEnum country = CountryEnum.HK;
        // A non-empty countryText takes precedence. For example, countryId 2 with a non-empty
        // countryText maps by the text and ignores the id.
        if (StringUtils.isEmpty(countryText)) {
            country = CountryUrlMapping.mappingByCountryId(countryId);
        } else {
            country = CountryUrlMapping.mappingByCountryString(countryText);
        }

        requestApi(false, ShareApiMethod.UpDateUserInfo, country, null, null, null, postBody, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                String sResult = new String(response.data);
                Gson gson = new Gson();
                UserProfileModel result = null;
                try {
                    result = gson.fromJson(sResult, UserProfileModel.class);
                } catch (Exception e) {
                    Log.e("Error", e);
                    Log.w(TAG, sResult, e);
                    com.norvitix.snap.network.ApiManager.sendLog(response, e);
                    // Same HTML rule as the list calls: an HTML body is reported as 9999 and stops
                    // here, while other parse failures continue with a null result.
                    if (sResult.contains("<html>")) {
                        mListener.onFailure(9999, 0, new NetworkError(), null);
                        return;
                    }
                }


                // Success requires a parsed profile. A 200 whose body parses to null is reported
                // through onFailure with status 200.
                if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    if (result != null) {
                        mListener.onSuccess(response.statusCode, 0, response.data, result);
                        return;
                    }
                }
                mListener.onFailure(response.statusCode, 0, new NetworkError(), null);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handleGlobalErrorResponse(mListener, error);
            }
        }, tag, false, false);
    }

    /**
     * POSTs the raw postBody to the email confirm-code endpoint, optionally with a captcha request
     * id header. The reply is parsed as VerifyResponse. Status 499 gets its own typed error path.
     */
    public void verifyEmail(String captchaToken, String postBody, int countryId, final IResponseHandler<VerifyResponse> listener, Object cancelTag) {
        Map<String, String> header = new HashMap<>();
        // The header is attached only for a non-empty token, so a request without a captcha sends
        // an empty header map.
        if(!StringUtils.isEmpty(captchaToken)) {
            header.put("x-captcha-requestId", captchaToken);
        }

        // The header map is passed in the extra requestApi overload, with null in the slots this
        // call does not use.
        requestApi(false, ShareApiMethod.verifyEmail, CountryUrlMapping.mapping(countryId), header, null, null, postBody, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                VerifyResponse result = null;
                try {
                    String sResult = new String(response.data);
                    Gson gson = new Gson();
                    // A parse failure is logged and leaves result null. A 200 or 304 still calls
                    // onSuccess with that null model.
                    result = gson.fromJson(sResult, VerifyResponse.class);
                } catch (Exception e) {
                    Log.e("Error", e);
                }


                if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    listener.onSuccess(response.statusCode, 0, response.data, result);
                } else {
                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 499 reply is read as a VerifyResponse and passed to onFailure together
                // with the original Volley error rather than a new NetworkError.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 499){
                    String sData = new String(error.networkResponse.data);
                    Gson gson = new Gson();
                    VerifyResponse result = gson.fromJson(sData, VerifyResponse.class);
                    listener.onFailure(error.networkResponse.statusCode, 0, error,result);
                }else {
                    // Every other error, including a null error, goes to the generic handler,
                    // which reports the status or -1.
                    handleGlobalErrorResponse(listener, error);
                }
            }
        }, cancelTag, false, false);
    }



    /**
     * ********************************************************************************************
     * reset password
     * ********************************************************************************************
     */
    public void resetPassword(ApiConstants.ApiMethod mAction, String postBody, int countryId, final IResponseHandler<String> listener, Object cancelTag) {

        // Takes the ApiMethod from the caller, so one method serves any endpoint passed in. It
        // sends the raw postBody with PUT and returns the raw response text on 200 or 304.
        requestApi(false, mAction, CountryUrlMapping.mapping(countryId), null, null, null, postBody, Request.Method.PUT, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                String sResult = new String(response.data);
                if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    listener.onSuccess(response.statusCode, 0, response.data, sResult);
                } else {
                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handleGlobalErrorResponse(listener, error);
            }
        }, cancelTag, false, false);
    }


    /**
     * ********************************************************************************************
     * ChangeUserName
     * ********************************************************************************************
     */
    private static final String CHANGE_USERNAME = "/api/v3/user/change/username";

    /**
     * POSTs the raw postBody to the change-username endpoint. Success carries the constant Boolean
     * true; the response body is not parsed.
     */
    public void changeUserName(String postBody, int countryId, final IResponseHandler<Boolean> listener, Object cancelTag) {

        requestApi(false, ShareApiMethod.changeUserName, CountryUrlMapping.mapping(countryId), null, postBody, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // The body is ignored on success. Callers get true whenever the status is
                        // 200 or 304.
                        listener.onSuccess(response.statusCode, 0, response.data, true);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error ends here without any callback, so the listener hears nothing.
                if (error == null) {
                    return;
                }
                // The error is written to the debug log before the generic status or -1 report.
                LogManager.debug("Poi API Testing Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        }, cancelTag, false, false);
    }

    /**
     * ********************************************************************************************
     * ChangePassword
     * ********************************************************************************************
     */
    private static final String CHANGE_PASSWORD = "/api/v3/user/change/password";

    /**
     * Same flow as changeUserName, against the change-password endpoint: POST the raw body, true
     * on 200 or 304, generic failure otherwise.
     */
    public void changePassword(String postBody, int countryId, final IResponseHandler<Boolean> listener, Object cancelTag) {

        requestApi(false, ShareApiMethod.changePassword, CountryUrlMapping.mapping(countryId), null, postBody, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        listener.onSuccess(response.statusCode, 0, response.data, true);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error == null) {
                    return;
                }
                LogManager.debug("Poi API Testing Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        }, cancelTag, false, false);
    }

    /**
     * ********************************************************************************************
     * changeUsernameAndPassword
     * ********************************************************************************************
     */
    private static final String CHANGE_USERNAME_AND_PASSWORD = "/api/v3/user/change/usernameNpassword";

    /**
     * Sends the raw body with POST to the combined username-and-password endpoint through the
     * changeUsernameAndPassword constant, reporting true on 200 or 304.
     */
    public void resetUsernameAndPassword(String postBody, int countryId, final IResponseHandler<Boolean> listener, Object cancelTag) {

        requestApi(false, ShareApiMethod.changeUsernameAndPassword, CountryUrlMapping.mapping(countryId), null, postBody, Request.Method.POST, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        listener.onSuccess(response.statusCode, 0, response.data, true);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error == null) {
                    return;
                }
                LogManager.debug("Poi API Testing Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        }, cancelTag, false);
    }

    /**
     * ********************************************************************************************
     * ReorderCategory
     * ********************************************************************************************
     */
    private static final String REORDER_CATEGORY = "/api/v3/user/UserPref/MyBookmarkCategory/Order";

    /**
     * Sends the raw postBody with PUT to the bookmark-category order endpoint and reports true on
     * 200 or 304. Errors other than null go through the debug log and then the generic handler.
     */
    public void reorderCategory(String postBody, int countryId, final IResponseHandler<Boolean> listener, Object cancelTag) {

        requestApi(false, ShareApiMethod.reorderCategory, CountryUrlMapping.mapping(countryId), null, postBody, Request.Method.PUT, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (listener != null) {
                    String sResult = new String(response.data);
                    if (response.statusCode == HttpURLConnection.HTTP_OK || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        listener.onSuccess(response.statusCode, 0, response.data, true);
                    } else {
                        listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error == null) {
                    return;
                }
                LogManager.debug("Poi API Testing Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        }, cancelTag, false);
    }

    /**
     * Decodes an encoded string constant: each pair of ints is run through a 16-round
     * Feistel network keyed by {@link #cipherKeys}, then the first {@code length} chars are kept.
     */
    private static String decryptString(int[] data, int length) {
        // Each pair of input ints yields four chars, and only the first length chars are returned.
        // data must have an even count and length must not exceed twice that count, or the String
        // constructor throws.
        String result;
        // index, left and right are static fields of CipherState shared by all callers. Holding
        // its lock keeps concurrent decodes from overwriting each other's state.
        synchronized (CipherState.lock) {
            char[] block = new char[4];
            // Capacity is two chars per int. For example, the 8-int table used in sdkConnect gives
            // room for 16 chars.
            char[] chars = new char[data.length << 1];
            // Works on a copy, so whatever reorderKeys does to its argument cannot alter the
            // static cipherKeys table seen by later calls.
            int[] keys = cipherKeys.clone();
            // The index is reset for every call because the field is shared and holds the end
            // position of the previous decode.
            CipherState.index = 0;
            while (CipherState.index < data.length) {
                // Each int is split into its high and low 16 bits as chars. The char cast keeps
                // these unsigned, so the recombination below restores the original ints exactly.
                block[0] = (char) (data[CipherState.index] >> 16);
                block[1] = (char) data[CipherState.index];
                block[2] = (char) (data[CipherState.index + 1] >> 16);
                block[3] = (char) data[CipherState.index + 1];
                // left and right are the two 32-bit halves of one 64-bit block: data[index] and
                // data[index + 1].
                CipherState.left = (block[0] << 16) + block[1];
                CipherState.right = (block[2] << 16) + block[3];
                // The key copy is passed to reorderKeys before the rounds of every block, and
                // again after them.
                CipherState.reorderKeys(keys);
                // Sixteen rounds. Each round XORs left with that round's key, feeds the result
                // through roundFunction into right, then swaps the halves.
                for (int round = 0; round < 16; round++) {
                    CipherState.right = CipherState.roundFunction(CipherState.left ^= keys[round]) ^ CipherState.right;
                    int swap = CipherState.left;
                    CipherState.left = CipherState.right;
                    CipherState.right = swap;
                }
                // Undoes the swap made at the end of the last round before the final key mixing.
                int swap = CipherState.left;
                CipherState.left = CipherState.right;
                CipherState.right = swap;
                // After the undo, right becomes the pre-swap left XOR keys[16], and left becomes
                // the pre-swap right XOR keys[17].
                CipherState.right = swap ^ keys[16];
                CipherState.left ^= keys[17];
                // Unsigned shifts split each 32-bit half back into two 16-bit chars, high part
                // first.
                block[0] = (char) (CipherState.left >>> 16);
                block[1] = (char) CipherState.left;
                block[2] = (char) (CipherState.right >>> 16);
                block[3] = (char) CipherState.right;
                CipherState.reorderKeys(keys);
                // The four chars of this block go to positions 2*index through 2*index+3. For
                // example, the pair starting at index 2 fills chars 4 to 7.
                chars[CipherState.index << 1] = block[0];
                chars[(CipherState.index << 1) + 1] = block[1];
                chars[(CipherState.index << 1) + 2] = block[2];
                chars[(CipherState.index << 1) + 3] = block[3];
                // Advances by two ints, one full block, per pass.
                CipherState.index += 2;
            }
            // Characters past length are dropped, so padding in the final block does not reach the
            // result.
            result = new String(chars, 0, length);
        }
        return result;
    }

    /**
     * Fills the 18-entry key table read by decryptString. It is package-visible and reassigns the
     * array, so calling it again replaces the table for later decodes.
     */
    static void initCipherKeys() {
        cipherKeys = new int[]{1927872877, -1875644740, 2120032331, 419932658, 837151959, -1814567846, 1933749066,
                471673606, -1330129334, -197603090, 448486931, -1481258557, 272053201, 1155351660, 1340557325,
                229973390, -2007961430, -566988383};
    }

    /**
     * Describes each endpoint for requestApi: the endpoint family, the path, whether the path
     * needs parameters, and the retry and auth flags. Constants override only what differs from
     * the defaults at the bottom of the enum.
     */
    public enum ShareApiMethod implements ApiConstants.ApiMethod {
        ListFacebookSetting {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return LIST_FACEBOOK_SETING_URL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        Save {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return SAVE_URL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        ListPushingSetting {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return LIST_PUSHING_SETING_URL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        UpDateUserInfo {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return UPDATE_USER_INFO_URL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        verifyEmail {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return VERIFY_EMAIL_URL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        findPasswordByPhone {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return FIND_PASSWORD_BY_PHONE_URL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        connectAml {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return CONNECT_AML;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            // Enables retries for this call. The enum-wide default below also returns true.
            @Override
            public boolean shouldRetry() {
                return true;
            }
        },
        sdkConnect {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return SDK_CONNECT;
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
        sdkConnectCheck {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return SDK_CONNECT_CHECK;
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
        /**
         * Overrides only the endpoint type and path, so the parameterized-path, timeout, auth and
         * retry flags all come from the enum defaults.
         */
        reorderCategory {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return REORDER_CATEGORY;
            }
        },
        changeUsernameAndPassword {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return CHANGE_USERNAME_AND_PASSWORD;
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
        changeUserName {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return CHANGE_USERNAME;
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
        changePassword {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return CHANGE_PASSWORD;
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
        /**
         * Credit-card constants use the OR_V3 endpoint family, unlike the OR_LEGACY user and
         * account endpoints above.
         */
        addCreditCardComplete {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return ADD_CARD_COMPLETE;
            }
        },
        createCreditCardSession {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return ADD_CARD_CREATE_SESSION;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        initCreditCard3ds {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return ADD_CARD_INIT_3DS;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        checkCreditCard3ds {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return ADD_CARD_CHECK_3DS;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        getCreditCardList {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return GET_CARD_LIST;
            }
        },
        getCreditCardListWithOffer {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath() {
                return GET_CARD_LIST_WITH_OFFER;
            }
        },
        /**
         * One of the two constants that report a parameterized path, so the card id must be
         * supplied through the map form of getPath.
         */
        deleteCreditCard {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            // Puts map.get("cardId") into the %s of DELETE_CARD. For example, cardId "42" gives
            // "/biz/api/v1/user/creditcard/42". A missing key yields the text "null" in the path,
            // and a null map throws.
            @Override
            public String getPath(Map<String, String> map) {
                return String.format(getPath(), map.get("cardId"), map.get("cardId"));
            }

            @Override
            public String getPath() {
                return DELETE_CARD;
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }
        },
        updateCreditCard {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            // Same substitution as deleteCreditCard, into UPDATE_CARD.
            @Override
            public String getPath(Map<String, String> map) {
                return String.format(getPath(), map.get("cardId"), map.get("cardId"));
            }

            @Override
            public String getPath() {
                return UPDATE_CARD;
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }
        },
        findPasswordByEmail {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return URL_FINDE_PASSWORD_BY_EMAIL;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        },
        /**
         * Uses the OR_LEGACY family even though its path starts with /biz like the OR_V3
         * credit-card paths.
         */
        getUserUpcomingServiceCount {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
            }

            @Override
            public String getPath() {
                return URL_USER_UPCOMING_SERVICE_COUNT;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }
        };

        /**
         * Default for constants with fixed paths: the map is ignored and the plain path is
         * returned.
         */
        @Override
        public String getPath(Map<String, String> map) {
            return getPath();
        }

        /**
         * Every constant uses the shared ApiConstants.HTTP_TIMEOUT, because none overrides this
         * method.
         */
        @Override
        public int getTimeOut() {
            return ApiConstants.HTTP_TIMEOUT;
        }

        /**
         * Default false. Only deleteCreditCard and updateCreditCard override it with true.
         */
        @Override
        public boolean hasParameterizedPath() {
            return false;
        }

        /**
         * No constant overrides this, so every endpoint in this enum is marked as requiring the
         * auth token.
         */
        @Override
        public boolean isNeedAuthToken() {
            return true;
        }

        /**
         * Default true, so retrying is on for every constant, including those that do not override
         * it.
         */
        @Override
        public boolean shouldRetry() {
            return true;
        }
    }


}
