/*
 * Shows one full-width card featuring a single photo from a home-cooking topic, with its dish
 * name, author name and avatar. The photo is chosen once in the constructor, at random when there
 * are several, so the card keeps the same photo when it is rebound. Taps on the photo or on the
 * "more" label go to the topic click listener with this item. A tap on the avatar opens the
 * author's profile. Nothing is bound when no photo was available.
 */
package com.norvitix.snap.activity.home.browse;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.PhotoUrlResolver;
import unnamed.StringUtils;

public class HomeBrowseHomeCookingListitem extends BaseListItem<HomeBrowseHomeCookingListitem.ViewHolder> {


    private ViewHolder currentViewHolder;
    public TopicModel topic;
    public OpenSnapSuperFragment fragment;
    public PhotoModel photoModel;
    private Context context;
    /**
     * Index of the chosen photo. It is only set when there are two or more photos and stays 0
     * otherwise.
     */
    private int random;
    private View.OnClickListener photoClicked,profileClicked,topicClicked;
    ListItemClickListener<HomeBrowseHomeCookingListitem> homeCookingTopicClickListener;

    public HomeBrowseHomeCookingListitem(Context context, OpenSnapSuperFragment fragment,ArrayList<PhotoModel> photos,TopicModel topic,ListItemClickListener<HomeBrowseHomeCookingListitem> onClickListener) {
        this.context = context;
        this.fragment = fragment;
        this.topic = topic;
        this.homeCookingTopicClickListener = onClickListener;
        // With a null or empty list photoModel stays null, and onPopulateViewHolder then binds
        // nothing.
        if (photos != null && photos.size() > 0) {
            PhotoModel photo = null;
            if (photos.size() > 1) {
                // nextInt(size) returns 0 to size-1. With 5 photos the index is 0 to 4.
                random = new Random().nextInt(photos.size());
                photo = photos.get(random);
            } else {
                photo = photos.get(0);
            }
            if (photo != null) {
                photoModel = photo;
            }
        }
        // The photo and the "more" label have separate listeners with the same body. Both pass
        // this item to homeCookingTopicClickListener when one was given.
        photoClicked = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (homeCookingTopicClickListener != null) {
                    homeCookingTopicClickListener.onClickListener(HomeBrowseHomeCookingListitem.this);
                }
            }
        };
        profileClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile only opens when the photo has an author. The analytics event records
                // "Newsfeed" as the source, and the activity receives the SSO id, the snap id and
                // the user name.
                if (photoModel != null && photoModel.Author != null) {
                    AnalyticsTracker.getInstance().trackEvent(HomeBrowseHomeCookingListitem.this.context, "Profile.Source", "Newsfeed");
                    Intent intent = new Intent(HomeBrowseHomeCookingListitem.this.context, ProfileActivity.class);
                    intent.putExtra("sso_user_id", photoModel.Author.SSOUserId);
                    intent.putExtra("snap_user_id", photoModel.Author.SnapUserId);
                    intent.putExtra("user_name", photoModel.Author.Username);
                    HomeBrowseHomeCookingListitem.this.context.startActivity(intent);
                }
            }
        };
        topicClicked = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (homeCookingTopicClickListener != null) {
                    homeCookingTopicClickListener.onClickListener(HomeBrowseHomeCookingListitem.this);
                }
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.view_home_browse_home_cooking;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView
                .getLayoutParams();
        // Full span makes the card cover every column of the outer staggered grid.
        layoutParams.setFullSpan(true);
        if (photoModel != null) {
            // PhotoUrlResolver chooses from PhotoUrls and PhotoUrl, and only the thumbnail URL of
            // its result is loaded.
            viewHolder.imageView.setImageUrl(PhotoUrlResolver.getInstance(context).resolveUrls(photoModel.PhotoUrls,photoModel.PhotoUrl).thumbnail);
            viewHolder.imageView.setOnClickListener(photoClicked);
            // A null or empty dish name hides the label with GONE, so it takes no space in the
            // layout.
            if (!StringUtils.isEmpty(photoModel.DishName)) {
                viewHolder.dishLabel.setText(photoModel.DishName);
                viewHolder.dishLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dishLabel.setVisibility(View.GONE);
            }
            if (photoModel.Author != null) {
                viewHolder.userLabel.setText(photoModel.Author.Username);
                viewHolder.avatarView.setUserModel(photoModel.Author);
            } else {
                // Without an author the user label is cleared, but this bind does not change the
                // avatar.
                viewHolder.userLabel.setText("");
            }
            // The avatar listener is attached even without an author, because the listener itself
            // checks for one before opening the profile.
            viewHolder.avatarView.setOnClickListener(profileClicked);
            viewHolder.moreLabel.setOnClickListener(topicClicked);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageView;
        TextView dishLabel;
        TextView userLabel;
        AvatarView avatarView;
        TextView moreLabel;

        public ViewHolder(View view) {
            super(view);
            imageView = (OpenSnapImageView) view.findViewById(R.id.image);
            dishLabel = (TextView) view.findViewById(R.id.dish);
            userLabel = (TextView) view.findViewById(R.id.username);
            avatarView = (AvatarView) view.findViewById(R.id.avatar);
            moreLabel = (TextView) view.findViewById(R.id.more);

        }
    }
}
