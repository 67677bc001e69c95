/*
 * Holds one point of interest built from JSON responses and passes it between Android components
 * as a Parcelable. The static parse methods build a PoiModel and its nested value types from
 * org.json objects. parseV3 fills a small subset of fields from a camel-case response. Each
 * Parcelable type writes its fields in one fixed order, and its Parcel constructor reads them back
 * in that same order, so the two must always be changed together. Most lists in parse come from a
 * wrapper array whose first object holds the real item array.
 */
package com.norvitix.snap.lib.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.api.ReviewApiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable record with public fields. Every list field starts as an empty list rather than null, so
 * parse and the Parcel constructor can append to it directly.
 */
public class PoiModel implements Parcelable {

    /**
     * Category of a point of interest, parsed from each element of the inner "Category" array in
     * PoiModel.parse.
     */
    public static class Category implements Parcelable {
        public String Id;
        public String TypeId;
        public String Name;

        /**
         * optString falls back to an empty string for a missing key, so a parsed Category has ""
         * rather than null in any absent field.
         */
        public static Category parse(JSONObject response) {
            Category c = new Category();
            c.Id = response.optString("Id");
            c.TypeId = response.optString("TypeId");
            c.Name = response.optString("Name");

            return c;
        }

        /**
         * Lets Android rebuild a Category, or an array of them, from a parcel. PoiModel's
         * readTypedList call for Categories depends on it.
         */
        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        public Category() {
        }

        /**
         * Reads Id, then Name, then TypeId, the same order writeToParcel uses. TypeId is read last
         * even though it is declared second, so the field order here cannot be taken from the
         * declarations.
         */
        public Category(Parcel in) {
            Id = in.readString();
            Name = in.readString();
            TypeId = in.readString();
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
            dest.writeString(TypeId);
        }
    }

    /**
     * District record with two JSON shapes: parse reads capitalized keys and parseV3 reads
     * camel-case keys.
     */
    public static class District implements Parcelable {
        public String Id;
        public String Name;
        public String SnapId;
        public String RegionId;

        /**
         * Used for items of the "Districts" array in PoiModel.parse. All four fields come out
         * non-null, holding "" when a key is missing.
         */
        public static District parse(JSONObject response) {
            District d = new District();
            d.Id = response.optString("Id");
            d.Name = response.optString("Name");
            d.SnapId = response.optString("SnapId");
            d.RegionId = response.optString("RegionId");

            return d;
        }

        /**
         * Camel-case variant. RegionId is not read here, so it stays null and is parceled as null.
         */
        public static District parseV3(JSONObject response) {
            District d = new District();
            d.Id = response.optString("id");
            d.Name = response.optString("name");
            d.SnapId = response.optString("snapId");
            return d;
        }

        public static final Creator<District> CREATOR = new Creator<District>() {
            @Override
            public District createFromParcel(Parcel in) {
                return new District(in);
            }

            @Override
            public District[] newArray(int size) {
                return new District[size];
            }
        };

        public District() {
        }

