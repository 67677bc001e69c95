/*
 * Shows one review row with the author's avatar, a title that may carry an editor-choice icon, the
 * plain-text body, a mood icon, and a styled name and time line. Row taps go to the given
 * listener. Avatar taps open the first author's profile, but only for users that pass isSnapUser.
 * The text styles and one SpannableStringBuilder are built in the constructor and reused on each
 * bind. Binding requires at least one user, plus non-null editorChoice, title, Username and
 * submitTime.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2ReviewListItem extends BaseListItem<Sr2ReviewListItem.ViewHolder> {

    private ReviewApiModel mReview;

    private Context mContext;

    private View.OnClickListener mReviewClickListener;
    private View.OnClickListener mAvatarClickListener;

    /**
     * Shared across binds and cleared at the start of each one, so spans and text from an earlier
     * bind do not build up.
     */
    private SpannableStringBuilder mSpannableStringBuilder;

    private TextAppearanceSpan mTextAppearanceSpanBlack;
    private TextAppearanceSpan mTextAppearanceSpanGray;
    private TextAppearanceSpan mTextAppearanceSpanOrange;

    private ListItemClickListener<Sr2ReviewListItem> mListener;

    public Sr2ReviewListItem(ReviewApiModel review, final Context context, ListItemClickListener<Sr2ReviewListItem> listener) {

        mReview = review;

        mContext = context;

        mListener = listener;

        mTextAppearanceSpanBlack = new TextAppearanceSpan(context, R.style.TextAppearanceReviewBlack);
        mTextAppearanceSpanGray = new TextAppearanceSpan(context, R.style.TextAppearanceListGray);

        mSpannableStringBuilder = new SpannableStringBuilder();

        mReviewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not null-checked, so a null listener throws on tap.
                mListener.onClickListener(Sr2ReviewListItem.this);
            }
        };

        mAvatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded here, but binding itself already reads users.get(0).
                if(mReview.users.size() > 0) {
                    UserModel user = mReview.users.get(0);
                    Intent i = new Intent(context, ProfileActivity.class);
                    i.putExtra("sso_user_id", user.SSOUserId);
                    i.putExtra("snap_user_id", user.SnapUserId);
                    context.startActivity(i);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_review;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {

        viewHolder.textViewContent.setText(mReview.bodyNoHTML);
        // Plain text that is replaced below by the styled name and time line.
        viewHolder.textViewTime.setText(mReview.users.get(0).Username + " " + mReview.submitTime);
        viewHolder.avatarImageView.setUserModel(mReview.users.get(0));

        // -1 shows the sad icon and 1 the smiling icon. Any other value, including 0, shows the
        // neutral icon.
        switch(mReview.scoreSmile) {
            case -1:
                viewHolder.imageViewReviewStatus.setImageResource(R.drawable.sr2_review_status_cry);
                break;
            case 1:
                viewHolder.imageViewReviewStatus.setImageResource(R.drawable.sr2_review_status_smile);
                break;
            default:
                viewHolder.imageViewReviewStatus.setImageResource(R.drawable.sr2_review_status_ok);
                break;
        }

        // Clearing first matters because the code below appends. Without it, a recycled holder
        // would keep an earlier review's title.
        viewHolder.textViewTitle.setText("");

        // Compared as the string "1". A null editorChoice throws here.
        if(mReview.editorChoice.equals("1")) {
            Drawable d = mContext.getResources().getDrawable(R.drawable.sr2_review_editor_choice);
            float heightDp = 16;
            float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, mContext.getResources().getDisplayMetrics());
            // The icon is scaled to 16dp tall, keeping its aspect ratio. At a density of 2, that
            // is 32px tall, and a 48 by 24 intrinsic icon becomes 64px wide.
            float widthPx = heightPx * ((float)d.getIntrinsicWidth() / d.getIntrinsicHeight());
            // The single character is only a placeholder for the ImageSpan set on index 0 to 1, so
            // the icon is drawn in its place.
            SpannableString text = new SpannableString("-");
            d.setBounds(0, 0, (int)widthPx, (int)heightPx);
            text.setSpan(new ImageSpan(d, 0), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.textViewTitle.append(text);
            viewHolder.textViewTitle.append(" ");
        }

        viewHolder.textViewTitle.append(mReview.title);

        mSpannableStringBuilder.clear();
        mSpannableStringBuilder.append(mReview.users.get(0).Username);
        // The span covers only the text just appended. For a user named abc in an empty builder,
        // it runs from 0 to 3.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanBlack,
                mSpannableStringBuilder.length() - mReview.users.get(0).Username.length(),
                mSpannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.append(" ");
        mSpannableStringBuilder.append(mReview.submitTime);
        // The gray span starts after the name and the space. For abc and a 10-character time, it
        // covers 4 to 14.
        mSpannableStringBuilder.setSpan(mTextAppearanceSpanGray,
                mSpannableStringBuilder.length() - mReview.submitTime.length(),
                mSpannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.textViewTime.setText(mSpannableStringBuilder, TextView.BufferType.SPANNABLE);

        viewHolder.itemView.setOnClickListener(mReviewClickListener);

        // For users who fail this check, the listener is removed and the avatar is made not
        // clickable. View.setOnClickListener turns clickable on even when passed null, so the
        // explicit setClickable(false) is needed.
        if(mReview.users.get(0).isSnapUser()) {
            viewHolder.avatarImageView.setOnClickListener(mAvatarClickListener);
        } else {
            viewHolder.avatarImageView.setOnClickListener(null);
            viewHolder.avatarImageView.setClickable(false);
        }
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        AvatarView avatarImageView;

        TextView textViewTitle;

        TextView textViewContent;

        TextView textViewTime;

        ImageView imageViewReviewStatus;

        public ViewHolder(final View itemView) {
            super(itemView);

            avatarImageView = (AvatarView)itemView.findViewById(R.id.review_img);
            textViewTitle = (TextView)itemView.findViewById(R.id.review_title);
            textViewContent = (TextView)itemView.findViewById(R.id.review_content);
            textViewTime = (TextView)itemView.findViewById(R.id.review_time);
            imageViewReviewStatus = (ImageView)itemView.findViewById(R.id.imageview_review_status);
        }
    }

}
