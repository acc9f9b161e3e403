/*
 * Shows one employee's recorded location track for a single day on a Google Map, with day-by-day
 * navigation, a replay animation and export. setupViews builds a Firestore query on the employee's
 * tracking collection and requests the map. Once onMapReady stores the map, loadTrackingForDate
 * queries documents whose "date" field equals the text in dateText. onTrackingLoaded then sorts
 * them, sums the distance, thins them into the points list and draws markers and a polyline. The
 * points list is the shared state read by replay, zooming, the start and end shortcuts and export,
 * and it is rebuilt on each query.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.MarkerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import app.listener.GeoInterpolator;

public class DisplayEmployeeLocationHistoryOnMapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Day limits set once in setupViews: todayDate is today and tomorrowDate is today shifted by
     * Constants.LOCATION_HISTORY_DAYS days, both passed through dateFormat. They decide when the
     * date arrows hide and where the cleanup query cuts off.
     */
    private static Date tomorrowDate, todayDate;
    /**
     * Null until onMapReady; queryTrackingByDate and the drawing code use it, so no query runs
     * before the map arrives.
     */
    private GoogleMap map = null;
    private PersonModel person = null;
    private TextView dateText;
    private ImageView prevDayButton;
    private ImageView nextDayButton;
    private Query trackingQuery = null;
    private TextView distanceText, startTimeText, startLocationText, endTimeText, endLocationText;
    /**
     * Locale.US keeps the date text the same on every device locale; this text is matched against
     * the stored "date" field, so the pattern must produce the stored form.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US);
    /**
     * Parses TrackingModel.getDateTime values; the panel shows them again through timeFormat.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", Locale.getDefault());
    public SimpleDateFormat timeFormat = new SimpleDateFormat(Constants.TIME_FORMAT, Locale.getDefault());
    private ConstraintLayout bottomPanel;
    private FloatingActionButton fabPlay, fabStop;
    /**
     * Route kept after the 10 m thinning in onTrackingLoaded, in time order; cleared at the start
     * of every query and on destroy.
     */
    private ArrayList<TrackingModel> points = new ArrayList<>();
    private Marker playbackMarker = null;
    /**
     * Set by the stop button and read only when a replay hop finishes, so replay halts at the end
     * of the current hop rather than mid-move.
     */
    private boolean stopRequested = false;

    /**
     * Needs person set first, because both Firestore paths use person.getFirebaseKey(); any
     * exception here is caught in onCreate, leaving the views after the failing line unwired.
     */
    private void setupViews() {
        Calendar cal = Calendar.getInstance();
        // Formatting then parsing through dateFormat keeps only the fields that pattern holds, so
        // the stored limits line up with the day labels.
        todayDate = DateUtils.parseDate(dateFormat.format(cal.getTime()), dateFormat);
        cal.add(Calendar.DAY_OF_MONTH, Constants.LOCATION_HISTORY_DAYS);
        tomorrowDate = DateUtils.parseDate(dateFormat.format(cal.getTime()), dateFormat);
        distanceText = findViewById(R.id.txtDistance);
        prevDayButton = findViewById(R.id.iv_previous_date);
        nextDayButton = findViewById(R.id.iv_next_date);
        dateText = findViewById(R.id.txtDate);
        bottomPanel = findViewById(R.id.panel_bottom);
        LinearLayout llStartPoint = findViewById(R.id.ll_start_point);
        LinearLayout llEndPoint = findViewById(R.id.ll_end_point);
        startTimeText = findViewById(R.id.txt_start_time);
        startLocationText = findViewById(R.id.txt_start_address);
        endTimeText = findViewById(R.id.txt_end_time);
        endLocationText = findViewById(R.id.txt_end_address);
        fabPlay = findViewById(R.id.fab_play);
        fabStop = findViewById(R.id.fab_stop);
        Calendar calToday = Calendar.getInstance();
        String date = dateFormat.format(calToday.getTime());
        dateText.setText(date);
        // Today is the latest day offered, so the next arrow starts hidden.
        nextDayButton.setVisibility(View.INVISIBLE);
        // Path is the history collection, then the company code document, then a subcollection
        // named by the employee's key; the per-day filter is added later in queryTrackingByDate.
        trackingQuery = FirebaseFirestore.getInstance()
                .collection(Constants.LOCATION_HISTORY_COLLECTION)
                .document(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .collection(person.getFirebaseKey());
        prevDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_employee);
        // The first data load waits for onMapReady, since drawing needs the map.
        mapFragment.getMapAsync(this);

        if (CommonMethods.isNetworkAvailable(this)) {
            CollectionReference trackingRef = FirebaseFirestore.getInstance()
                    .collection(Constants.LOCATION_HISTORY_COLLECTION)
                    .document(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .collection(person.getFirebaseKey());
            // Remove tracking entries older than the kept history
            Query query = trackingRef
                    .whereLessThan("dateInMillis", tomorrowDate.getTime());
            // Deletes documents whose dateInMillis is below tomorrowDate's millis; if the query
            // fails, deleteDocuments deletes nothing.
            query.get().addOnCompleteListener(task -> deleteDocuments(trackingRef, task));
        }
        llStartPoint.setOnClickListener(this);
        llEndPoint.setOnClickListener(this);
        fabPlay.setOnClickListener(this);
        fabStop.setOnClickListener(this);
    }

    /**
     * Fits the camera to all given positions inside a box of full screen width and half its
     * height, padded by 10% of the width; a 1080x2280 screen gives a 1080x1140 box with 108 px
     * padding. LatLngBounds.Builder.build fails on an empty builder, so callers pass at least one
     * position.
     */
    private void zoomToBounds(ArrayList markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MarkerOptions marker : (ArrayList<MarkerOptions>) markers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = (int) (width * 0.10);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height / 2, padding);
        map.animateCamera(cu);
    }

    /**
     * Reloads the day shown in dateText; an empty label skips the query and leaves the screen as
     * it is.
     */
    private void loadTrackingForDate() {
        String date = dateText.getText().toString().trim();
        if (!TextUtils.isEmpty(date))
            queryTrackingByDate(date);
    }

    /**
     * Clears the map, distance label, bottom panel, play button and points before querying, so an
     * earlier day's route never stays on screen while the new day loads or when offline.
     */
    private void queryTrackingByDate(String date) {
        bottomPanel.setVisibility(View.GONE);
        fabPlay.setVisibility(View.GONE);
        map.clear();
        distanceText.setText("");
        distanceText.setVisibility(View.GONE);
        points.clear();
        // Offline or without a built query, only a toast is shown and the screen stays cleared.
        if (CommonMethods.isNetworkAvailable(this) && trackingQuery != null) {
            CommonMethods.showProgressDialog(this);
            // Exact match on the "date" field against the label text, so the label and the stored
            // value must share dateFormat's pattern.
            trackingQuery.whereEqualTo("date", date).get()
                    .addOnCompleteListener(this::onTrackingLoaded)
                    .addOnFailureListener(this::onTrackingError);
        } else {
            CommonMethods.showToast(getString(R.string.no_internet_connection));
            distanceText.setVisibility(View.GONE);
        }
    }

    /**
     * Orders by the decimal text of the millisecond timestamps; when both have the same number of
     * digits, such as 1700000000000 and 1700000000500, text order equals numeric order.
     */
    private static int compareByTime(TrackingModel lhs, TrackingModel rhs) {
        return String.valueOf(lhs.getDateTimeInMillis()).compareTo(String.valueOf(rhs.getDateTimeInMillis()));
    }

    /**
     * Handles the day's query: converts each document to TrackingModel, sorts by time, sums
     * distance over every raw point, keeps the thinned points and draws them. The progress dialog
     * is hidden on both the success and failure paths.
     */
    private void onTrackingLoaded(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            ArrayList<TrackingModel> locations = new ArrayList<>();
            for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                Log.d("MAP", document.getId() + " => " + document.getData());
                locations.add(document.toObject(TrackingModel.class));
            }
            // No documents for the day gives a no-data toast, with the screen left as
            // queryTrackingByDate cleared it.
            if (!locations.isEmpty()) {
                distanceText.setVisibility(View.VISIBLE);
                locations.sort((lhs, rhs) -> compareByTime(lhs, rhs));
                Double totalDistance = 0d;
                Double keepCurrentLat = null, keepCurrentLng = null, keepPreviousLat = null, keepPreviousLng = null;
                int len = locations.size();
                for (int j = 0; j < len; j++) {
                    TrackingModel location = locations.get(j);
                    // Alternate between two stored positions to sum the distance between consecutive points
                    if (j == 0) {
                        keepCurrentLat = location.getLatitude();
                        keepCurrentLng = location.getLongitude();
                    } else if (j % 2 != 0) {
                        keepPreviousLat = location.getLatitude();
                        keepPreviousLng = location.getLongitude();
                        totalDistance += CommonMethods.calculateDistance(keepCurrentLat, keepCurrentLng, keepPreviousLat, keepPreviousLng);
                    } else if (j % 2 == 0) {
                        keepCurrentLat = location.getLatitude();
                        keepCurrentLng = location.getLongitude();
                        totalDistance += CommonMethods.calculateDistance(keepPreviousLat, keepPreviousLng, keepCurrentLat, keepCurrentLng);
                    }

                    // Keep only points at least 10 m away from the last kept one
                    if (points.isEmpty()) {
                        points.add(location);
                    } else {
                        Location startPoint = new Location("From");
                        startPoint.setLatitude(location.getLatitude());
                        startPoint.setLongitude(location.getLongitude());
                        Location endPoint = new Location("To");
                        endPoint.setLatitude(points.get(points.size() - 1).getLatitude());
                        endPoint.setLongitude(points.get(points.size() - 1).getLongitude());
                        // Measures from the last kept point, not the previous raw one: along a
                        // straight line with 4 m steps, p0 is kept, p1 (4 m) and p2 (8 m) are
                        // dropped, and p3 (12 m) is kept.
                        if (startPoint.distanceTo(endPoint) >= 10) {
                            points.add(location);
                        }
                    }
                }
                // Shows the raw Double followed by " M", so 1234.5 is displayed as "1234.5 M".
                distanceText.setText(String.format(getString(R.string.total_distance), String.valueOf(totalDistance).concat(" M")));
                // Replay is offered only when the summed distance is under 1000: 999.9 shows the
                // play button, 1000.0 hides it.
                if (totalDistance >= 1000)
                    fabPlay.setVisibility(View.GONE);
                else
                    fabPlay.setVisibility(View.VISIBLE);
                if (!points.isEmpty()) {
                    PolylineOptions rectOptions = new PolylineOptions();
                    rectOptions.clickable(false);
                    // A single kept point gets the marker_start icon and supplies both the start
                    // and end time and address.
                    if (points.size() == 1) {
                        map.addMarker(new MarkerOptions()
                                .position(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude()))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start))
                                .title(points.get(0).getDateTime()));
                        rectOptions.add(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude()));
                        Date startDateTime = DateUtils.parseDate(points.get(0).getDateTime(), dateTimeFormat);
                        if (startDateTime != null) {
                            startTimeText.setText(timeFormat.format(startDateTime));
                            endTimeText.setText(timeFormat.format(startDateTime));
                        }
                        Location location = new Location("providerNA");
                        location.setLatitude(points.get(0).getLatitude());
                        location.setLongitude(points.get(0).getLongitude());
                        CommonMethods.setAddressFromLocation(this, location.getLatitude(), location.getLongitude(), startLocationText);
                        CommonMethods.setAddressFromLocation(this, location.getLatitude(), location.getLongitude(), endLocationText);
                    } else {
                        len = points.size();
                        for (int i = 0; i < len; i++) {
                            // With several points, the first gets marker_pickup and fills the
                            // start fields, and the last gets marker_start and fills the end
                            // fields; every point, these two included, is added to the polyline.
                            if (i == 0) {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup))
                                        .title(points.get(i).getDateTime()));
                                Date startDateTime = DateUtils.parseDate(points.get(i).getDateTime(), dateTimeFormat);
                                if (startDateTime != null)
                                    startTimeText.setText(timeFormat.format(startDateTime));
                                Location location = new Location("providerNA");
                                location.setLatitude(points.get(i).getLatitude());
                                location.setLongitude(points.get(i).getLongitude());
                                CommonMethods.setAddressFromLocation(this, location.getLatitude(), location.getLongitude(), startLocationText);
                            } else if (i == len - 1) {
                                map.addMarker(new MarkerOptions()
                                        .position(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_start))
                                        .title(points.get(i).getDateTime()));
                                Date startDateTime = DateUtils.parseDate(points.get(i).getDateTime(), dateTimeFormat);
                                if (startDateTime != null)
                                    endTimeText.setText(timeFormat.format(startDateTime));
                                Location location = new Location("providerNA");
                                location.setLatitude(points.get(i).getLatitude());
                                location.setLongitude(points.get(i).getLongitude());
                                CommonMethods.setAddressFromLocation(this, location.getLatitude(), location.getLongitude(), endLocationText);
                            }
                            rectOptions.add(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
                        }
                    }
                    // Width, colour, cap and joint are set on the returned Polyline after it is
                    // added; zoomToAllPoints then fits the camera to the thinned points.
                    Polyline polyline = map.addPolyline(rectOptions);
                    polyline.setEndCap(new RoundCap());
                    polyline.setWidth(12);
                    polyline.setColor(Color.BLACK);
                    polyline.setJointType(JointType.ROUND);
                    zoomToAllPoints();
                    bottomPanel.setVisibility(View.VISIBLE);
                } else {
                    CommonMethods.showToast(getString(R.string.no_data_found));
                }
            } else
                CommonMethods.showToast(getString(R.string.no_data_found));
            CommonMethods.hideProgressDialog(this);
        } else {
            Log.d("MAP", "Error getting documents: ", task.getException());
            CommonMethods.hideProgressDialog(this);
            distanceText.setVisibility(View.GONE);
        }
    }

    private void onTrackingError(Exception e) {
        CommonMethods.showToast(e.getMessage());
        CommonMethods.hideProgressDialog(this);
        distanceText.setVisibility(View.GONE);
    }

    /**
     * Deletes each document the query returned, by its id within collectionRef; a failed query
     * deletes nothing, and delete results are not observed.
     */
    private static void deleteDocuments(CollectionReference collectionRef, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {
                collectionRef.document(document.getId()).delete();
            }
        }
    }

    /**
     * Completion callback for one replay hop, where index is the point just reached. On a stop
     * request it clears the flag, hides both buttons, re-enables the date arrows and removes the
     * marker; otherwise it starts the hop to index + 1.
     */
    private void onPlaybackStep(int index) {
        if (stopRequested) {
            stopRequested = false;
            fabPlay.setVisibility(View.GONE);
            fabStop.setVisibility(View.GONE);
            prevDayButton.setClickable(true);
            nextDayButton.setClickable(true);
            playbackMarker.remove();
        } else
            animatePlayback(index + 1);
    }

    private void exportReport(boolean word_pdf) {
        // The file name is the employee name, branch and label date joined by underscores; the
        // current points are what gets exported.
        CommonMethods.exportLocationHistory(this, person.getName().concat("_").concat(person.getWorkForBranchName()).concat("_").concat(dateText.getText().toString()), points);
    }

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * Moves playbackMarker from points[i-1] to points[i]; replay starts at i=1 because the marker
     * is placed on points[0]. Past the last point it ends replay with the same teardown as a stop
     * in onPlaybackStep.
     */
    private void animatePlayback(int i) {
        if (i < points.size()) {
            LatLng finalPosition = new LatLng(
                    points.get(i).getLatitude(),
                    points.get(i).getLongitude());
            float mDistance = CommonMethods.calculateDistance(
                    (float) points.get(i - 1).getLatitude(),
                    (float) points.get(i - 1).getLongitude(),
                    (float) points.get(i).getLatitude(),
                    (float) points.get(i).getLongitude());
            // Hops longer than 10 by CommonMethods.calculateDistance get 2000 and shorter ones get
            // 500, passed as the last argument to MarkerUtils.animateMarker; a 25 hop uses 2000
            // and an 8 hop uses 500.
            float speedInMS = mDistance > 10 ? 2000L : 500L;
            MarkerUtils.animateMarker(playbackMarker,
                    finalPosition,
                    new GeoInterpolator.GreatCircleInterpolator(),
                    this::onPlaybackStep,
                    i,
                    speedInMS);
        } else {
            fabPlay.setVisibility(View.GONE);
            fabStop.setVisibility(View.GONE);
            prevDayButton.setClickable(true);
            nextDayButton.setClickable(true);
            playbackMarker.remove();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tb);
        toolbar.setTitle(person.getName());
        toolbar.setSubtitle(person.getWorkForBranchName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * The for loop's update clause adds a MarkerOptions for the point read in the loop body,
     * giving one entry per point; a null or empty points list skips zooming.
     */
    private void zoomToAllPoints() {
        ArrayList markers = new ArrayList();
        if (points != null && !points.isEmpty()) {
            TrackingModel trackingModel;
            for (Iterator iterator = points.iterator(); iterator.hasNext(); markers.add(new MarkerOptions().position(new LatLng(trackingModel.getLatitude(), trackingModel.getLongitude())))) {
                trackingModel = (TrackingModel) iterator.next();
            }

            this.zoomToBounds(markers);
        }
    }

    /**
     * One dispatcher for play, stop, both date arrows and the start and end shortcuts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_play) {
            // Play hides itself, shows stop and makes the date arrows unclickable, so the day
            // cannot change while the replay reads points.
            if (points != null && !points.isEmpty()) {
                fabPlay.setVisibility(View.GONE);
                fabStop.setVisibility(View.VISIBLE);
                prevDayButton.setClickable(false);
                nextDayButton.setClickable(false);
                LatLng startPosition = new LatLng(
                        points.get(0).getLatitude(),
                        points.get(0).getLongitude());
                playbackMarker = map.addMarker(new MarkerOptions()
                        .position(startPosition)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                // Starts at index 1 because the marker already sits on points[0]; with one point,
                // animatePlayback ends at once and removes the marker.
                animatePlayback(1);
            }
        } else if (v.getId() == R.id.fab_stop)
            stopRequested = true;
        else if (v.getId() == R.id.iv_previous_date) {
            String date = dateText.getText().toString().trim();
            if (!date.isEmpty()) {
                Date previousDate = DateUtils.parseDate(date, dateFormat);
                if (previousDate != null) {
                    // Steps back exactly 86,400,000 ms (24 hours); a label parsed to midnight of
                    // the 10th becomes midnight of the 9th and is formatted back into the label.
                    long nextDayInMillis = previousDate.getTime() - 86400000;
                    date = dateFormat.format(nextDayInMillis);
                    dateText.setText(date);
                    loadTrackingForDate();
                    // The previous arrow stays visible only while the new day is after
                    // tomorrowDate, the cleanup cutoff, so it hides on reaching that day; the next
                    // arrow is shown after any step back.
                    if (tomorrowDate != null) {
                        if (tomorrowDate.getTime() < nextDayInMillis)
                            prevDayButton.setVisibility(View.VISIBLE);
                        else
                            prevDayButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
            nextDayButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.iv_next_date) {
            String date = dateText.getText().toString().trim();
            if (!date.isEmpty()) {
                Date nextDate = DateUtils.parseDate(date, dateFormat);
                if (nextDate != null) {
                    long nextDayInMillis = nextDate.getTime() + 86400000;
                    date = dateFormat.format(nextDayInMillis);
                    dateText.setText(date);
                    loadTrackingForDate();
                    // The next arrow stays visible only while the new day is before todayDate, so
                    // it hides on reaching today.
                    if (todayDate != null) {
                        if (todayDate.getTime() > nextDayInMillis)
                            nextDayButton.setVisibility(View.VISIBLE);
                        else
                            nextDayButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
            prevDayButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.ll_start_point) {
            if (points.isEmpty())
                return;
            TrackingModel model = points.get(0);
            // A zero latitude or longitude does not move the camera.
            if (model != null && model.getLatitude() != 0 && model.getLongitude() != 0) {
                CommonMethods.animateCameraToRadius(map, new LatLng(model.getLatitude(), model.getLongitude()), 0, 150);
            }
        } else if (v.getId() == R.id.ll_end_point) {
            // With one point the end equals the start, so only two or more points move the camera
            // to the last one.
            if (points.isEmpty() || points.size() == 1)
                return;
            TrackingModel model = points.get(points.size() - 1);
            if (model != null && model.getLatitude() != 0 && model.getLongitude() != 0) {
                CommonMethods.animateCameraToRadius(map, new LatLng(model.getLatitude(), model.getLongitude()), 0, 150);
            }
        }
    }

    /**
     * The PersonModel extra is required; without any extras the activity closes before the toolbar
     * or views are set up. Exceptions from setupViews are printed and not rethrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_employee_location_on_map);
        setCompanyCheckRequired(true);
        if (getIntent().getExtras() != null) {
            person = (PersonModel) getIntent().getExtras().getSerializable("PersonModel");
        } else {
            finish();
            return;
        }
        setupToolbar();
        try {
            setupViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_reset, menu);
        menu.findItem(R.id.action_reset).setVisible(true);
        Drawable drawable = menu.findItem(R.id.action_call).getIcon();
        if (drawable != null) {
            // mutate() gives this icon its own state, so the white tint does not change other uses
            // of the same drawable.
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the route and clears and releases the map before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        points.clear();
        if (map != null) {
            map.clear();
            map = null;
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Stores the map before loading, because queryTrackingByDate clears it and onTrackingLoaded
     * draws on it; the first day's load starts here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        loadTrackingForDate();
    }

    /**
     * Call dials the employee's number; reset opens the export dialog when a route is loaded and
     * otherwise shows a no-data alert. Every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_call) {
            CommonMethods.callNumber(this, CommonMethods.getMobileNumber(person));
            return true;
        } else if (item.getItemId() == R.id.action_reset) {
            if (points != null && !points.isEmpty()) {
                CommonMethods.showExportDialog(this, this::exportReport);
            } else
                CommonMethods.showAlertDialog(this, getString(R.string.alert_title), "No data found.", null, getString(R.string.ok));
        }
        return true;
    }
}
