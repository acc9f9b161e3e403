/*
 * Pins each listed employee's newest tracked point of today on a Google map and moves the pins as
 * newer points arrive. Once the map is ready, fetchLatestLocations starts one Firestore read per
 * employee. Each read's listener passes any returned document to showLocation, which adds or
 * animates that person's marker, and then calls onReadFinished. pendingReads counts the reads
 * still out, so a round ends when it reaches zero and no new round can start before then.
 * refreshTask repeats the rounds on a main-thread handler between onResume and onPause; onDestroy
 * stops it and drops the map so late replies are ignored.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.MarkerUtils;

import app.listener.GeoInterpolator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows today's latest tracked location of every given employee of a branch on one map, refreshed
 * at the company's map interval while the screen is in front. The employees arrive as a JSON list
 * under "PersonModelList" and the branch name under "BranchName".
 */
public class DisplayAllEmployeeCurrentLocationOnMapActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap map = null;
    /**
     * Replaced by the parsed extra list in onCreate; it stays empty when that list parses to null,
     * and then a round starts no reads and shows no toast.
     */
    private ArrayList<PersonModel> persons = new ArrayList<>();
    private String branchName = "";
    /**
     * Markers keyed by each employee's Firebase key, so each person keeps one marker that is moved
     * on later rounds rather than added again.
     */
    private final Map<String, Marker> markers = new HashMap<>();
    /**
     * Created on the main looper at the end of onCreate; it stays null if onCreate ended early,
     * which is why the lifecycle methods test it.
     */
    private Handler handler;
    /**
     * The camera is fitted to the markers once, after the first round of locations.
     */
    private boolean cameraNeedsMove = true;
    /**
     * Reads of the current round not yet answered; while it is above zero fetchLatestLocations
     * does nothing, so two rounds never overlap.
     */
    private int pendingReads = 0;
    /**
     * Documents returned in the current round; zero at the end of the round brings the no-data
     * toast instead of a camera move.
     */
    private int foundLocations = 0;

    /**
     * Each run reschedules itself after the interval from preferences, even when the fetch was
     * skipped for no network or a round still in flight, so refreshing goes on until onPause or
     * onDestroy removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchLatestLocations();
            handler.postDelayed(refreshTask, AppPreferences.getLocationTrackingIntervalToViewInMap());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_all_employee_current_location_on_map);
        setCompanyCheckRequired(true);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // Gson maps the JSON array to PersonModel objects; a missing extra falls back to an empty
        // array and so to an empty list.
        ArrayList<PersonModel> list = new Gson().fromJson(extras.getString("PersonModelList", "[]"),
                new TypeToken<ArrayList<PersonModel>>() {
                }.getType());
        if (list != null) {
            persons = list;
        }
        branchName = extras.getString("BranchName", "");
        setupToolbar();
        // The map loads asynchronously, and reads begin only in onMapReady because
        // fetchLatestLocations returns while map is null.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_all_employees);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        handler = new Handler(Looper.getMainLooper());
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_all_employees);
        toolbar.setTitle(getString(R.string.title_current_location));
        toolbar.setSubtitle(branchName);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::finishActivity);
    }

    private void finishActivity(View view) {
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        // The first round runs right away; later rounds come from refreshTask once onResume has
        // posted it.
        fetchLatestLocations();
    }

    /**
     * Reads each employee's newest point of today (after midnight) and moves their marker there.
     */
    private void fetchLatestLocations() {
        if (map == null || pendingReads > 0) {
            return;
        }
        if (!CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showToast(getString(R.string.no_internet_connection));
            return;
        }
        // Local midnight of today: at 14:20 this gives 00:00:00.000 of the same date, and only
        // points with a later timestamp count.
        Calendar startOfDay = Calendar.getInstance();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        String companyCode = AppPreferences.getString("KEY_COMPANY_CODE", "");
        // Set before the reads go out; each reply lowers it by one in onReadFinished.
        pendingReads = persons.size();
        foundLocations = 0;
        for (PersonModel person : persons) {
            // Per employee: tracking collection, company document, then the person's own
            // collection, filtered to today and sorted oldest first. limitToLast(1) keeps only the
            // newest, so with points at 09:00, 10:30 and 11:15 the 11:15 one comes back.
            FirebaseFirestore.getInstance().collection(Constants.TRACKING_COLLECTION)
                    .document(companyCode)
                    .collection(person.getFirebaseKey())
                    .whereGreaterThan("dateTimeInMillis", startOfDay.getTimeInMillis())
                    .orderBy("dateTimeInMillis", Query.Direction.ASCENDING)
                    .limitToLast(1)
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                showLocation(person, document.toObject(TrackingModel.class));
                                foundLocations++;
                            }
                        }
                        // Called on failure too, so one failed read cannot keep pendingReads above
                        // zero and block every later round.
                        onReadFinished();
                    });
        }
    }

    private void onReadFinished() {
        pendingReads--;
        // Only the last reply of the round goes on; a finishing screen or a cleared map ends it
        // here.
        if (pendingReads > 0 || isFinishing() || map == null) {
            return;
        }
        if (foundLocations == 0) {
            CommonMethods.showToast(getString(R.string.no_location_data_found));
        } else if (cameraNeedsMove) {
            cameraNeedsMove = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers.values()) {
                builder.include(marker.getPosition());
            }
            // A tenth of the screen width as padding, for example 108 px on a 1080 px wide screen,
            // keeps markers near the edge off the border.
            int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.10);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    private void showLocation(PersonModel person, TrackingModel model) {
        // Replies arriving while the screen finishes, or after onDestroy cleared the map, draw
        // nothing.
        if (isFinishing() || map == null || model == null) {
            return;
        }
        LatLng position = new LatLng(model.getLatitude(), model.getLongitude());
        // The snippet shows when the point was recorded, formatted with a fixed US locale.
        String time = new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.US).format(new Date(model.getDateTimeInMillis()));
        Marker marker = markers.get(person.getFirebaseKey());
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .title(person.getName())
                    .snippet(time));
            markers.put(person.getFirebaseKey(), marker);
        } else {
            marker.setSnippet(time);
            // An existing marker glides to the new point with the great-circle interpolator
            // instead of jumping there.
            MarkerUtils.animateMarker(marker, position, new GeoInterpolator.GreatCircleInterpolator());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // The first refresh waits a full interval; the initial round comes from onMapReady.
            handler.postDelayed(refreshTask, AppPreferences.getLocationTrackingIntervalToViewInMap());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Refreshing stops while the screen is not in front; reads already sent still
            // complete.
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        markers.clear();
        if (map != null) {
            map.clear();
            // With map null, showLocation and onReadFinished ignore any reply still on the way.
            map = null;
        }
        super.onDestroy();
    }
}
