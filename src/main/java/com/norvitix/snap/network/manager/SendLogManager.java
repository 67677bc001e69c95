/*
 * Posts diagnostic key-value data to the log endpoint. sendLog copies the non-empty entries of a
 * map into request parameters and sends them through the inherited requestApi with the single
 * ContactUsApiMethod constant. That constant supplies the path, OR_V3 endpoint, shared timeout and
 * auth flag. The manager is a lazily created singleton, and the listener may be null.
 */
package com.norvitix.snap.network.manager;

import android.util.Pair;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.ApiListener;
import com.norvitix.snap.network.ApiResponse;
import com.norvitix.snap.network.EndpointTypeEnum;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.NorviTixLegacyApiManager;

import java.util.ArrayList;
import java.util.Map;

public class SendLogManager extends NorviTixLegacyApiManager {
    private static final String TAG = "SendLogManager";
    /**
     * volatile lets the double-checked getInstance hand out a fully built instance without locking
     * on every call.
     */
    private static volatile SendLogManager instance;
    private static final Object syncLock = new Object();

    private static final String SEND_LOG = "/api/v3/log/response";

    private SendLogManager() {}

    public static SendLogManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new SendLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Entries with empty values are dropped, e.g. {a=1, b=} sends only a=1, and parameter order
     * follows the map's iteration order. The base URL always comes from
     * CountryUrlMapping.mapping(0), not a caller region. Status 200 yields the body as a string;
     * any other status yields onFailure with a null model.
     */
    public void sendLog(Map<String, String> requestParams, final IResponseHandler<String> listener) {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        for (final String key : requestParams.keySet()) {
            if (requestParams.get(key).length() > 0) {
                params.add(new Pair<>(key, requestParams.get(key)));
            }
        }

        requestApi(false,
                ContactUsApiMethod.SendLog,
                CountryUrlMapping.mapping(0),
                params,
                null,
                1,
                new ApiListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // A null listener is allowed; the reply is then ignored.
                        if (listener == null) return;

                        String responseString = new String(response.data);
                        if (response.statusCode == 200) {
                            listener.onSuccess(response.statusCode, 0, response.data, responseString);
                        } else {
                            listener.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors reach handleGlobalErrorResponse only when both the error and the
                        // listener are non-null.
                        if (error != null && listener != null) {
                            handleGlobalErrorResponse(listener, error);
                        }
                    }
                },
                null,
                false);
    }

    /**
     * Single-constant enum; the defaults below give the same path, parameterization and auth
     * answers as the constant, so it needs an auth token either way.
     */
    public enum ContactUsApiMethod implements ApiConstants.ApiMethod {
        SendLog {
            @Override
            public String getPath(Map<String, String> pathParams) {
                return getPath();
            }

            @Override
            public String getPath() {
                return SEND_LOG;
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
        public String getPath(Map<String, String> pathParams) {
            return getPath();
        }

        @Override
        public int getTimeOut() {
            return ApiConstants.HTTP_TIMEOUT;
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
}
