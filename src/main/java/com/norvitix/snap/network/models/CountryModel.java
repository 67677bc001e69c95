package com.norvitix.snap.network.models;

import java.util.List;
import java.util.Map;

/**
 * One country or region of the metadata list: ids and code, status (see RegionManager.RegionStatus),
 * names and links by language key, price ranges, point redemption and the POI report/update url
 * templates.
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
    public Map<String, String> reportPoiUrl;
    public Map<String, String> updatePoiUrl;
    public List<PriceRange> priceRanges;
    public List<LoyaltyPointRedeem> loyaltyPointRedeem;

    /** How a membership point type is redeemed in the country, with its dollar symbol. */
    public static class LoyaltyPointRedeem {
        public String membershipPointType;
        public String dollarSymbol;
    }

    /** A price range of the country, with its currency sign. */
    public static class PriceRange {
        public int priceRangeId;
        public String sign;
        public String name;
    }
}
