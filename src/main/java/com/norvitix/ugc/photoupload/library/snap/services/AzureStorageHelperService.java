/*
 * Uploads queued photo files to Azure Blob Storage as block blobs, moving each task through a
 * status machine that is saved in the database. onHandleIntent runs processQueue while
 * retryRequested is set; processQueue reads the unfinished tasks, and processTask dispatches each
 * one by its status. The path is: waiting opens an upload session and splits the file into block
 * rows, uploading PUTs each unfinished block, block_complete commits the block list, task_complete
 * notifies the server, and waiting_task_status polls for a photo id. On success each step calls
 * the next directly, and the status saved between steps lets an interrupted task resume where it
 * stopped. Failures come back as TaskResult values, and processTask calls updateBatchQueueStatus
 * with stop for every failed task.
 */
package com.norvitix.ugc.photoupload.library.snap.services;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.CompleteTaskResult;
import unnamed.NetworkLogger;
import unnamed.PhotoTask;
import unnamed.PhotoUploadDatabase;
import unnamed.RequestBodyFactory;
import unnamed.RetryResult;
import unnamed.StorageConfig;
import unnamed.TaskRecord;
import unnamed.UploadManager;
import unnamed.UploadStatusResult;
import unnamed.UploadSessionResult;

public class AzureStorageHelperService extends IntentService {
    /**
     * Set true in onCreate and false in onDestroy, so it reads true only while the service
     * instance is alive.
     */
    public static boolean running = false;

    /**
     * Gate for the loop in onHandleIntent: it must already be true when an intent arrives, or no
     * work is done. checkUploadStatus sets it again to ask for another full pass.
     */
    public static boolean retryRequested = false;

    private PhotoUploadDatabase dbHelper = null;
    private UploadManager uploadManager = null;

    /**
     * Delay in milliseconds before the next pass. Each checkUploadStatus call that finds no photo
     * id yet overwrites it, so the last such task in a pass sets the pause.
     */
    public int sleepMillis = 0;

    public AzureStorageHelperService() {
        super("AzureStorageHelperService");
    }

    @Override
    public void onCreate() {
        logDebug("Creating");
        running = true;
        super.onCreate();
        logDebug("Created");
    }

    @Override
    public void onDestroy() {
        logDebug("Destroying");
        running = false;

        super.onDestroy();

        logDebug("Destroyed");
    }

    /**
     * Created on first use and then reused. The Application must implement
     * UploadManager.PhotoUploadContract, whose open helper backs the database; any other
     * Application makes this throw IllegalStateException.
     */
    protected PhotoUploadDatabase getDbHelper() {
        if (dbHelper == null) {
            Application app = getApplication();
            if (app instanceof UploadManager.PhotoUploadContract)
                dbHelper = PhotoUploadDatabase.getInstance(getApplicationContext(), ((UploadManager.PhotoUploadContract) app).getDbOpenHelper());
            else
                throw new IllegalStateException("Application is not implement PhotoUploadContract");
        }

        return dbHelper;
    }

    /**
     * Lazy like getDbHelper and built from the same contract, adding its upload config. It throws
     * IllegalStateException for the same reason.
     */
    protected UploadManager getUploadManager() {
        if (uploadManager == null) {
            Application app = getApplication();
            if (app instanceof UploadManager.PhotoUploadContract)
                uploadManager = UploadManager.getInstance(getApplicationContext(), ((UploadManager.PhotoUploadContract) app).getDbOpenHelper(), ((UploadManager.PhotoUploadContract) app).getUploadConfig());
            else
                throw new IllegalStateException("Application is not implement PhotoUploadContract");
        }

        return uploadManager;
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        logDebug("Intent handling start");
        // Each pass reprocesses every unfinished task, not only the one that asked for the retry.
        // The loop ends once a pass finishes without any task setting retryRequested again.
        while (retryRequested) {
            logDebug("startAzure Intent handling in loop");
            if (sleepMillis > 0) {
                try {
                    logDebug("startAzure Intent sleep start");
                    Thread.sleep(sleepMillis);
                    logDebug("startAzure Intent sleep end");
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the pass still runs at once.
                    e.printStackTrace();
                }
            }
            // Cleared before the pass so that only a fresh request made during processQueue causes
            // another iteration.
            retryRequested = false;
            this.processQueue();
        }
        // Clears the current task in the upload manager once no more passes are due.
        this.getUploadManager().updateTask((PhotoTask) null);
        logDebug("Intent handled end");
    }

