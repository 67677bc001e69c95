/*
 * Shows the detail screen for one offer (coupon) inside OfferDetailActivity and keeps that
 * activity's toolbar in step with it. newInstance packs the starting model and two source flags
 * into arguments, and onCreate unpacks them. onViewCreated binds the views, makes the toolbar
 * background fully transparent and calls doDownload. On success, doDownload turns on the options
 * menu and calls initData to fill the views. On failure it shows a retry button. While the page
 * scrolls, updateActionBar fades the toolbar in. Taps on the POI row, branch rows or "view all"
 * lead to Sr2Activity for a single POI or ChainPoiActivity for a list. The bookmark button flips
 * the model's flag and hands the model to OfferBookmarkManager.
 */
package com.norvitix.snap.activity.offer.item;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.search.result.ChainPoiActivity;
import com.norvitix.snap.activity.search.result.ChainPoiFragment;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.OpenSnapScrollView;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.OpenSnapAuth;
import unnamed.CityManager;
import unnamed.LoginLauncher;
import unnamed.LanguageManager;
import unnamed.OfferBookmarkManager;
import unnamed.ShareIntentFactory;
import unnamed.ApiCallback;
import unnamed.StringUtils;
import unnamed.SnapApiClient;
import unnamed.AnalyticsTracker;

public class OfferDetailFragment extends OpenSnapSuperFragment implements View.OnClickListener {
    public static final String TAG = "ClickCouponItemDealSR2Fragment";

    private OpenSnapImageView click_coupon_imageview;
    private TextView click_coupon_TilteLabel;
    private TextView click_coupon_DateLabel;
    private TextView click_coupon_PoiNameLabel;
    private TextView click_coupon_DistrictLabel;
    private LinearLayout click_coupon_DistrictView;
    private TextView click_coupon_decLabel;
    private View click_coupon_decLine;
    private WebView web_view_coupon;
    private LinearLayout offer_branchList;
    private RelativeLayout layoutBranchHeader;
    private TextView viewallLabel;
    private LinearLayout mLinear;
    private TextView termsconditionsHeaderLabel;
    private OpenSnapImageView promotionView;

    private TextView mTextViewPoiButton;
    private ImageView mImageViewSr2Icon;
    /**
     * Starts as the model passed to newInstance, which must carry couponId, orRegionId and cityId
     * because doDownload reads them before any response arrives. initData then replaces it with
     * the downloaded model.
     */
    private OfferSnapModel mOfferModel;

    private ViewGroup loadingView;
    private ProgressBar loadingProgressbar;
    private Button retryBtn;

    private OpenSnapScrollView scrollView;
    private RelativeLayout layoutBookmarkButton;
    private View viewBookmarkIcon;
    private TextView textViewBookmark;

    private int mCurrentHeaderHeight = 0;
    /**
     * The toolbar's background drawable. Its alpha runs from 0 to 255 as the page scrolls,
     * starting at 0 so the header image shows through.
     */
    private Drawable mActionBarBackgroundDrawable;
    private int actionBarHeight;

    private boolean mIsFromSr2;//是否从SR2页面跳进来
    private boolean mIsFromBookmark;

    /**
     * Stays false until a download succeeds, so onCreateOptionsMenu shows no share item for an
     * offer that has not loaded yet.
     */
    private boolean showMenu;

    public OfferDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The argument keys written here must match the ones onCreate reads. The bookmark flag is read
     * with a default of false, so callers that omit it count as not coming from bookmarks.
     */
    public static OfferDetailFragment newInstance(OfferSnapModel model, boolean isFromSr2, boolean isFromBookmark) {
        OfferDetailFragment fragment = new OfferDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("offer_model", model);
        args.putBoolean("is_from_sr2", isFromSr2);
        args.putBoolean("isFromBookmark",isFromBookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOfferModel = (OfferSnapModel) getArguments().getParcelable("offer_model");
            mIsFromSr2 = getArguments().getBoolean("is_from_sr2");
            mIsFromBookmark = getArguments().getBoolean("isFromBookmark", false);
        }
        showMenu = false;
        // Without this the framework never calls onCreateOptionsMenu for the fragment. The menu
        // stays empty while showMenu is false.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_click_coupon_item_deal_sr2_fragment, container, false);
    }

