package unnamed;

import android.database.Cursor;

/**
 * One photo upload task, a row of upload_photo_tasks (PhotoUploadDatabase) as the upload service
 * (AzureStorageHelperService) and the upload status rows read it. status is the step the upload has
 * reached (waiting, uploading, block_complete, task_complete, waiting_task_status, finish,
 * failed_unresumable); queueStatus is "start" while the task's batch is queued and "stop" once the
 * batch was stopped after a failure.
 */
public class PhotoTask {
    public String taskId;
    public String createdAt;
    public String status;
    public String queueStatus;
    public String fileName;
    /** The upload session the server handed out for this photo. */
    public String uploadId;
    /** The blob URL (with its query string) that the blocks are put to. */
    public String serverUrl;
    public int blockSize;
    public String photoData;
    /** The photo's details (dish, restaurant, caption), read from photoData; null without them. */
    public PhotoPoiData dish;
    /** The photos published together share a batch id. */
    public String batchId;
    /** Position in the batch, from "0". */
    public String taskIndex;
    /** Number of photos in the batch. */
    public String totalCount;
    /** 0..100 while the blocks are sent, 101 once all are sent. */
    public int progress;

    /**
     * Null when the row has no task_id.
     */
    public static PhotoTask fromCursor(Cursor cursor) {
        PhotoTask task = new PhotoTask();
        task.taskId = column(cursor, "task_id");
        if (task.taskId == null)
            return null;
        task.createdAt = column(cursor, "created_time");
        task.status = column(cursor, "status");
        task.queueStatus = column(cursor, "queue_status");
        task.fileName = column(cursor, "image_filename");
        task.uploadId = column(cursor, "session");
        task.serverUrl = column(cursor, "upload_location");
        task.blockSize = StringUtils.parseInt(column(cursor, "block_bytes_length"), 51200);
        task.photoData = column(cursor, "photo_data");
        task.dish = task.photoData == null ? null : PhotoPoiData.fromJson(task.photoData);
        task.batchId = column(cursor, "batch_id");
        task.taskIndex = column(cursor, "task_index");
        task.totalCount = column(cursor, "total");
        return task;
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
