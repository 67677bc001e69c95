/*
 * Finds the device location and hands it to screens through one local broadcast. requestLocation
 * registers a receiver for ACTION_LOCATION, then either asks each enabled provider for a single
 * fix or starts continuous updates. Each fix is stored as lastLocation before the success
 * broadcast goes out, so receivers read the position back through getLastLocation, not from the
 * intent. A failure is broadcast when location is off or not permitted, or when a provider is
 * switched off. The instance owns the started flag and the update listener, so start and
 * stopUpdates must be called on the same instance.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.norvitix.snap.locations.SnapLocation;

/**
 * The device location for the Snap screens, from Android's location services. Results reach the
 * screens as the local broadcast ACTION_LOCATION ("isSuccess"), which each request turns into a
 * call on its LocationListener.
 */
public class LocationFinder {

    public static final String ACTION_LOCATION = "snap.location.receiver";

    public enum CoordinateSystem {
        WGS84("WGS84", 0), GCJ02("GCJ02", 1), BD09("BD09", 2);

        private final String name;
        private final int code;

        CoordinateSystem(String name, int code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }
    }

    public interface LocationListener {
        void onReceivedLocation(LocationFinder locationFinder, SnapLocation location);

        void onFailedLocation(LocationFinder locationFinder);
    }

    private static LocationFinder instance;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Set only by fixes this finder receives; once set, getLastLocation returns it without asking
     * Android again.
     */
    private SnapLocation lastLocation;
    /**
     * True between start and stopUpdates; it keeps start from registering the update listener
     * twice.
     */
    private boolean started;

    /** Fixes while started; each one is broadcast. */
    private final android.location.LocationListener updateListener = new UpdateListener(false);

    public static synchronized LocationFinder getInstance(Context context) {
        if (instance == null)
            instance = new LocationFinder(context);
        return instance;
    }

    public LocationFinder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the app may read the location and the GPS or network provider is on.
     */
    public boolean isLocationEnabled() {
        return hasPermission() && locationManager != null
                && (isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private boolean isProviderEnabled(String provider) {
        // Asks only about providers the device has, so a device without GPS answers false for that
        // provider.
        return locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider);
    }

    /**
     * The newest fix this finder received, else the newest one Android knows; null without
     * permission or fix.
     */
    @SuppressWarnings("MissingPermission")
    public SnapLocation getLastLocation() {
        // A stored fix is returned even if permission was withdrawn since; with no stored fix and
        // no permission the result is null.
        if (lastLocation != null || !hasPermission() || locationManager == null)
            return lastLocation;
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Picks the newest fix across providers: a GPS fix at time 1000 and a network fix at
            // time 1500 give the network one.
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best == null ? null : new SnapLocation(best, SnapLocation.LocationProvider.Default);
    }

    /**
     * Registers a receiver that passes results to the listener (which may be null) and returns it,
     * for the caller to unregister. With oneShot the receiver ends after the first result and one
     * new fix is asked for; otherwise it stays and location updates are started (stopUpdates ends
     * them). When location is off a failure is broadcast at once.
     */
    public BroadcastReceiver requestLocation(final LocationListener listener, final boolean oneShot) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every receiver on ACTION_LOCATION hears every result, so unregistering first
                // makes a one-shot receiver handle exactly one broadcast, whichever request sent
                // it.
                if (oneShot)
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                if (listener == null)
                    return;
                // The intent carries only the flag; the location is read from lastLocation, which
                // the sender stored first.
                if (intent.getBooleanExtra("isSuccess", false))
                    listener.onReceivedLocation(LocationFinder.this, getLastLocation());
                else
                    listener.onFailedLocation(LocationFinder.this);
            }
        };
        // Registered before asking, so the receiver is in place for a failure that
        // requestSingleFix or start may broadcast at once.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_LOCATION));
        if (oneShot)
            requestSingleFix();
        else
            start(context);
        return receiver;
    }

    @SuppressWarnings("MissingPermission")
    private void requestSingleFix() {
        if (!isLocationEnabled()) {
            broadcast(false);
            return;
        }
        // Each request gets a fresh listener, registered with both providers. Its first fix or
        // provider-off call removes it from all of them.
        UpdateListener single = new UpdateListener(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            if (isProviderEnabled(provider))
                locationManager.requestLocationUpdates(provider, 0, 0, single, Looper.getMainLooper());
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts location updates from every enabled provider; each fix is broadcast.
     */
    @SuppressWarnings("MissingPermission")
    public void start(Context context) {
        if (!isLocationEnabled()) {
            broadcast(false);
            return;
        }
        // The enabled check comes first, so an already started finder still broadcasts a failure
        // once location is switched off.
        if (started)
            return;
        started = true;
        // Zero time and distance ask for every fix, and callbacks run on the main looper, so
        // lastLocation is written only on the main thread.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            if (isProviderEnabled(provider))
                locationManager.requestLocationUpdates(provider, 0, 0, updateListener, Looper.getMainLooper());
    }

    public void stopUpdates() {
        // removeUpdates needs the same listener object that start registered, which is why
        // updateListener is a single field.
        if (started && locationManager != null)
            locationManager.removeUpdates(updateListener);
        started = false;
    }

    /**
     * Opens the system's location settings.
     */
    public void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void broadcast(boolean success) {
        Intent intent = new Intent(ACTION_LOCATION);
        intent.putExtra("isSuccess", success);
        // A local broadcast reaches only receivers in this app, and all of those registered for
        // ACTION_LOCATION.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private class UpdateListener implements android.location.LocationListener {
        private final boolean single;

        UpdateListener(boolean single) {
            this.single = single;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A single-fix listener removes itself on its first fix, before storing it.
            if (single)
                locationManager.removeUpdates(this);
            if (location == null)
                return;
            lastLocation = new SnapLocation(location, SnapLocation.LocationProvider.Default);
            broadcast(true);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (single)
                locationManager.removeUpdates(this);
            // A provider switching off is reported as a failure even for continuous updates,
            // though the other provider may still deliver fixes.
            broadcast(false);
        }
    }
}
