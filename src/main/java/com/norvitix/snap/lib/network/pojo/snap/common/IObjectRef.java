/*
 * Accessor contract for a reference that names an object by a type string and an id string.
 */
package com.norvitix.snap.lib.network.pojo.snap.common;

public interface IObjectRef {
    String getObjectType();
    void setObjectType(String objectType);

    String getId();
    void setId(String id);
}
