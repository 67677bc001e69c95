/*
 * Shows one user's bookmarked offers in a waterfall list, with a blank header row under a profile
 * header when the activity hosts a ProfileFragment. doDownload asks SnapApiClient for the
 * bookmarked offers of the chosen country and user, turns each into an OfferListItem for the
 * adapter and keeps the raw models in mOffers. A local broadcast keeps the rows in step when an
 * offer is bookmarked or unbookmarked elsewhere. Edit mode lets the user check rows, and
 * removeSelectedItem drops them before calling updateBookmarks. Whenever the list must start over,
 * mStartAt, mOffers and the adapter are reset together and the loading item is put back.
 */
package com.norvitix.snap.activity.bookmarks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.offer.OfferListItem;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.profile.ProfileFragment;
import com.norvitix.snap.activity.widget.HeaderImageEffectClient;
import com.norvitix.snap.activity.widget.HeaderImageEffectItem;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewFragment;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapListModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.List;

import unnamed.SnapApiClient;
import unnamed.CountryCode;
import unnamed.CountryCodeMapper;
import unnamed.CityManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ListItem;
import unnamed.OfferBookmarkManager;
import unnamed.ResponseCallback;
import unnamed.StorageConfig;
import unnamed.UserPrefs;

/**
 * 書簽優惠用的ListFragment，支援瀑布流顯示。
 * 所在的Activity可實作 OnFragmentInteractionListener 以接收通知。
 * 使用 BookmarksOfferFragment#newInstance 來建立 Fragment.
 */
public class BookmarksOfferFragment extends OpenSnapRecyclerViewFragment implements HeaderImageEffectClient {
    /**
     * Set only when the attached activity implements OnFragmentInteractionListener and cleared in
     * onDetach, so every call on it is guarded by a null check.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Opens the offer detail screen for a tapped row; built in onViewCreated and handed to every
     * OfferListItem made in doDownload.
     */
    private ListItemClickListener<OfferListItem> mItemOnClickListener;
    /**
     * Counts checked rows in edit mode and shows the count in the BookmarksActivity action bar
     * title.
     */
    private ListItemClickListener<OfferListItem> mItemCheckListener;

    /**
     * 下載Offer時的起始位置
     */
    private int mStartAt = 0;
    /**
     * 下載Offer的最大筆數
     */
    private int mRows = StorageConfig.pageSize;

    /**
     * Collects the models from each successful download; getDownloadedPois reads it, and each
     * reset that clears the adapter clears it too.
     */
    private ArrayList<OfferSnapModel> mOffers = new ArrayList<OfferSnapModel>();
    /**
     * Blank top row the height of the profile header; created only when a ProfileFragment hosts
     * the header effect, otherwise null.
     */
    public HeaderImageEffectItem headerItem;
    /**
     * Pixel height from R.dimen.profile_header_height; stays 0 without a ProfileFragment and is
     * passed to the empty view as its offset.
     */
    private int mHeaderHeight;
    /**
     * sso user id from the arguments; compared with UserPrefs.getSsoUserId() to tell the signed-in
     * user's own bookmarks from someone else's.
     */
    private String mUserId;
    /**
     * Country for downloads; starts as CityManager's current country and changes afterwards only
     * through setOffersCountry.
     */
    private int mCountryId;
    private ProfileFragment mHeaderEffectHost;

