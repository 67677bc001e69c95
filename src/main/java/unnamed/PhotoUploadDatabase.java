/*
 * Stores photo upload jobs in two SQLite tables: one row per task in upload_photo_tasks, and
 * per-task block rows in upload_photo_blocks keyed by the pair (block_id, task_id). A single
 * instance is shared and reached through getInstance, and its constructor creates both tables if
 * they are absent. A task is inserted with status "waiting" and queue_status "start".
 * updateTaskToUploading then records the session, location and block size and sets status to
 * "uploading". Status changes, per task or per batch, touch modified_time. Readers rebuild
 * PhotoTask objects from rows through PhotoTask.fromCursor and skip rows for which it returns
 * null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhotoUploadDatabase {
    private Context context;
    private SQLiteOpenHelper dbHelper;
    /**
     * volatile so the double-checked null test in getInstance sees a fully built instance from
     * other threads.
     */
    private static volatile PhotoUploadDatabase instance = null;

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore the dbHelper they pass. The application context is kept so an Activity is not held by
     * the singleton.
     */
    public static PhotoUploadDatabase getInstance(Context context, SQLiteOpenHelper dbHelper) {
        if (instance == null) {
            synchronized (PhotoUploadDatabase.class) {
                if (instance == null) instance = new PhotoUploadDatabase(context.getApplicationContext(), dbHelper);
            }
        }
        return instance;
    }

    /**
     * The CREATE TABLE IF NOT EXISTS statements make construction repeatable against an existing
     * database without touching its data.
     */
    private PhotoUploadDatabase(Context context, SQLiteOpenHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
        getWritableDb().execSQL(
                "CREATE TABLE IF NOT EXISTS upload_photo_tasks " +
                        "(task_id VARCHAR PRIMARY KEY, " +
                        "created_time VARCHAR, " +
                        "modified_time VARCHAR, " +
                        "status VARCHAR, " +
                        "queue_status VARCHAR, " +
                        "image_filename VARCHAR, " +
                        "session VARCHAR, " +
                        "upload_location VARCHAR, " +
                        " photo_data VARCHAR, " +
                        "block_bytes_length INT, " +
                        "batch_id VARCHAR, "+
                        "total INT, "+
                        "task_index INT" +
                        ")");
        // The composite key lets the same block_id appear under different tasks, but a second
        // insert of the same pair fails.
        getWritableDb().execSQL(
                "CREATE TABLE IF NOT EXISTS upload_photo_blocks " +
                        "(block_id VARCHAR, " +
                        "task_id VARCHAR, " +
                        "status VARCHAR, " +
                        "PRIMARY KEY (block_id, task_id)" +
                        ")");
    }

    /**
     * Every value is bound as a string; the INT columns have integer affinity, so numeric text
     * such as "51200" is stored as an integer. A duplicate task_id violates the primary key, and
     * that exception, like any other, is logged and reported as false.
     */
    public boolean insertNewTask(PhotoTask task, String imageFilename, PhotoPoiData poiData) {
        logDebug("insertNewTask start batchId" + task.batchId + " taskId:" + task.taskId + " fileName:" + imageFilename);
        SQLiteStatement insertStmt = null;
        try {
            Date now = new Date();
            // Locale.US and a fixed-width, zero-padded pattern make the stored times sort
            // correctly as text, which the ORDER BY modified_time and created_time queries rely
            // on.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            insertStmt = getWritableDb().compileStatement("INSERT INTO upload_photo_tasks (task_id, created_time, modified_time, status, queue_status, block_bytes_length, image_filename, photo_data ,batch_id, total, task_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)");
            insertStmt.bindString(1, task.taskId);
            insertStmt.bindString(2, sdf.format(now));
            insertStmt.bindString(3, sdf.format(now));
            insertStmt.bindString(4, "waiting");
            insertStmt.bindString(5, "start");
            // Default block size of 51200 bytes (50 × 1024), later replaced by
            // updateTaskToUploading.
            insertStmt.bindString(6, String.valueOf(51200));
            insertStmt.bindString(7, imageFilename);
            insertStmt.bindString(8, poiData.toJson().toString());
            insertStmt.bindString(9, task.batchId);
            insertStmt.bindString(10, "" + task.totalCount);
            insertStmt.bindString(11, "" + task.taskIndex);
            insertStmt.execute();
        } catch (Exception e) {
            logDebug("insertNewTask taskId:" + task.taskId + " fileName:" + imageFilename + " failed: " + e.getMessage());
            Log.e("SD", "stacktrace", e);
            return false;
        } finally {
            if (insertStmt != null) insertStmt.close();
        }
        logDebug("insertNewTask finish taskId:" + task.taskId + " fileName:" + imageFilename);
        return true;
    }

    /**
     * This overload leaves photo_data, batch_id, total and task_index NULL. Such a row makes
     * hasPhotoData false and is excluded by getTasksWithExistingFiles until updateTaskMetadata
     * fills photo_data.
     */
    public boolean insertNewTask(String taskId, String imageFilename) {
        logDebug("insertNewTask start taskId:" + taskId + " fileName:" + imageFilename);
        SQLiteStatement insertStmt = null;
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            insertStmt = getWritableDb().compileStatement("INSERT INTO upload_photo_tasks (task_id, created_time, modified_time, status, queue_status, block_bytes_length, image_filename) VALUES (?, ?, ?, ?, ?, ?, ?)");
            insertStmt.bindString(1, taskId);
            insertStmt.bindString(2, sdf.format(now));
            insertStmt.bindString(3, sdf.format(now));
            insertStmt.bindString(4, "waiting");
            insertStmt.bindString(5, "start");
            insertStmt.bindString(6, String.valueOf(51200));
            insertStmt.bindString(7, imageFilename);
            insertStmt.execute();
        } catch (Exception e) {
            logDebug("insertNewTask taskId:" + taskId + " fileName:" + imageFilename + " failed: " + e.getMessage());
            Log.e("SD", "stacktrace", e);
            return false;
        } finally {
            if (insertStmt != null) insertStmt.close();
        }
        logDebug("insertNewTask finish taskId:" + taskId + " fileName:" + imageFilename);
        return true;
    }

    /**
     * The metadata is stored as its JSON text. An UPDATE that matches no row raises no error, so
     * this also returns true for an unknown taskId.
     */
    public boolean updateTaskMetadata(String taskId, PhotoPoiData poiData) {
        logDebug("updateTaskMetadata start taskId:" + taskId);
        SQLiteStatement insertStmt = null;
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            Date createdTime = new Date();
            insertStmt = getWritableDb().compileStatement("UPDATE upload_photo_tasks SET photo_data= ?, modified_time= ? WHERE task_id= ?");
            insertStmt.bindString(1, poiData.toJson().toString());
            insertStmt.bindString(2, sdf.format(createdTime));
            insertStmt.bindString(3, taskId);
            insertStmt.execute();
        } catch (Exception e) {
            logDebug("updateTaskMetadata  taskId:" + taskId + " failed: " + e.getMessage());
            Log.e("SD", "stacktrace", e);
            return false;
        } finally {
            if (insertStmt != null) insertStmt.close();
        }
        logDebug("updateTaskMetadata finish taskId:" + taskId);
        return true;
    }

    /**
     * Moves a task to status "uploading". The timestamp is spliced into the SQL as a literal,
     * while the caller-supplied values are bound as parameters.
     */
    public boolean updateTaskToUploading(String taskId, String session, String uploadLocation, int blockBytesLength) {
        logDebug("updateTaskToUploading start taskId:" + taskId);
        try {
            Date now = new Date();
            String statement = "UPDATE upload_photo_tasks" +
                    " SET session=?, upload_location=?" +
                    ", block_bytes_length=?, status='uploading', modified_time='" +
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) +
                    "' WHERE task_id=?";
            getWritableDb().execSQL(statement, new Object[]{session, uploadLocation, blockBytesLength, taskId});
        } catch (Exception e) {
            logDebug("updateTaskToUploading  taskId:" + taskId + " failed: " + e.getMessage());
            Log.e("SD", "stacktrace", e);
            return false;
        }
        logDebug("updateTaskToUploading finish taskId:" + taskId);
        return true;
    }

    /**
     * Has no try/catch, so an SQL failure propagates to the caller instead of returning false.
     */
    public void updateTaskStatus(String taskId, String status) {
        logDebug("updateTaskStatus start taskId:" + taskId + " status:" + status);
        Date now = new Date( );
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        logDebug("updateTaskStatus start 01 taskId:" + taskId + " status:" + status);
        String statement = "UPDATE upload_photo_tasks" +
                " SET status=?, modified_time='" + sdf.format(now) + "'" +
                " WHERE task_id=?";
        getWritableDb().execSQL(statement, new Object[]{status, taskId});
        logDebug("updateTaskStatus finish taskId:" + taskId + " status:" + status);
    }
    /**
     * Updates every task row that shares batchId in one statement.
     */
    public void updateBatchStatus(String batchId, String status) {
        Date now = new Date( );
        String statement = "UPDATE upload_photo_tasks" +
                " SET status=?, modified_time='" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "'" +
                " WHERE batch_id=?";
        getWritableDb().execSQL(statement, new Object[]{status, batchId});
    }

    /**
     * queue_status is separate from status; getUnfinishedTasks only returns rows whose
     * queue_status is "start".
     */
    public void updateTaskQueueStatus(String taskId, String status) {
        logDebug("updateTaskStatus start taskId:" + taskId + " status:" + status);
        Date now = new Date( );
        String statement = "UPDATE upload_photo_tasks" +
                " SET queue_status=?, modified_time='" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "'" +
                " WHERE task_id=?";
        getWritableDb().execSQL(statement, new Object[]{status, taskId});
        logDebug("updateTaskStatus finish taskId:" + taskId + " status:" + status);
    }

    public void updateBatchQueueStatus(String batchId, String status) {
        logDebug("updateTaskStatus start batchId:" + batchId + " status:" + status);
        Date now = new Date( );
        String statement = "UPDATE upload_photo_tasks" +
                " SET queue_status=?, modified_time='" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "'" +
                " WHERE batch_id=?";
        getWritableDb().execSQL(statement, new Object[]{status, batchId});
        logDebug("updateTaskStatus finish batchId:" + batchId + " status:" + status);
    }

    /**
     * Both ids are needed, since block ids are only unique within a task.
     */
    public void updateBlockStatus(String taskId, String blockId, String status) {
        logDebug("updateBlockStatus start taskId:" + taskId + " blockId:" + blockId);
        String statement = "UPDATE upload_photo_blocks" +
                " SET status=?" +
                " WHERE block_id=? AND task_id=?";
        getWritableDb().execSQL(statement, new Object[]{status, blockId, taskId});
        logDebug("updateBlockStatus finish: taskId:" + taskId + " blockId:" + blockId);
    }

    /**
     * Returns null when no row has this taskId; otherwise it returns whatever PhotoTask.fromCursor
     * builds from the first row.
     */
    public PhotoTask getPhotoTask(String taskId) {
        logDebug("getPhotoTask start taskId:" + taskId);
        Cursor cursor = getWritableDb().rawQuery("SELECT * FROM upload_photo_tasks WHERE task_id=?", new String[]{String.valueOf(taskId)});
        PhotoTask task = null;
        if (cursor.moveToFirst()) {
            task = PhotoTask.fromCursor(cursor);
        }
        cursor.close();
        logDebug("getPhotoTask finish taskId:" + taskId);
        return task;
    }

    /**
     * Returns an empty list, not null, when the task has no blocks.
     */
    public ArrayList<TaskRecord> getPhotoBlocks(String taskId) {
        logDebug("getPhotoBlocks start taskId:" + taskId);
        Cursor cursor = getWritableDb().rawQuery("SELECT * FROM upload_photo_blocks WHERE task_id=? ORDER BY block_id", new String[]{String.valueOf(taskId)});
        ArrayList<TaskRecord> blocks = new ArrayList<TaskRecord>();
        if (cursor.moveToFirst()) {
            do {
                blocks.add(new TaskRecord(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        logDebug("getPhotoBlocks finish taskId:" + taskId + " found:" + blocks.size());
        return blocks;
    }

    /**
     * True only when a row for taskId exists and its photo_data is not NULL.
     */
    public boolean hasPhotoData(String taskId) {
        logDebug("getHasPhotoData start taskId:" + taskId);
        String QUERY_FOR_PHOTO =
                "SELECT photo_data "+
                        "FROM upload_photo_tasks " +
                        "WHERE task_id = ? AND " +
                        "photo_data IS NOT NULL";
        Cursor cursor = getWritableDb().rawQuery(QUERY_FOR_PHOTO, new String[]{String.valueOf(taskId)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        logDebug("getHasPhotoData finish taskId:" + taskId);
        return false;
    }

    public void clearBlocksInTask(String taskId) {
        logDebug("clearBlocksInTask start taskId:" + taskId);
        String where = "DELETE FROM upload_photo_blocks WHERE task_id=?";
        getWritableDb().execSQL(where, new Object[]{taskId});
        logDebug("clearBlocksInTask finish taskId:" + taskId);
    }

    /**
     * The status is stored as given; inserting a (blockId, taskId) pair that already exists throws
     * from execSQL.
     */
    public void addPhotoBlockToTask(String blockId, String taskId, String status) {
        logDebug("addPhotoBlockToTask start taskId:" + taskId + " blockId:" + blockId);
        String statement = "INSERT INTO upload_photo_blocks (block_id, task_id, status)" +
                " VALUES (?, ?, ?)";
        getWritableDb().execSQL(statement, new Object[]{blockId, taskId, status});
        logDebug("addPhotoBlockToTask finish taskId:" + taskId + " blockId:" + blockId);
    }

    /**
     * Oldest-modified tasks come first, with task_index breaking ties; a row with a NULL status or
     * queue_status fails the comparisons and is left out.
     */
    public  ArrayList<PhotoTask> getUnfinishedTasks() {
        Cursor cursor = getWritableDb().rawQuery("SELECT * FROM upload_photo_tasks WHERE status!='finish' AND queue_status ='start' ORDER BY  modified_time ASC, task_index ASC", null);
        ArrayList<PhotoTask> tasks = new ArrayList<PhotoTask>();
        if (cursor.moveToFirst()) {
            do {
                PhotoTask addedPhotoTask = PhotoTask.fromCursor(cursor);
                if(addedPhotoTask != null ){
                    tasks.add(addedPhotoTask);
                }else{
                    Log.d("SD" , "Failed to load task from db");
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        logDebug("getUnfinishedTasks finish found:" + tasks.size());
        return tasks;
    }

    /**
     * Besides reading, this deletes each matching task whose file is found in none of the image,
     * app or temp folders. A task is kept if fileName exists under any one of them, checked in
     * that order.
     */
    public  ArrayList<PhotoTask> getTasksWithExistingFiles() {
        Cursor cursor = getWritableDb().rawQuery("SELECT * FROM upload_photo_tasks WHERE status!='finish' AND status!='waiting_task_status' AND photo_data IS NOT NULL ORDER BY task_index ASC, created_time DESC", null);
        ArrayList<PhotoTask> tasks = new ArrayList<PhotoTask>();
        if (cursor.moveToFirst()) {
            do {
                PhotoTask addedPhotoTask = PhotoTask.fromCursor(cursor);
                if(addedPhotoTask != null ){
                    boolean isPhotoUploaded;
                    isPhotoUploaded = new File(StorageConfig.imageFolder + addedPhotoTask.fileName).exists()
                            || new File(StorageConfig.appFolder + addedPhotoTask.fileName).exists()
                            || new File(StorageConfig.tempFolder + addedPhotoTask.fileName).exists();
                    if (isPhotoUploaded) {
                        tasks.add(addedPhotoTask);
                    } else {
                        deleteTask(addedPhotoTask.taskId);
                    }
                }else{
                    Log.d("SD" , "Failed to load task from db");
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        logDebug("getUnfinishedTasks finish found:" + tasks.size());
        return tasks;
    }

    /**
     * Removes every task not marked "finish" and logs the count; rows in upload_photo_blocks are
     * left as they are, and clearBlocksInTask removes them per task.
     */
    public void deleteUnfinishedTasks() {
        logDebug("deleteUnfinishedTasks start");
        int delete = getWritableDb().delete("upload_photo_tasks", "status!='finish'", null);
        logDebug("deleteUnfinishedTasks finish, " + delete + " task deleted");
    }

    public void deleteTask(String taskId) {
        logDebug("deleteTask start");
        getWritableDb().execSQL("DELETE FROM upload_photo_tasks WHERE task_id=?", new Object[]{taskId});
        logDebug("deleteTask finish");
    }

    /**
     * No ORDER BY is given, so the order of the tasks is whatever SQLite returns.
     */
    public ArrayList<PhotoTask> getTasksByBatch(String batchId) {
        logDebug("get task start");
        ArrayList<PhotoTask> tasks = new ArrayList<PhotoTask>();
        Cursor cursor = getWritableDb().rawQuery("SELECT * FROM upload_photo_tasks WHERE batch_id=?", new String[]{String.valueOf(batchId)});
        if (cursor.moveToFirst()) {
            do {
                PhotoTask addedPhotoTask = PhotoTask.fromCursor(cursor);
                if(addedPhotoTask != null ){
                    tasks.add(addedPhotoTask);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        logDebug("get task finish");
        return tasks;
    }

    public void deleteTasksByBatch(String batchId) {
        logDebug("deleteTask start");
        getWritableDb().execSQL("DELETE FROM upload_photo_tasks WHERE batch_id=?", new Object[]{batchId});
        logDebug("deleteTask finish");
    }

    /**
     * Called per operation; SQLiteOpenHelper keeps the opened database and hands back the same one
     * while it stays open.
     */
    private SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Every message goes out under the "SD" tag with a fixed prefix.
     */
    private void logDebug(String GO) {
        Log.d("SD", "Photo DB Manager : " + GO);
    }
}
