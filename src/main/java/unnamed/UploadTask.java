/*
 * Holds one upload_photo_tasks row read through a Cursor, with every column kept as text.
 */
package unnamed;

import android.database.Cursor;

/**
 * One row of upload_photo_tasks, as the database upgrades read it.
 */
public class UploadTask {
    public String taskId;
    public String status;
    public String photoData;
    public String batchId;
    public String taskIndex;
    public String total;

    /**
     * Null when the row has no task_id.
     */
    public static UploadTask fromCursor(Cursor cursor) {
        UploadTask task = new UploadTask();
        task.taskId = column(cursor, "task_id");
        if (task.taskId == null)
            return null;
        task.status = column(cursor, "status");
        task.photoData = column(cursor, "photo_data");
        task.batchId = column(cursor, "batch_id");
        task.taskIndex = column(cursor, "task_index");
        task.total = column(cursor, "total");
        return task;
    }

    /**
     * A column missing from the query (index -1) and an SQL NULL both give null, so callers cannot
     * tell the two apart; any other value is read with getString.
     */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }
}
