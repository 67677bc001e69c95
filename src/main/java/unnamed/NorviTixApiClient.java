/*
 * Sends requests to a remote API for point-of-interest details, reviews, user accounts, password
 * resets, contact messages and social sign-in, all through one lazily created shared client. Each
 * public method builds a list of name/value pairs and an ApiRequestListener that turns the raw
 * response bytes into a model. It passes both to the inherited request method together with an
 * endpoint and a CountryCode, while getBaseParams supplies the pairs that every call shares.
 * Listeners check the HTTP code, a status carried inside the JSON body, or both, and report
 * through ApiCallback.onSuccess or onFailure, with -1 as the code when no HTTP response arrived.
 * The logon, account-mapping and registration calls write the returned user fields into UserPrefs
 * and the token into OpenSnapAuth, and getBaseParams adds that token as auth_token whenever
 * OpenSnapAuth reports a login.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.norvitix.snap.network.ApiResponse;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.api.ApiModel;
import com.norvitix.snap.lib.network.models.api.ChainPoiApiModel;
import com.norvitix.snap.lib.network.models.api.FacebookConnectedUserApiModel;
import com.norvitix.snap.lib.network.models.api.FacebookMapUserApiModel;
import com.norvitix.snap.lib.network.models.api.FacebookRegisterApiModel;
import com.norvitix.snap.lib.network.models.api.ForgetPasswordApiModel;
import com.norvitix.snap.lib.network.models.api.SNSConnectedUserApiModel;
import com.norvitix.snap.lib.network.models.api.SNSMapUserApiModel;
import com.norvitix.snap.lib.network.models.api.SNSRegisterApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2DetailApiModel;
import com.norvitix.snap.lib.network.models.api.Sr2ReviewListApiModel;
import com.norvitix.snap.lib.network.models.api.UserGetInfoApiModel;
import com.norvitix.snap.lib.network.models.api.UserSetInfoApiModel;
import com.norvitix.snap.lib.network.pojo.UserTokenPojo;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.RegisterPojo;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields. Each call keeps its parameters and parsing state in locals and in its
 * own anonymous listener, while the state that outlives a call is kept in UserPrefs and
 * OpenSnapAuth.
 */
public class NorviTixApiClient extends ApiClient {

    /**
     * Stays null until the first getInstance call, then holds the one client that every later
     * caller receives.
     */
    private static NorviTixApiClient instance;
    /**
     * Monitor used only by getInstance, so that at most one thread at a time can run the inner
     * null check and the construction.
     */
    private static Object lock = new Object();

    // Singleton pattern. Get the single instance of this class through this static method.
    public static NorviTixApiClient getInstance() {
        // The outer check skips locking once the client exists. The inner check, made while
        // holding the lock, stops a second thread that also saw null from building another client
        // after the first thread has finished.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NorviTixApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the only way to get a client is getInstance.
     */
    private NorviTixApiClient() {
    }

    /**
     * Fetches one point of interest. The int id and the region id go out as text, and
     * showCreditCardCoupon is always sent as "1". The parsed Sr2DetailApiModel reaches the caller
     * through onSuccess only when the body's own status is 200.
     */
    public void getPoiDetail(Context context, int poiId, String regionId, String langType, final ApiCallback<Sr2DetailApiModel> callback) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("poi_id", String.valueOf(poiId)));
        params.add(new Pair<String, String>("region_id", regionId));
        params.add(new Pair<String, String>("lang", langType));
        params.add(new Pair<String, String>("showCreditCardCoupon", "1"));

        // A one-slot array lets the anonymous listener store the parsed model, because a captured
        // local variable cannot be reassigned from inside the anonymous class.
        final Sr2DetailApiModel[] poiDetailApiModel = new Sr2DetailApiModel[1];

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // The response bytes are decoded with the platform default charset, which is
                    // UTF-8 on Android.
                    String json = new String(response.data);

                    JSONObject jsonObj = new JSONObject(json);
                    poiDetailApiModel[0] = Sr2DetailApiModel.parse(jsonObj);

