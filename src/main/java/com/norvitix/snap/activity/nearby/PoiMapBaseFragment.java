/*
 * Abstract base for map fragments that declares what callers need from a map: handling the
 * location button and a chosen place, drawing markers from buckets of PoiModel lists, and
 * reporting the user location, map center and map mode.
 */
package com.norvitix.snap.activity.nearby;

import android.location.Location;

import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;

public abstract class PoiMapBaseFragment extends OpenSnapSuperFragment {
    /**
     * The set of values getCurrentMapMode can return.
     */
    public enum MapMode {
        Normal,
        Two_Point,
        Compass,
    }

    public abstract void onButtonLocationClicked();

    public abstract void onPoiSelected(String id, String name);

    public abstract void populateMarkers(ArrayList<ArrayList<PoiModel>> markerBuckets, boolean raiseMarker);

    public abstract SnapLocation getCurrentUserLocation();

    public abstract Location getCurrentMapCenter();

    public abstract MapMode getCurrentMapMode();
}
