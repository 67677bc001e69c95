/*
 * Builds the inbox, deep-link, QR-decode, shortened-URL and guest push-status requests, passes
 * each to the inherited requestApi with a constant from the nested NotificationManagerApiMethod
 * enum, and turns the replies into IResponseHandler callbacks. In each parsing listener, the body
 * bytes become a String and then a Gson model. Status 200 or 304 with a non-null model goes to
 * onSuccess. A parse failure on a body containing "<html>" goes to onFailure with code 9999, and
 * every other case goes to onFailure with the real status. The three deep-link callers also parse
 * the body of a VolleyError that has a networkResponse, and hand any other error to
 * handleGlobalErrorResponse. The only shared state is the lazily created singleton.
 */
package com.norvitix.snap.network.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.models.DeepLinkExtraDataModel;
import com.norvitix.snap.network.models.DeepLinkModel;
import com.norvitix.snap.network.models.MessageCount;
import com.norvitix.snap.network.models.StatusModel;
import com.sotwtm.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.UrlUtils;

/**
 * The class declares no fields beyond the singleton, so calls from different threads share nothing
 * here. requestApi and handleGlobalErrorResponse are called unqualified and are not declared in
 * this class, so they come from NorviTixLegacyApiManager or one of its ancestors.
 */
public class NotificationManager extends NorviTixLegacyApiManager {

    private static final String TAG = "NotificationManager";

    /**
     * volatile is needed for the double-checked locking in getInstance. Without it, a thread could
     * read a non-null reference before the constructor's writes are visible to it.
     */
    private static volatile NotificationManager instance;
    /**
     * The lock is private, so code outside the class cannot synchronize on it and contend with
     * getInstance.
     */
    private static final Object syncLock = new Object();

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static NotificationManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new NotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private NotificationManager() {}

