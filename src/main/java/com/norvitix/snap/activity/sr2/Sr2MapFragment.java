/*
 * Shows one point of interest on a Google map with a marker, its name and address, and buttons to
 * share it and to open driving directions in an external map. A map button cycles through three
 * camera modes: Normal (fixed on the point), Two_Point (framing both the user and the point), and
 * Compass (following the user, tilted and rotated by the phone's heading). The point's location
 * comes from onMapReady, while the user's location comes from LocationFinder callbacks. The
 * heading comes from gravity and magnetic sensor readings that onSensorChanged smooths. Sensors
 * and location updates are registered in onResume and released in onPause.
 */
package com.norvitix.snap.activity.sr2;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvitix.snap.R;
import com.norvitix.snap.ui.activity.sr2.overview.map.MapWrapperLayout;
import com.norvitix.snap.activity.share.OpenSnapShareDialog;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.FloatingActionButton;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.List;

import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.ShareIntentFactory;
import unnamed.StringUtils;

public class Sr2MapFragment extends OpenSnapSuperFragment implements OnMapReadyCallback, LocationFinder.LocationListener, SensorEventListener {
    public static final String TAG = "Sr2MapFragment";

    private GoogleMap mMap;
    private CustomMapFragment mFragmentMap;
    private TextView mTextViewName;
    private TextView mTextViewAddress;
    private Button mButtonShare;
    private FrameLayout mLayoutShare;

    private FloatingActionButton floatingMapBtn;
    private FloatingActionButton floatingGoogleMapBtn;
    private ImageView floatingMapBtnImage;

    /**
     * Receiver returned by LocationFinder.requestLocation in onResume; it is handed to
     * unregisterReceiver in both onPause and onDestroy.
     */
    private BroadcastReceiver mGPSReceiver;
    private PoiModel mPoi;

    /**
     * Set only in onMapReady, and only after mMap is assigned, so a non-null poiLocation implies
     * the map is ready.
     */
    SnapLocation poiLocation;
    SnapLocation currentLocation;
    SnapLocation centerLocation;
    /**
     * Starts as Normal in onCreate; handleMapMode advances it, and a drag on the map resets it to
     * Normal.
     */
    private MapMode currentMapMode;
    private SensorManager sensorManager;

    Sensor senAccelerometer;
    Sensor senMagnetic;

    /**
     * Latest gravity or accelerometer values and latest magnetic values; onSensorChanged clears
     * both after each use, so every heading needs a fresh reading of each.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    /**
     * Buffers reused on every sensor event for the rotation matrix, inclination matrix and
     * azimuth/pitch/roll.
     */
    float Rmat[] = new float[9];
    float Imat[] = new float[9];
    float orientation[] = new float[3];
    float mAzimuth = 0;
    /**
     * Smoothed heading in degrees, kept in [-180, 180) by calculateFilteredAngle and used as the
     * camera bearing in Compass mode.
     */
    float mFilteredAzimuth = 0;

    static private float SKIP_DEGREE = 2.0f;

    /**
     * True while a non-forced camera animation is running; further non-forced lookAtPos calls are
     * dropped until it finishes or is cancelled.
     */
    boolean skipAnim = false;
    /**
     * Set by enableMapMyLocation once permission is granted; the next location fix then runs
     * handleMapMode once and clears it.
     */
    boolean isAllowPermission = false;

    /**
     * The point is stored under the "poi" key, which onViewCreated reads back.
     */
    public static Sr2MapFragment newInstance(PoiModel mPoi) {
        Sr2MapFragment fragment = new Sr2MapFragment();
        Bundle args = new Bundle();
        args.putParcelable("poi", mPoi);
        fragment.setArguments(args);
        return fragment;
    }

    public Sr2MapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentMapMode = MapMode.Normal;
        // The sensor manager is fetched once here, and SetSensor and onPause use it on every
        // resume/pause cycle.
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.fragment_sr2_map, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // this page needs to show the activity title
        if (getActivity() instanceof Sr2Activity)
            ((Sr2Activity) getActivity()).actionBarTitleLabel.setAlpha(1);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFragmentMap = (CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);

