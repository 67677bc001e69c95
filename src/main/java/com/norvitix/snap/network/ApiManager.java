package com.norvitix.snap.network;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.network.manager.HomeManager;
import com.norvitix.snap.network.manager.SendLogManager;
import com.sotwtm.util.Log;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the Volley managers: builds the url of an ApiMethod for a country, adds the default
 * parameters and headers, queues the request on one shared RequestQueue and hands the answer to an
 * ApiListener. It also keeps the session cookie and the inbox checksum the server hands out.
 */
public abstract class ApiManager {

    private static final String TAG = "ApiManager";
    private static final String CHECKSUM_HEADER = "X-OR-Checksum";
    private static final String SESSION_COOKIE_PREFIX = "sessionid=";

    /** Accept-Language sent with every request; set from R.string.accept_language at start. */
    public static String ACCEPT_LANGUAGE = "";

    private static RequestQueue requestQueue;
    private static String sessionId;
    private static String checkSum;

    public static void setAcceptLanguage(final String acceptLanguage) {
        ACCEPT_LANGUAGE = acceptLanguage;
    }

    /** Query parameters every request of this manager carries. */
    public abstract ArrayList<Pair<String, String>> getDefaultParameters(Context context);

    /** Last change to the merged headers of a request (auth token, user agent, ...). */
    public abstract Map<String, String> rewriteHeaders(HashMap<String, String> headers,
                                                       ApiConstants.ApiMethod method);

    /** Reports the HTTP status of a failed request, or -1 when there was no answer. */
    public void handleGlobalErrorResponse(final IResponseHandler handler, final VolleyError error) {
        if (handler == null) {
            return;
        }
        if (error != null && error.networkResponse != null) {
            handler.onFailure(error.networkResponse.statusCode, 0, error, null);
        } else {
            handler.onFailure(-1, 0, error, null);
        }
    }

    protected void requestApi(final boolean noCache, final ApiConstants.ApiMethod apiMethod,
                              final CountryEnum country, final List<? extends Pair> params,
                              final String jsonBody, final int method, final ApiListener listener,
                              final Object tag, final boolean flag) {
        requestApi(noCache, apiMethod, country, null, null, params, jsonBody, method, listener, tag,
                flag, false);
    }

    protected void requestApi(final boolean noCache, final ApiConstants.ApiMethod apiMethod,
                              final CountryEnum country, final List<? extends Pair> params,
                              final String jsonBody, final int method, final ApiListener listener,
                              final Object tag, final boolean flag, final boolean flag2) {
        requestApi(noCache, apiMethod, country, null, null, params, jsonBody, method, listener, tag,
                flag, flag2);
    }

    protected void requestApi(final boolean noCache, final ApiConstants.ApiMethod apiMethod,
                              final CountryEnum country, final Map<String, String> headers,
                              final Map<String, String> pathParams, final List<? extends Pair> params,
                              final String jsonBody, final int method, final ApiListener listener,
                              final Object tag, final boolean flag) {
        requestApi(noCache, apiMethod, country, headers, pathParams, params, jsonBody, method,
                listener, tag, flag, false);
    }

    /**
     * GET and DELETE send params and the default parameters in the query; POST and PUT send
     * jsonBody when there is one, else the same parameters form-encoded. noCache keeps Volley from
     * answering from its cache. The two trailing flags are false at every caller and change
     * nothing here.
     */
    protected void requestApi(final boolean noCache, final ApiConstants.ApiMethod apiMethod,
                              final CountryEnum country, final Map<String, String> headers,
                              final Map<String, String> pathParams, final List<? extends Pair> params,
                              final String jsonBody, final int method, final ApiListener listener,
                              final Object tag, final boolean flag, final boolean flag2) {
        final Context context = NorviTixApplication.getInstance();
        final List<Pair<String, String>> allParams = new ArrayList<>();
        if (params != null) {
            for (final Pair pair : params) {
                allParams.add(new Pair<>(pair.first == null ? null : String.valueOf(pair.first),
                        pair.second == null ? null : String.valueOf(pair.second)));
            }
        }
        allParams.addAll(getDefaultParameters(context));

        final String path = apiMethod.hasParameterizedPath() && pathParams != null
                ? apiMethod.getPath(pathParams) : apiMethod.getPath();
        String url = getEndpoint(apiMethod.getEndpointType(), country) + path;
        final String encodedParams = encodeParams(allParams);
        final boolean hasJson = jsonBody != null && !jsonBody.equals("");
        if ((method == Request.Method.GET || method == Request.Method.DELETE)
                && !encodedParams.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encodedParams;
        }
        final String body = hasJson ? jsonBody
                : (method == Request.Method.POST || method == Request.Method.PUT ? encodedParams : null);

        final Response.Listener<ApiResponse> onResponse = new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(final ApiResponse response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        final Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.w(TAG, "request failed: " + apiMethod + " " + error);
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        };
        final ApiManagerRequest request = new ApiManagerRequest(this, apiMethod, method, url,
                String.valueOf(url.hashCode()), body, onResponse, onError, headers, method, url,
                apiMethod, jsonBody);
        if (noCache || method != Request.Method.GET) {
            request.setShouldCache(false);
        }
        request.setTag(tag);
        getRequestQueue(context).add(request);
    }

