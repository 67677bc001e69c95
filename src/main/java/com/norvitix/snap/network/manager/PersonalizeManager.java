/*
 * Registers the device's push token with the backend and defines the personalization endpoints.
 * sendDeviceToken builds a JSON description of the device from build properties and caller values,
 * then waits for the advertising id from AdIdManager. Only then does it post the JSON through the
 * inherited requestApi and turn the reply into a DeviceTokenModel for the caller's handler. The
 * PersonalizeApiMethod constants supply the path, endpoint type, timeout, auth and retry settings
 * that requestApi reads; SendDeviceToken is the only one sent from this class. Volley errors go
 * through the overridden handleGlobalErrorResponse, which reduces them to a status code.
 */
package com.norvitix.snap.network.manager;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.models.DeviceTokenModel;
import com.sotwtm.util.Log;

import java.util.ArrayList;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdIdManager;

public class PersonalizeManager extends NorviTixLegacyApiManager {

    private static final String TAG = "PersonalizeManager";

    /**
     * Lazily created shared instance; volatile so a thread that skips the synchronized block in
     * getInstance still sees a fully constructed object.
     */
    private static volatile PersonalizeManager instance;
    private static final Object syncLock = new Object();
    /**
     * Path shared by the two bookmark-list constants, which are otherwise identical apart from
     * their names.
     */
    private static final String PERSONALIZE_BOOKEDLIST_TYPE = "/api/v3/User/UserPref/MyBookmarksList";

    private PersonalizeManager() {}

    /**
     * Double-checked locking: the outer null test avoids locking once the instance exists, and the
     * inner test stops two racing first callers from each creating one.
     */
    public static PersonalizeManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new PersonalizeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The listener hears onSuccess only for status 200 with a parsed model, and every other reply
     * reaches onFailure. If building the device JSON fails, the exception is only logged and the
     * listener is never called. A null listener is accepted: replies and errors are then dropped.
     */
    public void sendDeviceToken(final Context context, final String deviceUniqueId,
            final String deviceToken, final ApiConstants.PUSH_TYPE gcm_or_fcm,
            final int regionId, final String applicationVersion,
            final IResponseHandler<DeviceTokenModel> listener) {
        try {
            JSONObject deviceInfo = new JSONObject();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String modelName = model;
            // The check is case-sensitive: manufacturer Acme with model X1 becomes Acme X1, while
            // model Acme X1 is kept unchanged.
            if (!model.startsWith(manufacturer)) {
                // Model has no prefix, add manufacturer name to its front
                modelName = manufacturer + " " + model;
            }

            deviceInfo.put("AppType", ApiConstants.APP_TYPE);
            deviceInfo.put("AppVersion", applicationVersion);
            deviceInfo.put("DeviceTypeId", 1);

            deviceInfo.put("OSVersion", Build.VERSION.RELEASE);
            deviceInfo.put("DeviceModelName", modelName);
            deviceInfo.put("DeviceToken", deviceToken);
            deviceInfo.put("RegionId", regionId);
            // The caller's deviceUniqueId is what travels under the MacAddress key.
            deviceInfo.put("MacAddress", deviceUniqueId);

            // The request is built and sent only inside this callback, so nothing goes out until
            // AdIdManager delivers a result; deviceInfo is effectively final so the lambda can
            // capture it.
            AdIdManager.getInstance().getAdId(context, adId -> {
                try {
                    // putOpt leaves the key out when adId is null, so the token is still posted
                    // without an ad id.
                    deviceInfo.putOpt("AdId", adId);
                } catch (JSONException e) {
                    Log.e("Error on put ADID", e);
                }

                String postData = deviceInfo.toString();

                // The region picks the base URL through CountryUrlMapping; no extra headers are
                // passed and the body is the JSON string.
                requestApi(false,
                        PersonalizeApiMethod.SendDeviceToken,
                        CountryUrlMapping.mapping(regionId),
                        null,
                        postData,
                        1,
                        new ApiListener() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                if (listener == null) {
                                    return;
                                }

                                // Decoded with the platform default charset before handing it to
                                // Gson.
                                String responseString = new String(response.data);
                                Gson gson = new Gson();
                                DeviceTokenModel model2 = null;
                                try {
                                    // Gson returns null for an empty body, which then fails the
                                    // model2 check below and is reported as a failure.
                                    model2 = gson.fromJson(responseString, DeviceTokenModel.class);
                                } catch (Exception e) {
                                    Log.w(TAG, responseString, e);
                                    ApiManager.sendLog(response, e);
                                    // An HTML body ends the handling here with code 9999 and no
                                    // model. Other parse failures fall through with model2 still
                                    // null, so the status check below reports them through
                                    // onFailure.
                                    if (responseString.contains("<html>")) {
                                        listener.onFailure(9999, 0, new NetworkError(), null);
                                        return;
                                    }
                                }

                                // Example: status 200 with a parsed body succeeds. Status 200 with
                                // an empty body, or status 500 with a parsed body, goes to
                                // onFailure carrying whatever model was parsed.
                                if (response.statusCode == 200 && model2 != null) {
                                    listener.onSuccess(response.statusCode, 0, response.data, model2);
                                } else {
                                    listener.onFailure(response.statusCode, 0, new NetworkError(), model2);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogManager.debug("sendDeviceToken API Testing Result >>> " + error);
                                handleGlobalErrorResponse(listener, error);
                            }

                        },
                        null,
                        false);
            });

        } catch (Exception e) {
            // Catches exceptions raised synchronously while assembling the JSON or starting the ad
            // id lookup; the listener is not told.
            Log.e("Error on create device info", e);
        }
    }

    @Override
    public void handleGlobalErrorResponse(IResponseHandler handler, VolleyError error) {
        if (handler == null) {
            return;
        }
        if (error.networkResponse != null) {
            handler.onFailure(error.networkResponse.statusCode, 0, error, null);
        } else {
            handler.onFailure(-1, 0, error, null);
        }
    }

    @Override
    public ArrayList<Pair<String, String>> getDefaultParameters(Context context) {
        return super.getDefaultParameters(context);
    }

    /**
     * Each constant describes one endpoint for requestApi. The enum-level methods at the bottom
     * are defaults that a constant's own override replaces, so every constant here needs an auth
     * token despite the false default.
     */
    public enum PersonalizeApiMethod implements ApiConstants.ApiMethod {
        RetrieveAllCuisines {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return String.format(getPath(), pathParams.get("regionId"));
            }

            @Override
            public String getPath() {
                return "/api/v3/metadata/region/%s/category/Cuisine/personalize";
            }

            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_V3;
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
        },
        RetrieveBookmarkedDistrict {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return PERSONALIZE_BOOKEDLIST_TYPE;
            }

            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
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
        },

        RetrieveBookmarkedCuisines {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return PERSONALIZE_BOOKEDLIST_TYPE;
            }

            @Override
            public EndpointTypeEnum getEndpointType() {
                return EndpointTypeEnum.OR_LEGACY;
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
        },
        UpdateBookmarks {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return null;
            }

            @Override
            public String getPath() {
                return "/api/v3/User/UserPref/UpdateMyBookmarks";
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
        },
        SendDeviceToken {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return null;
            }

            @Override
            public String getPath() {
                return "/api/v1/corpjob/user/userdevice/update";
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
        };

        @Override
        public EndpointTypeEnum getEndpointType() {
            return EndpointTypeEnum.OR_V3;
        }

        @Override
        public int getTimeOut() {
            return ApiConstants.HTTP_TIMEOUT;
        }

        @Override
        public boolean isNeedAuthToken() {
            return false;
        }
    }
}
