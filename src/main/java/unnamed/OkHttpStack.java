/*
 * Adapts an OkHttp client to the HttpStack interface, turning a request object into an OkHttp call
 * and the reply into an Apache HttpResponse. The constructor sets 30-second connect, read and
 * write timeouts on the client inside the given factory. performRequest prepares the request,
 * merges headers and picks the verb from a numeric method code. It then runs the call
 * synchronously on the calling thread and copies status, protocol, headers and a streaming body
 * into the returned response.
 */
package unnamed;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class OkHttpStack implements HttpStack {
    private final OkUrlFactory urlFactory;

    public OkHttpStack() {
        this(new OkUrlFactory(new OkHttpClient()));
    }

    public OkHttpStack(OkUrlFactory urlFactory) {
        if (urlFactory == null) {
            throw new NullPointerException("Client must not be null.");
        }

        this.urlFactory = urlFactory;
        // These setters change the factory's client itself, so anything else using that client
        // gets the same timeouts.
        urlFactory.client().setConnectTimeout(30, TimeUnit.SECONDS);
        urlFactory.client().setReadTimeout(30, TimeUnit.SECONDS);
        urlFactory.client().setWriteTimeout(30, TimeUnit.SECONDS);
    }

    @Override
    public HttpResponse performRequest(HttpRequest<?> request, final Map<String, String> additionalHeaders) throws IOException, HttpException {
        Headers.Builder headers = new Headers.Builder();
        request.prepare();

        for (final Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            headers.add(entry.getKey(), entry.getValue());
        }

        // Headers.Builder.add appends, so a name present in both maps is sent twice rather than
        // replaced.
        for (final Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
            headers.add(entry.getKey(), entry.getValue());
        }

        final MediaType mediaType = MediaType.parse(request.getBodyContentType());
        final byte[] body = request.getBody();

        final Request.Builder okHttpRequestBuilder = new Request.Builder()
                .url(request.getUrl())
                .headers(headers.build());

        // 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE
        switch (request.getMethod()) {
            case 0:
                okHttpRequestBuilder.get();
                break;
            // Only POST and PUT carry the body, typed with the parsed content type; GET and DELETE
            // send none, and a code outside 0 to 3 sets no method at all.
            case 1:
                okHttpRequestBuilder.post(RequestBody.create(mediaType, body));
                break;
            case 2:
                okHttpRequestBuilder.put(RequestBody.create(mediaType, body));
                break;
            case 3:
                okHttpRequestBuilder.delete();
                break;
        }


        Request okHttpRequest = okHttpRequestBuilder.build();
        Response okHttpResponse = urlFactory.client().newCall(okHttpRequest).execute();


        // When a failed reply was reached by following a 302, its body is closed and the 302
        // response itself is used instead, with that redirect's status and headers.
        if (!okHttpResponse.isSuccessful()) {
            Response priorResponse = okHttpResponse.priorResponse();
            if (priorResponse != null && priorResponse.code() == 302) {
                okHttpResponse.body().close();
                okHttpResponse = priorResponse;
            }
        }

        ProtocolVersion protocolVersion = null;

        // Protocols other than the three listed are reported as HTTP/1.1.
        switch (okHttpResponse.protocol()) {
            case HTTP_1_0:
                protocolVersion = new ProtocolVersion("HTTP", 1, 0);
                break;
            case HTTP_1_1:
                protocolVersion = new ProtocolVersion("HTTP", 1, 1);
                break;
            case HTTP_2:
                protocolVersion = new ProtocolVersion("HTTP", 2, 0);
                break;
            default:
                protocolVersion = new ProtocolVersion("HTTP", 1, 1);
                break;
        }

        BasicStatusLine statusLine = new BasicStatusLine(protocolVersion, okHttpResponse.code(), okHttpResponse.message());

        BasicHttpResponse basicHttpResponse = new BasicHttpResponse(statusLine);

        basicHttpResponse.setEntity(toHttpEntity(okHttpResponse));

        // Copies headers by index so repeated names keep every value.
        for (int i = 0; i < okHttpResponse.headers().size(); i++) {
            basicHttpResponse.addHeader(okHttpResponse.headers().name(i), okHttpResponse.headers().value(i));
        }

        return basicHttpResponse;
    }

    /**
     * Wraps the live body stream without buffering it, so the connection stays open until the
     * caller reads or closes the content. Encoding is set to UTF-8 whatever the server sent, a
     * missing content type becomes an empty string, and any exception is printed and the partly
     * filled entity returned.
     */
    private static HttpEntity toHttpEntity(Response okHttpResponse) {
        BasicHttpEntity entity = new BasicHttpEntity();
        try {
            entity.setContent(okHttpResponse.body().byteStream());
            entity.setContentLength(okHttpResponse.body().contentLength());
            entity.setContentEncoding("UTF-8");


            if (okHttpResponse.body().contentType() == null) {
                entity.setContentType("");
            } else {
                entity.setContentType(okHttpResponse.body().contentType().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }
}
