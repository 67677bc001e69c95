/*
 * Holds one topic decoded from a JSON object by the static parse factory. That factory copies
 * scalar fields, the optional seoUrls object, the related summaries and a shallow list of children
 * into a new instance. Three nested enums turn wire strings or numeric ids into constants, each
 * returning null when nothing matches. Any exception during parsing is swallowed and reported as a
 * null result, so callers must check for null before use.
 */
package com.norvitix.snap.lib.network.models;

import com.norvitix.snap.lib.network.models.api.TopicItemApiModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TopicSummaryModel;

public class TopicModel implements Serializable {

    public static final String FOOD_TYPE = "Food";

    private static final long serialVersionUID = -7120818450970310930L;

    public ObjectType objectType;
    public long id;

    public String name;
    public String description;
    public String metadescription;
    public String title;
    public String hint;
    public String coverUrl;
    public boolean isBookmarked;
    public long followerCount;
    public int countryId;
    public int cityId;

    public BoSubtype boSubtype;
    public SubType subtype;
    public boolean isMenuItem;
    public String seoUrlRestaurant;
    public String seoUrlDish;
    public boolean isShowBookmarkFilter;
    public boolean isHomeCooking;
    public long priority;
    public boolean isChart;
    public ArrayList<TopicSummaryModel> related;

    public long ownerId;

    public ArrayList<TopicModel> subTopicModel = new ArrayList<>();
    public ArrayList<TopicItemApiModel> childrenList = new ArrayList<>();

    /**
     * Missing keys fall back to the org.json defaults of empty string, 0 or false, so most string
     * fields are never null after parsing. The exceptions are description and metadescription,
     * which stay null unless their key is present. Fields with no key read here, such as
     * isMenuItem, ownerId and subTopicModel, keep their defaults.
     */
    public static TopicModel parse(JSONObject json) {
        try {
            TopicModel result = new TopicModel();
            // An absent objectType yields null, because optString gives "" and no constant matches
            // an empty name.
            result.objectType = ObjectType.fromString(json.optString("objectType"));
            result.id = json.optLong("id");

            result.name = json.optString("name");
            if(json.has("description")){
                result.description = json.optString("description");
            }
            if(json.has("metadescription")){
                result.metadescription = json.optString("metadescription");
            }
            result.title = json.optString("title");
            result.hint = json.optString("hint");
            result.coverUrl = json.optString("coverUrl");
            result.isBookmarked = json.optBoolean("isBookmarked");
            result.followerCount = json.optLong("followerCount");
            result.countryId = json.optInt("countryId");
            result.cityId = json.optInt("cityId");
            result.isHomeCooking = json.optBoolean("isHomeCooking");
            result.subtype = SubType.fromString(json.optString("subtype"));
            result.isShowBookmarkFilter = json.optBoolean("isShowBookmarkFilter");
            result.priority = json.optLong("priority");
            result.isChart = json.optBoolean("isChart");
            // related stays null when the key is absent but becomes an empty list for an empty
            // array. Null summaries are dropped, so the list can be shorter than the array.
            JSONArray related = json.optJSONArray("related");
            if (related != null) {
                ArrayList<TopicSummaryModel> list = new ArrayList<TopicSummaryModel>();
                for (int i = 0; i < related.length(); ++i) {
                    TopicSummaryModel model = TopicSummaryModel.fromJson(related.optJSONObject(i));
                    if (model != null) {
                        list.add(model);
                    }
                }
                result.related = list;
            }
            // Without a seoUrls object both SEO URL fields stay null rather than empty.
            JSONObject seoUrls = json.optJSONObject("seoUrls");
            if (seoUrls != null) {
                result.seoUrlRestaurant = seoUrls.optString("restaurant");
                result.seoUrlDish = seoUrls.optString("dish");
            }

            if(json.has("metadescription")){
                result.metadescription = json.optString("metadescription");
            }
            result.isHomeCooking = json.optBoolean("isHomeCooking");
            // The fallback of 1 maps a missing boSubtype to Featured, while an unlisted id such as
            // 7 maps to null.
            result.boSubtype = BoSubtype.fromId(json.optInt("boSubtype", 1));

            ArrayList<TopicItemApiModel> children = new ArrayList<>();
            // Only objectType and id of each child are copied. A non-object element makes
            // optJSONObject return null, and the NullPointerException that follows is caught
            // below, so one bad child makes the whole parse return null.
            JSONArray arrJson = json.optJSONArray("children");

            if (arrJson != null) {
                for (int i = 0; i < arrJson.length(); i++) {
                    JSONObject jsonObject = arrJson.optJSONObject(i);
                    TopicItemApiModel model = new TopicItemApiModel();

                    model.objectType = ObjectType.fromString(jsonObject.optString("objectType"));
                    model.id = jsonObject.optLong("id");

                    children.add(model);
                }
                // When "children" is absent the field keeps its initial empty list, not null.
                result.childrenList = children;
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The constant topic carries the wire name "Topic", but matching is case-insensitive, so
     * "topic" and "TOPIC" both resolve to it.
     */
    public enum ObjectType {
        topicGroupRef("topicGroupRef"),
        topicGroup("topicGroup"),
        topicRef("topicRef"),
        topic("Topic"),
        trending("trending"),
        fbfeed("fbfeed");

        private String name;

        private ObjectType(String name) {
            this.name = name;
        }

        public String getType() {
            return this.name;
        }

        /**
         * Scans the constants in order. A null or unmatched value returns null instead of throwing
         * as valueOf would.
         */
        public static ObjectType fromString(String value) {
            if (value != null) {
                for (ObjectType type : ObjectType.values()) {
                    if (value.equalsIgnoreCase(type.name)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Ids are matched exactly, and getType returns the same id, so fromId(x.getType()) gives x
     * back.
     */
    public enum BoSubtype {
        Featured(1),
        Location(2),
        Cuisine(3);

        private int boSubtypeId;

        BoSubtype(int boSubtypeId) {
            this.boSubtypeId = boSubtypeId;
        }

        public int getType() {
            return this.boSubtypeId;
        }

        public static BoSubtype fromId(int value) {
            for (BoSubtype type : BoSubtype.values()) {
                if (value == type.boSubtypeId) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Uses the same lookup rule as ObjectType, a case-insensitive match on the wire name, so a
     * missing or unknown subtype gives null.
     */
    public enum SubType {
        cuisine("cuisine"),
        food("food"),
        level2("level2"),
        level1("level1"),
        location("location");

        private String name;

        private SubType(String name) {
            this.name = name;
        }

        public String getType() {
            return this.name;
        }

        public static SubType fromString(String value) {
            if (value != null) {
                for (SubType type : SubType.values()) {
                    if (value.equalsIgnoreCase(type.name)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }
}