        mTextViewName = (TextView) view.findViewById(R.id.textView_name);
        mTextViewAddress = (TextView) view.findViewById(R.id.textView_address);
        mButtonShare = (Button) view.findViewById(R.id.button_share);
        mLayoutShare = (FrameLayout) view.findViewById(R.id.layout_share);
        floatingGoogleMapBtn = (FloatingActionButton) view.findViewById(R.id.floatingmapbtnGoogle);
        floatingMapBtn = (FloatingActionButton) view.findViewById(R.id.floatingmapbtn);
        floatingMapBtnImage = (ImageView) view.findViewById(R.id.floatingmapbtnimage);

        // Text and map setup run only when arguments exist; without them mPoi stays null and the
        // share button does nothing.
        if (getArguments() != null) {
            mPoi = getArguments().getParcelable("poi");

            // Uses the primary name, or nameLang2 when it is empty; if both are empty the view
            // keeps its layout visibility. The address below follows the same rule.
            if (!StringUtils.isEmpty(mPoi.Name)) {
                mTextViewName.setText(mPoi.Name);
                mTextViewName.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(mPoi.nameLang2)) {
                mTextViewName.setText(mPoi.nameLang2);
                mTextViewName.setVisibility(View.VISIBLE);
            }

            if (!StringUtils.isEmpty(mPoi.Address)) {
                mTextViewAddress.setText(mPoi.Address);
                mTextViewAddress.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(mPoi.addressLang2)) {
                mTextViewAddress.setText(mPoi.addressLang2);
                mTextViewAddress.setVisibility(View.VISIBLE);
            }

            // Any drag on the map drops out of Two_Point or Compass mode, so the camera stops
            // following the user, and it resets the button icon.
            mFragmentMap.setOnDragListener(new MapWrapperLayout.OnDragListener() {
                @Override
                public void onDrag(MotionEvent motionEvent) {

                    if (currentMapMode != MapMode.Normal) {
                        currentMapMode = MapMode.Normal;
                        floatingMapBtnImage.setImageResource(R.drawable.ic_as_compass);
                    }
                }
            });

            // onMapReady runs later with the map; until then mMap and poiLocation stay null.
            mFragmentMap.getMapAsync(this);
        }