        /**
         * The order Id, Name, SnapId, RegionId must match writeToParcel. A null field round-trips
         * as null because writeString and readString both accept it.
         */
        public District(Parcel in) {
            Id = in.readString();
            Name = in.readString();
            SnapId = in.readString();
            RegionId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Id);
            dest.writeString(Name);
            dest.writeString(SnapId);
            dest.writeString(RegionId);
        }
    }

    /**
     * Condition attached to a point of interest, with a numeric id plus a name and a description.
     */
    public static class Condition implements Parcelable {
        public String description;
        public String name;
        public int id;

        /**
         * optInt returns 0 when "Id" is missing or cannot be read as a number, so id is 0 in those
         * cases. The strings fall back to "".
         */
        public static Condition parse(JSONObject response) {
            Condition d = new Condition();
            d.id = response.optInt("Id");
            d.description = response.optString("Description");
            d.name = response.optString("Name");

            return d;
        }

        public static final Creator<Condition> CREATOR = new Creator<Condition>() {
            @Override
            public Condition createFromParcel(Parcel in) {
                return new Condition(in);
            }

            @Override
            public Condition[] newArray(int size) {
                return new Condition[size];
            }
        };

        public Condition() {
        }

        /**
         * Reads id, then name, then description, matching writeToParcel. description is read last
         * even though it is declared first.
         */
        public Condition(Parcel in) {
            id = in.readInt();
            name = in.readString();
            description = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(description);
        }
    }

    /**
     * Photo of an entrance, kept in four URL sizes plus its numeric id.
     */
    public static class DoorPhoto implements Parcelable {
        public int doorPhotoId;
        public String urlLarge;
        public String urlMedium;
        public String urlSmall;
        public String urlSquare;


        /**
         * Each URL is an empty string when its key is absent, and doorPhotoId is 0 when
         * "DoorPhotoId" is absent.
         */
        public static DoorPhoto parse(JSONObject response) {
            DoorPhoto d = new DoorPhoto();
            d.doorPhotoId = response.optInt("DoorPhotoId");
            d.urlLarge = response.optString("UrlLarge");
            d.urlMedium = response.optString("UrlMedium");
            d.urlSmall = response.optString("UrlSmall");
            d.urlSquare = response.optString("UrlSquare");
            return d;
        }

        public static final Creator<DoorPhoto> CREATOR = new Creator<DoorPhoto>() {
            @Override
            public DoorPhoto createFromParcel(Parcel in) {
                return new DoorPhoto(in);
            }

            @Override
            public DoorPhoto[] newArray(int size) {
                return new DoorPhoto[size];
            }
        };

        public DoorPhoto() {
        }

        /**
         * Reads the int first, then the four URLs from large to square, exactly as writeToParcel
         * writes them.
         */
        public DoorPhoto(Parcel in) {
            doorPhotoId = in.readInt();
            urlLarge = in.readString();
            urlMedium = in.readString();
            urlSmall = in.readString();
            urlSquare = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(doorPhotoId);
            dest.writeString(urlLarge);
            dest.writeString(urlMedium);
            dest.writeString(urlSmall);
            dest.writeString(urlSquare);
        }
    }

    /**
     * Payment method of a point of interest.
     */
    public static class Payment implements Parcelable {
        public int id;

        public String name;

        /**
         * name feeds PoiModel.paymentsString, which joins the names of all parsed payments with ",
         * ".
         */
        public static Payment parse(JSONObject response) {
            Payment d = new Payment();
            d.id = response.optInt("Id");
            d.name = response.optString("Name");

            return d;
        }

        public static final Creator<Payment> CREATOR = new Creator<Payment>() {
            @Override
            public Payment createFromParcel(Parcel in) {
                return new Payment(in);
            }

            @Override
            public Payment[] newArray(int size) {
                return new Payment[size];
            }
        };

        public Payment() {

        }

        /**
         * Reads id before name, the order writeToParcel writes them.
         */
        public Payment(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }
    }


    /**
     * Restaurant-specific details such as directions, opening-hour text and seat count.
     */
    public static class RestaurantDetail implements Parcelable {
        public String direction;
        public String hourInfo;
        public String otherHourInfo;
        public String otherPayments;
        public int seatCount;

        /**
         * Called for each element of the flat "RestaurantDetail" array. Unlike most PoiModel
         * lists, that array has no wrapper object. seatCount is 0 when the key is missing.
         */
        public static RestaurantDetail parse(JSONObject response) {
            RestaurantDetail d = new RestaurantDetail();
            d.direction = response.optString("Direction");
            d.hourInfo = response.optString("HourInfo");
            d.otherHourInfo = response.optString("OtherHourInfo");
            d.otherPayments = response.optString("OtherPayments");
            d.seatCount = response.optInt("SeatCount");
            return d;
        }

        public static final Creator<RestaurantDetail> CREATOR = new Creator<RestaurantDetail>() {
            @Override
            public RestaurantDetail createFromParcel(Parcel in) {
                return new RestaurantDetail(in);
            }

            @Override
            public RestaurantDetail[] newArray(int size) {
                return new RestaurantDetail[size];
            }
        };

        public RestaurantDetail() {
        }

        /**
         * The int seatCount is read after the four strings, mirroring writeToParcel. Moving it
         * would shift every string by one slot.
         */
        public RestaurantDetail(Parcel in) {
            direction = in.readString();
            hourInfo = in.readString();
            otherHourInfo = in.readString();
            otherPayments = in.readString();
            seatCount = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(direction);
            dest.writeString(hourInfo);
            dest.writeString(otherHourInfo);
            dest.writeString(otherPayments);
            dest.writeInt(seatCount);
        }
    }
    /**
     * Photo with several size variants and their sizes, all kept as strings.
     */
    public static class Thumbnail implements Parcelable {
        public int id;
        public String caption;
        public String source;
        public String urlLarge;
        public String urlMedium;
        public String urlMediumHeight;
        public String urlMediumWidth;
        public String urlSmall;
        public String urlSmallWidth;
        public String urlSmallHeight;
        public String urlSquare;
        public String urlThumbnail;

        /**
         * Widths and heights are stored in whatever string form optString produces, so a numeric
         * 480 becomes "480" and a missing key becomes "".
         */
        public static Thumbnail parse(JSONObject response) {
            Thumbnail d = new Thumbnail();
            d.id = response.optInt("Id");
            d.caption = response.optString("Caption");
            d.source = response.optString("Source");
            d.urlLarge = response.optString("UrlLarge");
            d.urlMedium = response.optString("UrlMedium");
            d.urlMediumHeight = response.optString("UrlMediumHeight");
            d.urlMediumWidth = response.optString("UrlMediumWidth");
            d.urlSmall = response.optString("UrlSmall");
            d.urlSmallHeight = response.optString("UrlSmallHeight");
            d.urlSmallWidth = response.optString("UrlSmallWidth");
            d.urlSquare = response.optString("UrlSquare");
            d.urlThumbnail = response.optString("UrlThumbnail");
            return d;
        }

        public Thumbnail() {}

        /**
         * Reads every string first and the int id last. The small pair is read Width before
         * Height, but the medium pair is read Height before Width. Both pairs match writeToParcel,
         * even though parse assigns the small Height first.
         */
        public Thumbnail(Parcel in) {
            caption = in.readString();
            source = in.readString();
            urlLarge = in.readString();
            urlMedium = in.readString();
            urlMediumHeight = in.readString();
            urlMediumWidth = in.readString();
            urlSmall = in.readString();
            urlSmallWidth = in.readString();
            urlSmallHeight = in.readString();
            urlSquare = in.readString();
            urlThumbnail = in.readString();
            id = in.readInt();
        }

        public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
            @Override
            public Thumbnail createFromParcel(Parcel in) {
                return new Thumbnail(in);
            }

            @Override
            public Thumbnail[] newArray(int size) {
                return new Thumbnail[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(caption);
            dest.writeString(source);
            dest.writeString(urlLarge);
            dest.writeString(urlMedium);
            dest.writeString(urlMediumHeight);
            dest.writeString(urlMediumWidth);
            dest.writeString(urlSmall);
            dest.writeString(urlSmallWidth);
            dest.writeString(urlSmallHeight);
            dest.writeString(urlSquare);
            dest.writeString(urlThumbnail);
            dest.writeInt(id);
        }
    }
    /**
     * A notice posted for a point of interest, with optional photos and a display flag.
     */
    public static class NoticeBoardModel implements Parcelable {
        public String noticeId;
        public String noticeTitle;
        public String noticeBody;
        public String noticeLanguage;
        public String noticePublishTime;
        public boolean showNoticeFlag ;
        /**
         * Created empty so that parse and the Parcel constructor can fill it in place.
         */
        public List<ReviewApiModel.ReviewPhoto> photos = new ArrayList<>();

        public static NoticeBoardModel parse(JSONObject response) {
            NoticeBoardModel d = new NoticeBoardModel();
            d.noticeId = response.optString("NoticeId");
            d.noticeTitle = response.optString("NoticeTitle");
            d.noticeBody = response.optString("NoticeBody");
            d.noticeLanguage = response.optString("NoticeLanguage");
            d.noticePublishTime = response.optString("PublishTime");
            // The flag starts false and becomes true only when "NoticeCountOf14Days" has the
            // string form "1". optString gives "" for a missing key, so an absent value, "0" or
            // "2" all leave it false.
            d.showNoticeFlag = false;
            String  showNoticeF = response.optString("NoticeCountOf14Days");
            if(showNoticeF!=null){
                d.showNoticeFlag = showNoticeF.equals("1");
            }
            // Photos arrive as an array whose element 0 is an object holding the "Photo" array.
            // Only that first wrapper element is read, and it is expected to be an object.
            JSONArray photosJsonArray = response.optJSONArray("Photos");
            if(photosJsonArray != null){
                JSONArray photoJsonArray = photosJsonArray.optJSONObject(0).optJSONArray("Photo");
                if(photoJsonArray!=null){
                    // Each element goes to ReviewPhoto.parse in array order, so photos keeps the
                    // order of the response.
                    for(int i= 0;i<photoJsonArray.length();i++){
                        JSONObject j = photoJsonArray.optJSONObject(i);
                        d.photos.add(ReviewApiModel.ReviewPhoto.parse(j));
                    }
                }
            }

            return d;
        }

        public NoticeBoardModel() {}

        /**
         * Strings are read in declaration order. The boolean is read as one byte, where non-zero
         * means true, mirroring the 1/0 byte written. The photo list comes last, read into the
         * list created by the field initializer.
         */
        public NoticeBoardModel(Parcel in) {
            noticeId = in.readString();
            noticeTitle = in.readString();
            noticeBody = in.readString();
            noticeLanguage = in.readString();
            noticePublishTime = in.readString();
            showNoticeFlag = in.readByte() != 0;
            in.readTypedList(photos, ReviewApiModel.ReviewPhoto.CREATOR);
        }

        public static final Creator<NoticeBoardModel> CREATOR = new Creator<NoticeBoardModel>() {
            @Override
            public NoticeBoardModel createFromParcel(Parcel in) {
                return new NoticeBoardModel(in);
            }

            @Override
            public NoticeBoardModel[] newArray(int size) {
                return new NoticeBoardModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(noticeId);
            dest.writeString(noticeTitle);
            dest.writeString(noticeBody);
            dest.writeString(noticeLanguage);
            dest.writeString(noticePublishTime);
            // Booleans travel as a single byte: 1 for true, 0 for false.
            dest.writeByte((byte) (showNoticeFlag ? 1 : 0));
            dest.writeTypedList(photos);
        }
    }
    /**
     * Promotion linked to a point of interest, with its description and URL in two languages.
     */
    public static class PromotionPoi implements Parcelable {
        public String descriptionLang1;
        public String descriptionLang2;
        public String promotionId;
        public String promotionUrl;
        public String promotionUrlLang2;

        public PromotionPoi() {}

        /**
         * Every field is an empty string when its key is missing.
         */
        public static PromotionPoi parse(JSONObject response) {
            PromotionPoi d = new PromotionPoi();
            d.descriptionLang1 = response.optString("DescriptionLang1");
            d.descriptionLang2 = response.optString("DescriptionLang2");
            d.promotionId = response.optString("PromotionId");
            d.promotionUrl = response.optString("PromotionUrl");
            d.promotionUrlLang2 = response.optString("PromotionUrlLang2");

            return d;
        }

        /**
         * Reads the five strings in the same order writeToParcel writes them.
         */
        public PromotionPoi(Parcel in) {
            descriptionLang1 = in.readString();
            descriptionLang2 = in.readString();
            promotionId = in.readString();
            promotionUrl = in.readString();
            promotionUrlLang2 = in.readString();
        }

        public static final Creator<PromotionPoi> CREATOR = new Creator<PromotionPoi>() {
            @Override
            public PromotionPoi createFromParcel(Parcel in) {
                return new PromotionPoi(in);
            }

            @Override
            public PromotionPoi[] newArray(int size) {
                return new PromotionPoi[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(descriptionLang1);
            dest.writeString(descriptionLang2);
            dest.writeString(promotionId);
            dest.writeString(promotionUrl);
            dest.writeString(promotionUrlLang2);
        }
    }

    /**
     * A point of interest entered outside the main listing, parsed from camel-case keys.
     */
    public static class UnofficialPoi implements Parcelable {

        public int poiId;
        public int cityId;
        public String name;
        public String date;

        /**
         * poiId comes from "unofficialPoiId" and date from "createTime". Missing ints become 0 and
         * missing strings become "".
         */
        public static UnofficialPoi parse(JSONObject response) {
            UnofficialPoi u = new UnofficialPoi();
            u.poiId = response.optInt("unofficialPoiId");
            u.cityId = response.optInt("cityId");
            u.name = response.optString("name");
            u.date = response.optString("createTime");

            return u;
        }

        public static final Creator<UnofficialPoi> CREATOR = new Creator<UnofficialPoi>() {
            @Override
            public UnofficialPoi createFromParcel(Parcel in) {
                return new UnofficialPoi(in);
            }

            @Override
            public UnofficialPoi[] newArray(int size) {
                return new UnofficialPoi[size];
            }
        };

        public UnofficialPoi() {

        }

        /**
         * Private, so rebuilding from a parcel goes only through CREATOR. Reads date, name,
         * cityId, poiId, the order writeToParcel uses, which is the reverse of the declaration
         * order.
         */
        private UnofficialPoi(Parcel in) {
            date = in.readString();
            name = in.readString();
            cityId = in.readInt();
            poiId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(date);
            dest.writeString(name);
            dest.writeInt(cityId);
            dest.writeInt(poiId);
        }
    }



    /**
     * Set from "SnapPoiId" or "snapPoiId" in parse, and from "id" in parseV3.
     */
    public int SnapPoiId;
    /**
     * Filled from the camel-case "unofficialPoiId" key in parse.
     */
    public int SnapUnofficialPoiId;

    /**
     * In parse this is read from "OrPoiId", but it is then replaced by "Id" whenever id is
     * non-zero.
     */
    public int OrPoiId;

    /**
     * Only the camel-case "cityId" key sets this. Without that key it stays 0.
     */
    public int CityId;

    public int status;

    public String OrSiteId;


    /**
     * Stays -1 unless assigned directly. Neither parse method sets it, but it is carried through
     * the parcel.
     */
    public int chartRank = -1;

    public int photoCount;

    public int bookmarkCount;

    public int regionId;


    public String Name;


    /**
     * Read from "Id". A non-zero value also overwrites OrPoiId.
     */
    public int id;


    public String direction;

    public String info;

    public String listings;

    public String OrRegionId;

    public String phone;

    public String photoCountText;

    public String poiShareUrl;

    public String poiUrl;

    public String postalCode;

    public String price;

    public String priceDescription;

    public String promotions;

    public String statusText;

    public String Address;

    public String ChainId;

    public String websiteUrl;

    public String poiReportUrl;

    public String offerDisplayName;

    public String poiUpdateUrl;

    /**
     * Tag names joined with ", ". Stays null when no tags were parsed, not "".
     */
    public String tagsString;


    public String scoreOverall;

    public String MapLatitude;

    public String MapLongitude;

    /**
     * Holds optString("NoticeBoards"), which is the JSON text of that array, or "" when the key is
     * absent. The parsed entries go to noticeBoards.
     */
    public String noticeBoard;

    public String otherInfo;

    public String nameLang1;
    public String nameLang2;

    public String addressLang1;
    public String addressLang2;

    public String latestPhotoPublishTime;

    /**
     * Category names joined with ", ". Stays null when no categories were parsed.
     */
    public String categoriesString;

    /**
     * Payment names joined with ", ". Stays null when no payments were parsed.
     */
    public String paymentsString;

    /**
     * Popular tag names joined with ", ". Stays null when none were parsed.
     */
    public String popularTagsString;

    public int tableMapPoiId;

    public String tableMapUrl;

    /**
     * True only when "IsVirtualPoi" reads as the int 1.
     */
    public boolean isVirtualPoi;

    public int scoreCry;
    public int scoreOk;
    public int scoreSmile;

    /**
     * Neither parse method sets distance. It travels through the parcel as a double.
     */
    public double distance;
    public String displacement;
    public String openSince;

    public boolean isFollowed;
    public int followCount;

    public boolean isChain;

    public boolean isBookmarked;
    /**
     * Derived from "AwardStatus" read as an int. The raw text of the same key is kept in
     * awardStatus.
     */
    public boolean isHasAward;
    public String awardStatus;


    /**
     * Set from the "District" object in parse (Id and Name only) or from "districtId" in parseV3.
     * It is null when the key is absent, and the parcel preserves that null.
     */
    public District district;

    public int mapZoom;

    /**
     * Carried through the parcel as a long. Neither parse method sets it.
     */
    public long filteredPhotoCount;

    public List<CouponModel> coupons = new ArrayList<>();
    public ArrayList<Category> Categories = new ArrayList<>();
    public ArrayList<PhotoModel> photos = new ArrayList<>();
    public List<Condition> conditions = new ArrayList<>();
    public List<DoorPhoto> doorPhotos = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public List<RestaurantDetail> restaurantDetails = new ArrayList<>();
    public List<Thumbnail> thumbnails = new ArrayList<>();
    /**
     * List filled from the "Districts" array, separate from the single district field.
     */
    public List<District> districts = new ArrayList<>();
    public List<NoticeBoardModel> noticeBoards = new ArrayList<>();
    public int foodiescount;
    public ArrayList<String> tags = new ArrayList<>();
    public List<String> popularTags = new ArrayList<>();
    public List<PromotionPoi> promotionPois = new ArrayList<>();
    /**
     * Holds only the "Name" of each entry in the flat "TableMapPromotionPoi" array.
     */
    public List<String> tableMapPromotionPoi = new ArrayList<>();

    public int reviewCount;
    public ArrayList<UserModel> foodies = new ArrayList<>();

    public PoiModel() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. The sequence is typed lists,
     * string lists, district, five boolean bytes, ints, strings, then a tail of distance,
     * filteredPhotoCount, foodiescount, ChainId and chartRank. Parcels store no field names, so
     * moving, adding or dropping a read here without the matching write shifts every later value.
     */
    public PoiModel(Parcel in) {
        // Each list already exists from its initializer, so the typed lists are read into those
        // instances rather than replacing them.
        in.readTypedList(Categories, Category.CREATOR);
        in.readTypedList(photos, PhotoModel.CREATOR);
        in.readTypedList(conditions, Condition.CREATOR);
        in.readTypedList(coupons, CouponModel.CREATOR);
        in.readTypedList(doorPhotos, DoorPhoto.CREATOR);
        in.readTypedList(payments, Payment.CREATOR);
        in.readTypedList(restaurantDetails, RestaurantDetail.CREATOR);
        in.readTypedList(thumbnails , Thumbnail.CREATOR);
        in.readTypedList(districts , District.CREATOR);
        in.readTypedList(noticeBoards , NoticeBoardModel.CREATOR);
        in.readTypedList(promotionPois, PromotionPoi.CREATOR);
        in.readTypedList(foodies,UserModel.CREATOR);
        in.readStringList(tags);
        in.readStringList(popularTags);
        in.readStringList(tableMapPromotionPoi);
        // District's class loader lets the nested Parcelable be found. A district that was written
        // as null comes back as null.
        district = in.readParcelable(District.class.getClassLoader());
        // Each boolean is one byte, and any non-zero value reads as true.
        isVirtualPoi = in.readByte() != 0;
        isHasAward = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        isBookmarked = in.readByte() != 0;
        isChain = in.readByte() != 0;
        mapZoom = in.readInt();
        photoCount = in.readInt();
        bookmarkCount = in.readInt();
        followCount = in.readInt();
        regionId = in.readInt();
        reviewCount= in.readInt();
        scoreCry= in.readInt();
        scoreOk= in.readInt();
        scoreSmile= in.readInt();
        status= in.readInt();
        id= in.readInt();
        tableMapPoiId = in.readInt();
        SnapPoiId= in.readInt();
        SnapUnofficialPoiId= in.readInt();
        OrPoiId= in.readInt();
        CityId= in.readInt();
        Name= in.readString();
        OrRegionId= in.readString();
        MapLongitude= in.readString();
        MapLatitude= in.readString();
        Address= in.readString();
        OrSiteId= in.readString();
        awardStatus= in.readString();
        direction= in.readString();
        info= in.readString();
        noticeBoard= in.readString();
        otherInfo= in.readString();
        phone= in.readString();
        photoCountText= in.readString();
        poiShareUrl= in.readString();
        poiUrl= in.readString();
        postalCode= in.readString();
        price= in.readString();
        priceDescription= in.readString();
        promotions= in.readString();
        statusText= in.readString();
        listings= in.readString();
        scoreOverall= in.readString();
        nameLang1= in.readString();
        nameLang2= in.readString();
        categoriesString= in.readString();
        tagsString= in.readString();
        paymentsString= in.readString();
        popularTagsString= in.readString();
        tableMapUrl= in.readString();
        addressLang1= in.readString();
        addressLang2= in.readString();
        displacement= in.readString();
        openSince= in.readString();
        latestPhotoPublishTime= in.readString();
        offerDisplayName= in.readString();
        websiteUrl= in.readString();
        poiReportUrl= in.readString();
        poiUpdateUrl= in.readString();
        // The tail of double, long, int, string and int must stay in the same order as the tail of
        // writeToParcel.
        distance = in.readDouble();
        filteredPhotoCount = in.readLong();
        foodiescount = in.readInt();
        ChainId = in.readString();
        chartRank = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the sequence the Parcel constructor reads. flags is only passed on to the nested
     * district.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.Categories);
        dest.writeTypedList(this.photos);
        dest.writeTypedList(this.conditions);
        dest.writeTypedList(this.coupons);
        dest.writeTypedList(this.doorPhotos);
        dest.writeTypedList(this.payments);
        dest.writeTypedList(this.restaurantDetails);
        dest.writeTypedList(this.thumbnails);
        dest.writeTypedList(this.districts);
        dest.writeTypedList(this.noticeBoards);
        dest.writeTypedList(this.promotionPois);
        dest.writeTypedList(this.foodies);
        dest.writeStringList(tags);
        dest.writeStringList(popularTags);
        dest.writeStringList(tableMapPromotionPoi);
        // A null district is allowed: writeParcelable records a null marker that readParcelable
        // turns back into null.
        dest.writeParcelable(this.district,flags);
        dest.writeByte((byte) (this.isVirtualPoi?1:0));
        dest.writeByte((byte) (this.isHasAward?1:0));
        dest.writeByte((byte) (this.isFollowed?1:0));
        dest.writeByte((byte) (this.isBookmarked?1:0));
        dest.writeByte((byte) (this.isChain?1:0));
        dest.writeInt(this.mapZoom);
        dest.writeInt(this.photoCount);
        dest.writeInt(this.bookmarkCount);
        dest.writeInt(this.followCount);
        dest.writeInt(this.regionId);
        dest.writeInt(this.reviewCount);
        dest.writeInt(this.scoreCry);
        dest.writeInt(this.scoreOk);
        dest.writeInt(this.scoreSmile);
        dest.writeInt(this.status);
        dest.writeInt(this.id);
        dest.writeInt(this.tableMapPoiId);
        dest.writeInt(this.SnapPoiId);
        dest.writeInt(this.SnapUnofficialPoiId);
        dest.writeInt(this.OrPoiId);
        dest.writeInt(this.CityId);
        dest.writeString(this.Name);
        dest.writeString(this.OrRegionId);
        dest.writeString(this.MapLongitude);
        dest.writeString(this.MapLatitude);
        dest.writeString(this.Address);
        dest.writeString(this.OrSiteId);
        dest.writeString(this.awardStatus);
        dest.writeString(this.direction);
        dest.writeString(this.info);
        dest.writeString(this.noticeBoard);
        dest.writeString(this.otherInfo);
        dest.writeString(this.phone);
        dest.writeString(this.photoCountText);
        dest.writeString(this.poiShareUrl);
        dest.writeString(this.poiUrl);
        dest.writeString(this.postalCode);
        dest.writeString(this.price);
        dest.writeString(this.priceDescription);
        dest.writeString(this.promotions);
        dest.writeString(this.statusText);
        dest.writeString(this.listings);
        dest.writeString(this.scoreOverall);
        dest.writeString(this.nameLang1);
        dest.writeString(this.nameLang2);
        dest.writeString(this.categoriesString);
        dest.writeString(this.tagsString);
        dest.writeString(this.paymentsString);
        dest.writeString(this.popularTagsString);
        dest.writeString(this.tableMapUrl);
        dest.writeString(this.addressLang1);
        dest.writeString(this.addressLang2);
        dest.writeString(this.displacement);
        dest.writeString(this.openSince);
        dest.writeString(this.latestPhotoPublishTime);
        dest.writeString(this.offerDisplayName);
        dest.writeString(this.websiteUrl);
        dest.writeString(this.poiReportUrl);
        dest.writeString(this.poiUpdateUrl);
        dest.writeDouble(this.distance);
        dest.writeLong(this.filteredPhotoCount);
        dest.writeInt(this.foodiescount);
        dest.writeString(this.ChainId);
        dest.writeInt(this.chartRank);
    }

    /**
     * Android uses this to rebuild a PoiModel, or an array of them, from a parcel.
     */
    public static final Creator<PoiModel> CREATOR = new Creator<PoiModel>() {
        @Override
        public PoiModel createFromParcel(Parcel in) {
            return new PoiModel(in);
        }

        @Override
        public PoiModel[] newArray(int size) {
            return new PoiModel[size];
        }
    };

    /**
     * Builds a PoiModel from one response with capitalized keys and also accepts some camel-case
     * keys. Scalars come first, then each list, then a few camel-case keys that override earlier
     * values. Missing string keys give "" and missing int keys give 0. Fields guarded by has()
     * instead keep their defaults, null or 0, when absent.
     */
    public static PoiModel parse(JSONObject response) {
        PoiModel poi = new PoiModel();
        // Only Id and Name are copied, so SnapId and RegionId stay null for this district.
        JSONObject district = response.optJSONObject("District");
        if (district != null) {
            poi.district = new District();
            poi.district.Id = district.optString("Id");
            poi.district.Name = district.optString("Name");
        }
        poi.OrSiteId = response.optString("OrSiteId");
        // Both spellings are checked. When both are present the lowercase "address" wins because
        // it is assigned second. With neither, Address stays null instead of "".
        if(response.has("Address")){
            poi.Address= response.optString("Address");
        }
        if(response.has("address")){
            poi.Address= response.optString("address");
        }

        poi.ChainId = response.optString("ChainId");
        poi.MapLatitude = response.optString("MapLatitude");
        poi.MapLongitude = response.optString("MapLongitude");
        poi.awardStatus = response.optString("AwardStatus");
        poi.direction = response.optString("Direction");
        poi.info = response.optString("Info");
        poi.listings = response.optString("Listings");
        poi.noticeBoard = response.optString("NoticeBoards");
        poi.otherInfo = response.optString("OtherInfo");
        poi.phone = response.optString("Phone");
        poi.photoCountText = response.optString("PhotoCountText");
        poi.poiUrl = response.optString("PoiUrl");

        poi.price = response.optString("Price");
        poi.priceDescription = response.optString("PriceDescription");

        poi.promotions = response.optString("Promotions");
        poi.statusText = response.optString("StatusText");

        poi.scoreOverall = response.optString("ScoreOverall");
        poi.nameLang1 = response.optString("NameLang1");
        poi.nameLang2 = response.optString("NameLang2");

        poi.tableMapUrl= response.optString("TableMapUrl");

        poi.addressLang1 = response.optString("AddressLang1");
        poi.addressLang2 = response.optString("AddressLang2");

        poi.OrRegionId = response.optString("OrRegionId");

        // Ints compared with 1 act as flags. optInt gives 0 for a missing key, so any absent flag
        // reads as false.
        poi.isVirtualPoi = response.optInt("IsVirtualPoi") == 1;
        // The award flag needs AwardStatus to equal 10. A value such as 5 leaves isHasAward false
        // while awardStatus still holds "5".
        poi.isHasAward = response.optInt("AwardStatus") == 10;
        poi.isBookmarked = response.optInt("IsBookmarked") == 1;
        poi.isFollowed = response.optInt("IsFollowed") == 1;

        poi.id = response.optInt("Id");
        // The explicit default 0 behaves the same as optInt without a default, so a missing
        // "IsChain" gives false.
        poi.isChain = response.optInt("IsChain",0) == 1;
        // Same two-spelling rule as Address: "snapPoiId" overrides "SnapPoiId", and with neither
        // key SnapPoiId keeps 0.
        if (response.has("SnapPoiId")) {
            poi.SnapPoiId = response.optInt("SnapPoiId");
        }

        if (response.has("snapPoiId")) {
            poi.SnapPoiId = response.optInt("snapPoiId");
        }

        poi.SnapUnofficialPoiId = response.optInt("unofficialPoiId");

        poi.photoCount = response.optInt("PhotoCount");
        poi.bookmarkCount = response.optInt("BookmarkCount");
        poi.followCount = response.optInt("FollowCount");

        poi.mapZoom = response.optInt("MapZoom");
        poi.regionId = response.optInt("RegionId");
        poi.reviewCount = response.optInt("ReviewCount");
        poi.scoreCry = response.optInt("ScoreCry");
        poi.scoreOk = response.optInt("ScoreOK");
        poi.scoreSmile = response.optInt("ScoreSmile");
        poi.status = response.optInt("Status");

        poi.tableMapPoiId = response.optInt("TableMapPoiId");
        // Name follows the same rule: lowercase "name" wins, and Name stays null when neither key
        // exists.
        if(response.has("Name")){
            poi.Name= response.optString("Name");
        }
        if(response.has("name")){
            poi.Name= response.optString("name");
        }
        poi.OrPoiId = response.optInt("OrPoiId");

        poi.offerDisplayName = response.optString("offerDisplayName");
        // Every occurrence of the literal text "#opensafari=1" is removed, so a URL ending in
        // "/#opensafari=1" keeps only the part up to and including "/". A missing key gives "".
        poi.websiteUrl = response.optString("WebsiteUrl").replace("#opensafari=1","");
        poi.poiReportUrl = response.optString("PoiReportUrl");
        poi.poiUpdateUrl = response.optString("PoiUpdateUrl");
        // A non-zero id replaces the OrPoiId read above. With Id 42 and OrPoiId 7 the result is
        // 42. With Id 0 or absent, OrPoiId stays 7.
        if (poi.id != 0) {
            poi.OrPoiId = response.optInt("Id");
        }



        // Like most lists below, photos come wrapped: element 0 of the "Photos" array is an object
        // holding the "Photo" array. Only element 0 is read, and it is expected to be an object.
        JSONArray photos = response.optJSONArray("Photos");
        if (photos != null) {
            JSONArray photoJsonArray = photos.optJSONObject(0).optJSONArray("Photo");
            if(photoJsonArray!=null){
                for(int i= 0;i<photoJsonArray.length();i++){
                    JSONObject j = photoJsonArray.optJSONObject(i);
                    PhotoModel photoModel = PhotoModel.parse(j);
                    poi.photos.add(photoModel);
                }
            }
        }
        // Same wrapper shape, with the item array under "PopularTag". Each item contributes only
        // its "TagName".
        JSONArray PopularTagsJson = response.optJSONArray("PopularTags");
        if (PopularTagsJson != null){
            JSONArray PopularTagJson = PopularTagsJson.optJSONObject(0).optJSONArray("PopularTag");
            if (PopularTagJson != null){
                for(int i = 0 ; i<PopularTagJson.length();i++){
                    JSONObject j = PopularTagJson.optJSONObject(i);
                    poi.popularTags.add(j.optString("TagName"));
                }
                // Joins the names with ", " and no trailing separator. For example, ["Cozy",
                // "Quiet", "Cheap"] gives "Cozy, Quiet, Cheap" and a single tag gives just that
                // tag. With no tags, popularTagsString stays null.
                int t = poi.popularTags.size();
                if(t > 0 ){
                    StringBuilder tagsStringBuilder = new StringBuilder();
                    for(int i  = 0 ;i<t;i++){
                        tagsStringBuilder.append(poi.popularTags.get(i));
                        if(i < t-1 ){
                            tagsStringBuilder.append(", ");
                        }
                    }
                    poi.popularTagsString  = tagsStringBuilder.toString();
                }
            }

        }

        // This array is flat, with no wrapper object. Each element contributes only its "Name", or
        // "" when that key is missing.
        JSONArray tableMapPromotionPoiJson = response.optJSONArray("TableMapPromotionPoi");
        if (tableMapPromotionPoiJson != null){
            for(int i = 0;i<tableMapPromotionPoiJson.length() ;i++){
                JSONObject j = tableMapPromotionPoiJson.optJSONObject(i);
                poi.tableMapPromotionPoi.add(j.optString("Name"));
            }
        }


        // Wrapper shape with items under "Category". Each item becomes a Category through
        // Category.parse.
        JSONArray CategoriesJson = response.optJSONArray("Categories");
        if (CategoriesJson != null) {
            JSONArray categoryJson = CategoriesJson.optJSONObject(0).optJSONArray("Category");
            if(categoryJson !=null){
                for (int i = 0; i < categoryJson.length() ; i++) {
                    JSONObject j = categoryJson.optJSONObject(i);
                    poi.Categories.add(Category.parse(j));
                }

                // Joins category names the same way as popular tags. A category without "Name"
                // contributes "", so two such entries give ", ".
                int t = poi.Categories.size();
                if(t> 0){
                    StringBuilder categoriesStringBuilder = new StringBuilder();
                    for(int i = 0 ;i<t;i++ ){
                        categoriesStringBuilder.append(poi.Categories.get(i).Name);
                        if(i< t-1 ){
                            categoriesStringBuilder.append(", ");
                        }
                    }
                    poi.categoriesString = categoriesStringBuilder.toString();
                }
            }
        }

        // Wrapper shape with items under "Tag". Each item contributes its "Name" to tags.
        JSONArray tagsJson = response.optJSONArray("Tags");

        if (tagsJson != null) {
            JSONArray TagJson = tagsJson.optJSONObject(0).optJSONArray("Tag");
            if(TagJson !=null){
                for (int i = 0; i < TagJson.length() ; i++) {
                    JSONObject j = TagJson.optJSONObject(i);
                    poi.tags.add(j.optString("Name"));
                }

                int t = poi.tags.size();
                if(t> 0){
                    StringBuilder tagStringBuilder = new StringBuilder();
                    for(int i = 0 ;i<t;i++ ){
                        tagStringBuilder.append(poi.tags.get(i));
                        if(i< t-1 ){
                            tagStringBuilder.append(", ");
                        }
                    }
                    poi.tagsString = tagStringBuilder.toString();
                }

            }
        }

        // Coupons use the wrapper shape and CouponModel.parse. No joined string is built for them.
        JSONArray couponsJson = response.optJSONArray("Coupons");
        if (couponsJson != null) {
            JSONArray couponJson = couponsJson.optJSONObject(0).optJSONArray("Coupon");
            if(couponJson !=null){
                for (int i = 0; i < couponJson.length(); i++) {
                    JSONObject j = couponJson.optJSONObject(i);
                    poi.coupons.add(CouponModel.parse(j));
                }
            }

        }
        // Conditions use the wrapper shape, with items under "Condition".
        JSONArray conditionsJson = response.optJSONArray("Conditions");
        if (conditionsJson != null) {
            JSONArray conditionJson = conditionsJson.optJSONObject(0).optJSONArray("Condition");
            if(conditionJson !=null){
                for (int i = 0; i <conditionJson.length(); i++) {
                    JSONObject j = conditionJson.optJSONObject(i);
                    poi.conditions.add(Condition.parse(j));
                }
            }
        }

        // Fills districts with the capitalized-key District.parse. The single district field above
        // is left alone.
        JSONArray districtsJson = response.optJSONArray("Districts");
        if (districtsJson != null) {
            JSONArray districtJson = districtsJson.optJSONObject(0).optJSONArray("District");
            if (districtJson != null) {
                for (int i = 0; i < districtJson.length(); i++) {
                    JSONObject j = districtJson.optJSONObject(i);
                    poi.districts.add(District.parse(j));
                }
            }
        }

        // Door photos use the wrapper shape, with items under "DoorPhoto".
        JSONArray doorPhotosJson = response.optJSONArray("DoorPhotos");
        if (doorPhotosJson != null) {
            JSONArray doorPhotoJson = doorPhotosJson.optJSONObject(0).optJSONArray("DoorPhoto");
            if (doorPhotoJson != null) {
                for (int i = 0; i < doorPhotoJson.length(); i++) {
                    JSONObject j = doorPhotoJson.optJSONObject(i);
                    poi.doorPhotos.add(DoorPhoto.parse(j));
                }
            }
        }

        JSONArray paymentsJson = response.optJSONArray("Payments");
        if (paymentsJson != null) {
            JSONArray paymentJson = paymentsJson.optJSONObject(0).optJSONArray("Payment");
            if(paymentJson !=null){
                for (int i = 0; i < paymentJson.length(); i++) {
                    JSONObject j = paymentJson.optJSONObject(i);
                    poi.payments.add(Payment.parse(j));
                }

                // Joins payment names with ", " the same way as the tags. For example, payments
                // named "Cash" and "Card" give "Cash, Card".
                int t = poi.payments.size();
                if(t> 0){
                    StringBuilder paymentStringBuilder = new StringBuilder();
                    for(int i = 0 ;i<t;i++ ){
                        paymentStringBuilder.append(poi.payments.get(i).name);
                        if(i< t-1 ){
                            paymentStringBuilder.append(", ");
                        }
                    }
                    poi.paymentsString = paymentStringBuilder.toString();
                }

            }
        }

        // A flat array, so every element goes straight to RestaurantDetail.parse.
        JSONArray restaurantDetailJson = response.optJSONArray("RestaurantDetail");
        if (restaurantDetailJson != null) {
            for (int i = 0; i < restaurantDetailJson.length(); i++) {
                JSONObject j = restaurantDetailJson.optJSONObject(i);
                poi.restaurantDetails.add(RestaurantDetail.parse(j));
            }
        }

        // Parses the same "NoticeBoards" key whose raw text was stored in noticeBoard. Items sit
        // under "NoticeBoard" in the first wrapper object.
        JSONArray noticeBoardsJson = response.optJSONArray("NoticeBoards");
        if(noticeBoardsJson!=null){
            JSONArray noticeBoardJson = noticeBoardsJson.optJSONObject(0).optJSONArray("NoticeBoard");
            if(noticeBoardJson!=null){
                for (int i = 0; i < noticeBoardJson.length(); i++) {
                    JSONObject j = noticeBoardJson.optJSONObject(i);
                    poi.noticeBoards.add(NoticeBoardModel.parse(j));
                }
            }
        }

        // Promotions use the wrapper shape, with items under "PromotionPoi".
        JSONArray promotionPoisJson = response.optJSONArray("PromotionPois");
        if (promotionPoisJson != null){
            JSONArray promotionPoiJson = promotionPoisJson.optJSONObject(0).optJSONArray("PromotionPoi");
            if(promotionPoiJson != null){
                for (int i = 0; i < promotionPoiJson.length(); i++) {
                    JSONObject j = promotionPoiJson.optJSONObject(i);
                    poi.promotionPois.add(PoiModel.PromotionPoi.parse(j));
                }
            }
        }

        // Camel-case keys are checked last so they override values taken from the capitalized keys
        // above. CityId has no capitalized source.
        if(response.has("cityId")){
            poi.CityId = response.optInt("cityId");
        }
        // isBookmarked can be set three times: first from "IsBookmarked" == 1, then "bookmarked",
        // then "isBookmarked", so the last key present wins. optBoolean also accepts the strings
        // "true" and "false".
        if(response.has("bookmarked")){
            poi.isBookmarked = response.optBoolean("bookmarked");
        }

        // Present camel-case counts replace the values read from "BookmarkCount" and
        // "FollowCount".
        if(response.has("bookmarkCount")){
            poi.bookmarkCount = response.optInt("bookmarkCount");
        }


        if(response.has("followCount")){
            poi.followCount = response.optInt("followCount");
        }
        if(response.has("isBookmarked")){
            poi.isBookmarked = response.optBoolean("isBookmarked");
        }

        return poi;
    }
    /**
     * Builds a PoiModel from a smaller camel-case response. SnapPoiId comes from "id", and every
     * field not read here keeps its default value.
     */
    public static PoiModel parseV3(JSONObject response){
        PoiModel poi = new PoiModel();

        poi.SnapPoiId = response.optInt("id");
        poi.OrPoiId = response.optInt("orPoiId");
        poi.Name = response.optString("displayName");
        poi.OrRegionId = response.optString("orRegionId");
        // optBoolean gives false when "isBookmarked" is missing.
        poi.isBookmarked = response.optBoolean("isBookmarked");

        // The District is built regardless, but attached only when "districtId" exists, so
        // district otherwise stays null. Only its Id is set.
        District d = new District();
        d.Id = response.optString("districtId");
        if (response.has("districtId")) {
            poi.district = d;
        }
        return poi;
    }

}
