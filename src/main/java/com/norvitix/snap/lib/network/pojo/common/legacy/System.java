/*
 * Status block of legacy responses: an int status that defaults to 0, plus check, version and
 * checksum strings that stay null until set. Declared in this package, it hides java.lang.System
 * for code here.
 */
package com.norvitix.snap.lib.network.pojo.common.legacy;

public class System {
    private int Status;
    private String Check;
    private String Version;
    private String Checksum;

    public String getCheck() {
        return this.Check;
    }

    public void setCheck(String value) {
        this.Check = value;
    }

    public int getStatus() {
        return this.Status;
    }

    public void setStatus(int value) {
        this.Status = value;
    }

    public String getVersion() {
        return this.Version;
    }

    public void setVersion(String value) {
        this.Version = value;
    }

    public String getChecksum() {
        return this.Checksum;
    }

    public void setChecksum(String value) {
        this.Checksum = value;
    }
}
