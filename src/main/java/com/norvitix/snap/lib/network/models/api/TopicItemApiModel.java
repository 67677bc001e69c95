/*
 * A plain record of one reference to a topic or topic group, keyed by objectType and id;
 * TopicApiModel's own item parsing sets only objectType, id and isMenuItem.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.io.Serializable;

public class TopicItemApiModel implements Serializable{
    private static final long serialVersionUID = 5152394234168890460L;

    public TopicModel.ObjectType objectType;
    public long id;
    public boolean isFollowed;
    public long bookmarkedCount;
    public String name;
    public String coverUrl;
    public String subType;
    public boolean isMenuItem;
}
