package unnamed;

/**
 * The countries the apps serve; Unspecified where a call names none.
 */
public enum CountryCode {
    HK, CN, ID, PH, SG, MY, TH, TW, JP, IN, Unspecified
}
