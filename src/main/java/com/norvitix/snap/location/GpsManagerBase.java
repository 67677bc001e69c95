/*
 * Gets one-shot location fixes from the platform GPS and network providers and hands the results
 * to callers through local broadcasts. A caller registers a receiver with
 * registerLocationReceiver, which then triggers checkProviders. That either broadcasts failure at
 * once or requests a single update from each enabled provider; the provider's listener caches the
 * fix, optionally writes it to a SQLite table, and broadcasts success. The receiver removes itself
 * on the first broadcast and answers its callback from getBestLocation, so the cached gpsLocation
 * and latestLocation fields are the state shared between listeners and callers. The enabled flag
 * must be set to true before any request gets past the failure broadcast.
 */
package com.norvitix.snap.location;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitix.snap.network.utils.DeviceUtil;
import com.sotwtm.util.Log;

import java.sql.Timestamp;
import java.util.List;

import unnamed.LocationDbHelper;

/**
 * Tracks the newest fixes from the GPS and network listeners and reports results as local
 * broadcasts on "norvitix.location.receiver", carrying "isSuccess" and, on success, "Latitude" and
 * "Longitude".
 */
public class GpsManagerBase {
    public static final int REQUEST_CODE = 1323;

    private LocationListener gpsListener;
    private LocationListener networkListener;

    public enum GeoSystem{
        WGS84(0), GCJ02(1), BD09(2);
        int id;
        GeoSystem(int id){this.id = id;}
        public int getId(){
            return id;
        }
    }

    public static GpsManagerBase instance;
    protected SharedPreferences prefs;

    /**
     * Gate for every request: while false, requestLocation and checkProviders only broadcast
     * failure and never touch the providers.
     */
    public boolean enabled = false;
    protected Context context;

    private LocationManager locationManager;
    /**
     * Newest fix from either listener. The GPS listener also fills gpsLocation, so after a GPS fix
     * both fields hold separate copies of the same point.
     */
    private NorviTixLocation latestLocation;
    private NorviTixLocation gpsLocation;

    public GpsManagerBase(Context context){
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Both listeners are passed to requestSingleUpdate, so each one fires at most once per
        // request rather than reporting continuously.
        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) return;

                // log gps location
                gpsLocation = new NorviTixLocation(location);

                // use GPS location straight away
                latestLocation = new NorviTixLocation(location);
                latestLocation.setSource(NorviTixLocation.Provider.Default);

                gpsLocation.setSource(NorviTixLocation.Provider.Default);
                // saveToDb here is the instance field last set by registerLocationReceiver, so
                // storing this fix depends on the most recent registration, not the one that
                // started this request.
                if (saveToDb) {
                    saveLocation(location, "Default GPS");
                }

