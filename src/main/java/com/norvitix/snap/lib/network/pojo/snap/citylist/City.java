/*
 * Models one city of the city list and builds it from a version-3 JSON object. parseV3 reads the
 * city's own id, region, popularity, localized names and descriptions. It then copies the site id,
 * country id and the policy and sticker URLs from the parent Country, so each city carries its
 * country's settings. Localized texts live in per-language maps keyed by Language, and a lookup
 * for a language never stored returns null.
 */
package com.norvitix.snap.lib.network.pojo.snap.citylist;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.Language;

@SuppressWarnings("ALL")
public class City extends Location {
    private int CityId;
    private int NorviTixRegionId;
    private int CountryId;
    private String TermsOfServiceUrl;
    private String PrivacyPolicyUrl;
    private String StickerZipFileUrl;
    private String StickerZipFileSerialNum;
    /**
     * parseV3 stores all six language keys; an absent JSON key becomes an empty string rather than
     * a missing entry.
     */
    private HashMap<Language, String> CityNames = new HashMap<Language, String>();
    private String NorviTixSiteId;
    /**
     * parseV3 always sets this to 2, while Country chooses 1 or 2 from its city count.
     */
    private int type;


    private boolean isPopular;
    /**
     * Plain description from the "description" key, kept apart from the per-language descriptions
     * map; optString leaves it empty, not null, when the key is absent.
     */
    private String description;
    private HashMap<Language, String> descriptions = new HashMap<Language, String>();


    public int getCityId() {
        return CityId;
    }

    public void setCityId(int value) {
        this.CityId = value;
    }

    public int getNorviTixRegionId() {
        return NorviTixRegionId;
    }

    public void setNorviTixRegionId(int value) {
        this.NorviTixRegionId = value;
    }

    public String getCityName(Language lang) {
        return this.CityNames.get(lang);
    }

    public void setCityName(Language lang, String value) {
        this.CityNames.put(lang, value);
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

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns null for every language when the JSON had no "descriptions" object, because the map
     * is then never filled.
     */
    public String getDescription(Language lang) {
        return this.descriptions.get(lang);
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescriptions(Language lang, String value) {
        this.descriptions.put(lang, value);
    }

    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * mothrerCountry may be null, and then the inherited fields keep null or 0. Country.parseV3
     * passes the country it is still building, so only values set before its cities loop are
     * copied.
     */
    public static City parseV3(JSONObject json, Country mothrerCountry) {
        City city = new City();
        city.setType(2);
        // optInt falls back to 0 for a missing or non-numeric id, and optBoolean falls back to
        // false for isPopular.
        city.setCityId(json.optInt("id"));
        city.setNorviTixRegionId(json.optInt("orRegionId"));
        city.setPopular(json.optBoolean("isPopular"));

        // optJSONObject returns null when "names" is missing or not an object, and the chained
        // optString then throws NullPointerException; the "ja" key fills Language.JP.
        city.setCityName(Language.EN, json.optJSONObject("names").optString("en"));
        city.setCityName(Language.ID, json.optJSONObject("names").optString("id"));
        city.setCityName(Language.SC, json.optJSONObject("names").optString("sc"));
        city.setCityName(Language.TC, json.optJSONObject("names").optString("tc"));
        city.setCityName(Language.TH, json.optJSONObject("names").optString("th"));
        city.setCityName(Language.JP, json.optJSONObject("names").optString("ja"));

        city.setDescription(json.optString("description"));
        JSONObject descriptionsObject = json.optJSONObject("descriptions");
        // Guarded, unlike names: a city without descriptions simply keeps an empty descriptions
        // map.
        if (descriptionsObject != null) {
            city.setDescriptions(Language.EN, descriptionsObject.optString("en"));
            city.setDescriptions(Language.ID, descriptionsObject.optString("id"));
            city.setDescriptions(Language.SC, descriptionsObject.optString("sc"));
            city.setDescriptions(Language.TC, descriptionsObject.optString("tc"));
            city.setDescriptions(Language.TH, descriptionsObject.optString("th"));
            city.setDescriptions(Language.JP, descriptionsObject.optString("ja"));
        }
        // Copies values at parse time, so later changes to the Country's URLs or site id don't
        // reach this city.
        if (mothrerCountry != null) {
            city.setTermsOfServiceUrl(mothrerCountry.getTermsOfServiceUrl());
            city.setStickerZipFileUrl(mothrerCountry.getStickerZipFileUrl());
            city.setStickerZipFileSerialNum(mothrerCountry.getStickerZipFileSerialNum());
            city.setPrivacyPolicyUrl(mothrerCountry.getPrivacyPolicyUrl());
            city.setCountryId(mothrerCountry.getCountryId());
            city.setNorviTixSiteId(mothrerCountry.getNorviTixSiteId());
        }
        return city;
    }

}
