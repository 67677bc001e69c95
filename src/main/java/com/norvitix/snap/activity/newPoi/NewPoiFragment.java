/*
 * Shows a paged list of new POIs grouped by month, with a spinner that switches between all POIs
 * and only bookmarked ones, a filter button and a map view. Each spinner mode keeps its own cached
 * item list, month marker and done flag, and the adapter is refilled from the active cache when
 * the mode changes. requestRestaurantTips appends a page to the active list, or on a forced
 * refresh replaces a stored list, and it also refreshes the filter statistics that the filter
 * screen receives. A local bookmark broadcast, a new filter or a spinner change can each reset or
 * refetch data. The device location is captured once on create so the map screen can centre on the
 * user.
 */
package com.norvitix.snap.activity.newPoi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.coachmarks.CoachmarkBubble;
import com.norvitix.snap.activity.coachmarks.CoachmarkManager;
import com.norvitix.snap.activity.nearby.PoiLocationActivity;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.FilterCondition;
import com.norvitix.snap.activity.search.filter.GlobalFilterActivity;
import com.norvitix.snap.activity.search.filter.OpenSnapFilterActivty;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapListSuperFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.NoResultListitem;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.FilterStatisticModel;
import com.norvitix.snap.lib.network.models.NewPoiModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.api.FilterStatisticApiModel;
import com.norvitix.snap.lib.network.models.api.NewPoiApiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import unnamed.SpacingItemDecoration;
import unnamed.ListItem;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

public class NewPoiFragment extends OpenSnapListSuperFragment implements View.OnClickListener,LocationFinder.LocationListener{

	/**
	 * Bundle key for the title passed to newInstance and read back in onViewCreated.
	 */
	private static final String ARG_PARAM1 = "param1";
	public static final String TAG = "NewPoiFragment";

	private WaterfullView restaurantListview;
	private LinearLayout mFilterLayout;
	private TextView filterBtnLabel;

	/**
	 * Cache for the all-POIs mode; it holds month header items as well as POI items, so use
	 * countPois when only POIs matter.
	 */
	private ArrayList<ListItem> listItems = new ArrayList<>();
	/**
	 * Set once a default-mode response arrives; the map menu item stays hidden until then.
	 */
	private boolean isListDone = false;
	private ArrayList<ListItem> bookmarkedListItems = new ArrayList<>();
	/**
	 * Guests start with this set in onViewCreated.
	 */
	private boolean isBookmarkedListDone = false;
	/**
	 * Set by the bookmark broadcast so the next switch to bookmark mode drops the stale bookmark
	 * cache and loads it again.
	 */
	private boolean isBookmarkClicked = false;
	private MultiTypeListAdapter mAdapter;
	private OpenSnapLoadMoreListItem mLoadMoreItem;
	private ListItemClickListener<NewPoiListItem> itemOnClickListener;
	private ListItemClickListener<NewPoiListItem> bookmarkOnClickListener;

	private InteractionListener mListener;
	/**
	 * Starts at 0, which is SpinnerIndex.DEFAULT.
	 */
	private int mCurrentSpinnerIndex;
	private String mTitle;
	private Filter poiFilter;
	/**
	 * yearMonth of the last month group appended to listItems, used to avoid a duplicate header on
	 * the next page.
	 */
	private String lastCellYearMonth;
	private String lastBookmarkedCellYearMonth;
    private Location mUserLocation;

	private BroadcastReceiver mGPSReceiver;

	private NewPoiOnScrollListener newPoiOnScrollListener;
	private FilterStatisticModel mFilterStatisticModel;

