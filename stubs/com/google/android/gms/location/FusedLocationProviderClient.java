// Stand-in for Play services' FusedLocationProviderClient: the position comes from the settings "stub.location.lat"/"stub.location.lng" (and "stub.location.accuracy"), else from the device's last known fix; none while location is off.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, which fuses sensor and network fixes itself, this stub computes none:
 * every read takes the properties or the newest last known provider fix at that moment, and
 * updates arrive once at request time and then at exactly the request's interval, ignoring
 * priority and fastest interval.
 */
public class FusedLocationProviderClient {
    /** Live update requests of the whole process, so any client can remove a callback. */
    private static final Map<LocationCallback, Runnable> UPDATES = new HashMap<>();
    private static final Map<LocationCallback, Handler> HANDLERS = new HashMap<>();
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentLocation());
    }

    /** Delivers the current position at once and then every interval on the given looper (null: the caller's). */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
        removeLocationUpdates(callback);
        Handler handler = new Handler(target);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                Location location = currentLocation();
                if (location != null) callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                synchronized (UPDATES) {
                    if (UPDATES.get(callback) == this) handler.postDelayed(this, request.getInterval());
                }
            }
        };
        synchronized (UPDATES) {
            UPDATES.put(callback, tick);
            HANDLERS.put(callback, handler);
        }
        handler.post(tick);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (UPDATES) {
            Runnable tick = UPDATES.remove(callback);
            Handler handler = HANDLERS.remove(callback);
            if (tick != null) handler.removeCallbacks(tick);
        }
        return Tasks.forResult(null);
    }

    private Location currentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isLocationEnabled()) return null;
        String lat = System.getProperty("stub.location.lat");
        String lng = System.getProperty("stub.location.lng");
        if (lat != null && lng != null) {
            Location location = new Location("fused");
            // A property that is not a number throws NumberFormatException here instead of failing
            // the Task, and in an update tick it is thrown on the looper's thread.
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lng));
            String accuracy = System.getProperty("stub.location.accuracy");
            if (accuracy != null) location.setAccuracy(Float.parseFloat(accuracy));
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            return location;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }
}