        // Builds the share intent from the point, then points it at OpenSnapShareDialog with a
        // localized title instead of a system chooser.
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPoi != null) {
                    Intent intent = ShareIntentFactory.createPoiShareIntent(mPoi, getActivity(), null);
                    intent.setClass(getActivity(), OpenSnapShareDialog.class);
                    intent.putExtra(OpenSnapShareDialog.TITLE, getResources().getString(R.string.sr2_share_via));
                    getActivity().startActivity(intent);
                    // Passing 0 for both animations shows the dialog without a transition.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        // Clicks anywhere on the surrounding layout are forwarded to the share button.
        mLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mButtonShare != null) {
                    mButtonShare.performClick();
                }
            }
        });

        floatingMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Mode changes need fine location permission; without it the hosting activity
                    // is asked to request permission and the mode stays as it is.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        handleMapMode();
                    } else if (getActivity() instanceof OpenSnapSuperActivity) {
                        ((OpenSnapSuperActivity) getActivity()).requestLocationPermission();
                    }
                }
            }
        });

        floatingGoogleMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a directions URL with the point as destination (daddr) and, if known, the
                // user's location as start (saddr); with no point yet the destination is left
                // empty.
                String url = "http://maps.google.com/maps?daddr=";
                if (poiLocation != null) {
                    url = url + poiLocation.getLatitude() + "," + poiLocation.getLongitude();
                }
                if (currentLocation != null) {
                    url = url + "&saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                }
                // ACTION_VIEW lets whichever installed app handles the URL open it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

                startActivity(intent);
            }
        });
    }


    /**
     * Cycles Normal → Two_Point → Compass → Normal. Leaving Normal needs both a user fix and the
     * point; without them it only makes sure LocationFinder is running and leaves the mode as
     * Normal.
     */
    private void handleMapMode() {

        if (currentMapMode == MapMode.Normal) {

            if (currentLocation != null && poiLocation != null) {
                currentMapMode = MapMode.Two_Point;
                floatingMapBtnImage.setImageResource(R.drawable.ic_as_compass_a);

                lookAtPost(currentLocation, poiLocation);

            } else {

                // Starts location tracking so a later fix through onReceivedLocation can make
                // Two_Point possible.
                if (!LocationFinder.getInstance(getActivity()).isStarted()) {
                    LocationFinder.getInstance(getActivity()).start(getActivity());
                }
            }

        } else if (currentMapMode == MapMode.Two_Point) {
            currentMapMode = MapMode.Compass;
            floatingMapBtnImage.setImageResource(R.drawable.ic_as_compass_b);
            // Forced (onStart true) so any running animation is stopped and the tilted,
            // heading-rotated camera is applied at once.
            lookAtPos(mFilteredAzimuth, currentLocation, true);

        } else if (currentMapMode == MapMode.Compass) {
            currentMapMode = MapMode.Normal;
            floatingMapBtnImage.setImageResource(R.drawable.ic_as_compass);
            // Returns to the point with north up and tilt 0, because the mode is already Normal
            // when lookAtPos reads it.
            lookAtPos(0, poiLocation, true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Without both coordinates the map is not configured, so mMap and poiLocation stay null
        // and camera modes can't be entered.
        if (googleMap != null && mPoi.MapLatitude != null && mPoi.MapLongitude != null) {

            mMap = googleMap;
            mMap.setIndoorEnabled(false);

            // The blue my-location layer is shown only with fine location permission; the map's
            // own my-location button is disabled below because the floating button handles modes.
            if (getActivity() != null) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(true);
                } else {
                    mMap.setMyLocationEnabled(false);
                }
            } else {
                mMap.setMyLocationEnabled(false);
            }

            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setCompassEnabled(true);
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setIndoorLevelPickerEnabled(false);

            // Double.parseDouble throws NumberFormatException if a coordinate string is not a
            // number.
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(mPoi.MapLatitude));
            location.setLongitude(Double.parseDouble(mPoi.MapLongitude));
            poiLocation = new SnapLocation(location);

            LatLng casLtg = new LatLng(Double.parseDouble(mPoi.MapLatitude), Double.parseDouble(mPoi.MapLongitude));

            mMap.addMarker(new MarkerOptions().position(casLtg).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map_restaurant)));
            // moveCamera jumps with no animation, so the first view opens already centered on the
            // point at its own zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(casLtg, mPoi.mapZoom));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SetSensor();
        // The second argument, false, is passed through to LocationFinder as given; fixes arrive
        // in onReceivedLocation.
        mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sensors are released here because onResume registers them again through SetSensor.
        sensorManager.unregisterListener(this);
        unregisterReceiver(mGPSReceiver);
        LocationFinder.getInstance(getActivity()).stopUpdates();
    }

    @Override
    public void onDestroy() {
        // Unregisters again at destroy as well as at pause.
        unregisterReceiver(mGPSReceiver);
        super.onDestroy();
    }

    /**
     * A Google-vendor version-3 gravity sensor is chosen first. The accelerometer is used only
     * when no such sensor was chosen.
     */
    protected void SetSensor() {
        senMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getVendor().contains("Google Inc.") && list.get(i).getVersion() == 3) {
                    // use google's sensor fusion if it is available
                    senAccelerometer = list.get(i);
                }
            }
        }
        // The sensor chosen on the first resume is kept, because later calls only fill
        // senAccelerometer while it is null.
        if (senAccelerometer == null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            senAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Both sensors report to onSensorChanged at normal rate, which tells them apart by type.
        sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, senMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Moves the camera to _poiLocation with the given bearing, despite the parameter name also
     * receiving the user's location. Compass mode uses zoom 18 and tilt 67.5; other modes use the
     * point's zoom and no tilt.
     */
    private void lookAtPos(float mAzimuth, Location _poiLocation, boolean onStart) {

        float mapZoom = mPoi.mapZoom;
        float mapAngle = 0;

        if (currentMapMode == MapMode.Compass) {
            mapZoom = 18.0f;
            mapAngle = 67.5f;
        }

        CameraPosition camera = new CameraPosition.Builder()
                .target(new LatLng(_poiLocation.getLatitude(), _poiLocation.getLongitude()))
                .zoom(mapZoom)
                .bearing(mAzimuth)
                .tilt(mapAngle)
                .build();

        // A forced call cancels the running animation and clears skipAnim, so it always animates.
        if (onStart) {
            mMap.stopAnimation();
            skipAnim = false;
        }

        // Non-forced calls from sensor and location updates are throttled: while one animation
        // runs, later targets are skipped instead of queued.
        if (!skipAnim) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    skipAnim = false;
                }

                @Override
                public void onCancel() {
                    skipAnim = false;
                }
            });
            // Set after animateCamera so the flag covers the animation just started; the callbacks
            // clear it when it ends.
            skipAnim = true;
        }
    }

    /**
     * Frames the user and the point together; the camera picks the zoom and center that fit both.
     */
    private void lookAtPost(Location currentLocation, Location poiLocation) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        builder.include(new LatLng(poiLocation.getLatitude(), poiLocation.getLongitude()));
        LatLngBounds bounds = builder.build();

        // 100 is the padding in pixels kept between the two points and the map edges.
        CameraUpdate camera = CameraUpdateFactory.newLatLngBounds(bounds, 100);
        mMap.animateCamera(camera);
    }

    @Override
    public void onReceivedLocation(LocationFinder locationFinder, SnapLocation location) {

        // Stored even before the map is ready, so handleMapMode and the directions button can use
        // it later.
        this.currentLocation = location;

        if (mMap != null) {

            float mAzimuth = 0;
            if (currentMapMode == MapMode.Compass) {
                mAzimuth = mFilteredAzimuth;
            }

            // In Two_Point the camera is recentered on the user with bearing 0; in Compass it uses
            // the smoothed heading. Normal leaves the camera alone.
            if (currentMapMode != MapMode.Normal) {
                lookAtPos(mAzimuth, location, false);
            }

            // Runs one mode step after permission was granted, then clears the flag so later fixes
            // don't advance the mode.
            if (isAllowPermission) {
                handleMapMode();
                isAllowPermission = false;
            }
        }
    }

    @Override
    public void onFailedLocation(LocationFinder locationFinder) {
    }

    /**
     * Wraps an angle into [-180, 180). Example: 190 → -170, -200 → 160, and 180 → -180.
     */
    private float restrictAngle(float angle) {
        while (angle >= 180) {
            angle -= 360;
        }
        while (angle < -180) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Moves the filtered angle 30% of the shortest way toward the measured one. Example: filtered
     * 179, measured -170: the difference -349 wraps to 11, the increment is 3.3, and 182.3 wraps
     * to -177.7, so it crosses ±180 without swinging the long way round.
     */
    private float calculateFilteredAngle(float angle, float filteredAngle) {
        // low-pass filter on the difference between the measured and the filtered angle
        final float alpha = 0.3f;

        float diffAngle = restrictAngle(angle - filteredAngle);
        float increment = alpha * diffAngle;
        float result = filteredAngle + increment;

        return restrictAngle(result);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // A gravity sensor is stored in the same slot as an accelerometer, since either gives the
        // down vector.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            mGravity = event.values;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }

        if (mGravity != null && mGeomagnetic != null) {
            // Returns false when the readings can't give a rotation, for example in free fall, and
            // then the heading is left unchanged.
            boolean noError = SensorManager.getRotationMatrix(Rmat, Imat, mGravity, mGeomagnetic);

            if (noError) {
                // at this point, orientation contains the azimuth(direction), pitch and roll values.
                SensorManager.getOrientation(Rmat, orientation);
                // orientation[0] is the azimuth in radians within [-π, π]; it is converted to
                // degrees for the map bearing.
                mAzimuth = (float) Math.toDegrees(orientation[0]);
                mFilteredAzimuth = calculateFilteredAngle(mAzimuth, mFilteredAzimuth);

                if (mMap != null) { //update UI

                    if (currentLocation != null) {

                        if (currentMapMode == MapMode.Compass) {
                            lookAtPos(mFilteredAzimuth, currentLocation, false);
                        }
                    }
                }
            }

            // Both are cleared even when the rotation failed, so the next heading waits for a new
            // pair.
            mGravity = null;
            mGeomagnetic = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Only acts when called with true and fine location permission is granted; it then turns on
     * the my-location layer and sets isAllowPermission. It expects the map to be ready, since mMap
     * is used directly.
     */
    public void enableMapMyLocation(boolean on) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && on) {
            isAllowPermission = true;
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Camera modes stepped through by handleMapMode, in declaration order.
     */
    public enum MapMode {
        Normal,
        Two_Point,
        Compass
    }
}
