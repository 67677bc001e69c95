/*
 * Extends the platform Location with a tag for which provider produced a fix. The copy
 * constructors take the wrapped fix's values, and the tag stays null unless it is passed in or
 * set.
 */
package com.norvitix.snap.location;

import android.location.Location;

public class NorviTixLocation extends Location {
    public enum Provider {
        Goolge, Baidu, Hms, Default
    }
    private Provider source;

    public NorviTixLocation(String s) {
        super(s);
    }

    public NorviTixLocation(Location l) {
        super(l);
    }

    public NorviTixLocation(Location l, Provider source) {
        super(l);
        setSource(source);
    }


    public Provider getSource() {
        return source;
    }

    public void setSource(Provider source) {
        this.source = source;
    }
}
