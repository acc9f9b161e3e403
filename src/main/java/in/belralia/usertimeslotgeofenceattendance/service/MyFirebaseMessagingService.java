package in.belralia.usertimeslotgeofenceattendance.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.NotificationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import notification.PendingNotification;

/**
 * Receives the app's pushes: each one is kept in the local notification inbox (Room) under
 * today's date and the company, shown as a system notification, and announced with the
 * "NewNotificationReceived" broadcast so open screens refresh their unread badge.
 * The data keys are the ones CommonMethods.sendNotification records: title (the kind, e.g.
 * "Leave"), subTitle (the heading shown), message, notificationFor and companyCode; pushes about
 * an employee coming in or going out may also carry selfieImage, latitude and longitude.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String ACTION_NEW_NOTIFICATION = "NewNotificationReceived";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Pushes with no data payload are dropped here and never reach the inbox.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Read once so the date, the text time and the millis all describe the same moment.
        Date now = new Date();
        NotificationModel notification = new NotificationModel();
        notification.setTitle(data.get("title"));
        notification.setNotificationTitle(data.get("subTitle"));
        notification.setNotificationMessage(data.get("message"));
        notification.setNotificationFor(data.get("notificationFor"));
        String companyCode = data.get("companyCode");
        // A missing or empty companyCode falls back to the stored preference, or "" if none.
        notification.setCompanyCode(TextUtils.isEmpty(companyCode) ? AppPreferences.getString("KEY_COMPANY_CODE", "") : companyCode);
        // The inbox is read by company and by the date in this format (NotificationListActivity).
        notification.setDate(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US).format(now));
        notification.setDateTime(new SimpleDateFormat(AppConstants.SERVER_DATE_TIME_FORMAT, Locale.US).format(now));
        notification.setDateTimeInMillis(now.getTime());
        // 0 marks the entry unread, which is what the badge counts.
        notification.setIsRead(0);
        notification.setSelfieImage(data.get("selfieImage"));
        notification.setLatitude(parseCoordinate(data.get("latitude")));
        notification.setLongitude(parseCoordinate(data.get("longitude")));
        // Room queries are refused on the main thread by default; this call runs on the thread
        // that delivers the message.
        NotificationsRoomDatabase.getInstance(this).notificationDao().insert(notification);

        // show() receives no title or message, so they go through these static fields, which must
        // be filled first.
        PendingNotification.title = notification.getNotificationTitle();
        PendingNotification.message = notification.getNotificationMessage();
        PendingNotification.type = notification.getTitle();
        PendingNotification.channelName = notification.getTitle();
        NotificationHelper.show(this, null, CommonMethods.getCurrentTime());
        sendNewNotificationBroadcast();
    }

    /**
     * The registration token is kept so it survives logout (AppPreferences keeps this key).
     */
    @Override
    public void onNewToken(String token) {
        AppPreferences.putString(AppPreferences.KEY_FIREBASE_MESSAGING_KEY, token);
    }

    /**
     * Tells the app's open screens (the admin dashboard's badge) that the inbox changed.
     */
    public static void sendNewNotificationBroadcast() {
        Context context = AttendanceApplication.getAppContext();
        // Null before the application has set its context; the broadcast is then skipped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_NEW_NOTIFICATION);
        // The package restriction keeps the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * A missing or non-numeric coordinate becomes 0, so 0,0 means the push carried no usable
     * position.
     */
    private static double parseCoordinate(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
