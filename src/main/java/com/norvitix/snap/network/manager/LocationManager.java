/*
 * Looks up places by keyword, addresses by coordinates, and the caller's region through three
 * location endpoints, none of which needs an auth token. A lazily created shared instance issues
 * each call through the inherited requestApi, routed with CountryUrlMapping.mapping(0), which
 * resolves to HK; where a region id is given, it travels as a request parameter instead. Each call
 * wraps its handler in an ApiListener that parses the body with Gson and reports onSuccess or
 * onFailure. Volley errors are passed to handleGlobalErrorResponse.
 */
package com.norvitix.snap.network.manager;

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
import com.norvitix.snap.network.models.AddressSearchByLocationModel;
import com.norvitix.snap.network.models.PlaceSearchByKeywordsModel;
import com.norvitix.snap.network.models.RegionModel;
import com.sotwtm.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManager extends NorviTixLegacyApiManager {

    private static final Object syncLock = new Object();
    private static final String TAG = "LocationManager";

    /**
     * volatile so the unlocked read in getInstance sees the instance only after its construction
     * completes.
     */
    private static volatile LocationManager instance;

    private LocationManager() {

    }

    /**
     * Double-checked locking: the outer check avoids taking syncLock once the instance exists, and
     * the inner check keeps two racing threads from building two instances.
     */
    public static LocationManager getInstance() {
        if (LocationManager.instance == null) {
            synchronized (LocationManager.syncLock) {
                if (LocationManager.instance == null) {
                    LocationManager.instance = new LocationManager();
                }

            }
        }
        return LocationManager.instance;
    }

    /**
     * Defaults for all constants: ApiConstants.HTTP_TIMEOUT as the timeout, OR_V3 endpoint type,
     * retry allowed, no auth token, and an unparameterized path unless a constant overrides it.
     */
    public enum LocationApiMethod implements ApiConstants.ApiMethod {

        /**
         * Like the next two constants, it repeats the enum defaults for retry and an
         * unparameterized path and adds only its own path.
         */
        getPlaceDetail {

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public String getPath() {
                return "/api/v3/location/place";
            }
        },
        getPlaceByKeywords {

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public String getPath() {
                return "/api/v3/location/place/search";
            }
        },
        getAddressByLocation {

            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean hasParameterizedPath() {
                return false;
            }

            @Override
            public String getPath() {
                return "/api/v3/location/address";
            }
        },
        /**
         * The only constant that reports a parameterized path; its getPath(parameters) reads the
         * regionId entry, so the map passed to it must not be null.
         */
        getLocation {
            @Override
            public boolean shouldRetry() {
                return true;
            }

            @Override
            public boolean hasParameterizedPath() {
                return true;
            }

            @Override
            public String getPath() {
                return "/api/v3/location/region";
            }

            @Override
            public String getPath(final Map<String, String> parameters) {
                return String.format(getPath(), parameters.get("regionId"));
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
            return false;
        }

        @Override
        public boolean shouldRetry() {
            return true;
        }
    }

    /**
     * keywords, sessionToken and regionID are sent as the address, sessiontoken and regionId
     * parameters, with regionID 300 sent as "300". The routing region stays HK whatever regionID
     * is, because requestApi receives CountryUrlMapping.mapping(0).
     */
    public void getPlaceByKeywords(final int regionID, final String keywords, final String sessionToken,
                                   final IResponseHandler<PlaceSearchByKeywordsModel> handler) {
        final IResponseHandler<PlaceSearchByKeywordsModel> listener = handler;

        // All three pairs are added unconditionally, so a null keywords or sessionToken is kept as
        // a null value rather than dropped, unlike sendContactContent, which filters out empty
        // values.
        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("address", keywords));
        params.add(new Pair<>("sessiontoken", sessionToken));
        params.add(new Pair<>("regionId", String.valueOf(regionID)));

        final ApiListener apiListener = new ApiListener() {

            @Override
            public void onResponse(final ApiResponse response) {
                // With no handler, the response is dropped after the request completes.
                if (listener == null) {
                    return;
                }
                final String jsonData = new String(response.data);
                final Gson gson = new Gson();
                PlaceSearchByKeywordsModel model = null;
                try {
                    model = gson.fromJson(jsonData, PlaceSearchByKeywordsModel.class);
                } catch (final Exception e) {
                    Log.w(TAG, jsonData, e);
                    ApiManager.sendLog(response, e);

                    // Any parse failure, HTML body or not, is reported through onFailure.
                    listener.onFailure(9999, 0, new NetworkError(), null);
                    return;
                }

                // A 200 counts as success even if Gson returns null for an empty body; a 304 needs
                // a parsed model, so a 304 with an empty body reaches onFailure with 304. Any
                // other status fails with its own code.
                if (response.statusCode == 200 ||
                        (response.statusCode == 304 && model != null)) {
                    listener.onSuccess(response.statusCode, 0, response.data, model);
                } else {

                    listener.onFailure(response.statusCode, 0,
                            new NetworkError(),
                            null);

                }

            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                // Unlike ContactUsManager, the error is forwarded without a null check.
                LogManager.debug("getLocation API Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        };

        requestApi(false,
                LocationApiMethod.getPlaceByKeywords,
                CountryUrlMapping.mapping(0),
                null,
                null,
                params,
                null,
                0,
                apiListener,
                null,
                false,
                false);
    }

    /**
     * LocLatLong is sent unchanged as the geo parameter, and regionID as a decimal string under
     * regionId; as with keyword search, routing uses mapping(0) and so HK.
     */
    public void getAddressByLocation(int regionID, final String LocLatLong, final IResponseHandler<AddressSearchByLocationModel> handler) {
        final IResponseHandler<AddressSearchByLocationModel> listener = handler;

        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("geo", LocLatLong));
        params.add(new Pair<String, String>("regionId", String.valueOf(regionID)));

        final ApiListener apiListener = new ApiListener() {

            @Override
            public void onResponse(final ApiResponse response) {
                if (listener == null) {
                    return;
                }
                final String jsonData = new String(response.data);
                final Gson gson = new Gson();
                AddressSearchByLocationModel model = null;
                try {
                    model = gson.fromJson(jsonData, AddressSearchByLocationModel.class);
                } catch (final Exception e) {
                    Log.w(TAG, jsonData, e);
                    ApiManager.sendLog(response, e);

                    // A body Gson cannot parse reports code 9999 regardless of its HTTP status, so
                    // the handler sees 9999, not 500, for an unparseable 500 response.
                    listener.onFailure(9999, 0, new NetworkError(), null);
                    return;
                }

                if (response.statusCode == 200 ||
                        (response.statusCode == 304 && model != null)) {
                    listener.onSuccess(response.statusCode, 0, response.data, model);
                } else {

                    listener.onFailure(response.statusCode, 0,
                            new NetworkError(),
                            null);

                }

            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                LogManager.debug("getLocation API Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        };

        requestApi(false,
                LocationApiMethod.getAddressByLocation,
                CountryUrlMapping.mapping(0),
                null,
                null,
                params,
                null,
                0,
                apiListener,
                null,
                false,
                false);
    }

    /**
     * Takes no region input: it sends no request parameters and passes an empty map as path
     * parameters, in which regionId is absent.
     */
    public void getLocation(final IResponseHandler<RegionModel> handler) {
        final IResponseHandler<RegionModel> listener = handler;

        final Map<String, String> parameters = new HashMap<>();

        final ApiListener apiListener = new ApiListener() {

            @Override
            public void onResponse(final ApiResponse response) {
                if (listener == null) {
                    return;
                }
                final String jsonData = new String(response.data);
                final Gson gson = new Gson();
                RegionModel model = null;
                try {
                    // Parses the body into RegionModel; a failure reports 9999, and the 200 and
                    // 304 rules match the other two calls.
                    model = gson.fromJson(jsonData, RegionModel.class);
                } catch (final Exception e) {
                    Log.w(TAG, jsonData, e);
                    ApiManager.sendLog(response, e);

                    listener.onFailure(9999, 0, new NetworkError(), null);
                    return;
                }

                if (response.statusCode == 200 ||
                        (response.statusCode == 304 && model != null)) {
                    // On success the handler gets both the raw bytes and the parsed RegionModel.
                    listener.onSuccess(response.statusCode, 0, response.data, model);
                } else {

                    listener.onFailure(response.statusCode, 0,
                            new NetworkError(),
                            null);

                }

            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                LogManager.debug("getLocation API Result >>> " + error);
                handleGlobalErrorResponse(listener, error);
            }
        };

        // Passes the empty parameters map where the other two calls pass null, and null where they
        // pass their params list.
        requestApi(false,
                LocationApiMethod.getLocation,
                CountryUrlMapping.mapping(0),
                null,
                parameters,
                null,
                null,
                0,
                apiListener,
                null,
                false,
                false);
    }
}
