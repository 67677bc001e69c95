/*
 * Abstract body whose subclasses supply its length and a BufferSource. byteStream reads from
 * source(), and close quietly closes that same source.
 */
package unnamed;

import java.io.Closeable;
import java.io.InputStream;

public abstract class ResponseBody implements Closeable {
    public abstract long contentLength();

    /** Returns the source for this body. */
    public abstract BufferSource source();

    public final InputStream byteStream() {
        return source().inputStream();
    }

    @Override public void close() {
        Util.closeQuietly(source());
    }
}
