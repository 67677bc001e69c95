/*
 * Sends user-related requests to the snap server and hands each JSON reply to an ApiCallback. The
 * requests cover following, user settings, living city, tag approval, the block list, feedback,
 * dish-name search tips and free-text tags. Nearly every method builds a list of extra name/value
 * pairs and passes it, with an endpoint and the shared defaultSource, to the inherited request
 * method. An anonymous ApiRequestListener then decodes the reply: a body status of 200 leads to
 * onSuccess, while any other status, a JSON parse error or a Volley error leads to onFailure.
 * Avatar and cover uploads skip request and instead post a multipart form with OkHttp on an
 * AsyncTask, while getBaseParams builds the common language, version and auth parameters.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.norvitix.snap.network.ApiResponse;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Pair;

import com.norvitix.snap.lib.network.models.api.ApiModel;
import com.norvitix.snap.lib.network.models.api.FeedbackTypeApiModel;
import com.norvitix.snap.lib.network.models.api.FreeTextTagApiModel;
import com.norvitix.snap.lib.network.models.api.SearchDishTipsApiModel;
import com.norvitix.snap.lib.network.models.api.UpdateAvatarCoverApiModel;
import com.norvitix.snap.lib.network.models.api.UserBlackListApiModel;
import com.norvitix.snap.lib.network.models.api.UserFollowApiModel;
import com.norvitix.snap.lib.network.models.api.UserListSettingApiModel;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ApiClient for its request method and language lookup; the private constructor together
 * with getInstance makes every caller share one instance.
 */
public class SnapUserApi extends ApiClient {
    /**
     * Sent as api_sig only by loadUserListSetting, updateUserSetting, setLivingCity, approveTag,
     * loadUserBlackList and updateUserBlackList; the other request methods add no api_sig pair of
     * their own.
     */
    private static final String API_SIGNATURE = "YOUR_API_SIG";
    /**
     * Used only as the api_sig field of the multipart upload form, never by the request-based
     * methods.
     */
    private static final String API_SIGNATURE_SNAP = "YOUR_SNAP_API_SIG";
    /**
     * APP_VERSION, API_VERSION, APP_KEY and APP_TOKEN feed only the upload form's app_ver,
     * api_ver, api_key and api_token fields; calls made through request take their version pairs
     * from getBaseParams instead.
     */
    private static final String APP_VERSION = "2.0";
    private static final String API_VERSION = "500";
    private static final String APP_KEY = "YOUR_API_KEY";

    private static final String APP_TOKEN = "YOUR_API_TOKEN";

    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static SnapUserApi instance;
    /**
     * Monitor held by getInstance only while it checks for and creates the first instance.
     */
    private static Object lock = new Object();

    /**
     * Country source passed to every request call; nothing in this class reassigns it, so it stays
     * Unspecified here, while the upload picks its host from the registered country instead.
     */
    private static CountryCode defaultSource = CountryCode.Unspecified;

    /**
     * The outer null test skips locking once the instance exists; the inner test, made while
     * holding lock, stops two threads that both saw null from each building their own instance.
     */
    public static SnapUserApi getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SnapUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private SnapUserApi() {

    }

    /**
     * Follows or unfollows users in a city: observerType true sends action_type follow and false
     * sends unfollow. The callback must be non-null, because both listener paths call it without
     * checking.
     */
    public void followUser(Context context, int emulCityId, String lang, String sso_user_id, boolean observerType, final ApiCallback<UserFollowApiModel> callback) {
        String actionType = observerType ? "follow" : "unfollow";

        // A fresh list is built on every call, so concurrent calls share only the singleton and
        // its static fields.
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("city_id", String.valueOf(emulCityId)));
        additionalPairs.add(new Pair<>("lang", lang));
        additionalPairs.add(new Pair<>("sso_user_ids", sso_user_id));
        additionalPairs.add(new Pair<>("action_type", actionType));

        request(context, ServerConfig.ApiEndpoint.snap_user_follow, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    // new String(byte[]) decodes the body with the platform default charset.
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);

                    UserFollowApiModel model = UserFollowApiModel.fromJSONObject(obj);

