/*
 * Maps numeric ids, country strings, hosts and short-URL paths to a CountryEnum, and a CountryEnum
 * back to a numeric region id. Every lookup starts from HK and keeps it when nothing matches, so
 * unknown, empty or unparseable input resolves to HK instead of failing. Two numbering schemes
 * coexist. mappingByCountryId uses small single ids, while the two mapping overloads and
 * mappingByCountryEnum use one block of a hundred per country.
 */
package com.norvitix.snap.network.manager;

import com.norvitix.snap.network.CountryEnum;
import com.sotwtm.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import unnamed.UrlUtils;

public class CountryUrlMapping {

    /**
     * Uses its own id scheme: 1 is HK, 2 is CN, and 4 through 12 pick single countries. Gaps such
     * as 3, 9 and 11, and any other value, stay HK; IN and MO are never returned.
     */
    public static CountryEnum mappingByCountryId(final int id) {
        CountryEnum countryEnum = CountryEnum.HK;
        switch (id) {
            case 1: {
                countryEnum = CountryEnum.HK;
                break;
            }
            case 2: {
                countryEnum = CountryEnum.CN;
                break;
            }
            case 4: {
                countryEnum = CountryEnum.ID;
                break;
            }
            case 5: {
                countryEnum = CountryEnum.MY;
                break;
            }
            case 6: {
                countryEnum = CountryEnum.PH;
                break;
            }
            case 7: {
                countryEnum = CountryEnum.SG;
                break;
            }
            case 8: {
                countryEnum = CountryEnum.TH;
                break;
            }
            case 10: {
                countryEnum = CountryEnum.TW;
                break;
            }
            case 12: {
                countryEnum = CountryEnum.JP;
                break;
            }
        }
        return countryEnum;
    }

    /**
     * Compares the input with each constant's toString in turn; null or unmatched strings give HK,
     * and IN and MO have no branch, so their names also give HK.
     */
    public static CountryEnum mappingByCountryString(final String string) {
        CountryEnum countryEnum = CountryEnum.HK;

        if (CountryEnum.HK.toString().equals(string)) {
            countryEnum = CountryEnum.HK;
        } else if (CountryEnum.CN.toString().equals(string)) {
            countryEnum = CountryEnum.CN;
        } else if (CountryEnum.ID.toString().equals(string)) {
            countryEnum = CountryEnum.ID;
        } else if (CountryEnum.MY.toString().equals(string)) {
            countryEnum = CountryEnum.MY;
        } else if (CountryEnum.PH.toString().equals(string)) {
            countryEnum = CountryEnum.PH;
        } else if (CountryEnum.SG.toString().equals(string)) {
            countryEnum = CountryEnum.SG;
        } else if (CountryEnum.TH.toString().equals(string)) {
            countryEnum = CountryEnum.TH;
        } else if (CountryEnum.TW.toString().equals(string)) {
            countryEnum = CountryEnum.TW;
        } else if (CountryEnum.JP.toString().equals(string)) {
            countryEnum = CountryEnum.JP;
        }
        return countryEnum;
    }

    public static CountryEnum mapping(final String regionId) {
        CountryEnum countryEnum = CountryEnum.HK;
        int region = 0;

        try {
            // A null or non-numeric id throws here and is ignored, leaving region at 0, which
            // matches no range and so yields HK.
            region = Integer.parseInt(regionId);
        } catch (Exception e) {
        }

        // Each block of a hundred maps to one country, so "712" gives TW and "45" gives CN; 0, 1,
        // 90 to 99, 900 and above, and negatives give HK. Unlike the int overload, "1" is HK here,
        // not MO.
        if (region >= 100 && region <= 199) {
            countryEnum = CountryEnum.ID;
        } else if (region >= 200 && region <= 299) {
            countryEnum = CountryEnum.PH;
        } else if (region >= 300 && region <= 399) {
            countryEnum = CountryEnum.SG;
        } else if (region >= 400 && region <= 499) {
            countryEnum = CountryEnum.TH;
        } else if (region >= 500 && region <= 599) {
            countryEnum = CountryEnum.MY;
        } else if (region >= 600 && region <= 699) {
            countryEnum = CountryEnum.IN;
        } else if (region >= 700 && region <= 799) {
            countryEnum = CountryEnum.TW;
        } else if (region >= 800 && region <= 899) {
            countryEnum = CountryEnum.JP;
        } else if (region >= 2 && region <= 89) {
            countryEnum = CountryEnum.CN;
        }
        return countryEnum;
    }

