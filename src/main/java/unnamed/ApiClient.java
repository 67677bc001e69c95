/*
 * Builds and sends HTTP requests through one shared Volley RequestQueue and reports results to an
 * ApiRequestListener. requestFull is the core path: it merges caller, base and service parameters
 * and resolves the URL with buildUrl. It then puts the parameters in the query string or the body
 * depending on the method code, and can answer GET calls from a file cache first. Last, it queues
 * an ApiRequest whose callbacks write the cache, request a new token on 401 and log failures.
 * Subclasses customise it through the getBaseParams and addHeaders hooks, and setQueue must run
 * before requests are sent or cancelled because the queue is static and shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.norvitix.snap.network.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiClient {
    /**
     * Shared by every ApiClient instance; while it is null, requestFull builds requests but never
     * sends them, and cancel needs it to be set.
     */
    private static RequestQueue queue;
    private Language language;

    /**
     * Accepts null but logs it as an error, so a missing queue shows up in the AppInit log instead
     * of failing here.
     */
    public static void setQueue(RequestQueue queue) {
        if (queue != null) {
            Logger.info("AppInit", "ApiManager queue initialized with non null queue");
        } else {
            Logger.error("AppInit", "ApiManager queue initialized with null queue");
        }
        ApiClient.queue = queue;
    }

    public static RequestQueue getQueue() {
        return ApiClient.queue;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    /**
     * Lazily defaults to Language.EN when nothing was set, and stores that default so later calls
     * return the same value.
     */
    public Language getLanguage() {
        if (this.language == null) {
            this.language = Language.EN;
        }

        return this.language;
    }

    private String userAgent = "";

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Returns the field as it is, including the initial empty string; the fallback name is used
     * only after setUserAgent(null).
     */
    public String getUserAgent() {
        if (this.userAgent != null) {
            return this.userAgent;
        }

        return "OpenSnap_Android";
    }

    /**
     * Same as requestFull with no extra headers and no path parameters.
     */
    public void request(final Context context,
                        final ServerConfig.ApiEndpoint endpoint,
                        final CountryCode country,
                        ArrayList<Pair<String, String>> params,
                        final String jsonParams,
                        final int method,
                        final ApiRequestListener listener,
                        final Object tag,
                        final boolean useCache) {
        requestFull(context, endpoint, country, null, null, params, jsonParams, method, listener, tag, useCache);
    }

    /**
     * The params list passed in is changed in place: base parameters and, for legacy and CDN
     * services, a method entry are appended to it. For a GET with useCache the listener can be
     * called twice, once from the cache and once from the network.
     */
    public void requestFull(final Context context,
                            final ServerConfig.ApiEndpoint endpoint,
                            final CountryCode country,
                            final Map<String, String> header,
                            final Map<String, String> pathParams,
                            ArrayList<Pair<String, String>> params,
                            final String jsonParams,
                            final int method,
                            final ApiRequestListener listener,
                            final Object tag,
                            final boolean useCache) {
        // With no context there is no cache directory and nothing to show toasts with, so the
        // listener gets a VolleyError whose NetworkResponse has status -1 and nothing is queued.
        if (context == null) {
            if (listener != null) {
                listener.onError(new VolleyError(new NetworkResponse(-1, null, null, true)));
            }

            return;
        }

        final Context applicationContext = context.getApplicationContext();
        if (params == null) {
            params = new ArrayList<>();
        }

        // Base parameters come from the subclass hook and are appended after the caller's, so they
        // follow them in the encoded string.
        ArrayList<Pair<String, String>> baseParams = getBaseParams(applicationContext);
        if (baseParams != null) {
            params.addAll(baseParams);
        }

        // Legacy and CDN services receive the endpoint name as the "method" parameter
        switch (endpoint.getServiceType()) {
            case OR_LEGACY:
                params.add(new Pair<>("method", endpoint.toString()));
                break;
            case OR_CDN:
                params.add(new Pair<>("method", endpoint.toString()));
                break;
            case OS_LEGACY:
                params.add(new Pair<>("method", endpoint.toString()));
                break;
            case OS_LEGACY_CDN:
                params.add(new Pair<>("method", endpoint.toString()));
                break;
            case OS_V3:
            case OS_V2:
                break;
        }

        StringBuilder path = new StringBuilder();
        path.append(buildUrl(endpoint, country, pathParams));

        final StringBuilder paramsBuilder = new StringBuilder();
        try {
            // Encodes each pair as key=value in UTF-8, with & between pairs; a null value leaves
            // just key=. Example: [(q, "a b"), (x, null)] gives q=a+b&x=.
            for (int i = 0; i < params.size(); i++) {
                Pair<String, String> element = params.get(i);
                paramsBuilder.append(URLEncoder.encode(element.first, "UTF-8")).append("=");
                if (element.second != null) {
                    paramsBuilder.append(URLEncoder.encode(element.second, "UTF-8"));
                }

                if (i < params.size() - 1) {
                    paramsBuilder.append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.info(e.getMessage());
        }

        // Only method 0 gets a cache key, the MD5 of the full URL including its query; the other
        // methods never read the cache.
        String cacheKey = "";
        String bodyPost = null;
        switch (method) {
            // Method 1 sends the form-encoded parameters as the body, method 2 sends jsonParams,
            // and method 0 moves the parameters into the query string. Any other code leaves
            // bodyPost null and the encoded parameters out of the URL.
            case 1:
                bodyPost = paramsBuilder.toString();
                break;
            case 2:
                bodyPost = jsonParams;
                break;
            case 0:
                if (paramsBuilder.toString().length() > 0) {
                    path.append("?").append(paramsBuilder.toString());
                }

                cacheKey = md5(path.toString());
                break;
        }

        // 讀取緩存
        if (useCache && method == 0) {
            byte[] data = readCache(applicationContext, cacheKey);
            if (data != null) {
                final ApiResponse response = new ApiResponse(data);
                response.setIsLoadFromCache(true);

                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }

        final String finalUrl = path.toString();

        ApiRequest request = new ApiRequest(endpoint, method, path.toString(), cacheKey, bodyPost, new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                // Any success resets the retry counter, which is one field shared by every request
                // of this client.
                retryCount = 0;

                // 允許緩存 且 method = get，則緩存數據
                if (useCache && method == 0) {
                    // Stored under the hash the response reports, not under the local cacheKey.
                    writeCache(applicationContext, response.getUrlHash(), response.data);
                }

                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    if ((error != null) && (error.networkResponse != null)) {
                        // A 401 that arrives as an UnauthorizedError requests a new access token
                        // instead of calling the listener, up to maxRetries times. With maxRetries
                        // 2, the first and second such failures request a token, and the third,
                        // with retryCount at 3, reaches listener.onError.
                        if (error.networkResponse.statusCode == 401 && error instanceof UnauthorizedError) {
                            retryCount++;
                            if (retryCount <= maxRetries) {
                                OpenSnapAuth.requestAccessToken(applicationContext, ((UnauthorizedError) error).tokenRequest);
                            } else {
                                listener.onError(error);
                            }
                        } else {
                            // Other HTTP failures show the status code in a short toast and pass
                            // the original error on.
                            Toast.makeText(applicationContext, "HTTP:" + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                            listener.onError(error);
                        }
                    } else {
                        if ((error != null) && (error.networkResponse != null) && !(error instanceof TimeoutError) && !(error instanceof NoConnectionError)) {
                            Toast.makeText(applicationContext, "HTTP:" + error.networkResponse.statusCode, Toast.LENGTH_SHORT).show();
                        }
                        // Failures that carry no network response reach the listener as a
                        // VolleyError with status -1, the same form as the null-context case.
                        listener.onError(new VolleyError(new NetworkResponse(-1, null, null, true)));
                    }

                    // Failures with a response are logged to NetworkLogger as JSON holding the
                    // URL, body, status and SSO user id, with the endpoint path as a prefix; this
                    // happens only when a listener was given.
                    if (error != null && error.networkResponse != null
                            && !(error instanceof NoConnectionError)) {
                        try {
                            JSONObject errJson = new JSONObject();
                            errJson.put("url", finalUrl);
                            errJson.put("response", new String(error.networkResponse.data));
                            errJson.put("status_code", error.networkResponse.statusCode);
                            errJson.put("user_id", UserPrefs.getSsoUserId());

                            NetworkLogger.getInstance(applicationContext.getApplicationContext()).logger.log("[" + endpoint.getPath() + "] " + errJson.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers merge in order: the request's own, then the caller's map, then
                // addHeaders, so a later source overrides an earlier one; the base addHeaders sets
                // User-Agent last, replacing any caller value.
                HashMap<String, String> params = new HashMap<>();

                params.putAll(super.getHeaders());
                if (header != null) {
                    params.putAll(header);
                }

                return addHeaders(params, endpoint);
            }

            @Override
            public String getBodyContentType() {
                // Only method 1 chooses its content type here: JSON when jsonParams is given, form
                // encoding otherwise; other methods keep the parent's type.
                if (getMethod() == 1) {
                    if (jsonParams != null) {
                        return "application/json";
                    }

                    return "application/x-www-form-urlencoded";
                }

                return super.getBodyContentType();
            }

            @Override
            public byte[] getBody() {
                // Any non-null jsonParams becomes the body whatever the method, encoded with the
                // platform default charset.
                if (jsonParams != null) {

                    return jsonParams.getBytes();
                }

                return super.getBody();
            }
        };

        // The tag groups requests so cancel can drop them all in one call.
        request.setTag(tag);

        // Without a queue the request is built but dropped, and the listener hears nothing from
        // the network.
        if (queue != null) {
            queue.add(request);
        }
    }

    /**
     * Cancels every queued request with this tag on the shared queue; setQueue must have been
     * called with a non-null queue first.
     */
    public void cancel(Object tag) {
        ApiClient.queue.cancelAll(tag);
    }

    /**
     * The name the screens use for cancel.
     */
    public void cancelRequests(Object tag) {
        cancel(tag);
    }

    /**
     * Reads the whole cache file named cacheKey from the app cache directory in one read. A
     * missing or unreadable file is caught and yields null, which requestFull treats as a cache
     * miss.
     */
    private byte[] readCache(Context context, String cacheKey) {
        try {
            File dir = context.getCacheDir();
            File cacheFile = new File(dir, cacheKey);

            byte[] buffer = new byte[(int) cacheFile.length()];
            FileInputStream fis = new FileInputStream(cacheFile);
            fis.read(buffer);
            fis.close();

            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Overwrites the cache file; failures are only printed, so a failed write just leads to a
     * later miss.
     */
    private void writeCache(Context context, String cacheKey, byte[] data) {
        try {
            File dir = context.getCacheDir();
            File cacheFile = new File(dir, cacheKey);

            FileOutputStream fos = new FileOutputStream(cacheFile);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, so 32 characters. Masking with
     * 0xFF turns byte -1 into 255 ("ff"), and byte 0x0A gives "a", which is padded to "0a". The
     * input is hashed in the platform default charset, and an empty string comes back if MD5 is
     * unavailable.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }

                hexString.append(h);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Joins a host chosen by the endpoint's service type with the endpoint path, built by
     * buildPath from pathParams when the endpoint has path parameters. Country only affects the
     * OR_LEGACY, OR_CDN and OS_V2 hosts.
     */
    public String buildUrl(final ServerConfig.ApiEndpoint endpoint,
                           final CountryCode country,
                           final Map<String, String> pathParams) {
        StringBuffer url = new StringBuffer();

        // 构建 baseUrl
        String host = null;
        switch (endpoint.getServiceType()) {
            case OR_LEGACY:
                host = ServerConfig.getApiHost(country);
                break;
            case OR_CDN:
                host = ServerConfig.getWebHost(country);
                break;
            case OS_LEGACY:
                // fallthrough
            case OS_V3:
                host = ServerConfig.getBaseUrl();
                break;
            case OS_V2:
                host = ServerConfig.getApiHost(country);
                break;
            case OS_LEGACY_CDN:
                host = ServerConfig.getFallbackHost();
                break;
        }

        url.append(host);

        if (!endpoint.hasPathParams()) {
            url.append(endpoint.getPath());
        } else {
            url.append(endpoint.buildPath(pathParams));
        }

        return url.toString();
    }

    /**
     * Hook for subclasses to add parameters to every request; null, the default, adds none.
     */
    protected ArrayList<Pair<String, String>> getBaseParams(final Context context) {
        return null;
    }

    /**
     * Hook for subclasses to add headers per endpoint; the base version sets only User-Agent, and
     * the returned map becomes the request headers.
     */
    public Map<String, String> addHeaders(HashMap<String, String> headers, ServerConfig.ApiEndpoint endpoint) {
        headers.put("User-Agent", getUserAgent());
        return headers;
    }

    /**
     * Counts 401 token requests across all requests of this instance until a success resets it;
     * compared with maxRetries in the error listener.
     */
    private int retryCount = 0;
    private final int maxRetries = 2;
}
