/*
 * Runs Volley requests on OkHttp and turns the results into Apache HttpResponse objects for
 * Volley. performRequest merges the headers, builds an OkHttp request for the Volley method and
 * builds a client whose timeouts come from that request. It executes the call synchronously and
 * copies the status, body and headers back. All clients share one static disk cache, created on
 * first use under a lock. When a final response fails but a 302 came before it, the 302 is
 * returned instead.
 */
package com.norvitix.snap.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.norvitix.snap.R;
import com.sotwtm.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import com.android.volley.Cache.Entry;
import com.android.volley.toolbox.HttpStack;

public class OkHttpStack implements HttpStack {
    /**
     * The application context is kept so the stack holds no reference to an Activity.
     */
    private final Context appContext;
    // One disk cache for every request, in a folder of its own: OkHttp allows only one Cache on a
    // directory, and the mini-program SDK's client keeps its cache in cacheDir itself.
    private static Cache cache;

    /**
     * synchronized so two threads cannot both see a null cache and create two Cache objects on the
     * same directory. A new client is built per request because the timeouts depend on the
     * request.
     */
    private static synchronized OkHttpClient createOkHttpClient(final Context context
            , final Request<?> request) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (cache == null) {
            // 30 * 1024 * 1024 = 31,457,280 bytes at most on disk.
            cache = new Cache(new File(context.getCacheDir(), "okhttp"), 30 * 1024 * 1024); // 30M bytes
        }
        builder.cache(cache);
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS); //20sec for establishing connection
        // For example, a 2500 ms POST gets a 2500 ms read timeout and a 5000 ms write timeout.
        builder.readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
        //multiply 2 times on post
        builder.writeTimeout(request.getTimeoutMs() * (request.getMethod() == Request.Method.POST ? 2 : 1), TimeUnit.MILLISECONDS);
        //setup security
        NetworkSecurityModuleKt.securitySetup(builder
                , context.getResources().getBoolean(R.bool.is_production));
        return builder.build();
    }

    public OkHttpStack(final Context context) {
        appContext = context.getApplicationContext();
    }

    private static HttpEntity entityFromResponse(final Response response)
            throws IOException {
        final BasicHttpEntity httpEntity = new BasicHttpEntity();
        // The body stream is wrapped, not read, so Volley reads it later; contentLength is -1 when
        // OkHttp does not know it.
        httpEntity.setContent(response.body().byteStream());
        httpEntity.setContentLength(response.body().contentLength());
        // The encoding is set to UTF-8 whatever the response headers say.
        httpEntity.setContentEncoding("UTF-8");
        if (response.body().contentType() != null) {
            httpEntity.setContentType(response.body().contentType().toString());
        } else {
            httpEntity.setContentType("");
        }
        return httpEntity;
    }

    private void addCacheHeaders(final Headers.Builder builder
            , final Entry entry) {
        if (entry == null) {
            return;
        }
        if (entry.etag != null) {
            builder.add("If-None-Match", entry.etag);
            Log.v("API", "Added header If-None-Match: " + entry.etag);
        }
        if (entry.lastModified > 0) {
            final Date refTime = new Date(entry.lastModified);
            builder.add("If-Modified-Since"
                    , DateUtils.formatDate(refTime, ""));
            Log.v("API", "Added header If-Modified-Since: "
                    + DateUtils.formatDate(refTime, ""));
        }
    }

    @Override
    public HttpResponse performRequest(final Request<?> request
            , final Map<String, String> additionalHeaders)
            throws IOException
            , AuthFailureError {
        final Headers.Builder builder = new Headers.Builder();
        // Volley's own headers go first, then the additional ones. Headers.Builder.add keeps
        // duplicates, so a name present in both maps is sent twice.
        for (final Map.Entry<String, String> entry : request.getHeaders()
                .entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        for (final Map.Entry<String, String> entry : additionalHeaders
                .entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        if (request.getCacheEntry() != null) {
            Log.v("API", "cache entry hit");
        } else {
            Log.v("API", "cache entry miss");
        }
        final Headers headers = builder.build();
        final MediaType mediaType =
                MediaType.parse(request.getBodyContentType());
        byte[] body = request.getBody();
        // A null body becomes an empty array, so POST and PUT always send a body, even an empty
        // one.
        if (body == null) {
            body = "".getBytes();
        }
        final okhttp3.Request.Builder okRequestBuilder =
                new okhttp3.Request.Builder().url(request.getUrl()).headers(headers);

        // Any other Volley method leaves the builder's default, GET.
        switch (request.getMethod()) {
            case Request.Method.POST:
                okRequestBuilder.post(RequestBody.create(mediaType, body));
                break;
            case Request.Method.PUT:
                okRequestBuilder.put(RequestBody.create(mediaType, body));
                break;
            case Request.Method.DELETE:
                okRequestBuilder.delete();
                break;
            case Request.Method.GET:
                okRequestBuilder.get();
                break;
        }

        final okhttp3.Request okRequest = okRequestBuilder.build();
        OkHttpClient client = createOkHttpClient(appContext, request);
        final okhttp3.Call okCall = client.newCall(okRequest);
        // execute blocks the calling thread until the response headers arrive and throws
        // IOException on connection failure.
        final Response okResponse = okCall.execute();

        // If the final response was not successful, try to use a previous
        // response (from redirect).
        Response responseToUse =
                okResponse.isSuccessful() ? okResponse : okResponse
                        .priorResponse();
        if (responseToUse == null || responseToUse.code() != 302) {
            responseToUse = okResponse;
        } else {
            // The final response is not used in that case, so its body is closed to free the
            // connection.
            okResponse.body().close();
        }

        final StatusLine responseStatus = new BasicStatusLine(
                getProtocolVersion(responseToUse.protocol()),
                responseToUse.code(), responseToUse.message());

        final BasicHttpResponse response =
                new BasicHttpResponse(responseStatus);

        // A redirect response kept from before the last hop carries no body.
        if (responseToUse.body() != null) {
            response.setEntity(entityFromResponse(responseToUse));
        }
        // Every header is copied in order, including repeated names.
        for (int i = 0; i < responseToUse.headers().size(); i++) {
            final Header h = new BasicHeader(responseToUse.headers().name(i)
                    , responseToUse.headers().value(i));
            response.addHeader(h);
        }
        return response;
    }

    /**
     * SPDY_3 maps to SPDY/3.1; any Protocol value not listed leaves the result null.
     */
    private ProtocolVersion getProtocolVersion(final Protocol protocol) {
        ProtocolVersion protocolVersion = null;
        switch (protocol) {
            case HTTP_1_0:
                protocolVersion = new ProtocolVersion("HTTP", 1, 0);
                break;
            case HTTP_1_1:
                protocolVersion = new ProtocolVersion("HTTP", 1, 1);
                break;
            case HTTP_2:
                protocolVersion = new ProtocolVersion("HTTP", 2, 0);
                break;
            case SPDY_3:
                protocolVersion = new ProtocolVersion("SPDY", 3, 1);
                break;
        }
        return protocolVersion;

    }
}
