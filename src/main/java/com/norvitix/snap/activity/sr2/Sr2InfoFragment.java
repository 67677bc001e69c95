/*
 * Shows one place's details as a scrolling RecyclerView list inside a host screen, with each
 * detail drawn as its own row item. newInstance stores the place and region ids as arguments, and
 * onCreate reads them back and finds the "Sr2Fragment" fragment, which drives the header image
 * effect. The PoiModel must be given through setPoiModel before the view is created, because
 * onViewCreated builds every row from it once. After the rows are added, a photo search runs, and
 * any photos it returns are inserted as a menu row at the position counted in menuPos. Map and
 * notice board taps go to the host activity through InteractionListener; other taps start
 * activities or open a dialog.
 */
package com.norvitix.snap.activity.sr2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.result.ChainPoiActivity;
import com.norvitix.snap.activity.search.result.ChainPoiFragment;
import com.norvitix.snap.activity.setting.SnapInternalWebViewActivity;
import com.norvitix.snap.activity.sr2.listItems.Sr2EditPoiDetailListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoBookNowListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoCommonListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoMapListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoMenuListitem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoNoticeBoardListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOfferListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOtherListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoOtherTitleListItem;
import com.norvitix.snap.activity.sr2.listItems.Sr2InfoPhoneListItem;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectHost;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.CouponModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;

import java.util.ArrayList;

import android.support.v7.app.AlertDialog;
import unnamed.AnalyticsTracker;
import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapApiClient;
import unnamed.StringUtils;

public class Sr2InfoFragment extends OpenSnapSuperFragment implements HeaderImageEffectClient {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    public static final String ARG_POI_ID = "poiId";
    public static final String ARG_REGION_ID = "regionId";

    /**
     * Host activity, set in onAttach and cleared in onDetach; the map and notice board rows call
     * it when tapped.
     */
    private InteractionListener mListener;

    /**
     * Stays null when no fragment tagged "Sr2Fragment" is found in onCreate, and is then passed as
     * null to the scroll listener factory.
     */
    private HeaderImageEffectHost mHeaderEffectHost;

    private OpenSnapRecyclerViewAdapter mAdapter;
    private OpenSnapLoadMoreListItem mLoadMoreItem;

    private int mPoiId;
    private String mRegionId;
    /**
     * Place shown by the list; it stays null until setPoiModel is called.
     */
    private PoiModel mPoi;

    /**
     * These tap handlers are created in onViewCreated before populateListView, because the row
     * constructors receive them and would otherwise get null.
     */
    private ListItemClickListener<Sr2InfoMapListItem> mLocationItemClickListener;
    private ListItemClickListener<Sr2InfoMapListItem> mChainClickListener;
    private ListItemClickListener<Sr2InfoCommonListItem> mWebsiteClickListener;
    private ListItemClickListener<Sr2EditPoiDetailListItem> mUpdatePoiOnClickListener;

    private LanguageManager mLanguageManager;

    private WaterfullView mRecyclerViewInfo;

    /**
     * First adapter row; it reserves space under the host's header image.
     */
    public HeaderImageEffectItem headerItem;
    /**
     * Number of rows added after the header up to and including the "other" title row;
     * downloadMenu inserts the menu row at this index.
     */
    public int menuPos;
    /**
     * Optional extra scroll listener, read once in onViewCreated; assigning it later has no effect
     * on the listener already installed.
     */
    public RecyclerView.OnScrollListener onScrollListener;

