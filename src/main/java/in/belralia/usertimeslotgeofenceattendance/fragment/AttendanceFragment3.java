/*
 * Runs a screen where the person passed in the arguments marks today's attendance: punch in, punch
 * out, and start or stop breaks, each stamped with the on-screen clock time and the device's last
 * known location. On load it reads today's record from the Firebase Realtime Database and uses its
 * punch and break times to choose which action buttons to show. A separate fused-location feed
 * keeps the coordinate labels and map camera current. A tap sets one of four request flags and
 * then runs a chain: reload the record if it has not been read yet, check location settings, fetch
 * the last location, then show a confirmation dialog whose branch depends on those flags.
 * Confirmed punches can pass through a selfie capture and Storage upload before the record is
 * written. Breaks rewrite the loaded record with an edited break list. After any successful write
 * a shared preference flag makes onClick ignore further actions.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import app.res.MoreResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.listener.DialogStateListener;

import app.adapter.BreakAdapter2;
import app.adapter.BreakTypeAdapter;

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

/**
 * Serves as the click listener for the four action buttons and the floating button, and as the
 * map-ready callback. State is kept in fields that several asynchronous callbacks read and write,
 * so most of those callbacks check isAdded() before they use the activity.
 */
public class AttendanceFragment3 extends Fragment implements View.OnClickListener, OnMapReadyCallback {


    /**
     * Found through the view id named speed, but updateLocationUi fills it with the fix accuracy.
     */
    private TextView accuracyText;

    private TextView latitudeText;

    private TextView longitudeText;

    /**
     * Null until onMapReady runs. Both updateLocationUi and the permission result check it,
     * because a location or a grant can arrive before the map.
     */
    private GoogleMap googleMap;

    /**
     * Feeds only the on-screen labels and camera. The location used for a punch or break comes
     * from a separate getLastLocation call in checkLocationSettings.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * High accuracy, about every 5 s and no faster than every 3 s. Registered in
     * startLocationUpdates and removed in onPause.
     */
    private LocationRequest locationRequest;

    private LocationCallback locationCallback;

    /**
     * doneImage is shown whenever no punch button applies. That covers the initial state, a
     * completed day, and the state after a save on this device.
     */
    private ImageView punchInButton, punchOutButton, doneImage, breakStopButton;

    private TextView breakStartButton, statusText, dateText, punchInText, punchOutText;

    private DigitalClock clock;

    private FloatingActionButton fab;

    /**
     * Set to true as soon as today's query answers, even when it finds no record, so it means
     * "today has been loaded" rather than "a record exists". It decides whether a tap goes
     * straight to the location check and whether updateLocation opens a confirmation. Only
     * resetRecordState(false) sets it back.
     */
    private boolean hasRecordToday = false;

    /**
     * The four request flags are set by onClick. The exact combination that is true selects the
     * branch in showConfirmationDialog. clearActionFlags resets all four on cancel, on missing
     * network, on a fab refresh, or when no branch matches.
     */
    private boolean punchInRequested = false;

    private boolean punchOutRequested = false;

    private boolean breakStartRequested = false;

    private boolean breakStopRequested = false;

    private boolean locationReceived = false;

    /**
     * Zeroed at the start of every checkLocationSettings and refilled from currentLocation in
     * updateLocation.
     */
    private double latitude = 0.0;

    private double longitude = 0.0;

    /**
     * Comes from the most recent getLastLocation result and can be null. recordBreak and
     * capturePunchSelfie pass it to isInvalidLocation before anything is written.
     */
    private Location currentLocation;

    private RecyclerView breakRecyclerView;

    private PersonModel person;

    private BreakAdapter2 breakAdapter;

    /**
     * Holds one of "Punch In", "Punch Out", "Break Start" or "Break Stop". It is set just before a
     * write. The record builders branch on it, and uploadSelfie puts it into the image file name.
     */
    private String actionType;

    private String actionTime;

