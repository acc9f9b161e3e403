/*
 * Bottom sheet that shows the person's working branches as circles on a map and shows the punch or
 * break action only while the phone is within the nearest branch's radius. onViewCreated reads the
 * person, punch type and alert flag from the arguments, starts high-accuracy location updates,
 * then builds the views, requests the map and looks up the branch coordinates on a background
 * thread. onMapReady draws one marker and one circle per branch and feeds the last known location
 * into handleLocation, which also receives every live fix. Each fix picks the nearest branch,
 * compares the distance with its radius and switches between the red out-of-range banner and the
 * green in-range banner with the button. The action button or the close icon hands control back to
 * ContinuousFaceRecognitionActivity and dismisses the sheet.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.MapInfoWindowAdapter;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.belralia.usertimeslotgeofenceattendance.activity.ContinuousFaceRecognitionActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LatLong;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceAction;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class PunchLocationSheet extends BottomSheetDialogFragment implements View.OnClickListener, OnMapReadyCallback {
    /**
     * Replaced on every accepted fix by the result of selectNearestBranch, so after the first fix
     * its latitude, longitude, radius and branch name refer to the nearest branch.
     */
    private PersonModel person = null;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    /**
     * Stays true once set, so the zoom-to-phone camera move in handleLocation happens at most once
     * per sheet instance.
     */
    private boolean initialLocationHandled = false;
    private String punchType;
    private GoogleMap map;
    private LinearLayout statusLayout, rangeAlertLayout;
    private TextView statusText;
    private Button actionButton;
    /**
     * Read from the arguments and only passed on to checkGeoFence when the action button is
     * tapped.
     */
    private boolean showPunchOutAlert;

    /**
     * Must run before the map callback arrives, because onMapReady uses locationClient for the
     * last known location and skips that step when it is null.
     */
    private void initLocationTracking() {
        locationClient = LocationServices.getFusedLocationProviderClient(requireActivity());
        // Requests high-accuracy fixes about every 5 s and accepts them as often as every 3 s when
        // they are available sooner.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(3000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                // A result can batch several fixes; each is handled in order, so the banner ends
                // up showing the state for the last one.
                for (Location location : locationResult.getLocations()) {
                    handleLocation(location);
                }
            }
        };

        startLocationUpdates();
    }

    private void setupViews(View sheetView) {
        // The person's branch coordinates are looked up on a background thread and applied on the
        // main thread; until then onMapReady or handleLocation see the previous person.getLatLong().
        AsyncTask.execute(this::updatePersonLatLong);
        // The map is requested asynchronously; markers are drawn in onMapReady, which may run
        // before or after updatePersonLatLong has finished.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(ViewIds.mapFragmentId);
        mapFragment.getMapAsync(this);

        TextView name = sheetView.findViewById(ViewIds.nameTextId);
        TextView branch = sheetView.findViewById(ViewIds.branchTextId);
        ImageView closeIcon = sheetView.findViewById(ViewIds.closeIconId);
        statusLayout = sheetView.findViewById(ViewIds.statusLayoutId);
        actionButton = sheetView.findViewById(ViewIds.actionButtonId);
        rangeAlertLayout = sheetView.findViewById(ViewIds.rangeAlertLayoutId);
        statusText = sheetView.findViewById(ViewIds.statusTextId);

        name.setText(person.getName());
        branch.setText("( ".concat(person.getWorkForBranchName()).concat(" )"));
        // The sheet starts in the red state, with the range alert shown and the action button
        // hidden, until a fix inside a branch radius arrives.
        statusText.setText("No Network (" + CommonMethods.round(0, 1) + " M)");
        statusLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_red_dark));

        // Labels are matched case-insensitively; if none matches, the button keeps the text from
        // the layout.
        if (punchType.equalsIgnoreCase(AttendanceAction.PUNCH_IN.getLabel())) {
            actionButton.setText(StringIds.punchInText);
        } else if (punchType.equalsIgnoreCase(AttendanceAction.PUNCH_OUT.getLabel())) {
            actionButton.setText(StringIds.punchOutText);
        } else if (punchType.equalsIgnoreCase(AttendanceAction.BREAK_START.getLabel())) {
            actionButton.setText(StringIds.breakStartText);
        } else if (punchType.equalsIgnoreCase(AttendanceAction.BREAK_STOP.getLabel())) {
            actionButton.setText(StringIds.breakStopText);
        }

        actionButton.setVisibility(View.GONE);
        rangeAlertLayout.setVisibility(View.VISIBLE);

        actionButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

    }

    /**
     * Runs on the AsyncTask executor; the result is applied on the main thread because it touches
     * the map and person, which the UI thread also reads.
     */
    private void updatePersonLatLong() {
        final ArrayList<LatLong> branches = CommonMethods.getBranchLatLongList(person);
        new Handler(Looper.getMainLooper()).post(() -> {
            person.setLatLong(branches);
            // If the map is not ready yet, nothing is redrawn here and onMapReady later reads the
            // updated list; otherwise the map is cleared first so branch markers are not drawn
            // twice.
            if (map != null && isAdded() && getView() != null) {
                map.clear();
                onMapReady(map);
            }
        });
    }

    /**
     * The context parameter is not used; only the bundle is stored as arguments.
     */
    public static PunchLocationSheet newInstance(Context context, Bundle bundle) {
        PunchLocationSheet sheet = new PunchLocationSheet();
        sheet.setArguments(bundle);
        return sheet;
    }

    private void handleLocation(Location location) {

        // This check runs before the null test below, so a location rejected by isInvalidLocation
        // only shows a toast and leaves the banner and initialLocationHandled unchanged.
        if (CommonMethods.isInvalidLocation(location)) {
            CommonMethods.showToast(getString(StringIds.invalidLocationMessage));
            return;
        }

        if (location != null) {
            // Only the first accepted fix recenters the map at zoom 14, so later fixes do not
            // fight the user's panning. The flag is set at the end even when the location is null.
            // The map may not be ready yet when the first fix arrives (as in AttendanceFragment3).
            if (!initialLocationHandled && map != null) {
                LatLng currentLocation = new LatLng(location.getLatitude(),
                        location.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
                map.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 14));
            }
            // The banner is reset to red "No Network" before each distance check. An in-range
            // result turns it green and names the branch.
            statusText.setText("No Network (" + CommonMethods.round(0, 1) + " M)");
            statusLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                    android.R.color.holo_red_dark));
            /* Distance between the working branch and the current position */
            try {
                double currentLatitude = location.getLatitude();
                double currentLongitude = location.getLongitude();

                // Each coordinate goes through formatCoordinate as a string and is parsed back, so
                // the distance uses the formatted values rather than the raw fix.
                currentLatitude = Double.parseDouble(CommonMethods.
                        formatCoordinate(String.valueOf(currentLatitude)));
                currentLongitude = Double.parseDouble(CommonMethods.
                        formatCoordinate(String.valueOf(currentLongitude)));

                LatLong phoneLatLong = new LatLong();
                phoneLatLong.setLat(currentLatitude);
                phoneLatLong.setLng(currentLongitude);

                // Both the nearest-branch choice and the distance below use the branch list loaded
                // by updatePersonLatLong, or whatever person held before it finished.
                this.person = CommonMethods.
                        selectNearestBranch(this.person.getLatLong(), phoneLatLong, this.person);
                float distanceMeters = CommonMethods.calculateDistance(
                        Float.parseFloat(person.getLatitude()),
                        Float.parseFloat(person.getLongitude()),
                        Float.parseFloat(String.valueOf(currentLatitude)),
                        Float.parseFloat(String.valueOf(currentLongitude)));

                // A distance exactly equal to the radius counts as in range. Example: radius 100
                // and distance 137.4 take this branch and show "approx 37.4 M away"; distance 100
                // would show the button.
                if (distanceMeters > person.getRadius()) {
                    if (rangeAlertLayout.getVisibility() == View.GONE) {
                        rangeAlertLayout.setVisibility(View.VISIBLE);
                    }
                    if (actionButton.getVisibility() == View.VISIBLE) {
                        actionButton.setVisibility(View.GONE);
                    }
                    statusLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                            android.R.color.holo_red_dark));
                    statusText.setText("You are approx " +
                            CommonMethods.round(distanceMeters - person.getRadius(), 1) +
                            " M away from your working branch. Come in range to continue.");
                } else {
                    // The visibility checks only avoid redundant calls; the two states are
                    // exclusive, with either the alert or the button shown.
                    if (rangeAlertLayout.getVisibility() == View.VISIBLE) {
                        rangeAlertLayout.setVisibility(View.GONE);
                    }
                    if (actionButton.getVisibility() == View.GONE) {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    statusLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                            android.R.color.holo_green_dark));
                    statusText.setText(String.format(getString(StringIds.inside_branch), person.getBranchName()));
                }
            } catch (Exception e) {
                // Any failure in the parsing or distance steps, such as a branch latitude that is
                // not a number, falls back to the red state with the button hidden.
                e.printStackTrace();
                if (rangeAlertLayout.getVisibility() == View.GONE) {
                    rangeAlertLayout.setVisibility(View.VISIBLE);
                }
                if (actionButton.getVisibility() == View.VISIBLE) {
                    actionButton.setVisibility(View.GONE);
                }
                statusText.setText(getString(StringIds.locationErrorText) + " (" +
                        CommonMethods.round(0, 1) + " M)");
                statusLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(),
                        android.R.color.holo_red_dark));
            }
        }
        // Also reached for a null location, so a null last-known location from onMapReady still
        // uses up the one-time camera move.
        initialLocationHandled = true;
    }

    private void startLocationUpdates() {
        if (isAdded() && ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Removing the callback first keeps a repeated call from registering the same callback
            // twice; updates are delivered on the main looper because handleLocation changes
            // views.
            stopLocationUpdates();
            locationClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.getMainLooper());
        }
    }

    private void stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // The close icon only asks the host activity to retry its scan; the sheet is dismissed
        // even when the host is a different activity.
        if (viewId == ViewIds.closeIconId) {

            if (getActivity() != null && getActivity() instanceof ContinuousFaceRecognitionActivity) {
                ((ContinuousFaceRecognitionActivity) getActivity()).onRetryScan();
            }

            dismiss();

        } else if (viewId == ViewIds.actionButtonId) {

            // onRetryScan is called before checkGeoFence, and checkGeoFence receives the
            // ShowPunchOutAlert argument.
            if (getActivity() != null && getActivity() instanceof ContinuousFaceRecognitionActivity) {
                ((ContinuousFaceRecognitionActivity) getActivity()).onRetryScan();
                ((ContinuousFaceRecognitionActivity) getActivity()).checkGeoFence(showPunchOutAlert);
            }
            dismiss();
        }
    }

    private static boolean consumeTouchEvent(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setStyle has to be called before the dialog is created, which is why it is in onCreate
        // rather than later.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, StyleIds.bottomSheetStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutIds.punchSheetLayout, container, false);
        // Consumes all touches on the sheet's root so they do not pass through to views behind it.
        rootView.setOnTouchListener(PunchLocationSheet::consumeTouchEvent);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping updates here keeps later fixes from reaching handleLocation after its views are
        // gone; the client is nulled afterwards so a late onMapReady skips the last-location
        // request.
        stopLocationUpdates();
        if (locationClient != null) {
            locationClient = null;
        }
        if (map != null) {
            map.clear();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The custom info window adapter is set before markers are added, so every marker title
        // and radius snippet uses it.
        this.map.setInfoWindowAdapter(new MapInfoWindowAdapter(requireActivity()));
        ArrayList<LatLong> locations = person.getLatLong();
        if (locations != null && !locations.isEmpty()) {

            boolean firstLocationMoved = false;
            int size = locations.size();

            for (int i = 0; i < size; i++) {
                LatLong location = locations.get(i);
                LatLng latLng = new LatLng(location.getLat(), location.getLng());
                // Each branch gets a green marker titled with its branch name and a circle of its
                // own radius in metres, drawn with a green stroke and a semi-transparent green
                // fill.
                CircleOptions circleOptions = new CircleOptions()
                        .strokeWidth(5)
                        .strokeColor(Color.rgb(0, 128, 0))
                        .fillColor(Color.parseColor("#40008000"));

                map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.
                                HUE_GREEN))
                        .title(location.getBranchName())
                        .snippet("Radius : " + location.getRadius() + " meters"));

                map.addCircle(circleOptions
                        .center(latLng)
                        .radius(location.getRadius()));

                // Only the first branch in the list gets the zoom-13 camera animation; a later
                // first fix in handleLocation may still move the camera to the phone at zoom 14.
                if (!firstLocationMoved) {
                    googleMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(circleOptions.getCenter(), 13));
                    firstLocationMoved = true;
                }
            }
        }

        // The my-location layer and the last-location lookup are used only when fine-location
        // permission is already granted; otherwise the map shows just the branches.
        if (isAdded() && ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            if (locationClient != null) {
                locationClient.getLastLocation()
                        .addOnSuccessListener(requireActivity(), location -> {
                            // The last location arrives asynchronously, so the sheet is checked to
                            // still be attached with a view before its banner is updated.
                            if (isAdded() && getView() != null) {
                                handleLocation(location);
                            }
                        });
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three values come from the arguments; without arguments the sheet is dismissed.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            punchType = getArguments().getString("PunchType");
            showPunchOutAlert = getArguments().getBoolean("ShowPunchOutAlert");
        } else {
            dismiss();
        }
        // Tracking starts before setupViews requests the map, so locationClient is already set
        // when onMapReady runs.
        initLocationTracking();
        setupViews(view);
    }
}
