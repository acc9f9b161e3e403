/*
 * Lets the user pick a company or branch location on a Google map, with a geofence radius, and
 * hands the choice to the host activity. Once the view exists, onViewCreated copies the passed
 * branch list, wires the views and checks location settings. The map arrives asynchronously in
 * onMapReady, which draws the existing branches and frames them. A pick comes from a map tap, a
 * Places autocomplete result or the device location, and each one goes through selectLocation,
 * which redraws the map, the red radius circle and the coordinate and address fields. The slider
 * resizes that circle and warns about overlaps with branches, and confirm sends address, position
 * and radius to OnLocationSelectedListener.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import app.adapter.MapInfoWindowAdapter;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.FindLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.LocationKind;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements the map-ready, map-tap, click and slider callbacks itself, so this instance is
 * registered as the listener for each of them in initViews and onMapReady.
 */
public class FindCompanyBranchOnMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView addressText;
    private EditText latitudeInput, longitudeInput;

    /**
     * Marker templates built in onMapReady. The current and selected ones stay null if their
     * drawable is missing or its bitmap cannot be allocated, and then those markers are simply not
     * drawn.
     */
    private MarkerOptions defaultMarkerOptions, currentLocationMarkerOptions, selectedLocationMarkerOptions;
    /**
     * Holds MarkerOptions whose positions zoomToFitMarkers frames; prepareBoundsMarkers rebuilds
     * it from scratch each time.
     */
    private ArrayList boundsMarkerOptions;

    private LinearLayout detailsLayout;
    private ConstraintLayout bottomLayout;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Created by startLocationUpdates and kept so stopLocationUpdates can remove that same
     * callback.
     */
    private LocationCallback locationCallback;

    /**
     * Null until a point is picked; confirm refuses to report a location while it is null.
     */
    private LatLng selectedLatLng;
    /**
     * Zoom level used whenever the camera centres on the device location.
     */
    private final int defaultZoom;


    private Location currentLocation;
    private GoogleMap map;
    /**
     * Becomes true the first time a device fix is used as the selection, so later fixes only move
     * the camera and never replace a point already chosen.
     */
    private boolean centeredOnCurrent;

    /**
     * The red circle around the selected point. It is redrawn on each selection and resized live
     * by onProgressChanged.
     */
    Circle radiusCircle;
    private SeekBar radiusSeekBar;
    private TextView radiusLabel, branchHintView;

    private OnLocationSelectedListener listener;

    /**
     * Existing branches as LocationModel items, copied from the BranchList argument. Null or empty
     * means there is nothing to draw, frame or check overlaps against.
     */
    private ArrayList branchList;

    public FindCompanyBranchOnMapFragment() {
        this.selectedLatLng = null;
        this.defaultZoom = 16;

        this.branchList = null;

        this.currentLocation = null;

        centeredOnCurrent = false;

        this.radiusCircle = null;
    }

    /**
     * A missing preference reads as false, so a user with no stored login flag counts as logged
     * out.
     */
    private boolean isUserLoggedOut(){
        return !AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", false);
    }
    /**
     * Each branch gets a translucent green circle of its own radius and a green marker whose
     * snippet shows that radius; for example, a 200 m branch shows "Radius : 200 meters". The
     * current-location marker is added afterwards even when there are no branches. The map must
     * already be non-null when this runs.
     */
    private void addBranchMarkers() {
        if (branchList != null && !branchList.isEmpty()) {
            Marker branchMarker;
            for (int i = 0, itemCount = branchList.size(); i < itemCount; i++) {
                LocationModel locationModel = (LocationModel) branchList.get(i);
                LatLng latLng = new LatLng(locationModel.getLatitude(), locationModel.getLongitude());

                CircleOptions options = new CircleOptions()
                        .strokeWidth(5f)
                        .strokeColor(Color.rgb(0, 128, 0))
                        .fillColor(Color.parseColor("#40008000"));

                map.addCircle(options.center(latLng)
                        .radius(locationModel.getRadius()));

                // The same defaultMarkerOptions object is used for every branch, with position,
                // title and snippet set again before each add.
                branchMarker = map.addMarker(defaultMarkerOptions
                        .position(latLng)
                        .title(locationModel.getName())
                        .snippet("Radius : " + locationModel.getRadius() + " meters"));

                // The tag string marks this marker's kind; the current and selected markers get
                // their own kinds.
                if (branchMarker != null) {
                    branchMarker.setTag(LocationKind.EXTRA_LOCATIONS.toString());
                }
            }
        }
        addCurrentLocationMarker();
    }

    /**
     * Draws nothing until both a device fix has arrived and onMapReady has built the icon. It is
     * therefore called again from each place where either of them becomes available.
     */
    private void addCurrentLocationMarker() {
        if (currentLocation != null && currentLocationMarkerOptions != null) {
            Marker marker = map.addMarker(currentLocationMarkerOptions
                    .position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .title("Current Location"));
            if (marker != null) {
                marker.setTag(LocationKind.CURRENT_LOCATION.toString());
            }
        }
    }

    /**
     * Only fine-location permission is accepted here. A null last-known location is handled in
     * onLocationReceived by starting live updates. The success listener is bound to the activity,
     * so it is dropped when the activity stops.
     */
    private void requestLastLocation() {
        if (isAdded()) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient.getLastLocation().addOnSuccessListener(requireActivity(), this::onLocationReceived);
            }
        }
    }

    /**
     * Must run after branchList is set, because it decides from that list whether the hint is
     * shown.
     */
    private void initViews(View view) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity());

        // The autocomplete fragment is only configured when the Places SDK has been initialized.
        // Otherwise its container is hidden and picking works by tapping the map.
        if (Places.isInitialized()) {
            AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager()
                    .findFragmentById(ViewIds.autocompleteFragment);

            // Tightens the library's own search field so it fits this layout; R here is the Places
            // library's resource class.
            EditText placesEditText = autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
            if (placesEditText != null) {
                placesEditText.setTextSize(16f);
                placesEditText.setPadding(0, 0, 0, 0);

                View parent = (View) placesEditText.getParent();
                if (parent != null && parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    parent.setLayoutParams(params);
                }
            }

            autocompleteFragment.setHint(String.format(Locale.US, "Search %s", getString(ResourceIds.searchHintTarget)));
            // Requesting NAME, LAT_LNG and ADDRESS lets onPlaceSelected pass a position and
            // address straight to selectLocation without reverse geocoding.
            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(@NonNull Place place) {
                    Log.i("Place", "Place: " + place.getName() + ", " + place.getAddress() + ", " + place.getId());
                    selectLocation(place.getLatLng(), place.getAddress());
                }

                @Override
                public void onError(@NonNull Status status) {
                    Log.i("Place", "An error occurred: " + status);
                }
            });
        } else {
            view.findViewById(ViewIds.placesContainer).setVisibility(View.GONE);
        }

        // The map loads asynchronously; everything that needs it waits for onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(ViewIds.mapFragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        TextView titleText = view.findViewById(ViewIds.titleText);
        // IsMainBranch chooses company or branch wording here, in selectLocation and in onClick.
        // onAttach defaults it to true when no arguments were given.
        if (getArguments() != null && getArguments().containsKey("IsMainBranch") && getArguments().getBoolean("IsMainBranch")) {
            titleText.setText(getString(ResourceIds.companyLocationTitle));
        } else {
            titleText.setText(getString(ResourceIds.branchLocationTitle));
        }

        detailsLayout = view.findViewById(ViewIds.detailsLayout);
        bottomLayout = view.findViewById(ViewIds.bottomLayout);
        radiusLabel = view.findViewById(ViewIds.radiusLabel);

        TextView minLabel = view.findViewById(ViewIds.minLabel);
        TextView maxLabel = view.findViewById(ViewIds.maxLabel);

        radiusSeekBar = view.findViewById(ViewIds.radiusSeekBar);

        // setMin exists only from Android O. On older versions the bar starts at 0, and
        // onProgressChanged pushes values below 50 back up to 50.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            radiusSeekBar.setMin(50);
        }


        // The slider value is the radius in metres, from 50 to 10000, starting at 50.
        radiusSeekBar.setMax(10000);
        radiusSeekBar.setProgress(50);

        minLabel.setText(String.valueOf(50).concat(" m"));
        maxLabel.setText(String.valueOf(10000).concat(" m"));
        radiusLabel.setText(String.format(getString(ResourceIds.radiusLabelFormat), 50));

        // Coordinates and address stay hidden until selectLocation makes the first pick.
        detailsLayout.setVisibility(View.GONE);

        branchHintView = view.findViewById(ViewIds.branchHintView);
        branchHintView.setText(CommonMethods.fromHtml(getString(ResourceIds.branchHintText)));

        ImageView locateButton = view.findViewById(ViewIds.locateButton);
        addressText = view.findViewById(ViewIds.addressText);
        latitudeInput = view.findViewById(ViewIds.latitudeInput);
        longitudeInput = view.findViewById(ViewIds.longitudeInput);
        Button confirmButton = view.findViewById(ViewIds.confirmButton);
        branchHintView = view.findViewById(ViewIds.branchHintView);

        if (branchList == null || branchList.isEmpty()) {
            branchHintView.setVisibility(View.GONE);
        }

        view.findViewById(ViewIds.helpButton).setOnClickListener(this);
        locateButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Without location permission the locate button is hidden, because each device-location
        // path checks permission and would do nothing.
        if (!isAdded() || !PermissionHelper.hasLocationPermission(requireActivity())) {
            locateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the last-known location. A fix becomes the initial selection only when nothing has
     * been centred yet and there are no branches to frame; otherwise the camera just moves to it
     * at zoom 16. A null fix falls back to a one-shot live request.
     */
    private void onLocationReceived(Location location) {
        if (location != null) {
            currentLocation = location;
            addCurrentLocationMarker();
            if (centeredOnCurrent || (branchList != null && !branchList.isEmpty())) {
                // The map may not be ready yet; onMapReady frames the branches itself.
                if (map != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), defaultZoom));
            } else {
                selectLocation(new LatLng(location.getLatitude(), location.getLongitude()), "");
                centeredOnCurrent = true;
            }

        } else {
            // Location was null, request updates manually
            Log.e("LocationError", "Location is null");
            startLocationUpdates();
        }
    }


    /**
     * Returning true keeps taps on empty parts of this fragment's root from reaching views laid
     * out behind it.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        // Consume every touch on the root view
        return true;
    }


    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }


    /**
     * Location settings already satisfy a high-accuracy request, so the device location can be
     * read straight away.
     */
    private void onLocationSettingsSuccess(LocationSettingsResponse unused) {

        Log.e("LocationError", "Success");
        requestLastLocation();
    }

    /**
     * A resolvable failure shows the system dialog for turning location on, and request code 16 is
     * the one onActivityResult waits for. Any other failure ends the locate attempt without a
     * message.
     */
    private void onLocationSettingsFailure(Exception e) {
        if (e instanceof ResolvableApiException) {
            try {
                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                resolvableApiException.startResolutionForResult(requireActivity(), 16);
            } catch (IntentSender.SendIntentException sendEx) {
                sendEx.printStackTrace();
            }
        }
    }


    /**
     * Central path for every pick, whether from a map tap, a Places result or a device fix. It
     * clears the whole map, so the branch markers and current-location marker are redrawn before
     * the radius circle and selected marker are added. The fields are filled only when the map is
     * ready.
     */
    private void selectLocation(LatLng latLng, String address) {
        selectedLatLng = latLng;
        String markerTitle;

        if (detailsLayout.getVisibility() == View.GONE) {
            detailsLayout.setVisibility(View.VISIBLE);
        }

        // Logged-out users see the position but get no bottom panel and no radius circle.
        if(isUserLoggedOut()){
            bottomLayout.setVisibility(View.GONE);
        }
        if (map != null) {
            // clear() removes every marker and circle on the map, radiusCircle included, which is
            // why everything is added again below.
            map.clear();

            addBranchMarkers();

            if (radiusCircle != null) {
                radiusCircle.remove();
            }

            if (selectedLatLng != null) {

                // Reuses the slider-release check to warn right away if the new point with the
                // current radius overlaps a branch. That method reads radiusSeekBar itself, so the
                // null argument is never used.
                onStopTrackingTouch(null);
                // The radius circle is drawn only when isUserLoggedOut() returns false.
                if(!isUserLoggedOut()){
                    radiusCircle = map.addCircle(new CircleOptions()
                            .strokeWidth(5f)
                            .strokeColor(Color.RED)
                            .fillColor(Color.parseColor("#40FF4500"))
                            .radius(radiusSeekBar.getProgress())
                            .center(selectedLatLng));
                }

                if (getArguments() != null && getArguments().containsKey("IsMainBranch") && getArguments().getBoolean("IsMainBranch")) {
                    markerTitle = "Selected company location";
                } else {
                    markerTitle = "Selected branch location";
                }

                if (selectedLocationMarkerOptions != null) {
                    Marker marker = map.addMarker(selectedLocationMarkerOptions
                            .position(selectedLatLng)
                            .title(markerTitle));

                    if (marker != null) {
                        marker.setTag(LocationKind.SELECTED_LOCATION.toString());
                    }
                }

                // Frames the point with its radius; for example, progress 500 passes 500 m,
                // together with 150 as the last argument.
                CommonMethods.animateCameraToRadius(map, selectedLatLng, radiusSeekBar.getProgress(), 150);
                // %f with Locale.US gives six decimals and a dot on every device language, so
                // 12.9716 becomes 12.971600.
                latitudeInput.setText(String.format(Locale.US, "%f", selectedLatLng.latitude));
                longitudeInput.setText(String.format(Locale.US, "%f", selectedLatLng.longitude));
                // Device fixes and map taps pass an empty address, so their address is looked up
                // from the coordinates; Places results supply their own.
                if (address.isEmpty() && isAdded()) {
                    CommonMethods.setAddressFromLocation(requireActivity(), selectedLatLng.latitude, selectedLatLng.longitude, addressText);
                } else {
                    addressText.setText(address);
                }
            } else {
                // A null position empties the address and coordinate fields.
                addressText.setText("");
                latitudeInput.setText("");
                longitudeInput.setText("");
            }
        }
    }

    /**
     * Does nothing until startLocationUpdates has created a callback. It is called on stop, after
     * the first fix and before each new request.
     */
    private void stopLocationUpdates() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Requests high-accuracy fixes about every 2 s, at most every 1 s, and removes the callback
     * after the first non-null fix, so it acts as a one-shot lookup. Either fine or coarse
     * permission is enough here, unlike requestLastLocation.
     */
    private void startLocationUpdates() {
        if (!isAdded()) return;

        CommonMethods.showToast("Finding your current location ... ");
        // A second tap would otherwise leave the earlier callback running with nothing to stop it.
        stopLocationUpdates();
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2000)
                .setFastestInterval(1000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                if (locationResult == null) return;

                Location location = locationResult.getLastLocation();
                if (location != null) {
                    currentLocation = location;
                    addCurrentLocationMarker();

                    // Same rule as onLocationReceived: only the first fix seen with no branches
                    // present becomes the selection.
                    if (centeredOnCurrent || (branchList != null && !branchList.isEmpty())) {
                        if (map != null) map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), defaultZoom));
                    } else {
                        selectLocation(new LatLng(location.getLatitude(), location.getLongitude()), "");
                        centeredOnCurrent = true;
                    }
                    stopLocationUpdates();
                }
            }
        };

        // Without either permission the callback is created but never registered.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Only the two known host activities get this toolbar as their action bar; with any other host
     * the toolbar keeps an empty title. For any host, the navigation icon, if present, is tinted
     * black and acts as back.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle("");

        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof FindLocationOnMapActivity) {
                ((FindLocationOnMapActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((FindLocationOnMapActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
                Objects.requireNonNull(((FindLocationOnMapActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }

            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setTint(ContextCompat.getColor(requireActivity(), android.R.color.black));
            }

            toolbar.setNavigationOnClickListener(this::onBackClicked);
        }
    }

    /**
     * Entry point for the locate button and for the first automatic attempt. It checks that device
     * settings allow a high-accuracy request before any location is read, and does nothing without
     * permission.
     */
    private void checkLocationSettings() {

        if (isAdded() && PermissionHelper.hasLocationPermission(requireActivity())) {
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            LocationServices
                    .getSettingsClient(requireActivity())
                    .checkLocationSettings(builder.build())

                    // ✅ Success → GPS is ON
                    .addOnSuccessListener(this::onLocationSettingsSuccess)

                    // ❌ Failure → GPS is OFF
                    .addOnFailureListener(this::onLocationSettingsFailure);
        }
    }

    /**
     * Fits every point in boundsMarkerOptions into the top half of the screen. On a 1080 × 2340 px
     * display, the bounds area is 1080 × 1170 with 108 px padding. LatLngBounds.Builder.build
     * needs at least one point, and prepareBoundsMarkers only calls this when branches exist.
     */
    private void zoomToFitMarkers() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (MarkerOptions markerOptions : (ArrayList<MarkerOptions>) boundsMarkerOptions) {
            boundsBuilder.include(markerOptions.getPosition());
        }

        LatLngBounds bounds = boundsBuilder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels / 2;
        int padding = (int) (width * 0.10); // 10% padding

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Collects every branch position plus the selection, if any, then zooms to them. With no
     * branches, the camera is left alone.
     */
    private void prepareBoundsMarkers() {
        boundsMarkerOptions = new ArrayList<>();
        if (branchList != null && !branchList.isEmpty()) {
            for (LocationModel model : (ArrayList<LocationModel>) branchList) {
                LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());
                boundsMarkerOptions.add(new MarkerOptions().position(latLng));
            }
        }
        if (selectedLatLng != null) {
            boundsMarkerOptions.add(new MarkerOptions().position(selectedLatLng));
        }
        if (branchList != null && !branchList.isEmpty()) {
            zoomToFitMarkers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            Log.d("Location", "onActivityResult");
            // GPS enabled
            if (isAdded() && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLastLocation();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        if (getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsMainBranch", true);
            setArguments(bundle);
        }

        try {
            listener = (OnLocationSelectedListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception.
            throw new ClassCastException(context + " must implement onSomeEventListener");
        }
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.helpButton) {
            if (isAdded()) {
                CommonMethods.showAlertDialog(requireActivity(), "Unable to find address?", "In-case you aren't able to search your targeted location through 'Search Address' option then you can manually search your location on map by dragging map and tap on map.", null, getString(ResourceIds.dialogButtonText));
            }
        } else if (id == ViewIds.locateButton) {
            checkLocationSettings();
        } else if (id == ViewIds.confirmButton) {
            if (selectedLatLng != null) {
                LocationModel nearbyLocation = CommonMethods.findOverlappingLocation(branchList, selectedLatLng, radiusSeekBar.getProgress());
                if (nearbyLocation == null) {
                    if (listener != null) {
                        listener.onLocationSelected(addressText.getText().toString(), selectedLatLng, radiusSeekBar.getProgress());
                    }
                } else {
                    if (isAdded()) {
                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.alertTitle), String.format(getString(ResourceIds.locationOverlapMessage), nearbyLocation.getName()), null, getString(ResourceIds.dialogButtonText));
                    }
                }
            } else {
                if (isAdded()) {
                    if (getArguments() != null && getArguments().containsKey("IsMainBranch") && getArguments().getBoolean("IsMainBranch")) {
                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.alertTitle), String.format(getString(ResourceIds.selectLocationPrompt), "company"), null, getString(ResourceIds.dialogButtonText));
                    } else {
                        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.alertTitle), String.format(getString(ResourceIds.selectLocationPrompt), "branch"), null, getString(ResourceIds.dialogButtonText));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can hide the host's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.fragmentFindCompanyBranchOnMap, container, false);
        view.setOnTouchListener(FindCompanyBranchOnMapFragment::consumeTouch);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes markers and circles before the view goes away.
        if (map != null) {
            map.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing is reported to a detached activity; onClick checks it for null.
        listener = null;
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        selectLocation(latLng, "");
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);

        map.setInfoWindowAdapter(new MapInfoWindowAdapter(requireActivity()));

        defaultMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.currentLocationIcon, null);
        Bitmap bitmap = null;
        if (drawable != null) {
            try {
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                currentLocationMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }

        // Load the vector drawable for selected location
        drawable = ResourcesCompat.getDrawable(getResources(), DrawableIds.selectedLocationIcon, null);
        bitmap = null;
        if (drawable != null) {
            // Create a bitmap with the same dimensions as the drawable
            try {
                bitmap = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);

                // Draw the drawable on the bitmap
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            if (bitmap != null) {
                // Convert bitmap to BitmapDescriptor which can be used by MarkerOptions
                selectedLocationMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
        }

        // Branches are drawn before the frame is computed. currentLocation may already be set if a
        // fix came in before the map, and it is drawn here too.
        addBranchMarkers();
        prepareBoundsMarkers();

        // The map's built-in my-location layer and button stay off, and the current position is
        // shown only through this fragment's own marker.
        if (isAdded() && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(false);

        }

        // The slider listener is attached last, once the map exists for circle and camera updates.
        radiusSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem myLocation = menu.findItem(ViewIds.menuItemFirst);
        if (myLocation != null) {
            myLocation.setVisible(false);
        }

        MenuItem help = menu.findItem(ViewIds.menuItemSecond);
        if (help != null) {
            help.setVisible(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getProgress() < 50) {
            seekBar.setProgress(50);
            if (radiusCircle != null) {
                radiusCircle.setRadius(50.0);
            }
        } else {
            if (radiusCircle != null) {
                radiusCircle.setRadius(progress);
            }
        }
        radiusLabel.setText(String.format(getString(ResourceIds.radiusLabelFormat), seekBar.getProgress()));

        if (map != null && selectedLatLng != null) {
            CommonMethods.animateCameraToRadius(map, selectedLatLng, seekBar.getProgress(), 150);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStop() {
        super.onStop();
        stopLocationUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LocationModel nearbyLocation = (LocationModel) CommonMethods.findOverlappingLocation(branchList, selectedLatLng, radiusSeekBar.getProgress());
        if (nearbyLocation != null) {
            if (isAdded()) {
                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.alertTitle), String.format(getString(ResourceIds.locationOverlapMessage), nearbyLocation.getName()), null, getString(ResourceIds.dialogButtonText));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("BranchList")) {
            ArrayList branchList = (ArrayList) getArguments().getSerializable("BranchList");
            if (branchList != null) {
                this.branchList = (ArrayList) branchList.clone();
            }
        }
        setupToolbar(view);
        initViews(view);
        checkLocationSettings();
    }

    /**
     * Implemented by the host activity. The radius it receives is the slider value in metres, from
     * 50 to 10000.
     */
    public interface OnLocationSelectedListener {
        void onLocationSelected(String address, LatLng latLng, int radius);
    }
}