    /**
     * Handles "broadcast_bookmark_offer" local broadcasts carrying coupon_id and bookmarked
     * extras; registered in onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver offerBookmarkedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Matched against offer.couponId turned into a string, so an offer with couponId 42
            // matches the extra "42".
            String couponId = intent.getStringExtra("coupon_id");
            boolean bookmarked = intent.getBooleanExtra("bookmarked", false);

            // With an empty adapter the broadcast is ignored entirely, the reload branch included.
            if (mAdapter != null && mAdapter.getDataCount() > 0) {
                // Stays true only if no row carries the coupon id; any match turns it false and
                // prevents the reload below.
                boolean reloadList = true;
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ListItem listItem = mAdapter.get(i);

                    if (listItem instanceof OfferListItem && ((OfferListItem) listItem).offer != null &&
                            (((OfferListItem) listItem).offer.couponId + "").equals(couponId)) {
                        reloadList = false;
                        // Unbookmarked: the row leaves the list and the listener hears count 1
                        // with isNotBookmarked true. Bookmarked: the row stays and only its flag
                        // and view are refreshed.
                        if (!bookmarked) {
                            mAdapter.remove(i);
                            mAdapter.notifyDataSetChanged();
                            if (mListener != null) {
                                mListener.onOfferItemUpdated(1, true);
                            }
                        } else {
                            ((OfferListItem) listItem).offer.isBookmarked = true;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
                //如果任何item都沒有對到就要資料要重抓
                if (reloadList) {
                    if (mListener != null) {
                        mListener.onOfferItemUpdated(1, false);
                    }
                    // Offset, adapter and mOffers are reset together and the loading item is put
                    // back, so the list restarts from offset 0 without the old rows.
                    mStartAt = 0;
                    mAdapter.clear();
                    mOffers.clear();
                    mAdapter.setLoading(mLoadMoreItem);
                    mWaterfullView.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sso_user_id 透過sso user id下載書簽優惠給其他用戶
     * @return A new instance of fragment BookmarksOfferFragment.
     */
    public static BookmarksOfferFragment newInstance(String sso_user_id) {
        // The user id travels in the arguments, which the framework keeps when it re-creates the
        // fragment; onViewCreated reads it back.
        BookmarksOfferFragment fragment = new BookmarksOfferFragment();
        Bundle args = new Bundle();
        args.putString("sso_user_id", sso_user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts asking from offset 0.
        mStartAt = 0;
        // Paired with the unregister in onDestroyView, so broadcasts reach the fragment only while
        // its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(offerBookmarkedReceiver, new IntentFilter("broadcast_bookmark_offer"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests made under the BookmarksOfferFragment.class tag, the tag doDownload
        // passes to getBookmarkedOffers.
        SnapApiClient.getInstance().cancel(BookmarksOfferFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(offerBookmarkedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared here so the first successful download skips addPage and newPage; onSuccess sets
        // it true afterwards, so later successes add a page.
        setNeedAdd(false);

        if (getArguments() != null) {
            mUserId = getArguments().getString("sso_user_id");
            // Set only when arguments are present; otherwise it stays null.
            mUserIdParam = "ssouserid";
        }

        mCountryId = CityManager.getInstance(getActivity().getApplicationContext()).getCurrentCountry().getCountryId();

        // Without a ProfileFragment in R.id.profile_fragment_container no header row or scroll
        // listener is set up, headerItem stays null and mHeaderHeight stays 0.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.profile_fragment_container);
        if (fragment instanceof ProfileFragment) {
            mHeaderEffectHost = (ProfileFragment) fragment;

            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.profile_header_height);
            headerItem = new HeaderImageEffectItem(mWaterfullView, mHeaderHeight);
            // The header goes in before any offer so it is the first row, with the loading item
            // after it.
            mAdapter.add(headerItem);
            mAdapter.setLoading(mLoadMoreItem);
        }

        if (mHeaderEffectHost != null) {
            // The listener drives the ProfileFragment's header image effect from this list's
            // scrolling, with this fragment as the HeaderImageEffectClient.
            mWaterfullView.setOnScrollListener(HeaderImageEffectItem.createListener(mWaterfullView, mHeaderEffectHost, this, headerItem, null));
        }

        mItemOnClickListener = new ListItemClickListener<OfferListItem>() {
            @Override
            public void onClickListener(OfferListItem item) {
                Bundle bundle = new Bundle();
                // The detail screen gets the whole offer model plus the isFromBookmark flag.
                bundle.putParcelable("offerModel", item.offer);
                bundle.putBoolean("isFromBookmark", true);

                Intent intent = new Intent();
                intent.setClass(getActivity(), OfferDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

        mItemCheckListener = new ListItemClickListener<OfferListItem>() {
            @Override
            public void onClickListener(OfferListItem item) {
                // The count follows item.isChecked as it stands when the listener fires: true adds
                // one, false subtracts one.
                if (item.isChecked) {
                    itemCheckedCount++;
                } else {
                    itemCheckedCount--;
                }
                // Casts the host to BookmarksActivity, so this listener works only inside that
                // activity.
                ActionBar actionBar = ((BookmarksActivity) getActivity())
                        .getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
                }

                ((BookmarksActivity) getActivity()).isEditModeEnabled = true;
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts without the interface still work, since every listener call is guarded.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * 透過SnapApiClient下載優惠清單，成功後會重新排版顯示
     */
    @Override
    public void doDownload() {
        CountryCode countryCode = CountryCodeMapper.countryFromCode(mCountryId);

        int regionId = 0;
        if (mCountryId == 1) {
            regionId = CityManager.getInstance(this.getActivity()).getRegionIdOfCity(mCountryId);
        } else if (mCountryId == 11) {
            regionId = CityManager.getInstance(this.getActivity()).getRegionIdOfCity(mCountryId);
        }

        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("startat", String.valueOf(mStartAt)));
        params.add(new Pair<String, String>("rows", String.valueOf(mRows)));
        params.add(new Pair<String, String>("bookmarkedOnly", "true"));

        CityManager.getInstance(this.getActivity()).getCityIdOfRegion(Integer.parseInt(String.valueOf(regionId)));

        // A non-empty list is appended; a null or empty answer shows the empty view only when
        // nothing was loaded before, otherwise it just refreshes the list.
        ResponseCallback<OfferSnapListModel> callback = new ResponseCallback<OfferSnapListModel>() {
            @Override
            public void onSuccess(int httpStatusCode, int device_id, byte[] responseBody, OfferSnapListModel response) {
                // The answer can arrive after the fragment has left its activity; items need the
                // activity, so the callback stops there.
                if (getActivity() == null) return;

                if (response != null && response.offerList != null && response.offerList.size() > 0) {

                    if (mListener != null) {
                        mListener.onBookmarkedOffersRequestFinished();
                    }

                    List<ListItem> items = new ArrayList<ListItem>();

                    for (OfferSnapModel model : response.offerList) {
                        // Each new row copies the current isEditMode, so rows loaded while editing
                        // start in edit mode.
                        OfferListItem item = new OfferListItem(getActivity(), model, mItemOnClickListener, mItemCheckListener, false);
                        item.isEditMode = isEditMode;
                        items.add(item);
                    }

                    mAdapter.addAll(items);
                    mOffers.addAll(response.offerList);

                    // The server answers all bookmarked offers at once (it takes no start row or
                    // row count), so the loading item is removed and no further page is requested.
                    mStartAt += items.size();
                    mAdapter.setLoading(null);
                    mWaterfullView.notifyDataSetChanged();

                    if (isNeedAdd()) {
                        addPage();
                        if (mPagingInteractionListener != null) {
                            mPagingInteractionListener.newPage();
                        }
                    }
                    // From now on every successful download also calls addPage and newPage.
                    setNeedAdd(true);
                } else {
                    // mStartAt 0 means no offer has been loaded yet, so this empty answer means
                    // the user has no bookmarks here.
                    if (mStartAt == 0) {
                        mAdapter.setLoading(null);
                        // Own bookmarks (mUserId equal to the signed-in sso user id, ignoring
                        // case) get a bookmark-specific message; anyone else's get a generic one
                        // and the header row is put back at position 0.
                        if (mUserId != null && mUserId.equalsIgnoreCase(UserPrefs.getSsoUserId())) {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_OFFER, mHeaderHeight, false, -1, R.string.no_result_bm_offers);
                        } else {
                            mWaterfullView.setShowEmptyView(NoResultListitem.Type.BM_OFFER, mHeaderHeight, false, -1, R.string.no_result_common_sorry_no_result);
                            mAdapter.add(0, headerItem);
                        }
                    }
                    mWaterfullView.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int httpStatusCode, int device_id, Exception error, OfferSnapListModel response) {
                // The loading item turns into a retry button; offset and loaded rows are kept, so
                // a retry asks for the same offset.
                mLoadMoreItem.showRetryButton();
                mWaterfullView.notifyDataSetChanged();
            }
        };

        // The id is sent only when it belongs to someone else; for the signed-in user or a missing
        // id, null is passed.
        String userId = (mUserId != null && !mUserId.equals(UserPrefs.getSsoUserId())) ? mUserId : null;
        SnapApiClient.getInstance().getBookmarkedOffers(
                getActivity(),
                null,
                userId,//依使用者的id,
                mCountryId,
                BookmarksOfferFragment.class,
                callback);
    }

    @Override
    public View getHeaderPlaceHolder() {
        // Returns the first of the list's current child views.
        return mWaterfullView.getChildAt(0);
    }

    /**
     * The activity that contains this fragment may implement this interface
     * to be notified about interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * count is how many offers changed; isNotBookmarked true means rows were removed, false
         * means a reload or rows restored after a failed removal.
         */
        void onOfferItemUpdated(int count, boolean isNotBookmarked);

        /**
         * Called before the items are appended, and only when a download returns at least one
         * offer.
         */
        void onBookmarkedOffersRequestFinished();
    }

    public boolean isEditMode;
    public String mUserIdParam;

    /**
     * Number of checked rows; reset by updateToEditMode, moved by the check listener and lowered
     * by removeSelectedItem.
     */
    private int itemCheckedCount;

    /**
     * Toggles edit mode on every offer row and unchecks them all, so entering or leaving edit mode
     * starts with zero selected.
     */
    public void updateToEditMode() {
        isEditMode = !isEditMode;
        itemCheckedCount = 0;

        if (mAdapter.getItemCount() > 0) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.get(i) instanceof OfferListItem) {
                    OfferListItem item = (OfferListItem) mAdapter.get(i);

                    item.isEditMode = isEditMode;
                    item.isChecked = false;
                }
            }
            mWaterfullView.notifyDataSetChanged();
        }
    }

    public void removeSelectedItem() {
        // Both lists are filled in the same loop, so their sizes match; ids holds coupon ids as
        // strings.
        List<String> ids = new ArrayList<>();
        List<ListItem> removedItems = new ArrayList<>();
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof OfferListItem) {
                OfferListItem item = (OfferListItem) mAdapter.get(i);
                if (item.isChecked) {
                    removedItems.add(item);
                    ids.add(item.offer.couponId + "");
                    // Each removed row lowers the count, keeping the title in step with the rows
                    // still checked.
                    itemCheckedCount--;
                }
            }
        }

        // Items leave the list and OfferBookmarkManager before the server call. A failure puts the
        // rows back in the list.
        mAdapter.removeAll(new ArrayList<>(removedItems));
        mWaterfullView.notifyDataSetChanged();
        ActionBar actionBar = ((BookmarksActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.bookmarks_selected_title) + " " + itemCheckedCount);
        }
        if (mListener != null) {
            // The listener hears the number removed, e.g. 3 for three checked rows.
            mListener.onOfferItemUpdated(ids.size(), true);
        }

