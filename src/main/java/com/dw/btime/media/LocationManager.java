/*
 * Wraps the Android location service with a GPS listener and a network listener that start and
 * stop together through recordLocation. Each fix is forwarded to an optional LocListener, and a
 * Listener is told when to show or hide a GPS indicator. getCurrentLocation reads the last known
 * fix only while recording is on. A separate method reverse-geocodes a coordinate through AMap's
 * GeocodeSearch and reports the address asynchronously. The system service reference is fetched
 * lazily and is dropped again when updates stop.
 */
package com.dw.btime.media;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class LocationManager {
    private static final String TAG = "LocationManager";

    /**
     * Receives the GPS indicator calls; it is fixed at construction, unlike locListener, which can
     * be replaced at any time.
     */
    private LocationManager.Listener listener;
    private LocationManager.LocListener locListener;
    private android.location.LocationManager systemLocationManager;
    /**
     * Index 0 listens to GPS and index 1 to the network provider; startLocationUpdates relies on
     * these positions, and getCurrentLocation checks them in this order.
     */
    LocationManager.MyListener providers[];
    private Context context;
    /**
     * True between recordLocation(true) and recordLocation(false); it gates getCurrentLocation.
     */
    private boolean recording;
    /**
     * A minimum of 1000 ms between updates with a minimum distance of 0 means updates are limited
     * by time only, not by movement.
     */
    private static final long LOCATION_UPDATE_MIN_TIME = 1000;
    private static final float LOCATION_UPDATE_MIN_DISTANCE = 0;

    /**
     * One instance per provider; tag holds the provider name used for registration and for the GPS
     * check.
     */
    private class MyListener implements LocationListener {

        private String tag;

        MyListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A GPS fix marks the indicator as having a signal. Fixes are forwarded to
            // locListener, and with none set, they are dropped.
            if (LocationManager.this.listener != null && android.location.LocationManager.GPS_PROVIDER.equals(tag)) {
                LocationManager.this.listener.showGpsOnScreenIndicator(true);
            }
            if (LocationManager.this.locListener != null) {
                LocationManager.this.locListener.onLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        /**
         * Returns the provider's last known fix, or null when the service is not held, permission
         * is missing, or the provider does not exist.
         */
        Location getLocation() {
            if (systemLocationManager == null) {
                return null;
            }
            try {
                return systemLocationManager.getLastKnownLocation(tag);
            } catch (SecurityException ex) {
                Log.i(TAG, "failed to fetch last known location:");
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                Log.i(TAG, "provider does not exist " + ex.getMessage());
            }
            return null;
        }
    }

    public LocationManager(Context ctx, LocationManager.Listener listener) {
        this.providers = new LocationManager.MyListener[]{
                new LocationManager.MyListener(android.location.LocationManager.GPS_PROVIDER),
                new LocationManager.MyListener(android.location.LocationManager.NETWORK_PROVIDER),
        };
        this.context = ctx;
        this.listener = listener;
    }

    /**
     * Returns the GPS fix if one is known, otherwise the network fix. It returns null when no fix
     * is known or when not recording.
     */
    public Location getCurrentLocation() {
        if (recording) {
            for (int i = 0; i < providers.length; i++) {
                Location location = providers[i].getLocation();
                if (location != null) return location;
            }
            Log.d(TAG, "No location received yet.");
        }
        return null;
    }

    /**
     * Reports true when either GPS or network location is enabled. Any exception yields false. It
     * also caches the system service as a side effect.
     */
    public boolean isGpsOpened() {//gps是否开启
        boolean isOpenGps = false;
        try {
            if (systemLocationManager == null) {
                systemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }

            // 如果GPS或网络定位开启，结果显示
            boolean gpsEnabled = systemLocationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            boolean networkEnabled = systemLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            isOpenGps = gpsEnabled || networkEnabled;
        } catch (Exception e) {
        }
        return isOpenGps;
    }

    public void setLocListener(LocationManager.LocListener locListener) {
        this.locListener = locListener;
    }

    /**
     * Acts only on a change of state, so repeated calls with the same value neither register nor
     * remove listeners twice.
     */
    public void recordLocation(boolean recordLocation) {
        if (this.recording != recordLocation) {
            this.recording = recordLocation;
            if (recordLocation) {
                startLocationUpdates();
            } else {
                stopLocationUpdates();
            }
        }
    }

    /**
     * The network and GPS registrations are each guarded on their own, so a missing provider or
     * permission for one does not stop the other. After GPS registers, the indicator shows "no
     * signal" until the first GPS fix arrives.
     */
    private void startLocationUpdates() {
        if (systemLocationManager == null) {
            systemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (systemLocationManager != null) {
            try {
                systemLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
                        LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, providers[1]);
            } catch (SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "provider does not exist " + ex.getMessage());
            }
        }

        if (systemLocationManager != null) {
            try {
                systemLocationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                        LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, providers[0]);

                if (listener != null) {
                    listener.showGpsOnScreenIndicator(false);
                }
            } catch (SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "provider does not exist " + ex.getMessage());
            }
        }
    }

    /**
     * Each removal is guarded on its own. Clearing the service reference makes later getLocation
     * calls return null and makes the next start fetch the service again.
     */
    private void stopLocationUpdates() {
        if (systemLocationManager != null) {
            for (int i = 0; i < providers.length; i++) {
                try {
                    systemLocationManager.removeUpdates(providers[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
            systemLocationManager = null;
        }

        if (listener != null) {
            listener.hideGpsOnScreenIndicator();
        }
    }

    /**
     * Builds a new AMap GeocodeSearch per call and issues an asynchronous reverse-geocode query
     * with radius 200, marking the point as GPS coordinates; the answer arrives on the callback
     * below, not as a return value.
     */
    public void getLocationAddress(double latitude, double longitude, final LocationManager.GetLocationAddressListener listener) {
        LatLonPoint point = new LatLonPoint(latitude, longitude);
        GeocodeSearch search = new GeocodeSearch(context);

        search.setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // The callback is skipped when the result or its address is null, so the caller
                // hears nothing on such a failure.
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    if (listener != null) {
                        listener.onLocationAddress(i, regeocodeResult.getRegeocodeAddress().getFormatAddress());
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.GPS);
        // 异步查询
        search.getFromLocationAsyn(query);
    }

    public static interface LocListener {
        public void onLocation(Location location);
    }

    public static interface Listener {
        void hideGpsOnScreenIndicator();
        void showGpsOnScreenIndicator(boolean hasSignal);
    }

    /**
     * rcode is the result code AMap passes to onRegeocodeSearched, forwarded unchanged.
     */
    public static interface GetLocationAddressListener {
        void onLocationAddress(int rcode, String name);
    }
}
