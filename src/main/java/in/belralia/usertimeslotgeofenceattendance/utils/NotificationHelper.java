package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import in.belralia.usertimeslotgeofenceattendance.R;

import notification.PendingNotification;

/**
 * Posts the app's local notifications (clock-in reminder, subscription reminders) from the text
 * left in PendingNotification, and keeps the count of notifications posted since the inbox was
 * last read.
 */
public abstract class NotificationHelper {
    /**
     * Static, so the count lasts only as long as the process and starts at zero again after a
     * restart.
     */
    private static int unreadCount = 0;

    /**
     * Shows PendingNotification's title and message with the given large icon; time is shown as
     * the sub-text. Tapping opens the app. A notification of the same kind replaces the previous one.
     */
    public static void show(Context context, Bitmap largeIcon, String time) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelName = PendingNotification.channelName != null ? PendingNotification.channelName : PendingNotification.title;
        if (channelName == null) {
            channelName = context.getString(R.string.app_name);
        }
        // Example: type SUBSCRIPTION gives "<package>.SUBSCRIPTION". The id's hash is also the
        // notification id and the PendingIntent request code, so each kind replaces only its own
        // earlier notification.
        String channelId = context.getPackageName() + "." + (PendingNotification.type != null ? PendingNotification.type : channelName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed. Android keeps the importance and
            // the user's settings from the first creation.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH));
        }

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = null;
        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_IMMUTABLE is required from API 31. The request code is fixed per channel, so
            // FLAG_UPDATE_CURRENT reuses the earlier PendingIntent.
            contentIntent = PendingIntent.getActivity(context, channelId.hashCode(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Incremented before building, so the first notification shows 1.
        unreadCount++;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentTitle(PendingNotification.title)
                .setContentText(PendingNotification.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(PendingNotification.message))
                .setSubText(time)
                .setNumber(unreadCount)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        manager.notify(channelId.hashCode(), builder.build());
    }

    /**
     * Called once the notification inbox has been read: the count starts again from zero.
     */
    public static void refresh() {
        unreadCount = 0;
    }
}
