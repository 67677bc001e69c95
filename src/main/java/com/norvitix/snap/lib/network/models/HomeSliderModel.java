package com.norvitix.snap.lib.network.models;

public class HomeSliderModel {
    /**
     * Subclasses parcel these by ordinal, so keep the constant order stable.
     */
    public enum Type {
        Banner,
        EditorPick,
        FbFeed,
        NewPoi_NoPhoto,
        NewPoi;
    }

    public String id;
    public Type objectType;
}
