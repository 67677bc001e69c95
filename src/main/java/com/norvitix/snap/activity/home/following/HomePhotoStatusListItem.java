/*
 * Binds one pending photo upload row: the user's avatar and name, the dish name, a thumbnail of
 * the upload, and either a progress bar or a retry button. The choice between progress and retry
 * depends on whether the upload service is running and on the task's status and queue status. A
 * finished task shows neither control and an unblurred thumbnail. Tapping retry hands this item to
 * the listener and at once switches the row to progress.
 */
package com.norvitix.snap.activity.home.following;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoBlurTransformation;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseListItem;
import unnamed.PhotoTask;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class HomePhotoStatusListItem extends BaseListItem<HomePhotoStatusListItem.ViewHolder>
{
    private static final String TAG = "HomePhotoStatusListItem";
    /**
     * Public so callers can read or swap the task; it is read again on every bind.
     */
    public PhotoTask photoTask;
    private PhotoStatusListItemListener mListener;

    public HomePhotoStatusListItem(PhotoTask task, PhotoStatusListItemListener listener){
        this.photoTask = task;
        this.mListener = listener;
    }

    @Override
    protected int getViewId()
    {
        return R.layout.view_home_photo_status;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder)
    {
        // Avatar and name come from UserPrefs rather than from the task, so every row shows the
        // same user.
        holder.avatarImageView.getAvatarImageView().setImageUrl(UserPrefs.getAvatarUrl());
        holder.textViewUsername.setText(UserPrefs.getName());

        if (photoTask != null && photoTask.dish != null) {
            // An empty dish name clears and hides the text so a reused view does not show an old
            // dish.
            if (!StringUtils.isEmpty(photoTask.dish.dishName)) {
                holder.textViewDishname.setText(photoTask.dish.dishName);
                holder.textViewDishname.setVisibility(View.VISIBLE);
            }
            else {
                holder.textViewDishname.setText("");
                holder.textViewDishname.setVisibility(View.GONE);
            }

            // state and action are compared without null checks, so both must be set whenever dish
            // is non-null. Progress shows only while the upload service runs and the task is
            // started and resumable. Otherwise the retry button shows.
            if (AzureStorageHelperService.running && !photoTask.status.equalsIgnoreCase("failed_unresumable") && photoTask.queueStatus.equalsIgnoreCase("start")) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.buttonRetry.setVisibility(View.GONE);
            }
            else if (photoTask.queueStatus.equalsIgnoreCase("stop") || photoTask.status.equalsIgnoreCase("failed_unresumable")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.buttonRetry.setVisibility(View.VISIBLE);
            }
            else {
                holder.progressBar.setVisibility(View.GONE);
                holder.buttonRetry.setVisibility(View.VISIBLE);
            }

            // mListener must be non-null. The row switches to progress without checking whether
            // the service is running, and the next bind reapplies the rules above.
            holder.buttonRetry.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mListener.onRetry(HomePhotoStatusListItem.this);
                    holder.buttonRetry.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            });

            // The path is the thumbnail folder string joined directly to the file name, so the
            // folder value must end with a separator.
            String imageUrl = StorageConfig.thumbnailFolder + photoTask.fileName;
            // Runs after the progress and retry choice and overrides it. A status of exactly
            // "finish" (case-sensitive, unlike the checks above) hides both controls and shows the
            // plain image, while any other status shows it blurred with radius 25.
            if (photoTask.status.equals("finish")) {
                holder.progressBar.setVisibility(View.GONE);
                holder.buttonRetry.setVisibility(View.GONE);
                holder.openSnapImageView.setImageFile((new File(imageUrl)));
            }
            else {
                holder.openSnapImageView.setImageFile(new File(imageUrl), new PicassoBlurTransformation(holder.itemView.getContext(), 25.0F));
            }
        } else {
            // With no task or dish, only a log line is written, and the dish name, controls and
            // image keep whatever the view showed before.
            Log.e(TAG, "HomePhotoStatusListItem populate view with null photoTask");
        }
    }

    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder
    {
        public final RelativeLayout layoutProfile;
        public final OpenSnapImageView openSnapImageView;
        public final AvatarView avatarImageView;
        public final TextView textViewUsername;
        public final TextView textViewTime;
        public final TextView textViewDishname;
        public final View viewMask;
        public final ProgressBar progressBar;
        public final Button buttonRetry;

        public ViewHolder(View view)
        {
            super(view);
            layoutProfile = (RelativeLayout) view.findViewById(R.id.layoutProfile);
            avatarImageView = (AvatarView) view.findViewById(R.id.avatarImageView);
            textViewUsername = (TextView) view.findViewById(R.id.textViewUsername);
            textViewTime = (TextView) view.findViewById(R.id.textViewTime);
            openSnapImageView = (OpenSnapImageView) view.findViewById(R.id.openSnapImageView);
            textViewDishname = (TextView) view.findViewById(R.id.textViewDishname);
            viewMask = view.findViewById(R.id.viewMask);
            progressBar = (ProgressBar) view.findViewById(R.id.uploadProgressBar);
            buttonRetry = (Button) view.findViewById(R.id.buttonRetry);
        }
    }

    /**
     * Called when the row's retry button is tapped, with the row item itself, before the row
     * switches to the progress bar.
     */
    public interface PhotoStatusListItemListener {
        void onRetry(HomePhotoStatusListItem item);
    }
}
