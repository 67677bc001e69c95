/*
 * Shows one user avatar as a list row, built from a user model, an optional like-count label, an
 * optional pixel size and an optional analytics category and action pair, and fills a ViewHolder
 * from them when populated. The holder populated last is kept in currentViewHolder so the
 * profile-opening click listener can get a Context from its view. That listener records the
 * analytics event only when both strings are non-empty, then opens ProfileActivity with the user's
 * SSO and Snap ids.
 */
package com.norvitix.snap.activity.enlarge;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.StringUtils;

public class AvatarListitem extends BaseListItem<AvatarListitem.ViewHolder> {
    public UserModel user;
    /**
     * Defaults to an empty string because onPopulateViewHolder calls isEmpty() on it; the
     * UserModel-only constructor leaves it empty, so no count is shown.
     */
    private String likeCount = "";
    public ViewHolder currentViewHolder;
    private View.OnClickListener userClick;
    public String gaCategory;
    public String gaAction;
    /**
     * -1 means keep the layout's own size; setImageViewHW stores any value, and only values of
     * zero or more are applied, to both width and height.
     */
    private int size = -1;

    /**
     * Builds an entry with a fresh UserModel and the caller's listener in place of the
     * profile-opening one; the count is shown with a leading plus, so "12" becomes "+12".
     */
    public AvatarListitem(String likeCount, View.OnClickListener userClick){
        this.user = new UserModel();
        this.likeCount = likeCount;
        this.userClick = userClick;
    }

    public AvatarListitem(UserModel user){
        this.user = user;
        this.userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onPopulateViewHolder having set currentViewHolder before any click can
                // reach this listener.
                Context context = currentViewHolder.itemView.getContext();
                if (!StringUtils.isEmpty(gaCategory) && !StringUtils.isEmpty(gaAction)) {
                    AnalyticsTracker.getInstance().trackEvent(context, gaCategory, gaAction);
                }
                Intent i = new Intent(context, ProfileActivity.class);
                i.putExtra("sso_user_id", AvatarListitem.this.user.SSOUserId);
                i.putExtra("snap_user_id", AvatarListitem.this.user.SnapUserId);
                context.startActivity(i);
            }
        };
    }

    public void setGA(String category, String action) {
        gaCategory = category;
        gaAction = action;
    }

    public void setImageViewHW(int size) {
        this.size = size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final AvatarView imageViewAvatar;

        public ViewHolder(View v) {
            super(v);
            imageViewAvatar = (AvatarView) v.findViewById(R.id.imageview_avatar);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.widget_like_avatar;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Stored so the click listener can reach the bound view's Context.
        currentViewHolder = viewHolder;
        viewHolder.imageViewAvatar.setUserModel(this.user);
        // The label is set on both branches so a recycled holder does not keep the text of an
        // earlier item.
        if(!likeCount.isEmpty()) {
            viewHolder.imageViewAvatar.setLikeCount("+"+likeCount);
        }else{
            viewHolder.imageViewAvatar.setLikeCount("");
        }
        // Cleared for non-Snap users so a recycled view does not keep an earlier item's listener.
        if(user.isSnapUser()) {
            viewHolder.imageViewAvatar.setOnClickListener(userClick);
        }else{
            viewHolder.imageViewAvatar.setOnClickListener(null);
        }

        if (size > -1) {
            ViewGroup.LayoutParams params = viewHolder.imageViewAvatar.getLayoutParams();
            // Resized only when the view already has layout params; e.g. a size of 120 makes both
            // width and height 120 px.
            if (params != null) {
                params.height = size;
                params.width = size;
                viewHolder.imageViewAvatar.setLayoutParams(params);
            }
        }
    }

}