                    // The status inside the JSON body decides the outcome, not the HTTP code. For
                    // example, HTTP 200 with a body status of 404 leads to onFailure(200, 404, …),
                    // and the parsed model is still handed over so the caller can inspect it.
                    if(poiDetailApiModel[0].apiStatus != 200){
                        callback.onFailure(response.statusCode, poiDetailApiModel[0].apiStatus, new ApiException(), poiDetailApiModel[0]);
                    }else{
                        callback.onSuccess(response.statusCode, poiDetailApiModel[0].apiStatus, response.data, poiDetailApiModel[0]);
                    }

                } catch (JSONException e) {
                    // Only a JSONException is turned into a failure here. It is reported with body
                    // status 0 and a null model, which marks a response that could not be parsed.
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP response was received, for
                // example on a timeout or with no connection. In that case -1 stands in for the
                // HTTP code, and the original VolleyError is forwarded.
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        };
        // The textual region id is mapped to a CountryCode, which request receives as the country
        // for this call.
        CountryCode country = CountryCodeMapper.parseCountry(regionId);
        request(context, ServerConfig.ApiEndpoint.or_poi_get_detail, country, params, null,0, listener, null, false);
    }

    /**
     * Requests one page of reviews, with per_page, page and body_type_id sent as text. sortOrder
     * is not sent to the server. It is captured for Sr2ReviewListApiModel.parse, which is why it
     * is declared final.
     */
    public void getReviewList(Context context, int perPage, int pageNo, int bodyTypeId, final int poi_id,
                              String regionId, String langType, final int sortOrder, final ApiCallback<Sr2ReviewListApiModel> callback){
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<String, String>("per_page", String.valueOf(perPage)));
        params.add(new Pair<String, String>("page", String.valueOf(pageNo)));
        params.add(new Pair<String, String>("body_type_id",String.valueOf(bodyTypeId)));

        params.add(new Pair<String, String>("poi_id", String.valueOf(poi_id)));
        // This call adds its own api_sig pair, while getBaseParams also contributes a pair named
        // api_sig.
        params.add(new Pair<String, String>("api_sig", "YOUR_REQUEST_API_SIG"));

        params.add(new Pair<String, String>("region_id", regionId));
        params.add(new Pair<String, String>("lang", langType));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    // The captured sortOrder is applied while the JSON is parsed, so the same
                    // response can produce a differently ordered model for a different sortOrder.
                    Sr2ReviewListApiModel apiModel = Sr2ReviewListApiModel.parse(jsonObj, sortOrder);

                    // Same rule as getPoiDetail: only a body status of 200 counts as success, and
                    // any other status returns the parsed model through onFailure.
                    if(apiModel.apiStatus != 200){
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), apiModel);
                    }else{
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, apiModel);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (error.networkResponse != null) {
                    // Unlike getPoiDetail, the VolleyError is not forwarded here. Callers get a new
                    // ApiException and cannot inspect the original error.
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        };

        // The region id picks the CountryCode in the same way as getPoiDetail.
        request(context, ServerConfig.ApiEndpoint.or_poi_get_review, CountryCodeMapper.parseCountry(regionId), params, null,0, listener, null, false);
    }


    /**
     * Fetch and update user's sso/register info for BE
     */
    public void getUserInfo(Context context, final ApiCallback callback) {
        // Needs an active login and a stored SSO user id. The user id and SSO id are read from
        // UserPrefs rather than passed in, so the request always describes the currently stored
        // user.
        ArrayList<Pair<String, String>> urlParams = new ArrayList<>();

        // When either condition fails, the method returns before any request is sent and the
        // callback is never called. A caller waiting for a result must not rely on being notified
        // in that case.
        if (OpenSnapAuth.isLoggedIn() && UserPrefs.getSsoUserId() != null) {
            urlParams.add(new Pair<String, String>("user_id", UserPrefs.getUserOrId()));
            urlParams.add(new Pair<String, String>("sso_user_id", UserPrefs.getSsoUserId()));
        }
        else {
            return;
        }

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A new parser is made for each response. If it returns null, the caller gets
                // onFailure with body status 0 and no model.
                UserInfoResponseParser userInfoResponseParser = new UserInfoResponseParser();
                UserInfoPojo userInfoPojo = userInfoResponseParser.parseUserInfo(new String(response.data));
                if (userInfoPojo != null) {
                    // Only a body status of 200 updates the stored user. Any other status goes to
                    // onFailure with that status and the parsed pojo.
                    if(userInfoPojo.getRoot().getSystem().getStatus() == 200) {
                        UserInfoPojo.Data data = userInfoPojo.getRoot().getData();
                        // The avatar URL is always overwritten from the response, including when
                        // the server sends an empty value.
                        UserPrefs.setAvatarUrl(data.UserInfo.PhotoIcon);

                        // When the user has no cover photo, the stored URL is cleared to null, so
                        // a cover photo from an earlier session does not linger.
                        if (data.UserInfo.getHasCoverPhoto()) {
                            UserPrefs.setCoverPhotoUrl(data.UserInfo.CoverPhoto);
                        } else {
                            UserPrefs.setCoverPhotoUrl(null);
                        }

                        // Only a QQ or Weibo connection is recorded. Any other SNSTypeId is
                        // ignored, and an empty SNSId leaves both stored ids unchanged.
                        if (data.SnsConnectedUser != null && !data.SnsConnectedUser.SNSId.isEmpty()) {
                            String snsId = data.SnsConnectedUser.SNSId;
                            if (data.SnsConnectedUser.SNSTypeId.equals("QQ")) {
                                UserPrefs.setQqId(snsId);
                            } else if (data.SnsConnectedUser.SNSTypeId.equals("Weibo")) {
                                UserPrefs.setWeiboId(snsId);
                            }
                        }
                        // Runs after every UserPrefs setter in this branch, so it sees the
                        // complete update from this response.
                        UserPrefs.saveToPrefs(context);

                        // The GetInfo action string comes from BroadcastAction.toString. Receivers
                        // registered with LocalBroadcastManager for that action are notified
                        // inside this app process after the new values have been saved.
                        Intent intent = new Intent(BroadcastAction.GetInfo.toString());
                        // Get LocalBroadcastManager instance
                        android.support.v4.content.LocalBroadcastManager lbm = android.support.v4.content.LocalBroadcastManager.getInstance(context);
                        lbm.sendBroadcast(intent);

                        // The callback runs last, after saving and broadcasting, so the caller can
                        // read the fresh UserPrefs values as soon as onSuccess fires.
                        callback.onSuccess(response.statusCode, userInfoPojo.getRoot().getSystem().getStatus(), response.data, userInfoPojo);
                    }
                    else{
                        callback.onFailure(response.statusCode, userInfoPojo.getRoot().getSystem().getStatus(), new ApiException(), userInfoPojo);
                    }
                }
                else {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        };
        // The request goes to the country the user registered in, as stored in UserPrefs, rather
        // than to a region passed in by the caller.
        request(context, ServerConfig.ApiEndpoint.UserGetInfo, UserPrefs.getRegisterCountry(), urlParams, null, 0, listener, null, false);
    }

    /**
     * Fetch user's info by SSO user id
     */
    public void getUserInfoBySsoId(Context context, CountryCode country, String userSsoId, final ApiCallback<UserInfoPojo> callback) {
        // Looks up any user by SSO id. It needs no login and, unlike getUserInfo, writes nothing
        // to UserPrefs and sends no broadcast. It only returns the parsed UserInfoPojo.
        ArrayList<Pair<String, String>> urlParams = new ArrayList<>();

        urlParams.add(new Pair<String, String>("sso_user_id", userSsoId));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                UserInfoResponseParser userInfoResponseParser = new UserInfoResponseParser();
                UserInfoPojo userInfoPojo = userInfoResponseParser.parseUserInfo(new String(response.data));
                if (userInfoPojo != null) {
                    if(userInfoPojo.getRoot().getSystem().getStatus() == 200) {
                        UserInfoPojo.Data data = userInfoPojo.getRoot().getData();
                        callback.onSuccess(response.statusCode, userInfoPojo.getRoot().getSystem().getStatus(), response.data, userInfoPojo);
                    }
                    else{
                        callback.onFailure(response.statusCode, userInfoPojo.getRoot().getSystem().getStatus(), new ApiException(), userInfoPojo);
                    }
                }
                else {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        };
        // The caller chooses the country directly instead of passing a region id to be mapped.
        request(context, ServerConfig.ApiEndpoint.UserGetInfo, country, urlParams, null, 0, listener, null, false);
    }

    /**
     * Logon user with NorviTix login system
     * @param context
     * @param username
     * @param password
     * @param regionId
     * @param callback
     */
    public void norviTixLogon(Context context, int regionId, String username, String password, final ApiCallback callback) {
        // Besides the credentials, this sends a fixed device token and type, the OS level, the
        // language "en", the channel "snap" and the region id as text.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("device_token", "12345678"));
        params.add(new Pair<>("device_type", "android"));
        // Concatenating with an empty string turns the int SDK level into decimal text.
        params.add(new Pair<>("os_ver", Build.VERSION.SDK_INT + ""));
        params.add(new Pair<>("language", "en"));
        // The value sent under the mac_address name is the device's Settings.Secure.ANDROID_ID,
        // read through the caller's Context.
        params.add(new Pair<>("mac_address", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.add(new Pair<>("user_name", username));
        params.add(new Pair<>("user_pwd", password));
        params.add(new Pair<>("channel", "snap"));
        params.add(new Pair<>("region_id",regionId+""));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // Catches every exception because the token response is walked through many nested
                // arrays. A missing element, a null, or a status that is not a number all end in
                // onFailure with body status 0 and no model.
                try {
                Gson gson = new Gson();
                UserTokenPojo tokenResponse = gson.fromJson(new String(response.data), UserTokenPojo.class);
                // The body status arrives as a string inside the first system entry and is parsed
                // to an int. "200" becomes 200, and a value such as "" throws
                // NumberFormatException, which the catch below handles.
                int apiStatus = Integer.parseInt(tokenResponse.getRoot().getSystem()[0].getStatus());
                if (apiStatus != 200) {
                    Log.e("OpenSnap", "Api status "+ apiStatus +" received during logon.");
                    // On failure, the error id comes from the first error of the first errors
                    // entry of the first data entry. It is wrapped in an ErrorMessage, and the
                    // model argument stays null.
                    String errorId = tokenResponse.getRoot().getData()[0].getErrors()[0].getError()[0].getId();
                    callback.onFailure(response.statusCode, apiStatus, new ErrorMessage(errorId), null);
                }
                else {
                    // On success, the token and the user are taken from the first auth entry of
                    // the first data entry. Further entries are ignored.
                    String newToken = tokenResponse.getRoot().getData()[0].getAuth()[0].getToken();

                    UserTokenPojo.User user = tokenResponse.getRoot().getData()[0].getAuth()[0].getUser()[0];

                    // The stored user fields and the token are replaced as a group before the
                    // callback runs, so the caller sees the logged-in user as soon as onSuccess
                    // fires.
                    UserPrefs.setRegisterCountryByCode(user.getRegisterCountry());
                    UserPrefs.setSsoUserId(user.getSSOUserId());
                    UserPrefs.setFacebookId(user.getFacebookId());
                    UserPrefs.setEmail(user.getEmail());
                    UserPrefs.setUserOrId(user.getId());
                    UserPrefs.setName(user.getName());
                    OpenSnapAuth.setLegacyAuthToken(newToken);

                    // No model is passed on success. Callers read the stored fields or parse
                    // response.data themselves.
                    callback.onSuccess(response.statusCode, apiStatus, response.data, null);
                }
                } catch (Exception e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        };
        // The int region id is turned into text before mapping, for example 3 becomes "3" for
        // parseCountry.
        request(context, ServerConfig.ApiEndpoint.NorviTixUserLogon, CountryCodeMapper.parseCountry(regionId+""), params, null, 1, listener, null, false);
    }

    /**
     * Logon user with NorviTix login system
     * @param context
     * @param regionId
     * @param fb_id
     * @param fb_accessToken
     * @param fb_email
     * @param fb_username
     * @param isLogon
     * @param callback
     */
    public void facebookLogon(Context context, int regionId, String fb_id, String fb_accessToken, String fb_email, String fb_username, boolean isLogon, final ApiCallback callback){
        // Sends the Facebook id, access token, email and user name, ret_user_prefs as "0", and the
        // same device fields as norviTixLogon.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("fb_id", fb_id));
        params.add(new Pair<>("fb_access_token", fb_accessToken));
        params.add(new Pair<>("fb_email", fb_email));
        params.add(new Pair<>("fb_user_name", fb_username));
        params.add(new Pair<>("ret_user_prefs", "0"));
        params.add(new Pair<>("region_id", regionId+""));

        params.add(new Pair<>("device_token", "12345678"));
        params.add(new Pair<>("device_type", "android"));
        params.add(new Pair<>("os_ver", Build.VERSION.SDK_INT + ""));
        params.add(new Pair<>("language", "en"));
        params.add(new Pair<>("mac_address", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    FacebookConnectedUserApiModel facebookConnectedUserApiModel = FacebookConnectedUserApiModel.parse(jsonObj);

                    if(facebookConnectedUserApiModel != null){
                        // Success needs both an HTTP 200 and a body status of 200. For example,
                        // HTTP 200 with body status 401 goes to the else branch below.
                        if(response.statusCode == 200 && facebookConnectedUserApiModel.apiStatus == 200){
                            // With isLogon false, a successful response is still reported, but
                            // UserPrefs and the legacy token are left unchanged. The caller only
                            // gets the parsed model.
                            if(isLogon){
                                UserPrefs.setRegisterCountryByCode(facebookConnectedUserApiModel.ExistedUser.RegisterCountry);
                                UserPrefs.setSsoUserId(facebookConnectedUserApiModel.ExistedUser.SSOUserId);
                                UserPrefs.setFacebookId(facebookConnectedUserApiModel.ExistedUser.FacebookId);
                                UserPrefs.setEmail(facebookConnectedUserApiModel.ExistedUser.Email);
                                UserPrefs.setName(facebookConnectedUserApiModel.ExistedUser.Name);
                                UserPrefs.setUserOrId(facebookConnectedUserApiModel.ExistedUser.Id);
                                OpenSnapAuth.setLegacyAuthToken(facebookConnectedUserApiModel.AuthToken);
                            }
                            // Here the second argument is the HTTP code, not the body status. On
                            // success both are 200.
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, facebookConnectedUserApiModel);
                        }
                        else{
                            // The body status travels as text inside the ErrorMessage. In the
                            // earlier example this gives onFailure(200, 200, ErrorMessage("401"),
                            // model), and the model is kept so the caller can inspect it.
                            callback.onFailure(response.statusCode, response.statusCode, new ErrorMessage(facebookConnectedUserApiModel.apiStatus+""), facebookConnectedUserApiModel);
                        }
                    }
                    else{
                        // A null model from parse is treated like an unreadable body: body status
                        // 0 and no model.
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or storing, including a missing ExistedUser when
                    // isLogon is true, ends here with body status 0.
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };
        // Built the same way as the other calls. The region id only chooses the CountryCode,
        // because it is already in the params above.
        request(context, ServerConfig.ApiEndpoint.FacebookUserLogon, CountryCodeMapper.parseCountry(regionId+""), params, null, 0, listener, null, false);
    }

    /**
     * Google logon my sns_access_token (Gmail)
     * @param context
     * @param regionId
     * @param sns_access_token
     * @param isLogon
     * @param callback
     */
    public void googleLogon(Context context, int regionId, String sns_access_token, boolean isLogon, final ApiCallback callback){
        // Only the access token is sent. Unlike facebookLogon, the region id is not a request
        // parameter and only chooses the CountryCode.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sns_access_token", sns_access_token));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    SNSConnectedUserApiModel apiModel = SNSConnectedUserApiModel.parse(jsonObj);

                    if(apiModel != null){
                        if(response.statusCode == 200 && apiModel.apiStatus == 200){
                            // Same isLogon rule as facebookLogon: stored state changes only when
                            // isLogon is true.
                            if(isLogon){
                                UserPrefs.setRegisterCountryByCode(apiModel.ExistedUser.RegisterCountry);
                                UserPrefs.setSsoUserId(apiModel.ExistedUser.SSOUserId);
                                // The SNS id of the existing user is stored as the Google id. The
                                // Facebook id is not touched.
                                UserPrefs.setGoogleId(apiModel.ExistedUser.SNSId);
                                UserPrefs.setEmail(apiModel.ExistedUser.Email);
                                UserPrefs.setName(apiModel.ExistedUser.Name);
                                UserPrefs.setUserOrId(apiModel.ExistedUser.Id);
                                OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                            }
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, apiModel);
                        }
                        else{
                            // As in facebookLogon, the body status reaches the caller only as
                            // ErrorMessage text, and the second argument repeats the HTTP code.
                            callback.onFailure(response.statusCode, response.statusCode, new ErrorMessage(apiModel.apiStatus+""), apiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }
                } catch (Exception e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };
        request(context, ServerConfig.ApiEndpoint.GoogleUserLogon, CountryCodeMapper.parseCountry(regionId+""), params, null, 0, listener, null, false);
    }

    /**
     * Sending facebook data to existing NorviTix account
     * @param context
     * @param regionId
     * @param user_name
     * @param user_pwd
     * @param fb_id
     * @param fb_access_token
     * @param fb_email
     * @param fb_user_name
     * @param use_fb_avatar
     * @param fb_publish_review
     * @param callback
     */
    public void facebookMapAccount(Context context, int regionId, String user_name, String user_pwd, String fb_id, String fb_access_token, String fb_email, String fb_user_name, String use_fb_avatar, String fb_publish_review, final ApiCallback callback){
        // Links a Facebook identity to an existing account, identified by user name and password.
        // The two flag arguments are sent as given, as strings.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("user_name", user_name));
        params.add(new Pair<>("user_pwd", user_pwd));
        params.add(new Pair<>("fb_id", fb_id));
        params.add(new Pair<>("fb_access_token", fb_access_token));
        params.add(new Pair<>("fb_email", fb_email));
        params.add(new Pair<>("fb_user_name", fb_user_name));
        params.add(new Pair<>("use_fb_avatar", use_fb_avatar));
        params.add(new Pair<>("fb_publish_review", fb_publish_review));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try{
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    FacebookMapUserApiModel apiModel = FacebookMapUserApiModel.parse(jsonObj);

                    if(apiModel != null){
                        // Besides HTTP 200 and body status 200, the parsed Succeed flag must be
                        // true. A 200/200 response with Succeed false still goes to onFailure.
                        if(response.statusCode == 200 && apiModel.apiStatus == 200 && apiModel.Succeed){
                            // Stores the linked user and token unconditionally on success. Unlike
                            // the logon calls, it does not set the register country.
                            UserPrefs.setSsoUserId(apiModel.ExistedUser.SSOUserId);
                            UserPrefs.setFacebookId(apiModel.ExistedUser.FacebookId);
                            UserPrefs.setEmail(apiModel.ExistedUser.Email);
                            UserPrefs.setName(apiModel.ExistedUser.Name);
                            UserPrefs.setUserOrId(apiModel.ExistedUser.Id);
                            OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, apiModel);
                        }
                        else{
                            // Failure carries the body status as ErrorMessage text, the same
                            // convention as facebookLogon.
                            callback.onFailure(response.statusCode, response.statusCode, new ErrorMessage(apiModel.apiStatus+""), apiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        // Sends the same pairs as facebookMapAccountForSnap to the FacebookUserMapAccount
        // endpoint.
        request(context, ServerConfig.ApiEndpoint.FacebookUserMapAccount, CountryCodeMapper.parseCountry(regionId+""), params, null, 1, listener, null, false);
    }

    /**
     * Sending facebook data to existing NorviTix account.
     * @param context
     * @param regionId
     * @param user_name
     * @param user_pwd
     * @param fb_id
     * @param fb_access_token
     * @param fb_email
     * @param fb_user_name
     * @param use_fb_avatar
     * @param fb_publish_review
     * @param callback
     */
    public void facebookMapAccountForSnap(Context context, int regionId, String user_name, String user_pwd, String fb_id, String fb_access_token, String fb_email, String fb_user_name, String use_fb_avatar, String fb_publish_review, final ApiCallback callback){
        // Same parameters, checks and stored fields as facebookMapAccount. Only the endpoint and
        // the failure exception differ.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("user_name", user_name));
        params.add(new Pair<>("user_pwd", user_pwd));
        params.add(new Pair<>("fb_id", fb_id));
        params.add(new Pair<>("fb_access_token", fb_access_token));
        params.add(new Pair<>("fb_email", fb_email));
        params.add(new Pair<>("fb_user_name", fb_user_name));
        params.add(new Pair<>("use_fb_avatar", use_fb_avatar));
        params.add(new Pair<>("fb_publish_review", fb_publish_review));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try{
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    FacebookMapUserApiModel apiModel = FacebookMapUserApiModel.parse(jsonObj);

                    if(apiModel != null){
                        if(response.statusCode == 200 && apiModel.apiStatus == 200 && apiModel.Succeed){
                            UserPrefs.setSsoUserId(apiModel.ExistedUser.SSOUserId);
                            UserPrefs.setFacebookId(apiModel.ExistedUser.FacebookId);
                            UserPrefs.setEmail(apiModel.ExistedUser.Email);
                            UserPrefs.setName(apiModel.ExistedUser.Name);
                            UserPrefs.setUserOrId(apiModel.ExistedUser.Id);
                            OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, apiModel);
                        }
                        else{
                            // Unlike facebookMapAccount, a failed mapping reports a plain
                            // ApiException, so the body status is only available from the model.
                            callback.onFailure(response.statusCode, response.statusCode, new ApiException(), apiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        // The endpoint here is FacebookUserMapAccountForSnap.
        request(context, ServerConfig.ApiEndpoint.FacebookUserMapAccountForSnap, CountryCodeMapper.parseCountry(regionId+""), params, null, 1, listener, null, false);
    }

    /**
     * Sending Google data to existing NorviTix account.
     * @param context
     * @param regionId
     * @param username
     * @param sns_access_token
     * @param callback
     */
    public void googleMapAccountForSnap(Context context, int regionId, String username, String sns_access_token, final ApiCallback callback){
        // Unlike googleLogon, this call sends the region id as a parameter as well as using it for
        // the CountryCode.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("region_id", regionId+""));
        params.add(new Pair<>("user_name", username));
        params.add(new Pair<>("sns_access_token", sns_access_token));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try{
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    SNSMapUserApiModel apiModel = SNSMapUserApiModel.parse(jsonObj);

                    if(apiModel != null){
                        // Requires HTTP 200, body status 200 and Succeed, just like the Facebook
                        // mapping calls.
                        if(response.statusCode == 200 && apiModel.apiStatus == 200 && apiModel.Succeed){
                            UserPrefs.setSsoUserId(apiModel.ExistedUser.SSOUserId);
                            UserPrefs.setGoogleId(apiModel.ExistedUser.SNSId);
                            UserPrefs.setEmail(apiModel.ExistedUser.Email);
                            UserPrefs.setName(apiModel.ExistedUser.Name);
                            UserPrefs.setUserOrId(apiModel.ExistedUser.Id);
                            OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, apiModel);
                        }
                        else{
                            // A plain ApiException is reported, as in facebookMapAccountForSnap,
                            // and the model is passed on.
                            callback.onFailure(response.statusCode, response.statusCode, new ApiException(), apiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        request(context, ServerConfig.ApiEndpoint.GoogleUserMapAccountForSnap, CountryCodeMapper.parseCountry(regionId+""), params, null, 0, listener, null, false);
    }

    /**
     * Create a new NorviTix account
     * @param context
     * @param regionId
     * @param email
     * @param user_title
     * @param full_name
     * @param user_name
     * @param home_region_id
     * @param lang
     * @param birthday_year_range
     * @param fb_id
     * @param fb_access_token
     * @param fb_email
     * @param auth_token
     * @param fb_user_name
     * @param fb_gender
     * @param fb_birthday
     * @param all_subscriptions
     * @param use_fb_avatar
     * @param callback
     */
    public void facebookRegister(Context context, int regionId, String email, String user_title, String full_name, String user_name,
                                 String home_region_id, String lang, String birthday_year_range, String fb_id, String fb_access_token,
                                 String fb_email, String auth_token, String fb_user_name, String fb_gender, String fb_birthday,
                                 String all_subscriptions, String use_fb_avatar, final ApiCallback<FacebookRegisterApiModel> callback){
        // Each argument is sent as given under its own name.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("user_title", user_title));
        params.add(new Pair<>("full_name", full_name));
        params.add(new Pair<>("user_name", user_name));
        params.add(new Pair<>("home_region_id", home_region_id));
        params.add(new Pair<>("lang", lang));
        params.add(new Pair<>("birthday_year_range", birthday_year_range));
        params.add(new Pair<>("fb_id", fb_id));
        params.add(new Pair<>("fb_access_token", fb_access_token));
        params.add(new Pair<>("fb_email", fb_email));
        params.add(new Pair<>("fb_user_name", fb_user_name));
        params.add(new Pair<>("fb_gender", fb_gender));
        params.add(new Pair<>("fb_birthday", fb_birthday));
        params.add(new Pair<>("all_subscriptions", all_subscriptions));
        params.add(new Pair<>("use_fb_avatar", use_fb_avatar));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try{

                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    FacebookRegisterApiModel apiModel = FacebookRegisterApiModel.parse(jsonObj);

                    if(apiModel != null){
                        // Success additionally needs a non-null, non-empty AuthToken. A response
                        // that reports Succeed but carries no token counts as a failure, so an
                        // empty token is never stored.
                        if(response.statusCode == 200 && apiModel.apiStatus == 200 && apiModel.Succeed
                                && apiModel.AuthToken != null && !apiModel.AuthToken.isEmpty()){
                            // The register country comes from the region id of this request,
                            // mapped again inside the listener, and not from the response.
                            // regionId must therefore stay effectively final.
                            UserPrefs.setRegisterCountry(CountryCodeMapper.parseCountry(regionId+""));
                            UserPrefs.setSsoUserId(apiModel.ExistedUser.SSOUserId);
                            UserPrefs.setFacebookId(apiModel.ExistedUser.FacebookId);
                            UserPrefs.setEmail(apiModel.ExistedUser.Email);
                            UserPrefs.setName(apiModel.ExistedUser.Name);
                            UserPrefs.setUserOrId(apiModel.ExistedUser.Id);
                            OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, apiModel);
                        }
                        else{
                            // Failure carries the body status as ErrorMessage text, and the second
                            // argument repeats the HTTP code.
                            callback.onFailure(response.statusCode, response.statusCode, new ErrorMessage(apiModel.apiStatus+""), apiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        // The region id that chooses the CountryCode here is the same one mapped for the stored
        // register country above.
        request(context, ServerConfig.ApiEndpoint.FacebookUserRegister, CountryCodeMapper.parseCountry(regionId+""), params, null, 1, listener, null, false);
    }

    /**
     * Create a new NorviTix account
     * @param context
     * @param regionId
     * @param email
     * @param username
     * @param sns_access_token
     * @param subsciptions
     * @param callback
     */
    public void googleRegister(Context context, int regionId, String email, String username, String sns_access_token, String subsciptions, final ApiCallback<SNSRegisterApiModel> callback){
        // Registers through a Google access token, sending the email, user name, password pair,
        // token and all_subscriptions as given.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("user_name", username));

        String password = "";
        params.add(new Pair<>("password",   password));
        params.add(new Pair<>("sns_access_token", sns_access_token));
        params.add(new Pair<>("all_subscriptions", subsciptions));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try{

                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    SNSRegisterApiModel apiModel = SNSRegisterApiModel.parse(jsonObj);

                    if(apiModel != null){
                        // Same success rule as facebookRegister: HTTP 200, body status 200,
                        // Succeed, and a non-empty AuthToken.
                        if(response.statusCode == 200 && apiModel.apiStatus == 200 && apiModel.Succeed
                                && apiModel.AuthToken != null && !apiModel.AuthToken.isEmpty()){
                            // As in facebookRegister, the register country is taken from the
                            // requested region, and the SNS id is stored as the Google id.
                            UserPrefs.setRegisterCountry(CountryCodeMapper.parseCountry(regionId+""));
                            UserPrefs.setSsoUserId(apiModel.ExistedUser.SSOUserId);
                            UserPrefs.setGoogleId(apiModel.ExistedUser.SNSId);
                            UserPrefs.setEmail(apiModel.ExistedUser.Email);
                            UserPrefs.setName(apiModel.ExistedUser.Name);
                            UserPrefs.setUserOrId(apiModel.ExistedUser.Id);
                            OpenSnapAuth.setLegacyAuthToken(apiModel.AuthToken);
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, apiModel);
                        }
                        else{
                            callback.onFailure(response.statusCode, response.statusCode, new ErrorMessage(apiModel.apiStatus+""), apiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        // Built the same way as the other Google calls.
        request(context, ServerConfig.ApiEndpoint.GoogleUserRegister, CountryCodeMapper.parseCountry(regionId+""), params, null, 0, listener, null, false);
    }

    /**
     * Register a NorviTix account without social account connection
     * @param context
     * @param country_id
     * @param region_id
     * @param city_id
     * @param user_name
     * @param password
     * @param email
     * @param is_all_subscription
     * @param callback
     */
    public void registerNorviTixAccount(Context context, String country_id, String region_id, String city_id,
                                        String user_name, String password, String email, boolean is_all_subscription,
                                        HashMap<String, ArrayList<Long>> sub_categoryIds_struct, final ApiCallback callback){
        // The CountryCode is derived from the region id, and the same value is used for the
        // request below.
        CountryCode country = CountryCodeMapper.parseCountry(region_id);
        final CountryCode country_code = country;
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("country_id", country_id));
        params.add(new Pair<>("city_id", city_id));
        params.add(new Pair<>("region_id", region_id));
        // The boolean becomes "1" for true and "0" for false.
        params.add(new Pair<>("all_subscriptions", is_all_subscription?"1":"0"));
        // The pairs up to lang are sent with fixed values rather than from the method's arguments.
        params.add(new Pair<>("birthday_year_range", ""));
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("full_name", ""));
        params.add(new Pair<>("home_region_id", ""));
        params.add(new Pair<>("password", password));
        params.add(new Pair<>("user_name", user_name));
        params.add(new Pair<>("user_title", ""));
        params.add(new Pair<>("lang",  "1"));


        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                RegisterResponseParser registerParser = new RegisterResponseParser();
                RegisterPojo registerPojo = registerParser.parseRegister(new String(response.data));
                if (registerPojo != null) {
                    if (registerPojo.getRoot().getSystem().getStatus() == 200) {
                        // Writing the comparison as "1".equals(…) means a missing Succeed value
                        // counts as not succeeded instead of throwing.
                        if("1".equals(registerPojo.getRoot().getData().Succeed)){
                            RegisterPojo.Data data = registerPojo.getRoot().getData();

                            // The stored user fields and the token come from the Auth block of the
                            // response before the follow-up call is made.
                            UserPrefs.setRegisterCountryByCode(data.Auth.User.RegisterCountry);
                            UserPrefs.setSsoUserId(data.Auth.User.SSOUserId);
                            UserPrefs.setFacebookId(data.Auth.User.FacebookId);
                            UserPrefs.setEmail(data.Auth.User.Email);
                            UserPrefs.setName(data.Auth.User.Name);
                            UserPrefs.setUserOrId(data.Auth.User.Id);
                            OpenSnapAuth.setLegacyAuthToken(data.Auth.Token);
                            // No success is reported here. The same callback is handed to
                            // AuthManager.getInstance().register together with the category ids,
                            // so the caller's final result comes from that second call.
                            AuthManager.getInstance().register(context, sub_categoryIds_struct, callback);
                        }
                        else{
                            // Body status 200 with Succeed other than "1" reports a plain
                            // ApiException and the pojo.
                            callback.onFailure(response.statusCode, registerPojo.getRoot().getSystem().getStatus(), new ApiException(), registerPojo);
                        }

                    } else {
                        // A non-200 body status is reported as ErrorMessage text. For example,
                        // status 409 gives ErrorMessage("409").
                        callback.onFailure(response.statusCode, registerPojo.getRoot().getSystem().getStatus(), new ErrorMessage(registerPojo.getRoot().getSystem().getStatus()+""), registerPojo);
                    }
                }
                else{
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        // Uses the CountryCode derived at the top of the method from region_id.
        request(context, ServerConfig.ApiEndpoint.RegisterNorviTixAccount, country_code, params, null, 1, listener, null, false);
    }

    /**
     * Retrieve Chain store PoIs information
     * @param context
     * @param region_id
     * @param params
     * @param callback
     */
    public void getChainPoi(final Context context, int region_id, final ArrayList<Pair<String, String>> params, final ApiCallback<ChainPoiApiModel> callback){
        // Sends exactly the pairs the caller supplies, plus the base params. The int region id
        // only chooses the CountryCode.
        CountryCode countryCode;
        countryCode = CountryCodeMapper.parseCountry(region_id+"");
        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                ChainPoiApiModel chainPoiApiModel = new ChainPoiApiModel();
                try{

                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    chainPoiApiModel = ChainPoiApiModel.parse(jsonObj);
                    if(chainPoiApiModel != null){
                        // Only the HTTP code is checked here. No body status is read, so any
                        // parseable model that arrives with HTTP 200 is a success.
                        if(response.statusCode == 200){
                            callback.onSuccess(response.statusCode, response.statusCode, response.data, chainPoiApiModel);
                        }
                        else{
                            // A non-200 HTTP code with a parseable body still hands over the
                            // model.
                            callback.onFailure(response.statusCode, response.statusCode, new ApiException(), chainPoiApiModel);
                        }
                    }
                    else{
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(error.networkResponse != null){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1,0,error,null);
                }
            }
        };

        // The caller's list is passed to request as is, with no pairs added.
        request(context, ServerConfig.ApiEndpoint.GetChainPoi, countryCode, params, null, 0, listener, null, false);
    }


    /**
     *  Set user's user's setting info (bio, etc).
     */
    public void setUserSettingInfo(Context context, String user_title, String bioMsg, final ApiCallback<UserSetInfoApiModel> callback){
        // The user_title argument is sent under the name lang, and bioMsg under bio.
        ArrayList<Pair<String, String>> params = new ArrayList<>();

        params.add(new Pair<>("lang", user_title));

        params.add(new Pair<>("bio", bioMsg));

        // Like getReviewList, this call adds its own api_sig pair on top of the one from
        // getBaseParams.
        params.add(new Pair<>("api_sig", "YOUR_REQUEST_API_SIG"));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // The callback may be null. In that case the response is not parsed at all and the
                // call is fire-and-forget.
                if (callback == null)
                    return;

                try {
                    String json = new String(response.data);

                    JSONObject jsonObj = new JSONObject(json);
                    // Parsing uses fromJSONObject, and the body status decides success as in
                    // getPoiDetail.
                    UserSetInfoApiModel apiModel = UserSetInfoApiModel.fromJSONObject(jsonObj);

                    if(apiModel.apiStatus != 200){
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), apiModel);
                    }
                    else{
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, apiModel);
                    }

                } catch (JSONException e) {
                    if (callback != null)
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // With an HTTP response, a new ApiException is reported. Without one, the original
                // VolleyError is forwarded with code -1.
                if (callback != null) {
                    if (error.networkResponse != null) {
                        callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                    } else {
                        callback.onFailure(-1, 0, error, null);
                    }
                }
            }
        };

        // Sent to the stored register country, with 1 as the int argument of request.
        request(context, ServerConfig.ApiEndpoint.SetUserSettingInfo, UserPrefs.getRegisterCountry(), params, null, 1, listener, null, false);
    }

    /**
     * Get user's setting info.
     */
    public void getUserSettingInfo(Context context, String sso_user_id, String user_lang, final ApiCallback<UserGetInfoApiModel> callback){

        // Unlike setUserSettingInfo, this call expects a non-null callback, because the listener
        // calls it without a check.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sso_user_id", sso_user_id));
        params.add(new Pair<>("lang", user_lang));
        params.add(new Pair<>("api_sig", "YOUR_REQUEST_API_SIG"));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {

                    String json = new String(response.data);

                    JSONObject jsonObj = new JSONObject(json);
                    UserGetInfoApiModel apiModel = UserGetInfoApiModel.fromJSONObject(jsonObj);

                    // A body status other than 200 goes to onFailure with the parsed model.
                    if (apiModel.apiStatus != 200) {
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), apiModel);
                    } else {
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, apiModel);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The same split as setUserSettingInfo: a new ApiException when a response exists,
                // and the VolleyError when none does.
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        };

        // Uses the stored register country, like setUserSettingInfo.
        request(context, ServerConfig.ApiEndpoint.GetUserSettingInfo, UserPrefs.getRegisterCountry(), params, null, 0, listener, null, false);
    }


    /**
     *  Forget password and try to send new pwd to user's email
     */
    public void forgetPassword(Context context, String email, String regionId, final ApiCallback<ForgetPasswordApiModel> callback) {
        // Only the email is sent as a call parameter. The region id only chooses the CountryCode.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("email", email));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);

                    ForgetPasswordApiModel apiModel = ForgetPasswordApiModel.fromJSONObject(jsonObj);

                    // A body status other than 200 is a failure, and the parsed model is still
                    // passed on.
                    if(apiModel.apiStatus != 200){
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), apiModel);
                    }
                    else{
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, apiModel);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        };

        // The textual region id is mapped with parseCountry, as in getPoiDetail.
        request(context, ServerConfig.ApiEndpoint.ForgetPassword, CountryCodeMapper.parseCountry(regionId), params, null, 1,listener, null, false);
    }


    /**
     *  Post a contact-us message.
     */
    public void postContactUs(
            Context context,
            String regionId,
            String language,
            String name,
            String email,
            String region,
            String type,
            String content,
            String urlreferrer,
            String devicemodel,
            String osversion,
            String firmwareversion,
            String displayinformation,
            String appversion,
            final ApiCallback<Boolean> callback
    ) {
        // Every argument is sent under its own lower-case name, including regionId. regionId is
        // also used below to choose the CountryCode.
        ArrayList<Pair<String, String>> urlParams = new ArrayList<>();
        urlParams.add(new Pair<>("language", language));
        urlParams.add(new Pair<>("name", name));
        urlParams.add(new Pair<>("email", email));
        urlParams.add(new Pair<>("type", type));
        urlParams.add(new Pair<>("content", content));
        urlParams.add(new Pair<>("region", region));
        urlParams.add(new Pair<>("regionId", regionId));
        urlParams.add(new Pair<>("urlreferrer", urlreferrer));
        urlParams.add(new Pair<>("devicemodel", devicemodel));
        urlParams.add(new Pair<>("osversion", osversion));
        urlParams.add(new Pair<>("firmwareversion", firmwareversion));
        urlParams.add(new Pair<>("displayinformation", displayinformation));
        urlParams.add(new Pair<>("appversion", appversion));

        urlParams.add(new Pair<>("api_sig", "YOUR_REQUEST_API_SIG"));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A null callback means the response is ignored without being parsed.
                if (callback == null)
                    return;

                try {
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    // A bare ApiModel is used only to read the body status through parseStatus.
                    // The call result is taken from the Data array separately.
                    ApiModel apiModel = new ApiModel();
                    apiModel.parseStatus(jsonObj);

                    // The result has three states: null when the body has no Data array, true when
                    // Succeed equals "1", and false otherwise.
                    Boolean didSucceeded = null;

                    JSONArray array = jsonObj.optJSONObject("Root").optJSONArray("Data");
                    if (array != null) {
                        // Only the first Data entry is read. A Succeed of "1" gives true, while
                        // "0" or a missing value (optString returns "") gives false.
                        didSucceeded = array.optJSONObject(0).optString("Succeed").equals("1");
                    }

                    // The Succeed flag is passed as the model on both paths, so a failing body
                    // status can still carry true or false.
                    if (apiModel.apiStatus != 200) {
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), didSucceeded);
                    }
                    else {
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, didSucceeded);
                    }

                } catch (JSONException e) {
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Always reports a new ApiException, with -1 as the code when no HTTP response
                // arrived. The VolleyError itself is not passed on.
                if (callback != null) {
                    if (error.networkResponse != null) {
                        callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                    } else {
                        callback.onFailure(-1, 0, new ApiException(), null);
                    }
                }
            }
        };

        // The same regionId string that was sent as a parameter picks the CountryCode.
        request(context, ServerConfig.ApiEndpoint.PostContactUs, CountryCodeMapper.parseCountry(regionId), urlParams, null, 0, listener, null, false);
    }

    /**
     * Drop NorviTix token.
     */
    public void dropAuthToken(
                             Context context,
                             int city_id,
                             int region_id,
                             int os_version,
                             String device_token,
                             String device_type,
                             String mac_address,
                             String lang,
                             CountryCode countryCode,
                             final ApiCallback<Boolean> callback
    ) {
        // Sends the device and location details supplied by the caller, and cache as "1".
        ArrayList<Pair<String, String>> urlParams = new ArrayList<>();
        urlParams.add(new Pair<>("city_id", String.valueOf(city_id)));
        urlParams.add(new Pair<>("lang", lang));
        // The language value is sent twice, under both lang and language.
        urlParams.add(new Pair<>("language", lang));
        urlParams.add(new Pair<>("cache", "1"));
        urlParams.add(new Pair<>("device_type", device_type));
        urlParams.add(new Pair<>("os_ver", String.valueOf(os_version)));
        urlParams.add(new Pair<>("device_token", device_token));
        urlParams.add(new Pair<>("mac_address", mac_address));
        urlParams.add(new Pair<>("region_id", String.valueOf(region_id)));

        ApiRequestListener listener = new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String json = new String(response.data);
                    JSONObject jsonObj = new JSONObject(json);
                    // optInt also converts a numeric string, so "Succeed": "1" and "Succeed": 1
                    // both give true. A missing or non-numeric value gives 0, which means false.
                    boolean successful = jsonObj.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optInt("Succeed") == 1;
                    if (callback != null) {
                        // No body status is checked. Success always reports 0 as the body status,
                        // and the boolean carries the result. Nothing in this listener changes
                        // OpenSnapAuth or UserPrefs.
                        callback.onSuccess(response.statusCode, 0, response.data, successful);
                    }
                }
                catch (Exception e) {
                    // A missing Root, Data or first entry throws here and is reported as a failure
                    // with a new NullPointerException.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    if (error.networkResponse != null) {
                        // Both error paths report a new NullPointerException instead of the
                        // VolleyError, so the caller can only tell them apart by the code: -1
                        // means no response.
                        callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                    } else {
                        callback.onFailure(-1, 0, new NullPointerException(), null);
                    }
                }
            }
        };

        // The CountryCode comes straight from the caller rather than from the region id that is
        // sent.
        request(context, ServerConfig.ApiEndpoint.or_auth_user_droptoken, countryCode, urlParams, null, 1, listener, null, false);
    }

    // Request all api with these params
    @Override
    protected ArrayList<Pair<String, String>> getBaseParams(Context context) {

        // A fresh list is built on every call. The version and the auth_token pair therefore
        // reflect the state at that moment, and a token stored by a recent logon appears without
        // any further step.
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        try {
            // Flags 0 asks PackageManager for the basic package info of this app, whose
            // versionName is sent as app_ver.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            params.add(new Pair<String, String>("app_ver", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, app_ver is still added, so the pair is present on
            // every call.
            params.add(new Pair<String, String>("app_ver", ServerConfig.imageUrl));
            e.printStackTrace();
        }
        params.add(new Pair<>("api_ver", ServerConfig.cdnUrl));
        params.add(new Pair<>("app_type", ServerConfig.serverUrl));
        params.add(new Pair<String, String>("response_type", "json"));
        params.add(new Pair<String, String>("api_token", "IGNORE"));
        params.add(new Pair<String, String>("api_key", "YOUR_API_KEY"));
        params.add(new Pair<String, String>("api_sig", "YOUR_API_SIG"));
        // auth_token is added only while OpenSnapAuth reports a login. Before any logon, requests
        // carry no auth_token pair at all.
        if (OpenSnapAuth.isLoggedIn()) {
            params.add(new Pair<String, String>("auth_token", OpenSnapAuth.getLegacyAuthToken()));
        }
        return params;
    }

    /**
     * Holds the broadcast action names that getUserInfo uses. Receivers must register for the
     * string returned by toString, not for the constant's name.
     */
    public enum BroadcastAction {
        GetInfo {
            @Override
            public String toString() {
                // This string is the Intent action sent by getUserInfo after it has saved fresh
                // user info.
                return "BROADCAST_GetInfo";
            }
        },
    }
}
