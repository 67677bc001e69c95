package com.norvitix.snap.network.models;

/** The region the location endpoint finds for the device (its id and call name). */
public class RegionModel {
    public int regionId;
    public String callName;
}
