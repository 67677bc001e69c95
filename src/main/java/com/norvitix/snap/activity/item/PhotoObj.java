/*
 * Plain field holder for one photo entry: ids, URL, caption, dish name and like state.
 */
package com.norvitix.snap.activity.item;

public class PhotoObj {

    public String id;
    public long poiId;
    public String caption;
    public String url;
    public int testUrl;
    public String objectType;
    public String published;
    public String dishName;
    public long likes;
    public boolean liked;
}
