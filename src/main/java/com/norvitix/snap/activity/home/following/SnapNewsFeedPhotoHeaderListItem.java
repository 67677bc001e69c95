/*
 * Renders a feed header with a user's name, avatar and publish time, and opens that user's profile
 * when the profile area is tapped once. The constructor builds a GestureDetector and an
 * OnTouchListener that feeds it every touch event; onPopulateViewHolder attaches that listener
 * only for Snap users. The detector's onDown returns true so that it keeps receiving the gesture
 * through to onSingleTapUp, where the profile is opened.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.GestureTarget;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class SnapNewsFeedPhotoHeaderListItem extends BaseListItem<SnapNewsFeedPhotoHeaderListItem.ViewHolder> implements GestureTarget {
    public Context context;
    public UserModel userModel;

    /**
     * Shared by every bind of this item; its listener reads userModel when the tap happens.
     */
    private GestureDetector gesture;

    public SnapNewsFeedPhotoHeaderListItem(Context context, UserModel userModel) {
        this.context = context;
        this.userModel = userModel;

        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                AnalyticsTracker.getInstance().track(SnapNewsFeedPhotoHeaderListItem.this.context, "Profile.Source", "Newsfeed");
                Intent intent = new Intent(SnapNewsFeedPhotoHeaderListItem.this.context, ProfileActivity.class);
                intent.putExtra("sso_user_id", SnapNewsFeedPhotoHeaderListItem.this.userModel.SSOUserId);
                intent.putExtra("snap_user_id", SnapNewsFeedPhotoHeaderListItem.this.userModel.SnapUserId);
                intent.putExtra("user_name", SnapNewsFeedPhotoHeaderListItem.this.userModel.Username);
                SnapNewsFeedPhotoHeaderListItem.this.context.startActivity(intent);
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the down event, so onTouch reports it as handled and the
                // later events of the same tap still reach the detector.
                return true;
            }
        });
        profileAreaTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.snap_news_feed_photo_head_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        if (userModel != null) {
            holder.textViewUsername.setText(userModel.Username);
            holder.textViewUsername.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(userModel.AvatarPhoto)) {
                holder.avatarImageView.setUserModel(userModel);
            } else {
                holder.avatarImageView.getAvatarImageView().setImageUrl(null);
                holder.avatarImageView.getAvatarFlagView().setVisibility(View.GONE);
            }
            // Clearing the touch listener keeps a reused holder from opening a profile left over
            // from an earlier Snap user.
            if (userModel.isSnapUser()) {
                holder.layoutProfile.setOnTouchListener(profileAreaTouch);
            } else {
                holder.layoutProfile.setOnTouchListener(null);
            }
            // Only null is checked here, so an empty string still goes to TimeUtils.formatTime.
            // When published is null, the time text keeps its earlier value.
            if (userModel.published != null) {
                holder.textViewTime.setText(TimeUtils.formatTime(context, userModel.published));
            }
        } else {
            // A null userModel hides only the username; the avatar, time and touch listener keep
            // their earlier state.
            holder.textViewUsername.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends WaterfullViewHolder {

        public final RelativeLayout layoutProfile;
        public final AvatarView avatarImageView;
        public final TextView textViewUsername;
        public final TextView textViewTime;

        public ViewHolder(View rootView) {
            super(rootView);

            layoutProfile = (RelativeLayout) rootView.findViewById(R.id.layout_profile);
            avatarImageView = (AvatarView) rootView.findViewById(R.id.avatar_image);
            textViewUsername = (TextView) rootView.findViewById(R.id.text_username);
            textViewTime = (TextView) rootView.findViewById(R.id.text_time);
        }
    }

    /**
     * Assigned in the constructor and attached in onPopulateViewHolder.
     */
    private View.OnTouchListener profileAreaTouch;
}
