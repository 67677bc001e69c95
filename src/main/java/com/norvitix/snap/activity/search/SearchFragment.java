/*
 * A search screen that gathers search criteria (keyword tips, one district, landmarks and
 * sub-cuisines) and launches SearchResultActivity with whatever has been chosen. Each criterion is
 * picked in a child fragment added over this one on the host's back stack. Pickers report back
 * through setKeyword, setDistrict, setLandmark and setCuisines, and each setter stores the value,
 * updates its label or chip and then calls checkSearchBtnStatus. That method enables the search
 * button and shows the clear menu item only while at least one criterion is present. On view
 * creation it loads popular tips for the living city and country as one-tap search buttons, and
 * when the is_new_season_search preference is unset or true it offers to switch the living city to
 * the detected current one.
 */
package com.norvitix.snap.activity.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.search.filter.CuisinessFragment;
import com.norvitix.snap.activity.search.filter.DistrictsFragment;
import com.norvitix.snap.activity.search.filter.Filter;
import com.norvitix.snap.activity.search.filter.LandmarkFragment;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.FlowLayout;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.SearchPopularApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import java.util.ArrayList;

import android.support.v7.app.AlertDialog;
import unnamed.ApiCallback;
import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SearchTipsDao;
import unnamed.SnapApiClient;
import unnamed.SnapUserApi;

public class SearchFragment extends OpenSnapSuperFragment {

    public static final String TAG = "SearchFragment";

    /**
     * Created empty in onCreateView and only mutated afterwards, so code below reads it without a
     * null check; the keyword button refuses to open the picker once it holds three entries.
     */
    private ArrayList<SearchTipItemModel> selectedSearchTips;
    /**
     * Null until setCuisines or searchWithFilter assigns it; a setter may also store null or an
     * empty list, and both count as no cuisine criterion.
     */
    private ArrayList<SubCuisinesModel> selectedSubCuisines;
    private ArrayList<LandmarkModel> selectedLandmarks;
    /**
     * Any non-null value counts as a criterion in checkSearchBtnStatus, even when its inner
     * selected district has no name and the label shows the default text.
     */
    private DistrictsModel selectedDistrict;

    private FlowLayout selectedKeywordLayout;
    private FlowLayout popularLayout;

    private RelativeLayout districtBtn;
    private TextView districtLabel;
    private ImageView districtClearBtn;

    private RelativeLayout landmarkBtn;
    private TextView landmarkLabel;
    private ImageView landmarkClearBtn;

    private RelativeLayout cuisineBtn;
    private TextView cuisineLabel;
    private ImageView cuisineClearBtn;

    private String mPrevTitle;
    private Button searchBtn;
    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the options menu is built;
     * checkSearchBtnStatus guards against that.
     */
    private Menu menu;
    private LinearLayout popularViewGroup;
    private CityManager mCityDetectionManager;

