/*
 * Holds one offer with its dates, promotion, door photo, terms and linked POIs, and passes it
 * between Android components as a Parcelable. Two static parsers fill it from two JSON shapes that
 * name the same data differently. parse reads keys such as "orRegionId", "tnc", "seoUrl",
 * "startTime" and "endTime", while parseOR reads "regionId", "tc", "snapUrl", "publishDate" and
 * "publishEndDate". getPoisFromOffers merges the POIs of many offers into one list without
 * repeats. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * since a parcel carries no field names.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.PoiModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferSnapModel implements Parcelable {

    public int couponId;
    /**
     * Kept as an int here, while each PoiModel stores its region id as a String made from an int.
     */
    public int orRegionId;
    public int cityId;
    public String title;
    public String desc;
    // yyyy-MM-dd
    public Date startTime;
    // yyyy-MM-dd
    public Date endTime;
    public String seoUrl;
    /**
     * In offers built by OfferSnapListModel this may be a placeholder that holds only promotionId.
     */
    public Promotion promotion;
    public String subTitle;
    public int bookmarkedCount;
    public boolean isBookmarked;
    public String doorPhotoUrl;
    /**
     * Starts empty so the parsers and getPoisFromOffers can call size and add without a null
     * check; the Parcel constructor replaces it with the list read from the parcel.
     */
    public ArrayList<PoiModel> pois = new ArrayList<>();
    public String tncHtml;
    public String multiplePoiDisplayName;
    public String multiplePoiDistrictName;

    public OfferSnapModel() {
    }

    /**
     * Reads the "startTime"/"endTime" shape. Every POI element gets a fresh District, so district
     * is never null on POIs parsed here, and both SnapPoiId and OrPoiId are filled.
     */
    public static OfferSnapModel parse(JSONObject json) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared;
        // Locale.US fixes the format symbols regardless of the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        OfferSnapModel offer = new OfferSnapModel();
        offer.couponId = json.optInt("couponId");
        offer.orRegionId = json.optInt("orRegionId");
        offer.cityId = json.optInt("cityId");
        offer.title = json.optString("title");
        offer.desc = json.optString("desc");
        final String startTimes = json.optString("startTime");
        try {
            // optString returns "" for a missing key, and "" does not match yyyy-MM-dd; the
            // ParseException is printed, startTime stays null, and writeToParcel later encodes
            // that null as -1.
            offer.startTime = simpleDateFormat.parse(startTimes);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String endTimes = json.optString("endTime");
        try {
            offer.endTime = simpleDateFormat.parse(endTimes);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        offer.seoUrl = json.optString("seoUrl");
        offer.subTitle = json.optString("subTitle");
        final JSONObject promotionJson = json.optJSONObject("promotion");
        // promotion stays null when the key is missing or is not an object.
        if (promotionJson != null)
            offer.promotion = Promotion.parse(promotionJson);
        offer.bookmarkedCount = json.optInt("bookmarkedCount");
        offer.isBookmarked = json.optBoolean("isBookmarked");
        final JSONObject doorPhotoJson = json.optJSONObject("doorPhoto");
        if (doorPhotoJson != null)
            offer.doorPhotoUrl = doorPhotoJson.optString("url");
        final JSONArray pois = json.optJSONArray("pois");
        if (pois != null && pois.length() > 0) {
            for (int i = 0; i < pois.length(); i++) {
                final JSONObject poiJson = pois.optJSONObject(i);
                PoiModel model = new PoiModel();
                model.district = new PoiModel.District();
                model.district.Name = poiJson.optString("districtName");
                model.Address = poiJson.optString("address");
                model.OrPoiId = poiJson.optInt("orPoiId");
                model.SnapPoiId = poiJson.optInt("snapPoiId");
                model.scoreSmile = poiJson.optInt("orSmile");
                model.scoreCry = poiJson.optInt("orCry");
                model.bookmarkCount = poiJson.optInt("bookmarkCount");
                model.isBookmarked = poiJson.optBoolean("isBookmarked");
                model.MapLatitude = poiJson.optString("mapLatitude");
                model.MapLongitude = poiJson.optString("mapLongitude");
                model.Name = poiJson.optString("name");
                // optInt gives 0 for a missing or non-numeric value, so in that case OrRegionId
                // becomes the string "0".
                model.OrRegionId = String.valueOf(poiJson.optInt("orRegionId"));
                offer.pois.add(model);
            }
        }
        // term and conditions
        offer.tncHtml = json.optString("tnc");
        return offer;
    }

    /**
     * Reads the second shape. Unlike parse, it fills OrPoiId from "poiId" but never sets
     * SnapPoiId. It creates a District only when the element has a "district" object, so district
     * can be null on these POIs.
     */
    public static OfferSnapModel parseOR(JSONObject json) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        OfferSnapModel offer = new OfferSnapModel();
        offer.couponId = json.optInt("couponId");
        offer.orRegionId = json.optInt("regionId");
        offer.cityId = json.optInt("cityId");
        offer.title = json.optString("title");
        offer.subTitle = json.optString("subTitle");
        offer.desc = json.optString("desc");
        // term and conditions
        offer.tncHtml = json.optString("tc");
        offer.seoUrl = json.optString("snapUrl");
        final JSONArray doorPhotosJson = json.optJSONArray("doorPhotos");
        if (doorPhotosJson != null && doorPhotosJson.length() > 0) {
            // Each pass overwrites doorPhotoUrl, so the url of the last element is kept; three
            // photos leave the third one's url.
            for (int i = 0; i < doorPhotosJson.length(); i++) {
                final JSONObject doorPhotoJson = doorPhotosJson.optJSONObject(i);
                offer.doorPhotoUrl = doorPhotoJson.optString("url");

            }
        }
        offer.isBookmarked = json.optBoolean("isBookmarked");
        // The count comes from "bookmarkedUserCount" here, not from "bookmarkedCount" as in parse.
        offer.bookmarkedCount = json.optInt("bookmarkedUserCount");
        offer.multiplePoiDisplayName = json.optString("multiplePoiDisplayName");
        offer.multiplePoiDistrictName = json.optString("multiplePoiDistrictName");
        // Same fallback as parse: a missing or malformed "publishDate" leaves startTime null.
        final String startTimes = json.optString("publishDate");
        try {
            offer.startTime = simpleDateFormat.parse(startTimes);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final String endTimes = json.optString("publishEndDate");
        try {
            offer.endTime = simpleDateFormat.parse(endTimes);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final JSONObject promotionJson = json.optJSONObject("promotion");
        if (promotionJson != null)
            offer.promotion = Promotion.parse(promotionJson);
        final JSONArray poisJson = json.optJSONArray("pois");
        if (poisJson != null && poisJson.length() > 0) {
            for (int i = 0; i < poisJson.length(); i++) {
                final JSONObject poiJson = poisJson.optJSONObject(i);
                PoiModel model = new PoiModel();
                model.Address = poiJson.optString("address");
                model.OrPoiId = poiJson.optInt("poiId");
                model.scoreSmile = poiJson.optInt("orSmile");
                model.scoreCry = poiJson.optInt("orCry");
                model.bookmarkCount = poiJson.optInt("bookmarkCount");
                model.isBookmarked = poiJson.optBoolean("isBookmarked");
                model.MapLatitude = poiJson.optString("mapLatitude");
                model.MapLongitude = poiJson.optString("mapLongitude");
                model.Name = poiJson.optString("name");
                model.OrRegionId = String.valueOf(poiJson.optInt("regionId"));
                if (poiJson.optJSONObject("district") != null) {
                    model.district = new PoiModel.District();
                    model.district.Name = poiJson.optJSONObject("district").optString("name");
                }
                offer.pois.add(model);
            }
        }
        return offer;
    }

    /**
     * Collects the POIs of all offers into one list, keeping the first POI seen for each
     * SnapPoiId, in offer order. For offers with SnapPoiIds [3, 5] and [5, 8] the result is [3, 5,
     * 8], where 5 is the object from the first offer. Each check scans the whole result list, so
     * the cost grows with the square of the POI count. Null or empty input gives an empty list.
     */
    public static ArrayList<PoiModel> getPoisFromOffers(ArrayList<OfferSnapModel> offers) {
        final ArrayList<PoiModel> pois = new ArrayList<>();
        if (offers != null && offers.size() > 0) {
            for (int i = 0; i < offers.size(); i++) {
                OfferSnapModel offer = offers.get(i);
                if (offer.pois.size() > 0) {
                    for (int j = 0; j < offer.pois.size(); j++) {
                        boolean shouldAdd = true;
                        if (pois.size() > 0) {
                            for (int k = 0; k < pois.size(); k++) {
                                if (pois.get(k).SnapPoiId == offer.pois.get(j).SnapPoiId) {
                                    shouldAdd = false;
                                    break;
                                }
                            }
                        }
                        if (shouldAdd) {
                            pois.add(offer.pois.get(j));
                        }
                    }
                }
            }
        }
        return pois;
    }

    /**
     * It travels through the parcel with writeSerializable, so it implements Serializable rather
     * than Parcelable.
     */
    public static class Promotion implements Serializable {
        /**
         * A fixed id lets readSerializable accept the stored form even after class changes that
         * would alter a computed default id.
         */
        private static final long serialVersionUID = -5742457985689776704L;
        public boolean isCreditCard;
        public int promotionId;
        public String name;
        public String logo;

        /**
         * Missing keys give false, 0 or "".
         */
        public static Promotion parse(JSONObject json) {
            Promotion model = new Promotion();
            model.isCreditCard = json.optBoolean("isCreditCard");
            model.promotionId = json.optInt("promotionId");
            model.name = json.optString("name");
            model.logo = json.optString("logo");
            return model;
        }
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format: the Parcel constructor reads the same
        // values in the same order, so adding, removing or moving a field means changing both
        // together.
        dest.writeInt(couponId);
        dest.writeInt(orRegionId);
        dest.writeInt(cityId);
        dest.writeString(title);
        // A null Date is written as -1 and read back as null; a Date whose millisecond value is
        // exactly -1 would also come back as null.
        dest.writeLong(startTime != null ? startTime.getTime() : -1);
        dest.writeLong(endTime != null ? endTime.getTime() : -1);
        dest.writeString(seoUrl);
        dest.writeString(subTitle);
        dest.writeSerializable(promotion);
        dest.writeInt(bookmarkedCount);
        // The boolean travels as a byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(isBookmarked ? (byte) 1 : (byte) 0);
        dest.writeString(doorPhotoUrl);
        // The list is written element by element through PoiModel's own Parcelable code and read
        // back with PoiModel.CREATOR.
        dest.writeTypedList(pois);
        dest.writeString(tncHtml);
        dest.writeString(multiplePoiDisplayName);
        dest.writeString(multiplePoiDistrictName);
        // desc comes last in the parcel although it sits near the top of the field list; the
        // constructor also reads it last.
        dest.writeString(desc);
    }

    /**
     * Rebuilds an offer by reading values in exactly the order writeToParcel wrote them; it is
     * reached through CREATOR.
     */
    protected OfferSnapModel(Parcel in) {
        couponId = in.readInt();
        orRegionId = in.readInt();
        cityId = in.readInt();
        title = in.readString();
        long tmpStartTime = in.readLong();
        startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
        long tmpEndTime = in.readLong();
        endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
        seoUrl = in.readString();
        subTitle = in.readString();
        promotion = (Promotion) in.readSerializable();
        bookmarkedCount = in.readInt();
        isBookmarked = in.readByte() != 0;
        doorPhotoUrl = in.readString();
        // createTypedArrayList builds a new list, replacing the empty one from the field
        // initialiser.
        pois = in.createTypedArrayList(PoiModel.CREATOR);
        tncHtml = in.readString();
        multiplePoiDisplayName = in.readString();
        multiplePoiDistrictName = in.readString();
        desc = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate offers from a parcel; newArray makes
     * typed arrays when an array of offers is unparcelled.
     */
    public static final Creator<OfferSnapModel> CREATOR = new Creator<OfferSnapModel>() {
        @Override
        public OfferSnapModel createFromParcel(Parcel in) {
            return new OfferSnapModel(in);
        }

        @Override
        public OfferSnapModel[] newArray(int size) {
            return new OfferSnapModel[size];
        }
    };
}
