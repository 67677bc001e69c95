/*
 * Maps cities, countries and regions: it reads region polygons once from the cities.xml asset into
 * a static list, finds the polygon that contains a coordinate, and resolves ids to City and
 * Country objects by scanning what CityListRepository loads on each lookup. Living, current and
 * upload-photo city choices are kept in the "city_pref_key" preferences. Saving a living city also
 * flags a new season search, refreshes stickers in the background and marks the session changed.
 * Current-city detection uses either the device location and the polygons or, when location is off
 * or fails, the server's explore-city match.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.norvitix.snap.lib.network.models.ExploreCity;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;
import com.norvitix.snap.locations.SnapLocation;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CityManager
{
    /**
     * Fallback living city id that getLivingCityId uses when nothing has been saved yet.
     */
    public static int defaultCityId = 1;
    public static String defaultCityName = "Hong Kong";

    /**
     * These four ids equal the values getRegionIdOfCountry returns for SG, PH, ID and MY.
     */
    public static int singaporeRegionId = 7;
    public static int philippinesRegionId = 6;
    public static int indonesiaRegionId = 4;
    public static int malaysiaRegionId = 5;

    /**
     * Asset name that loadRegions opens and parses as XML.
     */
    public static String citiesFileName = "cities.xml";

    /**
     * Volatile so the double-checked test in getInstance sees a fully constructed instance.
     */
    private static volatile CityManager instance;

    private Context appContext;
    /**
     * Reached only through getCountry and setCountry; no other method here reads it.
     */
    private ExploreCity.Country country;

    /**
     * Double-checked locking creates one instance per process; the context argument matters only
     * on the first call, and later calls ignore it.
     */
    public static CityManager getInstance(Context context)
    {
        if (instance == null)
            synchronized (CityManager.class)
            {
                if (instance == null)
                    instance = new CityManager(context);
            }

        return instance;
    }

    public CityManager(Context context)
    {
        // Keeps the application context instead of the given one, so the instance does not retain
        // the caller's context.
        appContext = context.getApplicationContext();
        // Parses the asset only while the static list is still null, so later instances reuse the
        // same polygons.
        loadRegions(appContext);
    }

    public ExploreCity.Country getCountry() {
        return country;
    }

    public void setCountry(ExploreCity.Country country) {
        this.country = country;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Static and filled by loadRegions; once non-null, even if left empty by a parse error, it is
     * never reloaded.
     */
    protected static ArrayList<RegionGroup> regionGroups = null;

    /**
     * One named polygon whose name is the region id that getRegionIdAtLocation parses; its points
     * are in file order and are treated as a closed ring, and only the parsers here create it.
     */
    static class Polygon
    {
        public String name;
        public ArrayList<GeoPoint> points = new ArrayList<>();

        private Polygon() {}
    }
    /**
     * A named group from the XML holding the polygons listed after its key.
     */
    static class RegionGroup
    {
        public String name;
        public ArrayList<Polygon> polygons = new ArrayList<>();

        private RegionGroup() {}
    }

    public static class GeoPoint
    {
        public double longitude;
        public double latitude;
    }

    /**
     * Points are (latitude, longitude). An edge counts only when the point's latitude lies between
     * its end latitudes, with one end inclusive and the other exclusive, so an edge with equal end
     * latitudes never reaches the division. Example: square A(0,0), B(0,2), C(2,2), D(2,0) and
     * point (1,1). Edge D-A crosses at longitude 0, which is not right of 1. A-B and C-D are flat.
     * B-C crosses at longitude 2, which is greater than 1, so there is one flip and the result is
     * true.
     */
    private static boolean isPointInRegion(GeoPoint p, List<GeoPoint> path)
    {
        // Ray casting: the result flips for every polygon edge the ray from the point crosses.
        boolean inside = false;
        // j trails i by one and starts at the last point, so the first edge tested closes the ring
        // from the last point back to the first.
        int j = path.size() - 1;
        for (int i = 0; i < path.size(); i++)
        {
            if ((path.get(i).latitude >= p.latitude && p.latitude > path.get(j).latitude
                    || path.get(j).latitude >= p.latitude && p.latitude > path.get(i).latitude)
                    && p.longitude < (path.get(j).longitude - path.get(i).longitude)
                    * (p.latitude - path.get(i).latitude) / (path.get(j).latitude - path.get(i).latitude)
                    + path.get(i).longitude)
            {
                inside = !inside;
            }
            j = i;
        }
        return inside;
    }

    /**
     * Walks the children of one region element: each key starts a new Polygon named by its text
     * and added to the group, and each string's comma list is read as latitude,longitude pairs
     * appended to the most recent polygon.
     */
    protected static void parseRegions(Node firstNode, RegionGroup region)
    {
        Polygon poly = null;
        // US locale so '.' is read as the decimal point whatever the device locale is.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        NodeList nList = firstNode.getChildNodes();

        for (int i = 0; i < nList.getLength(); i++)
        {
            Node node2 = nList.item(i);
            if (node2.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node2.getNodeName().equalsIgnoreCase("key"))
                {
                    poly = new Polygon();
                    poly.name = node2.getTextContent();
                    region.polygons.add(poly);
                }
                else if (node2.getNodeName().equalsIgnoreCase("string"))
                {
                    String pointStr = node2.getTextContent();
                    String[] coords = pointStr.split(",");
                    int length = coords.length;
                    // An odd count drops the last value: "22.3,114.1,22.4" gives length 3, trimmed
                    // to 2, so one point.
                    if (length % 2 != 0)
                        length--;
                    for (int j = 0; j < length; j+=2)
                    {
                        GeoPoint p = new GeoPoint();
                        // A pair that fails to parse is skipped with its stack trace printed, and
                        // the loop continues with the next pair.
                        try {
                            p.latitude = format.parse(coords[j]).doubleValue();
                            p.longitude = format.parse(coords[j + 1]).doubleValue();
                            poly.points.add(p);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Expected layout: children of the root named dict contain key elements, each naming a
     * RegionGroup, followed by elements whose own key and string children parseRegions turns into
     * polygons.
     */
    protected void loadRegions(Context appContext)
    {
        if (regionGroups == null)
        {
            regionGroups = new ArrayList<>();
            regionGroups.clear();

            AssetManager am = appContext.getAssets();

            try
            {
                 InputStream i = am.open(citiesFileName);

                 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                 DocumentBuilder db = dbf.newDocumentBuilder();
                 Document doc;
                 try
                 {
                     // The stream is closed in finally whether or not parsing throws, before the
                     // tree is walked.
                     doc = db.parse(i);
                 }
                 finally
                 {
                     i.close();
                 }
                 NodeList nList = doc.getDocumentElement().getChildNodes();

                 RegionGroup region = null;
                 for (int temp = 0; temp < nList.getLength(); temp++)
                 {
                     Node nNode = nList.item(temp);
                     if (nNode.getNodeType() == Node.ELEMENT_NODE && nNode.getNodeName().equalsIgnoreCase("dict"))
                     {
                         NodeList nList2 = nNode.getChildNodes();
                         for (int k = 0; k < nList2.getLength(); k++)
                         {
                             Node node2 = nList2.item(k);
                             if (node2.getNodeType() == Node.ELEMENT_NODE)
                             {
                                 if (node2.getNodeName().equalsIgnoreCase("key"))
                                 {
                                     region = new RegionGroup();
                                     region.name = node2.getTextContent();
                                     regionGroups.add(region);
                                 }
                                 else if (nNode.getNodeName().equalsIgnoreCase("dict"))
                                 {
                                     parseRegions(node2, region);
                                 }
                             }
                         }
                     }
                 }
            }
            catch (Exception e)
            {
                System.out.println("XML Parsing Exception = " + e);
            }
        }

    }

    /**
     * Returns 0 when no city has that id.
     */
    public int getRegionIdOfCity(int cityId)
    {
        City city = findCityById(cityId);
        if (city != null)
            return city.getNorviTixRegionId();
        return 0;
    }

    /**
     * Takes the first city with that region id, and returns 2 when none matches.
     */
    public int getCityIdOfRegion(int regionId)
    {
        City city = findCityByRegionId(regionId);
        if (city != null)
            return city.getCityId();
        return 2;
    }

    /**
     * Returns 0 without location permission or without a last known location.
     */
    public int getCurrentRegionId()
    {
        if (LocationFinder.getInstance(appContext).hasPermission())
        {
            Location loc = LocationFinder.getInstance(appContext).getLastLocation();
            if (loc != null)
                return getRegionIdAtLocation(loc.getLongitude(), loc.getLatitude());
        }
        return 0;
    }

    /**
     * The region id found at the last location is passed to findCityById as a city id. Returns
     * null without permission, location or a match.
     */
    public City getCurrentCity()
    {
        if (LocationFinder.getInstance(appContext).hasPermission())
        {
            Location loc = LocationFinder.getInstance(appContext).getLastLocation();
            if (loc != null)
            {
                int regionId = getRegionIdAtLocation(loc.getLongitude(), loc.getLatitude());
                return findCityById(regionId);
            }
        }
        return null;
    }

    /**
     * Resolves through the saved living city, not the device position.
     */
    public Country getCurrentCountry()
    {
        City city = getLivingCity();
        if (city != null)
        {
            return getCountryOfCity(city.getCityId());
        }
        return null;
    }

    public City getLivingCity()
    {
        return findCityById(getLivingCityId());
    }

    /**
     * Each lookup reloads the list from CityListRepository and returns the first match in country
     * order, then city order.
     */
    public City findCityByRegionId(int regionId)
    {
        for (Country country : CityListRepository.getInstance(appContext).load(appContext, null).getCountries())
        {
            for (City city : country.getCities())
            {
                if (city.getNorviTixRegionId() == regionId)
                {
                    return city;
                }
            }
        }
        return null;
    }

    public City findCityById(int cityId)
    {
        for (Country country : CityListRepository.getInstance(appContext).load(appContext, null).getCountries())
        {
            for (City city : country.getCities())
            {
                if (city.getCityId() == cityId)
                {
                    return city;
                }
            }
        }
        return null;
    }

    public Country getCountryOfCity(int cityId)
    {
        City city = findCityById(cityId);
        if (city != null)
            return findCountryById(city.getCountryId());
        return null;
    }

    /**
     * True only when the city is found and its country id is 12.
     */
    public boolean isCityInCountry12(int cityId)
    {
        Country country = getCountryOfCity(cityId);
        return (country != null && country.getCountryId() == 12);
    }

    /**
     * Synchronized so the lazy load and the scan do not run on two threads at once. The first
     * containing polygon in list order wins, and its name is parsed as the id with 0 as the
     * fallback. Returns 0 when no polygon contains the point. Arguments come longitude first.
     */
    public synchronized int getRegionIdAtLocation(double longitude, double latitude)
    {
        if (regionGroups == null)
        {
            loadRegions(appContext);
        }

        GeoPoint checkpoint = new GeoPoint();
        checkpoint.longitude = longitude;
        checkpoint.latitude = latitude;

        for (RegionGroup regionGroup : regionGroups)
        {
            ArrayList<Polygon> polygons = regionGroup.polygons;
            for (Polygon polygon : polygons)
            {
                ArrayList<GeoPoint> points = polygon.points;
                if (isPointInRegion(checkpoint, points))
                {
                    return StringUtils.parseInt(polygon.name, 0);
                }
            }
        }
        return 0;
    }

    public Country findCountryById(int countryId)
    {
        for (Country country : CityListRepository.getInstance(appContext).load(appContext, null).getCountries())
        {
            if (country.getCountryId() == countryId)
                return country;
        }
        return null;
    }

    /**
     * Returns null when the id is unknown.
     */
    public String getCityName(int cityId, Language language)
    {
        City city = findCityById(cityId);
        if (city != null)
            return city.getCityName(language);
        return null;
    }

    /**
     * The city is committed synchronously before the background task starts, so getCurrentCountry
     * in the task reads the new living city and refreshes stickers for its country. The
     * season-search flag is written asynchronously with apply, and the session is marked changed
     * while the task may still run.
     */
    public void saveLivingCity(int cityId, String cityName)
    {
        SharedPreferences sp = appContext.getSharedPreferences("city_pref_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("kLivingCityIdSelected", String.valueOf(cityId));
        editor.putString("kLivingCityNameSelected", cityName);
        editor.commit();

        // Mark that the season search has to be refreshed
        SharedPreferences pref = appContext.getSharedPreferences("application_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean("is_new_season_search", true);
        prefEditor.apply();
        
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                Country country = getCurrentCountry();
                if(country!=null){
                    StickerFileLoader.getInstance().updateStickers(appContext,country);
                }
                return null;
            }
        }.execute();
        
        LoginLauncher.setSessionChanged(appContext, true);
    }

    /**
     * The id is stored as a string. When it is missing, defaultCityId (1) is parsed, and 0 is
     * passed as the parse fallback.
     */
    public int getLivingCityId()
    {
        SharedPreferences sp = appContext.getSharedPreferences("city_pref_key", Context.MODE_PRIVATE);
        return StringUtils.parseInt(sp.getString("kLivingCityIdSelected", String.valueOf(defaultCityId)), 0);
    }

    /**
     * A null id removes both keys and ignores the name; otherwise both values are stored as given.
     */
    public void saveCurrentCity(String id, String name)
    {
        SharedPreferences sp = appContext.getSharedPreferences("city_pref_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(id == null)
        {
            editor.remove("kCurrentCityIdSelected");
            editor.remove("kCurrentCityNameSelected");
        }
        else
        {
            editor.putString("kCurrentCityIdSelected", id);
            editor.putString("kCurrentCityNameSelected", name);
        }
        editor.commit();
    }

    /**
     * Returns the raw string, or null when nothing is saved.
     */
    public String getCurrentCityId()
    {
        SharedPreferences sp = appContext.getSharedPreferences("city_pref_key", Context.MODE_PRIVATE);
        return sp.getString("kCurrentCityIdSelected", null);
    }

    public void saveUploadPhotoCity(int cityId, String cityName)
    {
        SharedPreferences sp = appContext.getSharedPreferences("city_pref_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("kUploadPhotoCityIdSelected", String.valueOf(cityId));
        editor.putString("kUploadPhotoCityNameSelected", cityName);
        editor.commit();
    }

    public int getUploadPhotoCityId()
    {
        SharedPreferences sp = appContext.getSharedPreferences("city_pref_key", Context.MODE_PRIVATE);
        // Parses "0" when nothing has been saved.
        return StringUtils.parseInt(sp.getString("kUploadPhotoCityIdSelected", "0"), 0);
    }

    /**
     * Reads the sign from the Country that findCountryById returns for this id.
     */
    public String getCurrencySign(int countryId)
    {
        Country country = findCountryById(countryId);
        return country.getPrice().sign;
    }

    /**
     * Fixed map from country code to region id. No code maps to 9, and any other code gives 0.
     */
    public static int getRegionIdOfCountry(CountryCode countryCode)
    {
        if(countryCode == CountryCode.HK)
            return 1;
        if(countryCode == CountryCode.CN)
            return 2;
        if(countryCode == CountryCode.IN)
            return 3;
        if(countryCode == CountryCode.ID)
            return 4;
        if(countryCode == CountryCode.MY)
            return 5;
        if(countryCode == CountryCode.PH)
            return 6;
        if(countryCode == CountryCode.SG)
            return 7;
        if(countryCode == CountryCode.TH)
            return 8;
        if(countryCode == CountryCode.TW)
            return 10;
        return 0;
    }


    /**
     * A whole value drops its fraction, so 1500.0 becomes "1500"; other values use the double's
     * text, so 12.5 becomes "12.5". formatAmount then adds grouping, cents and the sign.
     */
    public String formatPrice(int countryId, double price)
    {
        String value;
        if ((price - (long) price) == 0) {
            value = String.valueOf(String.format("%d", ((long) price)));
        } else {
            value = String.valueOf(String.format("%s", price));
        }
        return formatAmount(countryId, value);
    }

    /**
     * Splits at the last '.', checks that the integer part parses as a double, inserts the
     * grouping mark every three digits from the right and appends any fraction after the cents
     * mark. Country 4 swaps the two marks. Countries 4 and 12 add no cents when there is no
     * fraction, and the others add "00". Example for country 1: "1234567.5" gives sign +
     * "1,234,567.5", and "1500" gives sign + "1,500.00".
     */
    public String formatAmount(int countryId, String typicalAmount)
    {
        String grouping = ",";
        String cents = ".";
        if(countryId == 4)
        {
            grouping = ".";
            cents = ",";
        }

        String value = typicalAmount;
        String remains = "";

        int pos = typicalAmount.lastIndexOf(".");
        if (pos != -1)
        {
            value = typicalAmount.substring(0, pos);
            remains = typicalAmount.substring(pos + 1, typicalAmount.length());
        }

        try
        {
            Double.parseDouble(value);
            String newValue = "";

            int len = value.length();
            int digit = 0;
            // The i > 0 test prevents a leading mark, so "123" stays "123" and does not become
            // ",123".
            for (int i = len - 1; i >= 0; i--)
            {
                String ch = value.charAt(i) + "";
                newValue = ch + newValue;
                digit++;
                if(digit % 3 == 0 && i > 0)
                    newValue = grouping + newValue;
            }

            // CentsValue
            if(countryId == 4 || countryId == 12)
            {
                if(!StringUtils.isEmpty(remains))
                    remains = cents + remains;
            }
            else
            {
                if(!StringUtils.isEmpty(remains))
                    remains = cents + remains;
                else
                    remains = cents + "00";
            }

            String finalValue =  getCurrencySign(countryId) + newValue + remains;
            return finalValue;
        }
        catch (Exception e) {
            return getCurrencySign(countryId) + typicalAmount;
        }
    }

    /**
     * Receives a server result only when it reports a match.
     */
    public interface OnMatchCityListener
    {
        void onMatchCity(ExploreCity city);
    }

    /**
     * Receives the region id as text; CurrentRegionTask calls it from onPostExecute on the UI
     * thread.
     */
    public interface Callback
    {
        void onResult(String regionId);
    }

    /**
     * Only a successful, non-null, matching result reaches the listener. Failures are only logged,
     * so the listener may never be called.
     */
    public void detectMatchingCity(OnMatchCityListener onMatchCityListener)
    {
        SnapApiClient.getInstance().getExploreCity(appContext, new ApiCallback<ExploreCity>()
        {
            @Override
            public void onFailure(int i, int i1, Exception e, ExploreCity exploreCity)
            {
                Log.d("devtag", i + "");
            }

            @Override
            public void onSuccess(int i, int i1, byte[] bytes, ExploreCity exploreCity)
            {
                if (exploreCity != null && exploreCity.isMatch && onMatchCityListener != null)
                    onMatchCityListener.onMatchCity(exploreCity);
            }
        });
    }

    public interface OnCurrentCityFoundListener
    {
        void onCurrentCityFound(City city);
    }

    /**
     * The listener is called only for a city that differs from the saved living city.
     */
    public void detectCurrentCity(final Context context, final OnCurrentCityFoundListener onCurrentCityFoundListener)
    {
        if (!LocationFinder.getInstance(appContext).isLocationEnabled())
            // Location is off: ask the server for the matching city
            matchCityFromServer(context, onCurrentCityFoundListener);
        else
            // Use the device location
            requestLocationCity(context, onCurrentCityFoundListener);
    }

    /**
     * A last location newer than one minute is used at once. An older or missing one triggers a
     * fresh request, and if that request fails the server match is used instead.
     */
    private void requestLocationCity(final Context context, final OnCurrentCityFoundListener onCurrentCityFoundListener)
    {
        SnapLocation lastLocation = LocationFinder.getInstance(appContext).getLastLocation();

        LocationFinder.LocationListener locationListener = new LocationFinder.LocationListener()
        {
            @Override
            public void onReceivedLocation(final LocationFinder locationFinder, final SnapLocation location)
            {
                notifyCityFromLocation(context, location, onCurrentCityFoundListener);
            }

            @Override
            public void onFailedLocation(LocationFinder locationFinder)
            {
                // Fall back to the server match
                matchCityFromServer(context, onCurrentCityFoundListener);
            }
        };

        if (lastLocation != null)
        {
            // Request a new location if the last one is older than a minute
            if (System.currentTimeMillis() - lastLocation.getTime() > 1000 * 60)
                LocationFinder.getInstance(appContext).requestLocation(locationListener, true);
            else
                notifyCityFromLocation(context, lastLocation, onCurrentCityFoundListener);
        }
        else
            LocationFinder.getInstance(appContext).requestLocation(locationListener, true);

    }

    /**
     * A null location falls back to getCurrentCity, which uses the last known location. Both paths
     * use the region id as a city id, and only a city other than the living city is passed to the
     * listener.
     */
    private void notifyCityFromLocation(Context context, SnapLocation location, OnCurrentCityFoundListener onCurrentCityFoundListener)
    {

        City foundCity;
        if (location != null)
        {
            int regionId = getRegionIdAtLocation(location.getLongitude(), location.getLatitude());
            foundCity = findCityById(regionId);
        }
        else
            foundCity = getCurrentCity();
        if (foundCity != null && foundCity.getCityId() != getLivingCityId())
            onCurrentCityFoundListener.onCurrentCityFound(foundCity);
    }

    /**
     * Builds a minimal City holding only the server's id and its name under the current UI locale,
     * and reports it only when it differs from the living city.
     */
    private void matchCityFromServer(final Context context, final OnCurrentCityFoundListener callback)
    {
        detectMatchingCity(new CityManager.OnMatchCityListener()
        {
            @Override
            public void onMatchCity(ExploreCity city)
            {
                if (city != null && city.city.id != CityManager.this.getLivingCityId())
                {
                    LanguageManager languageManager = LanguageManager.getInstance(CityManager.this.appContext);
                    City matchCity = new City();
                    matchCity.setCityId(city.city.id);
                    matchCity.setCityName(languageManager.getUiLocale(), city.city.name);
                    if (callback != null)
                        callback.onCurrentCityFound(matchCity);
                }
            }
        });
    }


}
