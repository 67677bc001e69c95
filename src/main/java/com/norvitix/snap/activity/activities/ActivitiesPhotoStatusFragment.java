/*
 * Shows the photo upload queue as a list. A background load reads the upload manager's running
 * task and the stored tasks, and the result replaces the list on the main thread. Upload status
 * broadcasts arrive through onPhotoStatusUpdated, which does one of three things: it updates the
 * running row's progress, moves the current-row pointer to another row, or clears and reloads the
 * list once no task is left. Retrying a row marks its whole batch as started and restarts
 * uploading. Deleting a row by long press removes the batch's records and local files and sends a
 * local broadcast.
 */
package com.norvitix.snap.activity.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.home.following.HomePhotoStatusListItemV2;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;

import java.util.ArrayList;

import android.support.v7.app.AlertDialog;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocalDataManager;
import unnamed.OnPhotoStatusUpdatedListener;
import unnamed.PhotoTask;
import unnamed.StringUtils;
import unnamed.UploadConfig;
import unnamed.UploadManager;

public class ActivitiesPhotoStatusFragment extends OpenSnapRecyclerViewFragment
                                           implements OnPhotoStatusUpdatedListener {

    private Context mContext;
    private UploadManager mPhotoUploadManager;
    private BroadcastReceiver mTaskStatusReceiver;
    private ArrayList<HomePhotoStatusListItemV2> mUploadingListItem;
    private HomePhotoStatusListItemV2.PhotoStatusListItemListener mUploadPhotoRetryListener;
    private ListItemClickListener<HomePhotoStatusListItemV2> mLongItemClickListener;
    private HomePhotoStatusListItemV2 currentUploadingPhotoItem;
    private String currentTaskId;
    /**
     * Counter raised by each addData call. A load whose number no longer matches when it completes
     * is discarded, so when loads overlap only the latest fills the adapter.
     */
    private int mLoadGeneration;

    /**
     * Creates the upload manager on first use from the hosting activity, so getActivity() must be
     * non-null at that moment; later calls reuse the same instance.
     */
    private UploadManager getPhotoUploadManager() {
        if (mPhotoUploadManager == null) {
            mPhotoUploadManager = UploadManager.getInstance(getActivity(),
                                                       LocalDataManager.getInstance(getActivity()).getOpenHelper(),
                                                       UploadConfig.getDefault());
        }

        return mPhotoUploadManager;
    }

    public static ActivitiesPhotoStatusFragment newInstance() {
        return new ActivitiesPhotoStatusFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        // The receiver returned by registration is kept so onDestroy can unregister it; status
        // updates reach this fragment from onCreate until onDestroy.
        this.mTaskStatusReceiver = getPhotoUploadManager().registerListener(this);
        this.mUploadingListItem = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mTaskStatusReceiver);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mUploadPhotoRetryListener = new HomePhotoStatusListItemV2.PhotoStatusListItemListener() {
            @Override
            public void onRetry(HomePhotoStatusListItemV2 item) {
                // Clears the failed flag and marks the row as restarting before redrawing it; the
                // redraw is skipped when the row has no layout position (-1).
                item.isFailed = false;
                item.isRestart = true;
                if (item.getLayoutPos() != -1) {
                    mAdapter.notifyItemChanged(item.getLayoutPos());
                }
                // The whole batch is set back to "start" both in the database and on the in-memory
                // task, then uploading is started with the application context.
                getPhotoUploadManager().getPhotoUploadDatabase().updateBatchQueueStatus(item.mPhotoTask.batchId, "start");
                item.mPhotoTask.queueStatus = "start";
                UploadManager.startUpload(mContext.getApplicationContext());
            }
        };
        this.mLongItemClickListener = new ListItemClickListener<HomePhotoStatusListItemV2>() {
            @Override
            public void onClickListener(HomePhotoStatusListItemV2 item) {
                showDeleteDialog(item);
            }
        };
        this.mWaterfullView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void doDownload() {
        // Each refresh empties the list and turns off load-more and preloading, because all tasks
        // arrive in a single load.
        this.mAdapter.clear();
        this.mLoadMoreItem.enableListener(false);
        this.mAdapter.setPreLoadListener(null);
        addData();
    }

    private void showDeleteDialog(final HomePhotoStatusListItemV2 taskItem) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.enlarge_delete_photo_dialog_title));
        dialogBuilder.setPositiveButton(getString(R.string.enlarge_delete_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Acts only if the row is still in the adapter, since a reload clears it. Tasks
                // are read before the batch is deleted so their file names are still known for
                // removing local files.
                if (mAdapter.getDataCount() > 0 && mAdapter.indexOf(taskItem) != -1) {
                    ArrayList<PhotoTask> tasks = getPhotoUploadManager().getPhotoUploadDatabase().getTasksByBatch(taskItem.mPhotoTask.batchId);
                    getPhotoUploadManager().getPhotoUploadDatabase().deleteTasksByBatch(taskItem.mPhotoTask.batchId);
                    if (tasks.size() > 0) {
                        for (PhotoTask task : tasks) {
                            UploadManager.deleteLocalFile(task.fileName);
                        }
                    }
                    mAdapter.remove(mAdapter.indexOf(taskItem));
                    mAdapter.notifyDataSetChanged();
                    sendDeletePhotoTaskBroadcast();
                }
            }
        }).create().show();
    }

    private void sendDeletePhotoTaskBroadcast() {
        if (getActivity() != null) {
            // Listeners for this action on the local broadcast manager learn that a task was
            // removed; nothing is sent once the fragment is detached.
            Intent intent = new Intent("broadcast_delete_photo_task");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    public void onPhotoStatusUpdated(Intent intent) {
        // The manager's current task, not the intent, decides the case; a null task means the
        // queue is empty.
        PhotoTask task = getPhotoUploadManager().getCurrentTask();
        if (task != null) {
            if (currentUploadingPhotoItem == null) {
                // switched to a new upload task
                notifyNewPhotoTask(task);
            } else {
                String taskId = intent.getStringExtra("task_id");
                // True only when a current id is known and equals the intent's task_id. An empty
                // id always takes the new-task branch. For example, with currentTaskId "a", an
                // intent for "a" with progress 40 sets the row to 40, while an intent for "b"
                // switches rows.
                if (StringUtils.isEmpty(currentTaskId) ? false : (currentTaskId.equals(taskId) ? true : false)) {
                    // current upload task: update progress
                    int progress = intent.getIntExtra("progress", 0);
                    currentUploadingPhotoItem.setProgress(progress);
                } else {
                    // switched to a new upload task
                    notifyNewPhotoTask(task);
                }
            }
        } else {
            //All task had been finished, to reset the view
            mAdapter.clear();
            // Both pointers are reset before the reload so they cannot refer to a row from the
            // discarded list.
            currentUploadingPhotoItem = null;
            currentTaskId = "";
            addData();
        }
    }


    /**
     * Points currentTaskId at the task. When a row with the same task id exists, that row becomes
     * current with its failed and restart flags cleared. If none matches, the previously current
     * row, when there is one, is switched to the new task and the list redrawn; with no current
     * row nothing changes on screen.
     */
    private void notifyNewPhotoTask(PhotoTask task){
        boolean isInQueue = false;
        currentTaskId = task.taskId;
        for (int i = 0; i < mUploadingListItem.size(); i++){
            if (currentTaskId.equals(mUploadingListItem.get(i).mPhotoTask.taskId)) {
                isInQueue = true;
                currentUploadingPhotoItem = mUploadingListItem.get(i);
                currentUploadingPhotoItem.isFailed = false;
                currentUploadingPhotoItem.isRestart = false;
                break;
            }
        }

        if (!isInQueue && currentUploadingPhotoItem != null) {
            currentUploadingPhotoItem.notifyNewPhotoTask(task);
            mWaterfullView.notifyDataSetChanged();
        }
    }

    private void addData() {
        // Taking the number before the task starts ties this load's result to this call.
        final int generation = ++mLoadGeneration;
        new AsyncTask<Void, Void, Void>() {

            private ArrayList<HomePhotoStatusListItemV2> loadedItems;
            private HomePhotoStatusListItemV2 loadedCurrentItem;
            private String loadedTaskId;

            @Override
            protected Void doInBackground(Void... params) {

                loadedItems = new ArrayList<>();

                // first, add the current uploading task
                PhotoTask currentTask = getPhotoUploadManager().getCurrentTask();
                // The running task, if any, is placed first in the list and remembered as the
                // current row.
                if (currentTask != null) {
                    loadedTaskId = currentTask.taskId;
                    loadedCurrentItem = new HomePhotoStatusListItemV2(currentTask, false, mUploadPhotoRetryListener);
                    loadedItems.add(loadedCurrentItem);
                }

                // second, add all the tasks that have not been uploaded
                ArrayList<PhotoTask> tasks = getPhotoUploadManager().getPhotoUploadDatabase().getTasksWithExistingFiles();
                // One row per batch is added: the first task seen for each batch id, and none for
                // the running task's batch, whose row is already at the top. For example, tasks in
                // batches A, A, B with B running give a single row, for A.
                if (tasks.size() > 0) {
                    ArrayList<String> groupIds = new ArrayList<>();
                    for (PhotoTask task : tasks) {
                        boolean condition1 = false;
                        boolean condition2 = false;
                        if (currentTask != null) {
                            condition1 = task.batchId.equals(currentTask.batchId);
                        }
                        if (groupIds.contains(task.batchId)) {
                            condition2 = true;
                        } else {
                            groupIds.add(task.batchId);
                        }
                        if (!condition1 && !condition2) {
                            HomePhotoStatusListItemV2 item = new HomePhotoStatusListItemV2(task, false, mUploadPhotoRetryListener);
                            // A stored task with queue status "start" is shown as restarting only
                            // while uploading is enabled; every other one is shown as failed.
                            if (task.queueStatus.equals("start") && UploadManager.isUploadEnabled()) {
                                item.isRestart = true;
                            } else {
                                item.isFailed = true;
                            }
                            // Only these queued rows get the long-press delete; the running task's
                            // row has none.
                            item.setOnLongPressListener(mLongItemClickListener);
                            loadedItems.add(item);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void results) {
                // The adapter is filled on the main thread: it tells the list, whose views belong
                // to that thread.
                if (generation != mLoadGeneration) {
                    return;
                }
                // The loaded list becomes the one notifyNewPhotoTask searches; the current
                // pointers are replaced only when a running task was found.
                mUploadingListItem = loadedItems;
                if (loadedCurrentItem != null) {
                    currentTaskId = loadedTaskId;
                    currentUploadingPhotoItem = loadedCurrentItem;
                }
                mAdapter.addAll(mUploadingListItem);
                mAdapter.setLoading(null);
                mRefreshLayout.setRefreshing(false);
                // With no rows at all, the photo-status empty view is shown.
                if (mAdapter.getDataCount() < 1) {
                    mWaterfullView.setShowEmptyView(NoResultListitem.Type.PHOTO_STATUS, 0, false, -1, R.string.no_result_photo_status);
                }
                mWaterfullView.notifyDataSetChanged();
            }

        }.execute();
    }
}
