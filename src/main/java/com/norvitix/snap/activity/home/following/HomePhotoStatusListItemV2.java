/*
 * Binds an upload status row and keeps the last view holder it populated, so setProgress and
 * failure updates can reach the visible views after binding. A bind picks the background for home
 * or other lists and attaches the retry handler, plus the long-press handler outside home. It then
 * loads the local photo and shows either progress with an "n/total" title or the failed state, as
 * the public isFailed and isRestart flags decide.
 */
package com.norvitix.snap.activity.home.following;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;

import java.io.File;

import unnamed.BaseListItem;
import unnamed.PhotoTask;
import unnamed.StorageConfig;

public class HomePhotoStatusListItemV2 extends BaseListItem<HomePhotoStatusListItemV2.ViewHolder>
{
    /**
     * Last holder passed to onPopulateViewHolder. It is null until the first bind, and until then
     * progress and failure updates do nothing.
     */
    private  ViewHolder currentViewHolder;
    public PhotoTask mPhotoTask;
    private PhotoStatusListItemListener mListener;
    private boolean isHome = true;
    public boolean isFailed = false;
    /**
     * When true, a bind shows indeterminate progress even if the task's progress is within 100.
     */
    public boolean isRestart = false;
    private View.OnClickListener retryOnClick;
    private View.OnLongClickListener longPressClick;
    private ListItemClickListener<HomePhotoStatusListItemV2> mLongItemClickListener;

    public HomePhotoStatusListItemV2(PhotoTask task, boolean homeFollowing,PhotoStatusListItemListener listener){
        this.mPhotoTask = task;
        this.isHome = homeFollowing;
        this.mListener = listener;
        this.retryOnClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The failed flag is cleared only after a bind. No views change here, so retry
                // stays visible until the next bind. mListener must be non-null.
                if (currentViewHolder != null && mPhotoTask != null) {

                    //clear the failed state before retrying
                    notifyNewPhotoTask(mPhotoTask);
                }
                mListener.onRetry(HomePhotoStatusListItemV2.this);
            }
        };
    }

    public void setOnLongPressListener(ListItemClickListener<HomePhotoStatusListItemV2> listener) {
        this.mLongItemClickListener = listener;
        // Attached only when a non-home row is bound, so call this before that bind. A long press
        // is consumed even when no listener is set.
        longPressClick = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (mLongItemClickListener != null) {
                    mLongItemClickListener.onClickListener(HomePhotoStatusListItemV2.this);
                }
                return true;
            }
        };
    }

    public int getLayoutPos() {
        if (currentViewHolder != null) {
            return currentViewHolder.getLayoutPosition();
        }
        return -1;
    }

    @Override
    protected int getViewId()
    {
        return R.layout.view_home_photo_status_v2;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder)
    {
        this.currentViewHolder = holder;

        if (isHome) {
            holder.layoutBg.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.home_photo_status_bg));
        }
        else {
            holder.layoutBg.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.list_bg_grey));
            if (longPressClick != null) {
                holder.itemView.setOnLongClickListener(longPressClick);
            }
        }

        holder.retryBtn.setOnClickListener(retryOnClick);

        loadLayout(holder);
    }

    private void loadLayout(ViewHolder holder) {
        if (mPhotoTask != null && mPhotoTask.dish != null) {
            // Falls back to the app folder when the file is not in the image folder. With no task
            // or dish, no image is set.
            String imageUrl = StorageConfig.imageFolder + mPhotoTask.fileName;
            File imageFile = new File(imageUrl);
            if (!imageFile.exists()) {
                imageUrl = StorageConfig.appFolder + mPhotoTask.fileName;
                imageFile = new File(imageUrl);
            }
            holder.imageView.setImageFile(imageFile);

        }

        // mPhotoTask must be non-null from here on, since progress and index are read without a
        // check.
        if (!isFailed) {
            holder.retryBtn.setVisibility(View.GONE);
            // Indeterminate is switched off explicitly because setProgress or an earlier bind may
            // have left the bar indeterminate.
            if (mPhotoTask.progress <= 100 && !isRestart) {
                holder.progressBar.setIndeterminate(false);
                holder.progressBar.setProgress(mPhotoTask.progress);
            }
            else {
                holder.progressBar.setIndeterminate(true);
            }
            holder.progressBar.setVisibility(View.VISIBLE);

            String title = holder.itemView.getContext().getString(R.string.uploading);
            try {
                // taskIndex is zero-based, so index "2" with totalCount 5 appends " 3/5" to the
                // uploading text. A non-numeric index keeps the plain text and prints the stack
                // trace.
                int current = Integer.parseInt(mPhotoTask.taskIndex);
                title = title + " " + (current + 1) + "/" + mPhotoTask.totalCount;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            holder.titleTextView.setText(title);
        }
        else {
            notifyFail();
        }
    }

    public void setProgress(int progress) {
        if (currentViewHolder != null &&
                currentViewHolder.progressBar != null) {
            // -1 means failure. Any other value up to 100, negatives included, is shown as
            // progress, and 101 or more switches to indeterminate. isFailed is not set, so a later
            // bind shows progress again unless a caller sets it.
            if (progress == -1) {
                notifyFail();
            }
            else if (progress <= 100){
                currentViewHolder.progressBar.setProgress(progress);
            }
            else if (progress >= 101) {
                currentViewHolder.progressBar.setIndeterminate(true);
            }
        }
    }

    /**
     * Replaces the task and clears the failed flag without redrawing; the new state appears on the
     * next bind.
     */
    public void notifyNewPhotoTask(PhotoTask pt) {
        this.mPhotoTask = pt;
        isFailed = false;
    }

    private void notifyFail() {
        if (currentViewHolder != null) {
            currentViewHolder.titleTextView.setText(currentViewHolder.itemView.getContext().getString(R.string.upload_failed));
            currentViewHolder.progressBar.setVisibility(View.GONE);
            currentViewHolder.retryBtn.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        public final LinearLayout layoutBg;
        public final OpenSnapImageView imageView;
        public final TextView titleTextView;
        public final ProgressBar progressBar;
        public final ImageButton retryBtn;

        public ViewHolder(View view)
        {
            super(view);
            layoutBg = (LinearLayout) view.findViewById(R.id.layoutBg);
            imageView = (OpenSnapImageView) view.findViewById(R.id.photo_status_image_view);
            titleTextView = (TextView) view.findViewById(R.id.title);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            retryBtn = (ImageButton) view.findViewById(R.id.retryBtn);
        }
    }

    public interface PhotoStatusListItemListener
    {
        void onRetry(HomePhotoStatusListItemV2 item);
    }
}
