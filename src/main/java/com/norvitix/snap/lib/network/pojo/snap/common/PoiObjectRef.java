/*
 * Reference to a place that adds a display name and an int id to ObjectRef.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

public class PoiObjectRef extends ObjectRef {
    private String displayName;
    /**
     * An int, so it reads 0 until set rather than null.
     */
    private int orPoiId;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getOrPoiId() {
        return orPoiId;
    }

    public void setOrPoiId(int orPoiId) {
        this.orPoiId = orPoiId;
    }
}
