/*
 * A Java-serializable description of a deal coupon, including its promotion, logo and door photos
 * and the places it applies to, each nested as its own small serializable class. Every field is a
 * primitive, a String, an ArrayList or one of these nested classes, so standard Java serialization
 * can write the whole object graph.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;
import java.util.ArrayList;

public class DealsCouponItemModel implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable while the fields stay compatible; each nested
	 * class pins its own value the same way.
	 */
	private static final long serialVersionUID = -1166927368450910232L;

	public String couponId;
	public String title;
	public String desc;
	public int status;
	public String publishDate;
	public int regionId;
	public Promotion promotion;
	public ArrayList<LogoPhotos> logoPhotos;
	public ArrayList<DoorPhotos> doorPhotos;
	public String pubishEndDate;
	public String tc;
	public String publishTime;
	public int hitCount; 
	public String intro;
	public String startTime;
	public String expireTime;
	public String subTitle;
	public ArrayList<Pois> pois;
	public boolean isBookmarked;
	public String couponUrl;
	public String snapUrl;
	public boolean hasMobile;
	public boolean isExclusive;
	public String multiplePoiDisplayName;
	public String multiplePoiDistrictName;

	public static class LogoPhotos implements Serializable {

		private static final long serialVersionUID = 6061361344424671425L;
		public String url;
		public String photoId;
	}

	public static class DoorPhotos implements Serializable {

		private static final long serialVersionUID = 4992853007002739034L;
		public String url;
		public String photoId;
	}

	/**
	 * Referenced from Pois to give each place its district and region ids.
	 */
	public static class District implements Serializable {

		private static final long serialVersionUID = 8982292338582927967L;
		public int districtId;
		public String name;
		public int regionId;
	}

	public static class Promotion implements Serializable {

		private static final long serialVersionUID = -5742457985689776704L;
		public boolean isCreditCard;
		public int promotionId;
		public String logo;

	}

	public static class Pois implements Serializable {

		private static final long serialVersionUID = 7078565595678342675L;

		public String name;
		public District district;
		public int status;
		public float mapLatitude;
		public float mapLongitude;
		public DoorPhotos doorPhoto;
		public int poiId;
		public String openSince;
	}
}
