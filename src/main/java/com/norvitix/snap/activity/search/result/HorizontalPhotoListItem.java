/*
 * Builds one thumbnail cell of a horizontal photo strip, either a plain photo or a "view all" tile
 * that shows how many photos remain. The constructor resolves the thumbnail URL and prepares two
 * click listeners. onPopulateViewHolder binds the image, rating stars and view-all tile, and
 * records the holder it bound. Tapping a photo finds its index in photoArray and asks the hosting
 * OpenSnapSuperFragment to open the enlarge viewer, with the analytics category and scroll mode
 * picked by gaType. Tapping the view-all tile starts AllPhotosActivity or Sr2Activity using the
 * context of the last bound holder, so the item must be bound before that tap can be handled.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.DisplayUtils;
import unnamed.PhotoUrlResolver;
import unnamed.StringUtils;
import unnamed.UserPrefs;
import unnamed.ViewAnimations;

public class HorizontalPhotoListItem extends BaseListItem<HorizontalPhotoListItem.ViewHolder> {
    /**
     * Photo drawn in this cell; its resolved thumbnail URL is cached in photoUrl, and the photo is
     * stored as the image view's tag so the click handler can read it back.
     */
    public PhotoModel photo;
    /**
     * Count shown on the view-all tile only when there is no poi; with a poi, the remaining count
     * is worked out from the poi instead.
     */
    public  int displayPhotoCount;
    private PoiModel poi;
    /**
     * Holder from the latest bind; the view-all listener takes its context from here.
     */
    private ViewHolder currentViewHolder;
    /**
     * When true, the view-all overlay is shown over the photo and the rating stars are hidden.
     */
    private boolean isViewAllItem;
    /**
     * Picks which analytics event and which EnlargeActivity scroll mode a photo tap uses; a null
     * or unmatched value falls through to the untracked default branch.
     */
    public RestaurantPhotoListItem.GAType gaType;
    private String photoUrl;
    /**
     * Photos handed to the enlarge viewer; a tapped photo's position is its index here. It is set
     * from poi.photos when a poi is given, and otherwise only through setPhotoArray.
     */
    public ArrayList<PhotoModel> photoArray;
    /**
     * While true, both click listeners return at once without navigating or tracking.
     */
    public boolean isEditMode = false;
    private View.OnClickListener photoClick;
    private View.OnClickListener viewAllClick;
    /**
     * Topic identifier put into the topic, home-cooking and friend analytics labels; it stays 0
     * unless a caller sets it.
     */
    public long topicID = 0;
    public  void setPhotoArray(ArrayList<PhotoModel>photoArray){
        this.photoArray = photoArray;
    }
    public void setDisplayPhotoCount(int displayPhotoCount) {
        this.displayPhotoCount = displayPhotoCount;
    }

    /**
     * The snap user id, sso user id and showAllPhotoPage flag are captured by the listeners rather
     * than stored as fields. snapUserId is compared with the logged-in user to label events as
     * Self or Others.
     */
    public HorizontalPhotoListItem(final Context context, PhotoModel photo,final String snapUserId,final String ssoUserId,final Fragment fragment,final PoiModel poi,boolean isViewAllItem,final boolean showAllPhotoPage) {
        this.photo = photo;
        this.isViewAllItem = isViewAllItem;
        // Only the thumbnail variant of the resolved URLs is kept; it is the image loaded on every
        // bind.
        photoUrl = PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail;
        this.poi = poi;
        // Without a poi, photoArray stays unset here and has to come from setPhotoArray before a
        // photo tap.
        if(poi != null){
            photoArray = poi.photos;
        }


        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode)
                    return;

                // Only views tagged with a PhotoModel, as the bound image view is, open the
                // viewer.
                if(v.getTag() instanceof PhotoModel) {
                    PhotoModel photo = (PhotoModel) v.getTag();
                    int currentPosition = 0;
                    // Matches by reference rather than equals(), so the tag must be the same
                    // object that photoArray holds. If the reference appears more than once the
                    // last index wins, and if it is absent the viewer opens at position 0.
                    for (int i = 0; i < photoArray.size(); i++) {
                        if (photoArray.get(i) == photo) {
                            currentPosition = i;
                        }
                    }

                    boolean self = false;
                    // self decides the "Self" or "Others" part of the profile and bookmark labels.
                    if (snapUserId.equals(UserPrefs.getUserId())) {
                        self = true;
                    }
                    // Nothing happens when the host fragment is not an OpenSnapSuperFragment,
                    // since startEnlargeActivity is only reached through that cast.
                    if (fragment instanceof OpenSnapSuperFragment) {
                        // cityId is the user's living city, used by the nearby, home-cooking and
                        // chart events. cId is the city of the poi's region, used only by the
                        // search-result event, with -1 passed as the fallback when OrRegionId does
                        // not parse.
                        int cityId = CityManager.getInstance(context).getLivingCityId();
                        int cId = 0;
                        if (poi != null)
                            cId = CityManager.getInstance(context).getCityIdOfRegion(StringUtils.parseInt(poi.OrRegionId, -1));
                        // Each tracked branch logs an event and then also passes category, action
                        // and label strings to the viewer. The profile album alone scrolls by
                        // ImageList, home cooking uses HomeCooking, and the other branches use
                        // SR2.
                        if(gaType == RestaurantPhotoListItem.GAType.isProfileAlbum){
                            AnalyticsTracker.getInstance().trackEvent(context, "Profile.self.and.others", "Enlarge.photo", "sr: " + ((self == true) ? "Self" : "Others") + "; Restaurant");
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Profile.self.and.others", "Enlarge.photo", "sr: " + ((self == true) ? "Self" : "Others") + "; Restaurant", EnlargeActivity.ScrollAction.ImageList);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isProfileFollow){
                            AnalyticsTracker.getInstance().trackEvent(context, "Profile.self.and.others", "Enlarge.photo", "sr: " + ((self == true) ? "Self" : "Others") + "; Restaurant");
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Profile.self.and.others", "Enlarge.photo", "sr: " + ((self == true) ? "Self" : "Others") + "; Restaurant", EnlargeActivity.ScrollAction.SR2);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isSearchResult) {
                            AnalyticsTracker.getInstance().trackEvent(context, "Search.Result", "Enlarge.Photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + cId + ";");
                            ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Search.Result", "Enlarge.Photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + cId + ";", EnlargeActivity.ScrollAction.SR2);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isTopic){
                            AnalyticsTracker.getInstance().trackEvent(context, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID, EnlargeActivity.ScrollAction.SR2);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isNearby){
                            AnalyticsTracker.getInstance().trackEvent(context, "Nearby", "Enlarge.photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + cityId + ";");
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Nearby","Enlarge.photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + cityId + ";", EnlargeActivity.ScrollAction.SR2);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isBookmark){
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Profile.self.and.others", "Enlarge.photo", "sr: " + ((self == true) ? "Self" : "Others") + "; Restaurant", EnlargeActivity.ScrollAction.SR2);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isHomeCooking){
                            AnalyticsTracker.getInstance().trackEvent(context, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID + ";CityID:" + cityId);
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID + ";CityID:" + cityId, EnlargeActivity.ScrollAction.HomeCooking);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isShowChartRank){
                            AnalyticsTracker.getInstance().trackEvent(context, "Chart", "Enlarge.photo", "POIID: " + poi.OrPoiId + ";CityID:" + cityId + ";");
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Chart","Enlarge.photo", "ORPOIID: " + poi.OrPoiId + ";CityID:" + cityId + ";", EnlargeActivity.ScrollAction.SR2);
                        }else if (gaType == RestaurantPhotoListItem.GAType.isFriend){
                            AnalyticsTracker.getInstance().trackEvent(context, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID);
                            ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, photoArray, "Topic.3rd.Level", "Enlarge.photo", "TpID3: " + topicID, EnlargeActivity.ScrollAction.SR2);
                        }else{
                            // Untracked default: with a poi the viewer gets poi.photos directly,
                            // otherwise photoArray, and the overload of startEnlargeActivity
                            // without a scroll action is used.
                            if(poi != null){
                                ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition, poi.photos , "", "", "");
                            }else{
                                ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail, currentPosition,photoArray, "", "", "");
                            }
                        }
                    }
                }
            }
        };

        viewAllClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode)
                    return;

                // Context comes from the last bound holder rather than from the constructor's
                // context, so this handler relies on onPopulateViewHolder having run first.
                Context context = HorizontalPhotoListItem.this.currentViewHolder.itemView.getContext();
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                // Home cooking has no poi-based extras; it opens the user's all-photos page keyed
                // only by the two user ids.
                if(gaType == RestaurantPhotoListItem.GAType.isHomeCooking){
                    AnalyticsTracker.getInstance().trackEvent(context, "Enlarge.Photo", "ViewAll", "Profile.Homecook");
                    intent.setClass(context, AllPhotosActivity.class);
                    intent.putExtra("previousPage", AllPhotosActivity.FROM_PROFILE);
                    extras.putBoolean("isHomeCooking",true);
                    extras.putString("snap_user_id", snapUserId);
                    extras.putString("sso_user_id",ssoUserId);
                }else {
                    // showAllPhotoPage chooses the per-poi all-photos page; otherwise the
                    // restaurant page in Sr2Activity is opened with OrPoiId.
                    if(showAllPhotoPage){
                        intent.setClass(context, AllPhotosActivity.class);
                        intent.putExtra("previousPage", AllPhotosActivity.FROM_PROFILE);
                        // A nonzero SnapUnofficialPoiId marks an unverified poi and is sent as
                        // unverifiedPoi; otherwise the verified SnapPoiId is sent as poiId.
                        if(poi.SnapUnofficialPoiId != 0){
                            extras.putInt("unverifiedPoi", poi.SnapUnofficialPoiId);
                            AnalyticsTracker.getInstance().trackEvent(context, "Enlarge.Photo", "ViewAll", "Profile.XPOI");
                        }else{
                            extras.putInt("poiId", poi.SnapPoiId);
                            AnalyticsTracker.getInstance().trackEvent(context, "Enlarge.Photo", "ViewAll", "Profile.POI");
                        }
                    }else{
                        intent.setClass(context, Sr2Activity.class);
                        extras.putInt("poiId", poi.OrPoiId);
                    }
                    // These extras are added for both poi destinations, so every tap outside home
                    // cooking reads the poi here.
                    extras.putString("name", poi.Name);
                    extras.putString("snap_user_id", snapUserId);
                    extras.putString("sso_user_id",ssoUserId);
                    extras.putInt("page",1);
                    extras.putString("gaLabel","Others");
                    extras.putString("regionId", poi.OrRegionId);
                }
                // Both branches share this single putExtras and start call; putExtras merges the
                // bundle, so previousPage, which was put on the intent directly, is kept alongside
                // it.
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_search_horizontal_photo;
    }
    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Recorded so viewAllClick can later reach a context.
        this.currentViewHolder = holder;
        // The image is fit to 140dp converted to pixels for the screen density, for example 420 px
        // at a density factor of 3.
        float imageSize = ViewAnimations.dpToPx(holder.imageView.getResources(), 140.0F);
        holder.imageView.setImageUrlFit(photoUrl, (int) imageSize);
        if (photoClick != null) {
            // The photo itself becomes the tag that photoClick reads back to find its position.
            holder.imageView.setTag(photo);
            holder.imageView.setOnClickListener(photoClick);
        }
        // Zero or negative ratings hide the stars. Ratings 2 to 5 map to their own drawables, and
        // any other positive value, such as 1 or 7, gets the one-star image.
        if (photo.Rating > 0) {
            // star drawable matching the rating, one star by default
            int resId;
            switch (photo.Rating) {
                case 5:
                    resId = R.drawable.fnb_rating_mini_5_s;
                    break;
                case 4:
                    resId = R.drawable.fnb_rating_mini_4_s;
                    break;
                case 3:
                    resId = R.drawable.fnb_rating_mini_3_s;
                    break;
                case 2:
                    resId = R.drawable.fnb_rating_mini_2_s;
                    break;
                default:
                    resId = R.drawable.fnb_rating_mini_1_s;
                    break;
            }

            holder.ratingBar.setImageResource(resId);
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }

        // The view-all tile replaces the stars even when the photo has a rating, because the
        // rating bar is hidden after the rating block has set it.
        if(isViewAllItem) {
            holder.layoutViewAll.setVisibility(View.VISIBLE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.layoutViewAll.setOnClickListener(viewAllClick);
            if(poi != null){
                // With a poi, the label counts photos not already loaded into the strip. A poi
                // with photoCount 25 and 6 loaded photos shows 19, formatted by
                // DisplayUtils.formatCount.
                holder.labelViewAll.setText( "" + DisplayUtils.formatCount((poi.photoCount) - poi.photos.size(), true));
            }else{
                // Without a poi, the caller-supplied displayPhotoCount is shown as given.
                holder.labelViewAll.setText( "" + DisplayUtils.formatCount(displayPhotoCount, true));
            }
        }else{
            // Hidden explicitly so that a recycled holder which last showed a view-all tile does
            // not keep it.
            holder.layoutViewAll.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the four child views, looked up once per inflated row; the rating bar is made
     * non-clickable when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageView;
        RelativeLayout layoutViewAll;
        ImageView ratingBar;
        TextView labelViewAll;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (OpenSnapImageView) itemView.findViewById(R.id.image);
            layoutViewAll = (RelativeLayout) itemView.findViewById(R.id.layout_view_all);
            ratingBar = (ImageView) itemView.findViewById(R.id.rating_bar);
            labelViewAll = (TextView) itemView.findViewById(R.id.label_view_all);
            ratingBar.setClickable(false);
        }
    }
}
