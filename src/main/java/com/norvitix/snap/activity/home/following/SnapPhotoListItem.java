/*
 * Builds and binds one photo card for the app's photo lists, and handles every tap on that card.
 * The constructor works out the display strings and bookmark state, then creates all click,
 * checkbox and gesture handlers once. onPopulateViewHolder fills a recycled ViewHolder from the
 * PhotoModel and attaches those same handlers to it. It also stores that holder in
 * currentViewHolder, and the handlers later redraw icons and start animations on it. The public
 * source flags (isHome, isSearchResult and so on) only choose analytics labels and the bottom-menu
 * source. The model and the shared like and bookmark caches hold the like and bookmark state.
 */
package com.norvitix.snap.activity.home.following;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.share.OpenSnapBottomMenu;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.CenteredImageSpan;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRippleImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.BookmarkCache;
import unnamed.CityManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoGestureDetector;
import unnamed.PhotoLikeManager;
import unnamed.PhotoUrlResolver;
import unnamed.AnalyticsTracker;
import unnamed.DeviceUtils;
import unnamed.ViewAnimations;
import unnamed.StringUtils;

public class SnapPhotoListItem extends BaseListItem<SnapPhotoListItem.ViewHolder> {
    private Context context;
    public PhotoModel model;

    /**
     * While true, the photo, POI and profile click listeners return at once, and each bind shows
     * the checkbox and edit overlay.
     */
    public boolean isEditMode = false;
    /**
     * Selection lives on the item rather than on the view, so it survives view recycling; every
     * bind copies it back into the checkbox.
     */
    public boolean isChecked = false;

    public boolean isShowPoi = true;
    public boolean isShowUserInfo = true;
    /**
     * In Normal display this turns off bookmarking and the long-press menu, and each bind moves
     * the caption into dishLabel and hides the POI row.
     */
    public boolean isSelfiePage = false;
    /**
     * The owner sets these source flags after construction, and the handlers read them when an
     * event arrives. Each handler tests them in its own fixed if/else order, and the first true
     * flag picks the label. For example, with isTopic and isBookmarks both true, poiClick logs the
     * topic labels.
     */
    public boolean isBookmarks = false;
    public boolean isTopic = false;
    public boolean isEditPick = false;
    public boolean isSearchResult = false;
    public boolean isSr2 = false;
    public boolean isSelf = false;
    public boolean isHome = false;
    public boolean isLatest = false;
    public boolean isRelatedPhoto = false;
    public boolean isProfileLatest = false;
    /**
     * poiid and cityid are read only as analytics labels when a photo is enlarged from the SR2 or
     * search source; they stay 0 unless the owner sets them.
     */
    public long poiid = 0;
    public long cityid = 0;
    /**
     * Sent as the analytics label when a POI is tapped from a search result.
     */
    public String label = "";
    /**
     * Added to the topic and editor-pick analytics labels as "TpID3: <id>".
     */
    public long topicID = 0;

    /**
     * Starts as the thumbnail URL, or stays "" when the context is null. setDisplayType switches
     * it to the full-size URL for the single-column layout, and each bind hands it to the image
     * view.
     */
    String imageLinkUrl = "";

    ListItemClickListener<SnapPhotoListItem> photoOnClickListener;
    ListItemClickListener<SnapPhotoListItem> poiOnClickListener;
    ListItemClickListener<SnapPhotoListItem> profileOnClickListener;
    ListItemClickListener<SnapPhotoListItem> photoLikedListener;
    ListItemClickListener<SnapPhotoListItem> itemCheckListener;
    /**
     * Picks the layout in getViewId and the image size in setDisplayType. Latest and
     * Normal-with-selfie block bookmarks and the long-press menu, and Latest also hides the text
     * rows and sets thin margins in ViewHolder.
     */
    private SnapPhotoListItem.DisplayType displayType;

    View.OnClickListener photoClick;

    View.OnClickListener poiClick;

    View.OnClickListener profileClick;

    private CompoundButton.OnCheckedChangeListener chekcBoxListener;

    private View.OnClickListener likeClickListener;

    private View.OnClickListener bookmarkClickListener;

    private View.OnClickListener profileAreaClickListener;

    private View.OnClickListener layoutEditClickListener;

    private PhotoGestureDetector photoGestureDetector;

    /**
     * Stays null when the model has no Poi; only the official-POI branch of the bind reads it.
     */
    private String fullRestaurantName;

    /**
     * The holder most recently bound to this item. changeLikeStatus, bookmarkPhoto, playAnimation,
     * the edit toggle and the enlarge call all draw on it. The listeners that call them are
     * attached during a bind, so it is set before the first event arrives.
     */
    public ViewHolder currentViewHolder;

