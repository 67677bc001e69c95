package com.norvitix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stub server's part for the Snap app's endpoints (SnapApiClient, NorviTixApiClient,
 * SnapUserApi: ServerConfig.ApiEndpoint), in the JSON shapes the app's lib/** models and pojos
 * read: the app config (version check, list checksums), the living cities, the city of the
 * caller's network (snap_networks: address prefix -> city id), Snap session start
 * (guest and user), the home screen (slider, menu, topics, unread activity count, popular photos,
 * following feed, chart restaurants), news, user profiles, bookmark counts, follows, offer promotions, photo likes and bookmarks, push device
 * tokens, and the legacy account calls (logon for a token, user info, register, restaurant detail,
 * forgotten password, living city). State lives in the server's tables: snap_config (minAppVersion,
 * latestAppVer, updateUrl), snap_countries (country id -> country with its cities), snap_topics (id
 * -> topic, editor pick ("trending") or banner of a city), snap_pois (id -> restaurant),
 * snap_photos (id -> photo with its author, restaurant, likers and bookmarkers), snap_device_tokens
 * (device id -> push token), snap_users (user name -> user), snap_legacy_tokens (legacy auth token
 * -> user name), snap_sessions (session token -> user name or "guest"), snap_guest_cities (session
 * token -> city), snap_living_cities (user name, "guest:" + session token, or "guest" -> city),
 * snap_activities (user name -> activities), snap_follows (user name -> followed user names),
 * snap_promotions (id -> offer promotion of a region), snap_password_mails (email -> time sent),
 * snap_poi_bookmarks, snap_topic_bookmarks, snap_coupon_bookmarks (user name -> bookmarked ids,
 * changed in batches too),
 * snap_news (id -> news of a city); topic and editor pick details with their photos or restaurants
 * (snap_topic_photos: topic id -> photo ids), their bookmarks, friends' restaurants and home
 * cooks, editor picks of a city, nearby restaurants, and offers
 * (snap_offers: coupon id -> offer of a restaurant) with their filter statistics and bookmarks, new restaurants of
 * an OR region (by the restaurants' openSince) and a city's social feed (made from its photos); the
 * maps of nearby, topic, new, offer and bookmarked restaurants and of the bookmarked offers'
 * restaurants (restaurantsOnMap).
 */
public final class SnapApi {
    static final String GUEST = "guest";

    private SnapApi() {
    }

    static void register(StubServer server) {
        seedCountries(server);
        server.table("snap_config").put("minAppVersion", "0");
        server.table("snap_config").put("latestAppVer", "0");
        server.table("snap_config").put("updateUrl", "");

        server.route("GET", "/api/v3/setting/appConfig", r -> appConfig(server, r));
        server.route("GET", "/api/v3.1/explore/livingCities", r -> Reply.ok(livingCities(server)));
        server.route("GET", "/api/v3/explore/city", r -> exploreCity(server, r));
        server.route("POST", "/api/v3/session/start/guest", r -> guestSession(server, r));
        server.route("POST", "/api/v3/session/start", r -> userSession(server, r));
        server.route("POST", "/api/UserGetTokenApi.htm", r -> legacyLogon(server, r));
        server.route("GET", "/api/UserGetInfoApi.htm", r -> legacyUserInfo(server, r));
        server.route("POST", "/api/UserRegisterApi.htm", r -> legacyRegister(server, r));
        seedTopics(server);
        server.route("GET", "/api/v3/home/slider", r -> homeSlider(server, r));
        server.route("GET", "/api/v3\\.1/home/city/(\\d+)/menu", r -> homeMenu(server, Integer.parseInt(r.groups.get(0))));
        server.route("GET", "/api/v3\\.1/home/topics", r -> homeTopics(server, r));
        server.route("GET", "/api/v3/home/charttopic/pois", r -> chartPois(server, r));
        // the home screen's home cooking row
        server.route("GET", "/api/v3\\.1/home/photo/homecooking", r -> homeBrowseHomeCooking(server, r));
        server.route("GET", "/api/v3/promotion/unreadmessage", r -> unreadCount(server, r));
        server.route("GET", "/api/v3/promotion/feed", r -> newsFeed(server, r));
        seedPhotos(server);
        server.route("GET", "/api/v3\\.2/home/photo/popular", r -> popularPhotos(server, r));
        server.route("*", "/api/v3/photo/(\\d+)/(like|bookmark)", r -> markPhoto(server, r));
        server.route("GET", "/api/v3\\.2/photo/(\\d+)", r -> photoDetail(server, r));
        server.route("POST", "/api/v3/photo/(\\d+)/rate", r -> ratePhoto(server, r));
        server.route("DELETE", "/api/v3/photo/(\\d+)", r -> deletePhoto(server, r));
        server.route("POST", "/api/v3\\.2/home/photo/following", r -> followingFeed(server, r));
        server.route("*", "/api/ApiFollowUser", r -> follow(server, r));
        server.route("GET", "/api/v3/user/info", r -> userInfo(server, r, null));
        server.route("GET", "/api/v3/coupon/promotions/snap", r -> offerPromotions(server, r));
        server.route("GET", "/api/Sr2ForSnapApi.htm", r -> restaurantDetail(server, r));
        server.route("GET", "/api/v3/user/([^/]+)/info", r -> userInfo(server, r, r.groups.get(0)));
        server.route("GET", "/api/v3/user/bookmarkCounts", r -> bookmarkCounts(server, r));
        server.route("POST", "/api/v3/setting/deviceToken(/delete)?", r -> deviceToken(server, r));
        server.route("GET", "/api/v3/seo/decode/(.*)", r -> deepLink(server, r));
        server.route("GET", "/api/v3/user/search", r -> searchUsers(server, r));
        // Several legacy calls share a path and are told apart by their "method" parameter.
        server.route("*", "/api/(api\\.htm|UnmappedGolden5)", r -> legacyMethod(server, r));
        // topics, editor picks, nearby restaurants and offers
        seedBrowse(server);
        server.route("GET", "/api/v3\\.1/topic/(\\d+)", r -> topic(server, r, "Topic"));
        server.route("GET", "/api/v3\\.1/trending/(\\d+)", r -> topic(server, r, "trending"));
        server.route("GET", "/api/v3\\.2/(topic|trending)/(\\d+)/photo", r -> topicPhotos(server, r));
        server.route("GET", "/api/v3/topic/(\\d+)/pois/map",
                r -> restaurantsOnMap(server, r, keepBookmarked(server, r, photosOfTopic(server, r.groups.get(0)))));
        server.route("GET", "/api/v3/topic/(\\d+)/filterstatistic", r -> filterStatistic(server, topicPois(server, r.groups.get(0))));
        server.route("GET", "/api/v3\\.1/home/trendings", r -> editorPicks(server, r));
        server.route("GET", "/api/v3/explore/nearby", r -> nearby(server, r));
        server.route("GET", "/api/v3/explore/nearby/pois/map", r -> nearby(server, r));
        server.route("GET", "/api/v3/offer/city/(\\d+)/coupons", r -> offers(server, r));
        server.route("GET", "/api/v3/offer/city/(\\d+)/coupons/map", r -> restaurantsOnMap(server, r, photosOfPois(server, column(cityOffers(server, r), "poiId"))));
        server.route("GET", "/api/v3/offer/city/(\\d+)/coupon/(\\d+)", r -> offerDetail(server, r));
        server.route("GET", "/api/v3/coupon/(\\d+)/mobile", r -> restaurantOffer(server, r));
        server.route("*", "/api/v3/offer/city/(\\d+)/coupon/(\\d+)/bookmark", r -> bookmarkOffer(server, r));
        server.route("GET", "/api/v3/offer/city/(\\d+)/filterstatistic", r -> filterStatistic(server, offerPois(server, r.groups.get(0))));
        server.route("GET", "/api/v3/orregion/(\\d+)/newpois", r -> newRestaurants(server, r));
        server.route("GET", "/api/v3/orregion/(\\d+)/newpois/map", r -> restaurantsOnMap(server, r, photosOfPois(server, column(newPois(server, r), "id"))));
        server.route("GET", "/api/v3/orregion/(\\d+)/filterstatistic", r -> filterStatistic(server, regionPois(server, r.groups.get(0))));
        server.route("GET", "/api/v3/home/fbfeed", r -> socialFeed(server, r));
        server.route("*", "/api/v3/topic/(\\d+)/bookmark", r -> bookmarkTopic(server, r));
        server.route("PUT", "/api/v3/user/trendingtopic", r -> updateBookmarks(server, r, "snap_topics", "snap_topic_bookmarks"));
        server.route("PUT", "/api/v3/user/bookmarkedpois", r -> updateBookmarks(server, r, "snap_pois", "snap_poi_bookmarks"));
        server.route("PUT", "/api/v3\\.2/user/bookmarkedphotos", r -> updateBookmarks(server, r, "snap_photos", null));
        server.route("PUT", "/api/v3/coupon/bookmarks", r -> updateBookmarks(server, r, "snap_offers", "snap_coupon_bookmarks"));
        server.route("GET", "/api/v3/user/bookmarkedpois/map",
                r -> restaurantsOnMap(server, r, photosOfPois(server, listOf(server, "snap_poi_bookmarks", sessionOwner(server, r)))));
        server.route("GET", "/api/v3/user/coupons/map", r -> restaurantsOnMap(server, r, photosOfPois(server, bookmarkedOfferPois(server, r))));
        server.route("GET", "/api/v3/topic/(\\d+)/foodiesrecommend", r -> topicFriends(server, r));
        server.route("GET", "/api/v3\\.1/homecooking/(\\d+)/photo", r -> homeCooking(server, r));
        SnapSearchApi.register(server);
        SnapUploadApi.register(server);
        SnapSr2Api.register(server);
        SnapSettingApi.register(server);
        SnapProfileApi.register(server);
    }

    /** A user that the legacy logon accepts; its ids are numbered in the order users are added. */
    public static Map<String, Object> addUser(StubServer server, String username, String password, String registerCountry) {
        int n = server.table("snap_users").size() + 1;
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", username);
        user.put("password", password);
        user.put("orUserId", 5000 + n);
        user.put("snapUserId", 9000 + n);
        user.put("ssoUserId", "snap-sso-" + username);
        user.put("email", username + "@example.com");
        user.put("registerCountry", registerCountry);
        user.put("bio", "");
        user.put("photoIcon", "/avatar/" + username + ".png");
        user.put("coverPhoto", "");
        server.table("snap_users").put(username, user);
        return user;
    }

    // --- app start ---

    /**
     * The version check compares the app's appVersion with snap_config: below minAppVersion it is
     * not compatible (forced update); below latestAppVer a reminder message comes with it. The
     * checksums change whenever the tables they stand for change.
     */
    private static Reply appConfig(StubServer server, Request r) {
        String version = r.param("appVersion");
        if (version == null || r.param("appType") == null) {
            return error(400, "appType and appVersion are required");
        }
        Map<String, Object> config = server.table("snap_config");
        String latest = (String) config.get("latestAppVer");
        boolean compatible = compareVersions(version, (String) config.get("minAppVersion")) >= 0;
        boolean outdated = compareVersions(version, latest) < 0;

        Map<String, Object> check = new LinkedHashMap<>();
        check.put("isAppVerCompat", compatible);
        check.put("promptIntervalDays", outdated ? "1" : "");
        check.put("latestAppVer", latest);
        check.put("url", config.get("updateUrl"));
        check.put("msg", outdated ? "Version " + latest + " is available (you have " + version + ")" : "");
        Map<String, Object> checksums = new LinkedHashMap<>();
        checksums.put("codeLivingCityList", md5(StubServer.GSON.toJson(livingCities(server))));
        checksums.put("photoFeedbackTypesList", md5(StubServer.GSON.toJson(server.table("snap_feedback_types"))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("versionCheck", check);
        answer.put("checksums", checksums);
        answer.put("promoPageUrl", "");
        return Reply.ok(answer);
    }

    private static Map<String, Object> livingCities(StubServer server) {
        List<Object> countries = new ArrayList<>();
        server.table("snap_countries").entrySet().stream()
                .sorted((a, b) -> Integer.compare(Integer.parseInt(a.getKey()), Integer.parseInt(b.getKey())))
                .forEach(e -> countries.add(e.getValue()));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("countries", countries);
        return answer;
    }

    private static void seedCountries(StubServer server) {
        Object[][] rows = {
                // country id, country name, site id, then per city: city id, OR region id, name
                {1, "Hong Kong", "hk", new Object[][] {{1, 0, "Hong Kong"}, {2, 1, "Macau"}}},
                {7, "Singapore", "sg", new Object[][] {{300, 300, "Singapore"}}},
                {10, "Taiwan", "tw", new Object[][] {{704, 704, "Taipei"}, {705, 705, "Taichung"}}},
        };
        for (Object[] row : rows) {
            Map<String, Object> country = new LinkedHashMap<>();
            country.put("id", row[0]);
            country.put("names", names((String) row[1]));
            country.put("siteId", row[2]);
            country.put("termOfServiceUrl", "/" + row[2] + "/terms");
            country.put("privacyPolicyUrl", "/" + row[2] + "/privacy");
            List<Object> cities = new ArrayList<>();
            for (Object[] c : (Object[][]) row[3]) {
                Map<String, Object> city = new LinkedHashMap<>();
                city.put("id", c[0]);
                city.put("orRegionId", c[1]);
                city.put("isPopular", cities.isEmpty());
                city.put("names", names((String) c[2]));
                cities.add(city);
            }
            country.put("cities", cities);
            server.table("snap_countries").put(String.valueOf(row[0]), country);
        }
    }

    private static Map<String, Object> names(String en) {
        Map<String, Object> names = new LinkedHashMap<>();
        for (String lang : new String[] {"en", "id", "sc", "tc", "th", "ja"}) {
            names.put(lang, en);
        }
        return names;
    }

    private static boolean cityExists(StubServer server, int cityId) {
        return city(server, cityId) != null;
    }

    /** A living city by its id (null when none has it). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> city(StubServer server, int cityId) {
        for (Object country : server.table("snap_countries").values()) {
            for (Object city : (List<Object>) ((Map<String, Object>) country).get("cities")) {
                if (((Number) ((Map<String, Object>) city).get("id")).intValue() == cityId) {
                    return (Map<String, Object>) city;
                }
            }
        }
        return null;
    }

    /**
     * The city of the caller, located by its network as the server locates a device without
     * asking it (snap_networks: address prefix -> city id): a match with the city and its
     * country, or no match for a network of no known city.
     */
    @SuppressWarnings("unchecked")
    private static Reply exploreCity(StubServer server, Request r) {
        Map<String, Object> city = null;
        for (Map.Entry<String, Object> network : server.table("snap_networks").entrySet()) {
            if (city == null && r.remoteAddress.startsWith(network.getKey())) {
                city = city(server, (Integer) network.getValue());
            }
        }
        if (city == null) {
            return Reply.ok(Map.of("match", false));
        }
        Map<String, Object> country = (Map<String, Object>) server.table("snap_countries")
                .get(String.valueOf(countryOfCity(server, (Integer) city.get("id"))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("match", true);
        answer.put("city", Map.of("id", city.get("id"), "name", ((Map<String, Object>) city.get("names")).get("en"),
                "isDefault", city.get("isPopular")));
        answer.put("country", Map.of("id", country.get("id"), "name", ((Map<String, Object>) country.get("names")).get("en"),
                "code", country.get("siteId")));
        return Reply.ok(answer);
    }

    // --- home ---

    /** Topics, editor picks ("trending") and banners of each seeded city, numbered in order. */
    private static void seedTopics(StubServer server) {
        Object[][] rows = {
                // city id, object type, name
                {1, "Topic", "Dim Sum"}, {1, "Topic", "Late Night Eats"}, {1, "trending", "Best Egg Tarts"},
                {1, "banner", "Food Festival"},
                {704, "Topic", "Beef Noodles"}, {704, "trending", "Night Markets"},
                {300, "Topic", "Hawker Centres"},
        };
        for (Object[] row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            int id = server.table("snap_topics").size() + 101;
            item.put("id", id);
            item.put("cityId", row[0]);
            item.put("countryId", countryOfCity(server, (Integer) row[0]));
            item.put("objectType", row[1]);
            item.put("name", row[2]);
            item.put("title", row[2]);
            item.put("coverUrl", "/covers/" + id + ".jpg");
            // the link deepLink decodes: an editor pick's, a topic's (its restaurants tab); a banner's web page
            item.put("seoUrl", ("trending".equals(row[1]) ? "/editorPick/" : "Topic".equals(row[1]) ? "/restaurants/" : "/topic/") + id);
            item.put("subtype", "food");
            server.table("snap_topics").put(String.valueOf(id), item);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> topicsOf(StubServer server, int cityId, String objectType) {
        List<Map<String, Object>> list = new ArrayList<>();
        server.table("snap_topics").values().stream()
                .map(t -> (Map<String, Object>) t)
                .filter(t -> ((Integer) t.get("cityId")) == cityId && objectType.equals(t.get("objectType")))
                .sorted((a, b) -> Integer.compare((Integer) a.get("id"), (Integer) b.get("id")))
                .forEach(list::add);
        return list;
    }

    /** The city's banners, then its editor picks, as slider items. */
    private static Reply homeSlider(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        if (!cityExists(server, cityId)) {
            return error(400, "unknown cityId " + r.param("cityId"));
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> banner : topicsOf(server, cityId, "banner")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("objectType", "banner");
            item.put("id", String.valueOf(banner.get("id")));
            item.put("bannerImageUrl", banner.get("coverUrl"));
            item.put("bannerLinkUrl", banner.get("seoUrl"));
            items.add(item);
        }
        for (Map<String, Object> pick : topicsOf(server, cityId, "trending")) {
            Map<String, Object> item = new LinkedHashMap<>(pick);
            item.put("objectName", pick.get("title"));
            items.add(item);
        }
        return Reply.ok(Map.of("sliderItems", items));
    }

    /**
     * The home menu of a city: bookmarks and nearby always, editor picks when the city has some or
     * a social feed (its photos), new restaurants when its OR region has restaurants with an
     * opening date, offers when it has some. Types are the app's MenuType ids.
     */
    private static Reply homeMenu(StubServer server, int cityId) {
        if (!cityExists(server, cityId)) {
            return error(404, "unknown city " + cityId);
        }
        List<Object> items = new ArrayList<>();
        items.add(menuItem(1, "My Bookmarks", items.size()));
        items.add(menuItem(2, "Nearby", items.size()));
        if (!topicsOf(server, cityId, "trending").isEmpty() || !chartPhotos(server, cityId).isEmpty()) {
            items.add(menuItem(5, "Editor's Picks", items.size()));
        }
        if (regionPois(server, String.valueOf(city(server, cityId).get("orRegionId"))).stream().anyMatch(p -> p.get("openSince") != null)) {
            items.add(menuItem(6, "New Restaurants", items.size()));
        }
        if (!offerPois(server, String.valueOf(cityId)).isEmpty()) {
            items.add(menuItem(4, "Offers", items.size()));
        }
        return Reply.ok(Map.of("items", items));
    }

    private static Map<String, Object> menuItem(int type, String name, int index) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", index + 1);
        item.put("type", type);
        item.put("name", name);
        item.put("coverUrl", "/menu/" + type + ".png");
        item.put("showInLineNum", 1);
        return item;
    }

    /**
     * The city's topics as the app reads them: a topic group (a home tile) whose children refer to
     * the city's topics, the city's chart group (the chart topic, priority 1), and the topic objects
     * themselves.
     */
    private static Reply homeTopics(StubServer server, Request r) {
        int cityId = parseInt(r.param("CityId"), -1);
        if (!cityExists(server, cityId)) {
            return error(400, "unknown CityId " + r.param("CityId"));
        }
        List<Object> objects = new ArrayList<>();
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> topic : topicsOf(server, cityId, "Topic")) {
            children.add(Map.of("objectType", "topicRef", "id", topic.get("id")));
            objects.add(topic);
        }
        int groupId = 10000 + cityId;
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("objectType", "topicGroup");
        group.put("id", groupId);
        group.put("name", "Topics");
        group.put("subtype", "level1");
        group.put("cityId", cityId);
        group.put("children", children);
        objects.add(0, group);
        Map<String, Object> chart = new LinkedHashMap<>();
        chart.put("objectType", "topicGroup");
        chart.put("id", 20000 + cityId);
        chart.put("name", "Top Restaurants");
        chart.put("subtype", "level1");
        chart.put("cityId", cityId);
        chart.put("isChart", true);
        chart.put("priority", 1);
        chart.put("children", List.of());
        objects.add(chart);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", List.of(Map.of("objectType", "topicGroup", "id", groupId, "isMenuItem", false),
                Map.of("objectType", "topicGroup", "id", 20000 + cityId, "isMenuItem", false)));
        answer.put("objects", objects);
        return Reply.ok(answer);
    }

    /**
     * The restaurants of the city's chart (itemId is the city's chart group): the city's
     * restaurants in the order of their most liked photo.
     */
    @SuppressWarnings("unchecked")
    private static Reply chartPois(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        if (!cityExists(server, cityId) || parseInt(r.param("itemId"), -1) != 20000 + cityId) {
            return error(404, "no chart " + r.param("itemId") + " in city " + r.param("cityId"));
        }
        return restaurantsOfPhotos(server, r, chartPhotos(server, cityId), null);
    }

    /** The photos of a city's chart: the city's photos, most liked first. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> chartPhotos(StubServer server, int cityId) {
        List<Map<String, Object>> photos = new ArrayList<>();
        server.table("snap_photos").values().stream().map(p -> (Map<String, Object>) p)
                .filter(p -> ((Integer) p.get("cityId")) == cityId)
                .sorted((a, b) -> Integer.compare(((List<?>) b.get("likedBy")).size(), ((List<?>) a.get("likedBy")).size()))
                .forEach(photos::add);
        return photos;
    }

    /**
     * Unread activities of the session's user (snap_activities: user name -> list of activities
     * with an id and a read flag); a guest or unknown token has none.
     */
    @SuppressWarnings("unchecked")
    private static Reply unreadCount(StubServer server, Request r) {
        Object owner = sessionOwner(server, r);
        List<Map<String, Object>> activities = owner == null ? List.of()
                : (List<Map<String, Object>>) server.table("snap_activities").getOrDefault(owner, List.of());
        int unread = 0;
        int maxId = 0;
        for (Map<String, Object> activity : activities) {
            if (!Boolean.TRUE.equals(activity.get("read"))) {
                unread++;
            }
            maxId = Math.max(maxId, (Integer) activity.get("id"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("unreadActivityCount", unread);
        answer.put("maxid", maxId);
        return Reply.ok(answer);
    }

    /**
     * The news of a city (snap_news: id -> news with its cityId and the fields the app shows),
     * newest first: those of CityId with an id below RecsBeforeId (when given), at most Rows.
     */
    @SuppressWarnings("unchecked")
    private static Reply newsFeed(StubServer server, Request r) {
        int cityId = parseInt(r.param("CityId"), -1);
        int before = parseInt(r.param("RecsBeforeId"), Integer.MAX_VALUE);
        int rows = parseInt(r.param("Rows"), 20);
        List<Integer> ids = new ArrayList<>();
        for (String key : server.table("snap_news").keySet()) {
            int id = Integer.parseInt(key);
            Map<String, Object> news = (Map<String, Object>) server.table("snap_news").get(key);
            if (id < before && Integer.valueOf(cityId).equals(news.get("cityId"))) {
                ids.add(id);
            }
        }
        ids.sort(java.util.Comparator.reverseOrder());
        List<Object> list = new ArrayList<>();
        for (Integer id : ids.subList(0, Math.min(rows, ids.size()))) {
            Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) server.table("snap_news").get(String.valueOf(id)));
            item.remove("cityId");
            item.put("PushNotificationId", String.valueOf(id));
            list.add(item);
        }
        return Reply.ok(Map.of("news", list));
    }

    /** Adds an unread activity for a user (someone liked a photo, followed them, ...). */
    @SuppressWarnings("unchecked")
    public static void addActivity(StubServer server, String username, String text) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) server.table("snap_activities")
                .computeIfAbsent(username, k -> new ArrayList<>());
        Map<String, Object> activity = new LinkedHashMap<>();
        activity.put("id", list.size() + 1);
        activity.put("text", text);
        activity.put("read", false);
        list.add(activity);
    }

    /**
     * The user name (or "guest") of the request's "Authorization: Bearer" token: a Snap session
     * token, or the legacy token of a signed-in user (the app sends that one once the user's
     * session has started).
     */
    static Object sessionOwner(StubServer server, Request r) {
        String auth = r.header("authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String token = auth.substring("Bearer ".length());
        Object owner = server.table("snap_sessions").get(token);
        return owner != null ? owner : server.table("snap_legacy_tokens").get(token);
    }

    @SuppressWarnings("unchecked")
    private static int countryOfCity(StubServer server, int cityId) {
        for (Map.Entry<String, Object> e : server.table("snap_countries").entrySet()) {
            for (Object city : (List<Object>) ((Map<String, Object>) e.getValue()).get("cities")) {
                if (((Number) ((Map<String, Object>) city).get("id")).intValue() == cityId) {
                    return Integer.parseInt(e.getKey());
                }
            }
        }
        return 0;
    }

    // --- photos ---

    /** Two photographers with photos of restaurants (snap_pois) in their cities, and their likes. */
    private static void seedPhotos(StubServer server) {
        addUser(server, "foodie_hk", UUID.randomUUID().toString(), "HK");
        addUser(server, "noodle_tw", UUID.randomUUID().toString(), "TW");
        Object[][] pois = {{1, 1, "Lin Heung Tea House"}, {2, 1, "Kam's Roast Goose"}, {3, 704, "Yong Kang Beef Noodles"}};
        for (Object[] p : pois) {
            Map<String, Object> poi = new LinkedHashMap<>();
            poi.put("objectType", "poi");
            poi.put("id", p[0]);
            poi.put("orPoiId", 70000 + (Integer) p[0]);
            poi.put("cityId", p[1]);
            poi.put("displayName", p[2]);
            server.table("snap_pois").put(String.valueOf(p[0]), poi);
        }
        // author, poi, dish, likes
        Object[][] photos = {{"foodie_hk", 1, "Har Gow", 3}, {"foodie_hk", 2, "Roast Goose", 7},
                {"foodie_hk", 1, "Egg Tart", 5}, {"noodle_tw", 3, "Beef Noodle Soup", 4}};
        for (Object[] p : photos) {
            int id = server.table("snap_photos").size() + 301;
            Map<String, Object> poi = poi(server, (Integer) p[1]);
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("id", id);
            photo.put("author", p[0]);
            photo.put("poiId", p[1]);
            photo.put("cityId", poi.get("cityId"));
            photo.put("dishName", p[2]);
            List<String> likedBy = new ArrayList<>();
            for (int i = 0; i < (Integer) p[3]; i++) {
                likedBy.add("fan" + i);
            }
            photo.put("likedBy", likedBy);
            server.table("snap_photos").put(String.valueOf(id), photo);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> poi(StubServer server, int id) {
        return (Map<String, Object>) server.table("snap_pois").get(String.valueOf(id));
    }

    /**
     * The city's photos, most liked first, as an activity stream: items (actor, object, seqNum)
     * and the objects they refer to (photos, their authors and restaurants). seqNum counts down
     * from the first photo, so recsBeforeSeqNum gives the next page; rows limits the page.
     */
    @SuppressWarnings("unchecked")
    private static Reply popularPhotos(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        if (!cityExists(server, cityId)) {
            return error(400, "unknown cityId " + r.param("cityId"));
        }
        List<Map<String, Object>> photos = new ArrayList<>();
        server.table("snap_photos").values().stream().map(p -> (Map<String, Object>) p)
                .filter(p -> ((Integer) p.get("cityId")) == cityId)
                .sorted((a, b) -> {
                    int d = Integer.compare(((List<?>) b.get("likedBy")).size(), ((List<?>) a.get("likedBy")).size());
                    return d != 0 ? d : Integer.compare((Integer) a.get("id"), (Integer) b.get("id"));
                })
                .forEach(photos::add);
        int rows = parseInt(r.param("rows"), 20);
        int before = parseInt(r.param("recsBeforeSeqNum"), Integer.MAX_VALUE);
        Object viewer = sessionOwner(server, r);
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (int i = 0; i < photos.size() && items.size() < rows; i++) {
            int seqNum = photos.size() - i;
            if (seqNum >= before) {
                continue;
            }
            Map<String, Object> photo = photos.get(i);
            Map<String, Object> author = user(server, (String) photo.get("author"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("actor", Map.of("objectType", "person", "id", String.valueOf(author.get("snapUserId"))));
            item.put("object", Map.of("objectType", "photo", "id", String.valueOf(photo.get("id"))));
            item.put("published", "2026-01-0" + (1 + i % 9) + "T12:00:00");
            item.put("seqNum", String.valueOf(seqNum));
            items.add(item);

            addPhotoObjects(server, photo, viewer, objects);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("totalItemCount", photos.size());
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        return Reply.ok(answer);
    }

    /** A photo's object, its author's and its restaurant's, keyed so each goes into "objects" once. */
    static void addPhotoObjects(StubServer server, Map<String, Object> photo, Object viewer, Map<String, Object> objects) {
        Map<String, Object> author = user(server, (String) photo.get("author"));
        List<?> likedBy = (List<?>) photo.get("likedBy");
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("objectType", "photo");
        p.put("id", String.valueOf(photo.get("id")));
        p.put("dishName", photo.get("dishName"));
        p.put("url", "/photos/" + photo.get("id") + ".jpg");
        p.put("likes", likedBy.size());
        p.put("liked", viewer != null && likedBy.contains(viewer));
        p.put("poiId", photo.get("poiId"));
        p.put("cityId", photo.get("cityId"));
        p.put("countryId", countryOfCity(server, (Integer) photo.get("cityId")));
        p.put("tags", List.of());
        p.put("photoPoiTypeId", placeType(server, photo));
        objects.put("photo" + photo.get("id"), p);
        objects.put("person" + author.get("snapUserId"), person(author));
        // A photo of a place its author typed names that place; a home-cooked one names none.
        Map<String, Object> poi = poi(server, (Integer) photo.get("poiId"));
        if (!SnapUploadApi.addUnofficialPoi(server, photo, p) && poi != null) {
            objects.put("poi" + photo.get("poiId"), poi);
        } else {
            p.remove("poiId"); // the app reads any poiId as the photo's restaurant
        }
    }

    /** The type of a photo's place as the app reads photoPoiTypeId: 11 a restaurant, 12 a typed place, 1 home cooking. */
    static int placeType(StubServer server, Map<String, Object> photo) {
        return photo.get("unofficialPoiId") != null ? 12 : poi(server, (Integer) photo.get("poiId")) != null ? 11 : 1;
    }

    static Map<String, Object> person(Map<String, Object> user) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("objectType", "person");
        person.put("id", String.valueOf(user.get("snapUserId")));
        person.put("displayName", user.get("username"));
        person.put("ssoUserId", user.get("ssoUserId"));
        person.put("orUserId", String.valueOf(user.get("orUserId")));
        if (!"".equals(user.get("photoIcon"))) { // a user without a picture ("") has no image
            person.put("image", Map.of("url", user.get("photoIcon")));
        }
        return person;
    }

    /**
     * The following feed of the session's user: one item for each followed user with photos, then
     * one for the user's own photos, newest photos first, its photos as the item's objects.
     */
    @SuppressWarnings("unchecked")
    private static Reply followingFeed(StubServer server, Request r) {
        Object viewer = sessionOwner(server, r);
        if (viewer == null) {
            return error(401, "no session");
        }
        List<Object> followed = new ArrayList<>((List<Object>) server.table("snap_follows").getOrDefault(String.valueOf(viewer), List.of()));
        if (user(server, String.valueOf(viewer)) != null) {
            followed.add(viewer);
        }
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (Object name : followed) {
            Map<String, Object> author = user(server, (String) name);
            List<Object> refs = new ArrayList<>();
            server.table("snap_photos").values().stream().map(p -> (Map<String, Object>) p)
                    .filter(p -> name.equals(p.get("author")))
                    .sorted((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")))
                    .forEach(p -> {
                        refs.add(Map.of("objectType", "photo", "id", String.valueOf(p.get("id"))));
                        addPhotoObjects(server, p, viewer, objects);
                    });
            if (!refs.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("actor", Map.of("objectType", "person", "id", String.valueOf(author.get("snapUserId"))));
                item.put("objects", refs);
                item.put("published", "2026-01-01T12:00:00");
                items.add(item);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        answer.put("pagination", Map.of("hasMore", false));
        return Reply.ok(answer);
    }

    /**
     * snap.user.follow: the caller (legacy auth_token) follows or unfollows the users of
     * sso_user_ids (action_type "follow" / "unfollow"); an unknown user answers Status 404.
     */
    @SuppressWarnings("unchecked")
    private static Reply follow(StubServer server, Request r) {
        String token = r.param("auth_token");
        Object viewer = token == null ? null : server.table("snap_legacy_tokens").get(token);
        Map<String, Object> target = null;
        for (Object u : server.table("snap_users").values()) {
            if (((Map<String, Object>) u).get("ssoUserId").equals(r.param("sso_user_ids"))) {
                target = (Map<String, Object>) u;
            }
        }
        Map<String, Object> root = new LinkedHashMap<>();
        if (viewer == null || target == null) {
            root.put("System", List.of(Map.of("Status", viewer == null ? 401 : 404)));
            return Reply.ok(Map.of("Root", root));
        }
        List<Object> followed = (List<Object>) server.table("snap_follows").computeIfAbsent((String) viewer, k -> new ArrayList<>());
        boolean unfollow = "unfollow".equals(r.param("action_type"));
        followed.remove(target.get("username"));
        if (!unfollow) {
            followed.add(target.get("username"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Follows", List.of(Map.of("Follow", List.of(Map.of("SSOUserId", target.get("ssoUserId"))))));
        data.put("Succeed", "1");
        data.put("UnFollows", unfollow ? "1" : "0");
        root.put("System", List.of(Map.of("Status", 200)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * A user's profile with counts worked out from the tables: photos (all; at restaurants and typed
     * places; home cooking; selfies), photos bookmarked, followers and followings. The id is a snap
     * or SSO user id; without one it is the session's user (401 for a guest or no session).
     */
    @SuppressWarnings("unchecked")
    private static Reply userInfo(StubServer server, Request r, String snapUserId) {
        Object viewer = sessionOwner(server, r);
        Map<String, Object> user = null;
        for (Object u : server.table("snap_users").values()) {
            Map<String, Object> candidate = (Map<String, Object>) u;
            if (snapUserId == null ? candidate.get("username").equals(viewer)
                    : String.valueOf(candidate.get("snapUserId")).equals(snapUserId) || candidate.get("ssoUserId").equals(snapUserId)) {
                user = candidate;
            }
        }
        if (user == null) {
            return snapUserId == null ? error(401, "no signed-in session") : error(404, "no such user " + snapUserId);
        }
        String name = (String) user.get("username");
        int photos = 0;
        int homeCooking = 0;
        int selfies = 0;
        int bookmarked = 0;
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            boolean own = name.equals(photo.get("author"));
            photos += own ? 1 : 0;
            homeCooking += own && SnapProfileApi.isOfKind(server, photo, "homecooking") ? 1 : 0;
            selfies += own && SnapProfileApi.isOfKind(server, photo, "selfie") ? 1 : 0;
            bookmarked += ((List<Object>) photo.getOrDefault("bookmarkedBy", List.of())).contains(name) ? 1 : 0;
        }
        int followers = 0;
        for (Object list : server.table("snap_follows").values()) {
            followers += ((List<Object>) list).contains(name) ? 1 : 0;
        }
        List<Object> following = (List<Object>) server.table("snap_follows").getOrDefault(name, List.of());
        Map<String, Object> answer = person(user);
        answer.put("photoCount", photos);
        answer.put("isFollowed", viewer != null && ((List<Object>) server.table("snap_follows")
                .getOrDefault(String.valueOf(viewer), List.of())).contains(name));
        answer.put("statistics", Map.of(
                "album", Map.of("allPhotoCount", photos, "restaurantCount", photos - homeCooking,
                        "homeCookingCount", homeCooking, "selfieCount", selfies),
                "bookmark", Map.of("photoCount", bookmarked),
                "follow", Map.of("followerCount", followers, "followingCount", following.size())));
        return Reply.ok(answer);
    }

    /**
     * The session's user's bookmark counts: photos from the photos' bookmarkers; restaurants, topics
     * and offers from snap_poi_bookmarks, snap_topic_bookmarks and snap_coupon_bookmarks (user name
     * -> list of ids). 401 for a guest or no session.
     */
    @SuppressWarnings("unchecked")
    private static Reply bookmarkCounts(StubServer server, Request r) {
        Object viewer = sessionOwner(server, r);
        if (viewer == null || GUEST.equals(viewer)) {
            return error(401, "no signed-in session");
        }
        String name = String.valueOf(viewer);
        int photos = 0;
        for (Object p : server.table("snap_photos").values()) {
            photos += ((List<Object>) ((Map<String, Object>) p).getOrDefault("bookmarkedBy", List.of())).contains(name) ? 1 : 0;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("bookmarkedPhotoCount", photos);
        answer.put("bookmarkedPoiCount", ((List<Object>) server.table("snap_poi_bookmarks").getOrDefault(name, List.of())).size());
        answer.put("bookmarkedTopicCount", ((List<Object>) server.table("snap_topic_bookmarks").getOrDefault(name, List.of())).size());
        answer.put("bookmarkedCouponCount", ((List<Object>) server.table("snap_coupon_bookmarks").getOrDefault(name, List.of())).size());
        return Reply.ok(answer);
    }

    /**
     * The offer promotions running in a region (snap_promotions: id -> promotion with its
     * regionId); a region without any gets an empty list.
     */
    @SuppressWarnings("unchecked")
    private static Reply offerPromotions(StubServer server, Request r) {
        int regionId = parseInt(r.param("regionId"), -1);
        List<Object> promotions = new ArrayList<>();
        for (Map.Entry<String, Object> e : server.table("snap_promotions").entrySet()) {
            Map<String, Object> promotion = (Map<String, Object>) e.getValue();
            if (((Integer) promotion.get("regionId")) == regionId) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("promotionId", Long.parseLong(e.getKey()));
                item.put("name", promotion.get("name"));
                for (String lang : new String[] {"EN", "TC", "SC", "ID", "TH"}) {
                    item.put("name" + lang, promotion.get("name"));
                }
                item.put("buttonForSnap", "/promotions/" + e.getKey() + ".png");
                item.put("highlightedButtonForSnap", "/promotions/" + e.getKey() + "-on.png");
                promotions.add(item);
            }
        }
        return Reply.ok(Map.of("promotions", promotions));
    }

    /** Runs an offer promotion in a region. */
    public static void addPromotion(StubServer server, int regionId, String name) {
        Map<String, Object> promotion = new LinkedHashMap<>();
        promotion.put("regionId", regionId);
        promotion.put("name", name);
        server.table("snap_promotions").put(String.valueOf(server.table("snap_promotions").size() + 1), promotion);
    }

    /**
     * or.poi.getdetailforsnap: the restaurant of OR id poi_id with counts from the tables (photos,
     * bookmarks of its photos), and the other restaurants of its city; an unknown id answers Status
     * 404.
     */
    @SuppressWarnings("unchecked")
    private static Reply restaurantDetail(StubServer server, Request r) {
        int orPoiId = parseInt(r.param("poi_id"), -1);
        Map<String, Object> poi = null;
        for (Object p : server.table("snap_pois").values()) {
            if (((Integer) ((Map<String, Object>) p).get("orPoiId")) == orPoiId) {
                poi = (Map<String, Object>) p;
            }
        }
        Map<String, Object> root = new LinkedHashMap<>();
        if (poi == null) {
            root.put("System", List.of(Map.of("Status", 404)));
            return Reply.ok(Map.of("Root", root));
        }
        List<Object> sameCity = new ArrayList<>();
        for (Object p : server.table("snap_pois").values()) {
            Map<String, Object> other = (Map<String, Object>) p;
            if (other != poi && other.get("cityId").equals(poi.get("cityId"))) {
                sameCity.add(legacyPoi(server, other));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Pois", List.of(Map.of("Poi", List.of(withCoupons(server, legacyPoi(server, poi))))));
        data.put("SameCuisineListPois", List.of(Map.of("Poi", sameCity)));
        root.put("System", List.of(Map.of("Status", 200)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> legacyPoi(StubServer server, Map<String, Object> poi) {
        int photos = 0;
        int bookmarks = 0;
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            if (photo.get("poiId").equals(poi.get("id"))) {
                photos++;
                bookmarks += ((List<Object>) photo.getOrDefault("bookmarkedBy", List.of())).size();
            }
        }
        Map<String, Object> legacy = new LinkedHashMap<>();
        legacy.put("SnapPoiId", poi.get("id"));
        legacy.put("OrPoiId", poi.get("orPoiId"));
        legacy.put("Id", poi.get("orPoiId"));
        legacy.put("Name", poi.get("displayName"));
        legacy.put("RegionId", poi.get("cityId"));
        legacy.put("PhotoCount", photos);
        legacy.put("BookmarkCount", bookmarks);
        legacy.put("Status", 1);
        // What the restaurant's page shows where the table has it: address, phone, map position,
        // its chain and its notices ({title, body}), numbered in order.
        for (String[] key : new String[][] {{"address", "Address"}, {"phone", "Phone"}, {"latitude", "MapLatitude"}, {"longitude", "MapLongitude"}, {"chainId", "ChainId"}}) {
            if (poi.containsKey(key[0])) {
                legacy.put(key[1], String.valueOf(poi.get(key[0])));
            }
        }
        legacy.put("IsChain", poi.containsKey("chainId") ? 1 : 0);
        List<Object> notices = new ArrayList<>();
        for (Object n : (List<Object>) poi.getOrDefault("notices", List.of())) {
            Map<String, Object> notice = (Map<String, Object>) n;
            notices.add(Map.of("NoticeId", String.valueOf(notices.size() + 1), "NoticeTitle", notice.get("title"),
                    "NoticeBody", notice.get("body"), "PublishTime", "2026-01-01"));
        }
        if (!notices.isEmpty()) {
            legacy.put("NoticeBoards", List.of(Map.of("NoticeBoard", notices)));
        }
        return legacy;
    }

    /**
     * Likes or bookmarks a photo for the session's user: PUT adds, DELETE takes back. A photo the
     * server does not know answers 404, a request without a session 401.
     */
    @SuppressWarnings("unchecked")
    private static Reply markPhoto(StubServer server, Request r) {
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(r.groups.get(0));
        if (photo == null) {
            return error(404, "no such photo " + r.groups.get(0));
        }
        Object viewer = sessionOwner(server, r);
        if (viewer == null) {
            return error(401, "no session");
        }
        boolean add = "PUT".equals(r.method);
        if (!add && !"DELETE".equals(r.method)) {
            return error(405, "PUT or DELETE");
        }
        List<Object> who = (List<Object>) photo.computeIfAbsent("like".equals(r.groups.get(1)) ? "likedBy" : "bookmarkedBy",
                k -> new ArrayList<>());
        if (add && !who.contains(viewer)) {
            who.add(viewer);
        } else if (!add) {
            who.remove(viewer);
        }
        return Reply.ok(Map.of("success", true, "count", who.size()));
    }

    /** One photo as the session's user sees it: liked, bookmarked, the rating they gave, author, restaurant. */
    @SuppressWarnings("unchecked")
    private static Reply photoDetail(StubServer server, Request r) {
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(r.groups.get(0));
        if (photo == null) {
            return error(404, "no such photo " + r.groups.get(0));
        }
        Object viewer = sessionOwner(server, r);
        List<?> likedBy = (List<?>) photo.get("likedBy");
        List<?> bookmarkedBy = (List<?>) photo.getOrDefault("bookmarkedBy", List.of());
        Map<String, Object> ratings = (Map<String, Object>) photo.getOrDefault("ratings", Map.of());
        Map<String, Object> poi = poi(server, (Integer) photo.get("poiId"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", String.valueOf(photo.get("id")));
        answer.put("dishName", photo.get("dishName"));
        answer.put("url", "/photos/" + photo.get("id") + ".jpg");
        answer.put("seoUrl", "/photo/" + photo.get("id"));
        answer.put("likes", likedBy.size());
        answer.put("liked", viewer != null && likedBy.contains(viewer));
        answer.put("bookmarks", bookmarkedBy.size());
        answer.put("bookmarked", viewer != null && bookmarkedBy.contains(viewer));
        answer.put("rating", viewer == null ? 0 : ratings.getOrDefault(String.valueOf(viewer), 0));
        answer.put("user", person(user(server, (String) photo.get("author"))));
        answer.put("photoPoiTypeId", placeType(server, photo));
        if (SnapUploadApi.addUnofficialPoi(server, photo, answer) || poi == null) {
            return Reply.ok(answer);
        }
        answer.put("poi", Map.of("snapPoiId", poi.get("id"), "orPoiId", poi.get("orPoiId"),
                "cityId", poi.get("cityId"), "name", poi.get("displayName")));
        return Reply.ok(answer);
    }

    /** The session's user rates a photo (rating 1..5 in the query), kept per user on the photo. */
    @SuppressWarnings("unchecked")
    private static Reply ratePhoto(StubServer server, Request r) {
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(r.groups.get(0));
        Object viewer = sessionOwner(server, r);
        int rating = parseInt(r.param("rating"), 0);
        if (photo == null || viewer == null || rating < 1 || rating > 5) {
            return Reply.ok(Map.of("success", false));
        }
        ((Map<String, Object>) photo.computeIfAbsent("ratings", k -> new LinkedHashMap<>())).put(String.valueOf(viewer), rating);
        return Reply.ok(Map.of("success", true));
    }

    /** The author deletes their own photo; anyone else gets success false and the photo stays. */
    @SuppressWarnings("unchecked")
    private static Reply deletePhoto(StubServer server, Request r) {
        Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(r.groups.get(0));
        Object viewer = sessionOwner(server, r);
        if (photo == null || viewer == null || !viewer.equals(photo.get("author"))) {
            return Reply.ok(Map.of("success", false));
        }
        server.table("snap_photos").remove(r.groups.get(0));
        return Reply.ok(Map.of("success", true));
    }

    // --- push ---

    /**
     * Registers a device's push token (snap_device_tokens: DeviceUniqueId -> token, provider,
     * region and the session's user), or with /delete drops it.
     */
    private static Reply deviceToken(StubServer server, Request r) {
        String device = r.param("DeviceUniqueId");
        if (device == null || (r.groups.get(0) == null && r.param("PushToken") == null)) {
            return error(400, "DeviceUniqueId and PushToken are required");
        }
        if (r.groups.get(0) != null) {
            server.table("snap_device_tokens").remove(device);
        } else {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("token", r.param("PushToken"));
            entry.put("provider", r.param("PushProviderTypeId"));
            entry.put("regionId", r.param("RegionId"));
            Object owner = sessionOwner(server, r);
            entry.put("owner", owner == null ? "" : owner);
            server.table("snap_device_tokens").put(device, entry);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", Map.of("Status", 200));
        root.put("Data", Map.of("Succeed", "1"));
        return Reply.ok(Map.of("Root", root));
    }

    // --- Snap sessions ---

    /** A guest session for a living city: a new session token, no user. */
    private static Reply guestSession(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        if (!cityExists(server, cityId)) {
            return error(400, "unknown cityId " + r.param("cityId"));
        }
        String token = "snap-" + UUID.randomUUID();
        server.table("snap_sessions").put(token, GUEST);
        server.table("snap_guest_cities").put(token, cityId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("authToken", token);
        answer.put("username", "");
        answer.put("ssoUserId", "");
        answer.put("orUserId", 0);
        answer.put("snapUserId", 0);
        return Reply.ok(answer);
    }

    /**
     * A user session: the legacy token of a logon names the user. The bookmark ids sent along are
     * added to the user's bookmarks.
     */
    @SuppressWarnings("unchecked")
    private static Reply userSession(StubServer server, Request r) {
        Object owner = r.param("authToken") == null ? null : server.table("snap_legacy_tokens").get(r.param("authToken"));
        if (owner == null) {
            return error(403, "authToken missing or unknown");
        }
        Map<String, Object> user = user(server, (String) owner);
        if (r.json != null && r.json.isJsonObject()) {
            List<Object> bookmarks = (List<Object>) user.computeIfAbsent("bookmarkSnapPoiIds", k -> new ArrayList<>());
            if (r.json.getAsJsonObject().has("bookmarkSnapPoiIds")) {
                r.json.getAsJsonObject().getAsJsonArray("bookmarkSnapPoiIds").forEach(id -> {
                    if (!bookmarks.contains(id.getAsLong())) {
                        bookmarks.add(id.getAsLong());
                    }
                });
            }
        }
        String token = "snap-" + UUID.randomUUID();
        server.table("snap_sessions").put(token, owner);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("authToken", token);
        answer.put("username", user.get("username"));
        answer.put("ssoUserId", user.get("ssoUserId"));
        answer.put("orUserId", user.get("orUserId"));
        answer.put("snapUserId", user.get("snapUserId"));
        answer.put("registerCountry", user.get("registerCountry"));
        return Reply.ok(answer);
    }

    // --- legacy account calls: {"Root": {"System": .., "Data": ..}} ---

    /**
     * or.auth.user.gettoken: user_name and user_pwd of a known user give a new legacy token and the
     * user; otherwise Status 401 with the error id. The answer's lists are arrays, as UserTokenPojo
     * reads them.
     */
    private static Reply legacyLogon(StubServer server, Request r) {
        if (!"or.auth.user.gettoken".equals(r.param("method"))) {
            return error(400, "method must be or.auth.user.gettoken");
        }
        Map<String, Object> user = user(server, r.param("user_name"));
        for (Object u : server.table("snap_users").values()) {
            if (user == null && ((Map<String, Object>) u).get("email").equals(r.param("user_name"))) {
                user = (Map<String, Object>) u; // signing in with the e-mail address
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        String status;
        if (user == null || !user.get("password").equals(r.param("user_pwd"))) {
            status = "401";
            data.put("Errors", List.of(Map.of("Error", List.of(Map.of("Id", "InvalidUserNameOrPassword",
                    "ErrorDescription", "wrong user name or password")))));
        } else {
            status = "200";
            String token = "legacy-" + UUID.randomUUID();
            server.table("snap_legacy_tokens").put(token, user.get("username"));
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Name", user.get("username"));
            u.put("Email", user.get("email"));
            u.put("SSOUserId", user.get("ssoUserId"));
            u.put("RegisterCountry", user.get("registerCountry"));
            u.put("Id", String.valueOf(user.get("orUserId")));
            u.put("FacebookId", "");
            data.put("Auth", List.of(Map.of("Token", token, "User", List.of(u))));
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", status)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * or.user.getinfo: the user of sso_user_id (the caller's own or another's profile), for a
     * caller whose auth_token is a legacy token; otherwise Status 401, for an unknown user 404,
     * and no data.
     */
    @SuppressWarnings("unchecked")
    private static Reply legacyUserInfo(StubServer server, Request r) {
        Object owner = r.param("auth_token") == null ? null : server.table("snap_legacy_tokens").get(r.param("auth_token"));
        Map<String, Object> user = null;
        for (Object u : server.table("snap_users").values()) {
            if (((Map<String, Object>) u).get("ssoUserId").equals(r.param("sso_user_id"))) {
                user = (Map<String, Object>) u;
            }
        }
        Map<String, Object> root = new LinkedHashMap<>();
        if (owner == null || user == null) {
            root.put("System", Map.of("Status", owner == null ? 401 : 404));
            return Reply.ok(Map.of("Root", root));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("Username", user.get("username"));
        info.put("Bio", user.get("bio"));
        info.put("PhotoIcon", user.get("photoIcon"));
        info.put("CoverPhoto", user.get("coverPhoto"));
        info.put("HasCoverPhoto", ((String) user.get("coverPhoto")).isEmpty() ? "0" : "1");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("UserInfo", info);
        root.put("System", Map.of("Status", 200));
        root.put("Data", data);
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * or.auth.user.register: a new user name with email and password makes the user and signs it in
     * (Succeed "1", a legacy token); a taken name answers Status 518, a taken email 514 (the codes
     * the register form shows under those fields), missing fields 400.
     */
    private static Reply legacyRegister(StubServer server, Request r) {
        String name = r.param("user_name");
        Map<String, Object> root = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        int status;
        if (name == null || name.isEmpty() || r.param("password") == null || r.param("email") == null) {
            status = 400;
        } else if (user(server, name) != null) {
            status = 518;
        } else if (server.table("snap_users").values().stream()
                .anyMatch(u -> r.param("email").equalsIgnoreCase((String) ((Map<?, ?>) u).get("email")))) {
            status = 514;
        } else {
            status = 200;
            int regionId = parseInt(r.param("region_id"), 0);
            Map<String, Object> user = addUser(server, name, r.param("password"), regionId >= 700 && regionId < 800 ? "TW"
                    : regionId >= 300 && regionId < 400 ? "SG" : "HK");
            user.put("email", r.param("email"));
            String token = "legacy-" + UUID.randomUUID();
            server.table("snap_legacy_tokens").put(token, name);
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("Name", name);
            u.put("Email", user.get("email"));
            u.put("SSOUserId", user.get("ssoUserId"));
            u.put("RegisterCountry", user.get("registerCountry"));
            u.put("Id", String.valueOf(user.get("orUserId")));
            data.put("Succeed", "1");
            data.put("Auth", Map.of("Token", token, "User", u));
        }
        root.put("System", Map.of("Status", status));
        root.put("Data", data);
        return Reply.ok(Map.of("Root", root));
    }

    /** The legacy calls that share a path, by their "method" parameter. */
    private static Reply legacyMethod(StubServer server, Request r) {
        String method = String.valueOf(r.param("method"));
        switch (method) {
            case "or.auth.user.forgetpassword":
                return forgetPassword(server, r);
            case "snap.user.livingcity.set":
                return setLivingCity(server, r);
            case "snap.user.blacklist.update":
                return SnapSr2Api.updateBlacklist(server, r);
            case "snap.photo.nametag.approve":
                return SnapProfileApi.approveTag(server, r);
            case "or.user.setavatarphoto":
            case "or.user.setcoverphoto":
                return SnapProfileApi.setAvatarCover(server, r, method.endsWith("coverphoto"));
            default:
                Reply setting = SnapSettingApi.legacyMethod(server, r, method);
                return setting != null ? setting : error(404, "no such method: " + method);
        }
    }

    /** A known email gets the "password sent" message (Status 200); an unknown one Status 404. */
    private static Reply forgetPassword(StubServer server, Request r) {
        String email = r.param("email");
        boolean known = email != null && server.table("snap_users").values().stream()
                .anyMatch(u -> email.equalsIgnoreCase((String) ((Map<?, ?>) u).get("email")));
        Map<String, Object> data = new LinkedHashMap<>();
        if (known) {
            String message = "A new password has been sent to " + email;
            for (String lang : new String[] {"EN", "TC", "SC", "TH", "ID", "JP"}) {
                data.put("MessageLang" + lang, message);
            }
            server.table("snap_password_mails").put(email.toLowerCase(), System.currentTimeMillis());
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", known ? 200 : 404)));
        root.put("Data", List.of(data));
        return Reply.ok(Map.of("Root", root));
    }

    /**
     * The living city of the caller: the user of the legacy auth_token, or the device without one.
     * An unknown city answers Status 400 with Succeed "0".
     */
    private static Reply setLivingCity(StubServer server, Request r) {
        int cityId = parseInt(r.param("city_id"), -1);
        boolean ok = cityExists(server, cityId);
        if (ok) {
            String token = r.param("auth_token");
            Object owner = token == null ? null : server.table("snap_legacy_tokens").get(token);
            if (owner == null && token != null && server.table("snap_sessions").containsKey(token)) {
                owner = GUEST + ":" + token;
            }
            server.table("snap_living_cities").put(owner == null ? GUEST : (String) owner, cityId);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("System", List.of(Map.of("Status", ok ? 200 : 400)));
        root.put("Data", List.of(Map.of("Succeed", ok ? "1" : "0")));
        return Reply.ok(Map.of("Root", root));
    }

    // --- topics, editor picks, nearby restaurants, offers ---

    /**
     * The restaurants' places (snap_pois gain mapLatitude/mapLongitude), the photos each topic or
     * editor pick gathers (snap_topic_photos: topic id -> photo ids) and the offers of the
     * restaurants (snap_offers: coupon id -> offer with its city, restaurant and dates).
     */
    private static void seedBrowse(StubServer server) {
        double[][] places = {{22.2846, 114.1515}, {22.2776, 114.1750}, {25.0330, 121.5297}};
        for (int i = 0; i < places.length; i++) {
            poi(server, i + 1).put("mapLatitude", places[i][0]);
            poi(server, i + 1).put("mapLongitude", places[i][1]);
        }
        String[] openSince = {"2026-03-01", "2026-02-15", "2026-03-10"};
        int[] districts = {11, 13, 7041};
        for (int i = 0; i < openSince.length; i++) {
            poi(server, i + 1).put("openSince", openSince[i]);
            poi(server, i + 1).put("districtId", districts[i]);
        }
        // topic id (Dim Sum, Late Night Eats, Best Egg Tarts, Beef Noodles, Night Markets), photo ids
        Object[][] topicPhotos = {{101, List.of(301, 303)}, {102, List.of(302)}, {103, List.of(303)},
                {105, List.of(304)}, {106, List.of(304)}};
        for (Object[] row : topicPhotos) {
            server.table("snap_topic_photos").put(String.valueOf(row[0]), new ArrayList<>((List<?>) row[1]));
        }
        // coupon id, poi, title, sub title
        Object[][] offers = {{801, 1, "20% off dim sum", "Lin Heung lunch"}, {802, 2, "Free drink with roast goose", "Kam's dinner"},
                {803, 3, "Noodle set for two", "Yong Kang weekdays"}};
        for (Object[] row : offers) {
            Map<String, Object> offer = new LinkedHashMap<>();
            offer.put("couponId", row[0]);
            offer.put("poiId", row[1]);
            offer.put("cityId", poi(server, (Integer) row[1]).get("cityId"));
            offer.put("title", row[2]);
            offer.put("subTitle", row[3]);
            offer.put("desc", row[2] + " at " + poi(server, (Integer) row[1]).get("displayName"));
            offer.put("startTime", "2026-01-01");
            offer.put("endTime", "2026-12-31");
            server.table("snap_offers").put(String.valueOf(row[0]), offer);
        }
    }

    /** The restaurants of the cities of an OR region (the cities' orRegionId). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> regionPois(StubServer server, String regionId) {
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Object country : server.table("snap_countries").values()) {
            for (Object c : (List<Object>) ((Map<String, Object>) country).get("cities")) {
                Map<String, Object> city = (Map<String, Object>) c;
                if (String.valueOf(city.get("orRegionId")).equals(regionId)) {
                    for (Object p : server.table("snap_pois").values()) {
                        if (((Map<String, Object>) p).get("cityId").equals(city.get("id"))) {
                            pois.add((Map<String, Object>) p);
                        }
                    }
                }
            }
        }
        return pois;
    }

    /**
     * The new restaurants of an OR region, newest opening first, paged by StartAt and Rows and
     * grouped by the month they opened; bookmarkedOnly=true keeps the session user's bookmarked
     * ones (snap_poi_bookmarks), DistrictId those of that district (the filter's choice); a
     * restaurant of no district comes without one.
     */
    private static Reply newRestaurants(StubServer server, Request r) {
        List<Object> bookmarked = listOf(server, "snap_poi_bookmarks", sessionOwner(server, r));
        List<Map<String, Object>> pois = newPois(server, r);
        int start = parseInt(r.param("StartAt"), 0);
        int rows = parseInt(r.param("Rows"), 20);
        Map<String, List<Object>> months = new LinkedHashMap<>();
        for (Map<String, Object> poi : pois.subList(Math.min(start, pois.size()), Math.min(start + rows, pois.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("snapPoiId", poi.get("id"));
            item.put("poiId", poi.get("orPoiId"));
            item.put("name", poi.get("displayName"));
            item.put("regionId", Integer.parseInt(r.groups.get(0)));
            item.put("openSince", poi.get("openSince"));
            item.put("mapLatitude", String.valueOf(poi.get("mapLatitude")));
            item.put("mapLongitude", String.valueOf(poi.get("mapLongitude")));
            item.put("isBookmarked", bookmarked.contains(poi.get("id")));
            if (poi.get("districtId") != null) {
                item.put("district", Map.of("districtId", String.valueOf(poi.get("districtId")), "regionId", r.groups.get(0)));
            }
            String month = String.valueOf(poi.get("openSince")).substring(0, 7);
            months.computeIfAbsent(month, k -> new ArrayList<>()).add(item);
        }
        List<Object> newPois = new ArrayList<>();
        months.forEach((month, list) -> newPois.add(Map.of("yearMonth", month, "pois", list)));
        return Reply.ok(Map.of("newPois", newPois));
    }

    /** The new restaurants of the path's OR region that newRestaurants lists, newest opening first. */
    private static List<Map<String, Object>> newPois(StubServer server, Request r) {
        List<Object> bookmarked = listOf(server, "snap_poi_bookmarks", sessionOwner(server, r));
        String district = r.param("DistrictId");
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Map<String, Object> poi : regionPois(server, r.groups.get(0))) {
            if ((!"true".equals(r.param("bookmarkedOnly")) || bookmarked.contains(poi.get("id")))
                    && (district == null || SnapSearchApi.inDistrict(server, poi, district))) {
                pois.add(poi);
            }
        }
        pois.sort((a, b) -> String.valueOf(b.get("openSince")).compareTo(String.valueOf(a.get("openSince"))));
        return pois;
    }

    /**
     * The social feed of a city: a post for each of its photos, newest first, paged by startAt and
     * rows, with the photo as its media and its like count; its message names the dish and the
     * restaurant, if the photo is at one.
     */
    @SuppressWarnings("unchecked")
    private static Reply socialFeed(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            if (((Integer) ((Map<String, Object>) p).get("cityId")) == cityId) {
                photos.add((Map<String, Object>) p);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        int start = parseInt(r.param("startAt"), 0);
        int rows = parseInt(r.param("rows"), 20);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> photo : photos.subList(Math.min(start, photos.size()), Math.min(start + rows, photos.size()))) {
            Map<String, Object> feed = new LinkedHashMap<>();
            feed.put("type", "photo");
            feed.put("id", String.valueOf(photo.get("id")));
            feed.put("link", "/photo/" + photo.get("id"));
            Map<String, Object> poi = poi(server, (Integer) photo.get("poiId"));
            feed.put("message", photo.get("dishName") + (poi == null ? "" : " at " + poi.get("displayName")));
            feed.put("author", photo.get("author"));
            feed.put("createdTime", "2026-01-01T12:00:00");
            feed.put("updatedTime", "2026-01-01T12:00:00");
            feed.put("likeCount", ((List<?>) photo.get("likedBy")).size());
            feed.put("commentCount", 0);
            feed.put("shareCount", 0);
            feed.put("actions", List.of());
            feed.put("media", List.of(Map.of("type", "photo", "url", "/photos/" + photo.get("id") + ".jpg",
                    "link", "/photo/" + photo.get("id"), "thumbnail", "/photos/" + photo.get("id") + ".jpg")));
            data.add(feed);
        }
        return Reply.ok(Map.of("data", data));
    }

    /** A topic (or editor pick) with its photo count; 404 when it is not one of that kind. */
    @SuppressWarnings("unchecked")
    private static Reply topic(StubServer server, Request r, String objectType) {
        Map<String, Object> topic = (Map<String, Object>) server.table("snap_topics").get(r.groups.get(0));
        if (topic == null || !objectType.equals(topic.get("objectType"))) {
            return error(404, "no such " + objectType + " " + r.groups.get(0));
        }
        Map<String, Object> answer = new LinkedHashMap<>(topic);
        answer.put("description", topic.get("name") + ": " + topicPhotoIds(server, r.groups.get(0)).size() + " dishes");
        answer.put("isBookmarked", listOf(server, "snap_topic_bookmarks", sessionOwner(server, r)).contains(topic.get("id")));
        answer.put("seoUrls", Map.of("restaurant", "/restaurants/" + topic.get("id"), "dish", "/dish/" + topic.get("id")));
        answer.put("children", List.of());
        answer.put("related", List.of());
        return Reply.ok(answer);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> topicPhotoIds(StubServer server, String topicId) {
        return (List<Object>) server.table("snap_topic_photos").getOrDefault(topicId, List.of());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listOf(StubServer server, String table, Object owner) {
        return owner == null ? List.of() : (List<Object>) server.table(table).getOrDefault(String.valueOf(owner), List.of());
    }

    /**
     * The photos of a topic or editor pick, newest first, paged by startAt and rows: as photos
     * (items of actor and object, like the popular photos), or with GroupByRestaurant=true as
     * their restaurants, each with at most GroupMaxItemCount of its photos; bookmarkedOnly=true
     * keeps the photos of the session user's bookmarked restaurants (snap_poi_bookmarks).
     */
    private static Reply topicPhotos(StubServer server, Request r) {
        List<Map<String, Object>> photos = keepBookmarked(server, r, photosOfTopic(server, r.groups.get(1)));
        return "true".equals(r.param("GroupByRestaurant")) ? restaurantsOfPhotos(server, r, photos, null)
                : photoPage(server, r, photos);
    }

    /** The photos, or with bookmarkedOnly=true those of the session user's bookmarked restaurants. */
    static List<Map<String, Object>> keepBookmarked(StubServer server, Request r, List<Map<String, Object>> photos) {
        if ("true".equals(r.param("bookmarkedOnly"))) {
            List<Object> bookmarked = listOf(server, "snap_poi_bookmarks", sessionOwner(server, r));
            photos.removeIf(p -> !bookmarked.contains(p.get("poiId")));
        }
        return photos;
    }

    /**
     * The photos of a topic or editor pick (snap_topic_photos), newest first; a city's chart (the
     * home topics' "Top Restaurants", id 20000 + city id) has its chart photos.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> photosOfTopic(StubServer server, String topicId) {
        int chartCity = parseInt(topicId, 0) - 20000;
        if (cityExists(server, chartCity)) {
            return chartPhotos(server, chartCity);
        }
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object id : topicPhotoIds(server, topicId)) {
            Object photo = server.table("snap_photos").get(String.valueOf(id));
            if (photo != null) {
                photos.add((Map<String, Object>) photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return photos;
    }

    /**
     * Bookmarks a topic or editor pick for the session's user (snap_topic_bookmarks): POST adds,
     * DELETE takes back. An unknown topic answers 404, a request without a signed-in session 401.
     */
    @SuppressWarnings("unchecked")
    private static Reply bookmarkTopic(StubServer server, Request r) {
        Map<String, Object> topic = (Map<String, Object>) server.table("snap_topics").get(r.groups.get(0));
        Object viewer = sessionOwner(server, r);
        if (topic == null) {
            return error(404, "no such topic " + r.groups.get(0));
        }
        if (viewer == null || GUEST.equals(viewer)) {
            return error(401, "no signed-in session");
        }
        if (!"POST".equals(r.method) && !"DELETE".equals(r.method)) {
            return error(405, "POST or DELETE");
        }
        List<Object> ids = (List<Object>) server.table("snap_topic_bookmarks").computeIfAbsent(String.valueOf(viewer), k -> new ArrayList<>());
        ids.remove(topic.get("id"));
        if ("POST".equals(r.method)) {
            ids.add(topic.get("id"));
        }
        return Reply.ok(Map.of("success", true, "count", ids.size()));
    }

    /**
     * Adds and takes back bookmarks of the signed-in session's user in one call: the body's toAdd
     * and toRemove ids of the items' table (topics, restaurants, photos, offers), kept in the
     * bookmarks table (user name -> item ids) or, without one, in the photo's bookmarkedBy; the
     * answer tells for each id whether it was applied (an unknown item is not). An ssouserid in
     * the query (the offers' call) must name that user.
     */
    @SuppressWarnings("unchecked")
    private static Reply updateBookmarks(StubServer server, Request r, String items, String bookmarks) {
        Object viewer = sessionOwner(server, r);
        if (viewer == null || GUEST.equals(viewer)
                || r.param("ssouserid") != null && !r.param("ssouserid").equals(user(server, String.valueOf(viewer)).get("ssoUserId"))) {
            return error(401, "no signed-in session");
        }
        if (r.json == null || !r.json.isJsonObject()) {
            return error(400, "a JSON body with toAdd and toRemove");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String key : new String[] {"toAdd", "toRemove"}) {
            Map<String, Object> applied = new LinkedHashMap<>();
            if (r.json.getAsJsonObject().has(key)) {
                for (var id : r.json.getAsJsonObject().getAsJsonArray(key)) {
                    Map<String, Object> item = (Map<String, Object>) server.table(items).get(id.getAsString());
                    applied.put(id.getAsString(), item != null);
                    if (item != null) {
                        List<Object> ids = bookmarks == null ? (List<Object>) item.computeIfAbsent("bookmarkedBy", k -> new ArrayList<>())
                                : (List<Object>) server.table(bookmarks).computeIfAbsent(String.valueOf(viewer), k -> new ArrayList<>());
                        Object value = bookmarks == null ? viewer : item.getOrDefault("couponId", item.get("id"));
                        ids.remove(value);
                        if ("toAdd".equals(key)) {
                            ids.add(value);
                        }
                    }
                }
            }
            answer.put(key, applied);
        }
        return Reply.ok(answer);
    }

    /**
     * The friends tab of a topic: the restaurants of the topic's photos taken by the users the
     * session's user follows (snap_follows), listed like the topic's restaurants.
     */
    private static Reply topicFriends(StubServer server, Request r) {
        List<Object> followed = listOf(server, "snap_follows", sessionOwner(server, r));
        List<Map<String, Object>> photos = photosOfTopic(server, r.groups.get(0));
        photos.removeIf(p -> !followed.contains(p.get("author")));
        return restaurantsOfPhotos(server, r, photos, null);
    }

    /**
     * The home cooks of a topic: the users with photos of the topic in cityId, most photos first,
     * paged by startat and rows, each with those photos (users, and the photos as objects).
     */
    private static Reply homeCooking(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        Object viewer = sessionOwner(server, r);
        Map<String, List<Map<String, Object>>> photosOf = new LinkedHashMap<>();
        for (Map<String, Object> photo : photosOfTopic(server, r.groups.get(0))) {
            if (((Integer) photo.get("cityId")) == cityId) {
                photosOf.computeIfAbsent((String) photo.get("author"), k -> new ArrayList<>()).add(photo);
            }
        }
        List<String> cooks = new ArrayList<>(photosOf.keySet());
        cooks.sort((a, b) -> Integer.compare(photosOf.get(b).size(), photosOf.get(a).size()));
        int start = parseInt(r.param("startat"), 0);
        int rows = parseInt(r.param("rows"), 20);
        List<Object> users = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (String name : cooks.subList(Math.min(start, cooks.size()), Math.min(start + rows, cooks.size()))) {
            Map<String, Object> person = person(user(server, name));
            List<Object> refs = new ArrayList<>();
            for (Map<String, Object> photo : photosOf.get(name)) {
                refs.add(Map.of("objectType", "photo", "id", String.valueOf(photo.get("id"))));
                addPhotoObjects(server, photo, viewer, objects);
            }
            person.put("photoCount", refs.size());
            person.put("photoRefs", refs);
            users.add(person);
        }
        List<Object> photoObjects = new ArrayList<>();
        objects.forEach((key, o) -> {
            if (key.startsWith("photo")) {
                photoObjects.add(o);
            }
        });
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("users", users);
        answer.put("objects", photoObjects);
        return Reply.ok(answer);
    }

    // --- the home screen's home cooking row ---

    /**
     * The home cooking row of cityId: the city's home cooking topic (a topic of snap_topics with
     * isHomeCooking) with its photos taken in the city, as the topic's home cooks show them
     * (newest first), one page of rows as photos lists read them, and the topic's id as
     * homeCookingTopicGroupId. A city without such a topic has no photos.
     */
    private static Reply homeBrowseHomeCooking(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        if (!cityExists(server, cityId)) {
            return error(400, "unknown cityId " + r.param("cityId"));
        }
        for (Map<String, Object> topic : topicsOf(server, cityId, "Topic")) {
            if (Boolean.TRUE.equals(topic.get("isHomeCooking"))) {
                List<Map<String, Object>> photos = photosOfTopic(server, String.valueOf(topic.get("id")));
                photos.removeIf(photo -> ((Integer) photo.get("cityId")) != cityId);
                com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(
                        new String(photoPage(server, r, photos).body, StandardCharsets.UTF_8)).getAsJsonObject();
                answer.addProperty("homeCookingTopicGroupId", (Integer) topic.get("id"));
                return Reply.ok(answer.toString());
            }
        }
        return photoPage(server, r, List.of());
    }

    /** Photos as the app's photo lists read them, from startAt (or StartAt), at most rows. */
    static Reply photoPage(StubServer server, Request r, List<Map<String, Object>> photos) {
        int start = parseInt(r.param("startAt") != null ? r.param("startAt") : r.param("StartAt"), 0);
        int rows = parseInt(r.param("rows") != null ? r.param("rows") : r.param("Rows"), 20);
        Object viewer = sessionOwner(server, r);
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (int i = start; i < photos.size() && items.size() < rows; i++) {
            Map<String, Object> photo = photos.get(i);
            Map<String, Object> author = user(server, (String) photo.get("author"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("actor", Map.of("objectType", "person", "id", String.valueOf(author.get("snapUserId"))));
            item.put("object", Map.of("objectType", "photo", "id", String.valueOf(photo.get("id"))));
            item.put("published", "2026-01-01T12:00:00");
            item.put("seqNum", String.valueOf(photos.size() - i));
            items.add(item);
            addPhotoObjects(server, photo, viewer, objects);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("totalItemCount", photos.size());
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        return Reply.ok(answer);
    }

    /**
     * The restaurants of the photos, in the order of their first photo (or nearest first when a
     * place is given), paged by StartAt/startAt and Rows/rows; each item carries its name, ids,
     * place, distance in metres from the place, bookmark state and its first GroupMaxItemCount
     * photos. Without a place, photos at a typed place (no restaurant) list that place as an
     * entry of its own (unofficialPoiId); other photos of no restaurant are left out.
     */
    static Reply restaurantsOfPhotos(StubServer server, Request r, List<Map<String, Object>> photos, double[] from) {
        return Reply.ok(restaurantsOf(server, r, photos, from));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> restaurantsOf(StubServer server, Request r, List<Map<String, Object>> photos, double[] from) {
        Map<Object, List<Map<String, Object>>> byPoi = new LinkedHashMap<>();
        for (Map<String, Object> photo : photos) {
            // A photo of no restaurant counts under its typed place (none near a place), else not at all.
            Object key = poi(server, (Integer) photo.get("poiId")) != null ? photo.get("poiId")
                    : from == null && photo.get("unofficialPoiId") != null ? "unofficialPoi " + photo.get("unofficialPoiId") : null;
            if (key != null) {
                byPoi.computeIfAbsent(key, k -> new ArrayList<>()).add(photo);
            }
        }
        List<Object> poiIds = new ArrayList<>(byPoi.keySet());
        if (from != null) {
            poiIds.sort((a, b) -> Double.compare(distance(from, poi(server, (Integer) a)), distance(from, poi(server, (Integer) b))));
        }
        int start = parseInt(r.param("StartAt") != null ? r.param("StartAt") : r.param("startAt"), 0);
        int rows = parseInt(r.param("Rows") != null ? r.param("Rows") : r.param("rows"), 20);
        int perPoi = parseInt(r.param("GroupMaxItemCount"), 4);
        List<Object> bookmarked = listOf(server, "snap_poi_bookmarks", sessionOwner(server, r));
        List<Object> items = new ArrayList<>();
        List<Object> objects = new ArrayList<>();
        for (int i = start; i < poiIds.size() && items.size() < rows; i++) {
            Map<String, Object> poi = poiIds.get(i) instanceof Integer ? poi(server, (Integer) poiIds.get(i)) : null;
            List<Map<String, Object>> poiPhotos = byPoi.get(poiIds.get(i));
            Map<String, Object> item = poi == null ? SnapUploadApi.unofficialPoiItem(server, poiPhotos.get(0)) : new LinkedHashMap<>();
            if (poi != null) {
                item.put("name", poi.get("displayName"));
                item.put("snapPoiId", poi.get("id"));
                item.put("orPoiId", poi.get("orPoiId"));
                item.put("orRegionId", String.valueOf(poi.get("cityId")));
                item.put("mapLatitude", String.valueOf(poi.get("mapLatitude")));
                item.put("mapLongitude", String.valueOf(poi.get("mapLongitude")));
            }
            item.put("photoCount", poiPhotos.size());
            item.put("filteredPhotoCount", poiPhotos.size());
            item.put("isBookmarked", poi != null && bookmarked.contains(poi.get("id")));
            if (from != null) {
                item.put("distance", Math.round(distance(from, poi)));
            }
            List<Object> refs = new ArrayList<>();
            for (Map<String, Object> photo : poiPhotos.subList(0, Math.min(perPoi, poiPhotos.size()))) {
                refs.add(Map.of("objectType", "photo", "id", String.valueOf(photo.get("id"))));
                objects.add(Map.of("id", photo.get("id"), "url", "/photos/" + photo.get("id") + ".jpg", "rating", 0));
            }
            item.put("objects", refs);
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("totalItemCount", poiIds.size());
        answer.put("items", items);
        answer.put("objects", objects);
        answer.put("foodies", List.of());
        return answer;
    }

    /**
     * The restaurants a map shows (PoiLocationFragmentV2): those of the photos within boundbox
     * ("top,right") of Geo ("code,latitude,longitude"), nearest first, or all without Geo;
     * hasOfferOnly=true keeps those with an offer (snap_offers). A restaurant with an offer
     * carries its title as offerDisplayName, which gives it the map's offer pin.
     */
    @SuppressWarnings("unchecked")
    static Reply restaurantsOnMap(StubServer server, Request r, List<Map<String, Object>> photos) {
        String[] geo = String.valueOf(r.param("Geo")).split(",");
        double[] from = geo.length < 3 ? null : new double[] {Double.parseDouble(geo[1]), Double.parseDouble(geo[2])};
        Map<Object, Object> offerTitles = new LinkedHashMap<>();
        for (Object o : server.table("snap_offers").values()) {
            offerTitles.putIfAbsent(((Map<String, Object>) o).get("poiId"), ((Map<String, Object>) o).get("title"));
        }
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> photo : photos) {
            if ((from == null || inBox(from, r.param("boundbox"), poi(server, (Integer) photo.get("poiId"))))
                    && (!"true".equals(r.param("hasOfferOnly")) || offerTitles.containsKey(photo.get("poiId")))) {
                kept.add(photo);
            }
        }
        Map<String, Object> answer = restaurantsOf(server, r, kept, from);
        for (Object item : (List<Object>) answer.get("items")) {
            Object title = offerTitles.get(((Map<String, Object>) item).get("snapPoiId"));
            if (title != null) {
                ((Map<String, Object>) item).put("offerDisplayName", title);
            }
        }
        return Reply.ok(answer);
    }

    /** The photos of the restaurants (snap ids), restaurant by restaurant, each restaurant once. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> photosOfPois(StubServer server, List<Object> poiIds) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object id : new LinkedHashSet<>(poiIds)) {
            for (Object p : server.table("snap_photos").values()) {
                if (id.equals(((Map<String, Object>) p).get("poiId"))) {
                    photos.add((Map<String, Object>) p);
                }
            }
        }
        return photos;
    }

    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            values.add(row.get(key));
        }
        return values;
    }

    /** Whether a restaurant lies within "top,right" metres north-south and east-west of a place. */
    private static boolean inBox(double[] from, String box, Map<String, Object> poi) {
        if (box == null) {
            return true;
        }
        if (poi == null) {
            return false; // a photo at no restaurant (a typed place, home cooking) has no location
        }
        String[] half = box.split(",");
        double north = Math.abs(((Number) poi.get("mapLatitude")).doubleValue() - from[0]) * 111320;
        double east = Math.abs(((Number) poi.get("mapLongitude")).doubleValue() - from[1]) * 111320 * Math.cos(Math.toRadians(from[0]));
        return north <= Double.parseDouble(half[0]) && east <= Double.parseDouble(half[1]);
    }

    /** Metres between a place (latitude, longitude) and a restaurant (haversine). */
    private static double distance(double[] from, Map<String, Object> poi) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(((Number) poi.get("mapLatitude")).doubleValue());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(((Number) poi.get("mapLongitude")).doubleValue() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> topicPois(StubServer server, String topicId) {
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Object id : topicPhotoIds(server, topicId)) {
            Map<String, Object> photo = (Map<String, Object>) server.table("snap_photos").get(String.valueOf(id));
            Map<String, Object> poi = photo == null ? null : poi(server, (Integer) photo.get("poiId"));
            if (poi != null && !pois.contains(poi)) {
                pois.add(poi);
            }
        }
        return pois;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> offerPois(StubServer server, String cityId) {
        List<Map<String, Object>> pois = new ArrayList<>();
        for (Object o : server.table("snap_offers").values()) {
            Map<String, Object> offer = (Map<String, Object>) o;
            if (String.valueOf(offer.get("cityId")).equals(cityId) && !pois.contains(poi(server, (Integer) offer.get("poiId")))) {
                pois.add(poi(server, (Integer) offer.get("poiId")));
            }
        }
        return pois;
    }

    /**
     * How many restaurants of a list each filter choice would keep: per district of the city
     * (snap_districts) the restaurants with that districtId; cuisines and landmarks count none
     * (their pickers then offer every one).
     */
    @SuppressWarnings("unchecked")
    private static Reply filterStatistic(StubServer server, List<Map<String, Object>> pois) {
        List<Object> districts = new ArrayList<>();
        for (Map<String, Object> poi : pois) {
            Object district = poi.get("districtId");
            if (district != null) {
                districts.add(Map.of("id", district, "count", pois.stream().filter(p -> district.equals(p.get("districtId"))).count()));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cuisines", List.of());
        answer.put("districts", districts);
        answer.put("landmarks", List.of());
        return Reply.ok(answer);
    }

    /**
     * The editor picks ("trending" topics) of cityId, with the caller's bookmark state, then the
     * city's social feed (fbfeed, id 30000 + city id) when it has photos, its newest as cover.
     */
    private static Reply editorPicks(StubServer server, Request r) {
        int cityId = parseInt(r.param("cityId"), -1);
        List<Object> bookmarked = listOf(server, "snap_topic_bookmarks", sessionOwner(server, r));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> pick : topicsOf(server, cityId, "trending")) {
            Map<String, Object> item = new LinkedHashMap<>(pick);
            item.put("isBookmarked", bookmarked.contains(pick.get("id")));
            items.add(item);
        }
        List<Map<String, Object>> photos = chartPhotos(server, cityId);
        if (!photos.isEmpty()) {
            Object newest = photos.stream().map(p -> (Integer) p.get("id")).max(Integer::compare).get();
            items.add(Map.of("objectType", "fbfeed", "id", 30000 + cityId, "cityId", cityId,
                    "name", "Foodie Feed", "coverUrl", "/photos/" + newest + ".jpg"));
        }
        return Reply.ok(Map.of("items", items));
    }

    /**
     * The restaurants of CityId near Geo ("code,latitude,longitude,..."), nearest first, with their
     * photos; bookmarkedOnly=true keeps the session user's bookmarked restaurants (snap_poi_bookmarks).
     * On the map, boundbox ("top,right": metres from Geo to the map's edges) keeps those on screen,
     * and restaurantsOnMap answers them.
     */
    @SuppressWarnings("unchecked")
    private static Reply nearby(StubServer server, Request r) {
        String[] geo = String.valueOf(r.param("Geo")).split(",");
        if (geo.length < 3) {
            return error(400, "Geo must be code,latitude,longitude");
        }
        double[] from = {Double.parseDouble(geo[1]), Double.parseDouble(geo[2])};
        int cityId = parseInt(r.param("CityId"), -1);
        boolean bookmarkedOnly = "true".equals(r.param("bookmarkedOnly"));
        List<Object> bookmarked = listOf(server, "snap_poi_bookmarks", sessionOwner(server, r));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            if (((Integer) photo.get("cityId")) == cityId && (!bookmarkedOnly || bookmarked.contains(photo.get("poiId")))
                    && inBox(from, r.param("boundbox"), poi(server, (Integer) photo.get("poiId")))) {
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return r.path.endsWith("/map") ? restaurantsOnMap(server, r, photos) : restaurantsOfPhotos(server, r, photos, from);
    }

    /**
     * The offers of a city (snap_offers), paged by startat and rows; bookmarkedOnly=true keeps the
     * session user's bookmarked ones (snap_coupon_bookmarks). Each item names its restaurant, whose
     * object comes in "objects".
     */
    @SuppressWarnings("unchecked")
    private static Reply offers(StubServer server, Request r) {
        List<Object> bookmarked = listOf(server, "snap_coupon_bookmarks", sessionOwner(server, r));
        int start = parseInt(r.param("startat"), 0);
        int rows = parseInt(r.param("rows"), 20);
        List<Map<String, Object>> offers = cityOffers(server, r);
        List<Object> items = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (Map<String, Object> offer : offers.subList(Math.min(start, offers.size()), Math.min(start + rows, offers.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("couponId", offer.get("couponId"));
            item.put("cityId", offer.get("cityId"));
            item.put("title", offer.get("title"));
            item.put("subTitle", offer.get("subTitle"));
            item.put("doorPhoto", Map.of("url", "/offers/" + offer.get("couponId") + ".jpg"));
            item.put("bookmarkedCount", bookmarkers(server, offer.get("couponId")));
            item.put("isBookmarked", bookmarked.contains(offer.get("couponId")));
            item.put("snapPoiId", offer.get("poiId"));
            items.add(item);
            objects.put("poi" + offer.get("poiId"), offerPoiObject(poi(server, (Integer) offer.get("poiId"))));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", items);
        answer.put("objects", new ArrayList<>(objects.values()));
        return Reply.ok(answer);
    }

    /** An offer's restaurant as an entry of an offer list's "objects": its ids, name and place. */
    static Map<String, Object> offerPoiObject(Map<String, Object> poi) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("objectType", "poi");
        object.put("snapPoiId", poi.get("id"));
        object.put("orPoiId", poi.get("orPoiId"));
        object.put("name", poi.get("displayName"));
        object.put("mapLatitude", String.valueOf(poi.get("mapLatitude")));
        object.put("mapLongitude", String.valueOf(poi.get("mapLongitude")));
        return object;
    }

    /** The offers of the path's city that offers lists, by coupon id; SnapDistrictIds keeps a district's. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cityOffers(StubServer server, Request r) {
        List<Object> bookmarked = listOf(server, "snap_coupon_bookmarks", sessionOwner(server, r));
        String district = r.param("SnapDistrictIds");
        List<Map<String, Object>> offers = new ArrayList<>();
        for (Object o : server.table("snap_offers").values()) {
            Map<String, Object> offer = (Map<String, Object>) o;
            if (String.valueOf(offer.get("cityId")).equals(r.groups.get(0))
                    && (!"true".equals(r.param("bookmarkedOnly")) || bookmarked.contains(offer.get("couponId")))
                    && (district == null || SnapSearchApi.inDistrict(server, poi(server, (Integer) offer.get("poiId")), district))) {
                offers.add(offer);
            }
        }
        offers.sort((a, b) -> Integer.compare((Integer) a.get("couponId"), (Integer) b.get("couponId")));
        return offers;
    }

    /** The restaurants (snap ids) of the session user's bookmarked offers in the country countryId. */
    @SuppressWarnings("unchecked")
    private static List<Object> bookmarkedOfferPois(StubServer server, Request r) {
        List<Object> poiIds = new ArrayList<>();
        for (Object id : listOf(server, "snap_coupon_bookmarks", sessionOwner(server, r))) {
            Map<String, Object> offer = (Map<String, Object>) server.table("snap_offers").get(String.valueOf(id));
            if (offer != null && countryOfCity(server, (Integer) offer.get("cityId")) == parseInt(r.param("countryId"), -1)) {
                poiIds.add(offer.get("poiId"));
            }
        }
        return poiIds;
    }

    /** PUT bookmarks the path's offer for the signed-in session's user, DELETE takes it back. */
    @SuppressWarnings("unchecked")
    private static Reply bookmarkOffer(StubServer server, Request r) {
        Map<String, Object> offer = (Map<String, Object>) server.table("snap_offers").get(r.groups.get(1));
        Object viewer = sessionOwner(server, r);
        if (offer == null) {
            return error(404, "no such offer " + r.groups.get(1));
        }
        if (viewer == null || GUEST.equals(viewer)) {
            return error(401, "no signed-in session");
        }
        if (!"PUT".equals(r.method) && !"DELETE".equals(r.method)) {
            return error(405, "PUT or DELETE");
        }
        List<Object> ids = (List<Object>) server.table("snap_coupon_bookmarks").computeIfAbsent(String.valueOf(viewer), k -> new ArrayList<>());
        ids.remove(offer.get("couponId"));
        if ("PUT".equals(r.method)) {
            ids.add(offer.get("couponId"));
        }
        return Reply.ok(Map.of("success", true));
    }

    private static int bookmarkers(StubServer server, Object couponId) {
        int n = 0;
        for (Object list : server.table("snap_coupon_bookmarks").values()) {
            n += ((List<?>) list).contains(couponId) ? 1 : 0;
        }
        return n;
    }

    /**
     * One offer of a city with its restaurant (its district's name from snap_districts) and terms,
     * in the OR region of the restaurant's city; 404 when the city has no such offer.
     */
    @SuppressWarnings("unchecked")
    private static Reply offerDetail(StubServer server, Request r) {
        Map<String, Object> offer = (Map<String, Object>) server.table("snap_offers").get(r.groups.get(1));
        if (offer == null || !String.valueOf(offer.get("cityId")).equals(r.groups.get(0))) {
            return error(404, "no offer " + r.groups.get(1) + " in city " + r.groups.get(0));
        }
        Map<String, Object> poi = poi(server, (Integer) offer.get("poiId"));
        Object regionId = city(server, (Integer) poi.get("cityId")).get("orRegionId");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("couponId", offer.get("couponId"));
        answer.put("orRegionId", regionId);
        answer.put("cityId", offer.get("cityId"));
        answer.put("title", offer.get("title"));
        answer.put("subTitle", offer.get("subTitle"));
        answer.put("desc", offer.get("desc"));
        answer.put("startTime", offer.get("startTime"));
        answer.put("endTime", offer.get("endTime"));
        answer.put("seoUrl", "/offer/" + offer.get("couponId"));
        answer.put("bookmarkedCount", bookmarkers(server, offer.get("couponId")));
        answer.put("isBookmarked", listOf(server, "snap_coupon_bookmarks", sessionOwner(server, r)).contains(offer.get("couponId")));
        answer.put("doorPhoto", Map.of("url", "/offers/" + offer.get("couponId") + ".jpg"));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("name", poi.get("displayName"));
        p.put("snapPoiId", poi.get("id"));
        p.put("orPoiId", poi.get("orPoiId"));
        p.put("orRegionId", regionId);
        for (Map<String, Object> d : SnapSearchApi.allDistricts(server, (Integer) poi.get("cityId"))) {
            if (d.get("id").equals(poi.get("districtId"))) {
                p.put("districtName", d.get("name"));
            }
        }
        p.put("mapLatitude", String.valueOf(poi.get("mapLatitude")));
        p.put("mapLongitude", String.valueOf(poi.get("mapLongitude")));
        answer.put("pois", List.of(p));
        answer.put("tnc", "Valid " + offer.get("startTime") + " to " + offer.get("endTime"));
        return Reply.ok(answer);
    }

    // --- a restaurant's offers (its page's info tab) and the offer detail opened from there ---

    /** Puts the restaurant's offers (snap_offers) into its legacy detail as "Coupons", by coupon id. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> withCoupons(StubServer server, Map<String, Object> legacy) {
        List<Map<String, Object>> coupons = new ArrayList<>();
        for (Object o : server.table("snap_offers").values()) {
            Map<String, Object> offer = (Map<String, Object>) o;
            if (offer.get("poiId").equals(legacy.get("SnapPoiId"))) {
                coupons.add(Map.of("Id", offer.get("couponId"), "TitleLang1", offer.get("title"), "DoorPhotos",
                        List.of(Map.of("DoorPhoto", List.of(Map.of("UrlMedium", "/offers/" + offer.get("couponId") + ".jpg"))))));
            }
        }
        coupons.sort((a, b) -> Integer.compare((Integer) a.get("Id"), (Integer) b.get("Id")));
        if (!coupons.isEmpty()) {
            legacy.put("Coupons", List.of(Map.of("Coupon", coupons)));
        }
        return legacy;
    }

    /**
     * GET /api/v3/coupon/{id}/mobile: the offer that offerDetail answers for its city, under the
     * keys of the OR-side shape (OfferSnapModel.parseOR) that the restaurant page's offer detail
     * reads, with its restaurant's name and district as the offer's; 404 for an unknown offer.
     */
    @SuppressWarnings("unchecked")
    private static Reply restaurantOffer(StubServer server, Request r) {
        Map<String, Object> offer = (Map<String, Object>) server.table("snap_offers").get(r.groups.get(0));
        if (offer == null) {
            return error(404, "no offer " + r.groups.get(0));
        }
        r.groups.add(0, String.valueOf(offer.get("cityId")));
        JsonObject detail = JsonParser.parseString(new String(offerDetail(server, r).body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> keys = Map.of("orRegionId", "regionId", "orPoiId", "poiId", "tnc", "tc", "seoUrl", "snapUrl",
                "bookmarkedCount", "bookmarkedUserCount", "startTime", "publishDate", "endTime", "publishEndDate");
        JsonObject answer = renamed(detail, keys);
        JsonArray doorPhotos = new JsonArray();
        doorPhotos.add(detail.get("doorPhoto"));
        answer.add("doorPhotos", doorPhotos);
        JsonArray pois = new JsonArray();
        for (JsonElement p : detail.getAsJsonArray("pois")) {
            JsonObject renamedPoi = renamed(p.getAsJsonObject(), keys);
            if (renamedPoi.has("districtName")) {
                JsonObject district = new JsonObject();
                district.add("name", renamedPoi.get("districtName"));
                renamedPoi.add("district", district);
            }
            pois.add(renamedPoi);
        }
        answer.add("pois", pois);
        JsonObject poi = detail.getAsJsonArray("pois").get(0).getAsJsonObject();
        answer.add("multiplePoiDisplayName", poi.get("name"));
        if (poi.has("districtName")) {
            answer.add("multiplePoiDistrictName", poi.get("districtName"));
        }
        return Reply.ok(answer);
    }

    private static JsonObject renamed(JsonObject from, Map<String, String> keys) {
        JsonObject to = new JsonObject();
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(keys.getOrDefault(e.getKey(), e.getKey()), e.getValue());
        }
        return to;
    }

    // --- helpers ---

    @SuppressWarnings("unchecked")
    public static Map<String, Object> user(StubServer server, String username) {
        return username == null ? null : (Map<String, Object>) server.table("snap_users").get(username);
    }

    /** Dotted versions compared number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? parseInt(x[i], 0) : 0, i < y.length ? parseInt(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Users to follow: those whose name holds the keyword, or without one those with photos in the
     * city; most photos first, paged by startat and rows. The session's user is left out and each
     * user is marked followed or not by him; his photos come as photoRefs and objects.
     */
    @SuppressWarnings("unchecked")
    private static Reply searchUsers(StubServer server, Request r) {
        String keyword = r.param("keyword");
        int cityId = parseInt(r.param("cityId"), -1);
        Object viewer = sessionOwner(server, r);
        List<Object> followed = (List<Object>) server.table("snap_follows").getOrDefault(String.valueOf(viewer), List.of());
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, List<Map<String, Object>>> photosOf = new LinkedHashMap<>();
        for (Object u : server.table("snap_users").values()) {
            Map<String, Object> user = (Map<String, Object>) u;
            String name = (String) user.get("username");
            List<Map<String, Object>> photos = new ArrayList<>();
            boolean inCity = false;
            for (Object p : server.table("snap_photos").values()) {
                Map<String, Object> photo = (Map<String, Object>) p;
                if (name.equals(photo.get("author"))) {
                    photos.add(photo);
                    inCity |= ((Integer) photo.get("cityId")) == cityId;
                }
            }
            boolean matches = keyword != null ? name.toLowerCase().contains(keyword.trim().toLowerCase()) : inCity;
            if (matches && !name.equals(viewer)) {
                found.add(user);
                photosOf.put(name, photos);
            }
        }
        found.sort((a, b) -> Integer.compare(photosOf.get(b.get("username")).size(), photosOf.get(a.get("username")).size()));
        int start = parseInt(r.param("startat"), 0);
        int rows = parseInt(r.param("rows"), 20);
        List<Object> users = new ArrayList<>();
        Map<String, Object> objects = new LinkedHashMap<>();
        for (Map<String, Object> user : found.subList(Math.min(start, found.size()), Math.min(start + rows, found.size()))) {
            Map<String, Object> person = person(user);
            List<Object> refs = new ArrayList<>();
            for (Map<String, Object> photo : photosOf.get(user.get("username"))) {
                refs.add(Map.of("objectType", "photo", "id", String.valueOf(photo.get("id"))));
                addPhotoObjects(server, photo, viewer, objects);
            }
            person.put("photoCount", refs.size());
            person.put("isFollowed", followed.contains(user.get("username")));
            person.put("photoRefs", refs);
            users.add(person);
        }
        List<Object> photoObjects = new ArrayList<>();
        for (Object o : objects.values()) {
            if ("photo".equals(((Map<String, Object>) o).get("objectType"))) {
                photoObjects.add(o);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("users", users);
        answer.put("objects", photoObjects);
        return Reply.ok(answer);
    }

    /**
     * A deep link path decoded into what DeepLinkActivity opens: its first part is the request
     * type, and the rest names a row of the stub's tables. "poi/70002", "poi-map/.." and
     * "poi-photos/.." name a restaurant of snap_pois by its OR id; "photo/301" a photo;
     * "editorPick/103" an editor pick and "restaurants/101" or "dish/101" a topic of snap_topics
     * (with the links of the topic's two tabs); "photo-album/{id}" an album of snap_albums;
     * "offer/801" an offer of snap_offers. Search links take their filters from the query: q (the
     * keywords), districts, cuisines and landmarks (ids), each a comma-separated list, on the
     * request types "restaurants-search" and "dish-search" (q needed),
     * "single-"/"multiple-" + "restaurants-"/"dish-" + "district", "cuisine" or "landmark" (that
     * list needed: one id for single), and "multiple-restaurants-all" / "multiple-dish-all".
     * 404 for any other link.
     */
    @SuppressWarnings("unchecked")
    private static Reply deepLink(StubServer server, Request r) {
        String path = r.groups.get(0);
        String[] parts = path.split("/");
        String type = parts[0];
        String key = parts.length == 2 ? parts[1] : "";
        int id = parseInt(key, -1);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("url", "/" + path);
        answer.put("shortUrl", "/" + path);
        answer.put("requestType", type);
        Map<String, Object> found = null;
        switch (type) {
            case "poi": case "poi-map": case "poi-photos":
                for (Object poi : server.table("snap_pois").values()) {
                    found = id == (Integer) ((Map<String, Object>) poi).get("orPoiId") ? (Map<String, Object>) poi : found;
                }
                answer.put("orPoiId", id);
                break;
            case "photo":
                found = (Map<String, Object>) server.table("snap_photos").get(key);
                answer.put("photoId", id);
                break;
            case "editorPick":
                found = topicOfKind(server, key, "trending");
                answer.put("topicId", id);
                break;
            case "restaurants": case "dish":
                found = topicOfKind(server, key, "Topic");
                answer.put("topicLv3Id", id);
                answer.put("shortUrls", Map.of("restaurant", "/restaurants/" + id, "dish", "/dish/" + id));
                break;
            case "photo-album":
                found = (Map<String, Object>) server.table("snap_albums").get(key);
                answer.put("albumId", key);
                break;
            case "offer":
                found = (Map<String, Object>) server.table("snap_offers").get(key);
                answer.put("offerId", id);
                break;
            default:
                java.util.regex.Matcher search = java.util.regex.Pattern.compile("(?:restaurants|dish)-(search)"
                        + "|(single|multiple)-(?:restaurants|dish)-(district|cuisine|landmark)|multiple-(?:restaurants|dish)-all").matcher(type);
                if (parts.length > 1 || !search.matches()) {
                    break;
                }
                String needed = search.group(1) != null ? "q" : search.group(3) != null ? search.group(3) + "s" : null;
                for (String name : new String[] {"q", "districts", "cuisines", "landmarks"}) {
                    List<Object> values = new ArrayList<>();
                    for (String v : r.param(name) == null || r.param(name).isEmpty() ? new String[0] : r.param(name).split(",")) {
                        values.add(name.equals("q") ? v : (Object) parseInt(v, -1));
                    }
                    if (values.contains(-1) || name.equals(needed) && (values.isEmpty() || "single".equals(search.group(2)) && values.size() > 1)) {
                        return error(404, "no such link: " + path);
                    }
                    if (!values.isEmpty()) {
                        answer.put(name, values);
                    }
                }
                return Reply.ok(answer);
        }
        if (found == null) {
            return error(404, "no such link: " + path);
        }
        answer.put("cityId", found.get("cityId"));
        return Reply.ok(answer);
    }

    /** A topic of snap_topics of the given objectType ("Topic", "trending"), or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> topicOfKind(StubServer server, String id, String objectType) {
        Map<String, Object> topic = (Map<String, Object>) server.table("snap_topics").get(id);
        return topic != null && objectType.equals(topic.get("objectType")) ? topic : null;
    }

    static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", message);
        return Reply.json(status, body);
    }
}
