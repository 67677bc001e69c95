package unnamed;

/**
 * What the server answers when a photo upload starts (UploadManager.startUploadSession): the
 * upload session, the blob URL the blocks go to and the block size; or the error.
 */
public class UploadSessionResult {
    public boolean success;
    public Exception error;
    public String uploadId;
    public String url;
    public int blockSize;
}
