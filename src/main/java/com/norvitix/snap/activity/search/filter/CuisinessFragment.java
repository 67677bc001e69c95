/*
 * Lets the user pick up to StorageConfig.maxFilterSelections sub-cuisines for a search filter. On
 * view creation it fetches the cuisine tree for the current country and living city. It can prune
 * that tree to sub-cuisines with a positive count in filterStatisticList. Main cuisines appear as
 * expandable headers in one WaterfullView, and checked sub-cuisines stay visible under their
 * headers even when collapsed. Typing in the search box fills a second WaterfullView with matching
 * sub-cuisines and hides the main one. Each check or uncheck updates selectedSubCuisines, assigns
 * that same list to currentFilter, refreshes the floating done button, and results reach the host
 * activity through onFragmentInteraction.
 */
package com.norvitix.snap.activity.search.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.CuisinesModel;
import com.norvitix.snap.lib.network.models.FilterStatisticItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.CuisinesApiModel;

import java.util.ArrayList;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.MultiTypeListAdapter;
import unnamed.SnapApiClient;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CuisinessFragment.onFragmentInteraction} interface
 * to handle interaction events.
 * Use the { CuisinessFragment#newInstance} factory method to
 * create an instance of this fragment.
 */


public class CuisinessFragment extends OpenSnapSuperFragment {

    public static final String TAG = "CuisinesFragment";
    /**
     * Current selection, taken from the arguments or started empty. After loading, each entry
     * matched by cuisineId is replaced with the server's instance, so the objects held here are
     * the same ones the list rows point at. Removal by item.model in the row click listener relies
     * on that.
     */
    private ArrayList<SubCuisinesModel> selectedSubCuisines;
    /**
     * Optional per-sub-cuisine counts. When non-empty, only sub-cuisines whose id has a count
     * above zero are shown.
     */
    private ArrayList<FilterStatisticItemModel> filterStatisticList;
    private Filter currentFilter;
    private TextView maxNumLabel;
    private EditText searchEditText;
    private ImageView imageViewClearText;
    private LinearLayout filterBtn;
    private TextView filterBtnLabel;
    private WaterfullView waterfullView;
    private WaterfullView searchWaterfullView;
    private MultiTypeListAdapter mAdapter;
    private MultiTypeListAdapter searchAdapter;
    /**
     * One header per main cuisine kept after loading, regardless of expansion state. The search
     * box scans the sub-cuisines of these headers.
     */
    private ArrayList<CuisinesHeaderListItem> mainCuisinesListitem;
    private ListItemClickListener<CuisinesHeaderListItem> cuisinesHeaderListItemClickListener;
    private ListItemClickListener<CuisinesListItem> cuisinesListitemClickListener;

    /**
     * Action bar title saved in onAttach and restored in onDetach.
     */
    private String mPrevTitle;

    /**
     * Callbacks the host activity must implement. onAttach throws if the activity does not
     * implement them.
     */
    public interface onFragmentInteraction {

        void onFragmentCuisinesInteraction(ArrayList<SubCuisinesModel> selectedSubCuisines);

        void onFragmentCuisinesFilterDone(Filter filter);
    }

    /**
     * Creates the fragment without statistics, so every sub-cuisine from the server is offered.
     */
    public static CuisinessFragment newInstance(Filter filter, ArrayList<SubCuisinesModel> selectedSubCuisines) {
        CuisinessFragment fragment = new CuisinessFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sub_cuisines", selectedSubCuisines);
        args.putParcelable("filter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment with statistics, so sub-cuisines with no positive count are filtered
     * out before display.
     */
    public static CuisinessFragment newInstance(Filter filter, ArrayList<SubCuisinesModel> selectedSubCuisines, ArrayList<FilterStatisticItemModel> filterStatisticList) {
        CuisinessFragment fragment = new CuisinessFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sub_cuisines", selectedSubCuisines);
        args.putParcelable("filter", filter);
        args.putParcelableArrayList("filterStatisticList", filterStatisticList);
        fragment.setArguments(args);
        return fragment;
    }

    private onFragmentInteraction mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saves the current title before replacing it with the cuisine search title.
        if (activity != null && activity instanceof OpenSnapSuperActivity) {
            if (((OpenSnapSuperActivity) activity).getSupportActionBar() != null) {
                mPrevTitle = (String) ((OpenSnapSuperActivity) activity).getSupportActionBar().getTitle();
                ((OpenSnapSuperActivity) activity).getSupportActionBar().setTitle(activity.getString(R.string.search_cuisine_title));
            }
        }
        // Rethrows a failed cast with a message naming the activity, so a host lacking the
        // interface fails at attach time rather than on the first callback.
        try {
            mListener = (onFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(mPrevTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. A missing list becomes empty below, but currentFilter may stay
        // null.
        if (getArguments() != null) {
            selectedSubCuisines = getArguments().getParcelableArrayList("sub_cuisines");
            filterStatisticList = getArguments().getParcelableArrayList("filterStatisticList");
            currentFilter = getArguments().getParcelable("filter");
        }
        setHasOptionsMenu(true);
        mAdapter = new MultiTypeListAdapter();
        searchAdapter = new MultiTypeListAdapter();
        mainCuisinesListitem = new ArrayList<>();
        if (selectedSubCuisines == null) {
            selectedSubCuisines = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_cuisines, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this class, so the cuisine callback is not delivered after
        // the view is gone.
        SnapApiClient.getInstance().cancel(CuisinessFragment.class);
        // Hides the soft keyboard opened by the search box before the view is torn down.
        if (getActivity() != null && searchEditText != null) {
            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout relayout = (RelativeLayout) view.findViewById(R.id.snap_background_view);
        if (relayout != null) {
            relayout.setBackgroundColor(getActivity().getResources().getColor(R.color.search_filter_background_color));
        }

        waterfullView = (WaterfullView) view.findViewById(R.id.search_cuisines_waterfall_view);
        waterfullView.setAdapter(mAdapter);
        maxNumLabel = (TextView) view.findViewById(R.id.max_num_label);
        // Formats the selection limit into the hint label. The same label switches to a warning
        // style when the limit is hit.
        maxNumLabel.setText(String.format(getString(R.string.select_max_num_item), StorageConfig.maxFilterSelections));
        searchWaterfullView = (WaterfullView) view.findViewById(R.id.search_cuisines_waterfall_view_search);
        searchWaterfullView.setAdapter(searchAdapter);
        imageViewClearText = (ImageView) view.findViewById(R.id.search_cuisine_clear_btn);
        filterBtn = (LinearLayout) view.findViewById(R.id.search_filter_done);
        filterBtnLabel = (TextView) view.findViewById(R.id.search_filter_done_label);

        // The done button text is only set up when a filter exists. Otherwise the button keeps its
        // layout state until the first selection change.
        if (currentFilter != null) {
            checkAndSetFilterButtonText();
        }


        imageViewClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        // Header click toggles its section, accordion style. Expanding inserts every sub-cuisine
        // right after the header. Collapsing removes only unchecked rows. Afterwards every other
        // header is closed.
        cuisinesHeaderListItemClickListener = new ListItemClickListener<CuisinesHeaderListItem>() {
            @Override
            public void onClickListener(CuisinesHeaderListItem item) {
                item.model.isExpanded = !item.model.isExpanded;

                if (item.model.isExpanded) {
                    // Adapter position of the clicked header. Rows removed below it do not shift
                    // it, so insertions can count up from here.
                    int currentlistItemPosition = item.currentViewHolder.getPosition();

                    // Removes this header's checked rows first. They are already visible while
                    // collapsed and would otherwise appear twice once all sub-cuisines are
                    // inserted. Example: a header at 3 with a checked row at 4 loses that row,
                    // then five sub-cuisines fill positions 4 to 8.
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        if (mAdapter.get(i) instanceof CuisinesListItem) {
                            CuisinesListItem targetitem = (CuisinesListItem) mAdapter.get(i);
                            if (targetitem.model.isChecked && item.equals(targetitem.headerListItem)) {
                                mAdapter.remove(mAdapter.get(i));
                                i--;

                            }
                        }
                    }
                    for (int i = 0; i < item.model.subCuisines.size(); i++) {
                        CuisinesListItem listItem = new CuisinesListItem(getActivity(), item.model.subCuisines.get(i), cuisinesListitemClickListener, item, "");

                        Log.v("check exp","a "+(currentlistItemPosition+1));
                        // Pre-increment places the first sub-cuisine directly after the header and
                        // keeps the rest in model order.
                        mAdapter.add(++currentlistItemPosition, listItem);
                    }
                    item.model.isExpanded = true;
                } else {

                    // Collapsing keeps checked rows, so the selection stays visible under a closed
                    // header.
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        if (mAdapter.get(i) instanceof CuisinesListItem) {
                            CuisinesListItem targetitem = (CuisinesListItem) mAdapter.get(i);

                            if (!targetitem.model.isChecked && targetitem.headerListItem.equals(item)) {
                                mAdapter.remove(mAdapter.get(i));
                                i--;
                            }
                        }
                    }
                    item.model.isExpanded = false;
                }

                // Closes all other headers, leaving their checked rows in place, so at most one
                // section is fully open.
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        if (mAdapter.get(i) instanceof CuisinesHeaderListItem) {
                            if (!item.equals(mAdapter.get(i))) {
                                closeSection((CuisinesHeaderListItem) mAdapter.get(i));
                            }
                        }
                    }
                }
                waterfullView.notifyDataSetChanged();
            }
        };

        // Row click toggles a sub-cuisine in the selection. The same listener serves both the main
        // list and the search results.
        cuisinesListitemClickListener = new ListItemClickListener<CuisinesListItem>() {
            @Override
            public void onClickListener(CuisinesListItem item) {
                if (item.model.isChecked) {
                    item.model.isChecked = false;
                    selectedSubCuisines.remove(item.model);
                    maxNumLabel.setTextAppearance(getActivity(), R.style.search_filter_text);
                    // Under a collapsed header, a row is shown only because it was checked.
                    // Unchecking removes every main-list row holding this exact model instance.
                    if (!item.headerListItem.model.isExpanded) {
                        for (int i = 0; i < mAdapter.getDataCount(); i++) {
                            if (mAdapter.get(i) instanceof CuisinesListItem && ((CuisinesListItem) mAdapter.get(i)).model == item.model) {
                                mAdapter.remove(mAdapter.get(i));
                                i--;
                            }
                        }
                    }

                    // A click in the search results switches back to the main list. The search
                    // text itself is left as typed.
                    if (searchWaterfullView.getVisibility() == View.VISIBLE) {
                        searchWaterfullView.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Once the selection holds StorageConfig.maxFilterSelections items, further checks are
                    // refused and the label switches to the warning style. Unchecking restores the
                    // normal style.
                    if (selectedSubCuisines.size() >= StorageConfig.maxFilterSelections) {
                        maxNumLabel.setTextAppearance(getActivity(), R.style.search_filter_max_num_item);
                        return;
                    }
                    item.model.isChecked = true;
                    selectedSubCuisines.add(item.model);
                    // When checking from the search results, the row must also appear in the main
                    // list. If its header is collapsed and on screen, the search row is inserted
                    // right after it. Example: header at layout position 2 gives insertion at 3.
                    // An expanded header already has the row, and it shows as checked after the
                    // refresh.
                    if (searchWaterfullView.getVisibility() == View.VISIBLE) {
                        searchWaterfullView.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                        if (!item.headerListItem.model.isExpanded && item.headerListItem.currentViewHolder != null) {
                            int position = item.headerListItem.currentViewHolder.getLayoutPosition();
                            mAdapter.add(++position, item);
                        }
                    }

                }
                // Shares the same list object with the filter, so later changes to the selection
                // also show through currentFilter.
                currentFilter.selectedSubCuisines = selectedSubCuisines;

                checkAndSetFilterButtonText();

                waterfullView.notifyDataSetChanged();
            }
        };

        // Focusing the search box shows the search list even before anything is typed.
        searchEditText = (EditText) view.findViewById(R.id.search_cuisine_input);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != null) {
                    if (hasFocus) {
                        searchWaterfullView.setVisibility(View.VISIBLE);
                        waterfullView.setVisibility(View.GONE);
                    }
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Rebuilds the search results on every edit. It does a case-insensitive substring
            // match of the input against each sub-cuisine's tags, across all headers. Example:
            // input "SUS" matches tags containing "sushi". Null sub-cuisines are skipped.
            @Override
            public void afterTextChanged(Editable s) {
                if (searchEditText != null) {
                    String searchInputText = searchEditText.getText().toString();
                    if (!StringUtils.isEmpty(searchInputText)) {
                        imageViewClearText.setVisibility(View.VISIBLE);
                        searchAdapter.clear();

                        for (int i = 0; i < mainCuisinesListitem.size(); i++) {
                            CuisinesHeaderListItem mainItem = mainCuisinesListitem.get(i);
                            for (int j = 0; j < mainItem.model.subCuisines.size(); j++) {
                                SubCuisinesModel subItem = mainItem.model.subCuisines.get(j);
                                if (subItem != null && subItem.tags.toLowerCase().contains(searchInputText.toLowerCase())) {
                                    CuisinesListItem listItem = new CuisinesListItem(getActivity(), subItem, cuisinesListitemClickListener, mainItem, searchInputText);
                                    searchAdapter.add(listItem);
                                }
                            }
                            searchWaterfullView.setVisibility(View.VISIBLE);
                            waterfullView.setVisibility(View.GONE);
                            searchWaterfullView.notifyDataSetChanged();
                        }
                    } else {
                        // Empty input returns to the main list. The clear icon becomes INVISIBLE,
                        // so it still keeps its space in the layout.
                        searchWaterfullView.setVisibility(View.GONE);
                        waterfullView.setVisibility(View.VISIBLE);
                        imageViewClearText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Scrolling slides the done button with the content. bottomMargin moves opposite to dy and
        // is clamped between 12dp (resting) and minus (12dp plus button height), which is fully
        // below the edge. Example: 12dp = 36px and height 150px give a range of -186 to 36, and a
        // 50px downward scroll from 36 gives -14.
        waterfullView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int defaultMarginBtm = ViewAnimations.dpToPx(getResources(), 12.0F);
                int originalMarginBtm = defaultMarginBtm + filterBtn.getHeight();

                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterBtn.getLayoutParams();
                params.bottomMargin -= dy;
                if (params.bottomMargin < -originalMarginBtm) {
                    params.bottomMargin = -originalMarginBtm;
                }
                if (params.bottomMargin > defaultMarginBtm) {
                    params.bottomMargin = defaultMarginBtm;
                }
                filterBtn.setLayoutParams(params);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with the button partly hidden, it snaps one way. Past half
                // its height it hides, otherwise it shows. Example: height 150 gives a threshold
                // of -75, so -100 hides and -40 shows. A margin of zero or more is left as is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int scrollDownThreshold = (int) ((float) filterBtn.getHeight() * 0.5) * -1;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterBtn.getLayoutParams();
                    if (params.bottomMargin < 0) {
                        if (params.bottomMargin < scrollDownThreshold) {
                            showFilter(false);
                        } else {
                            showFilter(true);
                        }
                    }
                }
            }
        });

        requestCuisines();
    }

    /**
     * Animates the done button's bottom margin over 200 ms, using 12dp as the resting margin, in
     * or out depending on isShow.
     */
    public void showFilter(boolean isShow) {
        ViewAnimations.slideBottomMargin(filterBtn, 200, ViewAnimations.dpToPx(getResources(), 12.0F), isShow);
    }

    /**
     * Shows the done button only when the filter yields display text. An empty text never hides an
     * already visible button. Each call replaces the click listener, and that listener sends
     * currentFilter to the host.
     */
    private void checkAndSetFilterButtonText() {
        String currentFilterText = Filter.getFilterDisplayText(getActivity(), currentFilter);
        if (!StringUtils.isEmpty(currentFilterText)) {
            filterBtn.setVisibility(View.VISIBLE);
            filterBtnLabel.setText(currentFilterText);
            filterBtnLabel.setVisibility(View.VISIBLE);
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Tags the filter with a fixed label before handing it to the host.
                        currentFilter.gaLabel = "sr:CsnInner;";
                        mListener.onFragmentCuisinesFilterDone(currentFilter);
                    }
                }
            });
        }
    }

    /**
     * Same removal as collapsing in the header listener: unchecked rows of this header go, and
     * checked rows stay visible.
     */
    private void closeSection(CuisinesHeaderListItem item) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            if (mAdapter.get(i) instanceof CuisinesListItem) {
                CuisinesListItem targetitem = (CuisinesListItem) mAdapter.get(i);

                if (!targetitem.model.isChecked && targetitem.headerListItem.equals(item)) {
                    mAdapter.remove(mAdapter.get(i));
                    i--;
                }
            }
        }
        item.model.isExpanded = false;
    }


    /**
     * Clears any menu from the activity, inflates the shared filter menu with its done item
     * hidden, and reasserts the cuisine title each time the menu is built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.single_filter, menu);
        //Make MenuItem Invisible
        menu.findItem(R.id.menu_done).setVisible(false);
        ((OpenSnapSuperActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.search_cuisine_title));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Loads cuisines for the current country and living city. The request is tagged with this
     * class so onDestroyView can cancel it.
     */
    private void requestCuisines() {
        SnapApiClient.getInstance().getCuisines(getActivity(), CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId(), CityManager.getInstance(getActivity()).getLivingCityId(), CuisinessFragment.class, new ApiCallback<CuisinesApiModel>() {
            @Override
            public void onSuccess(int requestCode, int resultCode, byte[] rawResponse, CuisinesApiModel model) {
                // A response arriving after the fragment left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (model != null && model.cuisinesModel != null) {
                    // Raw list because it mixes header items and row items in display order.
                    ArrayList listItemsForCuisineType = new ArrayList<>();
                    ArrayList<CuisinesModel> cuisinesModelList = model.cuisinesModel;

                    if (filterStatisticList != null && filterStatisticList.size() > 0) {
                        cuisinesModelList = filterOutStatistic(cuisinesModelList, filterStatisticList);
                    }

                    // Each main cuisine becomes a header, followed by rows for its sub-cuisines
                    // already in the selection, matched by cuisineId. Matches are marked checked
                    // and replace the selection entry with the server instance. Example: selection
                    // id 7 found under the second header yields that header, then a checked row
                    // for 7. An id present under two headers matches both, and the later instance
                    // stays in the selection.
                    for (int i = 0; i < cuisinesModelList.size(); i++) {
                        CuisinesHeaderListItem cuisinesHeaderListItem = new CuisinesHeaderListItem(getActivity(), cuisinesModelList.get(i), cuisinesHeaderListItemClickListener);
                        listItemsForCuisineType.add(cuisinesHeaderListItem);
                        if (selectedSubCuisines.size() > 0) {
                            for (SubCuisinesModel subCuisinesModel : cuisinesModelList.get(i).subCuisines) {
                                for (int j = 0; j < selectedSubCuisines.size(); j++) {
                                    if (selectedSubCuisines.get(j).cuisineId == subCuisinesModel.cuisineId) {
                                        subCuisinesModel.isChecked = true;
                                        selectedSubCuisines.set(j, subCuisinesModel);
                                        listItemsForCuisineType.add(new CuisinesListItem(getActivity(), subCuisinesModel, cuisinesListitemClickListener, cuisinesHeaderListItem, ""));
                                    }
                                }
                            }
                        }
                        // Kept for the search box. Items are appended, so a second load would add
                        // duplicates.
                        mainCuisinesListitem.add(cuisinesHeaderListItem);
                    }
                    mAdapter.addAll(listItemsForCuisineType);
                    waterfullView.notifyDataSetChanged();
                }
            }

            // On failure nothing is shown and the lists stay empty.
            @Override
            public void onFailure(int requestCode, int statusCode, Exception exception, CuisinesApiModel response) {
                if (getActivity() == null) {
                    return;
                }
            }
        });
    }

    /**
     * Builds new main-cuisine models that copy the listed fields, each holding only sub-cuisines
     * whose cuisineId matches a statistic with count above zero. The sub-cuisine objects
     * themselves are reused, not copied. Main cuisines left without sub-cuisines are dropped. The
     * input list is not modified.
     */
    private ArrayList<CuisinesModel> filterOutStatistic(ArrayList<CuisinesModel> cuisinesModelList, ArrayList<FilterStatisticItemModel> filterStatisticList) {
        ArrayList<CuisinesModel> filteredCuisinesModelList = new ArrayList<CuisinesModel>();
        //for each main cuisine category
        for (int i = 0; i < cuisinesModelList.size(); i++) {
            CuisinesModel cuisinesModel = new CuisinesModel();
            cuisinesModel.languageId = cuisinesModelList.get(i).languageId;
            cuisinesModel.cuisineId = cuisinesModelList.get(i).cuisineId;
            cuisinesModel.name = cuisinesModelList.get(i).name;
            cuisinesModel.countryId = cuisinesModelList.get(i).countryId;
            cuisinesModel.cityId = cuisinesModelList.get(i).cityId;
            cuisinesModel.orRegionId = cuisinesModelList.get(i).orRegionId;
            cuisinesModel.categoryType = cuisinesModelList.get(i).categoryType;
            cuisinesModel.subCuisines = new ArrayList<SubCuisinesModel>();
            filteredCuisinesModelList.add(cuisinesModel);
            //for each category, find each positive stat category
            for (int j = 0; j < cuisinesModelList.get(i).subCuisines.size(); j++) {
                SubCuisinesModel subCuisinesModel = cuisinesModelList.get(i).subCuisines.get(j);
                //loop stat
                for (int k = 0; k < filterStatisticList.size(); k++) {
                    // The break stops at the first qualifying statistic, so a sub-cuisine is added
                    // at most once. A zero-count entry for the same id does not block a later
                    // positive one.
                    if (subCuisinesModel.cuisineId == filterStatisticList.get(k).id && filterStatisticList.get(k).count > 0) {
                        Log.v("filterStatisticList", "filterStatisticList " + subCuisinesModel.cuisineId + " " + subCuisinesModel.name + " " + filterStatisticList.get(k).id + " " + filterStatisticList.get(k).count);
                        cuisinesModel.subCuisines.add(subCuisinesModel);
                        break;
                    }
                }

            }
        }
        // Removes empty categories in place. The i-- revisits the index the next element shifted
        // into. Example: with three categories and the second one empty, removing it at i=1 sets i
        // back so the former third is checked next.
        for (int i = 0; i < filteredCuisinesModelList.size(); i++) {
            if (filteredCuisinesModelList.get(i).subCuisines.size() == 0) {
                filteredCuisinesModelList.remove(i);
                i--;
            }
        }
        return filteredCuisinesModelList;
    }

    /**
     * Passes the current selection, including unconfirmed changes, to the host. Nothing is sent if
     * the fragment is detached.
     */
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onFragmentCuisinesInteraction(selectedSubCuisines);
        }
    }


}
