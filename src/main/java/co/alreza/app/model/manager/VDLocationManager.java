/*
 * Wraps the fused location provider as an app-wide singleton that is itself the LocationCallback
 * for updates. init must run before getInstance returns anything but null; it builds a
 * high-accuracy request with a 10 m minimum displacement and primes the cached last location.
 * Callers register listeners and call startLocationUpdates separately; each delivered batch
 * updates the cache and fans its newest fix out to listeners, and removing the last listener stops
 * updates.
 */
package co.alreza.app.model.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.VDLog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VDLocationManager extends LocationCallback {

    /**
     * Not created lazily; stays null until init.
     */
    private static VDLocationManager instance;

    private Set<VDLocationListener> listeners = new HashSet<>();

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;

    private Location lastLocation;

    private boolean updating = false;

    private VDLocationManager() {

    }

    public static void init() {
        instance = new VDLocationManager();
        instance.locationClient = LocationServices.getFusedLocationProviderClient(VDApplication.getInstance());
        instance.locationRequest = new LocationRequest();
        instance.locationRequest.setSmallestDisplacement(10); //m
        // Interval 0 asks for fixes as often as the provider can give them.
        instance.locationRequest.setInterval(0);
        instance.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Null listener: the result only fills the cache.
        instance.requestLastLocation(null);
    }

    public static VDLocationManager getInstance() {
        return instance;
    }

    /**
     * With a cached location and a listener it answers at once; otherwise, with permission, it
     * queries the provider and caches and reports only a non-null result. Without permission, on
     * failure or on a null result the listener is never called, and a null listener always leads
     * to a fresh query when permitted.
     */
    @SuppressLint("MissingPermission")
    public void requestLastLocation(final VDLastLocationListener listener) {
        if (lastLocation != null && listener != null) {
            listener.onLastLocationReceived(lastLocation);
        } else if (PermissionUtils.hasLocationPermission()) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener() {

                        @Override
                        public void onSuccess(Object result) {
                            // The cast is needed because the success listener is declared without
                            // a type argument.
                            onLastLocationLoaded((Location) result);
                        }

                        public void onLastLocationLoaded(Location location) {
                            if (location != null) {
                                VDLog.logInfo("VDLocationManager", "requestLastLocation onSuccess");
                                lastLocation = location;
                                if (listener != null) {
                                    listener.onLastLocationReceived(location);
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            VDLog.logInfo("VDLocationManager", "requestLastLocation fail");
                        }
                    });
        }
    }

    /**
     * Reads the system GPS provider setting, independent of the fused client and of permission.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager)
                VDApplication.getInstance().getSystemService( Context.LOCATION_SERVICE );
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void addListener(VDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Saves the last location on every removal; updates stop once no listener remains, but adding
     * one never starts them.
     */
    public void removeListener(VDLocationListener listener) {
        listeners.remove(listener);
        Preferences.setLastKnownLocation(lastLocation);
        if (listeners.size() == 0) {
            stopLocationUpdates();
        }
    }

    /**
     * Permission is checked at call time; without it nothing is requested and only a log line is
     * written.
     */
    public void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(VDApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient.requestLocationUpdates(locationRequest, this, null);
        } else {
            VDLog.logInfo("VDLocationManager", "startLocationUpdate... fail");
        }
    }

    public void stopLocationUpdates() {
        VDLog.logInfo("VDLocationManager", "stopLocationUpdate");
        locationClient.removeLocationUpdates(this);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Only the newest fix of the batch is cached and passed on; earlier fixes in the same result
     * are dropped.
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);

        if (locationResult != null && locationResult.getLocations().size() != 0) {
            lastLocation = locationResult.getLastLocation();
            // Iterating over a copy lets a listener remove itself inside onLocationChanged without
            // a ConcurrentModificationException.
            List<VDLocationListener> tmp = new ArrayList<>(listeners);
            for (VDLocationListener lis : tmp) {
                lis.onLocationChanged(locationResult.getLastLocation());
            }
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
    }
}
