/*
 * Volley request built on ServiceBase that keeps extra per-request data for the moment Volley asks
 * for headers and content type. getHeaders merges the base headers, the caller's headers and, for
 * GET only, a checksum header from ApiManager. It then returns whatever ApiManager.rewriteHeaders
 * makes of that map.
 */
package com.norvitix.snap.network;

import com.android.volley.AuthFailureError;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;

class ApiManagerRequest extends ServiceBase {

    final ApiManager apiManager;
    final Map headers;
    final int httpMethod;
    final String url;
    final ApiConstants.ApiMethod apiMethod;
    final String jsonString;

    /**
     * The first seven arguments go to ServiceBase, and the rest are stored for getHeaders and
     * getBodyContentType. rewriteHeaders receives apiMethodRaw, not apiMethodIn.
     */
    ApiManagerRequest(final ApiManager apiManagerIn, final ApiConstants.ApiMethod apiMethodIn, final int method, final String requestUrl,
            final String urlHash, final String body, final Response.Listener<ApiResponse> listener, final Response.ErrorListener errorListener, final Map headersIn,
            final int httpMethodIn, final String urlIn, final ApiConstants.ApiMethod apiMethodRaw, final String jsonStringIn) {
        super(apiMethodIn, method, requestUrl, urlHash, body, listener, errorListener);

        this.apiManager = apiManagerIn;
        this.headers = headersIn;
        this.httpMethod = httpMethodIn;
        this.url = urlIn;
        this.apiMethod = apiMethodRaw;
        this.jsonString = jsonStringIn;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final HashMap<String, String> params = new HashMap<>();
        final Map<String, String> superParams = super.getHeaders();
        params.putAll(superParams);

        if (headers != null) {
            // Caller headers are added after the base ones, so on a duplicate key the caller's
            // value wins.
            params.putAll(headers);
        }

        // GET
        if (httpMethod == 0) {
            // Volley's GET constant is 0. Only the checksum entry is copied from the returned map,
            // and only when it is present.
            final Map<String, String> checksumHeaders = apiManager.getCheckSumHeaders(url);
            if (checksumHeaders != null && checksumHeaders.get("X-OR-Checksum") != null) {
                params.put("X-OR-Checksum", checksumHeaders.get("X-OR-Checksum"));
            }
        }

        Map<String, String> rewritedHeaders = apiManager.rewriteHeaders(params, apiMethod);

        return rewritedHeaders;
    }

    @Override
    public String getBodyContentType() {
        if (getMethod() == POST) {
            // A POST whose JSON body is null or empty is sent as form-encoded; every other case
            // uses the base content type.
            if (jsonString == null || jsonString.equals("")) {
                return "application/x-www-form-urlencoded";
            }
        }
        return super.getBodyContentType();
    }
}
