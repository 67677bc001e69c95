/*
 * Shows a district picker whose list is loaded from the API. When the view is first laid out, a
 * loading row calls requestDistricts. That fetches districts for the current country and living
 * city, can drop sub-districts whose statistic count is not positive, and puts an "all" entry
 * first in each district's sub-districts. The list then gets one header row per district, plus an
 * optional nearby row. Tapping a header expands its sub-district rows in place and collapses the
 * others. Typing in the search box fills a second list from the headers kept in mDistrictsListItem
 * and swaps which list is visible. Picking a row reports it to the host activity and pops the back
 * stack.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.waterfall.SlideInOutTopItemAnimator;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.SubDistrictsModel;
import com.norvitix.snap.lib.network.models.api.DistrictsApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;
import unnamed.StringUtils;

/**
 * Host activities must implement onFragmentInteraction and must be AppCompatActivity instances
 * with a support action bar, because attach and detach cast to both.
 */
public class DistrictsFragment extends OpenSnapSuperFragment {

	public static final String TAG = "DistrictsFragment";

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";


	private String mParam1;
	private String mParam2;

	private onFragmentInteraction mListener;
	private WaterfullView waterfullView;
	private MultiTypeListAdapter mAdapter;
	private OpenSnapLoadMoreListItem mLoadMoreItem;

	/**
	 * Every header built by a successful request is appended here; the search watcher reads only
	 * this list, so search finds nothing until districts have loaded.
	 */
	private ArrayList<DistrictsHeaderListItem> mDistrictsListItem;

	private String mPrevTitle;
	private DistrictsModel selectedSubDistrictsModel;
	/**
	 * When true, a nearby row is inserted at position 0 of the loaded list.
	 */
	private boolean hasNearby;
	private EditText searchEditText;
	private ImageView imageViewClearText;
	private WaterfullView searchWaterfullView;
	private MultiTypeListAdapter searchAdapter;
	private ListItemClickListener<DistrictsListItem> districtsModelListItemClickListener;
	private ListItemClickListener<DistrictsHeaderListItem> districtsHeaderModelListItemClickListener;
	private ListItemClickListener<DistrictsNearbyListItem> nearByItemOnClickListener;
	/**
	 * When non-empty, requestDistricts passes results through filterOutStatistic before building
	 * rows.
	 */
	private ArrayList<FilterStatisticItemModel> filterStatisticList;
	/**
	 * Picks the id matched against statistics: orDistrictId when true, id otherwise.
	 */
	private boolean isUserOR=false;

	/**
	 * Sets only the district argument, so onCreate reads hasNearby and isUserOR as false and
	 * filterStatisticList as null, and no filtering happens.
	 */
	public static DistrictsFragment newInstance(DistrictsModel districtsModel) {
		DistrictsFragment fragment = new DistrictsFragment();
		Bundle args = new Bundle();
		args.putParcelable("district", districtsModel);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Statistic-filtering variant; hasNearby stays false because it is not put in the arguments.
	 */
	public static DistrictsFragment newInstance(DistrictsModel districtsModel,ArrayList<FilterStatisticItemModel> filterStatisticList,boolean isUserOR) {
		DistrictsFragment fragment = new DistrictsFragment();
		Bundle args = new Bundle();
		args.putParcelable("district", districtsModel);
		args.putParcelableArrayList("filterStatisticList", filterStatisticList);
		args.putBoolean("isUserOR",isUserOR);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * New Instance for Districts Fragment, will have the Nearby Button enabled
	 *
	 * @param districtsModel district stored in the fragment arguments
	 * @param hasNearby      Flags a nearby item is needed
	 * @return a new DistrictsFragment
	 */
	public static DistrictsFragment newInstance(DistrictsModel districtsModel, boolean hasNearby) {
		DistrictsFragment fragment = new DistrictsFragment();
		Bundle args = new Bundle();
		args.putParcelable("district", districtsModel);
		args.putBoolean("hasNearby", hasNearby);
		fragment.setArguments(args);
		return fragment;
	}

	public DistrictsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			hasNearby = getArguments().getBoolean("hasNearby");
			filterStatisticList=getArguments().getParcelableArrayList("filterStatisticList");
			isUserOR=getArguments().getBoolean("isUserOR");
		}
		// The adapters live as long as the fragment, not the view, so a recreated view reattaches
		// the already loaded rows.
		mAdapter = new MultiTypeListAdapter();
		searchAdapter = new MultiTypeListAdapter();
		mDistrictsListItem = new ArrayList<DistrictsHeaderListItem>();
	}

