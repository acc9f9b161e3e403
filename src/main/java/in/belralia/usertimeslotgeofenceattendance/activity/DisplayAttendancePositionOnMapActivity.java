/*
 * Shows one person's attendance records as punch-in and punch-out pins on a Google map. onCreate
 * reads the person and the attendance list from the intent extras, builds the toolbar and views,
 * and requests the map asynchronously. onMapReady then adds a pin for each recorded position, fits
 * the camera around them, and either fills the detail texts (exactly one record) or hides
 * mapContainer. The marker buttons and the menu item act later on the same shared attendanceList,
 * googleMap and person fields.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;

public class DisplayAttendancePositionOnMapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

  private PersonModel person;
  private GoogleMap googleMap;
  /**
   * Holds AttendanceModel items cast on read; the empty default is replaced in onCreate by the
   * "AttendanceList" extra.
   */
  private ArrayList attendanceList = new ArrayList();
  /**
   * Position-only MarkerOptions collected in onMapReady solely to compute the camera bounds; it is
   * never cleared, only cleared indirectly by the activity ending.
   */
  private ArrayList markerOptionsList = new ArrayList();
  private TextView punchInLocationView, punchInTimeView, punchOutLocationView, punchOutTimeView;
  private ConstraintLayout mapContainer;

  private void initViews() {
    // Map
    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_RADA);
    mapContainer = findViewById(R.id.map_container_CNLADA);
    // markers
    LinearLayout punchInMarkerButton = findViewById(R.id.punch_in_marker_button_LLADA);
    LinearLayout punchOutMarkerButton = findViewById(R.id.punch_out_marker_button_LLADA);
    // details
    punchInTimeView = findViewById(R.id.punch_in_time_TVADA);
    punchInLocationView = findViewById(R.id.punch_in_location_TVADA);
    punchOutTimeView = findViewById(R.id.punch_out_time_TVADA);
    punchOutLocationView = findViewById(R.id.punch_out_location_TVADA);
    // click listeners
    punchInMarkerButton.setOnClickListener(this);
    punchOutMarkerButton.setOnClickListener(this);
    // map
    if (mapFragment != null) {
      // Markers can only be placed once the map exists, so all map work waits for the onMapReady
      // callback; person and attendanceList are already set by then because onCreate fills them
      // before calling initViews.
      mapFragment.getMapAsync(this);
    }
  }

  /**
   * Fit Markers On Map Screen
   */

  private void fitMarkersInView(ArrayList<MarkerOptions> markersList) {
    // Nothing to fit without a map or at least one position; this also keeps builder.build() below
    // from being called with no included points.
    if (googleMap == null || markersList == null || markersList.isEmpty()) {
      return;
    }
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (MarkerOptions markerOption : markersList) {
      builder.include(markerOption.getPosition());
    }
    try {
      if (!markersList.isEmpty()) {
        LatLngBounds bounds = builder.build();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer division happens before the float conversion, so a 1920 px tall screen gives
        // 960.
        float screenHeightByTHREE = getResources().getDisplayMetrics().heightPixels / 2;
        // For a 1080 px wide screen this gives 108 px of padding on each side of the bounds.
        int padding = (int) (screenWidth * 0.10); // offset from edges of the map 10% of screen
        // Passing explicit width and height lets the bounds be computed without waiting for the
        // map view to be measured; the camera frames the points inside a box of full screen width
        // and half screen height.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, (int) screenHeightByTHREE, padding);
        googleMap.animateCamera(cu);
      }
    } catch (Exception e) {
      // Any failure while building or animating is only logged, leaving the camera where it was.
      e.printStackTrace();
    }
  }

  /**
   * Finish Activity
   */
  private void closeActivity(View view) {
    finish();
  }

  /**
   * This method contains code that sets up the app's Toolbar
   */
  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar_TLADA);
    toolbar.setTitle(person.getName());
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    // The toolbar's up arrow closes the screen instead of navigating to a parent activity.
    toolbar.setNavigationOnClickListener(view -> closeActivity(view));
  }

  /**
   * Handle marker button clicks
   */
  @Override
  public void onClick(View view) {
    // Both buttons look only at the first record, and a latitude or longitude of exactly 0 is
    // treated as "no position", so such a record makes the button do nothing.
    if (view.getId() == R.id.punch_in_marker_button_LLADA) {
      if (attendanceList.isEmpty()) return;
      AttendanceModel attendancePunchLocation = (AttendanceModel) attendanceList.get(0);
      if (attendancePunchLocation != null && attendancePunchLocation.getPunchInLatitude() != 0D && attendancePunchLocation.getPunchInLongitude() != 0D) {
        CommonMethods.animateCameraToRadius(googleMap, new LatLng(attendancePunchLocation.getPunchInLatitude(), attendancePunchLocation.getPunchInLongitude()), 0d, 150);
      }
    } else if (view.getId() == R.id.punch_out_marker_button_LLADA) {
      if (attendanceList.isEmpty()) return;
      AttendanceModel attendanceCheckOutLocation = (AttendanceModel) attendanceList.get(0);
      if (attendanceCheckOutLocation != null && attendanceCheckOutLocation.getPunchOutLatitude() != 0D && attendanceCheckOutLocation.getPunchOutLongitude() != 0D) {
        CommonMethods.animateCameraToRadius(googleMap, new LatLng(attendanceCheckOutLocation.getPunchOutLatitude(), attendanceCheckOutLocation.getPunchOutLongitude()), 0d, 150);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_display_position_map);
    setCompanyCheckRequired(true);

    // get values from bundle
    Bundle extras = getIntent().getExtras();
    // Without extras there is no person, and setupToolbar would dereference it, so the activity
    // finishes and returns before reaching it.
    if (extras != null) {
      person = (PersonModel) extras.getSerializable("PersonModel");
      attendanceList = (ArrayList) extras.getSerializable("AttendanceList");
    } else {
      finish();
      return;
    }

    // setup toolbar
    setupToolbar();

    // load views
    try {
      // If view setup throws, the error is only logged and getMapAsync may never be called, so no
      // markers appear.
      initViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create Options Menu Icons
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_display_attendance, menu);

    MenuItem menuItem = menu.findItem(R.id.map_MEADA);
    Drawable drawable = menuItem.getIcon();

    if (drawable != null) {
      // mutate() gives this menu icon its own drawable state so the white tint does not spread to
      // other users of the same drawable resource.
      drawable.mutate();
      drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Empties the record list and removes all markers from the map when the screen is torn down.
    if (attendanceList != null && !attendanceList.isEmpty())
      attendanceList.clear();
    if (googleMap != null)
      googleMap.clear();
    super.onDestroy();
    System.gc();
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {

    this.googleMap = googleMap;

    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);  //initialize Map
    googleMap.getUiSettings().setZoomControlsEnabled(true); //enable zoom controls (+/- buttons)
    googleMap.getUiSettings().setZoomGesturesEnabled(true); // enable two figure zooming
    googleMap.getUiSettings().setCompassEnabled(true); // enable compass

    // Returning null from getInfoWindow keeps the default bubble frame, which then wraps the view
    // from getInfoContents: the marker title in bold and centred above its snippet.
    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

      // Use default InfoWindow frame
      @Override
      public View getInfoWindow(Marker marker) {
        return null;
      }

      // Defines the contents of the InfoWindow
      @Override
      public View getInfoContents(Marker marker) {

        Context ctx = getApplicationContext();

        // Initializing a new Linear Layout
        LinearLayout linearInfoWindow = new LinearLayout(ctx);
        linearInfoWindow.setOrientation(LinearLayout.VERTICAL);

        TextView labelUserName = new TextView(ctx);
        labelUserName.setTextColor(Color.BLACK);
        labelUserName.setGravity(Gravity.CENTER);
        labelUserName.setTypeface(null, Typeface.BOLD);
        labelUserName.setText(marker.getTitle());

        TextView userLocation = new TextView(ctx);
        userLocation.setTextColor(Color.BLACK);
        userLocation.setTypeface(null, Typeface.BOLD);
        userLocation.setText(marker.getSnippet());

        linearInfoWindow.addView(labelUserName);
        linearInfoWindow.addView(userLocation);

        return linearInfoWindow;
      }
    });

    // Each non-null record adds up to two pins, punch-in and punch-out, each skipped when either
    // coordinate is 0; the snippet reads "<punch date> (<time>)".
    int count = attendanceList.size();
    for (int i = 0; i < count; i++) {
      AttendanceModel attendance = (AttendanceModel) attendanceList.get(i);
      if (attendance != null) {

        /*================= PUNCH IN LOCATION PIN ====================*/
        if (attendance.getPunchInLatitude() != 0D && attendance.getPunchInLongitude() != 0D) {
          googleMap.addMarker(new MarkerOptions()
              .position(new LatLng(attendance.getPunchInLatitude(), attendance.getPunchInLongitude()))
              .title("Punch In")
              .snippet(attendance.getPunchDate().concat(" (").concat(attendance.getPunchInTime()).concat(")"))
              .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_punch_in)));
          // A second, position-only MarkerOptions is stored so the bounds can be computed from the
          // list rather than from the Marker objects returned by addMarker.
          LatLng latlng = new LatLng(attendance.getPunchInLatitude(), attendance.getPunchInLongitude());
          MarkerOptions options = new MarkerOptions();
          options.position(latlng);
          markerOptionsList.add(options);
        }
        /*================= PUNCH OUT LOCATION PIN ====================*/
        if (attendance.getPunchOutLatitude() != 0D && attendance.getPunchOutLongitude() != 0D) {
          googleMap.addMarker(new MarkerOptions()
              .position(new LatLng(attendance.getPunchOutLatitude(), attendance.getPunchOutLongitude()))
              .title("Punch Out")
              .snippet(attendance.getPunchDate().concat(" (").concat(attendance.getPunchOutTime()).concat(")"))
              .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_punch_out)));
          LatLng latlng = new LatLng(attendance.getPunchOutLatitude(), attendance.getPunchOutLongitude());
          MarkerOptions options = new MarkerOptions();
          options.position(latlng);
          markerOptionsList.add(options);
        }

        // centre all markers into view
        fitMarkersInView(markerOptionsList);
      }
    }

    // The time and address texts describe a single record only; with zero or several records (say
    // three) all pins are still drawn, but mapContainer is set to GONE.
    if (count == 1) {
      AttendanceModel attendance = (AttendanceModel) attendanceList.get(0);
      // validate null
      if (attendance != null) {
        // set check-in time
        if (!TextUtils.isEmpty(attendance.getPunchInTime())) {
          punchInTimeView.setText(attendance.getPunchInTime());
        } else {
          punchInTimeView.setText("N/A");
        }
        // set check-in location
        if (attendance.getPunchInLatitude() != 0D && attendance.getPunchInLongitude() != 0D) {
          // The address lookup is handed the TextView to fill, so the text shown comes from
          // CommonMethods rather than being set here.
          CommonMethods.setAddressFromLocation(this, attendance.getPunchInLatitude(), attendance.getPunchInLongitude(), punchInLocationView);
        } else {
          punchInLocationView.setText("N/A");
        }
        // set check-out time
        if (!TextUtils.isEmpty(attendance.getPunchOutTime())) {
          punchOutTimeView.setText(attendance.getPunchOutTime());
        } else {
          punchOutTimeView.setText("N/A");
        }
        // set check-outlocation
        if (attendance.getPunchOutLatitude() != 0D && attendance.getPunchOutLongitude() != 0D) {
          CommonMethods.setAddressFromLocation(this, attendance.getPunchOutLatitude(), attendance.getPunchOutLongitude(), punchOutLocationView);
        } else {
          punchOutLocationView.setText("N/A");
        }
      }
    } else {
      // Reached both for an empty list and for more than one record.
      mapContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Handle Option Menu Items
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.map_MEADA) {
      // Shows the person's details, formatted by CommonMethods, in an info dialog.
      CommonMethods.showInfoDialog(this, CommonMethods.getPersonDetails(person));
    }
    // Reports every menu item as handled, whichever id it has.
    return true;
  }
}
