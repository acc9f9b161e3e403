/*
 * Runs as a started service that subscribes once to high-accuracy fused location fixes. The
 * interval comes from AppPreferences, and fixes arrive on the main looper. Each batch goes through
 * a distance filter, and every fix that passes is written as one TrackingModel row. The
 * subscription is made on the first start command and removed in onDestroy.
 */
package in.belralia.usertimeslotgeofenceattendance.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import tracking.TrackingDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the signed-in person's positions while tracking is on: every tracking interval, a
 * position at least the smallest displacement away from the last one kept is kept in
 * TrackingDatabase, from which UploadLocationTrackingData sends it on once a network is connected.
 */
public class LocationTrackingService extends Service {
    /**
     * Formats the day text and parses it back again, which yields that day's midnight for the day
     * column.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US);
    // The format the location history reads the point times in.
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.getDefault());
    private FusedLocationProviderClient locationClient;
    /**
     * This is null until the first fix arrives, so the first fix after the service is created is
     * always saved.
     */
    private Location lastKept;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result can hold several fixes, and each one is measured against the last kept fix,
            // not the previous one in the batch. For example, with a 10 m displacement, fixes 4 m,
            // 8 m and 12 m from the kept point save only the 12 m one, which then becomes the new
            // reference.
            for (Location location : locationResult.getLocations()) {
                if (lastKept == null || lastKept.distanceTo(location) >= AppPreferences.getLocationTrackingSmallestDisplacement()) {
                    save(location);
                    lastKept = location;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This guard stops repeated start commands from registering a second callback. The
        // interval is read only here, so a changed setting takes effect once the service is
        // recreated.
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            LocationRequest request = LocationRequest.create().setInterval(AppPreferences.getLocationTrackingInterval())
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        }
        // START_STICKY has the system restart the service after it is killed, with a null intent
        // that this code never reads.
        return START_STICKY;
    }

    /** Stored with the day (as text and as its midnight) and the time of the fix. */
    private void save(Location location) {
        Date time = new Date(location.getTime());
        String date = dateFormat.format(time);
        TrackingModel model = new TrackingModel(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""),
                AppPreferences.getString(AppPreferences.KEY_USER_FIREBASE_KEY, ""), location.getLatitude(),
                location.getLongitude(), location.getAccuracy(), date, DateUtils.parseDate(date, dateFormat).getTime(),
                dateTimeFormat.format(time), time.getTime());
        // A new database handle is opened for each fix and closed in finally, even when the save
        // throws.
        TrackingDatabase db = new TrackingDatabase(this);
        try {
            db.open();
            db.save(model);
        } finally {
            db.close();
        }
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
