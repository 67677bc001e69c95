/*
 * Shows the cached city list as an expandable list grouped by country. Picking a city saves it
 * through CityManager, sends it to SnapUserApi, sets the activity result and finishes. mHeaderData
 * and mChildData are filled in onViewCreated and handed to the adapter by reference; the child map
 * is keyed by country id. Tapping a type-2 country selects it directly, while tapping any other
 * country toggles it with an animation. When the list opens, it expands the saved city's country
 * if that country has more than one city.
 */
package com.norvitix.snap.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.welcome.WelcomeLivingCityListAdapter;
import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.CityListRepository;
import unnamed.CityManager;
import unnamed.LanguageManager;
import unnamed.SnapUserApi;
import android.support.v7.app.AlertDialog;

public class SettingLivingCityFragment extends OpenSnapSuperFragment {

    private AnimatedExpandableListView mListView;
    private ArrayList<Country> mHeaderData = new ArrayList<>();
    /**
     * Maps a country id to its cities, which are the children of that country's group in the
     * adapter.
     */
    private HashMap<Integer, ArrayList<City>> mChildData = new HashMap<>();
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;

    public SettingLivingCityFragment() {
    }

    public static SettingLivingCityFragment newInstance() {
        SettingLivingCityFragment fragment = new SettingLivingCityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mCityDetectionManager = CityManager.getInstance(getActivity().getApplicationContext());
        mLanguageManager = LanguageManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting_living_city, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final WelcomeLivingCityListAdapter adapter =
                new WelcomeLivingCityListAdapter(getActivity(), mHeaderData, mChildData);
        LivingCitiesApiModel livingCitiesApiModel = CityListRepository.getInstance(getActivity()).load(getActivity().getApplicationContext(), null);

        // Filled after the adapter was built; the adapter holds these same collections, so it sees
        // the entries once it is set on the list.
        for (Country country : livingCitiesApiModel.getCountries()) {
            mHeaderData.add(country);
            mChildData.put(country.getCountryId(), country.getCities());
        }

        new AlertDialog.Builder(getActivity());

        mListView = (AnimatedExpandableListView) view.findViewById(R.id.setting_living_city_list_view);
        mListView.setAdapter(adapter);

        // In order to show animations, we need to use a custom click handler for our ExpandableListView.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Country country = (Country) adapter.getGroup(groupPosition);
                // A type-2 country is chosen in one tap instead of opening its city list.
                if (country.getType() == 2) {
                    if (country.getCities().size() > 0) {
                        setLivingCityAndBackToSetting(country.getCities().get(0).getCityId(),
                                country.getCities().get(0).getCityName(mLanguageManager.getUiLocale()));
                    } else {
                        // With no cities, the country's own id and name are passed in place of a
                        // city.
                        setLivingCityAndBackToSetting(country.getCountryId(),
                                country.getCountryName(mLanguageManager.getUiLocale()));
                    }
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        mListView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        mListView.expandGroupWithAnimation(groupPosition);
                    }
                }
                // Returning true consumes the click, so the list does not also run its own
                // non-animated expand or collapse.
                return true;
            }

        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                City city = (City) adapter.getChild(groupPosition, childPosition);
                // A null child is ignored and the screen stays open.
                if (city != null) {
                    setLivingCityAndBackToSetting(city.getCityId(), city.getCityName(mLanguageManager.getUiLocale()));
                }
                return true;
            }
        });

        // show previous living city
        try {
            int livingCityId = mCityDetectionManager.getLivingCityId();
            for (int i = 0; i < livingCitiesApiModel.getCountries().size(); i++) {
                Country group = livingCitiesApiModel.getCountries().get(i);

                int groupCountryId = group.getCountryId();
                // If the saved city is not found, the resulting exception is caught below and no
                // group is expanded.
                int detectCountryId = mCityDetectionManager.findCityById(livingCityId).getCountryId();

                if (groupCountryId == detectCountryId) {
                    int citySize = mChildData.get(group.getCountryId()).size();
                    // expand the group of the saved living city when it has several cities
                    if (citySize > 1) {
                        // performItemClick routes through the group click listener above, so the
                        // expansion is animated like a user tap.
                        View groupViewParent = mListView.getAdapter().getView(i, null, null);
                        mListView.performItemClick(groupViewParent, i, mListView.getAdapter().getItemId(i));
                    }
                }

            }
        } catch (Exception e) {
            // do nothing
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setLivingCityAndBackToSetting(final int cityId, final String cityName) {
        boolean cityChanged = false;
        // Example: a saved city 5 with cityId 7 marks a change; tapping the already saved city 5
        // does not.
        if (mCityDetectionManager.getLivingCityId() != cityId) {
            cityChanged = true;
        }
        // The city is saved and sent to the server even when it has not changed.
        mCityDetectionManager.saveLivingCity(cityId, cityName);

        SnapUserApi.getInstance().setLivingCity(getActivity(), String.valueOf(cityId),
                null);

        // A change returns the city name with a reload flag; otherwise the caller gets
        // RESULT_CANCELED.
        if (cityChanged) {
            Intent intent = new Intent();
            intent.putExtra("living_city_name", cityName);
            intent.putExtra("need_to_reload", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes through the activity's onBackPressed, which finishes without changing the
            // result set so far.
            getActivity().onBackPressed();
        }

        return false;
    }
}
