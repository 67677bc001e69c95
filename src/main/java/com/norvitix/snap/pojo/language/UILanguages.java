/*
 * Group of UILanguage entries in one list that starts empty, so the getter returns non-null until
 * a null is set.
 */
package com.norvitix.snap.pojo.language;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UILanguages {

    @Expose
    private List<UILanguage> UILanguage = new ArrayList<UILanguage>();

    public UILanguages() {
    }

    public List<UILanguage> getUILanguage() {
        return UILanguage;
    }

    public void setUILanguage(List<UILanguage> UILanguage) {
        this.UILanguage = UILanguage;
    }

}
