/*
 * Handles an alarm broadcast by posting a clock-in reminder notification, but only when the stored
 * reminder preference is turned on.
 */
package in.belralia.usertimeslotgeofenceattendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import app.res.DrawableIds;

import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;

import notification.PendingNotification;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String pTitle = "Clock-In Reminder";
        String pMessage = "Its time to mark your daily attendance. Deny if you have already marked attendance.";
        // The preference defaults to false, so a device that never saved this setting gets no
        // reminder even though the alarm fires.
        boolean isClockInReminderEnable = AppPreferences.getBoolean("KEY_IS_CLOCK_IN_REMINDER_ENABLE",false);
        if(isClockInReminderEnable) {
            // Notification text is handed over through static fields read by the helper
            PendingNotification.title = pTitle;
            PendingNotification.channelName = pTitle;
            PendingNotification.message = pMessage;
            // All three fields must be assigned before show runs; the icon is decoded from
            // resources on every broadcast and passed in together with the current time.
            NotificationHelper.show(context, BitmapFactory.decodeResource(context.getResources(), DrawableIds.clockInReminderIcon), CommonMethods.getCurrentTime());
        }
    }
}
