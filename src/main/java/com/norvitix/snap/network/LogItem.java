/*
 * Mutable record of one network exchange, filled in through setters and rendered as a text block
 * by getRequestLog. The log prints a type tag, the request line, headers and body, then the
 * response section headed by its duration. After that come any response attached to the error and
 * finally the error text. Authorization headers are left out of the request and response listings.
 * requestParams and requestTime are stored but never printed.
 */
package com.norvitix.snap.network;

import com.android.volley.VolleyError;

import java.util.Map;

import android.text.TextUtils;
import com.android.volley.NetworkResponse;

public class LogItem {

    private Map<String, String> requestParams;
    private int method;
    private String url;
    private String jsonBody;
    /**
     * Milliseconds, as printed in the response heading.
     */
    private long duration;
    private Map<String, String> requestHeaders;
    private long requestTime;
    private VolleyError error;
    private NetworkResponse response;
    private String errorText;
    private LOG_TYPE type;
    public enum LOG_TYPE {
        GENERAL, WARNING, ERROR
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }
    public void setRequestParams(final Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public LOG_TYPE getType() {
        return type;
    }
    public void setType(final LOG_TYPE type) {
        this.type = type;
    }

    public int getMethod() {
        return method;
    }
    public void setMethod(final int method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(final String url) {
        this.url = url;
    }

    public String getJsonBody() {
        return jsonBody;
    }
    public void setJsonBody(final String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public long getDuration() {
        return duration;
    }
    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public Map<String, String> getHeaders() {
        return requestHeaders;
    }
    public void setHeaders(final Map<String, String> headers) {
        this.requestHeaders = headers;
    }

    public long getRequestTime() {
        return requestTime;
    }
    public void setRequestTime(final long requestTime) {
        this.requestTime = requestTime;
    }

    public VolleyError getError() {
        return error;
    }
    public void setError(final VolleyError error) {
        this.error = error;
    }

    public NetworkResponse getResponse() {
        return response;
    }
    public void setResponse(final NetworkResponse response) {
        this.response = response;
    }

    public String getErrorText() {
        return errorText;
    }
    public void setErrorText(final String errorText) {
        this.errorText = errorText;
    }

    /**
     * hideRequestBody must not be null, because it is unboxed in the body check below.
     */
    public String getRequestLog(Boolean hideRequestBody) {
        String output = "";
        // A null type writes only a newline, with no tag.
        if (type == LOG_TYPE.GENERAL) {
            output += "\n[GENERAL]";
        } else if (type == LOG_TYPE.WARNING) {
            output += "\n[WARNING]";
        } else if (type == LOG_TYPE.ERROR) {
            output += "\n[ERROR]";
        } else {
            output += "\n";
        }
        output += "\n===Request===\n";

        // The request line is written only when url is not empty.
        if (!TextUtils.isEmpty(url)) {
            // Compared against ServiceBase constants; any value other than the four listed is
            // printed as GET.
            switch (method) {
                case ServiceBase.GET:
                    output += "GET";
                    break;
                case ServiceBase.POST:
                    output += "POST";
                    break;
                case ServiceBase.PUT:
                    output += "PUT";
                    break;
                case ServiceBase.DELETE:
                    output += "DELETE";
                    break;
                default:
                    output += "GET";
                    break;
            }
            output += " " + url + "\n";
        }

        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                final String key = entry.getKey();
                // Matching ignores case, and an entry with a null key is kept and printed with
                // "null" as its key.
                if (key == null || !key.equalsIgnoreCase("Authorization")) {
                    output += key + " : " + entry.getValue() + "\n";
                }
            }
        }

        // The body is omitted when it is empty or when hideRequestBody is true.
        if (!TextUtils.isEmpty(jsonBody) && !hideRequestBody) {
            output += "\n" + jsonBody + "\n";
        }

        // Example: with duration 120 and a 200 response, this section starts "===Response (120
        // ms)===" followed by a line "200".
        output += "\n===Response (" + duration + " ms)===\n";
        if (response != null) {
            output += response.statusCode + "\n";

            if (response.headers != null) {
                for (Map.Entry<String, String> entry : response.headers.entrySet()) {
                    final String key = entry.getKey();
                    if (!key.equalsIgnoreCase("Authorization")) {
                        output += key + " : " + entry.getValue() + "\n";
                    }
                }
            }

            if (response.data != null) {
                // The bytes are decoded with the platform default charset.
                output += "\n" + new String(response.data) + "\n";
            }
        }
        // The error's attached response is printed only when networkResponse is set. Its headers are
        // printed in full, unfiltered.
        if (error != null && error.networkResponse != null) {
            // This block follows the normal response block, so both print when response and
            // error.networkResponse are set.
            output += "HTTP: " + error.networkResponse.statusCode + "\n";

            if (error.networkResponse.headers != null) {
                for (Map.Entry<String, String> entry : error.networkResponse.headers.entrySet()) {
                    output += entry.getKey() + " : " + entry.getValue() + "\n";
                }
            }

            if (error.networkResponse.data != null) {
                output += "\n" + new String(error.networkResponse.data) + "\n";
            }
        }

        // Written last, and only when errorText is not empty.
        if (!TextUtils.isEmpty(errorText)) {
            output += "\n" + errorText + "\n";
        }
        return output;
    }
}
