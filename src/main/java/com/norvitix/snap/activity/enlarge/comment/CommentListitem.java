/*
 * Binds one photo comment to a list row: the avatar, a clickable username followed by the comment
 * text, and a status area that shows a spinner, a retry button or the submit time depending on
 * commentModel.loadStatus. The caller's retry and profile listeners are wrapped in
 * View.OnClickListener objects built once in the constructor and attached to the row's views on
 * each bind. currentViewHolder and position keep the holder and the adapter position from the
 * latest bind. The retry tag body and the updated comment are only stored and returned here, and
 * both start as empty strings.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;

import unnamed.BaseListItem;
import unnamed.CommentCache;
import unnamed.TimeUtils;

public class CommentListitem extends BaseListItem<CommentListitem.ViewHolder> {
    private Context context;
    public ViewHolder currentViewHolder;
    public PhotoCommentModel commentModel;
    private ListItemClickListener<CommentListitem> profileItemClickListener, retryItemClickListener;
    private View.OnClickListener profileClick, retryClick;
    public int position;
    private String userTagArraysBodyForRetry = "", updatedComment = "";

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final AvatarView imageViewAvatar;
        public final TextView contentLabel;
        public final TextView timeLabel;
        public final ImageView retryBtn;
        public final ProgressBar loadingView;

        public ViewHolder(View view) {
            super(view);
            imageViewAvatar = (AvatarView) view.findViewById(R.id.imageView_avatar);
            contentLabel = (TextView) view.findViewById(R.id.textView_content);
            timeLabel = (TextView) view.findViewById(R.id.textView_time);
            retryBtn = (ImageView) view.findViewById(R.id.imageView_retry);
            loadingView = (ProgressBar) view.findViewById(R.id.downloading_progressBar);
        }
    }

    /**
     * Span that sends username taps to the profile listener and draws the text pink with no
     * underline. It reads profileItemClickListener at click time, so a null listener makes the tap
     * do nothing.
     */
    class UsernameClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            if (null != profileItemClickListener) {
                profileItemClickListener.onClickListener(CommentListitem.this);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.sr2_pink_txt));
            ds.setUnderlineText(false);
        }
    }

    public CommentListitem(Context context, PhotoCommentModel model, ListItemClickListener<CommentListitem> retryItemClickListener, ListItemClickListener<CommentListitem> profileItemClickListener) {
        this.context = context;
        commentModel = model;
        this.retryItemClickListener = retryItemClickListener;
        this.profileItemClickListener = profileItemClickListener;
        // Both wrappers read the listener fields when clicked, so a null listener turns the click
        // into a no-op rather than an exception.
        retryClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != CommentListitem.this.retryItemClickListener) {
                    CommentListitem.this.retryItemClickListener.onClickListener(CommentListitem.this);
                }
            }
        };
        profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != CommentListitem.this.profileItemClickListener) {
                    CommentListitem.this.profileItemClickListener.onClickListener(CommentListitem.this);
                }
            }
        };
    }

    public void setUserTagArraysBodyForRetry(String userTagArraysBodyForRetry) {
        this.userTagArraysBodyForRetry = userTagArraysBodyForRetry;
    }

    public String getUserTagArraysBodyForRetry() {
        return userTagArraysBodyForRetry;
    }

    public void setUpdatedComment(String updatedComment) {
        this.updatedComment = updatedComment;
    }

    public String getUpdatedComment() {
        return updatedComment;
    }

    @Override
    protected int getViewId() {
        return R.layout.sr2_listitem_comment_view;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        currentViewHolder = holder;
        // Taken at bind time. It is not refreshed if the row moves without being bound again.
        position = holder.getPosition();
        // commentModel and its commentUser must be non-null here.
        holder.imageViewAvatar.setUserModel(commentModel.commentUser);

        if (commentModel.commentUser.isSnapUser()) {
            // The avatar only opens a profile for snap users. For other users any earlier listener
            // is cleared here.
            holder.imageViewAvatar.setOnClickListener(profileClick);
        } else {
            holder.imageViewAvatar.setOnClickListener(null);
        }
        if (commentModel != null) {
            Spannable nameSpan = CommentCache.buildUsernameSpan(context, commentModel, "sr:comment");
            Spannable commentSpan = CommentCache.buildCommentText(context, commentModel, "sr:comment");
            // The username span, a single space and the comment span are joined into one text.
            // LinkMovementMethod is what lets the clickable spans inside that text receive taps.
            holder.contentLabel.setText(TextUtils.concat(nameSpan, " ", commentSpan), TextView.BufferType.SPANNABLE);
            holder.contentLabel.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // All three status views are hidden first, because the holder may be recycled from another
        // row; exactly one is then shown. For example, loadStatus 2 shows only the retry button,
        // and any value other than 1 or 2 shows the formatted SubmitTime.
        holder.timeLabel.setVisibility(View.GONE);
        holder.retryBtn.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.GONE);
        if (commentModel.loadStatus == 1) {
            holder.loadingView.setVisibility(View.VISIBLE);
        } else if (commentModel.loadStatus == 2) {
            holder.retryBtn.setVisibility(View.VISIBLE);
        } else {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.timeLabel.setText(TimeUtils.formatTime(context, commentModel.SubmitTime));
        }

        // The retry listener is attached on every bind, even though the button is visible only
        // while loadStatus is 2.
        holder.retryBtn.setOnClickListener(retryClick);
        if (commentModel.commentUser.isSnapUser()) {
            holder.imageViewAvatar.setOnClickListener(profileClick);
        }
    }
}
