package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;
import android.content.Intent;

import androidx.work.B_2;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.g_2;
import androidx.work.o_2;
import androidx.work.s_2;

import in.belralia.usertimeslotgeofenceattendance.activity.PunchOutAlarmActivity;

import java.util.concurrent.TimeUnit;

/**
 * Delayed worker that opens the punch-out alarm screen with the user name taken from its input
 * data.
 */
public class WorkManagerNotificationHandler extends Worker {

    public WorkManagerNotificationHandler(Context context,
                                          WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public o_2.a_2 doWork() {
        if (getInputData() != null) {
            String userName = getInputData().i("UserName");
            Intent alarmIntent = new Intent(getApplicationContext(), PunchOutAlarmActivity.class);
            alarmIntent.putExtra("UserName", userName);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an
            // application context rather than an activity.
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(alarmIntent);
        }
        // Reports success even when the input check fails, so the work is never retried.
        return o_2.a_2.c();
    }

    /**
     * One-time request delayed by delayMillis and tagged, so cancelByTag can remove it later;
     * policy is handed to l on the request builder.
     */
    public static void enqueueDelayed(long delayMillis, g_2 policy, String tag) {
        s_2 request = new s_2.a_2(WorkManagerNotificationHandler.class)
                .k(delayMillis, TimeUnit.MILLISECONDS)
                .a(tag)
                .l(policy)
                .b();
        B_2.d().b(request);
    }

    public static void cancelByTag(String tag) {
        // Cancels every pending request carrying this tag.
        B_2.d().a(tag);
    }
}