    /**
     * Rebuilds the block rows for a task from the local file's size and the session's blockSize.
     * Success false with a null exception means the file was not found; an UnresumableException
     * means the file is empty.
     */
    private TaskResult createBlocks(PhotoTask task) {
        logDebug("createTaskBlocks start");

        TaskResult result = new TaskResult();

        try {

            // clear all blocks
            this.getDbHelper().clearBlocksInTask(task.taskId);

            // create blocks
            File uploadFile = new File(StorageConfig.imageFolder + task.fileName);
            // The file is looked up in imageFolder, then appFolder, then tempFolder, and the first
            // existing copy wins. doUploadingTask repeats this search, so both must stay in step.
            if (!uploadFile.exists()) {
                uploadFile = new File(StorageConfig.appFolder + task.fileName);
            }
            if (!uploadFile.exists()) {
                uploadFile = new File(StorageConfig.tempFolder + task.fileName);
            }
            // A missing file gives a null exception, which processTask handles by setting the
            // batch status to waiting_task_status and stopping the batch queue.
            if (!uploadFile.exists()) {
                result.exception = null;
                result.success = false;
                return result;
            }

            if (!uploadFile.exists()) {
                logDebug("createTaskBlocks failed: image not found");
                result.exception = new UnresumableException();
                return result;
            }

            long uploadFileSize = uploadFile.length();

            // A zero-length file can never produce a block, so it is marked unresumable rather
            // than retried.
            if (uploadFileSize < 1) {
                result.exception = new UnresumableException();
                return result;
            }

            int blockSize = task.blockSize;
            // Example: a 10,000,000 byte file with a 4,194,304 byte blockSize gives 2.38, rounded
            // up to 3 blocks, the last holding the remaining 1,611,392 bytes.
            int blockCount = (int) Math.ceil((double) uploadFileSize / blockSize);

            for (int i = 1; i <= blockCount; i++) {
                TaskRecord block = new TaskRecord();
                // Ids are zero-padded to 12 digits (1 becomes 000000000001), so every id in a blob
                // has the same length, as Azure requires for block ids, and the ids sort in
                // numeric order.
                block.id = String.format("%012d", i);
                block.taskId = task.taskId;
                block.status = task.status;
                this.getDbHelper().addPhotoBlockToTask(block.id, task.taskId, block.status);
            }

        } catch (Exception e) {
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[CREATEBLOCK]" + e.getMessage());
            logDebug("createTaskBlocks failed: " + e.getMessage());
            result.exception = e;
            return result;
        }

        logDebug("createTaskBlocks success");
        result.success = true;
        return result;
    }

    /**
     * First step for a new task: reset progress, open a server session, create the block rows,
     * record the task as uploading, then go straight on to the upload.
     */
    public TaskResult doWaitingTask(PhotoTask task) {
        logDebug("doWaitingTask start");

        TaskResult result = new TaskResult();

        try {
            task.progress = 0;
            this.getUploadManager().updateTask(task);

            UploadSessionResult session = getUploadManager().startUploadSession(task.taskId, task.fileName);

            if (!session.success) {
                result.exception = session.error;
                return result;
            }

            // The session fixes the block size and the upload URL; createBlocks depends on
            // blockSize being set here first.
            task.blockSize = session.blockSize;
            task.uploadId = session.uploadId;
            task.serverUrl = session.url;

            TaskResult blocksResult = createBlocks(task);
            if (!blocksResult.success) {
                result.exception = blocksResult.exception;
                return result;
            }

            // Saves uploadId, URL and blockSize so that a later pass can resume in doUploadingTask
            // without opening a new session.
            boolean updateSuccess = getDbHelper().updateTaskToUploading(task.taskId, task.uploadId, task.serverUrl, task.blockSize);
            if (!updateSuccess) {
                result.exception = new Exception("failed to update task status 'Uploading' to db");
                return result;
            }
        } catch (Exception e) {
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[START]" + e.getMessage());
            logDebug("doWaitingTask failed: " + e.getMessage());
            result.exception = e;
            Log.d("SD","Azure Service doWaitingTask Err:" + e.getMessage());
            Log.e("SD", "stacktrace", e);
            return result;
        }

        // Called outside the try because doUploadingTask catches its own exceptions and reports
        // them in its result.
        TaskResult uploadingTaskResult = doUploadingTask(task);
        if (!uploadingTaskResult.success) {
            result.exception = uploadingTaskResult.exception;
            return result;
        }

        logDebug("doWaitingTask success");
        result.success = true;
        return result;
    }

