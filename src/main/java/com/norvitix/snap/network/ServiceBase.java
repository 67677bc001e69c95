/*
 * Builds a Volley JSON request whose result is an ApiResponse. It adds the app's session cookie to
 * outgoing headers and reads it back from every response; a checksum is exchanged only for the
 * inbox path. The constructor records method, URL, body, headers and start time in a LogItem.
 * Parsing or error delivery later adds the duration and, for POST requests whose method has
 * logging enabled, writes the request log.
 */
package com.norvitix.snap.network;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norvitix.snap.network.manager.HomeManager;
import com.sotwtm.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

public class ServiceBase extends JsonRequest<ApiResponse> {

    /**
     * These values match Volley's Request.Method codes, so POST can be compared directly with the
     * method stored in logItem.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int PUT = 2;
    public static final int DELETE = 3;

    private ApiConstants.ApiMethod apiMethod = null;
    private LogItem logItem;
    private String url;

    private String urlHash;

    public ServiceBase(final ApiConstants.ApiMethod apiMethod,
                       final int method,
                       final String url,
                       final String urlHash,
                       final String jsonBody,
                       final Response.Listener<ApiResponse> listener,
                       final Response.ErrorListener errorListener) {
        super(method, url, jsonBody, listener, errorListener);
        // Lets Volley cache responses; parseNetworkResponse supplies the cache entry through
        // HttpHeaderParser.parseCacheHeaders.
        setShouldCache(true);
        // apiMethod must be set before getHeaders is called below, because the overridden
        // getHeaders reads apiMethod.getPath().
        this.apiMethod = apiMethod;
        this.url = url;
        this.urlHash = urlHash;
        this.setRetryPolicy(new ApiRetryPolicy(apiMethod.getTimeOut(),
                0, 1f));

        logItem = new LogItem();
        // try to log request headers
        try {
            // A failure here is swallowed, so header capture can never abort construction; the log
            // then simply lacks headers.
            Map<String, String> mapping = getHeaders();
            logItem.setHeaders(mapping);
        } catch (Exception e) {
        }
        logItem.setJsonBody(jsonBody);
        logItem.setMethod(method);
        logItem.setUrl(url);
        // Start time for every later duration: a request stamped at 1000 ms and parsed at 1350 ms
        // records 350.
        logItem.setRequestTime(System.currentTimeMillis());
    }

    public ServiceBase getRequest() {
        return this;
    }

    @Override
    public Response<ApiResponse> parseNetworkResponse(final NetworkResponse response) {

        Log.i("info", "parseNetworkResponse statusCode" + response.statusCode);
        // The session cookie is taken from the response headers before parsing; the checksum is
        // read only when this request's path equals the inbox path.
        ApiManager.checkSessionCookie(response.headers);
        if (HomeManager.HomePageApiMethod.RetrieveUserInbox.getPath().equals(apiMethod.getPath())) {
            ApiManager.checkCheckSum(response.headers);
        }

        if (response != null) {

            if (logItem != null) {
                logItem.setDuration(System.currentTimeMillis() - logItem.getRequestTime());
            }

            // If building the ApiResponse throws, the request is logged (only for POST with
            // logging enabled) and a ParseError carrying the raw response is returned instead.
            try {
                final ApiResponse apiResponse = new ApiResponse(
                        response.statusCode,
                        response.data,
                        response.headers,
                        response.notModified);
                apiResponse.setUrl(url);
                apiResponse.setUrlHash(urlHash);
                return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(apiResponse));
            } catch (final Exception e) {
                Log.e("Volley", e.toString());
                if (logItem != null) {
                    if (logItem.getMethod() == POST
                            && LoggerUtil.isLogEnabled(apiMethod)) {
                        LoggerUtil.log(logItem.getRequestLog(getIsSecretInfo()));
                    }
                }
                return Response.error(new ParseError(response));
            }

        } else {
            Log.e("Volley", "Response is null");

            if (logItem != null) {
                logItem.setDuration(System.currentTimeMillis() - logItem.getRequestTime());
            }
            return Response.error(null);
        }
    }

    /**
     * True only for the registration method; passed to getRequestLog as its secret-info flag.
     */
    private Boolean getIsSecretInfo() {
        return apiMethod.equals(HomeManager.HomePageApiMethod.RetrieveRegistration);
    }

    @Override
    public void deliverError(final VolleyError error) {

        // Records timing and the error before handing it to Volley, which passes it to the error
        // listener; a null error still gets a duration but no error text.
        if (logItem != null) {
            logItem.setDuration(System.currentTimeMillis() - logItem.getRequestTime());
            logItem.setError(error);
            if (error != null) {
                logItem.setErrorText(error.getMessage());
            }
            if (logItem.getMethod() == POST
                    && LoggerUtil.isLogEnabled(apiMethod)) {
                LoggerUtil.log(logItem.getRequestLog(getIsSecretInfo()));
            }
        }
        super.deliverError(error);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> mapping = super.getHeaders();
        // Volley's default getHeaders returns an immutable empty map, so a null or empty result is
        // replaced by a HashMap before the cookie is added.
        if (mapping == null ||
                mapping.equals(Collections.emptyMap())) {
            mapping = new HashMap<String, String>();
        }
        // add App login cookie
        ApiManager.addSessionCookie(mapping);

        if (HomeManager.HomePageApiMethod.RetrieveUserInbox.getPath().equals(apiMethod.getPath())) {
            ApiManager.addCheckSum(mapping);
        }

        return mapping;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.LOW;
    }

}
