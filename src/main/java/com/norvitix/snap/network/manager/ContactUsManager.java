/*
 * Sends the contact-us form and fetches the list of contact message types, both through the
 * inherited requestApi. A single shared instance, created lazily under a lock, exposes the two
 * calls. The nested enum supplies each endpoint's path, auth requirement, retry flag, timeout and
 * endpoint type. Each call wraps the caller's IResponseHandler in an ApiListener that turns the
 * ApiResponse into onSuccess or onFailure, while Volley errors go to handleGlobalErrorResponse.
 * The target region comes from a region id string via CountryUrlMapping.mapping.
 */
package com.norvitix.snap.network.manager;

import android.util.Pair;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiManager;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;
import com.norvitix.snap.network.models.ContactusMetaData;
import com.sotwtm.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactUsManager extends NorviTixLegacyApiManager {

    private static final Object syncLock = new Object();
    private static final String TAG = "ContactUsManager";
    private static final String CONTACT_US_URL = "/api/v3/contact";
    private static final String CONTACT_METADATA_URL = "/api/v3/metadata/contact/message/type";

    /**
     * volatile so that the unlocked read in getInstance sees a fully constructed object published
     * by another thread.
     */
    private static volatile ContactUsManager instance;

    private ContactUsManager() {

    }

    /**
     * The first null check skips the lock once the instance exists; the second, under syncLock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static ContactUsManager getInstance() {
        if (ContactUsManager.instance == null) {
            synchronized (ContactUsManager.syncLock) {
                if (ContactUsManager.instance == null) {
                    ContactUsManager.instance = new ContactUsManager();
                }
            }
        }
        return ContactUsManager.instance;
    }

    /**
     * Both constants need an auth token, use a fixed path that ignores any parameters, and allow
     * retries; the enum-level methods give them HTTP_TIMEOUT and the OR_V3 endpoint type.
     */
    public enum ContactUsApiMethod implements ApiConstants.ApiMethod {

        ContactUs {
            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public String getPath() {
                return CONTACT_US_URL;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public String getPath(final Map<String, String> parameters) {
                return getPath();
            }
        },
        ContactMetaData {
            @Override
            public boolean isNeedAuthToken() {
                return true;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public String getPath() {
                return CONTACT_METADATA_URL;
            }

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public String getPath(final Map<String, String> parameters) {
                return getPath();
            }
        };

        @Override
        public int getTimeOut() {
            return ApiConstants.HTTP_TIMEOUT;
        }

        @Override
        public EndpointTypeEnum getEndpointType() {
            return EndpointTypeEnum.OR_V3;
        }

        @Override
        public String getPath(final Map<String, String> parameters) {
            return getPath();
        }

        @Override
        public boolean hasParameterizedPath() {
            return false;
        }

        @Override
        public boolean isNeedAuthToken() {
            return true;
        }
    }

    /**
     * regionId is an id string such as "712", which CountryUrlMapping.mapping turns into TW; null
     * or non-numeric ids fall back to HK. With a null handler the request is still sent, but its
     * response is ignored.
     */
    public void getContactMetaData(String regionId, IResponseHandler<List<ContactusMetaData>> handler) {
        final IResponseHandler<List<ContactusMetaData>> listener = handler;

        final ApiListener apiListener = new ApiListener() {

            @Override
            public void onResponse(final ApiResponse response) {
                if (listener == null) {
                    return;
                }
                // Decodes the body with the platform default charset before handing it to Gson.
                final String jsonData = new String(response.data);
                Type type = new TypeToken<List<ContactusMetaData>>() {
                }.getType();
                Gson gson = new Gson();
                List<ContactusMetaData> contactMetaData = null;
                try {
                    // A parse failure stops here and reports a failure. An HTML body uses
                    // code 9999, other bodies use the response status code.
                    contactMetaData = gson.fromJson(jsonData, type);
                } catch (final Exception e) {
                    Log.w(TAG, jsonData, e);
                    ApiManager.sendLog(response, e);

                    if (jsonData.contains("<html>")) {
                        listener.onFailure(9999, 0, new NetworkError(), null);
                        return;
                    }
                    listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                    return;
                }

                // A 200 succeeds even when Gson yields null, as it does for an empty body; a 304
                // succeeds only with a parsed list. A 304 with an empty body, for example, fails
                // with code 304.
                if (response.statusCode == 200 ||
                        (response.statusCode == 304 && contactMetaData != null)) {
                    listener.onSuccess(
                            response.statusCode,
                            0,
                            response.data, contactMetaData);

                } else {

                    listener.onFailure(response.statusCode, 0,
                            new NetworkError(),
                            null);

                }

            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                // A null error is dropped, so the handler receives neither callback.
                if (error != null) {
                    handleGlobalErrorResponse(listener, error);
                }
            }
        };
        requestApi(false,
                ContactUsApiMethod.ContactMetaData,
                CountryUrlMapping.mapping(regionId),
                null, null, null, null,
                0, apiListener, null, false);
    }

    /**
     * Every value in content must be non-null, since length() is called on each one while building
     * the post parameters.
     */
    public void sendContactContent(Map<String, String> content, IResponseHandler<String> handler) {
        final IResponseHandler<String> listener = handler;
        final List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();


        // Empty values are not sent: {name: "A", phone: ""} posts only name.
        for (String key : content.keySet()) {
            if (content.get(key).length() > 0) {
                postParams.add(new Pair(key, content.get(key)));
            }
        }

        final ApiListener apiListener = new ApiListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (error != null) {
                    handleGlobalErrorResponse(listener, error);
                }
            }

            @Override
            public void onResponse(final ApiResponse response) {
                if (listener == null) {
                    return;
                }
                final String jsonData = new String(response.data);
                // Only a 200 counts as success, and the handler gets the body as a string instead
                // of a parsed model; a 304 or any other status goes to onFailure.
                if (response.statusCode == 200) {
                    listener.onSuccess(
                            response.statusCode,
                            0,
                            response.data, jsonData);
                } else {
                    listener.onFailure(response.statusCode, 0,
                            new NetworkError(),
                            null);
                }
            }
        };
        // The region comes from the content map's "regionId" entry, which is also posted when
        // non-empty; a missing or non-numeric entry routes to HK.
        requestApi(false,
                ContactUsApiMethod.ContactUs,
                CountryUrlMapping.mapping(content.get("regionId")),
                postParams, null, 1,
                apiListener, null, false);
    }
}
