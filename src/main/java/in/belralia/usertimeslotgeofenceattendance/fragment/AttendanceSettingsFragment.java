/*
 * Shows a settings screen where the signed-in user toggles attendance notifications, a daily
 * clock-in reminder and its time, and manual selfie capture. Each switch change or picked time is
 * first written to the user's employee record under employeesRef, and only on success is the
 * matching AppPreferences key updated and, for the reminder, the alarm rescheduled. On failure or
 * with no network, the switch is flipped back with its listener detached so no second write fires.
 * Which rows appear depends on the admin flag, notify rights and the optional PersonModel passed
 * in the arguments.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import res.LayoutIds;
import app.res.StringIds;
import res.StyleIds;
import res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AlarmScheduler;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

/**
 * One listener instance serves every switch and clickable row; each handler branches on the view
 * id.
 */
public class AttendanceSettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept as fields because the async success and failure callbacks must reach the switches after
     * initViews has run.
     */
    private SwitchCompat notifyMeSwitch, clockInReminderSwitch, captureSelfieSwitch;
    /**
     * Its alpha mirrors the reminder switch: 0.4 when off, 1.0 when on.
     */
    private RelativeLayout reminderLayout;
    private TextView reminderTimeText;
    /**
     * Stays null when no arguments are supplied, which keeps the selfie row visible for
     * non-admins.
     */
    private PersonModel person;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(LayoutIds.fragment_settings, container, false);
        // Consume all touches so they do not pass through to views underneath
        rootView.setOnTouchListener((view, event) -> true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Must be read before initViews, which uses it to decide whether the selfie row is
            // shown.
            person = (PersonModel) getArguments().getSerializable("PersonModel");
        }

        setupToolbar(view);
        initViews(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.info_icon) {
            // The negative button text is null, so the dialog offers only an OK button.
            CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.notify_me),
                    "You will get notifications only for those employees for which Notify Me 'Punch In' or 'Punch Out' checkbox is checked at the time of employee registration.",
                    null, getString(StringIds.ok));
        } else if (v.getId() == ViewIds.reminder_time_layout) {
            // Taps on the time row do nothing while the reminder is off, matching the dimmed row.
            if (!AppPreferences.getBoolean("KEY_IS_CLOCK_IN_REMINDER_ENABLE", false))
                return;

            // The picker opens at the stored time, or at the AppConstants defaults if no time has
            // been saved yet.
            int currentHour = AppPreferences.getInt("KEY_CLOCK_IN_REMINDER_HOUR", AppConstants.DEFAULT_CLOCK_IN_REMINDER_HOUR);
            int currentMin = AppPreferences.getInt("KEY_CLOCK_IN_REMINDER_MIN", AppConstants.DEFAULT_CLOCK_IN_REMINDER_MIN);
            showTimePicker(currentHour, currentMin);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // b is the new checked state. Each branch follows the same sequence: check attachment and
        // network, show progress, write one field, then store the preference on success or revert
        // the switch on failure.
        if (compoundButton.getId() == ViewIds.notify_me_switch) {
            // requireActivity below throws when the fragment is detached, so the handler stops
            // first.
            if (!isAdded()) return;
            if (CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showProgressDialog(requireActivity());
                HashMap<String, Object> updateMap = new HashMap<>();
                // updateChildren changes only the keys in this map and leaves the record's other
                // children as they are.
                updateMap.put("notifyMeWhenWhenEmployeeComes", b);

                // The record path is the company code, then the user's key, both read from
                // AppPreferences.
                AttendanceApplication.employeesRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                        .updateChildren(updateMap)
                        .addOnSuccessListener(unused -> onNotifyMeUpdated(b, unused))
                        .addOnFailureListener(e -> revertNotifyMeSwitch(b, e));
            } else {
                // The preference is not written in this case, so it still matches the switch once
                // it is reverted.
                CommonMethods.showToast(getString(StringIds.no_internet_connection));
                // Revert the toggle without triggering this listener again
                notifyMeSwitch.setOnCheckedChangeListener(null);
                notifyMeSwitch.setChecked(!b);
                notifyMeSwitch.setOnCheckedChangeListener(this);
            }

        } else if (compoundButton.getId() == ViewIds.clock_in_reminder_switch) {
            if (!isAdded()) return;

            if (CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showProgressDialog(requireActivity());

                HashMap<String, Object> updateMap = new HashMap<>();
                // The local KEY_IS_CLOCK_IN_REMINDER_ENABLE flag is written only after the server
                // accepts this value.
                updateMap.put("punchInReminderEnabled", b);

                AttendanceApplication.employeesRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                        .updateChildren(updateMap)
                        .addOnSuccessListener(unused -> onClockInReminderUpdated(b, unused))
                        .addOnFailureListener(e -> revertClockInReminderSwitch(b, e));
            } else {
                CommonMethods.showToast(getString(StringIds.no_internet_connection));
                // Without detaching, setChecked would re-enter onCheckedChanged and try to write
                // the reverted state to the server.
                clockInReminderSwitch.setOnCheckedChangeListener(null);
                clockInReminderSwitch.setChecked(!b);
                clockInReminderSwitch.setOnCheckedChangeListener(this);
            }
        } else if (compoundButton.getId() == ViewIds.capture_selfie_switch) {
            if (!isAdded()) return;

            if (CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showProgressDialog(requireActivity());

                HashMap<String, Object> updateMap = new HashMap<>();
                // Mirrored locally as KEY_IS_CAPTURE_SELFIE_MANUALLY once the write succeeds.
                updateMap.put("captureSelfieManually", b);

                AttendanceApplication.employeesRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                        .updateChildren(updateMap)
                        .addOnSuccessListener(unused -> onSelfieSettingUpdated(b, unused))
                        .addOnFailureListener(e -> revertSelfieSwitch(b, e));
            } else {
                CommonMethods.showToast(getString(StringIds.no_internet_connection));
                captureSelfieSwitch.setOnCheckedChangeListener(null);
                captureSelfieSwitch.setChecked(!b);
                captureSelfieSwitch.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Finds each row, restores every visible switch from AppPreferences, and only then attaches
     * the listeners.
     */
    private void initViews(View view) {
        RelativeLayout notifyMeLayout = view.findViewById(ViewIds.notify_me_layout);
        notifyMeSwitch = view.findViewById(ViewIds.notify_me_switch);
        ImageView infoIcon = view.findViewById(ViewIds.info_icon);

        LinearLayout clockInReminderLayout = view.findViewById(ViewIds.clock_in_reminder_layout);
        clockInReminderSwitch = view.findViewById(ViewIds.clock_in_reminder_switch);
        reminderLayout = view.findViewById(ViewIds.reminder_time_layout);
        reminderTimeText = view.findViewById(ViewIds.reminder_time_text);

        RelativeLayout selfieLayout = view.findViewById(ViewIds.capture_selfie_layout);
        captureSelfieSwitch = view.findViewById(ViewIds.capture_selfie_switch);

        // The notify row is shown to admins and to users with notify rights. A non-admin without
        // rights gets the row hidden and its switch left unset.
        if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false) &&
                !AppPreferences.getBoolean("KEY_USER_HAS_NOTIFY_ME_RIGHTS", false)) {
            notifyMeLayout.setVisibility(View.GONE);
        } else {
            notifyMeLayout.setVisibility(View.VISIBLE);
            notifyMeSwitch.setChecked(AppPreferences.getBoolean("KEY_NOTIFY_ME_FOR_ATTENDANCE", false));
        }

        // Admins never see the reminder row, so its switch and time text stay unset for them.
        if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
            clockInReminderLayout.setVisibility(View.GONE);
        } else {
            int currentHour = AppPreferences.getInt("KEY_CLOCK_IN_REMINDER_HOUR", AppConstants.DEFAULT_CLOCK_IN_REMINDER_HOUR);
            int currentMin = AppPreferences.getInt("KEY_CLOCK_IN_REMINDER_MIN", AppConstants.DEFAULT_CLOCK_IN_REMINDER_MIN);
            clockInReminderSwitch.setChecked(AppPreferences.getBoolean("KEY_IS_CLOCK_IN_REMINDER_ENABLE", false));
            // Only the off state is applied here; when the switch is on, the row keeps its
            // inflated alpha.
            if (!clockInReminderSwitch.isChecked()) reminderLayout.setAlpha(0.4f);
            reminderTimeText.setText(formatReminderTime(currentHour, currentMin));
        }

        if (AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
            selfieLayout.setVisibility(View.GONE);
        } else {
            // A missing person shows the row. A person whose selfie capture flag is false has it
            // hidden.
            if (person == null || person.isCaptureSelfiePhotoWhileMarkAttendance()) {
                boolean captureManually = AppPreferences.getBoolean("KEY_IS_CAPTURE_SELFIE_MANUALLY", false);
                captureSelfieSwitch.setChecked(captureManually);
            } else {
                selfieLayout.setVisibility(View.GONE);
            }
        }

        // Listeners are attached after all switches have their restored state, so the setChecked
        // calls above trigger no server writes.
        notifyMeSwitch.setOnCheckedChangeListener(this);
        clockInReminderSwitch.setOnCheckedChangeListener(this);
        captureSelfieSwitch.setOnCheckedChangeListener(this);
        reminderLayout.setOnClickListener(this);
        infoIcon.setOnClickListener(this);
    }

    /**
     * On either dashboard activity, the toolbar becomes the action bar with the up arrow shown. On
     * any other host, only the title and the navigation click are set.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringIds.settings));

        if (isAdded()) {
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
            }
            // The toolbar's navigation icon delegates to the host activity's back handling.
            toolbar.setNavigationOnClickListener(this::navigateBack);
        }
    }

    private void navigateBack(View view) {
        requireActivity().onBackPressed();
    }

    private void showTimePicker(int hour, int min) {
        // Inflated without a parent because the dialog takes the view as its custom title.
        View titleView = getLayoutInflater().inflate(LayoutIds.time_picker_title, null);
        // is24HourView is false, so the picker shows 12-hour time, but the callback still receives
        // hours from 0 to 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), StyleIds.time_picker_dialog_theme,
                this::onTimeSet, hour, min, false);
        timePickerDialog.setCustomTitle(titleView);
        timePickerDialog.show();
    }

    private void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        // Nothing is stored locally here; the preference and text change only after the server
        // write succeeds.
        saveReminderTime(hours, minutes);
    }

    /**
     * On failure, onUpdateFailed only hides progress and shows the error, so the stored time and
     * the displayed text keep their old values. With no network, nothing is written.
     */
    private void saveReminderTime(int hour, int min) {
        if (!isAdded()) return;
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(requireActivity());
            HashMap<String, Object> updateMap = new HashMap<>();
            // Hour and minute go in one update call, so the server applies both together.
            updateMap.put("punchInReminderTimeInHour", hour);
            updateMap.put("punchInReminderTimeInMinute", min);

            AttendanceApplication.employeesRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                    .updateChildren(updateMap)
                    .addOnSuccessListener(unused -> onReminderTimeSaved(hour, min, unused))
                    .addOnFailureListener(this::onUpdateFailed);
        } else {
            CommonMethods.showToast(getString(StringIds.no_internet_connection));
        }
    }

    /**
     * Runs only after the server accepted both fields, so local state follows the remote record.
     */
    private void onReminderTimeSaved(int hour, int min, Void unused) {
        // The new time is stored before rescheduling, because scheduleClockInReminder is given
        // only a context, not the hour and minute.
        AppPreferences.putInt("KEY_CLOCK_IN_REMINDER_HOUR", hour);
        AppPreferences.putInt("KEY_CLOCK_IN_REMINDER_MIN", min);
        reminderTimeText.setText(formatReminderTime(hour, min));
        // The existing alarm is cancelled first so the reschedule replaces it.
        AlarmScheduler.cancelAlarm();
        AlarmScheduler.scheduleClockInReminder(requireActivity());

        // The toast reuses the text just set, so it shows the formatted form, such as "02:30 PM"
        // for hour 14 and minute 30.
        CommonMethods.showToast(String.format(getString(StringIds.reminder_time_updated), reminderTimeText.getText().toString().trim()));
        CommonMethods.hideProgressDialog(requireActivity());
    }

    private void onNotifyMeUpdated(boolean isChecked, Void unused) {
        // The switch already shows the new state, so only the preference is written here.
        AppPreferences.putBoolean("KEY_NOTIFY_ME_FOR_ATTENDANCE", isChecked);
        CommonMethods.hideProgressDialog(requireActivity());
    }

    private void onClockInReminderUpdated(boolean isChecked, Void unused) {
        AppPreferences.putBoolean("KEY_IS_CLOCK_IN_REMINDER_ENABLE", isChecked);
        // If the fragment detached before the write returned, the alarm is still updated through
        // the application context, but the views are left alone.
        if (!isAdded()) {
            if (isChecked) AlarmScheduler.scheduleClockInReminder(AttendanceApplication.getAppContext());
            else AlarmScheduler.cancelAlarm();
            return;
        }
        if (isChecked) {
            AlarmScheduler.scheduleClockInReminder(requireActivity());
            // Full opacity marks the time row as tappable again; onClick checks the same
            // preference.
            reminderLayout.setAlpha(1.0f);
        } else {
            AlarmScheduler.cancelAlarm();
            reminderLayout.setAlpha(0.4f);
        }
        CommonMethods.hideProgressDialog(requireActivity());
    }

    private void onSelfieSettingUpdated(boolean isChecked, Void unused) {
        AppPreferences.putBoolean("KEY_IS_CAPTURE_SELFIE_MANUALLY", isChecked);
        CommonMethods.hideProgressDialog(requireActivity());
    }

    /**
     * Used only by saveReminderTime; the switch failures use the revert helpers below instead.
     */
    private void onUpdateFailed(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * isChecked is the state the user tried to set, so the switch returns to its opposite, the
     * value held before the tap.
     */
    private void revertClockInReminderSwitch(boolean isChecked, Exception e) {
        clockInReminderSwitch.setOnCheckedChangeListener(null);
        clockInReminderSwitch.setChecked(!isChecked);
        clockInReminderSwitch.setOnCheckedChangeListener(this);
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Same revert sequence for the notify switch; KEY_NOTIFY_ME_FOR_ATTENDANCE was never written,
     * so it still matches.
     */
    private void revertNotifyMeSwitch(boolean isChecked, Exception e) {
        notifyMeSwitch.setOnCheckedChangeListener(null);
        notifyMeSwitch.setChecked(!isChecked);
        notifyMeSwitch.setOnCheckedChangeListener(this);
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Same revert sequence for the selfie switch; KEY_IS_CAPTURE_SELFIE_MANUALLY stays at its
     * previous value.
     */
    private void revertSelfieSwitch(boolean isChecked, Exception e) {
        captureSelfieSwitch.setOnCheckedChangeListener(null);
        captureSelfieSwitch.setChecked(!isChecked);
        captureSelfieSwitch.setOnCheckedChangeListener(this);
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * Turns a 24-hour hour and minute into 12-hour display text, such as 14 and 30 giving "14:30",
     * parsed with HH:mm and printed as "02:30 PM". The AM/PM text follows the device locale.
     */
    private String formatReminderTime(int hour, int minute) {
        String rawTime = hour + ":" + minute;
        String formatted = "";
        // Returns empty text when detached, because requireActivity would throw. The result is
        // also empty when DateUtils.parseDate returns null.
        if (!isAdded()) return "";
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", CommonMethods.getDeviceLocale(requireActivity()));
        Date date = DateUtils.parseDate(rawTime, timeFormat);
        if (date != null) {
            // Reuse the same formatter to render in 12-hour form
            timeFormat.applyPattern("hh:mm a");
            formatted = timeFormat.format(date);
        }
        return formatted;
    }
}
