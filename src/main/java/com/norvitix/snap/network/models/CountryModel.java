package com.norvitix.snap.network.models;

import java.util.List;
import java.util.Map;

/**
 * One country or region of the metadata list: ids and code, status (see RegionManager.RegionStatus),
 * names and links by language key, price ranges and the POI report/update url templates.
 */
public class CountryModel {
    public int countryId;
    public int regionId;
    public String countryCode;
    public String callName;
    public int status;
    public boolean isOfferEnabled;
    public Map<String, String> nameLangDict;
    public Map<String, String> privacyPolicyUrl;
    public Map<String, String> tncUrl;
    public String reportPoiUrl;
    public String updatePoiUrl;
    public List<PriceRange> priceRanges;

    /** A price range of the country, with its currency sign. */
    public static class PriceRange {
        public int priceRangeId;
        public String sign;
        public String name;
    }
}
