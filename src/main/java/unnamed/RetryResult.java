package unnamed;

/**
 * A fresh blob URL for an upload whose URL was refused (UploadManager.retryBlock).
 */
public class RetryResult {
    public boolean success;
    public String url;
}
