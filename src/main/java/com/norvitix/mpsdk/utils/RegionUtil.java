/*
 * Converts between numeric region ids and CountryEnum values, and derives region ids from a
 * country-code string or from the first two characters of a decoded shortened URL.
 */
package com.norvitix.mpsdk.utils;

import com.norvitix.mpsdk.enums.CountryEnum;
import com.sotwtm.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RegionUtil {
    public static CountryEnum countryMapping(String countryCode) {
        CountryEnum cc = CountryEnum.HK;
        int id = 0;
        try {
            // Non-numeric or null input throws NumberFormatException, which is swallowed, leaving
            // id 0.
            id = Integer.parseInt(countryCode);
        } catch (Exception e) {
        }

        // Bands are tested in order: "704" gives TW, "812" gives JP and "2" gives CN. The ids 0, 1
        // and 90–99, anything from 900 up, and negatives all keep the HK default.
        if (id >= 100 && id <= 199) {
            cc = CountryEnum.ID;
        } else if (id >= 200 && id <= 299) {
            cc = CountryEnum.PH;
        } else if (id >= 300 && id <= 399) {
            cc = CountryEnum.SG;
        } else if (id >= 400 && id <= 499) {
            cc = CountryEnum.TH;
        } else if (id >= 500 && id <= 599) {
            cc = CountryEnum.MY;
        } else if (id >= 600 && id <= 699) {
            cc = CountryEnum.IN;
        } else if (id >= 700 && id <= 799) {
            cc = CountryEnum.TW;
        } else if (id >= 800 && id <= 899) {
            cc = CountryEnum.JP;
        } else if (id >= 2 && id <= 89) {
            cc = CountryEnum.CN;
        }

        return cc;
    }

    public static int getRegionIdByCountryCode(String countryCode) {
        // Branches are tried in order and the first match decides the id, so reordering them
        // changes results. The input must not be null.
        if (countryCode.contains("") || countryCode.contains("")) {
            return 100;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 1;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 200;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 300;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 400;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 500;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 0;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 704;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 812;
        } else if (countryCode.contains("") || countryCode.contains("")) {
            return 2;
        } else {
            return 0;
        }
    }

    public static int getRegionIdByShortenUrl(String shortenUrl) {
        // The length check keeps substring(1, 3) in range before decoding. Example: "/ab123"
        // becomes "ab".
        if (!StringUtil.isStringEmpty(shortenUrl) && shortenUrl.length() > 2) {
            try {
                shortenUrl = URLDecoder.decode(shortenUrl, "UTF-8");
                // If decoding shortens the string below three characters, the exception is logged
                // and the decoded full string is kept.
                shortenUrl = shortenUrl.substring(1, 3);
            } catch (UnsupportedEncodingException e) {
                Log.e("Error", e.getMessage());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        }
        // Blank input, or input of two characters or fewer, arrives here unchanged.
        if (shortenUrl.contains("")) {
            return 100;
        } else if (shortenUrl.contains("")) {
            return 200;
        } else if (shortenUrl.contains("")) {
            return 300;
        } else if (shortenUrl.contains("")) {
            return 400;
        } else if (shortenUrl.contains("")) {
            return 500;
        } else if (shortenUrl.contains("")) {
            return 0;
        } else if (shortenUrl.contains("")) {
            return 704;
        } else if (shortenUrl.contains("")) {
            return 2;
        } else if (shortenUrl.contains("")) {
            return 812;
        } else {
            return 0;
        }
    }
}