    /**
     * Formatted once when the fragment object is created. The instance is retained, so this date
     * does not move forward while the same object lives.
     */
    private final String todayDate = new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime());

    /**
     * Names the child node under the person that holds the records. Inside that node, records are
     * matched on their punchDate field against todayDate.
     */
    private final String attendancePath = new SimpleDateFormat(AppConstants.ATTENDANCE_NODE_DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime());

    /**
     * The first record matching todayDate, with its database key copied in. Null means none was
     * found, and saveAttendanceRecord then pushes a new key instead of overwriting.
     */
    private AttendanceModel todayAttendance = null;

    /**
     * Coordinates captured when the confirmation dialog was built. These, not currentLocation, are
     * written into the punch or break fields.
     */
    private LatLong actionLatLong;

    /**
     * Raw list taken from the person's time slots. Its elements are cast to ShopTimingModel when
     * searched for today's weekday.
     */
    private ArrayList shopTimings = new ArrayList<>();
    /**
     * Used as the request code when launching the selfie activity, and matched in onActivityResult
     * to pick up the returned image bytes.
     */
    private final int selfieRequestCode = 101;
    /**
     * Read from the arguments. When true, holiday timing replaces the weekday slot in both the
     * present-day calculation and the reminder delay.
     */
    private boolean isPublicHoliday = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the host activity is not running, this returns before retention and the options menu
        // are set up, so the fragment then has no menu.
        if (!CommonMethods.isActivityRunning(requireActivity())) return;
        // Retaining the instance keeps the loaded record, request flags and action values across
        // configuration changes instead of reloading them.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceIds.fragment_attendance3, container, false);

        // Returning true consumes every touch that reaches the root view, so touches are not
        // passed on to whatever lies beneath this layout.
        view.setOnTouchListener((v, event) -> {
            return true;
        });
        // The client, request and callback must exist before onResume calls startLocationUpdates,
        // and before a permission result can arrive.
        initLocationClient();

        setupToolbar(view);

        bindViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes anything drawn on the map before the view goes away. The map reference itself
        // stays set.
        if (googleMap != null)
            googleMap.clear();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;

        // setMyLocationEnabled needs the fine-location permission. Without it the layer stays off
        // here, and onRequestPermissionsResult turns it on once the permission is granted.
        if (!isAdded() || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringIds.title_mark_attendance));
        // The title is set whatever the state, but the toolbar becomes the action bar with an up
        // arrow only when the host is UserDashboardActivity.
        if (!isAdded()) return;
        if (requireActivity() instanceof UserDashboardActivity) {
            ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            //noinspection ConstantConditions
            ((UserDashboardActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //noinspection ConstantConditions
            ((UserDashboardActivity) requireActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    private void initLocationClient() {
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000L)
                .setFastestInterval(3000L);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Guard kept in front of the loop. When there is a batch, every location in it is
                // applied in order, so the last one sets the labels and camera.
                if (locationResult == null) return;
                for (Location location : locationResult.getLocations()) {
                    updateLocationUi(location);
                }
            }
        };

        // Either asks for fine location (showing a rationale first if the system suggests one) or,
        // if already granted, starts the continuous updates.
        requestLocationPermission();
    }

    private void bindViews(View view) {

        // Views, map and adapter are bound only when the arguments bundle is present and holds a
        // PersonModel. onViewCreated uses these fields directly.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            isPublicHoliday = getArguments().getBoolean("IsPublicHoliday");
            if (person == null) return;

            // For a person whose work type uses time slots, an empty or missing slot list opens
            // the dialog from showNoTimeSlotDialog. Loading continues afterwards.
            if (!person.getWorkType().equalsIgnoreCase(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT)) {
                shopTimings = person.getTimeSlotList();
                if (shopTimings == null || shopTimings.isEmpty()) {
                    requireActivity().runOnUiThread(this::showGpsRequiredMessage);
                }
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(ViewIds.map);
            // The map is a child fragment declared in the layout. getMapAsync calls onMapReady
            // later, on the main thread.
            mapFragment.getMapAsync(this);

            punchInButton = view.findViewById(ViewIds.punch_in_button);
            punchOutButton = view.findViewById(ViewIds.punch_out_button);
            doneImage = view.findViewById(ViewIds.done_image);
            breakStartButton = view.findViewById(ViewIds.break_start_button);
            breakStopButton = view.findViewById(ViewIds.break_stop_button);
            statusText = view.findViewById(ViewIds.status_text);
            clock = view.findViewById(ViewIds.clock);
            dateText = view.findViewById(ViewIds.date_text);
            punchInText = view.findViewById(ViewIds.punch_in_text);
            punchOutText = view.findViewById(ViewIds.punch_out_text);
            fab = view.findViewById(ViewIds.fab);

            accuracyText = view.findViewById(ViewIds.speed);
            latitudeText = view.findViewById(ViewIds.latitude);
            longitudeText = view.findViewById(ViewIds.longitude);

            breakRecyclerView = view.findViewById(ViewIds.break_recycle_view);
            breakRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));
            breakRecyclerView.setHasFixedSize(true);
            // Starts with an empty list. loadTodayAttendance clears it and then fills it with the
            // day's breaks.
            breakAdapter = new BreakAdapter2(requireActivity(), new ArrayList<>());
            breakRecyclerView.setAdapter(breakAdapter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fab.setOnClickListener(this);
        punchInButton.setOnClickListener(this);
        punchOutButton.setOnClickListener(this);
        breakStartButton.setOnClickListener(this);
        breakStopButton.setOnClickListener(this);

        // Every action button stays hidden until loadTodayAttendance decides the state from the
        // loaded record.
        punchInButton.setVisibility(View.GONE);
        punchOutButton.setVisibility(View.GONE);
        doneImage.setVisibility(View.VISIBLE);
        breakStartButton.setVisibility(View.GONE);
        breakStopButton.setVisibility(View.GONE);

        dateText.setText(todayDate);
        punchInText.setText(AppConstants.DEFAULT_PUNCH_IN_TEXT);
        punchOutText.setText(AppConstants.DEFAULT_PUNCH_OUT_TEXT);
        startClock();
        // First load. Its success also runs checkLocationSettings. With no flag set, that chain
        // ends in the final branch of showConfirmationDialog, which only clears the flags.
        loadTodayAttendance();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MoreResourceIds.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items come from the shared main menu and are hidden on this screen.
        MenuItem menuItemSwitchUser = menu.findItem(ViewIds.action_switch_user);
        if (menuItemSwitchUser != null) menuItemSwitchUser.setVisible(false);

        MenuItem menuItemHelp = menu.findItem(ViewIds.action_mark_a);
        if (menuItemHelp != null) menuItemHelp.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_help) {
            showHelpDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the location-settings resolution started in resolveLocationSettings.
        // After it succeeds, the flags are cleared first, so a pending action is dropped and the
        // user must tap again. The refreshed location only updates the fields.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                clearActionFlags();
                fetchLastLocation();
                startLocationUpdates();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                CommonMethods.showToast("Please Turn on your mobile GPS.");
            }
        } else if (requestCode == selfieRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                byte[] selfieImgInBytes = data.getByteArrayExtra("ImageInBytes");
                if (selfieImgInBytes != null && selfieImgInBytes.length > 0) {
                    uploadSelfie(selfieImgInBytes);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the four action taps follows the same pattern. It is ignored once KEY_IS_PUNCH
        // is true. Otherwise it sets its own flag and either goes straight to the location check,
        // if today is loaded, or reloads first; the reload then runs the location check itself.
        if (v.getId() == ViewIds.punch_in_button) {
            if (!AppPreferences.getBoolean("KEY_IS_PUNCH", false)) {
                punchInRequested = true;
                locationReceived = false;
                if (hasRecordToday) {
                    checkLocationSettings();
                } else {
                    loadTodayAttendance();
                }
            }
        } else if (v.getId() == ViewIds.punch_out_button) {
            if (!AppPreferences.getBoolean("KEY_IS_PUNCH", false)) {
                punchOutRequested = true;
                locationReceived = false;
                if (hasRecordToday) {
                    checkLocationSettings();
                } else {
                    loadTodayAttendance();
                }
            }
        } else if (v.getId() == ViewIds.break_start_button) {
            if (!AppPreferences.getBoolean("KEY_IS_PUNCH", false)) {
                breakStartRequested = true;
                locationReceived = false;
                if (hasRecordToday) {
                    checkLocationSettings();
                } else {
                    loadTodayAttendance();
                }
            }

        } else if (v.getId() == ViewIds.break_stop_button) {
            if (!AppPreferences.getBoolean("KEY_IS_PUNCH", false)) {
                breakStopRequested = true;
                locationReceived = false;
                if (hasRecordToday) {
                    checkLocationSettings();
                } else {
                    loadTodayAttendance();
                }
            }
        } else if (v.getId() == ViewIds.fab) {
            handleFabClick();
        }
    }

    /**
     * Break buttons are left as they are here. onViewCreated has already hidden them, and the load
     * branch that calls this does not show them.
     */
    private void showCompletedState() {
        punchInButton.setVisibility(View.GONE);
        punchOutButton.setVisibility(View.GONE);
        doneImage.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(StringIds.status_attendance_completed));
    }

    private void showPunchInState() {
        punchInButton.setVisibility(View.VISIBLE);
        punchOutButton.setVisibility(View.GONE);
        doneImage.setVisibility(View.GONE);
        statusText.setText(getResources().getString(StringIds.status_punch_in));
        breakStartButton.setVisibility(View.GONE);
        breakStopButton.setVisibility(View.GONE);
    }

    private void showPunchOutState() {
        punchInButton.setVisibility(View.GONE);
        punchOutButton.setVisibility(View.VISIBLE);
        doneImage.setVisibility(View.GONE);
        statusText.setText(getResources().getString(StringIds.status_punch_out));
    }

    private void requestLocationPermission() {
        if (!isAdded()) return;
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 15 is matched in onRequestPermissionsResult. The rationale dialog
            // repeats the same request when the user accepts it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRationale();
            } else {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
            }
        } else {
            startLocationUpdates();
        }
    }

    private void fetchLastLocation() {
        if (!isAdded()) return;
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location can be null, and then nothing else happens. Otherwise
        // updateLocation(false) may open a confirmation if today is loaded.
        locationClient.getLastLocation()
                .addOnSuccessListener(requireActivity(), location -> {
                    currentLocation = location;
                    if (location != null) updateLocation(false);
                });
    }

    private void checkLocationSettings() {
        // Clearing the old fix first means a failed or null lookup leaves no stale location.
        // isInvalidLocation then rejects the action.
        currentLocation = null;
        latitude = 0.0;
        longitude = 0.0;
        if (!isAdded()) return;
        LocationRequest locationRequestInstant = LocationRequest.create();
        locationRequestInstant.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // setAlwaysShow asks the Play services settings check to always offer its enable-location
        // dialog when the settings do not meet the request.
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequestInstant)
                .setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(requireActivity());
        client.checkLocationSettings(settingsBuilder.build())
                .addOnSuccessListener(locationSettingsResponse -> {
                    if (!isAdded()) return;
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // A new fused client is used for this one lookup. The shared locationClient
                    // stays tied to the continuous updates.
                    FusedLocationProviderClient clientNew = LocationServices.getFusedLocationProviderClient(requireActivity());
                    clientNew.getLastLocation()
                            .addOnSuccessListener(requireActivity(), location -> {
                                currentLocation = location;
                                if (location == null) {
                                    if (!isAdded()) return;
                                    // With an action pending, a missing location always gets a
                                    // toast. With none pending, the toast appears only after today
                                    // has been loaded, which includes the call that follows every
                                    // successful load.
                                    if (punchInRequested || punchOutRequested || breakStartRequested || breakStopRequested) {
                                        CommonMethods.showToast(getString(StringIds.location_not_found));
                                    } else {
                                        if (hasRecordToday) {
                                            CommonMethods.showToast(getString(StringIds.location_not_found));
                                        }
                                    }
                                } else {
                                    // Goes on to the confirmation dialog when today has been
                                    // loaded.
                                    updateLocation(false);
                                }
                            });
                })
                .addOnFailureListener(e -> {
                    // Only a ResolvableApiException is acted on. Any other failure ends the chain
                    // silently, leaving the request flags set.
                    resolveLocationSettings(e);
                });
    }

    private void resolveLocationSettings(Exception e) {
        if (e instanceof ResolvableApiException && isAdded()) {
            try {
                ResolvableApiException resolvable = (ResolvableApiException) e;
                // Shows the system dialog to turn location on. Its result is expected back with
                // request code 0.
                resolvable.startResolutionForResult(requireActivity(), 0);
            } catch (IntentSender.SendIntentException sendEx) {
                e.printStackTrace();
            }
        }
    }

    private void showGpsRequiredMessage() {
        CommonMethods.showNoTimeSlotDialog(requireActivity());
    }

    public void updateLocationUi(Location location) {
        if (location != null) {
            // "%f" prints six decimals, so 12.97 shows as "12.970000". The accuracy value is
            // formatted with the accuracy_format string resource.
            accuracyText.setText(String.format(getString(StringIds.accuracy_format), location.getAccuracy()));
            latitudeText.setText(String.format("%f", location.getLatitude()));
            longitudeText.setText(String.format("%f", location.getLongitude()));
            // The map may not be ready yet when the first location arrives
            if (googleMap != null) {
                // Zoom 15 is applied on every fix, so the camera keeps re-centring on the latest
                // location.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15f));
            }
        }
        if (location != null) {
            try {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLong latLong = new LatLong();
                latLong.setLat(latitude);
                latLong.setLng(longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set even when the location is null.
        locationReceived = true;
    }

    private void updateLocation(boolean skipConfirmation) {
        if (currentLocation != null) {
            try {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
                LatLong latLong = new LatLong();
                latLong.setLat(latitude);
                latLong.setLng(longitude);
                // All callers pass false. The confirmation shows the on-screen clock text as the
                // action time, not the time of the location fix.
                if (hasRecordToday && !skipConfirmation) {
                    showConfirmationDialog(clock.getText().toString(), latLong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startLocationUpdates() {
        if (!isAdded()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Removing first keeps a single registration for the shared callback, because both
        // onResume and a permission grant call this method.
        stopLocationUpdates();
        locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    private void startClock() {
        try {
            final long now = new Date().getTime();
            // The clock is seeded with the device time through setServerDate, and the tick
            // listener does nothing. Its displayed text later becomes the recorded action time.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.CLOCK_DATE_FORMAT, Locale.US);
            final String dateString = dateFormat.format(now);
            clock.setText(dateString);
            clock.setServerDate(now);
            clock.setClockTickEventListener(tick -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmationDialog(String time, LatLong locationLatLong) {
        String title, msg, okBtnLabel;
        Spanned msgSpanned;

        // Break actions are handled only when no punch action is pending
        if (!punchInRequested && !punchOutRequested && breakStartRequested && !breakStopRequested) {
            if (!isAdded()) return;

            ViewGroup parent = requireActivity().findViewById(android.R.id.content);
            // The parent is passed only for layout parameters. attachToRoot is false because the
            // view goes into the dialog.
            View view = LayoutInflater.from(requireActivity()).inflate(ResourceIds.dialog_break_start_stop_type, parent, false);
            TextView titleText = view.findViewById(ViewIds.title);
            Spinner breakTypesSpinner = view.findViewById(ViewIds.break_type);
            LinearLayout reasonLayout = view.findViewById(ViewIds.reason_layout);
            EditText reasonEditText = view.findViewById(ViewIds.reason);
            Button okBtn = view.findViewById(ViewIds.ok);
            Button cancelBtn = view.findViewById(ViewIds.cancel);

            reasonLayout.setVisibility(View.GONE);
            titleText.setText(getString(StringIds.select_break_type_title));
            // The spinner lists the types returned by getBreakTypes(true). The same call decides
            // elsewhere whether the start-break button is shown at all.
            breakTypesSpinner.setAdapter(new BreakTypeAdapter(requireActivity(), ResourceIds.spinner_item_break_type, CommonMethods.getBreakTypes(true)));
            okBtn.setText("Next");
            cancelBtn.setText(getString(StringIds.label_cancel));
            breakTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    parent.getChildAt(0).setPadding(0, 0, 0, 0);
                    if (parent.getSelectedItem() == null) return;
                    // The reason field appears only for types that require a reason. Hiding it
                    // also clears its text, so a reason typed for an earlier type is not sent.
                    if (((BreakTypeModel) parent.getSelectedItem()).isRequireReasonToTakeBreak()) {
                        reasonLayout.setVisibility(View.VISIBLE);
                    } else {
                        reasonLayout.setVisibility(View.GONE);
                        reasonEditText.getText().clear();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), StyleIds.AlertDialogThemeCancelable);
            builder.setView(view);
            AlertDialog alertDialog = builder.create();
            // The dialog can be closed only through its two buttons.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            okBtn.setOnClickListener(v -> {

                String reason = reasonEditText.getText().toString().trim();

                if (breakTypesSpinner.getSelectedItem() == null) {
                    CommonMethods.showToast(getString(StringIds.select_break_type_message));
                    return;
                }
                // An entry with code -2 is rejected the same way as having no selection.
                if (((BreakTypeModel) breakTypesSpinner.getSelectedItem()).getCode() == -2) {
                    CommonMethods.showToast(getString(StringIds.select_break_type_message));
                    return;
                }
                // The reason is trimmed, so whitespace alone counts as empty when the type
                // requires one.
                if (((BreakTypeModel) breakTypesSpinner.getSelectedItem()).isRequireReasonToTakeBreak() && reason.isEmpty()) {
                    CommonMethods.showToast(getString(StringIds.enter_break_reason_message));
                    return;
                }
                String breakTypeName = ((BreakTypeModel) breakTypesSpinner.getSelectedItem()).getName();
                int breakTypeCode = ((BreakTypeModel) breakTypesSpinner.getSelectedItem()).getCode();

                // The type dialog closes before a second confirmation opens. That confirmation
                // carries the chosen values in a BreakStartConfirmListener.
                alertDialog.dismiss();
                CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.break_start_title), "", CommonMethods.fromHtml(String.format(getString(StringIds.break_start_confirm_message), time)),
                        getString(StringIds.label_start_break), getResources().getString(StringIds.label_cancel),
                        new BreakStartConfirmListener(this, breakTypeCode, breakTypeName, reason, time, locationLatLong));
            });
            cancelBtn.setOnClickListener(v -> alertDialog.dismiss());
        } else if (!punchInRequested && !punchOutRequested && !breakStartRequested && breakStopRequested) {
            if (!isAdded()) return;
            title = getString(StringIds.break_stop_title);
            msg = "";
            msgSpanned = CommonMethods.fromHtml(String.format(getString(StringIds.break_stop_confirm_message), time));
            okBtnLabel = getString(StringIds.label_stop_break);
            CommonMethods.showAlertDialog(requireActivity(), title, msg, msgSpanned, okBtnLabel, getResources().getString(StringIds.label_cancel), new DialogStateListener() {
                @Override
                public void onDialogOpen(AlertDialog dialog) {
                    if (dialog != null) dialog.dismiss();
                    // The network is checked again here, because time can pass between tapping and
                    // confirming. Without a network the flags are cleared, so the next tap starts
                    // over.
                    if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                        CommonMethods.showNoInternetDialog(requireActivity());
                        clearActionFlags();
                    } else {
                        // Break Stop is sent with code -2 and an empty name and reason.
                        // applyBreakToAttendance only fills in stop time and coordinates on the
                        // open break.
                        recordBreak("Break Stop", -2, "", "", time, locationLatLong);
                    }
                }

                @Override
                public void onDialogClose(AlertDialog dialog) {
                    if (dialog != null) dialog.dismiss();
                    clearActionFlags();
                }
            });
        } else if (punchInRequested || punchOutRequested) {
            if (!isAdded()) return;
            if (punchInRequested) {
                title = getString(StringIds.punch_in_title);
                msgSpanned = CommonMethods.fromHtml(String.format(getString(StringIds.punch_in_confirm_message), time));
                okBtnLabel = getString(StringIds.label_punch_in);
            } else {
                title = getString(StringIds.punch_out_title);
                msgSpanned = CommonMethods.fromHtml(String.format(getString(StringIds.punch_out_confirm_message), time));
                okBtnLabel = getString(StringIds.label_punch_out);
            }
            CommonMethods.showAlertDialog(requireActivity(), title, "", msgSpanned, okBtnLabel, getResources().getString(StringIds.label_cancel), new DialogStateListener() {
                @Override
                public void onDialogOpen(AlertDialog dialog) {
                    if (dialog != null) dialog.dismiss();
                    if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                        CommonMethods.showNoInternetDialog(requireActivity());
                        clearActionFlags();
                    } else {
                        // punchInRequested is checked first, so if both punch flags are somehow
                        // set, the punch-in path wins.
                        if (punchInRequested)
                            capturePunchSelfie("Punch In", time, locationLatLong);
                        else if (punchOutRequested)
                            capturePunchSelfie("Punch Out", time, locationLatLong);
                    }
                }

                @Override
                public void onDialogClose(AlertDialog dialog) {
                    if (dialog != null) dialog.dismiss();
                    clearActionFlags();
                }
            });
        } else {
            // Any other combination, such as no flag after a plain reload or a break flag together
            // with a punch flag, opens nothing and resets all flags.
            clearActionFlags();
        }
    }

    private void showHelpDialog() {
        if (isAdded()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.help_title), "", CommonMethods.fromHtml(getString(StringIds.help_message)),
                    getString(StringIds.label_ok), dialog -> {
                        if (dialog != null) dialog.dismiss();
                    });
        }
    }

    private void showLocationRationale() {
        if (isAdded()) {
            CommonMethods.showAlertDialog(requireActivity(), "", String.format(getString(StringIds.permission_rationale_format), getString(StringIds.location_permission_name)),
                    null, getString(StringIds.permission_positive_label), getResources().getString(StringIds.permission_negative_label), new DialogStateListener() {
                        @Override
                        public void onDialogOpen(AlertDialog dialog) {
                            if (dialog != null) dialog.dismiss();
                            // Uses the same request code 15 as the direct request, so both end in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 15);
                        }

                        @Override
                        public void onDialogClose(AlertDialog dialog) {
                            if (dialog != null) dialog.dismiss();
                        }
                    });
        }
    }

    private void showLocationError() {
        if (isAdded()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.title_error), getString(StringIds.invalid_location_message), null,
                    getString(StringIds.label_ok));
        }
    }

    /**
     * Package-private so that BreakStartConfirmListener can reset the flags after its own cancel
     * or network failure.
     */
    final void clearActionFlags() {
        punchInRequested = false;
        punchOutRequested = false;
        breakStartRequested = false;
        breakStopRequested = false;
    }

    /**
     * The floating button refreshes. If today is loaded, it clears the flags and re-runs only the
     * location check; otherwise it reloads today's record.
     */
    private void handleFabClick() {
        locationReceived = false;
        if (hasRecordToday) {
            resetRecordState(true);
            clearActionFlags();
            checkLocationSettings();
        } else {
            resetRecordState(false);
            loadTodayAttendance();
        }
    }

    private void resetRecordState(boolean updateOnly) {
        // Only false clears the loaded marker and flags. Passing true leaves both unchanged.
        if (!updateOnly) {
            hasRecordToday = false;
            clearActionFlags();
        }
    }

    private void onNavigateBack(View view) {
        requireActivity().onBackPressed();
    }

    private void loadTodayAttendance() {
        if (!isAdded()) return;

        // Clearing first means a failed or empty load does not leave the previous breaks on
        // screen.
        if (breakAdapter != null) breakAdapter.clearBreaks();

        try {
            if (CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showProgressDialog(requireActivity());
                // Reads companyCode/personKey/attendancePath once and keeps the children whose
                // punchDate equals todayDate. An empty stored company code becomes an empty path
                // segment.
                AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(attendancePath)
                        .orderByChild("punchDate").equalTo(todayDate)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Set before the isAdded check, so the load counts as done even if
                                // the fragment has been detached by the time the answer arrives.
                                hasRecordToday = true;
                                if (!isAdded()) return;
                                CommonMethods.hideProgressDialog(requireActivity());
                                if (dataSnapshot.exists()) {
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        todayAttendance = ds.getValue(AttendanceModel.class);
                                        todayAttendance.setFirebaseKey(ds.getKey());

                                        // Stored times are shown in upper case. A missing time
                                        // falls back to the default placeholder text.
                                        String puchInStr = todayAttendance.getPunchInTime() != null ? todayAttendance.getPunchInTime().toUpperCase() : AppConstants.DEFAULT_PUNCH_IN_TEXT;
                                        String puchOutStr = todayAttendance.getPunchOutTime() != null ? todayAttendance.getPunchOutTime().toUpperCase() : AppConstants.DEFAULT_PUNCH_OUT_TEXT;

                                        punchInText.setText(puchInStr);
                                        punchOutText.setText(puchOutStr);

                                        if (breakAdapter != null) breakAdapter.setBreaks(todayAttendance.getBreakList());

                                        // Both times set means the day is complete. No punch-in
                                        // means punch in next. Otherwise the person is punched in
                                        // but not out, and the breaks decide the state. Example:
                                        // punch-in set, punch-out null, and one break with a start
                                        // but an empty stop gives the on-break state, where only
                                        // the stop-break button shows.
                                        if (todayAttendance.getPunchInTime() != null && todayAttendance.getPunchOutTime() != null) {
                                            showCompletedState();
                                        } else if (todayAttendance.getPunchInTime() == null) {
                                            showPunchInState();
                                        } else if (todayAttendance.getPunchOutTime() == null) {

                                            if (todayAttendance.getBreakList() == null || todayAttendance.getBreakList().isEmpty()) {
                                                ArrayList<BreakTypeModel> breakTypeModels = CommonMethods.getBreakTypes(true);
                                                // The start-break button appears only when at least
                                                // one break type is configured.
                                                if (!breakTypeModels.isEmpty()) breakStartButton.setVisibility(View.VISIBLE);
                                                else breakStartButton.setVisibility(View.GONE);
                                                breakStopButton.setVisibility(View.GONE);
                                                showPunchOutState();
                                            } else {
                                                boolean isBreakActive = false;
                                                for (BreakModel breakModel : todayAttendance.getBreakList()) {
                                                    // An open break has a non-empty start and an empty
                                                    // stop. The first one found is enough.
                                                    if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) && TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                                                        isBreakActive = true;
                                                        break;
                                                    }
                                                }
                                                if (isBreakActive) {
                                                    breakStartButton.setVisibility(View.GONE);
                                                    breakStopButton.setVisibility(View.VISIBLE);
                                                    statusText.setText(getResources().getString(StringIds.status_on_break));
                                                    doneImage.setVisibility(View.GONE);
                                                    punchInButton.setVisibility(View.GONE);
                                                    punchOutButton.setVisibility(View.GONE);
                                                } else {
                                                    ArrayList<BreakTypeModel> breakTypeModels = CommonMethods.getBreakTypes(true);
                                                    if (!breakTypeModels.isEmpty()) breakStartButton.setVisibility(View.VISIBLE);
                                                    else breakStartButton.setVisibility(View.GONE);
                                                    breakStopButton.setVisibility(View.GONE);
                                                    showPunchOutState();
                                                }
                                            }
                                        }
                                        // After a save from this device, the punch buttons are
                                        // hidden whatever the record says. onClick also ignores
                                        // the four action buttons while this flag is true.
                                        if (AppPreferences.getBoolean("KEY_IS_PUNCH", false)) {
                                            doneImage.setVisibility(View.VISIBLE);
                                            punchInButton.setVisibility(View.GONE);
                                            punchOutButton.setVisibility(View.GONE);
                                        }
                                        // Only the first record of the day is used
                                        break;
                                    }
                                } else {
                                    // No record today means the punch-in state with placeholder
                                    // times.
                                    String puchInStr = AppConstants.DEFAULT_PUNCH_IN_TEXT;
                                    String puchOutStr = AppConstants.DEFAULT_PUNCH_OUT_TEXT;
                                    punchInText.setText(puchInStr);
                                    punchOutText.setText(puchOutStr);
                                    showPunchInState();
                                }
                                // Runs after every answer. If a tap triggered this load, the tap's
                                // flag is still set, so the chain goes on to that action's
                                // confirmation.
                                checkLocationSettings();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // The loaded marker and flags are reset so the next tap reloads.
                                // The location check still runs to refresh the fields.
                                resetRecordState(false);
                                checkLocationSettings();
                                if (isAdded()) {
                                    CommonMethods.hideProgressDialog(requireActivity());
                                    CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.title_error), String.format(getString(StringIds.database_error_format), databaseError.getMessage()),
                                            null, getString(StringIds.label_ok));
                                }
                            }
                        });

            } else {
                // Offline gets the same reset plus a toast. The location check runs anyway.
                resetRecordState(false);
                CommonMethods.showToast(getString(StringIds.no_internet_connection));
                checkLocationSettings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private for BreakStartConfirmListener. The validity check is made on
     * currentLocation, while the written coordinates come from locationLatLong.
     */
    final void recordBreak(String type, int breakTypeCode, String breakTypeName, String reason, String time, LatLong locationLatLong) {
        if (!CommonMethods.isInvalidLocation(currentLocation)) {
            actionType = type;
            actionTime = time;
            actionLatLong = locationLatLong;
            applyBreakToAttendance(breakTypeCode, breakTypeName, reason);
        } else {
            showLocationError();
        }
    }

    private void capturePunchSelfie(String type, String time, LatLong locationLatLong) {
        if (!CommonMethods.isInvalidLocation(currentLocation)) {
            actionType = type;
            actionTime = time;
            actionLatLong = locationLatLong;
            // With selfies required, the camera activity starts with flipping disabled and lens
            // type 0. Its result continues the chain through onActivityResult, uploadSelfie and
            // buildAttendanceRecord. Without selfies, the record is built at once with an empty
            // image URL and file name.
            if (person.isCaptureSelfiePhotoWhileMarkAttendance()) {
                Intent i = new Intent(requireActivity(), CaptureSelfieActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("AllowToFlipCamera", false);
                bundle.putInt("CameraLensType", 0);
                i.putExtras(bundle);
                startActivityForResult(i, selfieRequestCode);
            } else {
                buildAttendanceRecord("", "");
            }
        } else {
            showLocationError();
        }
    }

    private void applyBreakToAttendance(int breakTypeCode, String breakTypeName, String reason) {
        // Breaks need a loaded record. Without one this returns and nothing is written.
        if (todayAttendance == null) return;

        // setValue later replaces the whole node, so the record keeps only the fields copied here.
        // These are the punch-in fields, the person and date, and the break list.
        AttendanceModel model = new AttendanceModel();

        model.setPersonName(person.getName());
        model.setPersonMobileNo(person.getMobileNo());
        model.setPersonFirebaseKey(person.getFirebaseKey());
        model.setPresentDay(-1);
        model.setPunchDate(todayDate);
        model.setPunchDateInMillis(todayAttendance.getPunchDateInMillis());
        model.setPunchInTime(todayAttendance.getPunchInTime());
        model.setPunchInLocationCode(todayAttendance.getPunchInLocationCode());
        model.setPunchInLatitude(todayAttendance.getPunchInLatitude());
        model.setPunchInLongitude(todayAttendance.getPunchInLongitude());
        model.setPunchInBy(todayAttendance.getPunchInBy());
        model.setPunchInImageName(todayAttendance.getPunchInImageName());
        model.setPunchInImage(todayAttendance.getPunchInImage());

        // This is the loaded record's own list, so the edits below also change todayAttendance.
        ArrayList<BreakModel> breakList = todayAttendance.getBreakList();

        if (breakList == null) breakList = new ArrayList<>();

        if (!breakList.isEmpty()) {
            for (BreakModel breakModel : breakList) {
                if (!TextUtils.isEmpty(breakModel.getBreakStartTime()) && TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                    // Break Stop closes only the first open break, filling in its stop time and
                    // coordinates.
                    if (actionType != null && actionType.equalsIgnoreCase("Break Stop")) {
                        breakModel.setBreakStopTime(actionTime);
                        // Each coordinate is turned into text, passed through formatCoordinate,
                        // and parsed back to a double before it is stored.
                        breakModel.setBreakStopLatitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat()))));
                        breakModel.setBreakStopLongitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng()))));
                        break;
                    }
                }
            }
            // Break Start appends a new break with a fresh unique id, the start time, coordinates,
            // type code and note.
            if (actionType != null && actionType.equalsIgnoreCase("Break Start")) {
                BreakModel newBreakModel = new BreakModel();
                newBreakModel.setUniqueId(CommonMethods.generateUniqueId());
                newBreakModel.setBreakStartTime(actionTime);
                newBreakModel.setBreakStartLatitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat()))));
                newBreakModel.setBreakStartLongitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng()))));
                newBreakModel.setBreakType(breakTypeCode);
                newBreakModel.setNote(reason);
                breakList.add(newBreakModel);
            }
        } else {
            // On an empty list only Break Start adds an entry. A Break Stop leaves the list empty.
            if (actionType != null && actionType.equalsIgnoreCase("Break Start")) {
                BreakModel breakModel = new BreakModel();
                breakModel.setUniqueId(CommonMethods.generateUniqueId());
                breakModel.setBreakStartTime(actionTime);
                breakModel.setBreakStartLatitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat()))));
                breakModel.setBreakStartLongitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng()))));
                breakModel.setBreakType(breakTypeCode);
                breakModel.setNote(reason);
                breakList.add(breakModel);
            }
        }

        model.setBreakList(breakList);
        saveAttendance(actionType, model, breakTypeName);
    }

    private void saveAttendance(String type, AttendanceModel model, String breakReason) {
        // Overwrites the loaded record under its existing key. Success and failure are handled in
        // onPunchSaved and onPunchSaveFailed.
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());
            AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(attendancePath)
                    .child(todayAttendance.getFirebaseKey()).setValue(model)
                    .addOnSuccessListener(aVoid -> onPunchSaved(type, aVoid))
                    .addOnFailureListener(this::onPunchSaveFailed);
        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    private void onPunchSaved(String type, Void aVoid) {
        // Stored before the isAdded check, so the block on further actions holds even if the
        // fragment is gone when the write completes.
        AppPreferences.putBoolean("KEY_IS_PUNCH", true);
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(requireActivity());
        if (type.equals("Break Start")) {
            CommonMethods.showToast(getString(StringIds.break_started_successfully));
        } else if (type.equals("Break Stop")) {
            CommonMethods.showToast(getString(StringIds.break_stopped_successfully));
        }
        // With a dashboard host the screen closes through a back press. With any other host it
        // stays open.
        if (requireActivity() instanceof UserDashboardActivity) {
            requireActivity().onBackPressed();
        }
    }

    private void onPunchSaveFailed(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    private void buildAttendanceRecord(String imgUrl, String fileName) {

        // todayDate is parsed back with the same pattern to get its millis. A null result leaves
        // the millis field unset.
        final Date pushDate = DateUtils.parseDate(todayDate, new SimpleDateFormat(AppConstants.PUNCH_DATE_FORMAT, Locale.US));
        AttendanceModel model = new AttendanceModel();

        // Punch In writes a new record with presentDay -1, no breaks, and the captured
        // coordinates, image URL and file name.
        if (actionType != null && actionType.equals("Punch In")) {
            model.setPersonName(person.getName());
            model.setPersonMobileNo(person.getMobileNo());
            model.setPersonFirebaseKey(person.getFirebaseKey());
            model.setPunchDate(todayDate);
            if (pushDate != null) model.setPunchDateInMillis(pushDate.getTime());
            model.setPunchInTime(actionTime);
            model.setPresentDay(-1);
            model.setPunchInLocationCode("Mark From AnyWhere");
            model.setPunchInLatitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat()))));
            model.setPunchInLongitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng()))));
            model.setPunchInBy("User");
            model.setPunchInImageName(fileName);
            model.setPunchInImage(imgUrl);
            model.setBreakList(null);
            saveAttendanceRecord(actionType, model);

        } else if (actionType != null && actionType.equals("Punch Out")) {
            boolean hasBreaks = false;
            ArrayList<BreakModel> breaks = null;
            model.setPersonName(person.getName());
            model.setPersonMobileNo(person.getMobileNo());
            model.setPersonFirebaseKey(person.getFirebaseKey());
            model.setPunchDate(todayDate);

            // With no loaded record, the punch-out record gets only the person, date, punch-out
            // fields and presentDay 0. Nothing from a punch-in is carried over.
            if (todayAttendance == null) {
                if (pushDate != null) model.setPunchDateInMillis(pushDate.getTime());
                model.setBreakList(null);
            } else {
                model.setPunchDateInMillis(todayAttendance.getPunchDateInMillis());
                model.setPunchInTime(todayAttendance.getPunchInTime());
                model.setPunchInLocationCode(todayAttendance.getPunchInLocationCode());
                breaks = todayAttendance.getBreakList();
                model.setBreakList(breaks);
                hasBreaks = breaks != null && !breaks.isEmpty();
            }

            model.setPunchOutTime(actionTime);
            // These reads run only when todayAttendance is loaded.
            if (todayAttendance != null) {
                model.setPunchInLocationCode(todayAttendance.getPunchInLocationCode());
                model.setPunchInLatitude(todayAttendance.getPunchInLatitude());
                model.setPunchInLongitude(todayAttendance.getPunchInLongitude());
                model.setPunchInBy(todayAttendance.getPunchInBy());
            }
            model.setPunchOutLocationCode("Mark From AnyWhere");
            model.setPunchOutLatitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLat()))));
            model.setPunchOutLongitude(Double.parseDouble(CommonMethods.formatCoordinate(String.valueOf(actionLatLong.getLng()))));
            model.setPunchOutBy("User");
            if (todayAttendance != null) {
                model.setPunchInImageName(todayAttendance.getPunchInImageName());
                model.setPunchInImage(todayAttendance.getPunchInImage());
            }
            model.setPunchOutImageName(fileName);
            model.setPunchOutImage(imgUrl);

            if (todayAttendance != null) {
                // Working time is the punch-in to punch-out difference minus the total break time,
                // then passed to formatMinutes. For example, a difference of 540 with 60 of breaks
                // gives formatMinutes(480). The break total is subtracted only when the loaded
                // list is non-empty.
                model.setTotalWorkingHours(CommonMethods.formatMinutes(CommonMethods.getTimeDifference(todayAttendance.getPunchInTime(), actionTime)
                        - (hasBreaks ? CommonMethods.getTotalBreakTime(todayAttendance.getBreakList()) : 0)));

                // A person who works without time slots is always counted as a full present day.
                if(person.getWorkType().equalsIgnoreCase(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT)) {
                    model.setPresentDay(1);
                }
                else if (shopTimings != null && !shopTimings.isEmpty()) {

                    // The full English weekday name in upper case, for example "MONDAY", matched
                    // case-insensitively against each slot's day.
                    String todayDay = new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toUpperCase();

                    ShopTimingModel shopTimingModel = null;
                    for (Object object : shopTimings) {
                        ShopTimingModel timing = (ShopTimingModel) object;
                        if (timing != null && timing.getDay().equalsIgnoreCase(todayDay)) {
                            shopTimingModel = timing;
                            break;
                        }
                    }

                    if (shopTimingModel != null) {
                        // The first three elements are written back as present day, overtime
                        // minutes and grace minutes. They stay 0 when the chosen timing is null,
                        // which gives presentDay 0.
                        double[] result = new double[3];

                        // The timing source is, in order: holiday timing when isPublicHoliday is
                        // true; the default timing when today's slot has neither a from time nor a
                        // to time; otherwise today's slot.
                        if (isPublicHoliday) {
                            ShopTimingModel timings = CommonMethods.getPublicHolidayTiming(person);
                            if (timings != null)
                                result = CommonMethods.calculatePresentDay(timings, todayAttendance.getPunchInTime(), actionTime, breaks, false);
                        } else {
                            if (TextUtils.isEmpty(shopTimingModel.getFromTime()) && TextUtils.isEmpty(shopTimingModel.getToTime())) {
                                ShopTimingModel timings = CommonMethods.getDefaultTiming(person);
                                if (timings != null)
                                    result = CommonMethods.calculatePresentDay(timings, todayAttendance.getPunchInTime(), actionTime, breaks, false);
                            } else {
                                result = CommonMethods.calculatePresentDay(shopTimingModel, todayAttendance.getPunchInTime(), actionTime, breaks, false);
                            }
                        }

                        model.setPresentDay(result[0]);

                        // When grace minutes were added, no overtime is recorded. Overtime is
                        // recorded only for a present day of exactly 1.0 or 0.5.
                        if (result[2] > 0) {
                            model.setGracePeriodApplied(true);
                            model.setGracePeriodAddedInMinutes((int) result[2]);
                        } else {
                            if (result[0] == 1.0 || result[0] == 0.5) model.setOverTimeInMinutes(result[1]);
                        }
                    }
                }
            } else {
                model.setPresentDay(0);
            }

            saveAttendanceRecord(actionType, model);
        }
    }

    private void saveAttendanceRecord(String type, AttendanceModel model) {
        if (!isAdded()) return;

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());

            DatabaseReference databaseReference = null;

            // With no loaded record, push() creates a new child key. Otherwise the loaded record's
            // key is overwritten with the whole model.
            if (todayAttendance == null) {
                String key = AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(attendancePath).push().getKey();
                databaseReference = AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(attendancePath).child(key);
            } else {
                databaseReference = AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(attendancePath)
                        .child(todayAttendance.getFirebaseKey());
            }

            databaseReference.setValue(model)
                    .addOnSuccessListener(aVoid -> onAttendanceSaved(type, model, aVoid))
                    .addOnFailureListener(this::onAttendanceSaveFailed);

        } else {
            CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    private void onAttendanceSaved(String type, AttendanceModel model, Void aVoid) {
        AppPreferences.putBoolean("KEY_IS_PUNCH", true);
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(requireActivity());
        // After a punch in, a reminder is scheduled after the full-day hours of the chosen timing,
        // using the same timing choice as the punch-out calculation.
        if (type.equals("Punch In")) {
            String physicalHours = "";
            if (!(person.getWorkType().equalsIgnoreCase(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT))) {
                if (shopTimings != null && !shopTimings.isEmpty()) {
                    String todayDay = new SimpleDateFormat("EEEE", Locale.US).format(new Date()).toUpperCase();
                    ShopTimingModel shopTimingModel = null;
                    for (Object object : shopTimings) {
                        ShopTimingModel timing = (ShopTimingModel) object;
                        if (timing != null && timing.getDay().equalsIgnoreCase(todayDay)) {
                            shopTimingModel = timing;
                            break;
                        }
                    }
                    if (shopTimingModel != null) {
                        if (isPublicHoliday) {
                            ShopTimingModel timings = CommonMethods.getPublicHolidayTiming(person);
                            if (timings != null)
                                physicalHours = timings.getHoursForFullDay();
                        } else {
                            if (TextUtils.isEmpty(shopTimingModel.getFromTime()) && TextUtils.isEmpty(shopTimingModel.getToTime())) {
                                ShopTimingModel timings = CommonMethods.getDefaultTiming(person);
                                if (timings != null)
                                    physicalHours = timings.getHoursForFullDay();
                            } else {
                                physicalHours = shopTimingModel.getHoursForFullDay();
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(physicalHours)) {
                    // The hours value is split on ":" into hours and minutes, and an empty part
                    // counts as 0. For example, "08:30" gives 8*60+30 = 510 minutes, and the delay
                    // is about 510 * 60000 = 30,600,000 ms from now.
                    String[] hoursArray = physicalHours.split(":");
                    String hours = hoursArray[0].isEmpty() ? "0" : hoursArray[0];
                    String mins = hoursArray[1].isEmpty() ? "0" : hoursArray[1];
                    int actualHours = (Integer.parseInt(hours) * 60) + Integer.parseInt(mins);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, actualHours);
                    long scheduledTime = calendar.getTimeInMillis();
                    long currentTime = System.currentTimeMillis();
                    long duration = scheduledTime - currentTime;
                    Data data = new Data.Builder().putString("UserName", person.getName()).build();
                    // Tagged with the person's key, so the cancelByTag call on punch out removes
                    // this same request.
                    WorkManagerNotificationHandler.enqueueDelayed(duration, data, person.getFirebaseKey());
                }
            }
            AppPreferences.putBoolean("KEY_RE_LOGIN", false);
            CommonMethods.showToast(getString(StringIds.punched_in_successfully));
            // Tracking starts only for tracked people and records the date it was started for.
            // Punch out clears that date and stops the service.
            if (person.isTrackingEnable()) {
                AppPreferences.putString("KEY_ATTENDANCE_MARKED_DATE", todayDate);
                CommonMethods.startTrackingService(requireActivity());
            }
        } else if (type.equals("Punch Out")) {
            WorkManagerNotificationHandler.cancelByTag(person.getFirebaseKey());
            AppPreferences.putBoolean("KEY_RE_LOGIN", false);
            CommonMethods.showToast(getString(StringIds.punched_out_successfully));
            AppPreferences.putString("KEY_ATTENDANCE_MARKED_DATE", "");
            CommonMethods.stopTrackingService(requireActivity());
        }
        CommonMethods.notifyAttendanceMarked(requireActivity(), person, model, type);
        // A dashboard host refreshes its attendance status before this screen closes through a
        // back press.
        if (requireActivity() instanceof UserDashboardActivity) {
            ((UserDashboardActivity) requireActivity()).refreshAttendanceStatus();
            ((UserDashboardActivity) requireActivity()).onBackPressed();
        }
    }

    private void onAttendanceSaveFailed(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }


    private void uploadSelfie(byte[] bytes) {
        if (actionType != null) {
            CommonMethods.showProgressDialog(requireActivity());
            // The name is the date as day, abbreviated month and year, then "_", the action and
            // ".jpg". A second upload of the same action on the same day uses the same storage
            // path.
            String fileName = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date()).concat("_").concat(actionType).concat(".jpg");
            StorageReference mProfileImagesStorageRef = AttendanceApplication.attendanceImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(fileName);
            mProfileImagesStorageRef.putBytes(bytes)
                    .addOnSuccessListener(taskSnapshot -> onSelfieUploaded(mProfileImagesStorageRef, fileName, taskSnapshot))
                    .addOnFailureListener(this::onSelfieUploadFailed);
        }
    }

    /**
     * The progress dialog stays up until the download URL arrives. The record is written only
     * after that.
     */
    private void onSelfieUploaded(StorageReference mProfileImagesStorageRef, String fileName, UploadTask.TaskSnapshot taskSnapshot) {
        if (isAdded()) CommonMethods.showToast(getString(StringIds.image_uploaded_successfully));
        mProfileImagesStorageRef.getDownloadUrl()
                .addOnSuccessListener(uri -> onSelfieUrlReady(fileName, uri));
    }

    private void onSelfieUrlReady(String fileName, Uri uri) {
        if (!isAdded()) return;
        CommonMethods.hideProgressDialog(requireActivity());
        // The download URL and file name become the punch-in or punch-out image fields.
        buildAttendanceRecord(uri.toString(), fileName);
    }

    private void onSelfieUploadFailed(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 15 comes from requestLocationPermission and the rationale dialog.
        if (requestCode == 15) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isAdded() || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // onMapReady enables the location layer itself if the map is not ready yet
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                }
                fetchLastLocation();
                startLocationUpdates();
            } else {
                if (!isAdded()) return;
                // When the system no longer suggests a rationale, the denial only shows a toast.
                // Otherwise the rationale dialog is shown again and can repeat the request.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                if (!showRationale) {
                    CommonMethods.showToast("permission denied.");
                } else {
                    showLocationRationale();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates run only while the fragment is resumed.
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
    }
}
