/*
 * Renders the comment section of an enlarged photo as one full-width row of the staggered grid.
 * The comment bar shows the singular or plural count label, and one spannable TextView preview is
 * built for each loaded comment. A click on the bar is forwarded to the supplied
 * ListItemClickListener with this item. setPhoto swaps the model, and the next bind redraws from
 * it.
 */
package com.norvitix.snap.activity.enlarge.listitems;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.BaseListItem;
import unnamed.CommentCache;
import unnamed.DisplayUtils;

public class EnlargePhotoCommentListitem extends BaseListItem<EnlargePhotoCommentListitem.ViewHolder> {

    private PhotoModel mPhoto;
    private Context mContext;
    private View.OnClickListener commentClick;
    private ListItemClickListener<EnlargePhotoCommentListitem> mCommentClickListener;

    public EnlargePhotoCommentListitem(Context context, PhotoModel photo, ListItemClickListener<EnlargePhotoCommentListitem> commentClickListener) {
        mPhoto = photo;
        mContext = context;
        mCommentClickListener = commentClickListener;

        // Built once per item and reused on every bind. The null check lets callers pass no
        // listener, in which case a click on the bar does nothing.
        commentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onClickListener(EnlargePhotoCommentListitem.this);
                }
            }
        };
    }

    public void setPhoto(PhotoModel photo) {
        mPhoto = photo;
    }

    @Override
    protected int getViewId() {
        return R.layout.enlarged_photo_commentlisttitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // Makes this row span every column of the staggered grid instead of sitting in one column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        if (mPhoto.comments.size() > 0) {
            // The holder may be recycled from an earlier bind, so old previews are removed before
            // new ones are added; otherwise they would pile up.
            holder.mCommentPreview.removeAllViews();
            // The label comes from CommentCount, not from the size of the loaded list. For
            // example, CommentCount 5 with 2 loaded comments shows 5 in the bar and 2 previews.
            // The %d placeholder is swapped by plain text replacement.
            if (mPhoto.CommentCount == 1) {
                holder.mTextViewBottomComment.setText(mContext.getString(R.string.comment_bar).replace("%d", String.valueOf(mPhoto.CommentCount)));
            } else {
                holder.mTextViewBottomComment.setText(mContext.getString(R.string.comments_bar).replace("%d", String.valueOf(mPhoto.CommentCount)));
            }
            holder.mCommentPreview.setVisibility(View.VISIBLE);
            for (int n = 0; n < mPhoto.comments.size(); n++) {
                TextView comment = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are converted from dp to pixels for the device: 13dp on the left and
                // right, 1dp above and below each preview.
                int paddingValue = (int) DisplayUtils.dpToPx(mContext, 1);
                int paddingLeft = (int) DisplayUtils.dpToPx(mContext, 13);
                params.setMargins(paddingLeft, paddingValue, paddingLeft, paddingValue);
                PhotoCommentModel photoComment = mPhoto.comments.get(n);

                // Joins the username span, a space and the comment text. The SPANNABLE buffer plus
                // LinkMovementMethod on the next line let clickable spans inside the text react to
                // taps.
                comment.setText(TextUtils.concat(CommentCache.buildUsernameSpan(mContext, photoComment, "sr:Non_comment"), " ",
                        CommentCache.buildCommentText(mContext, photoComment, "sr:Non_comment")), TextView.BufferType.SPANNABLE);
                comment.setMovementMethod(LinkMovementMethod.getInstance());
                holder.mCommentPreview.addView(comment, params);
            }
        } else {
            // With no loaded comments, the previews are cleared and the bar shows the no-comment
            // string instead of a count.
            holder.mCommentPreview.removeAllViews();
            holder.mTextViewBottomComment.setText(R.string.no_comment);
        }
        // Set in both branches, so the bar is clickable even when there are no comments.
        holder.mLayoutBottomComment.setOnClickListener(commentClick);
    }

    public class ViewHolder extends WaterfullViewHolder {
        private LinearLayout mLayoutBottomComment;
        private TextView mTextViewBottomComment;
        private LinearLayout mCommentPreview;

        public ViewHolder(View itemView) {
            super(itemView);
            mLayoutBottomComment = (LinearLayout) itemView.findViewById(R.id.layout_bottom_comment);
            mTextViewBottomComment = (TextView) itemView.findViewById(R.id.text_view_bottom_comment);
            mCommentPreview = (LinearLayout) itemView.findViewById(R.id.commentPreview);
        }
    }
}
