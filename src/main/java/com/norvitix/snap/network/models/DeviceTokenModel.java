package com.norvitix.snap.network.models;

/** Answer of the push device token update. */
public class DeviceTokenModel {
    public boolean success;
    public String message;
}
