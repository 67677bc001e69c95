package com.norvitix.snap.network.models;

import java.util.List;

/** Places the location endpoint finds for typed keywords. */
public class PlaceSearchByKeywordsModel {
    public List<Place> results;

    public static class Place {
        public String name;
        public String address;
        public String placeId;
    }
}
