package com.norvitix.snap.network;

import java.util.Map;

import com.android.volley.NetworkResponse;

/**
 * Response that also carries a cache flag, a url and a url hash. These are set after construction
 * and start as false and null.
 */
public class ApiResponse extends NetworkResponse {
    /**
     * Creates a new response.
     *
     * @param dataIn         Response body
     * @param headersIn      Response headers
     */
    public ApiResponse(final byte[] dataIn, final Map<String, String> headersIn) {
        super(dataIn, headersIn);
    }

    /**
     * Construct with virtually all properties defined.
     * @param statusCodeIn      The HTTP status code
     * @param dataIn            Response body
     * @param headersIn         Response headers
     * @param notModifiedIn     Whether the response was not modified
     */
    public ApiResponse(final int statusCodeIn, final byte[] dataIn, final Map<String, String> headersIn,
            final boolean notModifiedIn) {
        super(statusCodeIn, dataIn, headersIn, notModifiedIn);
    }

    /**
     * Creates a response with the given body payload.
     * @param body      response body
     */
    public ApiResponse(final byte[] body) {
        super(body);
    }

    private boolean isLoadFromCache;

    public boolean getIsLoadFromCache() {
        return isLoadFromCache;
    }

    public void setIsLoadFromCache(boolean value) {
        isLoadFromCache = value;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    private String urlHash;

    public String getUrlHash() {
        return urlHash;
    }

    /**
     * Stored as given. Nothing here keeps it in step with url.
     */
    public void setUrlHash(String value) {
        urlHash = value;
    }
}