    /**
     * Public hook that resets the action bar title. The cast requires the host activity to extend
     * OpenSnapSuperActivity.
     */
    public void onFragmentResume() {
        ActionBar actionBar = ((OpenSnapSuperActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_offer));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_container).setBackgroundColor(getResources().getColor(R.color.PlaceholderColor));
        // The cast assumes the host is OfferDetailActivity, because the toolbar comes from its
        // getToolBar.
        Toolbar toolbar = ((OfferDetailActivity) getActivity()).getToolBar();
        mActionBarBackgroundDrawable = toolbar.getBackground();
        // On newer releases mutate() gives this drawable its own state, so changing its alpha does
        // not also fade other drawables that share the same resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(0);
        } else {
            mActionBarBackgroundDrawable.setAlpha(0);
        }
        actionBarHeight = toolbar.getHeight();
        click_coupon_imageview = (OpenSnapImageView) view.findViewById(R.id.cc_item_deal_sr2_ImageView);
        click_coupon_TilteLabel = (TextView) view.findViewById(R.id.cc_item_deal_sr2_TitleLabel);
        click_coupon_DateLabel = (TextView) view.findViewById(R.id.cc_item_deal_sr2_DateLabel);
        click_coupon_PoiNameLabel = (TextView) view.findViewById(R.id.cc_item_deal_sr2_PoiNameLabel);
        click_coupon_DistrictLabel = (TextView) view.findViewById(R.id.cc_item_deal_sr2_DistrictLabel);
        click_coupon_DistrictView = (LinearLayout) view.findViewById(R.id.cc_item_deal_sr2_DistrictView);
        click_coupon_decLabel = (TextView) view.findViewById(R.id.deal_decLabel);
        click_coupon_decLine = view.findViewById(R.id.deal_decline);
        web_view_coupon = (WebView) view.findViewById(R.id.sr2_deal_web_view_coupon);
        offer_branchList = (LinearLayout) view.findViewById(R.id.offer_branch_list);
        layoutBranchHeader = (RelativeLayout) view.findViewById(R.id.offer_branch_header);
        viewallLabel = (TextView) view.findViewById(R.id.offer_branch_viewallLabel);
        mLinear = (LinearLayout) view.findViewById(R.id.cc_item_deal_sr2_Fragment_Linear);
        promotionView = (OpenSnapImageView) view.findViewById(R.id.cc_item_deal_sr2_promotion_logo);
        mTextViewPoiButton = (TextView) view.findViewById(R.id.sr2_poi_button_text);
        mImageViewSr2Icon = (ImageView) view.findViewById(R.id.sr2_poi_button_icon_img);
        termsconditionsHeaderLabel = (TextView) view.findViewById(R.id.deal_termsconditionsHeaderLabel);

        loadingView = (ViewGroup) view.findViewById(R.id.load_result_failed_ViewGroup);
        retryBtn = (Button) view.findViewById(R.id.transparent_loading_retryButton);
        loadingProgressbar = (ProgressBar) view.findViewById(R.id.transparent_loadingProgressbar);


        // Tapping the POI row goes through openSr2, which picks between the SR2 page, going back
        // and the branch list.
        mLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSr2();
            }
        });
        // Retry reruns the whole request, which puts the spinner back and hides this button until
        // the next failure.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDownload();
            }
        });

        layoutBookmarkButton = (RelativeLayout) view.findViewById(R.id.rect_bookmark_button);
        viewBookmarkIcon = view.findViewById(R.id.view_icon_bookmark);
        textViewBookmark = (TextView) view.findViewById(R.id.text_view_bookmark_button);
        scrollView = (OpenSnapScrollView) view.findViewById(R.id.scrollView);

        if (getActivity() instanceof OfferDetailActivity) {
            ActionBar actionBar = ((OfferDetailActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.back);
            }
        }
        // The request starts only after every view is bound, because both callbacks write into
        // these fields.
        doDownload();
    }

    /**
     * Logs the tap, then chooses one of three outcomes. If the user came from SR2 and there is
     * exactly one POI, it goes back. With exactly one POI it opens that POI's SR2 page. Otherwise
     * (null, empty or several POIs) it opens the chain list, so three POIs lead to gotoPoiList.
     */
    private void openSr2() {
        AnalyticsTracker.getInstance().trackEvent(getActivity(), "Offer.detail.page", "SR2", "CpnID:" + mOfferModel.couponId);
        final int cityId = CityManager.getInstance(getActivity()).getCityIdOfRegion(mOfferModel.orRegionId);
        // The source event is logged only when there is at least one POI, since its label uses the
        // first POI's id. The "sr" tag is Bkm or Home depending on mIsFromBookmark.
        if(mOfferModel.pois != null && mOfferModel.pois.size() >0) {
            if(mIsFromBookmark) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Source", "Offers", String.format("POIID: %s; CityID:%s; CpnID: %s; sr: Bkm", mOfferModel.pois.get(0).SnapPoiId + "", cityId + "", mOfferModel.couponId + ""));
            }else {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Source", "Offers", String.format("POIID: %s; CityID:%s; CpnID: %s; sr: Home", mOfferModel.pois.get(0).SnapPoiId + "", cityId + "", mOfferModel.couponId + ""));
            }
        }
        // Here the SR2 page for this single POI is the screen that opened this one, so pressing
        // back returns to it rather than starting another Sr2Activity on top.
        if (mIsFromSr2 && mOfferModel.pois != null && mOfferModel.pois.size() == 1) {
            getActivity().onBackPressed();
            return;
        }
        if (mOfferModel.pois != null && mOfferModel.pois.size() == 1) {
            gotoSR2(mOfferModel.pois.get(0));
        } else {
            gotoPoiList(mOfferModel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name carries the coupon id and has an extra ".Bookmark" prefix when the page
        // was opened from bookmarks.
        if (mIsFromBookmark) {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Bookmark.Offer.Detail." + mOfferModel.couponId);
        }else {
            AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Offer.Detail." + mOfferModel.couponId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means that rebuilding the menu after invalidateOptionsMenu does not add
        // the items twice.
        menu.clear();
        if (showMenu) {
            inflater.inflate(R.menu.main, menu);
            // The inflated menu is stored in the activity's mMenu, so updateActionBar can swap the
            // first item's icon. While this is null, icon swapping is skipped.
            if (getActivity() instanceof OfferDetailActivity) {
                ((OfferDetailActivity) getActivity()).mMenu = menu;
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The factory builds the share intent, which is then redirected to OpenSnapShareDialog.
        // Passing 0,0 to overridePendingTransition suppresses the open animation.
        if (id == R.id.action_share) {
            AnalyticsTracker.getInstance().trackEvent(getActivity(), "Offer.detail.page", "Share", "Share: Others");
            Intent intent = ShareIntentFactory.createOfferShareIntent(mOfferModel, getActivity(), null);
            intent.setClass(getActivity(), OpenSnapShareDialog.class);
            intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            return true;
        }
        // Up finishes the activity, but the call still falls through to super and returns its
        // result.
        if (id == android.R.id.home) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        // Only the R.id.filter_mode view gets a response, a short toast. Every other id is
        // ignored.
        switch (v.getId()) {
            case R.id.filter_mode:
                Toast.makeText(getActivity(), getString(R.string.filter), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with OfferDetailFragment.class, which is the same tag doDownload
        // passes to both API calls.
        SnapApiClient.getInstance().cancel(OfferDetailFragment.class);
        super.onDestroyView();
    }

    /**
     * Sends the POI's name, OrPoiId and region to Sr2Activity. regionId goes as a String here but
     * as an int in gotoPoiList, so each receiver must use the matching getter.
     */
    private void gotoSR2(PoiModel model) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Sr2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", model.Name);
        bundle.putInt("poiId", model.OrPoiId);
        bundle.putString("regionId", model.OrRegionId + "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoPoiList(OfferSnapModel model) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChainPoiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("itemId", model.couponId);
        bundle.putInt("regionId", model.orRegionId);
        // The list screen is told the item is a coupon by the enum ordinal, so it must decode the
        // ordinal with the same ChainPoiFragment.Type order.
        bundle.putInt("type", ChainPoiFragment.Type.Coupon.ordinal());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fills every view from the downloaded model and wires the listeners that depend on it. It
     * runs from onSuccess, after the views have been bound.
     */
    public void initData(OfferSnapModel model) {
        mOfferModel = model;
        populateBookmarkButton(mOfferModel);
        // The header image loads from doorPhotoUrl with a placeholder while loading and on error.
        // With no URL it shows the placeholder only.
        if (!StringUtils.isEmpty(this.mOfferModel.doorPhotoUrl)) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point pt = new Point();
            display.getSize(pt);
            int screenWidth = pt.x;
            click_coupon_imageview.setImageUrlPlaceholder(this.mOfferModel.doorPhotoUrl, R.drawable.placeholder, R.drawable.placeholder);
        } else {
            click_coupon_imageview.setImageResource(R.drawable.placeholder);
        }

        click_coupon_TilteLabel.setText(mOfferModel.title);
        // The subtitle goes into the activity's own title label, which updateActionBar fades in as
        // the page scrolls.
        if (!StringUtils.isEmpty(mOfferModel.subTitle) && getActivity() instanceof OfferDetailActivity) {
            ((OfferDetailActivity) getActivity()).actionBarTitleLabel.setText(mOfferModel.subTitle);
        }

        click_coupon_PoiNameLabel.setText(mOfferModel.multiplePoiDisplayName);
        click_coupon_PoiNameLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSr2();
            }
        });

        // The district row is shown only when a district name exists. Otherwise it is removed from
        // layout.
        if (!StringUtils.isEmpty(mOfferModel.multiplePoiDistrictName)) {
            click_coupon_DistrictLabel.setText(mOfferModel.multiplePoiDistrictName);
            click_coupon_DistrictView.setVisibility(View.VISIBLE);
        } else {
            click_coupon_DistrictView.setVisibility(View.GONE);
        }
        // regionName becomes " (City)" when the region maps to a known city, with the city name in
        // the current UI language, and stays empty otherwise.
        String regionName = "";
        if (CityManager.getInstance(getActivity()).findCityByRegionId(mOfferModel.orRegionId) != null) {
            regionName = " (" + CityManager.getInstance(getActivity()).findCityByRegionId(mOfferModel.orRegionId).getCityName(LanguageManager.getInstance(getActivity()).getUiLocale()) + ")";
        }
        if (mOfferModel.startTime != null && mOfferModel.endTime != null) {
            // The yyyy-MM-dd pattern with Locale.US keeps Western digits whatever the device
            // language. Both dates are joined by a full-width dash and followed by regionName. The
            // label is left untouched if either date is null.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String startTime = simpleDateFormat.format(mOfferModel.startTime);
            String endTime = simpleDateFormat.format(mOfferModel.endTime);
            click_coupon_DateLabel.setText(startTime + "－" + endTime + regionName);
        }

        // The description and its divider line are shown or hidden together.
        if (!StringUtils.isEmpty(mOfferModel.desc)) {
            click_coupon_decLabel.setText(mOfferModel.desc);
            click_coupon_decLabel.setVisibility(View.VISIBLE);
            click_coupon_decLine.setVisibility(View.VISIBLE);
        } else {
            click_coupon_decLabel.setVisibility(View.GONE);
            click_coupon_decLine.setVisibility(View.GONE);
        }
        // Branch rows are built only for more than one POI. Each row's tag is its index, so a
        // listener of the same shape finds its POI. With three POIs, the tags are 0 to 2 and
        // tapping the second row opens pois.get(1).
        if (mOfferModel.pois != null) {
            if (mOfferModel.pois.size() > 1) {
                for (int i = 0; i < mOfferModel.pois.size(); i++) {
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.chain_poi_item_list_view, null);
                    TextView textView_name = (TextView) v.findViewById(R.id.list_item_name_textView);
                    TextView textView_address = (TextView) v.findViewById(R.id.list_item_address_textView);
                    // A name "A" with district "B" becomes "A(B)" with no space, unlike the
                    // single-POI button in onSuccess, which adds a space. A POI with no name gets
                    // an empty label.
                    String tmpName = "";
                    if (!StringUtils.isEmpty(mOfferModel.pois.get(i).Name)) {
                        tmpName = mOfferModel.pois.get(i).Name;
                        if (mOfferModel.pois.get(i).district != null && !StringUtils.isEmpty(mOfferModel.pois.get(i).district.Name)) {
                            tmpName += "(" + mOfferModel.pois.get(i).district.Name + ")";
                        }
                    } else {
                        if (!StringUtils.isEmpty(mOfferModel.pois.get(i).Name)) {
                            tmpName = mOfferModel.pois.get(i).Name;
                        }
                    }
                    textView_name.setText(tmpName);
                    textView_address.setText(mOfferModel.pois.get(i).Address);
                    v.setTag(i);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (Integer) view.getTag();
                            gotoSR2(mOfferModel.pois.get(pos));
                        }
                    });
                    offer_branchList.addView(v);
                }
                // With a branch list present, the header and "view all" appear, and "view all"
                // opens the full chain list.
                layoutBranchHeader.setVisibility(View.VISIBLE);
                if (mOfferModel.pois.size() > 1) {
                    viewallLabel.setVisibility(View.VISIBLE);
                    viewallLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotoPoiList(mOfferModel);
                        }
                    });
                } else {
                    viewallLabel.setVisibility(View.GONE);

                }
            } else {
                // Zero or one POI hides the branch header and "view all". A single POI is reached
                // through the POI row instead.
                layoutBranchHeader.setVisibility(View.GONE);
                viewallLabel.setVisibility(View.GONE);
            }
        } else {
            layoutBranchHeader.setVisibility(View.GONE);
            viewallLabel.setVisibility(View.GONE);
        }

        // The terms HTML is rendered with JavaScript off, and relative references resolve against
        // the app's asset folder. Without terms, the WebView and its header are hidden.
        if (!StringUtils.isEmpty(mOfferModel.tncHtml)) {
            web_view_coupon.getSettings().setJavaScriptEnabled(false);
            web_view_coupon.loadDataWithBaseURL("file:///android_asset/", mOfferModel.tncHtml, "text/html", "UTF-8", "");
            web_view_coupon.setVisibility(View.VISIBLE);
            termsconditionsHeaderLabel.setVisibility(View.VISIBLE);
        } else {
            termsconditionsHeaderLabel.setVisibility(View.GONE);
            web_view_coupon.setVisibility(View.GONE);
        }

        // Each scroll event passes the current top offset t to updateActionBar, which works out
        // the toolbar alpha from it.
        scrollView.setOnScrollChangedListener(new OpenSnapScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                mCurrentHeaderHeight += t;
                updateActionBar(t);
            }
        });

        // Guests are sent to login instead of bookmarking. Signed-in users toggle the bookmark.
        layoutBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OpenSnapAuth.isGuest() == false) {
                    bookmarkOffer();
                } else {
                    LoginLauncher.launch(getActivity());
                }
            }
        });

        // The promotion logo is set only when the promotion and its logo URL exist. Otherwise the
        // view keeps whatever the layout gives it.
        if (mOfferModel.promotion != null && !StringUtils.isEmpty(mOfferModel.promotion.logo)) {
            promotionView.setImageUrl(mOfferModel.promotion.logo);
        }

    }

    /**
     * Makes the icon and label match isBookmarked: filled icon with "bookmarked", or outline icon
     * with "bookmark". A null model leaves the button unchanged.
     */
    private void populateBookmarkButton(OfferSnapModel model) {
        if (model != null) {
            if (model.isBookmarked) {
                viewBookmarkIcon.setBackgroundResource(R.drawable.sr2_bookmark);
                textViewBookmark.setText(R.string.bookmarked);
            } else {
                viewBookmarkIcon.setBackgroundResource(R.drawable.sr2_bookmark_outline);
                textViewBookmark.setText(R.string.bookmark);
            }
        }
    }

    /**
     * Logs an event only when adding a bookmark. It flips the flag on the model before updating
     * the button and calling the manager, so the manager receives the new state. For example,
     * false becomes true, one event is logged, and the button shows "bookmarked".
     */
    private void bookmarkOffer() {
        if (mOfferModel != null) {
            if (!mOfferModel.isBookmarked) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Bookmark.source", "Offer", "sr: OfferDetail");
            }
            mOfferModel.isBookmarked = !mOfferModel.isBookmarked;
            populateBookmarkButton(mOfferModel);
            OfferBookmarkManager.getInstance().bookmarkOffer(getActivity(), mOfferModel);
        }

    }

    /**
     * Clamps dy to between 0 and the action-bar height, then maps it to opacity. With a height of
     * 112 px, dy 56 gives alpha 0.5 and iAlpha 127, dy 500 gives 1.0 and 255, and dy -10 gives 0.
     */
    private void updateActionBar(int dy) {
        final int actionBarSize = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int offset = Math.max(dy, 0);
        offset = Math.min(offset, actionBarSize);
        float alpha = (float) offset / actionBarSize;
        int iAlpha = (int) (alpha * 255);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mActionBarBackgroundDrawable.mutate().setAlpha(iAlpha);
        } else {
            mActionBarBackgroundDrawable.setAlpha(iAlpha);
        }

        if (getActivity() instanceof OfferDetailActivity) {
            if (((OfferDetailActivity) getActivity()).actionBarTitleLabel != null) {
                ((OfferDetailActivity) getActivity()).actionBarTitleLabel.setAlpha(alpha);
            }
            if (((OfferDetailActivity) getActivity()).mMenu != null) {
                ActionBar actionBar = ((OfferDetailActivity) getActivity()).getSupportActionBar();
                // Above 0.8 the bar is nearly opaque, so the dark share icon and black back arrow
                // are used. Below that, the white variants stay visible over the image. Item 0 of
                // R.menu.main is taken to be the share action.
                if (alpha > 0.8) {
                    ((OfferDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.menu_share);
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.back_black);
                    }
                } else {
                    ((OfferDetailActivity) getActivity()).mMenu.getItem(0).setIcon(R.drawable.shareicon_white);
                    if (actionBar != null) {
                        actionBar.setHomeAsUpIndicator(R.drawable.back);
                    }
                }
            }
        }
    }

    /**
     * Shows the loading overlay with its spinner and hides retry before asking for the offer. Both
     * endpoints use the class as a tag, so onDestroyView can cancel them.
     */
    private void doDownload() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (loadingProgressbar != null) {
            loadingProgressbar.setVisibility(View.VISIBLE);
        }

        if (retryBtn != null) {
            retryBtn.setVisibility(View.GONE);
        }
        int cityId = mOfferModel.cityId;
        ApiCallback<OfferSnapModel> callback = new ApiCallback<OfferSnapModel>() {
            @Override
            public void onSuccess(int statusCode, int responseCode, byte[] responseBody, OfferSnapModel model) {
                // A null model leaves the loading overlay as it is. Only a real model reveals the
                // content.
                if (model != null) {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (mLinear != null) {
                        mLinear.setVisibility(View.VISIBLE);
                    }
                    // With exactly one POI, the button shows its name plus " (district)" when a
                    // district is present, for example "Shop (Central)". It also shows the SR2
                    // arrow icon.
                    if (model.pois != null && model.pois.size() == 1) {
                        String name = model.pois.get(0).Name;
                        if (model.pois.get(0).district != null) {
                            name += " (" + model.pois.get(0).district.Name + ")";
                        }
                        mTextViewPoiButton.setText(name);
                        mImageViewSr2Icon.setVisibility(View.VISIBLE);
                    }
                    // The menu is rebuilt with the share item before initData runs, so mMenu
                    // exists by the time the first scroll reaches updateActionBar.
                    showMenu = true;
                    getActivity().invalidateOptionsMenu();
                    initData(model);
                }
            }

            @Override
            public void onFailure(int statusCode, int responseCode, Exception error, OfferSnapModel object) {
                // Hides the content and turns the overlay into a retry state: spinner hidden,
                // retry button visible and enabled.
                if (scrollView != null) {
                    scrollView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (retryBtn != null) {
                    retryBtn.setVisibility(View.VISIBLE);
                    retryBtn.setEnabled(true);
                }

                if (loadingProgressbar != null) {
                    loadingProgressbar.setVisibility(View.GONE);
                }
            }
        };

        // Coming from SR2 calls getOfferSr2 with the coupon id as a string and the region.
        // Otherwise getOfferDetail also sends the cityId from the starting model.
        if (mIsFromSr2) {
            SnapApiClient.getInstance().getOfferSr2(getActivity(), String.valueOf(mOfferModel.couponId), mOfferModel.orRegionId, OfferDetailFragment.class, callback);
        } else {
            SnapApiClient.getInstance().getOfferDetail(getActivity(),  mOfferModel.couponId, cityId,  mOfferModel.orRegionId, OfferDetailFragment.class, callback);
        }
    }
}
