package unnamed;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.BufferedSink;

/**
 * Request bodies that tell how much of them has been written.
 */
public class RequestBodyFactory {

    public interface ProgressListener {
        /** Percent of the body written, 0..100. */
        void onProgress(int progress);
    }

    private static final int CHUNK = 8192;

    /**
     * The bytes are written in chunks of 8 KiB, and the listener hears the percent written after
     * each chunk.
     */
    public static RequestBody createProgressBody(final MediaType contentType, final byte[] data, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return data.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for (int offset = 0; offset < data.length; offset += CHUNK) {
                    int count = Math.min(CHUNK, data.length - offset);
                    sink.write(data, offset, count);
                    if (listener != null) {
                        listener.onProgress((int) ((offset + count) * 100L / data.length));
                    }
                }
            }
        };
    }
}
