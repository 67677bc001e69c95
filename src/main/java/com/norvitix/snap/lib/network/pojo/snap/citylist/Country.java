/*
 * Models one country of the city list, built from a version-3 JSON object by parseV3. It reads
 * ids, localized names, site id, policy and sticker URLs, an optional price range and photo-size
 * profiles, then parses each city with this country as its parent. After the cities are read, the
 * country's type is set from how many cities it holds. getPhotoDimension later picks the
 * image-size profile that fits a network type and profile name from the parsed list.
 */
package com.norvitix.snap.lib.network.pojo.snap.citylist;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Language;

@SuppressWarnings("ALL")
public class Country extends Location {
    /**
     * One image-size profile: the network and profile it applies to, and the size codes to request
     * for it.
     */
    public static class PhotoDimension {
        public static class Size {
            public String full;
            public String standard;
            public String thumbnail;
            public String icon;

            /**
             * json must not be null; a missing key yields an empty string.
             */
            public void parse(JSONObject json) {
                full = json.optString("full");
                standard = json.optString("standard");
                thumbnail = json.optString("thumbnail");
                icon = json.optString("icon");
            }
        }


        public static final String NET_CELLULAR = "CELLULAR";
        public static final String NET_WIFI = "WIFI";
        public static final String PROFILE_2G = "2G";
        public static final String PROFILE_3G = "3G";
        public static final String PROFILE_4G = "4G";
        public static final String PROFILE_WIFI = "wifi";

        public static final String SIZE_FULL = "lx";
        public static final String SIZE_STANDARD = "mx";
        public static final String SIZE_THUMBNAIL = "mx";
        public static final String SIZE_ICON = "tx";


        /**
         * These defaults apply only to instances built directly; parseV3 overwrites both with
         * optString, so a missing key gives an empty string.
         */
        public String networkType = NET_CELLULAR;
        public String profileName = PROFILE_4G;

        public Size size = new Size();


        public static PhotoDimension parseV3(JSONObject json) {
            PhotoDimension photoDim = new PhotoDimension();
            photoDim.networkType = json.optString("networkType");
            photoDim.profileName = json.optString("profileName");
            // A profile without a "size" object passes null to Size.parse, which then throws
            // NullPointerException.
            photoDim.size.parse(json.optJSONObject("size"));
            return photoDim;
        }
    }

    public static class Price {
        public String sign;
        public float rangeStart;
        public float rangeEnd;


        /**
         * A null json leaves sign null and both bounds 0; with an object, a missing or non-numeric
         * bound becomes NaN through optDouble.
         */
        public void parse(JSONObject json) {
            if (json != null) {
                sign = json.optString("sign");
                rangeStart = (float) json.optDouble("rangeStart");
                rangeEnd = (float) json.optDouble("rangeEnd");
            }
        }


    }


    private int CountryId;
    private String TermsOfServiceUrl;
    private String PrivacyPolicyUrl;
    private String StickerZipFileUrl;
    private String StickerZipFileSerialNum;
    private HashMap<Language, String> CountryName = new HashMap<Language, String>();
    private ArrayList<City> Cities = new ArrayList<City>();
    private String NorviTixSiteId;
    private ArrayList<PhotoDimension> PhotoDimensions = new ArrayList<PhotoDimension>();
    /**
     * Non-null from the start so that parseV3 can fill it in place through getPrice().parse.
     */
    private Price price = new Price();

    private int type;
    private boolean isPopular;

    public ArrayList<PhotoDimension> getPhotoDimensions() {
        return PhotoDimensions;
    }

