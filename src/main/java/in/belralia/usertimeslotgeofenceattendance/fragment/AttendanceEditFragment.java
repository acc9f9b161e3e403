/*
 * Lets an admin create or correct one person's attendance record for one date, as a bottom sheet
 * backed by the Firebase Realtime Database. initViews reads the fragment arguments, wires the
 * views and calls loadAttendance, which fills punch times, breaks and status from the record
 * stored under company code, person key and date key. Every edit to a time or a break hides Save
 * and clicks the hidden addBreakBtn programmatically; that handler validates all breaks,
 * recomputes working hours and status through updateStatusFromTimes, and only then shows Save.
 * submitAttendance builds a new AttendanceModel from the screen and confirmAndUpload writes it to
 * a new pushed key or over the loaded record's key. The fields existingAttendance, overTimeMinutes
 * and gracePeriodMinutes carry state from loading and validation through to the save.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import app.listener.DialogStateListener;

import app.adapter.BreakHistoryAdapter;
import app.adapter.BreakTypeAdapter;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakModel;
import in.belralia.usertimeslotgeofenceattendance.model.BreakTypeModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom-sheet editor that handles its own clicks: close, date row, punch-in row, punch-out row,
 * Save and the add-break button all land in onClick and are told apart by view id.
 */
public class AttendanceEditFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Parses the strings built from TimePickerDialog's raw hour and minute ints. The result is
     * then reformatted with timeFormat12 before it is shown.
     */
    private final SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Every displayed, compared and stored time uses this 12-hour form, for example "02:30 PM". A
     * parse gives only a time of day on the same default date, so before() and after() compare
     * clock times alone. Locale.US fixes the AM/PM markers regardless of the device language.
     */
    private final SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm a", Locale.US);

    /**
     * Set by loadAttendance to the first record found for the date, with its database key
     * attached. While it is null, a save pushes a new child and the success messages say "added".
     * Otherwise the save overwrites that key and carries over its stored locations and images.
     */
    private AttendanceModel existingAttendance = null;
    /**
     * Read from the "PersonModel" argument. Its work type, time slots, name, mobile number and
     * database key drive visibility, status derivation, the query path and the saved record.
     */
    private PersonModel person;

    private TextView dateText;
    private TextView punchInText;
    private TextView punchOutText;
    private TextView workingHoursText;
    private TextView graceText;
    private TextView statusText;
    private TextView breakCountText;
    private TextView breakListHint;
    private RadioGroup statusGroup;
    private LinearLayout punchOutSection;
    private Button addBreakButton;
    private Button saveButton;
    private LinearLayout breakSection;
    private RecyclerView breakRecycler;
    private BreakHistoryAdapter breakAdapter;

    /**
     * Starts empty, but getString returns null when the "SelectedDate" key is absent. A null value
     * sends initViews to the today branch with an editable date row.
     */
    private String selectedDateArg = "";

    /**
     * Display-format date (DATE_PATTERN_SELECTED). It is matched against the stored punchDate in
     * the query, used to find the weekday for status, and guards loadAttendance against an empty
     * value.
     */
    private String selectedDate;
    /**
     * Key-format date (DATE_PATTERN_KEY) that forms the path segment under the person node. It
     * stays null if the date argument cannot be parsed.
     */
    private String dateKey;
    /**
     * When true, updateStatusFromTimes judges the times against the person's public-holiday timing
     * rather than the weekday slot.
     */
    private boolean isPublicHoliday = false;

    // Updated in updateStatusFromTimes(); read at save-time in submitAttendance()
    private double overTimeMinutes = 0.0;
    /**
     * Only a value above zero marks the saved record as grace-applied. It is reset to 0 on each
     * reload and each status recomputation.
     */
    private int gracePeriodMinutes = 0;

    /**
     * Android recreates fragments through a public no-argument constructor, so state must arrive
     * through the arguments bundle and not through constructor parameters.
     */
    public AttendanceEditFragment() {
    }

    /**
     * Attaches the bundle as arguments. initViews reads the keys "PersonModel" (Serializable),
     * "SelectedDate" (String) and "IsPublicHoliday" (boolean) from it.
     */
    public static AttendanceEditFragment newInstance(Context context, Bundle bundle) {
        AttendanceEditFragment fragment = new AttendanceEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sub_layout_attendance_edit, container, false);
        view.setOnTouchListener((v, event) -> true); // consume all touches on the root view
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onPrepareOptionsMenu is never called, and the host's profile, map and
        // timeline items would stay visible over the editor.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item is looked up and null-checked separately, because the menu present at this
        // point may not contain all three.
        MenuItem item_edit_profile = menu.findItem(R.id.item_edit_profile);
        if (item_edit_profile != null) {
            item_edit_profile.setVisible(false);
        }

        MenuItem item_show_punch_on_map = menu.findItem(R.id.item_show_punch_on_map);
        if (item_show_punch_on_map != null) {
            item_show_punch_on_map.setVisible(false);
        }

        MenuItem item_attendance_timeline = menu.findItem(R.id.item_attendance_timeline);
        if (item_attendance_timeline != null) {
            item_attendance_timeline.setVisible(false);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // INIT
    // ─────────────────────────────────────────────────────────────────────────

    private void initViews(View view) {
        // Missing arguments leave person null and selectedDateArg empty. The empty date string
        // then takes the fixed-date branch below with no parseable key.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            selectedDateArg = getArguments().getString("SelectedDate");
            isPublicHoliday = getArguments().getBoolean("IsPublicHoliday");
        }

        ImageView btnClose = view.findViewById(R.id.btnClose);
        TextView personNameText = view.findViewById(R.id.personNameText);
        TextView personMobileText = view.findViewById(R.id.personMobileText);
        RelativeLayout dateRow = view.findViewById(R.id.dateRow);
        dateText = view.findViewById(R.id.dateValue);
        RelativeLayout punchInRow = view.findViewById(R.id.punchInRow);
        punchInText = view.findViewById(R.id.punchInValue);
        punchOutSection = view.findViewById(R.id.punchOutSectionLayout);
        RelativeLayout punchOutRow = view.findViewById(R.id.punchOutRow);
        punchOutText = view.findViewById(R.id.punchOutValue);
        workingHoursText = view.findViewById(R.id.workingHoursValue);
        LinearLayout graceLayout = view.findViewById(R.id.graceLayout);
        graceText = view.findViewById(R.id.graceValue);
        breakListHint = view.findViewById(R.id.breakListHintView);
        LinearLayout statusLayout = view.findViewById(R.id.statusLayout);
        statusGroup = view.findViewById(R.id.statusRadioGroup);
        statusText = view.findViewById(R.id.statusValue);
        addBreakButton = view.findViewById(R.id.addBreakBtn);
        saveButton = view.findViewById(R.id.saveBtn);

        // Grace row is hidden when grace is disabled or the work type is WORK_TYPE_OPEN
        if (!CommonMethods.isAutoAdjustEnabled() || person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_OPEN)) {
            graceLayout.setVisibility(View.GONE);
        }

        // Save starts hidden and appears only after the addBreakBtn validation passes. No shown
        // code makes addBreakButton visible again; it acts only as a trigger through
        // performClick(), which runs its click listener even while the view is GONE.
        addBreakButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        breakSection = view.findViewById(R.id.breakSectionLayout);
        breakCountText = view.findViewById(R.id.breakCountValue);
        breakRecycler = view.findViewById(R.id.breakRecyclerView);
        // Breaks scroll horizontally in start-time order, because refreshBreakList sorts the
        // adapter's list after every change.
        breakRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        breakRecycler.setHasFixedSize(true);
        // A null breakModel from the adapter is handled as an add request and a non-null one as an
        // edit. Either way both punch times must already be set, and validateBreaks must confirm
        // that every other break has its start and stop.
        breakAdapter = new BreakHistoryAdapter(getActivity(), new ArrayList<>(), new BreakHistoryAdapter.OnBreakClickListener() {

            @Override
            public void onBreakClick(BreakModel breakModel, int position) {
                String inTime = punchInText.getText().toString().trim();
                String outTime = punchOutText.getText().toString().trim();

                if (TextUtils.isEmpty(inTime)) {
                    if (isAdded()) {
                        CommonMethods.showAlertDialog(requireActivity(),
                                getString(R.string.open_dialog_error_title),
                                getString(R.string.edit_in_time_required),
                                null,
                                getString(R.string.btn_text_ok_lower_case));
                    }
                } else if (TextUtils.isEmpty(outTime)) {
                    if (isAdded()) {
                        CommonMethods.showAlertDialog(requireActivity(),
                                getString(R.string.open_dialog_error_title),
                                getString(R.string.edit_out_time_required),
                                null,
                                getString(R.string.btn_text_ok_lower_case));
                    }
                } else {
                    if (validateBreaks(breakModel)) {
                        if (breakModel != null) {
                            showBreakDialog("Edit Break", breakModel, position);
                        } else {
                            showBreakDialog("Add Break", null, position);
                        }
                    }
                }
            }

            @Override
            public void onBreakLongClick(BreakModel breakModel, int position) {
                // A long press on a real break asks for confirmation and then deletes it. If a
                // punch-out exists, the validation pipeline runs again so that working hours and
                // status no longer count the removed break.
                if (breakModel == null) return;
                if (!isAdded()) return;

                CommonMethods.showAlertDialog(requireActivity(),
                        "Delete",
                        "Are you sure to delete break?",
                        null,
                        "Delete Break Now",
                        getResources().getString(R.string.btn_text_cancel),
                        new DialogStateListener() {
                            @Override
                            public void onDialogOpen(AlertDialog alertDialog) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }

                                if (breakAdapter != null) {
                                    // The delete uses the position captured at long-press time.
                                    // refreshBreakList then re-sorts the remaining breaks and
                                    // toggles the hint.
                                    breakAdapter.removeBreak(position);
                                    breakCountText.setText(String.format(getString(R.string.working_hours_break_history_count_label), breakAdapter.getBreaks().size()));
                                    refreshBreakList();

                                    if (!TextUtils.isEmpty(punchOutText.getText().toString().trim())) {
                                        addBreakButton.performClick();
                                    }
                                }
                            }

                            @Override
                            public void onDialogClose(AlertDialog alertDialog) {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
            }
        });
        // The break section stays hidden until a punch-out is chosen or a loaded record has breaks
        // or both punch times.
        breakRecycler.setAdapter(breakAdapter);
        breakSection.setVisibility(View.GONE);

        btnClose.setOnClickListener(this);
        punchInRow.setOnClickListener(this);
        punchOutRow.setOnClickListener(this);
        addBreakButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The name, mobile number and status visibility are set only when a person was passed in.
        if (person != null) {
            personNameText.setText(person.getName());
            personMobileText.setText(person.getMobileNo());

            // Status row is hidden for the WORK_TYPE_OPEN work type.
            if (person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_OPEN)) {
                statusLayout.setVisibility(View.GONE);
            } else {
                statusLayout.setVisibility(View.VISIBLE);
            }
        }

        // A date passed in locks the editor to that day: the row's click listener is removed, and
        // dateKey comes from parsing the display string and reformatting it in key format. If the
        // parse fails, dateKey stays null.
        if (selectedDateArg != null) {
            dateText.setText(selectedDateArg);
            dateRow.setOnClickListener(null);
            selectedDate = selectedDateArg;
            SimpleDateFormat sdfInput = new SimpleDateFormat(Constants.DATE_PATTERN_SELECTED, Locale.US);
            SimpleDateFormat sdfOutput = new SimpleDateFormat(Constants.DATE_PATTERN_KEY, Locale.US);
            Date date = DateUtils.parseDate(selectedDateArg, sdfInput);
            if (date != null) {
                dateKey = sdfOutput.format(date);
            }
        } else {
            // With no date argument the editor starts on today's date in both formats, and the
            // date row stays clickable so another day can be picked.
            String todayDate = new SimpleDateFormat(Constants.DATE_PATTERN_SELECTED, Locale.US).format(Calendar.getInstance().getTime());
            String todayDateKey = new SimpleDateFormat(Constants.DATE_PATTERN_KEY, Locale.US).format(Calendar.getInstance().getTime());
            dateText.setText(todayDate);
            selectedDate = todayDate;
            dateKey = todayDateKey;
            dateRow.setOnClickListener(this);
        }

        // Mirrors the checked option into statusText. The listener also fires for the check()
        // calls in resetPunchOut, loadAttendance and updateStatusFromTimes, so the label always
        // follows the derived status.
        statusGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbPresentDay) {
                statusText.setText(getString(R.string.str_is_present));
            } else if (checkedId == R.id.rbAbsent) {
                statusText.setText(getString(R.string.str_is_absent));
            } else if (checkedId == R.id.rbHalfDay) {
                statusText.setText(getString(R.string.str_is_half_day));
            } else if (checkedId == R.id.rbPresentButAbsent) {
                statusText.setText(getString(R.string.str_present_but_absent));
            } else if (checkedId == R.id.rbNoPunchOut) {
                statusText.setText(getString(R.string.rb_label_no_punch_out));
            }
        });

        // Always load immediately — we have a date set either from argument or today
        loadAttendance();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // CLICK HANDLER
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onClick(View v) {
        // Every registered view routes here, and the handler branches on the view id.
        int id = v.getId();
        if (id == R.id.btnClose) {
            dismiss();

        } else if (id == R.id.dateRow) {
            if (!isAdded()) return;
            // The picker opens on today's date. Picking a date sets the display string and the key
            // from the same Calendar and then reloads, which discards any unsaved edits on the
            // sheet.
            Calendar cal = Calendar.getInstance();
            new DatePickerDialog(requireActivity(), (view, year, month, dayOfMonth) -> {
                Calendar picked = Calendar.getInstance();
                picked.set(Calendar.YEAR, year);
                picked.set(Calendar.MONTH, month);
                picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdfDisplay = new SimpleDateFormat(Constants.DATE_PATTERN_SELECTED, Locale.US);
                String date = sdfDisplay.format(picked.getTime());

                SimpleDateFormat sdfKey = new SimpleDateFormat(Constants.DATE_PATTERN_KEY, Locale.US);
                String key = sdfKey.format(picked.getTime());

                dateText.setText(date);
                selectedDate = date;
                dateKey = key;
                loadAttendance();
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();

        } else if (id == R.id.punchInRow) {
            if (!isAdded()) return;
            // The picker is seeded with the current punch-in when it parses, otherwise with the
            // current time. Its 24-hour result is turned into the 12-hour display form.
            Calendar cal = Calendar.getInstance();
            String name = punchInText.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                Date date = DateUtils.parseDate(name, timeFormat12);
                if (date != null) {
                    cal.setTime(date);
                }
            }
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            new TimePickerDialog(requireActivity(), (view, selectedHour, selectedMinute) -> {
                // With a punch-out already set, a new punch-in must be strictly earlier. For
                // example, with punch-out 05:00 PM, picking 17:00 is rejected and 16:59 is
                // accepted. Without a punch-out, any time is taken and nothing is recomputed.
                Date date2 = DateUtils.parseDate(selectedHour + ":" + selectedMinute, timeFormat24);
                if (date2 != null) {
                    String punchOutTime = punchOutText.getText().toString().trim();
                    if (!punchOutTime.isEmpty()) {
                        Date date3 = DateUtils.parseDate(punchOutText.getText().toString().trim(), timeFormat12);
                        if (date2.compareTo(date3) < 0) {
                            punchInText.setText(timeFormat12.format(date2));
                            // Save is hidden before revalidation, which shows it again only if
                            // everything passes.
                            saveButton.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(punchOutText.getText().toString().trim())) {
                                // A valid punch-in with an existing punch-out re-runs the full
                                // break and overlap validation. That path recomputes working hours
                                // and status, and shows Save only if everything passes. Save is
                                // hidden just above until that happens.
                                addBreakButton.performClick();
                            }
                        } else {
                            if (isAdded()) {
                                CommonMethods.showAlertDialog(requireActivity(),
                                        getString(R.string.open_dialog_error_title),
                                        getString(R.string.edit_punch_in_after_punch_out_error),
                                        null,
                                        getString(R.string.btn_text_ok_lower_case));
                            }
                        }
                    } else {
                        // This is the first punch-in on an empty record. Working hours and Save
                        // wait until a punch-out is picked, which starts validation.
                        punchInText.setText(timeFormat12.format(date2));
                    }
                } else {
                    CommonMethods.showToast(getString(R.string.select_date_time_amount));
                }
            }, hour, minute, false).show();

        } else if (id == R.id.punchOutRow) {
            // Punch-out is only offered after a punch-in, because the accepted value must be
            // compared against it.
            String punchIn = punchInText.getText().toString().trim();
            if (punchIn.isEmpty()) {
                CommonMethods.showToast(getString(R.string.edit_punch_out_requires_punch_in_error));
                return;
            }
            if (!isAdded()) return;

            Calendar cal = Calendar.getInstance();
            String punchOutValue = punchOutText.getText().toString().trim();
            if (!TextUtils.isEmpty(punchOutValue)) {
                Date date = DateUtils.parseDate(punchOutValue, timeFormat12);
                if (date != null) {
                    cal.setTime(date);
                }
            }
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // The new punch-out must be strictly later than punch-in as a time of day. So 09:00 AM
            // to 09:00 AM is rejected, and a shift that crosses midnight, such as 10:00 PM to
            // 02:00 AM, cannot be entered.
            new TimePickerDialog(requireActivity(), (view, selectedHour, selectedMinute) -> {
                Date date2 = DateUtils.parseDate(
                        String.valueOf(selectedHour).concat(":").concat(String.valueOf(selectedMinute)),
                        timeFormat24);
                if (date2 == null) {
                    CommonMethods.showToast(getString(R.string.select_date_time_amount));
                    return;
                }
                Date punchInDate = DateUtils.parseDate(punchInText.getText().toString().trim(), timeFormat12);
                // An unparseable punch-in text ends the callback with no message.
                if (punchInDate == null) return;

                if (date2.compareTo(punchInDate) > 0) {
                    // An accepted punch-out reveals the break section so breaks can be added. It
                    // hides Save, then runs the full validation through addBreakButton so hours
                    // and status match the new time.
                    punchOutText.setText(timeFormat12.format(date2));
                    if (breakSection.getVisibility() == View.GONE) {
                        breakSection.setVisibility(View.VISIBLE);
                    }
                    if (saveButton.getVisibility() == View.VISIBLE) {
                        saveButton.setVisibility(View.GONE);
                    }
                    addBreakButton.performClick();
                } else {
                    if (isAdded()) {
                        CommonMethods.showAlertDialog(requireActivity(),
                                getString(R.string.open_dialog_error_title),
                                getString(R.string.edit_punch_out_after_punch_in_error),
                                null,
                                getString(R.string.btn_text_ok_lower_case));
                    }
                }
            }, hour, minute, false).show();

        } else if (id == R.id.saveBtn) {
            submitAttendance();

        } else if (id == R.id.addBreakBtn) {

            // Validation pipeline reached by every edit. The steps run in order: both punch times
            // set, every break complete, punch-out after punch-in, no two breaks overlapping, all
            // breaks inside the punch window. Only then are working hours and status computed and
            // Save shown. Each failure returns early and leaves Save as it was.
            String punchIn = punchInText.getText().toString().trim();
            String punchOut = punchOutText.getText().toString().trim();

            if (punchIn.isEmpty()) {
                CommonMethods.showToast(getString(R.string.edit_in_time_required));
                return;
            }
            if (punchOut.isEmpty()) {
                CommonMethods.showToast(getString(R.string.edit_out_time_required));
                return;
            }

            if (breakAdapter != null) {
                ArrayList<BreakModel> breakList = breakAdapter.getBreaks();
                boolean isCorrect = true;
                // The first break missing a start or stop time is reported by its 1-based
                // position, and validation stops there.
                for (int i = 0; i < breakList.size(); i++) {
                    if (TextUtils.isEmpty(breakList.get(i).getBreakStartTime()) || TextUtils.isEmpty(breakList.get(i).getBreakStopTime())) {
                        if (isAdded()) {
                            CommonMethods.showAlertDialog(requireActivity(),
                                    getString(R.string.open_dialog_error_title),
                                    "Add Start / Stop times for Break at ".concat(String.valueOf(i + 1)).concat(" position."),
                                    null,
                                    getString(R.string.btn_text_ok_lower_case));
                        }
                        isCorrect = false;
                        break;
                    }
                }
                if (!isCorrect) {
                    return;
                }
            }

            Date punchInDate = DateUtils.parseDate(punchIn, timeFormat12);
            Date punchOutDate = DateUtils.parseDate(punchOut, timeFormat12);
            if (punchInDate == null || punchOutDate == null) return;

            // Breaks are checked only after confirming punch-out is strictly after punch-in. An
            // equal or earlier punch-out gets the error dialog at the end of this branch.
            if (punchOutDate.compareTo(punchInDate) > 0) {
                if (breakAdapter != null && breakAdapter.getBreaks() != null && !breakAdapter.getBreaks().isEmpty()) {

                    ArrayList<BreakModel> tempBreaks = breakAdapter.getBreaks();
                    boolean isOverLap = false;

                    // Compares every ordered pair (i, j), so each pair is tested from both sides.
                    // With A = 1:00–1:30 and B = 1:15–2:00, i=A matches the first branch; with
                    // i=B, B starting strictly inside A matches the second. The first conflict
                    // found ends both loops through isOverLap and the inner break.
                    for (int i = 0; i < tempBreaks.size(); i++) {
                        if (!isOverLap) {

                            BreakModel a = tempBreaks.get(i);
                            Date aStart = parseTime(a.getBreakStartTime());
                            Date aStop = parseTime(a.getBreakStopTime());

                            for (int j = 0; j < tempBreaks.size(); j++) {

                                if (i != j) {
                                    Date bStart = parseTime(tempBreaks.get(j).getBreakStartTime());
                                    Date bStop = parseTime(tempBreaks.get(j).getBreakStopTime());

                                    // Two breaks conflict when this break starts before the other
                                    // and ends inside it, starts strictly inside it, or fully
                                    // covers it, or both start at the same time. Back-to-back
                                    // intervals never match any branch.
                                    if ((aStart.before(bStart) && aStop.after(bStart) && aStop.before(bStop)) ||
                                            ((aStart.after(bStart) && aStart.before(bStop))) ||
                                            (aStart.before(bStart) && aStop.after(bStop)) ||
                                            aStart.equals(bStart)) {
                                        if (isAdded()) {
                                            CommonMethods.showAlertDialog(requireActivity(),
                                                    getString(R.string.open_dialog_error_title),
                                                    "Timings of Break at"
                                                            .concat(String.valueOf(i + 1))
                                                            .concat(" position is conflict with timing of Break at ")
                                                            .concat(String.valueOf(j + 1))
                                                            .concat(" position.)"),
                                                    null,
                                                    getString(R.string.btn_text_ok_lower_case));
                                        }
                                        isOverLap = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // After the overlap check, the earliest start is the first break's start,
                    // because refreshBreakList keeps the list sorted by start. Disjoint breaks
                    // sorted this way also end in order, so the last break's stop is the latest
                    // stop. With one break, both branches pick the same element.
                    if (!isOverLap) {
                        String breakStartTime;
                        String breakStopTime;

                        if (tempBreaks.size() == 1) {
                            breakStartTime = tempBreaks.get(0).getBreakStartTime();
                            breakStopTime = tempBreaks.get(0).getBreakStopTime();
                        } else {
                            breakStartTime = tempBreaks.get(0).getBreakStartTime();
                            breakStopTime = tempBreaks.get(tempBreaks.size() - 1).getBreakStopTime();
                        }

                        Date punchInTime = parseTime(punchIn);
                        Date punchOutTime = parseTime(punchOut);
                        Date breakStart = parseTime(breakStartTime);
                        Date breakStop = parseTime(breakStopTime);

                        if (punchInTime == null || punchOutTime == null || breakStart == null || breakStop == null)
                            return;

                        // The bounds are inclusive because before() and after() are strict. With a
                        // 09:00 AM–06:00 PM punch window, a 09:00 AM–09:30 AM break passes and an
                        // 08:45 AM start is rejected.
                        if (breakStart.before(punchInTime) || breakStart.after(punchOutTime) || breakStop.before(punchInTime) || breakStop.after(punchOutTime)) {
                            if (isAdded()) {
                                CommonMethods.showAlertDialog(requireActivity(),
                                        getString(R.string.open_dialog_error_title),
                                        "All Breaks must be taken between Punch IN and Punch OUT time.",
                                        null,
                                        getString(R.string.btn_text_ok_lower_case));
                            }
                        } else {
                            // The label shows the formatted worked minutes followed by the hours
                            // unit. The status derivation then also fills overTimeMinutes and
                            // gracePeriodMinutes, which submitAttendance reads.
                            workingHoursText.setText(calculateWorkingHours(punchIn, punchOut, tempBreaks).concat(" ").concat(getString(R.string.str_hrs)));
                            updateStatusFromTimes();
                            saveButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With no breaks, worked time is computed from the punch times alone, with a
                    // null break list.
                    workingHoursText.setText(calculateWorkingHours(punchIn, punchOut, null).concat(" ").concat(getString(R.string.str_hrs)));
                    updateStatusFromTimes();
                    saveButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (isAdded()) {
                    CommonMethods.showAlertDialog(requireActivity(),
                            getString(R.string.open_dialog_error_title),
                            getString(R.string.edit_punch_out_after_punch_in_error),
                            null,
                            getString(R.string.btn_text_ok_lower_case));
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // STATUS AUTO-DERIVATION
    // ─────────────────────────────────────────────────────────────────────────

    private void updateStatusFromTimes() {
        // Always reset
        overTimeMinutes = 0.0;
        gracePeriodMinutes = 0;

        // Open work type has no shift to compare against, so it is always marked Present, with no
        // overtime or grace.
        if (person.getWorkType().equalsIgnoreCase(Constants.WORK_TYPE_OPEN)) {
            statusGroup.check(R.id.rbPresentDay);
            return;
        }

        ShopTimingModel model = null;
        ArrayList<ShopTimingModel> timingList = person.getTimeSlotList();
        // An empty slot list leaves the status, the grace label and the zeroed overtime and grace
        // fields as they were.
        if (timingList.isEmpty()) return;

        Date attendanceDate = DateUtils.parseDate(selectedDate, new SimpleDateFormat(Constants.DATE_PATTERN_SELECTED, Locale.US));
        // "EEEE" with Locale.US gives the English weekday, which is upper-cased (for example
        // "MONDAY") and matched case-insensitively against each slot's day.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);

        if (attendanceDate != null) {
            String dayName = sdf.format(attendanceDate).toUpperCase();
            for (ShopTimingModel temp : timingList) {
                if (temp != null && temp.getDay().equalsIgnoreCase(dayName)) {
                    model = temp;
                    break;
                }
            }

            // When no slot matches the weekday, the status and grace label are left untouched.
            if (model != null) {
                // calculatePresentDay's result is read as day value, overtime minutes and grace
                // minutes at indexes 0, 1 and 2. It starts as zeros, so when no holiday or
                // non-working timing is found the status becomes Present but absent with 0 grace.
                double[] stats = new double[3];

                // The shift is chosen in this order: the public-holiday timing on a holiday; the
                // "NON_WORKING_DAY" slot when the weekday slot has neither a start nor an end
                // time; otherwise the weekday slot.
                if (isPublicHoliday) {
                    ShopTimingModel holidayShift = CommonMethods.getPublicHolidayTiming(person);
                    if (holidayShift != null) {
                        stats = CommonMethods.calculatePresentDay(holidayShift, punchInText.getText().toString().trim(), punchOutText.getText().toString().trim(), breakAdapter.getBreaks(), false);
                    }
                } else if (TextUtils.isEmpty(model.getFromTime()) && TextUtils.isEmpty(model.getToTime())) {
                    ShopTimingModel tempModel = null;
                    for (ShopTimingModel temp : timingList) {
                        // Only the first "NON_WORKING_DAY" slot is considered. If it lacks a start
                        // or end time, no timing is used and the zeroed result applies.
                        if (temp.getDay().equalsIgnoreCase("NON_WORKING_DAY")) {
                            if (!TextUtils.isEmpty(temp.getFromTime()) && !TextUtils.isEmpty(temp.getToTime())) {
                                tempModel = temp;
                            }
                            break;
                        }
                    }
                    if (tempModel != null) {
                        stats = CommonMethods.calculatePresentDay(tempModel, punchInText.getText().toString().trim(), punchOutText.getText().toString().trim(), breakAdapter.getBreaks(), false);
                    }
                } else {
                    stats = CommonMethods.calculatePresentDay(model, punchInText.getText().toString().trim(), punchOutText.getText().toString().trim(), breakAdapter.getBreaks(), false);
                }

                // Capture over time in minutes — stored in attendance record.
                if (stats[0] == 1.0) {
                    statusGroup.check(R.id.rbPresentDay);
                    overTimeMinutes = stats[1];
                } else if (stats[0] == 0.5) {
                    statusGroup.check(R.id.rbHalfDay);
                    overTimeMinutes = stats[1];
                } else if (stats[0] == 0) {
                    statusGroup.check(R.id.rbPresentButAbsent);
                }

                // Grace minutes from the status calculation, shown in the grace row.
                gracePeriodMinutes = (int) stats[2];
                graceText.setText(String.valueOf(gracePeriodMinutes).concat(" min"));
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LOAD ATTENDANCE
    // ─────────────────────────────────────────────────────────────────────────

    private void loadAttendance() {
        // Reset for full reload (date-pick path re-calls loadAttendance after initial seed).
        overTimeMinutes = 0.0;
        // Clears every field and view that shows a record before querying, so an empty or failed
        // result never shows the previous date's times, breaks, hours or status.
        gracePeriodMinutes = 0;
        existingAttendance = null;
        punchInText.setHint("In Time");
        punchInText.setText("");
        breakSection.setVisibility(View.GONE);
        breakCountText.setText(String.format(getString(R.string.working_hours_break_history_count_label), 0));
        if (breakAdapter != null) {
            breakAdapter.clearBreaks();
        }
        saveButton.setVisibility(View.GONE);
        breakListHint.setVisibility(View.GONE);
        // Hides the punch-out section and sets Absent until the query result decides what to show.
        resetPunchOut(false);

        if (!selectedDate.isEmpty()) {
            // Reads attendance under company code, person key and date key, filtered to children
            // whose punchDate equals the display date. It is a single-value read, so later changes
            // in the database do not update the sheet.
            AttendanceApplication.attendanceRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(person.getFirebaseKey())
                    .child(dateKey).orderByChild("punchDate").equalTo(selectedDate)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (!isAdded()) return;
                            CommonMethods.hideProgressDialog(requireActivity());
                            if (snapshot.exists()) {
                                // Only the first matching child is used: the break at the end of
                                // the loop stops after it. If it cannot be deserialized, the
                                // callback returns and leaves the reset state.
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    existingAttendance = child.getValue(AttendanceModel.class);
                                    if (existingAttendance == null) return;
                                    existingAttendance.setFirebaseKey(child.getKey());
                                    ArrayList<BreakModel> existingBreaks = existingAttendance.getBreakList();

                                    if (breakAdapter != null) {
                                        // A stored break list is shown as is. A record with both
                                        // times but no list gets an empty list and a visible
                                        // section, so breaks can be added. A record with only a
                                        // punch-in keeps the section hidden.
                                        if (existingBreaks != null) {
                                            breakAdapter.setBreaks(existingBreaks);
                                            breakCountText.setText(String.format(getString(R.string.working_hours_break_history_count_label), existingBreaks.size()));
                                            refreshBreakList();
                                            breakSection.setVisibility(View.VISIBLE);
                                        } else if (existingAttendance.getPunchInTime() != null && existingAttendance.getPunchOutTime() != null) {
                                            breakAdapter.setBreaks(new ArrayList<>());
                                            breakCountText.setText(String.format(getString(R.string.working_hours_break_history_count_label), 0));
                                            refreshBreakList();
                                            breakSection.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // For a complete record the times are shown and hours and
                                    // status are derived, but Save stays hidden. It appears only
                                    // after an edit runs the addBreakBtn validation.
                                    if (existingAttendance.getPunchInTime() != null && existingAttendance.getPunchOutTime() != null) {
                                        // Clears the punch-out text and shows its section before
                                        // the stored punch-out is written back in the next lines.
                                        resetPunchOut(true);
                                        punchInText.setText(existingAttendance.getPunchInTime());
                                        punchOutText.setText(existingAttendance.getPunchOutTime());
                                        workingHoursText.setText(calculateWorkingHours(existingAttendance.getPunchInTime(), existingAttendance.getPunchOutTime(), existingBreaks).concat(" ").concat(getString(R.string.str_hrs)));
                                        updateStatusFromTimes();
                                    } else if (existingAttendance.getPunchInTime() != null) {
                                        resetPunchOut(true);
                                        punchInText.setText(existingAttendance.getPunchInTime());
                                        statusGroup.check(R.id.rbNoPunchOut);
                                    } else {
                                        // A record with neither time counts as Absent, and the
                                        // punch-out section stays hidden.
                                        resetPunchOut(false);
                                        statusGroup.check(R.id.rbAbsent);
                                    }
                                    break;
                                }
                            } else {
                                // No record for the date: Absent, with the punch-out section
                                // shown. The punch-out row still refuses input until a punch-in is
                                // picked.
                                resetPunchOut(true);
                                statusGroup.check(R.id.rbAbsent);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // The isAdded() guard keeps a late callback from touching a detached
                            // fragment, since requireActivity() would throw there.
                            if (!isAdded()) return;
                            CommonMethods.hideProgressDialog(requireActivity());
                            CommonMethods.showAlertDialog(requireActivity(),
                                    getString(R.string.open_dialog_error_title),
                                    "Issue while fetching attendance : " + error.getMessage(),
                                    null,
                                    getString(R.string.btn_text_ok_lower_case));
                        }
                    });
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // BREAK HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private String calculateWorkingHours(String punchIn, String punchOut, ArrayList<BreakModel> breakList) {
        // The worked minutes are truncated to whole minutes before formatting; for example, 90.7
        // minutes is formatted as 90. The callers append the hours unit; submitAttendance stores
        // this string without it.
        double workingMinutes = CommonMethods.getWorkedMinutes(punchIn, punchOut, breakList);
        return CommonMethods.formatMinutes((int) workingMinutes);
    }

    /**
     * Returns true when the break list is empty or every break other than the one being edited has
     * both a start and a stop. With a null breakModel, an add, every break is checked. The first
     * incomplete break gets the error dialog and a false result.
     */
    private boolean validateBreaks(BreakModel breakModel) {
        if (breakAdapter != null) {
            ArrayList<BreakModel> breakList = breakAdapter.getBreaks();
            if (breakList == null || breakList.isEmpty()) {
                return true;
            }
            int numberOfBreaks = breakList.size();
            for (int i = 0; i < numberOfBreaks; i++) {
                String errorMessage = "Add Start / Stop times for Break at ".concat(String.valueOf(i + 1)).concat(" position.");
                if (breakModel == null) {
                    if (TextUtils.isEmpty(breakList.get(i).getBreakStartTime()) || TextUtils.isEmpty(breakList.get(i).getBreakStopTime())) {
                        if (isAdded()) {
                            CommonMethods.showAlertDialog(requireActivity(),
                                    getString(R.string.open_dialog_error_title),
                                    errorMessage,
                                    null,
                                    getString(R.string.btn_text_ok_lower_case));
                        }
                        return false;
                    }
                } else {
                    // The break being edited is matched by its unique id and skipped, since its
                    // own times are about to be replaced in the dialog.
                    if (breakModel.getUniqueId() == breakList.get(i).getUniqueId()) {
                        continue;
                    } else {
                        if (TextUtils.isEmpty(breakList.get(i).getBreakStartTime()) || TextUtils.isEmpty(breakList.get(i).getBreakStopTime())) {
                            if (isAdded()) {
                                CommonMethods.showAlertDialog(requireActivity(),
                                        getString(R.string.open_dialog_error_title),
                                        errorMessage,
                                        null,
                                        getString(R.string.btn_text_ok_lower_case));
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Recomputes each break's start time in milliseconds from its 12-hour start text, sorts
     * ascending and reloads the adapter. The addBreakBtn window check depends on this order, since
     * it treats the first break as the earliest.
     */
    private void refreshBreakList() {
        if (breakAdapter != null) {
            ArrayList<BreakModel> existingBreaks = breakAdapter.getBreaks();
            if (existingBreaks != null && !existingBreaks.isEmpty()) {
                for (BreakModel temp : existingBreaks) {
                    Date breakStartDate = DateUtils.parseDate(temp.getBreakStartTime(), timeFormat12);
                    if (breakStartDate != null) {
                        temp.setBreakStartTimeInMilli(String.valueOf(breakStartDate.getTime()));
                    }
                }
                // Sorts by the millisecond value stored as a String, compared as a number, so the
                // order matches time order. A break whose start failed to
                // parse keeps its previous value and can sort out of place.
                existingBreaks.sort((b1, b2) -> Long.compare(Long.parseLong(b1.getBreakStartTimeInMilli()), Long.parseLong(b2.getBreakStartTimeInMilli())));

                breakAdapter.clearBreaks();
                breakAdapter.setBreaks(existingBreaks);

                // The hint appears whenever at least one break exists and hides when the list is
                // empty.
                if (breakListHint.getVisibility() == View.GONE) {
                    breakListHint.setVisibility(View.VISIBLE);
                }
            } else {
                if (breakListHint.getVisibility() == View.VISIBLE) {
                    breakListHint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the punch-out, sets working hours to "N/A" and resets the status to Absent. The flag
     * only decides whether the punch-out section is visible, true once a punch-in exists or may be
     * added.
     */
    private void resetPunchOut(boolean punchInAdded) {
        punchOutText.setHint("Out Time");
        punchOutText.setText("");
        workingHoursText.setText("N/A");
        statusGroup.check(R.id.rbAbsent);

        if (punchInAdded) {
            punchOutSection.setVisibility(View.VISIBLE);
        } else {
            punchOutSection.setVisibility(View.GONE);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // BREAK DIALOG + TIME PICKERS
    // ─────────────────────────────────────────────────────────────────────────

    private void showBreakDialog(String title, BreakModel breakModel, int position) {
        // Builds the add or edit dialog. The break type spinner uses the list from
        // getBreakTypes(false), and the reason field shows only for types that require a reason.
        // The dialog cannot be cancelled by back or an outside touch, so only Cancel or a
        // successful saveBreak closes it.
        if (!isAdded()) return;

        ViewGroup viewGroup = requireActivity().findViewById(android.R.id.content);
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.drawer_break_dialog, viewGroup, false);

        TextView dialogTitleText = view.findViewById(R.id.dialogTitleText);
        RelativeLayout startTimeRow = view.findViewById(R.id.startTimeRow);
        TextView breakStartValue = view.findViewById(R.id.breakStartValue);
        RelativeLayout stopTimeRow = view.findViewById(R.id.stopTimeRow);
        TextView breakStopValue = view.findViewById(R.id.breakStopValue);
        Spinner breakTypeSpinner = view.findViewById(R.id.breakTypeSpinner);
        LinearLayout reasonLayout = view.findViewById(R.id.reasonLayout);
        EditText reasonInput = view.findViewById(R.id.reasonInput);
        Button dialogConfirmBtn = view.findViewById(R.id.dialogConfirmBtn);
        Button dialogCancelBtn = view.findViewById(R.id.dialogCancelBtn);

        reasonLayout.setVisibility(View.GONE);
        breakTypeSpinner.setAdapter(new BreakTypeAdapter(requireActivity(), R.layout.app_item_spinner, CommonMethods.getBreakTypes(false)));

        dialogTitleText.setText(title);
        dialogCancelBtn.setText(getString(R.string.btn_text_cancel));
        dialogConfirmBtn.setText(breakModel == null ? "Add Break Now" : "Update Break Now");

        breakTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the padding on the spinner's selected-item view when a selection is made.
                parent.getChildAt(0).setPadding(0, 0, 0, 0);
                if (parent.getSelectedItem() != null) {
                    if (((BreakTypeModel) parent.getSelectedItem()).isRequireReasonToTakeBreak()) {
                        reasonLayout.setVisibility(View.VISIBLE);
                        if (breakModel != null && !TextUtils.isEmpty(breakModel.getNote())) {
                            reasonInput.setText(breakModel.getNote());
                        }
                    } else {
                        reasonLayout.setVisibility(View.GONE);
                        // Switching to a type that needs no reason clears the text. saveBreak
                        // reads reasonInput regardless, so this keeps a stale reason out of the
                        // saved note.
                        reasonInput.getText().clear();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (breakModel != null) {
            if (!TextUtils.isEmpty(breakModel.getBreakStartTime())) {
                breakStartValue.setText(breakModel.getBreakStartTime());
            }
            if (!TextUtils.isEmpty(breakModel.getBreakStopTime())) {
                breakStopValue.setText(breakModel.getBreakStopTime());
            }
            // Setting the selection fires onItemSelected, which fills the stored note into the
            // reason field when the type requires one.
            breakTypeSpinner.setSelection(findBreakTypePosition(breakTypeSpinner, breakModel.getBreakType()));
        }

        // Both pickers write into this dialog's own text views. Picking a start clears the stop,
        // so the stop is always chosen after the start.
        startTimeRow.setOnClickListener(v -> showBreakStartPicker(breakStartValue, breakStopValue, v));
        stopTimeRow.setOnClickListener(v -> showBreakStopPicker(breakStartValue, breakStopValue, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppTheme_AlertDialogTheme);
        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // The listener is attached after show() and receives the dialog, so saveBreak can dismiss
        // it only when the break is accepted.
        dialogConfirmBtn.setOnClickListener(v -> saveBreak(reasonInput, breakStartValue, breakStopValue, breakTypeSpinner, breakModel, position, alertDialog, v));

        dialogCancelBtn.setOnClickListener(v -> dismissDialog(alertDialog, v));
    }

    /**
     * Linear search by break type code. A code not in the spinner falls back to position 0.
     */
    private int findBreakTypePosition(Spinner spinner, int breakTypeCode) {
        int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            BreakTypeModel breakType = (BreakTypeModel) spinner.getItemAtPosition(i);
            if (breakType.getCode() == breakTypeCode) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Checks run in order: start set, stop set, a type selected (code -2 is rejected like no
     * selection), and a reason when the type needs one. Then the break must lie inside the punch
     * window and must not overlap another break. Only then is it stored, re-sorted and
     * revalidated.
     */
    private void saveBreak(EditText reasonInput, TextView breakStartValue, TextView breakStopValue, Spinner breakTypeSpinner, BreakModel breakModel, int position, AlertDialog alertDialog, View v) {
        String reason = reasonInput.getText().toString().trim();
        String startTime = breakStartValue.getText().toString().trim();
        String stopTime = breakStopValue.getText().toString().trim();

        if (startTime.isEmpty()) {
            CommonMethods.showToast(getString(R.string.force_punch_out_requires_break_start_time_error));
        } else if (stopTime.isEmpty()) {
            CommonMethods.showToast(getString(R.string.force_punch_out_requires_break_stop_time_error));
        } else if (breakTypeSpinner.getSelectedItem() == null) {
            CommonMethods.showToast(getString(R.string.measure_break_purpose_empty));
        } else if (((BreakTypeModel) breakTypeSpinner.getSelectedItem()).getCode() == -2) {
            CommonMethods.showToast(getString(R.string.measure_break_purpose_empty));
        } else if (((BreakTypeModel) breakTypeSpinner.getSelectedItem()).isRequireReasonToTakeBreak() && reason.isEmpty()) {
            CommonMethods.showToast(getString(R.string.explain_revised_distance_text));
        } else {

            String punchInTime = punchInText.getText().toString().trim();
            String punchOutTime = punchOutText.getText().toString().trim();

            Date punchInDate = parseTime(punchInTime);
            Date punchOutDate = parseTime(punchOutTime);
            Date startDate = parseTime(startTime);
            Date stopDate = parseTime(stopTime);

            // Breaks must always fall within punch-in and punch-out
            if (punchInDate == null || punchOutDate == null || startDate == null || stopDate == null)
                return;

            // With punches 09:00 AM–06:00 PM, the break 05:30 PM–06:15 PM is rejected because its
            // stop is after punch-out, and 05:30 PM–06:00 PM is accepted.
            if (startDate.before(punchInDate) || startDate.after(punchOutDate) || stopDate.before(punchInDate) || stopDate.after(punchOutDate)
            ) {
                if (isAdded()) {
                    CommonMethods.showAlertDialog(requireActivity(),
                            getString(R.string.open_dialog_error_title),
                            "Breaks time must be between Punch IN / OUT time.",
                            null,
                            getString(R.string.btn_text_ok_lower_case));
                }
                return;
            }

            // The edit path changes the existing BreakModel object in place and replaces it at its
            // adapter position. The add path creates a new model with a generated unique id.
            if (breakModel != null) {
                // EDIT

                if (breakAdapter != null) {
                    ArrayList<BreakModel> tempList = breakAdapter.getBreaks();

                    if (tempList != null) {
                        // check overlap with OTHER breaks
                        Date newStart = parseTime(startTime);
                        Date newStop = parseTime(stopTime);

                        for (int i = 0; i < tempList.size(); i++) {

                            // In the edit path the break at the clicked position is the one being
                            // changed, so it is left out of the overlap check against itself.
                            if (i == position) continue;

                            BreakModel temp = tempList.get(i);

                            Date existingStart = parseTime(temp.getBreakStartTime());
                            Date existingStop = parseTime(temp.getBreakStopTime());

                            // The same overlap test as the addBreakBtn check. Because
                            // before() and after() are strict, a break that starts exactly when
                            // another stops is accepted. For example, 1:00 PM to 1:30 PM next to
                            // 1:30 PM to 2:00 PM passes.
                            if (
                                    (newStart.before(existingStart) && newStop.after(existingStart) && newStop.before(existingStop)) ||
                                            (newStart.after(existingStart) && newStart.before(existingStop)) ||
                                            (newStart.before(existingStart) && newStop.after(existingStop)) ||
                                            newStart.equals(existingStart)
                            ) {
                                if (isAdded()) {
                                    CommonMethods.showAlertDialog(requireActivity(),
                                            getString(R.string.open_dialog_error_title),
                                            "Selected break timings are conflict with other existing break timings"
                                                    .concat(" (Break timings at ")
                                                    .concat(String.valueOf(i + 1))
                                                    .concat(" position.)"),
                                            null,
                                            getString(R.string.btn_text_ok_lower_case));
                                }
                                return;
                            }
                        }
                    }

                    // UPDATE
                    breakModel.setBreakStartTime(startTime);
                    breakModel.setBreakStopTime(stopTime);
                    breakModel.setBreakType(((BreakTypeModel) breakTypeSpinner.getSelectedItem()).getCode());
                    breakModel.setNote(reason);

                    // Re-sorts after the edit, since a changed start time can move the break to
                    // another place in the list.
                    breakAdapter.replaceBreak(breakModel, position);
                    refreshBreakList();
                    alertDialog.dismiss();

                    // force revalidation
                    saveButton.setVisibility(View.GONE);
                    addBreakButton.performClick();
                }

            } else {
                // ADD
                if (breakAdapter != null) {
                    ArrayList<BreakModel> tempList = breakAdapter.getBreaks();

                    if (tempList != null) {
                        // check overlap with existing breaks
                        Date newStart = parseTime(startTime);
                        Date newStop = parseTime(stopTime);

                        // In the add path the new break is checked against every existing break.
                        // It is not yet in the list, so no position is skipped.
                        for (int i = 0; i < tempList.size(); i++) {

                            BreakModel temp = tempList.get(i);

                            Date existingStart = parseTime(temp.getBreakStartTime());
                            Date existingStop = parseTime(temp.getBreakStopTime());

                            if (
                                    (newStart.before(existingStart) && newStop.after(existingStart) && newStop.before(existingStop)) ||
                                            (newStart.after(existingStart) && newStart.before(existingStop)) ||
                                            (newStart.before(existingStart) && newStop.after(existingStop)) ||
                                            newStart.equals(existingStart)
                            ) {
                                if (isAdded()) {
                                    CommonMethods.showAlertDialog(requireActivity(),
                                            getString(R.string.open_dialog_error_title),
                                            "Selected break timings are conflict with other existing break timings"
                                                    .concat(" (Break timings at ")
                                                    .concat(String.valueOf(i + 1))
                                                    .concat(" position.)"),
                                            null,
                                            getString(R.string.btn_text_ok_lower_case));
                                }
                                return;
                            }
                        }
                    }

                    BreakModel newBreak = new BreakModel();
                    newBreak.setUniqueId(CommonMethods.generateUniqueId());
                    newBreak.setBreakStartTime(startTime);
                    newBreak.setBreakStopTime(stopTime);
                    newBreak.setBreakType(((BreakTypeModel) breakTypeSpinner.getSelectedItem()).getCode());
                    newBreak.setNote(reason);

                    breakAdapter.addBreak(newBreak);
                    // The count changes only in the add path; an edit keeps the same number of
                    // breaks.
                    breakCountText.setText(String.format(getString(R.string.working_hours_break_history_count_label), breakAdapter.getBreaks().size()));
                    refreshBreakList();
                    // Scrolls to the last adapter index, which after sorting is the break with the
                    // latest start and not necessarily the one just added. Any exception is
                    // printed and ignored.
                    try {
                        breakRecycler.smoothScrollToPosition(breakAdapter.getItemCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    alertDialog.dismiss();

                    saveButton.setVisibility(View.GONE);
                    addBreakButton.performClick();
                }
            }
        }
    }

    /**
     * Closes the break dialog without changing the break list.
     */
    private static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * The picker is seeded with the current start text when it parses, otherwise with the current
     * time.
     */
    private void showBreakStartPicker(TextView breakStartValue, TextView breakStopValue, View v) {
        if (!isAdded()) return;
        Calendar cal = Calendar.getInstance();
        String name = breakStartValue.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            Date date = DateUtils.parseDate(name, timeFormat12);
            if (date != null) {
                cal.setTime(date);
            }
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        new TimePickerDialog(requireActivity(), (view, hourOfDay, minutes) -> {
            Date date2 = DateUtils.parseDate(hourOfDay + ":" + minutes, timeFormat24);
            if (date2 != null) {
                breakStartValue.setText(timeFormat12.format(date2));
                // A new start clears the stop, so a stop checked against an older start cannot
                // remain.
                breakStopValue.setText("");
            } else {
                CommonMethods.showToast(getString(R.string.select_date_time_amount));
            }
        }, hour, minute, false).show();
    }

    /**
     * A stop can only be picked after a start, and it must be strictly later: a 01:00 PM start
     * rejects 01:00 PM and accepts 01:01 PM.
     */
    private void showBreakStopPicker(TextView breakStartValue, TextView breakStopValue, View v) {
        if (!breakStartValue.getText().toString().trim().isEmpty()) {
            if (!isAdded()) return;

            Calendar cal = Calendar.getInstance();
            String name = breakStopValue.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                Date date = DateUtils.parseDate(name, timeFormat12);
                if (date != null) {
                    cal.setTime(date);
                }
            }
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            new TimePickerDialog(requireActivity(), (view, hourOfDay, minutes) -> {
                Date date2 = DateUtils.parseDate(
                        String.valueOf(hourOfDay).concat(":").concat(String.valueOf(minutes)), timeFormat24);
                if (date2 != null) {
                    Date date3 = DateUtils.parseDate(breakStartValue.getText().toString().trim(), timeFormat12);
                    if (date2.compareTo(date3) > 0) {
                        breakStopValue.setText(timeFormat12.format(date2));
                    } else {
                        if (isAdded()) {
                            CommonMethods.showAlertDialog(requireActivity(),
                                    getString(R.string.open_dialog_error_title), getString(R.string.edit_break_stop_time_before_start_error), null,
                                    getString(R.string.btn_text_ok_lower_case));
                        }
                    }
                } else {
                    CommonMethods.showToast(getString(R.string.select_date_time_amount));
                }
            }, hour, minute, false).show();
        } else {
            CommonMethods.showToast(getString(R.string.select_break_start_time));
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SUBMIT
    // ─────────────────────────────────────────────────────────────────────────

    private void submitAttendance() {
        String pickedDate = dateText.getText().toString().trim();
        String punchInTime = punchInText.getText().toString().trim();
        String punchOutTime = punchOutText.getText().toString().trim();

        if (pickedDate.isEmpty()) {
            CommonMethods.showToast("Select Date.");
            return;
        }
        if (punchInTime.isEmpty()) {
            CommonMethods.showToast("Select In Time.");
            return;
        }
        if (punchOutTime.isEmpty()) {
            CommonMethods.showToast("Select Out Time.");
            return;
        }

        Date date2 = DateUtils.parseDate(pickedDate, new SimpleDateFormat(Constants.DATE_PATTERN_SELECTED, Locale.US));

        AttendanceModel attendance = new AttendanceModel();
        attendance.setPersonName(person.getName());
        attendance.setPersonMobileNo(person.getMobileNo());
        attendance.setPersonFirebaseKey(person.getFirebaseKey());
        attendance.setPunchDate(pickedDate);
        // Millis are stored only when the display date parses back in DATE_PATTERN_SELECTED.
        if (date2 != null) {
            attendance.setPunchDateInMillis(date2.getTime());
        }
        attendance.setPunchInTime(punchInTime);
        attendance.setPunchOutTime(punchOutTime);
        // Carry over computed over time from updateStatusFromTimes()
        attendance.setOverTimeInMinutes(overTimeMinutes);

        // Carry over location & images from the existing record.
        if (existingAttendance != null) {
            // Punch-in location, only when it was recorded
            if (existingAttendance.getPunchInLatitude() != 0.0 && existingAttendance.getPunchInLongitude() != 0.0) {
                attendance.setPunchInLatitude(existingAttendance.getPunchInLatitude());
                attendance.setPunchInLongitude(existingAttendance.getPunchInLongitude());
            }
            // Punch-out location, only when it was recorded
            if (existingAttendance.getPunchOutLatitude() != 0.0 && existingAttendance.getPunchOutLongitude() != 0.0) {
                attendance.setPunchOutLatitude(existingAttendance.getPunchOutLatitude());
                attendance.setPunchOutLongitude(existingAttendance.getPunchOutLongitude());
            }
            // Have punch-in image
            if (existingAttendance.getPunchInImage() != null && !existingAttendance.getPunchInImage().trim().isEmpty()) {
                attendance.setPunchInImageName(existingAttendance.getPunchInImageName());
                attendance.setPunchInImage(existingAttendance.getPunchInImage());
            }
            // Have punch-out image
            if (existingAttendance.getPunchOutImage() != null && !existingAttendance.getPunchOutImage().trim().isEmpty()) {
                attendance.setPunchOutImageName(existingAttendance.getPunchOutImageName());
                attendance.setPunchOutImage(existingAttendance.getPunchOutImage());
            }
        }

        // Maps the checked status to the stored day value: Present 1.0, Half day 0.5, Present but
        // absent 0.0, No punch out -1.0, Absent -2.0. With no option checked, neither the day
        // value nor the type is set.
        if (statusGroup.getCheckedRadioButtonId() == R.id.rbPresentDay) {
            attendance.setPresentDay(1.0);
            attendance.setType(AttendanceType.PRESENT_DAY.getValue());
        } else if (statusGroup.getCheckedRadioButtonId() == R.id.rbHalfDay) {
            attendance.setPresentDay(0.5);
            attendance.setType(AttendanceType.HALF_DAY.getValue());
        } else if (statusGroup.getCheckedRadioButtonId() == R.id.rbPresentButAbsent) {
            attendance.setPresentDay(0.0);
            attendance.setType(AttendanceType.PRESENT_BUT_ABSENT.getValue());
        } else if (statusGroup.getCheckedRadioButtonId() == R.id.rbNoPunchOut) {
            attendance.setPresentDay(-1.0);
            attendance.setType(AttendanceType.NO_PUNCH_OUT.getValue());
        } else if (statusGroup.getCheckedRadioButtonId() == R.id.rbAbsent) {
            attendance.setPresentDay(-2.0);
            attendance.setType(AttendanceType.ABSENT_DAY.getValue());
        }

        // The adapter's current list is saved, in sorted order, and working hours are recomputed
        // from the on-screen times without the hours unit.
        ArrayList<BreakModel> breakList = breakAdapter != null ? breakAdapter.getBreaks() : null;
        attendance.setBreakList(breakList);
        attendance.setTotalWorkingHours(calculateWorkingHours(punchInTime, punchOutTime, breakList));

        if (gracePeriodMinutes > 0) {
            attendance.setGracePeriodApplied(true);
            attendance.setGracePeriodAddedInMinutes(gracePeriodMinutes);
        }

        // Both punches are credited to "ADMIN-" followed by the stored user name, so the record
        // shows an admin edit.
        attendance.setPunchInBy("ADMIN".concat("-").concat(AppPreferences.getString("KEY_USER_NAME", "")));
        attendance.setPunchOutBy("ADMIN".concat("-").concat(AppPreferences.getString("KEY_USER_NAME", "")));

        confirmAndUpload(attendance);
    }

    private void confirmAndUpload(AttendanceModel attendance) {
        // Asks for confirmation first. "Upload Now" reaches onDialogOpen, Cancel reaches
        // onDialogClose, which only dismisses.
        if (!isAdded()) return;

        CommonMethods.showAlertDialog(requireActivity(),
                getString(R.string.confirm_title), getString(R.string.edit_confirm_body),
                null,
                "Upload Now",
                getResources().getString(R.string.btn_text_cancel),
                new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // No network: shows the no-internet dialog and writes nothing. The
                        // progress dialog has not been shown yet at this point.
                        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                            if (isAdded()) {
                                CommonMethods.showNoInternetDialog(requireActivity());
                            }
                            return;
                        }
                        CommonMethods.showProgressDialog(requireActivity());
                        DatabaseReference ref;
                        // A new record gets a key from push(), which generates a unique child key
                        // on the client without writing. An existing record is written back under
                        // its own key, replacing the whole node.
                        if (existingAttendance == null) {
                            String gKey = AttendanceApplication.attendanceRef
                                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                    .child(person.getFirebaseKey())
                                    .child(dateKey).push().getKey();
                            if (gKey != null) {
                                ref = AttendanceApplication.attendanceRef
                                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                        .child(person.getFirebaseKey())
                                        .child(dateKey)
                                        .child(gKey);
                            } else {
                                ref = null;
                            }
                        } else {
                            ref = AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                    .child(person.getFirebaseKey())
                                    .child(dateKey)
                                    .child(existingAttendance.getFirebaseKey());
                        }
                        if (ref != null) {
                            ref.setValue(attendance)
                                    .addOnSuccessListener(unused -> onSaveSuccess(attendance, unused))
                                    .addOnFailureListener(this::onSaveFailure);
                        }
                    }

                    // On success: hides progress, sends a notification addressed to
                    // "companyCode_personKey", shows the added or updated toast, refreshes the
                    // screen that opened the sheet, then dismisses.
                    private void onSaveSuccess(AttendanceModel attendance, Void unused) {
                        if (isAdded()) {
                            CommonMethods.hideProgressDialog(requireActivity());
                            CommonMethods.sendNotification(requireActivity(),
                                    "Attendance Edit",
                                    (existingAttendance == null ? "Attendance Added By Admin/Manager" : "Attendance Updated By Admin/Manager"),
                                    (existingAttendance == null ?
                                            person.getName().concat("'s attendance has been added by admin/manager for the date '").concat(attendance.getPunchDate()).concat("'. Kindly verify it once.") :
                                            person.getName().concat("'s attendance has been updated by admin/manager for the date '").concat(attendance.getPunchDate()).concat("'. Kindly verify it once.")),
                                    AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + person.getFirebaseKey());
                            CommonMethods.showToast(existingAttendance == null ? getString(R.string.str_success_added) : getString(R.string.str_success_updated));
                        }
                        if (isAdded()) {
                            String stackName;
                            Fragment fragment;
                            // The screen to refresh is found by taking the name of back-stack
                            // entry 1 and using it as a fragment tag. Only a profile screen or an
                            // attendance list screen is reloaded.
                            if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                stackName = getParentFragmentManager().getBackStackEntryAt(1).getName();
                                fragment = getParentFragmentManager().findFragmentByTag(stackName);
                                if (fragment instanceof PersonProfileFragment) {
                                    ((PersonProfileFragment) fragment).reloadProfile();

                                } else if (fragment instanceof AttendanceFragment2) {
                                    ((AttendanceFragment2) fragment).loadAttendance();
                                }
                            }
                            dismiss();
                        }
                    }

                    // The progress dialog is hidden and the error message shown. The sheet stays
                    // open so the save can be retried.
                    private void onSaveFailure(Exception e) {
                        if (!isAdded()) return;
                        CommonMethods.hideProgressDialog(requireActivity());
                        CommonMethods.showToast(e.getMessage());
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private Date parseTime(String time) {
        return DateUtils.parseDate(time, timeFormat12);
    }
}
