/*
 * Builds an avatar from three children made in init: the rounded photo, a like-count label and a
 * corner badge. setUserModel picks the photo URL and the badge, setLikeCount shows the label, and
 * onLayout places each child as a fraction of this view's bounds. Children draw in the order they
 * were added, so the badge sits over the label and the label over the photo.
 */
package com.norvitix.snap.activity.widget.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.UserModel;

public class AvatarView extends ViewGroup {
    protected AvatarImageView mAvatarImageView;
    protected TextView mAvatarLikeCount;
    protected ImageView mAvatarFlagView;
    private UserModel mUserModel;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * userModel must not be null, since its fields are read straight away.
     */
    public void setUserModel(UserModel userModel) {
        mUserModel = userModel;
        // AvatarPhoto wins when it is non-empty. Otherwise PhotoIcon is passed even if it is
        // empty, and then the image view cancels loading and shows the blank placeholder.
        if(mUserModel.AvatarPhoto != null && !mUserModel.AvatarPhoto.isEmpty()){
            mAvatarImageView.setImageUrl(mUserModel.AvatarPhoto);
        }else{
            mAvatarImageView.setImageUrl(mUserModel.PhotoIcon);
        }

        // The flags are checked in priority order, so a user who is both a celebrity and a
        // restaurant shows only the diamond badge.
        if (mUserModel.IsCelebrity) {
            mAvatarFlagView.setVisibility(View.VISIBLE);
            mAvatarFlagView.setImageResource(com.norvitix.snap.R.drawable.head_icon_borderblack_diamond);
        } else if (mUserModel.isHomeCookingVip) {
            mAvatarFlagView.setVisibility(View.VISIBLE);
            mAvatarFlagView.setImageResource(R.drawable.chef);
        } else if (mUserModel.IsRestaurant) {
            mAvatarFlagView.setVisibility(View.VISIBLE);
            mAvatarFlagView.setImageResource(com.norvitix.snap.R.drawable.head_icon_borderblack_fork);
        } else {
            // Hiding the badge here clears one left by a previous user when the view is reused.
            mAvatarFlagView.setVisibility(View.GONE);
        }
    }

    public void setLikeCount(String likeCountString) {
        mAvatarLikeCount.setText(likeCountString);
        // Nothing in this class hides the label again, so it stays visible even if it is later set
        // to an empty string.
        mAvatarLikeCount.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        // The badge takes the bottom-right 40% of each side. The int cast truncates, so a width of
        // 99 px gives 39.
        int avatarFlagWidth = (int) (width * 0.4);
        int avatarFlagHeight = (int) (height * 0.4);

        // The label covers the lower 70% of the view. For a height of 100, the top is 100 - 70 =
        // 30, so the label spans 30 to 100 and its gravity centres the text there.
        int avatarLikeCountTop = height - (int) (height * 0.7);

        mAvatarImageView.layout(0, 0, width, height);

        mAvatarFlagView.layout(width - avatarFlagWidth, height - avatarFlagHeight, width, height);

        mAvatarLikeCount.layout(0, avatarLikeCountTop, width, height);
    }


    private void init(Context context) {
        mAvatarImageView = new AvatarImageView(context);
        mAvatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAvatarImageView.setImageDrawable(context.getResources().getDrawable(com.norvitix.snap.R.drawable.placeholder_profile_photo_blank));

        mAvatarLikeCount = new TextView(context);
        mAvatarLikeCount.setText("");
        mAvatarLikeCount.setTextColor(getResources().getColor(com.norvitix.snap.R.color.avatarlikecountview_textcolor));
        mAvatarLikeCount.setGravity(Gravity.CENTER);
        mAvatarLikeCount.setVisibility(View.GONE);

        mAvatarFlagView = new ImageView(context);
        mAvatarFlagView.setScaleType(ImageView.ScaleType.FIT_XY);
        mAvatarFlagView.setVisibility(View.GONE);

        addView(mAvatarImageView);
        addView(mAvatarLikeCount);
        addView(mAvatarFlagView);

    }

    public AvatarImageView getAvatarImageView() {
        return mAvatarImageView;
    }

    public ImageView getAvatarFlagView() {
        return mAvatarFlagView;
    }
}
