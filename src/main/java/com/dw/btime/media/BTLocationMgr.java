/*
 * Wraps one LocationManager for a screen. Each fix it delivers is remembered and passed to a
 * single listener, with code 0 for a fix and -1 for a null one. startLocation and stopLocation
 * switch the recording of fixes on and off. release detaches and drops the manager; after that,
 * those calls do nothing and only the remembered fix can still be returned.
 */
package com.dw.btime.media;

import android.content.Context;
import android.location.Location;

/**
 * Locating for the screens: GPS and network fixes through {@link LocationManager}, each reported
 * to the listener with error code 0.
 */
public class BTLocationMgr {

    public interface OnLocationListener {
        void onLocation(Location location, int errCode);
    }

    private LocationManager locationManager;
    private OnLocationListener listener;
    private Location lastLocation;

    public BTLocationMgr(Context context) {
        locationManager = new LocationManager(context, null);
        locationManager.setLocListener(new LocationManager.LocListener() {
            @Override
            public void onLocation(Location location) {
                // A null fix keeps the previous one for getCurrentLocation.
                if (location != null) {
                    lastLocation = location;
                }
                // The listener is read once, so the null check and the call use the same listener.
                OnLocationListener l = listener;
                if (l != null) {
                    l.onLocation(location, location != null ? 0 : -1);
                }
            }
        });
    }

    public void setOnLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (locationManager != null) {
            locationManager.recordLocation(true);
        }
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.recordLocation(false);
        }
    }

    public void release() {
        stopLocation();
        if (locationManager != null) {
            locationManager.setLocListener(null);
        }
        // With the manager gone, startLocation and stopLocation do nothing, and getCurrentLocation
        // can only return the remembered fix.
        locationManager = null;
        listener = null;
    }

    /** The last fix received, else the last one the system knows while locating. */
    public Location getCurrentLocation() {
        // A fix received since construction is preferred over the one the manager reports.
        if (lastLocation != null) {
            return lastLocation;
        }
        return locationManager != null ? locationManager.getCurrentLocation() : null;
    }

    public boolean isGpsOpened(Context context) {
        // After release, a temporary manager is built just for this check.
        LocationManager lm = locationManager != null ? locationManager : new LocationManager(context, null);
        return lm.isGpsOpened();
    }
}
