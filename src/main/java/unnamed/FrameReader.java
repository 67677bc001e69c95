/*
 * Contract for reading protocol frames from a connection and passing each decoded frame to a
 * Handler callback. A caller reads the connection preface through readConnectionPreface, then
 * calls nextFrame with a Handler, which gets one method call per frame kind: data, headers, stream
 * reset, settings and their acknowledgement, ping, go-away, window update, priority or push
 * promise. The reader is Closeable and is released through close.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FrameReader extends Closeable
{
  void readConnectionPreface()
    throws IOException;

  boolean nextFrame(FrameReader.Handler handler)
    throws IOException;

  public static abstract interface Handler
  {
    /**
     * The payload comes as a BufferSource plus a length rather than as bytes, so the implementer
     * reads it from the source.
     */
    public abstract void data(boolean inFinished, int streamId, BufferSource source, int length)
      throws IOException;

    public abstract void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Header> headers, HeaderBlock headerBlock);

    public abstract void rstStream(int streamId, ErrorCode errorCode);

    public abstract void settings(boolean clearPrevious, Settings2 settings);

    public abstract void ackSettings();

    public abstract void ping(boolean ack, int payload1, int payload2);

    public abstract void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

    public abstract void windowUpdate(int streamId, long windowSizeIncrement);

    public abstract void priority(int streamId, int streamDependency, int weight, boolean exclusive);

    public abstract void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders)
      throws IOException;
  }
}