    /**
     * Sends every block not yet marked finish, skipping finished ones by seeking, so a task can
     * resume partway. When all blocks are sent it commits the list through doBlockCompletedTask.
     */
    public TaskResult doUploadingTask(PhotoTask task) {
        logDebug("doUploadingTask start");

        TaskResult result = new TaskResult();

        File uploadFile = new File(StorageConfig.imageFolder + task.fileName);
        if (!uploadFile.exists()) {
            uploadFile = new File(StorageConfig.appFolder + task.fileName);
        }
        if (!uploadFile.exists()) {
            uploadFile = new File(StorageConfig.tempFolder + task.fileName);
        }
        if (!uploadFile.exists()) {
            result.exception = null;
            result.success = false;
            return result;
        }

        RandomAccessFile uploader = null;
        try {
            // One buffer of exactly blockSize bytes; block i is expected to start at byte i *
            // blockSize.
            int readBuffer = task.blockSize;
            byte[] buffer = new byte[readBuffer];
            uploader = new RandomAccessFile(uploadFile, "r");
            int i = 0;

            // The loop assumes these rows come back in block order, since the file pointer only
            // moves forward block by block.
            ArrayList<TaskRecord> blocks = this.getDbHelper().getPhotoBlocks(task.taskId);

            for (TaskRecord block : blocks) {
                if (block.status.compareToIgnoreCase("finish") != 0) {

                    // The one buffer is reused for every block. This is sound only because
                    // putBlock finishes sending before the next read overwrites it. The last
                    // block is shorter: only the bytes read are sent.
                    int read = uploader.read(buffer, 0, readBuffer);
                    // At end of file read returns -1, and Math.max turns that into an empty block.
                    block.data = read == readBuffer ? buffer : java.util.Arrays.copyOf(buffer, Math.max(read, 0));

                    // i is the block's position in the list, used for progress reporting.
                    int statusCode = putBlock(task, block, i, blocks.size());
                    if (statusCode == 201) {
                        this.getDbHelper().updateBlockStatus(task.taskId, block.id, "finish");
                    } else if (statusCode == 403) {
                        RetryResult retry = getUploadManager().retryBlock(task);
                        if (!retry.success) {
                            result.exception = new Exception("Block failed to retry taskId:" + task.taskId);
                            NetworkLogger.getInstance(getApplicationContext()).logger.log("[BLOCK02]" + result.exception.getMessage());
                            break;
                        }
                        task.serverUrl = retry.url;
                        // The new URL is saved so that a later pass resumes with it and not the
                        // rejected one.
                        this.getDbHelper().updateTaskToUploading(task.taskId, task.uploadId, task.serverUrl, task.blockSize);

                        statusCode = putBlock(task, block, i, blocks.size());

                        if (statusCode != 201) {
                            result.exception = new Exception("Block failed to upload after retry taskId:" + task.taskId);
                            NetworkLogger.getInstance(getApplicationContext()).logger.log("[BLOCK01]" + result.exception.getMessage());
                            break;
                        }
                        this.getDbHelper().updateBlockStatus(task.taskId, block.id, "finish");
                    } else {
                        // Covers every other code, including the 400 that putBlock returns when
                        // the request itself throws.
                        result.exception = new Exception("Block failed to upload taskId:" + task.taskId);
                        NetworkLogger.getInstance(getApplicationContext()).logger.log("[BLOCK03]" + result.exception.getMessage());
                        break;
                    }
                } else {
                    // skip past the already uploaded block
                    long filePosition = ((long) i * task.blockSize) + task.blockSize;
                    // Seeks to the end of block i, the start of block i + 1. Example: i = 2 with 4
                    // MB blocks seeks to 12 MB, the start of the fourth block.
                    uploader.seek(filePosition);
                }
                i++;
            }
            uploader.close();
            if(result.exception != null) {
                return result;
            }
            // Every failure breaks before i++, so i equals the list size only when the loop ran to
            // the end; an empty list also counts as complete.
            if(i == blocks.size()) {
                try{
                    this.getDbHelper().updateTaskStatus(task.taskId, "block_complete");
                }catch (Exception e) {
                    NetworkLogger.getInstance(getApplicationContext()).logger.log("[BLOCK]" + e.getMessage());
                    result.exception = e;
                    return result;
                }
            }

        } catch (Exception e) {
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[UPLOADING]" + e.getMessage());
            if (uploader != null) {
                try {
                    uploader.close();
                } catch (Exception closeError) {
                    logDebug("doUploadingTask close failed: " + closeError.getMessage());
                }
            }
            result.exception = e;
            Log.d("SD", "Azure Service doUploadingTask Err:" + e.getMessage());
            Log.e("SD", "stacktrace", e);
            return result;
        }

        // mark all blocks as uploaded
        task.progress = 101;
        // 101 lies above the 0 to 100 range of putBlock's per-block percentages (if its listener
        // reports 0 to 100), and marks all blocks as uploaded.
        this.getUploadManager().updateTask(task);

        // do block list
        TaskResult blockListResult = doBlockCompletedTask(task);
        // The commit step runs in the same pass, so one successful call can take a task from
        // uploading to finished.
        if (!blockListResult.success) {
            result.exception = blockListResult.exception;
            return result;
        }

        logDebug("doUploadingTask success");
        result.success = true;
        return result;
    }

