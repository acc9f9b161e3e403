/*
 * Wraps one private SharedPreferences file in static getters and setters keyed by the KEY_
 * constants, plus three reset routines. init must run before any other method, because prefs and
 * editor stay null until it builds them from the application context. Later calls to init keep the
 * existing instance. Every put goes through the single shared editor and commits synchronously.
 * Each rewrite method reads a chosen set of values, clears the whole file and writes those values
 * back, so the three keep different amounts of state.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;

public abstract class AppPreferences {

    /**
     * Each key's stored string equals its constant name, so the file can be read by those names
     * directly.
     */
    public static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
    public static final String KEY_COMPANY_LOGO_URL = "KEY_COMPANY_LOGO_URL";
    public static final String KEY_COMPANY_CODE = "KEY_COMPANY_CODE";
    public static final String KEY_COMPANY_NAME = "KEY_COMPANY_NAME";
    public static final String KEY_COMPANY_REGISTRATION_DATE = "KEY_COMPANY_REGISTRATION_DATE";
    public static final String KEY_BASE_64_FOR_IN_APP_PURCHASE = "KEY_BASE_64_FOR_IN_APP_PURCHASE";
    public static final String KEY_COMPANY_FCM_KEY = "KEY_COMPANY_FCM_KEY";
    public static final String KEY_LOCATIONS_LIST = "KEY_LOCATIONS_LIST";
    public static final String KEY_IS_WELCOME_SCREEN_SHOWN = "KEY_IS_WELCOME_SCREEN_SHOWN";
    public static final String KEY_IS_PERMISSION_SCREEN_SHOWN = "KEY_IS_PERMISSION_SCREEN_SHOWN";
    public static final String KEY_SUBSCRIBED_PLAN_DETAILS = "KEY_SUBSCRIBED_PLAN_DETAILS";
    public static final String KEY_SUBSCRIPTION_EXPIRY_DATE = "KEY_SUBSCRIPTION_EXPIRY_DATE";
    public static final String KEY_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY = "KEY_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY";
    public static final String KEY_IS_BACK_DATE_LEAVE_ENTRY_ENABLE = "KEY_IS_BACK_DATE_LEAVE_ENTRY_ENABLE";
    public static final String KEY_APPLICATION_VERSION_NAME_AT_PLAYSTORE = "KEY_APPLICATION_VERSION_NAME_AT_PLAYSTORE";
    public static final String KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE = "KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE";
    public static final String KEY_ATTENDANCE_MARKED_DATE = "KEY_ATTENDANCE_MARKED_DATE";
    public static final String KEY_USER_FIREBASE_KEY = "KEY_USER_FIREBASE_KEY";
    public static final String KEY_FIREBASE_MESSAGING_KEY = "KEY_FIREBASE_MESSAGING_KEY";
    public static final String KEY_WORK_FOR_BRANCH_CODE = "KEY_WORK_FOR_BRANCH_CODE";
    public static final String KEY_WORK_FOR_BRANCH_NAME = "KEY_WORK_FOR_BRANCH_NAME";
    public static final String KEY_DIALOG_SHOWN_FOR_PUBLIC_HOLIDAY = "KEY_DIALOG_SHOWN_FOR_PUBLIC_HOLIDAY";
    public static final String KEY_DIALOG_SHOWN_FOR_TRACKING = "KEY_DIALOG_SHOWN_FOR_TRACKING";
    public static final String KEY_IS_TRACKING_ENABLE = "KEY_IS_TRACKING_ENABLE";
    public static final String KEY_TRACKING_DEVICE_ID = "KEY_TRACKING_DEVICE_ID";
    public static final String KEY_VERIFY_IDENTITY_USING_FINGER_PRINT = "KEY_VERIFY_IDENTITY_USING_FINGER_PRINT";
    public static final String KEY_NOTIFY_ME_FOR_ATTENDANCE = "KEY_NOTIFY_ME_FOR_ATTENDANCE";
    public static final String KEY_IS_CLOCK_IN_REMINDER_ENABLE = "KEY_IS_CLOCK_IN_REMINDER_ENABLE";
    public static final String KEY_CLOCK_IN_REMINDER_HOUR = "KEY_CLOCK_IN_REMINDER_HOUR";
    public static final String KEY_CLOCK_IN_REMINDER_MIN = "KEY_CLOCK_IN_REMINDER_MIN";
    public static final String KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE = "KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE";
    public static final String KEY_LOCATION_HISTORY_DELETE_DATE = "KEY_LOCATION_HISTORY_DELETE_DATE";
    public static final String KEY_LOCATION_TRACKING_INTERVAL = "KEY_LOCATION_TRACKING_INTERVAL";
    public static final String KEY_LOCATION_TRACKING_INTERVAL_TO_VIEW_IN_MAP = "KEY_LOCATION_TRACKING_INTERVAL_TO_VIEW_IN_MAP";
    public static final String KEY_LOCATION_TRACKING_SMALLEST_DISPLACEMENT = "KEY_LOCATION_TRACKING_SMALLEST_DISPLACEMENT";


    /**
     * One preferences instance and one editor are shared by every caller in the process; both are
     * null until init runs.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Keeps nearly everything, but keys not read here are lost by the clear. Among them are the
     * attendance marked date, the in-app purchase string, the messaging key, the Play Store
     * version name, the branch name and both back-date leave settings. As a result,
     * hasMarkedAttendanceToday returns false after this reset.
     */
    public static void rewriteAllPreferences() {

        // current values kept across the clear
        int versionCode = AppPreferences.getInt(AppPreferences.KEY_VERSION_CODE, 0);
        String logoUrl = AppPreferences.getString(AppPreferences.KEY_COMPANY_LOGO_URL, "");
        String companyCode = AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "");
        String companyName = AppPreferences.getString(AppPreferences.KEY_COMPANY_NAME, "");
        String registrationDate = AppPreferences.getString(AppPreferences.KEY_COMPANY_REGISTRATION_DATE, "");
        String fcmKey = AppPreferences.getString(AppPreferences.KEY_COMPANY_FCM_KEY, "");
        // The locations list is carried over as the raw stored string, with no parsing.
        String companyLocationList = AppPreferences.getString(AppPreferences.KEY_LOCATIONS_LIST, "");
        boolean isWelcomeScreenShown = AppPreferences.getBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, false);
        boolean isPermissionScreenShown = AppPreferences.getBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, false);
        boolean isDialogShownForPublicHoliday = AppPreferences.getBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_PUBLIC_HOLIDAY, false);
        boolean isDialogShownForTracking = AppPreferences.getBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_TRACKING, false);
        String subscribedPlanDetails = AppPreferences.getString(AppPreferences.KEY_SUBSCRIBED_PLAN_DETAILS, "");
        String subscriptionExpiryDate = AppPreferences.getString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, "");
        // This value comes from the geofencing key and is written back under the same key below.
        boolean shouldMarkAttendanceAutomatically = AppPreferences.getBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, false);
        String firebaseKey = AppPreferences.getString(AppPreferences.KEY_USER_FIREBASE_KEY, "");
        // Only the branch code is kept; KEY_WORK_FOR_BRANCH_NAME is not read, so the name is
        // cleared.
        String workForBranch = AppPreferences.getString(AppPreferences.KEY_WORK_FOR_BRANCH_CODE, "");
        boolean isTrackingEnable = AppPreferences.getBoolean(AppPreferences.KEY_IS_TRACKING_ENABLE, false);
        String trackingDeviceId = AppPreferences.getString(AppPreferences.KEY_TRACKING_DEVICE_ID, "");
        boolean isVerifyIdentityUsingFingerprint = AppPreferences.getBoolean(AppPreferences.KEY_VERIFY_IDENTITY_USING_FINGER_PRINT, false);
        boolean isNotifyMeForAttendance = AppPreferences.getBoolean(AppPreferences.KEY_NOTIFY_ME_FOR_ATTENDANCE, false);
        boolean isClockInReminderEnable = AppPreferences.getBoolean(AppPreferences.KEY_IS_CLOCK_IN_REMINDER_ENABLE, false);
        // An unset reminder time reads as the AppConstants default and is then written back, so
        // after the reset the key exists with that default.
        int clockInReminderHour = AppPreferences.getInt(AppPreferences.KEY_CLOCK_IN_REMINDER_HOUR, AppConstants.DEFAULT_CLOCK_IN_REMINDER_HOUR);
        int clockInReminderMin = AppPreferences.getInt(AppPreferences.KEY_CLOCK_IN_REMINDER_MIN, AppConstants.DEFAULT_CLOCK_IN_REMINDER_MIN);
        String contentCopyForAddEmployee = AppPreferences.getString(AppPreferences.KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE, "");
        String lastLocationHistoryDeleteDate = AppPreferences.getString(AppPreferences.KEY_LOCATION_HISTORY_DELETE_DATE, "");
        // These getters apply their own defaults, 60000 and 10, and log each value, so the rewrite
        // also logs three lines.
        int locationTrackingInterval = AppPreferences.getLocationTrackingInterval();
        int locationTrackingSmallestDisplacement = AppPreferences.getLocationTrackingSmallestDisplacement();
        int locationTrackingIntervalToViewInMap = AppPreferences.getLocationTrackingIntervalToViewInMap();

        // The clear has to come after all the reads, since reading afterwards would only return
        // defaults. Committing it alone applies it before any of the puts below.
        AppPreferences.editor.clear();
        AppPreferences.editor.commit();

        // Each put commits on its own, so every restored key is written to storage individually.
        // Keys that were absent before come back holding the defaults read above, for example ""
        // or false.
        AppPreferences.putInt(AppPreferences.KEY_VERSION_CODE, versionCode);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_LOGO_URL, logoUrl);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, companyCode);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_NAME, companyName);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_REGISTRATION_DATE, registrationDate);
        AppPreferences.putString(AppPreferences.KEY_COMPANY_FCM_KEY, fcmKey);
        AppPreferences.putString(AppPreferences.KEY_LOCATIONS_LIST, companyLocationList);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, isWelcomeScreenShown);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_PERMISSION_SCREEN_SHOWN, isPermissionScreenShown);
        AppPreferences.putBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_PUBLIC_HOLIDAY, isDialogShownForPublicHoliday);
        AppPreferences.putBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_TRACKING, isDialogShownForTracking);
        // KEY_USER_FIREBASE_KEY is restored here, while the basic and minimal resets keep
        // KEY_FIREBASE_MESSAGING_KEY instead.
        AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, firebaseKey);
        AppPreferences.putString(AppPreferences.KEY_WORK_FOR_BRANCH_CODE, workForBranch);
        AppPreferences.putString(AppPreferences.KEY_SUBSCRIBED_PLAN_DETAILS, subscribedPlanDetails);
        AppPreferences.putString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, subscriptionExpiryDate);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_TRACKING_ENABLE, isTrackingEnable);
        AppPreferences.putString(AppPreferences.KEY_TRACKING_DEVICE_ID, trackingDeviceId);
        AppPreferences.putBoolean(AppPreferences.KEY_VERIFY_IDENTITY_USING_FINGER_PRINT, isVerifyIdentityUsingFingerprint);
        AppPreferences.putBoolean(AppPreferences.KEY_NOTIFY_ME_FOR_ATTENDANCE, isNotifyMeForAttendance);
        AppPreferences.putBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, shouldMarkAttendanceAutomatically);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_CLOCK_IN_REMINDER_ENABLE, isClockInReminderEnable);
        AppPreferences.putInt(AppPreferences.KEY_CLOCK_IN_REMINDER_HOUR, clockInReminderHour);
        AppPreferences.putInt(AppPreferences.KEY_CLOCK_IN_REMINDER_MIN, clockInReminderMin);
        AppPreferences.putString(AppPreferences.KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE, contentCopyForAddEmployee);
        AppPreferences.putString(AppPreferences.KEY_LOCATION_HISTORY_DELETE_DATE, lastLocationHistoryDeleteDate);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_INTERVAL, locationTrackingInterval);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_SMALLEST_DISPLACEMENT, locationTrackingSmallestDisplacement);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_INTERVAL_TO_VIEW_IN_MAP, locationTrackingIntervalToViewInMap);

    }

    /**
     * Keeps the version code, the welcome flag, both dialog-shown flags, the in-app purchase
     * string, the Play Store version name, the messaging key and the three location tracking
     * settings. Company, subscription, reminder and tracking-device values are all cleared.
     */
    public static void rewriteBasicPreferences() {

        // current values kept across the clear
        int versionCode = AppPreferences.getInt(AppPreferences.KEY_VERSION_CODE, 0);
        boolean isWelcomeScreenShown = AppPreferences.getBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, false);
        boolean isDialogShownForPublicHoliday = AppPreferences.getBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_PUBLIC_HOLIDAY, false);
        boolean isDialogShownForTracking = AppPreferences.getBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_TRACKING, false);
        String in_app_purchase_base64 = AppPreferences.getString(AppPreferences.KEY_BASE_64_FOR_IN_APP_PURCHASE, "");
        // Uses the same fallback string as getAppVersionName, so an unset name is stored as that
        // literal after the reset.
        String appVersionName = AppPreferences.getString(AppPreferences.KEY_APPLICATION_VERSION_NAME_AT_PLAYSTORE, "1.1.66");
        String firebaseKey = AppPreferences.getString(AppPreferences.KEY_FIREBASE_MESSAGING_KEY, "");
        int locationTrackingInterval = AppPreferences.getLocationTrackingInterval();
        int locationTrackingSmallestDisplacement = AppPreferences.getLocationTrackingSmallestDisplacement();
        int locationTrackingIntervalToViewInMap = AppPreferences.getLocationTrackingIntervalToViewInMap();

        // As in rewriteAllPreferences, the clear is committed only after every value to keep has
        // been read.
        AppPreferences.editor.clear();
        AppPreferences.editor.commit();

        AppPreferences.putInt(AppPreferences.KEY_VERSION_CODE, versionCode);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, isWelcomeScreenShown);
        AppPreferences.putBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_PUBLIC_HOLIDAY, isDialogShownForPublicHoliday);
        AppPreferences.putBoolean(AppPreferences.KEY_DIALOG_SHOWN_FOR_TRACKING, isDialogShownForTracking);
        AppPreferences.putString(AppPreferences.KEY_BASE_64_FOR_IN_APP_PURCHASE, in_app_purchase_base64);
        AppPreferences.putString(AppPreferences.KEY_APPLICATION_VERSION_NAME_AT_PLAYSTORE, appVersionName);
        AppPreferences.putString(AppPreferences.KEY_FIREBASE_MESSAGING_KEY, firebaseKey);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_INTERVAL, locationTrackingInterval);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_SMALLEST_DISPLACEMENT, locationTrackingSmallestDisplacement);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_INTERVAL_TO_VIEW_IN_MAP, locationTrackingIntervalToViewInMap);

    }

    /**
     * Narrower than rewriteBasicPreferences: the two dialog-shown flags and the Play Store version
     * name are not kept. Only the version code, welcome flag, in-app purchase string, messaging
     * key and three location settings survive.
     */
    public static void rewriteMinimalPreferences() {

        // current values kept across the clear
        int versionCode = AppPreferences.getInt(AppPreferences.KEY_VERSION_CODE, 0);
        boolean isWelcomeScreenShown = AppPreferences.getBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, false);
        String in_app_purchase_base64 = AppPreferences.getString(AppPreferences.KEY_BASE_64_FOR_IN_APP_PURCHASE, "");
        String firebaseKey = AppPreferences.getString(AppPreferences.KEY_FIREBASE_MESSAGING_KEY, "");
        int locationTrackingInterval = AppPreferences.getLocationTrackingInterval();
        int locationTrackingSmallestDisplacement = AppPreferences.getLocationTrackingSmallestDisplacement();
        int locationTrackingIntervalToViewInMap = AppPreferences.getLocationTrackingIntervalToViewInMap();


        // The clear is committed before the puts, so the restored keys are the only ones left in
        // the file.
        AppPreferences.editor.clear();
        AppPreferences.editor.commit();

        AppPreferences.putInt(AppPreferences.KEY_VERSION_CODE, versionCode);
        AppPreferences.putBoolean(AppPreferences.KEY_IS_WELCOME_SCREEN_SHOWN, isWelcomeScreenShown);
        AppPreferences.putString(AppPreferences.KEY_BASE_64_FOR_IN_APP_PURCHASE, in_app_purchase_base64);
        AppPreferences.putString(AppPreferences.KEY_FIREBASE_MESSAGING_KEY, firebaseKey);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_INTERVAL, locationTrackingInterval);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_SMALLEST_DISPLACEMENT, locationTrackingSmallestDisplacement);
        AppPreferences.putInt(AppPreferences.KEY_LOCATION_TRACKING_INTERVAL_TO_VIEW_IN_MAP, locationTrackingIntervalToViewInMap);

    }

    /**
     * Returns the stored name, or the fixed fallback literal when none has been stored.
     */
    public static String getAppVersionName() {
        return getString(KEY_APPLICATION_VERSION_NAME_AT_PLAYSTORE, "1.1.66");
    }

    /**
     * Falls back to the AppConstants default when the server-side limit has not been stored.
     */
    public static int getBackDateLimitForLeave() {
        return getInt(AppPreferences.KEY_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY, AppConstants.DEFAULT_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY);
    }

    /**
     * Like the other getters, this throws NullPointerException if init has not run.
     * SharedPreferences throws ClassCastException if the key holds another type.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Lazy and unsynchronised: the first call creates prefs and its editor, and later calls reuse
     * them. MODE_PRIVATE limits the file to this app.
     */
    public static void init() {
        if (prefs == null) {
            prefs = AttendanceApplication.getAppContext().getSharedPreferences("tent_city_prefs", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Falls back to 60000 when unset and logs the value under the "Location" tag on every call.
     */
    public static int getLocationTrackingInterval() {
        int returnValue = getInt(KEY_LOCATION_TRACKING_INTERVAL, 60000);
        Log.d("Location", "getLocationTrackingInterval : " + returnValue);
        return returnValue;
    }

    /**
     * Same 60000 fallback as the tracking interval, but stored under a separate key so the two can
     * differ.
     */
    public static int getLocationTrackingIntervalToViewInMap() {
        int returnValue = getInt(KEY_LOCATION_TRACKING_INTERVAL_TO_VIEW_IN_MAP, 60000);
        Log.d("Location", "getLocationTrackingIntervalToViewInMap : " + returnValue);
        return returnValue;
    }

    /**
     * Falls back to 10 when unset; like the other location getters, it logs on every call.
     */
    public static int getLocationTrackingSmallestDisplacement() {
        int returnValue = getInt(KEY_LOCATION_TRACKING_SMALLEST_DISPLACEMENT, 10);
        Log.d("Location", "getLocationTrackingSmallestDisplacement : " + returnValue);
        return returnValue;
    }


    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * True for any non-empty stored value; the stored date string is not parsed here. Because
     * rewriteAllPreferences does not keep this key, it becomes false after that reset.
     */
    public static boolean hasMarkedAttendanceToday() {

        String markedDate = getString(KEY_ATTENDANCE_MARKED_DATE, "");
        return !markedDate.isEmpty();

    }

    /**
     * Stored as an int rather than a boolean; any non-zero value, such as 1 or -1, counts as
     * enabled, and an unset key counts as disabled.
     */
    public static boolean isBackDateLeaveEntryEnabled() {
        return getInt(AppPreferences.KEY_IS_BACK_DATE_LEAVE_ENTRY_ENABLE, 0) != 0;
    }

    /**
     * Reads the same key that rewriteAllPreferences preserves; the basic and minimal resets clear
     * it back to false.
     */
    public static boolean isTrackingEnabled() {
        return getBoolean(AppPreferences.KEY_IS_TRACKING_ENABLE, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean success result is
     * ignored. The same applies to putInt and putString.
     */
    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
}
