/*
 * Status record of four Expose-marked strings, each set and read through its own accessors.
 * Because it shares the name System, code in this package that writes System gets this class. The
 * standard one must be written as java.lang.System.
 */
package com.norvitix.snap.pojo.language;

import com.google.gson.annotations.Expose;

public class System {

    @Expose
    private String Check;
    @Expose
    private String Checksum;
    @Expose
    private String Status;
    @Expose
    private String Version;

    public System() {
    }

    public String getCheck() {
        return Check;
    }

    public void setCheck(String Check) {
        this.Check = Check;
    }

    public String getChecksum() {
        return Checksum;
    }

    public void setChecksum(String Checksum) {
        this.Checksum = Checksum;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

}
