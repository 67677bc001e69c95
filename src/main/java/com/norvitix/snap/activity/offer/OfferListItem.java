/*
 * Wraps one offer as a list row. The constructor keeps the offer and its first POI and builds
 * three listeners once, and onPopulateViewHolder attaches them to whichever view holder it is
 * given. A row click is passed on only outside edit mode. The bookmark switch sends guests to
 * login, otherwise flips offer.isBookmarked and saves the offer through OfferBookmarkManager. In
 * edit mode the checkbox stores isChecked and reports the row to the check listener.
 * setUserLocation only computes distanceString, which appears at the next populate, so it has to
 * be called before binding to be shown.
 */
package com.norvitix.snap.activity.offer;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.PicassoResizeTransformation;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;
import com.norvitix.snap.locations.SnapLocation;

import java.text.DecimalFormat;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.LoginLauncher;
import unnamed.OfferBookmarkManager;
import unnamed.OpenSnapAuth;
import unnamed.StringUtils;

public class OfferListItem extends BaseListItem<OfferListItem.ViewHolder> {
    private ListItemClickListener<OfferListItem> mItemCheckListener;
    private ListItemClickListener<OfferListItem> mItemClickListener;
    public OfferSnapModel offer;
    private SnapLocation userLocation;
    private String distanceString;
    private View.OnClickListener mItemViewClick;
    private AnimationSwitch.OnCheckedChangeListener mBookmarkChangedListener;
    private Context mContext;
    /**
     * The holder passed to the latest onPopulateViewHolder call.
     */
    public OfferListItem.ViewHolder currentViewHolder;
    /**
     * When true, row clicks and bookmark changes are ignored and the checkbox is shown; a change
     * takes effect at the next populate.
     */
    public boolean isEditMode = false;
    private PoiModel mPoi;

    /**
     * Edit-mode selection, kept on the item so it is restored each time the row is rebound.
     */
    public boolean isChecked = false;
    private CompoundButton.OnCheckedChangeListener mCheckListener;
    private boolean mShowBookmarkButton;

    /**
     * Creates a row with no check listener and with the bookmark button visible.
     */
    public OfferListItem(Context context, OfferSnapModel offer, ListItemClickListener<OfferListItem> clickListener) {
        this(context, offer, clickListener, null, true);
    }

