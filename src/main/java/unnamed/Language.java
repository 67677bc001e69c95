/*
 * Fixed set of supported languages, each pairing a region-qualified locale tag such as zh-HK with
 * a short code; the two Chinese entries use sc and tc rather than the language subtag.
 */
package unnamed;

public enum Language {
    EN("en-US", "en"),
    ID("id-ID", "id"),
    SC("zh-CN", "sc"),
    TC("zh-HK", "tc"),
    TH("th-TH", "th"),
    JP("ja-JP", "ja");

    private String localeTag;
    private String code;

    Language(String localeTag, String code) {
        this.localeTag = localeTag;
        this.code = code;
    }

    public String getLocaleTag() {
        return localeTag;
    }

    public String getCode() {
        return code;
    }
}
