package in.belralia.usertimeslotgeofenceattendance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.service.FetchAddressIntentServices;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared steps of the tests: the database stand-in's tree outlives a test, callbacks run on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs everything posted to the main looper (database callbacks, task listeners). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * AppPreferences keeps the SharedPreferences of the first Application it saw in a static field, and FileProvider
     * the folders of the first test's sandbox; both outlive a test: point them at this test's (empty) ones.
     */
    public static void resetPreferences() throws ReflectiveOperationException {
        for (String name : new String[]{"prefs", "editor"}) {
            Field field = AppPreferences.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppPreferences.init();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        System.clearProperty("stub.geocoder.places");
    }

    /** Gives the geocoder stand-in these places: a JSON array of {"address", "latitude", "longitude"}. */
    public static void geocoderPlaces(String json) throws IOException {
        File file = File.createTempFile("places", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.geocoder.places", file.getPath());
    }

    /** Robolectric only records started services: runs the address look-ups among them as the system would. */
    public static void runAddressService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FetchAddressIntentServices.class.getName().equals(intent.getComponent().getClassName())) {
                FetchAddressIntentServices service = Robolectric.buildIntentService(FetchAddressIntentServices.class, intent).create().get();
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            }
        }
        idle();
    }

    public static void clearDatabase() {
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
                throw new AssertionError(error.getMessage());
            }
        };
    }
}
