package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.norvitix.snap.network.ApiResponse;

/**
 * The Volley request ApiClient sends for one endpoint: url with its query already built, the body
 * text (form or JSON), and the cache key (md5 of the url) that the answer carries back. A 401
 * answer becomes an UnauthorizedError that holds this request for the token refresh.
 */
public class ApiRequest extends Request<ApiResponse> {
    private final ServerConfig.ApiEndpoint endpoint;
    private final String cacheKey;
    private final String body;
    private final Response.Listener<ApiResponse> listener;

    public ApiRequest(ServerConfig.ApiEndpoint endpoint, int method, String url, String cacheKey, String body,
                      Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.endpoint = endpoint;
        this.cacheKey = cacheKey;
        this.body = body;
        this.listener = listener;
        // ApiClient keeps its own cache of GET answers.
        setShouldCache(false);
    }

    public ServerConfig.ApiEndpoint getEndpoint() {
        return endpoint;
    }

    @Override
    public String getBodyContentType() {
        if (body != null && !body.trim().startsWith("{") && !body.trim().startsWith("[")) {
            return super.getBodyContentType();
        }
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes();
    }

    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        ApiResponse apiResponse = new ApiResponse(response.statusCode, response.data, response.headers, response.notModified);
        apiResponse.setUrl(getUrl());
        apiResponse.setUrlHash(cacheKey);
        return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            return new UnauthorizedError(error.networkResponse, this);
        }
        return error;
    }

    @Override
    protected void deliverResponse(ApiResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