	//region Lifecycle
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The current title is saved before being replaced so that onDetach can restore it.
		mPrevTitle = (String) ((AppCompatActivity) activity).getSupportActionBar().getTitle();
		((AppCompatActivity) activity).getSupportActionBar().setTitle(getActivity().getString(R.string.search_district_title));
		try {
			// A host that does not implement the interface fails right away with a descriptive
			// ClassCastException.
			mListener = (onFragmentInteraction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
	}

	@Override
	public void onDestroyView() {

		// Cancels requests tagged with DistrictsFragment.class, the same tag requestDistricts
		// passes, so no request from this screen stays in flight once the view is gone.
		SnapApiClient.getInstance().cancelRequests(DistrictsFragment.class);
		// The keyboard is hidden before the view goes away, and only if the search field was ever
		// created.
		if (getActivity() != null && searchEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}

		super.onDestroyView();

	}

	//endregion

	//region Menu

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		super.setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_districts, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// The layout may lack mainView, hence the null check before tinting it.
		LinearLayout main = (LinearLayout) view.findViewById(R.id.mainView);
		if (main != null) {
			main.setBackgroundColor(getActivity().getResources().getColor(R.color.whiteSmoke));
		}

		waterfullView = (WaterfullView) view.findViewById(R.id.listView);
		waterfullView.setAdapter(mAdapter);
		waterfullView.setItemAnimator(new SlideInOutTopItemAnimator(waterfullView));

		searchWaterfullView = (WaterfullView) view.findViewById(R.id.searchListView);
		searchWaterfullView.setAdapter(searchAdapter);

		searchEditText = (EditText) view.findViewById(R.id.articleSearchEditText);


		// Focus alone switches to the search list, even before any text is typed; only an empty
		// keyword in afterTextChanged switches back.
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v != null && hasFocus) {
					searchWaterfullView.setVisibility(View.VISIBLE);
					waterfullView.setVisibility(View.GONE);
				}

			}
		});

		imageViewClearText = (ImageView) view.findViewById(R.id.imageViewClearText);
		imageViewClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting empty text fires afterTextChanged, which restores the main list and
				// hides this icon.
				searchEditText.setText("");
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (searchEditText != null) {
					// Matching is a case-insensitive substring test of the keyword against each
					// sub-district's tags, e.g. keyword "Cen" matches tags "city centre". Each hit
					// becomes a row that gets the lowercased keyword.
					String keyword = searchEditText.getText().toString();
					if (!StringUtils.isEmpty(keyword)) {
						imageViewClearText.setVisibility(View.VISIBLE);
						// Earlier results are dropped so that each keystroke rebuilds the search
						// list from scratch.
						searchAdapter.clear();
						for (int i = 0; i < mDistrictsListItem.size(); i++) {
							DistrictsHeaderListItem header = mDistrictsListItem.get(i);
							for (int j = 0; j < header.model.subDistricts.size(); j++) {
								DistrictsModel model = header.model.subDistricts.get(j);
								if (model != null) {
									String tags = model.tags.toLowerCase();
									String keywordTokens = keyword.toLowerCase();
									if (tags.contains(keywordTokens)) {
										DistrictsListItem listItem = new DistrictsListItem(getActivity(), model, districtsModelListItemClickListener, header, keywordTokens);
										searchAdapter.add(listItem);
									}
								}
							}
							// These run once per header; with no headers loaded, the search list
							// is neither shown nor refreshed.
							searchWaterfullView.setVisibility(View.VISIBLE);
							waterfullView.setVisibility(View.GONE);
							searchWaterfullView.notifyDataSetChanged();
						}
					} else {
						// An empty keyword restores the main list untouched; the search adapter
						// keeps its old rows until the next non-empty keyword.
						searchWaterfullView.setVisibility(View.GONE);
						waterfullView.setVisibility(View.VISIBLE);
						imageViewClearText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});


		// The row listeners below are plain fields read when rows are built (in requestDistricts,
		// performHeaderItemClick and the search watcher), all of which happens after this
		// assignment.
		districtsHeaderModelListItemClickListener = new ListItemClickListener<DistrictsHeaderListItem>() {
			@Override
			public void onClickListener(DistrictsHeaderListItem item) {
				performHeaderItemClick(item);
			}
		};

		nearByItemOnClickListener = new ListItemClickListener<DistrictsNearbyListItem>() {
			@Override
			public void onClickListener(DistrictsNearbyListItem item) {
				// With location off, the system location settings open and the picker stays put.
				// Otherwise a synthetic DistrictsModel with no sub-districts, flagged checked and
				// nearby, is reported as the choice.
				if (!LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} else {
					DistrictsModel model = new DistrictsModel();
					model.subDistricts = new ArrayList<>();
					model.isChecked = true;
					model.isNearBy = true;
					model.name = getString(R.string.nearby);
					mListener.onFragmentDistrictInteraction(model);
					getFragmentManager().popBackStack();
				}
			}
		};

		districtsModelListItemClickListener = new ListItemClickListener<DistrictsListItem>() {
			@Override
			public void onClickListener(DistrictsListItem item) {
				// The checked flag stays on the shared model; performHeaderItemClick and
				// closeSection use it to decide which rows survive a collapse.
				item.model.isChecked = true;
				mListener.onFragmentDistrictInteraction(item.model);
				getFragmentManager().popBackStack();
			}
		};


		// The first display of the loading row and a press on retry both start the same request.
		mLoadMoreItem = new OpenSnapLoadMoreListItem() {
			@Override
			protected void onLoading(OpenSnapLoadMoreListItem holder) {
				requestDistricts();
			}

			@Override
			protected void onRetryPressed(OpenSnapLoadMoreListItem holder) {
				requestDistricts();
			}
		};
		// The loading row, and with it a new request, appears only while the adapter is empty, so
		// a recreated view over loaded data does not fetch again.
		if (mAdapter.getDataCount() == 0) {
			mAdapter.setLoading(mLoadMoreItem);
		}
		waterfullView.notifyDataSetChanged();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Each menu build clears existing items and sets the picker title again.
		menu.clear();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.search_district_title));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Apply reports selectedSubDistrictsModel as it stands (no shown code assigns it) and
			// then leaves the screen.
			case R.id.action_apply:
				if (mListener != null) {
					mListener.onFragmentDistrictInteraction(selectedSubDistrictsModel);
				}
				getFragmentManager().popBackStack();

				break;
		}
		return super.onOptionsItemSelected(item);
	}


	//endregion
	//region Handler
	private void performHeaderItemClick(final DistrictsHeaderListItem item) {
		// The flag is toggled first, and the branch below follows the new state.
		item.model.isExpanded = !item.model.isExpanded;

		// New rows go right after the header's position from its last bound holder, or after
		// position 0 if it was never bound. For example, with the header at 3 and two
		// sub-districts, rows go to 4 and 5.
		int index = 0;

		if (item.model.isExpanded) {
			if (item.currentViewHolder != null) {
				index = item.currentViewHolder.getPosition();
			}


			//remove the checked items of this header before adding its sub districts
			for (int i = 0; i < mAdapter.getDataCount(); i++) {

				// Checked rows of this header are removed first, because a collapse keeps them;
				// without this, re-adding every sub-district would show them twice. The i - 1 step
				// revisits the index that the removal shifted.
				if (mAdapter.get(i) instanceof DistrictsListItem) {
					DistrictsListItem district = (DistrictsListItem) mAdapter.get(i);
					if (district.model.isChecked) {
						if (item.equals(district.headerItem)) {
							mAdapter.remove(mAdapter.get(i));
							i = i - 1;
						}
					}
				}
			}

			//expand the one selected
			for (int i = 0; i < item.model.subDistricts.size(); i++) {
				DistrictsListItem listItem = new DistrictsListItem(getActivity(), item.model.subDistricts.get(i), districtsModelListItemClickListener, item, "");
				++index;
				Log.v("check exp", "a " + index);
				mAdapter.add(index, listItem);
			}
			++index;
			item.model.isExpanded = true;
		} else {

			// A collapse removes only unchecked rows, so a chosen sub-district stays visible under
			// its collapsed header.
			for (int i = 0; i < mAdapter.getDataCount(); i++) {
				if (mAdapter.get(i) instanceof DistrictsListItem) {
					DistrictsListItem district = (DistrictsListItem) mAdapter.get(i);
					if (!district.model.isChecked) {
						if (district.headerItem.equals(item)) {
							mAdapter.remove(mAdapter.get(i));
							i = i - 1;
						}
					}
				}
			}

			item.model.isExpanded = false;
		}

		// Every other header is collapsed through closeSection, leaving only the tapped header
		// possibly expanded.
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getDataCount(); i++) {
				if (mAdapter.get(i) instanceof DistrictsHeaderListItem) {
					if (!item.equals((DistrictsHeaderListItem) mAdapter.get(i))) {
						closeSection((DistrictsHeaderListItem) mAdapter.get(i));
					}
				}
			}
		}

		waterfullView.notifyDataSetChanged();

	}

	/**
	 * Removes the header's unchecked sub-district rows, stepping i back after each removal, and
	 * clears its expanded flag even if it was already collapsed.
	 */
	private void closeSection(DistrictsHeaderListItem header) {
		for (int i = 0; i < mAdapter.getDataCount(); i++) {
			if (mAdapter.get(i) instanceof DistrictsListItem) {
				DistrictsListItem district = (DistrictsListItem) mAdapter.get(i);
				if (!district.model.isChecked) {
					if (district.headerItem.equals(header)) {
						mAdapter.remove(mAdapter.get(i));
						i = i - 1;
					}
				}
			}
		}
		header.model.isExpanded = false;
	}

	private void requestDistricts() {


		// The request is tagged with this class so that onDestroyView can cancel it.
		SnapApiClient.getInstance().getDistricts(getActivity(),
				CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(),
				CityManager.getInstance(getActivity()).getLivingCityId(),
				DistrictsFragment.class,
				new ApiCallback<DistrictsApiModel>() {
					@Override
					public void onSuccess(int statusCode, int contentLength, byte[] responseBody, DistrictsApiModel model) {
						// The results are ignored once the fragment is detached, because the steps
						// below need the activity for strings and row contexts.
						if (getActivity() == null) {
							return;
						}

						if (model != null && model.districtsModel != null) {

							ArrayList listItems = new ArrayList<>();

							ArrayList<DistrictsModel> apiResult = model.districtsModel;

							if (filterStatisticList!=null&&filterStatisticList.size()>0){
								//methods to filter out district(s) according to statistic
								apiResult = filterOutStatistic(apiResult,filterStatisticList);
							}


							// Each district gets a synthetic first sub-district copying its own
							// id, tags and ids, named with the district name plus the
							// search_district_header_all string. This happens after filtering, so
							// that entry is never filtered away.
							for (DistrictsModel districtsModel : apiResult) {
								//added an all field
								SubDistrictsModel temp = new SubDistrictsModel();
								temp.objectType = districtsModel.objectType;
								temp.countryId = districtsModel.countryId;
								temp.cityId = districtsModel.cityId;
								temp.name = districtsModel.name + " " + getActivity().getString(R.string.search_district_header_all);
								temp.isPopular = districtsModel.isPopular;
								temp.tags = districtsModel.tags;
								temp.id = districtsModel.id;
								temp.orDistrictId = districtsModel.orDistrictId;
								districtsModel.subDistricts.add(0, temp);
							}

							// The headers go both into the rows to display and into
							// mDistrictsListItem for search.
							for (DistrictsModel districtsModel : apiResult) {
								DistrictsHeaderListItem header = new DistrictsHeaderListItem(getActivity(), districtsModel, districtsHeaderModelListItemClickListener);
								listItems.add(header);
								mDistrictsListItem.add(header);
							}

							if (hasNearby) {
								listItems.add(0, new DistrictsNearbyListItem(getActivity(), nearByItemOnClickListener));
							}
							mAdapter.addAll(listItems);


						}

						// The loading row is removed even when the response held no districts,
						// which leaves an empty list without a retry button.
						mAdapter.setLoading(null);
						waterfullView.notifyDataSetChanged();

						// When the list ends up with a single header row, that header is expanded
						// right away.
						if (mAdapter.getItemCount() == 1 && mAdapter.get(0) instanceof DistrictsHeaderListItem) {
							performHeaderItemClick((DistrictsHeaderListItem) mAdapter.get(0));
						}

					}

					@Override
					public void onFailure(int statusCode, int errorCode, Exception error, DistrictsApiModel model) {
						if (getActivity() == null) {
							return;
						}
						// On failure the loading row turns into a retry button, which calls
						// requestDistricts again.
						mLoadMoreItem.showRetryButton();
						waterfullView.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Builds copies of each district that keep only sub-districts whose id (or orDistrictId when
	 * isUserOR) equals a statistic id with a count above zero, then drops districts left with
	 * none. For example, statistics {5: 0, 7: 3} reduce sub-districts 5 and 7 to just 7. The input
	 * lists are not modified, but the kept sub-district objects are shared.
	 */
	private ArrayList<DistrictsModel> filterOutStatistic(ArrayList<DistrictsModel> apiResult, ArrayList<FilterStatisticItemModel> filterStatisticList) {
		ArrayList<DistrictsModel> filteredApiResult=new ArrayList<DistrictsModel>();
		for (int i=0;i<apiResult.size();i++){
			DistrictsModel filteredModel=new DistrictsModel();

			filteredModel.orDistrictId=apiResult.get(i).orDistrictId;
			filteredModel.isPopular=apiResult.get(i).isPopular;
			filteredModel.tags=apiResult.get(i).tags;
			filteredModel.objectType=apiResult.get(i).objectType;
			filteredModel.id=apiResult.get(i).id;
			filteredModel.name=apiResult.get(i).name;
			filteredModel.countryId=apiResult.get(i).countryId;
			filteredModel.cityId=apiResult.get(i).cityId;
			filteredModel.subDistricts=new ArrayList<SubDistrictsModel>();

			filteredApiResult.add(filteredModel);

			for (int j=0;j<apiResult.get(i).subDistricts.size();j++){
				SubDistrictsModel model=apiResult.get(i).subDistricts.get(j);
				// The break makes each sub-district be added at most once, even if several
				// statistics match it.
				for (int k=0;k<filterStatisticList.size();k++){
					if (isUserOR){
						if (model.orDistrictId==filterStatisticList.get(k).id&&filterStatisticList.get(k).count>0){
							filteredModel.subDistricts.add(model);
							break;
						}
					}else {
						if (model.id==filterStatisticList.get(k).id&&filterStatisticList.get(k).count>0){
							filteredModel.subDistricts.add(model);
							break;
						}
					}
				}
			}
		}

		for (int x=0;x<filteredApiResult.size();x++){
			if (filteredApiResult.get(x).subDistricts.size()==0){
				// Stepping x back re-examines the element that moved into the removed slot.
				filteredApiResult.remove(x);
				x--;
			}
		}

		return filteredApiResult;
	}


	//endregion

	public interface onFragmentInteraction {

		/**
		 * Gets the chosen district, the synthetic nearby model, or whatever apply sends, which may
		 * be null.
		 */
		void onFragmentDistrictInteraction(DistrictsModel districtModel);
	}


}
