/*
 * Decides whether attendance may be marked or edited for a person on a date, ending in either a
 * blocking dialog or a call to AttendanceCallback.onResult. Checks run in order: the weekly time
 * slot, then a public-holiday read, then a leave read. The last two are asynchronous Firebase
 * Realtime Database queries, and the leave outcome is settled in LeaveCheckListener and
 * HalfDayLeaveListener. The progress dialog opened before the holiday read stays up until one of
 * those listeners hides it. checkDayAllowed separately judges an attendance record that already
 * exists.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.Activity;
import android.text.TextUtils;

import app.res.ResourceIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public abstract class LeaveAttendanceChecker {
    /**
     * Shared with LeaveCheckListener, so the checked date and the leave from and to dates are
     * parsed with the same pattern and locale.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_PATTERN, Locale.US);

    /**
     * Holds the forSelf argument of the latest checkAttendanceDate call and picks the message
     * wording in both listeners; because it is static, a second check started before the first
     * finishes changes the first check's wording.
     */
    static boolean forSelf = true;

    /**
     * Checks if attendance can be marked for dateStr and reports the result to the callback.
     *
     * @param context Activity context
     * @param person Person model
     * @param dateStr Date string in format AppConstants.DATE_PATTERN
     * @param forSelf true when the user marks own attendance, false when editing another person's attendance.
     */
    public static void checkAttendanceDate(final Activity context, final PersonModel person, final String dateStr,
                                           final boolean forSelf, final AttendanceCallback callback) {
        LeaveAttendanceChecker.forSelf = forSelf;
        // get shop timing
        validateShopTiming(context, person, dateStr, callback);
    }

    /**
     * Validate shop timing for given date
     *
     * @param context Activity context
     * @param person Person model
     * @param dateStr Date string in format AppConstants.DATE_PATTERN
     * @param callback AttendanceCallback listener
     */
    private static void validateShopTiming(final Activity context, final PersonModel person, final String dateStr,
                                           final AttendanceCallback callback) {
        ArrayList<ShopTimingModel> timeSlotList = person.getTimeSlotList();
        // A person with no time slots at all gets a dialog, and the check stops without a
        // callback.
        if (timeSlotList != null && !timeSlotList.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_PATTERN, Locale.US);
            Date requestedDate = DateUtils.parseDate(dateStr, sdf);
            // An unparsable date ends the check here with no dialog and no callback.
            if (requestedDate == null) return;
            // Locale.US gives English day names, so a Monday date becomes "MONDAY" and is matched
            // case-insensitively against each slot's day.
            sdf.applyPattern("EEEE"); // E.g Monday, Tuesday...
            String requestedDay = sdf.format(requestedDate).toUpperCase();

            ShopTimingModel model = null;
            // The first slot for that weekday wins; null entries are skipped.
            for (ShopTimingModel shopTimingModel : timeSlotList) {
                if (shopTimingModel != null && shopTimingModel.getDay().equalsIgnoreCase(requestedDay)) {
                    model = shopTimingModel;
                    break;
                }
            }
            // A slot with a blank from or to time counts the same as no slot for that day.
            if (model == null || model.getFromTime() == null || model.getFromTime().trim().isEmpty() ||
                    model.getToTime() == null || model.getToTime().trim().isEmpty()) {
                // A default timing lets a day without its own slot still be worked, so it goes on
                // to the holiday check instead of being rejected as a non-working day.
                if (CommonMethods.getDefaultTiming(person) != null) {
                    checkHolidayForDate(context, person, dateStr, callback);
                    return;
                }
                CommonMethods.showAlertDialog(context, context.getString(ResourceIds.nonWorkingDay),
                        forSelf ? context.getString(ResourceIds.nonWorkingDaySelfMessage) : context.getString(ResourceIds.nonWorkingDayOtherMessage),
                        null, context.getString(ResourceIds.ok));
                return;
            } else {
                // check for holidays or leaves
                checkHolidayForDate(context, person, dateStr, callback);
            }
        } else {
            CommonMethods.showAlertDialog(context, context.getString(ResourceIds.noTimeSlotTitle),
                    context.getString(ResourceIds.noTimeSlotMessage), null, context.getString(ResourceIds.ok));
        }
    }

    /**
     * Checks if a public holiday is added for the date of the Employee's branch
     * @param context Activity context
     * @param person Person model
     * @param dateStr Date string in format AppConstants.DATE_PATTERN
     * @param callback AttendanceCallback listener
     */
    private static void checkHolidayForDate(final Activity context, final PersonModel person, final String dateStr,
                                            final AttendanceCallback callback) {
        // Without a network connection only a no-internet dialog is shown, and no callback
        // follows.
        if (CommonMethods.isNetworkAvailable(context)) {
            // Shown here and hidden later by whichever listener ends the chain.
            CommonMethods.showProgressDialog(context);
            // Holidays are kept per company code and branch; the query returns the branch entries
            // whose date child equals dateStr exactly, so dateStr must use the same pattern as the
            // stored dates.
            AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getWorkForBranchCode())
                    .orderByChild("date").equalTo(dateStr).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        Iterator<DataSnapshot> iterator = snapshot.getChildren().iterator();
                        // Only the first matching holiday is read; its description fills the
                        // message.
                        if (iterator.hasNext()) {
                            HolidayModel holidayModel = iterator.next().getValue(HolidayModel.class);
                            // A public-holiday timing allows work on the holiday, so the leave
                            // check runs with isHoliday true, and that value is finally passed to
                            // the callback.
                            if (CommonMethods.getPublicHolidayTiming(person) != null) {
                                checkLeaveForDate(context, person, dateStr, true, callback);
                            } else {
                                CommonMethods.hideProgressDialog(context);
                                CommonMethods.showAlertDialog(context, context.getString(ResourceIds.publicHoliday), forSelf ?
                                                String.format(context.getString(ResourceIds.publicHolidaySelfMessage),
                                                        holidayModel != null ? holidayModel.getDescription() : ""
                                                ) : String.format(context.getString(ResourceIds.publicHolidayOtherMessage), holidayModel != null ? holidayModel.getDescription() : ""),
                                        null, context.getString(ResourceIds.ok));
                            }
                        }
                    } else {
                        // There is no holiday on that date, so the leave check runs with isHoliday
                        // false.
                        checkLeaveForDate(context, person, dateStr, false, callback);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    CommonMethods.hideProgressDialog(context);
                    CommonMethods.showAlertDialog(context, context.getString(ResourceIds.alertTitle), error.getMessage(),
                            null, context.getString(ResourceIds.ok));
                }
            });
        } else {
            CommonMethods.showNoInternetDialog(context);
        }
    }

    /**
     * Looks up the person's leave requests of the month for the given date
     */
    private static void checkLeaveForDate(final Activity context, final PersonModel person, final String dateStr,
                                          final boolean isHoliday, final AttendanceCallback callback) {
        SimpleDateFormat format = dateFormat;
        Date date = DateUtils.parseDate(dateStr, format);
        if (date == null) {
            CommonMethods.hideProgressDialog(context);
            return;
        }
        // endDate is parsed from the same dateStr, so dateMillis and dateEndMillis mark the same
        // instant, and the overlap tests in LeaveCheckListener compare each leave against a single
        // day.
        Date endDate = DateUtils.parseDate(dateStr, format);
        long dateMillis = date.getTime();
        long dateEndMillis = endDate != null ? endDate.getTime() : 0L;
        // Leave requests are stored per person under a month-style key built with
        // YEAR_FORMAT, so only leaves filed under the requested date's key are seen.
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey())
                .child(new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US).format(date))
                .addListenerForSingleValueEvent(new LeaveCheckListener(dateMillis, dateEndMillis, person, date, dateStr, context, callback, isHoliday));
    }

    /**
     * Called only when every check lets the date through; checkedDate is the date string that was
     * checked.
     */
    public interface AttendanceCallback {
        void onResult(String checkedDate, boolean isHoliday);
    }

    /**
     * Returns true only for a record whose transaction is already added and whose day can be
     * worked: an ordinary type, a non-working day when the person has a default timing, or a
     * public holiday when the person has a public-holiday timing. A full-day leave, or a
     * non-working day or holiday without the matching timing, shows a toast and returns false. A
     * record without a transaction returns false with no message.
     */
    public static boolean checkDayAllowed(final Activity context, final AttendanceModel attendanceModel, final PersonModel person) {
        if (attendanceModel.isTransactionAdded()) {
            if (attendanceModel.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue())) {
                CommonMethods.showToast("Full Day Leave");
            } else if (!attendanceModel.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue()) &&
                    (TextUtils.isEmpty(attendanceModel.getSubType()) || !attendanceModel.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue()))) {
                // Non-working days are recognized by either the type or the sub type.
                if (attendanceModel.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue()) ||
                        (!TextUtils.isEmpty(attendanceModel.getSubType()) && attendanceModel.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue()))) {
                    if (CommonMethods.getDefaultTiming(person) != null) {
                        return true;
                    } else {
                        CommonMethods.showToast(context.getString(ResourceIds.nonWorkingDay));
                    }
                } else {
                    return true; // Allowed
                }
            } else {
                // Reached for a public holiday given as either the type or the sub type.
                if (CommonMethods.getPublicHolidayTiming(person) != null) {
                    return true;
                } else {
                    CommonMethods.showToast(context.getString(ResourceIds.publicHoliday).concat(" : ").concat(attendanceModel.getDescription()));
                }
            }
        }
        return false;
    }
}
