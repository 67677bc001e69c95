/*
 * First-run dialog where the user picks a UI language and a living city before going on.
 * onCreateDialog inflates the layout, wires the clicks, fills the language list, builds a second
 * dialog listing countries and cities, and starts city detection. The chosen language and city
 * live in the mCurrentSelected fields, which are set by detection, by list taps or by the location
 * callback. The Done button saves the city and closes only when both choices are set, then tells
 * the host activity through OnFragmentInteractionListener. Picking a language updates the resource
 * configuration and sets each label's text again.
 */
package com.norvitix.snap.activity.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapLoadMoreListItem;
import com.norvitix.snap.activity.widget.expandableListView.AnimatedExpandableListView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.ExploreCity;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;
import com.norvitix.snap.locations.SnapLocation;
import com.norvitix.snap.pojo.language.UILanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import android.support.v7.app.AlertDialog;
import unnamed.CityListRepository;
import android.support.v4.app.DialogFragment;
import unnamed.CityManager;
import unnamed.Language;
import unnamed.LanguageManager;
import unnamed.LocalDataManager;
import unnamed.LocationFinder;
import unnamed.MultiTypeListAdapter;
import unnamed.StringUtils;

public class WelcomeDialogFragment extends DialogFragment implements
        WelcomeLanguageListItem.OnCheckedLanguageListener, LocationFinder.LocationListener {
    private View mLayoutLivingCity;
    private WaterfullView mRecyclerView;
    private MultiTypeListAdapter mAdapter;
    private Button mButtonLoginNow;
    private AlertDialog mLivingCityDialog;
    private TextView mTextViewLocation;
    private AnimatedExpandableListView listView;
    /**
     * 0 means no living city has been chosen; the Done button tests for 0, so a real ID of 0 would
     * count as no choice.
     */
    private int mCurrentSelectedLivingCityId;
    /**
     * Shown in the location text. onLanguageCheckedListener uses it to choose between the
     * placeholder and a translated name.
     */
    private String mCurrentSelectedLivingCityName;
    private UILanguage mCurrentSelectedLanguage;
    private OnFragmentInteractionListener mListener;
    OpenSnapLoadMoreListItem mLoadMoreItem = null;
    boolean isFailed = true;

    private CityManager mCityManager;
    private LanguageManager mLanguageManager;
    private TextView mTextViewWelcome, mTextViewSubTitle, mTextViewLivingCity, mTextViewSelectLanguage;

    private LayoutInflater mInflater;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WelcomeDialogFragment.
     */
    public static WelcomeDialogFragment newInstance() {
        WelcomeDialogFragment f = new WelcomeDialogFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each create; initLanguageList later selects the language matching the current
        // UI locale.
        mCurrentSelectedLanguage = null;
        mCurrentSelectedLivingCityId = 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity().getApplicationContext();
        mCityManager = CityManager.getInstance(context);
        // Must be assigned before initLanguageList runs, because that method calls setLanguage,
        // which uses mLanguageManager.
        mLanguageManager = LanguageManager.getInstance(context);
        mInflater = getActivity().getLayoutInflater();
        View view = mInflater.inflate(R.layout.fragment_welcome_dialog, null);
        mTextViewLocation = (TextView) view.findViewById(R.id.dialog_welcome_living_city);
        mRecyclerView = (WaterfullView) view.findViewById(R.id.welcome_language_list_view);
        mButtonLoginNow = (Button) view.findViewById(R.id.welcome_login_button);
        mLayoutLivingCity = view.findViewById(R.id.living_city_group_view);
        mTextViewWelcome = (TextView) view.findViewById(R.id.dialog_title_welcome);
        mTextViewSubTitle = (TextView) view.findViewById(R.id.dialog_sub_title);
        mTextViewLivingCity = (TextView) view.findViewById(R.id.dialog_section_living_city);
        mTextViewSelectLanguage = (TextView) view.findViewById(R.id.dialog_section_language);
        // Order matters: these three methods read the views found above, and
        // initLivingCityListDialog also needs mInflater.
        initEvents();
        initLanguageList();
        initLivingCityListDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        // Stops a tap outside the dialog from closing it before a city is saved.
        dialog.setCanceledOnTouchOutside(false);
        CityManager mCityManager = CityManager.getInstance(getActivity());
        // CN build: use the stored current city instead of detecting one
        if ("international".toUpperCase().equals("CN")) {
            Language language = LanguageManager.getInstance(getActivity()).getUiLocale();
            City hkCity = mCityManager.getCurrentCity();
            if (hkCity != null) {
                Country countryHK = mCityManager.getCountryOfCity(hkCity.getCityId());
                ExploreCity.Country country = new ExploreCity.Country();
                country.id = countryHK.getCountryId();
                country.name = countryHK.getCountryName(language);
                mCityManager.setCountry(country);
                mCityManager.saveCurrentCity(String.valueOf(hkCity.getCityId()), hkCity.getCityName(language));
                int livingCityId = hkCity.getCityId();
                String selectedLocation = hkCity.getCityName(Language.EN);
                mTextViewLocation.setText(selectedLocation);
                mCurrentSelectedLivingCityId = livingCityId;
                mCurrentSelectedLivingCityName = selectedLocation;
                mButtonLoginNow.setTextColor(getResources().getColor(R.color.btn_green_dark_bg_pressed));
            }
        } else {
            // Detection reports back later through the listener. Only a detected city that also
            // appears in the local city list is applied, and its English name is shown.
            CityManager.getInstance(context).detectMatchingCity(new CityManager.OnMatchCityListener() {
                @Override
                public void onMatchCity(ExploreCity detectedCity) {
                    // The callback can arrive after the fragment has detached, and getResources
                    // would fail then, so nothing is done without an activity.
                    if (getActivity() != null) {
                        City city = CityManager.getInstance(getActivity()).findCityById(detectedCity.city.id);
                        if (city != null) {
                            int livingCityId = city.getCityId();
                            String selectedLocation = city.getCityName(Language.EN);
                            mTextViewLocation.setText(selectedLocation);
                            mCurrentSelectedLivingCityId = livingCityId;
                            mCurrentSelectedLivingCityName = selectedLocation;
                            // Changes the Done button's text color to show a city is set; every
                            // path that picks a city applies the same color.
                            mButtonLoginNow.setTextColor(getResources().getColor(R.color.btn_green_dark_bg_pressed));
                        }
                    }
                }
            });
        }
        return dialog;
    }


    private void initLanguageList() {
        mAdapter = new MultiTypeListAdapter();
        List<UILanguage> languages = LanguageManager.getLanguages();
        Language language = Language.EN;
        // Maps six UI locales to themselves and leaves EN for any other. Example: UI locale TH
        // gives TH, and an unlisted locale stays EN.
        if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.EN)
            language = Language.EN;
        else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.TC)
            language = Language.TC;
        else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.SC)
            language = Language.SC;
        else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.TH)
            language = Language.TH;
        else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.ID)
            language = Language.ID;
        else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.JP)
            language = Language.JP;
        // Each language becomes a row. The row whose code matches is checked in advance and
        // applied through setLanguage. If no code matches, no row is checked and
        // mCurrentSelectedLanguage stays null, so Done does nothing until a language is tapped.
        for (UILanguage uiLanguage : languages) {
            WelcomeLanguageListItem listViewItem = new WelcomeLanguageListItem(uiLanguage, this);
            if (listViewItem.language.getLangCode().equals(language.getCode())) {
                listViewItem.isChecked = true;
                setLanguage(listViewItem.language);
            }
            mAdapter.add(listViewItem);
        }
        mAdapter.setLoading(null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     *
     * @param language the language wanted
     */
    private void setLanguage(UILanguage language) {
        // Keeps the local choice and the manager's setting in step. The resource configuration is
        // changed only by resetLanguage.
        mCurrentSelectedLanguage = language;
        mLanguageManager.setLanguage(language);
    }

    private void initEvents() {
        mLayoutLivingCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLivingCityDialog != null)
                    mLivingCityDialog.show();
            }
        });
        mButtonLoginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shake is a hint only. The two checks are separate, so a missing city shakes
                // the row, and nothing else happens unless both a language and a city are set.
                if (mCurrentSelectedLivingCityId == 0) {
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    mLayoutLivingCity.startAnimation(shake);
                }
                if (mCurrentSelectedLanguage != null && mCurrentSelectedLivingCityId != 0) {
                    // The city is saved before the listener is told and the dialog is dismissed,
                    // so the host sees the saved city when it is notified.
                    mCityManager.saveLivingCity(mCurrentSelectedLivingCityId, mCurrentSelectedLivingCityName);
                    if (mListener != null) {
                        mListener.onDialogFragmentClosed();
                    }
                    dismiss();
                }
            }
        });
    }

    private void initLivingCityListDialog() {
        ArrayList<Country> groups = new ArrayList<Country>();
        // Child lists are keyed by country ID, and each country becomes one group in loading
        // order.
        HashMap<Integer, ArrayList<City>> children = new HashMap<>();
        final WelcomeLivingCityListAdapter adapter = new WelcomeLivingCityListAdapter(getActivity(), groups, children);

        for (Country country : CityListRepository.getInstance(getActivity()).load(getActivity().getApplicationContext(), null).getCountries()) {
            groups.add(country);

            if (country.getCities().size() < 2) { // fewer than two cities for that country: use the country level
                // Example: a country with one city gets an empty list, so its group shows no
                // children and is picked as a whole.
                children.put(country.getCountryId(), new ArrayList<City>());
            } else {
                children.put(country.getCountryId(), country.getCities());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = mInflater.inflate(R.layout.fragment_dialog_landmark_list, null);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.search_dialog_landmark_list);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Country country = (Country) adapter.getGroup(groupPosition);
                // A type 2 country is chosen directly: its first city if it has any, otherwise the
                // country itself, whose country ID is then stored as the living city ID. Any other
                // type toggles its expansion with animation. Returning true marks the click as
                // handled, so the list's own expand handling does not run as well.
                if (country.getType() == 2) {
                    if (country.getCities().size() > 0) {
                        mCurrentSelectedLivingCityId = country.getCities().get(0).getCityId();
                        mCurrentSelectedLivingCityName = country.getCities().get(0).getCityName(mLanguageManager.getUiLocale());
                    } else {
                        mCurrentSelectedLivingCityId = country.getCountryId();
                        mCurrentSelectedLivingCityName = country.getCountryName((mLanguageManager.getUiLocale()));
                    }
                    mTextViewLocation.setText(mCurrentSelectedLivingCityName);
                    // getResources fails on a fragment that is not attached, hence the guard
                    // before recoloring.
                    if (getActivity() != null && isAdded()) {
                        mButtonLoginNow.setTextColor(getResources().getColor(R.color.btn_green_dark_bg_pressed));
                    }
                    mLivingCityDialog.dismiss();
                } else {
                    if (parent.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupWithAnimation(groupPosition);
                    } else {
                        listView.expandGroupWithAnimation(groupPosition);
                    }
                }
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The city name here comes from the current UI locale, whereas detection and
                // located cities use the English name.
                City city = (City) adapter.getChild(groupPosition, childPosition);

                if (city != null) {
                    mCurrentSelectedLivingCityId = city.getCityId();
                    mCurrentSelectedLivingCityName = city.getCityName(mLanguageManager.getUiLocale());
                    mTextViewLocation.setText(mCurrentSelectedLivingCityName);
                    mButtonLoginNow.setTextColor(getResources().getColor(R.color.btn_green_dark_bg_pressed));
                    mLivingCityDialog.dismiss();

                }
                return true;
            }
        });
        builder.setView(view);
        // Built once and shown again each time the living-city row is tapped; the click handlers
        // dismiss it after a choice.
        mLivingCityDialog = builder.create();
    }

    @Override
    public void onLanguageCheckedListener(WelcomeLanguageListItem selectedItem) {
        // Clears every other row's flag so only the tapped row stays checked. Then the language is
        // stored and applied, and the list is redrawn.
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            WelcomeLanguageListItem uiLanguage = (WelcomeLanguageListItem) mAdapter.get(i);
            if (uiLanguage != selectedItem) {
                uiLanguage.isChecked = false;
            } else {
                selectedItem.isChecked = true;
            }
        }
        setLanguage(selectedItem.language);
        resetLanguage();
        mAdapter.notifyDataSetChanged();
        // Texts already set from resources do not follow a configuration change, so each label is
        // set again from its resource ID.
        mTextViewLivingCity.setText(R.string.welcome_dialog_living_city_section_label);
        mTextViewWelcome.setText(R.string.welcome_dialog_title);
        mTextViewSelectLanguage.setText(R.string.welcome_dialog_select_language);
        mTextViewSubTitle.setText(R.string.welcome_dialog_select_living_city);
        mButtonLoginNow.setText(R.string.Done);
        // With no city yet, the placeholder is shown in the new language. Otherwise the name is
        // looked up again by ID in the new UI locale. Example: a city detected with its English
        // name turns into its name in the chosen language.
        if (StringUtils.isEmpty(mCurrentSelectedLivingCityName)) {
            mTextViewLocation.setText(R.string.welcome_dialog_living_city_section_value);
        } else {
            String name = mCityManager.getCityName(mCurrentSelectedLivingCityId, mLanguageManager.getUiLocale());
            mTextViewLocation.setText(name);
        }

    }

    /**
     * Maps the UI locale to a Java Locale (EN English, TC Traditional Chinese, SC Simplified
     * Chinese, TH "th", ID "id", JP "ja", anything else English). It sets that as the default and
     * updates the activity's base resources, so later lookups by resource ID return strings in
     * that language.
     */
    public void resetLanguage() {
        if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.EN) {
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.TC) {
            Configuration config = new Configuration();
            config.locale = Locale.TRADITIONAL_CHINESE;
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.SC) {
            Configuration config = new Configuration();
            config.locale = Locale.SIMPLIFIED_CHINESE;
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.TH) {
            Configuration config = new Configuration();
            config.locale = new Locale("th");
            Locale.setDefault(new Locale("th"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.ID) {
            Configuration config = new Configuration();
            config.locale = new Locale("id");
            Locale.setDefault(new Locale("id"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else if (LanguageManager.getInstance(getActivity()).getUiLocale() == Language.JP) {
            Configuration config = new Configuration();
            config.locale = new Locale("ja");
            Locale.setDefault(new Locale("ja"));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        } else {
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            Locale.setDefault(Locale.ENGLISH);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getActivity().getBaseContext().getResources().updateConfiguration(config, dm);
        }
    }

    @Override
    public void onReceivedLocation(LocationFinder locationfinder, SnapLocation location) {
        // Note the argument order: longitude, then latitude. The region ID found is stored as the
        // living city, with its English name.
        CityManager mCityManager = CityManager.getInstance(locationfinder.getContext());
        if (location != null && getActivity() != null) {
            int livingCityId = mCityManager.getRegionIdAtLocation(location.getLongitude(), location.getLatitude());
            String selectedLocation = mCityManager.getCityName(livingCityId, Language.EN);
            mTextViewLocation.setText(selectedLocation);
            mCurrentSelectedLivingCityId = livingCityId;
            mCurrentSelectedLivingCityName = selectedLocation;
            mButtonLoginNow.setTextColor(getResources().getColor(R.color.btn_green_dark_bg_pressed));
        }
    }

    @Override
    public void onFailedLocation(LocationFinder locationfinder) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only if the activity implements the interface. Without it, Done
        // still saves the city and dismisses the dialog.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that no callback reaches an activity after detach.
        mListener = null;
        super.onDetach();
    }


    /**
     * Implemented by the host activity and called when Done closes the dialog after the city is
     * saved.
     */
    public interface OnFragmentInteractionListener {
        void onDialogFragmentClosed();
    }
}
