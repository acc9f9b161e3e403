/*
 * Schedules a daily repeating broadcast to AlarmReceiver at the clock-in reminder hour and minute
 * stored in AppPreferences, falling back to the AppConstants defaults. The alarm manager and
 * pending intent are kept in static fields so that cancelAlarm can cancel the alarm last
 * scheduled. Until scheduleClockInReminder has run once in the process, cancelAlarm does nothing.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import in.belralia.usertimeslotgeofenceattendance.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.Date;

public abstract class AlarmScheduler {

    /**
     * Building the PendingIntent with the same request code and receiver intent each time yields a
     * matching PendingIntent, which is what lets cancel and reschedule reach the earlier alarm.
     */
    public static int REQUEST_CODE = 100;

    private static AlarmManager alarmManager = null;
    private static PendingIntent pendingIntent = null;

    public static void cancelAlarm() {
        if (alarmManager != null)
            alarmManager.cancel(pendingIntent);
    }

    public static void scheduleClockInReminder(Context context) {

        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.setTimeInMillis(System.currentTimeMillis());
        // Only the hour and minute are replaced; seconds and milliseconds keep the current time's
        // values.
        alarmStartTime.set(Calendar.HOUR_OF_DAY, AppPreferences.getInt(AppPreferences.KEY_CLOCK_IN_REMINDER_HOUR, AppConstants.DEFAULT_CLOCK_IN_REMINDER_HOUR));
        alarmStartTime.set(Calendar.MINUTE, AppPreferences.getInt(AppPreferences.KEY_CLOCK_IN_REMINDER_MIN, AppConstants.DEFAULT_CLOCK_IN_REMINDER_MIN));

        Date currentTime = Calendar.getInstance().getTime();
        Date alarmTriggerTime = alarmStartTime.getTime();
        // Example: at 10:30 with a 09:00 reminder, today's trigger has passed, so the first alarm
        // moves to 09:00 tomorrow. Because the current time is read after alarmStartTime was
        // built, a reminder set for the current minute also lands tomorrow.
        if (currentTime.equals(alarmTriggerTime) || currentTime.after(alarmTriggerTime)) {
            alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setPackage(context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Cancels any alarm registered with a matching PendingIntent before the new one is set. On
        // the first call alarmManager is still null, so nothing is cancelled.
        cancelAlarm();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP fires at wall-clock time even when the device sleeps, and the alarm
            // repeats every INTERVAL_DAY from the first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    }

}
