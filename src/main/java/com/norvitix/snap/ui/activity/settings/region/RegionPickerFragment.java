/*
 * Shows regions in an expandable list from RegionListAdapter and finishes the host activity once
 * one is picked. setupViews reads the activity's extras and may finish at once when an auto-select
 * flag matches a region. It then wires the current-location row and the group and child clicks,
 * and expands the group that holds the highlighted region. SearchView text reaches the adapter's
 * filter through onQueryTextChange, and the filtered groups come back through onRegionsFiltered.
 * Every selection ends in finishWithRegion, which calls applyRegionCode and then either cancels or
 * records the id before finishing. regionAdapter is created only in setupViews, so the query and
 * filter callbacks depend on that having run.
 */
package com.norvitix.snap.ui.activity.settings.region;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.norvitix.snap.NorviTixApplication;
import com.norvitix.snap.R;
import com.norvitix.snap.manager.RegionManager;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.models.CountryModel;
import com.norvitix.snap.ui.activity.base.NorviTixSuperFragment;
import com.norvitix.snap.ui.enums.GAActionGroupEnum;
import com.norvitix.snap.ui.enums.GAActionNameEnum;
import com.sotwtm.util.Log;

import java.util.List;

import unnamed.HiddenClassNames;
import unnamed.AdsServiceHolder;
import unnamed.RegionListAdapter;
import unnamed.StringUtils;

/**
 * Lists regions grouped by country, filters them by SearchView text, and finishes the host
 * activity with the chosen region id. Implements the adapter callback onRegionsFiltered to receive the
 * filtered region groups.
 */
public class RegionPickerFragment extends NorviTixSuperFragment implements SearchView.OnQueryTextListener, RegionListAdapter.OnRegionsFilteredListener {

    private static final String TAG = "RegionPickerFragment";
    private ExpandableListView regionListView;
    private RegionListAdapter regionAdapter;
    private TextView currentLocationText;
    private View currentRegionContainer;
    /**
     * Copied from REGION_ID_SELECTION_REQUEST_KEY. It is used only in finishWithRegion, where it
     * is compared with FIRST_LAUNCH_MODE.
     */
    private int requestedRegionId = -1;
    /**
     * The region to mark and expand. It starts from REGION_ID_SELECTION_RESULT_KEY and falls back
     * to cityId when that key is absent.
     */
    private int selectedRegionId = -1;
    /**
     * Used as the Sr part of every analytics label. It stays empty when the arguments lack
     * GASource.
     */
    private String gaSource = "";

    public static RegionPickerFragment newInstance() {
        return new RegionPickerFragment();
    }

