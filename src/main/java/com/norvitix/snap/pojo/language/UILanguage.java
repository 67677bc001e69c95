/*
 * One selectable UI language: a display name paired with a language code, both strings marked with
 * Expose.
 */
package com.norvitix.snap.pojo.language;

import com.google.gson.annotations.Expose;

public class UILanguage {

    @Expose
    private String DisplayName;
    @Expose
    private String LangCode;

    public UILanguage() {
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public String getLangCode() {
        return LangCode;
    }

    public void setLangCode(String LangCode) {
        this.LangCode = LangCode;
    }

}