    /**
     * Only the "regionId" and "lastSyncTime" entries of param are read, and they are sent as query
     * pairs in that order. regionId is also passed to CountryUrlMapping.mapping to choose the base
     * URL. A null param throws NullPointerException here, before any request is made.
     */
    public void getNotificationUnreadCount(Map<String, String> param, IResponseHandler<MessageCount> listener, Object tag) {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();
        Pair<String, String> regionIdPair = new Pair<>("regionId", param.get("regionId"));
        pairs.add(regionIdPair);
        Pair<String, String> lastSyncTimePair = new Pair<>("lastSyncTime", param.get("lastSyncTime"));
        pairs.add(lastSyncTimePair);



        ApiListener apiListener = new ApiListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                // With no listener, the response is dropped before parsing, so nothing is logged
                // or sent through sendLog.
                if (listener == null) {
                    return;
                }
                // new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
                String apiResponseStr = new String(apiResponse.data);
                Gson gson = new Gson();
                MessageCount response = null;
                try {
                    // Gson returns null for an empty body instead of throwing. For example, a 200
                    // with an empty body leaves response null and ends in onFailure(200, ...).
                    response = gson.fromJson(apiResponseStr, new com.google.gson.reflect.TypeToken<MessageCount>(){}.getType());
                } catch (Exception e) {
                    Log.w(TAG, apiResponseStr, e);
                    ApiManager.sendLog(apiResponse, e);

                    // Only a body containing "<html>" takes this early exit with code 9999.
                    // Malformed non-HTML JSON falls through with a null model, so the listener
                    // gets the real HTTP status in onFailure.
                    if (apiResponseStr.contains("<html>")) {
                        listener.onFailure(9999, 0, new NetworkError(), null);
                        return;
                    }
                }

                // 304 counts as success just like 200, but only when a model was parsed. A 200
                // whose JSON maps to nothing still fails.
                if (((apiResponse.statusCode == 200) || (apiResponse.statusCode == 304)) && response != null) {
                    listener.onSuccess(apiResponse.statusCode, 0, apiResponse.data, response);
                } else {
                    // No model is passed on failure, even when one was parsed from a non-200 body.
                    listener.onFailure(apiResponse.statusCode, 0, new NetworkError(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a non-null error reaches handleGlobalErrorResponse. The debug line goes out
                // before it.
                if (error != null) {
                    LogManager.debug("Poi API Testing Result >>> " + error);
                    handleGlobalErrorResponse(listener, error);
                }
            }
        };

        // The base URL comes from the same regionId value that is sent as a query pair.
        requestApi(false, NotificationManagerApiMethod.NotificationUnreadCount,
                CountryUrlMapping.mapping(param.get("regionId")), pairs, null, 0, apiListener, tag, false);

    }


    public void getQRDecode(Context context, String param, String restId, IResponseHandler<DeepLinkModel> listener) {
        boolean isHost = false;
        String deepPath = null;
        try {

            // optString returns an empty string when "data" is absent, and invalid JSON in param
            // throws here. Both end with isHost false unless the empty link's host is accepted by
            // UrlUtils.isHost.
            String link = new JSONObject(param).optString("data");
            Uri uri = Uri.parse(link);
            // When UrlUtils.isHost accepts the link's host, its path picks the base URL through
            // mappingByShortenUrl; otherwise restId picks it through mapping.
            isHost = UrlUtils.isHost(uri.getHost());
            if (isHost) {
                deepPath  = uri.getPath();
            }

        }catch (Exception e){
            // The failure is only logged, and the request is still sent, using the restId mapping.
            Log.e("error");
        }
        ApiListener apiListener = new ApiListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (listener == null) {
                    return;
                }
                // The body is decoded before any status check, so error-status bodies in
                // onResponse are parsed too.
                String apiResponseStr = new String(apiResponse.data);
                Gson gson = new Gson();
                DeepLinkModel response = null;
                try {

                    // A body that is not a JSON object throws here and goes to the catch. It fails
                    // with 9999 if it contains "<html>", otherwise with its status and a null
                    // model.
                    JSONObject json = new JSONObject(apiResponseStr);
                    DeepLinkExtraDataModel extraDataModel = null;
                    // The object is replaced by its model's string form, so the later
                    // DeepLinkModel parse sees a string in that field. The typed model is attached
                    // afterwards through setExtraDataModel. Any exception here skips the parse and
                    // ends in onFailure with a null model unless the body
                    // is HTML.
                    if (json.opt("extraData") instanceof JSONObject) {
                        String extraData = ((JSONObject) json.get("extraData")).toString();
                        extraDataModel = gson.fromJson(extraData, DeepLinkExtraDataModel.class);
                        json.put("extraData", extraDataModel.toString());
                        apiResponseStr = json.toString();
                    }
                    // This second parse uses apiResponseStr, which holds the rewritten JSON only
                    // when extraData was an object. Otherwise it is the original body.
                    response = gson.fromJson(apiResponseStr, DeepLinkModel.class);
                    // setExtraDataModel runs only when the extraData branch produced a model, so a
                    // DeepLinkModel parsed from a body without an object extraData keeps whatever
                    // Gson set.
                    if (response != null && extraDataModel != null) {
                        response.setExtraDataModel(extraDataModel);
                    }

                } catch (Exception e) {
                    Log.w(TAG, apiResponseStr, e);
                    ApiManager.sendLog(apiResponse, e);

                    // The HTML check looks at apiResponseStr. If the rewrite already happened,
                    // that is the rewritten JSON, not the raw body.
                    if (apiResponseStr.contains("<html>")) {
                        listener.onFailure(9999, 0, new NetworkError(), null);
                        return;
                    }
                }

                if (((apiResponse.statusCode == 200) || (apiResponse.statusCode == 304)) && response != null) {
                    listener.onSuccess(apiResponse.statusCode, 0, apiResponse.data, response);
                } else {
                    // Unlike the unread-count call, the parsed model goes to onFailure as well, so
                    // a non-200 reply with a valid body still gives the listener its fields.
                    listener.onFailure(apiResponse.statusCode, 0, new NetworkError(), response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged before the null check, so a null error is logged as "null".
                LogManager.debug("getDeepLink API Testing Result >>> " + error);
                if (error != null) {
                    // When error.networkResponse is set, its own statusCode and body are passed on.
                    // The body is parsed as DeepLinkModel so the listener can read server-sent
                    // fields; a parse failure leaves the model null but still calls onFailure.
                    if (error.networkResponse != null) {
                        int stateCode = error.networkResponse.statusCode;
                        String errorMessage =
                                new String(error.networkResponse.data);
                        DeepLinkModel response = null;
                        Gson gson = new Gson();
                        try {
                            response =
                                    gson.fromJson(errorMessage, new com.google.gson.reflect.TypeToken<DeepLinkModel>() {
                                    }.getType());
                        } catch (Exception e) {
                            Log.w(TAG, errorMessage, e);
                        }
                        // The original VolleyError is passed, not a new NetworkError, together
                        // with the server's status code. For example, a 404 with a JSON body gives
                        // onFailure(404, 0, error, model).
                        listener.onFailure(stateCode, 0, error, response);
                    } else {
                        // Errors without a network response, such as timeouts or no connection,
                        // get the shared handling.
                        handleGlobalErrorResponse(listener, error);
                    }
                } else {
                    handleGlobalErrorResponse(listener, error);
                }
            }
        };
        // Sent as a POST with param as the body and no query pairs or tag. isHost and deepPath
        // were fixed before the listener was built.
        requestApi(false, NotificationManagerApiMethod.GetQRDecode, isHost?CountryUrlMapping.mappingByShortenUrl(deepPath):CountryUrlMapping.mapping(restId), null, null,  null, param, Request.Method.POST, apiListener, null, false);

    }


    /**
     * The host test is made on restId, not on param. If restId is an accepted host, param picks
     * the base URL through mappingByShortenUrl. Otherwise restId picks it through mappingByHost.
     * param is also formatted into the GetDeepLink path, so it should start with "/". For example,
     * "/en/item" gives "/api/v3/seo/decode/en/item".
     */
    public void getDeepLink(Context context, String param, String restId, IResponseHandler<DeepLinkModel> listener) {
        boolean isHost = UrlUtils.isHost(restId);

        // Hashtable rejects null values, so a null param throws NullPointerException here, before
        // the listener or the request is created.
        Map<String, String> params = new Hashtable<>();
        params.put("deepPath", param);


        ApiListener apiListener = new ApiListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (listener == null) {
                    return;
                }
                String apiResponseStr = new String(apiResponse.data);
                Gson gson = new Gson();
                DeepLinkModel response = null;
                try {

                    // Parsing into a JSONObject first lets the nested extraData object be reshaped
                    // before Gson maps the whole body.
                    JSONObject json = new JSONObject(apiResponseStr);
                    DeepLinkExtraDataModel extraDataModel = null;
                    // opt returns null when extraData is absent, so the instanceof test is false
                    // and the body is parsed unchanged. A string or array extraData is also left
                    // as it is.
                    if (json.opt("extraData") instanceof JSONObject) {
                        String extraData = ((JSONObject) json.get("extraData")).toString();
                        extraDataModel = gson.fromJson(extraData, DeepLinkExtraDataModel.class);
                        json.put("extraData", extraDataModel.toString());
                        apiResponseStr = json.toString();
                    }
                    // Gson reads the rewritten extraData as a plain string field. The typed model
                    // is attached in the next step.
                    response = gson.fromJson(apiResponseStr, DeepLinkModel.class);
                    if (response != null && extraDataModel != null) {
                        response.setExtraDataModel(extraDataModel);
                    }

                } catch (Exception e) {
                    Log.w(TAG, apiResponseStr, e);
                    ApiManager.sendLog(apiResponse, e);

                    if (apiResponseStr.contains("<html>")) {
                        listener.onFailure(9999, 0, new NetworkError(), null);
                        return;
                    }
                }

                // 304 is accepted with the same non-null model rule as 200.
                if (((apiResponse.statusCode == 200) || (apiResponse.statusCode == 304)) && response != null) {
                    listener.onSuccess(apiResponse.statusCode, 0, apiResponse.data, response);
                } else {
                    // The possibly non-null model goes with the failure so the caller can inspect
                    // a non-success reply.
                    listener.onFailure(apiResponse.statusCode, 0, new NetworkError(), response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.debug("getDeepLink API Testing Result >>> " + error);
                if (error != null) {
                    // As in getQRDecode, a networkResponse body is parsed as DeepLinkModel, and a
                    // parse failure only logs, leaving the model null.
                    if (error.networkResponse != null) {
                        int stateCode = error.networkResponse.statusCode;
                        String errorMessage =
                                new String(error.networkResponse.data);
                        DeepLinkModel response = null;
                        Gson gson = new Gson();
                        try {
                            response =
                                    gson.fromJson(errorMessage, new com.google.gson.reflect.TypeToken<DeepLinkModel>() {
                                    }.getType());
                        } catch (Exception e) {
                            Log.w(TAG, errorMessage, e);
                        }
                        // The status code comes from the network response, not from the 9999
                        // convention used for HTML bodies.
                        listener.onFailure(stateCode, 0, error, response);
                    } else {
                        handleGlobalErrorResponse(listener, error);
                    }
                } else {
                    handleGlobalErrorResponse(listener, error);
                }
            }
        };
        // GET with the params map as the only request data. It feeds the "%s" in GetDeepLink's
        // path, and no query pairs or body are sent.
        requestApi(false, NotificationManagerApiMethod.GetDeepLink, isHost?CountryUrlMapping.mappingByShortenUrl(param):CountryUrlMapping.mappingByHost(restId), null, params, null, null, Request.Method.GET, apiListener, null, false);

    }


    public static Map<String, String> uriToShortenUrlQueries(Uri uri) {
        Map<String, String> result = new HashMap<String, String>();

        if (uri != null){
            String path = uri.getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }

            Set<String> names = uri.getQueryParameterNames();

            // "code" is stored before the loop, so a query parameter named "code" replaces the
            // value taken from the path.
            result.put("code", path);

            for (String name: names) {
                result.put(name, uri.getQueryParameter(name));
            }
        }

        return result;
    }
    /**
     * Sends a GET to GetShortenDeepLinkQuery, whose path is fixed. param only picks the base URL
     * through mappingByShortenUrl, and queryMap supplies all query pairs, for example the output
     * of uriToShortenUrlQueries. The method returns right away, and the request is built and sent
     * later on the main thread.
     */
    public void getShortenDeepLink(Context context, String param, Map<String, String> queryMap, String restId, IResponseHandler<DeepLinkModel> listener) {

        // The pairs are copied from queryMap on the calling thread, in its iteration order, so
        // later changes to the map do not reach the request. A null map sends no query pairs.
        ArrayList<Pair<String, String>> keyValList = new ArrayList<>();
        if (queryMap != null) {
            for (String k: queryMap.keySet()) {

                keyValList.add(new Pair<>(k, queryMap.get(k)));
            }
        }
        // post always queues the Runnable on the main looper, even when called from the main
        // thread, so the request never starts within this call.
        Handler handler =new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // The accept-language value is read from the application's string resources and
                // set right before this request is built.
                ApiManager.setAcceptLanguage(NorviTixApplication.getInstance().getString(R.string.accept_language));

                ApiListener apiListener = new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse apiResponse) {
                        if (listener == null) {
                            return;
                        }
                        String apiResponseStr = new String(apiResponse.data);
                        Gson gson = new Gson();
                        DeepLinkModel response = null;
                        try {

                            JSONObject json = new JSONObject(apiResponseStr);
                            DeepLinkExtraDataModel extraDataModel = null;
                            // This inner try keeps a failed extraData rewrite from aborting the
                            // parse. A missing "extraData" or "requestTypeId" key makes json.get
                            // throw, which is logged here, and the original body is then parsed
                            // unchanged, since apiResponseStr is reassigned only after a
                            // successful rewrite.
                            try {

                                // json.get throws instead of returning null for a missing key, so
                                // a body without extraData takes the inner catch.
                                if (json.get("extraData") != null && json.get("extraData") instanceof JSONObject) {
                                    String extraData = ((JSONObject) json.get("extraData")).toString();

                                    // request type 108 carries a plain key/number map instead of an extra data model
                                    if (json.get("requestTypeId").toString().equals("108")){
                                        // For type 108, values must be integers, and any other
                                        // value throws into the inner catch. The map is stored as
                                        // its toString form, so {"a":1} becomes the string
                                        // "{a=1}", and no typed model is attached.
                                        Type typeToken=new TypeToken<Map<String, Integer>>() {}.getType();
                                        Map<String, Integer> jsonObject = new Gson().fromJson( extraData, typeToken);
                                        json.put("extraData", jsonObject.toString());
                                    }else {
                                        // Every other request type is mapped to
                                        // DeepLinkExtraDataModel, as in getDeepLink.
                                        extraDataModel = gson.fromJson(extraData, DeepLinkExtraDataModel.class);
                                        json.put("extraData", extraDataModel.toString());
                                    }
                                    // The body is replaced only after the put succeeded, so a
                                    // partial rewrite is never parsed.
                                    apiResponseStr = json.toString();
                                }
                            }catch (Exception e) {
                                Log.w(TAG, e);

                            }
                            // A body that is not valid JSON fails here or at the JSONObject
                            // constructor, and goes to the outer catch with its HTML check.
                            response = gson.fromJson(apiResponseStr, DeepLinkModel.class);
                            if (response != null && extraDataModel != null) {
                                response.setExtraDataModel(extraDataModel);
                            }

                        } catch (Exception e) {
                            Log.w(TAG, apiResponseStr, e);
                            ApiManager.sendLog(apiResponse, e);

                            if (apiResponseStr.contains("<html>")) {
                                listener.onFailure(9999, 0, new NetworkError(), null);
                                return;
                            }
                        }

                        // Success needs a parsed model, whether or not extraData could be
                        // rewritten.
                        if (((apiResponse.statusCode == 200) || (apiResponse.statusCode == 304)) && response != null) {
                            listener.onSuccess(apiResponse.statusCode, 0, apiResponse.data, response);
                        } else {
                            listener.onFailure(apiResponse.statusCode, 0, new NetworkError(), response);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogManager.debug("getDeepLink API Testing Result >>> " + error);
                        if (error != null) {
                            // A server error body is parsed so the listener receives any
                            // DeepLinkModel fields it holds.
                            if (error.networkResponse != null) {
                                int stateCode = error.networkResponse.statusCode;
                                String errorMessage =
                                        new String(error.networkResponse.data);
                                DeepLinkModel response = null;
                                Gson gson = new Gson();
                                try {
                                    response =
                                            gson.fromJson(errorMessage, new com.google.gson.reflect.TypeToken<DeepLinkModel>() {
                                            }.getType());
                                } catch (Exception e) {
                                    Log.w(TAG, errorMessage, e);
                                }
                                listener.onFailure(stateCode, 0, error, response);
                            } else {
                                handleGlobalErrorResponse(listener, error);
                            }
                        } else {
                            handleGlobalErrorResponse(listener, error);
                        }
                    }
                };

