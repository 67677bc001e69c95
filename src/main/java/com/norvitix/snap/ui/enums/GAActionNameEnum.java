/*
 * Each constant holds the tag string that getGaTagName returns, and every tag shown here is the
 * same as its constant's name.
 */
package com.norvitix.snap.ui.enums;

/**
 * Action names for analytics events.
 */
public enum GAActionNameEnum {
    APPSTART("APPSTART"),
    CHANGELOCATION("CHANGELOCATION"),
    LANGTOGGLE("LANGTOGGLE"),
    USERSIGNUPINFO("USERSIGNUPINFO");

    private String gaTagName;

    GAActionNameEnum(String gaTagName) {
        this.gaTagName = gaTagName;
    }

    public String getGaTagName() {
        return gaTagName;
    }
}
