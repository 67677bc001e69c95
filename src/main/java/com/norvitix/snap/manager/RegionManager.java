/*
 * Resolves regions and countries: it maps coordinates to a region id with point-in-polygon tests
 * against areas parsed from the cities.xml asset, and answers per-region lookups such as names,
 * codes, price ranges, currency signs, phone areas and report links. Two data sets back these
 * lookups. countryGroups holds regions, seeded from the allcountries.json asset and replaced by
 * the metadata service, and countries holds the list fetched by CountryUpdater; several methods
 * bridge the two through countryCode. loadCountries drives a refresh by applying persisted domain
 * overrides, making sure countryGroups is loaded, then fetching countries and reporting through an
 * Intent callback and a local broadcast.
 */
package com.norvitix.snap.manager;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvitix.snap.R;
import com.norvitix.snap.location.GpsManagerBase;
import com.norvitix.snap.location.NorviTixLocation;
import com.norvitix.snap.network.ApiConstants;
import com.norvitix.snap.network.IResponseHandler;
import com.norvitix.snap.network.manager.LocationManager;
import com.norvitix.snap.network.manager.MetaDataManager;
import com.norvitix.snap.network.models.CountryModel;
import com.norvitix.snap.network.models.PhoneAreaModel;
import com.norvitix.snap.network.models.RegionModel;
import com.norvitix.snap.network.store.MetaDataStore;
import com.norvitix.snap.ui.enums.MembershipPointTypeEnum;
import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.IntentCallback;
import unnamed.CountryUpdater;
import unnamed.LocationHelper;
import unnamed.RegionXmlParser;
import unnamed.StringUtils;

/**
 * One process-wide instance, built through getInstance. Region lookups read countryGroups and
 * country lookups read countries, so results depend on which loads have finished.
 */
public class RegionManager {
    /**
     * Replaced as a whole list by loadCountries on success and read as a snapshot by getters; it
     * stays null until the first successful fetch, and country lookups return null or fall back
     * until then.
     */
    final AtomicReference<List<CountryModel>> countries = new AtomicReference<>();
    /**
     * Static, so parsed polygons outlive the instance; loadRegionAreas fills it lazily and leaves
     * it empty rather than null when parsing fails, which makes the next call retry.
     */
    protected static ArrayList<RegionGroup> regionGroups;
    /**
     * Asset name read by loadRegionAreas; it is public and mutable, so a new value only takes
     * effect while regionGroups is still empty.
     */
    public static String citiesFileName = "cities.xml";
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile RegionManager instance = null;
    private static final String ALL_COUNTRIES_FILE = "allcountries.json";

    /**
     * Country code to display name, filled from resource arrays in the constructor, so
     * getCountryNameByCode never sees it null.
     */
    private LinkedHashMap<String, String> countryNames;
    /**
     * Outer list is a group, inner list its regions; removeInactiveCountries edits it in place, so
     * callers of getCountryGroups see the pruning.
     */
    private List<List<CountryModel>> countryGroups;
    /**
     * Full list from the last successful fetch; getPhoneArea searches this one, not the active
     * subset.
     */
    private List<PhoneAreaModel> phoneAreas = null;
    /**
     * Subset of phoneAreas with isORActive set, rebuilt on each successful fetch.
     */
    private List<PhoneAreaModel> activePhoneAreas = null;
    Context appContext;

    /**
     * A polygon vertex; the constructor takes longitude first, and isInsidePolygon treats
     * longitude as the x axis.
     */
    public static class GeoPoint {
        public double longitude;
        public double latitude;

        public GeoPoint(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    /**
     * A polygon whose code is parsed as an integer region id in getRegionIdAt; the last point
     * joins back to the first, so the ring need not repeat its start.
     */
    public static class RegionArea {
        public String code;
        public List<GeoPoint> points = new ArrayList<>();

        public RegionArea() {
        }

        public RegionArea(String code, List<GeoPoint> points) {
            this.code = code;
            this.points = points;
        }
    }

    /**
     * Named collection of areas as produced by RegionXmlParser; only its areas are used for hit
     * testing.
     */
    public static class RegionGroup {
        public String name;
        public List<RegionArea> areas;

        public RegionGroup(String name, List<RegionArea> areas) {
            this.name = name;
            this.areas = areas;
        }

        public RegionGroup() {
        }
    }

    /**
     * Receives a display name with its region id; the network path reports (null, -1) on failure.
     */
    public interface RegionCallback {
        void onResult(String name, int regionId);
    }

    /**
     * The application context is kept so no activity is held by the singleton; names and polygons
     * are loaded synchronously before getInstance returns.
     */
    private RegionManager(Context context) {
        appContext = context.getApplicationContext();
        loadCountryNames();
        loadRegionAreas(appContext);
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
     * check inside the lock stops two threads both constructing.
     */
    public static RegionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RegionManager.class) {
                if (instance == null) {
                    instance = new RegionManager(context);
                }
            }
        }
        return instance;
    }

