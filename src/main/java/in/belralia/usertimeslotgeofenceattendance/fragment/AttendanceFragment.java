/*
 * Runs the geofenced attendance screen: a map with one marker and circle per branch, live
 * coordinates, and punch-in, punch-out and break controls backed by a Firebase record for today.
 * Location permission is checked and views are bound in onCreateView; onViewCreated resets the
 * buttons and loads today's record, whose fields choose which buttons show. An action click sets
 * one request flag and calls requestLocationSettings, whose last-location result flows through
 * updateDistance into checkInsideRadius for a range check and a confirmation dialog. Punches carry
 * actionType, actionTime and actionLatLong through an optional selfie upload into submitPunch and
 * saveAttendance; breaks go through setPendingBreak, prepareBreak and updateAttendanceRecord.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import app.res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import app.res.StringIds;
import app.res.StyleIds;
import res.ViewIds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.adapter.BreakAdapter2;
import app.adapter.BreakTypeAdapter;
import app.adapter.MapInfoWindowAdapter;
import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.activity.CaptureSelfieActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.LatLong;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.DigitalClock;
import in.belralia.usertimeslotgeofenceattendance.utils.WorkManagerNotificationHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AttendanceFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Set only in onMapReady, so it stays null until the map loads; onLocationUpdate and
     * onDestroyView check for null before using it.
     */
    private GoogleMap mMap;
    /**
     * Client, callback and request are all built in initLocation before any update starts;
     * startLocationUpdates and stopLocationUpdates register and remove this same callback object,
     * so both must keep using one instance.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    /**
     * Action buttons and the completed icon; at most one of punch in, punch out and completed is
     * visible, chosen by showNotPunchedState, showPunchedInState, showPunchedOutState, the
     * on-break branch or the KEY_IS_PUNCH override in loadTodayAttendance.
     */
    private ImageView image_punch_in, image_punch_out, image_punch_completed, image_break_stop;
    private TextView text_break_start;
    private DigitalClock digital_clock;
    private TextView text_attendance_status;
    private TextView text_info, text_status, text_latitude, text_longitude, text_accuracy;
    private TextView text_date,text_punch_in_time,text_punch_out_time;
    private FloatingActionButton fab;
    private RecyclerView recycler_breaks;
    private BreakAdapter2 breakAdapter;
    /**
     * Comes from the arguments bundle and is replaced on every location computation by
     * CommonMethods.selectNearestBranch, so its latitude, longitude, radius, branch name and
     * branch code describe whichever branch was nearest the last time.
     */
    private PersonModel person;

    /**
     * Pending action, one of Punch In, Punch Out, Break Start or Break Stop, with its clock time
     * and coordinates; kept as fields so they survive the round trip through the selfie activity
     * and the upload callbacks before submitPunch reads them.
     */
    private String actionType;
    private String actionTime;
    private LatLong actionLatLong;

    /**
     * Both strings are formatted once when the fragment object is built and never refreshed;
     * todayDate filters and labels today's record, and attendanceNode names the child node under
     * the person that holds the records.
     */
    private final String todayDate = new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
    private final String attendanceNode = new SimpleDateFormat(AppConstants.ATTENDANCE_NODE_FORMAT, Locale.US).format(Calendar.getInstance().getTime());
    /**
     * Today's record as read from the database, with its key taken from the snapshot; null until
     * loaded or when no record exists, in which case saveAttendance pushes a new key.
     */
    private AttendanceModel attendance = null;
    /**
     * Weekly slots of the person; submitPunch and onAttendanceSaved pick one by the upper-case
     * English weekday name.
     */
    private ArrayList<ShopTimingModel> timeSlots = new ArrayList<>();
    /**
     * Request code for the selfie activity, kept apart from code 0, which onActivityResult treats
     * as the location-settings resolution.
     */
    private final int requestCodeForCaptureSelfie = 101;
    /**
     * Holiday flag from the arguments; when true the public-holiday timing replaces the day's slot
     * in both the reminder and the present-day calculation.
     */
    private boolean isPublicHoliday = false;

    /**
     * Becomes true once the one-time query in loadTodayAttendance returns data; until then action
     * clicks reload the record instead of checking location, and updateDistance skips the range
     * check.
     */
    private boolean isDataLoaded = false;
    /**
     * onClick clears all four and sets at most one; checkInsideRadius chooses its dialog from
     * them, and clearRequests resets them after an out-of-range alert, missing network or a failed
     * load.
     */
    private boolean isPunchInRequested = false, isPunchOutRequested = false, isBreakStartRequested = false, isBreakStopRequested = false;
    /**
     * False makes the next location update recentre the camera on the device; every update sets it
     * back to true, and each action click clears it again.
     */
    private boolean isCameraMoved = false;

    /**
     * Last rounded device coordinates and distance to the nearest branch, written by
     * updateDistance; requestLocationSettings zeroes them and lastLocation so an old reading is
     * never used for a new action.
     */
    private double mLatitude = 0.0, mLongitude = 0.0;
    private float distance = 0.0f;
    private Location lastLocation;


    // Setup fragment ui
    private void initViews(View view) {
        // All view setup lives inside this check, so without arguments no view field is bound.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            isPublicHoliday = getArguments().getBoolean("IsPublicHoliday");

            // Only slot-based work types need slots; a missing or empty list shows the no-slot
            // dialog on the UI thread.
            if (!person.getWorkType().equalsIgnoreCase(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT)) {
                timeSlots = person.getTimeSlotList();
                if (timeSlots == null || timeSlots.isEmpty()) {
                    // No time slots found
                    requireActivity().runOnUiThread(() -> showNoTimeSlotDialog());
                }
            }
            // Replaces the person's branch coordinate list with CommonMethods.getBranchLatLongList
            // on a background thread; onMapReady and selectNearestBranch both read that list.
            AsyncTask.execute(() -> updateLatLong());
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(ViewIds.map);
            if (mapFragment != null) {
                // onMapReady runs once the child map fragment has its map; until then mMap stays
                // null.
                mapFragment.getMapAsync(this);
            }

            image_punch_in = view.findViewById(ViewIds.image_fragment_attendance_button_punch_in);
            image_punch_out = view.findViewById(ViewIds.image_fragment_attendance_button_punch_out);
            image_punch_completed = view.findViewById(ViewIds.image_fragment_attendance_punch_completed);
            text_break_start = view.findViewById(ViewIds.text_fragment_attendance_button_break_start);
            image_break_stop = view.findViewById(ViewIds.image_fragment_attendance_button_break_stop);
            text_attendance_status = view.findViewById(ViewIds.text_fragment_attendance_status);
            digital_clock = view.findViewById(ViewIds.digital_clock_fragment_attendance);
            text_info = view.findViewById(ViewIds.text_fragment_attendance_info);
            text_status = view.findViewById(ViewIds.text_fragment_attendance_status_1);
            text_date = view.findViewById(ViewIds.text_fragment_attendance_today_date);
            text_punch_in_time = view.findViewById(ViewIds.text_fragment_attendance_punch_in_time);
            text_punch_out_time = view.findViewById(ViewIds.text_fragment_attendance_punch_out_time);
            fab = view.findViewById(ViewIds.fab_attendance);

            text_accuracy = view.findViewById(ViewIds.text_accuracy);
            text_latitude = view.findViewById(ViewIds.text_latitude);
            text_longitude = view.findViewById(ViewIds.text_longitude);

            recycler_breaks = view.findViewById(ViewIds.recycler_fragment_attendance_breaks);
            // The break list starts empty; loadTodayAttendance fills it from today's record.
            recycler_breaks.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
            recycler_breaks.setHasFixedSize(true);
            breakAdapter = new BreakAdapter2(requireActivity(), new ArrayList<>());
            recycler_breaks.setAdapter(breakAdapter);
        }
    }

    private void showNoTimeSlotDialog() {
        // The dialog request is posted to the UI thread, so the fragment may already be detached
        // by the time it runs.
        if (isAdded()) {
            CommonMethods.showNoTimeSlotDialog(requireActivity());
        }
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                LayoutIds.fragment_attendance,
                container,
                false
        );

        view.setOnTouchListener((v, event) -> onMapTouch(v, event));

        // Location setup runs before the views are bound; any updates it starts are delivered on
        // the main looper, so they cannot arrive before this method returns and the text views
        // exist.
        initLocation();

        setupToolbar(view);

        initViews(view);

        return view;
    }

    // Consumes all touches on the root view
    private static boolean onMapTouch(
            View v,
            MotionEvent event
    ) {

        return true;
    }

    private static void onClockTick(long tick) {
    }

    /**
     * Handler for requestLastLocation: stores the reading and recomputes the distance; unlike
     * onLastLocation it stays silent when no reading is available.
     */
    private void onCurrentLocation(Location location) {

        lastLocation = location;

        if (location != null) {
            updateDistance(false);
        }
    }

    /**
     * Request code 15 is matched in onRequestPermissionsResult. With permission already granted,
     * or when detached, control falls to startLocationUpdates, which repeats both checks itself.
     */
    private void checkLocationPermission() {

        if (
                isAdded()
                        && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {

            // The rationale dialog appears when the system reports that an explanation should be
            // shown; otherwise the permission is requested directly.
            if (
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                    )
            ) {

                showPermissionRationale();

            } else {

                ActivityCompat.requestPermissions(
                        requireActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        15
                );
            }

        } else {

            startLocationUpdates();
        }
    }

    /**
     * Fetches the cached last location only when fine location permission is granted; the result
     * goes to onCurrentLocation.
     */
    private void requestLastLocation() {

        if (isAdded()) {

            if (
                    ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {

                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(requireActivity(), this::onCurrentLocation);
            }
        }
    }

    /**
     * Handler on the settings-check path: a reading becomes a distance and, when data is loaded, a
     * range check, while a missing reading can only warn the user.
     */
    private void onLastLocation(Location location) {

        lastLocation = location;

        if (location == null) {

            if (!isAdded()) {
                return;
            }

            // A toast is shown when an action is waiting, or when data is loaded and the info text
            // still holds the No Network placeholder, which requestLocationSettings wrote with a
            // distance it had just set to 0.
            if (
                    isPunchInRequested
                            || isPunchOutRequested
                            || isBreakStartRequested
                            || isBreakStopRequested
            ) {

                CommonMethods.showToast(
                        getString(StringIds.location_not_found)
                );

            } else if (
                    isDataLoaded
                            && text_info.getText().toString().equalsIgnoreCase(
                            "No Network ("
                                    + CommonMethods.round(distance, 1)
                                    + " M)"
                    )
            ) {

                CommonMethods.showToast(
                        getString(StringIds.location_not_found)
                );
            }

        } else {

            updateDistance(false);
        }
    }

    /**
     * Updates are requested at high accuracy every 5000 ms and accepted as often as every 3000 ms;
     * the callback hands each location of a batch to onLocationUpdate in order.
     */
    private void initLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(
                requireActivity()
        );

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(3000);

        mLocationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(
                    LocationResult locationResult
            ) {

                // A null result carries no locations and is skipped.
                if (locationResult == null) {
                    return;
                }

                for (Location location :
                        locationResult.getLocations()) {

                    onLocationUpdate(location);
                }
            }
        };

        // Either starts updates now or asks for permission, whose grant later starts them from
        // onRequestPermissionsResult.
        checkLocationPermission();
    }

    /**
     * Runs when location settings are satisfied; the last location goes to onLastLocation rather
     * than onCurrentLocation, so a missing reading can warn about a pending action.
     */
    private void onLocationSettingsOk(
            LocationSettingsResponse response
    ) {

        if (
                isAdded()
                        && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            LocationServices
                    .getFusedLocationProviderClient(requireActivity())
                    .getLastLocation()
                    .addOnSuccessListener(requireActivity(), this::onLastLocation);
        }
    }

    // Recomputes the distance to the nearest branch from the last known location
    private void updateDistance(boolean skipRadiusCheck) {

        // Works from the reading stored by onCurrentLocation or onLastLocation; with no reading
        // nothing changes.
        Location location = lastLocation;

        if (location != null) {

            try {

                mLatitude = location.getLatitude();
                mLongitude = lastLocation.getLongitude();

                // Coordinates pass through CommonMethods.formatCoordinate as strings and are
                // parsed back, so the stored values carry that method's precision; a parse failure
                // lands in the catch block below.
                mLatitude = Double.parseDouble(
                        CommonMethods.formatCoordinate(
                                String.valueOf(mLatitude)
                        )
                );

                mLongitude = Double.parseDouble(
                        CommonMethods.formatCoordinate(
                                String.valueOf(mLongitude)
                        )
                );

                LatLong mLatLong = new LatLong();

                mLatLong.setLat(mLatitude);
                mLatLong.setLng(mLongitude);

                // Picks the nearest branch from the person's branch list and stores the result in
                // person, so the distance, radius and name that follow all refer to that branch.
                person = CommonMethods.selectNearestBranch(
                        person.getLatLong(),
                        mLatLong,
                        person
                );

                // Both points are converted to float before measuring; the result is compared with
                // the branch radius and shown with an M suffix.
                distance = CommonMethods.calculateDistance(
                        Float.parseFloat(person.getLatitude()),
                        Float.parseFloat(person.getLongitude()),
                        Float.parseFloat(String.valueOf(mLatitude)),
                        Float.parseFloat(String.valueOf(mLongitude))
                );

                // Strictly greater is outside, so a distance equal to the radius counts as inside.
                // For a radius of 100 and a distance of 130, the excess 30 is passed to
                // CommonMethods.round with one place and shown in the out-of-range text.
                if (distance > person.getRadius()) {

                    if (isAdded()) {

                        text_status.setBackground(
                                ContextCompat.getDrawable(
                                        requireActivity(),
                                        DrawableIds.shape_rectangle_red_color
                                )
                        );

                        text_info.setTextColor(
                                ContextCompat.getColor(
                                        requireActivity(),
                                        android.R.color.white
                                )
                        );
                    }

                    text_info.setText(

                            getString(StringIds.out_of_range)
                                    + " ("
                                    + CommonMethods.round(
                                    distance
                                            - person.getRadius(),
                                    1
                            )
                                    + " M)"
                    );

                } else {

                    if (isAdded()) {

                        text_status.setBackground(
                                ContextCompat.getDrawable(
                                        requireActivity(),
                                        DrawableIds.shape_rectangle_green_color
                                )
                        );

                        text_info.setTextColor(
                                ContextCompat.getColor(
                                        requireActivity(),
                                        android.R.color.holo_green_dark
                                )
                        );
                    }

                    text_info.setText(

                            String.format(

                                    getString(StringIds.inside_branch),

                                    person.getBranchName()
                            )
                    );
                }

                // The range check and its dialogs run only after today's record is loaded; the
                // on-screen clock text becomes the action time, so the dialog and the stored
                // record show the time displayed when the location arrived.
                if (isDataLoaded && !skipRadiusCheck) {
                    checkInsideRadius(distance, digital_clock.getText().toString(), mLatLong);
                }

            } catch (Exception e) {

                e.printStackTrace();

                text_info.setText(

                        getString(StringIds.location_error)
                                + " ("
                                + CommonMethods.round(0.0F, 1)
                                + " M)"
                );

                if (isAdded()) {

                    text_status.setBackground(
                            ContextCompat.getDrawable(
                                    requireActivity(),
                                    DrawableIds.shape_rectangle_red_color
                            )
                    );
                }
            }
        }
    }

    /**
     * Called for each periodic update; it refreshes the camera, the readouts and the in-range
     * text, but never touches lastLocation, distance or the request flags, so no action dialog
     * starts from here.
     */
    private void onLocationUpdate(Location location) {

        if (location != null) {

            // Recentres once per reset of isCameraMoved; the second move places the same point at
            // zoom level 14.
            if (!isCameraMoved && mMap != null) {

                LatLng currentLatLong =
                        new LatLng(
                                location.getLatitude(),
                                location.getLongitude()
                        );

                mMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                                currentLatLong
                        )
                );

                mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(
                                        location.getLatitude(),
                                        location.getLongitude()
                                ),
                                14
                        )
                );
            }

            // Accuracy uses its string resource; both coordinates use %f, which prints six decimal
            // places in the default locale.
            text_accuracy.setText(
                    String.format(
                            getString(StringIds.accuracy),
                            location.getAccuracy()
                    )
            );

            text_latitude.setText(
                    String.format(
                            "%f",
                            location.getLatitude()
                    )
            );

            text_longitude.setText(
                    String.format(
                            "%f",
                            location.getLongitude()
                    )
            );
        }

        // The placeholder text and red status are set first and only overwritten when the range
        // computation below succeeds.
        if (location != null) {

            text_info.setText(
                    "No Network ("
                            + CommonMethods.round(0.0F, 1)
                            + " M)"
            );

            if (isAdded()) {

                text_status.setBackground(
                        ContextCompat.getDrawable(
                                requireActivity(),
                                DrawableIds.shape_rectangle_red_color
                        )
                );
            }

            try {

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                double latitude0 = Double.parseDouble(
                        CommonMethods.formatCoordinate(
                                String.valueOf(latitude)
                        )
                );

                double longitude0 = Double.parseDouble(
                        CommonMethods.formatCoordinate(
                                String.valueOf(longitude)
                        )
                );

                LatLong mLatLong = new LatLong();

                mLatLong.setLat(latitude0);
                mLatLong.setLng(longitude0);

                // The nearest branch is reselected on every update, so person follows the device
                // even without a user action.
                person = CommonMethods.selectNearestBranch(
                        person.getLatLong(),
                        mLatLong,
                        person
                );

                // Despite its name, mRadius holds the distance to the branch, measured the same
                // way as in updateDistance.
                float mRadius = CommonMethods.calculateDistance(
                        Float.parseFloat(person.getLatitude()),
                        Float.parseFloat(person.getLongitude()),
                        Float.parseFloat(String.valueOf(latitude0)),
                        Float.parseFloat(String.valueOf(longitude0))
                );

                if (mRadius > person.getRadius()) {

                    if (isAdded()) {

                        text_status.setBackground(
                                ContextCompat.getDrawable(
                                        requireActivity(),
                                        DrawableIds.shape_rectangle_red_color
                                )
                        );

                        text_info.setTextColor(
                                ContextCompat.getColor(
                                        requireActivity(),
                                        android.R.color.white
                                )
                        );
                    }

                    text_info.setText(

                            getString(StringIds.out_of_range)
                                    + " ("
                                    + CommonMethods.round(
                                    mRadius
                                            - person.getRadius(),
                                    1
                            )
                                    + " M)"
                    );

                } else {

                    if (isAdded()) {

                        text_status.setBackground(
                                ContextCompat.getDrawable(
                                        requireActivity(),
                                        DrawableIds.shape_rectangle_green_color
                                )
                        );

                        text_info.setTextColor(
                                ContextCompat.getColor(
                                        requireActivity(),
                                        android.R.color.holo_green_dark
                                )
                        );
                    }

                    text_info.setText(

                            String.format(

                                    getString(StringIds.inside_branch),

                                    person.getBranchName()
                            )
                    );
                }

            } catch (Exception e) {

                e.printStackTrace();

                text_info.setText(

                        getString(StringIds.location_error)
                                + " ("
                                + CommonMethods.round(0.0F, 1)
                                + " M)"
                );

                if (isAdded()) {

                    text_status.setBackground(
                            ContextCompat.getDrawable(
                                    requireActivity(),
                                    DrawableIds.shape_rectangle_red_color
                            )
                    );
                }
            }
        }

        // Set even for a null location, so the camera moves at most once until an action click or
        // the floating button clears it.
        isCameraMoved = true;
    }

    /**
     * Starts a fresh location check for the current request: the old reading and distance are
     * cleared so only a location obtained after the settings check can feed the range check.
     */
    private void requestLocationSettings() {

        lastLocation = null;
        mLatitude = 0.0;
        mLongitude = 0.0;
        distance = 0.0f;

        text_info.setText(
                "No Network ("
                        + CommonMethods.round(0.0F, 1)
                        + " M)"
        );

        // The reset above happens even when detached; the settings request below needs the
        // activity.
        if (!isAdded()) {
            return;
        }

        text_status.setBackground(
                ContextCompat.getDrawable(
                        requireActivity(),
                        DrawableIds.shape_rectangle_red_color
                )
        );

        LocationRequest locationRequest =
                LocationRequest.create();

        locationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY
        );

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .setAlwaysShow(true);

        // Success moves on to onLocationSettingsOk, failure to onLocationSettingsFailed.
        LocationServices.getSettingsClient(requireActivity())
                .checkLocationSettings(builder.build())
                .addOnSuccessListener(
                        this::onLocationSettingsOk
                )
                .addOnFailureListener(
                        this::onLocationSettingsFailed
                );
    }

    private void onLocationSettingsFailed(Exception e) {

        // Only resolvable failures are acted on: the system dialog is launched with request code
        // 0, which onActivityResult handles; other failures are ignored.
        if (
                e instanceof ResolvableApiException &&
                        isAdded()
        ) {

            try {

                ResolvableApiException resolvable =
                        (ResolvableApiException) e;

                resolvable.startResolutionForResult(
                        requireActivity(),
                        0
                );

            } catch (IntentSender.SendIntentException sendEx) {

                e.printStackTrace();
            }
        }
    }

    private void stopLocationUpdates() {

        mFusedLocationClient.removeLocationUpdates(
                mLocationCallback
        );
    }

    /**
     * Reads today's record once and sets the buttons from it. The success path ends in
     * requestLocationSettings, so an action clicked before data was loaded continues into the
     * range check; the failure and offline paths clear the flags first and only refresh the
     * location display.
     */
    private void loadTodayAttendance() {

        if (!isAdded()) {
            return;
        }

        // Clearing first keeps the previous list from showing while the query runs or when it
        // finds nothing.
        if (breakAdapter != null) {

            breakAdapter.clearBreaks();
        }

        try {

            if (CommonMethods.isNetworkAvailable(requireActivity())) {

                CommonMethods.showProgressDialog(requireActivity());

                // Looks under company code, person key and attendanceNode for children whose
                // punchDate equals todayDate; addListenerForSingleValueEvent reads once and does
                // not follow later changes.
                AttendanceApplication.attendanceRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(person.getFirebaseKey())
                        .child(attendanceNode)
                        .orderByChild("punchDate")
                        .equalTo(todayDate)
                        .addListenerForSingleValueEvent(
                                new ValueEventListener() {

                                    @Override
                                    public void onCancelled(
                                            @NonNull DatabaseError error
                                    ) {

                                        // A failed read marks data as not loaded and drops any
                                        // pending action before the location refresh.
                                        resetLocationState(false);

                                        requestLocationSettings();

                                        if (isAdded()) {

                                            CommonMethods.hideProgressDialog(requireActivity());

                                            CommonMethods.showAlertDialog(

                                                    requireActivity(),

                                                    getString(StringIds.title_alert),

                                                    String.format(

                                                            getString(StringIds.msg_load_failed),

                                                            error.getMessage()
                                                    ),

                                                    null,

                                                    getString(StringIds.ok)
                                            );
                                        }
                                    }

                                    @Override
                                    public void onDataChange(
                                            @NonNull DataSnapshot snapshot
                                    ) {

                                        // Set before the isAdded check so the flag reflects the
                                        // finished read even when the view is gone.
                                        isDataLoaded = true;

                                        if (!isAdded()) {
                                            return;
                                        }

                                        CommonMethods.hideProgressDialog(requireActivity());

                                        if (snapshot.exists()) {

                                            // Only the first matching child is used; the break at
                                            // the end of the loop skips any others.
                                            for (DataSnapshot data : snapshot.getChildren()) {

                                                attendance =
                                                        data.getValue(AttendanceModel.class);

                                                // The snapshot key is kept so later saves and break
                                                // updates overwrite this same node.
                                                attendance.setFirebaseKey(
                                                        data.getKey()
                                                );

                                                String punchIn =
                                                        attendance.getPunchInTime() != null
                                                                ? attendance.getPunchInTime().toUpperCase()
                                                                : AppConstants.DEFAULT_PUNCH_IN_TIME;

                                                String punchOut =
                                                        attendance.getPunchOutTime() != null
                                                                ? attendance.getPunchOutTime().toUpperCase()
                                                                : AppConstants.DEFAULT_PUNCH_OUT_TIME;

                                                text_punch_in_time.setText(punchIn);
                                                text_punch_out_time.setText(punchOut);

                                                if (breakAdapter != null) {

                                                    breakAdapter.setBreaks(
                                                            attendance.getBreakList()
                                                    );
                                                }

                                                // State choice: no punch-in means not punched;
                                                // punch-in and punch-out both present mean
                                                // completed; punch-in without punch-out means
                                                // punched in, possibly on a break.
                                                if (
                                                        attendance.getPunchInTime() == null ||
                                                                attendance.getPunchOutTime() != null
                                                ) {

                                                    if (
                                                            attendance.getPunchInTime() != null &&
                                                                    attendance.getPunchOutTime() != null
                                                    ) {

                                                        showPunchedOutState();

                                                    } else {

                                                        showNotPunchedState();
                                                    }

                                                } else {

                                                    if (
                                                            attendance.getBreakList() == null ||
                                                                    attendance.getBreakList().isEmpty()
                                                    ) {

                                                        // Break start appears only when
                                                        // CommonMethods.getBreakTypes(true) offers at least
                                                        // one break type.
                                                        if (!CommonMethods.getBreakTypes(true).isEmpty()) {

                                                            text_break_start
                                                                    .setVisibility(View.VISIBLE);

                                                        } else {

                                                            text_break_start
                                                                    .setVisibility(View.GONE);
                                                        }

                                                        image_break_stop
                                                                .setVisibility(View.GONE);

                                                        showPunchedInState();

                                                    } else {

                                                        // A break is open when it has a start time and an
                                                        // empty or null stop time; the first such break ends
                                                        // the search.
                                                        boolean isOnBreak = false;

                                                        for (BreakModel breakModel :
                                                                attendance.getBreakList()) {

                                                            if (
                                                                    !TextUtils.isEmpty(
                                                                            breakModel.getBreakStartTime()
                                                                    )
                                                                            &&
                                                                            TextUtils.isEmpty(
                                                                                    breakModel.getBreakStopTime()
                                                                            )
                                                            ) {

                                                                isOnBreak = true;
                                                                break;
                                                            }
                                                        }

                                                        if (isOnBreak) {

                                                            text_break_start
                                                                    .setVisibility(View.GONE);

                                                            image_break_stop
                                                                    .setVisibility(View.VISIBLE);

                                                            // show ON BREAK immediately
                                                            text_attendance_status.setText(

                                                                    getResources().getString(
                                                                            StringIds.status_on_break
                                                                    )
                                                            );

                                                            image_punch_completed
                                                                    .setVisibility(View.GONE);

                                                            image_punch_in.setVisibility(View.GONE);

                                                            image_punch_out.setVisibility(View.GONE);

                                                        } else {

                                                            if (
                                                                    !CommonMethods
                                                                            .getBreakTypes(true)
                                                                            .isEmpty()
                                                            ) {

                                                                text_break_start.setVisibility(View.VISIBLE);

                                                            } else {

                                                                text_break_start.setVisibility(View.GONE);
                                                            }

                                                            image_break_stop.setVisibility(View.GONE);

                                                            showPunchedInState();
                                                        }
                                                    }
                                                }

                                                // KEY_IS_PUNCH true overrides the state chosen above
                                                // and shows only the completed icon;
                                                // onAttendanceSaved and updateAttendanceRecord set
                                                // it after each successful write.
                                                if (
                                                        AppPreferences.getBoolean(
                                                                "KEY_IS_PUNCH",
                                                                false
                                                        )
                                                ) {

                                                    image_punch_completed.setVisibility(View.VISIBLE);

                                                    image_punch_in.setVisibility(View.GONE);

                                                    image_punch_out.setVisibility(View.GONE);
                                                }

                                                break;
                                            }

                                        } else {

                                            // No record for today: defaults are shown and only
                                            // punch in is offered.
                                            String punchIn = AppConstants.DEFAULT_PUNCH_IN_TIME;
                                            String punchOut = AppConstants.DEFAULT_PUNCH_OUT_TIME;

                                            text_punch_in_time.setText(punchIn);
                                            text_punch_out_time.setText(punchOut);

                                            showNotPunchedState();
                                        }

                                        // Continues into the location check; any flag set by the
                                        // click that started this load is still set here.
                                        requestLocationSettings();
                                    }
                                }
                        );

            } else {

                // Offline: flags are cleared so the location refresh below only shows the range,
                // without an action dialog.
                resetLocationState(false);

                CommonMethods.showToast(
                        getString(StringIds.no_internet)
                );

                requestLocationSettings();
            }

        } catch (Exception e) {

            // Only exceptions thrown while building the query land here; failures of the read
            // itself arrive in onCancelled.
            e.printStackTrace();
        }
    }


    /**
     * Before punch-in only the punch-in button shows and both break controls are hidden.
     */
    private void showNotPunchedState() {
        image_punch_in.setVisibility(View.VISIBLE);
        image_punch_out.setVisibility(View.GONE);
        image_punch_completed.setVisibility(View.GONE);

        text_attendance_status.setText(
                getString(StringIds.status_not_punched_in)
        );

        text_break_start.setVisibility(View.GONE);
        image_break_stop.setVisibility(View.GONE);
    }

    /**
     * Break controls are left as the caller set them before this call.
     */
    private void showPunchedInState() {
        image_punch_in.setVisibility(View.GONE);
        image_punch_out.setVisibility(View.VISIBLE);
        image_punch_completed.setVisibility(View.GONE);

        text_attendance_status.setText(
                getString(StringIds.status_punched_in)
        );
    }

    /**
     * Completed day: only the completed icon shows; break controls keep their current visibility.
     */
    private void showPunchedOutState() {
        image_punch_in.setVisibility(View.GONE);
        image_punch_out.setVisibility(View.GONE);
        image_punch_completed.setVisibility(View.VISIBLE);

        text_attendance_status.setText(
                getResources().getString(StringIds.status_punched_out)
        );
    }

    /**
     * Runs only while a request flag is set. Order of checks: location validity, then range
     * (outside gives an alert naming the requested action), then the break dialogs when no punch
     * is requested, else the punch confirmation; each confirmed path re-checks the network before
     * setPendingBreak or submitPunch.
     */
    private void checkInsideRadius(float currentDistance, String timeAs12Hours, LatLong latLong) {


        if (isPunchInRequested || isPunchOutRequested || isBreakStartRequested || isBreakStopRequested) {
            // A location rejected by CommonMethods.isInvalidLocation ends in the location error
            // dialog instead of any action.
            if (!CommonMethods.isInvalidLocation(lastLocation)) {
                if (currentDistance > person.getRadius()) {
                    String msg = "";
                    // The message follows flag priority punch in, punch out, break start, break
                    // stop; since onClick sets only one flag, exactly one matches.
                    if (isPunchInRequested) {
                        msg = getString(StringIds.out_of_range_punch_in);
                    } else if (isPunchOutRequested) {
                        msg = getString(StringIds.out_of_range_punch_out);
                    } else if (isBreakStartRequested) {
                        msg = getString(StringIds.out_of_range_break_start);
                    } else if (isBreakStopRequested) {
                        msg = getString(StringIds.out_of_range_break_stop);
                    }
                    if (isAdded())
                        CommonMethods.showAlertDialog(
                                requireActivity(),
                                getString(StringIds.title_out_of_range),
                                msg,
                                null,
                                getString(StringIds.ok),
                                dialog -> {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // Closing the alert drops the request, so the user must tap
                                    // again.
                                    clearRequests();
                                });

                } else if (!isPunchInRequested && !isPunchOutRequested) {
                    // Break start and break stop are handled only when exactly one of them is set;
                    // any other combination clears the flags.
                    boolean breakStart = isBreakStartRequested;
                    if (breakStart && !isBreakStopRequested) {

                        if (isAdded()) {
                            ViewGroup viewGroup = requireActivity().findViewById(android.R.id.content);
                            View dialogView = LayoutInflater.from(requireActivity()).inflate(LayoutIds.dialog_layout_input_type_2, viewGroup, false);
                            TextView textView_title = dialogView.findViewById(ViewIds.text_title_dialog_layout_input_1);
                            Spinner spinner_break = dialogView.findViewById(ViewIds.spinner_break_dialog_layout_input_1);
                            LinearLayout linear_break_reason = dialogView.findViewById(ViewIds.linear_break_reason_dialog_layout_input_1);
                            EditText edittext_message = dialogView.findViewById(ViewIds.edittext_message_dialog_layout_input_1);
                            Button button_positive = dialogView.findViewById(ViewIds.button_positive_dialog);
                            Button button_negative = dialogView.findViewById(ViewIds.button_negative_dialog);
                            // The reason field stays hidden until the selected type requires one.
                            linear_break_reason.setVisibility(View.GONE);
                            textView_title.setText(getString(StringIds.title_select_break));
                            // Lists the types from CommonMethods.getBreakTypes(true), the same
                            // list whose emptiness hides the break start button.
                            spinner_break.setAdapter(new BreakTypeAdapter(requireActivity(), LayoutIds.spinner_type_1, CommonMethods.getBreakTypes(true)));
                            button_positive.setText("Next");
                            button_negative.setText(getString(StringIds.cancel));
                            spinner_break.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The spinner's displayed row loses its padding each time a
                                    // selection is made.
                                    View mView = adapterView.getChildAt(0);
                                    mView.setPadding(
                                            0,
                                            0,
                                            0,
                                            0
                                    );
                                    if (adapterView.getSelectedItem() != null) {
                                        BreakTypeModel breakTypeModel;
                                        breakTypeModel = (BreakTypeModel) adapterView.getSelectedItem();
                                        // Switching to a type without a required reason also
                                        // clears any typed reason so it is not saved with that
                                        // break.
                                        if (breakTypeModel.isRequireReasonToTakeBreak()) {
                                            linear_break_reason.setVisibility(View.VISIBLE);
                                        } else {
                                            linear_break_reason.setVisibility(View.GONE);
                                            edittext_message.getText().clear();
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            AlertDialog.Builder builderSingle = new AlertDialog.Builder(requireActivity(), StyleIds.AppCompatAlertDialogStyle1);
                            builderSingle.setView(dialogView);
                            final AlertDialog dialog = builderSingle.create();
                            // The dialog can only be closed with its own buttons.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            button_positive.setOnClickListener(v -> {
                                // The reason is trimmed, so whitespace alone fails the
                                // required-reason check below.
                                String reason = edittext_message.getText().toString().trim();
                                if (spinner_break.getSelectedItem() == null) {
                                    CommonMethods.showToast(getString(StringIds.select_break_type));
                                } else if (((BreakTypeModel) spinner_break.getSelectedItem()).getCode() == -2) {
                                    CommonMethods.showToast(getString(StringIds.select_break_type));
                                } else if (((BreakTypeModel) spinner_break.getSelectedItem()).isRequireReasonToTakeBreak() && reason.isEmpty()) {
                                    CommonMethods.showToast(getString(StringIds.enter_break_reason));
                                } else {
                                    String breakType = ((BreakTypeModel) spinner_break.getSelectedItem()).getName();
                                    int breakCode = ((BreakTypeModel) spinner_break.getSelectedItem()).getCode();
                                    // The type dialog closes before the confirmation opens;
                                    // BreakStartListener keeps the code, name, reason, clock time
                                    // and coordinates from this moment.
                                    dialog.dismiss();
                                    CommonMethods.showAlertDialog(
                                            requireActivity(),
                                            getString(StringIds.title_break_start),
                                            "",
                                            CommonMethods.fromHtml(
                                                    String.format(
                                                            getString(StringIds.msg_confirm_break_start),
                                                            timeAs12Hours
                                                    )
                                            ),
                                            getString(StringIds.button_start_break),
                                            getResources().getString(StringIds.cancel),
                                            new BreakStartListener(this, breakCode, breakType, reason, timeAs12Hours, latLong)
                                    );
                                }
                            });
                            // Cancel only dismisses; the break start flag stays set until the next
                            // click or clearRequests.
                            button_negative.setOnClickListener(v -> dialog.dismiss());
                        }

                    } else if (!breakStart && isBreakStopRequested) {

                        if (isAdded()) {
                            CommonMethods.showAlertDialog(
                                    requireActivity(),
                                    getString(StringIds.title_break_stop),
                                    "",
                                    CommonMethods.fromHtml(
                                            String.format(
                                                    getString(StringIds.msg_confirm_break_stop),
                                                    timeAs12Hours
                                            )
                                    ),
                                    getString(StringIds.button_stop_break),
                                    getResources().getString(StringIds.cancel),
                                    new DialogStateListener() {
                                        @Override
                                        public void onDialogOpen(AlertDialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                            // The network is checked again at confirmation time;
                                            // offline drops the request.
                                            if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                                                CommonMethods.showNoInternetDialog(requireActivity());
                                                clearRequests();
                                            } else {
                                                setPendingBreak("Break Stop", -2, "", "", timeAs12Hours, latLong);
                                            }
                                        }

                                        @Override
                                        public void onDialogClose(AlertDialog dialog) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                            );
                        }

                    } else {
                        clearRequests();
                    }
                } else if (isAdded()) {

                    String title;
                    Spanned message;
                    String yes;
                    if (isPunchInRequested) {
                        title = getString(StringIds.title_punch_in);
                        message = CommonMethods.fromHtml(
                                String.format(
                                        getString(StringIds.msg_confirm_punch_in),
                                        timeAs12Hours
                                )
                        );
                        yes = getString(StringIds.button_punch_in);
                    } else {
                        title = getString(StringIds.title_punch_out);
                        message = CommonMethods.fromHtml(
                                String.format(
                                        getString(StringIds.msg_confirm_punch_out),
                                        timeAs12Hours
                                )
                        );
                        yes = getString(StringIds.button_punch_out);
                    }
                    CommonMethods.showAlertDialog(
                            requireActivity(),
                            title,
                            "",
                            message,
                            yes,
                            getResources().getString(StringIds.cancel)
                            ,
                            new DialogStateListener() {
                                @Override
                                public void onDialogOpen(AlertDialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                                        CommonMethods.showNoInternetDialog(requireActivity());
                                        clearRequests();
                                    } else {

                                        // The action fields are filled before the selfie activity
                                        // starts because submitPunch reads them only after the
                                        // photo is uploaded.
                                        if (isPunchInRequested) {
                                            actionType = "Punch In";
                                            actionTime = timeAs12Hours;
                                            actionLatLong = latLong;


                                            if (person.isCaptureSelfiePhotoWhileMarkAttendance()) {
                                                Intent intent2 = new Intent(requireActivity(), CaptureSelfieActivity.class);
                                                Bundle extras = new Bundle();
                                                extras.putBoolean("AllowToFlipCamera", false);
                                                extras.putInt("CameraLensType", 0);
                                                intent2.putExtras(extras);
                                                // The photo returns in onActivityResult under
                                                // requestCodeForCaptureSelfie and continues to
                                                // uploadSelfie.
                                                startActivityForResult(intent2, requestCodeForCaptureSelfie);
                                            } else {
                                                // Without a selfie the record is saved with an empty
                                                // image link and name.
                                                submitPunch("", "");
                                            }
                                        } else if (isPunchOutRequested) {
                                            actionType = "Punch Out";
                                            actionTime = timeAs12Hours;
                                            actionLatLong = latLong;

                                            if (person.isCaptureSelfiePhotoWhileMarkAttendance()) {
                                                Intent intent2 = new Intent(requireActivity(), CaptureSelfieActivity.class);
                                                Bundle extras = new Bundle();
                                                extras.putBoolean("AllowToFlipCamera", false);
                                                extras.putInt("CameraLensType", 0);
                                                intent2.putExtras(extras);
                                                startActivityForResult(intent2, requestCodeForCaptureSelfie);
                                            } else {
                                                submitPunch("", "");
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onDialogClose(AlertDialog dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );
                }
            } else {
                showLocationError();
            }
        }
    }

    /**
     * Package-private and final so BreakStartListener can call it. The location is checked again
     * because lastLocation may have changed while the dialogs were open; actionType is set before
     * prepareBreak, which branches on it.
     */
    final void setPendingBreak(String action, int breakCode, String breakName, String note, String time, LatLong latLong) {
        if (!CommonMethods.isInvalidLocation(lastLocation)) {
            actionType = action;
            actionTime = time;
            actionLatLong = latLong;
            prepareBreak(breakCode, breakName, note);
        } else {
            showLocationError();
        }
    }

    /**
     * Rebuilds today's record with the punch-in fields copied from attendance, presentDay -1 and
     * an updated break list, then overwrites the stored node; nothing happens while attendance is
     * null.
     */
    private void prepareBreak(int breakCode, String breakName, String reason) {
        AttendanceModel attendanceModel;

        if (attendance != null) {
            double presentDay = -1;
            attendanceModel = new AttendanceModel();
            attendanceModel.setPersonName(person.getName());
            attendanceModel.setPersonMobileNo(person.getMobileNo());
            attendanceModel.setPersonFirebaseKey(person.getFirebaseKey());
            attendanceModel.setPresentDay(presentDay);
            attendanceModel.setPunchDate(todayDate);
            attendanceModel.setPunchDateInMillis(attendance.getPunchDateInMillis());
            attendanceModel.setPunchInTime(attendance.getPunchInTime());
            attendanceModel.setPunchInLocationCode(attendance.getPunchInLocationCode());
            attendanceModel.setPunchInLatitude(attendance.getPunchInLatitude());
            attendanceModel.setPunchInLongitude(attendance.getPunchInLongitude());
            attendanceModel.setPunchInBy(attendance.getPunchInBy());
            attendanceModel.setPunchInImageName(attendance.getPunchInImageName());
            attendanceModel.setPunchInImage(attendance.getPunchInImage());

            ArrayList<BreakModel> breakList = attendance.getBreakList();
            if (breakList == null) {
                breakList = new ArrayList<>();
            }
            // For Break Stop the first open break gets the stop time and rounded coordinates.
            // Example: breaks A (10:00 to 10:15) and B (12:00, no stop) with Break Stop at 12:20
            // give B a stop time of 12:20. The search ends at the first open break whatever the
            // action.
            if (!breakList.isEmpty()) {
                boolean breakStopped = false;
                for (BreakModel mBreakModel : breakList) {
                    if (!TextUtils.isEmpty(mBreakModel.getBreakStartTime()) && TextUtils.isEmpty(mBreakModel.getBreakStopTime())) {
                        if (actionType != null && actionType.equalsIgnoreCase("Break Stop")) {
                            mBreakModel.setBreakStopTime(actionTime);
                            double breakStopLatitude = Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat())));
                            double breakStopLongitude = Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng())));
                            mBreakModel.setBreakStopLatitude(breakStopLatitude);
                            mBreakModel.setBreakStopLongitude(breakStopLongitude);
                            breakStopped = true;
                        }
                        break;
                    }
                }

                // A Break Start appends a new break with a fresh unique id, start time, rounded
                // coordinates, type code and reason, even when an open break was found above.
                if (!breakStopped) {
                    if (actionType != null && actionType.equalsIgnoreCase("Break Start")) {
                        BreakModel breakModel = new BreakModel();
                        breakModel.setUniqueId(CommonMethods.generateUniqueId());
                        breakModel.setBreakStartTime(actionTime);
                        double breakStartLatitude = Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat())));
                        double breakStartLongitude = Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng())));
                        breakModel.setBreakStartLatitude(breakStartLatitude);
                        breakModel.setBreakStartLongitude(breakStartLongitude);
                        breakModel.setBreakType(breakCode);
                        breakModel.setNote(reason);
                        breakList.add(breakModel);
                    }
                }
            }
            else {
                // With an empty list only Break Start adds a break; Break Stop leaves the list
                // empty.
                if (actionType != null && actionType.equalsIgnoreCase("Break Start")) {
                    BreakModel breakModel = new BreakModel();
                    breakModel.setUniqueId(CommonMethods.generateUniqueId());
                    breakModel.setBreakStartTime(actionTime);
                    double breakStartLatitude = Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat())));
                    double breakStartLongitude = Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng())));
                    breakModel.setBreakStartLatitude(breakStartLatitude);
                    breakModel.setBreakStartLongitude(breakStartLongitude);
                    breakModel.setBreakType(breakCode);
                    breakModel.setNote(reason);
                    breakList.add(breakModel);
                }
            }
            attendanceModel.setBreakList(breakList);

            updateAttendanceRecord(actionType, attendanceModel, breakName);
        }
    }

    /**
     * Writes with setValue, which replaces the whole node, so only the fields prepareBreak set
     * remain stored. On success KEY_IS_PUNCH is set, a break toast is shown and the dashboard is
     * left with a back press; a failure shows the error message.
     */
    private void updateAttendanceRecord(String actionType, AttendanceModel attendanceModel, String breakType) {
        if (!isAdded()) {
            return;
        }

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());

            AttendanceApplication.attendanceRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey())
                    .child(attendanceNode)
                    .child(attendance.getFirebaseKey())
                    .setValue(attendanceModel)
                    .addOnSuccessListener(aVoid -> {

                        if (isAdded()) {
                            CommonMethods.hideProgressDialog(requireActivity());
                        }


                        // Set regardless of isAdded, so the completed icon shows on the next load.
                        AppPreferences.putBoolean("KEY_IS_PUNCH", true);

                        if (isAdded() && actionType.equals("Break Start")) {
                            CommonMethods.showToast(getString(StringIds.break_started));
                        } else if (isAdded() && actionType.equals("Break Stop")) {
                            CommonMethods.showToast(getString(StringIds.break_stopped));
                        }

                        if (isAdded()) {
                            // The screen is left only when hosted by the dashboard activity.
                            if (requireActivity() instanceof UserDashboardActivity) {
                                requireActivity().onBackPressed();
                            }
                        }

                    })
                    .addOnFailureListener(e -> {
                        if (isAdded()) {
                            CommonMethods.hideProgressDialog(requireActivity());
                        }
                        CommonMethods.showToast(e.getMessage());
                    });


        } else {
            if (isAdded()) {
                CommonMethods.showNoInternetDialog(requireActivity());
            }
        }
    }

    /**
     * Creates a record under a new push key when none was loaded, otherwise overwrites the loaded
     * record's node; success continues in onAttendanceSaved.
     */
    private void saveAttendance(String actionType, AttendanceModel attendanceModel) {
        if (!isAdded()) {
            return;
        }

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());

            DatabaseReference reference;
            if (attendance == null) {
                // push().getKey() only generates a key locally; nothing is written until setValue.
                String key = AttendanceApplication.attendanceRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(person.getFirebaseKey())
                        .child(attendanceNode)
                        .push()
                        .getKey();
                reference = AttendanceApplication.attendanceRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(person.getFirebaseKey())
                        .child(attendanceNode)
                        .child(key);
            } else {
                reference = AttendanceApplication.attendanceRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(person.getFirebaseKey())
                        .child(attendanceNode)
                        .child(attendance.getFirebaseKey());
            }

            // setValue replaces everything under the node, so every field the record should keep
            // must be set on attendanceModel.
            reference.setValue(attendanceModel)
                    .addOnSuccessListener(aVoid -> onAttendanceSaved(actionType, attendanceModel))
                    .addOnFailureListener(e -> {
                        // The progress dialog is hidden only while the fragment is still added.
                        if (isAdded()) {
                            CommonMethods.hideProgressDialog(requireActivity());
                        }
                        CommonMethods.showToast(e.getMessage());
                    });

        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    /**
     * Runs after a punch write. Punch In may schedule a reminder and starts tracking when enabled;
     * Punch Out cancels that reminder by the person-key tag and stops tracking; both notify and
     * leave the dashboard.
     */
    private void onAttendanceSaved(String actionType, AttendanceModel attendanceModel) {
        // Stored before the isAdded check so the preference is updated even when the screen is
        // gone.
        AppPreferences.putBoolean("KEY_IS_PUNCH", true);

        if (!isAdded()) {
            return;
        }
        CommonMethods.hideProgressDialog(requireActivity());

        if (actionType.equals("Punch In")) {
            String fullDayHours = "";
            if (!person.getWorkType().equalsIgnoreCase(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT) && timeSlots != null && !timeSlots.isEmpty()) {
                // Weekday name in US English upper case, such as MONDAY, matched
                // case-insensitively against each slot's day.
                String day = new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toUpperCase();
                ShopTimingModel todayTiming = null;
                for (ShopTimingModel timing : timeSlots) {
                    if (timing.getDay().equalsIgnoreCase(day)) {
                        todayTiming = timing;
                        break;
                    }
                }
                if (todayTiming != null) {
                    // Timing choice matches submitPunch: public-holiday timing first, then the
                    // default timing when the day's slot has neither from nor to time, else the
                    // day's own slot.
                    if (isPublicHoliday) {
                        ShopTimingModel fullData = CommonMethods.getPublicHolidayTiming(person);
                        if (fullData != null) {
                            fullDayHours = fullData.getHoursForFullDay();
                        }
                    } else if (TextUtils.isEmpty(todayTiming.getFromTime()) && TextUtils.isEmpty(todayTiming.getToTime())) {
                        ShopTimingModel fullData = CommonMethods.getDefaultTiming(person);
                        if (fullData != null) {
                            fullDayHours = fullData.getHoursForFullDay();
                        }
                    } else {
                        fullDayHours = todayTiming.getHoursForFullDay();
                    }
                    if (!TextUtils.isEmpty(fullDayHours)) {
                        // Schedules a reminder once the full-day hours have passed
                        String[] hoursAndMinutes = fullDayHours.split(":");
                        // fullDayHours is read as H:MM with an empty part counting as 0. Example:
                        // 8:30 gives 8 * 60 + 30 = 510 minutes, so the work is delayed by about
                        // 510 * 60000 = 30600000 ms.
                        int minutes = Integer.parseInt(hoursAndMinutes[0].isEmpty() ? "0" : hoursAndMinutes[0]) * 60
                                + Integer.parseInt(!hoursAndMinutes[1].isEmpty() ? hoursAndMinutes[1] : "0");
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MINUTE, minutes);
                        // Tagged with the person's key so the Punch Out branch can cancel it.
                        WorkManagerNotificationHandler.enqueueDelayed(
                                calendar.getTimeInMillis() - System.currentTimeMillis(),
                                new Data.Builder().putString("UserName", person.getName()).build(),
                                person.getFirebaseKey());
                    }
                }
            }
            AppPreferences.putBoolean("KEY_RE_LOGIN", false);
            CommonMethods.showToast(getString(StringIds.punch_in_success));
            if (person.isTrackingEnable()) {
                // The marked date is stored before the tracking service starts; Punch Out resets
                // it to an empty string.
                AppPreferences.putString("KEY_ATTENDANCE_MARKED_DATE", todayDate);
                CommonMethods.startTrackingService(requireActivity());
            }
        } else if (actionType.equals("Punch Out")) {
            WorkManagerNotificationHandler.cancelByTag(person.getFirebaseKey());
            AppPreferences.putBoolean("KEY_RE_LOGIN", false);
            CommonMethods.showToast(getString(StringIds.punch_out_success));
            AppPreferences.putString("KEY_ATTENDANCE_MARKED_DATE", "");
            CommonMethods.stopTrackingService(requireActivity());
        }
        CommonMethods.notifyAttendanceMarked(requireActivity(), person, attendanceModel, actionType);
        if (requireActivity() instanceof UserDashboardActivity) {
            requireActivity().onBackPressed();
        }
    }

    /**
     * Package-private and final so BreakStartListener can reset the flags after a failed
     * confirmation.
     */
    final void clearRequests() {
        isPunchInRequested = false;
        isPunchOutRequested = false;
        isBreakStartRequested = false;
        isBreakStopRequested = false;
    }

    /**
     * With true nothing changes; with false the loaded flag and every request flag are reset, so
     * the next action click reloads the record.
     */
    private void resetLocationState(boolean keepLoadedData) {
        if (!keepLoadedData) {
            isDataLoaded = false;
            clearRequests();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Both items belong to the shared toolbar menu and are hidden on this screen.
        MenuItem mailNotify = menu.findItem(ViewIds.menuLastLocation);
        if (mailNotify != null)
            mailNotify.setVisible(false);
        MenuItem save = menu.findItem(ViewIds.menuSave_NewProfile);
        if (save != null)
            save.setVisible(false);
    }

    /**
     * Allow requests the permission again with code 15; the other button only dismisses.
     */
    private void showPermissionRationale() {
        if (isAdded()) {
            CommonMethods.showAlertDialog(
                    requireActivity(),
                    "",
                    String.format(
                            getString(StringIds.permission_rationale),
                            getString(StringIds.location_permission)
                    ),
                    null,
                    getString(StringIds.allow),
                    getResources().getString(StringIds.not_now),
                    new DialogStateListener() {

                        @Override
                        public void onDialogOpen(
                                AlertDialog dialog
                        ) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            ActivityCompat.requestPermissions(
                                    requireActivity(),
                                    new String[]{
                                            Manifest.permission.ACCESS_FINE_LOCATION
                                    },
                                    15
                            );
                        }

                        @Override
                        public void onDialogClose(
                                AlertDialog dialog
                        ) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
            );
        }
    }

    /**
     * The toolbar becomes the action bar with an up arrow only inside UserDashboardActivity; its
     * navigation click calls onBackPressed.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar =
                view.findViewById(ViewIds.toolbar_create_edit_profile);

        toolbar.setTitle(
                getString(StringIds.title_attendance)
        );

        if (isAdded()) {

            if (requireActivity() instanceof UserDashboardActivity) {

                ((UserDashboardActivity) requireActivity())
                        .setSupportActionBar(toolbar);

                ActionBar actionBar =
                        Objects.requireNonNull(
                                ((UserDashboardActivity) requireActivity())
                                        .getSupportActionBar()
                        );

                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setDisplayShowHomeEnabled(true);
            }

            toolbar.setNavigationOnClickListener(v ->
                    onBackClicked(v)
            );
        }
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Retains the instance across configuration changes, so loaded state, flags and the pending
     * action survive; both settings are skipped when CommonMethods.isActivityRunning reports
     * false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CommonMethods.isActivityRunning(requireActivity())) {
            return;
        }

        setRetainInstance(true);

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here because initViews bound the views. Until loadTodayAttendance
        // decides, only the completed icon shows, so no action button can be tapped before the
        // record is known.
        fab.setOnClickListener(this);
        image_punch_in.setOnClickListener(this);
        image_punch_out.setOnClickListener(this);
        text_break_start.setOnClickListener(this);
        image_break_stop.setOnClickListener(this);

        image_punch_in.setVisibility(View.GONE);
        image_punch_out.setVisibility(View.GONE);
        image_punch_completed.setVisibility(View.VISIBLE);
        text_break_start.setVisibility(View.GONE);
        image_break_stop.setVisibility(View.GONE);
        text_info.setText("No Network (" + CommonMethods.round(distance, 1) + " M)");
        if (isAdded())
            text_status.setBackground(ContextCompat.getDrawable(requireActivity(), DrawableIds.shape_rectangle_red_color));
        text_date.setText(todayDate);
        text_punch_in_time.setText(AppConstants.DEFAULT_PUNCH_IN_TIME);
        text_punch_out_time.setText(AppConstants.DEFAULT_PUNCH_OUT_TIME);
        // The clock starts first because updateDistance reads its text as the action time.
        startClock();
        loadTodayAttendance();
    }

    /**
     * The clock starts from the device time, also passed as its server date; tick events go to
     * onClockTick, which ignores them.
     */
    private void startClock() {

        try {

            long dateInMillis = new Date().getTime();

            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat(
                            AppConstants.CLOCK_FORMAT,
                            Locale.US
                    );

            String date = simpleDateFormat.format(dateInMillis);

            digital_clock.setText(date);

            digital_clock.setServerDate(dateInMillis);

            digital_clock.setClockTickEventListener(tick -> onClockTick(tick));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Each action button is ignored while KEY_IS_PUNCH is true. Otherwise it sets its own flag,
     * lets the camera recentre, and either checks location at once or reloads the record, whose
     * completion runs the same check.
     */
    @Override
    public void onClick(View v) {

        // Clearing first guarantees at most one flag is set when the flow reaches
        // checkInsideRadius.
        clearRequests();

        // PUNCH IN

        if (v.getId() == ViewIds.image_fragment_attendance_button_punch_in) {

            if (
                    !AppPreferences.getBoolean(
                            "KEY_IS_PUNCH",
                            false
                    )
            ) {

                isPunchInRequested = true;

                isCameraMoved = false;

                if (isDataLoaded) {

                    requestLocationSettings();

                } else {

                    loadTodayAttendance();
                }
            }
        }

        // PUNCH OUT

        else if (
                v.getId()
                        == ViewIds.image_fragment_attendance_button_punch_out
        ) {

            if (
                    !AppPreferences.getBoolean(
                            "KEY_IS_PUNCH",
                            false
                    )
            ) {

                isPunchOutRequested = true;

                isCameraMoved = false;

                if (isDataLoaded) {

                    requestLocationSettings();

                } else {

                    loadTodayAttendance();
                }
            }
        }

        // BREAK START

        else if (
                v.getId()
                        == ViewIds.text_fragment_attendance_button_break_start
        ) {

            if (
                    !AppPreferences.getBoolean(
                            "KEY_IS_PUNCH",
                            false
                    )
            ) {

                isBreakStartRequested = true;

                isCameraMoved = false;

                if (isDataLoaded) {

                    requestLocationSettings();

                } else {

                    loadTodayAttendance();
                }
            }
        }

        // BREAK STOP

        else if (
                v.getId()
                        == ViewIds.image_fragment_attendance_button_break_stop
        ) {

            if (
                    !AppPreferences.getBoolean(
                            "KEY_IS_PUNCH",
                            false
                    )
            ) {

                isBreakStopRequested = true;

                isCameraMoved = false;

                if (isDataLoaded) {

                    requestLocationSettings();

                } else {

                    loadTodayAttendance();
                }
            }
        }

        // FLOATING ACTION BUTTON

        else if (v.getId() == ViewIds.fab_attendance) {

            onPunchButtonClicked();
        }
    }

    /**
     * Floating button: refreshes location with no action when data is loaded, otherwise resets
     * state and reloads the record.
     */
    private void onPunchButtonClicked() {

        isCameraMoved = false;

        if (isDataLoaded) {

            // resetLocationState(true) changes nothing; the flags are cleared by clearRequests
            // next.
            resetLocationState(true);

            clearRequests();

            requestLocationSettings();

        } else {

            resetLocationState(false);

            loadTodayAttendance();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {

        // 15 is the code used by checkLocationPermission and the rationale dialog.
        if (requestCode == 15) {

            if (
                    grantResults.length > 0
                            && grantResults[0]
                            == PackageManager.PERMISSION_GRANTED
            ) {

                if (
                        isAdded()
                                && ContextCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                ) {

                    // On grant the map shows the device location, a cached location is fetched and
                    // periodic updates begin.
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings()
                            .setZoomControlsEnabled(false);

                    requestLastLocation();

                    startLocationUpdates();
                }

            } else {

                if (isAdded()) {

                    if (
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    requireActivity(),
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            )
                    ) {

                        // A denial with no rationale to show only produces a toast.
                        CommonMethods.showToast("permission denied.");

                    } else {

                        showPermissionRationale();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the location-settings resolution from onLocationSettingsFailed. On success the
        // pending action is dropped and only the location display refreshes, so the user taps the
        // action again.
        if (requestCode == 0) {

            if (resultCode == Activity.RESULT_OK) {

                clearRequests();

                requestLastLocation();

                startLocationUpdates();

            } else if (resultCode == Activity.RESULT_CANCELED) {

                CommonMethods.showToast("Please Turn on your mobile GPS.");
            }
        }

        else {

            if (
                    requestCode == requestCodeForCaptureSelfie
                            && resultCode == Activity.RESULT_OK
                            && data != null
            ) {

                // The image bytes arrive under ImageInBytes; a missing or empty array ends the
                // flow without saving the punch.
                byte[] bytes =
                        data.getByteArrayExtra("ImageInBytes");

                if (
                        bytes != null
                                && bytes.length > 0
                ) {

                    uploadSelfie(bytes);
                }
            }
        }
    }

    /**
     * Uploads under company code and person key with a name made of the date in dd MMM yyyy form,
     * an underscore, actionType and .jpg, so a second photo for the same action on the same day
     * uses the same path. Does nothing without an actionType.
     */
    private void uploadSelfie(byte[] bytes) {

        if (!isAdded()) {
            return;
        }

        if (actionType != null) {

            CommonMethods.showProgressDialog(requireActivity());

            String imageName =
                    new SimpleDateFormat(
                            "dd MMM yyyy",
                            Locale.US
                    ).format(new Date())
                            .concat("_")
                            .concat(actionType)
                            .concat(".jpg");

            StorageReference storageReference =
                    AttendanceApplication.attendanceImagesRef
                            .child(
                                    AppPreferences.getString(
                                            "KEY_COMPANY_CODE",
                                            ""
                                    )
                            )
                            .child(person.getFirebaseKey())
                            .child(imageName);

            storageReference.putBytes(bytes)

                    .addOnSuccessListener(taskSnapshot ->

                            onSelfieUploaded(
                                    storageReference,
                                    imageName,
                                    taskSnapshot
                            )
                    )

                    .addOnFailureListener(e ->
                            onSelfieUploadFailed(e)
                    );
        }
    }

    /**
     * The progress dialog stays open until onSelfieUrlReady; the download link becomes the stored
     * image link.
     */
    private void onSelfieUploaded(
            StorageReference storageReference,
            String imageName,
            UploadTask.TaskSnapshot taskSnapshot
    ) {

        if (isAdded()) {
            CommonMethods.showToast(
                    getString(StringIds.selfie_uploaded)
            );
        }

        storageReference.getDownloadUrl()

                .addOnSuccessListener(uri ->

                        onSelfieUrlReady(
                                imageName,
                                uri
                        )
                );
    }

    /**
     * Upload failure hides progress and shows the error; the punch is not saved.
     */
    private void onSelfieUploadFailed(Exception e) {

        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }

        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Continues the punch with the download link and the storage name.
     */
    private void onSelfieUrlReady(
            String imageName,
            Uri uri
    ) {

        if (isAdded()) {
            CommonMethods.hideProgressDialog(requireActivity());
        }

        submitPunch(
                uri.toString(),
                imageName
        );
    }

    /**
     * Builds the record for actionType from the fields set when the punch was confirmed. Punch In
     * fills person, date, time, branch code and rounded coordinates with presentDay -1 and no
     * breaks; Punch Out copies punch-in data from attendance and adds punch-out data, working
     * hours and the present-day result. Other action types save nothing.
     */
    private void submitPunch(
            String imageUrl,
            String imageName
    ) {

        SimpleDateFormat sdf =
                new SimpleDateFormat(
                        AppConstants.DATE_FORMAT,
                        Locale.US
                );

        // Parsed back with the same format to give punchDateInMillis; a null result leaves that
        // field unset.
        Date date =
                DateUtils.parseDate(
                        todayDate,
                        sdf
                );

        AttendanceModel attendanceModel =
                new AttendanceModel();

        ShopTimingModel timingModel = null;

        if (
                actionType != null
                        && actionType.equals(
                        "Punch In"
                )
        ) {

            attendanceModel.setPersonName(
                    person.getName()
            );

            attendanceModel.setPersonMobileNo(
                    person.getMobileNo()
            );

            attendanceModel.setPersonFirebaseKey(
                    person.getFirebaseKey()
            );

            attendanceModel.setPunchDate(
                    todayDate
            );

            if (date != null) {

                attendanceModel.setPunchDateInMillis(
                        date.getTime()
                );
            }

            attendanceModel.setPunchInTime(
                    actionTime
            );

            attendanceModel.setPresentDay(
                    -1
            );

            attendanceModel.setPunchInLocationCode(
                    person.getBranchCode()
            );

            attendanceModel.setPunchInLatitude(
                    Double.parseDouble(
                            CommonMethods.formatCoordinate(
                                    String.valueOf(
                                            actionLatLong.getLat()
                                    )
                            )
                    )
            );

            attendanceModel.setPunchInLongitude(
                    Double.parseDouble(
                            CommonMethods.formatCoordinate(
                                    String.valueOf(
                                            actionLatLong.getLng()
                                    )
                            )
                    )
            );

            attendanceModel.setPunchInBy(
                    "User"
            );

            attendanceModel.setPunchInImageName(
                    imageName
            );

            attendanceModel.setPunchInImage(
                    imageUrl
            );

            // A new punch-in starts with no breaks; saveAttendance overwrites the node if a record
            // was already loaded.
            attendanceModel.setBreakList(
                    null
            );

            saveAttendance(
                    actionType,
                    attendanceModel
            );

        } else if (
                actionType != null
                        && actionType.equals(
                        "Punch Out"
                )
        ) {

            attendanceModel.setPersonName(
                    person.getName()
            );

            attendanceModel.setPersonMobileNo(
                    person.getMobileNo()
            );

            attendanceModel.setPersonFirebaseKey(
                    person.getFirebaseKey()
            );

            attendanceModel.setPunchDate(
                    todayDate
            );

            ArrayList<BreakModel> breakList = null;

            // Without a loaded record only the date in millis is set here; otherwise date,
            // punch-in time, location code and breaks are copied.
            if (attendance == null) {

                if (date != null) {

                    attendanceModel.setPunchDateInMillis(
                            date.getTime()
                    );
                }

            } else {

                attendanceModel.setPunchDateInMillis(
                        attendance.getPunchDateInMillis()
                );

                attendanceModel.setPunchInTime(
                        attendance.getPunchInTime()
                );

                attendanceModel.setPunchInLocationCode(
                        attendance.getPunchInLocationCode()
                );

                breakList = attendance.getBreakList();

                attendanceModel.setBreakList(
                        breakList
                );
            }

            attendanceModel.setPunchOutTime(
                    actionTime
            );

            attendanceModel.setPunchInLocationCode(
                    attendance.getPunchInLocationCode()
            );

            attendanceModel.setPunchInLatitude(
                    attendance.getPunchInLatitude()
            );

            attendanceModel.setPunchInLongitude(
                    attendance.getPunchInLongitude()
            );

            attendanceModel.setPunchInBy(
                    attendance.getPunchInBy()
            );

            attendanceModel.setPunchOutLocationCode(
                    person.getBranchCode()
            );

            attendanceModel.setPunchOutLatitude(
                    Double.parseDouble(
                            CommonMethods.formatCoordinate(
                                    String.valueOf(
                                            actionLatLong.getLat()
                                    )
                            )
                    )
            );

            attendanceModel.setPunchOutLongitude(
                    Double.parseDouble(
                            CommonMethods.formatCoordinate(
                                    String.valueOf(
                                            actionLatLong.getLng()
                                    )
                            )
                    )
            );

            attendanceModel.setPunchOutBy(
                    "User"
            );

            // Punch-in image fields are carried over because setValue replaces the node and would
            // otherwise drop them.
            attendanceModel.setPunchInImageName(
                    attendance.getPunchInImageName()
            );

            attendanceModel.setPunchInImage(
                    attendance.getPunchInImage()
            );

            attendanceModel.setPunchOutImageName(
                    imageName
            );

            attendanceModel.setPunchOutImage(
                    imageUrl
            );

            if (attendance != null) {

                // Working time is the punch-in to punch-out difference minus the total break time,
                // formatted by CommonMethods.formatMinutes. Example: a difference of 540 with
                // breaks totalling 60 leaves 480.
                attendanceModel.setTotalWorkingHours(
                        CommonMethods.formatMinutes(

                                CommonMethods.getTimeDifference(
                                        attendance.getPunchInTime(),
                                        actionTime
                                ) - (
                                        breakList != null
                                                && !breakList.isEmpty()

                                                ? CommonMethods.getTotalBreakTime(
                                                attendance.getBreakList()
                                        )

                                                : 0
                                )
                        )
                );

                // Work without time slots counts as a full day, present value 1.
                if (
                        person.getWorkType()
                                .equalsIgnoreCase(
                                        AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT
                                )
                ) {

                    attendanceModel.setPresentDay(
                            1
                    );

                } else if (
                        timeSlots != null
                                && !timeSlots.isEmpty()
                ) {

                    // The day's slot is found by weekday name; without a match presentDay is not
                    // set here.
                    String day =
                            new SimpleDateFormat(
                                    "EEEE",
                                    Locale.US
                            ).format(new Date())
                                    .toUpperCase();

                    for (ShopTimingModel timing : timeSlots) {

                        if (
                                timing.getDay()
                                        .equalsIgnoreCase(day)
                        ) {

                            timingModel = timing;
                            break;
                        }
                    }

                    if (timingModel != null) {

                        // availability holds the present day at index 0, overtime minutes at index
                        // 1 and grace minutes at index 2, as read below; it keeps its initial
                        // zeros when the holiday or default timing is missing.
                        double[] availability = new double[3];

                        if (isPublicHoliday) {

                            ShopTimingModel fullData =
                                    CommonMethods.getPublicHolidayTiming(
                                            person
                                    );

                            if (fullData != null) {

                                availability =
                                        CommonMethods.calculatePresentDay(
                                                fullData,
                                                attendance.getPunchInTime(),
                                                actionTime,
                                                breakList,
                                                false
                                        );
                            }

                        } else if (

                                TextUtils.isEmpty(
                                        timingModel.getFromTime()
                                )
                                        && TextUtils.isEmpty(
                                        timingModel.getToTime()
                                )
                        ) {

                            ShopTimingModel fullData =
                                    CommonMethods.getDefaultTiming(
                                            person
                                    );

                            if (fullData != null) {

                                availability =
                                        CommonMethods.calculatePresentDay(
                                                fullData,
                                                attendance.getPunchInTime(),
                                                actionTime,
                                                breakList,
                                                false
                                        );
                            }

                        } else {

                            availability =
                                    CommonMethods.calculatePresentDay(
                                            timingModel,
                                            attendance.getPunchInTime(),
                                            actionTime,
                                            breakList,
                                            false
                                    );
                        }

                        attendanceModel.setPresentDay(
                                availability[0]
                        );

                        // A positive grace period records grace and skips overtime; overtime is
                        // stored only for a full (1) or half (0.5) day.
                        if (availability[2] > 0) {

                            attendanceModel.setGracePeriodApplied(
                                    true
                            );

                            attendanceModel
                                    .setGracePeriodAddedInMinutes(
                                            (int) availability[2]
                                    );

                        } else {

                            if (
                                    availability[0] == 1
                                            || availability[0] == 0.5
                            ) {

                                attendanceModel
                                        .setOverTimeInMinutes(
                                                availability[1]
                                        );
                            }
                        }
                    }
                }

            } else {

                // No loaded record: the punch-out is saved with presentDay 0.
                attendanceModel.setPresentDay(0);
            }

            saveAttendance(
                    actionType,
                    attendanceModel
            );
        }
    }

    /**
     * Shown when CommonMethods.isInvalidLocation rejects the last location.
     */
    private void showLocationError() {

        if (!isAdded()) {
            return;
        }

        CommonMethods.showAlertDialog(

                requireActivity(),

                getString(
                        StringIds.title_alert
                ),

                getString(
                        StringIds.invalid_location
                ),

                null,

                getString(
                        StringIds.ok
                )
        );
    }

    /**
     * Help text from a string resource rendered with CommonMethods.fromHtml; opened from the help
     * menu item.
     */
    private void showInfoDialog() {

        if (!isAdded()) {
            return;
        }

        CommonMethods.showAlertDialog(

                requireActivity(),

                getString(
                        StringIds.title_help
                ),

                "",

                CommonMethods.fromHtml(
                        getString(
                                StringIds.help_message
                        )
                ),

                getString(
                        StringIds.ok
                ),

                dialog -> dismissDialog(dialog)
        );
    }

    private static void dismissDialog(
            AlertDialog dialog
    ) {

        if (dialog != null) {

            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes markers and circles from the map before the view is destroyed; mMap keeps its
        // reference.
        GoogleMap map = mMap;
        if (map != null) {
            map.clear();
        }
        super.onDestroyView();
    }

    /**
     * Draws one green marker and one circle per branch, the circle radius equal to the branch
     * radius and the snippet stating it in meters; the camera animates to the first branch at zoom
     * 13. The device-location layer is enabled only with fine location permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(requireActivity()));
        ArrayList<LatLong> latLongList = person.getLatLong();
        if (!(latLongList == null || latLongList.isEmpty())) {
            int num = 0;
            for (LatLong latLong : latLongList) {
                LatLng position = new LatLng(latLong.getLat(), latLong.getLng());
                int strokeColor = Color.rgb(0, 128, 0); //green outline
                int fillColor = Color.parseColor("#40008000");
                CircleOptions circleOptions = new CircleOptions()
                        .strokeWidth(5f)
                        .strokeColor(strokeColor)
                        .fillColor(fillColor);
                mMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(latLong.getBranchName()).snippet("Radius : " + latLong.getRadius() + " meters"));
                circleOptions.center(position);
                circleOptions.radius(latLong.getRadius());
                mMap.addCircle(circleOptions);
                // num only marks the first branch, so the camera animates once.
                if (num == 0) {
                    num++;
                    LatLng latLng = circleOptions.getCenter();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                }
            }
        }
        if (!isAdded() || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates run only while the fragment is resumed; onPause removes them.
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        if (isAdded()) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Removing first keeps the shared callback registered at most once.
                stopLocationUpdates();
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(MenuIds.menu_google_map_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Help opens the info dialog; other items fall through to the default handling.
        if (item.getItemId() == ViewIds.menuHelp) {
            showInfoDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on a background thread from initViews; replaces the list that onMapReady and
     * selectNearestBranch read.
     */
    private void updateLatLong() {
        person.setLatLong(CommonMethods.getBranchLatLongList(person));
    }
}
