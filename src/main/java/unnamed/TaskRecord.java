package unnamed;

import android.database.Cursor;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * One block of a photo upload task, a row of upload_photo_blocks. data holds the block's bytes
 * while it is sent.
 */
public class TaskRecord {
    public String id;
    public String taskId;
    public String status;
    public byte[] data;

    public TaskRecord() {
    }

    public TaskRecord(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("block_id"));
        taskId = cursor.getString(cursor.getColumnIndexOrThrow("task_id"));
        status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
    }

    /**
     * The block id as the blob store takes it: Base64 of the id's characters.
     */
    public String getEncodedBlockId() {
        return Base64.encodeToString(id.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