    // Ray casting: toggles each time a polygon edge is crossed by a ray from the point
    private static boolean isInsidePolygon(GeoPoint point, List<GeoPoint> path) {
        // Even-odd rule, where j trails i, so each pass tests the edge from vertex j to vertex i,
        // closing the ring on the first pass. An empty path gives false.
        int i, j;
        boolean c = false;
        for (i = 0, j = path.size() - 1; i < path.size(); j = i++) {
            // The straddle test is half-open, so a ray through a vertex counts once; it also
            // requires the two edge longitudes to differ, and && evaluates the division only then.
            // Example: square (0,0),(2,0),(2,2),(0,2) and point (1,1): only the bottom and top
            // edges straddle longitude 1, their latitudes there are 0 and 2, only 1 < 2 holds, one
            // toggle, inside.
            if ((((path.get(i).longitude >= point.longitude) && (point.longitude > path.get(j).longitude)) ||
                    ((path.get(j).longitude >= point.longitude) && (point.longitude > path.get(i).longitude))) &&
                    (point.latitude < (path.get(j).latitude - path.get(i).latitude)
                            * (point.longitude - path.get(i).longitude) / (path.get(j).longitude - path.get(i).longitude)
                            + path.get(i).latitude)) {
                c = !c;
            }
        }
        return c;
    }

    /**
     * Linear search of the countries snapshot by countryId; null when the list is not loaded or
     * nothing matches.
     */
    public CountryModel getCountryById(int regionId) {
        int i;

        List<CountryModel> currentCountries = countries.get();
        if (currentCountries == null) {
            return null;
        }
        for (i = 0; i < currentCountries.size(); i++) {
            if (currentCountries.get(i).countryId == regionId) {
                return currentCountries.get(i);
            }
        }
        return null;
    }

    /**
     * Bridges the two data sets: the region's countryCode comes from countryGroups, and the first
     * entry in countries with that code is returned. An unknown region yields "" as the code,
     * which matches only a country whose code is empty.
     */
    public CountryModel getCountryForRegion(int regionId) {
        int i;
        String countryCode;

        countryCode = getCountryCode(regionId);
        List<CountryModel> currentCountries = countries.get();

        if (currentCountries == null) {
            return null;
        }
        for (i = 0; i < currentCountries.size(); i++) {
            if (currentCountries.get(i).countryCode.equals(countryCode)) {
                return currentCountries.get(i);
            }
        }
        return null;
    }