    public OfferListItem(Context context, OfferSnapModel offer, ListItemClickListener<OfferListItem> clickListener, ListItemClickListener<OfferListItem> checkListener, boolean showBookmarkButton) {

        mItemCheckListener = checkListener;
        mShowBookmarkButton = showBookmarkButton;
        this.offer = offer;
        mContext = context;
        mItemClickListener = clickListener;

        // Only the first POI is used, both for the POI label and for the distance; with an empty
        // list mPoi stays null.
        if (this.offer != null && this.offer.pois.size() > 0) {
            mPoi = this.offer.pois.get(0);

        }

        mItemViewClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null && !isEditMode) {
                    mItemClickListener.onClickListener(OfferListItem.this);
                }
            }
        };

        mBookmarkChangedListener = new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public boolean doAllowChecked(AnimationSwitch buttonView, boolean isChecked) {
                if (OpenSnapAuth.isGuest()) {
                    return true;
                }
                return false;
            }

            @Override
            public void onCheckedChanged(AnimationSwitch buttonView, boolean isChecked) {
                if (OpenSnapAuth.isGuest()) {
                    LoginLauncher.launch(mContext);
                    return;
                }
                if (isEditMode)
                    return;

                // The analytics event is sent only when adding a bookmark, which is checked before
                // the flag is flipped.
                if (!offer.isBookmarked) {
                    AnalyticsTracker.getInstance().trackEvent(mContext, "Bookmark.source", "Offer", "sr: OfferList");
                }
                // The flag is flipped on this item's own model, and then the whole offer is handed
                // to the manager.
                offer.isBookmarked = !offer.isBookmarked;
                OfferBookmarkManager.getInstance().bookmarkOffer(mContext, offer);

            }
        };
        mCheckListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OfferListItem.this.isChecked = isChecked;
                mItemCheckListener.onClickListener(OfferListItem.this);
            }
        };
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_offer;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        if (mShowBookmarkButton) {
            viewHolder.buttonBookmark.setVisibility(View.VISIBLE);

        } else {
            viewHolder.buttonBookmark.setVisibility(View.GONE);
        }
        // The manager's copy, looked up by coupon id as a string, takes precedence over this
        // item's flag, so a bookmark change saved elsewhere shows here.
        OfferSnapModel bookmarkOffer = OfferBookmarkManager.getInstance().getOffer("" + offer.couponId);
        if (bookmarkOffer != null)
            viewHolder.buttonBookmark.setSelected(bookmarkOffer.isBookmarked);
        else {
            viewHolder.buttonBookmark.setSelected(offer.isBookmarked);
        }

        viewHolder.textViewTitle.setText(offer.title);
        viewHolder.textViewDesc.setText(offer.subTitle);
        viewHolder.textViewDistance.setText(distanceString);
        if (mPoi != null) {
            String poiName = "";
            if (mPoi.Name != null) {
                poiName = mPoi.Name;
            }
            // Label is the POI name plus a district in parentheses, taken from district or else
            // from the first entry of districts; e.g. name "Cafe" and district "Central" give
            // "Cafe(Central)".
            if (mPoi.district != null && mPoi.district.Name != null) {
                poiName += "(" + mPoi.district.Name + ")";
            } else {
                if (mPoi.districts.size() > 0 && !StringUtils.isEmpty(mPoi.districts.get(0).Name)) {
                    poiName += "(" + mPoi.districts.get(0).Name + ")";
                }
            }

            viewHolder.textViewPoi.setText(poiName);
        }

        // Photo falls back from door photo to promotion logo to a null URL, which leaves only the
        // placeholder.
        if (!StringUtils.isEmpty(offer.doorPhotoUrl)) {
            viewHolder.imageViewOfferPhoto.setImageUrlPlaceholder(offer.doorPhotoUrl, R.drawable.poidefault2, R.drawable.poidefault2);
        } else {
            if (offer.promotion != null && !StringUtils.isEmpty(offer.promotion.logo)) {
                viewHolder.imageViewOfferPhoto.setImageUrlPlaceholder(offer.promotion.logo, R.drawable.poidefault2, R.drawable.poidefault2);
            } else {
                viewHolder.imageViewOfferPhoto.setImageUrlPlaceholder(null, R.drawable.poidefault2, R.drawable.poidefault2);
            }

        }
        // Detached before setChecked so that restoring the stored state does not fire
        // mCheckListener as if the user had tapped; it is attached again at the end.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        if (isEditMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.checkBox.getLayoutParams();
            // The centering rule is added on every edit-mode bind; addRule overwrites the same
            // rule, so repeats do not accumulate.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            viewHolder.checkBox.setLayoutParams(lp);
            viewHolder.checkBox.setChecked(isChecked);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        if (offer.promotion != null && !StringUtils.isEmpty(offer.promotion.logo)) {

            // The logo is resized to 140 dp converted to pixels for this screen.
            PicassoResizeTransformation pt = new PicassoResizeTransformation((int)DisplayUtils.dpToPx(mContext, 140));
            viewHolder.promotionView.setImageUrl(offer.promotion.logo, pt);
            viewHolder.promotionView.setVisibility(View.VISIBLE);
            viewHolder.promotionView.setClickable(false);
            viewHolder.promotionView.setFocusable(false);
            viewHolder.promotionView.setFocusableInTouchMode(false);
            viewHolder.promotionView.setOnClickListener(null);

        } else {
            viewHolder.promotionView.setVisibility(View.GONE);
        }

        // Listeners are attached on every bind because holders are reused for other items and
        // would otherwise keep another row's listeners.
        viewHolder.itemView.setOnClickListener(mItemViewClick);
        viewHolder.buttonBookmark.setOnCheckedChangeListener(mBookmarkChangedListener);
        viewHolder.checkBox.setOnCheckedChangeListener(mCheckListener);
    }

    public void setUserLocation(SnapLocation loc) {
        // Each guard returns early and keeps any previous distanceString: no location, no POIs, an
        // empty POI coordinate, or a user latitude or longitude of exactly 0.
        if (loc == null) {
            return;
        }
        if (offer.pois == null || offer.pois.size() <= 0) {
            return;
        }
        if (StringUtils.isEmpty(offer.pois.get(0).MapLatitude)) {
            return;
        }
        if (StringUtils.isEmpty(offer.pois.get(0).MapLongitude)) {
            return;
        }
        if (loc.getLatitude() == 0 || loc.getLongitude() == 0) {
            return;
        }
        this.userLocation = loc;

        Location poiLocation = new Location("");
        poiLocation.setLongitude(StringUtils.parseDouble(offer.pois.get(0).MapLongitude, 0));
        poiLocation.setLatitude(StringUtils.parseDouble(offer.pois.get(0).MapLatitude, 0));
        // distanceTo gives metres. For example, 1530.4 is over 1000, becomes 1.5304 and is
        // formatted as "1.5Km", while 850 becomes "850m". Exactly 1000 is not over the limit, so
        // it stays in metres.
        float distance = loc.distanceTo(poiLocation);
        String distanceUnit = "m";
        distanceString = String.valueOf(distance);
        if (distance > 1000) {
            distanceUnit = "Km";
            distance = distance/1000;
        }
        // At most one fraction digit is kept, and the default format uses the device locale's
        // separators.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        distanceString = df.format(distance) + distanceUnit;


    }

    /**
     * Looks up the row's child views once per inflated row so that binding does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageViewOfferPhoto;
        TextView textViewTitle;
        TextView textViewDesc;
        TextView textViewDistance;
        TextView textViewPoi;
        AnimationSwitch buttonBookmark;
        CheckBox checkBox;
        OpenSnapImageView promotionView;
        ImageView imageViewLocationIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewOfferPhoto = (OpenSnapImageView) itemView.findViewById(R.id.imageViewOfferPhoto);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewDesc = (TextView) itemView.findViewById(R.id.textViewDesc);
            textViewPoi = (TextView) itemView.findViewById(R.id.textViewPoi);
            textViewDistance = (TextView) itemView.findViewById(R.id.textViewDistance);
            imageViewLocationIcon = (ImageView) itemView.findViewById(R.id.imageViewLocationIcon);
            buttonBookmark = (AnimationSwitch) itemView.findViewById(R.id.buttonBookmark);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            promotionView = (OpenSnapImageView) itemView.findViewById(R.id.promotionImageView);
        }


    }
}
