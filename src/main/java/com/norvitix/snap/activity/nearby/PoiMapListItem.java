/*
 * Binds one point of interest to a row of the nearby map list and handles the row's two actions:
 * toggling the bookmark and opening the place's detail screen. The constructor prepares everything
 * that doesn't depend on a view: both listeners and a distance string from the given location.
 * onPopulateViewHolder then fills the row from the PoiModel, the bookmark manager's state and that
 * string, and attaches the prepared listeners. The poi object is shared: the bookmark listener
 * changes its isBookmarked flag, and later bindings read it back.
 */
package com.norvitix.snap.activity.nearby;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.text.DecimalFormat;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.CityManager;
import unnamed.DisplayUtils;
import unnamed.PoiBookmarkManager;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

public class PoiMapListItem extends BaseListItem<PoiMapListItem.ViewHolder> {

    private final Context context;
    public PoiModel poi;

    /**
     * When true, rows are 80 dp with a single-line address; when false, rows are 100 dp and the
     * address may wrap.
     */
    private boolean isMultiplePoi = false;
    /**
     * 1-based number shown before the name; -1 or 0 hides it.
     */
    private int index;
    private String distanceString;
    private AnimationSwitch.OnCheckedChangeListener bookmarkChangedListener;
    private View.OnClickListener itemClickListener;

    public PoiMapListItem(int index, PoiModel poi, boolean isMultiplePoi, final Context context, Location currentLocation, final ListItemClickListener<PoiMapListItem> bookmarkButtonListener) {

        this.index = index;
        this.poi = poi;
        this.context = context;
        this.isMultiplePoi = isMultiplePoi;
        this.bookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch view, boolean isChecked) {
                // Checked before the flag is set below, so the event is tracked only when going
                // from not bookmarked to bookmarked.
                if (!PoiMapListItem.this.poi.isBookmarked) {
                    AnalyticsTracker.getInstance().trackEvent(PoiMapListItem.this.context, "Bookmark.source", "POI.Bookmark", "sr: " + "Map");
                }

                // The model flag is set from isChecked, and bookmarkPoi gets the new state.
                PoiMapListItem.this.poi.isBookmarked = isChecked;
                PoiBookmarkManager.getInstance().bookmarkPoi(context, PoiMapListItem.this.poi);

                // The fragment's listener is told after the manager call and gets this item, so
                // the host knows which POI changed.
                if (bookmarkButtonListener != null) {
                    bookmarkButtonListener.onClickListener(PoiMapListItem.this);
                }
            }

