/*
 * Shows one person's newest tracked location for the current day on a Google map and keeps it
 * refreshed. onCreate reads the PersonModel from the intent extras, sets up the toolbar and builds
 * a Firestore query in initViews. onMapReady stores the map and runs the first fetch, and
 * onResume/onPause start and stop a Handler loop that repeats the fetch. Each query result goes
 * through onQueryComplete to updateMarker, which downloads the profile image in the background and
 * then creates or moves the marker, and to showLocation, which fills the text panel. The map,
 * marker and cameraNeedsMove fields are shared across these callbacks.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.listener.GeoInterpolator;
import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.MarkerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DisplayEmployeeCurrentLocationOnMapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Lower bound for the tracking query: midnight plus one second of the current local day,
     * compared with a strict greater-than.
     */
    private long startOfDayMillis;
    private GoogleMap map = null;
    private LinearLayout locationPanel;
    private TextView latLngText;
    private TextView addressText;
    private Handler handler;
    private Marker marker;
    private PersonModel person = null;
    /**
     * Stays true until the first result has animated the camera; later results move only the
     * marker, so the user's own panning is kept.
     */
    private boolean cameraNeedsMove = true;
    /**
     * Null until initViews builds it; fetchLatestLocation does not query while it is null.
     */
    private Query trackingQuery = null;

    /**
     * Each run fetches once and then posts itself again, so the loop continues until stopRefresh
     * removes the pending callback.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Handlers", "Called on main thread");
            fetchLatestLocation();
            handler.postDelayed(refreshTask, AppPreferences.getLocationTrackingIntervalToViewInMap());
        }
    };

    /**
     * Needs a non-null person, because the query path uses person.getFirebaseKey(). Milliseconds
     * are not reset, so at 15:42:10.250 the bound becomes 00:00:01.250 of the same day.
     */
    private void initViews() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        Date today = c.getTime();
        startOfDayMillis = today.getTime();
        locationPanel = findViewById(R.id.bottomView2);
        latLngText = findViewById(R.id.area_latlng);
        addressText = findViewById(R.id.area_address);
        LinearLayout viewHistoryButton = findViewById(R.id.buttonViewHistory);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Without the fragment, onMapReady never runs, so map stays null and the first fetch never
        // happens.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Hidden until showLocation receives a first result.
        locationPanel.setVisibility(View.GONE);
        // only today's tracking entries, newest one
        trackingQuery = FirebaseFirestore.getInstance().collection(Constants.TRACKING_COLLECTION).
                document(AppPreferences.getString("KEY_COMPANY_CODE", "")).
                collection(person.getFirebaseKey()).
                whereGreaterThan("dateTimeInMillis", startOfDayMillis).
                orderBy("dateTimeInMillis", Query.Direction.ASCENDING)
                .limitToLast(1);

        // The query path is tracking collection, then the company-code document, then a
        // subcollection named by the person's key. Ascending order combined with limitToLast(1)
        // returns only the newest entry after the start of the day.
        viewHistoryButton.setOnClickListener(this);

    }

    /**
     * Requires a non-null map; the only caller checks this first.
     */
    private void moveCameraTo(TrackingModel firstData) {
        LatLng latLng = new LatLng(firstData.getLatitude(), firstData.getLongitude());
        map.animateCamera(CameraUpdateFactory.newCameraPosition(buildCameraPosition(latLng)));
    }

    private void showLocation(TrackingModel data) {
        if (locationPanel.getVisibility() == View.GONE) {
            locationPanel.setVisibility(View.VISIBLE);
        }
        // The %s placeholders print the coordinates in their default double form, with no
        // rounding.
        latLngText.setText(String.format("( Lat : %s, Long : %s)", data.getLatitude(), data.getLongitude()));
        // The address is resolved and written into addressText by CommonMethods.
        CommonMethods.setAddressFromLocation(this, data.getLatitude(), data.getLongitude(), addressText);
    }

    /**
     * Called from onMapReady and from refreshTask. When offline, or when the query was never
     * built, only a toast is shown.
     */
    private void fetchLatestLocation() {
        if (CommonMethods.isNetworkAvailable(this) && trackingQuery != null) {
            trackingQuery.get()
                    .addOnCompleteListener(this::onQueryComplete)
                    .addOnFailureListener(DisplayEmployeeCurrentLocationOnMapActivity::showError);
            return;
        }
        CommonMethods.showToast(getString(R.string.no_internet_connection));
    }

    private CameraPosition buildCameraPosition(LatLng latLng) {
        return new CameraPosition.Builder()
                .target(latLng)
                .zoom(16)
                .build();
    }

    /**
     * Each call starts a new AsyncTask. The image download runs off the main thread, and
     * onPostExecute then updates the map on the main thread.
     */
    private void updateMarker(TrackingModel model) {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Bitmap> updateMarkerTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap image = null;
                // A null or empty image URL skips the download, and the default person icon is
                // used instead.
                if (!TextUtils.isEmpty(person.getProfileImage())) {
                    try {
                        URL url = new URL(person.getProfileImage());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // A failed connect is only printed. getInputStream then makes its own
                        // attempt, and its IOException is caught below, leaving image null.
                        try {
                            conn.connect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        InputStream input = conn.getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(input);
                        // decodeStream returns null for data it cannot decode, which also leads to
                        // the default icon.
                        if (bmp != null) {
                            image = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return image;
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                super.onPostExecute(image);
                // The bitmap download finishes asynchronously, and the activity may already be
                // closing by then, or the map may not exist. In that case the map is not touched.
                if (!isFinishing() && map != null) {
                    Date date = new Date();
                    date.setTime(model.getDateTimeInMillis());
                    LatLng newLatLng = new LatLng(model.getLatitude(), model.getLongitude());
                    // The marker and its icon are created once. Later results only update the
                    // title and snippet and move the existing marker, so the icon chosen first is
                    // kept.
                    if (marker == null) {
                        marker = map.addMarker(new MarkerOptions()
                                .position(newLatLng)
                                .title(person.getName())
                                .snippet(new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.US).format(date)));
                        if (image != null) {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(image)));
                        } else {
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_person_icon);
                            Bitmap smallMarker = Bitmap.createScaledBitmap(icon, 100, 100, false);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(smallMarker)));
                        }
                    } else {
                        marker.setTitle(person.getName());
                        marker.setSnippet(new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.US).format(date));
                        // Moves the existing marker toward the new position with MarkerUtils,
                        // using a great-circle interpolator instead of jumping to it.
                        MarkerUtils.animateMarker(marker, newLatLng, new GeoInterpolator.GreatCircleInterpolator());
                    }
                    // Re-showing the info window makes the changed title and snippet visible.
                    marker.showInfoWindow();
                }
            }
        };
        updateMarkerTask.execute();
    }

    /**
     * Renders layout_marker_view offscreen into a bitmap for use as a marker icon. The bitmap is
     * sized to the layout's measured size.
     */
    private Bitmap createMarkerIcon(Bitmap smallMarker) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerLayout = inflater.inflate(R.layout.layout_marker_view, null);
        ImageView markerIcon = markerLayout.findViewById(R.id.marker_image);

        markerIcon.setImageBitmap(smallMarker);

        // An UNSPECIFIED measure lets the layout take its natural size. The layout call then gives
        // it bounds at the origin so that draw paints into the bitmap.
        markerLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
        markerLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = markerLayout.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        }
        markerLayout.draw(canvas);
        return bitmap;
    }

    /**
     * Receives the result of trackingQuery.get(). Failures are only logged here, because the
     * separate failure listener shows the toast.
     */
    private void onQueryComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            if (task.getResult() != null && !task.getResult().isEmpty()) {
                QuerySnapshot querySnapshot = task.getResult();
                Objects.requireNonNull(querySnapshot);
                // Because of limitToLast(1), this loop runs at most once per fetch.
                for (QueryDocumentSnapshot document : querySnapshot) {
                    Log.d("MAP", document.getId() + " => " + document.getData());
                    TrackingModel model = document.toObject(TrackingModel.class);
                    showTrackingUpdate(model);
                    showLocation(model);
                    // The camera moves only once, and only after the map is ready. A result that
                    // arrives before the map is ready leaves the flag set for a later fetch.
                    if (cameraNeedsMove && map != null) {
                        moveCameraTo(model);
                        cameraNeedsMove = false;
                    }
                }
            } else {
                // An empty result hides any previously shown location text.
                locationPanel.setVisibility(View.GONE);
                CommonMethods.showToast(getString(R.string.no_location_data_found));
            }
        } else {
            Log.d("MAP", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Static so it can be passed as a method reference to addOnFailureListener.
     */
    private static void showError(Exception error) {
        CommonMethods.showToast(error.getMessage());
    }

    /**
     * Runs from a delayed post, so it skips hiding the view once the activity is finishing.
     */
    private void hideView(TextView view) {
        if (!isFinishing()) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so it matches the navigation click listener signature.
     */
    private void finishActivity(View view) {
        finish();
    }

    private void setupToolbar() {
        @SuppressLint("RestrictedApi") Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle(person.getName());
        toolbar.setTitle(getString(R.string.title_current_location));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::finishActivity);
    }

    private void showTrackingUpdate(TrackingModel data) {
        updateMarker(data);
    }

    /**
     * The first repeat comes after one full interval, because the immediate fetch is made by
     * onMapReady. It does nothing until onCreate has created the handler.
     */
    private void startRefresh() {
        if (handler != null)
            handler.postDelayed(refreshTask, AppPreferences.getLocationTrackingIntervalToViewInMap());
    }

    /**
     * Removes any pending run so that no fetch happens while paused or after destroy.
     */
    private void stopRefresh() {
        if (handler != null)
            handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onClick(View view) {
        // Opens the history screen, passing the same PersonModel under the same "PersonModel" key
        // that onCreate reads.
        if (view.getId() == R.id.buttonViewHistory) {
            //go to history view
            Bundle baseBundle = new Bundle();
            baseBundle.putSerializable("PersonModel", person);
            Intent historyView = new Intent(DisplayEmployeeCurrentLocationOnMapActivity.this, DisplayEmployeeLocationHistoryOnMapActivity.class);
            historyView.putExtras(baseBundle);
            startActivity(historyView);
        }
    }

    /**
     * Without a person in the extras, the activity finishes before the views or the handler are
     * set up. The handler then stays null, so startRefresh and stopRefresh do nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtimetracking);
        setCompanyCheckRequired(true);
        if (getIntent().getExtras() != null) {
            //get person data from the intent extras
            person = (PersonModel) getIntent().getExtras().getSerializable("PersonModel");
        }
        if (person == null) {
            finish();
            return;
        }
        setupToolbar();
        //init maps
        try {
            // Exceptions from initViews are only printed, which can leave trackingQuery null and
            // the map never requested.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView informationPanel = findViewById(R.id.info_panel);
        informationPanel.setText(CommonMethods.fromHtml("Here you can see new location at every <b>" + CommonMethods.getTrackingIntervalLabel() + "</b> if " + person.getName() + " is moving."));
        // Hides the hint after 10 seconds. The handler used for refreshes is created last, and
        // onResume, which runs after onCreate, then finds it set.
        new Handler(Looper.getMainLooper()).postDelayed(() -> hideView(informationPanel), 10000);
        //handler
        handler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_history, menu);
        MenuItem itemViewHistoryLocations = menu.findItem(R.id.menu_view_location_history);
        Drawable drawable = itemViewHistoryLocations.getIcon();
        if (drawable != null) {
            // mutate gives this menu item its own drawable state, so the white tint does not carry
            // over to other users of the same icon resource.
            drawable.mutate();
            drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Pending callbacks must be removed before the handler is cleared, or they could no longer
        // be cancelled.
        stopRefresh();
        handler = null;
        // A null map makes an image download that finishes late skip its marker update in
        // onPostExecute.
        if (map != null) {
            map.clear();
            map = null;
        }
        super.onDestroy();
        System.gc();
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        // Because getInfoWindow returns null, the default window frame is kept and only its
        // contents come from getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Builds a vertical title-and-snippet view for each marker that shows its info
                // window.
                Context context = getApplicationContext();
                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                snippet.setGravity(Gravity.CENTER);
                snippet.setTypeface(null, Typeface.NORMAL);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });
        // Runs the first fetch as soon as the map exists, instead of waiting for the first refresh
        // interval.
        fetchLatestLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu click events.
        if (item.getItemId() == R.id.menu_view_location_history) {
            // Returns true for every item, so only the history item has an action here; the up
            // arrow is handled by the toolbar's navigation listener.
            CommonMethods.showLocationOnMap(this, CommonMethods.getMapLocation(person));
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the repeating fetch while the screen is not visible.
        stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the repeating fetch, starting one interval from now.
        startRefresh();
    }

}
