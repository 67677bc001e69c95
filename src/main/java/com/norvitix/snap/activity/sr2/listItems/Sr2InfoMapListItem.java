/*
 * Address row that can also show a static map thumbnail, a direction line and a chain link. The
 * constructor stores the fields, loads the fallback drawable, and builds the map image URL once by
 * filling the zoom, latitude and longitude placeholders of a Google Static Maps template. Binding
 * shows or hides each part from the stored values. The direction appears when it is non-empty and
 * the chain link when a chain id is given. The map, its overlay icons and the row click appear
 * only when both coordinates are non-zero.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.StringUtils;

public class Sr2InfoMapListItem extends BaseListItem<Sr2InfoMapListItem.ViewHolder> {

    private int mIconId;
    private String mAddress;
    /**
     * The default -1 is always overwritten by the constructor; only an actual value of 0 hides the
     * map.
     */
    private double mLat = -1;
    private double mLng = -1;
    private int mMapZoom;
    private String mDirection;
    private String mChainId;
    private ListItemClickListener<Sr2InfoMapListItem> mViewListener;
    private ListItemClickListener<Sr2InfoMapListItem> mChainListener;

    /**
     * Built once in the constructor from the coordinates and zoom.
     */
    private String mapUrl;
    /**
     * Passed for both drawable arguments of setImageUrl.
     */
    Drawable errorDrawable;

    public Sr2InfoMapListItem(
            Context context,
            String address,
            double lat,
            double lng,
            int mapZoom,
            String direction,
            String chainId,
            int iconId,
            ListItemClickListener<Sr2InfoMapListItem> viewListener,
            ListItemClickListener<Sr2InfoMapListItem> chainListener) {
        mAddress = address;
        mDirection = direction;
        mChainId = chainId;
        mIconId = iconId;
        mViewListener = viewListener;
        mChainListener = chainListener;
        mMapZoom = mapZoom;
        mLat = lat;
        mLng = lng;
        errorDrawable = context.getResources().getDrawable(R.drawable.img_place_navi_drafting_50);
        mapUrl = "http://maps.googleapis.com/maps/api/staticmap?zoom=[zoom]&size=150x150&maptype=roadmap&markers=color:red%7c[lat],[lng]&sensor=false&scale=2";
        // Each value becomes text by string concatenation. For example, zoom 15, lat 13.75 and lng
        // 100.5 give zoom=15 and a marker ending in 13.75,100.5.
        mapUrl = mapUrl.replace("[zoom]", mMapZoom + "");
        mapUrl = mapUrl.replace("[lat]", mLat + "");
        mapUrl = mapUrl.replace("[lng]", mLng + "");
    }

    @Override
    protected int getViewId() {
        return R.layout.view_sr2_info_map;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View targetView) {
        return new ViewHolder(targetView);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holderItem) {
        holderItem.textViewAddress.setText(mAddress);

        // The direction uses GONE, so an empty direction frees its space in the layout.
        if (!StringUtils.isEmpty(mDirection)) {
            holderItem.textViewDirection.setText(mDirection);
            holderItem.textViewDirection.setVisibility(View.VISIBLE);
        } else {
            holderItem.textViewDirection.setVisibility(View.GONE);
        }

        // The chain handler is either set or cleared on every bind, so a recycled view never keeps
        // another item's handler. A tap passes this item to mChainListener, if there is one.
        if (!StringUtils.isEmpty(mChainId)) {
            holderItem.textViewChain.setVisibility(View.VISIBLE);
            holderItem.textViewChain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mChainListener != null) {
                        mChainListener.onClickListener(Sr2InfoMapListItem.this);
                    }
                }
            });
        } else {
            holderItem.textViewChain.setVisibility(View.GONE);
            holderItem.textViewChain.setOnClickListener(null);
        }

        holderItem.imageViewIcon.setImageResource(mIconId);

        // Either coordinate being exactly 0 counts as no location. For example, lat 0 with lng
        // 100.5 hides the map.
        if (mLat != 0 && mLng != 0) {
            holderItem.imageViewMask.setVisibility(View.VISIBLE);
            holderItem.imageViewGoogleIcon.setVisibility(View.VISIBLE);
            holderItem.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mViewListener != null) {
                        mViewListener.onClickListener(Sr2InfoMapListItem.this);
                    }
                }
            });

            // Loads the prebuilt URL into the thumbnail.
            holderItem.mapView.setImageUrl(mapUrl, errorDrawable, errorDrawable);
            holderItem.mapView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the map's space in the layout, so rows with and without a map keep
            // the same shape. The row click handler is removed as well.
            holderItem.imageViewMask.setVisibility(View.INVISIBLE);
            holderItem.imageViewGoogleIcon.setVisibility(View.INVISIBLE);
            holderItem.mapView.setVisibility(View.INVISIBLE);
            holderItem.itemView.setOnClickListener(null);
        }
    }

    /**
     * Holds the seven views, found once per inflated row.
     */
    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView textViewAddress;
        TextView textViewDirection;
        TextView textViewChain;
        ImageView imageViewIcon;
        ImageView imageViewGoogleIcon;
        ImageView imageViewMask;
        OpenSnapImageView mapView;

        public ViewHolder(View baseView) {
            super(baseView);

            textViewAddress = (TextView) baseView.findViewById(R.id.text_view_address);
            textViewDirection = (TextView) baseView.findViewById(R.id.text_view_direction);
            textViewChain = (TextView) baseView.findViewById(R.id.text_view_chain);
            imageViewIcon = (ImageView) baseView.findViewById(R.id.image_view_icon);
            mapView = (OpenSnapImageView) baseView.findViewById(R.id.map_view);
            imageViewGoogleIcon = (ImageView) baseView.findViewById(R.id.image_view_google_icon);
            imageViewMask = (ImageView) baseView.findViewById(R.id.image_view_mask);
        }
    }
}