    public Sr2InfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param poiId ID of the selected POI.
     * @param regionId ID of the region of the POI.
     * @return A new instance of fragment Sr2InfoFragment.
     */
    public static Sr2InfoFragment newInstance(final int poiId, final String regionId) {

        Sr2InfoFragment fragment = new Sr2InfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POI_ID, poiId);
        args.putString(ARG_REGION_ID, regionId);
        // onCreate reads these arguments back; the arguments bundle is also kept when the system
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments, mPoiId stays 0 and mRegionId stays null.
        if (getArguments() != null) {

            mPoiId = getArguments().getInt(ARG_POI_ID);
            mRegionId = getArguments().getString(ARG_REGION_ID);
        }

        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());

        // Looks up the fragment that owns the header image by its tag; it must be in the
        // activity's support fragment manager before this fragment is created.
        Sr2Fragment sr2Fragment = (Sr2Fragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("Sr2Fragment");
        if (sr2Fragment != null) {

            mHeaderEffectHost = sr2Fragment;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        mRecyclerViewInfo = (WaterfullView) view.findViewById(R.id.recycler_view_info);

        // The header item is added before any other row, so it is always adapter position 0 and
        // the first child while the list is at its top.
        mAdapter = new OpenSnapRecyclerViewAdapter();

        // Header listitem.
        headerItem = new HeaderImageEffectItem(
                mRecyclerViewInfo,
                this.getResources().getDimensionPixelSize(R.dimen.sr2_header_fake_placeholder_height));

        mAdapter.add(headerItem);
        mAdapter.setLoading(mLoadMoreItem);
        mRecyclerViewInfo.setAdapter(mAdapter);
        // Combines the header image effect with the optional onScrollListener field, so both react
        // to scrolls of this list.
        mRecyclerViewInfo.setOnScrollListener(HeaderImageEffectItem.createListener(
                mRecyclerViewInfo,
                mHeaderEffectHost,
                this,
                headerItem,
                onScrollListener));

        mLocationItemClickListener = new ListItemClickListener<Sr2InfoMapListItem>() {

            @Override
            public void onClickListener(final Sr2InfoMapListItem item) {

                // Analytics is wrapped in a catch so that a failure in city lookup or tracking
                // still lets the map open below.
                try {
                    CityManager cityMgr = CityManager.getInstance(getActivity());
                    int cityId = cityMgr.getCityIdOfRegion(mPoi.regionId);

                    AnalyticsTracker.getInstance().trackEvent(Sr2InfoFragment.this.getActivity(),
                            "SR2.Traffic", "Map",
                            String.format("POIID: %s; CityID:%s", mPoiId + "", cityId + ""));
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                mListener.openMapFragment(mPoi);
            }
        };

        mChainClickListener = new ListItemClickListener<Sr2InfoMapListItem>() {

            @Override
            public void onClickListener(final Sr2InfoMapListItem item) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), ChainPoiActivity.class);

                Bundle bundle = new Bundle();
                // ChainId must be a decimal integer string, since parseInt throws on anything
                // else; the chain list is opened with an empty name and the Chain type ordinal.
                bundle.putInt("itemId", Integer.parseInt(mPoi.ChainId));
                bundle.putInt("regionId", mPoi.regionId);
                bundle.putString("chainName", "");
                bundle.putInt("type", ChainPoiFragment.Type.Chain.ordinal());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

        mWebsiteClickListener = new ListItemClickListener<Sr2InfoCommonListItem>() {

            @Override
            public void onClickListener(final Sr2InfoCommonListItem item) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), SnapInternalWebViewActivity.class);
                // The website row's title is the URL itself, as populateListView builds it from
                // websiteUrl, so it is passed as the page to load.
                intent.putExtra("url", item.getTitle());
                startActivity(intent);
            }
        };

        mUpdatePoiOnClickListener = new ListItemClickListener<Sr2EditPoiDetailListItem>() {
            @Override
            public void onClickListener(Sr2EditPoiDetailListItem item) {
                // Each tap builds and shows a new dialog.
                createUpdatePoiDialog();
            }
        };

        populateListView();
    }

    /**
     * Offers two choices: "change status" and "edit info", which open poiUpdateUrl or poiReportUrl
     * in an outside viewer.
     */
    private void createUpdatePoiDialog() {

        final String changeStatus = getString(R.string.sr2_update_poi_change_status);
        final String editInfo = getString(R.string.sr2_update_poi_edit_info);

        // The order here fixes the index the click handler receives: 0 is change status, 1 is edit
        // info.
        final String[] items =  {changeStatus, editInfo};

        AlertDialog alertDialog = new AlertDialog.Builder (new ContextThemeWrapper(getActivity(), R.style.ORDialogWrapperStyle)).setTitle(getString(R.string.sr2_update_poi_details)).setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // Failures, such as no app able to view the URI, are logged, and the dialog
                // simply closes.
                try {
                    Uri uri = null;
                    switch (item)
                    {
                        // An empty URL leaves uri null, so choosing that option only closes the
                        // dialog.
                        case 0:
                            if(!StringUtils.isEmpty(mPoi.poiUpdateUrl))
                                uri = Uri.parse(mPoi.poiUpdateUrl);
                            break;
                        case 1:
                            if(!StringUtils.isEmpty(mPoi.poiReportUrl))
                                uri = Uri.parse(mPoi.poiReportUrl);
                            break;
                    }

                    if(uri != null)
                    {
                        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(browser);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.welcome_dialog_living_city_cancel, null).create();

        alertDialog.show();

        // The layout adjustment is only done when the host activity is an OpenSnapSuperActivity.
        if(getActivity() instanceof OpenSnapSuperActivity) {
            OpenSnapSuperActivity superActivity = (OpenSnapSuperActivity) getActivity();
            superActivity.updateORDialogLayout(alertDialog);
        }

    }

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);

        try {

            // The host activity must implement InteractionListener; if it does not, attaching
            // fails at once with a ClassCastException that names the activity.
            mListener = (InteractionListener) activity;

        } catch (ClassCastException ex) {

            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Dropping the reference keeps the fragment from holding the activity after it is
        // detached.
        mListener = null;
    }

    @Override
    public View getHeaderPlaceHolder() {

        // Returns whichever row view is currently first among the RecyclerView's children; that is
        // the header item's view while the list is scrolled to its top.
        return mRecyclerViewInfo.getChildAt(0);
    }

    /**
     * Only stores the model; it has to be called before onViewCreated, because the rows are built
     * only from there, and later calls do not rebuild them.
     */
    public void setPoiModel(final PoiModel poi) {

        mPoi = poi;
    }

    /**
     * Appends rows in a fixed order: location, phone, booking, category, price, rating, website,
     * notice board, coupons, the "other" title, then detail rows and the edit row. It then starts
     * the menu photo download.
     */
    private void populateListView() {

        // With no model, the list keeps only the header, and no menu download starts.
        if (mPoi == null) {

            return;
        }

        // Initialize menu position to 0
        menuPos = 0;

        // A chain id is only passed to the location row when the place is a chain; otherwise it is
        // null.
        String chainId = null;
        if (mPoi.isChain) {

            chainId = mPoi.ChainId;
        }

        // Falls back to addressLang1 when Address is empty.
        String locationText = !StringUtils.isEmpty(mPoi.Address) ? mPoi.Address : mPoi.addressLang1;

        // -1.0 marks "no coordinates"; it is kept when either value is empty or does not parse as
        // a double.
        double lat = -1.0d;
        double lon = -1.0d;
        try {

            if (!StringUtils.isEmpty(mPoi.MapLatitude) && !StringUtils.isEmpty(mPoi.MapLongitude)) {

                lat = Double.parseDouble(mPoi.MapLatitude);
                lon = Double.parseDouble(mPoi.MapLongitude);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        Sr2InfoMapListItem locationListItem = new Sr2InfoMapListItem(
                getActivity(),
                locationText,
                lat,
                lon,
                mPoi.mapZoom,
                mPoi.direction, chainId,
                R.drawable.bot_search_pin_orange_icn,
                mLocationItemClickListener,
                mChainClickListener);

        // The location row is always added, so menuPos is at least 1 once the title is counted
        // too.
        mAdapter.add(locationListItem);
        menuPos++;

        // Add this only if there is a phone number
        if (!StringUtils.isEmpty(mPoi.phone)) {

            // Slash-separated numbers become lines, and only the first is dialed. For example,
            // "2345 6789/2345 0000" gives phoneno "2345 6789".
            String phoneText = mPoi.phone.contains("/") ? mPoi.phone.replace("/", "\n") : mPoi.phone;
            final String phoneno = phoneText.split("\n")[0];

            Sr2InfoPhoneListItem infoPhoneListItem = new Sr2InfoPhoneListItem(
                    getActivity(),
                    mPoi,
                    new ListItemClickListener<Sr2InfoPhoneListItem>() {
                        @Override
                        public void onClickListener(final Sr2InfoPhoneListItem item) {

                            if (!StringUtils.isEmpty(phoneno)) {

                                //make a call
                                try {
                                    CityManager cityMgr = CityManager.getInstance(getActivity());
                                    int cityId = cityMgr.getCityIdOfRegion(mPoi.regionId);

                                    AnalyticsTracker.getInstance().trackEvent(Sr2InfoFragment.this.getActivity(),
                                            "SR2.Traffic", "Call",
                                            String.format("POIID: %s; CityID:%s", mPoiId + "", cityId + ""));
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }

                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call itself.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + phoneno));
                                Sr2InfoFragment.this.getActivity().startActivity(callIntent);
                            }
                        }
                    });

            mAdapter.add(infoPhoneListItem);
            menuPos++;
        }

        // Get table map promotion wording from the first object of the only one block.
        if (mPoi.tableMapPromotionPoi.size() > 0) {

            // Only the first promotion entry is shown, together with the place's table map URL.
            Sr2InfoBookNowListItem infoBookNowListItem = new Sr2InfoBookNowListItem(
                    mPoi.tableMapPromotionPoi.get(0),
                    mPoi.tableMapUrl);
            mAdapter.add(infoBookNowListItem);
            menuPos++;
        }

        // Add this only if there is category strings
        if (!StringUtils.isEmpty(mPoi.categoriesString)) {

            Sr2InfoCommonListItem categoryListItem = new Sr2InfoCommonListItem(mPoi.categoriesString, R.drawable.lst_cat_icn);
            mAdapter.add(categoryListItem);
            menuPos++;
        }

        // Add this only if there is price description strings
        if (!StringUtils.isEmpty(mPoi.priceDescription)) {

            Sr2InfoCommonListItem priceListItem = new Sr2InfoCommonListItem(mPoi.priceDescription, R.drawable.bot_bp_search_icn_2);
            mAdapter.add(priceListItem);
            menuPos++;
        }

        // Add this only if rating is more than 0
        if (!StringUtils.isEmpty(mPoi.scoreOverall)) {

            try {
                float score = Float.parseFloat(mPoi.scoreOverall);
                // A score that is zero, negative or not a number adds no row. For example, "3"
                // parses to 3.0, becomes the text "3.0" (formatted with the default locale), and
                // replaces the "%s%" marker in the string resource.
                if (score > 0) {

                    String scoreText = getResources().getString(R.string.sr2_info_rating_text).replace("%s%", String.format("%.1f", score));
                    Sr2InfoCommonListItem listItem = new Sr2InfoCommonListItem(scoreText, R.drawable.bot_rating_icn);
                    mAdapter.add(listItem);
                    menuPos++;
                }
            } catch (NumberFormatException nfe) {

                nfe.printStackTrace();
            }
        }

        // Add this only if there is website url
        if (!StringUtils.isEmpty(mPoi.websiteUrl)) {

            // Unlike the category and price rows, this row gets a tap handler, which opens the URL
            // in the in-app web view.
            Sr2InfoCommonListItem websiteListItem = new Sr2InfoCommonListItem(
                    mPoi.websiteUrl,
                    R.drawable.lst_share_icn,
                    mWebsiteClickListener);
            mAdapter.add(websiteListItem);
            menuPos++;
        }

        // Only the first notice board is used
        if (mPoi.noticeBoards.size() > 0) {

            Sr2InfoNoticeBoardListItem noticeBoardListItem = new Sr2InfoNoticeBoardListItem(
                    mPoi.noticeBoards.get(0),
                    new Sr2InfoNoticeBoardListItem.NoticeBoardClickedListener() {
                        @Override
                        public void onClick(final PoiModel.NoticeBoardModel noticeBoard) {

                            try {
                                CityManager cityMgr = CityManager.getInstance(getActivity());
                                int cityId = cityMgr.getCityIdOfRegion(mPoi.regionId);

                                // Logs both an event and a page view before the host opens the
                                // board; a tracking failure is logged and does not block opening
                                // the board.
                                AnalyticsTracker.getInstance().trackEvent(Sr2InfoFragment.this.getActivity(),
                                        "SR2.Traffic", "NoticeBoard",
                                        String.format("POIID: %s; CityID:%s", mPoiId + "", cityId + ""));
                                AnalyticsTracker.getInstance().trackPageView(Sr2InfoFragment.this.getActivity(),
                                        ".SR2.NoticsBoard." + cityId + "." + mPoiId);
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            mListener.openNoticeBoardFragment(noticeBoard);
                        }
                    });

            mAdapter.add(noticeBoardListItem);
            menuPos++;
        }

        // Coupon list
        if (mPoi.coupons.size() > 0) {

            // Each coupon gets its own row and adds one to menuPos.
            for (CouponModel couponModel: mPoi.coupons) {

                Sr2InfoOfferListItem offerItem = new Sr2InfoOfferListItem(
                        couponModel,
                        new ListItemClickListener<Sr2InfoOfferListItem>() {
                    @Override
                    public void onClickListener(final Sr2InfoOfferListItem item) {

                        OfferSnapModel offerModel = new OfferSnapModel();

                        Bundle offerBundle = new Bundle();

                        // Only the coupon id and region are set on the model; the detail screen
                        // gets them along with the is_from_sr2 flag.
                        offerModel.couponId = item.offer.id;
                        offerModel.orRegionId = mPoi.regionId;

                        offerBundle.putParcelable("offerModel", offerModel);
                        offerBundle.putBoolean("is_from_sr2", true);

                        Intent i = new Intent();
                        i.setClass(Sr2InfoFragment.this.getActivity(), OfferDetailActivity.class);
                        i.putExtras(offerBundle);
                        startActivity(i);
                    }
                });

                mAdapter.add(offerItem);
                menuPos++;
            }
        }

        // Other title
        Sr2InfoOtherTitleListItem mOtherTitleItem = new Sr2InfoOtherTitleListItem();
        mAdapter.add(mOtherTitleItem);
        menuPos++;

        // signature recommend
        if (!StringUtils.isEmpty(mPoi.tagsString)) {

            Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                    getString(R.string.sr2_info_signature_dish),
                    mPoi.tagsString);
            mAdapter.add(infoOtherListItem);
        }

        // Restaurant recommend
        if (!StringUtils.isEmpty(mPoi.popularTagsString)) {

            Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                    getString(R.string.sr2_info_recommended_dish),
                    mPoi.popularTagsString);
            mAdapter.add(infoOtherListItem);
        }

        // Restaurant description
        if (!StringUtils.isEmpty(mPoi.info)) {

            Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                    getString(R.string.sr2_info_description),
                    mPoi.info);
            mAdapter.add(infoOtherListItem);
        }

        // Opening hours
        // Other opening hours
        // Seat count
        if (mPoi.restaurantDetails.size() > 0) {

            // Only the first restaurant detail entry is read.
            PoiModel.RestaurantDetail restaurantDetail = mPoi.restaurantDetails.get(0);

            // Opening hours
            if (!StringUtils.isEmpty(restaurantDetail.hourInfo)) {

                Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                        getString(R.string.sr2_info_opening_hours),
                        restaurantDetail.hourInfo);
                mAdapter.add(infoOtherListItem);
            }

            // Other opening hours
            if (!StringUtils.isEmpty(restaurantDetail.otherHourInfo)) {

                Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                        getString(R.string.sr2_info_other_opening_hours),
                        restaurantDetail.otherHourInfo);
                mAdapter.add(infoOtherListItem);
            }

            // Seat count
            if (restaurantDetail.seatCount > 0) {

                Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                        getString(R.string.sr2_info_seat_count),
                        String.valueOf(restaurantDetail.seatCount));
                mAdapter.add(infoOtherListItem);
            }
        }

        // Payment methods
        if (!StringUtils.isEmpty(mPoi.paymentsString)) {

            Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                    getString(R.string.sr2_info_payment_method),
                    mPoi.paymentsString);
            mAdapter.add(infoOtherListItem);
        }

        // Others
        if (mPoi.conditions.size() > 0) {

            // Each condition becomes one row, with its name as the label and its description as
            // the text.
            for (PoiModel.Condition condition: mPoi.conditions) {

                Sr2InfoOtherListItem infoOtherListItem = new Sr2InfoOtherListItem(
                        condition.name,
                        condition.description);
                mAdapter.add(infoOtherListItem);
            }
        }

        // mRegionId must be a decimal integer string here, because Integer.parseInt throws
        // otherwise.
        int cityId = CityManager.getInstance(getActivity()).getCityIdOfRegion(Integer.parseInt(mRegionId));
        boolean hasUrl = (!StringUtils.isEmpty(mPoi.poiReportUrl) || !StringUtils.isEmpty(mPoi.poiUpdateUrl));
        boolean isInCountry12 = CityManager.getInstance(getActivity()).isCityInCountry12(cityId);
        // The edit row appears only when at least one of the two URLs is set and the region's city
        // is not in country 12.
        if (!isInCountry12 && hasUrl) {
            mAdapter.add(new Sr2EditPoiDetailListItem(getString(R.string.sr2_update_poi_details), mUpdatePoiOnClickListener));
        }

        // Passes null as the loading item once all rows are added.
        mAdapter.setLoading(null);

        // Tell the adapter items have changed
        mRecyclerViewInfo.notifyDataSetChanged();

        // Must run after the rows are added, because the menu row is inserted at the menuPos
        // counted above.
        downloadMenu();
    }

    /**
     * Requests up to 4 photos, starting at 0, of subtype 7 for this place in the region's city. On
     * success it inserts one menu row built from them; on failure it does nothing, so the list
     * simply has no menu row.
     */
    private void downloadMenu () {
        CityManager cityMgr = CityManager.getInstance(getActivity().getApplicationContext());
        // Uses StringUtils.parseInt with 0 as the fallback value.
        int cityId = cityMgr.getCityIdOfRegion(StringUtils.parseInt(mRegionId, 0));

        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        parameters.add(new Pair<String, String>("startAt", String.valueOf(0)));
        parameters.add(new Pair<String, String>("rows", String.valueOf(4)));
        parameters.add(new Pair<String, String>("cityId", String.valueOf(cityId)));
        parameters.add(new Pair<String, String>("OrPoiIds", String.valueOf(mPoiId)));
        parameters.add(new Pair<String, String>("PhotoSubtypes", String.valueOf(7)));

        // Fetch the first photos of this POI and insert them as the menu item
        SnapApiClient.getInstance().searchPhotos(getActivity(), parameters, Sr2InfoFragment.this, new ApiCallback<SearchPhotoApiModel>() {

            @Override
            public void onSuccess(int statusCode, int errorCode, byte[] responseBody,
                                  SearchPhotoApiModel m) {
                // A null response or photo list, or an empty list, adds no menu row.
                if (m != null && m.photoModels != null) {
                    int size = m.photoModels.size();
                    for (int i = 0; i < size; i++) {

                    }

                    if (m.photoModels.size() > 0) {

                        Sr2InfoMenuListitem menuItem = new Sr2InfoMenuListitem(
                                m.photoModels,
                                mPoi,
                                Sr2InfoFragment.this.getActivity(),
                                Sr2InfoFragment.this,
                                null);
                        menuItem.setTotalItemCount(m.totalItemCount);
                        menuItem.initSubItem();
                        // Inserted at menuPos rather than appended, so the menu sits among the
                        // upper rows instead of after the detail rows.
                        mAdapter.add(menuPos, menuItem);
                        // Tell the adapter items have changed
                        mRecyclerViewInfo.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode,
                                  Exception error, SearchPhotoApiModel m) {
            }
        });
    }

    /**
     * Must be implemented by the host activity (checked in onAttach). The location row calls
     * openMapFragment, and the notice board row calls openNoticeBoardFragment with the first
     * board.
     */
    public interface InteractionListener {

        void openMapFragment(PoiModel selectedPoi);

        void openNoticeBoardFragment(PoiModel.NoticeBoardModel noticeBoardModel);
    }
}
