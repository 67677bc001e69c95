/*
 * An Android screen that shows one offer's details. It sets up the toolbar with a custom
 * single-line title label and gets the offer one of two ways. It either builds a minimal offer
 * model from deep-link city and offer ids, or it reads a full parcelled model plus source flags
 * and logs an analytics event for that source. Either way it hands the model to an
 * OfferDetailFragment placed in the container view.
 */
package com.norvitix.snap.activity.offer.item;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.StringUtils;

public class OfferDetailActivity extends OpenSnapSuperActivity {
    /**
     * Cached by getToolBar on first use; onCreate does not assign it.
     */
    private Toolbar mToolbar;
    /**
     * Assigned only when a support action bar exists.
     */
    public TextView actionBarTitleLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_coupon_item_deal_sr2);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_back);
            View mCustomView = LayoutInflater.from(this).inflate(R.layout.content_actionbar, null);
            this.actionBarTitleLabel = (TextView) mCustomView.findViewById(R.id.actionBarTitleLabel);
            // Of home, title and custom only the custom view is turned on, so the standard home
            // and title are hidden in favour of the inflated label.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(mCustomView);
            // The label starts fully transparent, so any title set below stays invisible until its
            // alpha is raised elsewhere.
            this.actionBarTitleLabel.setAlpha(0.0f);
            this.actionBarTitleLabel.setSingleLine(true);
            this.actionBarTitleLabel.setEllipsize(TextUtils.TruncateAt.END);
        }
        Intent intent = getIntent();
        // A nonzero city id selects the deep-link path; when the extra is absent the default 0
        // falls through to the parcelled model.
        int deepLinkCityId = intent.getIntExtra("deepLinkCityId", 0);
        if (deepLinkCityId != 0) {
            int deepLinkOfferId = intent.getIntExtra("deepLinkOfferId", 0);
            OfferSnapModel offerModel = new OfferSnapModel();
            offerModel.couponId = deepLinkOfferId;
            offerModel.cityId = deepLinkCityId;
            // The region is looked up from the city id, since the deep link carries only the city
            // and offer ids.
            offerModel.orRegionId = CityManager.getInstance(this).getRegionIdOfCity(deepLinkCityId);
            // Both source flags are false because a deep link comes from neither search results
            // nor bookmarks.
            OfferDetailFragment mClickCouponItemDealSR2Fragment = OfferDetailFragment.newInstance(offerModel, false, false);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mClickCouponItemDealSR2Fragment, "ClickCouponItemDealSR2Fragment").commit();
        } else {
            Bundle extraBundle = getIntent().getExtras();
            OfferSnapModel offerModel2 = (OfferSnapModel) extraBundle.getParcelable("offerModel");
            boolean isFromSearchList = extraBundle.getBoolean("is_from_sr2");
            boolean isFromBookmark = extraBundle.getBoolean("isFromBookmark");
            // Bookmark is tested first, so if both flags are true the event is labelled as a
            // bookmark visit.
            if (isFromBookmark) {
                AnalyticsTracker.getInstance().trackEvent(this, "Offer.detail.page", "Coupon.details." + offerModel2.couponId, "sr: Bkm");
            } else if (isFromSearchList) {
                AnalyticsTracker.getInstance().trackEvent(this, "Offer.detail.page", "Coupon.details." + offerModel2.couponId, "sr: SR2");
            } else {
                AnalyticsTracker.getInstance().trackEvent(this, "Offer.detail.page", "Coupon.details." + offerModel2.couponId, "sr: Home");
            }
            // The title is set only when non-empty, leaving the label blank otherwise.
            if (!StringUtils.isEmpty(offerModel2.title)) {
                this.actionBarTitleLabel.setText(offerModel2.title);
            }
            OfferDetailFragment offerDetailFragment = OfferDetailFragment.newInstance(offerModel2, isFromSearchList, isFromBookmark);
            // On recreation the fragment manager restores the earlier fragment, so the newly built
            // instance is committed only on a first launch.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, offerDetailFragment, "ClickCouponItemDealSR2Fragment").commit();
            }
        }
    }

    /**
     * Finds the toolbar on the first call and returns the cached reference afterwards.
     */
    public Toolbar getToolBar() {
        if (this.mToolbar == null) {
            this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        return this.mToolbar;
    }
}
