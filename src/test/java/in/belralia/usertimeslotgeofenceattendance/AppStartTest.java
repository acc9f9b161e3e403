package in.belralia.usertimeslotgeofenceattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.activity.SplashActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensSplashOnTheSetUpApplication() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, AttendanceApplication.getAppContext());
        assertEquals(Constants.EMPLOYEES_NODE, AttendanceApplication.employeesRef.getKey());
        assertEquals(Constants.GEO_FENCES_NODE, AttendanceApplication.geofencesRef.getKey());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void lastLoginIsStampedWithoutTouchingTheRestOfTheRecord() throws Exception {
        AppPreferences.putString("KEY_COMPANY_CODE", "C1");
        Map<String, Object> person = new HashMap<>();
        person.put("name", "Asha");
        AttendanceApplication.employeesRef.child("C1").child("p1").setValue(person);
        shadowOf(Looper.getMainLooper()).idle();

        AttendanceApplication.updateLastLogin("p1");
        shadowOf(Looper.getMainLooper()).idle();

        String[] read = new String[2];
        AttendanceApplication.employeesRef.child("C1").child("p1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                PersonModel stored = snapshot.getValue(PersonModel.class);
                read[0] = stored.getName();
                read[1] = stored.getLastLogInDateTime();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Asha", read[0]);
        assertNotNull(new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault()).parse(read[1]));
    }
}
