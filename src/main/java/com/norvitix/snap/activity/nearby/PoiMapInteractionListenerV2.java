package com.norvitix.snap.activity.nearby;

public interface PoiMapInteractionListenerV2 {
    // called with the new map center after the user drags the map
    void onMapDragged(double lat, double lng);

    /**
     * Passes the clicked marker's coordinates for the host to forward to the map fragment.
     */
    void onMarkerClicked(double lat, double lng);

    void updateSpinnerTitle();
}