    /**
     * Commits the uploaded blocks as one blob, retrying once on 403 with a fresh URL, then hands
     * over to doCompletedTask when hasPhotoData is true.
     */
    public TaskResult doBlockCompletedTask(PhotoTask task) {
        logDebug("doBlockCompletedTask start");

        TaskResult result = new TaskResult();


        // The request is always built from the block rows in the database, not from blocks held in
        // memory.
        int statusCode = putBlockList(task);

        if (statusCode == 201) {
            try {
                this.getDbHelper().updateTaskStatus(task.taskId, "task_complete");
            } catch (Exception e) {
                result.exception = e;
                return result;
            }

        } else if (statusCode == 403) {
            // As with blocks, a 403 gets one new URL and one more attempt.
            RetryResult retry = getUploadManager().retryBlock(task);
            if (!retry.success) {
                result.exception = new Exception("BlockList failed to retry taskId:" + task.taskId);
                return result;
            }
            task.serverUrl = retry.url;
            this.getDbHelper().updateTaskToUploading(task.taskId, task.uploadId, task.serverUrl, task.blockSize);
            // The status is set back to block_complete right after the URL is saved, so a later
            // pass resumes at this commit and not at the block upload.
            this.getDbHelper().updateTaskStatus(task.taskId, "block_complete");
            statusCode = putBlockList(task);

            if (statusCode != 201) {
                result.exception = new Exception("BlockList failed to upload after retry taskId:" + task.taskId);
                return result;
            }
            try {
                this.getDbHelper().updateTaskStatus(task.taskId, "task_complete");
            } catch (Exception e) {
                result.exception = e;
                return result;
            }
        } else {
            result.exception = new Exception("BlockList failed to upload taskId:" + task.taskId);
            return result;
        }

        // Without photo data the task stays task_complete and counts as a success; the next pass
        // sends it on to doCompletedTask.
        if (getDbHelper().hasPhotoData(task.taskId)) {
            TaskResult completedTaskResult = doCompletedTask(task);
            if(!completedTaskResult.success) {
                result.exception = completedTaskResult.exception;
                NetworkLogger.getInstance(getApplicationContext()).logger.log("[BLOCK_COMPELTE]" + result.exception.getMessage());
                return result;
            }

            logDebug("doBlockCompletedTask success");
            result.success = true;
        } else {
            logDebug("doBlockCompletedTask success 01");
            result.success = true;
        }

        return result;
    }

    /**
     * Tells the server the upload is complete, then saves waiting_task_status before polling, so a
     * later pass only polls and does not complete the task again.
     */
    public TaskResult doCompletedTask(PhotoTask task) {
        logDebug("doCompletedTask start");

        TaskResult result = new TaskResult();
        CompleteTaskResult completeResult = getUploadManager().completeTask(task);
        if (!completeResult.success) {
            result.exception = completeResult.error;
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[COMPELTE]" + result.exception.getMessage());
            return result;
        }

        // update status to waiting for photo id
        this.getDbHelper().updateTaskStatus(task.taskId, "waiting_task_status");
        return checkUploadStatus(task);
    }

