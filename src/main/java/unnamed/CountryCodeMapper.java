/*
 * Maps a region identifier string or a numeric country id to a CountryCode, returning HK whenever
 * the input matches no rule. The two static methods are independent and use different numberings:
 * parseCountry sorts by numeric range, countryFromCode by exact value.
 */
package unnamed;

public class CountryCodeMapper {
    public static CountryCode parseCountry(String regionId) {
        CountryCode country = CountryCode.HK; //Default to HK
        int code = 0;
        try {
            // A non-numeric, null or out-of-int-range regionId leaves code at 0, which matches no
            // range and so yields HK.
            code = Integer.parseInt(regionId);
        } catch (Exception e) {}

        if (code >= 100 && code <= 199) {
            country = CountryCode.ID;
        } else if (code >= 200 && code <= 299) {
            country = CountryCode.PH;
        } else if (code >= 300 && code <= 399) {
            country = CountryCode.SG;
        } else if (code >= 400 && code <= 499) {
            country = CountryCode.TH;
        } else if (code >= 500 && code <= 599) {
            country = CountryCode.MY;
        } else if (code >= 600 && code <= 699) {
            country = CountryCode.IN;
        } else if (code >= 700 && code <= 799) {
            country = CountryCode.TW;
        } else if (code >= 2 && code <= 89) {
            country = CountryCode.CN;
        } else if (code >= 800 && code <= 846) {
            country = CountryCode.JP;
        }

        return country;
    }

    public static CountryCode countryFromCode(int countryId) {
        CountryCode country = CountryCode.HK; //Default to HK

        // Only the listed ids map; 9, 11 or any other value takes the default branch and returns
        // HK.
        switch (countryId) {
            case 2: country = CountryCode.CN;
                break;
            case 3: country = CountryCode.IN;
                break;
            case 4: country = CountryCode.ID;
                break;
            case 5: country = CountryCode.MY;
                break;
            case 6: country = CountryCode.PH;
                break;
            case 7: country = CountryCode.SG;
                break;
            case 8: country = CountryCode.TH;
                break;
            case 10: country = CountryCode.TW;
                break;
            case 12: country = CountryCode.JP;
                break;
            default:
                break;
        }

        return country;
    }
}
