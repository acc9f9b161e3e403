/*
 * Lists attendance records in a RecyclerView, one row per record, ordered by getDay(), or a single
 * "no record" row when the list is empty. The constructor sorts the caller's list in place and
 * keeps that same list object. onBindViewHolder first resets row state that a reused holder
 * carries over. It then fills the grace, image, weekday and break fields, and either renders the
 * non-working statuses itself or hands the row to bindAttendanceDetails for punch times, hours or
 * present days, a colored status and a late label. Taps and the admin popup menu look up the
 * record by the holder's current adapter position and call OnAttendanceActionListener or an image
 * preview; setLateMarkingEnabled changes a shared flag and rebinds every row.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.MenuIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceSubType;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttendanceAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Together with adminUser, decides whether a record row shows its menu button; both must be
     * true for the button to be visible.
     */
    private boolean editable;
    /**
     * Read once from AppPreferences under "KEY_IS_ADMIN_USER" when the adapter is built,
     * defaulting to false, so a later change to that preference does not reach an adapter that
     * already exists.
     */
    private boolean adminUser;

    /**
     * Used for every string, color and drawable lookup, for image loading and preview, and as the
     * context of the popup menu.
     */
    private final Activity activity;
    /**
     * Compared case-insensitively with AppConstants.ATTENDANCE_TYPE_HOURS. A match sends every
     * record through the hour display; any other value uses present-day counts and the day-based
     * statuses.
     */
    private final String attendanceType;
    /**
     * Parses the record's date strings in the AppConstants.DD_MM_YYYY pattern before they are
     * shown in displayFormat and dayFormat.
     */
    private final SimpleDateFormat parseFormat;
    private final SimpleDateFormat displayFormat;
    /**
     * Pattern "EEE" with Locale.US gives the short English weekday name, such as "Mon", whatever
     * the device language is.
     */
    private final SimpleDateFormat dayFormat;

    /**
     * Receives row taps and popup menu actions; onItemClick skips its callback when this is null.
     */
    private final OnAttendanceActionListener listener;
    /**
     * Raw list of AttendanceModel items, cast on each access. It is the same list object the
     * caller passed in, so changes the caller makes to it are seen here after a notify call.
     */
    List records = new ArrayList<>();

    /**
     * Off by default, so no late or on-time label appears until setLateMarkingEnabled(true) is
     * called.
     */
    private boolean lateMarkingEnabled = false;


    /**
     * Callbacks for the host screen: a row tap and the three popup menu actions. The position
     * passed equals the index into records, since the placeholder row only exists when records is
     * empty.
     */
    public interface OnAttendanceActionListener {
        void onAttendanceClick(AttendanceModel model, int position);

        void onEditAttendance(AttendanceModel model, int position);

        void onDeleteAttendance(AttendanceModel model, int position);

        void onShowLocation(AttendanceModel model);
    }

    /**
     * Sorts the given list in place before storing it, so the caller's own list is also reordered
     * by ascending getDay().
     */
    public AttendanceAdapter2(Activity activity, boolean flag, String attendanceType, ArrayList records, OnAttendanceActionListener listener, boolean editable) {
        // The cast lets the raw ArrayList take a typed comparator; an element that is not an
        // AttendanceModel makes the sort throw ClassCastException.
        records.sort((Comparator<AttendanceModel>) (left, right) -> compareByDay(left, right));
        this.activity = activity;
        this.attendanceType = attendanceType;
        this.editable = editable;
        this.records = records;
        this.listener = listener;
        this.adminUser = AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false);
        this.parseFormat = new SimpleDateFormat(AppConstants.DD_MM_YYYY, Locale.US);
        this.displayFormat = new SimpleDateFormat(AppConstants.D_MMM_YYYY2, Locale.US);
        this.dayFormat = new SimpleDateFormat("EEE", Locale.US);
    }

    /**
     * View type of the placeholder row; it only has to differ from the 0 that
     * super.getItemViewType returns for record rows.
     */
    final int emptyViewType = 77777;

    @Override
    public int getItemCount() {
        // An empty list still reports one item so that the placeholder row appears; for example, 0
        // records give 1 row and 5 records give 5 rows.
        return records.isEmpty() ? 1 : records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position maps to the placeholder type while records is empty; otherwise all rows
        // share the default type and are built as AttendanceViewHolder.
        return records.isEmpty() ? emptyViewType : super.getItemViewType(position);
    }

    /**
     * Binds either the placeholder message or a record row. A record row runs the shared steps
     * (reset, grace, images, weekday, breaks) and then picks a status path from attendanceType and
     * the record's type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        // The holder class follows the view type chosen in onCreateViewHolder, which is what makes
        // the casts in both branches valid.
        if(getItemViewType(position) == emptyViewType){
            ((EmptyViewHolder) holder).message.setText(activity.getString(StringIds.no_record_found));
        }
        else{

                // Holders are reused across rows, so state that some branch changes is reset
                // first: menu visibility, the late label (hidden and blank) and the punch-in
                // color, which the no-punch-out case turns to a warning color.
                if (editable && adminUser) {
                    ((AttendanceViewHolder) holder).menuButton.setVisibility(View.VISIBLE);
                } else {
                    ((AttendanceViewHolder) holder).menuButton.setVisibility(View.INVISIBLE);
                }
                ((AttendanceViewHolder) holder).lateLabel.setVisibility(View.GONE);
                ((AttendanceViewHolder) holder).lateLabel.setText("");
                ((AttendanceViewHolder) holder).punchInTime.setTextColor(((AttendanceViewHolder) holder).punchInDefaultColors);

                // The record index equals the adapter position because no placeholder row is mixed
                // in with records.
                final AttendanceModel model = getModel(position);

                // Grace time shows as a number of minutes, for example "15 min"; the whole grace
                // block is hidden when no grace was applied.
                if(model.isGracePeriodApplied()) {
                    ((AttendanceViewHolder) holder).graceLayout.setVisibility(View.VISIBLE);
                    ((AttendanceViewHolder) holder).graceText.setText(String.valueOf(model.getGracePeriodAddedInMinutes()).concat(" min"));
                }else{
                    ((AttendanceViewHolder) holder).graceLayout.setVisibility(View.GONE);
                }

                // Both image views are hidden only when neither URL is set. If either is set, both
                // are shown and the side without a URL gets the no-user placeholder drawable.
                if (TextUtils.isEmpty(model.getPunchInImage()) && TextUtils.isEmpty(model.getPunchOutImage())) {
                    ((AttendanceViewHolder) holder).punchInImage.setVisibility(View.GONE);
                    ((AttendanceViewHolder) holder).punchOutImage.setVisibility(View.GONE);
                }
                else{
                    ((AttendanceViewHolder) holder).punchInImage.setVisibility(View.VISIBLE);
                    ((AttendanceViewHolder) holder).punchOutImage.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(model.getPunchInImage())){
                        CommonMethods.loadImage(activity, model.getPunchInImage(), ((AttendanceViewHolder) holder).punchInImage, androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.rounded_rectangle_light_green));
                    }
                    else{
                        CommonMethods.setPlaceholderImage(activity, ((AttendanceViewHolder) holder).punchInImage, androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.ic_no_user_image));
                    }

                    if(!TextUtils.isEmpty(model.getPunchOutImage())){
                        CommonMethods.loadImage(activity, model.getPunchOutImage(), ((AttendanceViewHolder) holder).punchOutImage, androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.rounded_rectangle_light_green));
                    }
                    else{
                        CommonMethods.setPlaceholderImage(activity, ((AttendanceViewHolder) holder).punchOutImage, androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.ic_no_user_image));
                    }
                }

                // The weekday comes from getDate(), while bindAttendanceDetails sets the date text
                // from getPunchDate(). A date that fails to parse leaves the weekday text
                // unchanged.
                final Date date0 = DateUtils.parseDate(model.getDate(), parseFormat);
                if (date0 != null) {
                    ((AttendanceViewHolder) holder).dayText.setText(dayFormat.format(date0));
                }


                ((AttendanceViewHolder) holder).breakLayout.setVisibility(View.GONE);
                // set All break Details
                if (model.getBreakList() != null && !model.getBreakList().isEmpty()) {
                    // Walks the breaks once. A break with both start and stop adds its
                    // getTimeDifference result to the total and counts as taken; one with a start
                    // but no stop counts as pending; one without a start is skipped. Example:
                    // 10:00–10:15, 13:00–13:30 and 16:00 with no stop give a taken count of 2, a
                    // pending count of 1, and a total that is the sum of the two differences.
                    int totalBreakTime = 0;
                    int totalBreakCount = 0;
                    int totalBreakCountPending = 0;
                    for (BreakModel item : model.getBreakList()) {
                        if (!TextUtils.isEmpty(item.getBreakStartTime()) && !TextUtils.isEmpty(item.getBreakStopTime())) {
                            totalBreakTime = totalBreakTime + CommonMethods.getTimeDifference(item.getBreakStartTime(), item.getBreakStopTime());
                            totalBreakCount = totalBreakCount + 1;
                        } else if (!TextUtils.isEmpty(item.getBreakStartTime()) && TextUtils.isEmpty(item.getBreakStopTime())) {
                            totalBreakCountPending = totalBreakCountPending + 1;
                        }
                    }
                    // The summed value is formatted by CommonMethods.formatMinutes; a record with
                    // no breaks at all shows "00:00" and a count of 0 instead.
                    final String breakTime = CommonMethods.formatMinutes(totalBreakTime);
                    ((AttendanceViewHolder) holder).breakTimeText.setText(breakTime);
                    ((AttendanceViewHolder) holder).breakCountText.setText(String.valueOf(totalBreakCount));
                    // The pending-break block appears only when at least one break is still open;
                    // it was hidden for every row before this loop.
                    if (totalBreakCountPending > 0) {
                        ((AttendanceViewHolder) holder).breakLayout.setVisibility(View.VISIBLE);
                        ((AttendanceViewHolder) holder).pendingBreakText.setText(String.valueOf(totalBreakCountPending));

                    }
                } else {
                    ((AttendanceViewHolder) holder).breakCountText.setText(String.valueOf(0));
                    ((AttendanceViewHolder) holder).breakTimeText.setText("00:00");
                }


                // Hour-based attendance sends every record type to bindAttendanceDetails;
                // day-based attendance first handles the types that carry no punch data.
                if (attendanceType.equalsIgnoreCase(AppConstants.ATTENDANCE_TYPE_HOURS)) {
                    bindAttendanceDetails(holder, model, position);

                } else {
                    // Public holidays, non-working days, leave days and absences without a subtype
                    // show "N/A" punch times and 0 present days. An absence with a subtype goes to
                    // the next branch if the subtype is half-day leave, and otherwise to
                    // bindAttendanceDetails.
                    if (model.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue()) || model.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue()) || model.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue()) || (model.getType().equalsIgnoreCase(AttendanceType.ABSENT_DAY.getValue()) && model.getSubType() == null)) {

                        // In this branch the date text comes from getDate(), the same field as the
                        // weekday.
                        final Date date = DateUtils.parseDate(model.getDate(), parseFormat);
                        if(date!=null){
                            ((AttendanceViewHolder) holder).dateText.setText(displayFormat.format(date));
                        }
                        ((AttendanceViewHolder) holder).punchInTime.setText("N/A");
                        ((AttendanceViewHolder) holder).punchOutTime.setText("N/A");
                        ((AttendanceViewHolder) holder).presentDaysText.setText(String.valueOf(0));

                        final GradientDrawable shape2 = (GradientDrawable) ((LayerDrawable) ((AttendanceViewHolder) holder).statusText.getBackground()).findDrawableByLayerId(ViewIds.shape);

                        // The public-holiday text appends the record's description, so a
                        // description "X" gives the public-holiday label followed by " - X".
                        if (model.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue())) {
                            ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.public_holiday).concat(" - " + model.getDescription()));
                            ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.public_holiday));
                        } else if (model.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue())) {

                            // A non-working day with a half-day-leave subtype shows both labels in
                            // one multi-colored string; any other subtype, or none, shows the
                            // plain non-working-day label in its own color.
                            if(model.getSubType()!=null){
                                if(model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())){
                                    // The text is first label + " (" + second label + ")". With a
                                    // 4-character first label, indices 0–3 take the half-day-leave
                                    // color, index 4 is the space, index 5 is "(" in gray, and
                                    // index 6 to the end, closing ")" included, takes the
                                    // non-working color.
                                    SpannableString styledString = new SpannableString(activity.getString(StringIds.half_day_leave).concat(" (").concat(activity.getString(StringIds.non_working_day).concat(")")));
                                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day_leave)), 0, activity.getString(StringIds.half_day_leave).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    styledString.setSpan(new ForegroundColorSpan(Color.GRAY), activity.getString(StringIds.half_day_leave).length()+1, activity.getString(StringIds.half_day_leave).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.non_working_day)), activity.getString(StringIds.half_day_leave).length()+2, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                                }
                                else{
                                    ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.non_working_day));

                                    ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.non_working_day));
                                }
                            }
                            else{
                                ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.non_working_day));
                                ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.non_working_day));
                            }
                        } else if (model.getType().equalsIgnoreCase(AttendanceType.ABSENT_DAY.getValue())) {
                            ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.absent));
                            ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.absent_day));
                            if (editable && adminUser) {
                                ((AttendanceViewHolder) holder).menuButton.setVisibility(View.VISIBLE);
                            }
                        } else if (model.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue())) {
                            ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.leave));
                            ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.half_day_leave));
                        }
                    } else if(model.getType().equalsIgnoreCase(AttendanceType.ABSENT_DAY.getValue()) && model.getSubType() != null  && model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                        // A half-day leave on an absent day shows no punch data, like the cases
                        // above, but its status joins the two labels in one string.
                        final Date date = DateUtils.parseDate(model.getDate(), parseFormat);
                        if(date!=null){
                            ((AttendanceViewHolder) holder).dateText.setText(displayFormat.format(date));
                        }
                        ((AttendanceViewHolder) holder).punchInTime.setText("N/A");
                        ((AttendanceViewHolder) holder).punchOutTime.setText("N/A");
                        ((AttendanceViewHolder) holder).presentDaysText.setText(String.valueOf(0));
                        // The text is absent + " & " + half-day leave. The gray span covers only
                        // the "&" at index length+1, and the half-day-leave color starts at the
                        // space after it and runs to the end.
                        SpannableString styledString = new SpannableString(activity.getString(StringIds.absent).concat(" & ").concat(activity.getString(StringIds.half_day_leave)));
                        styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.absent_day)), 0, activity.getString(StringIds.absent).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        styledString.setSpan(new ForegroundColorSpan(Color.GRAY), activity.getString(StringIds.absent).length()+1, activity.getString(StringIds.absent).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day_leave)), activity.getString(StringIds.absent).length()+2, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((AttendanceViewHolder) holder).statusText.setText(styledString);
                        if (editable && adminUser) {
                            ((AttendanceViewHolder) holder).menuButton.setVisibility(View.VISIBLE);
                        }
                    } else {

                        // The remaining types carry punch data and are filled by
                        // bindAttendanceDetails.
                        bindAttendanceDetails(holder, model, position);

                    }
                }


                ((AttendanceViewHolder) holder).menuButton.setOnClickListener(v -> showPopupMenu((AttendanceViewHolder) holder, model, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; parent is
        // still passed so that the row layout's params are applied.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == emptyViewType) {
            return new EmptyViewHolder(inflater.inflate(ResourceIds.item_empty_view, parent, false));
        }
        return new AttendanceViewHolder(inflater.inflate(ResourceIds.item_attendance, parent, false));
    }

    /**
     * Holder for the single placeholder row; onBindViewHolder writes the no-record string into
     * message.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView message;

        public EmptyViewHolder(View view) {
            super(view);
            message = view.findViewById(ViewIds.tv_empty_message);
        }
    }

    /**
     * Fills a row that carries punch data: date, punch times, worked hours or present-day count,
     * the colored status and the late label, then sets the image and row tap handlers. Called from
     * onBindViewHolder after the shared fields are set, for every record in hour mode and for the
     * punch-bearing types in day mode.
     */
    private void bindAttendanceDetails(RecyclerView.ViewHolder holder, AttendanceModel model, int position) {

        if (editable && adminUser) {
            ((AttendanceViewHolder) holder).menuButton.setVisibility(View.VISIBLE);
        }

        // Here the date text comes from getPunchDate(), not getDate(); a value that does not parse
        // leaves the date text unchanged.
        final Date date0 = DateUtils.parseDate(model.getPunchDate(), parseFormat);
        if (date0 != null) {
            ((AttendanceViewHolder) holder).dateText.setText(displayFormat.format(date0));
        }

        // A missing punch-out shows the punch-in time in the no-punch-out color, "N/A" for
        // punch-out, and 0 in the hours or days field. onBindViewHolder restores the default
        // punch-in color before the next bind of this holder.
        if (model.getType().equalsIgnoreCase(AttendanceType.NO_PUNCH_OUT.getValue())) {

            ((AttendanceViewHolder) holder).punchInTime.setText(model.getPunchInTime());
            ((AttendanceViewHolder) holder).punchInTime.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.no_punch_out_time));
            ((AttendanceViewHolder) holder).punchOutTime.setText("N/A");
            ((AttendanceViewHolder) holder).presentDaysText.setText(String.valueOf(0));
        } else {
            ((AttendanceViewHolder) holder).punchInTime.setText(model.getPunchInTime());
            ((AttendanceViewHolder) holder).punchOutTime.setText(model.getPunchOutTime());
            // Expects getTotalWorkingHours() as "H:M", for example "08:30", which gives hour "08"
            // and minute "30". A value without ":" leaves parts with one element, and the minute
            // is then left empty.
            if (attendanceType.equalsIgnoreCase(AppConstants.ATTENDANCE_TYPE_HOURS)) {
                String hourMinuteString = model.getTotalWorkingHours();
                // Splitting the string by ":" to separate hours and minutes
                String[] parts = hourMinuteString.split(":");

                String widgetHour;
                String widgetMinute;
                // String.split drops trailing empty strings, so "08:" gives just ["08"] and the
                // minute becomes empty through the length check, while ":30" gives ["", "30"] and
                // the hour becomes empty.
                if (!parts[0].isEmpty()) {
                    widgetHour = parts[0];
                } else {
                    widgetHour = "";
                }

                if (parts.length > 1 && !parts[1].isEmpty()) {
                    widgetMinute = parts[1];
                } else {
                    widgetMinute = "";
                }

                ((AttendanceViewHolder) holder).presentDaysText.setText(String.format(activity.getString(StringIds.hours_minutes_format), widgetHour, widgetMinute));
            } else {
                // getPresentDay() % 1 is 0 for whole values, so 1.0 is shown as "1" through the
                // int cast while 0.5 stays "0.5". Without the cast a whole value would print with
                // a trailing ".0".
                if (model.getPresentDay() % 1 == 0) {
                    ((AttendanceViewHolder) holder).presentDaysText.setText(String.valueOf((int) model.getPresentDay()));
                } else {
                    ((AttendanceViewHolder) holder).presentDaysText.setText(String.valueOf(model.getPresentDay()));
                }
            }
        }

        // Each punch-bearing type gets its own status color. A subtype of half-day leave,
        // non-working day or public holiday adds a second colored label after the type's label.
        if (model.getType().equalsIgnoreCase(AttendanceType.NO_PUNCH_OUT.getValue())) {
            if(model.getSubType()!=null){
                if(model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.no_punch_out).concat(" & ").concat(activity.getString(StringIds.half_day_leave)));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.no_punch_out)), 0, activity.getString(StringIds.no_punch_out).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(Color.GRAY), activity.getString(StringIds.no_punch_out).length()+1, activity.getString(StringIds.no_punch_out).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day_leave)), activity.getString(StringIds.no_punch_out).length()+2, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())){
                    // In the bracketed form the second span starts at the "(" (index length+1) and
                    // runs to the end, so both brackets take the second color; unlike the " & "
                    // form, no gray span is used.
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.no_punch_out).concat(" ").concat("(").concat(activity.getString(StringIds.non_working_day)).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.no_punch_out)), 0, activity.getString(StringIds.no_punch_out).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.non_working_day)), activity.getString(StringIds.no_punch_out).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())){
                    // The public-holiday variant also puts the description inside the brackets:
                    // label + " (" + holiday label + " - " + description + ")".
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.no_punch_out).concat(" ").concat("(").concat(activity.getString(StringIds.public_holiday).concat(" - " + model.getDescription())).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.no_punch_out)), 0, activity.getString(StringIds.no_punch_out).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.public_holiday)), activity.getString(StringIds.no_punch_out).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
            }
            else{
                ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.no_punch_out));
                ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.no_punch_out));
            }
            // The late label is set only for no-punch-out, present, present-but-absent and
            // half-day rows, and it is shown only when lateMarkingEnabled is true.
            setLateArrivalLabel(((AttendanceViewHolder) holder).lateLabel, model.isLateArrive());
        } else if (model.getType().equalsIgnoreCase(AttendanceType.PRESENT_DAY.getValue())) {
            // Present records follow the same three-subtype pattern, with the present color as the
            // first span.
            if (model.getSubType() != null) {
                if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.present).concat(" & ").concat(activity.getString(StringIds.half_day_leave)));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.present_day)), 0, activity.getString(StringIds.present).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(Color.GRAY), activity.getString(StringIds.present).length()+1, activity.getString(StringIds.present).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day_leave)), activity.getString(StringIds.present).length()+2, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.present).concat(" ").concat("(").concat(activity.getString(StringIds.non_working_day)).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.present_day)), 0, activity.getString(StringIds.present).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.non_working_day)), activity.getString(StringIds.present).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.present).concat(" ").concat("(").concat(activity.getString(StringIds.public_holiday).concat(" - " + model.getDescription())).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.present_day)), 0, activity.getString(StringIds.present).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.public_holiday)), activity.getString(StringIds.present).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
            } else {
                ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.present_day));
                ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.present));

            }
            setLateArrivalLabel(((AttendanceViewHolder) holder).lateLabel, model.isLateArrive());
        } else if (attendanceType.equalsIgnoreCase(AppConstants.ATTENDANCE_TYPE_HOURS)) {
            // the remaining statuses apply only to day-based attendance
        } else if (model.getType().equalsIgnoreCase(AttendanceType.PRESENT_BUT_ABSENT.getValue())) {
            ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.present_but_absent));
            // Present-but-absent and half-day records are styled only in day mode; in hour mode
            // the empty branch above catches them first.
            if (model.getSubType() != null) {
                if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.present_but_absent).concat(" & ").concat(activity.getString(StringIds.half_day_leave)));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.present_but_absent)), 0, activity.getString(StringIds.present_but_absent).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(Color.GRAY), activity.getString(StringIds.present_but_absent).length()+1, activity.getString(StringIds.present_but_absent).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day_leave)), activity.getString(StringIds.present_but_absent).length()+2, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.present_but_absent).concat(" ").concat("(").concat(activity.getString(StringIds.non_working_day)).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.present_but_absent)), 0, activity.getString(StringIds.present_but_absent).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.non_working_day)), activity.getString(StringIds.present_but_absent).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.present_but_absent).concat(" ").concat("(").concat(activity.getString(StringIds.public_holiday).concat(" - " + model.getDescription())).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.present_but_absent)), 0, activity.getString(StringIds.present_but_absent).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.public_holiday)), activity.getString(StringIds.present_but_absent).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
            } else {
                ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.present_but_absent));
                ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.present_but_absent));

            }
            setLateArrivalLabel(((AttendanceViewHolder) holder).lateLabel, model.isLateArrive());
        } else if (model.getType().equalsIgnoreCase(AttendanceType.HALF_DAY.getValue())) {
            // Half-day records use the half-day color for the first span and the same subtype
            // layouts as the other types.
            if (model.getSubType() != null) {
                if (model.getSubType().equalsIgnoreCase(AttendanceSubType.HALF_DAY_LEAVE.getValue())) {
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.half_day).concat(" & ").concat(activity.getString(StringIds.half_day_leave)));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day)), 0, activity.getString(StringIds.half_day).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(Color.GRAY), activity.getString(StringIds.half_day).length()+1, activity.getString(StringIds.half_day).length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day_leave)), activity.getString(StringIds.half_day).length()+2, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.NON_WORKING_DAY.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.half_day).concat(" ").concat("(").concat(activity.getString(StringIds.non_working_day)).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day)), 0, activity.getString(StringIds.half_day).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.non_working_day)), activity.getString(StringIds.half_day).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
                else if(model.getSubType().equalsIgnoreCase(AttendanceSubType.PUBLIC_HOLIDAY.getValue())){
                    SpannableString styledString = new SpannableString(activity.getString(StringIds.half_day).concat(" ").concat("(").concat(activity.getString(StringIds.public_holiday).concat(" - " + model.getDescription())).concat(")"));
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.half_day)), 0, activity.getString(StringIds.half_day).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(activity,ColorIds.public_holiday)), activity.getString(StringIds.half_day).length()+1, styledString.toString().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((AttendanceViewHolder) holder).statusText.setText(styledString);
                }
            } else {
                ((AttendanceViewHolder) holder).statusText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, ColorIds.half_day));
                ((AttendanceViewHolder) holder).statusText.setText(activity.getString(StringIds.half_day));


            }
            setLateArrivalLabel(((AttendanceViewHolder) holder).lateLabel, model.isLateArrive());
        }

        ((AttendanceViewHolder) holder).punchInImage.setOnClickListener(v -> onPunchInImageClick((AttendanceViewHolder) holder, v));
        ((AttendanceViewHolder) holder).punchOutImage.setOnClickListener(v -> onPunchOutImageClick((AttendanceViewHolder) holder, v));
        ((AttendanceViewHolder) holder).itemLayout.setOnClickListener(v -> onItemClick((AttendanceViewHolder) holder, v));
    }

    /**
     * Shows the late or on-time badge with its matching background when late marking is on. When
     * it is off nothing is changed, so the label stays hidden by the reset in onBindViewHolder.
     */
    private void setLateArrivalLabel(TextView lateLabel, boolean isLateArrive) {
        if (lateMarkingEnabled) {
            lateLabel.setVisibility(View.VISIBLE);
            if (isLateArrive) {
                lateLabel.setText(StringIds.late);
                lateLabel.setBackground(androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.rounded_rectangle_late));
            } else {
                lateLabel.setText(StringIds.on_time);
                lateLabel.setBackground(androidx.core.content.ContextCompat.getDrawable(activity, DrawableIds.rounded_rectangle_on_time));
            }
        }
    }

    /**
     * Casts because records is a raw List; the caller must pass a valid record index.
     */
    private AttendanceModel getModel(int position) {
        return (AttendanceModel) records.get(position);
    }

    /**
     * Looks the record up by the holder's position at tap time, not at bind time, so a tap after
     * the list changes reaches the record now in that row. NO_POSITION (holder removed or layout
     * pending) and out-of-range positions are ignored.
     */
    private void onPunchInImageClick(AttendanceViewHolder holder, View v) {
        // Ensure position is valid
        final int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position < records.size()) { // Prevent invalid position crash
            AttendanceModel model = (AttendanceModel) records.get(position);
            // Only a non-blank URL opens the preview; a URL made only of whitespace counts as
            // missing here.
            if (model.getPunchInImage() != null && !model.getPunchInImage().trim().isEmpty()) {
                CommonMethods.showImagePreview(activity, model.getPunchInImage());

            }
        }
    }

    /**
     * Same position lookup and checks as onPunchInImageClick, applied to the punch-out image.
     */
    private void onPunchOutImageClick(AttendanceViewHolder holder, View v) {
        // Ensure position is valid
        final int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && position < records.size()) { // Prevent invalid position crash
            AttendanceModel model = (AttendanceModel) records.get(position);
            if (model.getPunchOutImage() != null && !model.getPunchOutImage().trim().isEmpty()) {
                CommonMethods.showImagePreview(activity, model.getPunchOutImage());
            }
        }
    }

    /**
     * Forwards a row tap only when a listener is set and the record has a punch-in or a punch-out
     * time, so rows without punch data do nothing when tapped.
     */
    private void onItemClick(AttendanceViewHolder holder, View v) {
        if (listener != null) {
            // Ensure position is valid
            final int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < records.size()) { // Prevent invalid position crash
                AttendanceModel model = (AttendanceModel) records.get(position);
                if (model != null && (!TextUtils.isEmpty(model.getPunchInTime()) || !TextUtils.isEmpty(model.getPunchOutTime()))) {
                    listener.onAttendanceClick(model, position);
                }

            }
        }
    }

    /**
     * Orders by ascending getDay() through subtraction: days 3 and 10 give -7, which puts day 3
     * first. Equal days give 0 and keep their input order, because List.sort is stable.
     */
    private static int compareByDay(AttendanceModel left, AttendanceModel right) {
        return left.getDay() - right.getDay();
    }

    /**
     * Sends the chosen popup item to the listener with the position captured when the menu opened.
     * Edit and delete pass the record and position, location passes only the record, and returning
     * false reports the click as not consumed.
     */
    private boolean onMenuItemClick(int positionInt, MenuItem item) {

        final int position = positionInt;
        if (item.getItemId() == ViewIds.action_edit) {
            listener.onEditAttendance((AttendanceModel) records.get(position), position);
        } else if (item.getItemId() == ViewIds.action_delete) {
            listener.onDeleteAttendance((AttendanceModel) records.get(position), position);


        } else if (item.getItemId() == ViewIds.action_location) {
            listener.onShowLocation((AttendanceModel) records.get(position));
        }
        return false;

    }

    /**
     * Builds the admin popup for a row. Edit keeps the visibility the menu resource gives it;
     * location shows only when punch-in or punch-out has both coordinates non-zero; delete shows
     * only when some punch time exists.
     */
    private void showPopupMenu(AttendanceViewHolder holder, AttendanceModel model, View v) {
        // Ensure position is valid
        final int position = holder.getAdapterPosition();
        // The position is read when the menu opens and captured for the item callback, so the
        // action targets whatever record sits at that index when the item is picked.
        if (position != RecyclerView.NO_POSITION && position < records.size()) { // Prevent invalid position crash

            final PopupMenu popup = new PopupMenu(activity, holder.menuButton);
            popup.inflate(MenuIds.menu_attendance_options);
            AttendanceModel model2 = (AttendanceModel) records.get(position);

            MenuItem menuItem = popup.getMenu().findItem(ViewIds.action_location);
            if (menuItem != null) {
                // A zero latitude or longitude counts as missing. For example, punch-in (10.5, 0)
                // with no punch-out coordinates hides the option, while punch-out (10.5, 20.25)
                // shows it.
                menuItem.setVisible(model2 != null && ((model2.getPunchInLatitude() != 0 && model2.getPunchInLongitude() != 0) || (model2.getPunchOutLatitude() != 0 && model2.getPunchOutLongitude() != 0)));
            }
            MenuItem menuItem2 = popup.getMenu().findItem(ViewIds.action_delete);
            if (menuItem2 != null) {
                menuItem2.setVisible(model2 != null && (!TextUtils.isEmpty(model2.getPunchInTime()) || !TextUtils.isEmpty(model2.getPunchOutTime())));
            }

            popup.setOnMenuItemClickListener(item -> onMenuItemClick(position, item));
            popup.show();
        }
    }

    /**
     * VIEWHOLDER
     */
    public class AttendanceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(view) has set itemView, so each lookup finds its view
         * in the inflated item_attendance layout.
         */
        LinearLayout itemLayout = itemView.findViewById(ViewIds.item_layout);
        TextView dayText = itemView.findViewById(ViewIds.tv_day);
        TextView dateText = itemView.findViewById(ViewIds.tv_date);

        TextView lateLabel = itemView.findViewById(ViewIds.lateLabel);

        TextView presentDaysText = itemView.findViewById(ViewIds.tv_hours_normal);

        LinearLayout summaryLayout = itemView.findViewById(ViewIds.ll_summary);
        LinearLayout detailLayout = itemView.findViewById(ViewIds.ll_details);

        LinearLayout graceLayout = itemView.findViewById(ViewIds.ll_grace);

        ImageView punchInImage = itemView.findViewById(ViewIds.punch_in_image);
        ImageView punchOutImage = itemView.findViewById(ViewIds.punch_out_image);

        TextView punchInTime = itemView.findViewById(ViewIds.punch_in_time);
        /**
         * Captured once when the holder is created, before any bind recolors punchInTime, so
         * onBindViewHolder can restore the layout's own colors on reuse.
         */
        final ColorStateList punchInDefaultColors = punchInTime.getTextColors();
        TextView punchOutTime = itemView.findViewById(ViewIds.punch_out_time);

        TextView statusText = itemView.findViewById(ViewIds.tv_status);
        TextView graceText = itemView.findViewById(ViewIds.grace_time);
        /**
         * A TextView that serves as the row's menu trigger and as the anchor of the popup menu.
         */
        TextView menuButton = itemView.findViewById(ViewIds.menu_action);

        /**
         * Break summary views: the count and the formatted total are set on every bind, and the
         * pending layout is shown only while a break is still open.
         */
        TextView breakCountText = itemView.findViewById(ViewIds.tv_break_count);
        TextView breakTimeText = itemView.findViewById(ViewIds.break_time);
        LinearLayout breakLayout = itemView.findViewById(ViewIds.break_layout);
        TextView pendingBreakText = itemView.findViewById(ViewIds.tv_pending_break);

        public AttendanceViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Changes late-label visibility for every row at once; notifyDataSetChanged rebinds all rows
     * so the new setting shows without a new list.
     */
    public void setLateMarkingEnabled(boolean isLateMarkingEnabled) {
        this.lateMarkingEnabled = isLateMarkingEnabled;
        notifyDataSetChanged();
    }
}
