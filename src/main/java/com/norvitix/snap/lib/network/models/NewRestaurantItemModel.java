/*
 * Plain data holder for a new restaurant entry, with nested holders for its door photo, categories
 * and district. It fills nothing itself, so callers set every field.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;
import java.util.ArrayList;

public class NewRestaurantItemModel implements Serializable{
	private static final long serialVersionUID = -5533757465600913493L;
	public int poiId;
    public String name;
    public boolean hasBookmarked;
    public int status;
    public String openSince;
    public String mapLatitude;
    public String mapLongitude;
    public DoorPhoto doorPhoto;
    /**
     * categories has no initialiser, so it is null until a caller assigns a list.
     */
    public ArrayList<Categories> categories;
    public District district;

    public static class DoorPhoto {
        public int photoId;
        public String url;
    }

    public static class Categories {
        public int categoryId;
        public int categoryTypeId;
        public String name;
    }

    public static class District {
        public int districtId;
        public int regionId;
        public String name;
    }
}
