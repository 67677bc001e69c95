/*
 * A grid cell for one home cooking photo. The thumbnail URL is resolved once when the item is
 * built, and each bind shows the dish name, like count, rating stars and like state, and routes
 * image taps to the fragment's listener. The holder from the latest bind is kept in
 * currentViewHolder; the fragment uses its image view, and the like and bookmark helpers use its
 * icons and animation views. The like and bookmark helpers flip flags on the shared PhotoModel and
 * pass it to PhotoLikeManager or BookmarkCache.
 */
package com.norvitix.snap.activity.profile.homeCooking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRippleImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.BaseListItem;
import unnamed.BookmarkCache;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoLikeManager;
import unnamed.ViewAnimations;
import unnamed.PhotoUrlResolver;
import unnamed.StringUtils;

public class ProfileHomeCookingListItem extends BaseListItem<ProfileHomeCookingListItem.ViewHolder> {
    private Context context;
    /**
     * The same model object is held in the fragment's mPhotos, and the fragment's receivers change
     * its like, count and rating fields in place.
     */
    public final PhotoModel model;
    private final String photoUrl;
    ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener;

    public ProfileHomeCookingListItem(Context context, PhotoModel model, ListItemClickListener<ProfileHomeCookingListItem> photoOnClickListener) {
        this.context = context;
        this.model = model;
        this.photoOnClickListener = photoOnClickListener;
        this.photoUrl = PhotoUrlResolver.getInstance(context).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_home_cooking;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Set on every bind and null before the first one. The fragment reads its imageView as the
     * view to enlarge from.
     */
    ViewHolder currentViewHolder;
    View.OnClickListener photoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no listener, taps on the photo do nothing.
            if (photoOnClickListener != null) {
                photoOnClickListener.onClickListener(ProfileHomeCookingListItem.this);
            }
        }
    };
    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        this.currentViewHolder = holder;
        // Every bind hides these views first, because a view holder may be reused and still carry
        // an earlier state.
        currentViewHolder.poiLabel.setVisibility(View.GONE);
        currentViewHolder.layoutPoiInfo.setVisibility(View.GONE);
        currentViewHolder.dishLabel.setVisibility(View.GONE);
        currentViewHolder.avatarImageView.setVisibility(View.GONE);
        currentViewHolder.captionLabel.setVisibility(View.GONE);

        // The dish name is shown in the username label. The profile info block and the divider
        // line appear or hide with it.
        if (!StringUtils.isEmpty(model.DishName)) {
            currentViewHolder.usernameLabel.setText(model.DishName);
            currentViewHolder.usernameLabel.setVisibility(View.VISIBLE);
            currentViewHolder.layoutProfileInfo.setVisibility(View.VISIBLE);
            currentViewHolder.viewLine.setVisibility(View.VISIBLE);
        } else {
            currentViewHolder.layoutProfileInfo.setVisibility(View.GONE);
            currentViewHolder.viewLine.setVisibility(View.GONE);
        }


        // Poi and dish labels are always hidden above, so in practice the line follows
        // layoutProfileInfo alone.
        if (currentViewHolder.poiLabel.getVisibility() == View.GONE
                && currentViewHolder.dishLabel.getVisibility() == View.GONE
                && currentViewHolder.layoutProfileInfo.getVisibility() == View.GONE) {
            currentViewHolder.viewLine.setVisibility(View.GONE);
        } else {
            currentViewHolder.viewLine.setVisibility(View.VISIBLE);
        }

        //Like Count
        if (model.LikeCount > 0) {
            currentViewHolder.textViewLikeCount.setText(String.valueOf(model.LikeCount));
            currentViewHolder.textViewLikeCount.setVisibility(View.VISIBLE);
        } else {
            currentViewHolder.textViewLikeCount.setVisibility(View.GONE);
        }

        //User Rating
        if (model.Rating > 0) {
            // Ratings 2 to 5 pick their own star icon. A rating of 1, or any other positive value
            // such as 7, falls through to the one-star icon.
            int imgRes = R.drawable.icon_snap_review_star_1;
            switch (model.Rating) {
                case 5:
                    imgRes = R.drawable.icon_snap_review_star_5;
                    break;
                case 4:
                    imgRes = R.drawable.icon_snap_review_star_4;
                    break;
                case 3:
                    imgRes = R.drawable.icon_snap_review_star_3;
                    break;
                case 2:
                    imgRes = R.drawable.icon_snap_review_star_2;
                    break;
            }
            currentViewHolder.ratingBar.setImageResource(imgRes);
            currentViewHolder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            currentViewHolder.ratingBar.setVisibility(View.GONE);
        }

        // A like state recorded in PhotoLikeManager wins over the model's flag. A null result
        // means no record exists, so IsLikedPhoto decides.
        Boolean isLiked = PhotoLikeManager.getInstance().isLiked(model.SnapPhotoId);
        if (isLiked != null) {
            if (isLiked) {
                currentViewHolder.imageViewLike.setImageResource(R.drawable.btn_home_like_red);
            } else {
                currentViewHolder.imageViewLike.setImageResource(R.drawable.btn_home_like);
            }
        } else {
            if (model.IsLikedPhoto) {
                currentViewHolder.imageViewLike.setImageResource(R.drawable.btn_home_like_red);
            } else {
                currentViewHolder.imageViewLike.setImageResource(R.drawable.btn_home_like);
            }
        }

        currentViewHolder.imageView.setImageUrl(photoUrl);
        currentViewHolder.imageView.setOnClickListener(photoClick);
    }

    public class ViewHolder extends WaterfullViewHolder {
        public final TextView poiLabel;
        public final TextView dishLabel;
        public final TextView usernameLabel;
        public final TextView captionLabel;
        public final AvatarView avatarImageView;
        public final OpenSnapRippleImageView imageView;
        public final ImageView imageViewLike;
        public final ImageView imageViewBookmark;
        public final TextView textViewLikeCount;
        public final TextView textViewBookmarkCount;
        public final ImageView imageViewLikeAnim;
        public final ImageView imageViewBookmarkAnim;
        public final RelativeLayout layoutProfileInfo;
        public final LinearLayout layoutPoiInfo;
        public final View viewLine;
        public final ImageView ratingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            poiLabel = (TextView) itemView.findViewById(R.id.poi_label);
            dishLabel = (TextView) itemView.findViewById(R.id.dish_label);
            usernameLabel = (TextView) itemView.findViewById(R.id.username_label);
            captionLabel = (TextView) itemView.findViewById(R.id.caption_label);
            avatarImageView = (AvatarView) itemView.findViewById(R.id.avatar_image_view);
            imageView = (OpenSnapRippleImageView) itemView.findViewById(R.id.photo_image_view);
            imageViewLike = (ImageView) itemView.findViewById(R.id.imageview_like);
            imageViewBookmark = (ImageView) itemView.findViewById(R.id.imageview_bookmark);
            textViewLikeCount = (TextView) itemView.findViewById(R.id.textview_like_count);
            textViewBookmarkCount = (TextView) itemView.findViewById(R.id.textview_bookmark_count);
            imageViewLikeAnim = (ImageView) itemView.findViewById(R.id.imageview_like_anim);
            imageViewBookmarkAnim = (ImageView) itemView.findViewById(R.id.imageview_bookmark_anim);
            layoutProfileInfo = (RelativeLayout) itemView.findViewById(R.id.layout_profile_info);
            layoutPoiInfo = (LinearLayout) itemView.findViewById(R.id.layout_poi_info);
            viewLine = itemView.findViewById(R.id.view_line);
            ratingBar = (ImageView) itemView.findViewById(R.id.rating_bar);
            ratingBar.setClickable(false);
        }
    }


    /**
     * Guests are sent to login and nothing changes. The icon is set from the old state before the
     * flag is flipped. An unlike is sent at once. A like fades in the like animation, turns the
     * icon red, then pulses, and is sent only when the pulse ends.
     */
    private void changeLikeStatus() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(this.context);
            return;
        }
        if (model.IsLikedPhoto) {
            currentViewHolder.imageViewLike.setImageResource(R.drawable.btn_home_like);
        } else {
            ViewAnimations.fadeInThenOut(currentViewHolder.imageViewLikeAnim, 250, 250, 250);
            currentViewHolder.imageViewLike.setImageResource(R.drawable.btn_home_like_red);
        }
        model.IsLikedPhoto = !model.IsLikedPhoto;
        if (model.IsLikedPhoto) {
            playAnimation(true);
        } else {
            PhotoLikeManager.getInstance().unlike(context, model);
        }
    }

    /**
     * Removing a bookmark needs no login check and saves at once. Adding one first checks
     * needsLogin and returns early if login is launched; otherwise it flips the flag, pulses the
     * bookmark animation and saves.
     */
    private void bookmarkPhoto() {
        if (model.isBookmarked) {
            model.isBookmarked = !model.isBookmarked;
            BookmarkCache.getInstance().saveBookmark(this.context, model);
        } else {
            if (LoginLauncher.needsLogin(context)) {
                LoginLauncher.launch(context, true);
                return;
            }
            model.isBookmarked = !model.isBookmarked;
            playAnimation(false);
            BookmarkCache.getInstance().saveBookmark(context, model);
        }
    }

    /**
     * Hides the other animation view so only one plays at a time. Only the like branch does work
     * when its pulse ends, namely sending the like.
     */
    private void playAnimation(boolean like) {
        if (like) {
            currentViewHolder.imageViewBookmarkAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(currentViewHolder.imageViewLikeAnim, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    PhotoLikeManager.getInstance().like(context, model);
                }
            });
        } else {
            currentViewHolder.imageViewLikeAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(currentViewHolder.imageViewBookmarkAnim, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
    }
}