    /**
     * First region with this id across all groups, in group order, or null when groups are not
     * loaded.
     */
    public CountryModel getRegion(int regionId) {

        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId) {
                        return country;
                    }
                }
            }
        }
        return null;
    }

    public List<List<CountryModel>> getCountryGroups() {
        return this.countryGroups;
    }

    /**
     * Drops regions whose status is below NORMAL (10), so INACTIVE and BACKOFFICEONLY go, then
     * removes groups left with no region. The index steps back after each removal so the element
     * that shifted into the slot is still checked; statuses [0, 10, 5] leave [10] with j = 1, and
     * [5] leaves j = 0, so that group is removed.
     */
    private void removeInactiveCountries() {
        if (countryGroups != null) {
            for (int i = 0; i < countryGroups.size(); i++) {
                List<CountryModel> group = countryGroups.get(i);
                int j = 0;
                for (int cindex = 0; cindex < group.size(); cindex++) {
                    if (group.get(cindex).status < RegionStatus.NORMAL.value()) {
                        group.remove(cindex);
                        cindex--;
                    } else {
                        j++;
                    }
                }
                if (j < 1) {
                    countryGroups.remove(i);
                    i--;
                }

            }
        }
    }

    /**
     * Answers at once with status 200 when groups are already present, skipping the network;
     * otherwise it loads them.
     */
    private void updateAllCountries(IntentCallback<Intent> callback) {
        if (countryGroups != null) {
            notifyResult(callback, true, 200, "callback_update_all_countries");
        } else {
            loadAllCountries(callback);
        }
    }

    public void loadAllCountries(final IntentCallback<Intent> callback) {

        // Seeds groups from the bundled asset only when nothing is loaded yet, so lookups have
        // data before the network answers; pruning runs only if the asset parsed.
        if (countryGroups == null) {
            if (loadCountriesFromAssets()) {
                removeInactiveCountries();

            }
        }

        IResponseHandler<List<List<CountryModel>>> responseHandler = new IResponseHandler<List<List<CountryModel>>>() {
            // A null body triggers a second request with false as the first argument and this same
            // handler, so the callback fires only once a non-null list arrives or a request fails.
            @Override
            public void onSuccess(int httpCode, int query, byte[] rawHeader, List<List<CountryModel>> countryGroupsResponse) {

                if (countryGroupsResponse == null) {
                    MetaDataManager.getInstance().getAllCountries(false, this);
                } else {
                    // The response replaces the asset data entirely and is then pruned the same
                    // way.
                    countryGroups = countryGroupsResponse;
                    removeInactiveCountries();

                    notifyResult(callback, true, httpCode, "callback_update_all_countries");
                }
            }

            // Reports success true here too, so callers of this path tell outcomes apart only by
            // the status code.
            @Override
            public void onFailure(int httpCode, int errorType, Exception e, List<List<CountryModel>> countryGroupsResponse) {
                notifyResult(callback, true, httpCode, "callback_update_all_countries");
            }
        };

        // Runs even when the asset load succeeded, so fresh data replaces the seed.
        MetaDataManager.getInstance().getAllCountries(true, responseHandler);
    }

    /**
     * The log runs before the guard, so a null callback or empty action is still logged. The
     * Intent carries "status" and "statuscode" extras under the given action.
     */
    final void notifyResult(IntentCallback<Intent> callback, boolean success, int httpCode, String action) {
        Log.d("RegionManager onResult: " + httpCode + ", action: " + action);
        if (callback == null || StringUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("status", success);
        intent.putExtra("statuscode", httpCode);
        callback.onResult(intent);
    }

    //region PhoneAreaCode
    public void fetchPhoneAreaCodes() {
        // The fetch is asynchronous; on failure both lists keep their previous values, which are
        // null before any success.
        IResponseHandler<List<PhoneAreaModel>> responseHandler = new IResponseHandler<List<PhoneAreaModel>>() {
            @Override
            public void onSuccess(int httpCode, int query, byte[] rawHeader, List<PhoneAreaModel> phoneAreas) {
                RegionManager.this.phoneAreas = phoneAreas;
                // A new list is built rather than cleared, so a reference obtained earlier from
                // getActivePhoneAreas keeps its old contents.
                RegionManager.this.activePhoneAreas = new ArrayList<PhoneAreaModel>();
                for (int i = 0; i < RegionManager.this.phoneAreas.size(); i++) {
                    if (RegionManager.this.phoneAreas.get(i).isORActive) {
                        RegionManager.this.activePhoneAreas.add(RegionManager.this.phoneAreas.get(i));
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, int query, Exception error, List<PhoneAreaModel> content) {
                Log.v("RegionManger", "updatePhoneCountry API Fail");
            }
        };
        MetaDataManager.getInstance().getPhoneAreaCode(responseHandler);

    }
    //endregion

    public String getCountryName(int regionId) {
        // The resource string name_lang_dict_key picks the language entry from nameLangDict; the
        // result is "" when groups are missing or no region matches.
        String countryName = "";

        String s = appContext.getResources().getString(R.string.name_lang_dict_key);
        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId) {
                        countryName = country.nameLangDict.get(s);
                        break;
                    }
                }
                // Leaves the outer loop only once a non-empty name is found, so a match whose name
                // is empty lets later groups be searched.
                if (!StringUtils.isEmpty(countryName)) {
                    break;
                }
            }
        }
        return countryName;
    }


    /**
     * Substring tests run in the order written and the first hit wins; a URL containing both ".sg"
     * and ".my" gives 300. With no hit the result is 0, the same value as the ".in" case.
     */
    public int getRegionIdFromUrl(String url) {
        if (url.contains(".id") || url.contains("id.")) {
            return 100;
        } else if (url.contains(".mo") || url.contains("mo.")) {
            return 1;
        } else if (url.contains(".ph") || url.contains("ph.")) {
            return 200;
        } else if (url.contains(".sg") || url.contains("sg.")) {
            return 300;
        } else if (url.contains(".th") || url.contains("th.")) {
            return 400;
        } else if (url.contains(".my") || url.contains("my.")) {
            return 500;
        } else if (url.contains(".in") || url.contains("in.")) {
            return 0;
        } else if (url.contains(".tw") || url.contains("tw.")) {
            return 704;
        } else if (url.contains(".jp") || url.contains("jp.")) {
            return 812;
        } else if (url.contains(".cn") || url.contains("cn.")) {
            return 2;
        }
        return 0;

    }

    // The region code is taken from characters 1-2 of the URL-decoded value
    public int getRegionIdFromCode(String code) {
        // A value longer than 2 characters is URL-decoded and cut to characters at indexes 1 and
        // 2, so "abcd" becomes "bc". A shorter value, or one whose decoding throws, is tested
        // whole.
        if (!StringUtils.isEmpty(code)) {
            if (code.length() > 2) {
                try {
                    code = URLDecoder.decode(code, "UTF-8");
                    code = code.substring(1, 3);
                } catch (Exception e) {
                    Log.e("Error", e);
                }
            }
        }

        // Tests use contains and run in the order written, so the first listed pair found wins; no
        // match gives 0.
        if (code.contains("rP")) {
            return 100;
        } else if (code.contains("xh")) {
            return 200;
        } else if (code.contains("eK")) {
            return 300;
        } else if (code.contains("Lc")) {
            return 400;
        } else if (code.contains("Dn")) {
            return 500;
        } else if (code.contains("jV")) {
            return 0;
        } else if (code.contains("cH")) {
            return 704;
        } else if (code.contains("Kt")) {
            return 2;
        } else if (code.contains("Ub")) {
            return 812;
        }

        return 0;
    }

    /**
     * Same search shape as getCountryName; "" means no matching region or groups not loaded, and
     * later lookups compare against that "".
     */
    public String getCountryCode(int regionId) {
        String countryCode = "";

        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId) {
                        countryCode = country.countryCode;
                        break;
                    }
                }
                if (!StringUtils.isEmpty(countryCode)) {
                    break;
                }
            }
        }
        return countryCode;
    }

    /**
     * The inner break leaves only the current group, so if several groups hold the same region id
     * the last one's flag wins; false when none match.
     */
    public boolean isOfferEnabled(int regionId) {
        boolean isOfferEnable = false;
        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId) {
                        isOfferEnable = country.isOfferEnabled;
                        break;
                    }
                }
            }
        }

        return isOfferEnable;
    }

    /**
     * Maps region to countryCode through countryGroups, then finds that code in countries. When
     * countries is still null, size() throws and the catch leads to the fallback 1, the same as no
     * match.
     */
    public int getCountryId(int regionId) {
        try {
            String currentCountryCode = getCountryCode(regionId);
            List<CountryModel> countries = getCountries();
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).countryCode.equals(currentCountryCode)) {
                    return countries.get(i).countryId;
                }
            }
        } catch (Exception e) {
        }

        return 1;
    }

    /**
     * The first matching region's list, which may be null; a match with a null list lets later
     * groups be searched.
     */
    public List<CountryModel.PriceRange> getPriceRanges(int regionId) {
        List<CountryModel.PriceRange> priceRanges = null;
        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId) {
                        priceRanges = country.priceRanges;
                        break;
                    }
                }
                if (priceRanges != null) {
                    break;
                }
            }
        }
        return priceRanges;
    }

    /**
     * Both ids must match; regions with null price ranges are skipped, and all three loops stop at
     * the first hit.
     */
    public CountryModel.PriceRange getPriceRange(int regionId, int priceRangeId) {
        CountryModel.PriceRange priceRangeRet = null;
        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId && country.priceRanges != null) {
                        for (CountryModel.PriceRange priceRange : country.priceRanges) {
                            if (priceRange.priceRangeId == priceRangeId) {
                                priceRangeRet = priceRange;
                                break;
                            }
                        }
                        if (priceRangeRet != null) {
                            break;
                        }
                    }

                }
                if (priceRangeRet != null) {
                    break;
                }
            }
        }
        return priceRangeRet;
    }

    /**
     * Takes the sign of the first price range of the first matching region that has ranges; ""
     * otherwise.
     */
    public String getCurrencySign(int regionId) {
        String currencySign = "";

        if (countryGroups != null) {
            for (List<CountryModel> group : countryGroups) {
                for (CountryModel country : group) {
                    if (country.regionId == regionId) {
                        if (country.priceRanges != null && country.priceRanges.size() > 0) {
                            CountryModel.PriceRange range = country.priceRanges.get(0);
                            currencySign = range.sign;
                            break;
                        }
                    }
                }
                if (!StringUtils.isEmpty(currencySign)) {
                    break;
                }
            }
        }
        return currencySign;
    }

    /**
     * Returns "" for unknown codes or empty names, never null.
     */
    public String getCountryNameByCode(String countryCode) {
        if (!StringUtils.isEmpty(countryNames.get(countryCode))) {
            return countryNames.get(countryCode);
        }
        return "";
    }

    /**
     * Codes and names are paired by index, so the names array must be at least as long as the
     * codes array. A repeated code keeps its first position but takes the later name.
     */
    public void loadCountryNames() {
        countryNames = new LinkedHashMap<>();
        String[] codes = appContext.getResources().getStringArray(R.array.country_codes);
        String[] names = appContext.getResources().getStringArray(R.array.country_names);
        for (int i = 0; i < codes.length; i++) {
            countryNames.put(codes[i], names[i]);
        }
    }

    /**
     * Lines are joined without separators, which still parses as JSON. Returns true only when both
     * the read and the parse finish; any failure is logged and leaves countryGroups as it was.
     */
    private boolean loadCountriesFromAssets() {
        boolean isOK = false;

        BufferedReader reader = null;
        final StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open(ALL_COUNTRIES_FILE), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            Type grouupCountriesType = new TypeToken<List<List<CountryModel>>>() {
            }.getType();
            countryGroups = new Gson().fromJson(builder.toString(), grouupCountriesType);
            reader.close();
            isOK = true;
        } catch (Exception ex) {
            Log.e("Error", ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("Error", e);
                }
            }
        }
        return isOK;
    }


    /**
     * Parses only when the static list is null or empty, so repeated calls are cheap. The list is
     * reset to empty before parsing, so a failure leaves it empty and a later call tries again.
     */
    protected void loadRegionAreas(Context context) {
        if (regionGroups == null || regionGroups.size() == 0) {
            regionGroups = new ArrayList<>();
            InputStream myFile = null;
            try {
                RegionXmlParser regionXmlParser = new RegionXmlParser();
                myFile = context.getAssets().open(citiesFileName);
                // The cast assumes the parser returns an ArrayList of RegionGroup.
                regionGroups = (ArrayList<RegionGroup>) regionXmlParser.parse(myFile);
            } catch (Exception e) {
                Log.d("XML Parsing Exception = " + e);
            } finally {
                if (myFile != null) {
                    try {
                        myFile.close();
                    } catch (IOException e) {
                        Log.d("XML Parsing Exception = " + e);
                    }
                }
            }
        }

    }

    /**
     * -1 when there is no location permission, no last location, or no polygon contains the point.
     */
    public int getRegionId() {
        // Reads the best last-known location and does not request a new fix.
        if (DeviceUtil.hasLocationPermission(appContext)) {
            Location location = LocationHelper.getInstance(appContext).getBestLocation();

            if (location != null) {
                return getRegionIdAt(location.getLongitude(), location.getLatitude());
            }
        }
        return -1;
    }

    /**
     * When no region is found, -1 goes to getCountryName, which then yields "" unless some region
     * has id -1.
     */
    public String getCurrentCountryName() {
        int regionId = -1;

        if (DeviceUtil.hasLocationPermission(appContext)) {
            Location location = LocationHelper.getInstance(appContext).getBestLocation();
            if (location != null) {
                regionId = getRegionIdAt(location.getLongitude(), location.getLatitude());
            }
        }

        return getCountryName(regionId);
    }

    /**
     * Locking on this keeps the lazy load and the hit test from racing other threads. Groups and
     * areas are tried in parse order and the first polygon containing the point decides; its code
     * is parsed with -1 as the fallback.
     */
    public int getRegionIdAt(double longitude, double latitude) {
        synchronized (this) {
            loadRegionAreas(appContext);
            GeoPoint point = new GeoPoint(longitude, latitude);
            if (regionGroups != null) {
                for (RegionGroup group : regionGroups) {
                    for (RegionArea area : group.areas) {
                        if (isInsidePolygon(point, area.points)) {
                            return StringUtils.parseInt(area.code, -1);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Uses the network lookup when LocationHelper reports the device unavailable; otherwise it
     * tries location first.
     */
    public void getRegionFromLocation(final RegionCallback callback) {

        if (!LocationHelper.getInstance(appContext).isDeviceAvailable()) {
            loadRegionFromNetwork(callback);
        } else {
            locateRegion(callback);
        }
    }


    private void locateRegion(final RegionCallback callback) {
        // The cached best location decides whether a new fix is needed.
        NorviTixLocation loc = LocationHelper.getInstance(appContext).getBestLocation();

        GpsManagerBase.LocationCallback locationCallback = new GpsManagerBase.LocationCallback() {
            // A fresh fix is mapped to a region; a failed fix falls back to the network lookup.
            @Override
            public void onSuccess(GpsManagerBase manager, NorviTixLocation location) {
                notifyRegion(location, callback);
            }

            @Override
            public void onFailure(GpsManagerBase manager) {
                loadRegionFromNetwork(callback);
            }
        };

        if (loc != null) {
            // A cached fix older than 3 * 60 * 1000 = 180000 ms is not trusted; one taken 200 s
            // ago (200000 ms) triggers a new request, while one 60 s old is used directly.
            if (System.currentTimeMillis() - loc.getTime() > 3 * 60 * 1000) {
                LocationHelper.getInstance(appContext).registerLocationReceiver(locationCallback, true);
            } else {
                notifyRegion(loc, callback);
            }
        } else {
            LocationHelper.getInstance(appContext).registerLocationReceiver(locationCallback, true);
        }
    }

    /**
     * With a null location the callback is never called, so callers get no answer on that path.
     */
    private void notifyRegion(NorviTixLocation location, RegionCallback callback) {
        if (location != null) {
            int regionId = getRegionIdAt(location.getLongitude(), location.getLatitude());

            callback.onResult(getCountryName(regionId), regionId);

        }
    }

    /**
     * Success reports the region id from the server with its local name, which is "" when
     * countryGroups lacks it; failure reports (null, -1).
     */
    private void loadRegionFromNetwork(final RegionCallback callback) {
        LocationManager.getInstance().getLocation(new IResponseHandler<RegionModel>() {
            @Override
            public void onSuccess(int code, int query, byte[] rawHeader, RegionModel content) {
                final int regionId = content.regionId;
                callback.onResult(getCountryName(regionId), regionId);
            }

            @Override
            public void onFailure(int code, int query, Exception error, RegionModel content) {
                callback.onResult(null, -1);
            }
        });
    }

    /**
     * Order matters: domain overrides are applied before any request, and the countries fetch
     * starts only after countryGroups is ready. fetchNew is not read here.
     */
    public void loadCountries(IntentCallback<Intent> callback, boolean fetchNew) {
        applyDomainOverrides();
        updateAllCountries(result -> {
            // The handler sets countries and broadcasts only for a non-null body, yet the callback
            // is still told success true when the body is null.
            IResponseHandler<List<CountryModel>> responseHandler = new IResponseHandler<List<CountryModel>>() {
                @Override
                public void onSuccess(int code, int query, byte[] rawHeader, List<CountryModel> content) {
                    Log.v("performUpdateDomainProcess API success: " + code);
                    if (content != null) {
                        countries.set(content);

                        // Listeners on UPDATE_COUNTRIES_ACTION read
                        // UPDATE_COUNTRIES_EXTRA_SUCCESSFUL, true here and false on failure.
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("UPDATE_COUNTRIES_ACTION")
                                .putExtra("UPDATE_COUNTRIES_EXTRA_SUCCESSFUL", true));
                    }

                    notifyResult(callback, true, code, "callback_update_countries");

                }

                @Override
                public void onFailure(int code, int query, Exception error, List<CountryModel> content) {
                    Log.e("performUpdateDomainProcess API Fail", error);
                    //notify the listener with broadcasting
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("UPDATE_COUNTRIES_ACTION")
                            .putExtra("UPDATE_COUNTRIES_EXTRA_SUCCESSFUL", false));

                    notifyResult(callback, false, code, "callback_update_countries");

                }
            };
            // Started from the completion of updateAllCountries, which runs whether the groups
            // request succeeded or failed.
            CountryUpdater.INSTANCE.updateCountries(appContext, responseHandler);
        });
    }


    /**
     * Reloads persisted metadata and copies each non-empty domain, plain and HTTPS, onto the
     * shared ApiConstants fields; an empty stored value keeps whatever ApiConstants already holds.
     * Locking on this stops two refreshes interleaving their writes.
     */
    private void applyDomainOverrides() {
        synchronized (this) {
            MetaDataStore.restore(appContext);
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HK)) {
                ApiConstants.OPEN_RICE_HK_DOMAIN = MetaDataStore.DOMAIN_HK;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_MO)) {
                ApiConstants.OPEN_RICE_MO_DOMAIN = MetaDataStore.DOMAIN_MO;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_ID)) {
                ApiConstants.OPEN_RICE_ID_DOMAIN = MetaDataStore.DOMAIN_ID;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_PH)) {
                ApiConstants.OPEN_RICE_PH_DOMAIN = MetaDataStore.DOMAIN_PH;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_SG)) {
                ApiConstants.OPEN_RICE_SG_DOMAIN = MetaDataStore.DOMAIN_SG;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_TH)) {
                ApiConstants.OPEN_RICE_TH_DOMAIN = MetaDataStore.DOMAIN_TH;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_MY)) {
                ApiConstants.OPEN_RICE_MY_DOMAIN = MetaDataStore.DOMAIN_MY;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_IN)) {
                ApiConstants.OPEN_RICE_IN_DOMAIN = MetaDataStore.DOMAIN_IN;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_TW)) {
                ApiConstants.OPEN_RICE_TW_DOMAIN = MetaDataStore.DOMAIN_TW;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_CN)) {
                ApiConstants.OPEN_RICE_CN_DOMAIN = MetaDataStore.DOMAIN_CN;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_JP)) {
                ApiConstants.OPEN_RICE_JP_DOMAIN = MetaDataStore.DOMAIN_JP;
            }

            //HTTPS
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_HK)) {
                ApiConstants.OPEN_RICE_HK_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_HK;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_MO)) {
                ApiConstants.OPEN_RICE_MO_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_MO;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_ID)) {
                ApiConstants.OPEN_RICE_ID_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_ID;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_PH)) {
                ApiConstants.OPEN_RICE_PH_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_PH;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_SG)) {
                ApiConstants.OPEN_RICE_SG_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_SG;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_TH)) {
                ApiConstants.OPEN_RICE_TH_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_TH;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_MY)) {
                ApiConstants.OPEN_RICE_MY_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_MY;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_IN)) {
                ApiConstants.OPEN_RICE_IN_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_IN;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_TW)) {
                ApiConstants.OPEN_RICE_TW_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_TW;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_CN)) {
                ApiConstants.OPEN_RICE_CN_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_CN;
            }
            if (!StringUtils.isEmpty(MetaDataStore.DOMAIN_HTTPS_JP)) {
                ApiConstants.OPEN_RICE_JP_HTTPS_DOMAIN = MetaDataStore.DOMAIN_HTTPS_JP;
            }
        }
    }

    /**
     * Ordered status levels; removeInactiveCountries keeps values at or above NORMAL.
     */
    public enum RegionStatus {
        INACTIVE(0),
        BACKOFFICEONLY(5),
        NORMAL(10),
        SHOWONINDEX(15),
        HIGHLIGHTED(20);

        /**
         * Maps a raw int to a status, and any unlisted value, including 10, becomes NORMAL, so
         * unknown values count as visible. This int overload sits beside the enum's own
         * valueOf(String).
         */
        public static RegionStatus valueOf(int value) {
            switch (value) {
                case 0:
                    return INACTIVE;
                case 5:
                    return BACKOFFICEONLY;
                case 15:
                    return SHOWONINDEX;
                case 20:
                    return HIGHLIGHTED;
                default:
                    return NORMAL;
            }
        }

        private int value = 0;

        RegionStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }


    /**
     * -1 as poiId means no id is appended to the URL.
     */
    public void openReportPoi(Context contex, int regionId) {
        openReportPoi(contex, regionId, -1);
    }

    /**
     * The URL template comes from the country in countries, chosen by the language key, while the
     * call name comes from the region in countryGroups, so both data sets must be loaded. Example:
     * template ".../{regionCallName}/report", call name "abc" and poiId 42 give
     * ".../abc/report/42". Any missing piece means no activity is started.
     */
    public void openReportPoi(Context context, int regionId, int poiId) {
        CountryModel country = getCountryForRegion(regionId);
        if (country != null && country.reportPoiUrl != null) {
            String reportUrl = country.reportPoiUrl.get(context.getString(R.string.name_lang_dict_key));
            CountryModel region = getRegion(regionId);
            if (region != null && region.callName != null && reportUrl != null) {
                reportUrl = reportUrl.replace("{regionCallName}", region.callName);
                if (!StringUtils.isEmpty(reportUrl)) {
                    if (poiId != -1) {
                        reportUrl = reportUrl + "/" + poiId;
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrl)));
                }
            }

        }
    }

    /**
     * Same flow as openReportPoi but built from updatePoiUrl; a poiId of -1 leaves the id off the
     * URL.
     */
    public void openUpdatePoi(Context context, int regionId, int poiId) {
        CountryModel country = getCountryForRegion(regionId);
        if (country != null && country.updatePoiUrl != null) {
            String updateUrl = country.updatePoiUrl.get(context.getString(R.string.name_lang_dict_key));
            CountryModel region = getRegion(regionId);
            if (region != null && region.callName != null && updateUrl != null) {
                updateUrl = updateUrl.replace("{regionCallName}", region.callName);
                if (!StringUtils.isEmpty(updateUrl)) {
                    if (poiId != -1) {
                        updateUrl = updateUrl + "/" + poiId;
                    }
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                }
            }

        }
    }

    /**
     * Searches the full list, not only active entries, matching the region's countryCode from
     * countryGroups; null before the first successful fetch or with no match.
     */
    public PhoneAreaModel getPhoneArea(int regionId) {
        String currentCountryCode;
        if (phoneAreas != null) {
            currentCountryCode = getCountryCode(regionId);
            for (int i = 0; i < phoneAreas.size(); i++) {
                if (phoneAreas.get(i).countryCode.equals(currentCountryCode)) {
                    return phoneAreas.get(i);
                }
            }

        }
        return null;
    }

    /**
     * May be null until loadCountries succeeds.
     */
    public List<CountryModel> getCountries() {
        return this.countries.get();
    }

    public List<PhoneAreaModel> getPhoneAreas() {
        return this.phoneAreas;
    }

    public List<PhoneAreaModel> getActivePhoneAreas() {
        return this.activePhoneAreas;
    }

    /**
     * Reads the bundled allphonecode.json and returns its parsed list without storing it in any
     * field. An IOException is logged and the empty list made at the start is returned.
     */
    public List<PhoneAreaModel> readPhoneAreasFromAssets() {
        StringBuilder builder;
        List<PhoneAreaModel> phoneAreas = new ArrayList<>();


        BufferedReader reader = null;
        builder = new StringBuilder();
        Type statusType = new TypeToken<List<PhoneAreaModel>>() {
        }.getType();

        try {
            reader = new BufferedReader(
                    new InputStreamReader(appContext.getAssets().open("allphonecode.json"), StandardCharsets.UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            phoneAreas = new Gson().fromJson(builder.toString(), statusType);
            reader.close();
        } catch (IOException e) {
            Log.e("Error", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("Error", e);
                }
            }
        }

        return phoneAreas;
    }

    /**
     * Starts from "$" and takes the first non-empty dollarSymbol among loyaltyPointRedeem entries
     * whose membershipPointType equals the toString() of the MembershipPointTypeEnum constant in
     * the check; the region must map to a loaded country.
     */
    public String getDollarSymbol(int regionId) {
        String dollarSymbol = "$";
        CountryModel currentCountryModel = getCountryForRegion(regionId);

        if (currentCountryModel != null) {

            if (currentCountryModel.loyaltyPointRedeem != null) {
                for (CountryModel.LoyaltyPointRedeem tempLoyaltyPointRedeem : currentCountryModel.loyaltyPointRedeem) {
                    if (MembershipPointTypeEnum.RICE_DOLLAR.toString().equals(tempLoyaltyPointRedeem.membershipPointType)
                            && !TextUtils.isEmpty(tempLoyaltyPointRedeem.dollarSymbol)) {
                        dollarSymbol = tempLoyaltyPointRedeem.dollarSymbol;
                        break;
                    }
                }
            }
        }

        return dollarSymbol;
    }

    /**
     * Fixed table from the argument to a region id; any value not listed returns 0, and 2 maps to
     * itself.
     */
    public int toRegionId(int model) {
        switch (model) {
            case 2:
                return 2;
            case 4:
                return 100;
            case 5:
                return 500;
            case 6:
                return 200;
            case 7:
                return 300;
            case 8:
                return 400;
            case 10:
                return 704;
            case 12:
                return 812;
        }
        return 0;
    }
}
