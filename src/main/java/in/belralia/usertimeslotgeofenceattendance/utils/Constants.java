package in.belralia.usertimeslotgeofenceattendance.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Node and folder names of the app's data, and shared patterns. Each node is named after what its
 * callers store in it.
 */
public final class Constants {
    /**
     * These strings are the stored path names, so renaming one makes new data go to a new place
     * while existing data stays under the old name.
     */
    public static final String ROOT_NODE = "AttendanceApp";
    public static final String PUBLIC_HOLIDAYS_NODE = "PublicHolidays";
    public static final String COMPANIES_NODE = "Companies";
    public static final String BRANCHES_NODE = "Branches";
    public static final String BREAK_TYPES_NODE = "BreakTypes";
    public static final String REGISTRATION_REQUESTS_NODE = "RegistrationRequests";
    /**
     * The stored name differs from the constant's name; AppStartTest checks that employeesRef ends
     * in this node.
     */
    public static final String EMPLOYEES_NODE = "Persons";
    public static final String ATTENDANCE_NODE = "Attendance";
    public static final String PHONE_MAPPING_REQUESTS_NODE = "PhoneMappingRequests";
    public static final String WORK_AREAS_NODE = "WorkAreas";
    public static final String TIME_SHEETS_NODE = "TimeSheets";
    public static final String NOTIFICATIONS_NODE = "Notifications";
    public static final String ANNOUNCEMENTS_NODE = "Announcements";
    public static final String HELP_NODE = "Help";
    public static final String ADVANCE_PAY_NODE = "AdvancePay";
    public static final String EMPLOYEE_YEAR_DETAILS_NODE = "EmployeeYearDetails";
    public static final String LEAVE_REQUESTS_NODE = "Leaves";
    public static final String PROFILE_IMAGES_FOLDER = "ProfileImages";
    public static final String COMPANY_LOGOS_FOLDER = "CompanyLogos";
    public static final String ATTENDANCE_IMAGES_FOLDER = "AttendanceImages";
    public static final String TIME_SHEET_PROOFS_FOLDER = "TimeSheetProofs";
    public static final String LEAVE_PROOFS_FOLDER = "LeaveProofs";

    /**
     * hh is the 12-hour clock and needs the a marker to tell morning from evening; MMM and a
     * follow the locale used to format or parse.
     */
    public static final String DATE_TIME_FORMAT = "dd MMM yyyy hh:mm a";
    /**
     * Aliases of the AppConstants patterns: change a pattern there so every alias moves with it.
     */
    public static final String DATE_FORMAT = AppConstants.DATE_FORMAT;
    public static final String DATE_PATTERN_SELECTED = AppConstants.DATE_FORMAT;
    public static final String DOB_DATE_FORMAT = AppConstants.DATE_FORMAT;
    public static final String MONTH_YEAR_FORMAT = AppConstants.MONTH_YEAR_FORMAT;
    public static final String MONTH_YEAR_PATTERN = AppConstants.MONTH_YEAR_FORMAT;
    /** The month node of attendance records. */
    public static final String DATE_PATTERN_KEY = AppConstants.MONTH_YEAR_FORMAT;
    public static final String MONTH_NAME_FORMAT = AppConstants.MONTH_NAME_FORMAT;
    public static final String MONTH_PATTERN = AppConstants.MONTH_NAME_FORMAT;
    public static final String YEAR_FORMAT = AppConstants.YEAR_FORMAT;
    public static final String YEAR_PATTERN = AppConstants.YEAR_FORMAT;
    public static final String DAY_FORMAT = AppConstants.DAY_FORMAT;
    public static final String TIME_FORMAT = AppConstants.TIME_FORMAT;

    /** Two decimals with a dot, whatever the device locale. */
    public static final DecimalFormat AMOUNT_FORMAT = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    // Work types stored in a person's workType; the text is also shown as it is.
    public static final String WORK_TYPE_FULL_TIME = "Full Time";
    public static final String WORK_TYPE_PART_TIME = "Part Time";
    /** The work type without a time slot (see AppConstants.WORK_TYPE_WITHOUT_TIME_SLOT). */
    public static final String WORK_TYPE_NO_TIME = "Without Time Slot";
    /**
     * Aliases hold the same text as the base constants, so an equals check against either matches.
     */
    public static final String WORK_TYPE_OPEN = WORK_TYPE_NO_TIME;
    /** Full time follows its fixed time slots. */
    public static final String WORK_TYPE_TIME_SLOT = WORK_TYPE_FULL_TIME;
    /** Part time: flexible slots, paid by the day. */
    public static final String WORK_TYPE_FLEXIBLE = WORK_TYPE_PART_TIME;
    public static final String WORK_TYPE_DAILY = WORK_TYPE_PART_TIME;
    public static final String DAILY_WORK_TYPE = WORK_TYPE_PART_TIME;

    /** Firestore collection of tracking points: collection / company code / person key. */
    public static final String TRACKING_COLLECTION = "LocationTracking";
    /**
     * The same collection as TRACKING_COLLECTION.
     */
    public static final String LOCATION_HISTORY_COLLECTION = TRACKING_COLLECTION;
    /** Day offset (negative): location history is kept and shown for the last 7 days. */
    public static final int LOCATION_HISTORY_DAYS = -7;

    /**
     * Holds only constants and is never instantiated.
     */
    private Constants() {
    }
}