            @Override
            public boolean doAllowChecked(AnimationSwitch view, boolean isChecked) {
                if (isChecked) {
                    return PoiBookmarkManager.getInstance().isLimitReached();
                } else {
                    return false;
                }
            }
        };

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts empty so the activity still gets a regionId extra if the lookups below
                // fail.
                String regionId = "";
                try {
                    regionId = PoiMapListItem.this.poi.OrRegionId;
                    // Falls back to the district's region when the POI has no OrRegionId of its
                    // own.
                    if (StringUtils.isEmpty(regionId)) {
                        regionId = PoiMapListItem.this.poi.district.RegionId;
                    }
                    // The region must parse as an integer. A non-numeric value or a missing
                    // district throws, and the catch below skips only the analytics event.
                    int cityId = CityManager.getInstance(context).getCityIdOfRegion(Integer.parseInt(regionId));
                    AnalyticsTracker.getInstance().trackEvent(PoiMapListItem.this.context, "SR2.Source", "Map", String.format("POIID: %s; CityID:%s", "" + PoiMapListItem.this.poi.OrPoiId, "" + cityId));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Navigation runs whether or not tracking succeeded. It passes the name, OrPoiId
                // and whatever region was found so far, which may be empty.
                Intent intent = new Intent();
                intent.setClass(context, Sr2Activity.class);

                Bundle b = new Bundle();
                b.putString("name", PoiMapListItem.this.poi.Name);
                b.putInt("poiId", PoiMapListItem.this.poi.OrPoiId);
                b.putString("regionId", regionId);
                intent.putExtras(b);
                PoiMapListItem.this.context.startActivity(intent);
            }
        };


        // Distance is computed only when the POI has both coordinates and the current location has
        // non-zero latitude and longitude. A location at 0.0, as when newInstance got none, leaves
        // distanceString unset.
        if (!StringUtils.isEmpty(poi.MapLatitude) && !StringUtils.isEmpty(poi.MapLongitude) && currentLocation.getLatitude() != 0 && currentLocation.getLongitude() != 0) {
            Location poiLocation = new Location("");
            poiLocation.setLongitude(StringUtils.parseDouble(poi.MapLongitude, 0));
            poiLocation.setLatitude(StringUtils.parseDouble(poi.MapLatitude, 0));
            // distanceTo gives metres along the earth's surface.
            float distance = currentLocation.distanceTo(poiLocation);
            String unit = "m";

            distanceString = String.valueOf(distance);
            // Values above 1000 m switch to kilometres, shown with at most one fraction digit:
            // 1234.5 m becomes 1.2Km and 850.44 m becomes 850.4m. Exactly 1000 stays in metres.
            if (distance > 1000) {
                distance /= 1000;
                unit = "Km";
            }

            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(1);

            distanceString = df.format(distance) + unit;
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.nearby_map_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        // Indexes not above 0, such as the -1 used for a single POI, hide the number.
        if (index > 0) {
            holder.textViewNumber.setText("" + index + ". ");
            holder.textViewNumber.setVisibility(View.VISIBLE);
        } else {
            holder.textViewNumber.setVisibility(View.GONE);
        }

        holder.textViewPoiName.setText(poi.Name);

        // The address falls back to the first entry of districts and then to district; if none of
        // them is present, the text is not set here.
        if (!StringUtils.isEmpty(poi.Address)) {
            holder.textViewPoiAddress.setText(poi.Address);
        } else if (poi.districts != null && poi.districts.size() > 0) {
            holder.textViewPoiAddress.setText(poi.districts.get(0).Name);
        } else if (poi.district != null) {
            holder.textViewPoiAddress.setText(poi.district.Name);
        }

        holder.textViewSmile.setText("" + poi.scoreSmile);
        holder.textViewCry.setText("" + poi.scoreCry);

        if (!StringUtils.isEmpty(poi.offerDisplayName)) {
            holder.textViewOffer.setText(poi.offerDisplayName);
            holder.textViewOffer.setVisibility(View.VISIBLE);
            holder.imageViewOffer.setVisibility(View.VISIBLE);
        } else {
            holder.textViewOffer.setVisibility(View.GONE);
            holder.imageViewOffer.setVisibility(View.GONE);
        }

        // Bookmark state is looked up by SnapPoiId first, then by OrPoiId. A null answer moves on
        // to the next source, and the model's own flag is the last fallback.
        Boolean snapBookmark = PoiBookmarkManager.getInstance().isBookmarked(poi.SnapPoiId);
        Boolean orBookmark = PoiBookmarkManager.getInstance().isBookmarked(poi.OrPoiId);
        if (snapBookmark != null) {
            holder.buttonBookmark.setSelected(snapBookmark);
        } else if (orBookmark != null) {
            holder.buttonBookmark.setSelected(orBookmark);
        } else {
            holder.buttonBookmark.setSelected(poi.isBookmarked);
        }
        // Attached on every bind because a switch view can be reused for a different item.
        holder.buttonBookmark.setOnCheckedChangeListener(bookmarkChangedListener);

        // A count of zero or less hides the bookmark count view.
        if (poi.bookmarkCount > 0) {
            holder.textViewBookmarkCount.setText(String.valueOf(DisplayUtils.formatCount(poi.bookmarkCount, false)));
            holder.textViewBookmarkCount.setVisibility(View.VISIBLE);
        } else {
            holder.textViewBookmarkCount.setVisibility(View.GONE);
        }

        // distanceString is only set by the constructor when both coordinate pairs were usable.
        if (!StringUtils.isEmpty(distanceString)) {
            holder.textViewDistance.setText(distanceString);
            holder.textViewDistance.setVisibility(View.VISIBLE);
        } else {
            holder.textViewDistance.setVisibility(View.GONE);
        }

        // A rank of -1 means no rank and hides the whole rank layout.
        if (poi.chartRank != -1) {
            holder.textViewChartRank.setText("" + poi.chartRank);
            holder.layoutChartRank.setVisibility(View.VISIBLE);
        } else {
            holder.layoutChartRank.setVisibility(View.GONE);
        }

        holder.textViewPoiAddress.setSingleLine(isMultiplePoi);

        holder.itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Non-static, so on creation it reads the owning item's isMultiplePoi to set the row height on
     * the view's existing layout params.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewNumber;
        TextView textViewPoiName;
        TextView textViewPoiAddress;
        TextView textViewSmile;
        TextView textViewCry;
        TextView textViewDistance;
        TextView textViewBookmarkCount;
        TextView textViewOffer;
        TextView textViewChartRank;
        AnimationSwitch buttonBookmark;
        ImageView imageViewOffer;
        LinearLayout layoutChartRank;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewPoiName = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_name_textview);
            textViewPoiAddress = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_address_textview);
            textViewSmile = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_score_smile);
            textViewCry = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_score_cry);
            buttonBookmark = (AnimationSwitch) itemView.findViewById(R.id.nearby_map_list_poi_bookmark_imagebutton);
            textViewDistance = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_distance_textview);
            textViewNumber = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_indicator_textview);
            textViewBookmarkCount = (TextView) itemView.findViewById(R.id.map_list_bookmark_count_textview);
            textViewOffer = (TextView) itemView.findViewById(R.id.map_list_offers_textview);
            imageViewOffer = (ImageView) itemView.findViewById(R.id.map_list_offers_imageview);
            layoutChartRank = (LinearLayout) itemView.findViewById(R.id.nearby_map_list_poi_chart_layout);
            textViewChartRank = (TextView) itemView.findViewById(R.id.nearby_map_list_poi_chart_textview);

            if (isMultiplePoi) {
                itemView.getLayoutParams().height = ViewAnimations.dpToPx(itemView.getResources(), 80);
            } else {
                itemView.getLayoutParams().height = ViewAnimations.dpToPx(itemView.getResources(), 100);
            }
        }
    }
}