                Intent intent = new Intent();
                intent.setAction("norvitix.location.receiver");
                intent.putExtra("Latitude", location.getLatitude());
                intent.putExtra("Longitude", location.getLongitude());
                intent.putExtra("isSuccess", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {
                // A disabled provider is reported as failure to every receiver currently
                // registered for the action, not only to the one that asked.
                Intent intent = new Intent();
                intent.setAction("norvitix.location.receiver");
                intent.putExtra("isSuccess", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        };
        networkListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                if (location == null) return;

                // Network fixes replace latestLocation but leave gpsLocation as it is and carry no
                // source tag, so a GPS fix already cached still wins in getBestLocation.
                latestLocation =  new NorviTixLocation(location);

                if (saveToDb) {
                    saveLocation(location, "Default Network");
                }

                Intent intent = new Intent();
                intent.setAction("norvitix.location.receiver");
                intent.putExtra("Latitude", location.getLatitude());
                intent.putExtra("Longitude", location.getLongitude());
                intent.putExtra("isSuccess", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {
                // reset GPS location
                gpsLocation = null;

                Intent intent = new Intent();
                intent.setAction("norvitix.location.receiver");
                intent.putExtra("isSuccess", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        };
    }

    public Context getContext(){
        return context;
    }

    /**
     * The disabled case returns here before reaching checkProviders, so only one failure broadcast
     * is sent.
     */
    public void requestLocation(int periodInMs){
        if(! enabled) {
            Intent intent = new Intent();
            intent.setAction("norvitix.location.receiver");
            intent.putExtra("isSuccess", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            return;
        }
        checkProviders();
    }

    public void checkProviders(){
        if(! enabled) {
            Intent intent = new Intent();
            intent.setAction("norvitix.location.receiver");
            intent.putExtra("isSuccess", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }

        // A provider counts only if the device lists it and it is switched on. When both count,
        // two updates are requested and each listener broadcasts, but a receiver drops out after
        // the first.
        boolean gps = locationManager.getAllProviders().contains("gps") && locationManager.isProviderEnabled("gps");
        boolean network = locationManager.getAllProviders().contains("network") && locationManager.isProviderEnabled("network");

        if(!gps && !network){
            Intent intent = new Intent();
            intent.setAction("norvitix.location.receiver");
            intent.putExtra("isSuccess", false);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else if (DeviceUtil.hasLocationPermission(context)) {
            if (gps) locationManager.requestSingleUpdate("gps", gpsListener, null);
            if (network) locationManager.requestSingleUpdate("network", networkListener, null);
        }
    }

    /**
     * When the device lists a network provider, its enabled state alone decides the answer; GPS is
     * checked only when no network provider exists. For example, network listed but disabled with
     * GPS enabled gives false.
     */
    public boolean isLocationProviderAvailable() {
        LocationManager manager = locationManager;
        List<String> providers = manager == null ? null : manager.getAllProviders();
        if(providers == null)
            return false;
        if(providers.contains("network") && manager.isProviderEnabled("network"))
            return true;
        if(!providers.contains("network") && providers.contains("gps") && manager.isProviderEnabled("gps"))
            return true;
        return false;
    }

    /**
     * Asks for a new fix, stored to the database and with no callback, when nothing is cached or
     * the best fix is older than 1000*60*3 = 180000 ms, measured against its getTime.
     */
    public void refreshLocation(){
        if(DeviceUtil.hasLocationPermission(context)) {
            NorviTixLocation loc = getBestLocation();
            if (loc != null) {
                if (System.currentTimeMillis() - loc.getTime() > 1000 * 60 * 3)
                    registerLocationReceiver(null, true);
            } else {
                registerLocationReceiver(null, true);
            }
        }
    }

    /**
     * onSuccess receives the manager's best cached fix at delivery time, not the coordinates
     * carried in the broadcast.
     */
    public interface LocationCallback{
        void onSuccess(GpsManagerBase caller, NorviTixLocation location);
        void onFailure(GpsManagerBase caller);
    }

    /**
     * Shared with the listeners: each registerLocationReceiver call overwrites it, and the
     * listeners read it when a fix arrives to decide whether to store it.
     */
    boolean saveToDb;

    /**
     * Registers a one-shot receiver and starts a request. The receiver is returned so the caller
     * can unregister it before any broadcast arrives.
     */
    public BroadcastReceiver registerLocationReceiver(final LocationCallback callback, final boolean saveToDb){
        final GpsManagerBase self = this;

        // register broadcast listener
        IntentFilter filter = new IntentFilter();
        filter.addAction("norvitix.location.receiver");
        class MyReceiver extends BroadcastReceiver {
            public GpsManagerBase manager = null;
            public boolean saveToDb = false;
            public LocationCallback callback = null;
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver one-shot, so a second broadcast from the
                // other provider is not delivered to it.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // This saveToDb is the receiver's own copy captured at registration, not the
                // instance field, and it gates the onLocationReceived hook.
                if(saveToDb) {
                    onLocationReceived();
                }
                if(callback != null){
                    // A broadcast without an isSuccess extra counts as failure.
                    if(intent.getBooleanExtra("isSuccess", false))
                        callback.onSuccess(manager, manager.getBestLocation());
                    else
                        callback.onFailure(manager);
                }
            }
        }
        MyReceiver ret = new MyReceiver();
        ret.manager = self;
        ret.callback = callback;
        ret.saveToDb = saveToDb;
        // Also copied to the instance so the listeners, which cannot reach this receiver, know
        // whether to save the fix.
        this.saveToDb = saveToDb;
        // Registered before checkProviders so that any broadcast checkProviders sends finds the
        // receiver already in place.
        LocalBroadcastManager.getInstance(context).registerReceiver(ret, filter);
        checkProviders();
        return ret;
    }

    /**
     * Behaves like the two-argument overload except that the request goes through requestLocation,
     * which is given periodInMs.
     */
    public BroadcastReceiver registerLocationReceiver(final LocationCallback callback, int periodInMs, final boolean saveToDb){
        final GpsManagerBase self = this;

        // register broadcast listener
        IntentFilter filter = new IntentFilter();
        filter.addAction("norvitix.location.receiver");
        class MyReceiver extends BroadcastReceiver {
            public GpsManagerBase manager = null;
            public boolean saveToDb = false;
            public LocationCallback callback = null;
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                if(saveToDb) {
                    onLocationReceived();
                }
                if(callback != null){
                    if(intent.getBooleanExtra("isSuccess", false))
                        callback.onSuccess(manager, manager.getBestLocation());
                    else
                        callback.onFailure(manager);
                }
            }
        }
        MyReceiver ret = new MyReceiver();
        ret.manager = self;
        ret.callback = callback;
        ret.saveToDb = saveToDb;
        this.saveToDb = saveToDb;
        LocalBroadcastManager.getInstance(context).registerReceiver(ret, filter);
        requestLocation(periodInMs);
        return ret;
    }

    /**
     * Hook run by a receiver registered with saveToDb true, before its callback; it does nothing
     * here.
     */
    public void onLocationReceived(){

    }

    public boolean isDeviceAvailable(){return DeviceUtil.hasLocationPermission(context);  }

    private NorviTixLocation getLatestLocation(){
        return latestLocation;
    }

    private NorviTixLocation getGpsLocation() {
        return gpsLocation;
    }

    private NorviTixLocation getNetworkProviderLocation(){
        return getLocation(LocationManager.NETWORK_PROVIDER);
    }

    private NorviTixLocation getGpsProviderLocation(){
        return getLocation(LocationManager.GPS_PROVIDER);
    }

    private NorviTixLocation getLocation(String provider) {
        return null;
    }

    /**
     * Order of preference: the last GPS fix, then the newest fix from either listener, then the
     * provider lookups. For example, after only a network fix gpsLocation is null, so
     * latestLocation is returned.
     */
    public NorviTixLocation getBestLocation(){
        return getGpsLocation() != null
                ? getGpsLocation()
                : (getLatestLocation() != null
                ? getLatestLocation()
                : (getGpsProviderLocation() != null
                ? getGpsProviderLocation()
                : (getNetworkProviderLocation() != null
                ? getNetworkProviderLocation()
                : null)));
    }

    /**
     * Writes one row to location_table: latitude and longitude as decimal strings, the fix time as
     * formatted by Timestamp.toString in the default time zone, and the given provider label. An
     * exception while building or inserting the row is logged and swallowed; insert itself signals
     * failure by returning -1 rather than throwing.
     */
    void saveLocation(Location location, String provide) {
        SQLiteDatabase database = LocationDbHelper.getInstance(context).getWritableDatabase();

        try {
            if (database != null) {
                Timestamp ts = new Timestamp(location.getTime());
                ContentValues values = new ContentValues();
                values.put("lat", "" + location.getLatitude());
                values.put("lng", "" + location.getLongitude());
                values.put("time", ts.toString());
                values.put("provide", provide);

                database.insert("location_table", null, values);
            }
        } catch (Exception ex) {
            Log.e("Error", ex);
        }
    }
}