    /**
     * Normal is the default staggered card. Latest is a bare photo tile. Column_1 uses the
     * one-column layout with a full-size image, but only on devices that are not tablets.
     */
    public enum DisplayType {
        Normal,
        Latest,
        Column_1,
    }

    public SnapPhotoListItem(final PhotoModel model,
                             final Context context,
                             final ArrayList<PhotoModel> photos, final Fragment fragment,
                             ListItemClickListener<SnapPhotoListItem> photoOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> poiOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> profileOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> photoLikedListener,
                             ListItemClickListener<SnapPhotoListItem> itemCheckListener,
                             DisplayType displayType
    ) {
        this.model = model;
        this.context = context;
        this.photoOnClickListener = photoOnClickListener;
        this.poiOnClickListener = poiOnClickListener;
        this.profileOnClickListener = profileOnClickListener;
        this.photoLikedListener = photoLikedListener;
        this.itemCheckListener = itemCheckListener;
        this.displayType = displayType;
        // With no context the URL stays "", so the image view gets an empty URL on bind.
        if (context != null) {
            imageLinkUrl = PhotoUrlResolver.getInstance(context).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail;
        }
        // The name gets a district suffix. The first district of the POI comes first, and
        // model.districtName is the fallback. For example, Name "Cafe" with districts[0].Name
        // "Central" gives "Cafe (Central)". With no districts and districtName "North" it gives
        // "Cafe (North)". With neither, it gives "Cafe".
        if (this.model.Poi != null) {
            String s = this.model.Poi.Name;
            // Expects Poi.districts to be non-null whenever Poi is set, because size() is called
            // on it.
            if (model.Poi.districts.size() > 0 && !StringUtils.isEmpty(model.Poi.districts.get(0).Name)) {
                s = s + " (" + model.Poi.districts.get(0).Name + ")";
            } else if (!StringUtils.isEmpty(model.districtName)) {
                s = s + " (" + model.districtName + ")";
            }
            fullRestaurantName = s;
        }
        // A cached local bookmark state overrides the server flag. A cached true also adds one to
        // the count, so a model with bookmarkCount 4 shows 5. A null result means no local change
        // is recorded, and the model is left as it is.
        BookmarkCache bookmarkCache = BookmarkCache.getInstance();
        Boolean isDone;
        // Any failure while reading the cache is printed and ignored, so the item still builds
        // with the server values.
        try {
            isDone = bookmarkCache.getBookmarkState(model.SnapPhotoId);
            if (isDone != null) {
                model.isBookmarked = isDone;
                if (isDone) {
                    model.bookmarkCount = model.bookmarkCount + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode turns taps into selection only, so opening the photo is suppressed.
                if (isEditMode) {
                    return;
                }
                photoSingleClicked(photos, fragment);
            }
        };

        poiClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    return;
                }
                // This living-city id is used only in the search and editor-pick analytics; the
                // other branches log model.cityId.
                int cityid = CityManager.getInstance(context).getLivingCityId();
                // A supplied POI listener replaces both the analytics and the navigation below.
                if (SnapPhotoListItem.this.poiOnClickListener != null) {
                    SnapPhotoListItem.this.poiOnClickListener.onClickListener(SnapPhotoListItem.this);
                } else {

                    if (isHome) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Home.Page", "SR2");
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "News.Feed", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    } else if (isSearchResult) { //open sr2
                        AnalyticsTracker.getInstance().trackEvent(context, "Search.Result", "SR2", label);
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Search.Results.Dish", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + cityid));
                    } else if (isEditPick) { //open sr2
                        AnalyticsTracker.getInstance().trackEvent(context, "Editor.Topic.Page", "SR2", "TpID3: " + topicID);
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Editor.Pick", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + cityid));
                    } else if (isTopic) { //open sr2
                        AnalyticsTracker.getInstance().trackEvent(context, "Topic.3rd.Level", "SR2", "TpID3: " + topicID);
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "3rd.Topic.Dish.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId, "" + topicID));
                    } else if (isBookmarks) { //open sr2
                        AnalyticsTracker.getInstance().trackEvent(context, "Bookmark", "SR2", "sr: Dish, " + (isSelf ? "Self" : "Others"));
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Bookmark.Dish", String.format("POIID: %s; CityID:%s; sr: " + (isSelf ? "Self" : "Others"), "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    } else if (isLatest) {
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Latest", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    } else if (isRelatedPhoto) {
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "RelatedPhoto", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    } else if (isProfileLatest) {
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Profile.Latest", String.format("POIID: %s; CityID:%s", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(context, "Bookmark", "SR2", "sr: Dish, Others");
                        AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Bookmark.Dish", String.format("POIID: %s; CityID:%s; sr: Others", "" + SnapPhotoListItem.this.model.Poi.OrPoiId, "" + SnapPhotoListItem.this.model.cityId));
                    }

                    //Sr2Activity
                    Intent intent = new Intent();
                    intent.setClass(context, Sr2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", SnapPhotoListItem.this.model.Poi.Name);
                    bundle.putInt("poiId", SnapPhotoListItem.this.model.Poi.OrPoiId);
                    bundle.putString("regionId", SnapPhotoListItem.this.model.Poi.OrRegionId);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

            }
        };

        profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    return;
                }
                // Unlike poiClick, the profile source is logged before the listener check, so it
                // is recorded whether or not a custom listener handles the tap.
                if (isEditPick) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Editor.Pick");
                } else if (isSearchResult) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Search.Result.Dish");
                } else if (isBookmarks) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Bookmark.Dish");
                } else if (isTopic) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Topic.third.Dish");
                } else if (isLatest) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Latest");
                } else if (isRelatedPhoto) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "RelatedPhoto");
                } else {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Newsfeed");
                }

                if (SnapPhotoListItem.this.profileOnClickListener != null) {
                    SnapPhotoListItem.this.profileOnClickListener.onClickListener(SnapPhotoListItem.this);
                } else {
                    // Default navigation: opens the author's profile using three extras taken from
                    // model.Author.
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("sso_user_id", SnapPhotoListItem.this.model.Author.SSOUserId);
                    intent.putExtra("snap_user_id", SnapPhotoListItem.this.model.Author.SnapUserId);
                    intent.putExtra("user_name", SnapPhotoListItem.this.model.Author.Username);
                    context.startActivity(intent);
                }

            }
        };

        // Fires when the user ticks the box, and also when layoutEditClickListener sets it. It
        // copies the state into isChecked and then tells the owner through itemCheckListener.
        chekcBoxListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkView, boolean checked) {
                isChecked = checked;
                SnapPhotoListItem.this.itemCheckListener.onClickListener(SnapPhotoListItem.this);
            }
        };

        likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to login and no like state changes. Bookmarking checks
                // needsLogin instead of isGuest.
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(context);
                    return;
                }
                changeLikeStatus();
            }
        };

        bookmarkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookmarkPhoto();
            }
        };

        // The whole author row behaves like a profile tap, including the isEditMode guard and the
        // analytics.
        profileAreaClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileClick.onClick(v);
            }
        };

        // Tapping the edit overlay flips isChecked and pushes it into the checkbox. Since
        // chekcBoxListener is attached at that point, it runs as well: it writes the same value
        // back and notifies itemCheckListener. One path therefore serves both overlay taps and
        // direct checkbox taps.
        layoutEditClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                currentViewHolder.checkBox.setChecked(isChecked);
            }
        };

        // Runs the photo's touch handling. A single tap is confirmed only once a double tap is
        // ruled out, so a double tap bookmarks without also opening the photo.
        photoGestureDetector = new PhotoGestureDetector(context, new PhotoGestureDetector.GestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                super.onSingleTapConfirmed(e);
                photoSingleClicked(photos, fragment);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                super.onDoubleTap(e);
                // A double tap can only add a bookmark. When the photo is already bookmarked it
                // does nothing and never removes it.
                if (!SnapPhotoListItem.this.model.isBookmarked) {
                    bookmarkPhoto();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Same guards as bookmarkPhoto: Latest tiles and Normal selfie cards have no menu.
                if (displayType == DisplayType.Latest) {
                    return;
                }
                if (displayType == DisplayType.Normal && isSelfiePage) {
                    return;
                }

                // The single-column layout never opens the bottom menu.
                if (!useColumnOneListItem()) {
                    Intent intent = new Intent();
                    intent.setClass(context, OpenSnapBottomMenu.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("photoModel", SnapPhotoListItem.this.model);
                    // The source goes in as an enum ordinal, so the menu has to decode it with the
                    // same Source order. If no flag matches, no "source" key is put in the bundle.
                    if (isHome) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.Following.ordinal());
                    } else if (isSearchResult) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.Search.ordinal());
                    } else if (isEditPick) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.EditorPick.ordinal());
                    } else if (isTopic) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.Topic.ordinal());
                    } else if (isBookmarks) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.Bookmark.ordinal());
                    } else if (isLatest) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.Latest.ordinal());
                    } else if (isRelatedPhoto) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.Related.ordinal());
                    } else if (isSr2) {
                        bundle.putInt("source", OpenSnapBottomMenu.Source.SR2.ordinal());
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Listener-only form with no photo list or fragment. Photo taps reach photoOnClickListener
     * when one is given, but the built-in enlarge path needs the list and fragment that this form
     * passes as null.
     */
    public SnapPhotoListItem(final PhotoModel model,
                             final Context context,
                             ListItemClickListener<SnapPhotoListItem> photoOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> poiOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> profileOnClickListener,
                             ListItemClickListener<SnapPhotoListItem> photoLikedListener

    ) {
        this(model, context, null, null, photoOnClickListener, poiOnClickListener, profileOnClickListener, photoLikedListener, null, DisplayType.Normal);
    }

    /**
     * isSelfiePage is set after the delegated constructor. That still takes effect, because every
     * handler reads the field when it runs rather than capturing it.
     */
    public SnapPhotoListItem(final PhotoModel model,
                             final Context context,
                             final ArrayList<PhotoModel> photos, final Fragment fragment,
                             boolean isSelfiePage) {
        this(model, context, photos, fragment, null, null, null, null, null, DisplayType.Normal);
        this.isSelfiePage = isSelfiePage;
    }

    /**
     * Photo-tap form: only photoOnClickListener is wired, and the list is null.
     */
    public SnapPhotoListItem(final PhotoModel model,
                             final Context context,
                             ListItemClickListener<SnapPhotoListItem> photoOnClickListener
            , Fragment fragment) {
        this(model, context, null, fragment, photoOnClickListener, null, null, null, null, DisplayType.Normal);
    }

    /**
     * Selection form used for edit mode: itemCheckListener is the only listener passed.
     */
    public SnapPhotoListItem(final PhotoModel model,
                             final Context context,
                             final ArrayList<PhotoModel> photos, final Fragment fragment,
                             ListItemClickListener<SnapPhotoListItem> itemCheckListener) {
        this(model, context, photos, fragment, null, null, null, null, itemCheckListener, DisplayType.Normal);
    }

    public void setPhotoOnClickListener(ListItemClickListener<SnapPhotoListItem> photoOnClickListener) {
        this.photoOnClickListener = photoOnClickListener;
    }

    /**
     * A supplied listener takes over completely. Otherwise the method finds this photo's position
     * in the list and, only when the fragment is an OpenSnapSuperFragment, logs the source and
     * opens the enlarged view. The call passes the bound image view, the thumbnail URL, the
     * position, the full list and the same analytics triple. Any other fragment type makes the tap
     * do nothing.
     */
    private void photoSingleClicked(ArrayList<PhotoModel> photos, Fragment fragment) {
        if (photoOnClickListener != null) {
            photoOnClickListener.onClickListener(SnapPhotoListItem.this);
        } else {
            // The search uses reference equality and keeps the last match. For photos [a, b, c]
            // with model b, curPosition is 1. When the model object is not in the list, the
            // enlarged view opens at 0.
            int curPosition = 0;
            for (int i = 0; i < photos.size(); i++) {
                PhotoModel obj = photos.get(i);
                if (obj == model) {
                    curPosition = i;
                }
            }
            if (fragment instanceof OpenSnapSuperFragment) {
                if (isSelfiePage) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.self.and.others", "Enlarge.photo", "sr: " + (isSelf ? "Self" : "Others") +
                            "; Selfie");
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail,
                            curPosition, photos, "Profile.self.and.others", "Enlarge.photo", "sr: " + (isSelf ? "Self" : "Others") + "; Selfie");
                } else if (isSr2) {
                    AnalyticsTracker.getInstance().trackEvent(context, "SR2.Traffic", "Enlarge.Photo", String.format("POIID: %s; CityID:%s", "" + poiid, "" + cityid));
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail,
                            curPosition, photos, "SR2.Traffic", "Enlarge.Photo", String.format("POIID: %s; CityID:%s", "" + poiid, "" + cityid));
                } else if (isSearchResult) {
                    // This branch logs the poiid and cityid fields, but passes the model's own Poi
                    // id (empty when Poi is null) and model.cityId to the enlarged view.
                    AnalyticsTracker.getInstance().trackEvent(context, "Search.Result", "Enlarge.Photo", String.format("ORPOIID: %s; CityID:%s", "" + poiid, "" + cityid));
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail,
                            curPosition, photos, "Search.Result", "Enlarge.Photo", "ORPOIID: " + (model.Poi != null ? "" + model.Poi.OrPoiId : "") + ";CityID:" + model.cityId + ";");
                } else if (isTopic) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail,
                            curPosition, photos, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                } else {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark", "Enlarge.photo", "");
                    ((OpenSnapSuperFragment) fragment).startEnlargeActivity(currentViewHolder.imageView, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail,
                            curPosition, photos, "Bookmark", "Enlarge.photo", "");
                }
            }

        }
    }

    /**
     * The icon is set from the old state before the flip, which gives the icon for the new state
     * under the same mapping as the bind. A like is sent only after the pulse animation ends, in
     * playAnimation. An unlike is sent at once and has no animation.
     */
    private void changeLikeStatus() {
        if (model.IsLikedPhoto) {
            currentViewHolder.imageViewLike.setImageResource(R.drawable.liked_ic);
        } else {
            currentViewHolder.imageViewLike.setImageResource(R.drawable.like_ic);
        }
        model.IsLikedPhoto = !model.IsLikedPhoto;
        if (model.IsLikedPhoto) {
            playAnimation(true);
        } else {
            PhotoLikeManager.getInstance().unlike(context, model);
        }

    }

    /**
     * Removing a bookmark updates the icon and saves to the cache at once. Adding one first asks
     * for login when needed, then flips the flag, pulses, sets the icon, and saves only when the
     * animation ends. bookmarkCount is not changed here.
     */
    private void bookmarkPhoto() {
        if (displayType == DisplayType.Latest) {
            return;
        }
        if (displayType == DisplayType.Normal && isSelfiePage) {
            return;
        }
        if (model.isBookmarked) {
            model.isBookmarked = !model.isBookmarked;
            setBookmarkBtnStatus(currentViewHolder, model.isBookmarked);
            BookmarkCache.getInstance().saveBookmark(context, model);
        } else {
            // When login is required, nothing changes and the login screen opens.
            if (LoginLauncher.needsLogin(context)) {
                LoginLauncher.launch(context, true);
                return;
            }
            model.isBookmarked = !model.isBookmarked;
            playAnimation(false);
            setBookmarkBtnStatus(currentViewHolder, model.isBookmarked);
        }

    }

    /**
     * A true flag draws bookmark_ic and a false flag draws bookmarked_ic, the same mapping the
     * bind uses. It draws on currentViewHolder.
     */
    private void setBookmarkBtnStatus(ViewHolder holder, boolean isBookmarked) {
        if (isBookmarked) {
            currentViewHolder.imageViewBookmark.setImageResource(R.drawable.bookmark_ic);
        } else {
            currentViewHolder.imageViewBookmark.setImageResource(R.drawable.bookmarked_ic);
        }
    }

    /**
     * true pulses the like overlay and false pulses the bookmark overlay. The other overlay is
     * hidden first, so only one animation shows at a time.
     */
    private void playAnimation(boolean islike) {

        if (islike) {

            currentViewHolder.imageViewBookmarkAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(currentViewHolder.imageViewLikeAnim, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The like is recorded, and its analytics logged, only after the pulse ends,
                    // so a stopped animation means no like is sent. With no matching source flag,
                    // nothing is logged.
                    PhotoLikeManager.getInstance().like(context, model);
                    if (isEditPick) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:topic");
                    } else if (isSearchResult) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:Explore");
                    } else if (isBookmarks) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:Bookmark");
                    } else if (isTopic) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:topic");
                    } else if (isLatest) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:popular");
                    } else if (isRelatedPhoto) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:related");
                    } else if (isSr2) {
                        AnalyticsTracker.getInstance().trackEvent(context, "Others", "Like", "sr:SR2");
                    }
                }
            });

        } else {
            currentViewHolder.imageViewLikeAnim.setVisibility(View.INVISIBLE);
            ViewAnimations.pulse(currentViewHolder.imageViewBookmarkAnim, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The cache save always runs. The source analytics run only if the photo is
                    // still bookmarked when the animation ends.
                    BookmarkCache.getInstance().saveBookmark(context, model);

                    if (model.isBookmarked) {
                        if (isEditPick) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:topic");
                        } else if (isSearchResult) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:Explore");
                        } else if (isBookmarks) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:Bookmark");
                        } else if (isTopic) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:topic");
                        } else if (isLatest) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:popular");
                        } else if (isRelatedPhoto) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:related");
                        } else if (isSr2) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "Photo", "sr:SR2");
                        }
                    }
                }
            });
        }
    }


    /**
     * Call this before binding. It changes both the layout chosen by getViewId and the image URL:
     * full size for the one-column layout, thumbnail otherwise.
     */
    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        if (model != null) {
            if (useColumnOneListItem())
                imageLinkUrl = PhotoUrlResolver.getInstance(context).resolveUrls(model.PhotoUrls, model.PhotoUrl).full;
            else
                imageLinkUrl = PhotoUrlResolver.getInstance(context).resolveUrls(model.PhotoUrls, model.PhotoUrl).thumbnail;
        }
    }

    /**
     * Tablets never use the one-column layout, even with Column_1. A null context skips the tablet
     * check, and the result depends on displayType alone.
     */
    private boolean useColumnOneListItem() {
        if (context != null && DeviceUtils.isTablet(context)) {
            return false;
        } else {
            return displayType == DisplayType.Column_1;
        }
    }

    /**
     * Uses the same decision as setDisplayType, so the layout and the image size always agree.
     */
    @Override
    protected int getViewId() {
        if (useColumnOneListItem()) {
            return R.layout.snap_photo_column_1;
        }
        return R.layout.snap_photo_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {

        // Stored first so that later handler calls target the views this bind filled.
        currentViewHolder = holder;

        // There are four POI cases, tested in order: a model POI, an unofficial POI, home cooking
        // when there is no POI, and POI hidden. Only an official model POI gets the red style and
        // the POI click.
        if (model.Poi != null && isShowPoi) {
            holder.poiLabel.setText(fullRestaurantName);
            holder.poiLabel.setVisibility(View.VISIBLE);
            holder.layoutPoiInfo.setVisibility(View.VISIBLE);


            // An unofficial POI has SnapUnofficialPoiId > 0 and OrPoiId < 1. For example, ids 12
            // and 0 give a grey, non-clickable row, and ids 12 and 345 count as official. The
            // listener is cleared each time, so a recycled view does not keep an earlier item's
            // POI tap.
            if (model.Poi.SnapUnofficialPoiId > 0 && model.Poi.OrPoiId < 1) {
                holder.poiLabel.setTextAppearance(holder.itemView.getContext(), R.style.poi_grey_text_style);
                holder.layoutPoiInfo.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
                holder.layoutPoiInfo.setOnClickListener(null);
            } else {
                holder.poiLabel.setTextAppearance(holder.itemView.getContext(), R.style.poi_red_text_style);
                holder.layoutPoiInfo.setBackgroundResource(R.drawable.bottom_corner_protruding_bg_red);
                holder.layoutPoiInfo.setOnClickListener(poiClick);

            }
        } else if (model.unOfficialPoi != null && isShowPoi) {
            holder.poiLabel.setVisibility(View.VISIBLE);
            holder.layoutPoiInfo.setVisibility(View.VISIBLE);
            holder.poiLabel.setText(model.unOfficialPoi.name);
            holder.poiLabel.setTextAppearance(holder.itemView.getContext(), R.style.poi_grey_text_style);
            holder.layoutPoiInfo.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
            holder.layoutPoiInfo.setOnClickListener(null);

        } else if (isShowPoi) {
            holder.poiLabel.setVisibility(View.VISIBLE);
            holder.layoutPoiInfo.setVisibility(View.VISIBLE);
            holder.poiLabel.setText(R.string.profile_homeCooking);
            holder.poiLabel.setTextAppearance(holder.itemView.getContext(), R.style.poi_grey_text_style);
            holder.layoutPoiInfo.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
            holder.layoutPoiInfo.setOnClickListener(null);
        } else {
            // Hidden POI: only the label is gone; the layout keeps its visibility from the view's
            // earlier state.
            holder.poiLabel.setVisibility(View.GONE);
            holder.layoutPoiInfo.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
            holder.layoutPoiInfo.setOnClickListener(null);
        }

        // Without an avatar photo, the image and flag are cleared so a recycled view does not show
        // another user's avatar.
        if (model.Author != null) {
            holder.usernameLabel.setText(model.Author.Username);
            holder.usernameLabel.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(model.Author.AvatarPhoto)) {
                holder.avatarImageView.setUserModel(model.Author);
            } else {
                holder.avatarImageView.getAvatarImageView().setImageUrl(null);
                holder.avatarImageView.getAvatarFlagView().setVisibility(View.GONE);
            }
        } else {
            holder.usernameLabel.setVisibility(View.GONE);
        }

        // On selfie pages the caption goes into dishLabel instead of captionLabel, and the POI row
        // is hidden. The dish-name and price block further down sets dishLabel again, and its
        // result is the one that stays.
        if (!isSelfiePage) {
            if (!StringUtils.isEmpty(model.Caption)) {
                holder.captionLabel.setText(StringUtils.buildCaption(context, model, false).toString());
                holder.captionLabel.setVisibility(View.VISIBLE);
            } else {
                holder.captionLabel.setVisibility(View.GONE);
            }
        } else {
            if (!StringUtils.isEmpty(model.Caption)) {
                holder.dishLabel.setText(StringUtils.buildCaption(context, model, false).toString());
                holder.dishLabel.setVisibility(View.VISIBLE);
                holder.poiLabel.setVisibility(View.GONE);
                holder.layoutPoiInfo.setVisibility(View.GONE);
            } else {
                holder.dishLabel.setVisibility(View.GONE);
                holder.poiLabel.setVisibility(View.GONE);
                holder.layoutPoiInfo.setVisibility(View.GONE);
            }
        }

        // A count of zero hides the number rather than showing "0".
        if (model.LikeCount > 0) {
            holder.textViewLikeCount.setText(String.valueOf(model.LikeCount));
            holder.textViewLikeCount.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLikeCount.setVisibility(View.GONE);
        }

        // A locally cached like state wins over the server flag. true and false choose the icons,
        // and null falls back to model.IsLikedPhoto. A liked photo shows like_ic, and an unliked
        // photo shows liked_ic.
        Boolean cachedLiked = PhotoLikeManager.getInstance().isLiked(model.SnapPhotoId);
        if (cachedLiked != null) {
            if (cachedLiked) {
                holder.imageViewLike.setImageResource(R.drawable.like_ic);
            } else {
                holder.imageViewLike.setImageResource(R.drawable.liked_ic);
            }
        } else if (model.IsLikedPhoto) {
            holder.imageViewLike.setImageResource(R.drawable.like_ic);
        } else {
            holder.imageViewLike.setImageResource(R.drawable.liked_ic);
        }


        // The count is read before the cache check, so it is the model value, which the
        // constructor may already have raised by one.
        int bookmarkCount = model.bookmarkCount;
        Boolean cachedBookmark = BookmarkCache.getInstance().getBookmarkState(model.SnapPhotoId);

        // The cache state is also written back into the model, so bookmarkPhoto and the double-tap
        // check see the same value the icon shows.
        if (cachedBookmark != null) {
            model.isBookmarked = cachedBookmark;
            if (cachedBookmark) {
                holder.imageViewBookmark.setImageResource(R.drawable.bookmark_ic);
            } else {
                holder.imageViewBookmark.setImageResource(R.drawable.bookmarked_ic);
            }
        } else if (model.isBookmarked) {
            holder.imageViewBookmark.setImageResource(R.drawable.bookmark_ic);
        } else {
            holder.imageViewBookmark.setImageResource(R.drawable.bookmarked_ic);
        }


        if (bookmarkCount > 0) {
            holder.textViewBookmarkCount.setText(String.valueOf(bookmarkCount));
            holder.textViewBookmarkCount.setVisibility(View.VISIBLE);
        } else {
            holder.textViewBookmarkCount.setVisibility(View.GONE);
        }
        // The same listener objects are attached on every bind, which replaces whatever a recycled
        // view held.
        holder.likeBtn.setOnClickListener(likeClickListener);
        holder.bookmarkBtn.setOnClickListener(bookmarkClickListener);
        holder.imageView.setGestureDetector(photoGestureDetector);
        if (isShowUserInfo) {
            // Cleared first so the row is tappable only when the author is a Snap user.
            holder.layoutProfileInfo.setOnClickListener(null);
            if (model.Author != null) {
                if (model.Author.isSnapUser()) {
                    holder.layoutProfileInfo.setOnClickListener(profileAreaClickListener);
                }
            }
            holder.layoutProfileInfo.setVisibility(View.VISIBLE);
        } else {
            holder.layoutProfileInfo.setVisibility(View.GONE);
        }
        holder.imageView.setImageUrl(imageLinkUrl);

        // check box
        holder.checkBox.setOnCheckedChangeListener(null);
        // The listener was detached just above, so restoring isChecked here does not call
        // itemCheckListener for a change the user never made.
        holder.checkBox.setChecked(isChecked);
        if (isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.layoutEditMode.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.layoutEditMode.setVisibility(View.GONE);
        }
        // The checkbox listener is attached only after its state is restored. The overlay tap then
        // goes through it to reach the owner.
        holder.layoutEditMode.setOnClickListener(layoutEditClickListener);
        holder.checkBox.setOnCheckedChangeListener(chekcBoxListener);

        // The divider is hidden when both the POI and dish labels are gone, or when user info is
        // hidden. dishLabel's visibility is read before the dish block below sets it.
        if ((holder.poiLabel.getVisibility() == View.GONE && holder.dishLabel.getVisibility() == View.GONE) || !isShowUserInfo) {
            holder.viewLinePoiDish.setVisibility(View.GONE);
        } else {
            holder.viewLinePoiDish.setVisibility(View.VISIBLE);
        }

        // Ratings 2 to 5 pick their matching drawable. 1, and any other positive value such as 7,
        // keep the snap1 default. Zero or less hides the rating.
        if (model.Rating > 0) {
            int imgId = R.drawable.snap1;
            switch (model.Rating) {
                case 2:
                    imgId = R.drawable.snap2;
                    break;
                case 3:
                    imgId = R.drawable.snap3;
                    break;
                case 4:
                    imgId = R.drawable.snap4;
                    break;
                case 5:
                    imgId = R.drawable.snap5;
                    break;
            }

            holder.snapRatingBar.setImageResource(imgId);
            holder.snapRatingBar.setVisibility(View.VISIBLE);
        } else {
            holder.snapRatingBar.setVisibility(View.GONE);
        }

        // Builds "dish . price", "dish" or "price". index marks the position just past the
        // separator and stays -1 when there is no dish name.
        boolean hasDishName = false;
        int index = -1;
        String nameAndPrice = "";
        if (!StringUtils.isEmpty(model.DishName)) {
            nameAndPrice = model.DishName;
            hasDishName = true;
        }
        if (model.Price > 0) {

            if (hasDishName) {
                nameAndPrice = nameAndPrice + " . ";
                // For DishName "Noodles", the text is "Noodles . ", so index is 10. The span
                // covers positions 8 to 9, which is the dot itself. The formatted price follows
                // after the space.
                index = nameAndPrice.length();
            }
            nameAndPrice = nameAndPrice + CityManager.getInstance(holder.itemView.getContext()).formatPrice(model.countryId, model.Price);
        }
        if (!StringUtils.isEmpty(nameAndPrice)) {

            SpannableString spannableString = new SpannableString(nameAndPrice);

            // A price with no dish name leaves index at -1, so only the plain price is shown.
            if (index != -1 && index != -1) {
                // replace the separator dot between dish name and price with an icon
                CenteredImageSpan centeredImageSpan = new CenteredImageSpan(context, R.drawable.holetriangle);

                spannableString.setSpan(centeredImageSpan, index - 2, index - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.dishLabel.setText(spannableString);
            holder.dishLabel.setVisibility(View.VISIBLE);

        } else {
            holder.dishLabel.setVisibility(View.GONE);
        }

        // Latest tiles show only the photo and the like and bookmark controls. This block
        // overrides every text-row visibility set above.
        if(displayType == DisplayType.Latest){
            holder.dishLabel.setVisibility(View.GONE);
            holder.poiLabel.setVisibility(View.GONE);
            holder.layoutPoiInfo.setVisibility(View.GONE);
            holder.layoutProfileInfo.setVisibility(View.GONE);
            holder.viewLinePoiDish.setVisibility(View.GONE);
            holder.snapRatingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up every view by id from either layout. It is an inner class and reads the outer
     * item's displayType, so that must be set before the holder is created. Some fields are
     * private but are still reached from the enclosing item during binding.
     */
    public class ViewHolder extends WaterfullViewHolder {
        public final TextView poiLabel;
        public final TextView dishLabel;
        public final TextView usernameLabel;
        public final TextView captionLabel;
        public final AvatarView avatarImageView;
        public final OpenSnapRippleImageView imageView;
        public final ImageView imageViewLike;
        public final ImageView imageViewBookmark;
        public final LinearLayout likeBtn;
        public final LinearLayout bookmarkBtn;
        public final TextView textViewLikeCount;
        public final TextView textViewBookmarkCount;
        public final ImageView imageViewLikeAnim;
        public final ImageView imageViewBookmarkAnim;
        public final LinearLayout layoutPoiInfo;
        public final RelativeLayout layoutProfileInfo;
        private final View layoutEditMode;
        private final CheckBox checkBox;
        private final View viewLinePoiDish;
        public final ImageView snapRatingBar;
        public final View dotView;
        private final LinearLayout viewMain;

        public ViewHolder(View v) {
            super(v);
            poiLabel = (TextView) v.findViewById(R.id.poi_label);
            dishLabel = (TextView) v.findViewById(R.id.dish_label);
            usernameLabel = (TextView) v.findViewById(R.id.username_label);
            captionLabel = (TextView) v.findViewById(R.id.caption_label);
            avatarImageView = (AvatarView) v.findViewById(R.id.snap_photo_list_item_avatar);
            imageView = (OpenSnapRippleImageView) v.findViewById(R.id.imageView);
            imageViewLike = (ImageView) v.findViewById(R.id.imageView_like);
            imageViewBookmark = (ImageView) v.findViewById(R.id.imageView_bookmark);
            likeBtn = (LinearLayout) v.findViewById(R.id.like_ic_layout);
            bookmarkBtn = (LinearLayout) v.findViewById(R.id.bookmark_ic_layout);
            textViewLikeCount = (TextView) v.findViewById(R.id.textView_likeCount);
            textViewBookmarkCount = (TextView) v.findViewById(R.id.textView_bookmarkCount);
            imageViewLikeAnim = (ImageView) v.findViewById(R.id.imageView_likeAnim);
            imageViewBookmarkAnim = (ImageView) v.findViewById(R.id.imageView_bookmarkAnim);

            layoutPoiInfo = (LinearLayout) v.findViewById(R.id.layout_poiInfo);
            layoutProfileInfo = (RelativeLayout) v.findViewById(R.id.profile_layout);

            layoutEditMode = v.findViewById(R.id.layout_editmode);
            checkBox = (CheckBox) v.findViewById(R.id.display_check_box);
            viewLinePoiDish = v.findViewById(R.id.line_above_caption);
            snapRatingBar = (ImageView) v.findViewById(R.id.textView_rating);
            dotView = v.findViewById(R.id.dot_view);
            viewMain = (LinearLayout)v.findViewById(R.id.main_view);
            // In Latest mode the main view gets 1-pixel margins on every side. The cast assumes
            // main_view's layout params come from StaggeredGridLayoutManager.
            if (displayType == DisplayType.Latest) {
                StaggeredGridLayoutManager.LayoutParams mainParams = (StaggeredGridLayoutManager.LayoutParams) viewMain.getLayoutParams();
                mainParams.setMargins(1,1,1,1);
            }
        }
    }
}
