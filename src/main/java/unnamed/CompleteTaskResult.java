package unnamed;

/**
 * The server's answer when an uploaded photo is published with its details
 * (UploadManager.completeTask).
 */
public class CompleteTaskResult {
    public boolean success;
    public Exception error;
}
