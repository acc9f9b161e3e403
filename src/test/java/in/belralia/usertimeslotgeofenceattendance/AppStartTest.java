/*
 * Robolectric checks of application start. The first test checks that the running Application is
 * the context AttendanceApplication exposes, that its database references sit on the expected
 * nodes, and that the launcher is SplashActivity. The second test checks that stamping a last
 * login keeps the rest of the record.
 */
package in.belralia.usertimeslotgeofenceattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import in.belralia.usertimeslotgeofenceattendance.activity.SplashActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theLauncherIsSplashOnTheSetUpApplication() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(app, AttendanceApplication.getAppContext());
        // getKey returns only the last path segment, so these checks confirm node names, not full
        // paths.
        assertEquals(Constants.EMPLOYEES_NODE, AttendanceApplication.employeesRef.getKey());
        assertEquals(Constants.ATTENDANCE_NODE, AttendanceApplication.attendanceRef.getKey());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void lastLoginIsStampedWithoutTouchingTheRestOfTheRecord() throws Exception {
        // The database tree and preferences outlive earlier tests, so both are emptied first.
        TestSupport.clearDatabase();
        TestSupport.resetPreferences();
        // The record is written under C1, the same code stored here, because updateLastLogin is
        // given only the person key.
        AppPreferences.putString("KEY_COMPANY_CODE", "C1");
        PersonModel person = new PersonModel();
        person.setName("Asha");
        TestSupport.write(AttendanceApplication.employeesRef.child("C1").child("p1"), person);

        AttendanceApplication.updateLastLogin("p1");
        // The update is asynchronous; idle runs the posted database callbacks before the record is
        // read back.
        TestSupport.idle();

        PersonModel stored = TestSupport.read(AttendanceApplication.employeesRef.child("C1").child("p1"), PersonModel.class);
        assertEquals("Asha", stored.getName());
        // The name surviving shows the stamp did not overwrite the record; the time only has to
        // parse in DATE_TIME_FORMAT, since its value depends on the clock.
        assertNotNull(new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.getDefault()).parse(stored.getLastLogInDateTime()));
    }
}
