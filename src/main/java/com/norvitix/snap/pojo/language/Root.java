/*
 * Body of the language reply: a list of Datum entries and a list of System records, both starting
 * empty.
 */
package com.norvitix.snap.pojo.language;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Root {

    @Expose
    private List<Datum> Data = new ArrayList<Datum>();
    /**
     * System here is this package's class, which shadows java.lang.System for all code in this
     * package.
     */
    @Expose
    private List<System> System = new ArrayList<System>();

    public Root() {
    }

    public List<Datum> getData() {
        return Data;
    }

    public void setData(List<Datum> Data) {
        this.Data = Data;
    }

    public List<System> getSystem() {
        return System;
    }

    public void setSystem(List<System> System) {
        this.System = System;
    }

}
