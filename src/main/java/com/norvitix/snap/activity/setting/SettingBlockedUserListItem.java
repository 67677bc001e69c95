/*
 * One row of the blocked user list: it wraps a UserModel and binds its avatar and username, plus a
 * tick box. Each bind records the holder in currentViewHolder, which the fragment reads to find
 * ticked rows, and sets the box from isChecked.
 */
package com.norvitix.snap.activity.setting;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.BaseListItem;

public class SettingBlockedUserListItem extends BaseListItem<SettingBlockedUserListItem.ViewHolder> {
    /**
     * Last holder this item was bound to; a recycled holder may now show another row, so readers
     * compare its position with the item's index.
     */
    public ViewHolder currentViewHolder;
    private ListItemClickListener<SettingBlockedUserListItem> settingBlockedUserListItemListItemClickListener;
    public UserModel user;
    /**
     * Copied into the checkbox on every bind; the fragment sets it back to false on the remaining
     * rows after unblocking.
     */
    public boolean isChecked = false;

    public SettingBlockedUserListItem(UserModel user) {
        this.user = user;
    }

    @Override
    protected int getViewId() {
        return R.layout.snap_listitem_settings_blocked_user;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        // Holders are built without an item click listener.
        return new ViewHolder(view, null);
    }



    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        if (viewHolder.avatarImageView != null) {
            viewHolder.avatarImageView.setUserModel(user);
        }
        if (viewHolder.usernameLabel != null) {
            viewHolder.usernameLabel.setText(user.Username);
        }
        // Unlike the avatar and label, the checkbox isn't null-checked, so the row layout must
        // contain block_check_box.
        viewHolder.checkBox.setChecked(isChecked);
    }

    public class ViewHolder extends WaterfullViewHolder {
        public final AvatarView avatarImageView;
        public final AppCompatCheckBox checkBox;
        public final TextView usernameLabel;

        public ViewHolder(View view, OnItemClickListener onItemClickListener) {
            super(view, onItemClickListener);
            avatarImageView = (AvatarView) view.findViewById(R.id.avatar_image_view);
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.block_check_box);
            usernameLabel = (TextView) view.findViewById(R.id.username_label);
        }
    }
}
