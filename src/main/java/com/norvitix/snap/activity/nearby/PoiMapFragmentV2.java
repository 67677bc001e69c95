/*
 * Shows a list of POIs as markers on a Google Map. POIs that share exact coordinate strings are
 * grouped, and each group is drawn as one marker. The POIs are grouped in onViewCreated and the
 * map is requested; onMapReady wires the listeners. populateMarkers and scaleMapBasedOnMarkers do
 * nothing until onMapLoaded sets mapIsLoaded, so marker drawing and camera fitting happen from
 * that point on. A location button cycles the camera mode. In Compass mode a heading, taken from
 * accelerometer or gravity readings plus magnetic readings and smoothed, rotates the camera. The
 * visible center and a radius in meters are kept for the hosting listener.
 */
package com.norvitix.snap.activity.nearby;

import android.support.v4.content.ContextCompat;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvitix.snap.R;
import com.norvitix.snap.activity.sr2.CustomMapFragment;
import com.norvitix.snap.ui.activity.sr2.overview.map.MapWrapperLayout;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.locations.SnapLocation;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.DeviceUtils;
import android.support.v4.util.SimpleArrayMap;
import unnamed.LocationFinder;
import unnamed.LocationFinder;
import unnamed.StorageConfig;
import unnamed.StringUtils;
import unnamed.ViewAnimations;

/**
 * Acts as its own map-ready callback, LocationFinder listener and sensor listener, so the
 * lifecycle methods register and unregister this instance directly.
 */
public class PoiMapFragmentV2 extends PoiMapBaseFragment implements OnMapReadyCallback, LocationFinder.LocationListener, SensorEventListener {
    /**
     * Stays null until onMapReady runs; the methods that touch the camera expect it to be set.
     */
    private GoogleMap mMap;
    /**
     * Extra highlighted pin drawn on top of a group marker. It is used as the target point when
     * the location button is pressed.
     */
    private Marker selectedMarker;

    private StorageConfig.ListSource mPoiSource;
    private PoiMapInteractionListenerV2 mListener;

    /**
     * A drag, a POI selection or the Compass step of the button cycle puts this back to Normal.
     */
    public PoiMapBaseFragment.MapMode currentMapMode;
    /**
     * True while a lookAtPos animation is running; non-cancelling lookAtPos calls are dropped
     * until the animation finishes or is cancelled.
     */
    boolean skipAnim = false;
    /**
     * Null until the first fix arrives; onReceivedLocation uses that null to detect the first fix.
     */
    SnapLocation currentLocation;
    /**
     * Last known camera center. It is the origin for the radius and the bounding-box distances.
     */
    private LatLng mCurrentCenterLocation;
    /**
     * Meters, as returned by Location.distanceTo in calculateDistance.
     */
    private float mCurrentRadius;
    /**
     * Receiver handed back by requestLocation in onResume and released in onPause.
     */
    private BroadcastReceiver mGPSReceiver;

    // sensor
    private SensorManager sensorManager;
    /**
     * May hold a gravity sensor, but SetSensor overwrites it with the accelerometer whenever one
     * exists.
     */
    Sensor senAccelerometer;
    Sensor senMagnetic;
    /**
     * Latest gravity or accelerometer reading; onSensorChanged clears it after each heading
     * computation.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    /**
     * Buffers reused on every sensor event by getRotationMatrix and getOrientation, so no arrays
     * are allocated per event.
     */
    float Rmat[] = new float[9];
    float Imat[] = new float[9];
    float orientation[] = new float[3];
    float mAzimuth = 0;
    /**
     * Smoothed heading in degrees, kept in the range -180 (inclusive) to 180 (exclusive) by
     * restrictAngle.
     */
    float mFilteredAzimuth = 0;

    /**
     * Each inner list holds POIs whose MapLatitude and MapLongitude strings are equal; element 0
     * stands for the whole group.
     */
    private ArrayList<ArrayList<PoiModel>> mPois = new ArrayList<>();
    /**
     * Every marker currently drawn by populateMarkers, including the selected pin;
     * scaleMapBasedOnMarkers fits the camera to these positions.
     */
    private ArrayList<Marker> mMarkers = new ArrayList<>();

