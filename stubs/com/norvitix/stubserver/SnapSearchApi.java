package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's part for the Snap app's search ("Explore") endpoints: popular search tips,
 * keyword tips and the districts, landmarks and cuisines of a city, in the JSON shapes
 * SearchPopularApiModel, SearchTipsApiModel, DistrictsApiModel, LandmarkApiModel and
 * CuisinesApiModel read; matchesKeyword picks the search results that SnapSr2Api's photo search
 * answers, and the search's map their restaurants. Landmarks and cuisines are made from the
 * city's districts (one landmark per district, and the same cuisines with the city's ids in every
 * city).
 * State: snap_districts (city id -> its districts, seeded); the popular tips of a city are its
 * districts, as district tips.
 */
public final class SnapSearchApi {
    private SnapSearchApi() {
    }

    static void register(StubServer server) {
        seedDistricts(server);
        server.route("GET", "/api/v3/explore/search/popular/country/(\\d+)/city/(\\d+)",
                r -> popularTips(server, Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/country/(\\d+)/city/(\\d+)/districts",
                r -> districts(server, Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/search/tips", r -> keywordTips(server, r));
        server.route("GET", "/api/v3/explore/country/(\\d+)/city/(\\d+)/landmarks",
                r -> landmarks(server, Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/country/(\\d+)/city/(\\d+)/cuisines",
                r -> cuisines(Integer.parseInt(r.groups.get(0)), Integer.parseInt(r.groups.get(1))));
        server.route("GET", "/api/v3/explore/pois/map", r -> restaurantsOnMap(server, r));
    }

    /**
     * A search's restaurants on the map: those of cityId whose photos the keyword (SearchVals)
     * finds, as the photo search does (with SearchBys "Poi", SearchVals is the OR restaurant id),
     * newest photo first; bookmarkedOnly=true keeps the session user's bookmarked restaurants.
     */
    @SuppressWarnings("unchecked")
    private static Reply restaurantsOnMap(StubServer server, Request r) {
        int cityId = SnapApi.parseInt(r.param("cityId"), -1);
        boolean byPoi = "Poi".equals(r.param("SearchBys"));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Object p : server.table("snap_photos").values()) {
            Map<String, Object> photo = (Map<String, Object>) p;
            Map<String, Object> poi = (Map<String, Object>) server.table("snap_pois").get(String.valueOf(photo.get("poiId")));
            if (((Integer) photo.get("cityId")) == cityId && (byPoi ? String.valueOf(poi.get("orPoiId")).equals(r.param("SearchVals"))
                    : matchesKeyword(server, photo, r.param("SearchVals")))) {
                photos.add(photo);
            }
        }
        photos.sort((a, b) -> Integer.compare((Integer) b.get("id"), (Integer) a.get("id")));
        return SnapApi.restaurantsOnMap(server, r, SnapApi.keepBookmarked(server, r, photos));
    }

    /**
     * Whether a photo is a search result for the typed keyword (SearchVals): its dish name or its
     * restaurant's name contains it, in any case; without a keyword every photo is.
     */
    @SuppressWarnings("unchecked")
    static boolean matchesKeyword(StubServer server, Map<String, Object> photo, String keyword) {
        Map<String, Object> poi = (Map<String, Object>) server.table("snap_pois").get(String.valueOf(photo.get("poiId")));
        String text = (photo.get("dishName") + " " + (poi == null ? "" : poi.get("displayName"))).toLowerCase();
        return keyword == null || text.contains(keyword.toLowerCase());
    }

    private static void seedDistricts(StubServer server) {
        Object[][] rows = {
                // city id, then its districts: id, name
                {1, new Object[][] {{11, "Central"}, {12, "Mong Kok"}, {13, "Causeway Bay"}}},
                {300, new Object[][] {{3001, "Orchard"}, {3002, "Bugis"}}},
                {704, new Object[][] {{7041, "Xinyi"}, {7042, "Da'an"}}},
        };
        for (Object[] row : rows) {
            List<Object> list = new ArrayList<>();
            for (Object[] d : (Object[][]) row[1]) {
                Map<String, Object> district = new LinkedHashMap<>();
                district.put("objectType", "District");
                district.put("cityId", row[0]);
                district.put("id", d[0]);
                district.put("orDistrictId", d[0]);
                district.put("name", d[1]);
                district.put("isPopular", list.isEmpty());
                district.put("tags", new ArrayList<>());
                district.put("subDistricts", new ArrayList<>());
                list.add(district);
            }
            server.table("snap_districts").put(String.valueOf(row[0]), list);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cityDistricts(StubServer server, int countryId, int cityId) {
        Object list = server.table("snap_districts").get(String.valueOf(cityId));
        List<Map<String, Object>> answer = new ArrayList<>();
        if (list != null) {
            for (Object o : (List<Object>) list) {
                Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) o);
                d.put("countryId", countryId);
                answer.add(d);
            }
        }
        return answer;
    }

    private static Reply districts(StubServer server, int countryId, int cityId) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("districts", cityDistricts(server, countryId, cityId));
        return Reply.ok(answer);
    }

    /** District tips (typeId 1) of the city; a city without districts gets an empty list. */
    private static Reply popularTips(StubServer server, int countryId, int cityId) {
        List<Object> tips = new ArrayList<>();
        for (Map<String, Object> d : cityDistricts(server, countryId, cityId)) {
            Map<String, Object> tip = new LinkedHashMap<>();
            tip.put("countryId", countryId);
            tip.put("itemId", d.get("id"));
            tip.put("keyword", d.get("name"));
            tip.put("name", d.get("name"));
            tip.put("typeId", 1);
            tips.add(tip);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("searchPopular", tips);
        return Reply.ok(answer);
    }

    /**
     * Tips for a typed keyword in the city (CityId): the districts whose name contains it, in one
     * "District" group, then the keyword itself as a free-text tip (typeId 13).
     */
    private static Reply keywordTips(StubServer server, Request r) {
        String keyword = r.param("Keyword");
        String city = r.param("CityId");
        if (keyword == null || city == null) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", "Keyword and CityId are required");
            return Reply.json(400, error);
        }
        List<Object> districts = new ArrayList<>();
        for (Map<String, Object> d : cityDistricts(server, 0, Integer.parseInt(city))) {
            if (((String) d.get("name")).toLowerCase().contains(keyword.toLowerCase())) {
                districts.add(tip(d.get("id"), (String) d.get("name"), 1));
            }
        }
        List<Object> groups = new ArrayList<>();
        if (!districts.isEmpty()) {
            groups.add(group(1, "District", districts));
        }
        List<Object> freeText = new ArrayList<>();
        freeText.add(tip(0, keyword, 13));
        groups.add(group(13, "FreeTextTag", freeText));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("searchTips", groups);
        return Reply.ok(answer);
    }

    private static Map<String, Object> tip(Object id, String name, int typeId) {
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("itemId", id);
        tip.put("keyword", name);
        tip.put("name", name);
        tip.put("typeId", typeId);
        return tip;
    }

    private static Map<String, Object> group(int typeId, String typeName, List<Object> items) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("typeId", typeId);
        group.put("typeName", typeName);
        group.put("items", items);
        return group;
    }

    private static Reply landmarks(StubServer server, int countryId, int cityId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : cityDistricts(server, countryId, cityId)) {
            Map<String, Object> landmark = new LinkedHashMap<>();
            landmark.put("objectType", "Landmark");
            landmark.put("countryId", countryId);
            landmark.put("id", ((Integer) d.get("id")) * 10);
            landmark.put("orLandmarkId", ((Integer) d.get("id")) * 10);
            landmark.put("name", d.get("name") + " Station");
            landmark.put("tags", new ArrayList<>());
            list.add(landmark);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("landmarks", list);
        return Reply.ok(answer);
    }

    private static Reply cuisines(int countryId, int cityId) {
        String[][] rows = {{"Asian", "Japanese", "Thai"}, {"Western", "Italian", "French"}};
        List<Object> list = new ArrayList<>();
        int id = 1;
        for (String[] row : rows) {
            Map<String, Object> cuisine = cuisine(id++, row[0], countryId, cityId);
            List<Object> subs = new ArrayList<>();
            for (int i = 1; i < row.length; i++) {
                subs.add(cuisine(id++, row[i], countryId, cityId));
            }
            cuisine.put("subCuisines", subs);
            list.add(cuisine);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cuisines", list);
        return Reply.ok(answer);
    }

    private static Map<String, Object> cuisine(int id, String name, int countryId, int cityId) {
        Map<String, Object> cuisine = new LinkedHashMap<>();
        cuisine.put("cuisineId", id);
        cuisine.put("name", name);
        cuisine.put("countryId", countryId);
        cuisine.put("cityId", cityId);
        cuisine.put("tags", new ArrayList<>());
        return cuisine;
    }
}