	public static NewPoiFragment newInstance(String param1) {
		NewPoiFragment fragment = new NewPoiFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement InteractionListener, mListener stays null, and
		// every later use checks for null.
		try {
			mListener = (InteractionListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Cancels requests tagged with this fragment so their callbacks cannot touch views that
		// are being destroyed.
		SnapApiClient.getInstance().cancel(this);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(poiBookmarkedReceiver);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
        // A cached fix younger than 60 seconds is used at once; an older one or no fix starts a
        // new request. For example, a fix taken 90 000 ms ago is older than 60 * 1000 ms, so a
        // request is made.
        if (LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
            SnapLocation location = LocationFinder.getInstance(getActivity()).getLastLocation();
            if (location != null) {
                if (System.currentTimeMillis() - location.getTime() > 60 * 1000) {
                    mGPSReceiver = LocationFinder.getInstance(getActivity())
                            .requestLocation(this, true);
                } else {
                    onReceivedLocation(LocationFinder.getInstance(getActivity()), location);
                }
            } else {
                mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(
                        this, true);
            }
        }
	}

    @Override
    public void onDestroy(){
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroyView, so bookmark changes are only heard
		// while the view exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(poiBookmarkedReceiver,
				new IntentFilter("broadcast_bookmark_poi"));
		View view = inflater.inflate(R.layout.fragment_new_poi, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		restaurantListview = (WaterfullView) view.findViewById(R.id.lvNewRestaurant);
		mFilterLayout = (LinearLayout) view.findViewById(R.id.ll_filter_btn);
		filterBtnLabel = (TextView) view.findViewById(R.id.tv_title_walletRebates_topRightFilterBtn);
		mFilterLayout.setOnClickListener(this);

		// Both loading and retry fetch the next non-forced page for the current spinner mode.
		mLoadMoreItem = new OpenSnapLoadMoreListItem() {
			@Override
			protected void onLoading(OpenSnapLoadMoreListItem item) {
				requestRestaurantTips(false);
			}

			@Override
			protected void onRetryPressed(OpenSnapLoadMoreListItem item) {
				requestRestaurantTips(false);
			}
		};
		// The adapter is built only on the first view creation, so a recreated view reattaches the
		// same adapter and its cached rows.
		if (mListener != null && mAdapter == null) {
			mListener.setShowSpinner(false);
			mAdapter = new MultiTypeListAdapter();
			mAdapter.setLoading(mLoadMoreItem);
			if(OpenSnapAuth.isGuest()) {
				isBookmarkedListDone = true;
			}
		}

		restaurantListview.setAdapter(mAdapter);

		newPoiOnScrollListener = new NewPoiOnScrollListener(mFilterLayout, 200, ViewAnimations.dpToPx(getResources(), 12));
		restaurantListview.setOnScrollListener(newPoiOnScrollListener);
		restaurantListview.addItemDecoration(new SpacingItemDecoration());

		itemOnClickListener = new ListItemClickListener<NewPoiListItem>() {
			@Override
			public void onClickListener(NewPoiListItem listItem) {
				// Records which POI and city led to the detail screen before it opens.
				AnalyticsTracker.getInstance().trackEvent(getActivity(), "SR2.Source", "New.POI.Listing",
						String.format("POIID: %s; CityID:%s", "" + listItem.poiModel.SnapPoiId, "" + CityManager.getInstance(getActivity()).getLivingCityId()));
				final Intent i = new Intent();
				i.setClass(getActivity(), Sr2Activity.class);
				final Bundle data = new Bundle();
				data.putString("name", listItem.poiModel.Name);
				data.putInt("poiId", listItem.poiModel.OrPoiId);
				data.putString("regionId", "" + listItem.poiModel.district.RegionId);
				data.putString("gaLabel", "NewPOI");
				i.putExtras(data);
				getActivity().startActivity(i);
			}
		};
		bookmarkOnClickListener = new ListItemClickListener<NewPoiListItem>() {
			@Override
			public void onClickListener(NewPoiListItem listItem) {
			}
		};
		if (getArguments() != null) {
			mTitle = getArguments().getString(ARG_PARAM1);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_sr2, menu);
		// invalidateOptionsMenu after each response runs this again, so the map item and coach
		// mark appear once the default list has data.
		boolean hasSourceData = isListDone && listItems.size() > 0;
		menu.findItem(R.id.action_view_on_the_map).setVisible(hasSourceData);
		if (hasSourceData) {
			showCoachMark();
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			getActivity().onBackPressed();
		} else if (id == R.id.action_view_on_the_map) {
			ArrayList<PoiModel> data = new ArrayList<>();
			// Only NewPoiListItem rows are collected, so month headers never reach the map screen.
			if (mCurrentSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
				if (listItems != null) {
					for (int i = 0; i < listItems.size(); i++) {
						if (listItems.get(i) instanceof NewPoiListItem) {
							PoiModel poiModel = ((NewPoiListItem) listItems.get(i)).poiModel;
							data.add(poiModel);
						}
					}
				}
			} else if (mCurrentSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal()) {
				if (bookmarkedListItems != null) {
					for (int i = 0; i < bookmarkedListItems.size(); i++) {
						if (bookmarkedListItems.get(i) instanceof NewPoiListItem) {
							PoiModel poiModel = ((NewPoiListItem) bookmarkedListItems.get(i)).poiModel;
							data.add(poiModel);
						}
					}
				}
			}

			// Nothing opens when the selected list has no POIs.
			if (data != null && data.size() > 0) {
				Intent intent = new Intent(getActivity(), PoiLocationActivity.class);
				intent.putExtra("filter", poiFilter);
				intent.putExtra("data", data);
				intent.putExtra("title", mTitle);
				intent.putExtra("poi_source", StorageConfig.ListSource.NEW_POI.name());
                if(mUserLocation !=null ){
                    intent.putExtra("latitude", mUserLocation.getLatitude());
                    intent.putExtra("longitude", mUserLocation.getLongitude());
                }

                boolean isBookmarkOnly = false;
                if (mListener != null) {
                    // Bookmark-only is taken from the listener's spinner position 1, not from
                    // mCurrentSpinnerIndex.
                    isBookmarkOnly = (mListener.getSpinnerPosition() == 1 ? true : false);
                }
				intent.putExtra("bookmarked_only", isBookmarkOnly);
				intent.putExtra("gaLabel", "sr:NewPOI");
				startActivity(intent);
			}
		}
		// The super result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// restaurantListview is null until onViewCreated, so no screen view is tracked before the
		// view exists.
		if(restaurantListview!=null ){
			sendGA();
		}
	}

	public void sendGA() {
		String filter = "";
		int currentPage = 0;
		boolean getBookmarks = false;
		if (mListener != null) {
			// Bookmark mode is only reported when a listener is attached.
			getBookmarks = (mCurrentSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal());
		}

		if (getBookmarks) {
			filter = "Bookmark.";
			// The page is the row count divided by the page size, with 0 raised to 1. With a page
			// size of 20, 45 rows give page 2 and 10 rows give page 1.
			currentPage = bookmarkedListItems.size() / StorageConfig.pageSize;
		} else {
			currentPage = listItems.size() / StorageConfig.pageSize;
		}
		currentPage = (currentPage == 0 ? 1 : currentPage);
		setCurrentPage(currentPage);
		// A visible filter label means a filter is active, which selects the filter screen name.
		if(filterBtnLabel.getVisibility()==View.VISIBLE){
			AnalyticsTracker.getInstance().trackScreen(getActivity(), ".NewPOI.Filter." + filter + CityManager.getInstance(getActivity()).getLivingCityId(), this);
		} else{
			AnalyticsTracker.getInstance().trackScreen(getActivity(), ".NewPOI." + filter + CityManager.getInstance(getActivity()).getLivingCityId(), this);
		}

	}

	public void onFragmentResume() {
		ActionBar actionBar = ((OpenSnapSuperActivity) (getActivity())).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.title_activity_new_poi));
		}
	}

	private void requestRestaurantTips(final boolean isForceRefresh) {
		String filter = "";
		// The spinner index is captured now so a late response is applied to the mode that asked
		// for it, not the one showing when it returns.
		final int finalCurrenSpinnerIndex = mCurrentSpinnerIndex;
		ArrayList<Pair<String, String>> urlParams = new ArrayList<>();
		if (poiFilter != null) {
			Filter currentFilter = new Filter();
			// With no filter set, urlParams starts empty and the filter label in analytics is
			// empty.
			urlParams = currentFilter.applyORFilter(poiFilter);
			filter = "" + currentFilter.getFilterGA();
		}
		// Rows is the page size; StartAt is the number of POI rows already held for the list being
		// fetched.
		urlParams.add(new Pair<>("Rows", "" + StorageConfig.pageSize));
		boolean getBookmarks = false;
		// A forced refresh targets the list of the other mode: default fetches bookmarks and
		// bookmark mode fetches all POIs. A normal load targets the list of the current mode.
		if (isForceRefresh) {
			if (finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
				getBookmarks = true;
			} else {
				getBookmarks = false;
			}
		} else {
			if (finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
				getBookmarks = false;
			} else {
				getBookmarks = true;
			}
		}
		final boolean isAddBookmarkParams = getBookmarks;
		if (getBookmarks) {
			// countPois skips headers, so 2 headers plus 20 POIs give StartAt 20.
			urlParams.add(new Pair<>("StartAt", "" + countPois(bookmarkedListItems)));
			urlParams.add(new Pair<>("bookmarkedOnly", "true"));
		} else {
			urlParams.add(new Pair<>("StartAt", "" + countPois(listItems)));
		}

        Map<String, String> filterParams = new HashMap<>();
        filterParams.put("regionId", CityManager.getInstance(getActivity()).getRegionIdOfCity(CityManager.getInstance(getActivity()).getLivingCityId()) + "" );

		String ga = "CityID:" + CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId() + ";";
		filter = filter + ga;
		// The filter event is sent only when a filter added text beyond the city part, and never
		// for forced refreshes.
		if (!filter.equals(ga) && !isForceRefresh) {
			AnalyticsTracker.getInstance().trackEvent(getActivity(), "Filter.Source", "Filter.NewPOI", filter);
		}
		requestFilterStatistic();
		SnapApiClient.getInstance().getNewRestaurants(getActivity(), urlParams,filterParams, this, new ApiCallback<NewPoiApiModel>() {
			@Override
			public void onSuccess(int statusCode, int errorCode, byte[] rawResponse, NewPoiApiModel model) {
				if (getActivity() == null) {
					return;
				}
				// Marks the requested list as loaded, which lets the map menu item appear for the
				// default list.
				if (finalCurrenSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal() || isAddBookmarkParams) {
					isBookmarkedListDone = true;
				} else {
					if (finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal() || !isAddBookmarkParams) {
						isListDone = true;
					}
				}
				// An empty page shows the empty view only if the mode's list has no rows yet; an
				// empty later page leaves existing rows in place. The menu is refreshed in both
				// cases.
				if (model == null || model.newPois == null || model.newPois.size() <= 0) {
					if (!isForceRefresh) {
						boolean needSetEmpty = false;
						if (finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
							if (listItems.size() == 0) {
								needSetEmpty = true;
							}
						} else if (finalCurrenSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal()) {
							if (bookmarkedListItems.size() == 0) {
								needSetEmpty = true;
							}
						}
						if (needSetEmpty) {
							mAdapter.setLoading(null);
							restaurantListview.setShowEmptyView(NoResultListitem.Type.POI, 0, false, -1, R.string.no_result_new_poi);
							restaurantListview.notifyDataSetChanged();
							// The filter button hides with no results, and the spinner also hides
							// when the default list is empty.
							mFilterLayout.setVisibility(View.GONE);
							if (mListener != null) {
								if (listItems.size() == 0) {
									mListener.setShowSpinner(false);
								}
							}
						}
					}
					getActivity().invalidateOptionsMenu();
					return;
				}

				ArrayList<NewPoiModel> results = model.newPois;
				ArrayList<ListItem> list = new ArrayList<>();
				int size = 0;

				// Headers are not built when the current country id is 1.
				boolean isVisitGuide = CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId() == 1;
				boolean isDistinct = true;
				// A month header is skipped when the first month of this page equals the last
				// month already held by the same list, so a month split across pages gets one header.
				String prevYearMonth = isAddBookmarkParams ? lastBookmarkedCellYearMonth : lastCellYearMonth;
				// A forced refresh or an empty target list starts fresh, so the first month always
				// gets a header.
				if (isForceRefresh || (isAddBookmarkParams ? bookmarkedListItems : listItems).isEmpty()) {
					prevYearMonth = null;
				}
				if (prevYearMonth != null) {
					if (results.get(0).yearMonth.equals(prevYearMonth)) {
						isDistinct = false;
					}
				}
				for (int i = 0; i < results.size(); i++) {
					if (isDistinct && !isVisitGuide) {
						NewPoiHeaderListItem listItem = new NewPoiHeaderListItem(results.get(i));
						list.add(listItem);
					}
					// Only the first month of a page can lose its header; each later month in the
					// page gets one.
					isDistinct = true;

					ArrayList<PoiModel> itemDatas = results.get(i).pois;
					for (int k = 0; k < itemDatas.size(); k++) {
						NewPoiListItem listItem = new NewPoiListItem(getActivity(), itemDatas.get(k), itemOnClickListener, bookmarkOnClickListener);
						list.add(listItem);
						size++;
					}
				}
				// Stores the page's last month for the list the request targeted, for the header
				// check on the next page.
				if (isAddBookmarkParams) {
					lastBookmarkedCellYearMonth = results.get(results.size() - 1).yearMonth;
				} else {
					lastCellYearMonth = results.get(results.size() - 1).yearMonth;
				}
				// A normal load appends rows to the adapter and the mode's cache. A forced refresh
				// only replaces the stored list the request targeted and leaves the adapter as it
				// is.
				if (!isForceRefresh) {
					mAdapter.addAll(list);
					if (finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
						listItems.addAll(list);
						int currentPage = listItems.size() / StorageConfig.pageSize;
						setCurrentPage(currentPage);
						if (currentPage > 1) {
							sendGA();
						}
					} else if (finalCurrenSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal()) {
						// Resets the scroll listener before the first bookmark rows are added.
						if (bookmarkedListItems.isEmpty() && newPoiOnScrollListener != null) {
							newPoiOnScrollListener.resetAndShow();
						}
						bookmarkedListItems.addAll(list);
						int currentPage = bookmarkedListItems.size() / StorageConfig.pageSize;
						setCurrentPage(currentPage);
						if (currentPage > 1) {
							sendGA();
						}
					}
					// The load-more row stays only in default mode when a full page arrived. With
					// a page size of 20, 20 POIs keep it and 15 remove it.
					if (size >= StorageConfig.pageSize && finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
						mAdapter.setLoading(mLoadMoreItem);
					} else {
						mAdapter.setLoading(null);
					}
					mAdapter.notifyDataSetChanged();
					// The spinner is shown once the default list has rows, even while bookmarks
					// are displayed.
					if (mListener != null && listItems.size() > 0) {
						mListener.setShowSpinner(true);
					}
					if (mAdapter.getDataCount() > 0) {
						mFilterLayout.setVisibility(View.VISIBLE);
					} else {
						mFilterLayout.setVisibility(View.GONE);
					}
				} else {
					if (finalCurrenSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
						bookmarkedListItems.clear();
						bookmarkedListItems.addAll(list);
					} else if (finalCurrenSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal()) {
						listItems.clear();
						listItems.addAll(list);
					}
				}

				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onFailure(int statusCode, int errorCode, Exception exception, NewPoiApiModel model) {
				if (getActivity() == null) {
					return;
				}

				// Forced refresh failures are silent; other failures turn the load-more row into a
				// retry button.
				if (!isForceRefresh) {
					mLoadMoreItem.showRetryButton();
					restaurantListview.notifyDataSetChanged();
					if (mListener != null && mAdapter.getDataCount() == 0) {
						mListener.setShowSpinner(false);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.ll_filter_btn:
				final Intent intent = new Intent();
				intent.setClass(getActivity(), GlobalFilterActivity.class);
				// The filter screen gets the current filter and the last statistics, which are
				// null until requestFilterStatistic has succeeded.
				FilterCondition fc = new FilterCondition(FilterCondition.FilterType.NewPoi);
				Bundle b = new Bundle();
				b.putParcelable("filterCondition", fc);
				b.putParcelable("filter", poiFilter);
				b.putParcelable("filterStatistic", mFilterStatisticModel);
				intent.putExtras(b);
				// The activity starts the filter screen, so the request code result goes to the
				// activity, not to this fragment.
				getActivity().startActivityForResult(intent, OpenSnapFilterActivty.SearchPoiRequestCode);
				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
				break;
		}
	}

	private void showCoachMark() {
		// The class name is the key, so the coach mark is shown only while the manager reports it
		// as not yet shown.
		if (getActivity() != null && !CoachmarkManager.isCoachmarkDisplayed(getActivity(), NewPoiFragment.class.getName())) {
			ArrayList<CoachmarkBubble> bubbles = new ArrayList<>();
			// The bubble sits 24 dp from the right edge and three quarters down the tab height; a
			// tab height of 56 gives y = 42.
			int x = DeviceUtils.getScreenWidth(getActivity()) - ViewAnimations.dpToPx(getResources(), 24);
			int tabHeight = ViewAnimations.resolveThemeDimension(getActivity());
			int y = tabHeight - tabHeight / 4;
			CoachmarkBubble mapBubble = new CoachmarkBubble(x, y, getString(R.string.coach_mark_view_map_topic));
			bubbles.add(mapBubble);
			CoachmarkManager.displayCoachmark(getActivity(), bubbles, NewPoiFragment.class.getName());
		}
	}

	public void setPoiFilter(Filter filter) {
		// A null filter is ignored and keeps the current data.
		if (filter != null) {
			poiFilter = filter;
			String filterTypeNameofSRPage = Filter.getFilterDisplayText(getActivity(), filter);
			// The label shows only when the filter has display text.
			if (!StringUtils.isEmpty(filterTypeNameofSRPage)) {
				filterBtnLabel.setText(filterTypeNameofSRPage);
				filterBtnLabel.setVisibility(View.VISIBLE);
			} else {
				filterBtnLabel.setText("");
				filterBtnLabel.setVisibility(View.GONE);
			}
			//clear data and display loading
			mAdapter.clear();
			listItems.clear();
			bookmarkedListItems.clear();
			// The load-more row is put back so the cleared list shows loading until the forced
			// request returns.
			mAdapter.setLoading(mLoadMoreItem);
			restaurantListview.notifyDataSetChanged();
			requestRestaurantTips(true);
		}
	}

	public void onSpinnerItemSelected(int index) {
		// Pending requests are cancelled first so a response for the old mode cannot land in the
		// list of the new one.
		SnapApiClient.getInstance().cancel(this);
		if (mCurrentSpinnerIndex != index) {
			mCurrentSpinnerIndex = index;
		}
		if (restaurantListview != null) {
			restaurantListview.stopScroll();
		}

		// The adapter is refilled from the cache of the selected mode with no network call; index
		// values other than 1 fall to the default case.
		mAdapter.clear();
		int city = CityManager.getInstance(getActivity()).getLivingCityId();
		switch (mCurrentSpinnerIndex) {
			case 0:
			default:
				AnalyticsTracker.getInstance().trackEvent(getActivity(), "New.POI.Listing", "showAll", "cityID:" + city);
				loadData(listItems);
				sendGA();
				break;
			case 1:
				AnalyticsTracker.getInstance().trackEvent(getActivity(), "New.POI.Listing", "Bkm", "cityID:" + city);
				// After a bookmark change the bookmark cache is emptied, so loadData shows the
				// load-more row whose loading handler fetches it again.
				if (isBookmarkClicked) {
					bookmarkedListItems.clear();
					isBookmarkClicked = false;
				}
				loadData(bookmarkedListItems);
				sendGA();
				break;

		}
	}

	/**
	 * Fills the already cleared adapter from a cached list and decides whether the load-more row
	 * is shown.
	 */
	private void loadData(ArrayList<ListItem> items) {
		mAdapter.addAll(items);
		// An empty cache gets the load-more row so the first page is fetched; in bookmark mode a
		// non-empty cache leaves the loading row as it was.
		if (items.size() > 0) {
			mFilterLayout.setVisibility(View.VISIBLE);
			if (newPoiOnScrollListener != null) {
				newPoiOnScrollListener.resetAndShow();
			}
			if (mCurrentSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
				// A POI count that is not a multiple of the page size means the last page was short.
				// With a page size of 20, 40 POIs keep the load-more row and 45 drop it.
				if (countPois(items) % StorageConfig.pageSize != 0) {
					mAdapter.setLoading(null);
				} else {
					mAdapter.setLoading(mLoadMoreItem);
				}
			}
		} else {
			mAdapter.setLoading(mLoadMoreItem);
		}
		restaurantListview.notifyDataSetChanged();
	}

	/**
	 * Counts only POI rows, so month headers do not shift paging offsets or the page-size check.
	 */
	private static int countPois(ArrayList<ListItem> items) {
		int count = 0;
		for (ListItem item : items) {
			if (item instanceof NewPoiListItem) {
				count++;
			}
		}
		return count;
	}

	private BroadcastReceiver poiBookmarkedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives with no activity or no list view is ignored.
			if (getActivity() == null || restaurantListview == null) {
				return;
			}
			isBookmarkClicked = true;
			// In default mode a forced refresh reloads the bookmark list, whose cache is replaced
			// without touching the rows shown.
			if (mCurrentSpinnerIndex == SpinnerIndex.DEFAULT.ordinal()) {
				requestRestaurantTips(true);
			} else if (mCurrentSpinnerIndex == SpinnerIndex.BOOKMARK.ordinal()) {
				// Snap ID first, OR ID as fallback
				int poiID = intent.getIntExtra("snap_id", -1);
				if (poiID == -1) {
					poiID = intent.getIntExtra("or_id", -1);
				}
				boolean isBookmarked = intent.getBooleanExtra("bookmarked", false);
				if (poiID != -1) {
					// In bookmark mode the bookmarked flag is updated on matching POIs in
					// listItems, matching either the snap id or the OR id.
					if (listItems != null && listItems.size() > 0) {
						for (int i = 0; i < listItems.size(); i++) {
							ListItem listItem = listItems.get(i);
							if (listItem instanceof NewPoiListItem) {
								NewPoiListItem item = (NewPoiListItem) listItem;
								if (item.poiModel != null) {
									if (item.poiModel.SnapPoiId == poiID || item.poiModel.OrPoiId == poiID) {
										item.poiModel.isBookmarked = isBookmarked;
									}
								}
							}
						}
					}
				}
			}
		}
	};

	private void requestFilterStatistic() {
		int regionId = CityManager.getInstance(getActivity()).getRegionIdOfCity(CityManager.getInstance(getActivity()).getLivingCityId());
		SnapApiClient.getInstance().getNewPoiFilterStatistic(getActivity(), regionId, new ApiCallback<FilterStatisticApiModel>() {
			@Override
			public void onSuccess(int statusCode, int errorCode, byte[] rawResponse, FilterStatisticApiModel model) {
				// A response after the fragment is gone is dropped.
				if (isFragmentAvailable() == false) {
					return;
				}
				// A response without items keeps the previous statistics; failures are ignored the
				// same way.
				if (model != null && model.items != null) {
					mFilterStatisticModel = model.items;
				}
			}

			@Override
			public void onFailure(int statusCode, int errorCode, Exception exception, FilterStatisticApiModel model) {

			}
		});
	}

    @Override
    public void onReceivedLocation(LocationFinder locationFinder, SnapLocation snapLocation) {
        if(snapLocation!=null ) {
            // Only latitude and longitude are copied into a Location with an empty provider name,
            // which is what the map intent reads.
            Location l = new Location("");
            l.setLatitude(snapLocation.getLatitude());
            l.setLongitude(snapLocation.getLongitude());
            mUserLocation = l;
        }
    }

    @Override
    public void onFailedLocation(LocationFinder locationFinder) {

    }

    /**
     * Ordinals 0 and 1 match the cases in onSpinnerItemSelected and the index values stored in
     * mCurrentSpinnerIndex.
     */
    public enum SpinnerIndex {
		DEFAULT,
		BOOKMARK;
	}

	/**
	 * Implemented by the host activity to show or hide the spinner and to report its position.
	 */
	public interface InteractionListener {
		void setShowSpinner(boolean showSpinner);

		int getSpinnerPosition();
	}
}
