/*
 * Binds one restaurant row. The constructor builds the title once, initSubItem fills the item's
 * own photo adapter, setUserLocation computes a distance label, and onPopulateViewHolder pushes
 * all of this into a recycled ViewHolder. Set type and topicID before initSubItem, because both
 * are copied into each photo item at that point. Call initSubItem and setUserLocation before the
 * row is bound. A tap on the row opens Sr2Activity, and the bookmark switch writes through
 * PoiBookmarkManager. Each of these paths logs analytics chosen by the GAType value, and edit mode
 * replaces them with a selection checkbox.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.AvatarListitem;
import com.norvitix.snap.activity.profile.restaurant.ProfileRestaurantFragment;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.DisplayUtils;
import unnamed.MultiTypeListAdapter;
import unnamed.PoiBookmarkManager;
import unnamed.StringUtils;
import unnamed.UserPrefs;

/**
 * The item outlives any single ViewHolder. Its fields carry the per-row state: edit mode, checked
 * state, bookmark flag on the model and distance. The holder's views are reset from these fields
 * on every bind.
 */
public class RestaurantPhotoListItem extends BaseListItem<RestaurantPhotoListItem.ViewHolder> {
    public PoiModel restaurant;
    /**
     * One photo adapter belongs to each item, not to each holder. Its HorizontalPhotoListItem
     * children survive view recycling and are attached to whichever holder binds this item.
     */
    public MultiTypeListAdapter photoAdapter;
    private ListItemClickListener<RestaurantPhotoListItem> photoUploadListener;
    private ListItemClickListener<RestaurantPhotoListItem> itemCheckListener;
    private Fragment fragment;
    private Context context;
    private SnapLocation userLocation;
    private String distanceString;
    private String fullRestaurantName;
    /**
     * Caps the avatars shown in the foodies strip. For example, 15 foodies produce only 10
     * AvatarListitem entries.
     */
    private final int MAX_FRIEND_DISPLAY = 10;
    /**
     * Sets the foodie count at which the "friends there" text moves from an inline list item to
     * the separate text view below. For example, 7 or more foodies use the text below, and 6 use
     * the inline item.
     */
    private final int MAX_FRIEND_NEXT_LINE = 7;
    private boolean showDistrictInfo = false;
    private boolean showBookmarkButton = true;
    public boolean isEditMode = false;
    public boolean isChecked = false;
    /**
     * The holder most recently bound to this item. bookmarkClick uses it to reach the switch, so
     * it can point at a holder that has since been recycled for another item.
     */
    public RestaurantPhotoListItem.ViewHolder currentViewHolder;
    private String snapUserId;
    private String ssoUserId;
    /**
     * Selects which analytics branch runs in poiClick and in the bookmark listener, and whether
     * the chart rank row is shown. It must be assigned before initSubItem so the photo items get
     * the same value.
     */
    public RestaurantPhotoListItem.GAType type;
    /**
     * Sent as the event label only when type is isSearchResult.
     */
    public String label = "";
    /**
     * Copied into photo items in initSubItem. It is also included in topic, friend, bookmark-tab
     * and chart analytics events.
     */
    public long topicID = 0;

    /**
     * Shorthand with no item-check listener, the bookmark button shown and district info off.
     */
    public RestaurantPhotoListItem(PoiModel poi, String snapUserId, String ssoUserId, Context context, Fragment fragment, ListItemClickListener<RestaurantPhotoListItem> photoUploadListener) {
        this(poi, snapUserId, ssoUserId, context, fragment, photoUploadListener, null, true, false);
    }

    public RestaurantPhotoListItem(PoiModel poi, String snapUserId, String ssoUserId, Context context, Fragment fragment, ListItemClickListener<RestaurantPhotoListItem> photoUploadListener, ListItemClickListener<RestaurantPhotoListItem> itemCheckListener, boolean showBookmark) {
        this(poi, snapUserId, ssoUserId, context, fragment, photoUploadListener, itemCheckListener, showBookmark, false);
    }

