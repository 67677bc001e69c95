/*
 * Android Location that also carries a provider tag from its own enum, set at construction or
 * through setProvider.
 */
package com.norvitix.snap.locations;

import android.location.Location;

public class SnapLocation extends Location {
    public enum LocationProvider {Goolge, Baidu, Default}

    private LocationProvider provider;

    public SnapLocation(Location location) {
        super(location);
    }

    /**
     * The string goes to Location as its provider name. The enum field stays null here until
     * setProvider is called.
     */
    public SnapLocation(String provider) {
        super(provider);
    }

    public SnapLocation(Location location, LocationProvider provider) {
        super(location);
        this.setProvider(provider);
    }

    public void setProvider(LocationProvider type) {
        provider = type;
    }
}
