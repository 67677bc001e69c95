/*
 * Feed entry that extends Item with a publish Date, an actor held as an ItemObject, and a seqNum
 * string.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

import java.util.Date;

public class PostItem extends Item {
    private Date published;
    private ItemObject actor;
    /**
     * Kept as a string, so any numeric ordering needs parsing first.
     */
    private String seqNum;

    public Date getPublished() {
        return published;
    }

    public void setPublished(Date published) {
        this.published = published;
    }

    public ItemObject getActor() {
        return actor;
    }

    public void setActor(ItemObject actor) {
        this.actor = actor;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }
}