    /**
     * Polls the server for the photo id. A positive id finishes the task, a failed status is an
     * error, and any other outcome asks for a later pass.
     */
    public TaskResult checkUploadStatus(PhotoTask task) {
        TaskResult result = new TaskResult();
        UploadStatusResult statusResult = getUploadManager().getUploadStatus(task);

        if (!statusResult.success) {
            logDebug("doCompletedTask : apiUploadStatus failed");
            result.exception = statusResult.error;
            return result;
        }

        // A failed server status is a plain exception, so processTask stops the batch queue
        // without marking it unresumable.
        if (statusResult.failed) {
            logDebug("doCompletedTask : apiUploadStatus result.Status is failed");
            result.exception = new Exception("Upload Status is failed");
            return result;
        }

        // A photo id below 1 means the server is not done yet. This still counts as success so the
        // batch is not stopped, and it asks onHandleIntent for another pass after a pause taken
        // from the returned code. The status stays waiting_task_status, so the next pass polls
        // again.
        if (statusResult.photoId < 1) {
            retryRequested = true;
            result.success = true;
            // With several pending tasks in one pass, the last one's retryAfterMillis is the pause
            // that applies.
            sleepMillis = statusResult.retryAfterMillis;
            return result;
        }

        try {
            String str = String.valueOf(statusResult.photoId);
            if(str != null && str.length()>0) {
                // The finish status is saved before the file and the task row are deleted.
                this.getDbHelper().updateTaskStatus(task.taskId, "finish");
                task.status = "finish";

                // Only the imageFolder copy is deleted; a copy found in appFolder or tempFolder is
                // kept.
                File file = new File(StorageConfig.imageFolder, task.fileName);
                if(file.exists()) {
                    file.delete();
                }
                this.getDbHelper().deleteTask(task.taskId);
            }
        }catch (Exception e) {
            result.exception = e;
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[FINISH01]" + result.exception.getMessage());
            return result;
        }

        logDebug("doCompletedTask success");
        result.success = true;

        return result;

    }

    /**
     * Does no work and always succeeds, so a failed_unresumable task is left unchanged each pass
     * and never stops its batch again.
     */
    public TaskResult doFailedTask(PhotoTask task) {
        logDebug("doFailedTask start");

        TaskResult result = new TaskResult();

        logDebug("doFailedTask success");
        result.success = true;
        return result;
    }


    /**
     * Loads the unfinished tasks once and processes them in list order. A batch stopped during
     * this pass is skipped only once a later pass reloads the list.
     */
    private void processQueue() {
        ArrayList<PhotoTask> tasks = this.getDbHelper().getUnfinishedTasks();
        // With nothing left the current task is cleared, and retryRequested stays false, so the
        // loop in onHandleIntent ends.
        if (tasks == null || tasks.size() <= 0) {
            this.getUploadManager().updateTask((PhotoTask) null);
            return;
        }

        // Makes the first unfinished task current when none is set yet.
        if (getUploadManager().getCurrentTask() == null) {
            this.getUploadManager().updateTask(tasks.get(0));
        }

        for (PhotoTask task : tasks) {
            // Tasks whose batch queue was stopped after an earlier failure are left alone.
            if (task.queueStatus.equalsIgnoreCase("stop")) {
                continue;
            }

            this.processTask(task);
        }
    }

