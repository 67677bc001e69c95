package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The photo upload queue: tasks are kept in PhotoUploadDatabase and sent by
 * AzureStorageHelperService, which asks the server here for an upload session and blob URL
 * (startUploadSession), a fresh URL (retryBlock), publishes the uploaded photo with its details
 * (completeTask) and polls until the server has made the photo (getUploadStatus). The task being
 * sent and its progress are broadcast locally ("broadcast_photo_task_status", extras task_id and
 * progress) to the listeners of registerListener.
 */
public class UploadManager {

    /**
     * The application gives the upload service its database and configuration.
     */
    public interface PhotoUploadContract {
        SQLiteOpenHelper getDbOpenHelper();

        UploadConfig getUploadConfig();
    }

    public static final MediaType BLOCK_MEDIA_TYPE = MediaType.parse("application/octet-stream");
    public static final String ACTION_TASK_STATUS = "broadcast_photo_task_status";

    private static UploadManager instance;

    private final Context context;
    private final PhotoUploadDatabase database;
    private final UploadConfig config;
    private volatile PhotoTask currentTask;
    private String language;

    /**
     * One instance per process; the helper and configuration of the first call are kept.
     */
    public static synchronized UploadManager getInstance(Context context, SQLiteOpenHelper dbHelper, UploadConfig config) {
        if (instance == null) {
            instance = new UploadManager(context.getApplicationContext(), dbHelper, config);
        }
        return instance;
    }

    private UploadManager(Context context, SQLiteOpenHelper dbHelper, UploadConfig config) {
        this.context = context;
        this.database = PhotoUploadDatabase.getInstance(context, dbHelper);
        this.config = config != null ? config : UploadConfig.getDefault();
    }

    public PhotoUploadDatabase getPhotoUploadDatabase() {
        return database;
    }

    public void setLanguage(Language language) {
        this.language = language != null ? language.getCode() : null;
    }

    /**
     * Queues the photo with its details and starts the upload service.
     */
    public boolean addTask(PhotoTask task, PhotoPoiData data) {
        boolean added = database.insertNewTask(task, task.fileName, data);
        if (added) {
            startUpload(context);
        }
        return added;
    }

    /**
     * Gives a queued photo its details; the service publishes it once its blocks are sent.
     */
    public boolean updatePhotoMetadata(String taskId, PhotoPoiData data) {
        boolean updated = database.updateTaskMetadata(taskId, data);
        startUpload(context);
        return updated;
    }

    /**
     * A photo left without being published: its task is dropped unless it has its details.
     */
    public void finishTask(String taskId) {
        if (!database.hasPhotoData(taskId)) {
            database.deleteTask(taskId);
        }
    }

    public PhotoTask getCurrentTask() {
        return currentTask;
    }

    /**
     * Makes the task current (null: none) and tells the listeners its progress.
     */
    public void updateTask(PhotoTask task) {
        currentTask = task;
        Intent intent = new Intent(ACTION_TASK_STATUS);
        if (task != null) {
            intent.putExtra("task_id", task.taskId);
            intent.putExtra("progress", task.progress);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The returned receiver is registered with LocalBroadcastManager; the caller unregisters it.
     */
    public BroadcastReceiver registerListener(final OnPhotoStatusUpdatedListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onPhotoStatusUpdated(intent);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_TASK_STATUS));
        return receiver;
    }

    /**
     * Asks the upload service for a pass over the queue, starting it if it is not running.
     */
    public static void startUpload(Context context) {
        AzureStorageHelperService.retryRequested = true;
        context.startService(new Intent(context, AzureStorageHelperService.class));
    }

    /**
     * True while the upload service is there to take queued tasks.
     */
    public static boolean isUploadEnabled() {
        return AzureStorageHelperService.running;
    }

    public static void deleteLocalFile(String fileName) {
        if (fileName == null) {
            return;
        }
        File file = new File(StorageConfig.imageFolder, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void copyFile(File source, File target) throws IOException {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        OutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void notifyMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
    }

    // --- server calls, made on the upload service's thread ---

    public UploadSessionResult startUploadSession(String taskId, String fileName) {
        UploadSessionResult result = new UploadSessionResult();
        try {
            PhotoTask task = database.getPhotoTask(taskId);
            FormEncodingBuilder form = baseForm()
                    .add("taskId", taskId)
                    .add("fileName", fileName);
            if (task != null && task.batchId != null) {
                form.add("batchId", task.batchId);
            }
            JSONObject json = post("/api/v3/photo/upload/start", form);
            result.uploadId = json.getString("uploadId");
            result.url = json.getString("url");
            result.blockSize = json.getInt("blockSize");
            result.success = result.blockSize > 0;
            if (!result.success) {
                result.error = new Exception("no block size for task " + taskId);
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    public RetryResult retryBlock(PhotoTask task) {
        RetryResult result = new RetryResult();
        try {
            JSONObject json = post("/api/v3/photo/upload/renew", baseForm().add("uploadId", task.uploadId));
            result.url = json.getString("url");
            result.success = true;
        } catch (Exception e) {
            Log.e("SD", "retryBlock", e);
        }
        return result;
    }

    public CompleteTaskResult completeTask(PhotoTask task) {
        CompleteTaskResult result = new CompleteTaskResult();
        try {
            PhotoTask stored = database.getPhotoTask(task.taskId);
            String photoData = stored != null ? stored.photoData : task.photoData;
            FormEncodingBuilder form = baseForm()
                    .add("uploadId", task.uploadId)
                    .add("photoData", photoData != null ? photoData : "{}");
            if (stored != null && stored.batchId != null) {
                form.add("batchId", stored.batchId)
                        .add("taskIndex", String.valueOf(stored.taskIndex))
                        .add("totalCount", String.valueOf(stored.totalCount));
            }
            post("/api/v3/photo/upload/complete", form);
            result.success = true;
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    public UploadStatusResult getUploadStatus(PhotoTask task) {
        UploadStatusResult result = new UploadStatusResult();
        try {
            JSONObject json = post("/api/v3/photo/upload/status", baseForm().add("uploadId", task.uploadId));
            result.failed = "failed".equalsIgnoreCase(json.optString("status"));
            result.photoId = json.optLong("photoId", 0);
            result.retryAfterMillis = json.optInt("retryAfter", 1000);
            result.success = true;
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }

    private FormEncodingBuilder baseForm() {
        FormEncodingBuilder form = new FormEncodingBuilder();
        String token = OpenSnapAuth.getLegacyAuthToken();
        if (token != null) {
            form.add("auth_token", token);
        }
        if (language != null) {
            form.add("lang", language);
        }
        return form;
    }

    /**
     * Throws when the server does not answer 200 with a JSON object.
     */
    private JSONObject post(String path, FormEncodingBuilder form) throws IOException, org.json.JSONException {
        long start = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(config.getServerUrl() + path)
                .post(form.build())
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        String body = response.body().string();
        NetworkLogger.getInstance(context).logTransaction(start, request, response, body, "", path);
        if (response.code() != 200) {
            throw new IOException("HTTP " + response.code() + " from " + path + ": " + body);
        }
        return new JSONObject(body);
    }
}
