package com.norvitix.snap;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.internal.zzl;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.norvitix.snap.activity.nearby.PoiLocationActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Google Play services app's map engine, which hands the maps library its map
 * views and is not on a JVM. install() gives the library (play-services-maps 17.0.0) this engine in
 * place of the one it loads from the Play services app, so the app's MapView, GoogleMap, Marker,
 * CameraUpdateFactory and Projection calls run unchanged. The engine draws nothing: it keeps the
 * camera and the markers, projects with Web Mercator over the view's size, and turns touches on its
 * view into drags (camera moves) and taps (marker or map clicks).
 */
public final class MapEngineStandIn {

    private MapEngineStandIn() {
    }

    /** Lets MapsInitializer and MapView take this engine (the library keeps its creator here). */
    public static void install() {
        ReflectionHelpers.setStaticField(zzbz.class, "zzcl",
                proxy(com.google.android.gms.maps.internal.zze.class, new Creator()));
    }

    /** The map screen that from started last, once its pins are drawn. */
    public static Surface mapOpenedFrom(android.app.Activity from) throws InterruptedException {
        android.app.Activity map = Robolectric.buildActivity(PoiLocationActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        Surface surface = surfaceIn(map.getWindow().getDecorView());
        SnapServerRule.idleUntil(() -> !surface.markers.isEmpty());
        return surface;
    }

    /** The engine's view (the map) in a view tree, or null if none is there. */
    public static Surface surfaceIn(View root) {
        if (root instanceof Surface) return (Surface) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                Surface found = surfaceIn(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An interface of the library served by the object's public methods of the same name. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Object target) {
        InvocationHandler handler = (p, m, args) -> {
            for (Method own : target.getClass().getMethods()) {
                if (own.getName().equals(m.getName())
                        && java.util.Arrays.equals(own.getParameterTypes(), m.getParameterTypes())) {
                    try {
                        return own.invoke(target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** How a camera update moves the camera of a given map. */
    interface Move {
        CameraPosition from(Surface map);
    }

    public static class Creator {
        public IMapViewDelegate zza(IObjectWrapper context, GoogleMapOptions options) {
            return proxy(IMapViewDelegate.class, new Surface((Context) ObjectWrapper.unwrap(context)));
        }

        public void zza(IObjectWrapper resources, int version) {
        }

        public ICameraUpdateFactoryDelegate zze() {
            return proxy(ICameraUpdateFactoryDelegate.class, new CameraUpdates());
        }

        public com.google.android.gms.internal.maps.zze zzf() {
            return proxy(com.google.android.gms.internal.maps.zze.class, new Icons());
        }
    }

    /** BitmapDescriptorFactory's delegate: an icon is what it was made from (resource id or bitmap). */
    public static class Icons {
        public IObjectWrapper zza(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }

        public IObjectWrapper zza(android.graphics.Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }
    }

    public static class CameraUpdates {
        private static IObjectWrapper wrap(Move move) {
            return ObjectWrapper.wrap(move);
        }

        public IObjectWrapper newLatLngZoom(LatLng target, float zoom) {
            return wrap(map -> new CameraPosition(target, zoom, 0, 0));
        }

        public IObjectWrapper newLatLng(LatLng target) {
            return wrap(map -> new CameraPosition(target, map.camera.zoom, map.camera.tilt, map.camera.bearing));
        }

        public IObjectWrapper newCameraPosition(CameraPosition position) {
            return wrap(map -> position);
        }

        /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
        public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
            return wrap(map -> {
                double[] sw = world(bounds.southwest), ne = world(bounds.northeast);
                double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
                double scale = Math.min(w / Math.max(1e-9, ne[0] - sw[0]), h / Math.max(1e-9, sw[1] - ne[1]));
                float zoom = (float) (Math.log(scale / (256 * map.density())) / Math.log(2));
                LatLng centre = latLng((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
                return new CameraPosition(centre, Math.max(2, Math.min(21, zoom)), 0, 0);
            });
        }

        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            return wrap(map -> ((Move) ObjectWrapper.unwrap(newLatLngBoundsWithSize(
                    bounds, map.getWidth(), map.getHeight(), padding))).from(map));
        }

        public IObjectWrapper scrollBy(float x, float y) {
            return wrap(map -> new CameraPosition(map.fromScreen(new Point(
                    Math.round(map.getWidth() / 2f + x), Math.round(map.getHeight() / 2f + y))),
                    map.camera.zoom, map.camera.tilt, map.camera.bearing));
        }
    }

    /** Web Mercator at zoom 0 on a unit square: x east from -180, y south from the top. */
    static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    static LatLng latLng(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    /** A marker on the map: where it stands and its icon (a resource id or a bitmap). */
    public static class Pin {
        final Surface map;
        final zzt self = proxy(zzt.class, this);
        public final LatLng position;
        public final Object icon;
        public boolean visible, infoWindowShown;

        Pin(Surface map, MarkerOptions options) {
            this.map = map;
            position = options.getPosition();
            icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zzb());
            visible = options.isVisible();
        }

        public void remove() {
            map.markers.remove(this);
        }

        public LatLng getPosition() {
            return position;
        }

        public void showInfoWindow() {
            for (Pin pin : map.markers) {
                pin.infoWindowShown = pin == this;
            }
        }

        /** Marker.equals: the same marker. */
        public boolean zzj(zzt other) {
            return other != null && Proxy.getInvocationHandler(other) == Proxy.getInvocationHandler(self);
        }

        /** Marker.hashCode. */
        public int zzj() {
            return System.identityHashCode(this);
        }
    }

    /** The engine's map view: one map, its camera, markers and listeners. */
    public static class Surface extends View {
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public final List<Pin> markers = new ArrayList<>();
        private final IGoogleMapDelegate map = proxy(IGoogleMapDelegate.class, this);
        private zzar markerClickListener;
        private zzl cameraChangeListener;
        private float downX, downY, lastX, lastY;
        private boolean dragged;

        Surface(Context context) {
            super(context);
        }

        float density() {
            return getResources().getDisplayMetrics().density;
        }

        public IObjectWrapper getView() {
            return ObjectWrapper.wrap(this);
        }

        /** The map is ready once the view is made; the callback comes on the main thread. */
        public void getMapAsync(zzap callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    callback.zza(map);
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        public CameraPosition getCameraPosition() {
            return camera;
        }

        public void moveCamera(IObjectWrapper update) throws android.os.RemoteException {
            camera = ((Move) ObjectWrapper.unwrap(update)).from(this);
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        }

        public void animateCamera(IObjectWrapper update) throws android.os.RemoteException {
            moveCamera(update);
        }

        public void animateCameraWithCallback(IObjectWrapper update, zzc callback) throws android.os.RemoteException {
            moveCamera(update);
            if (callback != null) {
                callback.onFinish();
            }
        }

        public zzt addMarker(MarkerOptions options) {
            Pin pin = new Pin(this, options);
            markers.add(pin);
            return pin.self;
        }

        public void clear() {
            markers.clear();
        }

        public IUiSettingsDelegate getUiSettings() {
            return proxy(IUiSettingsDelegate.class, new Object());
        }

        public IProjectionDelegate getProjection() {
            return proxy(IProjectionDelegate.class, new Projection());
        }

        public void setOnMarkerClickListener(zzar listener) {
            markerClickListener = listener;
        }

        public void setOnCameraChangeListener(zzl listener) {
            cameraChangeListener = listener;
        }

        /** The map has loaded once it has been laid out. */
        public void setOnMapLoadedCallback(zzal callback) {
            if (callback != null) {
                post(() -> {
                    try {
                        callback.onMapLoaded();
                    } catch (android.os.RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }

        private double worldSize() {
            return 256 * density() * Math.pow(2, camera.zoom);
        }

        public Point toScreen(LatLng p) {
            double[] c = world(camera.target), w = world(p);
            return new Point((int) Math.round(getWidth() / 2.0 + (w[0] - c[0]) * worldSize()),
                    (int) Math.round(getHeight() / 2.0 + (w[1] - c[1]) * worldSize()));
        }

        LatLng fromScreen(Point p) {
            double[] c = world(camera.target);
            return latLng(c[0] + (p.x - getWidth() / 2.0) / worldSize(), c[1] + (p.y - getHeight() / 2.0) / worldSize());
        }

        public class Projection {
            public LatLng fromScreenLocation(IObjectWrapper point) {
                return fromScreen((Point) ObjectWrapper.unwrap(point));
            }

            public IObjectWrapper toScreenLocation(LatLng position) {
                return ObjectWrapper.wrap(toScreen(position));
            }
        }

        /** Where the pins stand, each place once (a selected pin is drawn over its pin). */
        public List<LatLng> places() {
            List<LatLng> places = new ArrayList<>();
            for (Pin pin : markers) {
                if (!places.contains(pin.position)) places.add(pin.position);
            }
            return places;
        }

        /** A finger on the screen over the map: down at from, moving in steps to to, up there. */
        public void touch(Point from, Point to) {
            int[] at = new int[2];
            getLocationInWindow(at);
            long t = android.os.SystemClock.uptimeMillis();
            getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + from.x, at[1] + from.y, 0));
            for (int i = 1; i <= 4; i++) {
                getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                        at[0] + from.x + (to.x - from.x) * i / 4f, at[1] + from.y + (to.y - from.y) * i / 4f, 0));
            }
            getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + to.x, at[1] + to.y, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        /** A tap on the map at the place. */
        public void tap(LatLng place) {
            touch(toScreen(place), toScreen(place));
        }

        /** Drags the map, in strokes that stay on the view, until place is in the middle of it. */
        public void dragToMiddle(LatLng place) {
            Point middle = new Point(getWidth() / 2, getHeight() / 2);
            for (int i = 0; i < 10 && !toScreen(place).equals(middle); i++) {
                Point at = toScreen(place);
                float scale = Math.min(1, 0.8f * Math.min(middle.x / (float) Math.max(1, Math.abs(at.x - middle.x)),
                        middle.y / (float) Math.max(1, Math.abs(at.y - middle.y))));
                touch(new Point(middle.x + Math.round((at.x - middle.x) * scale),
                        middle.y + Math.round((at.y - middle.y) * scale)), middle);
            }
        }

        /** "Search this area" after dragging place to the middle of the map. */
        public void searchAround(LatLng place) {
            dragToMiddle(place);
            getRootView().findViewById(R.id.layout_button_search_area).performClick();
        }

        /** The map screen found no restaurant: no pin, and its empty text shown. */
        public boolean showsNoRestaurant() {
            return markers.isEmpty() && getRootView().findViewById(R.id.text_view_empty).getVisibility() == VISIBLE;
        }

        /** A drag moves the camera with the finger; a tap clicks the nearest marker within 24dp. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragged = false;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    dragged |= Math.hypot(event.getX() - downX, event.getY() - downY) > 8 * density();
                    if (dragged) {
                        moveCamera(new CameraUpdates().scrollBy(lastX - event.getX(), lastY - event.getY()));
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && !dragged) {
                    Pin hit = null;
                    double best = 24 * density();
                    for (Pin pin : markers) {
                        Point at = toScreen(pin.position);
                        double d = Math.hypot(at.x - event.getX(), at.y - event.getY());
                        if (pin.visible && d <= best) {
                            best = d;
                            hit = pin;
                        }
                    }
                    if (hit != null && (markerClickListener == null
                            || !markerClickListener.zza(hit.self))) {
                        hit.showInfoWindow();
                        moveCamera(new CameraUpdates().newLatLng(hit.position));
                    }
                }
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
    }
}
