/*
 * Renders the likes section of an enlarged photo as a full-width row. It holds a "liked by" label
 * and a horizontal list of avatar items built from the photo's liker entries. When LikeCount
 * exceeds the number of loaded likers, a trailing avatar shows the remaining count and forwards
 * clicks to the supplied listener. With no loaded likers, the whole section is hidden.
 */
package com.norvitix.snap.activity.enlarge.listitems;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.AvatarListitem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.MultiTypeListAdapter;

public class EnlargePhotoLikeListitem extends BaseListItem<EnlargePhotoLikeListitem.ViewHolder> {

    private PhotoModel mPhoto;
    private Context mContext;
    private ListItemClickListener<EnlargePhotoLikeListitem> mLikeUserClickListener;
    private View.OnClickListener likedOnClickListener;
    private View.OnClickListener likedUserOnClickListener;

    public EnlargePhotoLikeListitem(Context context, PhotoModel photo, ListItemClickListener<EnlargePhotoLikeListitem> likeUserClickListener) {
        mPhoto = photo;
        mContext = context;
        mLikeUserClickListener = likeUserClickListener;
        // Attached only to the trailing "remaining count" avatar. It calls the listener with this
        // item without a null check, so a listener must be supplied whenever that avatar can
        // appear.
        likedOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLikeUserClickListener.onClickListener(EnlargePhotoLikeListitem.this);
            }
        };
    }

    public void setPhoto(PhotoModel photo) {
        mPhoto = photo;
    }

    @Override
    protected int getViewId() {
        return R.layout.enlarged_photo_liketisttitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // Visibility depends on the loaded like list, not on LikeCount. A photo with likes but an
        // empty or null list is hidden.
        if (mPhoto.like != null && mPhoto.like.size() > 0) {
            holder.likeView.setVisibility(View.VISIBLE);
            holder.mTextViewLikedBy.setText(R.string.enlarge_liked_by_foodies);

            String likeBy = "";

            // Picks the singular or plural string. The %d placeholder is filled with
            // DisplayUtils.formatCount of the total LikeCount.
            if (mPhoto.LikeCount == 1) {
                likeBy = mContext.getString(R.string.enlarge_liked_by_food).replace("%d", DisplayUtils.formatCount(mPhoto.LikeCount, false));
            } else {
                likeBy = mContext.getString(R.string.enlarge_liked_by_foodies).replace("%d", DisplayUtils.formatCount(mPhoto.LikeCount, false));
            }

            holder.mTextViewLikedBy.setText(likeBy);

            holder.mTextViewLikedBy.setClickable(true);

            // Clears avatars from an earlier bind of this recycled holder before adding the
            // current ones.
            holder.likeAdapter.clear();

            ArrayList list = new ArrayList<>();

            for (int n = 0; n < mPhoto.like.size(); n++) {
                AvatarListitem data = new AvatarListitem(mPhoto.like.get(n).friend);
                // Each liker avatar carries these analytics category and action values, presumably
                // consumed by AvatarListitem when it is clicked.
                data.gaCategory = "Profile.Source";
                data.gaAction = "Enlarge.Photo";
                list.add(data);
            }
            // extra item showing how many likers are not listed
            if (mPhoto.LikeCount > mPhoto.like.size()) {
                // For example, LikeCount 12 with 8 loaded likers adds an avatar labelled "4",
                // bound to likedOnClickListener.
                list.add(new AvatarListitem(mPhoto.LikeCount - mPhoto.like.size() + "", likedOnClickListener));
            }

            holder.likeAdapter.addAll(list);

            holder.likeHorView.setVisibility(View.VISIBLE);
            holder.likeHorView.notifyDataSetChanged();

            holder.mTextViewLikedBy.setVisibility(View.VISIBLE);
        } else {
            holder.mTextViewLikedBy.setVisibility(View.GONE);
            holder.likeHorView.setVisibility(View.GONE);
            holder.likeView.setVisibility(View.GONE);
        }

    }

    /**
     * As an inner class, each holder builds its own adapter and horizontal LinearLayoutManager
     * from the outer item's context. The avatar list therefore scrolls sideways inside the
     * vertical grid row.
     */
    public class ViewHolder extends WaterfullViewHolder {

        private RelativeLayout likeView;
        private TextView mTextViewLikedBy;
        private WaterfullView likeHorView;
        private MultiTypeListAdapter likeAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            likeView = (RelativeLayout)itemView.findViewById(R.id.like_view);
            mTextViewLikedBy = (TextView) itemView.findViewById(R.id.text_view_liked_by);
            likeHorView =(WaterfullView) itemView.findViewById(R.id.likeHorView);
            likeAdapter = new MultiTypeListAdapter();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            likeHorView.setLayoutManager(mLayoutManager);
            likeHorView.setAdapter(likeAdapter);
        }
    }
}
