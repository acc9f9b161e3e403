package in.belralia.usertimeslotgeofenceattendance.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.listener.DialogCallback;
import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.SplashActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AssignRightsModel;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.listener.DialogLifecycleListener;
import in.belralia.usertimeslotgeofenceattendance.model.HelpModel;
import in.belralia.usertimeslotgeofenceattendance.service.DeleteUserDataService;
import in.belralia.usertimeslotgeofenceattendance.service.FetchAddressIntentServices;
import in.belralia.usertimeslotgeofenceattendance.service.LocationTrackingService;
import java.util.HashMap;
import java.util.Map;
import android.graphics.Bitmap;
import app.listener.StringCallback;
import com.itextpdf.text.pdf.qrcode.ByteMatrix;
import com.itextpdf.text.pdf.qrcode.QRCodeWriter;
import in.belralia.usertimeslotgeofenceattendance.model.MasterEmployeeModel;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.CheckBox;
import in.belralia.usertimeslotgeofenceattendance.model.PerformanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.ReportsAttendanceSummaryModel;
import java.util.Calendar;
import in.belralia.usertimeslotgeofenceattendance.model.PerMonthTimeSheetEntryDaysModel;
import in.belralia.usertimeslotgeofenceattendance.model.TimeSheetEntryHistoryModel;
import in.belralia.usertimeslotgeofenceattendance.model.TrackingModel;
import in.belralia.usertimeslotgeofenceattendance.model.WorkAreaModel;
import android.app.NotificationManager;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;
import in.belralia.usertimeslotgeofenceattendance.BuildConfig;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardPermissionActivity;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import in.belralia.usertimeslotgeofenceattendance.model.LatLong;
import in.belralia.usertimeslotgeofenceattendance.service.UploadLocationTrackingData;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

/**
 * App-wide helpers shared by screens, adapters and loaders: dialogs, progress, messages, images,
 * time arithmetic on the "hh:mm a" punch times, time-slot lookups and small intents.
 */
public abstract class CommonMethods {

    /**
     * State of a loading request, carried by ApiResponse.
     */
    public enum Status {
        LOADING, SUCCESS, ERROR, RETRY
    }

    /**
     * Folders the app keeps its generated reports, proofs and QR codes in. Passed between screens
     * in a Bundle under "Folder".
     */
    public enum ReportFolder {
        /**
         * The constant names are the folder names on disk (see getReportDirectory). Renaming one
         * sends new files to a new folder, and the files already saved are no longer listed.
         */
        APP_ATTENDANCE_DATA,
        APP_ATTENDANCE_DETAILS_REPORT,
        APP_ATTENDANCE_SUMMARY_REPORT,
        APP_LEAVE_PROOF_IMAGE,
        APP_PDF_SALARY_SLIP_DATA,
        APP_QR_CODE,
        APP_TIMESHEET_IMAGE,
        APP_TIMESHEET_REPORT,
        APP_XLS_EMPLOYEES,
        APP_XLS_TODAY_PRESENT_EMPLOYEES,
        APP_XLS_TRACKING_HISTORY
    }