    /**
     * Stores the collaborators and builds fullRestaurantName once. The title never reflects later
     * changes to the model's name, district or status. For example, Name "Cafe", first district
     * "Central", statusText "Closed" and showDistrictInfo false give "Cafe (Central) (Closed)".
     */
    public RestaurantPhotoListItem(PoiModel poi, String snapUserId, String ssoUserId, Context context, Fragment fragment, ListItemClickListener<RestaurantPhotoListItem> photoUploadListener, ListItemClickListener<RestaurantPhotoListItem> itemCheckListener, boolean showBookmark, boolean showDistrictInfo) {
        this.itemCheckListener = itemCheckListener;
        this.showDistrictInfo = showDistrictInfo;
        this.showBookmarkButton = showBookmark;
        this.fragment = fragment;
        this.context = context;
        this.restaurant = poi;
        this.photoUploadListener = photoUploadListener;
        this.snapUserId = snapUserId;
        this.ssoUserId = ssoUserId;
        this.photoAdapter = new MultiTypeListAdapter();
        String restaurantName = poi.Name;
        // The district is put in the title only when the separate district row is off, so it never
        // appears twice. An empty district list or a blank first district name leaves the title
        // unchanged.
        if(poi.districts.size() > 0 && !StringUtils.isEmpty(poi.districts.get(0).Name) && !this.showDistrictInfo) {
            restaurantName = restaurantName + " (" + poi.districts.get(0).Name + ")";
        }

        if(!StringUtils.isEmpty(restaurant.statusText)){
            restaurantName = restaurantName + " (" + restaurant.statusText + ")";
        }

        this.fullRestaurantName = restaurantName;
    }

    /**
     * Builds one HorizontalPhotoListItem per loaded photo. Call it once per item: it only appends,
     * so a second call duplicates the photos in the adapter.
     */
    public void initSubItem() {
        // True when the server-side filteredPhotoCount exceeds the photos actually loaded. For
        // example, 5 loaded and 12 filtered gives 5 - 12 = -7 < 0, so true. The cast to long keeps
        // the subtraction in the same type as filteredPhotoCount.
        boolean hasMorePhotos = (long)this.restaurant.photos.size() - this.restaurant.filteredPhotoCount < 0L;
        // The fragment type alone decides the last constructor argument of every photo item.
        boolean isTablet = (this.fragment instanceof ProfileRestaurantFragment);

        for(int i = 0; i < this.restaurant.photos.size(); ++i) {
            PhotoModel pm = this.restaurant.photos.get(i);
            // Only the final photo, index size-1, takes this branch, and only when hasMorePhotos
            // holds. It is built with true as the seventh argument instead of false, and the break
            // ends the loop at that same index.
            if(i >= this.restaurant.photos.size() - 1 && hasMorePhotos) {
                HorizontalPhotoListItem item = new HorizontalPhotoListItem(this.context, pm, this.snapUserId, this.ssoUserId, this.fragment, this.restaurant, true, isTablet);

                item.topicID = topicID;
                item.gaType = type;
                this.photoAdapter.add(item);
                break;
            }

            HorizontalPhotoListItem item = new HorizontalPhotoListItem(this.context, pm, this.snapUserId, this.ssoUserId, this.fragment, this.restaurant, false, isTablet);
            item.topicID = topicID;
            item.gaType = type;

            item.gaType = type;
            this.photoAdapter.add(item);
        }

    }

