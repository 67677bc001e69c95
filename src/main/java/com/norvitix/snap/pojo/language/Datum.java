/*
 * One data entry holding a list of UILanguages groups.
 */
package com.norvitix.snap.pojo.language;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Datum {

    /**
     * Starts as an empty list, so getUILanguages returns null only after a null is set.
     */
    @Expose
    private List<UILanguages> UILanguages = new ArrayList<UILanguages>();

    public Datum() {
    }

    public List<UILanguages> getUILanguages() {
        return UILanguages;
    }

    public void setUILanguages(List<UILanguages> UILanguages) {
        this.UILanguages = UILanguages;
    }

}
