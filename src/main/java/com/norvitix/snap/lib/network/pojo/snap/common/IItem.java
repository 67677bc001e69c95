/*
 * Accessor contract for an entry that pairs a verb string with an ItemObject.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

public interface IItem {
    String getVerb();

    void setVerb(String verb);

    ItemObject getObject();

    void setObject(ItemObject object);
}
