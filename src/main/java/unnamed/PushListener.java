/*
 * Callbacks for server-pushed streams, each keyed by stream id: the push request headers, the
 * response headers, data chunks and a reset. NONE accepts every push and discards its data.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public interface PushListener {
    PushListener NONE = new PushListener() {
        @Override
        public boolean onRequest(int streamId, List<Header> requestHeaders) {
            return true;
        }

        @Override
        public boolean onHeaders(int streamId, List<Header> responseHeaders, boolean last) {
            return true;
        }

        @Override
        public boolean onData(int streamId, BufferSource source, int byteCount, boolean last) throws IOException {
            // Reads past the byteCount bytes so the data is drained from the source.
            source.skip(byteCount);
            return true;
        }

        @Override
        public void onReset(int streamId, ErrorCode errorCode) {
        }
    };


    boolean onRequest(int streamId, List<Header> requestHeaders);

    boolean onHeaders(int streamId, List<Header> responseHeaders, boolean last);

    boolean onData(int streamId, BufferSource byteStringBufferedSource, int byteCount, boolean last) throws IOException;

    /**
     * Called when the pushed stream is reset.
     */
    void onReset(int streamId, ErrorCode errorCode);
}
