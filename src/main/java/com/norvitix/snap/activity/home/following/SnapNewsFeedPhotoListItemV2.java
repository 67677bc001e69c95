/*
 * Renders one news-feed card for a group of photos by a single user: one current photo (model) is
 * shown large with its dish title, place, comments, counts and action buttons, and a horizontal
 * strip lists every photo when the group has more than one. The constructor makes the first photo
 * current, copies cached bookmark state into the photos and builds the gesture and follow
 * handlers. onPopulateViewHolder fills a ViewHolder and keeps it in currentViewHolder, which the
 * like, bookmark, follow and strip handlers later update. Other taps are handed back, with this
 * item, to the ListItemClickListener callbacks the owner supplies.
 */
package com.norvitix.snap.activity.home.following;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.share.OpenSnapBottomMenu;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.CenteredImageSpan;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRippleImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.popupmenu.SnapPopupMenu;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.BookmarkCache;
import unnamed.CityManager;
import unnamed.CommentCache;
import unnamed.DisplayUtils;
import unnamed.FollowUserManager;
import unnamed.LanguageManager;
import unnamed.LoginLauncher;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.PhotoGestureDetector;
import unnamed.PhotoLikeManager;
import unnamed.PhotoUrlResolver;
import unnamed.PoiBookmarkManager;
import unnamed.StringUtils;
import unnamed.TimeUtils;
import unnamed.UserPrefs;
import unnamed.ViewAnimations;

/**
 * One instance lives per card and outlives its view holders, so the current photo, the strip
 * scroll state and the listeners carry over from one bind to the next.
 */
public class SnapNewsFeedPhotoListItemV2 extends BaseListItem<SnapNewsFeedPhotoListItemV2.ViewHolder> {

