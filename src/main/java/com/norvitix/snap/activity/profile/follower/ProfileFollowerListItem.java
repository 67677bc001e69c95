/*
 * A list row for one follower. It binds the avatar, username, photo count and follow button state
 * from a UserModel. Clicks on the follow button are handed to the listener given at construction,
 * together with this item.
 */
package com.norvitix.snap.activity.profile.follower;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.BaseListItem;

public class ProfileFollowerListItem extends BaseListItem<ProfileFollowerListItem.ViewHolder> {

    public UserModel user;
    private ListItemClickListener<ProfileFollowerListItem> mFollowButtonClickListener;
    /**
     * The holder most recently populated for this item, set on every bind.
     */
    public ViewHolder currentViewHolder;

    public ProfileFollowerListItem(UserModel user, ListItemClickListener<ProfileFollowerListItem> followButtonClickListener){
        this.user = user;
        this.mFollowButtonClickListener = followButtonClickListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_profile_follower;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        // The holder gets no item click listener; only the follow button reacts to clicks.
        return new ViewHolder(view,null);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {

        this.currentViewHolder = viewHolder;
        // These views are null-checked because findViewById returns null when the layout lacks the
        // id. followBtn is used without that check.
        if(viewHolder.avatarImageView != null){
            viewHolder.avatarImageView.setUserModel(user);
        }

        Button followButton = viewHolder.followBtn;

        if(viewHolder.usernameLabel != null){
            viewHolder.usernameLabel.setText(user.Username);
        }

        if(viewHolder.photoCountLabel != null){
            // The count is turned into a String because setText with an int would treat it as a
            // resource id.
            viewHolder.photoCountLabel.setText(user.PhotoCount + "");
        }

        // The selected state mirrors isFollowed and is set again on every bind, since holders are
        // reused across rows.
        viewHolder.followBtn.setSelected(user.isFollowed);
        viewHolder.followBtn.setOnClickListener(followClick);
    }

    /**
     * A single listener per item. It does nothing when no follow listener was supplied.
     */
    private final View.OnClickListener followClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mFollowButtonClickListener != null){
                mFollowButtonClickListener.onClickListener(ProfileFollowerListItem.this);
            }
        }
    };

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final AvatarView avatarImageView;
        public final Button followBtn;
        public final TextView usernameLabel;
        public final TextView photoCountLabel;

        public ViewHolder(View view, OnItemClickListener listener) {
            super(view,listener);
            avatarImageView = (AvatarView) view.findViewById(R.id.snap_home_list_view_managed_avatarView);
            followBtn = (Button) view.findViewById(R.id.follow_btn);
            usernameLabel = (TextView) view.findViewById(R.id.userName);
            photoCountLabel = (TextView) view.findViewById(R.id.photo_count);
        }
    }
}