    int mSelectedPoiIconId = R.drawable.ic_map_pin_normal;
    int mMapPinSingleId = R.drawable.ic_map_pin_single;
    int mMultipleOfferPoiIconId = R.drawable.ic_map_offer_multiple_v2;
    int mSingleOfferPoiIconId = R.drawable.ic_map_offer_single_v2;
    int mChartOfferPoiId = R.drawable.ic_map_chart_offer;
    int mChartPoiId = R.drawable.ic_map_chart;

    /**
     * Keys of the map returned by getBoundingBox.
     */
    public static final String RIGHT_TO_CENTER = "right_to_center";
    public static final String LEFT_TO_CENTER = "left_to_center";
    public static final String BOTTOM_TO_CENTER = "bottom_to_center";
    public static final String TOP_TO_CENTER = "top_to_center";

    /**
     * Set by the drag listener and consumed by the next camera change, so only user drags report a
     * new center.
     */
    private boolean mMapDragged = false;
    /**
     * Gate for populateMarkers and scaleMapBasedOnMarkers, set in onMapLoaded.
     */
    private boolean mapIsLoaded = false;
    private boolean mMarkerAlreadyPopulated = false;

    /**
     * Pending request from enableMapMyLocation; the next location fix runs the button action once
     * and clears it.
     */
    private boolean isAllowPermission = false;
    /**
     * Counts camera changes. Only the change seen while it equals 1 reports the center.
     */
    private int firstInit=0;

    public PoiMapFragmentV2() {
    }

    /**
     * Stores the list under "data" and the enum name under "poi_source". With a null source,
     * mPoiSource stays null, which turns off analytics and the chart icons.
     */
    public static PoiMapFragmentV2 newInstance(ArrayList<PoiModel> pois,  StorageConfig.ListSource poiSource) {
        PoiMapFragmentV2 fragment = new PoiMapFragmentV2();
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", pois);
        if (poiSource != null) {
            args.putString("poi_source", poiSource.name());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentMapMode = MapMode.Normal;
        // Sensors are only looked up and registered later, in SetSensor from onResume.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment_poi_map layout must hold a CustomMapFragment at R.id.map; the cast relies
        // on it.
        CustomMapFragment mapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setOnDragListener(new MapWrapperLayout.OnDragListener() {
            @Override
            public void onDrag(MotionEvent motionEvent) {
                // Any drag leaves Two_Point or Compass mode, so the sensor and location updates
                // stop moving the camera.
                if(currentMapMode != MapMode.Normal) {
                    currentMapMode = MapMode.Normal;
                }
                mMapDragged = true;
            }
        });

        if (getArguments() != null) {
            ArrayList<PoiModel> pois = getArguments().getParcelableArrayList("data");
            String poiSource = getArguments().getString("poi_source");
            if (!StringUtils.isEmpty(poiSource)) {
                mPoiSource = StorageConfig.ListSource.valueOf(poiSource);
            }
            // Groups POIs by exact string equality of both coordinates, comparing each POI with
            // the first entry of each group. Example: A and C at "1.3","103.8" and B elsewhere
            // give [[A, C], [B]]. "1.30" and "1.3" would fall into separate groups.
            mPois = new ArrayList<>();
            for (PoiModel model : pois) {
                boolean found = false;
                for (ArrayList<PoiModel> poi : mPois) {
                    if (model.MapLatitude.equals(poi.get(0).MapLatitude) && model.MapLongitude.equals(poi.get(0).MapLongitude)) {
                        found = true;
                        poi.add(model);
                        break;
                    }
                }
                if(!found) {
                    ArrayList<PoiModel> tempList = new ArrayList<>();
                    tempList.add(model);
                    mPois.add(tempList);
                }
            }
        }
        // Starts the asynchronous map setup that ends in onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is only set when the activity implements the interface; otherwise every
        // listener callback below is skipped.
        if (activity instanceof PoiMapInteractionListenerV2) {
            mListener = (PoiMapInteractionListenerV2) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sensors and location updates run only while resumed; onPause undoes both.
        SetSensor();
        mGPSReceiver = LocationFinder.getInstance(getActivity()).requestLocation(this, false);

        // Returns the camera to the last known center and keeps the current zoom.
        if (mMap != null && mCurrentCenterLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentCenterLocation, mMap.getCameraPosition().zoom));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this);
        LocationFinder.getInstance(getActivity()).stopUpdates();
        unregisterReceiver(mGPSReceiver);
    }

