/*
 * Base of legacy response roots: stores the Data payload passed to the constructor beside a
 * pre-created System status block.
 */
package com.norvitix.snap.lib.network.pojo.common.legacy;

public abstract class SharedRoot<T> {
    protected System System = new System();
    protected T Data;
    public SharedRoot(T newData) {
        this.Data = newData;
    }

    public T getData() {
        return Data;
    }

    public System getSystem() {
        return System;
    }
}