    /*
     * Get price range data */
    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }


    public boolean isPopular() {
        return isPopular;
    }

    public void setPopular(boolean popular) {
        isPopular = popular;
    }

    public int getCountryId() {
        return CountryId;
    }

    public void setCountryId(int value) {
        this.CountryId = value;
    }

    public String getCountryName(Language lang) {
        return this.CountryName.get(lang);
    }

    public void setCountryName(Language lang, String value) {
        this.CountryName.put(lang, value);
    }

    public String getPrivacyPolicyUrl() {
        return PrivacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String value) {
        this.PrivacyPolicyUrl = value;
    }

    public String getStickerZipFileUrl() {
        return StickerZipFileUrl;
    }

    public void setStickerZipFileUrl(String value) {
        this.StickerZipFileUrl = value;
    }

    public String getTermsOfServiceUrl() {
        return TermsOfServiceUrl;
    }

    public void setTermsOfServiceUrl(String value) {
        this.TermsOfServiceUrl = value;
    }

    public String getStickerZipFileSerialNum() {
        return StickerZipFileSerialNum;
    }

    public void setStickerZipFileSerialNum(String value) {
        this.StickerZipFileSerialNum = value;
    }

    public String getNorviTixSiteId() {
        return NorviTixSiteId;
    }

    public void setNorviTixSiteId(String value) {
        this.NorviTixSiteId = value;
    }

    public ArrayList<City> getCities() {
        return Cities;
    }

    public void addCity(City city) {
        this.Cities.add(city);
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return this.type;
    }

    public static Country parseV3(JSONObject json) {
        Country country = new Country();
        // Defaults to 1 when "id" is missing or not numeric, whereas City ids default to 0.
        country.setCountryId(json.optInt("id", 1));

        // As in City.parseV3, a missing "names" object makes these calls throw
        // NullPointerException.
        country.setCountryName(Language.EN, json.optJSONObject("names").optString("en"));
        country.setCountryName(Language.ID, json.optJSONObject("names").optString("id"));
        country.setCountryName(Language.SC, json.optJSONObject("names").optString("sc"));
        country.setCountryName(Language.TC, json.optJSONObject("names").optString("tc"));
        country.setCountryName(Language.TH, json.optJSONObject("names").optString("th"));
        country.setCountryName(Language.JP, json.optJSONObject("names").optString("ja"));

        // The site id and URLs must be set before the cities loop below, because City.parseV3
        // copies them from this country.
        country.setNorviTixSiteId(json.optString("siteId"));
        country.setPrivacyPolicyUrl(json.optString("privacyPolicyUrl"));
        country.setStickerZipFileSerialNum(json.optString("zipFileSerialNum"));
        country.setStickerZipFileUrl(json.optString("stickerZipFileUrl"));
        country.setTermsOfServiceUrl(json.optString("termOfServiceUrl"));
        country.getPrice().parse(json.optJSONObject("priceRange"));

        JSONArray photoDimensions = json.optJSONArray("photoDimensions");
        if (photoDimensions != null) {
            for (int index = 0; index < photoDimensions.length(); index++) {
                // optJSONObject returns null for an entry that is not an object, and
                // PhotoDimension.parseV3 then throws NullPointerException; the same holds for the
                // city entries below.
                JSONObject photoDimension = photoDimensions.optJSONObject(index);
                PhotoDimension dim = PhotoDimension.parseV3(photoDimension);
                country.getPhotoDimensions().add(dim);
            }
        }

        JSONArray cities = json.optJSONArray("cities");
        if (cities != null) {
            for (int index = 0; index < cities.length(); index++) {
                JSONObject cityJson = cities.optJSONObject(index);
                City city = City.parseV3(cityJson, country);
                country.getCities().add(city);
            }
        }

        // Example: zero or one city gives type 2, the same value every City gets, while two or
        // more cities give type 1.
        if (country.getCities().size() < 2) {
            country.setType(2);
        } else {
            country.setType(1);
        }


        return country;
    }


    /**
     * Scans in list order and returns the first match, or null when none fits. Network types
     * compare case-insensitively. When the requested type is WIFI the profile name is ignored;
     * otherwise the profile must match too. Example: ("cellular", "3G") skips a WIFI entry and a
     * CELLULAR/4G entry and returns the first CELLULAR/3G one.
     */
    public PhotoDimension getPhotoDimension(String netWorkType, String profileName) {
        PhotoDimension value = null;
        for (Country.PhotoDimension photoDim : this.getPhotoDimensions()) {
            if (photoDim.networkType.equalsIgnoreCase(netWorkType)) {
                if (netWorkType.equalsIgnoreCase(Country.PhotoDimension.NET_WIFI)) {
                    value = photoDim;
                    break;
                } else if (photoDim.profileName.equalsIgnoreCase(profileName)) {
                    value = photoDim;
                    break;
                }
            }
        }
        return value;
    }






}
