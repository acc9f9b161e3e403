// Stand-in for Play services' LocationRequest: how often location updates are wanted (the stand-in client has one accuracy and delivers at the interval).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Priority is ignored, unlike Play services.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
