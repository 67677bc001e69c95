/*
 * Immutable description of one API call: method, headers, API method, query and path parameters,
 * body and response handler. getUrl asks the ApiMethod for its path and fills in path parameters
 * when the path is parameterized. getPathAndQuery parses that URL, keeps only its path and appends
 * the query parameters URL-encoded in list order.
 */
package com.norvitix.snap.network;

import android.util.Pair;

import com.android.volley.Request;
import com.norvitix.snap.network.manager.LogManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class ApiRequest {

    private final int Method;
    private final Map<String, String> Headers;
    private final ApiConstants.ApiMethod apiMethod;
    private final ArrayList<Pair<String, String>> RequestParameters;
    private final Map<String, String> pathParameters;
    private final String RequestBody;
    private final IResponseHandler ResponseHandler;



    public ApiRequest(final int methodIn,
                      final Map<String, String> headersIn,
                      final ApiConstants.ApiMethod apiMethodIn,
                      final ArrayList<Pair<String, String>> requestParametersIn,
                      final Map<String, String> pathParametersIn,
                      final String requestBodyIn,
                      final IResponseHandler responseHandlerIn) {
        Method = methodIn;
        Headers = headersIn;
        apiMethod = apiMethodIn;
        RequestParameters = requestParametersIn;
        pathParameters = pathParametersIn;
        RequestBody = requestBodyIn;
        ResponseHandler = responseHandlerIn;
    }

    public IResponseHandler getResponseHandler() {
        return ResponseHandler;
    }

    public int getMethod() {
        return Method;
    }

    public String getUrl() {
        if (!apiMethod.hasParameterizedPath()) {
            return apiMethod.getPath();
        } else {
            return apiMethod.getPath(pathParameters);
        }
    }

    /**
     * Appends the verb plus a trailing space. HEAD and OPTIONS throw, and any other method value
     * appends nothing.
     */
    private void appendHttpVerbForApiBatchingRequestBuilder(StringBuilder batchRequest) {
        switch (getMethod()) {
            case Request.Method.GET:
                batchRequest.append("GET ");
                break;
            case Request.Method.POST:
                batchRequest.append("POST ");
                break;
            case Request.Method.PUT:
                batchRequest.append("PUT ");
                break;
            case Request.Method.DELETE:
                batchRequest.append("DELETE ");
                break;
            case Request.Method.HEAD:
                throw new IllegalArgumentException("HEAD is not implemented.");
            case Request.Method.OPTIONS:
                throw new IllegalArgumentException("OPTIONS is not implemented.");
            default:
                break;
        }
    }

    public String getPathAndQuery() throws URISyntaxException {
        // Throws URISyntaxException if the URL is not a valid URI. Scheme, host and any query
        // already in the URL are dropped; only getPath is kept.
        URI uri = new URI(getUrl());
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getPath());
        try {
            // RequestParameters must be non-null; "?" precedes the first pair and "&" separates
            // pairs. Example: [(a, 1), (b, x y)] on /v1/items gives /v1/items?a=1&b=x+y, and an
            // empty list gives the bare path.
            for (int i = 0; i < RequestParameters.size(); i++) { // for each params field
                if (i == 0) {
                    sb.append("?");
                }

                Pair<String, String> pair = RequestParameters.get(i);

                sb.append(URLEncoder.encode(pair.first, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(pair.second, "UTF-8"));

                if (i < RequestParameters.size() - 1) {
                    sb.append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the message is logged and the partly built string is still
            // returned.
            LogManager.error(e.getMessage());
        }
        return sb.toString();
    }

}
