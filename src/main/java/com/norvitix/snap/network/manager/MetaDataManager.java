/*
 * Fetches the country groups and the phone area codes through the inherited requestApi path. Each
 * MetaDataApiMethod constant gives a fixed OR_V3 path with the default timeout, no auth token and
 * retry enabled. request hands one constant to requestApi, parses the raw answer bytes with Gson
 * into the caller's type and calls onSuccess or onFailure. Volley errors go to the base class's
 * handleGlobalErrorResponse.
 */
package com.norvitix.snap.network.manager;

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
import com.norvitix.snap.network.models.CountryModel;
import com.norvitix.snap.network.models.PhoneAreaModel;
import com.sotwtm.util.Log;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Singleton manager for the metadata lists the app needs before anything else: the country groups
 * (regions) and the phone area codes. Neither sends an auth token.
 */
public class MetaDataManager extends NorviTixLegacyApiManager {

    private static final String TAG = "MetaDataManager";
    /**
     * A dedicated lock object guards the lazy creation, rather than the class object.
     */
    private static final Object syncLock = new Object();
    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile MetaDataManager instance;

    private MetaDataManager() {
    }

    public static MetaDataManager getInstance() {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new MetaDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each constant overrides only getPath(); the shared settings below apply to both.
     */
    public enum MetaDataApiMethod implements ApiConstants.ApiMethod {
        RetrieveAllCountries {
            @Override
            public String getPath() {
                return "/api/v3/metadata/countries";
            }
        },
        RetrievePhoneAreaCode {
            @Override
            public String getPath() {
                return "/api/v3/metadata/phoneareacode";
            }
        };

        @Override
        public EndpointTypeEnum getEndpointType() {
            return EndpointTypeEnum.OR_V3;
        }

        /**
         * The parameters are ignored, matching hasParameterizedPath returning false.
         */
        @Override
        public String getPath(final Map<String, String> parameters) {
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
            return false;
        }

        @Override
        public boolean shouldRetry() {
            return true;
        }
    }

    /**
     * The country groups. useCache lets the answer come from the HTTP cache; false asks the server
     * again.
     */
    public void getAllCountries(final boolean useCache, final IResponseHandler<List<List<CountryModel>>> handler) {
        // noCache is the inverse of useCache. For example, getAllCountries(true, h) passes noCache
        // false.
        request(MetaDataApiMethod.RetrieveAllCountries, !useCache,
                new TypeToken<List<List<CountryModel>>>() {
                }.getType(), handler);
    }

    public void getPhoneAreaCode(final IResponseHandler<List<PhoneAreaModel>> handler) {
        // noCache is always false here, so the phone area codes can come from the cache.
        request(MetaDataApiMethod.RetrievePhoneAreaCode, false,
                new TypeToken<List<PhoneAreaModel>>() {
                }.getType(), handler);
    }

    /** GET of a list answer: 200 (or a parsed 304) reaches onSuccess, anything else onFailure. */
    private <T> void request(final MetaDataApiMethod method, final boolean noCache, final Type type,
                             final IResponseHandler<T> handler) {
        // Every metadata call passes region 0 to CountryUrlMapping, whatever region the user has.
        requestApi(noCache, method, CountryUrlMapping.mapping(0), null, null, 0,
                new ApiListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        // With no handler the answer is dropped without being parsed.
                        if (handler == null) {
                            return;
                        }
                        // new String(byte[]) decodes with the platform default charset.
                        final String json = new String(response.data);
                        T model = null;
                        try {
                            // A parse failure is logged and reported through sendLog, and model
                            // stays null.
                            model = new Gson().fromJson(json, type);
                        } catch (final Exception e) {
                            Log.w(TAG, json, e);
                            ApiManager.sendLog(response, e);
                        }
                        // A 304 succeeds only if its body parsed. A 200 succeeds even if parsing
                        // failed, in which case onSuccess gets a null model.
                        if (response.statusCode == 200 || (response.statusCode == 304 && model != null)) {
                            handler.onSuccess(response.statusCode, 0, response.data, model);
                        } else {
                            // Any other status gets a new NetworkError and a null model, whatever
                            // the body held.
                            handler.onFailure(response.statusCode, 0, new NetworkError(), null);
                        }
                    }

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        handleGlobalErrorResponse(handler, error);
                    }
                }, null, false);
    }
}