                    // The HTTP call can succeed while the body reports an error, so the outcome
                    // rests on the parsed apiStatus; for example, HTTP 200 with apiStatus 403
                    // still reaches onFailure, with the parsed model attached.
                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON reports API status 0 and a null model, which
                    // keeps it apart from an error the server reported in its body.
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }

            }

            @Override
            public void onError(VolleyError error) {

                // Volley leaves networkResponse null when no HTTP reply arrived, such as on a
                // timeout or with no connection, so -1 is passed as the status in that case.
                if (error.networkResponse != null) {
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                } else {
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }

        }, null, false);
    }


    // request the user list settings
    public void loadUserListSetting(Context context, Object tagObject, final ApiCallback<UserListSettingApiModel> callback) {

        // Only api_sig is added here; tagObject goes to request next to the listener, as it does
        // in the other methods that accept one.
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("api_sig", API_SIGNATURE));
        request(context, ServerConfig.ApiEndpoint.GetUserListSetting, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);

                    UserListSettingApiModel model = UserListSettingApiModel.fromJSONObject(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }

        }, tagObject, false);
    }

    // request the update user settings
    public void updateUserSetting(Context context, String settingId, String value, final ApiCallback<Boolean> callback) {

        // Sends one setting_id/value pair; the callback gets a Boolean success flag read from the
        // reply rather than a model.
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("setting_id", settingId));
        additionalPairs.add(new Pair<>("value", value));
        additionalPairs.add(new Pair<>("api_sig", API_SIGNATURE));

        request(context, ServerConfig.ApiEndpoint.UpdateUserSetting, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    // ApiModel is used only for parseStatus, which fills apiStatus from the reply;
                    // the payload is read by hand below.
                    ApiModel apiModel = new ApiModel();
                    apiModel.parseStatus(obj);

                    Boolean flag = null;
                    // Walks Root, then Data, then its first element, then Succeed. flag stays null
                    // if Root, Data or the first element is missing, and otherwise is true only
                    // for the exact string "1". Example: {"Root":{"Data":[{"Succeed":"1"}]}} gives
                    // true; Succeed "0", or no Succeed at all (optString then returns an empty
                    // string), gives false; {"Root":{}} gives null.
                    JSONArray dataArray = obj.optJSONObject("Root") != null ? obj.optJSONObject("Root").optJSONArray("Data") : null;
                    if (dataArray != null && dataArray.optJSONObject(0) != null) {
                        flag = dataArray.optJSONObject(0).optString("Succeed").equals("1");
                    }

                    // flag is passed to onFailure as well, so a caller can receive a non-null
                    // Boolean together with a failure status.
                    if (apiModel.apiStatus != 200) {
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), flag);
                    } else {
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, flag);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }

        }, null, false);
    }

    /**
     * setLivingCity is the only request-based method here that accepts a null callback: both
     * listener paths test it first, so the request is still sent and its reply is simply dropped.
     * emulCityIds is sent as one city_id value.
     */
    public void setLivingCity(Context context, String emulCityIds, final ApiCallback<Boolean> callback) {

        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("city_id", emulCityIds));
        additionalPairs.add(new Pair<>("api_sig", API_SIGNATURE));

        request(context, ServerConfig.ApiEndpoint.SetUserLivingCity, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // With no callback the body is never decoded.
                if (callback != null) {
                    try {
                        String responseString = new String(response.data);
                        JSONObject obj = new JSONObject(responseString);
                        ApiModel apiModel = new ApiModel();
                        apiModel.parseStatus(obj);

                        Boolean flag = null;
                        JSONArray dataArray = obj.optJSONObject("Root") != null ? obj.optJSONObject("Root").optJSONArray("Data") : null;
                        if (dataArray != null && dataArray.optJSONObject(0) != null) {
                            flag = dataArray.optJSONObject(0).optString("Succeed").equals("1");
                        }

                        if (apiModel.apiStatus != 200) {
                            callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), flag);
                        } else {
                            callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, flag);
                        }

                    } catch (JSONException e) {
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    if (error.networkResponse != null) {
                        callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
                    } else {
                        callback.onFailure(-1, 0, new ApiException(), null);
                    }
                }
            }

        }, null, false);
    }

    /**
     * Sends action_type approve for one photo and decodes the reply with the same root parser that
     * loadUserBlackList uses.
     */
    public void approveTag(Context context, String photoId, Object tagObject, final ApiCallback<UserBlackListApiModel> callback) {

        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("photo_id", photoId));
        additionalPairs.add(new Pair<>("action_type", "approve"));
        additionalPairs.add(new Pair<>("api_sig", API_SIGNATURE));

        request(context, ServerConfig.ApiEndpoint.ApproveTag, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    // fromRootJsonObject receives the whole reply object, not an inner node.
                    UserBlackListApiModel model = UserBlackListApiModel.fromRootJsonObject(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }

        }, tagObject, false);
    }

    /**
     * page and pageSize are strings passed through unchanged as page and per_page; no range check
     * is made here.
     */
    public void loadUserBlackList(Context context, String page, String pageSize, Object tagObject, final ApiCallback<UserBlackListApiModel> callback) {
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("page", page));
        additionalPairs.add(new Pair<>("per_page", pageSize));
        additionalPairs.add(new Pair<>("api_sig", API_SIGNATURE));

        request(context, ServerConfig.ApiEndpoint.GetUserBlackList, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    UserBlackListApiModel model = UserBlackListApiModel.fromRootJsonObject(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tagObject, false);
    }

    public void loadFeedbackTypes(Context context, Object tagObject, final ApiCallback<FeedbackTypeApiModel> callback) {
        // null is passed as the pair list, so this request carries no method-specific parameters.
        final ArrayList<Pair<String, String>> additionalPairs = null;

        request(context, ServerConfig.ApiEndpoint.GetFeedbackType, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    FeedbackTypeApiModel model = FeedbackTypeApiModel.parse(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tagObject, false);
    }

    /**
     * Uses a raw ApiCallback: both success and failure hand back the ApiResponse itself as the
     * result, because only the reply's status is parsed.
     */
    public void sendFeedback(Context context, String photoId, String reasonID, boolean isBlock, String customReason, final ApiCallback callback) {
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("photo_id", photoId));
        additionalPairs.add(new Pair<>("reason_id", reasonID));
        additionalPairs.add(new Pair<>("custom_reason", customReason));
        // isBlock becomes block_user 1 or 0; customReason is added as given, even when it is null.
        if (isBlock) {
            additionalPairs.add(new Pair<>("block_user", "1"));
        } else {
            additionalPairs.add(new Pair<>("block_user", "0"));
        }

        request(context, ServerConfig.ApiEndpoint.SendFeedback, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    // Only the status is read; no payload model is built for feedback.
                    ApiModel model = new ApiModel();
                    model.parseStatus(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), response);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, response);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, null, false);
    }

    /**
     * actionType both goes out as a parameter and picks the endpoint: exactly "dishname_search"
     * selects the tips list, and any other value selects the solr list. actionType must be
     * non-null, because equals is called on it.
     */
    public void searchDishTips(Context context, String anyString, String actionType, int snapPoiId, String lang, int cityId, Object tagObject, final ApiCallback<SearchDishTipsApiModel> callback) {
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("keyword", anyString));
        additionalPairs.add(new Pair<>("action_type", actionType));
        additionalPairs.add(new Pair<>("city_id", String.valueOf(cityId)));
        additionalPairs.add(new Pair<>("lang", lang));

        // snap_poi_id is sent only for positive ids, so 0 or a negative id leaves the parameter
        // out.
        if (snapPoiId > 0) {
            additionalPairs.add(new Pair<>("snap_poi_id", String.valueOf(snapPoiId)));
        }
        ServerConfig.ApiEndpoint apiEndpoint;
        if (actionType.equals("dishname_search")) {
            apiEndpoint = ServerConfig.ApiEndpoint.snap_search_tips_get_list;

        } else {
            apiEndpoint = ServerConfig.ApiEndpoint.snap_search_tips_solr_get_list;
        }
        // This call and loadFreeTextTags pass 1 as the sixth argument, where the other request
        // calls pass 0.
        request(context, apiEndpoint, defaultSource, additionalPairs, null, 1, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    SearchDishTipsApiModel model = SearchDishTipsApiModel.parse(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tagObject, false);
    }

    /**
     * The integers are turned into strings with String.valueOf; for example, pageNum 2, pageSize
     * 20 and cityId 5 give per_page=20, page=2 and city_id=5.
     */
    public void loadFreeTextTags(Context context, int cityId, int pageNum, int pageSize, Object tagObject, final ApiCallback<FreeTextTagApiModel> callback) {
        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("per_page", String.valueOf(pageSize)));
        additionalPairs.add(new Pair<>("page", String.valueOf(pageNum)));
        additionalPairs.add(new Pair<>("city_id", String.valueOf(cityId)));

        request(context, ServerConfig.ApiEndpoint.snap_user_free_text_tag_get_list, defaultSource, additionalPairs, null, 1, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    FreeTextTagApiModel model = FreeTextTagApiModel.fromJSONObject(obj);

                    if (model.apiStatus != 200) {
                        callback.onFailure(response.statusCode, model.apiStatus, new ApiException(), model);
                    } else {
                        callback.onSuccess(response.statusCode, model.apiStatus, response.data, model);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }
        }, tagObject, false);
    }

    /**
     * Applies actionType to the users in sso_user_ids and reports the Succeed flag the same way
     * updateUserSetting does.
     */
    public void updateUserBlackList(Context context, String sso_user_ids, String actionType, final ApiCallback<Boolean> callback) {

        final ArrayList<Pair<String, String>> additionalPairs = new ArrayList<>();
        additionalPairs.add(new Pair<>("sso_user_ids", sso_user_ids));
        additionalPairs.add(new Pair<>("action_type", actionType));
        additionalPairs.add(new Pair<>("api_sig", API_SIGNATURE));

        request(context, ServerConfig.ApiEndpoint.UpdateUserBlackList, defaultSource, additionalPairs, null, 0, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String responseString = new String(response.data);
                    JSONObject obj = new JSONObject(responseString);
                    ApiModel apiModel = new ApiModel();
                    apiModel.parseStatus(obj);

                    Boolean flag = null;
                    JSONArray dataArray = obj.optJSONObject("Root") != null ? obj.optJSONObject("Root").optJSONArray("Data") : null;
                    if (dataArray != null && dataArray.optJSONObject(0) != null) {
                        flag = dataArray.optJSONObject(0).optString("Succeed").equals("1");
                    }

                    if (apiModel.apiStatus != 200) {
                        callback.onFailure(response.statusCode, apiModel.apiStatus, new ApiException(), flag);
                    } else {
                        callback.onSuccess(response.statusCode, apiModel.apiStatus, response.data, flag);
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
                    callback.onFailure(-1, 0, new ApiException(), null);
                }
            }

        }, null, false);
    }

    /**
     * upload runs on the AsyncTask's worker thread, and its result reaches postResult through
     * onPostExecute on the main thread, so the callback runs on the main thread. Unlike most
     * methods here, the callback may be null.
     */
    public void uploadAvatarCover(final int avatarCoverType,final File imageFile, final ApiCallback callback) {

        AsyncTask<Void,Void,UpdateAvatarCoverApiModel> task = new AsyncTask<Void, Void, UpdateAvatarCoverApiModel>() {
            @Override
            protected UpdateAvatarCoverApiModel doInBackground(Void... params) {
                return upload(params);
            }

            @Override
            protected void onPostExecute(UpdateAvatarCoverApiModel updateAvatarCoverApiModel) {
                postResult(updateAvatarCoverApiModel);
            }

            protected UpdateAvatarCoverApiModel upload(Void ... params) {

                // Stays null on every failure path (no host, an I/O or JSON error, or an empty
                // body), and postResult turns null into onFailure with status -1.
                UpdateAvatarCoverApiModel result = null;
                try {
                    // A new client is made for each upload; execute below blocks, which is why
                    // this whole method runs inside doInBackground.
                    OkHttpClient client = new OkHttpClient();

                    // Avatar is the default: any type other than 2 uploads the image as the
                    // avatar.
                    String paramKeyFileName = "avatar_photo";
                    String paramMethodValue = "or.user.setavatarphoto";
                    // type 2 uploads the cover photo instead of the avatar
                    if (avatarCoverType == 2) {
                        paramKeyFileName = "cover_photo";
                        paramMethodValue = "or.user.setcoverphoto";
                    }

                    // Builds a multipart/form-data body. The text parts carry the method, auth
                    // token, user id, response type, signature, app type, versions, key and token
                    // with no media type. The last part carries the file as image/png, under the
                    // field avatar_photo or cover_photo and with the file's own name.
                    RequestBody requestBodyUri = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"method\""),
                                    RequestBody.create(null, paramMethodValue))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"auth_token\""),
                                    RequestBody.create(null, OpenSnapAuth.getLegacyAuthToken()))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"sso_user_id\""),
                                    RequestBody.create(null, UserPrefs.getSsoUserId()))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"response_type\""),
                                    RequestBody.create(null, "json"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_sig\""),
                                    RequestBody.create(null, API_SIGNATURE_SNAP))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"app_type\""),
                                    RequestBody.create(null, "snapandroidv1"))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"app_ver\""),
                                    RequestBody.create(null, APP_VERSION))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_ver\""),
                                    RequestBody.create(null, API_VERSION))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_key\""),
                                    RequestBody.create(null, APP_KEY))
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"api_token\""),
                                    RequestBody.create(null, APP_TOKEN))
                            .addPart(
                                    Headers.of("Content-Disposition","form-data; name=\""+paramKeyFileName+"\"; filename=\""+imageFile.getName()+"\""),
                                    RequestBody.create(MediaType.parse("image/png"),imageFile))
                            .build();

                    // The host depends on the country the user registered with, not on
                    // defaultSource; a null host ends the upload with a null result and so a
                    // failure callback.
                    CountryCode type = UserPrefs.getRegisterCountry();
                    String baseUrl = ServerConfig.getApiHost(type);
                    if (baseUrl == null) {
                        return null;
                    }
                    // Avatar and cover share one endpoint path; the method form field tells them
                    // apart.
                    baseUrl += "/api/api.htm";

                    com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                            .url(baseUrl)
                            .post(requestBodyUri)
                            .build();
                    // Blocks until the server replies or an IOException is thrown.
                    Response response = client.newCall(request).execute();
                    // The HTTP status is not consulted: any body that arrives is parsed, and a
                    // body that is not JSON ends in JSONException and a null result.
                    if (response.body() != null) {
                        result = UpdateAvatarCoverApiModel.parse(new JSONObject(response.body().string()));
                    }
                } catch (IOException | JSONException e) {
                    // Errors are only logged; the caller learns of them only through the null
                    // result.
                    e.printStackTrace();
                }

                return result;
            }

            // Reports HTTP status 200 and no raw bytes whenever a model was parsed, without
            // checking its apiStatus, so callers must read result.apiStatus themselves to tell a
            // server-side refusal from success.
            protected void postResult(UpdateAvatarCoverApiModel result) {
                // Calls AsyncTask's own onPostExecute, which does nothing by default, before
                // notifying the callback.
                super.onPostExecute(result);
                if (callback != null) {
                    if (result != null) {
                        callback.onSuccess(200, result.apiStatus, null, result);
                    } else {
                        callback.onFailure(-1, 0, new ApiException(), null);
                    }

                }
            }
        };
        // AsyncTask expects execute to be called from the main thread; tasks started with execute
        // run one at a time on the shared serial executor, so an upload waits behind any other
        // such task.
        task.execute();

    }

    /**
     * Builds the common parameters as a fresh list on each call: language code, app and API
     * versions, token, app type, response type and, when one exists, the legacy auth token.
     */
    @Override
    protected ArrayList<Pair<String, String>> getBaseParams(Context context) {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // The language code comes from ApiClient's getLanguage.
        Language language = super.getLanguage();
        params.add(new Pair<String, String>("lang", language.getCode()));
        try {
            // versionName is read from this app's own installed package; flag 0 asks for no extra
            // package data.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.add(new Pair<String, String>("app_ver", info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            params.add(new Pair<String, String>("app_ver", ServerConfig.imageUrl));
            e.printStackTrace();
        }
        params.add(new Pair<String, String>("api_ver", ServerConfig.cdnUrl));
        params.add(new Pair<String, String>("api_token", "IGNORE"));
        params.add(new Pair<String, String>("app_type", ServerConfig.serverUrl));
        params.add(new Pair<String, String>("response_type", "json"));
        // auth_token is added only when a legacy token exists, so a null token leaves the field
        // out rather than adding a null value.
        if (OpenSnapAuth.getLegacyAuthToken() != null) {
            params.add(new Pair<String, String>("auth_token", OpenSnapAuth.getLegacyAuthToken()));
        }
        return params;
    }

}