    /**
     * Arguments start as an empty Bundle; no state is passed in, and all criteria are set later
     * through the public setters.
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Invalidating the options menu and declaring this fragment's own menu makes the host
        // rebuild the menu with this fragment's items.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Resetting here means a recreated view starts with no keyword tips, matching the freshly
        // inflated empty chip layout.
        selectedSearchTips = new ArrayList<>();
        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests made with the SearchFragment.class tag, the same tag
        // requestPopularSearchTips passes, so its callback is not left pending after the view is
        // gone.
        SnapApiClient.getInstance().cancelRequests(SearchFragment.class);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences pref = getActivity().getSharedPreferences("application_session", Context.MODE_PRIVATE);
        // The flag defaults to true and is written false before detection starts, so the city
        // prompt is offered at most once until something else sets the flag back.
        if (pref.getBoolean("is_new_season_search", true)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("is_new_season_search", false);
            editor.apply();

            // Detection completes asynchronously, so the dialog method rechecks that the fragment
            // is still usable before building a dialog.
            mCityDetectionManager.detectCurrentCity(getActivity(), new CityManager.OnCurrentCityFoundListener() {
                @Override
                public void onCurrentCityFound(City city) {
                    showBrowseAnotherCityDialog(city);
                }
            });
        }

        RelativeLayout keywordBtn = (RelativeLayout) view.findViewById(R.id.keywords_select_rl);
        keywordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The cap of three is checked only before opening the picker: with two tips the
                // picker opens and one more selection makes three; with three, the dialog below is
                // shown and the picker is not opened.
                if (selectedSearchTips != null) {
                    if (selectedSearchTips != null && selectedSearchTips.size() >= 3) {
                        String msg = String.format(getString(R.string.only_support_max_num_item), 3);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.main_navigation_drawer_search));
                        builder.setMessage(msg);
                        builder.setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setCancelable(false);
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                }

                // add rather than replace keeps this fragment and its selections alive underneath,
                // so popping the back stack returns to the same state.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, SearchKeywordFragment.newInstance(), "SearchKeywordFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        selectedKeywordLayout = (FlowLayout) view.findViewById(R.id.selected_keyword_layout);
        popularLayout = (FlowLayout) view.findViewById(R.id.popular_layout);

        districtLabel = (TextView) view.findViewById(R.id.dist_select_label);
        districtClearBtn = (ImageView) view.findViewById(R.id.dist_select_delete_iv);
        districtBtn = (RelativeLayout) view.findViewById(R.id.dist_select_rl);

        landmarkLabel = (TextView) view.findViewById(R.id.landmark_select_label);
        landmarkClearBtn = (ImageView) view.findViewById(R.id.landmark_select_delete_iv);
        landmarkBtn = (RelativeLayout) view.findViewById(R.id.landmark_select_rl);

        cuisineLabel = (TextView) view.findViewById(R.id.cuisine_select_label);
        cuisineBtn = (RelativeLayout) view.findViewById(R.id.cuisine_select_rl);
        cuisineClearBtn = (ImageView) view.findViewById(R.id.cuisine_select_delete_iv);

        searchBtn = (Button) view.findViewById(R.id.search_btn);
        // Starts disabled; checkSearchBtnStatus turns it on once any criterion is set.
        searchBtn.setEnabled(false);
        popularViewGroup = (LinearLayout) view.findViewById(R.id.search_popular_ll);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the currently selected tips through SearchTipsDao before leaving for
                // the results screen.
                SearchTipsDao.getInstance(getActivity()).saveSearchTips(selectedSearchTips);

                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchResultActivity.class);
                Bundle bundle = new Bundle();
                // Only non-null criteria are put, so the results screen finds a key missing for
                // each criterion that was never set; selectedSearchTips is non-null after
                // onCreateView, so its key is present even when empty.
                if (selectedDistrict != null) {
                    bundle.putParcelable("selectedDistrict", selectedDistrict);
                }
                if (selectedSearchTips != null) {
                    bundle.putParcelableArrayList("selectedSearchTips", selectedSearchTips);
                }
                if (selectedLandmarks != null) {
                    bundle.putParcelableArrayList("selectedLandmarks", selectedLandmarks);
                }
                if (selectedSubCuisines != null) {
                    bundle.putParcelableArrayList("selectedSubCuisines", selectedSubCuisines);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        landmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landmark picker receives the other current criteria (cuisines and district)
                // through the Filter, plus the current landmarks separately as its starting
                // selection.
                Filter filter = new Filter();
                filter.selectedSubCuisines = selectedSubCuisines;
                filter.selectedDistrict = selectedDistrict;
                filter.priceMin = -1;
                filter.priceMax = -1;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, LandmarkFragment.newInstance(filter, selectedLandmarks), "LandmarkFragament")
                        .addToBackStack(null)
                        .commit();
            }
        });
        districtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district picker gets the current district as its starting selection, which
                // may be null.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, DistrictsFragment.newInstance(selectedDistrict, false), "DistrictsFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });
        cuisineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the landmark button: the Filter carries landmarks and district, and the
                // current cuisines go in separately as the picker's starting selection.
                Filter filter = new Filter();
                filter.selectedLandmarks = selectedLandmarks;
                filter.selectedDistrict = selectedDistrict;
                filter.priceMin = -1;
                filter.priceMax = -1;

                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, CuisinessFragment.newInstance(filter, selectedSubCuisines), "CuisinesFragment")
                        .addToBackStack(null)
                        .commit();
            }
        });

        districtClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the default label text and style, drops the district and hides the
                // clear icon; clearSearchParameter reuses this whole path through performClick.
                districtLabel.setText(R.string.search_district);
                districtLabel.setTextAppearance(getActivity(), R.style.black_text_15sp);
                selectedDistrict = null;
                districtClearBtn.setVisibility(View.INVISIBLE);
                checkSearchBtnStatus();
            }
        });
        cuisineClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuisineLabel.setText(R.string.search_cuisines);
                cuisineLabel.setTextAppearance(getActivity(), R.style.black_text_15sp);
                // The list is emptied in place rather than set to null, and checkSearchBtnStatus
                // treats an empty list as no cuisine criterion.
                selectedSubCuisines.clear();
                cuisineClearBtn.setVisibility(View.INVISIBLE);
                checkSearchBtnStatus();
            }
        });
        landmarkClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landmarkLabel.setText(R.string.search_landmark);
                landmarkLabel.setTextAppearance(getActivity(), R.style.black_text_15sp);
                // Same in-place clearing as the cuisine clear button, for the landmark list.
                selectedLandmarks.clear();
                landmarkClearBtn.setVisibility(View.INVISIBLE);
                checkSearchBtnStatus();
            }
        });

        // Runs after all views are bound, because the response callback writes to popularViewGroup
        // and popularLayout.
        requestPopularSearchTips();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name carries the living city id; for example, city id 5 is tracked as
        // ".Search.5".
        AnalyticsTracker.getInstance().trackScreen(getActivity(), ".Search." + CityManager.getInstance(getActivity()).getLivingCityId());
    }

    /**
     * Called from the asynchronous city detection callback, so it returns early if the fragment is
     * no longer usable.
     */
    private void showBrowseAnotherCityDialog(final City city) {
        if (!isFragmentAvailable()) {
            return;
        }

        final LanguageManager languageManager = LanguageManager.getInstance(getActivity());
        // The string resource holds a "%@" placeholder, which is replaced with the detected city's
        // name in the current UI locale.
        String message = getString(R.string.dialog_message_browse_another_city)
                .replace("%@", city.getCityName(languageManager.getUiLocale()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_positive_button_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the new living city locally, sends it to the server with no callback, then
                // finishes the host and starts a fresh main activity with back_to_search set so
                // the app reloads for that city.
                mCityDetectionManager.saveLivingCity(
                        city.getCityId(), city.getCityName(languageManager.getUiLocale()));
                SnapUserApi.getInstance().setLivingCity(getActivity(), String.valueOf(city.getCityId()), null);

                Intent intent = new Intent(getActivity(), OpenSnapMainActivity.class);
                intent.putExtra("back_to_search", true);
                getActivity().finish();
                getActivity().startActivity(intent);
            }
        });
        // A null listener means the negative button only dismisses the dialog and keeps the
        // current living city.
        builder.setNegativeButton(getString(R.string.enlarge_delete_dialog_negative), null);

        AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed by an outside touch or the back key, so one of the two
        // buttons must be chosen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating so items from an earlier inflation are not
        // duplicated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem saveResultMemu = menu.findItem(R.id.menu_search_clear_parameter);
        // The clear item is hidden at first, and checkSearchBtnStatus then shows it if criteria
        // already exist, which covers a menu rebuilt after selections were made.
        saveResultMemu.setVisible(false);
        this.menu = menu;
        checkSearchBtnStatus();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item is handled here; every item, handled or not, returns the superclass
        // result.
        switch (item.getItemId()) {
            // Clear search parameter
            case R.id.menu_search_clear_parameter:
                clearSearchParameter();
                checkSearchBtnStatus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the district, landmark and cuisine criteria from the filter while keeping the
     * selected keyword tips, then starts the search through the button's click listener. Only the
     * fields change; the labels and clear icons are not updated here.
     */
    public void searchWithFilter(Filter filter) {
        selectedDistrict = filter.selectedDistrict;
        selectedLandmarks = filter.selectedLandmarks;
        selectedSubCuisines = filter.selectedSubCuisines;

        searchBtn.performClick();
    }

    private void clearSearchParameter() {
        // Each criterion is cleared through its own clear button, so label, style, icon and status
        // updates share one code path. The district is cleared only when its inner selected
        // district has a name, which is when setDistrict showed the clear icon.
        if (selectedSubCuisines != null && selectedSubCuisines.size() > 0) {
            cuisineClearBtn.performClick();
        }
        if (selectedDistrict != null && selectedDistrict.getSelectedDistrict() != null && selectedDistrict.getSelectedDistrict().name != null) {
            districtClearBtn.performClick();
        }
        if (selectedLandmarks != null && selectedLandmarks.size() > 0) {
            landmarkClearBtn.performClick();
        }
        // Keyword tips have no clear button: their chips are removed and the list is emptied
        // directly, while the chip layout's visibility is left as it is.
        if (selectedSearchTips != null && selectedSearchTips.size() > 0) {
            if (selectedKeywordLayout != null) {
                selectedKeywordLayout.removeAllViews();
            }
            selectedSearchTips.clear();
        }
        checkSearchBtnStatus();
    }

    private void checkSearchBtnStatus() {
        // Any single criterion is enough; for example, only a district set gives an enabled search
        // button and a visible clear item, and four empty or null criteria disable both.
        if ((selectedSearchTips != null && selectedSearchTips.size() > 0) || (selectedSubCuisines != null && selectedSubCuisines.size() > 0)
                || (selectedLandmarks != null && selectedLandmarks.size() > 0) || (selectedDistrict != null)) {
            searchBtn.setEnabled(true);
            if (menu != null && menu.findItem(R.id.menu_search_clear_parameter) != null) {
                menu.findItem(R.id.menu_search_clear_parameter).setVisible(true);
            }
        } else {
            searchBtn.setEnabled(false);
            if (menu != null && menu.findItem(R.id.menu_search_clear_parameter) != null) {
                menu.findItem(R.id.menu_search_clear_parameter).setVisible(false);
            }
        }
    }

    public void setKeyword(SearchTipItemModel searchTipItem) {
        // check keyword is exist when available
        if (searchTipItem.tipsType == null) {
            boolean isAdded = false;
            for (int i = 0; i < selectedSearchTips.size(); i++) {
                if (selectedSearchTips.get(i).tipsType == null) {
                    if (selectedSearchTips.get(i).keyword.equals(searchTipItem.keyword)) {
                        isAdded = true;
                        break;
                    }
                }
            }
            if (isAdded) {
                return;
            }
        }

        selectedSearchTips.add(searchTipItem);
        // Each chip goes to the end of the flow layout at the height given by the
        // search_keyword_height dimension, and the layout is made visible since the last chip's
        // removal hides it.
        selectedKeywordLayout.addView(createSearchKeywordItem(searchTipItem),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.search_keyword_height)));
        selectedKeywordLayout.setVisibility(View.VISIBLE);
        checkSearchBtnStatus();
    }

    public void setCuisines(ArrayList<SubCuisinesModel> subCuisinesList) {
        this.selectedSubCuisines = subCuisinesList;

        if (subCuisinesList != null && subCuisinesList.size() > 0) {
            // Names are joined with a trailing comma that substring then drops; for example, names
            // A and B build "A,B," and display "A,B".
            String text = "";
            for (int i = 0; i < subCuisinesList.size(); i++) {
                text += subCuisinesList.get(i).name + ",";
            }
            cuisineLabel.setText(text.substring(0, text.length() - 1));
            cuisineLabel.setTextAppearance(getActivity(), R.style.red_text_15sp);
            cuisineClearBtn.setVisibility(View.VISIBLE);
        } else {
            cuisineLabel.setText(R.string.search_cuisines);
            // An empty list reverts to the default label text and hides the clear icon, without
            // changing the text style.
            if (subCuisinesList != null) {
                subCuisinesList.clear();
            }
            cuisineClearBtn.setVisibility(View.INVISIBLE);
        }
        checkSearchBtnStatus();
    }

    public void setLandmark(ArrayList<LandmarkModel> landmarkModels) {
        this.selectedLandmarks = landmarkModels;
        // set landmark label
        if (landmarkModels != null && landmarkModels.size() > 0) {
            // Same comma join as setCuisines; one landmark named X builds "X," and shows "X".
            String text = "";
            for (int i = 0; i < landmarkModels.size(); i++) {
                text += landmarkModels.get(i).name + ",";
            }
            landmarkLabel.setText(text.substring(0, text.length() - 1));
            landmarkLabel.setTextAppearance(getActivity(), R.style.red_text_15sp);
            landmarkClearBtn.setVisibility(View.VISIBLE);
        } else {
            landmarkLabel.setText(R.string.search_landmark);
            if (landmarkModels != null) {
                landmarkModels.clear();
            }
            landmarkClearBtn.setVisibility(View.INVISIBLE);
        }
        checkSearchBtnStatus();
    }

    public void setDistrict(DistrictsModel districtsModel) {
        // The district is stored even when its inner selected district is missing or unnamed, so
        // the search stays enabled while the label shows the default text.
        this.selectedDistrict = districtsModel;

        // set district label
        DistrictsModel district = selectedDistrict.getSelectedDistrict();
        if (district != null && district.name != null) {
            districtLabel.setText(district.name);
            districtLabel.setTextAppearance(getActivity(), R.style.red_text_15sp);
            districtClearBtn.setVisibility(View.VISIBLE);
        } else {
            districtLabel.setText(R.string.search_district);
            districtClearBtn.setVisibility(View.INVISIBLE);
        }
        checkSearchBtnStatus();
    }

    /**
     * The chip is tagged with its tip, and the delete icon is tagged with the chip, so a click
     * gets the chip from the icon's tag and the tip from the chip's tag. The tip is removed from
     * the list, the chip from the layout, and the layout is hidden once no tips remain.
     */
    private View createSearchKeywordItem(SearchTipItemModel item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.search_keyword_item, null);
        view.setTag(item);
        TextView tv = (TextView) view.findViewById(R.id.search_keyword_item_tv);
        tv.setText(item.name);

        ImageView imageView = (ImageView) view.findViewById(R.id.search_item_delete_iv);
        imageView.setTag(view);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedKeywordLayout != null) {
                    selectedSearchTips.remove(((View) v.getTag()).getTag());
                    selectedKeywordLayout.removeView((View) v.getTag());

                    if (selectedSearchTips.size() == 0) {
                        selectedKeywordLayout.setVisibility(View.GONE);
                    }

                    checkSearchBtnStatus();
                }
            }
        });

        return view;
    }

    /**
     * A popular button starts a search with only its own tip and ignores any criteria chosen on
     * this screen. The analytics label depends on tipsType: District, Landmark, Cuisine and
     * Amenity use itemId, Dish and DishName use name, and Keyword and FreeTextTag use keyword. For
     * example, a District tip with itemId 12 in city 5 gives "DistID:12; CityID:5".
     */
    private View createPopularKeywordItem(SearchTipItemModel item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popular_keyword_item, null);
        Button btn = (Button) view.findViewById(R.id.popular_keyword_item_btn);
        btn.setText(item.name);
        btn.setTag(item);
        btn.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof SearchTipItemModel) {
                    SearchTipItemModel selectedItem = (SearchTipItemModel) v.getTag();

                    // This local list shadows the field, so tapping a popular tip leaves the
                    // user's current keyword selections untouched.
                    ArrayList<SearchTipItemModel> selectedSearchTips = new ArrayList<SearchTipItemModel>();
                    selectedSearchTips.add(selectedItem);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchResultActivity.class);
                    Bundle bundle = new Bundle();

                    int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
                    String label = "";
                    switch (selectedItem.tipsType) {
                        case District:
                            label = String.format("DistID:%s; CityID:%s", selectedItem.itemId + "", cityId + "");
                            break;
                        case Landmark:
                            label = String.format("LndID:%s; CityID:%s", selectedItem.itemId + "", cityId + "");
                            break;
                        case Cuisine:
                            label = String.format("CsnID:%s; CityID:%s", selectedItem.itemId + "", cityId + "");
                            break;
                        case Amenity:
                            label = String.format("AmtID:%s; CityID:%s", selectedItem.itemId + "", cityId + "");
                            break;
                        case Dish:
                            label = String.format("DishID:%s; CityID:%s", selectedItem.name + "", cityId + "");
                            break;
                        case DishName:
                            label = String.format("DN:%s; CityID:%s", selectedItem.name + "", cityId + "");
                            break;
                        case Keyword:
                            label = String.format("Keywords:%s; CityID:%s", selectedItem.keyword + "", cityId + "");
                            break;
                        case FreeTextTag:
                            label = String.format("Keywords:%s; CityID:%s", selectedItem.keyword + "", cityId + "");
                            break;
                    }
                    AnalyticsTracker.getInstance().trackEvent(getActivity(), "Search.Criteria",
                            "Popular.keyword", label);
                    bundle.putParcelableArrayList("selectedSearchTips", selectedSearchTips);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        return view;
    }


    /**
     * Appends one popular tip button at the keyword item height; it is called once per tip from
     * the popular tips response.
     */
    public void addPopularSearch(SearchTipItemModel searchTip) {
        popularLayout.addView(createPopularKeywordItem(searchTip),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.search_keyword_height)));
    }

    private void requestPopularSearchTips() {
        ArrayList<SearchTipItemModel> selectedSearchTips = new ArrayList<SearchTipItemModel>();
        int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
        int countryId = CityManager.getInstance(getActivity()).getCurrentCountry().getCountryId();
        // The class tag links this request to the cancelRequests call in onDestroyView.
        SnapApiClient.getInstance().getPopularSearchTips(getActivity(), countryId, cityId, SearchFragment.class, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, int apiUniqueId, byte[] rawData, Object parsedData) {
                // The response can arrive after the fragment has detached, when getActivity
                // returns null, so nothing is touched in that case.
                if (getActivity() == null) {
                    return;
                }

                // A non-empty tip list shows the section and adds one button per tip in response
                // order, and an empty or missing list hides it; parsed data of any other type
                // leaves the section's visibility unchanged.
                if (parsedData != null && parsedData instanceof SearchPopularApiModel) {
                    ArrayList<SearchTipItemModel> searchTips = ((SearchPopularApiModel)parsedData).searchTipsModels;
                    if (searchTips != null && searchTips.size() > 0) {
                        popularViewGroup.setVisibility(View.VISIBLE);
                        for (int i = 0; i < searchTips.size(); i++) {
                            addPopularSearch(searchTips.get(i));
                        }
                    } else {
                        popularViewGroup.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, int apiUniqueId, Exception e, Object data) {
                if (getActivity() == null) {
                    return;
                }
                // On failure the section is hidden, the same result as an empty response.
                popularViewGroup.setVisibility(View.GONE);
            }
        });
    }
}