    /** Cancels every queued request whose tag equals the given one. */
    public void cancelRequest(final Object tag) {
        if (tag != null && requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /** The checksum headers a GET to this url carries (the inbox checksum for the inbox url). */
    Map<String, String> getCheckSumHeaders(final String url) {
        final Map<String, String> headers = new HashMap<>();
        if (url != null && url.contains(HomeManager.HomePageApiMethod.RetrieveUserInbox.getPath())) {
            addCheckSum(headers);
        }
        return headers;
    }

    /**
     * Base url of an endpoint type for a country. The setting norvitix.serverUrl (system property)
     * points every type at one server; unset, the hosts of ApiConstants apply.
     */
    public static String getEndpoint(final EndpointTypeEnum type, final CountryEnum country) {
        final String serverUrl = ApiConstants.getServerUrl();
        if (serverUrl != null) {
            return serverUrl;
        }
        if (country == CountryEnum.ORGA) {
            return ApiConstants.ORGA_DOAMIN;
        }
        switch (type) {
            case OR_CDN:
                return ApiConstants.getNorviTixApiCdnEndpoint(country);
            case OR_V3:
            case OR_DOMAIN:
                return ApiConstants.getNorviTixHttpsApiEndpoint(country);
            case OS_LEGACY:
            case OS_V3:
            case OS_V2:
                return ApiConstants.getOpenSnapDomain();
            case OS_LEGACY_CDN:
                return ApiConstants.getOpenSnapCdnEndpoint();
            default:
                return ApiConstants.getNorviTixApiEndpoint(country);
        }
    }

    private static synchronized RequestQueue getRequestQueue(final Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(
                    new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new OkHttpStack(context)));
            requestQueue.start();
        }
        return requestQueue;
    }

    private static String encodeParams(final List<Pair<String, String>> params) {
        final StringBuilder builder = new StringBuilder();
        for (final Pair<String, String> pair : params) {
            if (pair.first == null || pair.second == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(Uri.encode(pair.first)).append('=').append(Uri.encode(pair.second));
        }
        return builder.toString();
    }

    /** Sends the session cookie the server set earlier, if any. */
    public static void addSessionCookie(final Map<String, String> headers) {
        if (sessionId != null) {
            headers.put("Cookie", SESSION_COOKIE_PREFIX + sessionId);
        }
    }

    /** Keeps the session id of a Set-Cookie answer header. */
    public static void checkSessionCookie(final Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        final String cookie = headers.get("Set-Cookie");
        if (cookie != null && cookie.startsWith(SESSION_COOKIE_PREFIX)) {
            sessionId = cookie.split(";")[0].substring(SESSION_COOKIE_PREFIX.length());
        }
    }

    public static void addCheckSum(final Map<String, String> headers) {
        if (checkSum != null) {
            headers.put(CHECKSUM_HEADER, checkSum);
        }
    }

    public static void checkCheckSum(final Map<String, String> headers) {
        if (headers != null && headers.get(CHECKSUM_HEADER) != null) {
            checkSum = headers.get(CHECKSUM_HEADER);
        }
    }

    /** Reports an answer that could not be parsed to the log endpoint. */
    public static void sendLog(final NetworkResponse response, final Exception e) {
        final String url = response instanceof ApiResponse ? ((ApiResponse) response).getUrl() : null;
        if (url == null || !LoggerUtil.isLogEnabled(url)) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("statusCode", String.valueOf(response.statusCode));
        params.put("response", response.data == null ? "" : new String(response.data));
        params.put("error", String.valueOf(e));
        SendLogManager.getInstance().sendLog(params, null);
    }
}
