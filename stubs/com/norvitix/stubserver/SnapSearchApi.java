package com.norvitix.stubserver;

import com.norvitix.stubserver.StubServer.Reply;
import com.norvitix.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's part for the Snap app's search ("Explore") endpoints: popular search tips and
 * the districts of a city, in the JSON shapes SearchPopularApiModel and DistrictsApiModel read.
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
}
