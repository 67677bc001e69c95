/*
 * Turns one review JSON object into a flat model with string and int fields and with lists of
 * photos, places, tags, users, price types and themes, plus two text forms of the body: a stripped
 * plain-text one and a full HTML page. parse fills the scalar fields and lists first, and only
 * then renders bodyCompleteHTML, because rendering places the parsed photos into the body by their
 * position. The model and its three nested types are Parcelable, and each writeToParcel must write
 * fields in exactly the order its Parcel constructor reads them.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewApiModel implements Parcelable
{
    public String body;
    public String bodyNoHTML;
    public String bodyCompleteHTML;
    public String noScore;
    public String mealDate;
    public String editorChoice;
    public String diningMethodText;
    public String diningMethod;
    public String submitTime;
    public String title;
    public String scorePrice;
    public String scoreHygiene;
    public String scoreEnv;
    public String scoreService;
    public String scoreTaste;
    public String otherInfo;
    public String price;
    public String priceDescription;
    public String waitTime;
    public String dayCategory;
    public String diningOffer;
    public boolean isORMemberEvent;

    public int id;
    public int ratingUpCount;
    public int scoreSmileIcon;
    public int scoreSmile;
    public int scoreOverAll;

    /**
     * The lists start empty and non-null, so parse can add to them directly and the Parcel
     * constructor can read straight into them, since field initializers run before the constructor
     * body.
     */
    public List<ReviewPhoto> photos = new ArrayList<ReviewPhoto>();
    public List<PoiModel> pois = new ArrayList<PoiModel>();
    public List<String> tags = new ArrayList<String>();
    public List<UserModel> users = new ArrayList<UserModel>();
    public List<PriceType> priceTypes = new ArrayList<PriceType>();
    public List<Theme> themes = new ArrayList<Theme>();

    /**
     * width is the pixel width given to every photo in the HTML body. Keys that are missing give
     * "" for strings and 0 for ints, because optString and optInt fall back to those, so no field
     * set here is left null.
     */
    public static ReviewApiModel parse(JSONObject jsonObject, int width)
    {
        ReviewApiModel model = new ReviewApiModel();
        model.body = jsonObject.optString("Body");
        // The plain-text body is derived from the raw Body before any HTML is built, and it is
        // never null because optString returns "" for a missing key.
        model.bodyNoHTML=ReviewApiModel.removeHtmlContentInReview(model.body);
        model.diningMethod = jsonObject.optString("DiningMethod");
        model.diningMethodText = jsonObject.optString("DiningMethodText");
        model.editorChoice = jsonObject.optString("EditorChoice");
        model.mealDate = jsonObject.optString("MealDate");
        model.submitTime = jsonObject.optString("SubmitTime");
        model.noScore = jsonObject.optString("NoScore");

        model.title = ReviewApiModel.removeHtmlContentInReview(jsonObject.optString("Title"));

        // The numbered scores map in a fixed order: Score1 taste, Score2 environment, Score3
        // service, Score4 hygiene, Score5 price.
        model.scoreTaste = jsonObject.optString("Score1");
        model.scoreEnv = jsonObject.optString("Score2");
        model.scoreService = jsonObject.optString("Score3");
        model.scoreHygiene = jsonObject.optString("Score4");
        model.scorePrice = jsonObject.optString("Score5");
        model.otherInfo = jsonObject.optString("OtherInfo");
        model.price = jsonObject.optString("Price");
        model.priceDescription = jsonObject.optString("PriceDescription");
        model.waitTime = jsonObject.optString("WaitTime");
        model.dayCategory = jsonObject.optString("DayCategory");
        model.diningOffer = jsonObject.optString("DiningOffers");
        model.id = jsonObject.optInt("Id");
        model.ratingUpCount = jsonObject.optInt("RatingUpCount");
        model.scoreOverAll = jsonObject.optInt("ScoreOverall");
        model.scoreSmile = jsonObject.optInt("ScoreSmile");
        model.scoreSmileIcon = jsonObject.optInt("ScoreSmileIcon");
        // Only the value 1 counts as true; a missing key reads as 0 and gives false.
        model.isORMemberEvent = jsonObject.optInt("IsORMemberEvent") == 1 ? true : false;

        // Photos arrives wrapped, as {"Photos":[{"Photo":[...]}]}, and only the first wrapper
        // element's Photo array is read. An empty or missing Photos array leaves the list empty.
        JSONArray photos = jsonObject.optJSONArray("Photos");
        if (photos != null && photos.length() > 0)
        {
            JSONArray photosArray = photos.optJSONObject(0).optJSONArray("Photo");
            if (photosArray != null)
            {
                int photosCount = photosArray.length();
                for(int i=0;i<photosCount;i++)
                {
                    ReviewPhoto mPhoto = ReviewPhoto.parse(photosArray.optJSONObject(i));
                    model.photos.add(mPhoto);
                }
            }
        }

        // Poi is a flat array of objects, not wrapped like Photos, and each entry's fields are
        // copied one by one into a new PoiModel.
        JSONArray poi = jsonObject.optJSONArray("Poi");
        if (poi != null)
        {
            for(int i=0;i<poi.length();i++)
            {
                PoiModel poiModel = new PoiModel();
                JSONObject obj = poi.optJSONObject(i);
                poiModel.OrPoiId = obj.optInt("Id");
                poiModel.regionId = obj.optInt("RegionId");
                poiModel.Name = obj.optString("Name");
                poiModel.nameLang1 = obj.optString("NameLang1");
                poiModel.nameLang2 = obj.optString("NameLang2");
                model.pois.add(poiModel);
            }
        }

        // Tags is also a flat array; each object adds only its Tag string, so
        // {"Tags":[{"Tag":"a"},{"Tag":"b"}]} gives ["a","b"].
        JSONArray tags = jsonObject.optJSONArray("Tags");
        if (tags != null)
        {
            for(int i=0;i<tags.length();i++)
            {
                model.tags.add(tags.optJSONObject(i).optString("Tag"));
            }
        }

        // PriceTypes uses the same wrapper shape as Photos, with the items under the first
        // element's PriceType array.
        JSONArray priceTypes = jsonObject.optJSONArray("PriceTypes");
        if (priceTypes != null && priceTypes.length() > 0)
        {
            JSONArray typesArray = priceTypes.optJSONObject(0).optJSONArray("PriceType");
            if (typesArray != null)
            {
                int typesCount = typesArray.length();
                for(int i=0;i<typesCount;i++)
                {
                    PriceType priceType = PriceType.parse(typesArray.optJSONObject(i));
                    model.priceTypes.add(priceType);
                }
            }
        }

        // Themes uses the same wrapper shape, with the items under the first element's Theme
        // array.
        JSONArray themes = jsonObject.optJSONArray("Themes");
        if (themes != null && themes.length() > 0)
        {
            JSONArray themeArray = themes.optJSONObject(0).optJSONArray("Theme");
            if (themeArray != null)
            {
                int themesCount = themeArray.length();
                for(int i=0;i<themesCount;i++)
                {
                    Theme theme = Theme.parse(themeArray.optJSONObject(i));
                    model.themes.add(theme);
                }
            }
        }

        // Users uses the same wrapper shape, with the items under the first element's User array.
        JSONArray userList = jsonObject.optJSONArray("Users");
        if (userList != null && userList.length() > 0)
        {
            JSONArray userArray = userList.optJSONObject(0).optJSONArray("User");
            if (userArray != null)
            {
                int usersCount = userArray.length();
                for(int i=0;i<usersCount;i++)
                {
                    UserModel user = UserModel.parse(userArray.optJSONObject(i));
                    model.users.add(user);
                }
            }
        }

        // This must run after the photo loop, since it inlines or appends model.photos. It works
        // from the raw body, not from bodyNoHTML.
        model.bodyCompleteHTML=ReviewApiModel.getHtmlReviewBody(model.body, model.photos, width);
        return model;
    }
    /**
     * Removes the literal two-character sequences backslash-r and backslash-n, the [b]/[i]/[u]
     * tags, the <br> and <br/> tags, nine emoticon codes and every [IMG:n] placeholder. For
     * example "[b]Nice[/b] :) [IMG:12]" becomes "Nice :) [IMG:12]", then "Nice  [IMG:12]", then
     * "Nice  ".
     */
    private static  String removeHtmlContentInReview(String input)
    {
        String noHtml = input.replace("\\r", "").replace("\\n", "").replace("[b]", "")
                .replace("[/b]", "").replace("[i]", "").replace("[/i]", "").replace("[u]", "")
                .replace("[/u]", "").replace("<br>", "").replace("<br/>","");

        List<String> replacementStrings = new ArrayList<String>();
        replacementStrings.add(":chopstick:");
        replacementStrings.add(":bowl:");
        replacementStrings.add(":mad:");
        replacementStrings.add(":D");
        replacementStrings.add(":(");
        replacementStrings.add(":huffy:");
        replacementStrings.add(":o");
        replacementStrings.add(":)");
        replacementStrings.add(":P");

        for (String str : replacementStrings)
        {
            noHtml = noHtml.replace(str, "");
        }
        // Matches a placeholder whose number has one or more digits, such as [IMG:7] or [IMG:123],
        // and removes every match.
        String regx = "\\[IMG:([\\d]+)\\]";
        noHtml = noHtml.replaceAll(regx,"");
        return noHtml;
    }

    /**
     * Returns 0 because the model writes no file descriptors.
     */
    @Override
    public int describeContents()
    {
      return 0;
    }

    /**
     * The order is 21 strings, five typed lists (pois, photos, users, priceTypes, themes), the tag
     * string list, the member-event flag as one byte, then five ints. The Parcel constructor reads
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(body);
        dest.writeString(bodyNoHTML);
        dest.writeString(bodyCompleteHTML);
        dest.writeString(noScore);
        dest.writeString(mealDate);
        dest.writeString(editorChoice);
        dest.writeString(diningMethodText);
        dest.writeString(diningMethod);
        dest.writeString(submitTime);
        dest.writeString(title);
        dest.writeString(scorePrice);
        dest.writeString(scoreHygiene);
        dest.writeString(scoreEnv);
        dest.writeString(scoreService);
        dest.writeString(scoreTaste);
        dest.writeString(otherInfo);
        dest.writeString(price);
        dest.writeString(priceDescription);
        dest.writeString(waitTime);
        dest.writeString(dayCategory);
        dest.writeString(diningOffer);
        dest.writeTypedList(pois);
        dest.writeTypedList(photos);
        dest.writeTypedList(users);
        dest.writeTypedList(priceTypes);
        dest.writeTypedList(themes);
        dest.writeStringList(tags);
        // The boolean is stored as the byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte((byte) (isORMemberEvent ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(ratingUpCount);
        dest.writeInt(scoreSmileIcon);
        dest.writeInt(scoreSmile);
        dest.writeInt(scoreOverAll);
    }

    /**
     * This is the mirror of writeToParcel, and it is called through CREATOR. Any field added,
     * removed or moved on one side must change on the other, or every value read after that point
     * shifts.
     */
    public ReviewApiModel(Parcel src)
    {
        this.body = src.readString();
        this.bodyNoHTML=src.readString();
        this.bodyCompleteHTML=src.readString();
        this.noScore = src.readString();
        this.mealDate = src.readString();
        this.editorChoice = src.readString();
        this.diningMethodText = src.readString();
        this.diningMethod = src.readString();
        this.submitTime = src.readString();
        this.title = src.readString();
        this.scorePrice = src.readString();
        this.scoreHygiene = src.readString();
        this.scoreEnv = src.readString();
        this.scoreService = src.readString();
        this.scoreTaste = src.readString();
        this.otherInfo = src.readString();
        this.price = src.readString();
        this.priceDescription = src.readString();
        this.waitTime = src.readString();
        this.dayCategory = src.readString();
        this.diningOffer = src.readString();
        // Each typed list is rebuilt into the already created list, using the element type's
        // CREATOR, in the same order the lists were written.
        src.readTypedList(pois, PoiModel.CREATOR);
        src.readTypedList(photos, ReviewPhoto.CREATOR);
        src.readTypedList(users, UserModel.CREATOR);
        src.readTypedList(priceTypes, PriceType.CREATOR);
        src.readTypedList(themes, Theme.CREATOR);
        src.readStringList(tags);
        this.isORMemberEvent = src.readByte() != 0;
        this.id = src.readInt();
        this.ratingUpCount = src.readInt();
        this.scoreSmileIcon = src.readInt();
        this.scoreSmile = src.readInt();
        this.scoreOverAll = src.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild the model from a Parcel, for example
     * when it is passed in an Intent or Bundle.
     */
    public static final Creator<ReviewApiModel> CREATOR = new Creator<ReviewApiModel>()
    {

        public ReviewApiModel createFromParcel(Parcel source)
        {
            return new ReviewApiModel(source);
        }

        public ReviewApiModel[] newArray(int size)
        {
            return new ReviewApiModel[size];
        }
    };
    /**
     * Works in two passes over the photos. A photo whose [IMG:position] placeholder appears in the
     * text replaces that placeholder in place, and photos with no placeholder are appended after
     * the text in list order. The result is then wrapped in a styled HTML page, and emoticon codes
     * are swapped for asset images. If anything throws before the page is built, the raw input is
     * returned as it came in.
     */
    private static String getHtmlReviewBody(String inputStr, List<ReviewApiModel.ReviewPhoto> reviewPhotos, int defaultWidth)
    {
       String strCaption = inputStr;
        try
        {
            List<ReviewApiModel.ReviewPhoto> remainPhotos = new ArrayList<ReviewApiModel.ReviewPhoto>();
            for(ReviewApiModel.ReviewPhoto photo : reviewPhotos)
            {
                // A photo at position 2 looks for "[IMG:2]", and replace swaps every copy of that
                // tag.
                String str1 = "[IMG:" + photo.position + "]";
                if (inputStr.contains(str1))
                {
                    String photoStr = ReviewApiModel.getImageDivString(photo, defaultWidth) + " <br />";
                    // A photo with a caption is followed by the caption and a thin grey rule; a
                    // photo without one gets an extra line break instead.
                    if (photo.caption != null && photo.caption.length()> 0)
                    {
                        photoStr = photoStr + photo.caption + "<hr style='height:1px;border:none;color:#999;background-color:#999;' width='100%' />";
                    }else
                    {
                        photoStr = photoStr + "<br/>";
                    }
                    inputStr = inputStr.replace(str1, photoStr);
                }else
                {
                    remainPhotos.add(photo);
                }
            }
            // Appended photos differ from inlined ones only by an extra <br /> before the caption.
            for(ReviewApiModel.ReviewPhoto photo : remainPhotos)
            {
                String photoStr = ReviewApiModel.getImageDivString(photo, defaultWidth) + " <br />";
                if (photo.caption != null && photo.caption.length()> 0)
                {
                    photoStr = photoStr + "<br />" + photo.caption + "<hr style='height:1px;border:none;color:#999;background-color:#999;' width='100%' />";
                }else
                {
                    photoStr = photoStr + "<br/>";
                }
                inputStr = inputStr + photoStr;
            }
            // By this point matched placeholders are already replaced, so the leading <br/> is
            // added only when the text still starts with an [IMG:n] that had no photo. Real CRLF
            // or LF breaks become <br/>. One pass then collapses doubled breaks, so three breaks
            // in a row become two. Bracket tags become HTML tags, so "[b]Hi[/b]\nthere" becomes
            // "<b>Hi</b><br/>there", and all of it sits in a 320px-wide container.
            strCaption = "<html><head><style type='text/css'>body { font-family:'Helvetica Neue'; font-size:16px; color:#555555; line-height:1.6;} p { text-align:justify; margin-top:10px; margin-bottom:10px; }</style></head><body><div style='width:320px; display:inline; word-wrap:break-word;'><p>" + (inputStr.startsWith("[IMG:") ? "<br/>" + inputStr : inputStr).replace("<div>", "<br/>").replaceAll("(\\r\\n|\\n)", "<br/>").replace("<br/><br/>", "<br/>").replace("<br/><br>", "<br/>").replace("[b]", "<b>").replace("[/b]", "</b>").replace("[u]", "<u>").replace("[/u]", "</u>").replace("[i]", "<i>").replace("[/i]", "</i>") + "<br/></p>" + "</div></body></html>";
            // Emoticon codes are replaced on the whole page, including any photo URLs and captions
            // inserted above, so a code inside a caption also becomes an image.
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":balloon:", "icon_review_balloon");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":bowl:", "icon_review_bowl");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":chopstick:", "icon_review_chopstick");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":cry:", "icon_review_cry");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":dislike:", "icon_review_dislike");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":excited:", "icon_review_excited");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":flower:", "icon_review_flower");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":frustrated:", "icon_review_frustrated");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":ghost:", "icon_review_ghost");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":heart:", "icon_review_heart");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":huffy:", "icon_review_huffy");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":king:", "icon_review_king");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":kiss:", "icon_review_kiss");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":like:", "icon_review_like");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":D", "icon_review_lol");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":love:", "icon_review_love");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":mad:", "icon_review_mad");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":music:", "icon_review_music");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":really:", "icon_review_really");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":(", "icon_review_sad");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":o", "icon_review_shocked");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":sick:", "icon_review_sick");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":)", "icon_review_smile");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":smileheart:", "icon_review_smileheart");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":star:", "icon_review_star");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":P", "icon_review_tongue");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":upset:", "icon_review_upset");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":wow:", "icon_review_wow");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":yuk:", "icon_review_yuk");
            strCaption = ReviewApiModel.replaceEmojiTag(strCaption, ":yummy:", "icon_review_yummy");
        }
        catch (Exception localException)
        {
        }
        return strCaption;
    }

    /**
     * Builds a relatively positioned div that shows the photo's medium URL at the given width,
     * with a minimum height of 100px. Flag "1" overlays a thumb-up asset icon in the top-left
     * corner, flag "2" a thumb-down icon, and any other flag, an empty one or "0" leaves no
     * overlay.
     */
    private static String getImageDivString(ReviewApiModel.ReviewPhoto photo, int defaultWidth)
    {
        String str = "<div style='position: relative; left: 0; top: 0;'>  <img src='%photo_source%'  style='position: relative; top: 0; left: 0; width:" + defaultWidth + "px; min-height:100px;' />  %rate_source% </div>";
        str = str.replace("%photo_source%", photo.urlMedium);
        // The non-null check also guards the switch, because switching on a null String throws a
        // NullPointerException.
        if (photo.flag != null && photo.flag.length() > 0 && !photo.flag.equals("0"))
        {
            switch (photo.flag)
            {
                case "1":
                    str = str.replace("%rate_source%", "<img src='file:///android_asset/emoji/p_sr2_review_icon_thumb_up.png'  width='15%' style='position: absolute; top: -4; left: 0;'/>");
                    return str;
                case "2":
                    str = str.replace("%rate_source%", "<img src='file:///android_asset/emoji/p_sr2_review_icon_thumb_down.png'  width='15%' style='position: absolute; top: -4; left: 0;'/>");
                    return str;
                default:
                    str = str.replace("%rate_source%", "");
                    return str;
            }
        }
        str = str.replace("%rate_source%", "");
        return str;
    }

    private static String replaceEmojiTag(String htmlString, String emojiTxt, String emojiDrawableName)
    {
        String str = "<img src=\"file:///android_asset/emoji/{1}.png\" style='width:36.0px; height:38.0px'>";
        str = str.replace("{1}", emojiDrawableName);
        return htmlString.replace(emojiTxt, str);
    }

    /**
     * One review photo. position links it to an [IMG:n] placeholder in the body, flag chooses the
     * thumb overlay, and urlMedium is the image shown in the HTML body.
     */
    public static class ReviewPhoto implements Parcelable
    {
        public String caption;
        public String dishName;
        public String flag;
        public String submitTime;
        public String submitTimeLang2;
        public String tag;
        public String urlLarge;
        public String urlMedium;
        public String urlMediumHeight;
        public String urlMediumWidth;
        public String urlSmall;
        public String urlSmallWidth;
        public String urlSmallHeight;
        public String urlSquare;
        public String urlThumbnail;
        public String rating;
        public int id;
        public int position;

        public ReviewPhoto()
        {
        }

        /**
         * Keys that are missing give "" or 0, so a photo without a Flag gets no overlay and a
         * photo without a Caption is laid out as uncaptioned.
         */
        public static ReviewPhoto parse(JSONObject jsonObject)
        {
            ReviewPhoto photo = new ReviewPhoto();
            photo.caption = jsonObject.optString("Caption");
            photo.dishName = jsonObject.optString("DishName");
            photo.flag = jsonObject.optString("Flag");
            photo.submitTime = jsonObject.optString("SubmitTime");
            photo.submitTimeLang2 = jsonObject.optString("SubmitTimeLang2");
            photo.tag = jsonObject.optString("Tag");
            photo.urlLarge = jsonObject.optString("UrlLarge");
            photo.urlMedium = jsonObject.optString("UrlMedium");
            photo.urlMediumHeight = jsonObject.optString("UrlMediumHeight");
            photo.urlMediumWidth = jsonObject.optString("UrlMediumWidth");
            photo.urlSmall = jsonObject.optString("UrlSmall");
            photo.urlSmallHeight = jsonObject.optString("UrlSmallHeight");
            photo.urlSmallWidth = jsonObject.optString("UrlSmallWidth");
            photo.urlSquare = jsonObject.optString("UrlSquare");
            photo.urlThumbnail = jsonObject.optString("UrlThumbnail");
            photo.rating = jsonObject.optString("Rating");
            photo.id = jsonObject.optInt("Id");
            photo.position = jsonObject.optInt("Position");
            return photo;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Writes 16 strings and then id and position. Here urlSmallWidth comes before
         * urlSmallHeight, and the Parcel constructor reads them in that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(caption);
            dest.writeString(dishName);
            dest.writeString(flag);
            dest.writeString(submitTime);
            dest.writeString(submitTimeLang2);
            dest.writeString(tag);
            dest.writeString(urlLarge);
            dest.writeString(urlMedium);
            dest.writeString(urlMediumHeight);
            dest.writeString(urlMediumWidth);
            dest.writeString(urlSmall);
            dest.writeString(urlSmallWidth);
            dest.writeString(urlSmallHeight);
            dest.writeString(urlSquare);
            dest.writeString(urlThumbnail);
            dest.writeString(rating);
            dest.writeInt(id);
            dest.writeInt(position);
        }

        public ReviewPhoto(Parcel src)
        {
            this.caption = src.readString();
            this.dishName = src.readString();
            this.flag = src.readString();
            this.submitTime = src.readString();
            this.submitTimeLang2 = src.readString();
            this.tag = src.readString();
            this.urlLarge = src.readString();
            this.urlMedium = src.readString();
            this.urlMediumHeight = src.readString();
            this.urlMediumWidth = src.readString();
            this.urlSmall = src.readString();
            this.urlSmallWidth = src.readString();
            this.urlSmallHeight = src.readString();
            this.urlSquare = src.readString();
            this.urlThumbnail = src.readString();
            this.rating = src.readString();
            this.id = src.readInt();
            this.position = src.readInt();
        }

        public static final Creator<ReviewPhoto> CREATOR = new Creator<ReviewPhoto>()
        {

            public ReviewPhoto createFromParcel(Parcel source)
            {
                return new ReviewPhoto(source);
            }

            public ReviewPhoto[] newArray(int size)
            {
                return new ReviewPhoto[size];
            }
        };
    }

    /**
     * parse uses this constructor; it leaves the scalar fields null or 0 and the lists empty.
     */
    public ReviewApiModel()
    {
    }

    /**
     * A price category with a display name and a numeric id, parcelled as the name first and then
     * the id.
     */
    public static class PriceType implements Parcelable
    {
        public String name;
        public int priceTypeId;

        public PriceType()
        {
        }

        public static PriceType parse(JSONObject jsonObject)
        {
            PriceType type = new PriceType();
            type.name = jsonObject.optString("Name");
            type.priceTypeId = jsonObject.optInt("PriceTypeId");
            return type;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(name);
            dest.writeInt(priceTypeId);
        }

        public PriceType(Parcel src)
        {
            this.name = src.readString();
            this.priceTypeId = src.readInt();
        }

        public static final Creator<PriceType> CREATOR = new Creator<PriceType>()
        {

            public PriceType createFromParcel(Parcel source)
            {
                return new PriceType(source);
            }

            public PriceType[] newArray(int size)
            {
                return new PriceType[size];
            }
        };
    }

    /**
     * A theme with a name, a type id and an id, parcelled in that order.
     */
    public static class Theme implements Parcelable
    {
        public String name;
        public int typeId;
        public int id;

        public Theme()
        {
        }

        public static Theme parse(JSONObject jsonObject)
        {
            Theme theme = new Theme();
            theme.name = jsonObject.optString("Name");
            theme.typeId = jsonObject.optInt("TypeId");
            theme.id = jsonObject.optInt("Id");
            return theme;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(name);
            dest.writeInt(typeId);
            dest.writeInt(id);
        }

        public Theme(Parcel src)
        {
            this.name = src.readString();
            this.typeId = src.readInt();
            this.id = src.readInt();
        }

        public static final Creator<Theme> CREATOR = new Creator<Theme>()
        {

            public Theme createFromParcel(Parcel source)
            {
                return new Theme(source);
            }

            public Theme[] newArray(int size)
            {
                return new Theme[size];
            }
        };
    }
}