    @Override
    protected int getViewId() {
        return R.layout.view_restaurant_photo;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new RestaurantPhotoListItem.ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {
        currentViewHolder = holder;
        int cityId;
        // With no photos the strip is hidden and the take-photo button shown in its place. With
        // photos, the item's own adapter replaces whatever the recycled holder carried, and the
        // strip scrolls back to the first photo.
        if(restaurant.photos.size() > 0) {
            holder.waterfullViewPhoto.setAdapter(this.photoAdapter);
            holder.waterfullViewPhoto.setVisibility(View.VISIBLE);
            holder.buttonTakePhoto.setVisibility(View.GONE);
            holder.waterfullViewPhoto.scrollToPosition(0);
        } else {
            holder.waterfullViewPhoto.setVisibility(View.GONE);
            holder.buttonTakePhoto.setVisibility(View.VISIBLE);
        }

        // distanceString stays null until setUserLocation succeeds, so rows without a usable
        // location hide the distance.
        if(!StringUtils.isEmpty(this.distanceString)) {
            holder.textViewDisplacement.setText(this.distanceString);
            holder.textViewDisplacement.setVisibility(View.VISIBLE);
        } else {
            holder.textViewDisplacement.setVisibility(View.GONE);
        }

        // The smile and cry scores appear only when the POI has a region id and that region's city
        // is not one for which isCityInCountry12 returns true. OrRegionId must be a decimal
        // integer string here, because Integer.parseInt is applied to it.
        if(!StringUtils.isEmpty(this.restaurant.OrRegionId)) {
            cityId = CityManager.getInstance(this.context).getCityIdOfRegion(Integer.parseInt(this.restaurant.OrRegionId));
            if(!CityManager.getInstance(this.context).isCityInCountry12(cityId)) {
                holder.imageViewScoreSmile.setVisibility(View.VISIBLE);
                holder.imageViewScoreCry.setVisibility(View.VISIBLE);
                holder.textViewScoreSmile.setText(String.valueOf(this.restaurant.scoreSmile));
                holder.textViewScoreCry.setText(String.valueOf(this.restaurant.scoreCry));
                holder.textViewScoreSmile.setVisibility(View.VISIBLE);
                holder.textViewScoreCry.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewScoreSmile.setVisibility(View.GONE);
                holder.imageViewScoreCry.setVisibility(View.GONE);
                holder.textViewScoreSmile.setVisibility(View.GONE);
                holder.textViewScoreCry.setVisibility(View.GONE);
            }
        } else {
            holder.imageViewScoreSmile.setVisibility(View.GONE);
            holder.imageViewScoreCry.setVisibility(View.GONE);
            holder.textViewScoreSmile.setVisibility(View.GONE);
            holder.textViewScoreCry.setVisibility(View.GONE);
        }

        // The offer divider, layout, text and icon are shown or hidden together, keyed only on a
        // non-empty offerDisplayName.
        if(!StringUtils.isEmpty(restaurant.offerDisplayName)){
            holder.lineViewOffer.setVisibility(View.VISIBLE);
            holder.layoutOffer.setVisibility(View.VISIBLE);
            holder.textViewOffer.setText(restaurant.offerDisplayName);
            holder.textViewOffer.setVisibility(View.VISIBLE);
            holder.imageViewOffer.setVisibility(View.VISIBLE);
        } else {
            holder.lineViewOffer.setVisibility(View.GONE);
            holder.layoutOffer.setVisibility(View.GONE);
            holder.textViewOffer.setVisibility(View.GONE);
            holder.imageViewOffer.setVisibility(View.GONE);
        }

        // INVISIBLE, unlike GONE, keeps the bookmark wrapper's space in the layout when the button
        // is off, so the rest of the row does not shift.
        if(this.showBookmarkButton) {
            holder.buttonBookmark.setVisibility(View.VISIBLE);
            holder.textViewBookmarkCount.setVisibility(View.VISIBLE);
            holder.layoutBookmark.setVisibility(View.VISIBLE);
        } else {
            holder.buttonBookmark.setVisibility(View.GONE);
            holder.textViewBookmarkCount.setVisibility(View.GONE);
            holder.layoutBookmark.setVisibility(View.INVISIBLE);
        }

        // The manager answers null for a POI it has no record of. The Snap id is tried first, then
        // the Or id, and the model's own isBookmarked flag is used only when both lookups return
        // null.
        Boolean isBookmarked1 = PoiBookmarkManager.getInstance().isBookmarked(this.restaurant.SnapPoiId);
        Boolean isBookmarked2 = PoiBookmarkManager.getInstance().isBookmarked(this.restaurant.OrPoiId);
        if(isBookmarked1 != null) {
            holder.buttonBookmark.setSelected(isBookmarked1.booleanValue());
        } else if(isBookmarked2 != null) {
            holder.buttonBookmark.setSelected(isBookmarked2.booleanValue());
        } else {
            holder.buttonBookmark.setSelected(this.restaurant.isBookmarked);
        }

        String districtName;
        String lastPhotoTime;
        // District mode replaces the score row with a district row. Its text joins the district
        // name and the latest photo time with a space. For example, "Central" and "2h" give
        // "Central 2h", and an empty district name hides the pin icon and leaves just "2h".
        if(this.showDistrictInfo && this.restaurant.districts.size() > 0) {
            holder.layoutDistrict.setVisibility(View.VISIBLE);
            holder.layoutScoreInfo.setVisibility(View.GONE);
            districtName = this.restaurant.districts.get(0).Name;
            lastPhotoTime = "";
            if(!StringUtils.isEmpty(districtName)) {
                holder.imageViewDistrictIcon.setVisibility(View.VISIBLE);
                lastPhotoTime = lastPhotoTime + districtName + " ";
            } else {
                holder.imageViewDistrictIcon.setVisibility(View.GONE);
            }
            if(!StringUtils.isEmpty(this.restaurant.latestPhotoPublishTime)) {
                lastPhotoTime = lastPhotoTime + this.restaurant.latestPhotoPublishTime;
            }

            holder.textViewDistrictName.setText(lastPhotoTime);
            holder.textViewDistrictPhoto.setText(String.valueOf(this.restaurant.photoCount));
            // In district mode the photo count takes the bookmark button's place: exactly one of
            // the two is visible.
            if(this.showBookmarkButton) {
                holder.buttonBookmark.setVisibility(View.VISIBLE);
                holder.imageViewPhotoCount.setVisibility(View.GONE);
                holder.textViewDistrictPhoto.setVisibility(View.GONE);
                holder.layoutBookmark.setVisibility(View.VISIBLE);
            } else {
                holder.buttonBookmark.setVisibility(View.GONE);
                holder.imageViewPhotoCount.setVisibility(View.VISIBLE);
                holder.textViewDistrictPhoto.setVisibility(View.VISIBLE);
                holder.layoutBookmark.setVisibility(View.INVISIBLE);
            }

            // A photo count of zero or below hides the count icon and text even when the bookmark
            // button is off.
            if(this.restaurant.photoCount < 1) {
                holder.imageViewPhotoCount.setVisibility(View.GONE);
                holder.textViewDistrictPhoto.setVisibility(View.GONE);
            }
        } else {
            holder.layoutScoreInfo.setVisibility(View.VISIBLE);
            holder.layoutDistrict.setVisibility(View.GONE);
        }

        // The checked-change listener and the wrapper click are attached on every bind because the
        // holder may have been recycled. The wrapper simply forwards to the switch.
        holder.buttonBookmark.setOnCheckedChangeListener(this.bookmarkChangedListener);
        holder.layoutBookmark.setOnClickListener(this.bookmarkClick);
        // The count text is formatted by DisplayUtils.formatCount. It is hidden when zero, but it
        // is not re-shown here when the count is positive, so visibility comes from the
        // showBookmarkButton block above.
        if(this.restaurant.bookmarkCount > 0) {
            lastPhotoTime = DisplayUtils.formatCount(this.restaurant.bookmarkCount, false);
            holder.textViewBookmarkCount.setText(String.valueOf(lastPhotoTime));
        } else {
            holder.textViewBookmarkCount.setVisibility(View.GONE);
        }

        holder.textViewName.setText(this.fullRestaurantName);
        // An unofficial POI is one with a Snap unofficial id and no Or id. Its title is styled
        // differently and both click listeners are cleared, so tapping it never opens Sr2Activity.
        if(restaurant != null && restaurant.SnapUnofficialPoiId > 0 && restaurant.OrPoiId < 1) {
            holder.textViewName.setTextAppearance(holder.itemView.getContext(), R.style.restaurantTitle_unofficialPoi);
            holder.textViewName.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else {
            holder.textViewName.setTextAppearance(holder.itemView.getContext(), R.style.restaurantTitle_officialPoi);
            holder.itemView.setOnClickListener(this.poiClick);
        }

        // The take-photo listener is not detached in edit mode. buttonTakePhotoClick re-checks
        // isEditMode, so taps are still ignored there.
        if(this.buttonTakePhotoClick != null && !this.isEditMode) {
            holder.buttonTakePhoto.setOnClickListener(this.buttonTakePhotoClick);
        }

        if(this.isEditMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Centers the checkbox vertically and horizontally in the RelativeLayout by adding
            // CENTER_IN_PARENT to its existing layout params.
            RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams)holder.checkBox.getLayoutParams();
            photoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            holder.checkBox.setLayoutParams(photoParams);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // Pushes the current edit mode into each photo child, then redraws the strip so they pick
        // it up. cityId is reused here only as the loop index.
        if(this.photoAdapter.getDataCount() > 0) {
            for(cityId = 0; cityId < this.photoAdapter.getDataCount(); ++cityId) {
                HorizontalPhotoListItem item = (HorizontalPhotoListItem)this.photoAdapter.get(cityId);
                item.isEditMode = this.isEditMode;
            }

            this.photoAdapter.notifyDataSetChanged();
        }

        // Unofficial POIs never show the bookmark switch, which overrides every earlier visibility
        // choice for it.
        if(this.restaurant.SnapUnofficialPoiId > 0) {
            holder.buttonBookmark.setVisibility(View.GONE);
        }

        // The listener is detached before setChecked so that restoring state on a recycled
        // checkbox does not fire onCheckListener. Firing it would overwrite isChecked and notify
        // itemCheckListener for a change the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        // A checked state left over from edit mode is shown as unchecked once edit mode is off,
        // though isChecked itself is kept.
        if(this.isChecked && this.isEditMode) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnCheckedChangeListener(this.onCheckListener);

        // Rebuilds the avatar strip from scratch each bind with at most MAX_FRIEND_DISPLAY
        // avatars, each sized to 24 dp. Fewer than MAX_FRIEND_NEXT_LINE foodies get a trailing
        // text item inside the strip. More get the text view below, with %num% replaced by the
        // formatted foodiescount.
        if(restaurant.foodies != null && restaurant.foodies.size() > 0){
            holder.foodiesHorView.setVisibility(View.VISIBLE);
            holder.foodiesAdapter.clear();
            List<BaseListItem> addList = new ArrayList();
            int listCount = restaurant.foodies.size();
            boolean nextLine = listCount >= MAX_FRIEND_NEXT_LINE;
            if(listCount >= MAX_FRIEND_DISPLAY) {
                listCount = MAX_FRIEND_DISPLAY;
            }

            for(int i = 0; i < listCount; i++) {
                AvatarListitem item = new AvatarListitem(restaurant.foodies.get(i));
                item.setImageViewHW(DisplayUtils.dpToPxRounded(context, 24));
                item.setGA("Profile.Source", "Topic.third.Friend");
                addList.add(item);
            }
            holder.foodiesAdapter.addAll(addList);

            if(nextLine) {
                holder.foodiesTextViewBelow.setText(context.getString(R.string.topic_friend_there).replace("%num%", DisplayUtils.formatCount(restaurant.foodiescount, false)));
                holder.foodiesTextViewBelow.setVisibility(View.VISIBLE);
            } else {
                holder.foodiesAdapter.add(new RestaurantPhotoFriendTextListItem(context, restaurant.foodiescount));
                holder.foodiesTextViewBelow.setVisibility(View.GONE);
            }
            holder.foodiesHorView.setVisibility(View.VISIBLE);
            holder.foodiesHorView.notifyDataSetChanged();
        } else {
            holder.foodiesHorView.setVisibility(View.GONE);
        }

        //for chart
        if(type== GAType.isShowChartRank){
            // Shown only for isShowChartRank rows. The rank is converted to text by string
            // concatenation.
            holder.layoutChartRank.setVisibility(View.VISIBLE);
            holder.textviewChartRank.setText(restaurant.chartRank+"");

        }else{
            holder.layoutChartRank.setVisibility(View.GONE);
        }


    }

    /**
     * Leaves distanceString untouched when the location is null, the POI has no coordinates, or
     * either user coordinate is exactly 0.0. A previous label therefore survives a bad update.
     * Distances over 1000 m switch to km with at most one decimal, so 1534.2 m gives "1.5Km" and
     * 850 m gives "850m".
     */
    public void setUserLocation(SnapLocation userLocation) {
        if(userLocation != null && !StringUtils.isEmpty(this.restaurant.MapLatitude) && !StringUtils.isEmpty(this.restaurant.MapLongitude)) {
            if(userLocation.getLatitude() == 0.0D || userLocation.getLongitude() == 0.0D) {
                return;
            }

            this.userLocation = userLocation;
            // The provider name passed to Location is not used by distanceTo. Only the parsed POI
            // coordinates matter, with 0.0 as the parse fallback.
            Location poi = new Location("");
            poi.setLongitude(StringUtils.parseDouble(this.restaurant.MapLongitude, 0.0D));
            poi.setLatitude(StringUtils.parseDouble(this.restaurant.MapLatitude, 0.0D));
            float distance = userLocation.distanceTo(poi);
            String unit = "m";

            this.distanceString = String.valueOf(distance);
            if(distance > 1000.0F) {
                distance /= 1000.0F;
                unit = "Km";
            }

            // A default DecimalFormat follows the device locale, so the decimal and grouping
            // separators vary. For example, exactly 1000 m stays in metres and can print with a
            // grouping separator.
            DecimalFormat distanceFormat = new DecimalFormat();
            distanceFormat.setMaximumFractionDigits(1);
            this.distanceString = distanceFormat.format((double)distance) + unit;
        }

    }

    /**
     * Opens Sr2Activity for the POI after logging analytics picked by type. Edit mode makes the
     * row tap a no-op. snapUserId must be non-null because equals is called on it.
     */
    private View.OnClickListener poiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RestaurantPhotoListItem.this.isEditMode) {
                return;
            }
            // The user's living city is used instead of the POI's city in the nearby,
            // search-result and bookmarked-search events.
            int thisCity = CityManager.getInstance(RestaurantPhotoListItem.this.context).getLivingCityId();
            // Looked up before any branch; a POI without a region id, which the bind allows,
            // reports city 0.
            int cityID = StringUtils.isEmpty(RestaurantPhotoListItem.this.restaurant.OrRegionId) ? 0 : CityManager.getInstance(RestaurantPhotoListItem.this.context).getCityIdOfRegion(Integer.parseInt(RestaurantPhotoListItem.this.restaurant.OrRegionId));
            Intent intent = new Intent();
            Bundle data = new Bundle();
            // Compares the row's snapUserId with the logged-in id. The result only chooses Self or
            // Others in the profile event labels.
            int self = 0;
            if (RestaurantPhotoListItem.this.snapUserId.equals(UserPrefs.getUserId())) {
                self = 1;
            }
            // Only nearby, search-result, topic, friend, topic-bookmark and the fallback branch
            // put a gaLabel extra. The profile, bookmarked-search and chart branches send none.
            if(RestaurantPhotoListItem.this.type== GAType.isProfileAlbum){
                AnalyticsTracker.getInstance().trackEvent(context, "Profile.self.and.others", "SR2", "sr: " + (self != 1 ? "Others" : "Self") + ",Album");
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Profile.Album", String.format("POIID: %s; CityID:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + ""));
            }else if(RestaurantPhotoListItem.this.type== GAType.isProfileFollow){
                AnalyticsTracker.getInstance().trackEvent(context, "Profile.self.and.others", "SR2", "sr: " + (self != 1 ? "Others" : "Self") + ",Follow");
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Profile.Follow", String.format("POIID: %s; CityID:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isNearby){
                data.putString("gaLabel", "Nearby");
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Nearby.Listing", String.format("POIID: %s; CityID:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", thisCity + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isSearchResult){
                data.putString("gaLabel", "Explore");
                AnalyticsTracker.getInstance().trackEvent(context, "Search.Result", "SR2", RestaurantPhotoListItem.this.label);
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Search.Results.Restaurant", String.format("POIID: %s; CityID:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", thisCity + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isTopic){
                data.putString("gaLabel", "Tp3");
                AnalyticsTracker.getInstance().trackEvent(context, "Topic.3rd.Level", "SR2", "TpID3: " + RestaurantPhotoListItem.this.topicID);
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "3rd.Topic.Restaurant.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + "", RestaurantPhotoListItem.this.topicID + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isFriend){
                data.putString("gaLabel", "Tp3");
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "3rd.Topic.Friend.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + "", RestaurantPhotoListItem.this.topicID + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isTopicBookmark){
                data.putString("gaLabel", "Tp3");
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "3rd.Topic.MyBookmark.Tab", String.format("POIID: %s; CityID:%s; TpID3:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + "", RestaurantPhotoListItem.this
                        .topicID + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isSearchResultBookmarked){
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Search.Results.MyBookmark", String.format("POIID: %s; CityID:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", thisCity + ""));
            }else if(RestaurantPhotoListItem.this.type == GAType.isShowChartRank){
                AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Chart", String.format("POIID: %s; CityID:%s; TpID3:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + "", RestaurantPhotoListItem.this.topicID + ""));
            }
            else{
                // Reached for isBookmark, isHomeCooking or an unset type. It repeats the self
                // check to choose between the Self and Others events.
                if (RestaurantPhotoListItem.this.snapUserId.equals(UserPrefs.getUserId())) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark", "SR2", "sr: Restaurant, Self");
                    AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Bookmark.Restaurant", String.format("POIID: %s; CityID:%s; sr: Self", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + ""));

                } else {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark", "SR2", "sr: Restaurant, Others");
                    AnalyticsTracker.getInstance().trackEvent(context, "SR2.Source", "Bookmark.Restaurant", String.format("POIID: %s; CityID:%s; sr: Others", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", cityID + ""));

                }
                data.putString("gaLabel", "Others");
            }
            // The extras carry the POI's plain Name rather than fullRestaurantName, along with the
            // Or ids.
            intent.setClass(RestaurantPhotoListItem.this.context, Sr2Activity.class);
            data.putString("name", RestaurantPhotoListItem.this.restaurant.Name);
            data.putInt("poiId", RestaurantPhotoListItem.this.restaurant.OrPoiId);
            data.putString("regionId", RestaurantPhotoListItem.this.restaurant.OrRegionId);
            intent.putExtras(data);
            RestaurantPhotoListItem.this.context.startActivity(intent);
        }
    };

    /**
     * Lets a tap anywhere on the bookmark wrapper act as a tap on the switch. It does nothing
     * until a holder has been bound.
     */
    private View.OnClickListener bookmarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RestaurantPhotoListItem.this.currentViewHolder != null && RestaurantPhotoListItem.this.currentViewHolder.buttonBookmark != null) {
                RestaurantPhotoListItem.this.currentViewHolder.buttonBookmark.performClick();
            }

        }
    };
    /**
     * Hands the item to photoUploadListener, if one was given, so the caller can start the upload
     * for this restaurant. Edit mode suppresses it.
     */
    private View.OnClickListener buttonTakePhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RestaurantPhotoListItem.this.photoUploadListener != null && !RestaurantPhotoListItem.this.isEditMode) {
                RestaurantPhotoListItem.this.photoUploadListener.onClickListener(RestaurantPhotoListItem.this);
            }

        }
    };
    /**
     * Analytics fire only while the model still says not bookmarked, so only adding a bookmark is
     * logged and removing one is not.
     */
    private AnimationSwitch.OnCheckedChangeListener bookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(AnimationSwitch view, boolean isChecked) {
            if(RestaurantPhotoListItem.this.isEditMode) {
                return;
            }
            if (RestaurantPhotoListItem.this.restaurant.isBookmarked == false) {
                int livingCityId = CityManager.getInstance(context).getLivingCityId();
                if (type == GAType.isProfileAlbum || type == GAType.isProfileFollow) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.self.and.others", "POI.Bookmark", String.format("POIID: %s; CityID:%s", RestaurantPhotoListItem.this.restaurant.OrPoiId + "", livingCityId + ""));
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Other");
                }
                else if (type == GAType.isNearby) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Nearby");
                }
                else if (type == GAType.isTopic) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Tp3 " );
                } else if (type == GAType.isSearchResult) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Explore  ");
                } else if(type == GAType.isTopicBookmark) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Tp3 " );

                } else if(type == GAType.isSearchResultBookmarked) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Explore  ");
                }
                else if(type ==GAType.isShowChartRank){
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Chart  ");
                }
                else if(type == GAType.isBookmark) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Other  ");
                }else if (type == GAType.isFriend) {
                    AnalyticsTracker.getInstance().trackEvent(context, "Bookmark.source", "POI.Bookmark", "sr: Tp3  ");
                }
            }
            // The model flag is set from isChecked, and it must change before bookmarkPoi so the
            // manager receives the new state.
            RestaurantPhotoListItem.this.restaurant.isBookmarked = isChecked;
            PoiBookmarkManager.getInstance().bookmarkPoi(RestaurantPhotoListItem.this.context, RestaurantPhotoListItem.this.restaurant);
        }

        @Override
        public boolean doAllowChecked(AnimationSwitch view, boolean checked) {
            // Consults PoiBookmarkManager.isLimitReached only when the switch is about to become
            // checked. It always returns false when unchecking.
            return checked?PoiBookmarkManager.getInstance().isLimitReached():false;
        }
    };
    /**
     * Records the user's selection on the item, then reports it through itemCheckListener. The
     * bind detaches this listener while restoring state so programmatic changes are not reported.
     */
    private CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            RestaurantPhotoListItem.this.isChecked = isChecked;
            RestaurantPhotoListItem.this.itemCheckListener.onClickListener(RestaurantPhotoListItem.this);
        }
    };

    /**
     * isHomeCooking has no dedicated branch: it takes poiClick's fallback branch and logs nothing
     * in the bookmark listener.
     */
    public static enum GAType {
        isTopic,
        isTopicBookmark,
        isNearby,
        isSearchResult,
        isSearchResultBookmarked,
        isProfileAlbum,
        isProfileFollow,
        isBookmark,
        isFriend,
        isShowChartRank,
        isHomeCooking,
    }

    /**
     * Looks up every view once and sets up the two horizontal strips. The photo adapter made here
     * only fills the strip until a bind with photos swaps in the item's own adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        TextView textViewDisplacement;
        TextView textViewScoreSmile;
        TextView textViewScoreCry;
        ImageView imageViewScoreSmile;
        ImageView imageViewScoreCry;
        WaterfullView waterfullViewPhoto;
        AnimationSwitch buttonBookmark;
        TextView textViewBookmarkCount;
        LinearLayout layoutBookmark;
        LinearLayout buttonTakePhoto;
        CheckBox checkBox;
        RelativeLayout layoutDistrict;
        TextView textViewDistrictName;
        TextView textViewDistrictDate;
        TextView textViewDistrictPhoto;
        RelativeLayout layoutScoreInfo;
        ImageView imageViewPhotoCount;
        ImageView imageViewDistrictIcon;
        TextView foodiesTextViewBelow;
        ImageView imageViewOffer;
        TextView textViewOffer;
        LinearLayout layoutOffer;
        View lineViewOffer;
        //for chart
        LinearLayout layoutChartRank;
        TextView textviewChartRank;

        MultiTypeListAdapter photoAdapter;
        private WaterfullView foodiesHorView;
        private MultiTypeListAdapter foodiesAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textViewName = (TextView)itemView.findViewById(R.id.title);
            this.textViewDisplacement = (TextView)itemView.findViewById(R.id.displacement);
            this.textViewScoreSmile = (TextView)itemView.findViewById(R.id.score_smile);
            this.textViewScoreCry = (TextView)itemView.findViewById(R.id.score_cry);
            this.imageViewScoreSmile = (ImageView)itemView.findViewById(R.id.imageView_score_smile);
            this.imageViewScoreCry = (ImageView)itemView.findViewById(R.id.imageView_score_cry);
            this.waterfullViewPhoto = (WaterfullView)itemView.findViewById(R.id.waterfullView_photo);
            this.buttonBookmark = (AnimationSwitch)itemView.findViewById(R.id.button_bookmark);
            this.textViewBookmarkCount = (TextView)itemView.findViewById(R.id.textView_bookmark_count);
            this.layoutBookmark = (LinearLayout)itemView.findViewById(R.id.button_wrap);
            this.buttonTakePhoto = (LinearLayout)itemView.findViewById(R.id.button_take_photo);
            this.checkBox = (CheckBox)itemView.findViewById(R.id.checkBox);
            this.layoutDistrict = (RelativeLayout)itemView.findViewById(R.id.layout_district);
            this.textViewDistrictName = (TextView)itemView.findViewById(R.id.textView_district);
            this.textViewDistrictDate = (TextView)itemView.findViewById(R.id.textView_district_time);
            this.textViewDistrictPhoto = (TextView)itemView.findViewById(R.id.textView_district_photo);
            this.layoutScoreInfo = (RelativeLayout)itemView.findViewById(R.id.scoreLayout);
            this.imageViewPhotoCount = (ImageView)itemView.findViewById(R.id.imageView_photo_count);
            this.imageViewDistrictIcon = (ImageView)itemView.findViewById(R.id.layout_district_icon);
            this.foodiesTextViewBelow = (TextView)itemView.findViewById(R.id.foodiesTextViewBelow);
            this.imageViewOffer = (ImageView)itemView.findViewById(R.id.imageView_offer);
            this.textViewOffer = (TextView)itemView.findViewById(R.id.textView_Offer);
            this.layoutOffer = (LinearLayout)itemView.findViewById(R.id.offerlayout);
            this.lineViewOffer = itemView.findViewById(R.id.offerline);
            //chart
            this.layoutChartRank = (LinearLayout)itemView.findViewById(R.id.chartlayout);
            this.textviewChartRank = (TextView)itemView.findViewById(R.id.textView_chart_rank);
            this.photoAdapter = new MultiTypeListAdapter();
            // An orientation of 0 is LinearLayoutManager's horizontal value. The divider
            // decoration is built for the same orientation and skips the divider before the first
            // photo.
            DividerItemDecoration itemDecoration = new DividerItemDecoration(itemView.getContext(), 0);
            itemDecoration.setEnableFirstDivder(false);
            this.waterfullViewPhoto.setLayoutManager(new LinearLayoutManager(itemView.getContext(), 0, false));
            this.waterfullViewPhoto.addItemDecoration(itemDecoration);
            this.waterfullViewPhoto.setAdapter(this.photoAdapter);
            // The foodies adapter is owned by the holder, unlike the photo adapter, so each bind
            // must clear and refill it for its current item.
            this.foodiesAdapter = new MultiTypeListAdapter();
            this.foodiesHorView = (WaterfullView) itemView.findViewById(R.id.foodiesHorView);
            this.foodiesHorView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), 0, false));
            this.foodiesHorView.setAdapter(this.foodiesAdapter);
        }
    }
}
