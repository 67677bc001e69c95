/*
 * Row in a list of suggested users for a comment. It shows the username, a source label and an
 * avatar, and reports a tap anywhere on the row to the caller's listener, with this item as the
 * argument. Both label strings are read from resources once in the constructor and chosen by
 * userType on each bind.
 */
package com.norvitix.snap.activity.enlarge.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class CommentSuggestUserListitem extends BaseListItem<CommentSuggestUserListitem.ViewHolder> {
    private Context context;
    public ViewHolder currentViewHolder;
    private ListItemClickListener<CommentSuggestUserListitem> viewClickListener;
    private View.OnClickListener viewClick;
    public UserModel userModel;
    private String norvitix, facebook;

    public CommentSuggestUserListitem(Context context, UserModel model, ListItemClickListener<CommentSuggestUserListitem> viewClickListener) {
        this.context = context;
        userModel = model;
        this.viewClickListener = viewClickListener;
        // Reads the listener at click time, so a null listener makes taps do nothing.
        viewClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != CommentSuggestUserListitem.this.viewClickListener){
                    CommentSuggestUserListitem.this.viewClickListener.onClickListener(CommentSuggestUserListitem.this);
                }
            }
        };

        this.norvitix = context.getResources().getString(R.string.find_user_page_tab_bar_norvitix);
        this.facebook = context.getResources().getString(R.string.find_user_page_tab_bar_facebook);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout mainLayout;

        public final TextView username;
        public final TextView info;
        public final AvatarView profilePic;

        public ViewHolder(View view) {
            super(view);

            mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            username = (TextView) view.findViewById(R.id.txt_username);
            info = (TextView) view.findViewById(R.id.txt_info);
            profilePic = (AvatarView) view.findViewById(R.id.img_pic);
        }
    }


    @Override
    protected int getViewId() {
        return R.layout.sr2_listitem_comment_suggested_user_view;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        // Holder from the latest bind.
        currentViewHolder = holder;
        holder.username.setText(userModel.Username);

        // userType 0 shows the NorviTix label and 3 the Facebook label. Any other type clears the
        // text.
        if (userModel.userType == 0) {
            holder.info.setText(norvitix);
        } else if (userModel.userType == 3) {
            holder.info.setText(facebook);
        } else {
            holder.info.setText("");
        }

        // The avatar is only set when the user has an avatar photo. Otherwise the blank picture is
        // shown, with no flag.
        if (!StringUtils.isEmpty(userModel.AvatarPhoto)) {
            holder.profilePic.setUserModel(userModel);
        } else {
            // The image URL and the flag are cleared explicitly because a recycled holder may
            // still show another user's avatar.
            holder.profilePic.getAvatarImageView().setImageUrl(null);
            holder.profilePic.getAvatarFlagView().setVisibility(View.GONE);
        }
        // The listener goes on the whole itemView, not only on the avatar or the name.
        holder.itemView.setOnClickListener(viewClick);
    }
}