        for (String offerId : ids) {
            // The local bookmark store forgets each coupon id as well.
            OfferBookmarkManager.getInstance().removeOffer(String.valueOf(offerId));
        }

        CountryCode countryCode = CountryCodeMapper.countryFromCode(mCountryId);
        // The request carries the coupon ids and the CountryCode mapped from mCountryId.
        SnapApiClient.getInstance().updateBookmarks(
                getActivity(),
                null,
                ids,
                countryCode,
                new ResponseCallback<BookmarksUpdateApiModel>() {
                    @Override
                    public void onFailure(int i, int i2, Exception e, BookmarksUpdateApiModel bookmarksUpdateApiModel) {
                        // Restoring rows needs the activity; once detached, the failure is
                        // dropped.
                        if (getActivity() == null) return;
                        // Restored rows come back unchecked and in the current edit mode.
                        for (ListItem item : removedItems) {
                            ((OfferListItem) item).isChecked = false;
                            ((OfferListItem) item).isEditMode = isEditMode;
                        }
                        mAdapter.addAll(removedItems);
                        mWaterfullView.notifyDataSetChanged();
                        if (mListener != null) {
                            // false tells the host that the removal of ids.size() offers did not
                            // go through.
                            mListener.onOfferItemUpdated(ids.size(), false);
                        }
                    }

                    @Override
                    public void onSuccess(int i, int i2, byte[] bytes, BookmarksUpdateApiModel bookmarksUpdateApiModel) {
                        if (getActivity() == null) return;
                    }
                });
    }

    public void setOffersCountry(Country type) {
        // Selecting the current country again does nothing and keeps the loaded list.
        if (mCountryId != type.getCountryId()) {
            // A visible retry button is hidden so the new country starts with the loading row.
            if (mLoadMoreItem.isRetryEnabled) {
                mLoadMoreItem.showRetryButton(false);
            }
            mCountryId = type.getCountryId();
            mAdapter.clear();
            mOffers.clear();
            mStartAt = 0;
            mAdapter.setLoading(mLoadMoreItem);
            mWaterfullView.notifyDataSetChanged();
        }
    }

    public ArrayList<PoiModel> getDownloadedPois() {
        if (mOffers.size() > 0) {
            // Returns null, not an empty list, when nothing has been downloaded, so callers must
            // check for null.
            return OfferSnapModel.getPoisFromOffers(mOffers);
        } else {
            return null;
        }
    }

    public int getSelectedCountryId() {
        return mCountryId;
    }
}