    /**
     * Lets an amount field hold digits with at most one decimal point and two decimals, e.g.
     * "1250.75".
     */
    public static class AmountInputFilter implements InputFilter {
        /**
         * Both parts are optional, so the empty text matches; \d{0,2} caps the decimals at two.
         */
        private static final Pattern AMOUNT = Pattern.compile("\\d*(\\.\\d{0,2})?");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text is built as it would read after the edit, so typing, pasting and deleting
            // in the middle are all checked. "12.3" plus a typed "45" would give "12.345" and is
            // refused. "", "." and "12." pass, so the field can be cleared and the point typed
            // before its digits.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // null keeps the typed text; an empty string rejects it.
            return AMOUNT.matcher(result).matches() ? null : "";
        }
    }

    /**
     * Code of the "Select Break Type" entry that heads the list for picking a break.
     */
    private static final int SELECT_BREAK_TYPE_CODE = -2;
    /**
     * Metres in one degree of latitude, and of longitude at the equator.
     */
    private static final double METERS_PER_DEGREE = 111320d;

    // ---------------------------------------------------------------- messages and dialogs

    /**
     * Shows a short toast on the application context. Calls from a worker thread are posted to
     * the main thread.
     */
    public static void showToast(String message) {
        Context context = AttendanceApplication.getAppContext();
        if (context == null || message == null) {
            return;
        }
        // A toast needs a thread with a looper, so calls from workers are posted to the main
        // thread. The context is the application's, so the toast outlives the screen.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Message dialog with one button that only closes it. When spannedMessage is given it is shown
     * instead of message.
     */
    public static void showAlertDialog(Activity activity, String title, String message, CharSequence spannedMessage,
                                       String positiveText) {
        // A dialog on a finishing activity has no window to attach to, so such calls are dropped.
        if (!canShowDialog(activity)) {
            return;
        }
        AlertDialog.Builder builder = createBuilder(activity, title, message, spannedMessage);
        builder.setPositiveButton(positiveText, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Message dialog whose only button hands the dialog to the callback; the callback decides
     * when to dismiss it. It cannot be cancelled with Back or by an outside tap.
     */
    public static void showAlertDialog(Activity activity, String title, String message, CharSequence spannedMessage,
                                       String positiveText, DialogCallback callback) {
        if (!canShowDialog(activity)) {
            return;
        }
        AlertDialog.Builder builder = createBuilder(activity, title, message, spannedMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, null);
        AlertDialog dialog = builder.create();
        // The button exists only once the dialog is shown. Setting its click listener here
        // replaces the one AlertDialog installs, so a tap no longer dismisses the dialog by
        // itself.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> callback.onDialogEvent(dialog)));
        dialog.show();
    }

    /**
     * Two-button dialog: the positive button calls onDialogOpen and the negative one
     * onDialogClose, each with the dialog, which the listener dismisses. It cannot be cancelled
     * with Back or by an outside tap.
     */
    public static void showAlertDialog(Activity activity, String title, String message, CharSequence spannedMessage,
                                       String positiveText, String negativeText, DialogStateListener listener) {
        if (!canShowDialog(activity)) {
            return;
        }
        AlertDialog.Builder builder = createBuilder(activity, title, message, spannedMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, null);
        AlertDialog dialog = builder.create();
        // As above: both buttons keep the dialog open until the listener dismisses it.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> listener.onDialogOpen(dialog));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> listener.onDialogClose(dialog));
        });
        dialog.show();
    }

    /**
     * Dialog with the given text and an OK button, used for information blocks such as a person's
     * details.
     */
    public static void showInfoDialog(Activity activity, String information) {
        if (!canShowDialog(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(information)
                .setPositiveButton(activity.getString(R.string.common_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Tells the user that the request needs an internet connection.
     */
    public static void showNoInternetDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        showAlertDialog(activity, activity.getString(R.string.common_no_internet_title),
                activity.getString(R.string.common_no_internet_message), null, activity.getString(R.string.common_ok));
    }

    /**
     * Shows the app-wide progress dialog; only one is ever on screen.
     */
    public static void showProgressDialog(Activity activity) {
        ProgressDialogHelper.showDialog(activity);
    }

    public static void hideProgressDialog(Activity activity) {
        ProgressDialogHelper.dismissDialog(activity);
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Connected means a network is attached, not that the internet answers.
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- pending action (re-login)

    /**
     * A signed-in user has a pending action when the app marked that a fresh login is needed.
     */
    public static boolean hasPendingAction(Activity activity) {
        return activity != null && !activity.isFinishing()
                && AppPreferences.getBoolean("KEY_IS_USER_LOGGED_IN", false)
                && AppPreferences.getBoolean("KEY_RE_LOGIN", false);
    }

    /**
     * Asks the user to log in again; on OK the login is cleared and the start screen (which leads to
     * sign-in) opens on an empty back stack. The company stays selected.
     */
    public static void handlePendingAction(Activity activity) {
        showAlertDialog(activity, activity.getString(R.string.common_relogin_title),
                activity.getString(R.string.common_relogin_message), null, activity.getString(R.string.common_ok),
                dialog -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Both flags are cleared before leaving, so the start screen does not ask
                    // again.
                    AppPreferences.putBoolean("KEY_RE_LOGIN", false);
                    AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", false);
                    Intent intent = new Intent(activity, SplashActivity.class);
                    // CLEAR_TASK takes effect only together with NEW_TASK. Together they drop
                    // every screen of the task before the start screen opens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                });
    }

    // ---------------------------------------------------------------- images

    /**
     * Loads the image at url (web address or file path) into the view, showing the placeholder
     * while loading and when loading fails.
     */
    public static void loadImage(Activity activity, String url, ImageView imageView, Drawable placeholder) {
        // Glide.with throws for a destroyed activity, so the load is skipped once the screen is
        // gone.
        if (!canLoadInto(activity)) {
            return;
        }
        Glide.with(activity)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * Shows the placeholder in the view, cancelling any load still pending for it (recycled rows).
     */
    public static void setPlaceholderImage(Activity activity, ImageView imageView, Drawable placeholder) {
        if (!canLoadInto(activity)) {
            return;
        }
        // clear cancels the pending request, which could otherwise finish later and replace the
        // placeholder.
        Glide.with(activity).clear(imageView);
        imageView.setImageDrawable(placeholder);
    }

    /**
     * Opens the image full screen; a tap closes it.
     */
    public static void showImagePreview(Activity activity, String imageUrl) {
        if (!canLoadInto(activity)) {
            return;
        }
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            showToast(activity.getString(R.string.common_image_not_available));
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(imageView);
        Glide.with(activity).load(imageUrl.trim()).into(imageView);
        dialog.show();
    }

    /**
     * A random colour of the given material shade ("400" reads the array mdcolor_400), grey when
     * no such array exists.
     */
    public static int getColorShade(Activity activity, String shade) {
        int color = Color.GRAY;
        int arrayId = activity.getResources().getIdentifier("mdcolor_" + shade, "array", activity.getPackageName());
        if (arrayId != 0) {
            // getIdentifier gives 0 when no such array exists. The TypedArray is recycled after
            // use, as the framework requires.
            TypedArray colors = activity.getResources().obtainTypedArray(arrayId);
            if (colors.length() > 0) {
                color = colors.getColor(new Random().nextInt(colors.length()), Color.GRAY);
            }
            colors.recycle();
        }
        return color;
    }

    // ---------------------------------------------------------------- text

    /**
     * Renders HTML text (entities, tags) for a TextView; null gives empty text.
     */
    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Formats an amount given as text with grouping and two decimals, e.g. "1250.5" gives
     * "1,250.50". Text that is not a number is returned as it is.
     */
    public static String formatAmount(String amount) {
        if (amount == null) {
            return "";
        }
        try {
            double value = Double.parseDouble(amount.trim().replace(",", ""));
            // US symbols fix the decimal point and the grouping comma whatever the device locale.
            // Commas are stripped before parsing, so formatted text such as "1,250.50" reads back.
            return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * Label of a billing period in ISO-8601 form, e.g. "P1M" gives "1 Month" and "P3M" gives
     * "3 Months". Other text is returned as it is.
     */
    public static String getPeriodLabel(String period) {
        if (period == null) {
            return "";
        }
        // Only day, week, month and year units match, so the default case is "Y". "P0M" gives "0
        // Months".
        Matcher matcher = Pattern.compile("P(\\d+)([DWMY])").matcher(period.trim().toUpperCase(Locale.US));
        if (!matcher.matches()) {
            return period;
        }
        int count = Integer.parseInt(matcher.group(1));
        String unit;
        switch (matcher.group(2)) {
            case "D":
                unit = "Day";
                break;
            case "W":
                unit = "Week";
                break;
            case "M":
                unit = "Month";
                break;
            default:
                unit = "Year";
                break;
        }
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /**
     * The current time of day in AppConstants.TIME_FORMAT, e.g. "09:05 AM".
     */
    public static String getCurrentTime() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- time arithmetic

    /**
     * Minutes from start to end, both in AppConstants.TIME_FORMAT. An end before the start is
     * taken as the next day. Text that does not parse gives 0.
     */
    public static int getTimeDifference(String startTime, String endTime) {
        Date start = parseTime(startTime);
        Date end = parseTime(endTime);
        if (start == null || end == null) {
            return 0;
        }
        // Both dates fall on the same day, so only the times differ. "10:00 PM" to "02:00 AM"
        // gives -1200, which becomes 240. Equal times give 0, not a full day.
        int minutes = (int) ((end.getTime() - start.getTime()) / 60000L);
        if (minutes < 0) {
            minutes += 24 * 60;
        }
        return minutes;
    }

    /**
     * Minutes as "HH:MM", e.g. 75 gives "01:15" and -30 gives "-00:30".
     */
    public static String formatMinutes(int minutes) {
        int abs = Math.abs(minutes);
        return (minutes < 0 ? "-" : "") + String.format(Locale.US, "%02d:%02d", abs / 60, abs % 60);
    }

    /**
     * Minutes between punch in and punch out, less the finished breaks whose type does not count
     * as working hours. Breaks of an unknown type are taken off as well.
     */
    public static int getWorkedMinutes(String punchInTime, String punchOutTime, List<BreakModel> breaks) {
        if (TextUtils.isEmpty(punchInTime) || TextUtils.isEmpty(punchOutTime)) {
            return 0;
        }
        int minutes = getTimeDifference(punchInTime, punchOutTime);
        if (breaks != null && !breaks.isEmpty()) {
            // All stored types, active or not, so a break whose type was later switched off keeps
            // its setting.
            ArrayList<BreakTypeModel> breakTypes = getBreakTypes(false);
            for (BreakModel breakModel : breaks) {
                if (breakModel == null || TextUtils.isEmpty(breakModel.getBreakStartTime())
                        || TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                    continue;
                }
                boolean countsAsWork = false;
                for (BreakTypeModel breakType : breakTypes) {
                    if (breakType.getCode() == breakModel.getBreakType()) {
                        countsAsWork = breakType.isConsiderAsWorkingHours();
                        break;
                    }
                }
                if (!countsAsWork) {
                    // getTimeDifference wraps at midnight, so a break from "11:45 PM" to "12:15
                    // AM" takes off 30 minutes. With punches "09:00 AM" to "06:00 PM" (540) and a
                    // 45-minute break of a type that is not working time, the result is 495.
                    minutes -= getTimeDifference(breakModel.getBreakStartTime(), breakModel.getBreakStopTime());
                }
            }
        }
        // Breaks longer than the time between the punches never give a negative total.
        return Math.max(minutes, 0);
    }

    /**
     * Half of a full day's "HH:MM" hours, as "HH:MM"; e.g. "08:30" gives "04:15".
     */
    public static String getHalfDayHours(String hoursForFullDay) {
        // Integer division drops an odd minute: "08:45" is 525 minutes and gives 262, shown as
        // "04:22".
        int half = toMinutes(hoursForFullDay) / 2;
        return String.format(Locale.US, "%02d:%02d", half / 60, half % 60);
    }

    // ---------------------------------------------------------------- time slots and grace

    /**
     * The person's timing for working on a public holiday: the PUBLIC_HOLIDAY slot when both of
     * its times are set, else null (no work on holidays). The list's own object is returned.
     */
    public static ShopTimingModel getPublicHolidayTiming(PersonModel person) {
        return findFilledSlot(person, "PUBLIC_HOLIDAY");
    }

    /**
     * The person's timing for days without their own slot (weekly off / non-working days): the
     * NON_WORKING_DAY slot when both of its times are set, else null. The list's own object is
     * returned.
     */
    public static ShopTimingModel getDefaultTiming(PersonModel person) {
        return findFilledSlot(person, "NON_WORKING_DAY");
    }

    /**
     * Grace time (company setting) is on.
     */
    public static boolean isAutoAdjustEnabled() {
        return AppPreferences.getInt("KEY_IS_GRACE_TIME_ENABLE", 0) != 0;
    }

    /**
     * How many days a month grace time may be used (company setting).
     */
    public static int getMaxAdjustCount() {
        return AppPreferences.getInt("KEY_GRACE_TIME_USAGE_LIMIT", 0);
    }

    /**
     * Applies grace time to a finished day: when the worked minutes fall short of the slot's full
     * day (or, if half days are allowed, of its half day) by no more than the company's grace
     * minutes, the day is raised to that level and the grace is recorded. onAdjusted runs only
     * when grace was applied. A day that already carries grace is left alone.
     */
    public static void adjustAttendance(AttendanceModel attendance, ShopTimingModel slot, Runnable onAdjusted) {
        if (attendance == null || slot == null || attendance.isGracePeriodApplied()
                || TextUtils.isEmpty(attendance.getPunchInTime()) || TextUtils.isEmpty(attendance.getPunchOutTime())) {
            return;
        }
        int graceMinutes = AppPreferences.getInt("KEY_GRACE_TIME_IN_MINUTE", 0);
        if (graceMinutes <= 0) {
            return;
        }
        int worked = getWorkedMinutes(attendance.getPunchInTime(), attendance.getPunchOutTime(), attendance.getBreakList());
        int fullDay = toMinutes(slot.getHoursForFullDay());
        int halfDay = slot.isHalfDayAllow() ? toMinutes(slot.getHoursForHalfDay()) : 0;

        int shortfall;
        // The full day is tried first, so a day within grace of both levels is raised to the full
        // day. With fullDay 480 and grace 15, 470 worked gives present 1.0 and 10 grace minutes.
        // 460 falls outside and is tried against the half day.
        if (fullDay > 0 && worked < fullDay && fullDay - worked <= graceMinutes) {
            shortfall = fullDay - worked;
            attendance.setPresentDay(1.0);
            attendance.setType(AttendanceType.PRESENT_DAY.getValue());
        } else if (halfDay > 0 && worked < halfDay && halfDay - worked <= graceMinutes) {
            shortfall = halfDay - worked;
            attendance.setPresentDay(0.5);
            attendance.setType(AttendanceType.HALF_DAY.getValue());
        } else {
            return;
        }
        // The day now ends exactly at its level, so no overtime is left over.
        attendance.setOverTimeInMinutes(0);
        attendance.setGracePeriodApplied(true);
        attendance.setGracePeriodAddedInMinutes(shortfall);
        if (onAdjusted != null) {
            onAdjusted.run();
        }
    }

    // ---------------------------------------------------------------- break types

    /**
     * Break types cached from the company's list. For picking a break (forSelection) only active
     * types are given, headed by a "Select Break Type" entry with code -2; the list stays empty
     * when no type is active.
     */
    public static ArrayList<BreakTypeModel> getBreakTypes(boolean forSelection) {
        ArrayList<BreakTypeModel> result = new ArrayList<>();
        String json = AppPreferences.getString("KEY_TYPE_OF_BREAK_LIST", "");
        if (TextUtils.isEmpty(json)) {
            return result;
        }
        ArrayList<BreakTypeModel> stored = new Gson().fromJson(json, new TypeToken<ArrayList<BreakTypeModel>>() {
        }.getType());
        if (stored == null) {
            return result;
        }
        for (BreakTypeModel breakType : stored) {
            if (breakType != null && (!forSelection || breakType.isActive())) {
                result.add(breakType);
            }
        }
        if (forSelection && !result.isEmpty()) {
            // The heading entry takes position 0, so real break types start at 1. It is added only
            // when at least one type is active, so an empty list means nothing to choose.
            result.add(0, new BreakTypeModel(AttendanceApplication.getAppContext().getString(R.string.common_select_break_type),
                    SELECT_BREAK_TYPE_CODE));
        }
        return result;
    }

    /**
     * Name of the break type with this code, or an empty string when the code is unknown.
     */
    public static String getBreakTypeName(int code) {
        for (BreakTypeModel breakType : getBreakTypes(false)) {
            if (breakType.getCode() == code) {
                return breakType.getName() == null ? "" : breakType.getName();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- persons

    /**
     * The person's number with the country dialling code in front, e.g. "+919876543210".
     */
    public static String getMobileNumber(PersonModel person) {
        String code = person.getMobileDialerCode() == null ? "" : person.getMobileDialerCode().trim();
        String number = person.getMobileNo() == null ? "" : person.getMobileNo().trim();
        return code.concat(number);
    }

    /**
     * The person's details as lines of text, for showing or sharing; empty fields are left out.
     */
    public static String getPersonDetails(PersonModel person) {
        StringBuilder details = new StringBuilder();
        appendLine(details, "Name", person.getName());
        appendLine(details, "Designation", person.getDesignation());
        appendLine(details, "Branch", person.getWorkForBranchName());
        appendLine(details, "Mobile No", getMobileNumber(person));
        appendLine(details, "Email Id", person.getEmailId());
        return details.toString();
    }

    /**
     * Shows the employee's details.
     */
    public static void openEmployee(Activity activity, PersonModel employee) {
        showInfoDialog(activity, getPersonDetails(employee));
    }

    /** The access rights in the order they are stored and shown: name, description and icon of each. */
    public static final int[][] RIGHT_ROWS = {
            {R.string.common_right_add_employee, R.string.common_right_add_employee_desc, R.drawable.ic_right_add_employee},
            {R.string.common_right_view_employees, R.string.common_right_view_employees_desc, R.drawable.ic_right_view_employees},
            {R.string.common_right_today_present, R.string.common_right_today_present_desc, R.drawable.ic_right_today_present},
            {R.string.common_right_reports, R.string.common_right_reports_desc, R.drawable.ic_right_reports},
            {R.string.common_right_salary, R.string.common_right_salary_desc, R.drawable.ic_right_salary},
            {R.string.common_right_live_tracking, R.string.common_right_live_tracking_desc, R.drawable.ic_right_live_tracking},
            {R.string.common_right_leave_approval, R.string.common_right_leave_approval_desc, R.drawable.ic_right_leave_approval}};

    /** Which of the RIGHT_ROWS the person holds. */
    public static boolean[] getGrantedRights(PersonModel person) {
        // Same order as RIGHT_ROWS, one entry per row.
        return new boolean[]{person.isHasAddEmployeeRights(), person.isHasViewEmployeeRights(),
                person.isHasTodayPresentEmployeesCheckingRights(), person.isHasReportCheckingRights(),
                person.isHasSalaryCalculationRights(), person.isHasLiveTrackingRights(), person.isHasLeaveApprovalRights()};
    }

    /**
     * The access rights assigned to the person, one module entry per right, for display.
     */
    public static ArrayList<AssignRightsModel> getAssignedModules(Activity activity, PersonModel person) {
        ArrayList<AssignRightsModel> modules = new ArrayList<>();
        boolean[] granted = getGrantedRights(person);
        for (int i = 0; i < RIGHT_ROWS.length; i++) {
            // granted[i] belongs to RIGHT_ROWS[i]. Both arrays must keep the same order and
            // length, or a right is shown under another name or the index runs past the end.
            if (granted[i]) {
                modules.add(new AssignRightsModel(activity.getString(RIGHT_ROWS[i][0]), activity.getString(RIGHT_ROWS[i][1]),
                        RIGHT_ROWS[i][2], true, false, ""));
            }
        }
        return modules;
    }

    /**
     * After the person's tracking flag was saved: this device keeps the flag when the person is
     * its signed-in user, and, when asked, tells the user that tracking started or stopped.
     */
    public static void updateTrackingState(Activity activity, PersonModel person, boolean enabled, boolean showMessage) {
        String userKey = AppPreferences.getString(AppPreferences.KEY_USER_FIREBASE_KEY, "");
        if (!userKey.isEmpty() && userKey.equals(person.getFirebaseKey())) {
            // The key must be set and must match. On a device with no signed-in user, or for
            // another person, the stored flag is left alone.
            AppPreferences.putBoolean(AppPreferences.KEY_IS_TRACKING_ENABLE, enabled);
        }
        if (showMessage && activity != null) {
            showToast(String.format(activity.getString(enabled ? R.string.common_tracking_started : R.string.common_tracking_stopped),
                    person.getName()));
        }
    }

    // ---------------------------------------------------------------- intents

    /**
     * Opens the dialler with the number filled in.
     */
    public static void callNumber(Activity activity, String number) {
        if (number == null || number.trim().isEmpty()) {
            showToast(activity.getString(R.string.common_no_mobile_number));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        startOrTell(activity, intent);
    }

    /**
     * Offers the text to other apps through the share sheet.
     */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startOrTell(activity, Intent.createChooser(intent, activity.getString(R.string.common_share_via)));
    }

    /**
     * Opens the file in a viewer app through the app's FileProvider ("&lt;package&gt;.provider").
     */
    public static void openFile(Activity activity, File file) {
        // The authority must equal the app's declared provider, "<package>.provider"; a file
        // outside the provider's paths makes getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot >= 0
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US))
                : null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        // Without this grant the viewer app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startOrTell(activity, intent);
    }

    /**
     * Opens the link in the YouTube app, or in any app that can view it.
     */
    public static void openYoutubeLink(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setPackage limits the link to the YouTube app; when that is not installed, the plain
        // intent is tried.
        intent.setPackage("com.google.android.youtube");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startOrTell(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * Map link for where the person last punched: the punch-out point when there is one, else the
     * punch-in point.
     */
    public static String getMapLocation(PersonModel person) {
        // Zero in both coordinates means no punch out, and the punch-in point is used.
        if (person.getPunchOutLatitude() != 0 || person.getPunchOutLongitude() != 0) {
            return buildMapLink(person.getPunchOutLatitude(), person.getPunchOutLongitude());
        }
        return buildMapLink(person.getPunchInLatitude(), person.getPunchInLongitude());
    }

    /**
     * Opens a map link in a maps app or the browser.
     */
    public static void showLocationOnMap(Activity activity, String mapLink) {
        startOrTell(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink)));
    }

    public static void openLocationOnMap(Activity activity, double latitude, double longitude) {
        showLocationOnMap(activity, buildMapLink(latitude, longitude));
    }

    // ---------------------------------------------------------------- maps and addresses

    /**
     * Moves the camera so the circle of radius metres around center fits, with padding pixels
     * around it.
     */
    public static void animateCameraToRadius(GoogleMap map, LatLng center, double radius, int padding) {
        double latOffset = radius / METERS_PER_DEGREE;
        // One degree of latitude is about 111320 m everywhere, while a degree of longitude shrinks
        // with the cosine of the latitude. For 200 m at latitude 12.97 the offsets are about
        // 0.00180 and 0.00184 degrees.
        double lngOffset = radius / (METERS_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(center.latitude - latOffset, center.longitude - lngOffset),
                new LatLng(center.latitude + latOffset, center.longitude + lngOffset));
        // newLatLngBounds with padding needs the map view to have been laid out, so call this once
        // the map is on screen.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Has FetchAddressIntentServices look the address of the point up and puts its first line into
     * the view, or a not-found text.
     */
    public static void setAddressFromLocation(Activity activity, double latitude, double longitude, TextView addressView) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Intent intent = new Intent(activity, FetchAddressIntentServices.class);
        intent.putExtra(AppConstants.FS_LCTN_RESULT, location);
        // A ResultReceiver on the main looper delivers the result on the main thread, where the
        // view may be changed.
        intent.putExtra(AppConstants.FS_ADD_RECEIVER_KEY, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                String address = resultData.getString(AppConstants.FS_ADD_RESULT);
                addressView.setText(TextUtils.isEmpty(address) ? activity.getString(R.string.common_address_not_found) : address);
            }
        });
        activity.startService(intent);
    }

    // ---------------------------------------------------------------- private helpers

    private static boolean canShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    private static boolean canLoadInto(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static AlertDialog.Builder createBuilder(Activity activity, String title, String message, CharSequence spannedMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The styled text wins over the plain message when both are given.
        builder.setMessage(spannedMessage != null ? spannedMessage : message);
        return builder;
    }

    private static void startOrTell(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(activity.getString(R.string.common_no_app_found));
        }
    }

    private static String buildMapLink(double latitude, double longitude) {
        // Locale.US keeps a point as the decimal sign. A locale writing "12,971600" would mix its
        // decimal commas with the comma that separates the two numbers. "%f" writes six decimals.
        return String.format(Locale.US, "https://www.google.com/maps/search/?api=1&query=%f,%f", latitude, longitude);
    }

    /**
     * A time of day as a Date on 1 Jan 1970: punch times in AppConstants.TIME_FORMAT ("09:05 AM")
     * or 24-hour times ("21:05", also unpadded as "9:5"); null when neither form parses.
     */
    public static Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // The punch format is tried first, then the 24-hour form. Each call makes its own
            // formatters, because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US).parse(time.trim());
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(AppConstants.HOURS_FORMAT, Locale.US).parse(time.trim());
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * "H:MM" or "HH:MM" hours as minutes; an empty part counts as 0 and bad text gives 0.
     */
    public static int toMinutes(String hours) {
        if (TextUtils.isEmpty(hours)) {
            return 0;
        }
        String[] parts = hours.trim().split(":");
        try {
            // ":30" splits into "" and "30" and gives 30; "8" alone gives 480; "8:30" gives 510.
            int h = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0].trim());
            int m = parts.length < 2 || parts[1].isEmpty() ? 0 : Integer.parseInt(parts[1].trim());
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ShopTimingModel findFilledSlot(PersonModel person, String day) {
        ArrayList<ShopTimingModel> slots = person.getTimeSlotList();
        if (slots == null) {
            return null;
        }
        for (ShopTimingModel slot : slots) {
            if (slot != null && day.equalsIgnoreCase(slot.getDay())) {
                // The first entry for the day decides, whether or not its times are set.
                return !TextUtils.isEmpty(slot.getFromTime()) && !TextUtils.isEmpty(slot.getToTime()) ? slot : null;
            }
        }
        return null;
    }

    private static void appendLine(StringBuilder builder, String label, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('\n');
        }
        // Each line reads "Label : value", and no newline follows the last one.
        builder.append(label).append(" : ").append(value.trim());
    }

    // ---------------------------------------------------------------- branches (helper screensA)

    /**
     * Answer to a one-time read of a company node (branches, work areas): the snapshot on success,
     * the database message on failure, and onCancelled when nothing was read because the device is
     * offline.
     */
    public interface LocationCallback2 {
        void onSuccess(DataSnapshot dataSnapshot);

        void onFailure(String errorMessage);

        void onCancelled();
    }

    /**
     * Reads the company's branches once from branchesRef/{company code}. With showProgress the
     * progress dialog covers the read. The callers cache the result themselves.
     */
    public static void fetchCompanyLocations(Activity activity, boolean showProgress, LocationCallback2 callback) {
        // Offline calls answer onCancelled at once, without a progress dialog.
        if (!isNetworkAvailable(activity)) {
            callback.onCancelled();
            return;
        }
        if (showProgress) {
            showProgressDialog(activity);
        }
        AttendanceApplication.branchesRef
                .child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The progress dialog is closed before the callback, which may open its
                        // own.
                        if (showProgress) {
                            hideProgressDialog(activity);
                        }
                        callback.onSuccess(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (showProgress) {
                            hideProgressDialog(activity);
                        }
                        callback.onFailure(error.getMessage());
                    }
                });
    }

    /**
     * The company's branches as last cached under KEY_LOCATIONS_LIST (JSON of LocationModel);
     * empty when nothing is cached or the text does not parse.
     */
    public static ArrayList<LocationModel> getBranchList() {
        String json = AppPreferences.getString(AppPreferences.KEY_LOCATIONS_LIST, "");
        ArrayList<LocationModel> branches = null;
        if (!TextUtils.isEmpty(json) && !json.trim().isEmpty()) {
            try {
                branches = new Gson().fromJson(json, new TypeToken<ArrayList<LocationModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh empty list on any failure, so callers may add to it.
        return branches != null ? branches : new ArrayList<>();
    }

    /**
     * The first location whose geofence circle overlaps the circle of radius metres around center,
     * that is, whose centre is closer than the two radii together; null when none does or no
     * point is given.
     */
    public static LocationModel findOverlappingLocation(List locations, LatLng center, int radius) {
        if (locations == null || center == null) {
            return null;
        }
        float[] distance = new float[1];
        for (Object item : locations) {
            // The list must hold LocationModel objects only; any other element fails here with a
            // ClassCastException.
            LocationModel location = (LocationModel) item;
            Location.distanceBetween(center.latitude, center.longitude, location.getLatitude(), location.getLongitude(), distance);
            // The comparison is strict, so circles that only touch do not overlap. Centres 150 m
            // apart with radii 100 and 50 give 150, which is not below 150.
            if (distance[0] < radius + location.getRadius()) {
                return location;
            }
        }
        return null;
    }

    /**
     * Coordinate text with a decimal comma (as "%f" gives in some locales) turned into the dotted
     * form that Double.parseDouble reads, e.g. "12,971600" -> "12.971600".
     */
    public static String normalizeCoordinate(String coordinate) {
        return coordinate == null ? null : coordinate.trim().replace(',', '.');
    }

    /**
     * Closes the soft keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view's window token is used, which the input
            // method needs to close the keyboard.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a hint bubble under the target view with a title, a message and a button that closes
     * it. With showOnce the hint is remembered (by its title) and not shown again.
     */
    public static void showTooltip(Activity activity, View target, String title, String message, boolean showOnce,
                                   String buttonText) {
        if (activity == null || target == null) {
            return;
        }
        // The key is built from the title, so a hint whose title changes is shown once more.
        String shownKey = "KEY_TOOLTIP_SHOWN_" + title;
        if (showOnce && AppPreferences.getBoolean(shownKey, false)) {
            return;
        }
        // Posted so the target is laid out and attached to its window before the bubble anchors on it.
        target.post(() -> {
            if (!canShowDialog(activity) || !target.isAttachedToWindow()) {
                return;
            }
            // 12 dp turned into pixels for this screen's density.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding);
            content.setBackgroundColor(Color.parseColor("#EE333333"));

            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(null, android.graphics.Typeface.BOLD);
            content.addView(titleView);

            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextColor(Color.WHITE);
            content.addView(messageView);

            Button button = new Button(activity);
            button.setText(buttonText);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            content.addView(button, params);

            PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            button.setOnClickListener(v -> popup.dismiss());
            popup.showAsDropDown(target);
            // The hint is marked as seen only after it was actually shown. One skipped because the
            // screen closed first comes back next time.
            if (showOnce) {
                AppPreferences.putBoolean(shownKey, true);
            }
        });
    }

    // ---------------------------------------------------------------- persons, devices, sharing (helper screensB)

    /**
     * Answer of a yes/no step, such as a permission request.
     */
    public interface BooleanCallback {
        void onResult(boolean value);
    }

    /**
     * True for text of the usual e-mail form, e.g. "name@example.com".
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * The company's plan allows marking attendance from geofenced branches (stored at sign-in and
     * on every plan check).
     */
    public static boolean isGeoFenceEnabled() {
        return AppPreferences.getBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, false);
    }

    /**
     * Keeps the plan's geofencing flag; a missing value counts as not allowed.
     */
    public static void setGeofencingAllowed(Boolean allowed) {
        // A null value is stored as false.
        AppPreferences.putBoolean(AppPreferences.KEY_ALLOW_GEOFENCING_FEATURE_TO_MARK_ATTENDANCE, allowed != null && allowed);
    }

    /**
     * The company's subscription expiry date as stored from the plan, or an empty string.
     */
    public static String getSubscriptionPlanExpiryDate() {
        return AppPreferences.getString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, "");
    }

    /**
     * This device's id (Settings.Secure.ANDROID_ID), used to tie a person to one phone; empty when
     * the system gives none.
     */
    public static String getDeviceId() {
        Context context = AttendanceApplication.getAppContext();
        String id = context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * This device's maker and model, e.g. "Google Pixel 7"; the maker is left out when the model
     * already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        // A model that already begins with the maker (ignoring case) is used on its own. An empty
        // maker matches every model, giving the model alone.
        String name = model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US)) ? model
                : (manufacturer + " " + model).trim();
        // Only the first letter is raised, e.g. maker "abc" with model "X1" gives "Abc X1".
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Shows the state of a person's phone mapping: the device image is tinted with the state's
     * colour, the text says the state with the device name, and the status icon shows the state.
     */
    public static void setApprovalStatus(Activity activity, ApprovalStatus status, ImageView deviceImage, TextView statusText,
                                         ImageView statusIcon, String deviceName) {
        if (activity == null || status == null) {
            return;
        }
        String name = deviceName == null ? "" : deviceName.trim();
        int colorId;
        int iconId;
        int textId;
        switch (status) {
            case APPROVAL_SUCCESS:
                colorId = R.color.common_status_approved;
                iconId = R.drawable.ic_status_approved;
                textId = R.string.common_device_approved;
                break;
            case APPROVAL_AWAITING:
                colorId = R.color.common_status_awaiting;
                iconId = R.drawable.ic_status_awaiting;
                textId = R.string.common_device_awaiting;
                break;
            // Any status other than the two above is shown as pending.
            default:
                colorId = R.color.common_status_pending;
                iconId = R.drawable.ic_status_pending;
                textId = R.string.common_device_pending;
                break;
        }
        int color = ContextCompat.getColor(activity, colorId);
        if (statusText != null) {
            statusText.setText(String.format(activity.getString(textId), name.isEmpty() ? activity.getString(R.string.common_device_unnamed) : name));
            statusText.setTextColor(color);
        }
        if (deviceImage != null) {
            deviceImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (statusIcon != null) {
            // Clears a tint a reused view may still carry, so the state icon shows in its own
            // colours.
            statusIcon.clearColorFilter();
            statusIcon.setImageDrawable(ContextCompat.getDrawable(activity, iconId));
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Explains the punch-in / punch-out alerts and live tracking of an employee.
     */
    public static void showTrackingInfoDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        showAlertDialog(activity, activity.getString(R.string.common_tracking_info_title),
                activity.getString(R.string.common_tracking_info_message), null, activity.getString(R.string.common_ok));
    }

    /**
     * Report files are written to the app's own folders, which need no permission from Android 10
     * on; below that the storage permission is asked for when missing. The callback gets whether
     * writing is allowed now.
     */
    public static void requestStoragePermission(Activity activity, BooleanCallback callback) {
        if (activity == null) {
            return;
        }
        boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            // The user's answer arrives later, through the activity's onRequestPermissionsResult
            // with request code 301. The callback below already gets false for this call.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
        if (callback != null) {
            callback.onResult(granted);
        }
    }

    private static final int STORAGE_PERMISSION_REQUEST = 301;

    /**
     * The app's store page, for messages that invite someone to install it.
     */
    public static String getApplicationLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * Dialog with three buttons that do not close it by themselves: the positive one calls
     * onDialogShow, the negative one onDialogDismiss and the neutral one onDialogCancel, each with
     * the dialog. It cannot be cancelled with Back or by an outside tap.
     */
    public static void showThreeButtonDialog(Activity activity, String title, String message, CharSequence spannedMessage,
                                             String positiveText, String negativeText, String neutralText,
                                             DialogLifecycleListener listener) {
        if (!canShowDialog(activity)) {
            return;
        }
        AlertDialog.Builder builder = createBuilder(activity, title, message, spannedMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, null);
        builder.setNeutralButton(neutralText, null);
        AlertDialog dialog = builder.create();
        // As above for all three buttons; none of them closes the dialog by itself.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> listener.onDialogShow(dialog));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> listener.onDialogDismiss(dialog));
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> listener.onDialogCancel(dialog));
        });
        dialog.show();
    }

    /**
     * Opens a WhatsApp chat with the number (digits of it, with the country code) and the message
     * typed in; without an app for that link the message goes to the share sheet.
     */
    public static void shareMessage(Activity activity, String mobileNumber, String message) {
        // Only the digits are kept, so "+91 98765-43210" becomes "919876543210". The country code
        // must be part of the number.
        String digits = mobileNumber == null ? "" : mobileNumber.replaceAll("[^0-9]", "");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.whatsapp.com/send?phone=" + digits + "&text=" + Uri.encode(message)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            shareText(activity, message);
        }
    }

    /**
     * Offers the file to other apps through the share sheet, by the app's FileProvider.
     */
    public static void shareFile(File file, Activity activity) {
        if (file == null || !file.exists()) {
            showToast(activity.getString(R.string.common_file_not_found));
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot >= 0
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US))
                : null;
        // ACTION_SEND carries the file as EXTRA_STREAM; the read grant lets the receiving app open
        // it.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType != null ? mimeType : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startOrTell(activity, Intent.createChooser(intent, activity.getString(R.string.common_share_via)));
    }

    /**
     * Shows the help entry kept for a topic (an ApplicationFlow value): the help items are read
     * once and the ones whose method name is the topic are shown with their title and text.
     */
    public static void showHelpDialog(Activity activity, String topic) {
        if (activity == null) {
            return;
        }
        if (!isNetworkAvailable(activity)) {
            showNoInternetDialog(activity);
            return;
        }
        showProgressDialog(activity);
        AttendanceApplication.helpRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog(activity);
                StringBuilder text = new StringBuilder();
                String title = "";
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    HelpModel help = child.getValue(HelpModel.class);
                    // Every help item is read and filtered here by method name, ignoring case and
                    // surrounding spaces. The first matching item with a title gives the dialog
                    // its title.
                    if (help == null || help.getMethodName() == null || !help.getMethodName().trim().equalsIgnoreCase(topic)) {
                        continue;
                    }
                    if (title.isEmpty() && help.getTitle() != null) {
                        title = help.getTitle();
                    }
                    appendHelpLine(text, help.getSubTitle());
                    appendHelpLine(text, help.getDescription());
                }
                if (title.isEmpty() && text.length() == 0) {
                    showAlertDialog(activity, "", activity.getString(R.string.common_help_not_available), null,
                            activity.getString(R.string.common_ok));
                } else {
                    showAlertDialog(activity, title, "", fromHtml(text.toString()), activity.getString(R.string.common_ok));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                hideProgressDialog(activity);
                showToast(error.getMessage());
            }
        });
    }

    private static void appendHelpLine(StringBuilder text, String line) {
        if (line == null || line.trim().isEmpty()) {
            return;
        }
        if (text.length() > 0) {
            // The text is rendered as HTML, where plain line breaks are dropped, so the parts are
            // separated with HTML breaks.
            text.append("<br/><br/>");
        }
        text.append(line.trim());
    }

    /**
     * After the user confirms, deletes the person's record of the signed-in company, tells the
     * person's phones to clear the app's data, starts the removal of the person's other data and
     * leaves the screen.
     */
    public static void deletePerson(Activity activity, PersonModel person) {
        if (activity == null || person == null) {
            return;
        }
        showAlertDialog(activity, activity.getString(R.string.common_delete_employee_title),
                String.format(activity.getString(R.string.common_delete_employee_message), person.getName()), null,
                activity.getString(R.string.common_delete_now), activity.getString(R.string.common_cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        // Checked before the dialog is dismissed, so the confirmation stays open
                        // to be tried again once online.
                        if (!isNetworkAvailable(activity)) {
                            showNoInternetDialog(activity);
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showProgressDialog(activity);
                        String companyCode = AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "");
                        // The record is removed first. The notification, the clean-up service and
                        // leaving the screen follow only when that succeeds. The topic
                        // "{company}_{personKey}" is the person's own.
                        AttendanceApplication.employeesRef.child(companyCode).child(person.getFirebaseKey()).removeValue()
                                .addOnSuccessListener(unused -> {
                                    hideProgressDialog(activity);
                                    showToast(activity.getString(R.string.common_employee_deleted));
                                    sendNotification(activity, "CLEAR_APP_DATA", "Delete", "Your account has been deleted.",
                                            AppConstants.USER_TYPE_EMPLOYEE, companyCode + "_" + person.getFirebaseKey());
                                    Intent intent = new Intent(activity, DeleteUserDataService.class);
                                    intent.putExtra("PersonModel", person);
                                    intent.putExtra("CompanyCode", companyCode);
                                    // From Android 8, a background app may not start a service and
                                    // startService throws. The removed record stays removed either
                                    // way.
                                    try {
                                        activity.startService(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.onBackPressed();
                                })
                                .addOnFailureListener(e -> {
                                    hideProgressDialog(activity);
                                    showToast(e.getMessage());
                                });
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Records a push message for the subscribers of a topic (for example "{company}_{personKey}")
     * under the company's notifications node, from where it is delivered; nothing is sent from the
     * device itself.
     */
    public static void sendNotification(Activity activity, String title, String subTitle, String message, String topic) {
        sendNotification(activity, title, subTitle, message, "", topic);
    }

    /**
     * As above, with the kind of user the message is meant for (e.g. an AppConstants user type),
     * empty for anyone subscribed.
     */
    public static void sendNotification(Activity activity, String title, String subTitle, String message,
                                        String notificationFor, String topic) {
        String companyCode = AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "");
        Map<String, Object> push = new HashMap<>();
        push.put("title", title);
        push.put("subTitle", subTitle);
        push.put("message", message);
        push.put("notificationFor", notificationFor == null ? "" : notificationFor);
        push.put("topic", topic == null ? "" : topic);
        push.put("companyCode", companyCode);
        push.put("dateTimeInMillis", System.currentTimeMillis());
        // push() adds a child under a new, time-ordered key, so messages never overwrite each
        // other. A failed write is only logged.
        AttendanceApplication.notificationsRef.child(companyCode).push().setValue(push)
                .addOnFailureListener(e -> e.printStackTrace());
    }

    // ---------------------------------------------------------------- saved reports and QR codes (helper screensB)

    /**
     * The folder files of this kind are kept in: a folder named after the kind inside the app's own
     * external files folder (useExternal, when storage is mounted) or its internal files folder,
     * made when create is set. With a fileName, the file "fileName.extension" inside that folder is
     * given instead. Null when the folder does not exist and is not made.
     */
    public static File getReportDirectory(ReportFolder folder, Context context, boolean useExternal, boolean create,
                                          String extension, String fileName) {
        // getExternalFilesDir gives null when shared storage is not available; the internal files
        // folder is used then.
        File base = useExternal ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = context.getFilesDir();
        }
        File directory = new File(base, folder.name());
        // An existing folder is used as is. A missing one is made only with create, and a failed
        // mkdirs counts as missing.
        if (!directory.exists() && (!create || !directory.mkdirs())) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return directory;
        }
        return new File(directory, TextUtils.isEmpty(extension) ? fileName : fileName + "." + extension);
    }

    /**
     * The files (not folders) in the directory, newest first; empty for a missing directory.
     */
    public static ArrayList<File> getFilesInDirectory(File directory) {
        ArrayList<File> files = new ArrayList<>();
        // listFiles gives null for a missing folder or on a read error; both give an empty list.
        File[] entries = directory == null ? null : directory.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isFile()) {
                    files.add(entry);
                }
            }
        }
        files.sort((first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        return files;
    }

    /**
     * Makes the person's QR code (company code and person key as JSON), saves it as a PNG in the
     * QR code folder and gives its path to the callback; an empty path when it could not be made.
     */
    public static void generateQrCode(Activity activity, PersonModel person, StringCallback callback) {
        Map<String, String> content = new HashMap<>();
        // These three keys, as JSON text, are the whole content of the code; whatever reads the
        // code depends on them.
        content.put("companyCode", AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        content.put("firebaseKey", person.getFirebaseKey());
        content.put("name", person.getName());
        // Everything other than letters, digits, "_" and "-" becomes "_", e.g. "Jo Doe_98765
        // 43210" gives "Jo_Doe_98765_43210".
        String name = ((person.getName() == null ? "" : person.getName()) + "_" + (person.getMobileNo() == null ? "" : person.getMobileNo()))
                .trim().replaceAll("[^A-Za-z0-9_-]+", "_");
        File file = getReportDirectory(ReportFolder.APP_QR_CODE, activity, true, true, "png", name);
        if (file == null) {
            showToast(activity.getString(R.string.common_qr_code_failed));
            callback.onResult("");
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The code is asked for QR_CODE_SIZE pixels in width and height.
            ByteMatrix matrix = new QRCodeWriter().encode(new Gson().toJson(content), QR_CODE_SIZE, QR_CODE_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // The writer marks dark modules with 0 and light ones with 255.
                    bitmap.setPixel(x, y, matrix.get(x, y) == 0 ? Color.BLACK : Color.WHITE);
                }
            }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity.getString(R.string.common_qr_code_failed));
            callback.onResult("");
            return;
        }
        callback.onResult(file.getAbsolutePath());
    }

    private static final int QR_CODE_SIZE = 512;

    /**
     * Writes the employees of the branches to the employees Excel sheet (one row per employee,
     * replacing the previous sheet) and offers it through the share sheet.
     */
    public static void exportEmployees(Activity activity, ArrayList<MasterEmployeeModel> branches) {
        File file = getReportDirectory(ReportFolder.APP_XLS_EMPLOYEES, activity, true, true, "xls", "Employees");
        if (file == null) {
            showToast(activity.getString(R.string.common_export_failed));
            return;
        }
        // HSSFWorkbook writes the older binary Excel format that the "xls" extension names. The
        // file name is the same each time, and opening the stream empties the previous sheet
        // first.
        try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Employees");
            String[] headings = {"Branch", "Name", "Designation", "Mobile No", "Email Id", "Work Type", "Joining Date"};
            Row heading = sheet.createRow(0);
            for (int i = 0; i < headings.length; i++) {
                heading.createCell(i).setCellValue(headings[i]);
            }
            int rowIndex = 1;
            for (MasterEmployeeModel branch : branches) {
                if (branch == null || branch.getEmployeeList() == null) {
                    continue;
                }
                for (PersonModel employee : branch.getEmployeeList()) {
                    Row row = sheet.createRow(rowIndex++);
                    String[] values = {branch.getBranchName(), employee.getName(), employee.getDesignation(),
                            getMobileNumber(employee), employee.getEmailId(), employee.getWorkType(), employee.getJoiningDate()};
                    for (int i = 0; i < values.length; i++) {
                        row.createCell(i).setCellValue(values[i] == null ? "" : values[i]);
                    }
                }
            }
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(activity.getString(R.string.common_export_failed));
            return;
        }
        shareFile(file, activity);
    }

    // ---------------------------------------------------------------- account, ads, files, payroll (helper screensF)

    /**
     * True when the key is the signed-in user's own Firebase key.
     */
    public static boolean isLoggedInUser(String firebaseKey) {
        return firebaseKey != null && firebaseKey.equals(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
    }

    /**
     * Ads are shown while the company has no running subscription: no stored expiry date, one that
     * cannot be read, or one that has passed.
     */
    public static boolean isAdEnabled() {
        String expiry = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
        if (TextUtils.isEmpty(expiry)) {
            return true;
        }
        // The expiry format is tried first, then the plain date format. Text that neither reads
        // counts as no running subscription.
        Date expiryDate = DateUtils.parseDate(expiry, new SimpleDateFormat(AppConstants.DATE_FORMAT_EXPIRY, Locale.US));
        if (expiryDate == null) {
            expiryDate = DateUtils.parseDate(expiry, new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
        }
        return expiryDate == null || new Date().after(expiryDate);
    }

    /**
     * Asks whether a task runs for today only; "Today" answers true, "All Days" false. Closing the
     * dialog otherwise answers nothing.
     */
    public static void showChoiceDialog(Activity activity, BooleanCallback callback) {
        if (!canShowDialog(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Process")
                .setMessage("Run this task for today only, or for all days?")
                .setPositiveButton("Today", (dialog, which) -> {
                    dialog.dismiss();
                    callback.onResult(true);
                })
                .setNegativeButton("All Days", (dialog, which) -> {
                    dialog.dismiss();
                    callback.onResult(false);
                })
                .show();
    }

    /**
     * A file named fileName to write in the folder's directory (see getReportDirectory, external
     * when mounted), made when createFolder is set; folderOnly gives the directory itself. The
     * extension is added when the name lacks it. Null when the directory does not exist and is not
     * made.
     */
    public static File createFile(ReportFolder folder, Context context, boolean createFolder, boolean folderOnly,
                                  String extension, String fileName) {
        File directory = getReportDirectory(folder, context, true, createFolder, null, null);
        if (directory == null || folderOnly || TextUtils.isEmpty(fileName)) {
            return directory;
        }
        // Here the extension is expected with its dot (".pdf"), unlike getReportDirectory, which
        // adds the dot itself. "Jo_Doe_Mar_2024" with ".pdf" gives "Jo_Doe_Mar_2024.pdf". A name
        // already ending in the extension is kept as it is.
        String name = extension != null && !fileName.endsWith(extension) ? fileName + extension : fileName;
        return new File(directory, name);
    }

    /**
     * True when the device has any camera.
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The file's size in whole kilobytes; 0 for a missing file.
     */
    public static long getFileSize(File file) {
        // Integer division: 1023 bytes give 0, and 2048 give 2.
        return file.length() / 1024;
    }

    /**
     * An amount rounded to two decimals, e.g. 12.345 gives 12.35.
     */
    public static double roundAmount(double amount) {
        return Math.round(amount * 100.0) / 100.0;
    }

    /**
     * Writes the month's salary slip for the person as a PDF in the salary slip folder, from the
     * texts shown on the payroll screen, and opens it. Each "counted" flag says whether that count
     * went into the payable days (or the hourly amount); the rows for work on public holidays and
     * non-working days appear only when the person has a timing for those days, and the overtime
     * rows only when overtime is allowed.
     */
    public static void generateSalaryPdf(Activity activity, PersonModel person, ArrayList attendanceList, String monthYear,
                                         String totalDays, String workingDays, String payableWorkingDays, String presentDays,
                                         String halfDays, String presentButAbsentDays, String presentButAbsentHours,
                                         String unmarkedDays, String paidLeaveDays, String unpaidLeaveDays, String publicHolidays,
                                         String holidayWorkedDays, String holidayWorkedHours, String nonWorkingDays,
                                         String nonWorkingWorkedDays, String nonWorkingWorkedHours, String payableDays,
                                         String ratePerDay, String netAmount,
                                         boolean presentButAbsentDaysCounted, boolean presentButAbsentHoursCounted,
                                         boolean unmarkedDaysCounted, boolean paidLeaveCounted, boolean unpaidLeaveCounted,
                                         boolean publicHolidaysCounted, boolean holidayWorkedDaysCounted,
                                         boolean holidayWorkedHoursCounted, ShopTimingModel holidayTiming,
                                         boolean nonWorkingDaysCounted, boolean nonWorkingWorkedDaysCounted,
                                         boolean nonWorkingWorkedHoursCounted, ShopTimingModel nonWorkingDayTiming,
                                         boolean overTimeAllowed, boolean overTimeWithFullDays, boolean overTimeWithHalfDays,
                                         String overTimeHours, String overTimeHoursWithHalfDays, String overTimeRatePerHour,
                                         String overTimeAmount, String salary) throws DocumentException {
        if (activity == null || person == null) {
            return;
        }
        // A name "Jo Doe" with "Mar 2024" gives "Jo_Doe_Mar_2024"; createFile adds ".pdf".
        String fileName = (person.getName() + "_" + monthYear).replaceAll("[^A-Za-z0-9_]", "_");
        File file = createFile(ReportFolder.APP_PDF_SALARY_SLIP_DATA, activity, true, false, ".pdf", fileName);
        if (file == null) {
            showToast("File path creation issue.");
            return;
        }
        String currency = person.getCurrencySymbol() == null ? "" : person.getCurrencySymbol();
        Font titleFont = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
        Font boldFont = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD);
        Font normalFont = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);

        Document document = new Document(PageSize.A4, 36, 36, 36, 36);
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();

            Paragraph title = new Paragraph("Salary Slip", titleFont);
            title.setAlignment(Element.ALIGN_CENTER);
            document.add(title);
            Paragraph company = new Paragraph(AppPreferences.getString("KEY_COMPANY_NAME", ""), boldFont);
            company.setAlignment(Element.ALIGN_CENTER);
            document.add(company);
            document.add(new Paragraph(" "));
            document.add(new Paragraph("Name: " + person.getName(), boldFont));
            document.add(new Paragraph(getPersonDetails(person), normalFont));
            document.add(new Paragraph("Month: " + monthYear, normalFont));
            document.add(new Paragraph("Salary: " + currency + formatAmount(String.valueOf(person.getAmount()))
                    + (Constants.DAILY_WORK_TYPE.equalsIgnoreCase(person.getWorkType()) ? " / Day" : " / Month"), normalFont));
            document.add(new Paragraph(" "));

            PdfPTable daysTable = new PdfPTable(new float[]{5f, 2f, 1.5f});
            daysTable.setWidthPercentage(100);
            addPdfRow(daysTable, "Item", "Value", "Counted", boldFont);
            addPdfRow(daysTable, "Days in month", totalDays, "", normalFont);
            addPdfRow(daysTable, "Working days", workingDays, "", normalFont);
            addPdfRow(daysTable, "Payable working days", payableWorkingDays, "", normalFont);
            addPdfRow(daysTable, "Present days", presentDays, "Yes", normalFont);
            addPdfRow(daysTable, "Half days", halfDays, "Yes", normalFont);
            addPdfRow(daysTable, "Present but absent days", presentButAbsentDays, yesNo(presentButAbsentDaysCounted), normalFont);
            addPdfRow(daysTable, "Present but absent hours", presentButAbsentHours, yesNo(presentButAbsentHoursCounted), normalFont);
            addPdfRow(daysTable, "Unmarked days", unmarkedDays, yesNo(unmarkedDaysCounted), normalFont);
            addPdfRow(daysTable, "Paid leave days", paidLeaveDays, yesNo(paidLeaveCounted), normalFont);
            addPdfRow(daysTable, "Unpaid leave days", unpaidLeaveDays, yesNo(unpaidLeaveCounted), normalFont);
            addPdfRow(daysTable, "Public holidays", publicHolidays, yesNo(publicHolidaysCounted), normalFont);
            if (holidayTiming != null) {
                addPdfRow(daysTable, "Worked on public holidays (days)", holidayWorkedDays, yesNo(holidayWorkedDaysCounted), normalFont);
            }
            addPdfRow(daysTable, "Hours worked on public holidays", holidayWorkedHours, yesNo(holidayWorkedHoursCounted), normalFont);
            addPdfRow(daysTable, "Non-working days", nonWorkingDays, yesNo(nonWorkingDaysCounted), normalFont);
            if (nonWorkingDayTiming != null) {
                addPdfRow(daysTable, "Worked on non-working days (days)", nonWorkingWorkedDays, yesNo(nonWorkingWorkedDaysCounted), normalFont);
            }
            addPdfRow(daysTable, "Hours worked on non-working days", nonWorkingWorkedHours, yesNo(nonWorkingWorkedHoursCounted), normalFont);
            addPdfRow(daysTable, "Payable days", payableDays, "", boldFont);
            addPdfRow(daysTable, "Rate", currency + ratePerDay, "", normalFont);
            addPdfRow(daysTable, "Salary", currency + salary, "", boldFont);
            if (overTimeAllowed) {
                addPdfRow(daysTable, "Overtime hours", overTimeHours, yesNo(overTimeWithFullDays), normalFont);
                addPdfRow(daysTable, "Overtime hours (half days)", overTimeHoursWithHalfDays, yesNo(overTimeWithHalfDays), normalFont);
                addPdfRow(daysTable, "Overtime rate per hour", currency + overTimeRatePerHour, "", normalFont);
                addPdfRow(daysTable, "Overtime amount", currency + overTimeAmount, "", normalFont);
            }
            addPdfRow(daysTable, "Net amount", currency + netAmount, "", boldFont);
            document.add(daysTable);

            if (attendanceList != null && !attendanceList.isEmpty()) {
                document.add(new Paragraph(" "));
                document.add(new Paragraph("Attendance", boldFont));
                PdfPTable attendanceTable = new PdfPTable(new float[]{2.2f, 2.5f, 1.6f, 1.6f, 1.4f});
                attendanceTable.setWidthPercentage(100);
                attendanceTable.setSpacingBefore(6f);
                for (String header : new String[]{"Date", "Type", "In", "Out", "Hours"}) {
                    attendanceTable.addCell(new PdfPCell(new Phrase(header, boldFont)));
                }
                for (Object item : attendanceList) {
                    // attendanceList is untyped; every element must be an AttendanceModel.
                    AttendanceModel attendance = (AttendanceModel) item;
                    String type = attendance.getType() == null ? "" : attendance.getType();
                    if (!TextUtils.isEmpty(attendance.getSubType())) {
                        type = type.concat(" (").concat(attendance.getSubType()).concat(")");
                    }
                    // The punch date is preferred; a day without one falls back to the entry's
                    // date.
                    attendanceTable.addCell(new PdfPCell(new Phrase(nullToEmpty(TextUtils.isEmpty(attendance.getPunchDate()) ? attendance.getDate() : attendance.getPunchDate()), normalFont)));
                    attendanceTable.addCell(new PdfPCell(new Phrase(type, normalFont)));
                    attendanceTable.addCell(new PdfPCell(new Phrase(nullToEmpty(attendance.getPunchInTime()), normalFont)));
                    attendanceTable.addCell(new PdfPCell(new Phrase(nullToEmpty(attendance.getPunchOutTime()), normalFont)));
                    attendanceTable.addCell(new PdfPCell(new Phrase(nullToEmpty(attendance.getTotalWorkingHours()), normalFont)));
                }
                document.add(attendanceTable);
            }
            // Closing the document writes the end of the PDF. The file is opened only after the
            // stream is closed too.
            document.close();
        } catch (IOException e) {
            // Wrapped so callers handle a single exception type for writing the slip.
            throw new DocumentException(e);
        }
        openFile(activity, file);
    }

    private static void addPdfRow(PdfPTable table, String label, String value, String counted, Font font) {
        table.addCell(new PdfPCell(new Phrase(label, font)));
        table.addCell(new PdfPCell(new Phrase(nullToEmpty(value), font)));
        table.addCell(new PdfPCell(new Phrase(counted, font)));
    }

    private static String yesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    // ---------------------------------------------------------------- attendance, reports and exports (helper screensE)

    /**
     * Scores a finished day against a time slot. Element 0 is the day value (1.0 full day, 0.5
     * half day when the slot allows half days, 0 otherwise), element 1 the overtime minutes beyond
     * the level reached and element 2 the grace minutes that lifted the day to its level. Grace is
     * used only when it is switched on for the company and skipGrace is not set.
     */
    public static double[] calculatePresentDay(ShopTimingModel slot, String punchInTime, String punchOutTime,
                                               ArrayList<BreakModel> breaks, boolean skipGrace) {
        double[] result = new double[3];
        if (slot == null) {
            return result;
        }
        int worked = getWorkedMinutes(punchInTime, punchOutTime, breaks);
        int fullDay = toMinutes(slot.getHoursForFullDay());
        int halfDay = slot.isHalfDayAllow() ? toMinutes(slot.getHoursForHalfDay()) : 0;
        // With grace 0 the grace branches only catch worked equal to a level. The branches before
        // them already take that, so no grace minutes are ever recorded.
        int graceMinutes = !skipGrace && isAutoAdjustEnabled() ? AppPreferences.getInt("KEY_GRACE_TIME_IN_MINUTE", 0) : 0;

        if (fullDay > 0 && worked >= fullDay) {
            result[0] = 1.0;
            result[1] = worked - fullDay;
        } else if (fullDay > 0 && fullDay - worked <= graceMinutes) {
            result[0] = 1.0;
            result[2] = fullDay - worked;
        } else if (halfDay > 0 && worked >= halfDay) {
            result[0] = 0.5;
            result[1] = worked - halfDay;
        } else if (halfDay > 0 && halfDay - worked <= graceMinutes) {
            result[0] = 0.5;
            result[2] = halfDay - worked;
        }
        return result;
    }

    /**
     * A new id for an entry kept in a list, such as a break; never 0, the value of an unset id.
     */
    public static int generateUniqueId() {
        // nextInt(Integer.MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so ids run from 1 to MAX_VALUE
        // - 1. They are random and not checked against ids already in use.
        return new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * The first address line of the point, looked up on the calling thread (keep it off the main
     * thread), or the not-found text.
     */
    public static String getAddressFromLatLng(double latitude, double longitude) {
        Context context = AttendanceApplication.getAppContext();
        try {
            // Geocoder does a blocking lookup. When the service is unavailable it throws
            // IOException, and the not-found text is given.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return context.getString(R.string.common_address_not_found);
    }

    /**
     * The locale the device shows its texts in.
     */
    public static Locale getDeviceLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * "H:MM" or "HH:MM" hours as a count of minutes in text, e.g. "08:30" gives "510".
     */
    public static String toMinutesText(String hours) {
        return String.valueOf(toMinutes(hours));
    }

    /**
     * How the person is paid and timed, as shown next to their name, e.g. "Full Time".
     */
    public static String getWorkTypeText(PersonModel person) {
        return person == null || person.getWorkType() == null ? "" : person.getWorkType();
    }

    /**
     * Writes a line to the debug log.
     */
    public static void logMessage(String message) {
        Log.d("AttendanceApp", String.valueOf(message));
    }

    /**
     * Puts the text into the view with its first occurrence of part in bold, e.g. the count in
     * "5 Check-In".
     */
    public static void setHighlightedText(String text, String part, TextView view) {
        SpannableString spannable = new SpannableString(text);
        // An empty part would match at 0 with length 0, so it is skipped. Only the first
        // occurrence is made bold.
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }

    /**
     * The files newest first; the same list is sorted and returned.
     */
    public static ArrayList<File> sortFiles(ArrayList<File> files) {
        if (files != null) {
            files.sort((first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        }
        return files;
    }

    /**
     * Asks whether the shown list should be exported, with a choice to include the time stamp. The
     * callback gets that choice when Export is pressed; nothing happens on Cancel.
     */
    public static void showExportDialog(Activity activity, BooleanCallback callback) {
        if (!canShowDialog(activity)) {
            return;
        }
        CheckBox includeTimeStamp = new CheckBox(activity);
        includeTimeStamp.setText(activity.getString(R.string.common_export_include_time));
        // 20 dp turned into pixels for this screen's density.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setPadding(padding, padding / 2, padding, 0);
        content.addView(includeTimeStamp);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.common_export_title))
                .setMessage(activity.getString(R.string.common_export_message))
                .setView(content)
                .setPositiveButton(activity.getString(R.string.common_export_button),
                        (dialog, which) -> callback.onResult(includeTimeStamp.isChecked()))
                .setNegativeButton(activity.getString(R.string.common_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Writes the day's attendance of a branch's employees to an Excel sheet (name, mobile, status,
     * and with includeTimeStamp the punch in and out times) and offers it through the share sheet.
     * With showLate a late punch in is marked "Late" instead of "Present".
     */
    public static void exportEmployeeAttendance(Activity activity, String branchName, ArrayList<PersonModel> persons,
                                                String date, boolean showLate, boolean includeTimeStamp) {
        File file = getReportDirectory(ReportFolder.APP_XLS_TODAY_PRESENT_EMPLOYEES, activity, true, true, "xls",
                toFileName(branchName + "_" + date));
        if (file == null) {
            showToast(activity.getString(R.string.common_export_failed));
            return;
        }
        try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Attendance");
            writeRow(sheet, 0, branchName, date);
            writeRow(sheet, 1, includeTimeStamp ? new String[]{"Name", "Mobile No", "Status", "Punch In", "Punch Out"}
                    : new String[]{"Name", "Mobile No", "Status"});
            int rowIndex = 2;
            for (PersonModel person : persons) {
                String status;
                // A punch in decides first, so a person who punched in is never reported as on
                // leave. "Late" appears only with showLate.
                if (!TextUtils.isEmpty(person.getPunchInTime())) {
                    status = showLate && person.isLateArrive() ? "Late" : "Present";
                } else if ("USER_LEAVE".equals(person.getPresenceType())) {
                    status = "On Leave";
                } else {
                    status = "Absent";
                }
                writeRow(sheet, rowIndex++, includeTimeStamp
                        ? new String[]{person.getName(), getMobileNumber(person), status, person.getPunchInTime(), person.getPunchOutTime()}
                        : new String[]{person.getName(), getMobileNumber(person), status});
            }
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(activity.getString(R.string.common_export_failed));
            return;
        }
        shareFile(file, activity);
    }

    /**
     * Writes the attendance summary report (one row per employee and month: present, half, no
     * punch out and absent days, overtime) to the summary report folder under the header as file
     * name. The callback gets whether the file was written.
     */
    public static void exportAttendanceSummaryReport(Activity activity, String header,
                                                     ArrayList<ReportsAttendanceSummaryModel> reports, BooleanCallback callback) {
        File file = getReportDirectory(ReportFolder.APP_ATTENDANCE_SUMMARY_REPORT, activity, true, true, "xls", toFileName(header));
        boolean written = false;
        if (file != null) {
            try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
                Sheet sheet = workbook.createSheet("Summary");
                writeRow(sheet, 0, header);
                writeRow(sheet, 1, "Name", "Branch", "Month", "Present Days", "Half Days", "No Punch Out Days",
                        "Absent Days", "Over Time (HH:MM)");
                int rowIndex = 2;
                for (ReportsAttendanceSummaryModel report : reports) {
                    PerformanceModel performance = report.getPerformanceModel();
                    if (performance == null) {
                        continue;
                    }
                    writeRow(sheet, rowIndex++, report.getName(), report.getWorkForBranchName(), report.getMonthYear(),
                            String.valueOf(performance.getTotalPresentDays()), String.valueOf(performance.getTotalHalfDays()),
                            String.valueOf(performance.getTotalNoPunchOutDays()), String.valueOf(performance.getTotalAbsentDays()),
                            formatMinutes((int) performance.getTotalOverTimeHours()));
                }
                workbook.write(out);
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The toast and the callback come in every case, written or not.
        showToast(activity.getString(written ? R.string.common_report_saved : R.string.common_export_failed));
        callback.onResult(written);
    }

    /**
     * Writes the attendance detail report (one row per employee and day of each month: type, punch
     * in and out, working hours, overtime) to the detail report folder under the header as file
     * name. The callback gets whether the file was written.
     */
    public static void exportAttendanceDetailReport(Activity activity, String header,
                                                    ArrayList<ReportsAttendanceSummaryModel> reports, BooleanCallback callback) {
        File file = getReportDirectory(ReportFolder.APP_ATTENDANCE_DETAILS_REPORT, activity, true, true, "xls", toFileName(header));
        boolean written = false;
        if (file != null) {
            try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
                Sheet sheet = workbook.createSheet("Detail");
                writeRow(sheet, 0, header);
                writeRow(sheet, 1, "Name", "Branch", "Month", "Date", "Type", "Sub Type", "Punch In", "Punch Out",
                        "Working Hours", "Over Time (HH:MM)");
                int rowIndex = 2;
                for (ReportsAttendanceSummaryModel report : reports) {
                    if (report.getTransactionList() == null) {
                        continue;
                    }
                    for (AttendanceModel day : report.getTransactionList()) {
                        writeRow(sheet, rowIndex++, report.getName(), report.getWorkForBranchName(), report.getMonthYear(),
                                day.getDate(), day.getType(), day.getSubType(), day.getPunchInTime(), day.getPunchOutTime(),
                                day.getTotalWorkingHours(), formatMinutes((int) day.getOverTimeInMinutes()));
                    }
                }
                workbook.write(out);
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // As in the summary report: toast and callback in every case.
        showToast(activity.getString(written ? R.string.common_report_saved : R.string.common_export_failed));
        callback.onResult(written);
    }

    private static void writeRow(Sheet sheet, int rowIndex, String... values) {
        Row row = sheet.createRow(rowIndex);
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i] == null ? "" : values[i]);
        }
    }

    private static String toFileName(String text) {
        // String.valueOf turns null into "null", which then becomes the file name.
        return String.valueOf(text).trim().replaceAll("[^A-Za-z0-9_-]+", "_");
    }

    // ---------------------------------------------------------------- timesheets and tracking (helper screensH)

    /**
     * Start and end of a timesheet entry: the entry's date and a 24-hour time, e.g.
     * "05 Mar 2024 09:30" (hours and minutes may come unpadded, as "9:5").
     */
    private static final String TIMESHEET_DATE_TIME_FORMAT = AppConstants.DATE_FORMAT + " " + AppConstants.HOURS_FORMAT;

    /**
     * Reads the company's work areas once from workAreasRef/{company code}/workArea (a JSON list) and
     * caches them under KEY_WORK_AREA_LIST; an absent node empties the cache. With showProgress the
     * progress dialog covers the read. The callback may be null.
     */
    public static void fetchWorkAreas(Activity activity, boolean showProgress, LocationCallback2 callback) {
        if (!isNetworkAvailable(activity)) {
            if (callback != null) {
                callback.onCancelled();
            }
            return;
        }
        if (showProgress) {
            showProgressDialog(activity);
        }
        AttendanceApplication.workAreasRef
                .child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .child("workArea")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (showProgress) {
                            hideProgressDialog(activity);
                        }
                        // The node holds the whole list as one JSON text, kept as it is and parsed
                        // only in loadWorkAreas. An absent node stores "", which reads back as an
                        // empty list.
                        String workAreas = dataSnapshot.exists() ? dataSnapshot.getValue(String.class) : null;
                        AppPreferences.putString("KEY_WORK_AREA_LIST", workAreas == null ? "" : workAreas);
                        if (callback != null) {
                            callback.onSuccess(dataSnapshot);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        if (showProgress) {
                            hideProgressDialog(activity);
                        }
                        if (callback != null) {
                            callback.onFailure(error.getMessage());
                        }
                    }
                });
    }

    /**
     * The company's work areas as last cached under KEY_WORK_AREA_LIST; empty when nothing is
     * cached or the text does not parse.
     */
    public static ArrayList<WorkAreaModel> loadWorkAreas() {
        String json = AppPreferences.getString("KEY_WORK_AREA_LIST", "");
        ArrayList<WorkAreaModel> workAreas = null;
        if (!TextUtils.isEmpty(json) && !json.trim().isEmpty()) {
            try {
                workAreas = new Gson().fromJson(json, new TypeToken<ArrayList<WorkAreaModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return workAreas != null ? workAreas : new ArrayList<>();
    }

    /**
     * The cached work areas for picking one, headed by a "Select" entry that stands for no work
     * area; empty when none are cached.
     */
    public static ArrayList<WorkAreaModel> getWorkAreas() {
        ArrayList<WorkAreaModel> workAreas = loadWorkAreas();
        if (!workAreas.isEmpty()) {
            WorkAreaModel select = new WorkAreaModel();
            select.setName("Select");
            // The "Select" entry has only a name. Position 0 stands for no work area, so real
            // areas start at 1.
            workAreas.add(0, select);
        }
        return workAreas;
    }

    /**
     * A timesheet entry's start or end text ("05 Mar 2024 09:30") as a Date; null when it does not
     * parse.
     */
    public static Date parseDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        return DateUtils.parseDate(dateTime.trim(), new SimpleDateFormat(TIMESHEET_DATE_TIME_FORMAT, Locale.US));
    }

    /**
     * A date in AppConstants.DATE_FORMAT ("05 Mar 2024") as a Date; null when it does not parse.
     */
    public static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        return DateUtils.parseDate(date.trim(), new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
    }

    /**
     * The date as a Calendar; null stays null.
     */
    public static Calendar convertDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The 24-hour time ("09:30") of a timesheet entry's start or end text; empty when it does not
     * parse.
     */
    public static String formatTime(String dateTime) {
        Date date = parseDateTime(dateTime);
        // Only the time is kept and padded, e.g. "05 Mar 2024 9:5" gives "09:05".
        return date == null ? "" : new SimpleDateFormat(AppConstants.HOURS_FORMAT, Locale.US).format(date);
    }

    /**
     * Length of a timesheet entry as {whole hours, remaining minutes}, e.g. 09:00 to 10:30 gives
     * {"1", "30"}; {"0", "0"} when a time does not parse.
     */
    public static String[] getDurationParts(TimeSheetEntryHistoryModel entry) {
        Date start = parseDateTime(entry.getStartDateTime());
        Date end = parseDateTime(entry.getEndDateTime());
        if (start == null || end == null) {
            return new String[]{"0", "0"};
        }
        long minutes = (end.getTime() - start.getTime()) / 60000L;
        return new String[]{String.valueOf(minutes / 60), String.valueOf(minutes % 60)};
    }

    /**
     * Compares two times of day: 1 when the first is later, -1 when it is earlier, 0 when they are
     * equal or either does not parse.
     */
    public static int compareTimes(String firstTime, String secondTime) {
        Date first = parseTime(firstTime);
        Date second = parseTime(secondTime);
        if (first == null || second == null) {
            return 0;
        }
        // Both times fall on the same day, so "11:00 PM" is later than "01:00 AM".
        return Integer.signum(first.compareTo(second));
    }

    /**
     * Distance in metres between two points given in degrees.
     */
    public static float calculateDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
        return results[0];
    }

    /**
     * How often a tracked employee's location is taken (the company setting), as text such as
     * "30 Seconds", "1 Minute" or "2 Hours".
     */
    public static String getTrackingIntervalLabel() {
        long seconds = AppPreferences.getLocationTrackingInterval() / 1000L;
        long value;
        String unit;
        // The largest unit that divides the interval evenly is used: 90000 ms gives "90 Seconds",
        // 120000 gives "2 Minutes", 5400000 gives "90 Minutes" and 7200000 gives "2 Hours".
        if (seconds < 60 || seconds % 60 != 0) {
            value = seconds;
            unit = "Second";
        } else if (seconds < 3600 || seconds % 3600 != 0) {
            value = seconds / 60;
            unit = "Minute";
        } else {
            value = seconds / 3600;
            unit = "Hour";
        }
        return value + " " + unit + (value == 1 ? "" : "s");
    }

    /**
     * Writes a month of timesheets (PerMonthTimeSheetEntryDaysModel rows, one per filled day) to an
     * Excel sheet in the timesheet report folder, one row per entry with the day's total after
     * it, and offers it through the share sheet.
     */
    public static void exportTimeSheet(Activity activity, String fileName, ArrayList dailyEntries) {
        File file = getReportDirectory(ReportFolder.APP_TIMESHEET_REPORT, activity, true, true, "xls", toFileName(fileName));
        if (file == null) {
            showToast(activity.getString(R.string.report_export_failed));
            return;
        }
        try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Timesheet");
            writeRow(sheet, 0, fileName);
            writeRow(sheet, 1, "Date", "From", "To", "Hours (HH:MM)", "Work Area", "Description", "Proof");
            int rowIndex = 2;
            for (Object item : dailyEntries) {
                PerMonthTimeSheetEntryDaysModel day = (PerMonthTimeSheetEntryDaysModel) item;
                // dailyEntries is untyped; every element must be a
                // PerMonthTimeSheetEntryDaysModel. A day without entries writes no rows, not even
                // a total.
                if (day.getTimeSheetEntryHistoryList() == null) {
                    continue;
                }
                int dayMinutes = 0;
                for (TimeSheetEntryHistoryModel entry : day.getTimeSheetEntryHistoryList()) {
                    String[] parts = getDurationParts(entry);
                    // An entry whose times do not parse counts as 0 minutes. The sum goes to the
                    // day's total row, written after that day's entries.
                    int minutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
                    dayMinutes += minutes;
                    writeRow(sheet, rowIndex++, day.getDate(), formatTime(entry.getStartDateTime()),
                            formatTime(entry.getEndDateTime()), formatMinutes(minutes), entry.getWorkAreaName(),
                            entry.getDescription(), entry.getProofUri());
                }
                writeRow(sheet, rowIndex++, day.getDate(), "", "Total", formatMinutes(dayMinutes));
            }
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(activity.getString(R.string.report_export_failed));
            return;
        }
        shareFile(file, activity);
    }

    /**
     * Writes a day's tracked points to an Excel sheet in the tracking history folder, one row per
     * point with a map link, and offers it through the share sheet.
     */
    public static void exportLocationHistory(Activity activity, String fileName, ArrayList<TrackingModel> points) {
        File file = getReportDirectory(ReportFolder.APP_XLS_TRACKING_HISTORY, activity, true, true, "xls", toFileName(fileName));
        if (file == null) {
            showToast(activity.getString(R.string.report_export_failed));
            return;
        }
        try (Workbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("Location History");
            writeRow(sheet, 0, fileName);
            writeRow(sheet, 1, "Date Time", "Latitude", "Longitude", "Accuracy (m)", "Map");
            int rowIndex = 2;
            for (TrackingModel point : points) {
                // String.valueOf(double) always writes a decimal point, whatever the device
                // locale.
                writeRow(sheet, rowIndex++, point.getDateTime(), String.valueOf(point.getLatitude()),
                        String.valueOf(point.getLongitude()), String.valueOf(point.getAccuracy()),
                        buildMapLink(point.getLatitude(), point.getLongitude()));
            }
            workbook.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            showToast(activity.getString(R.string.report_export_failed));
            return;
        }
        shareFile(file, activity);
    }

    // ---------------------------------------------------------------- sign-in, session and plan (helper screensG)

    private static final long DOUBLE_CLICK_INTERVAL = 1000L;
    /**
     * One time stamp for every screen, kept for the life of the process.
     */
    private static long lastClickTime = 0L;

    /**
     * True when a click comes less than a second after the last one that was let through, so a
     * double tap starts an action once.
     */
    public static boolean isDoubleClick(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // The stamp is shared, so a tap within a second of one let through on any screen is
        // refused too.
        if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Sets (on) or clears one window flag of the activity, e.g. FLAG_TRANSLUCENT_STATUS.
     */
    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        // getAttributes gives the window's current parameters; a change takes effect only once
        // they are set back.
        window.setAttributes(params);
    }

    /**
     * Settings every fresh sign-in starts from: a re-login the app asked for is answered by it.
     */
    public static void applyLoginSettings(Activity activity) {
        // Without this, hasPendingAction would ask the newly signed-in user to log in again.
        AppPreferences.putBoolean("KEY_RE_LOGIN", false);
    }

    /**
     * Keeps the person's account as the signed-in user: details, rights, branch and tracking
     * state (admins are never tracked), the user kind (isAdmin) and whether the sign-in is done
     * (loggedIn).
     */
    public static void saveUserDetails(Activity activity, PersonModel person, boolean isAdmin, boolean loggedIn) {
        AppPreferences.putString("KEY_USER_EMAIL_ID", person.getEmailId());
        AppPreferences.putString("KEY_USER_PASSWORD", person.getPassword());
        AppPreferences.putString("KEY_USER_NAME", person.getName());
        AppPreferences.putString("KEY_USER_MOBILE_NO", person.getMobileNo());
        AppPreferences.putString("KEY_USER_DESIGNATION", person.getDesignation());
        AppPreferences.putString("KEY_USER_PROFILE_IMAGE_NAME", person.getProfileImageName());
        AppPreferences.putString("KEY_USER_PROFILE_IMAGE", person.getProfileImage());
        AppPreferences.putString("KEY_USER_REGISTRATION_DATE", person.getRegistrationDate());
        AppPreferences.putBoolean("KEY_USER_HAS_LEAVE_APPROVAL_RIGHTS", person.isHasLeaveApprovalRights());
        AppPreferences.putBoolean("KEY_USER_HAS_ADD_EMPLOYEES_RIGHTS", person.isHasAddEmployeeRights());
        AppPreferences.putBoolean("KEY_USER_HAS_NOTIFY_ME_RIGHTS", person.isHasTodayPresentEmployeesCheckingRights());
        AppPreferences.putBoolean("KEY_NOTIFY_ME_FOR_ATTENDANCE", person.isNotifyMeWhenWhenEmployeeComes());
        if (person.getFirebaseKey() != null) {
            // A person without a key leaves the stored key unchanged.
            AppPreferences.putString(AppPreferences.KEY_USER_FIREBASE_KEY, person.getFirebaseKey());
        }
        AppPreferences.putString(AppPreferences.KEY_WORK_FOR_BRANCH_CODE, person.getWorkForBranchCode());
        AppPreferences.putString(AppPreferences.KEY_WORK_FOR_BRANCH_NAME, person.getWorkForBranchName());
        // Admins are never tracked, whatever the person's own flag says.
        AppPreferences.putBoolean(AppPreferences.KEY_IS_TRACKING_ENABLE, !isAdmin && person.isTrackingEnable());
        AppPreferences.putString(AppPreferences.KEY_TRACKING_DEVICE_ID, person.getTrackingDeviceId());
        AppPreferences.putBoolean("KEY_IS_ADMIN_USER", isAdmin);
        AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", loggedIn);
    }

    /**
     * Ends a sign-in that passed every check: the person becomes the signed-in user (verified the
     * given way), the company's branches and break types are cached, and the dashboard of the user
     * kind opens: admins get AdminDashboardActivity, employees the permission screen that leads to
     * their dashboard. Unless keepCaller is set, the sign-in screens are closed so Back cannot
     * return to them.
     */
    public static void completeLogin(Activity activity, String userType, PersonModel person, String verifiedVia,
                                     boolean keepCaller) {
        hideProgressDialog(activity);
        boolean isAdmin = AppConstants.USER_TYPE_ADMIN.equals(userType);
        saveUserDetails(activity, person, isAdmin, true);
        AppPreferences.putString("KEY_ACCOUNT_VERIFICATION_DONE_VIA", verifiedVia);
        Intent intent;
        if (isAdmin) {
            intent = new Intent(activity, AdminDashboardActivity.class);
        } else {
            intent = new Intent(activity, UserDashboardPermissionActivity.class);
            intent.putExtra("PersonModel", person);
        }
        if (!keepCaller) {
            // The dashboard becomes the only screen of a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The dashboard opens however this read ends. Offline or failed reads skip the caches, so
        // sign-in never waits on them. Break types are read only after the branches arrive.
        fetchCompanyLocations(activity, false, new LocationCallback2() {
            @Override
            public void onSuccess(DataSnapshot dataSnapshot) {
                ArrayList<LocationModel> branches = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    LocationModel branch = data.getValue(LocationModel.class);
                    if (branch != null) {
                        branch.setFirebaseKey(data.getKey());
                        branches.add(branch);
                    }
                }
                AppPreferences.putString(AppPreferences.KEY_LOCATIONS_LIST, new Gson().toJson(branches));
                // On success both caches are written before the dashboard opens.
                loadBreakTypesAndOpen(activity, intent, keepCaller);
            }

            @Override
            public void onFailure(String errorMessage) {
                openDashboard(activity, intent, keepCaller);
            }

            @Override
            public void onCancelled() {
                openDashboard(activity, intent, keepCaller);
            }
        });
    }

    private static void loadBreakTypesAndOpen(Activity activity, Intent intent, boolean keepCaller) {
        AttendanceApplication.breakTypesRef.child(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<BreakTypeModel> breakTypes = new ArrayList<>();
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            BreakTypeModel breakType = data.getValue(BreakTypeModel.class);
                            if (breakType != null) {
                                breakType.setFirebaseKey(data.getKey());
                                breakTypes.add(breakType);
                            }
                        }
                        AppPreferences.putString("KEY_TYPE_OF_BREAK_LIST", new Gson().toJson(breakTypes));
                        openDashboard(activity, intent, keepCaller);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        openDashboard(activity, intent, keepCaller);
                    }
                });
    }

    private static void openDashboard(Activity activity, Intent intent, boolean keepCaller) {
        activity.startActivity(intent);
        // With keepCaller the calling screen stays below the dashboard.
        if (!keepCaller) {
            activity.finish();
        }
    }

    /**
     * After logout or a company switch (the preferences are already rewritten): the sign-in is
     * dropped, the clock-in reminder stops and the app's notifications are cleared.
     */
    public static void clearUserSession(Activity activity) {
        AppPreferences.putBoolean("KEY_IS_USER_LOGGED_IN", false);
        AlarmScheduler.cancelAlarm();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        NotificationHelper.refresh();
    }

    /**
     * First word of the signed-in user's name, e.g. "Asha" for "Asha Rao".
     */
    public static String getUserFirstName(Activity activity) {
        String name = AppPreferences.getString("KEY_USER_NAME", "");
        name = name == null ? "" : name.trim();
        int space = name.indexOf(' ');
        // The name is trimmed first, so any space found comes after at least one letter. A
        // one-word name is returned whole.
        return space > 0 ? name.substring(0, space) : name;
    }

    /**
     * Shows the signed-in company's name and code, followed by the message when one is given.
     */
    public static void showCompanyInfo(Activity activity, String message) {
        if (!canShowDialog(activity)) {
            return;
        }
        String info = activity.getString(R.string.common_company_info_message,
                AppPreferences.getString(AppPreferences.KEY_COMPANY_NAME, ""),
                AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""));
        if (!TextUtils.isEmpty(message)) {
            info = info.concat("\n\n").concat(message);
        }
        showAlertDialog(activity, activity.getString(R.string.common_company_info_title), info, null,
                activity.getString(R.string.common_ok));
    }

    /**
     * Asks before leaving the app; on yes every screen of the app is closed.
     */
    public static void showExitDialog(Activity activity) {
        showAlertDialog(activity, activity.getString(R.string.common_exit_title), activity.getString(R.string.common_exit_message),
                null, activity.getString(R.string.common_exit_button), activity.getString(R.string.common_cancel),
                new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // finishAffinity closes this screen and every one below it in the task
                        // with the same affinity.
                        activity.finishAffinity();
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Debug builds show a developer label.
     */
    public static boolean isDevMode() {
        return BuildConfig.DEBUG;
    }

    /**
     * Opens the app's store page to rate it, in the store app or else in the browser.
     */
    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startOrTell(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(getApplicationLink(activity))));
        }
    }

    /**
     * Writes an e-mail to the app's support address, with the message as its text.
     */
    public static void openContactUs(Activity activity, String message) {
        sendSupportMail(activity, activity.getString(R.string.common_contact_us_subject, activity.getString(R.string.app_name)), message);
    }

    /**
     * Writes a feedback e-mail to the app's support address.
     */
    public static void openFeedback(Activity activity) {
        sendSupportMail(activity, activity.getString(R.string.common_feedback_subject, activity.getString(R.string.app_name)), "");
    }

    private static void sendSupportMail(Activity activity, String subject, String text) {
        // ACTION_SENDTO with "mailto:" offers only e-mail apps. EXTRA_EMAIL must be an array of
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.common_support_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        startOrTell(activity, intent);
    }

    /**
     * Adds one subscription period in ISO-8601 form (P1W, P1M, P3M, P6M, P1Y ...) to the calendar;
     * other text leaves it unchanged.
     */
    public static void addSubscriptionPeriod(String period, Calendar calendar) {
        if (period == null) {
            return;
        }
        Matcher matcher = Pattern.compile("P(\\d+)([DWMY])").matcher(period.trim().toUpperCase(Locale.US));
        if (!matcher.matches()) {
            return;
        }
        int count = Integer.parseInt(matcher.group(1));
        switch (matcher.group(2)) {
            case "D":
                calendar.add(Calendar.DAY_OF_MONTH, count);
                break;
            case "W":
                calendar.add(Calendar.WEEK_OF_YEAR, count);
                break;
            case "M":
                // Calendar.add keeps the day inside the new month: 31 January plus P1M gives the
                // last day of February.
                calendar.add(Calendar.MONTH, count);
                break;
            default:
                calendar.add(Calendar.YEAR, count);
                break;
        }
    }

    /**
     * Name of a subscription product by the employees it covers, e.g. "upto_10_yearly" gives
     * "1 - 10 Employees"; other ids are returned as they are.
     */
    public static String getProductName(String productId) {
        if (productId == null) {
            return "";
        }
        // The "_yearly" part is optional, so "upto_10" and "upto_10_yearly" both give "1 - 10
        // Employees"; any other ending keeps the id.
        Matcher matcher = Pattern.compile("upto_(\\d+)(_yearly)?").matcher(productId.trim().toLowerCase(Locale.US));
        return matcher.matches() ? "1 - " + matcher.group(1) + " Employees" : productId;
    }

    /**
     * The stored subscription has an expiry date that has passed.
     */
    private static boolean isPlanExpired() {
        String expiry = AppPreferences.getString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, "");
        if (TextUtils.isEmpty(expiry) || expiry.trim().isEmpty()) {
            // Here no stored date counts as not expired, while isAdEnabled treats it as no running
            // subscription. A date that does not parse also counts as not expired.
            return false;
        }
        Date expiryDate = DateUtils.parseDate(expiry, new SimpleDateFormat(AppConstants.DATE_FORMAT_EXPIRY, Locale.getDefault()));
        return expiryDate != null && new Date().after(expiryDate);
    }

    /**
     * A paid feature may be used unless the company's subscription has expired; then the user is
     * told to renew and false is given.
     */
    public static boolean canUseFeature(Activity activity) {
        if (isPlanExpired()) {
            showAlertDialog(activity, activity.getString(R.string.common_plan_expired_title),
                    activity.getString(R.string.common_plan_expired_message), null, activity.getString(R.string.common_ok));
            return false;
        }
        return true;
    }

    /**
     * Reads the company's plan again (expiry, plan details, employees bought) and calls back with
     * true when it still runs; an expired plan is reported by canUseFeature and not called back.
     */
    public static void verifySubscription(Activity activity, BooleanCallback callback) {
        if (!isNetworkAvailable(activity)) {
            showNoInternetDialog(activity);
            return;
        }
        showProgressDialog(activity);
        AttendanceApplication.companiesRef.orderByChild("code")
                .equalTo(AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, ""))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        hideProgressDialog(activity);
                        // Every company with this code is written in turn, so with several matches
                        // the last one's values remain.
                        for (DataSnapshot child : snapshot.getChildren()) {
                            CompanyRegistrationInputModel company = child.getValue(CompanyRegistrationInputModel.class);
                            if (company != null) {
                                AppPreferences.putString(AppPreferences.KEY_SUBSCRIPTION_EXPIRY_DATE, company.getSubscriptionPlanExpiryDate());
                                AppPreferences.putString(AppPreferences.KEY_SUBSCRIBED_PLAN_DETAILS, company.getSubscriptionPlanDetail());
                                AppPreferences.putInt("KEY_PURCHASED_EMPLOYEES", company.getTotalBuyEmployees());
                            }
                        }
                        // canUseFeature shows the renewal message itself. After a failed read, or
                        // when offline, the callback is never called.
                        if (canUseFeature(activity)) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        hideProgressDialog(activity);
                        showToast(error.getMessage());
                    }
                });
    }

    // ---------------------------------------------------------------- marking attendance (helper screensD)

    /**
     * Name of the unique periodic work that uploads the tracked positions of the signed-in person.
     */
    private static final String TRACKING_WORK_NAME = "LocationTrackingUpload";

    /**
     * The value rounded half-up to the given number of decimals, e.g. round(30.04, 1) gives 30.0;
     * used for distances in metres on the punch screens.
     */
    public static double round(double value, int places) {
        // NaN and infinities have no decimal form and would make BigDecimal.valueOf throw, so they
        // pass through unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // BigDecimal.valueOf starts from the double's shortest decimal text, so round(2.675, 2)
        // gives 2.68. new BigDecimal(2.675) would see 2.67499… and give 2.67.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Coordinate text rounded to six decimals (about 0.1 m), the precision punches and breaks are
     * stored with, e.g. "12.97160123" gives "12.971601". Text that is not a number comes back as it
     * is, so the caller's parse fails on it.
     */
    public static String formatCoordinate(String coordinate) {
        try {
            // A decimal comma becomes a point first, e.g. "12,97160123" gives "12.971601". Null or
            // non-numeric text throws inside and comes back unchanged.
            return new BigDecimal(normalizeCoordinate(coordinate)).setScale(6, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return coordinate;
        }
    }

    /**
     * True when a fix cannot be used to mark attendance: there is none, or a mock-location app
     * supplied it.
     */
    public static boolean isInvalidLocation(Location location) {
        if (location == null) {
            return true;
        }
        // isMock exists from Android 12 (API 31); older versions have only isFromMockProvider.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
    }

    /**
     * Tells the user that no working time slot is set for the person, so the day's status cannot be
     * worked out.
     */
    public static void showNoTimeSlotDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        showAlertDialog(activity, activity.getString(R.string.noTimeSlotTitle),
                activity.getString(R.string.no_time_slot_assigned_message), null, activity.getString(R.string.common_ok));
    }

    /**
     * True while the activity is there to work with: not null, not finishing and not destroyed.
     */
    public static boolean isActivityRunning(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Minutes of all finished breaks (start and stop set); an open break is not counted.
     */
    public static int getTotalBreakTime(List<BreakModel> breaks) {
        int minutes = 0;
        if (breaks == null) {
            return minutes;
        }
        for (BreakModel breakModel : breaks) {
            if (breakModel != null && !TextUtils.isEmpty(breakModel.getBreakStartTime())
                    && !TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                // Unlike getWorkedMinutes, breaks of every type are counted here.
                minutes += getTimeDifference(breakModel.getBreakStartTime(), breakModel.getBreakStopTime());
            }
        }
        return minutes;
    }

    /**
     * The branch points the person may mark attendance at, taken from the cached branch list: the
     * branches of the person's mapped locations or, when none are mapped, the person's own work
     * branch. Each point carries the branch name and radius.
     */
    public static ArrayList<LatLong> getBranchLatLongList(PersonModel person) {
        ArrayList<LatLong> points = new ArrayList<>();
        ArrayList<LocationModel> mapped = null;
        String json = person.getMappedLocations();
        if (json != null && !json.trim().isEmpty()) {
            try {
                mapped = new Gson().fromJson(json, new TypeToken<ArrayList<LocationModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (LocationModel branch : getBranchList()) {
            boolean allowed = false;
            // Mapped locations take precedence. Only when none are mapped, or their JSON does not
            // parse, does the work branch decide. Mapped locations missing from the cached branch
            // list give no point.
            if (mapped == null || mapped.isEmpty()) {
                allowed = branch.getCode() != null && branch.getCode().equals(person.getWorkForBranchCode());
            } else {
                for (LocationModel location : mapped) {
                    if (location != null && branch.getCode() != null && branch.getCode().equals(location.getCode())) {
                        allowed = true;
                        break;
                    }
                }
            }
            if (allowed) {
                LatLong point = new LatLong();
                point.setBranchName(branch.getName());
                point.setLat(branch.getLatitude());
                point.setLng(branch.getLongitude());
                point.setRadius(branch.getRadius());
                points.add(point);
            }
        }
        return points;
    }

    /**
     * Makes the branch point the phone is closest to being inside (smallest distance beyond the
     * radius) the person's punch branch: latitude, longitude, radius, branch name and, from the
     * cached branch list, branch code. The same person is returned; with no points or no phone
     * position it is left as it is.
     */
    public static PersonModel selectNearestBranch(ArrayList<LatLong> points, LatLong phone, PersonModel person) {
        if (points == null || points.isEmpty() || phone == null) {
            return person;
        }
        LatLong nearest = null;
        double nearestGap = Double.MAX_VALUE;
        for (LatLong point : points) {
            if (point == null) {
                continue;
            }
            // This is the distance beyond the radius, negative when the phone is inside. A branch
            // 300 m away with radius 200 gives 100; one 80 m away with radius 50 gives 30 and
            // wins. Inside two circles, the one with the larger margin wins: -150 beats -40.
            double gap = calculateDistance(point.getLat(), point.getLng(), phone.getLat(), phone.getLng()) - point.getRadius();
            if (gap < nearestGap) {
                nearestGap = gap;
                nearest = point;
            }
        }
        if (nearest == null) {
            return person;
        }
        person.setLatitude(String.valueOf(nearest.getLat()));
        person.setLongitude(String.valueOf(nearest.getLng()));
        person.setRadius(nearest.getRadius());
        person.setBranchName(nearest.getBranchName());
        String code = null;
        for (LocationModel branch : getBranchList()) {
            // The code is found by name and by exactly the same coordinates as the cached branch
            // the point was built from. It stays null when no cached branch matches.
            if (branch.getName() != null && branch.getName().equals(nearest.getBranchName())
                    && branch.getLatitude() == nearest.getLat() && branch.getLongitude() == nearest.getLng()) {
                code = branch.getCode();
                break;
            }
        }
        person.setBranchCode(code);
        return person;
    }

    /**
     * Starts recording the signed-in person's positions (LocationTrackingService keeps them on the
     * device) and their periodic upload: every 15 minutes (the shortest period WorkManager allows)
     * while a network is connected. A run already queued is kept.
     */
    public static void startTrackingService(Activity activity) {
        activity.startService(new Intent(activity, LocationTrackingService.class));
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UploadLocationTrackingData.class, 15, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(activity.getApplicationContext())
                .enqueueUniquePeriodicWork(TRACKING_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Stops the recording and the periodic upload started by startTrackingService.
     */
    public static void stopTrackingService(Activity activity) {
        activity.stopService(new Intent(activity, LocationTrackingService.class));
        // Cancels by the same unique name, so exactly the work queued by startTrackingService is
        // removed.
        WorkManager.getInstance(activity.getApplicationContext()).cancelUniqueWork(TRACKING_WORK_NAME);
    }

    /**
     * After a punch is saved: tells the company's admins (topic "{company}_Admin") that the person
     * punched in or out, when the person's settings ask for it. Breaks are not announced.
     */
    public static void notifyAttendanceMarked(Activity activity, PersonModel person, AttendanceModel attendance, String type) {
        boolean punchIn = "Punch In".equals(type);
        boolean punchOut = "Punch Out".equals(type);
        if ((punchIn && !person.isNotifyAdminForPunchIn()) || (punchOut && !person.isNotifyAdminForPunchOut())
                || (!punchIn && !punchOut)) {
            return;
        }
        String companyCode = AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "");
        String time = punchIn ? attendance.getPunchInTime() : attendance.getPunchOutTime();
        sendNotification(activity, "Attendance", type,
                activity.getString(R.string.attendance_marked_notification, person.getName(), type, time, attendance.getPunchDate()),
                AppConstants.USER_TYPE_ADMIN, companyCode + "_Admin");
    }

    // ---------------------------------------------------------------- company verification, e-mail and SMS (helper screensC)

    /**
     * Keeps the company found by its code as this device's company: code, name, logo, registration
     * date and the key of its node (the company node is read and written by this key). The plan
     * settings are stored at sign-in.
     */
    public static void saveCompanyDetails(CompanyRegistrationInputModel company, String companyKey) {
        AppPreferences.putString(AppPreferences.KEY_COMPANY_CODE, company.getCode());
        AppPreferences.putString(AppPreferences.KEY_COMPANY_NAME, company.getName());
        AppPreferences.putString(AppPreferences.KEY_COMPANY_LOGO_URL, company.getLogoImageUrl());
        AppPreferences.putString(AppPreferences.KEY_COMPANY_REGISTRATION_DATE, company.getRegistrationDate());
        AppPreferences.putString(AppPreferences.KEY_COMPANY_FCM_KEY, companyKey);
    }

    /**
     * Records an e-mail (to emailId, with emailSubject and emailBody) and an SMS (to mobileNo, with
     * the title and body) for a person, under the company's notifications node beside the pushes,
     * from where they are delivered; nothing is sent from the device itself.
     */
    public static void sendEmailAndSms(Activity activity, String title, String body, String emailId, String emailSubject,
                                       String emailBody, String mobileNo) {
        String companyCode = AppPreferences.getString(AppPreferences.KEY_COMPANY_CODE, "");
        Map<String, Object> message = new HashMap<>();
        message.put("title", title);
        message.put("message", body);
        message.put("emailId", emailId == null ? "" : emailId);
        message.put("emailSubject", emailSubject);
        message.put("emailBody", emailBody);
        message.put("mobileNo", mobileNo == null ? "" : mobileNo);
        message.put("companyCode", companyCode);
        message.put("dateTimeInMillis", System.currentTimeMillis());
        // As in sendNotification: each message gets its own pushed key, and a failed write is only
        // logged.
        AttendanceApplication.notificationsRef.child(companyCode).push().setValue(message)
                .addOnFailureListener(e -> e.printStackTrace());
    }

    // ---------------------------------------------------------------- age (helper screensI)

    /**
     * Age in whole years on today's date of someone born on dob; a birthday later this year does
     * not count yet.
     */
    public static int calculateAge(Date dob) {
        Calendar birth = Calendar.getInstance();
        // dob must not be null.
        birth.setTime(dob);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // The birthday is compared by month and day. Born 15 Aug 2000: on 10 Aug 2024 the age is
        // 23, and on 15 Aug it is 24. A 29 Feb birthday counts on 1 March in other years.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
