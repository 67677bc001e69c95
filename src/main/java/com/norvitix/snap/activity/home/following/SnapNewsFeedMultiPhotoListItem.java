/*
 * Renders one news-feed card with an optional user header, a grid for two, three, four or
 * five-plus photos, and a place bar taken from the first photo, and sends taps to the profile,
 * place, enlarge and all-photos screens. The constructor builds four click listeners and three
 * pixel sizes once per item, and onPopulateViewHolder attaches them to whichever recycled
 * ViewHolder it is given. The listeners read userModel and photoModels when the tap happens, not
 * when they are built. photoModels.size() picks the visible PhotoLayout slots and their quality,
 * and the first photo's Poi, unOfficialPoi or neither picks the place bar's style and whether it
 * can be tapped.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PhotoLayout;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.DeviceUtils;
import unnamed.DisplayUtils;
import unnamed.PhotoUrlResolver;
import unnamed.StringUtils;
import unnamed.TimeUtils;

public class SnapNewsFeedMultiPhotoListItem extends BaseListItem<SnapNewsFeedMultiPhotoListItem.ViewHolder> {
    public Context context;
    public UserModel userModel;
    public ArrayList<PhotoModel> photoModels;
    public OpenSnapSuperFragment fragment;
    /**
     * When false, onPopulateViewHolder hides layoutProfile entirely; when true, the header is
     * filled from userModel.
     */
    private boolean showUserFeild;

    public SnapNewsFeedMultiPhotoListItem(Context context, OpenSnapSuperFragment fragment, UserModel userModel, ArrayList<PhotoModel> photoModels, boolean showUserFeild) {
        this.context = context;
        this.userModel = userModel;
        this.photoModels = photoModels;
        this.fragment = fragment;
        this.showUserFeild = showUserFeild;

        // Opens the user's profile with both user ids and the username. onPopulateViewHolder
        // attaches it only when userModel.isSnapUser() is true, and it assumes userModel is
        // non-null at tap time.
        profileAreaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().track(SnapNewsFeedMultiPhotoListItem.this.context, "Profile.Source", "Newsfeed");
                Intent intent = new Intent(SnapNewsFeedMultiPhotoListItem.this.context, ProfileActivity.class);
                intent.putExtra("sso_user_id", SnapNewsFeedMultiPhotoListItem.this.userModel.SSOUserId);
                intent.putExtra("snap_user_id", SnapNewsFeedMultiPhotoListItem.this.userModel.SnapUserId);
                intent.putExtra("user_name", SnapNewsFeedMultiPhotoListItem.this.userModel.Username);
                SnapNewsFeedMultiPhotoListItem.this.context.startActivity(intent);
            }
        };
        poiClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place page is built from the first photo only, so an empty or null list
                // gives nothing to open.
                if (SnapNewsFeedMultiPhotoListItem.this.photoModels == null || SnapNewsFeedMultiPhotoListItem.this.photoModels.size() <= 0) {
                    return;
                }

                PhotoModel photomodel = SnapNewsFeedMultiPhotoListItem.this.photoModels.get(0);

                AnalyticsTracker.getInstance().track(SnapNewsFeedMultiPhotoListItem.this.context, "Home.Page", "SR2");
                // Appending "" turns OrPoiId and cityId into strings for the %s slots of the
                // analytics label.
                AnalyticsTracker.getInstance().track(SnapNewsFeedMultiPhotoListItem.this.context, "SR2.Source", "News.Feed", String.format("POIID: %s; CityID:%s", photomodel.Poi.OrPoiId + "", photomodel.cityId + ""));

                Intent intent = new Intent();
                intent.setClass(SnapNewsFeedMultiPhotoListItem.this.context, Sr2Activity.class);
                Bundle bundle = new Bundle();

                // Only the first photo's Poi name, OrPoiId and OrRegionId reach Sr2Activity. This
                // listener is attached only when that Poi is non-null, so Poi is not re-checked
                // here.
                bundle.putString("name", photomodel.Poi.Name);
                bundle.putInt("poiId", photomodel.Poi.OrPoiId);
                bundle.putString("regionId", photomodel.Poi.OrRegionId);

                intent.putExtras(bundle);
                SnapNewsFeedMultiPhotoListItem.this.context.startActivity(intent);
            }
        };

        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view must carry its PhotoModel as its tag; without it the handler
                // cannot tell which photo was tapped and does nothing.
                if (!(view.getTag() instanceof PhotoModel)) {
                    return;
                }

                PhotoModel thisPhoto = (PhotoModel) view.getTag();
                // The index is found by reference (==), not equals. If the tagged photo is not in
                // photoModels, index stays 0; if it appears more than once, the last position
                // wins. For example, in a three-photo card imageView3 shows photoModels.get(1), so
                // tapping it gives index 1.
                int index = 0;
                for (int i = 0; i < SnapNewsFeedMultiPhotoListItem.this.photoModels.size(); i++) {
                    if (SnapNewsFeedMultiPhotoListItem.this.photoModels.get(i) == thisPhoto) {
                        index = i;
                    }
                }

                // Passes the resolved thumbnail URL of the tapped photo, its position and the
                // whole list, so the enlarge screen can start at the tapped photo and still reach
                // the others.
                SnapNewsFeedMultiPhotoListItem.this.fragment.startEnlargeActivity(view, PhotoUrlResolver.getInstance(context).resolveUrls(thisPhoto.PhotoUrls, thisPhoto.PhotoUrl).thumbnail, index,
                        SnapNewsFeedMultiPhotoListItem.this.photoModels, "Home.Page", "Enlarge.photo", "");
            }
        };

        // Attached only to imageCountLabel in the five-or-more layout. It hands the full photo
        // list to AllPhotosActivity, with a title taken from the first photo.
        multiPhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AllPhotosActivity.class);
                intent.putParcelableArrayListExtra("photos", SnapNewsFeedMultiPhotoListItem.this.photoModels);
                String name = "";
                boolean isHomeCooking = false;
                PoiModel poi = null;

                // With an empty list, name stays "" and isHomeCooking stays false. The title comes
                // from the Poi name, then from unOfficialPoi.name, and otherwise from the
                // home-cooking string, and only the last case sets isHomeCooking.
                if (SnapNewsFeedMultiPhotoListItem.this.photoModels.size() > 0) {
                    PhotoModel photo = SnapNewsFeedMultiPhotoListItem.this.photoModels.get(0);
                    poi = photo.Poi;
                    if (poi != null) {
                        AnalyticsTracker.getInstance().track(context, "Enlarge.Photo", "ViewAll", "Home.POI");
                        name = poi.Name;
                    } else if (photo.unOfficialPoi != null) {
                        AnalyticsTracker.getInstance().track(context, "Enlarge.Photo", "ViewAll", "Home.XPOI");
                        name = photo.unOfficialPoi.name;
                    } else {
                        AnalyticsTracker.getInstance().track(context, "Enlarge.Photo", "ViewAll", "Home.Homecook");
                        isHomeCooking = true;
                        name = context.getString(R.string.profile_homeCooking);
                    }
                }

                intent.putExtra("name", name);
                intent.putExtra("isHomeCooking", isHomeCooking);
                intent.putExtra("previousPage", AllPhotosActivity.FROM_HOME_GROUPPHOTO);
                context.startActivity(intent);

            }
        };

        // Converted to pixels once per item with the context's display metrics. They set the
        // rating-bar margins (15 for large slots, 10 for small ones) and the place-bar paddings.
        dp15 = (int) DisplayUtils.dpToPx(context, 15);
        dp10 = (int) DisplayUtils.dpToPx(context, 10);
        dp12 = (int) DisplayUtils.dpToPx(context, 12);
    }

    @Override
    protected int getViewId() {
        return R.layout.snap_news_feed_multi_photo_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Declared after the constructor but only assigned there, so they are set before any bind uses
     * them.
     */
    private View.OnClickListener poiClick;
    private View.OnClickListener profileAreaClick;
    private View.OnClickListener photoClick;
    private View.OnClickListener multiPhotoClick;

    private int dp15;
    private int dp10;
    private int dp12;

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // On tablets the root gets new full-width params with 2dp side margins and a 10dp bottom
        // margin; on other devices the root's params are left as they are.
        if (context != null && DeviceUtils.isTablet(context)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = DisplayUtils.dpToPxRounded(context, 2);
            params.bottomMargin = DisplayUtils.dpToPxRounded(context, 10);
            holder.itemView.setLayoutParams(params);
        }

        // With showUserFeild true and userModel null, none of the header views are touched and
        // they keep what the recycled holder last showed.
        if (showUserFeild) {
            if (userModel != null) {
                holder.layoutProfile.setVisibility(View.VISIBLE);
                holder.textViewUsername.setText(userModel.Username);
                holder.textViewUsername.setVisibility(View.VISIBLE);
                // With no avatar URL, the image is set to null and the flag is hidden, so a reused
                // holder does not keep the previous user's avatar.
                if (!StringUtils.isEmpty(userModel.AvatarPhoto)) {
                    holder.avatarImageView.setUserModel(userModel);
                } else {
                    holder.avatarImageView.getAvatarImageView().setImageUrl(null);
                    holder.avatarImageView.getAvatarFlagView().setVisibility(View.GONE);
                }
                // The listener is cleared for users that are not Snap users, so a reused holder
                // cannot open a profile left over from an earlier bind.
                if (userModel.isSnapUser()) {
                    holder.layoutProfile.setOnClickListener(profileAreaClick);
                } else {
                    holder.layoutProfile.setOnClickListener(null);
                }

                // The time is only set for a non-empty publish value. Otherwise the text is
                // cleared.
                if (!StringUtils.isEmpty(userModel.published)) {
                    holder.textViewTime.setText(TimeUtils.formatTime(context, userModel.published));
                } else {
                    holder.textViewTime.setText("");
                }
            }
        } else {
            holder.layoutProfile.setVisibility(View.GONE);
        }
        // A null list leaves the whole photo grid and place bar as last bound.
        if (photoModels != null) {
            // Hidden first on every bind; only the five-or-more branch shows it again.
            holder.imageCountLabel.setVisibility(View.GONE);
            // Sizes 0 and 1 match none of the branches, so every slot keeps the visibility and
            // photo from its previous bind. In each branch below, every slot it does not use is
            // set to GONE.
            if (photoModels.size() == 2) {

                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.VISIBLE);

                holder.imageView1.setPhoto(photoModels.get(0), PhotoLayout.ImageQuality.Standard);
                holder.imageView3.setPhoto(photoModels.get(1), PhotoLayout.ImageQuality.Standard);

                // The margins are changed on the rating bar's existing layout params object rather
                // than on a new one.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView1.getRatingBar().getLayoutParams();
                params.setMargins(dp15, 0, 0, dp15);
                params = (RelativeLayout.LayoutParams) holder.imageView3.getRatingBar().getLayoutParams();
                params.setMargins(dp15, 0, 0, dp15);

                holder.imageView1.getImageview().setOnClickListener(photoClick);
                holder.imageView3.getImageview().setOnClickListener(photoClick);

                holder.imageView2.setVisibility(View.GONE);
                holder.imageView4.setVisibility(View.GONE);
                holder.imageView5.setVisibility(View.GONE);
                holder.imageviewMain5.setVisibility(View.GONE);
                // The weight is changed on the existing params object; it is 1 for two to four
                // photos and 2 for five or more.
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) holder.ItemViewgroup2.getLayoutParams();
                itemParams.weight = 1;
            } else if (photoModels.size() == 3) {
                // Three photos use Standard quality in imageView1 and Thumbnail quality in the two
                // smaller slots, with margins of 15 and 10 to match.
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.VISIBLE);
                holder.imageView4.setVisibility(View.VISIBLE);

                holder.imageView1.setPhoto(photoModels.get(0), PhotoLayout.ImageQuality.Standard);
                holder.imageView3.setPhoto(photoModels.get(1), PhotoLayout.ImageQuality.Thumbnail);
                holder.imageView4.setPhoto(photoModels.get(2), PhotoLayout.ImageQuality.Thumbnail);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView1.getRatingBar().getLayoutParams();
                params.setMargins(dp15, 0, 0, dp15);
                params = (RelativeLayout.LayoutParams) holder.imageView3.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);
                params = (RelativeLayout.LayoutParams) holder.imageView4.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);

                holder.imageView1.getImageview().setOnClickListener(photoClick);
                holder.imageView3.getImageview().setOnClickListener(photoClick);
                holder.imageView4.getImageview().setOnClickListener(photoClick);

                holder.imageView2.setVisibility(View.GONE);
                holder.imageView5.setVisibility(View.GONE);
                holder.imageviewMain5.setVisibility(View.GONE);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) holder.ItemViewgroup2.getLayoutParams();
                itemParams.weight = 1;
            } else if (photoModels.size() == 4) {
                // Four photos fill slots 1, 3, 4 and 2 in that order, so photoModels.get(3) lands
                // in imageView2. All four use Thumbnail quality and 10px margins.
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView2.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.VISIBLE);
                holder.imageView4.setVisibility(View.VISIBLE);

                holder.imageView1.setPhoto(photoModels.get(0), PhotoLayout.ImageQuality.Thumbnail);
                holder.imageView3.setPhoto(photoModels.get(1),  PhotoLayout.ImageQuality.Thumbnail);
                holder.imageView4.setPhoto(photoModels.get(2), PhotoLayout.ImageQuality.Thumbnail);
                holder.imageView2.setPhoto(photoModels.get(3),  PhotoLayout.ImageQuality.Thumbnail);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView1.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);
                params = (RelativeLayout.LayoutParams) holder.imageView3.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);
                params = (RelativeLayout.LayoutParams) holder.imageView4.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);
                params = (RelativeLayout.LayoutParams) holder.imageView2.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);

                holder.imageView1.getImageview().setOnClickListener(photoClick);
                holder.imageView3.getImageview().setOnClickListener(photoClick);
                holder.imageView4.getImageview().setOnClickListener(photoClick);
                holder.imageView2.getImageview().setOnClickListener(photoClick);

                holder.imageView5.setVisibility(View.GONE);
                holder.imageviewMain5.setVisibility(View.GONE);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) holder.ItemViewgroup2.getLayoutParams();
                itemParams.weight = 1;

            } else if (photoModels.size() >= 5) {

                // With five or more photos, slots 1, 3 and 4 show photos 0 to 2 and imageView5
                // inside imageviewMain5 shows photo 3, while imageView2 stays hidden.
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView3.setVisibility(View.VISIBLE);
                holder.imageView4.setVisibility(View.VISIBLE);
                holder.imageView5.setVisibility(View.VISIBLE);
                holder.imageviewMain5.setVisibility(View.VISIBLE);
                holder.imageView2.setVisibility(View.GONE);

                holder.imageView1.setPhoto(photoModels.get(0),  PhotoLayout.ImageQuality.Standard );
                holder.imageView3.setPhoto(photoModels.get(1),  PhotoLayout.ImageQuality.Thumbnail);
                holder.imageView4.setPhoto(photoModels.get(2),  PhotoLayout.ImageQuality.Thumbnail);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView1.getRatingBar().getLayoutParams();
                params.setMargins(dp15, 0, 0, dp15);
                params = (RelativeLayout.LayoutParams) holder.imageView3.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);
                params = (RelativeLayout.LayoutParams) holder.imageView4.getRatingBar().getLayoutParams();
                params.setMargins(dp10, 0, 0, dp10);

                holder.imageView1.getImageview().setOnClickListener(photoClick);
                holder.imageView3.getImageview().setOnClickListener(photoClick);
                holder.imageView4.getImageview().setOnClickListener(photoClick);

                // The fourth photo's rating is hidden before setPhoto, because the count label is
                // shown over this slot.
                holder.imageView5.setShowRating(false);

                holder.imageView5.setPhoto(photoModels.get(3), PhotoLayout.ImageQuality.Thumbnail);

                // Counts the photos beyond the four shown. For example, 7 photos give 7 - 4 = 3,
                // which DisplayUtils.formatCount(3, true) turns into the label text.
                int numPhotos = photoModels.size() - 4;
                holder.imageCountLabel.setVisibility(View.VISIBLE);
                holder.imageCountLabel.setText(DisplayUtils.formatCount(numPhotos, true));

                holder.imageCountLabel.setOnClickListener(multiPhotoClick);
                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) holder.ItemViewgroup2.getLayoutParams();
                itemParams.weight = 2;
            }
            // The place bar always describes the first photo, whatever the grid layout.
            if (photoModels.size() > 0) {
                PhotoModel photomodel = photoModels.get(0);
                if(photomodel.Poi != null){
                    PoiModel poi = photomodel.Poi;
                    // Starts from the Poi name and adds the first district's name in parentheses,
                    // or else the photo's own districtName. For example, Name "Cafe" with a first
                    // district named "Central" gives "Cafe (Central)". This expects poi.districts
                    // to be non-null.
                    String districtName = poi.Name;
                    if (poi.districts.size() > 0 && !StringUtils.isEmpty(poi.districts.get(0).Name)){
                        districtName += " (" + poi.districts.get(0).Name + ")";
                    }else if (!StringUtils.isEmpty(photomodel.districtName)){
                        districtName += " (" + photomodel.districtName + ")";
                    }
                    holder.imageViewPoi.setVisibility(View.VISIBLE);
                    holder.imageViewPoi.setImageResource(R.drawable.home_timelineicon_poibranded);
                    holder.textViewPoiName.setTextAppearance(context, R.style.HomePoiPinkFont);
                    holder.textViewPoiName.setText(districtName);
                    holder.relativeLayoutPoiBar.setVisibility(View.VISIBLE);
                    // A Poi with an unofficial id and no NorviTix id (OrPoiId < 1) gets no place
                    // link, because poiClick sends OrPoiId to the place page.
                    if (poi.SnapUnofficialPoiId > 0 && poi.OrPoiId < 1) {
                        holder.sr2View.setOnClickListener(null);
                        holder.sr2View.setBackgroundResource(R.color.tranparent);
                    } else {
                        holder.sr2View.setOnClickListener(poiClick);
                        holder.sr2View.setBackgroundResource(R.drawable.button_bg);
                    }
                    // Only a Poi shows sr2BtnBg and pads the bar on all four sides with dp15. The
                    // other two branches hide sr2BtnBg and drop the left padding to 0.
                    holder.sr2BtnBg.setVisibility(View.VISIBLE);
                    holder.relativeLayoutPoiBar.setPadding(dp15, dp15, dp15, dp15);
                    holder.sr2View.setPadding(dp12, 0, 0, 0);
                } else if(photomodel.unOfficialPoi != null) {
                    // An unOfficialPoi gets the gray style and its own icon, and its place bar
                    // cannot be tapped.
                    holder.imageViewPoi.setVisibility(View.VISIBLE);
                    holder.imageViewPoi.setImageResource(R.drawable.home_timelineicon_xpoibranded);
                    holder.textViewPoiName.setTextAppearance(context, R.style.HomeXpoiGrayFont);
                    holder.textViewPoiName.setText(photomodel.unOfficialPoi.name);
                    holder.relativeLayoutPoiBar.setVisibility(View.VISIBLE);
                    holder.sr2View.setOnClickListener(null);
                    holder.sr2View.setBackgroundResource(R.color.tranparent);
                    holder.sr2BtnBg.setVisibility(View.GONE);
                    holder.relativeLayoutPoiBar.setPadding(0, dp15, dp15, dp15);
                    holder.sr2View.setPadding(0, 0, 0, 0);
                } else {
                    // With neither kind of Poi, the bar shows the home-cooking string with no
                    // icon. Like the other branches, it resets the listener, background, sr2BtnBg
                    // and paddings so a reused holder keeps nothing from an earlier card.
                    holder.textViewPoiName.setTextAppearance(context, R.style.HomeXpoiGrayFont);
                    holder.textViewPoiName.setText(R.string.profile_homeCooking);
                    holder.relativeLayoutPoiBar.setVisibility(View.VISIBLE);
                    holder.imageViewPoi.setVisibility(View.GONE);
                    holder.sr2View.setOnClickListener(null);
                    holder.sr2View.setBackgroundResource(R.color.tranparent);
                    holder.sr2BtnBg.setVisibility(View.GONE);
                    holder.relativeLayoutPoiBar.setPadding(0, dp15, dp15, dp15);
                    holder.sr2View.setPadding(0, 0, 0, 0);
                }
            }
        }
    }


    /**
     * Looks up every card view once per inflated layout, so onPopulateViewHolder can rebind
     * recycled views without searching again.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final RelativeLayout layoutProfile;
        public final AvatarView avatarImageView;
        public final TextView textViewUsername;
        public final TextView textViewTime;
        /**
         * These are package-private and not final, while the other views are public.
         */
        LinearLayout ItemViewgroup2;
        PhotoLayout imageView1;
        PhotoLayout imageView2;
        PhotoLayout imageView3;
        PhotoLayout imageView4;
        FrameLayout imageviewMain5;
        PhotoLayout imageView5;
        public TextView imageCountLabel;
        public final OpenSnapImageView sr2BtnBg;
        public final RelativeLayout relativeLayoutPoiBar;
        public final ImageView imageViewPoi;
        public final TextView textViewPoiName;
        public final LinearLayout sr2View;

        public ViewHolder(View rootView) {
            super(rootView);

            layoutProfile = (RelativeLayout) rootView.findViewById(R.id.layout_profile);
            avatarImageView = (AvatarView) rootView.findViewById(R.id.avatar_image);
            textViewUsername = (TextView) rootView.findViewById(R.id.text_username);
            textViewTime = (TextView) rootView.findViewById(R.id.text_time);
            imageView1 = (PhotoLayout) rootView.findViewById(R.id.image1);
            imageView2 = (PhotoLayout) rootView.findViewById(R.id.image2);
            imageView3 = (PhotoLayout) rootView.findViewById(R.id.image3);
            imageView4 = (PhotoLayout) rootView.findViewById(R.id.image4);
            imageView5 = (PhotoLayout) rootView.findViewById(R.id.image5);
            imageviewMain5 = (FrameLayout) rootView.findViewById(R.id.image5mainlayout);
            ItemViewgroup2 = (LinearLayout) rootView.findViewById(R.id.ItemViewgroup2);
            imageCountLabel = (TextView) rootView.findViewById(R.id.imageCountLabel);
            sr2BtnBg = (OpenSnapImageView) rootView.findViewById(R.id.sr2_bg);
            relativeLayoutPoiBar = (RelativeLayout) rootView.findViewById(R.id.relativePoiBar);
            imageViewPoi = (ImageView) rootView.findViewById(R.id.imageViewPoi);
            textViewPoiName = (TextView) rootView.findViewById(R.id.textViewPoiName);
            sr2View = (LinearLayout) rootView.findViewById(R.id.sr2View);
        }
    }
}
