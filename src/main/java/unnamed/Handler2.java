/*
 * A handler returns a response for a chain, possibly by passing a request onward through proceed.
 */
package unnamed;

import java.io.IOException;

public interface Handler2 {

    HttpResponse2 handle(Chain chain) throws IOException;

    interface Chain {

        HttpResponse2 proceed(Request2 request) throws IOException;
    }
}
