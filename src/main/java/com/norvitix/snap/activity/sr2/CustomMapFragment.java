package com.norvitix.snap.activity.sr2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.norvitix.snap.ui.activity.sr2.overview.map.MapWrapperLayout;

/**
 * Google map fragment for the app's support-library screens: the map's MapView sits in a
 * MapWrapperLayout, which reports the user's touches on the map (setOnDragListener). The fragment
 * hands its lifecycle to the MapView, as the library's own map fragments do.
 */
public class CustomMapFragment extends Fragment {

    private MapView mMapView;
    private MapWrapperLayout mMapWrapperLayout;
    private MapWrapperLayout.OnDragListener mOnDragListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
        mMapWrapperLayout = new MapWrapperLayout(getActivity());
        mMapWrapperLayout.addView(mMapView);
        mMapWrapperLayout.setOnDragListener(mOnDragListener);
        return mMapWrapperLayout;
    }

    /** The listener hears every touch on the map; it may be set before the view exists. */
    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
        if (mMapWrapperLayout != null) {
            mMapWrapperLayout.setOnDragListener(onDragListener);
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mMapView.getMapAsync(callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        mMapView = null;
        mMapWrapperLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }
}