    /**
     * True for the following feed and false for the enlarged view. It picks the analytics label
     * (sr:following or sr:enlarge) and the OpenSnapBottomMenu source sent on long press, and when
     * false it turns on the follow button in the header.
     */
    public boolean isHome = true;
    private Context context;
    /**
     * Photo currently shown large. It starts as models.get(0) and is replaced by setPhoto when a
     * strip photo is chosen. Every like, bookmark, menu and click handler acts on whatever this
     * points to when the tap happens.
     */
    public PhotoModel model;
    //photo sub list
    public ArrayList<PhotoModel> models;
    /**
     * Author shown in the header and flipped by followClick; when null, the header hides the name
     * and the follow button.
     */
    public UserModel userModel;
    /**
     * Last holder passed to onPopulateViewHolder. The handlers that change buttons or play
     * animations dereference it without a null check, so they can only fire after the item has
     * been bound at least once.
     */
    public ViewHolder currentViewHolder;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> photoOnClickListener;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> commentOnClickListener;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> reportOnCliclListener;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> deleteOnClickListner;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> rateOnClickListner;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> seeMoreClickListner;
    /**
     * Receives an Integer position when a strip photo is tapped: the value the sub item reports
     * through getLayoutPos. Each sub item is built with the card's layout position in
     * onPopulateViewHolder.
     */
    ListItemClickListener<Integer> subViewOnClickListener;//recycler view
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> poiBookmarkOnClickListener;
    ListItemClickListener<SnapNewsFeedPhotoListItemV2> shareOnClickListener;
    /**
     * A strip tap does anything only when the owner supplied subViewOnClickListener; otherwise the
     * current photo stays as it is.
     */
    ListItemClickListener<SnapNewsFeedPhotosSubListItem> subPhotoOnClickListener = new ListItemClickListener<SnapNewsFeedPhotosSubListItem>() {
        @Override
        public void onClickListener(SnapNewsFeedPhotosSubListItem snapNewsFeedPhotosSubListItem) {
            if (null != snapNewsFeedPhotosSubListItem) {
                if (null != subViewOnClickListener) {
                    // The tapped photo becomes current before the owner is told, so the next bind
                    // shows it large and marks it selected in the strip.
                    setPhoto(snapNewsFeedPhotosSubListItem.model);
                    // Saves the strip's scroll position now. onPopulateViewHolder restores it
                    // after rebuilding the strip, so the row does not jump back to its first
                    // photo.
                    recyclerViewState = currentViewHolder.multiPhotoView.getLayoutManager().onSaveInstanceState();
                    // Reports the sub item's position so the owner can act on this card, for
                    // example by rebinding it.
                    subViewOnClickListener.onClickListener(snapNewsFeedPhotosSubListItem.getLayoutPos());

                }
            }
        }
    };
    /**
     * When false, the whole profile header is hidden and userModel is not read while binding.
     */
    private boolean showUserFeild;
    /**
     * Set once in the constructor. It is true when any photo in models has a non-empty caption, so
     * a multi-photo card keeps its caption row even while the current photo has none.
     */
    private boolean isShowCaption = false;
    private int dp15;
    /**
     * Place label for the current photo: the Poi name plus the first district name in parentheses,
     * or the photo's districtName if the first district has none. For example, name "Cafe" with
     * district "Central" gives "Cafe (Central)".
     */
    private String fullRestaurantName;
    private int dp10;
    private int dp12;
    /**
     * Chooses the full-width layout, makes the card span every column of a
     * StaggeredGridLayoutManager and shows the bottom padding view.
     */
    private boolean fullSpan = false;
    /**
     * Strip layout-manager state saved on a strip tap; null until the first such tap, and never
     * cleared afterwards.
     */
    private Parcelable recyclerViewState;
    /**
     * Handles the overflow popup items. Which items are visible is decided when the popup is built
     * in onPopulateViewHolder, so each branch only runs for an item shown there.
     */
    private SnapPopupMenu.OnMenuItemClickListener otherBtnMenuClickListener = new SnapPopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_bookmark_poi) {
                bookmarkPoi();
            } else if (menuItem.getItemId() == R.id.action_rate) {
                ratePhoto();
            } else if (menuItem.getItemId() == R.id.action_share) {
                sharePhoto();
            } else if (menuItem.getItemId() == R.id.action_delete) {
                deletePhoto();
            } else if (menuItem.getItemId() == R.id.action_report) {
                reportPhoto();
            }

            return false;
        }
    };
    /**
     * Photo Click
     */
    private PhotoGestureDetector photoGestureDetector = null;
    /**
     * The like button toggles through likePhoto, so it can both like and unlike, whereas the
     * single tap can only like.
     */
    private View.OnClickListener likeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            likePhoto();
        }
    };
    /**
     * The bookmark button toggles, whereas the double tap only adds a bookmark.
     */
    private View.OnClickListener bookmarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bookmarkPhoto();
        }
    };
    //POI Click
    private View.OnClickListener poiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Two events are logged before the screen opens; the second carries the POI and city
            // ids in its label text.
            AnalyticsTracker.getInstance().trackEvent(context, "Home.Page", "SR2");
            AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "News.Feed", String.format("POIID: %s; CityID:%s", "" + model.Poi.OrPoiId, "" + model.cityId));
            Intent intent = new Intent();
            intent.setClass(context, Sr2Activity.class);
            // Sr2Activity receives the place name, OrPoiId as poiId and OrRegionId as regionId.
            // This listener is only attached to sr2View when the Poi is not a purely unofficial
            // one.
            Bundle bundle = new Bundle();
            bundle.putString("name", model.Poi.Name);
            bundle.putInt("poiId", model.Poi.OrPoiId);
            bundle.putString("regionId", model.Poi.OrRegionId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    };
    /**
     * Profile Click
     */
    private View.OnClickListener profileAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads profileClick when the click happens, so that field, though declared below, is
            // already initialised by then.
            profileClick.onClick(v);
        }
    };
    private View.OnClickListener seeMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The "See more" link only forwards to the owner; with no callback the tap is ignored.
            if (null != seeMoreClickListner) {
                seeMoreClickListner.onClickListener(SnapNewsFeedPhotoListItemV2.this);
            }
        }
    };
    private View.OnClickListener profileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Newsfeed");

            // Opens the profile of the current photo's Author, not of userModel. The header is
            // only wired to this when userModel.isSnapUser() is true.
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("sso_user_id", model.Author.SSOUserId);
            intent.putExtra("snap_user_id", model.Author.SnapUserId);
            intent.putExtra("user_name", model.Author.Username);
            context.startActivity(intent);
        }
    };
    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the comment button and the "View more" comments link, so both open the
            // same owner action.
            if (null != commentOnClickListener) {
                commentOnClickListener.onClickListener(SnapNewsFeedPhotoListItemV2.this);
            }
        }
    };
    private View.OnClickListener followClick;

    /**
     * models must hold at least one photo, because the first one becomes current and get(0) on an
     * empty list throws. When that photo has a Poi, its districts list must be non-null.
     */
    public SnapNewsFeedPhotoListItemV2(UserModel userModel, ArrayList<PhotoModel> models, Context context,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> photoOnClickListener,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> commentOnClickListener,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> reportOnCliclListener,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> deleteOnClickListner,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> seeMoreClickListner,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> rateOnClickListner,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> poiBookmarkOnClickListener,
                                       ListItemClickListener<SnapNewsFeedPhotoListItemV2> shareOnClickListener,
                                       ListItemClickListener<Integer> subViewOnClickListener,
                                       Fragment fragment,
                                       boolean isHome,
                                       boolean showUserFeild,
                                       boolean fullSpan) {
        this.userModel = userModel;
        this.models = models;
        this.model = models.get(0);
        this.context = context;
        this.photoOnClickListener = photoOnClickListener;
        this.commentOnClickListener = commentOnClickListener;
        this.reportOnCliclListener = reportOnCliclListener;
        this.deleteOnClickListner = deleteOnClickListner;
        this.seeMoreClickListner = seeMoreClickListner;
        this.subViewOnClickListener = subViewOnClickListener;
        this.rateOnClickListner = rateOnClickListner;
        this.poiBookmarkOnClickListener = poiBookmarkOnClickListener;
        this.shareOnClickListener = shareOnClickListener;

        this.isHome = isHome;
        this.showUserFeild = showUserFeild;
        this.fullSpan = fullSpan;

        // Same label rule as setPhoto, applied to the first photo.
        if (model.Poi != null) {
            String rName = model.Poi.Name;
            if (model.Poi.districts.size() > 0 && !StringUtils.isEmpty(model.Poi.districts.get(0).Name)) {
                rName += " (" + model.Poi.districts.get(0).Name + ")";
            } else if (!StringUtils.isEmpty(model.districtName)) {
                rName += " (" + model.districtName + ")";
            }
            fullRestaurantName = rName;
        }

        // Copies cached bookmark state into every photo. When the cache says bookmarked,
        // bookmarkCount also rises by one; for example, a cached true with a count of 4 is later
        // shown as 5. A null cache entry leaves the photo's own flag and count untouched.
        BookmarkCache bookmarkCache = BookmarkCache.getInstance();
        for (PhotoModel tempModel : models) {
            try {
                Boolean bookmark = bookmarkCache.getBookmarkState(tempModel.SnapPhotoId);
                if (null != bookmark) {
                    tempModel.isBookmarked = bookmark;
                    if (true == bookmark) {
                        tempModel.bookmarkCount++;
                    }
                }
            } catch (Exception e) {
                // An exception for one photo is printed and skipped, so the remaining photos are
                // still processed.
                e.printStackTrace();

            }
        }

        //gesture detect
        photoGestureDetector = new PhotoGestureDetector(context, new PhotoGestureDetector.GestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double tap only ever adds a bookmark. The cached value wins when present,
                // otherwise the model flag is used, and an already bookmarked photo is left alone.
                // The event is always consumed.
                Boolean bookmark = BookmarkCache.getInstance().getBookmarkState(model.SnapPhotoId);
                if (null != bookmark) {
                    if (true != bookmark) {
                        bookmarkPhoto();
                    }
                } else {
                    if (true != model.isBookmarked) {
                        bookmarkPhoto();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent ev) {
                super.onLongPress(ev);

                // Opens OpenSnapBottomMenu with the current photo as a Parcelable and a source
                // ordinal: Following on the home feed, Enlarge otherwise.
                Intent intent = new Intent();
                intent.setClass(SnapNewsFeedPhotoListItemV2.this.context, OpenSnapBottomMenu.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("photoModel", model);
                if (SnapNewsFeedPhotoListItemV2.this.isHome) {
                    bundle.putInt("source", OpenSnapBottomMenu.Source.Following.ordinal());
                } else {
                    bundle.putInt("source", OpenSnapBottomMenu.Source.Enlarge.ordinal());
                }
                intent.putExtras(bundle);
                SnapNewsFeedPhotoListItemV2.this.context.startActivity(intent);

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // Guests are sent to login, and returning false leaves the tap unconsumed.
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(SnapNewsFeedPhotoListItemV2.this.context);
                    return false;
                }

                // The single tap only likes. If the cache, or the model when there is no cache
                // entry, says the photo is liked, the tap does nothing rather than unliking.
                Boolean like = PhotoLikeManager.getInstance().isLiked(model.SnapPhotoId);
                if (null != like) {
                    if (true != like) {
                        likePhoto();
                    }
                } else {
                    if (true != model.IsLikedPhoto) {
                        likePhoto();
                    }
                }

                return true;
            }
        });

        followClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the context from the bound view, so this too needs currentViewHolder to be
                // set.
                Context context = currentViewHolder.itemView.getContext();
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(context);
                    return;
                }

                UserModel userModel = SnapNewsFeedPhotoListItemV2.this.userModel;
                // Prefers FollowUserManager's copy of the follow flag, so repeated taps flip from
                // the latest known state and not from a stale model value.
                UserModel findModel = FollowUserManager.getInstance().getUser(userModel.SnapUserId);
                if (null != findModel) {
                    userModel.isFollowed = findModel.isFollowed;
                }
                // Only the change from not followed to followed is tracked; unfollowing logs
                // nothing.
                if (false == userModel.isFollowed) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Find.User", "FollowUser", "sr:OR; sr: enlarge");
                }
                // Flips the flag locally and updates the button at once, then hands the new state
                // to FollowUserManager with the living city id and the current language code.
                userModel.isFollowed = !userModel.isFollowed;
                currentViewHolder.btnFollow.setSelected(userModel.isFollowed);

                FollowUserManager.getInstance().followUser(context,
                        userModel,
                        CityManager.getInstance(context).getLivingCity().getCityId(), LanguageManager.getInstance(context).getLanguage().getLangCode());
            }
        };

        // Pixel sizes for 15, 10 and 12 dp, computed once for this item.
        dp15 = (int) DisplayUtils.dpToPx(this.context, 15);
        dp10 = (int) DisplayUtils.dpToPx(this.context, 10);
        dp12 = (int) DisplayUtils.dpToPx(this.context, 12);

        // Stops at the first captioned photo. For example, captions "", "" and "Noodles" set the
        // flag at index 2.
        for (int i = 0; i < models.size(); i++) {
            if (!StringUtils.isEmpty(models.get(i).Caption)) {
                isShowCaption = true;
                break;
            }
        }
    }

    /**
     * Swaps the current photo and rebuilds fullRestaurantName with the constructor's rule. No
     * views change, so the switch shows only on the next bind. A photo without a Poi keeps the old
     * label, which binding then ignores.
     */
    public void setPhoto(PhotoModel model) {
        this.model = model;
        if (model.Poi != null) {
            String rName = model.Poi.Name;
            if (model.Poi.districts.size() > 0 && !StringUtils.isEmpty(model.Poi.districts.get(0).Name)) {
                rName += " (" + model.Poi.districts.get(0).Name + ")";
            } else if (!StringUtils.isEmpty(model.districtName)) {
                rName += " (" + model.districtName + ")";
            }
            fullRestaurantName = rName;
        }
    }

    /**
     * Replaces the header user; the change appears on the next bind.
     */
    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    /**
     * Has no guest check; the overflow menu only shows delete when the signed-in SSO id matches
     * the author's.
     */
    private void deletePhoto() {
        if (null != deleteOnClickListner) {
            deleteOnClickListner.onClickListener(this);
        }
    }

    /**
     * Guests are sent to login; everyone else toggles through changeLikeStatus.
     */
    private void likePhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(context);
            return;
        }

        changeLikeStatus();
    }

    /**
     * Guests are sent to login before the owner's report callback is called.
     */
    private void reportPhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(context);
            return;
        }

        if (null != reportOnCliclListener) {
            reportOnCliclListener.onClickListener(this);
        }
    }

    /**
     * Has no guest check of its own; changeBookmarkStatus checks LoginLauncher.needsLogin only
     * when adding a bookmark.
     */
    private void bookmarkPhoto() {
        changeBookmarkStatus();
    }

    /**
     * Forwards to the owner with this item; nothing happens when the callback is null.
     */
    private void bookmarkPoi() {
        if (null != poiBookmarkOnClickListener) {
            poiBookmarkOnClickListener.onClickListener(this);
        }
    }

    /**
     * Forwards to the owner with this item; nothing happens when the callback is null.
     */
    private void sharePhoto() {
        if (null != shareOnClickListener) {
            shareOnClickListener.onClickListener(this);
        }
    }

    /**
     * Guests are sent to login; the menu shows rate only to the photo's author.
     */
    private void ratePhoto() {
        if (OpenSnapAuth.isGuest()) {
            LoginLauncher.launch(context);
            return;
        }

        if (null != rateOnClickListner) {
            rateOnClickListner.onClickListener(this);
        }
    }

    private void changeLikeStatus() {
        // Brings model.IsLikedPhoto in line with PhotoLikeManager first, so the toggle starts from
        // the cached state whenever one exists.
        Boolean like = PhotoLikeManager.getInstance().isLiked(model.SnapPhotoId);
        if (null != like) {
            model.IsLikedPhoto = like;
        }
        // Unliking resets the icon and calls unlike straight away.
        if (model.IsLikedPhoto) {
            currentViewHolder.likeBtn.setImageResource(R.drawable.bt_photo_like);
            model.IsLikedPhoto = !model.IsLikedPhoto;
            PhotoLikeManager.getInstance().unlike(context, model);
        } else {
            // Liking flips the flag and the icon now, but PhotoLikeManager.like and its analytics
            // event run only when the pulse animation ends, in playAnimation.
            model.IsLikedPhoto = !model.IsLikedPhoto;
            playAnimation(true);
            currentViewHolder.likeBtn.setImageResource(R.drawable.ic_bt_photo_like);
        }
    }

    private void changeBookmarkStatus() {
        // Toggles from model.isBookmarked alone, which onPopulateViewHolder has already brought in
        // line with BookmarkCache. Removing a bookmark saves it at once.
        if (model.isBookmarked) {
            model.isBookmarked = !model.isBookmarked;
            setBookmarkBtnStatus(currentViewHolder, model.isBookmarked);
            BookmarkCache.getInstance().saveBookmark(context, model);
        } else {
            // Only adding asks for login; a logged-out user can still remove a bookmark.
            if (LoginLauncher.needsLogin(context)) {
                LoginLauncher.launch(context, true);
                return;
            }
            if (isHome) {
                AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:following");
            } else {
                AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:enlarge");
            }
            // Adding flips the flag and the button now and defers BookmarkCache.saveBookmark until
            // the bookmark animation ends.
            model.isBookmarked = !model.isBookmarked;
            playAnimation(false);
            setBookmarkBtnStatus(currentViewHolder, model.isBookmarked);
        }
    }

    /**
     * Switches icon, label text, text style and background together, so all four always match
     * isAdded.
     */
    private void setBookmarkBtnStatus(ViewHolder viewHolder, boolean isAdded) {
        if (isAdded) {
            viewHolder.bookmarkIcon.setImageResource(R.drawable.bookmarked_ic);
            viewHolder.bookmarkBtnLabel.setText(R.string.bookmarked);
            viewHolder.bookmarkBtnLabel.setTextAppearance(context, R.style.bookmarkPhoto_added);
            viewHolder.bookmarkBtn.setBackgroundResource(R.drawable.bg_bookmark_added);
        } else {
            viewHolder.bookmarkIcon.setImageResource(R.drawable.btn_photo_bookmark);
            viewHolder.bookmarkBtnLabel.setText(R.string.bookmark);
            viewHolder.bookmarkBtnLabel.setTextAppearance(context, R.style.bookmarkPhoto);
            viewHolder.bookmarkBtn.setBackgroundResource(R.drawable.bg_bookmark);
        }
    }

    /**
     * Hides the other overlay so that only one pulse image shows, pulses the like or the bookmark
     * overlay, and does the deferred save in onAnimationEnd. model is read when the animation
     * ends, not when it starts.
     */
    private void playAnimation(boolean isLike) {
        if (isLike) {
            currentViewHolder.imageViewBookmarkAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(currentViewHolder.imageViewLikeAnim, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    PhotoLikeManager.getInstance().like(context, model);
                    if (isHome) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:following");
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:enlarge");
                    }
                }
            });
        } else {
            currentViewHolder.imageViewLikeAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(currentViewHolder.imageViewBookmarkAnim, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    BookmarkCache.getInstance().saveBookmark(context, model);
                }
            });
        }
    }

    @Override
    protected int getViewId() {
        // The full-span variant uses its own layout; both layouts must contain every id the
        // ViewHolder looks up.
        if (fullSpan) {
            return R.layout.snap_newsfeed_photos_item_full;
        }
        return R.layout.snap_newsfeed_photos_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View rootView) {
        return new ViewHolder(rootView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The holder is recorded first, because the handlers set up below update this holder
        // later.
        currentViewHolder = viewHolder;
        if (fullSpan) {
            // The cast assumes the list uses a StaggeredGridLayoutManager whenever fullSpan is
            // set; other layout params would throw a ClassCastException.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

            layoutParams.setFullSpan(true);
        }

        if (showUserFeild) {
            if (null != userModel) {
                viewHolder.layoutProfile.setVisibility(View.VISIBLE);
                viewHolder.textViewUsername.setText(userModel.Username);
                viewHolder.textViewUsername.setVisibility(View.VISIBLE);

                // With no avatar URL the image is cleared and the flag hidden, so a reused view
                // does not keep a previous user's avatar.
                if (!StringUtils.isEmpty(userModel.AvatarPhoto)) {
                    viewHolder.avatarImageView.setUserModel(userModel);
                } else {
                    viewHolder.avatarImageView.getAvatarImageView().setImageUrl(null);
                    viewHolder.avatarImageView.getAvatarFlagView().setVisibility(View.GONE);
                }

                // Only Snap users get a clickable header; for others the listener is removed, so a
                // reused view does not keep an old one.
                if (userModel.isSnapUser()) {
                    viewHolder.layoutProfile.setOnClickListener(profileAreaClick);
                } else {
                    viewHolder.layoutProfile.setOnClickListener(null);
                }

                if (null != userModel.published) {
                    viewHolder.textViewTime.setText(TimeUtils.formatTime(context, userModel.published));
                }

                // The follow button is wired and shown only outside the home feed.
                if (!isHome) {
                    viewHolder.btnFollow.setOnClickListener(followClick);
                    viewHolder.btnFollow.setVisibility(View.VISIBLE);

                    // The selected state comes from FollowUserManager when it knows this user, and
                    // from userModel otherwise.
                    UserModel findModel = FollowUserManager.getInstance().getUser(userModel.SnapUserId);
                    if (null != findModel) {
                        viewHolder.btnFollow.setSelected(findModel.isFollowed);
                    } else {
                        viewHolder.btnFollow.setSelected(userModel.isFollowed);
                    }

                    // && binds tighter than ||, so the button hides when the signed-in id matches
                    // this user, or when the user is not a Snap user. A non-Snap user is hidden
                    // even when nobody is signed in.
                    if (!StringUtils.isEmpty(UserPrefs.getUserId()) && UserPrefs.getUserId().equals(userModel.SnapUserId)
                            || !userModel.isSnapUser()) {
                        viewHolder.btnFollow.setVisibility(View.GONE);
                    } else {
                        viewHolder.btnFollow.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                viewHolder.textViewUsername.setVisibility(View.GONE);
                viewHolder.btnFollow.setVisibility(View.GONE);
            }
        } else {
            viewHolder.layoutProfile.setVisibility(View.GONE);
        }

        // The large image uses the standard-size URL that PhotoUrlResolver picks from the photo's
        // URL set and its single URL.
        String orgPhotoUrl = PhotoUrlResolver.getInstance(context).resolveUrls(model.PhotoUrls, model.PhotoUrl).standard;
        viewHolder.openSnapImageView.setImageUrl(orgPhotoUrl);

        // Builds a one-line title from the dish name, price and rating, with a placeholder
        // character where each icon will go: ". " before the price and "*" at the very end.
        // textIndex stays -1 when no price is added.
        int textIndex = -1;
        String dishTitle = "";
        if (!StringUtils.isEmpty(model.DishName)) {
            dishTitle += model.DishName + " ";
        }

        // A price is only shown after a dish name; a priced photo without one gets no price text.
        if (!StringUtils.isEmpty(dishTitle) && model.Price > 0) {
            dishTitle += ". ";
            // For example, DishName "Ramen" gives "Ramen . " with textIndex 8, so the price icon
            // later covers the '.' at index 6. The formatted price and a space follow.
            textIndex = dishTitle.length();
            dishTitle += CityManager.getInstance(viewHolder.itemView.getContext()).formatPrice(model.countryId, model.Price) + " ";
        }

        // A rating alone still gives a title, just "*".
        if (model.Rating > 0) {
            dishTitle += "*";
        }

        if (!StringUtils.isEmpty(dishTitle)) {

            SpannableString ss = new SpannableString(dishTitle);
            if (textIndex != -1) {
                // The span from textIndex-2 to textIndex-1 covers exactly the '.' placeholder and
                // none of the price text.
                ss.setSpan(new CenteredImageSpan(this.context, R.drawable.photo_price_icon), textIndex - 2, textIndex - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            int ratingMark = -1;
            if (model.Rating > 0) {
                CenteredImageSpan span = null;
                // Ratings 1 to 5 map to mini rating icons; any other positive value leaves the '*'
                // as plain text.
                switch (model.Rating) {
                    case 1:
                        span = new CenteredImageSpan(this.context, R.drawable.fnb_rating_mini_1_s, true);
                        break;
                    case 2:
                        span = new CenteredImageSpan(this.context, R.drawable.fnb_rating_mini_2_s, true);
                        break;
                    case 3:
                        span = new CenteredImageSpan(this.context, R.drawable.fnb_rating_mini_3_s, true);
                        break;
                    case 4:
                        span = new CenteredImageSpan(this.context, R.drawable.fnb_rating_mini_4_s, true);
                        break;
                    case 5:
                        span = new CenteredImageSpan(this.context, R.drawable.fnb_rating_mini_5_s, true);
                        break;
                    default:
                        break;
                }
                if (span != null) {
                    // The '*' is always the last character, so ratingMark is length-1; a
                    // 13-character title puts the icon at index 12.
                    ratingMark = dishTitle.length() - "*".length();
                    ss.setSpan(span, ratingMark, ratingMark + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.textViewDishname.setTransformationMethod(null);
                }
            }

            viewHolder.textViewDishname.setText(ss);
            viewHolder.textViewDishname.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewDishname.setVisibility(View.GONE);
        }

        // The detector belongs to this item, so it is attached again on every bind.
        viewHolder.openSnapImageView.setGestureDetector(photoGestureDetector);

        // The like icon follows the cached like state when there is one, and the model flag
        // otherwise.
        Boolean like = PhotoLikeManager.getInstance().isLiked(model.SnapPhotoId);

        if (null != like) {
            if (true == like) {
                viewHolder.likeBtn.setImageResource(R.drawable.ic_bt_photo_like);
            } else {
                viewHolder.likeBtn.setImageResource(R.drawable.bt_photo_like);
            }
        } else {
            if (model.IsLikedPhoto) {
                viewHolder.likeBtn.setImageResource(R.drawable.ic_bt_photo_like);
            } else {
                viewHolder.likeBtn.setImageResource(R.drawable.bt_photo_like);
            }
        }

        viewHolder.likeBtn.setOnClickListener(likeClick);
        viewHolder.commentBtn.setOnClickListener(commentClick);
        viewHolder.textViewCommentViewMore.setOnClickListener(commentClick);
        // A new popup listener is set on every bind. It returns early if the view, its context,
        // model, Author or SSOUserId is missing.
        viewHolder.otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == v || null == v.getContext() || null == model
                        || null == model.Author
                        || null == model.Author.SSOUserId) {
                    return;
                }

                SnapPopupMenu popup = new SnapPopupMenu(v.getContext(), v, Gravity.TOP);
                popup.inflate(R.menu.other_photo);
                Menu menu = popup.getMenu();
                // The author (SSO id equal to the signed-in SSO id) sees delete and rate; anyone
                // else sees report only.
                if (model.Author.SSOUserId.equals(UserPrefs.getSsoUserId())) {
                    menu.findItem(R.id.action_report).setVisible(false);
                    menu.findItem(R.id.action_delete).setVisible(true);
                    menu.findItem(R.id.action_rate).setVisible(true);
                } else {
                    menu.findItem(R.id.action_report).setVisible(true);
                    menu.findItem(R.id.action_delete).setVisible(false);
                    menu.findItem(R.id.action_rate).setVisible(false);
                }


                // The place-bookmark item appears only for a Poi. Its title and icon follow
                // PoiBookmarkManager's cached state, which is also written back into
                // model.Poi.isBookmarked, and fall back to the Poi's own flag.
                if (model.Poi != null) {
                    menu.findItem(R.id.action_bookmark_poi).setVisible(true);
                    Boolean bookmark = PoiBookmarkManager.getInstance().isBookmarked(model.Poi.SnapPoiId);
                    if (null != bookmark) {
                        model.Poi.isBookmarked = bookmark;
                        if (bookmark) {
                            menu.findItem(R.id.action_bookmark_poi).setTitle(R.string.bookmarked_poi);
                            menu.findItem(R.id.action_bookmark_poi).setIcon(R.drawable.ic_bookmark_star);
                        } else {
                            menu.findItem(R.id.action_bookmark_poi).setTitle(R.string.bookmark_poi);
                            menu.findItem(R.id.action_bookmark_poi).setIcon(R.drawable.ic_top_bookmark);
                        }
                    } else if (true == model.Poi.isBookmarked) {
                        menu.findItem(R.id.action_bookmark_poi).setTitle(R.string.bookmarked_poi);
                        menu.findItem(R.id.action_bookmark_poi).setIcon(R.drawable.ic_bookmark_star);
                    } else {
                        menu.findItem(R.id.action_bookmark_poi).setTitle(R.string.bookmark_poi);
                        menu.findItem(R.id.action_bookmark_poi).setIcon(R.drawable.ic_top_bookmark);
                    }
                } else {
                    menu.findItem(R.id.action_bookmark_poi).setVisible(false);
                }

                popup.setOnMenuItemClickListener(otherBtnMenuClickListener);
                popup.show();
            }
        });

        // The count is read before the flag sync below; any cached bookmark was already added to
        // it in the constructor.
        int bookmarkCount = model.bookmarkCount;

        // Cached bookmark state overrides the model and is copied into it, so changeBookmarkStatus
        // later toggles from the cached value.
        Boolean bookmark = BookmarkCache.getInstance().getBookmarkState(model.SnapPhotoId);
        if (null != bookmark) {
            model.isBookmarked = bookmark;
            setBookmarkBtnStatus(viewHolder, bookmark);
        } else {
            setBookmarkBtnStatus(viewHolder, model.isBookmarked);
        }

        viewHolder.bookmarkBtn.setOnClickListener(bookmarkClick);

        // The place row has three cases: an official Poi with an icon and its styled label, an
        // unofficial place with the self-prepared icon, or home-cooking text with no icon.
        if (model.Poi != null) {
            viewHolder.imageViewPoi.setVisibility(View.VISIBLE);
            viewHolder.imageViewPoi.setImageResource(R.drawable.sr_icon);
            viewHolder.textViewPoiName.setTextAppearance(context, R.style.TrendItemHashtagName);
            viewHolder.textViewPoiName.setText(fullRestaurantName);

            // A Poi with an unofficial id and an OrPoiId below 1 shows its name but cannot be
            // tapped; any other Poi opens Sr2Activity through poiClick.
            if (model.Poi.SnapUnofficialPoiId > 0 && model.Poi.OrPoiId < 1) {
                viewHolder.sr2View.setOnClickListener(null);
                viewHolder.sr2View.setBackgroundResource(R.color.transparent);
            } else {
                viewHolder.sr2View.setOnClickListener(poiClick);
                viewHolder.sr2View.setBackgroundResource(R.drawable.sr2_bg);
            }
        } else if (model.unOfficialPoi != null) {
            viewHolder.imageViewPoi.setVisibility(View.VISIBLE);
            viewHolder.imageViewPoi.setImageResource(R.drawable.self_prepared_icon);
            viewHolder.textViewPoiName.setTextAppearance(context, R.style.profile_label);
            viewHolder.textViewPoiName.setText(model.unOfficialPoi.name);
            viewHolder.sr2View.setOnClickListener(null);
            viewHolder.sr2View.setBackgroundResource(R.color.transparent);
        } else {
            viewHolder.textViewPoiName.setTextAppearance(context, R.style.profile_label);
            viewHolder.textViewPoiName.setText(R.string.profile_homeCooking);
            viewHolder.imageViewPoi.setVisibility(View.GONE);
            viewHolder.sr2View.setOnClickListener(null);
            viewHolder.sr2View.setBackgroundResource(R.color.transparent);
        }

        // Every comment the model holds becomes one row; the list is not capped here.
        if (model.comments.size() > 0) {
            // Old rows are cleared first, so rebinding does not stack comments.
            viewHolder.linearLayoutComment.removeAllViews();
            viewHolder.commentLine.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutComment.setVisibility(View.VISIBLE);

            for (int i = 0; i < model.comments.size(); i++) {
                TextView comment = new TextView(this.context);
                LinearLayout.LayoutParams commentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int topDp = (int) DisplayUtils.dpToPx(this.context, 1);
                // 13 dp side margins and 1 dp above and below each row.
                commentLayoutParams.setMargins((int) DisplayUtils.dpToPx(this.context, 13), topDp, (int) DisplayUtils.dpToPx(this.context, 13), topDp);
                comment.setEllipsize(TextUtils.TruncateAt.END);
                comment.setSingleLine(true);
                PhotoCommentModel commentModel = model.comments.get(i);
                // Each row is the username span, a space, then the comment text;
                // LinkMovementMethod lets clickable spans in it respond to taps.
                comment.setText(TextUtils.concat(CommentCache.buildUsernameSpan(context, commentModel, "sr:Non_comment"), " ",
                        CommentCache.buildCommentText(context, commentModel, "sr:Non_comment")), TextView.BufferType.SPANNABLE);

                comment.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.linearLayoutComment.addView(comment, commentLayoutParams);
            }

            // "View more" depends on CommentCount being above 3, not on how many comments
            // model.comments holds.
            if (model.CommentCount > 3) {
                viewHolder.textViewCommentViewMore.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textViewCommentViewMore.setVisibility(View.GONE);
            }

        } else {
            viewHolder.commentLine.setVisibility(View.GONE);
            viewHolder.linearLayoutComment.setVisibility(View.GONE);
            viewHolder.textViewCommentViewMore.setVisibility(View.GONE);
        }

        // Templates are filled by replacing "%d" as plain text. A count of exactly 1 uses the
        // singular string; any higher count uses the plural.
        if (model.LikeCount > 0) {
            if (model.LikeCount == 1) {
                viewHolder.textViewLike.setText(context.getString(R.string.enlarge_liked_by_food).replace("%d", DisplayUtils.formatCount(model.LikeCount, false)));
            } else {
                viewHolder.textViewLike.setText(context.getString(R.string.enlarge_liked_by_foodies).replace("%d", DisplayUtils.formatCount(model.LikeCount, false)));
            }
            viewHolder.textViewLike.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewLike.setVisibility(View.GONE);
        }

        if (model.CommentCount > 0) {
            if (model.CommentCount == 1) {
                viewHolder.textViewComment.setText(context.getString(R.string.comment_bar).replace("%d", String.valueOf(model.CommentCount)));
            } else {
                viewHolder.textViewComment.setText(context.getString(R.string.comments_bar).replace("%d", String.valueOf(model.CommentCount)));
            }
            viewHolder.textViewComment.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewComment.setVisibility(View.GONE);
        }

        if (bookmarkCount > 0) {
            // Shown as the count, a space, then the "bookmarked" string.
            viewHolder.textViewBookmark.setText(bookmarkCount + " " + context.getString(R.string.bookmarked));
            viewHolder.textViewBookmark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewBookmark.setVisibility(View.GONE);
        }

        // Dots separate the three counts. dotView1 shows when likes are present together with
        // comments or bookmarks, and dotView2 only when comments and bookmarks are both present.
        // The whole row hides only when all three counts are zero.
        viewHolder.otherInfoLayout.setVisibility(View.VISIBLE);

        if (model.LikeCount > 0) {
            if (model.CommentCount > 0) {
                if (bookmarkCount > 0) {
                    viewHolder.dotView1.setVisibility(View.VISIBLE);
                    viewHolder.dotView2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dotView1.setVisibility(View.VISIBLE);
                    viewHolder.dotView2.setVisibility(View.GONE);
                }
            } else {
                if (bookmarkCount > 0) {
                    viewHolder.dotView1.setVisibility(View.VISIBLE);
                    viewHolder.dotView2.setVisibility(View.GONE);
                } else {
                    viewHolder.dotView1.setVisibility(View.GONE);
                    viewHolder.dotView2.setVisibility(View.GONE);
                }

            }
        } else {
            if (model.CommentCount > 0) {
                viewHolder.dotView1.setVisibility(View.GONE);
                if (bookmarkCount > 0) {
                    viewHolder.dotView2.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dotView2.setVisibility(View.GONE);
                }
            } else {
                if (bookmarkCount > 0) {
                    viewHolder.dotView1.setVisibility(View.GONE);
                    viewHolder.dotView2.setVisibility(View.GONE);
                } else {
                    viewHolder.dotView1.setVisibility(View.GONE);
                    viewHolder.dotView2.setVisibility(View.GONE);
                    viewHolder.otherInfoLayout.setVisibility(View.GONE);
                }
            }
        }

        viewHolder.textViewSeeMore.setOnClickListener(seeMoreClick);

        // With several photos, the caption row and the strip are both driven by this group.
        if (models.size() > 1) {
            if (isShowCaption) {
                viewHolder.layoutCaption.setVisibility(View.VISIBLE);
                viewHolder.textViewSeeMore.setVisibility(View.VISIBLE);
                viewHolder.textViewCaption.setVisibility(View.VISIBLE);

                // A captioned current photo gets a single ellipsized caption line, with "See more"
                // left visible.
                if (!StringUtils.isEmpty(model.Caption)) {
                    viewHolder.textViewCaption.setTextAppearance(context, R.style.openOpenSnap_caption);
                    viewHolder.textViewCaption.setSingleLine(true);
                    viewHolder.textViewCaption.setEllipsize(TextUtils.TruncateAt.END);

                    viewHolder.textViewCaption.setText(StringUtils.buildCaption(context, model, false));
                    viewHolder.textViewCaption.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // If the current photo has no caption, a count shows instead; three photos
                    // give "3 " followed by the photos-tab string, and "See more" is hidden.
                    viewHolder.textViewCaption.setTextAppearance(context, R.style.bookmarkPhoto_added);
                    viewHolder.textViewCaption.setText(models.size() + " " + context.getString(R.string.sr2_photos_tab));
                    viewHolder.textViewSeeMore.setVisibility(View.GONE);
                }
            } else {
                // No photo in the group has a caption, so the whole caption row is hidden.
                viewHolder.layoutCaption.setVisibility(View.GONE);
                viewHolder.textViewSeeMore.setVisibility(View.GONE);
                viewHolder.textViewCaption.setVisibility(View.GONE);
            }

            // The strip is rebuilt from scratch on each bind, and the entry for which
            // equals(model) holds is marked selected.
            viewHolder.photoAdapter.clear();
            for (PhotoModel photoModel : models) {
                SnapNewsFeedPhotosSubListItem item = new SnapNewsFeedPhotosSubListItem(photoModel, context,
                        subPhotoOnClickListener, viewHolder.getLayoutPosition());
                if (photoModel.equals(model)) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                viewHolder.photoAdapter.add(item);
            }
            viewHolder.multiPhotoView.setVisibility(View.VISIBLE);
            viewHolder.multiPhotoView.notifyDataSetChanged();
            // Saved scroll state is restored after the data change, so the offset applies to the
            // rebuilt list.
            if (null != recyclerViewState) {
                viewHolder.multiPhotoView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        } else {
            viewHolder.textViewSeeMore.setVisibility(View.GONE);

            // A single photo shows its full caption over several lines with no ellipsis.
            if (!StringUtils.isEmpty(model.Caption)) {
                viewHolder.textViewCaption.setTextAppearance(context, R.style.openOpenSnap_caption);
                viewHolder.textViewCaption.setSingleLine(false);
                viewHolder.textViewCaption.setEllipsize(null);
                viewHolder.textViewCaption.setText(StringUtils.buildCaption(context, model, false));
                viewHolder.textViewCaption.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.textViewCaption.setVisibility(View.VISIBLE);
                viewHolder.layoutCaption.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textViewCaption.setVisibility(View.GONE);
                viewHolder.layoutCaption.setVisibility(View.GONE);
            }

            // The adapter is cleared even though the strip is hidden, so a reused holder does not
            // keep another card's photos.
            viewHolder.photoAdapter.clear();
            viewHolder.multiPhotoView.setVisibility(View.GONE);
        }

        // The bottom padding appears only in the full-span layout.
        if (fullSpan) {
            viewHolder.bottomPaddingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomPaddingView.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, because it reads the item's context to load the divider drawables. It looks
     * up every view once and sets up the strip with its own adapter.
     */
    public class ViewHolder extends WaterfullViewHolder {
        //profile
        public final RelativeLayout layoutProfile;
        public final AvatarView avatarImageView;
        public final TextView textViewUsername;
        public final TextView textViewTime;
        public final Button btnFollow;
        //imageView
        public final OpenSnapRippleImageView openSnapImageView;
        public final TextView textViewDishname;
        public final TextView textViewCaption;
        public final TextView textViewSeeMore;
        public final LinearLayout layoutCaption;
        //action buttons
        public final View bottomPaddingView;
        public final ImageButton likeBtn;
        public final ImageButton commentBtn;
        public final RelativeLayout bookmarkBtn;
        public final ImageView bookmarkIcon;
        public final TextView bookmarkBtnLabel;
        public final ImageView dotView1;
        public final ImageView dotView2;
        public final TextView textViewLike;
        public final TextView textViewBookmark;
        public final TextView textViewComment;
        public final LinearLayout otherInfoLayout;
        public final TextView textViewPoiName;
        public final ImageView imageViewPoi;
        public ImageButton otherBtn;
        public LinearLayout sr2View;
        public final LinearLayout linearLayoutComment;
        public final View commentLine;
        public final TextView textViewCommentViewMore;
        public final ImageView imageViewLikeAnim;
        public final ImageView imageViewBookmarkAnim;
        public final WaterfullView multiPhotoView;
        public MultiTypeListAdapter photoAdapter;
        public ArrayList<PhotoModel> tag;

        public ViewHolder(final View rootView) {
            super(rootView);

            layoutProfile = (RelativeLayout) rootView.findViewById(R.id.layoutProfile);
            avatarImageView = (AvatarView) rootView.findViewById(R.id.avatarImageView);
            textViewUsername = (TextView) rootView.findViewById(R.id.textViewUsername);
            textViewTime = (TextView) rootView.findViewById(R.id.textViewTime);
            btnFollow = (Button) rootView.findViewById(R.id.btnFollow);

            imageViewLikeAnim = (ImageView) rootView.findViewById(R.id.imageViewLikeAnim);
            imageViewBookmarkAnim = (ImageView) rootView.findViewById(R.id.imageViewBookmarkAnim);

            openSnapImageView = (OpenSnapRippleImageView) rootView.findViewById(R.id.openSnapImageView);
            openSnapImageView.setEnableRippleEffect(false);

            textViewDishname = (TextView) rootView.findViewById(R.id.textViewDishname);
            layoutCaption = (LinearLayout) rootView.findViewById(R.id.layoutCaption);
            textViewCaption = (TextView) rootView.findViewById(R.id.textViewCaption);
            textViewSeeMore = (TextView) rootView.findViewById(R.id.textViewSeeMore);

            likeBtn = (ImageButton) rootView.findViewById(R.id.likeBtn);
            otherBtn = (ImageButton) rootView.findViewById(R.id.otherBtn);
            commentBtn = (ImageButton) rootView.findViewById(R.id.commentBtn);
            bookmarkBtn = (RelativeLayout) rootView.findViewById(R.id.bookmarkBtnLayout);
            bookmarkIcon = (ImageView) rootView.findViewById(R.id.bookmarkIcon);
            bookmarkBtnLabel = (TextView) rootView.findViewById(R.id.bookmarkLabel);

            sr2View = (LinearLayout) rootView.findViewById(R.id.sr2View);
            imageViewPoi = (ImageView) rootView.findViewById(R.id.imageViewPoi);
            textViewPoiName = (TextView) rootView.findViewById(R.id.textViewPoiName);
            commentLine = rootView.findViewById(R.id.commentLine);
            linearLayoutComment = (LinearLayout) rootView.findViewById(R.id.linearLayoutComment);
            textViewCommentViewMore = (TextView) rootView.findViewById(R.id.textViewCommentViewMore);

            textViewLike = (TextView) rootView.findViewById(R.id.textViewLike);
            textViewBookmark = (TextView) rootView.findViewById(R.id.textViewBookmark);
            textViewComment = (TextView) rootView.findViewById(R.id.textViewComment);
            otherInfoLayout = (LinearLayout) rootView.findViewById(R.id.otherinfoLayout);
            dotView1 = (ImageView) rootView.findViewById(R.id.dotView1);
            dotView2 = (ImageView) rootView.findViewById(R.id.dotView2);
            bottomPaddingView = rootView.findViewById(R.id.bottomPaddingView);

            multiPhotoView = (WaterfullView) rootView.findViewById(R.id.multiPhotoView);
            photoAdapter = new MultiTypeListAdapter();

            Drawable divider = context.getResources().getDrawable(R.drawable.listdivider_v20_light);
            Drawable headDivider = context.getResources().getDrawable(R.drawable.listdivider_v20_head_light);

            // The strip's divider decoration also draws a first divider and uses the separate head
            // drawable for it.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(rootView.getContext(), 0, divider);
            itemDecoration.setEnableFirstDivder(true);
            itemDecoration.setHeaderDivider(headDivider);

            // The strip scrolls horizontally and is not reversed.
            multiPhotoView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            multiPhotoView.addItemDecoration(itemDecoration);
            multiPhotoView.setAdapter(photoAdapter);
            tag = new ArrayList<PhotoModel>();
        }
    }

}
