package com.norvitix.snap.lib.network.models.api;

import java.util.ArrayList;

/**
 * Plain holder for a deep link's URL parts and query-string filters. Nothing here parses it.
 */
public class DeepLinkModel {

    public String url;
    public String shortUrl;
    public int cityId;
    public String requestType;
    public String lang;

    /*
        SEO URL
     */
    public class SeoUrl {
        public String dish;
        public String restaurant;
    }
    public SeoUrl shortUrls;

    /*
        Query String and Filter
     */
    public int photoId;
    public int topicId;
    public int topicLv1Id;
    public int topicLv2Id;
    public int topicLv3Id;
    public ArrayList<Integer> cuisines;
    public ArrayList<Integer> districts;
    public ArrayList<Integer> landmarks;
    public ArrayList<String> q;
    public String albumId;
    public int offerId;
    public int orPoiId;
}