    @Override
    public void onMapReady(GoogleMap gmap) {
        if (gmap != null) {
            mMap = gmap;
            // The adapter returns an empty View, so showInfoWindow shows a blank window instead of
            // the default one.
            mMap.setInfoWindowAdapter(new MapWindowAdapter(getActivity()));

            if (mMap != null) {
                mMap.setIndoorEnabled(false);
                if (getActivity() != null) {
                    // The blue my-location layer is switched on only when fine location permission
                    // is granted; the map's own button stays off.
                    if (ContextCompat.checkSelfPermission((Context) getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                    } else {
                        mMap.setMyLocationEnabled(false);
                    }
                } else {
                    mMap.setMyLocationEnabled(false);
                }

                UiSettings settings = mMap.getUiSettings();
                settings.setMyLocationButtonEnabled(false);
                settings.setCompassEnabled(true);
                settings.setMapToolbarEnabled(false);
                settings.setIndoorLevelPickerEnabled(false);
            }

            // Unparseable coordinates fall back to 0.0 here.
            if (mPois.size() > 0) {
                // setting map center point at first poi in poi list
                PoiModel poi = mPois.get(0).get(0);
                LatLng loc = new LatLng(StringUtils.parseDouble(poi.MapLatitude, 0.0d),
                        StringUtils.parseDouble(poi.MapLongitude, 0.0d));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 18));
            }

            // Does nothing unless the map has already loaded; the load callback below draws the
            // markers otherwise.
            populateMarkers(mPois, true);

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    mMapDragged = false;
                    // Recenters instantly at the current zoom and reports the tapped position.
                    // Returning true consumes the click, so the map's default centering and info
                    // window do not run.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mMap.getCameraPosition().zoom));


                    if (mListener != null) {
                        mListener.onMarkerClicked(marker.getPosition().latitude, marker.getPosition().longitude);
                    }
                    return true;
                }
            });
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Reports only moves that follow a drag. The center and radius are updated
                    // only when a listener is attached.
                    if (mMapDragged) {
                        mMapDragged = false;

                        if (mListener != null) {
                            mCurrentCenterLocation = position.target;
                            mListener.onMapDragged(mCurrentCenterLocation.latitude, mCurrentCenterLocation.longitude);
                            calculateRadius();
                        }
                    }
                    // report the center once, on the second camera change
                    if(firstInit==1){
                        // Also reports the center when no drag happened, so the listener gets an
                        // initial center after the map has settled. Like the drag case, this runs
                        // only when a listener is attached.
                        if (mListener != null) {
                            mCurrentCenterLocation =position.target;
                            if (mListener != null) {
                                mListener.onMapDragged(mCurrentCenterLocation.latitude, mCurrentCenterLocation.longitude);
                            }
                            calculateRadius();
                        }
                    }

                    // Keeps counting after 1, so the check above fires exactly once.
                    firstInit++;
                }
            });

            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    mapIsLoaded = true;
                    // Covers the case where onMapReady ran before the map finished loading and
                    // populateMarkers returned early.
                    if (!mMarkerAlreadyPopulated) {
                        populateMarkers(mPois, true);
                    }
                }
            });

            // Has no effect unless onMapLoaded already ran.
            scaleMapBasedOnMarkers();
        }
    }

    @Override
    public void onButtonLocationClicked() {
        // The target is the selected pin if there is one, otherwise the user's own location.
        Location loc = new Location("");

        if(selectedMarker != null) {
            loc.setLatitude(selectedMarker.getPosition().latitude);
            loc.setLongitude(selectedMarker.getPosition().longitude);
        } else {
            loc = currentLocation;
        }

        // Cycle: Normal with a fix goes to Two_Point, framing the user and the target. Two_Point
        // goes to Compass, following the heading at the user. Compass goes back to Normal,
        // north-up at the target. Without a fix in Normal, the mode stays Normal, and location
        // settings open only if location is disabled.
        if (currentMapMode == MapMode.Normal) {
            if (currentLocation != null) {
                currentMapMode = MapMode.Two_Point;
                lookAtPost(currentLocation, loc);
            } else {
                // Location is turned off, trigger dialog to open location setting
                if (!LocationFinder.getInstance(getActivity()).isLocationEnabled()) {
                    LocationFinder.getInstance(getActivity()).openSettings(getActivity());
                }
            }
        } else if (currentMapMode == MapMode.Two_Point) {
            currentMapMode = MapMode.Compass;
            // cancelAnimation is true, so any running animation is stopped and the new camera move
            // always starts.
            lookAtPos(mFilteredAzimuth, currentLocation, true);
        } else if (currentMapMode == MapMode.Compass) {
            currentMapMode = MapMode.Normal;
            lookAtPos(0, loc, true);
        }

        // Events are sent only after switching into Compass or Two_Point, with a label that
        // depends on the POI source. Any other source sends nothing.
        if (mPoiSource != null && (currentMapMode == MapMode.Compass || currentMapMode == MapMode.Two_Point)) {
            String classification = "";
            if (currentMapMode == MapMode.Compass) {
                classification = "CompassMode";
            } else {
                classification = "CurrentLocation";
            }
            int cityId = CityManager.getInstance(getActivity()).getLivingCityId();
            if (mPoiSource.compareTo(StorageConfig.ListSource.TOPIC) == 0) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Map", classification, "CityID:" + cityId + "; sr:Topic");
            } else if (mPoiSource.compareTo(StorageConfig.ListSource.SEARCH) == 0) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Map", classification, "CityID:" + cityId + "; sr:SR1");
            } else if (mPoiSource.compareTo(StorageConfig.ListSource.NEW_POI) == 0) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Map", classification, "CityID:" + cityId + "; sr:New POI");
            } else if (mPoiSource.compareTo(StorageConfig.ListSource.NEARBY) == 0) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Map", classification, "CityID:" + cityId + "; sr:Nearby");
            } else if (mPoiSource.compareTo(StorageConfig.ListSource.BOOKMARK) == 0) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Map", classification, "CityID:" + cityId + "; sr:bookmark");
            }else if (mPoiSource.compareTo(StorageConfig.ListSource.OFFER) == 0) {
                AnalyticsTracker.getInstance().trackEvent(getActivity(), "Map", classification, "CityID:" + cityId + "; sr:offer");
            }
        }
    }

    @Override
    public void populateMarkers(ArrayList<ArrayList<PoiModel>> pois, boolean shouldChangeCamera) {

        // Returns early before onMapLoaded, so pois is not stored yet and onMapLoaded redraws from
        // mPois.
        if (mapIsLoaded == false) return;
        mMarkerAlreadyPopulated = true;
        // clear() also removes the old selected pin from the map, so a new one is made below.
        mMap.clear();
        mMarkers.clear();

        boolean isFirstPoi = true;
        // From here on, mPois is the list given by the caller, which for filterPoiDataByScreen is
        // the filtered list.
        mPois = pois;
        for (ArrayList<PoiModel> pois_same_location : mPois) {
            PoiModel poi = pois_same_location.get(0);
            // Groups with an empty coordinate get no marker.
            if (!StringUtils.isEmpty(poi.MapLatitude) && !StringUtils.isEmpty(poi.MapLongitude)) {
                LatLng loc = new LatLng(StringUtils.parseDouble(poi.MapLatitude, 0.0d), StringUtils.parseDouble(poi.MapLongitude, 0.0d));

                // Chart lists always use a drawn icon. Other lists use a drawn count icon for
                // groups, the plain single pin for one POI without an offer, and the offer pin for
                // one POI with an offer.
                if (mPoiSource == StorageConfig.ListSource.TOPIC_RestaurantChart) {
                    mMarkers.add(mMap.addMarker(new MarkerOptions().position(loc).icon(
                            BitmapDescriptorFactory.fromBitmap(makeIcon(pois_same_location)))));
                } else {
                    if (pois_same_location.size() > 1) {
                        mMarkers.add(mMap.addMarker(new MarkerOptions().position(loc).icon(
                                BitmapDescriptorFactory.fromBitmap(makeIcon(pois_same_location)))));
                    }else if(StringUtils.isEmpty(poi.offerDisplayName)){
                        mMarkers.add(mMap.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(mMapPinSingleId))));
                    } else {
                        mMarkers.add(mMap.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(mSingleOfferPoiIconId))));
                    }
                }

                // The first drawn group also gets the highlighted pin on top. The pin is added to
                // mMarkers, so its position is included when the camera is fitted.
                if (isFirstPoi) {
                    isFirstPoi = false;
                    selectedMarker = mMap.addMarker(new MarkerOptions().position(loc).icon(
                            BitmapDescriptorFactory.fromResource(mSelectedPoiIconId)));
                    selectedMarker.showInfoWindow();
                    mMarkers.add(selectedMarker);
                }
            }
        }

        if (shouldChangeCamera) {
            scaleMapBasedOnMarkers();
        }
    }

    public Bitmap makeIcon(ArrayList<PoiModel> poiList) {
        Bitmap icon = null;
        // By default the icon shows the group size, e.g. "3".
        String nearbyTxt = "" + poiList.size();
        boolean isOfferPoi = false;

        for(PoiModel poiItem : poiList) {
            if(!StringUtils.isEmpty(poiItem.offerDisplayName)) {
                isOfferPoi = true;
                break;
            }
        }

        // Chart lists show "+" for a group and the POI's chartRank for a single entry. The offer
        // variant of the icon is used if any POI in the group has an offerDisplayName.
        if (mPoiSource == StorageConfig.ListSource.TOPIC_RestaurantChart) {
            if (poiList.size() > 1) {
                nearbyTxt = "+";
            } else {
                nearbyTxt = "" + poiList.get(0).chartRank;
            }

            if(isOfferPoi){
                // The decoded resource is copied as a mutable ARGB_8888 bitmap, because the Canvas
                // below must draw on it.
                icon = BitmapFactory.decodeResource(getResources(), mChartOfferPoiId).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                icon = BitmapFactory.decodeResource(getResources(), mChartPoiId).copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            if(isOfferPoi){
                icon = BitmapFactory.decodeResource(getResources(), mMultipleOfferPoiIconId).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                icon = BitmapFactory.decodeResource(getResources(), mMapPinSingleId).copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        // Text is white, centered and 13dp high. If its width comes within 4 px of the icon width,
        // it drops to 7dp. The baseline is placed so the text sits at the vertical middle, then
        // moved up 4dp and left 1dp.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(getActivity(), 13));
        Rect textRect = new Rect();
        paint.getTextBounds(nearbyTxt, 0, nearbyTxt.length(), textRect);
        Canvas canvas = new Canvas(icon);

        //If the text is bigger than the canvas , reduce the font size
        if(textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(convertToPixels(getActivity(), 7));             //Scaling needs to be used for different dpi's

        //Calculate the positions
        int xPos = (canvas.getWidth() / 2) - convertToPixels(getActivity(), 1);     //-1dp is for regulating the x position offset

        //"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) - convertToPixels(getActivity(), 4);

        canvas.drawText(nearbyTxt, xPos, yPos, paint);

        return  icon;
    }

    public static int convertToPixels(Context context, int nDP)
    {
        // Rounds half up. At density 1.5, 13dp gives 19.5 + 0.5 = 20 px; at density 2, 13dp gives
        // 26.5, which truncates to 26 px.
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f) ;
    }

    @Override
    public Location getCurrentMapCenter() {
        // Null until a center has been recorded by a drag, the first camera report or
        // scaleMapBasedOnMarkers.
        if (mCurrentCenterLocation != null) {
            Location loc = new Location("");
            loc.setLatitude(mCurrentCenterLocation.latitude);
            loc.setLongitude(mCurrentCenterLocation.longitude);
            return loc;
        }
        return null;
    }

    @Override
    public MapMode getCurrentMapMode() {
        return currentMapMode;
    }

    private boolean isPositionOnScreen(LatLng latLng) {
        // A position counts as visible if it falls in the band below the action bar and at least
        // 100dp above the screen bottom, across the full screen width.
        Projection projection = mMap.getProjection();
        int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int screenHeight = DeviceUtils.getScreenHeight(getActivity());
        int actionBarHeight = ViewAnimations.resolveThemeDimension(getActivity());
        int bottomMargin = ViewAnimations.dpToPx(getResources(), 100);

        Point p = projection.toScreenLocation(latLng);

        return p.x >= 0 && p.x <= screenWidth && p.y >= actionBarHeight && p.y <= (screenHeight - bottomMargin);
    }

    protected void SetSensor() {
        // register sensor
        senMagnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Picks the gravity sensor whose vendor contains "Google Inc." and whose version is 3; the
        // last match wins.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            List<Sensor> temp = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).getVendor().contains("Google Inc.") && temp.get(i).getVersion() == 3) {
                    senAccelerometer = (temp.get(i));
                }
            }
        }
        // If the device has an accelerometer it always replaces the gravity sensor chosen above,
        // so gravity is used only when there is no accelerometer.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            senAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, senMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void lookAtPost(Location startLoc, Location endLoc) {
        // Frames both points with 200 px padding and animates there.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(startLoc.getLatitude(), startLoc.getLongitude()));
        builder.include(new LatLng(endLoc.getLatitude(), endLoc.getLongitude()));
        LatLngBounds bounds = builder.build();

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
        mMap.animateCamera(cu);
    }

    private void lookAtPos(float angle, Location location, boolean cancelAnimation) {
        float tilt = 0f;
        float mapZoom = mMap.getCameraPosition().zoom;

        // Compass mode always tilts to 67.5 degrees at zoom 18. Other modes keep the current zoom
        // with no tilt.
        if (currentMapMode == MapMode.Compass) {
            tilt = 67.5f;
            mapZoom = 18.0f;
        }
        CameraPosition pos = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(mapZoom).bearing(angle).tilt(tilt).build();

        // Cancelling clears skipAnim, so the move always starts. Without cancelling, calls made
        // while an animation runs are dropped, which limits how often sensor and location updates
        // move the camera.
        if (cancelAnimation) {
            mMap.stopAnimation();
            skipAnim = false;
        }

        if (skipAnim == false) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    skipAnim = false;
                }

                @Override
                public void onCancel() {
                    skipAnim = false;
                }
            });
            // Set after animateCamera returns, so a callback that ran inside that call would be
            // overwritten.
            skipAnim = true;
        }
    }

    @Override
    public void onReceivedLocation(LocationFinder locationFinder, SnapLocation location) {

        boolean firstFix = currentLocation == null;
        currentLocation = location;

        // Update my location
        if(mMap != null) {

            // In Two_Point and Compass modes the camera follows each fix, facing north in
            // Two_Point and along the smoothed heading in Compass.
            float bearing = 0;
            if(currentMapMode == MapMode.Compass) {
                bearing = mFilteredAzimuth;
            }
            if(currentMapMode != MapMode.Normal) {
                lookAtPos(bearing, location, false);
            }

            // On the first fix, the map is fitted again; with no markers it zooms to the user and
            // reports that position.
            if (firstFix) {
                scaleMapBasedOnMarkers();
            }

            // Runs the button step once for a permission granted through enableMapMyLocation, then
            // clears the request.
            if(isAllowPermission) {
                onButtonLocationClicked();
                isAllowPermission = false;
            }
        }
    }

    @Override
    public void onFailedLocation(LocationFinder locationFinder) {

    }

    /**
     * Wraps any angle into the range -180 (inclusive) to 180 (exclusive): 190 gives -170, and -190
     * gives 170.
     */
    private float restrictAngle(float angle) {
        final float oneCycle = 360;

        float newAngle = angle;

        while (newAngle >= 180) {
            newAngle-= oneCycle;
        }
        while (newAngle < -180) {
            newAngle+= oneCycle;
        }

        return newAngle;
    }

    private float calculateFilteredAngle(float currentValue, float previousValue) {
        // Moves 30% of the way along the shorter arc. Example: previous 170, current -170 gives
        // diff = restrictAngle(-340) = 20, so the result is 170 + 6 = 176.
        float diff = restrictAngle(currentValue - previousValue);
        return restrictAngle(previousValue + 0.3f * diff);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings from either the accelerometer or the gravity sensor fill the same slot.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY|| event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }

        // A heading is computed only when both readings are present. getRotationMatrix can return
        // false, in which case no heading is produced but both readings are still cleared.
        if (mGravity != null && mGeomagnetic != null) {
            if (SensorManager.getRotationMatrix(Rmat, Imat, mGravity, mGeomagnetic)) {

                SensorManager.getOrientation(Rmat, orientation);
                // orientation[0] is the azimuth in radians, converted to degrees before smoothing.
                mAzimuth = (float) Math.toDegrees(orientation[0]); // orientation
                mFilteredAzimuth = calculateFilteredAngle(mAzimuth, mFilteredAzimuth);

                // The camera turns only in Compass mode and only after a fix, and it does not
                // interrupt a running animation.
                if (mMap != null && currentLocation != null && currentMapMode == MapMode.Compass) {
                    lookAtPos(mFilteredAzimuth, currentLocation, false);
                }
            }
            // reset Value
            mGravity = null;
            // Clearing both means each later heading needs a fresh reading from both sensors.
            mGeomagnetic = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * getInfoWindow returns a non-null empty View, so the map never asks getInfoContents.
     */
    public static class MapWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private Context context = null;

        public MapWindowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            View info = new View(context);
            return info;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void onPoiSelected(String latitude, String longitude) {
        // Leaves the compass and two-point modes even when the map is not ready yet.
        if(currentMapMode != MapMode.Normal) {
            currentMapMode = MapMode.Normal;
        }

        if(mMap == null) {
            return;
        }

        // The old pin is removed before a new one is added. Empty coordinates leave no pin at all.
        if(selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }

        if(!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
            double lat = StringUtils.parseDouble(latitude, 0.0);
            double lng = StringUtils.parseDouble(longitude, 0.0);
            LatLng position = new LatLng(lat, lng);

            // This pin is not added to mMarkers, so later camera fitting ignores it.
            selectedMarker = mMap.addMarker(new MarkerOptions().position(position).icon(
                    BitmapDescriptorFactory.fromResource(mSelectedPoiIconId)));
            selectedMarker.showInfoWindow();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, mMap.getCameraPosition().zoom));
        }
    }

    public ArrayList<ArrayList<PoiModel>> filterPoiDataByScreen(ArrayList<ArrayList<PoiModel>> pois , boolean shouldChangeCamera) {
        // The full list is stored first. populateMarkers then replaces it with the filtered list,
        // but only once the map has loaded.
        mPois = pois;
        ArrayList<ArrayList<PoiModel>> filtered = new ArrayList<>();

        // Before the map or activity exists, an empty list is returned and the markers are left
        // untouched.
        if(mMap == null || getActivity() == null) {
            return filtered;
        }

        for(ArrayList<PoiModel> pois_same_location : mPois) {
            PoiModel item = pois_same_location.get(0); //always use first item in a group
            double latitude = StringUtils.parseDouble(item.MapLatitude, 0.0);
            double longitude = StringUtils.parseDouble(item.MapLongitude, 0.0);

            // Groups with a 0.0 coordinate are skipped, and that includes unparseable strings,
            // since they parse to 0.0.
            if(latitude != 0.0 && longitude != 0.0) {
                if (isPositionOnScreen(new LatLng(latitude, longitude))) {
                    filtered.add(pois_same_location);
                } else {
                    Log.d("RR", item.Name + " out of screen.");
                }
            }
        }

        populateMarkers(filtered, shouldChangeCamera);
        return filtered;
    }

    public void clearMarkers() {
        if(mMap != null) {
            // Only removes markers from the map; mMarkers and selectedMarker keep their
            // references.
            mMap.clear();
        }
    }

    private float calculateDistance(LatLng loc1, LatLng loc2) {
        // Returns meters, or 0 when either point is null.
        if(loc1 != null && loc2 != null) {
            Location startLoc = new Location("");
            Location endLoc = new Location("");
            startLoc.setLatitude(loc1.latitude);
            startLoc.setLongitude(loc1.longitude);
            endLoc.setLatitude(loc2.latitude);
            endLoc.setLongitude(loc2.longitude);

            float dist = startLoc.distanceTo(endLoc);
            return dist;
        }
        return 0.0f;
    }

    private void scaleMapBasedOnMarkers() {
        if (mapIsLoaded == false) return;
        if (getActivity() == null) return; //check for avoiding crash

        // Fits all markers into the full width and into the height left after the action bar and
        // 200dp, with 100 px padding and no animation. With no markers but a fix, it zooms to 19
        // on the user and reports that position as the center.
        if(mMarkers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : mMarkers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();

            int widthScreen = DeviceUtils.getScreenWidth(getActivity());
            int heightScreen = DeviceUtils.getScreenHeight(getActivity()) - ViewAnimations.resolveThemeDimension(getActivity()) - ViewAnimations.dpToPx(getResources(), 200);

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, widthScreen, heightScreen, 100);
            mMap.moveCamera(cu);
        } else if(currentLocation != null) {
            LatLng pos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 19));
            if (mListener != null) {
                mListener.onMapDragged(pos.latitude, pos.longitude);
            }
        }
        // The center is read after the camera has moved, even when neither branch moved it.
        mCurrentCenterLocation = mMap.getCameraPosition().target;
        calculateRadius();
    }

    private void calculateRadius() {
        int widthScreen = DeviceUtils.getScreenWidth(getActivity());
        int heightScreen = DeviceUtils.getScreenHeight(getActivity());
        int actionBarHeight = ViewAnimations.resolveThemeDimension(getActivity());
        // The map band is the screen height minus the action bar and 100dp.
        int mapHeight = heightScreen - actionBarHeight - ViewAnimations.dpToPx(getResources(), 100);

        int middleX = widthScreen / 2;
        // Example with width 1080, height 1920, action bar 168 and 100dp = 300 px: mapHeight is
        // 1452, middleY is 726 + 168 = 894, and the radius is measured to screen point (0, 894).
        int middleY = mapHeight / 2 + actionBarHeight;
        int bottomY = heightScreen - ViewAnimations.dpToPx(getResources(), 100);

        Point point = new Point(middleX, bottomY);
        Point point2 = new Point(0, middleY);

        Projection projection = mMap.getProjection();

        // The radius is the distance from the stored center to the left edge, at the vertical
        // middle of the map band.
        mCurrentRadius = calculateDistance(mCurrentCenterLocation, projection.fromScreenLocation(point2));
        Log.d("RR", "Radius = " + mCurrentRadius);

    }

    public float getCurrentRadius() {
        return mCurrentRadius;
    }

    @Override
    public SnapLocation getCurrentUserLocation() {
        return currentLocation;
    }

    public float getCurrentDiameter() {
        // Twice the radius measured to the left edge.
        return mCurrentRadius * 2;
    }

    public SimpleArrayMap<String, Integer> getBoundingBox() {
        SimpleArrayMap<String, Integer> boundingBox = new SimpleArrayMap<>();
        int widthScreen = DeviceUtils.getScreenWidth(getActivity());
        int heightScreen = DeviceUtils.getScreenHeight(getActivity());
        int actionBarHeight = ViewAnimations.resolveThemeDimension(getActivity());
        // Here the map band uses the map_wrapper_margin_bottom dimension instead of 100dp.
        int mapHeight = heightScreen - actionBarHeight - getResources().getDimensionPixelOffset(R.dimen.map_wrapper_margin_bottom);

        int middleX = widthScreen / 2;
        int middleY = mapHeight / 2 + actionBarHeight;

        Point pointLeft= new Point(0, middleY);
        Point pointRight = new Point(widthScreen, middleY);
        Point pointBottom = new Point(middleX , mapHeight+actionBarHeight);
        Point pointTop = new Point(middleX , actionBarHeight);

        Projection projection = mMap.getProjection();
        // Each value is the distance in meters, truncated to int, from the stored center to the
        // middle of one edge of the map band.
        boundingBox.put(LEFT_TO_CENTER, (int)calculateDistance(mCurrentCenterLocation, projection.fromScreenLocation(pointLeft)));
        boundingBox.put(RIGHT_TO_CENTER, (int)calculateDistance(mCurrentCenterLocation, projection.fromScreenLocation(pointRight)));
        boundingBox.put(BOTTOM_TO_CENTER, (int)calculateDistance(mCurrentCenterLocation, projection.fromScreenLocation(pointBottom)));
        boundingBox.put(TOP_TO_CENTER, (int)calculateDistance(mCurrentCenterLocation, projection.fromScreenLocation(pointTop)));

        return boundingBox;
    }

    public void enableMapMyLocation(boolean isAllowPermission) {
        // Acts only when permission is granted and the flag is true. It expects mMap to be set,
        // and it queues the button step for the next location fix.
        if (ContextCompat.checkSelfPermission((Context) getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isAllowPermission) {
                this.isAllowPermission = true;
                mMap.setMyLocationEnabled(true);
            }
        }
    }
}
