package in.belralia.usertimeslotgeofenceattendance.utils;

/**
 * Shared values of the app. Many names stand for one stored shape: every pattern that builds or
 * reads a stored key has to give the same text as the pattern the writer used, so those names are
 * defined from one another. Constants holds some of the same things under other names.
 */
public final class AppConstants {

    // Stored date shapes.
    /** Month node of attendance and timesheets, monthYear of holidays and reports ("Jan 2025"). */
    public static final String MONTH_YEAR_FORMAT = "MMM yyyy";
    /** A day: punchDate, attendance and holiday dates, leave from/to dates ("05 Jan 2025"). */
    public static final String DATE_FORMAT = "dd " + MONTH_YEAR_FORMAT;
    /** A punch time as stored and shown ("09:05 AM"). */
    public static final String TIME_FORMAT = "hh:mm a";
    /**
     * Taken from Constants so that both classes write and read the same date-time text.
     */
    public static final String DATE_TIME_FORMAT = Constants.DATE_TIME_FORMAT;
    /** Year node of leave requests and of yearly employee details. */
    public static final String YEAR_FORMAT = "yyyy";
    /** English month name, as DayCountUtils reads it. */
    public static final String MONTH_FORMAT = "MMMM";
    public static final String MONTH_NAME_FORMAT = MONTH_FORMAT;
    /** Day of month, read back with Integer.parseInt. */
    public static final String DAY_FORMAT = "dd";
    public static final String DAY_OF_MONTH_FORMAT = DAY_FORMAT;

    // The same shapes under the names the screens use.
    public static final String ATTENDANCE_NODE_FORMAT = MONTH_YEAR_FORMAT;
    /**
     * All of these aliases follow MONTH_YEAR_FORMAT or DATE_FORMAT. Changing one alias alone would
     * make its readers disagree with the writers of the same stored text.
     */
    public static final String ATTENDANCE_NODE_DATE_FORMAT = MONTH_YEAR_FORMAT;
    public static final String DATE_FORMAT_RANGE = MONTH_YEAR_FORMAT;
    public static final String DATE_FORMAT_DAY = DATE_FORMAT;
    public static final String DATE_KEY_FORMAT = DATE_FORMAT;
    public static final String DATE_PATTERN = DATE_FORMAT;
    public static final String DD_MM_YYYY = DATE_FORMAT;
    public static final String DISPLAY_DATE_FORMAT = DATE_FORMAT;
    public static final String LEAVE_ENTRY_DATE_FORMAT = DATE_FORMAT;
    public static final String NOTIFICATION_DATE_FORMAT = DATE_FORMAT;
    public static final String PUNCH_DATE_FORMAT = DATE_FORMAT;
    public static final String REGISTRATION_DATE_FORMAT = DATE_FORMAT;
    public static final String DATE_TIME_PATTERN = DATE_TIME_FORMAT;
    public static final String DISPLAY_DATE_TIME_FORMAT = DATE_TIME_FORMAT;
    public static final String SERVER_DATE_TIME_FORMAT = DATE_TIME_FORMAT;
    /** Subscription expiry, written by the purchase flow and read back by sign-in. */
    public static final String DATE_FORMAT_EXPIRY = DATE_TIME_FORMAT;
    /**
     * Written and read back with the same pattern; a different pattern here would break parsing of
     * expiries already stored.
     */
    public static final String EXPIRY_DATE_FORMAT = DATE_FORMAT_EXPIRY;
    /** The attendance clock shows the time that a punch records. */
    public static final String CLOCK_FORMAT = TIME_FORMAT;
    /**
     * Must stay equal to TIME_FORMAT, so the clock shows a time exactly as the punch stores it.
     */
    public static final String CLOCK_DATE_FORMAT = TIME_FORMAT;
    public static final String TIME_FORMAT_12H = TIME_FORMAT;
    /** Hours and minutes as typed into the time-slot fields ("08:30"). */
    public static final String HOURS_FORMAT = "HH:mm";
    /**
     * 24-hour ("08:30"), unlike the 12-hour TIME_FORMAT ("08:30 AM").
     */
    public static final String TIME_FORMAT_24H = HOURS_FORMAT;
    /** Display only ("5 Jan 2025"). */
    public static final String D_MMM_YYYY2 = "d MMM yyyy";

