/*
 * Robolectric tests for location tracking under company C1 with one branch, B1: the admin's
 * tracking switch, the worker that uploads buffered points to Firestore, the daily removal of old
 * points, and the live and history maps. Employees are written to the realtime database, while
 * points go either into the local TrackingDatabase or straight into the Firestore collection
 * TRACKING_COLLECTION/C1/employeeKey. openTrackingList walks from the dashboard's tracking module
 * through the branch list to the per-employee list. The map tests then follow the intent each row
 * starts, and check markers, polylines and text.
 */
package in.belralia.usertimeslotgeofenceattendance.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.work.ListenableWorker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.TestSupport;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayAllEmployeeCurrentLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayEmployeeCurrentLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayEmployeeLocationHistoryOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeLocationTrackingFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.LocationListFragment;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import tracking.TrackingDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Location tracking and maps: the admin's tracking screen, the upload worker, the maps, the clean-up. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    private static final String COMPANY = "C1";

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in as admin with branch B1 present, so the branch list in
        // openTrackingList always has a first row.
        TestSupport.signInAdmin(COMPANY, "admin");
        TestSupport.branches(TestSupport.branch("B1", "Head office"));
    }

    /**
     * Writes the employee to B1 with tracking on or off, as the tests need.
     */
    private static PersonModel employee(String key, String name, boolean tracking) {
        PersonModel person = new PersonModel();
        person.setFirebaseKey(key);
        person.setName(name);
        person.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
        person.setWorkForBranchCode("B1");
        person.setWorkForBranchName("Head office");
        person.setTrackingEnable(tracking);
        person.setShowMarkAttendanceOptionWhenVerifyAccountThough("CREDENTIAL");
        TestSupport.write(AttendanceApplication.employeesRef.child(COMPANY).child(key), person);
        return person;
    }

    /** Opens the dashboard's tracking module (8), taps the branch and gives the tracking screen's list. */
    private static RecyclerView openTrackingList(AdminDashboardActivity dashboard) {
        Bundle bundle = new Bundle();
        // Module id 8 tells LocationListFragment to act as the tracking module; the branch row
        // click then opens EmployeeLocationTrackingFragment.
        bundle.putInt("ModuleId", 8);
        dashboard.showFragment(new LocationListFragment(), bundle);
        TestSupport.idle();
        RecyclerView branches = TestSupport.shown(dashboard, LocationListFragment.class).requireView().findViewById(ViewIds.recyclerViewId);
        TestSupport.row(branches, 0).findViewById(ViewIds.locationContainer).performClick();
        TestSupport.idle();
        return TestSupport.shown(dashboard, EmployeeLocationTrackingFragment.class).requireView().findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.lstEmployeeLocationTracking_ChildItems);
    }

    @Test
    public void adminSwitchesTrackingOnAndOff() {
        employee("e1", "Ravi", false);
        AdminDashboardActivity dashboard = TestSupport.openAdminDashboard();
        RecyclerView list = openTrackingList(dashboard);
        // Each click stores the flipped switch state in the employee's trackingEnable field: the
        // first turns it on and the second turns it off.
        TestSupport.row(list, 0).findViewById(ViewIds.trackingSwitch).performClick();
        TestSupport.idle();
        assertEquals(Boolean.TRUE, TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1").child("trackingEnable"), Boolean.class));

        TestSupport.row(list, 0).findViewById(ViewIds.trackingSwitch).performClick();
        TestSupport.idle();
        assertEquals(Boolean.FALSE, TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1").child("trackingEnable"), Boolean.class));
    }

    /**
     * Builds a point for daysAgo days before now, with longitude fixed at 72.8 and accuracy 5.0.
     * Its date strings and millisecond times come from the same moment.
     */
    private static TrackingModel point(String employee, int daysAgo, double lat) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -daysAgo);
        Date when = calendar.getTime();
        return new TrackingModel(COMPANY, employee, lat, 72.8, 5.0,
                new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(when), when.getTime(),
                new SimpleDateFormat(AppConstants.DATE_FORMAT + " HH:mm:ss", Locale.US).format(when), when.getTime());
    }

    /**
     * The success listener fills the list only when the query completes, which the idle call
     * brings about before the list is returned.
     */
    private static List<QueryDocumentSnapshot> trackingDocuments(String employee) {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection(employee)
                .get().addOnSuccessListener(snapshot -> {
                    for (QueryDocumentSnapshot doc : snapshot) docs.add(doc);
                });
        TestSupport.idle();
        return docs;
    }

    private static List<?> bufferedPoints() {
        // Opens the local buffer only for the read and closes it in finally, so the worker later
        // sees an unlocked database. A null result from getAllTracking is treated as empty.
        TrackingDatabase db = new TrackingDatabase(RuntimeEnvironment.getApplication()).open();
        try {
            List<?> rows = db.getAllTracking();
            return rows != null ? rows : Collections.emptyList();
        } finally {
            db.close();
        }
    }

    @Test
    public void bufferedPointsAreUploadedPerEmployeeAndRemovedLocally() {
        TrackingDatabase db = new TrackingDatabase(RuntimeEnvironment.getApplication()).open();
        db.save(point("e1", 0, 19.1));
        db.save(point("e1", 0, 19.2));
        db.save(point("e2", 0, 18.5));
        db.close();

        // The three buffered points are sent as one document each to their own employee's
        // Firestore collection, and then removed from the local buffer.
        assertEquals(ListenableWorker.Result.success(), TestSupport.runUploadWorker());

        List<QueryDocumentSnapshot> e1 = trackingDocuments("e1");
        assertEquals(2, e1.size());
        List<QueryDocumentSnapshot> e2 = trackingDocuments("e2");
        assertEquals(1, e2.size());
        assertEquals(18.5, e2.get(0).toObject(TrackingModel.class).getLatitude(), 1e-9);
        assertTrue(bufferedPoints().isEmpty());
        // An empty buffer is a successful run that uploads nothing more.
        assertEquals(ListenableWorker.Result.success(), TestSupport.runUploadWorker());
        assertEquals(2, trackingDocuments("e1").size());
    }

    @Test
    public void dashboardCleansOldTrackingPointsOncePerDay() {
        employee("e1", "Ravi", true);
        employee("e2", "Mina", false);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection("e1").add(point("e1", 10, 19.0));
        firestore.collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection("e1").add(point("e1", 1, 19.1));
        // The e1 point from 10 days ago is old enough to be removed and the one from 1 day ago is
        // not. The e2 point is as old as e1's but belongs to an untracked employee.
        firestore.collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection("e2").add(point("e2", 10, 18.0));

        // The removal runs when the admin dashboard starts; no other action is needed.
        Robolectric.buildActivity(AdminDashboardActivity.class).setup();
        TestSupport.idle();

        List<QueryDocumentSnapshot> kept = trackingDocuments("e1");
        assertEquals(1, kept.size());
        assertEquals(19.1, kept.get(0).toObject(TrackingModel.class).getLatitude(), 1e-9);
        // Employees without tracking keep their points.
        assertEquals(1, trackingDocuments("e2").size());
        String today = new SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, Locale.US).format(new Date());
        // The run records today's date in a preference, and later launches compare against it.
        assertEquals(today, AppPreferences.getString("KEY_LOCATION_HISTORY_DELETE_DATE", ""));

        // Later the same day the dashboard leaves old points alone.
        firestore.collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection("e1").add(point("e1", 10, 19.0));
        // The preference already holds today, so the second launch skips removal and the new old
        // point remains (two documents).
        Robolectric.buildActivity(AdminDashboardActivity.class).setup();
        TestSupport.idle();
        assertEquals(2, trackingDocuments("e1").size());
    }

    private static void addPoint(String employee, int daysAgo, double lat, long minutesAgo) {
        TrackingModel p = point(employee, daysAgo, lat);
        // Moves only the time-of-day millis back by minutesAgo minutes; the date string and date
        // millis stay on the point's day. Worked example: minutesAgo = 30 subtracts 1,800,000 ms.
        p.setDateTimeInMillis(p.getDateTimeInMillis() - minutesAgo * 60000L);
        // Re-creates the point with the constructor that has no company or employee fields, so the
        // document holds only position and time.
        FirebaseFirestore.getInstance().collection(AppConstants.TRACKING_COLLECTION).document(COMPANY).collection(employee)
                .add(new TrackingModel(p.getLatitude(), p.getLongitude(), p.getAccuracy(), p.getDate(), p.getDateInMillis(),
                        p.getDateTime(), p.getDateTimeInMillis()));
    }

    private static GoogleMap mapOf(Activity activity) {
        // A one-slot array lets the lambda store the map. idle delivers the getMapAsync callback;
        // if no map fragment exists, the slot stays null.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) ((SupportMapFragment) f).getMapAsync(m -> map[0] = m);
        }
        TestSupport.idle();
        return map[0];
    }

    @Test
    public void liveLocationOfOneEmployeeAndOfAllTrackedEmployees() throws Exception {
        employee("e1", "Ravi", true);
        employee("e2", "Mina", true);
        employee("e3", "Omar", false);
        addPoint("e1", 0, 19.10, 30);
        addPoint("e1", 0, 19.20, 1);
        // Of e1's points, the 1-minute-old 19.20 is the newest today, ahead of the 30-minute-old
        // 19.10. The 19.90 point lies a day back. e3 has tracking off.
        addPoint("e1", 1, 19.90, 0);
        addPoint("e2", 0, 18.50, 5);
        addPoint("e3", 0, 17.00, 5);
        // Stubs the geocoder with one place near 19.201, 72.801, which the address service returns
        // for the shown point.
        TestSupport.geocoderPlaces("[{\"address\": \"Andheri, Mumbai\", \"latitude\": 19.201, \"longitude\": 72.801}]");
        AdminDashboardActivity dashboard = TestSupport.openAdminDashboard();
        RecyclerView list = openTrackingList(dashboard);

        // One employee: the newest point of today.
        TestSupport.row(list, 0).findViewById(ViewIds.trackingLayout).performClick();
        Intent one = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DisplayEmployeeCurrentLocationOnMapActivity.class.getName(), one.getComponent().getClassName());
        Activity live = Robolectric.buildActivity(DisplayEmployeeCurrentLocationOnMapActivity.class, one).setup().get();
        TestSupport.idle();
        String shown = ((TextView) live.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.area_latlng)).getText().toString();
        // The live screen shows the newest of today's points.
        assertTrue(shown, shown.contains("19.2"));
        // The address service answers from the geocoder.
        TestSupport.runAddressService();
        assertEquals("Andheri, Mumbai", ((TextView) live.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.area_address)).getText().toString());

        // All employees of the branch whose tracking is on.
        TestSupport.shown(dashboard, EmployeeLocationTrackingFragment.class).requireView()
                .findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.layoutEmployeeLocationTracking_Layout).performClick();
        Intent all = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DisplayAllEmployeeCurrentLocationOnMapActivity.class.getName(), all.getComponent().getClassName());
        Activity allMap = Robolectric.buildActivity(DisplayAllEmployeeCurrentLocationOnMapActivity.class, all).setup().get();
        TestSupport.idle();
        List<String> markers = new ArrayList<>();
        for (Marker marker : mapOf(allMap).getMarkers()) {
            markers.add(marker.getTitle() + "@" + marker.getPosition().latitude);
        }
        // Markers are sorted before comparing, so the map's own marker order does not matter; e3
        // is missing because its tracking is off.
        Collections.sort(markers);
        assertEquals("[Mina@18.5, Ravi@19.2]", markers.toString());
    }

    @Test
    public void dayHistoryShowsPathAndDistanceAndExports() {
        employee("e1", "Ravi", true);
        addPoint("e1", 0, 19.000, 30);
        addPoint("e1", 0, 19.001, 20);
        // Three of today's points, 10 minutes apart, moving north by 0.001° each. The point a day
        // back is not part of today's history.
        addPoint("e1", 0, 19.002, 10);
        addPoint("e1", 1, 19.500, 0);
        AdminDashboardActivity dashboard = TestSupport.openAdminDashboard();
        RecyclerView list = openTrackingList(dashboard);
        TestSupport.row(list, 0).findViewById(ViewIds.attendanceLayout).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DisplayEmployeeLocationHistoryOnMapActivity.class.getName(), open.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(DisplayEmployeeLocationHistoryOnMapActivity.class, open).setup().get();
        TestSupport.idle();

        // The single polyline holds only today's three points, in time order, ending at 19.002.
        List<com.google.android.gms.maps.model.LatLng> path = mapOf(history).getPolylines().get(0).getPoints();
        assertEquals(3, path.size());
        assertEquals(19.002, path.get(2).latitude, 1e-9);
        float[] leg = new float[1];
        // Adds up the two legs with the same Location.distanceBetween and Double sum, so
        // String.valueOf gives the very digits the screen prints before " M". Each 0.001° leg of
        // latitude is about 110 m.
        Double total = 0d;
        Location.distanceBetween(19.000, 72.8, 19.001, 72.8, leg);
        total += leg[0];
        Location.distanceBetween(19.001, 72.8, 19.002, 72.8, leg);
        total += leg[0];
        String distance = ((TextView) history.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.txtDistance)).getText().toString();
        assertTrue(distance, distance.contains(String.valueOf(total) + " M"));
        // A short route can be played back.
        android.view.View play = history.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab_play);
        assertEquals(android.view.View.VISIBLE, play.getVisibility());
        // Starting playback brings up the stop button.
        play.performClick();
        assertEquals(android.view.View.VISIBLE, history.findViewById(in.belralia.usertimeslotgeofenceattendance.R.id.fab_stop).getVisibility());

        // Export: the day's kept points go to a sheet in the tracking history folder.
        history.onOptionsItemSelected(new RoboMenuItem(in.belralia.usertimeslotgeofenceattendance.R.id.action_reset));
        TestSupport.confirmDialog();
        File folder = CommonMethods.getReportDirectory(CommonMethods.ReportFolder.APP_XLS_TRACKING_HISTORY, history, true, false, null, null);
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().startsWith("Ravi") && files[0].length() > 0);
    }

    @Test
    public void offlineTheSwitchIsPutBackAndNothingIsWritten() {
        employee("e1", "Ravi", false);
        AdminDashboardActivity dashboard = TestSupport.openAdminDashboard();
        RecyclerView list = openTrackingList(dashboard);
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) dashboard.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network simulates being offline before the switch is tapped.
        shadowOf(manager).setActiveNetworkInfo(null);
        androidx.appcompat.widget.SwitchCompat trackingSwitch = TestSupport.row(list, 0).findViewById(ViewIds.trackingSwitch);
        trackingSwitch.performClick();
        TestSupport.idle();
        // Offline, the switch is put back to off, trackingEnable stays false and a dialog is left
        // showing.
        assertEquals(false, trackingSwitch.isChecked());
        assertEquals(Boolean.FALSE, TestSupport.read(AttendanceApplication.employeesRef.child(COMPANY).child("e1").child("trackingEnable"), Boolean.class));
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
