/*
 * Reply holder whose Root wraps a Data with one Succeed string, built on SharedRoot.
 */
package com.norvitix.snap.lib.network.pojo.snap.legacy;

import com.norvitix.snap.lib.network.pojo.common.legacy.SharedRoot;

public class SendDeviceTokenPojo {
    /**
     * Created with the outer object and there is no setter, so getRoot returns an object rather
     * than null.
     */
    private Root Root = new Root();


    public Root getRoot() {
        return Root;
    }

    public class Root extends SharedRoot<Data> {
        public Root() {
            super(new Data());
        }
    }

    public class Data {
        public String Succeed;
    }
}
