/*
 * Shows a feed row that summarises the current user's pending photo uploads.
 * `onPopulateViewHolder` fills in the user's avatar and name, then checks the shared
 * `AzureStorageHelperService.running` flag and each task's status to choose between an uploading
 * spinner and a retry button. It then fills up to five thumbnail slots from the task list, and a
 * retry tap is handed back to the owning screen through `PhotoStatusListItemListener`. The view
 * lookups happen once in `ViewHolder`; population can run many times on the same holder.
 */
package com.norvitix.snap.activity.home.following;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.PhotoTask;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

public class HomePhotoUploadingListItem extends BaseListItem<HomePhotoUploadingListItem.ViewHolder> {

    private static final String TAG = "photo_upload";
    /**
     * The constructor replaces this list with the caller's own list reference, so tasks the caller
     * adds or removes show up the next time the row is populated. It must not be null, because
     * `size()` is called on it.
     */
    public ArrayList<PhotoTask> photoTasks = new ArrayList<PhotoTask>();
    /**
     * Called when the retry button is tapped. It has to be non-null whenever the list holds tasks,
     * because the click handler calls it directly.
     */
    private PhotoStatusListItemListener mListener;

    public HomePhotoUploadingListItem(ArrayList<PhotoTask> photoTasks, PhotoStatusListItemListener listener) {
        this.photoTasks = photoTasks;
        mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.home_photo_snap_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // The avatar and name come from the stored preferences of the signed-in user, not from the
        // tasks, so they are set even when the list is empty.
        holder.avatarImageView.getAvatarImageView().setImageUrl(UserPrefs.getAvatarUrl());
        holder.textViewUsername.setText(UserPrefs.getName());

        // With no tasks, only the avatar and name are set, and the status, retry and thumbnail
        // views keep whatever state they already had.
        if (photoTasks.size() > 0) {
            // The value starts as true, so a task that matches neither branch leaves the current
            // result unchanged. For example, with the service running, a queue status of "pause"
            // and a status that is not "failed_unresumable", the row still shows uploading.
            boolean isRunning = true;
            for (int i = 0; i < photoTasks.size(); i++) {
                PhotoTask task = photoTasks.get(i);
                // The first task that is actively queued while the service runs settles the result
                // and ends the loop. For example, if task 0 is "failed_unresumable" (so false) and
                // task 1 is "start" and not failed, the row ends up showing "Uploading...".
                if (AzureStorageHelperService.running
                        && !task.status.equalsIgnoreCase("failed_unresumable") && task.queueStatus.equalsIgnoreCase("start")) {
                    isRunning = true;
                    break;
                } else if (!AzureStorageHelperService.running
                        || task.queueStatus.equalsIgnoreCase("stop") || task.status.equalsIgnoreCase("failed_unresumable")) {
                    isRunning = false;
                }
            }

            if (isRunning) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.buttonRetry.setVisibility(View.GONE);
                holder.textViewTime.setText("Uploading...");

            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.buttonRetry.setVisibility(View.VISIBLE);
                holder.textViewTime.setText("Upload Failed");

            }

            // A new listener is attached on every populate. It passes this item rather than the
            // holder, so the receiver knows which row's tasks to retry.
            holder.buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRetry(HomePhotoUploadingListItem.this);
                }
            });

            // The slot each task goes into depends on the count. Two tasks use slots 1 and 3,
            // three use slots 1, 3 and 4, four use 1, 3, 2 and 4 in task order, and five or more
            // use slots 1 to 5 in order.
            int count = photoTasks.size();
            if (count == 1) {
                holder.layoutRight.setVisibility(View.GONE);
                holder.layoutLeft.setVisibility(View.VISIBLE);
                holder.openSnapImageView2.setVisibility(View.GONE);
                // In the single-task branch, slots 3, 4 and 5 and the count label are not touched
                // here.
                setImageViewByFilePath(holder.openSnapImageView1, photoTasks.get(0));
            } else if (count == 2) {
                holder.layoutLeft.setVisibility(View.VISIBLE);
                holder.layoutRight.setVisibility(View.VISIBLE);
                holder.openSnapImageView2.setVisibility(View.GONE);
                holder.openSnapImageView3.setVisibility(View.VISIBLE);
                holder.openSnapImageView4.setVisibility(View.GONE);
                holder.openSnapImageView5.setVisibility(View.GONE);
                holder.layoutImageView5.setVisibility(View.GONE);
                setImageViewByFilePath(holder.openSnapImageView1, photoTasks.get(0));
                setImageViewByFilePath(holder.openSnapImageView3, photoTasks.get(1));
            } else if (count == 3) {
                holder.layoutLeft.setVisibility(View.VISIBLE);
                holder.layoutRight.setVisibility(View.VISIBLE);
                holder.openSnapImageView1.setVisibility(View.VISIBLE);
                holder.openSnapImageView2.setVisibility(View.GONE);
                holder.openSnapImageView3.setVisibility(View.VISIBLE);
                holder.openSnapImageView4.setVisibility(View.VISIBLE);
                holder.openSnapImageView5.setVisibility(View.GONE);
                holder.layoutImageView5.setVisibility(View.GONE);
                setImageViewByFilePath(holder.openSnapImageView1, photoTasks.get(0));
                setImageViewByFilePath(holder.openSnapImageView3, photoTasks.get(1));
                setImageViewByFilePath(holder.openSnapImageView4, photoTasks.get(2));
            } else if (count == 4) {
                holder.layoutLeft.setVisibility(View.VISIBLE);
                holder.layoutRight.setVisibility(View.VISIBLE);
                holder.openSnapImageView1.setVisibility(View.VISIBLE);
                holder.openSnapImageView2.setVisibility(View.VISIBLE);
                holder.openSnapImageView3.setVisibility(View.VISIBLE);
                holder.openSnapImageView4.setVisibility(View.VISIBLE);
                holder.openSnapImageView5.setVisibility(View.GONE);
                holder.layoutImageView5.setVisibility(View.GONE);
                setImageViewByFilePath(holder.openSnapImageView1, photoTasks.get(0));
                setImageViewByFilePath(holder.openSnapImageView3, photoTasks.get(1));
                setImageViewByFilePath(holder.openSnapImageView2, photoTasks.get(2));
                setImageViewByFilePath(holder.openSnapImageView4, photoTasks.get(3));
            } else if (count >= 5) {
                holder.layoutLeft.setVisibility(View.VISIBLE);
                holder.layoutRight.setVisibility(View.VISIBLE);
                holder.openSnapImageView1.setVisibility(View.VISIBLE);
                holder.openSnapImageView2.setVisibility(View.VISIBLE);
                holder.openSnapImageView3.setVisibility(View.VISIBLE);
                holder.openSnapImageView4.setVisibility(View.VISIBLE);
                holder.openSnapImageView5.setVisibility(View.VISIBLE);
                holder.layoutImageView5.setVisibility(View.VISIBLE);
                setImageViewByFilePath(holder.openSnapImageView1, photoTasks.get(0));
                setImageViewByFilePath(holder.openSnapImageView2, photoTasks.get(1));
                setImageViewByFilePath(holder.openSnapImageView3, photoTasks.get(2));
                setImageViewByFilePath(holder.openSnapImageView4, photoTasks.get(3));
                setImageViewByFilePath(holder.openSnapImageView5, photoTasks.get(4));

                if (count > 5) {
                    holder.textViewCountMore.setVisibility(View.VISIBLE);
                    // For example, seven tasks leave two without a slot, so the label reads "+2".
                    int more = photoTasks.size() - 5;
                    holder.textViewCountMore.setText("+" + more);
                } else {
                    // This is hidden at exactly five tasks, where every task has its own
                    // thumbnail. In the lower-count branches the label is not touched.
                    holder.textViewCountMore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the thumbnail path by joining the folder string and the task's file name with no
     * separator. The folder value therefore has to end with a path separator for the file to
     * resolve inside it. The image view loads from the local file, not from the upload target.
     */
    private void setImageViewByFilePath(OpenSnapImageView view, PhotoTask task) {
        String filePath = StorageConfig.thumbnailFolder + task.fileName;
        view.setImageFile(new File(filePath));
    }


    /**
     * Looks up every child view once, when the row layout is inflated, so repeated populates reuse
     * these references. Each cast assumes the widget type declared in the layout for that id.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public final RelativeLayout layoutProfile;
        public final AvatarView avatarImageView;
        public final TextView textViewUsername;
        public final TextView textViewTime;
        public final OpenSnapImageView openSnapImageView1;
        public final OpenSnapImageView openSnapImageView2;
        public final OpenSnapImageView openSnapImageView3;
        public final OpenSnapImageView openSnapImageView4;
        public final OpenSnapImageView openSnapImageView5;
        public final View viewMask;
        public final ProgressBar progressBar;
        public final Button buttonRetry;
        private final LinearLayout layoutLeft;
        /**
         * This wraps the fifth thumbnail and is shown only when there are five or more tasks.
         */
        private final RelativeLayout layoutImageView5;
        private final LinearLayout layoutRight;
        private final TextView textViewCountMore;

        public ViewHolder(View view) {
            super(view);

            layoutProfile = (RelativeLayout) view.findViewById(R.id.layout_profile);
            avatarImageView = (AvatarView) view.findViewById(R.id.avatar_imageview);
            textViewUsername = (TextView) view.findViewById(R.id.textview_username);
            textViewTime = (TextView) view.findViewById(R.id.textview_time);

            openSnapImageView1 = (OpenSnapImageView) view.findViewById(R.id.opensnap_imageview_1);
            openSnapImageView2 = (OpenSnapImageView) view.findViewById(R.id.opensnap_imageview_2);
            openSnapImageView3 = (OpenSnapImageView) view.findViewById(R.id.opensnap_imageview_3);
            openSnapImageView4 = (OpenSnapImageView) view.findViewById(R.id.opensnap_imageview_4);
            openSnapImageView5 = (OpenSnapImageView) view.findViewById(R.id.opensnap_imageview_5);
            viewMask = view.findViewById(R.id.view_mask);

            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            buttonRetry = (Button) view.findViewById(R.id.button_retry);

            layoutLeft = (LinearLayout) view.findViewById(R.id.layout_left);
            layoutRight = (LinearLayout) view.findViewById(R.id.layout_right);
            // Shows the "+N" overflow count over the thumbnails. It is set visible or hidden only
            // in the branch for five or more tasks.
            textViewCountMore = (TextView) view.findViewById(R.id.textview_count_more);
            layoutImageView5 = (RelativeLayout) view.findViewById(R.id.layout_imageview_5);
        }
    }

    /**
     * This is put into effect by the screen that owns the list. It gets the whole item so it can
     * reach that item's `photoTasks` and restart them.
     */
    public interface PhotoStatusListItemListener {

        void onRetry(HomePhotoUploadingListItem pictureStatusListItem);

    }
}
