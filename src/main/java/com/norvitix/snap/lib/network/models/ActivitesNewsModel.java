/*
 * A plain public-field holder for one activity or news entry: message, links, sender, publish time
 * and an integer type code, with no parsing or behaviour of its own.
 */
package com.norvitix.snap.lib.network.models;

public class ActivitesNewsModel {
     public String TrendingCityId;
     public String TrendingId;
     public String Message;
     public String Url;
     public String FileUrl;
     public String PushNotificationId;
     public String TopicId;
     public String SenderName;
     public String PublishTime;
     public int TypeId;
}
