package in.belralia.usertimeslotgeofenceattendance;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.res.ViewIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.service.FetchAddressIntentServices;
import in.belralia.usertimeslotgeofenceattendance.service.UploadLocationTrackingData;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Shared steps of the tests: the database stand-in's tree outlives a test, callbacks run on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs everything posted to the main looper (database callbacks, task listeners). */
    public static void idle() {
        // Runs only tasks due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AppPreferences keeps the SharedPreferences of the first Application it saw in a static field, and FileProvider
     * the folders of the first test's sandbox; both outlive a test: point them at this test's (empty) ones.
     */
    public static void resetPreferences() throws ReflectiveOperationException {
        // Nulled before init() so the fields are filled from this test's Application.
        for (String name : new String[]{"prefs", "editor"}) {
            Field field = AppPreferences.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppPreferences.init();
        // sCache is a private field; if it is renamed, this throws NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        System.clearProperty("stub.geocoder.places");
    }

    /** Gives the geocoder stand-in these places: a JSON array of {"address", "latitude", "longitude"}. */
    public static void geocoderPlaces(String json) throws IOException {
        // The file is removed when the JVM exits; the property holds only its path.
        File file = File.createTempFile("places", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.geocoder.places", file.getPath());
    }

    /** Robolectric only records started services: runs the address look-ups among them as the system would. */
    public static void runAddressService() {
        Intent intent;
        // Each call pops one recorded start, so the loop drains them all, and services other than
        // the address look-up are dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FetchAddressIntentServices.class.getName().equals(intent.getComponent().getClassName())) {
                FetchAddressIntentServices service = Robolectric.buildIntentService(FetchAddressIntentServices.class, intent).create().get();
                // onHandleIntent is protected, so it is called by reflection; it runs on the test
                // thread.
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            }
        }
        idle();
    }

    /** The taps that CommonMethods.isDoubleClick ignores follow another within a short while: forgets the last one. */
    public static void resetClick() {
        // Half of Long.MIN_VALUE keeps a difference like now − lastClickTime from overflowing:
        // with now ≈ 1.7e12 it is about 4.6e18, under Long.MAX_VALUE ≈ 9.2e18. Long.MIN_VALUE
        // itself would wrap to negative.
        ReflectionHelpers.setStaticField(CommonMethods.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    public static void clearDatabase() {
        // The empty path is the root, so the whole tree is removed.
        FirebaseDatabase.getInstance().getReference("").removeValue();
        idle();
    }

    public static void write(DatabaseReference ref, Object value) {
        ref.setValue(value);
        idle();
    }

    /** The value at ref mapped to type, or null when nothing is stored there. */
    public static <T> T read(DatabaseReference ref, Class<T> type) {
        Object[] value = new Object[1];
        // The array lets the callback hand back its value. If the callback never runs, read
        // returns null.
        ref.addListenerForSingleValueEvent(listener(snapshot -> value[0] = snapshot.exists() ? snapshot.getValue(type) : null));
        idle();
        return type.cast(value[0]);
    }

    /** The children that a query finds, mapped to type, in the query's order. */
    public static <T> List<T> readChildren(Query query, Class<T> type) {
        List<T> children = new ArrayList<>();
        query.addListenerForSingleValueEvent(listener(snapshot -> {
            for (DataSnapshot child : snapshot.getChildren()) children.add(child.getValue(type));
        }));
        idle();
        return children;
    }

    /** An empty database and preferences, with an admin of company signed in under the database key. */
    public static void signInAdmin(String company, String key) throws ReflectiveOperationException {
        clearDatabase();
        resetPreferences();
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, company);
        AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, key);
        // These key names must match the ones the app reads.
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", true);
    }

    /** As signInAdmin(company, key), with the admin's name kept as sign-in keeps it. */
    public static void signInAdmin(String company, String key, String name) throws ReflectiveOperationException {
        signInAdmin(company, key);
        AppPreferences.putString("KEY_USER_NAME", name);
    }

    /** A company branch as the database keeps it, under its code. */
    public static LocationModel branch(String code, String name) {
        LocationModel branch = new LocationModel(name, code);
        branch.setFirebaseKey(code);
        return branch;
    }

    /** Keeps these branches as the company's branch list, as sign-in caches it. */
    public static void branches(LocationModel... branches) {
        // Stored as Gson JSON of the list.
        AppPreferences.putString(AppPreferences.KEY_LOCATIONS_LIST, new Gson().toJson(Arrays.asList(branches)));
    }

    /** The admin dashboard, opened with what it loads at start shown. */
    public static AdminDashboardActivity openAdminDashboard() {
        // setup() runs create, start and resume; idle() then delivers the loads those started.
        AdminDashboardActivity activity = Robolectric.buildActivity(AdminDashboardActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The employee dashboard of person, opened as the permission screen opens it. */
    public static UserDashboardActivity openEmployeeDashboard(PersonModel person) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDashboardActivity.class)
                .putExtra("PersonModel", person).putExtra("FromUserPermissionScreen", true);
        UserDashboardActivity activity = Robolectric.buildActivity(UserDashboardActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Lays the list out on a 1080 x 4000 screen and gives the row at position. */
    public static View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout. A position outside the laid-out 4000 px gives
        // no view holder and fails with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the tile of the module moduleId in the dashboard's module list listId. */
    public static void clickModule(Activity activity, int listId, int moduleId) {
        RecyclerView list = activity.findViewById(listId);
        // findPositionById is called by reflection; the test fails if the adapter lacks it.
        int position = ReflectionHelpers.callInstanceMethod(list.getAdapter(), "findPositionById",
                ReflectionHelpers.ClassParameter.from(int.class, moduleId));
        // Scrolling first brings the row into the laid-out range.
        list.scrollToPosition(position);
        row(list, position).performClick();
        idle();
    }

    /** Taps the employee dashboard's tile that shows the title titleRes. */
    public static void clickModuleTitled(Activity activity, int titleRes) {
        RecyclerView modules = activity.findViewById(R.id.rv_user_modules);
        // 10000 px lays out every tile, since only laid-out children are searched.
        modules.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        modules.layout(0, 0, 1080, 10000);
        String title = activity.getString(titleRes);
        for (int i = 0; i < modules.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // The match is case-insensitive and on contained text, so a title contained in an
            // earlier tile's text picks that tile.
            modules.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                modules.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no module " + title);
    }

    /** The fragment of type that the activity shows (added under its class name), or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // The tag is the canonical name, with dots for nested classes.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName()));
    }

    /** The first view of type in the tree under root, depth first, or null. */
    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The message of the newest dialog. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // Fails if the dialog has no android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the positive button of the newest dialog and runs what that posts. */
    public static void confirmDialog() {
        // Idles first so a dialog still being posted is shown.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The count on the admin dashboard's notification bell. */
    public static String bellCount(AdminDashboardActivity activity) {
        LayerDrawable icon = (LayerDrawable) ((Toolbar) activity.findViewById(ViewIds.x8)).getMenu().findItem(ViewIds.Y5).getIcon();
        // Reads a private field named count by reflection.
        return ReflectionHelpers.getField(icon.findDrawableByLayerId(ViewIds.K2), "count");
    }

    /** Runs the worker that uploads the buffered tracking points, as WorkManager would. */
    public static ListenableWorker.Result runUploadWorker() {
        // Runnable::run runs the worker's tasks on the calling thread, and doWork() is called
        // directly, so the result is ready on return.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        ListenableWorker.Result result = new UploadLocationTrackingData(RuntimeEnvironment.getApplication(), params).doWork();
        idle();
        return result;
    }

    private interface SnapshotConsumer {
        void accept(DataSnapshot snapshot);
    }

    private static ValueEventListener listener(SnapshotConsumer consumer) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                consumer.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read fails the test, thrown from within idle().
                throw new AssertionError(error.getMessage());
            }
        };
    }
}