    /**
     * Runs the step that matches the task's status, then turns any failure into stopping the batch
     * queue.
     */
    private void processTask(PhotoTask task) {

        logDebug("startAzure task start: " + task.taskId + " status: " + task.status);

        NetworkLogger.getInstance(getApplicationContext()).logger.log("[uploadTask][TaskID:"+ task.taskId+"][ Status:" + task.status+"]");

        TaskResult taskResult = null;

        // Status names are compared without case. A task enters at its saved status and chains
        // through the later steps from there.
        if (task.status.equalsIgnoreCase("waiting")) {
            logDebug("startAzure task STATUS_WAITING: " + task.taskId);
            taskResult = this.doWaitingTask(task);

        } else if (task.status.equalsIgnoreCase("uploading")) {
            logDebug("startAzure task STATUS_UPLOADING: " + task.taskId);
            taskResult = this.doUploadingTask(task);

        } else if (task.status.equalsIgnoreCase("block_complete")) {
            logDebug("startAzure task STATUS_BLOCKS_COMPLETE: " + task.taskId);
            taskResult = this.doBlockCompletedTask(task);

        } else if (task.status.equalsIgnoreCase("task_complete")) {
            logDebug("startAzure task STATUS_TASK_COMPLETE: " + task.taskId);
            taskResult = this.doCompletedTask(task);
        } else if (task.status.equalsIgnoreCase("waiting_task_status")) {
            logDebug("startAzure task STATUS_WATING_PHOTO_ID: " + task.taskId);
            taskResult = this.checkUploadStatus(task);
            try {
                // taskIndex is zero-based against totalCount: with totalCount "5", index "4" is
                // the last photo, and its progress is set to 101. Bad numbers are only logged.
                int taskNum = Integer.parseInt(task.taskIndex);
                int photoCnt = Integer.parseInt(task.totalCount);

                if(taskNum == photoCnt-1) {
                    task.progress = 101;
                    this.getUploadManager().updateTask(task);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // This check is separate from the chain above, but the status values differ, so at most
        // one branch assigns taskResult.
        if (task.status.equalsIgnoreCase("failed_unresumable")) {
            logDebug("startAzure task STATUS_FAILED_UNRESUMABLE: " + task.taskId);
            taskResult = this.doFailedTask(task);

        } else {
            logDebug("startAzure task ELSE: " + task.taskId);
        }


        // An unknown status leaves taskResult null. The status is changed to waiting only in
        // memory, and the empty result then goes down the null-exception failure path.
        if (taskResult == null) {
            task.status = "waiting";
            taskResult = new TaskResult();
        }

        if (!taskResult.success) {
            if (taskResult.exception != null) {
                NetworkLogger.getInstance(getApplicationContext()).logger.log("[GERROR01]" + taskResult.exception.getMessage());
                logDebug("startAzure task failed: " + taskResult.exception.getMessage());
                // Unresumable and other exceptions both stop the batch queue; only the unresumable
                // path guards that database call with a try.
                if (taskResult.exception instanceof UnresumableException) {
                    logDebug("startAzure task failed UNRESUMABLE: " + taskResult.exception.getLocalizedMessage());
                    Log.e("SD","startAzure task failed:", taskResult.exception);
                    try{
                        this.getDbHelper().updateBatchQueueStatus(task.batchId, "stop");
                    }catch (Exception e){
                        NetworkLogger.getInstance(getApplicationContext()).logger.log("[GERROR03]" + taskResult.exception.getMessage());
                        taskResult.exception = e;
                    }
                }
                else {
                    logDebug("startAzure task failed: " + taskResult.exception.getLocalizedMessage());
                    Log.e("SD","startAzure task failed:", taskResult.exception);

                    this.getDbHelper().updateBatchQueueStatus(task.batchId, "stop");
                }
            } else {
                logDebug("startAzure task failed UNRESUMABLE: null exception");

                try{
                    // A failure with no exception, such as a missing file, also sets the batch
                    // status to waiting_task_status before stopping its queue.
                    this.getDbHelper().updateBatchStatus(task.batchId, "waiting_task_status");
                    this.getDbHelper().updateBatchQueueStatus(task.batchId, "stop");
                }catch (Exception e){
                    NetworkLogger.getInstance(getApplicationContext()).logger.log("[GERROR04]" + e.getMessage());
                    taskResult.exception = e;
                }
            }
        } else {
            logDebug("startAzure task success: " + task.taskId);
        }

    }


    /**
     * PUTs one block synchronously and returns the HTTP status code: 201 means the block was
     * stored. Any exception is reported as 400, so callers treat it as a plain failure, never as
     * the 403 that triggers a URL refresh.
     */
    private synchronized int putBlock(final PhotoTask task, TaskRecord block, final int blockIndex, final int blockCount) {

        logDebug("apiPutBlock start taskId:" + task.taskId + " blockId:" + block.id);

        try {
            long starttime = System.currentTimeMillis();

            // The parameters start with '&', so serverUrl must already carry a query string. The
            // block id is URL-encoded because its encoded form can hold characters that are not
            // safe in a URL.
            String url = task.serverUrl + "&comp=block&blockid=" + URLEncoder.encode(block.getEncodedBlockId(), "UTF-8") + "&timeout=90";

            OkHttpClient client = new OkHttpClient();

            RequestBody blockData= RequestBodyFactory.createProgressBody(UploadManager.BLOCK_MEDIA_TYPE, block.data, new  RequestBodyFactory.ProgressListener()
            {
                @Override
                public void onProgress(int progress) {

                    int max = blockCount;
                    int nextIndex = blockIndex + 1;
                    // Overall percent is the finished blocks' share plus this block's progress
                    // scaled by the block count. Example: 4 blocks, blockIndex 1, progress 50
                    // gives 25 + 12.5 = 37.5, rounded to 38.
                    int percent = Math.round(blockIndex * (100.0f / max) + (float) progress / max);

                    task.progress = percent;
                    AzureStorageHelperService.this.getUploadManager().updateTask(task);
                }
            });
            Log.v("onRequestProgress", "onRequestProgress new Block");
            Request request = new Request.Builder()
                    .addHeader("x-ms-version", "2013-08-15")
                    .addHeader("x-ms-client-request-id", block.getEncodedBlockId())
                    .addHeader("Connection", "Keep-Alive")
                    .url(url)
                    .put(blockData)
                    .build();

            // execute blocks until the response arrives, which is why the shared read buffer in
            // doUploadingTask can be reused afterwards.
            Response response = client.newCall(request).execute();

            int responseCode = response.code();
            // The body is read in full so it can be passed to the transaction log.
            String rawBody = response.body().string();
            NetworkLogger.getInstance(getApplicationContext()).logTransaction(starttime, request, response, rawBody, "", "PUTBLOCK");
            logDebug("apiPutBlock finish : " + responseCode);
            return responseCode;

        } catch (Exception e) {
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[PUTBLOCK]" + e.getMessage());
            logDebug("apiPutBlock failed : " + e.getMessage());
            return 400;
        }
    }

    /**
     * Commits the blob by PUTting an XML list of every block id as Latest. Azure assembles the
     * blob in list order, so the database row order defines the file's byte order. Errors are
     * reported as 400, like putBlock.
     */
    private int putBlockList(PhotoTask task) {

        logDebug("apiPutBlockList start");

        try {
            long starttime = System.currentTimeMillis();

            final MediaType MEDIA_TYPE_XML = MediaType.parse("application/xml; charset=utf-8");

            StringBuilder blockListXml = new StringBuilder();
            blockListXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            blockListXml.append("<BlockList>");
            // Every block row is listed, finished or not; the caller only gets here after all
            // blocks returned 201.
            ArrayList<TaskRecord> blocks = this.getDbHelper().getPhotoBlocks(task.taskId);
            for (TaskRecord block : blocks) {
                blockListXml.append("<Latest>" + block.getEncodedBlockId() + "</Latest>");
            }
            blockListXml.append("</BlockList>");

            logDebug("Block list XML : " + blockListXml.toString());

            RequestBody data = RequestBody.create(MEDIA_TYPE_XML, blockListXml.toString());

            String url = task.serverUrl + "&comp=blocklist&timeout=90";

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("x-ms-version", "2013-08-15")
                    .addHeader("x-ms-client-request-id","image/jpeg")
                    .addHeader("Connection", task.taskId)
                    .put(data)
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();

            int responseCode = response.code();
            String rawBody = response.body().string();
            NetworkLogger.getInstance(getApplicationContext()).logTransaction(starttime, request, response, rawBody, blockListXml.toString(), "PUTBLOCKLIST");

            logDebug("apiPutBlockList finish : " + responseCode);

            return responseCode;
        }
        catch (Exception e) {
            NetworkLogger.getInstance(getApplicationContext()).logger.log("[PUTBLOCKLIST]" + e.getMessage());
            logDebug("apiPutBlockList failed : " + e.getMessage());
            return 400;
        }
    }

    private static void logDebug(String message) {
        Log.d("SD","Azure Service : " + message);
    }

    /**
     * Returned inside TaskResult, never thrown, to mark a task that retrying cannot fix, such as
     * an empty source file.
     */
    public static class UnresumableException extends Exception {
        private static final long serialVersionUID = 4640879624795004348L;

        public UnresumableException() {
            super();
        }
    }

    /**
     * The outcome of each step. It starts as a failure with no exception; steps set success or
     * attach the exception, and a failure with a null exception has its own handling in
     * processTask.
     */
    public static class TaskResult {
        public boolean success = false;
        public Exception exception = null;
    }
}
