package com.norvitix.snap.network.models;

import java.util.List;

/** Addresses the location endpoint finds near a point. */
public class AddressSearchByLocationModel {
    public List<Address> results;

    public static class Address {
        public String address;
        public String placeId;
        public double latitude;
        public double longitude;
    }
}