    /**
     * Same ranges as the string overload, except that 1 maps to MO; 0 and every value outside the
     * listed ranges give HK.
     */
    public static CountryEnum mapping(final int regionId) {
        CountryEnum countryEnum = CountryEnum.HK;

        if (regionId == 1) {
            countryEnum = CountryEnum.MO;
        } else if (regionId >= 100 && regionId <= 199) {
            countryEnum = CountryEnum.ID;
        } else if (regionId >= 200 && regionId <= 299) {
            countryEnum = CountryEnum.PH;
        } else if (regionId >= 300 && regionId <= 399) {
            countryEnum = CountryEnum.SG;
        } else if (regionId >= 400 && regionId <= 499) {
            countryEnum = CountryEnum.TH;
        } else if (regionId >= 500 && regionId <= 599) {
            countryEnum = CountryEnum.MY;
        } else if (regionId >= 600 && regionId <= 699) {
            countryEnum = CountryEnum.IN;
        } else if (regionId >= 700 && regionId <= 799) {
            countryEnum = CountryEnum.TW;
        } else if (regionId >= 800 && regionId <= 899) {
            countryEnum = CountryEnum.JP;
        } else if (regionId >= 2 && regionId <= 89) {
            countryEnum = CountryEnum.CN;
        }
        return countryEnum;
    }

    public static CountryEnum mappingByHost(final String host) {
        CountryEnum countryEnum = CountryEnum.HK;
        // host must not be null. Plain substring tests run in a fixed order and the first hit
        // wins, so a host containing both ".sg" and ".tw" maps to SG.
        if (host.contains(".id") || host.contains("id.")) {
            countryEnum = CountryEnum.ID;
        } else if (host.contains(".ph") || host.contains("ph.")) {
            countryEnum = CountryEnum.PH;
        } else if (host.contains(".sg") || host.contains("sg.")) {
            countryEnum = CountryEnum.SG;
        } else if (host.contains(".th") || host.contains("th.")) {
            countryEnum = CountryEnum.TH;
        } else if (host.contains(".my") || host.contains("my.")) {
            countryEnum = CountryEnum.MY;
        } else if (host.contains(".in") || host.contains("in.")) {
            countryEnum = CountryEnum.IN;
        } else if (host.contains(".tw") || host.contains("tw.")) {
            countryEnum = CountryEnum.TW;
        } else if (host.contains(".jp") || host.contains("jp.")) {
            countryEnum = CountryEnum.JP;
        } else if (host.contains(".cn") || host.contains("cn.")) {
            countryEnum = CountryEnum.CN;
        }
        return countryEnum;
    }

    public static CountryEnum mappingByShortenUrl(final String url) {
        String url2 = url;
        // Only input that is not a host and is longer than two characters is cut to the two
        // characters after the first, so "/rPxyz" becomes "rP".
        if (!UrlUtils.isHost(url2) && url2.length() > 2) {
            try {
                // If decoding succeeds but the decoded text has fewer than three characters,
                // substring throws and url2 keeps the decoded text. If decoding itself fails, the
                // raw input is kept, and the search below then runs on that longer string.
                url2 = URLDecoder.decode(url2, "UTF-8");
                url2 = url2.substring(1, 3);
            } catch (final UnsupportedEncodingException e) {
                Log.e("Error", e);
            } catch (final Exception e) {
                Log.e("Error", e);
            }
        }
        CountryEnum countryEnum = CountryEnum.HK;
        // Codes are checked in order and matched anywhere in url2, so when url2 is a whole host or
        // an untrimmed string, the first code found decides.
        if (url2.contains("rP")) {
            countryEnum = CountryEnum.ID;
        } else if (url2.contains("xh")) {
            countryEnum = CountryEnum.PH;
        } else if (url2.contains("eK")) {
            countryEnum = CountryEnum.SG;
        } else if (url2.contains("Lc")) {
            countryEnum = CountryEnum.TH;
        } else if (url2.contains("Dn")) {
            countryEnum = CountryEnum.MY;
        } else if (url2.contains("jV")) {
            countryEnum = CountryEnum.IN;
        } else if (url2.contains("cH")) {
            countryEnum = CountryEnum.TW;
        } else if (url2.contains("Kt")) {
            countryEnum = CountryEnum.CN;
        } else if (url2.contains("Ub")) {
            countryEnum = CountryEnum.JP;
        }
        return countryEnum;
    }

    /**
     * Every id returned here maps back to the same constant under mapping(int): 704 to TW, 812 to
     * JP, 1 to MO and 0 to HK. They do not round-trip through mappingByCountryId, where 1 is HK.
     * IN has no case and returns -1, which mapping(int) resolves to HK.
     */
    public static int mappingByCountryEnum(final CountryEnum countryEnum) {
        int countryID = -1;

        switch (countryEnum) {
            case HK: {
                countryID = 0;
                break;
            }
            case ID: {
                countryID = 100;
                break;
            }
            case MO: {
                countryID = 1;
                break;
            }
            case PH: {
                countryID = 200;
                break;
            }
            case SG: {
                countryID = 300;
                break;
            }
            case TH: {
                countryID = 400;
                break;
            }
            case MY: {
                countryID = 500;
                break;
            }
            case TW: {
                countryID = 704;
                break;
            }
            case JP: {
                countryID = 812;
                break;
            }
            case CN: {
                countryID = 2;
                break;
            }
        }
        return countryID;
    }
}
