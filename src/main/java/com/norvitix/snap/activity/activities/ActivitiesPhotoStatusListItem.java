/*
 * Builds one row of a photo upload status list from a PhotoTask. The row holds a thumbnail loaded
 * from the local image folder and a two-line title: a black status line and a gray relative age.
 * Button and progress visibility follow the upload state. A retry tap shows the progress bar and
 * passes the item to the given listener; a long press passes it to the long-click listener when
 * one was given. The spans and the text builder are created once per item and reused on every
 * bind.
 */
package com.norvitix.snap.activity.activities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.ugc.photoupload.library.snap.services.AzureStorageHelperService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.BaseListItem;
import com.squareup.picasso.Picasso;
import unnamed.PhotoTask;
import unnamed.StorageConfig;

public class ActivitiesPhotoStatusListItem extends BaseListItem<ActivitiesActivityListItem.ViewHolder> {
    public PhotoTask photoTask;
    private Context mContext;
    private final SpannableStringBuilder mSpannableStringBuilder;
    private final TextAppearanceSpan mTextAppearanceSpanBlack;
    private final TextAppearanceSpan mTextAppearanceSpanGray;
    private final PhotoStatusListItemListener mListener;
    private final ListItemClickListener<ActivitiesPhotoStatusListItem> mLongItemClickListener;
    /**
     * Holds the last parsed creation time. It starts at the construction time, so if parsing fails
     * the previous value is used.
     */
    private Date mDate;
    /**
     * Pattern for PhotoTask.createdAt; Locale.US keeps parsing independent of the device language.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public interface PhotoStatusListItemListener {
        void onRetry(ActivitiesPhotoStatusListItem item);
    }

    public ActivitiesPhotoStatusListItem(Context context, PhotoTask photoTask, PhotoStatusListItemListener listener, ListItemClickListener<ActivitiesPhotoStatusListItem> longItemClickListener) {
        this.photoTask = photoTask;
        this.mContext = context;
        this.mDate = new Date();
        this.mListener = listener;
        this.mLongItemClickListener = longItemClickListener;
        this.mSpannableStringBuilder = new SpannableStringBuilder();
        // black and gray text appearance styles
        this.mTextAppearanceSpanBlack = new TextAppearanceSpan(context, R.style.TextAppearancePhotoStatusBlack);
        this.mTextAppearanceSpanGray = new TextAppearanceSpan(context, R.style.TextAppearancePhotoStatusGray);
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_activities_activity;
    }

    @Override
    protected ActivitiesActivityListItem.ViewHolder onCreateViewHolder(View itemView) {
        ActivitiesActivityListItem.ViewHolder viewHolder = new ActivitiesActivityListItem.ViewHolder(itemView);
        viewHolder.buttonApprove.setBackgroundResource(R.drawable.btn_approve_tag_bg);
        viewHolder.buttonApprove.setEnabled(true);
        return new ActivitiesActivityListItem.ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(final ActivitiesActivityListItem.ViewHolder holder) {
        holder.imageViewActivity.setVisibility(View.INVISIBLE);
        holder.buttonApprove.setVisibility(View.VISIBLE);
        // The builder is shared across binds, so it is emptied before the new text is built.
        mSpannableStringBuilder.clear();
        String durationTime;
        String createdAt = photoTask.createdAt;
        try {
            mDate = format.parse(createdAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The creation time is passed on as a millisecond string, which resetTimeFormat parses
        // back into a Date.
        durationTime = mDate.getTime() + "";
        durationTime = resetTimeFormat(durationTime);

        String path = StorageConfig.imageFolder + photoTask.fileName;
        File image = new File(path);
        // The thumbnail file is the image folder path joined with the task's file name, loaded
        // into the avatar view.
        Picasso.with(mContext).load(image).into(holder.imageViewUserPhoto.getAvatarImageView());

        // The row counts as uploading only while the storage service flag is set, the status is
        // not "failed_unresumable", and the queue status is "start" (case ignored). In that case
        // the progress bar replaces the retry button. Otherwise the progress bar is hidden and the
        // text reports an unresumable or an ordinary failure.
        if (AzureStorageHelperService.running && !photoTask.status.equalsIgnoreCase("failed_unresumable") && photoTask.queueStatus.equalsIgnoreCase("start")) {
            mSpannableStringBuilder.append(mContext.getResources().getString(R.string.upload_photo));
            holder.buttonApprove.setVisibility(View.GONE);
            holder.progressUploadPhoto.setVisibility(View.VISIBLE);
        } else {
            if (photoTask.status.equalsIgnoreCase("failed_unresumable")) {
                mSpannableStringBuilder.append(mContext.getResources().getString(R.string.upload_failed_unresumable));
            } else {
                mSpannableStringBuilder.append(mContext.getResources().getString(R.string.upload_failed));
                holder.buttonApprove.setVisibility(View.VISIBLE);
            }
            holder.progressUploadPhoto.setVisibility(View.GONE);
        }
        // The black span covers only the status text. The gray span covers exactly the age
        // appended after the newline; for example, a 9-character status with a 5-character age
        // gives black 0–9 and gray 10–15.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack, 0, mSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.append("\n").append(durationTime);
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanGray, mSpannableStringBuilder.length() - durationTime.length(), mSpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textViewTitle.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);

        holder.buttonApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The progress bar is shown at once, before the listener acts on the retry.
                    holder.progressUploadPhoto.setVisibility(View.VISIBLE);
                    holder.buttonApprove.setVisibility(View.GONE);
                    mListener.onRetry(ActivitiesPhotoStatusListItem.this);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mLongItemClickListener != null) {
                    mLongItemClickListener.onClickListener(ActivitiesPhotoStatusListItem.this);
                }
                // Returning true consumes the long press even when no listener was given.
                return true;
            }
        });
    }

    /**
     * Turns a millisecond timestamp string into an age measured from now. Under a minute gives the
     * "now" text, then minutes, then hours, and up to 7 days a day count; older times are printed
     * as yyyy/MM/dd. A zero-second age returns an empty string. For example, 150000 ms ago gives
     * min 2 and the minutes text.
     */
    private String resetTimeFormat(String startDate) {
        String st = "";
        Date now = new Date();
        Date start = null;
        try {
            start = new Date(Long.parseLong(startDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        long l = now.getTime() - (start != null ? start.getTime() : 0);
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l / (60 * 60 * 1000) % 60);
        long min = (l / (60 * 1000) % 60);
        long s = (l / 1000 % 60);
        if (day == 0) {
            if (hour == 0) {
                if (min == 0) {
                    if (s == 0) return st;
                    st = mContext.getResources().getString(R.string.photo_status_page_now);
                } else {
                    st = min + " " + mContext.getResources().getString(R.string.photo_status_page_minutes);
                }
            } else {
                st = hour + " " + mContext.getResources().getString(R.string.photo_status_page_hours);
            }
        } else {
            // Ages of one to seven whole days are shown as a day count; anything older is shown as
            // a date.
            if (day <= 7) {
                st = day + " " + mContext.getResources().getString(R.string.photo_status_page_days);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                st = sdf.format(start.getTime()) + "";
            }
        }
        return st;

    }


}
