package com.norvitix.snap.ui.enums;

/**
 * Action groups (event categories) for analytics events.
 */
public enum GAActionGroupEnum {
    Others("Others"),
    UserRelated("UserRelated");

    private String gaTagName;

    GAActionGroupEnum(String gaTagName) {
        this.gaTagName = gaTagName;
    }

    public String getGaTagName() {
        return gaTagName;
    }
}
