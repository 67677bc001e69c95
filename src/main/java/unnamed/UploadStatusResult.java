package unnamed;

/**
 * The server's status of a published photo (UploadManager.getUploadStatus): failed, or the new
 * photo's id once the server is done (0 until then, with the pause in milliseconds before asking
 * again).
 */
public class UploadStatusResult {
    public boolean success;
    public Exception error;
    public boolean failed;
    public long photoId;
    public int retryAfterMillis;
}
