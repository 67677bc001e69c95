/*
 * Callback with removeReload and reload, which takes an untyped Object.
 */
package com.norvitix.snap.activity.finduser;

public interface GetFriendsStatusCallBack {
    void removeReload();
    void reload(final Object object);
}