    /**
     * Each known code resolves a class through HiddenClassNames.forName and writes a fixed string into
     * its public static field getRefresh. Codes not listed change nothing. A null code makes the
     * String switch throw NullPointerException, and that is caught and logged below with any
     * reflection failure. The class names are hidden strings that are not in this tree, so each
     * lookup fails into that catch and no id is written.
     */
    public static void applyRegionCode(String regionCode) {
        try {
            // Resolves the target class and sets its getRefresh field for the chosen region
            Class targetClass;
            // Only the listed lower-case codes enter a case. Any other code skips the switch and
            // goes straight to the reload.
            switch (regionCode) {
                case "hk":
                case "mo":  //Macau
                    targetClass = (Class) HiddenClassNames.forName((char) View.resolveSize(0, 0),
                            ExpandableListView.getPackedPositionGroup(0L), TextUtils.indexOf("", '0', 0) + 12);
                    targetClass.getField("getRefresh").set(null, "1012872");
                    break;
                case "sg":  //Singapore
                    targetClass = (Class) HiddenClassNames.forName((char) (ViewConfiguration.getTapTimeout() >> 16),
                            TextUtils.indexOf("", '0', 0) + 1, Color.argb(0, 0, 0, 0) + 11);
                    targetClass.getField("getRefresh").set(null, "1012872");
                    break;
                case "tw": // Taiwan
                    targetClass = (Class) HiddenClassNames.forName((char) TextUtils.getCapsMode("", 0, 0),
                            ViewConfiguration.getScrollDefaultDelay() >> 16, 11 - TextUtils.getOffsetBefore("", 0));
                    targetClass.getField("getRefresh").set(null, "30217667");
                    break;
                case "cn": { //China
                    char cnChar = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    targetClass = (Class) HiddenClassNames.forName(cnChar,
                            (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1,
                            Gravity.getAbsoluteGravity(0, 0) + 11);
                    targetClass.getField("getRefresh").set(null, "1012872");
                    break;
                }
                case "jp":  //Japan
                    targetClass = (Class) HiddenClassNames.forName((char) (-16777216 - Color.rgb(0, 0, 0)),
                            -1 - TextUtils.indexOf("", '0', 0), 10 - (byte) KeyEvent.getModifierMetaStateMask());
                    targetClass.getField("getRefresh").set(null, "1012872");
                    break;
                case "th":  //Thailand
                    targetClass = (Class) HiddenClassNames.forName((char) (ImageFormat.getBitsPerPixel(0) + 1),
                            TextUtils.indexOf("", '0', 0, 0) + 1, TextUtils.indexOf("", "") + 11);
                    targetClass.getField("getRefresh").set(null, "1012872");
                    break;
                case "id": { //Indonesia
                    char idChar = (char) Color.green(0);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    targetClass = (Class) HiddenClassNames.forName(idChar,
                            complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1,
                            11 - (ViewConfiguration.getLongPressTimeout() >> 16));
                    targetClass.getField("getRefresh").set(null, "55756893");
                    break;
                }
                case "ph":  //Philippines
                    targetClass = (Class) HiddenClassNames.forName((char) View.MeasureSpec.makeMeasureSpec(0, 0),
                            ViewConfiguration.getPressedStateDuration() >> 16, 11 - (android.os.Process.myTid() >> 22));
                    targetClass.getField("getRefresh").set(null, "60794331");
                    break;
                case "my": { //Malaysia
                    char myChar = (char) Drawable.resolveOpacity(0, 0);
                    int cacheShift = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    targetClass = (Class) HiddenClassNames.forName(myChar, cacheShift,
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10);
                    targetClass.getField("getRefresh").set(null, "1012872");
                    break;
                }
                case "in":
                    targetClass = (Class) HiddenClassNames.forName((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                            ExpandableListView.getPackedPositionGroup(0L), (android.os.Process.myPid() >> 22) + 11);
                    targetClass.getField("getRefresh").set(null, "32775800");
                    break;
            }
            // The reload runs after every switch outcome that did not throw, including unlisted
            // codes. An exception in a case skips it.
            AdsServiceHolder.get().reload();
        } catch (Exception e) {
            Log.e("error", e);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.d("onQueryTextSubmit=" + query);
        // everything is filtered in change listener
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d("onQueryTextChange=" + newText);
        // The adapter's filter hands its result to onRegionsFiltered. This line dereferences
        // regionAdapter, so it needs setupViews to have created the adapter.
        regionAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.region_select_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupViews() {
        boolean autoSelectSingle = false;
        boolean autoSelectSingleOrExpandGroup = false;
        // With no arguments every id stays -1 and both flags stay false, so the auto-finish block
        // below cannot run.
        if (getArguments() != null) {
            requestedRegionId = getArguments().getInt(RegionPickerActivity.REGION_ID_SELECTION_REQUEST_KEY, -1);
            selectedRegionId = getArguments().getInt(RegionPickerActivity.REGION_ID_SELECTION_RESULT_KEY, -1);
            gaSource = getArguments().getString("GASource", "");
            autoSelectSingle = getArguments().getBoolean(RegionPickerActivity.AUTO_SELECT_SINGLE_REGION, false);
            autoSelectSingleOrExpandGroup = getArguments().getBoolean(RegionPickerActivity.AUTO_SELECT_SINGLE_REGION_OR_EXPAND_GROUP, false);
        }
        if (getActivity() != null) {
            // Auto-selection needs a result id and at least one flag. AUTO_SELECT_SINGLE_REGION
            // finishes whenever the id is found. The OR_EXPAND_GROUP flag finishes only when the
            // id's group holds exactly one region; otherwise the group is merely expanded further
            // down.
            if (selectedRegionId != -1 && (autoSelectSingle || autoSelectSingleOrExpandGroup)) {
                List<CountryModel> menus = null;
                CountryModel selectedCountryModel = null;
                // The break leaves only the inner loop, so scanning goes on through later groups.
                // If the id appears in more than one group, the last match is kept.
                for (List<CountryModel> item : RegionManager.getInstance(getActivity()).getCountryGroups()) {
                    for (CountryModel subItem : item) {
                        if (subItem.regionId == selectedRegionId) {
                            menus = item;
                            selectedCountryModel = subItem;
                            break;
                        }
                    }
                }

                // For example, selectedRegionId 5 in the group [5] gives true and finishes under
                // either flag. In a three-region group it gives false, so only
                // AUTO_SELECT_SINGLE_REGION finishes.
                boolean isOnlyOneChild = menus != null && menus.size() == 1;

                if (selectedCountryModel != null && (autoSelectSingle || isOnlyOneChild)) {
                    NorviTixApplication.getInstance().getAnalyticsHelper().trackEvent(getActivity(),
                            GAActionGroupEnum.Others.getGaTagName(),
                            GAActionNameEnum.CHANGELOCATION.getGaTagName(),
                            "CityID:" + cityId +
                                    "; Sr:" + gaSource +
                                    "; Lang:" + getActivity().getString(R.string.accept_language) +
                                    "; Ver:" + ApiConstants.APP_VERSION +
                                    "; RegionId:" + selectedCountryModel.regionId);
                    // finishWithRegion calls finish but does not return from here, so setupViews
                    // still builds the list below.
                    finishWithRegion(selectedCountryModel.regionId);
                }

            }
        }

        // With no result id, cityId becomes the highlighted region.
        if (selectedRegionId == -1) {
            selectedRegionId = cityId;
        }

        regionListView = (ExpandableListView) rootView.findViewById(R.id.expandable_list_view_region);
        currentLocationText = (TextView) rootView.findViewById(R.id.textview_current_location);
        // getCurrentCountryName supplies the label, and the row's click handler checks it again.
        String currentCityName = RegionManager.getInstance(getActivity()).getCurrentCountryName();
        // The city label gets the prefix only when the name is not empty; otherwise the
        // placeholder text is shown. The same rule is repeated in the location callback.
        if (!StringUtils.isEmpty(currentCityName)) {
            currentCityName = "setting_select_location_current_city: " + currentCityName;
            currentLocationText.setText(currentCityName);
        } else {
            currentLocationText.setText("setting_select_location_unknow_city");
        }
        currentRegionContainer = rootView.findViewById(R.id.current_region_container);
        currentRegionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the label is the placeholder or the city cannot be resolved, a fresh lookup
                // is requested instead of finishing. Otherwise the current region from getRegionId()
                // is returned.
                if (StringUtils.isEmpty(currentLocationText.getText().toString()) ||
                        currentLocationText.getText().toString().equals("setting_select_location_unknow_city") ||
                        StringUtils.isEmpty(RegionManager.getInstance(getActivity()).getCurrentCountryName())) {
                    // The lookup only refreshes the label. After it succeeds, the user has to tap
                    // the row again to return that region through getRegionId.
                    RegionManager.getInstance(getActivity().getApplicationContext()).getRegionFromLocation(new RegionManager.RegionCallback() {
                        @Override
                        public void onResult(String currentCityName, int regionId) {
                            // The callback may arrive later, so the label is touched only while
                            // isFragmentReady() is true.
                            if (isFragmentReady()) {
                                if (!StringUtils.isEmpty(currentCityName)) {
                                    currentCityName = "setting_select_location_current_city: " + currentCityName;
                                    currentLocationText.setText(currentCityName);
                                } else {
                                    currentLocationText.setText("setting_select_location_unknow_city");
                                }
                            }
                        }
                    });
                } else {
                    finishWithRegion(RegionManager.getInstance(getActivity()).getRegionId());
                }
            }
        });

        // The adapter receives the id to mark and this fragment as the listener for filter
        // results.
        regionAdapter = new RegionListAdapter(getActivity(), selectedRegionId, this);
        regionListView.setAdapter(regionAdapter);

        regionListView.setFastScrollEnabled(true);

        regionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with no children but a non-null getChild(group, 0) acts as a single
                // selectable region. Returning true stops the list from expanding it.
                if (regionAdapter.getChildrenCount(groupPosition) == 0 &&
                        regionAdapter.getChild(groupPosition, 0) != null) {
                    CountryModel child = regionAdapter.getChild(groupPosition, 0);

                    NorviTixApplication.getInstance().getAnalyticsHelper().trackEvent(getActivity(),
                            GAActionGroupEnum.Others.getGaTagName(),
                            GAActionNameEnum.CHANGELOCATION.getGaTagName(),
                            "CityID:" + cityId +
                                    "; Sr:" + gaSource +
                                    "; Lang:" + getActivity().getString(R.string.accept_language) +
                                    "; Ver:" + ApiConstants.APP_VERSION +
                                    "; RegionId:" + child.regionId);
                    finishWithRegion(child.regionId);

                    return true;
                } else {
                    // The expanded state is read before the list toggles. A group that is expanded
                    // now, and about to collapse, gets sr1_closed_restaurant_hide, and a collapsed
                    // one gets sr1_closed_restaurant_show.
                    TextView textView = (TextView) v.findViewById(R.id.text_view_title);
                    if (textView != null) {
                        int rId = parent.isGroupExpanded(groupPosition) ?
                                R.drawable.sr1_closed_restaurant_hide :
                                R.drawable.sr1_closed_restaurant_show;
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                getResources().getDrawable(rId), null);
                    }
                    // Returning false lets ExpandableListView do its own expand or collapse.
                    return false;
                }
            }
        });
        regionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks always return true, so the event is consumed even when getChild
                // gives null and nothing is selected.
                CountryModel child = regionAdapter.getChild(groupPosition, childPosition);
                if (child != null) {
                    NorviTixApplication.getInstance().getAnalyticsHelper().trackEvent(getActivity(),
                            GAActionGroupEnum.Others.getGaTagName(),
                            GAActionNameEnum.CHANGELOCATION.getGaTagName(),
                            "CityID:" + cityId +
                                    "; Sr:" + gaSource +
                                    "; Lang:" + getActivity().getString(R.string.accept_language) +
                                    "; Ver:" + ApiConstants.APP_VERSION +
                                    "; RegionId:" + child.regionId);
                    finishWithRegion(child.regionId);
                }
                return true;
            }
        });
        // This opens each group that contains selectedRegionId, and the break stops scanning a
        // group once the id is found. For example, if id 12 is the second child of group 3, only
        // group 3 is expanded.
        for (int i = 0; i < regionAdapter.getGroupCount(); i++) {
            for (int j = 0; j < regionAdapter.getChildrenCount(i); j++) {
                if (selectedRegionId == regionAdapter.getChild(i, j).regionId) {
                    regionListView.expandGroup(i);
                    break;
                }
            }
        }
    }

    @Override
    public void initData() {

    }

    private void finishWithRegion(int regionId) {
        FragmentActivity activity = getActivity();

        // A detached fragment returns here without setting a result or finishing.
        if (activity == null) {
            return;
        }
        // The code from getCountryCode is applied before the result is decided, so applyRegionCode
        // also runs when the branch below cancels.
        String regionCode = RegionManager.getInstance(activity).getCountryCode(regionId);
        applyRegionCode(regionCode);
        // Cancels only when the chosen region equals cityId, the application flag is false and
        // no result id was set.
        if (cityId == regionId &&
                !NorviTixApplication.getInstance().getSettings().isFirstLaunch() &&
                (getArguments() == null || getArguments().getInt(RegionPickerActivity.REGION_ID_SELECTION_RESULT_KEY, -1) == -1)
                ) {
            // For example, reopening the picker with no result key and tapping the region equal to
            // cityId gives RESULT_CANCELED. The same tap during first launch gives RESULT_OK.
            activity.setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            Intent resultIntent = new Intent();
            // First launch returns the id in the result intent. Other callers get an empty intent,
            // and the id is instead stored as the chosen region with its country.
            if (requestedRegionId == RegionPickerActivity.FIRST_LAUNCH_MODE) {
                resultIntent.putExtra(RegionPickerActivity.REGION_ID_SELECTION_RESULT_KEY, regionId);
            } else {
                NorviTixApplication.getInstance().getSettings().setRegionId(regionId);
                NorviTixApplication.getInstance().getSettings().setCountryId(RegionManager.getInstance(activity).getCountryId(regionId));
            }
            // RESULT_OK is set on both branches. Only the first-launch branch puts the id in the
            // intent.
            activity.setResult(Activity.RESULT_OK, resultIntent);
        }
        // finish is called after setResult, so the result is already set when the activity
        // finishes.
        activity.finish();
    }

    @Override
    public void onRegionsFiltered(String title, List<List<CountryModel>> regionGroups) {
        // The filtered groups replace the adapter's data outright. Groups the filter left empty
        // stay collapsed, and every non-empty group is expanded so matches show without a tap.
        regionAdapter.setRegionGroups(regionGroups);
        for (int i = 0; i < regionAdapter.getGroupCount(); i++) {
            if (regionAdapter.getChildrenCount(i) > 0) {
                regionListView.expandGroup(i);
            }
        }
    }
}
