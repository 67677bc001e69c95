/*
 * Holds a parsed city list: its countries, a mixed list of locations, and the API status and
 * checksum. getCountryByCountryType looks up a country by matching its site id against a fixed
 * string for each country code.
 */
package com.norvitix.snap.lib.network.pojo.snap.citylist;

import java.util.ArrayList;
import java.util.List;

import unnamed.CountryCode;

public class CityListPojo {
    private ArrayList<Country> Countries = new ArrayList<Country>();
    private int ApiStatus;
    private String ApiChecksum;

    private ArrayList<Location> Locations = new ArrayList<Location>();


    /**
     * Returns the live list, so callers add countries to it directly; nothing in this class fills
     * it.
     */
    public List<Country> getCountries() {
        return Countries;
    }


    public int getApiStatus() {
        return ApiStatus;
    }

    public void setApiStatus(int value) {
        this.ApiStatus = value;
    }

    public String getApiChecksum() {
        return ApiChecksum;
    }

    public void setApiChecksum(String value) {
        this.ApiChecksum = value;
    }

    public ArrayList<Location> getLocations() {
        return Locations;
    }

    /**
     * Scans in order and returns the first country whose site id equals the string fixed for the
     * code (SG matches "300"), or null when none matches. A null countryType throws
     * NullPointerException, as does a country with a null site id; Country.parseV3 gives at least
     * an empty site id.
     */
    public Country getCountryByCountryType(CountryCode countryType) {
        countryType.toString();
        for (Country country : Countries) {
            String siteId = country.getNorviTixSiteId();
            switch (countryType) {
                case HK:
                    if (siteId.equals("0")) return country;
                    break;
                case CN:
                    if (siteId.equals("1")) return country;
                    break;

                case TW:
                    if (siteId.equals("90")) return country;
                    break;

                case ID:
                    if (siteId.equals("100")) return country;
                    break;

                case PH:
                    if (siteId.equals("200")) return country;
                    break;

                case SG:
                    if (siteId.equals("300")) return country;
                    break;

                case TH:
                    if (siteId.equals("400")) return country;
                    break;

                case MY:
                    if (siteId.equals("500")) return country;
                    break;

                case IN:
                    if (siteId.equals("600")) return country;
                    break;
            }
        }
        return null;
    }
}
