/*
 * Inflates a photo layout holding an image, a rating bar and a price label, and fills them from a
 * PhotoModel. Both setPhoto overloads resolve an image URL through PhotoUrlResolver, tag the image
 * view with the model, and then show or hide the rating and price according to the model's values
 * and the showRating and showPrice flags. Those flags are read only inside setPhoto, so changing
 * them affects the next setPhoto call, not what is already shown.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.lib.network.models.PhotoModel;

import unnamed.CityManager;
import unnamed.PhotoUrlResolver;

public class PhotoLayout extends RelativeLayout {
    private OpenSnapImageView photoImageview;

    TextView priceLabel;

    SnapRatingBar ratingBar;

    private boolean showPrice;

    private boolean showRating;

    private float priceDefaultTextSize;


    /**
     * Selects which resolved URL variant the two-argument setPhoto loads.
     */
    public enum ImageQuality
    {
        Full,
        Standard,
        Thumbnail,
        Icon
    }

    public PhotoLayout(Context context) {
        super(context);
        initComponent(context);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public PhotoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent(context);
    }

    /**
     * Rating display starts on and price display off. Inflating with a null root drops the XML
     * root's layout parameters, so addView gives the child this RelativeLayout's default
     * parameters.
     */
    private void initComponent(Context context) {
        showRating = true;
        showPrice = false;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.photo_view, null, false);
        photoImageview = (OpenSnapImageView) view.findViewById(R.id.feeds_ImageView);
        ratingBar = (SnapRatingBar) view.findViewById(R.id.photo_ratingBar);
        priceLabel = (TextView) view.findViewById(R.id.feedsPriceLabel);
        // getTextSize returns pixels, which is why the later reset uses COMPLEX_UNIT_PX to restore
        // exactly this size.
        priceDefaultTextSize = priceLabel.getTextSize();
        addView(view);
    }

    /**
     * Always loads the thumbnail URL. A null model leaves every child as it was.
     */
    public void setPhoto(PhotoModel photoModel) {

        if (photoModel != null) {
            String imageUrl = PhotoUrlResolver.getInstance(getContext()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).thumbnail;
            photoImageview.setImageUrl(imageUrl);
            // The model travels with the image view as its tag, so code holding only the view can
            // get it back with getTag.
            photoImageview.setTag(photoModel);

            // A rating of zero or less hides the bar even when showRating is true; the same holds
            // for the price below.
            if (photoModel.Rating > 0 && isShowRating()) {
                ratingBar.setRating(photoModel.Rating);
                ratingBar.setVisibility(VISIBLE);
            } else {
                ratingBar.setVisibility(GONE);
            }

            if (photoModel.Price > 0 && isShowPrice()) {
                String priceString = CityManager.getInstance(PhotoLayout.this.getContext()).formatPrice(photoModel.countryId, photoModel.Price);

                // Formatted prices of seven or more characters drop to 16sp; shorter ones go back
                // to the size captured at inflation, so a reused layout does not keep the smaller
                // size from an earlier long price.
                if (priceString.length() >= 7) {
                    priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceDefaultTextSize);
                }

                priceLabel.setText(priceString);
                priceLabel.setVisibility(VISIBLE);
            } else {
                priceLabel.setVisibility(GONE);
            }
        }
    }

    /**
     * Works like the single-argument form except for the URL variant; a null imageQuality matches
     * none of the cases and falls back to the thumbnail.
     */
    public void setPhoto(PhotoModel photoModel, ImageQuality imageQuality) {

        if (photoModel != null) {
            String imageUrl = imageQuality == ImageQuality.Full ?
                    PhotoUrlResolver.getInstance(getContext()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).full :
                    (imageQuality == ImageQuality.Standard ?
                            PhotoUrlResolver.getInstance(getContext()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).standard :
                            (imageQuality == ImageQuality.Thumbnail ?
                                    PhotoUrlResolver.getInstance(getContext()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).thumbnail :
                                    (imageQuality == ImageQuality.Icon ?
                                            PhotoUrlResolver.getInstance(getContext()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).icon :
                                            PhotoUrlResolver.getInstance(getContext()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).thumbnail)));

            photoImageview.setImageUrl(imageUrl);
            photoImageview.setTag(photoModel);

            if (photoModel.Rating > 0 && isShowRating()) {
                ratingBar.setRating(photoModel.Rating);
                ratingBar.setVisibility(VISIBLE);
            } else {
                ratingBar.setVisibility(GONE);
            }

            if (photoModel.Price > 0 && isShowPrice()) {
                String priceString = CityManager.getInstance(PhotoLayout.this.getContext()).formatPrice(photoModel.countryId, photoModel.Price);

                if (priceString.length() >= 7) {
                    priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else {
                    priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceDefaultTextSize);
                }

                priceLabel.setText(priceString);
                priceLabel.setVisibility(VISIBLE);
            } else {
                priceLabel.setVisibility(GONE);
            }
        }
    }

    public SnapRatingBar getRatingBar() {
        return ratingBar;
    }

    public OpenSnapImageView getImageview() {
        return photoImageview;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public boolean isShowRating() {
        return showRating;
    }

    public void setShowRating(boolean showRating) {
        this.showRating = showRating;
    }
}