    // User types: stored in userType and as the prefix of userType_emailId / userType_mobileNo.
    public static final String USER_TYPE_ADMIN = "ADMIN";
    public static final String USER_TYPE_EMPLOYEE = "EMPLOYEE";
    /** Approvers looked up by type are the admins; employees with approval rights come on top. */
    public static final String USER_TYPE_MANAGER = USER_TYPE_ADMIN;
    /**
     * Both equal "EMPLOYEE", so they match the same stored userType prefix.
     */
    public static final String USER_TYPE_USER = USER_TYPE_EMPLOYEE;
    public static final String EMPLOYEE_USER_TYPE = USER_TYPE_EMPLOYEE;
    /** Employees belong to a branch; admins do not. */
    public static final String BRANCH_USER_TYPE = USER_TYPE_EMPLOYEE;

    // Work types stored in a person's workType (compared ignoring case).
    public static final String WORK_TYPE_FULL_TIME = Constants.WORK_TYPE_FULL_TIME;
    public static final String WORK_TYPE_PART_TIME = Constants.WORK_TYPE_PART_TIME;
    /** The work type that has no time slot: always a full day, worked hours only. */
    public static final String WORK_TYPE_WITHOUT_TIME_SLOT = Constants.WORK_TYPE_NO_TIME;
    public static final String WORK_TYPE_WITHOUT_TIME_SLOTS = WORK_TYPE_WITHOUT_TIME_SLOT;
    public static final String EXEMPT_WORK_TYPE = WORK_TYPE_WITHOUT_TIME_SLOT;
    /**
     * Equal to the work type without time slots, so an hours-only attendance is recognised by that
     * work type.
     */
    public static final String ATTENDANCE_TYPE_HOURS = WORK_TYPE_WITHOUT_TIME_SLOT;

    /** Type of a row in a day's work/break timeline. */
    public static final String TYPE_WORK = "WORK";
    public static final String TYPE_BREAK = "BREAK";

    /** Placeholder shown while a punch is missing. */
    public static final String DEFAULT_PUNCH_IN_TIME = "--:-- --";
    /**
     * Punch-in and punch-out show the same placeholder.
     */
    public static final String DEFAULT_PUNCH_OUT_TIME = "--:-- --";
    public static final String DEFAULT_PUNCH_IN_TEXT = DEFAULT_PUNCH_IN_TIME;
    public static final String DEFAULT_PUNCH_OUT_TEXT = DEFAULT_PUNCH_OUT_TIME;

    /** Clock-in reminder time until the user picks one (09:00). */
    public static final int DEFAULT_CLOCK_IN_REMINDER_HOUR = 9;
    public static final int DEFAULT_CLOCK_IN_REMINDER_MIN = 0;

    /** Days back a leave may be entered for, until the company sets its own limit. */
    public static final int DEFAULT_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY = 7;
    /**
     * The company's own limit has this as its upper bound.
     */
    public static final int MAX_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY = 30;

    // Firestore: tracking points live under collection / company code / person key.
    public static final String TRACKING_COLLECTION = Constants.TRACKING_COLLECTION;
    public static final String FIRESTORE_TRACKING_COLLECTION = TRACKING_COLLECTION;
    /** Day offset (negative) before which tracking points are removed; history shows the rest. */
    public static final int PRE_TRACKING_DAYS = Constants.LOCATION_HISTORY_DAYS;

    // Extras of the address lookup service.
    public static final String FS_ADD_RECEIVER_KEY = "in.belralia.usertimeslotgeofenceattendance.RECEIVER";
    /**
     * These extras carry the package name as a prefix, which keeps them from clashing with other
     * extras on the same intent.
     */
    public static final String FS_LCTN_RESULT = "in.belralia.usertimeslotgeofenceattendance.LOCATION_DATA_EXTRA";
    public static final String FS_ADD_RESULT = "in.belralia.usertimeslotgeofenceattendance.RESULT_DATA_KEY";
    /** Which request the address answers (check-in or the user's own location). */
    public static final String FS_ADD_RECEIVER = "in.belralia.usertimeslotgeofenceattendance.REQUEST_FOR";

    /** Seconds to wait for a reverse-geocoded address. */
    public static final int ADDRESS_TIMEOUT_SECONDS = 10;
    /** JPEG quality (0-100) asked of the image picker. */
    public static final int IMAGE_COMPRESSION_QUALITY = 80;
    /** Face recognition is offered as a way to verify a person. */
    public static final boolean FACE_RECOGNITION_ENABLED = true;

    /**
     * Holds values only, so it is never instantiated.
     */
    private AppConstants() {
    }

    /** Node of the company's notes / rules for employees (NotesRulesFragment): NOTES_NODE / company code / key. */
    public static final String NOTES_NODE = "NotesRules";
}