                // GET with keyValList as query pairs and no tag. This is the only call here whose
                // method constant uses the OR_DOMAIN endpoint type.
                requestApi(false, NotificationManagerApiMethod.GetShortenDeepLinkQuery, CountryUrlMapping.mappingByShortenUrl(param), null, null,  keyValList, null, Request.Method.GET, apiListener, null, false);

            }
        });


    }


    /**
     * Every entry of map becomes a query pair in the map's iteration order, and a null map throws
     * NullPointerException. countryId picks the base URL through the int overload of
     * CountryUrlMapping.mapping.
     */
    public void getGuestPushNotificationStatus(int countryId, Map<String, String> map,
                                               IResponseHandler<StatusModel> listener, Object tag) {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();

        for (String key : map.keySet()) {
            Pair<String, String> regionIdPair = new Pair<>(key, map.get(key));
            pairs.add(regionIdPair);

        }
        ApiListener apiListener = new ApiListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (listener == null) {
                    return;
                }
                String apiResponseStr = new String(apiResponse.data);
                Gson gson = new Gson();
                StatusModel response = null;
                try {
                    // The TypeToken yields the StatusModel type, so this call gives the same
                    // result as passing StatusModel.class.
                    Type type = new com.google.gson.reflect.TypeToken<StatusModel>(){}.getType();
                    response = gson.fromJson(apiResponseStr, type);
                } catch (Exception e) {
                    Log.w(TAG, apiResponseStr, e);
                    ApiManager.sendLog(apiResponse, e);

                    if (apiResponseStr.contains("<html>")) {
                        listener.onFailure(9999, 0, new NetworkError(), null);
                        return;
                    }
                }

                // A 200 or 304 whose body parses to nothing still fails.
                if (((apiResponse.statusCode == 200) || (apiResponse.statusCode == 304)) && response != null) {
                    listener.onSuccess(apiResponse.statusCode, 0, apiResponse.data, response);
                } else {
                    // Unlike the deep-link calls, no model is passed on failure.
                    listener.onFailure(apiResponse.statusCode, 0, new NetworkError(), null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    LogManager.debug("Poi API Testing Result >>> " + error);
                    handleGlobalErrorResponse(listener, error);
                }
            }
        };

        requestApi(false, NotificationManagerApiMethod.getGuestPushNotificationStatus,
                CountryUrlMapping.mapping(countryId), pairs, null, 0, apiListener, tag, false);

    }


    /**
     * No parsing is done. The raw body string is handed to the listener on both success and
     * failure, so any body, including an empty one, counts as success when the status is 200 or
     * 304.
     */
    public void changeGuestPushNotificationStatus(int countryId, String jsonParams,
                                                  final IResponseHandler<String> listener, Object tag) {
        ApiListener apiListener = new ApiListener() {
            @Override
            public void onResponse(ApiResponse apiResponse) {
                if (listener == null) {
                    return;
                }

                String apiResponseStr = new String(apiResponse.data);
                // Success depends on the status alone, with no model check.
                if (((apiResponse.statusCode == 200) || (apiResponse.statusCode == 304))) {
                    listener.onSuccess(apiResponse.statusCode, 0, apiResponse.data, apiResponseStr);
                } else {
                    listener.onFailure(apiResponse.statusCode, 0, new NetworkError(), apiResponseStr);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    LogManager.debug("Poi API Testing Result >>> " + error);
                    handleGlobalErrorResponse(listener, error);
                }
            }
        };


        // jsonParams is sent as the PUT body with no query pairs, and tag is passed through to
        // requestApi.
        requestApi(false, NotificationManagerApiMethod.updateGuestPushNotificationStatus,
                CountryUrlMapping.mapping(countryId), null, jsonParams, Request.Method.PUT, apiListener, tag, false);

    }



    /**
     * Every constant here needs an auth token, allows retry and uses the same timeout, ApiConstants.HTTP_TIMEOUT.
     * Constants without a placeholder ignore the map passed to getPath(Map).
     */
    public enum NotificationManagerApiMethod implements ApiConstants.ApiMethod {
        /**
         * Used by getNotificationUnreadCount. regionId and lastSyncTime travel as query pairs, not
         * in the path.
         */
        NotificationUnreadCount {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> orderedParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/inbox/unread/count";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Fixed path for the public inbox list. getPath(Map) returns it without reading the map.
         */
        PublicMessages {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> orderedParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/inbox/public";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Fixed path for the private inbox list, built the same way as PublicMessages.
         */
        PrivateMessages {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> orderedParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/inbox/private";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Fixed path for a single inbox message. No message id is formatted into it here.
         */
        NotificationDetail {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> orderedParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/inbox/message";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * getPath(Map) puts the "deepPath" entry straight after "decode", so the value should
         * start with "/". If the key is absent, String.format prints "null", giving
         * "/api/v3/seo/decodenull". A null map throws NullPointerException.
         */
        GetDeepLink {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return String.format(getPath(), params.get("deepPath"));
            }

            @Override
            public String getPath() {
                return "/api/v3/seo/decode%s";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Same "%s" placement as GetDeepLink, but under shortenurl. For example, deepPath "/AbC"
         * gives "/api/v3/shortenurl/decode/AbC".
         */
        GetShortenDeepLink {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return String.format(getPath(), params.get("deepPath"));
            }

            @Override
            public String getPath() {
                return "/api/v3/shortenurl/decode%s";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * The only constant with EndpointTypeEnum.OR_DOMAIN, and it keeps a fixed path.
         * getShortenDeepLink sends the short code and other values as query pairs.
         */
        GetShortenDeepLinkQuery {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_DOMAIN;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/shortenurl/decode";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Used by getQRDecode. The path is fixed, and the link travels in the POST body.
         */
        GetQRDecode {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> orderedParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/qr/decode";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * The "photoId" entry fills the path. For example, "42" gives
         * "/api/v3/media/photo/42/comment", and a missing key gives
         * "/api/v3/media/photo/null/comment".
         */
        PostPhotoComment {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return (String.format(getPath(), params.get("photoId")));
            }

            @Override
            public String getPath() {
                return "/api/v3/media/photo/%s/comment";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }

        },
        /**
         * Same photoId formatting as PostPhotoComment, ending in "comments" instead of "comment".
         */
        GetPhotoComments {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return (String.format(getPath(), params.get("photoId")));
            }

            @Override
            public String getPath() {
                return "/api/v3/media/photo/%s/comments";
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }

        },
        /**
         * Fixed path for saving a user preference. getPath(Map) ignores its map.
         */
        openPushNotification{
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return getPath();
            }
            @Override
            public String getPath() {
                return "/api/v3/user/userpref/save";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }

        },
        /**
         * Used by getGuestPushNotificationStatus. All caller map entries are sent as query pairs.
         */
        getGuestPushNotificationStatus{

            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return  getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/User/UserDevice/GetStatus";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Used by changeGuestPushNotificationStatus. The status change travels as the PUT body,
         * not in the path.
         */
        updateGuestPushNotificationStatus{

            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> params) {
                return  getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/User/UserDevice/UpdateStatus";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        },
        /**
         * Fixed path for the inbox order list. No paging or filter values are formatted into it.
         */
        getInboxOrders {
            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
            }

            @Override
            public String getPath(Map<String, String> orderedParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return "/api/v3/inbox/orders";
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public int getTimeOut() {
                return ApiConstants.HTTP_TIMEOUT;
            }
        };
    }
}
