/*
 * Shows one person's attendance for a single month, with summary counts, month navigation and, on
 * the admin dashboard, edit and delete actions. onViewCreated reads the PersonModel argument and
 * builds the toolbar. setupViews runs only when the person's work type is not the
 * without-time-slots type and the person has time slots; it binds the views and makes the first
 * load. Every month change goes through loadAttendance. That method empties the one attendanceList
 * the adapter shows and hands it to AttendanceReportLoader, whose onDataReady callback redraws the
 * list and recomputes the counts. The payroll summary and the map screen are given this same list,
 * or rows from it, in bundles.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import app.listener.DialogStateListener;

import app.adapter.AttendanceAdapter2;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DisplayAttendancePositionOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.AttendanceModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceReportLoader;
import in.belralia.usertimeslotgeofenceattendance.utils.AttendanceType;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.LeaveAttendanceChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class AttendanceFragment2 extends Fragment implements View.OnClickListener {
    private TextView monthText, absentCountText,
            presentCountText, halfDayCountText, zeroDayCountText,
            totalText;
    private AttendanceAdapter2 attendanceAdapter;
    /**
     * Built once and only ever cleared, never reassigned: the adapter, the report loader and the
     * payroll bundle all hold this same instance. Assigning a new list would leave the adapter
     * showing stale rows.
     */
    public ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
    private TextView presentTotalText, lateCountText;
    /**
     * Parses and formats the month text shown in monthText. The previous, next, picker and delete
     * paths all go through this MONTH_YEAR_FORMAT pattern, so the text must round-trip through it.
     */
    private final SimpleDateFormat fullDateFormat = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT,
            Locale.US);
    private final SimpleDateFormat monthYearFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT,
            Locale.US);
    private final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd", Locale.US);
    private ImageView nextMonthButton;
    private PersonModel person;
    /**
     * Today's date formatted through fullDateFormat and parsed back, so it keeps only what that
     * pattern holds. The picker and next-month paths compare against it to block future months.
     */
    private static Date todayDate;
    private LinearLayout optionsPanel;
    /**
     * Read once from preferences when the fragment is constructed, so a change to the flag is seen
     * only by a new instance.
     */
    private final boolean isAdminUser = AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false);
    /**
     * Starts empty and is replaced by the person's own slot list in onViewCreated; the report
     * loader receives it on every load.
     */
    private ArrayList<ShopTimingModel> timeSlots = new ArrayList<>();
    private int loadedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(StyleIds.main_menu, menu);
        MenuItem menuWorkFromHomeAttendance = menu.findItem(ViewIds.menu_work_from_home_attendance);
        menuWorkFromHomeAttendance.setVisible(false);
        MenuItem menuPastDateAttendance = menu.findItem(ViewIds.menu_past_date_attendance);
        menuPastDateAttendance.setVisible(false);
        menu.findItem(ViewIds.menu_payroll_summary).setVisible(isAdminUser);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.menu_info) {
            // The help text differs for admins and users; it is shown only while the fragment is
            // attached, because requireActivity would throw otherwise.
            String message =
                    isAdminUser ? AttendanceApplication.getAppContext().getString(ResourceIds.admin_help_message) :
                            AttendanceApplication.getAppContext().getString(ResourceIds.user_help_message);
            if (isAdded()) {
                CommonMethods.showAlertDialog(requireActivity(),
                        AttendanceApplication.getAppContext().getString(ResourceIds.help_title),
                        message, null, getString(ResourceIds.ok));
            }
            return true;
        } else if (menuItem.getItemId() == ViewIds.menu_payroll_summary) {
            // monthText stays null when setupViews never ran, for example when the person has no
            // time slots. In that case the item is consumed without opening anything.
            if (monthText == null) {
                return true;
            }
            Bundle bundle = new Bundle();
            // Passes the person, the currently loaded rows and the shown month text, so the
            // payroll screen works on exactly what this screen has loaded.
            bundle.putSerializable("PersonModel", person);
            bundle.putSerializable("List", attendanceList);
            bundle.putString("MonthYear", monthText.getText().toString().trim());
            ((AdminDashboardActivity) requireActivity()).showFragment(new PayrollSummaryFragment(), bundle);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuDashboard = menu.findItem(ViewIds.menu_dashboard);
        if (menuDashboard != null) {
            menuDashboard.setVisible(false);
        }

        MenuItem menuProfile = menu.findItem(ViewIds.menu_profile);
        if (menuProfile != null) {
            menuProfile.setVisible(false);
        }

        MenuItem menuLogout = menu.findItem(ViewIds.menu_logout);
        if (menuLogout != null) {
            menuLogout.setVisible(false);
        }

        MenuItem set_pin = menu.findItem(ViewIds.menu_set_pin);
        if (set_pin != null) {
            set_pin.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(StringIds.fragment_attendance, container, false);
        //The below line must be added, otherwise the clicks are passed further to views which
        // are below it.
        view.setOnTouchListener(AttendanceFragment2::consumeTouch);
        view.setBackgroundColor(ContextCompat.getColor(requireActivity(), ColorIds.background_color));
        // Runs the circular reveal once, on the first layout pass, when the view's final size is
        // known.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int leftWas, int topWas, int rightWas, int bottomWas) {
                // The listener removes itself first, so later layout changes do not restart the
                // animation.
                view.removeOnLayoutChangeListener(this);
                // The reveal grows from the point (20, 20) to a radius of hypot(right, bottom).
                // That radius is at least the distance from that point to the far corner, so the
                // whole view is revealed; for a 1080 by 1920 view the radius is 2202.
                Animator circularReveal =
                        ViewAnimationUtils.createCircularReveal(view, 20, 20, 0,
                                (int) Math.hypot(right, bottom));
                circularReveal.setInterpolator(new DecelerateInterpolator(2f));
                circularReveal.setDuration(1000);
                circularReveal.start();
            }
        });

        return view;
    }


    /**
     * Always reports the touch as handled, which is what keeps touches from reaching views
     * underneath this fragment.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearAttendance();
    }

    /**
     * Counts rows by their exact present-day value: -2 is absent, 1 is present, 0.5 is half day
     * and 0 is zero day. Any other value is left out of every count. An empty or null list shows
     * four zeros.
     */
    private void updateSummaryCounts() {
        int absentCount = 0;
        int presentCount = 0;
        int halfDayCount = 0;
        int zeroDayCount = 0;

        if (attendanceList != null && !attendanceList.isEmpty()) {
            for (AttendanceModel attendanceModel : attendanceList) {
                if (attendanceModel.getPresentDay() == -2) {
                    absentCount++;
                } else if (attendanceModel.getPresentDay() == 1f) {
                    presentCount++;
                } else if (attendanceModel.getPresentDay() == 0.5f) {
                    halfDayCount++;
                } else if (attendanceModel.getPresentDay() == 0f) {
                    zeroDayCount++;
                }
            }
        }

        absentCountText.setText(String.valueOf(absentCount));
        presentCountText.setText(String.valueOf(presentCount));
        halfDayCountText.setText(String.valueOf(halfDayCount));
        zeroDayCountText.setText(String.valueOf(zeroDayCount));
    }

    private void showEditDialog(String selectedDate, boolean forPublicHoliday) {
        // Opening a dialog needs the activity's fragment manager, so nothing happens once the
        // fragment is detached.
        if (isAdded() == false) {
            return;
        }
        // The edit dialog gets the person, the day already vetted by LeaveAttendanceChecker, and
        // whether that day is being edited as a public holiday.
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", person);
        bundle.putString("SelectedDate", selectedDate);
        bundle.putBoolean("IsPublicHoliday", forPublicHoliday);
        DialogFragment attendanceEditFragment =
                AttendanceEditFragment.newInstance(requireActivity(), bundle);
        attendanceEditFragment.show(requireActivity().getSupportFragmentManager(),
                "EditAttendanceDialogFragment");
        attendanceEditFragment.setCancelable(true);
    }

    /**
     * Binds the list, the summary tiles and the navigation, and then starts the first load. It
     * must run before loadAttendance can succeed, because the loader reads monthText and the
     * callbacks write to the count views.
     */
    private void setupViews(View view) {
        // todayDate is set before any navigation handler can run, because onMonthPicked and the
        // next-month handler compare against it.
        String currentDate = fullDateFormat.format(new Date());
        todayDate = DateUtils.parseDate(currentDate, fullDateFormat);

        ImageView previousMonthButton = view.findViewById(ViewIds.iv_previous_month);
        nextMonthButton = view.findViewById(ViewIds.iv_next_month);

        monthText = view.findViewById(ViewIds.tv_month);
        String monthYear = fullDateFormat.format(new Date());
        monthText.setText(monthYear);

        RecyclerView attendanceRecyclerView =
                (RecyclerView) view.findViewById(ViewIds.rv_attendance);
        attendanceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives attendanceList itself, not a copy, so the clear and load steps
        // change what it displays and only need notifyDataSetChanged.
        attendanceAdapter = new AttendanceAdapter2(getActivity(),
                person.isCaptureSelfiePhotoWhileMarkAttendance(), person.getWorkType(),
                attendanceList, new AttendanceAdapter2.OnAttendanceActionListener() {
            @Override
            public void onAttendanceClick(AttendanceModel attendanceModel, int position) {
                if (isAdded() == false) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("PersonModel", person);
                bundle.putSerializable("AttendanceModel", attendanceModel);
                DialogFragment attendanceDetailingDialogFragment =
                        AttendanceBreakListFragment.newInstance(requireActivity(),
                                bundle);
                attendanceDetailingDialogFragment.show(requireActivity().getSupportFragmentManager(),
                        "AttendanceDetailingDialogFragment");
                attendanceDetailingDialogFragment.setCancelable(true);
            }

            @Override
            public void onEditAttendance(AttendanceModel attendanceModel, int position) {
                if (isAdded() == false) {
                    return;
                }
                // Editing is offered only when the host is the admin dashboard. The edit dialog is
                // opened only through the checker's callback, and only when the day is allowed.
                if (requireActivity() instanceof AdminDashboardActivity) {
                    boolean isDayAllowed =
                            LeaveAttendanceChecker.checkDayAllowed(requireActivity(), attendanceModel,
                                    person);
                    if (isDayAllowed) {
                        LeaveAttendanceChecker.checkAttendanceDate(requireActivity(), person, attendanceModel.getDate(), false,
                                new LeaveAttendanceChecker.AttendanceCallback() {
                                    @Override
                                    public void onResult(String selectedDate, boolean forPublicHoliday) {
                                        showEditDialog(selectedDate, forPublicHoliday);
                                    }
                                });
                    }
                }
            }

            @Override
            public void onDeleteAttendance(AttendanceModel attendanceModel, int position) {
                if (isAdded() == false) {
                    return;
                }
                if (requireActivity() instanceof AdminDashboardActivity) {
                    CommonMethods.showAlertDialog(requireActivity(),
                            "Delete Attendance",
                            "Are you sure to delete attendance for the date '" + attendanceModel.getDate() + "'?",
                            null,
                            "Delete Attendance Now",
                            getResources().getString(ResourceIds.cancel),
                            new DialogStateListener() {
                                @Override
                                public void onDialogOpen(AlertDialog dialog) {
                                    if (isAdded() == false) {
                                        return;
                                    }
                                    // Without a network connection, the dialog stays open and only
                                    // a toast appears, so the admin can retry.
                                    if (CommonMethods.isNetworkAvailable(requireActivity())) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // The row's date is parsed with DATE_FORMAT and
                                        // re-formatted with MONTH_YEAR_FORMAT to get the month
                                        // node the record sits under. If the date does not parse,
                                        // nothing is deleted.
                                        Date recordDate = DateUtils.parseDate(attendanceModel.getDate(), new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US));
                                        if (recordDate != null) {
                                            String attendanceDate = new SimpleDateFormat(AppConstants.MONTH_YEAR_FORMAT, Locale.US).format(recordDate);
                                            // The activity is captured now because the success
                                            // callback runs later, possibly after the fragment has
                                            // detached, when requireActivity would throw.
                                            final FragmentActivity hostActivity = requireActivity();
                                            // The record path is company code, then the person's
                                            // key, then the month, then the record's own key. Only
                                            // that one record node is removed.
                                            AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).child(attendanceDate).child(attendanceModel.getFirebaseKey()).
                                                    removeValue().
                                                    addOnSuccessListener(unused -> {
                                                        // The notification target is the company code and
                                                        // the person's key joined by an underscore, so the
                                                        // affected employee is told about the deletion.
                                                        CommonMethods.sendNotification(hostActivity, "Attendance Edit",
                                                                "Attendance Deleted By Admin/Manager",
                                                                "Attendance has been deleted by " + "admin/manager for the date '" +
                                                                        attendanceModel.getPunchDate().concat("'. Kindly verify it once."),
                                                                AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + person.getFirebaseKey());

                                                        ///Also delete images.
                                                        if (attendanceModel.getPunchInImageName() != null) {
                                                            if (attendanceModel.getPunchInImageName().trim().isEmpty() == false) {
                                                                //Punch in image available.
                                                                AttendanceApplication.attendanceImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).
                                                                        child(attendanceModel.getPunchInImageName()).
                                                                        delete();
                                                            }
                                                        }
                                                        if (attendanceModel.getPunchOutImageName() != null) {
                                                            if (attendanceModel.getPunchOutImageName().trim().isEmpty() == false) {
                                                                //Punch out image available.
                                                                AttendanceApplication.attendanceImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).
                                                                        child(attendanceModel.getPunchOutImageName()).
                                                                        delete();
                                                            }
                                                        }

                                                        CommonMethods.showToast("Attendance deleted successfully.");
                                                        // Reloads the whole month rather than removing one
                                                        // row, so the list and every count are rebuilt
                                                        // together.
                                                        loadAttendance();
                                                        dialog.dismiss();
                                                    }).addOnFailureListener(e -> {
                                                        // On failure the row stays and the error message is
                                                        // shown as a toast; the list is not reloaded.
                                                        CommonMethods.showToast(e.getMessage());
                                                    });

                                        }
                                    } else {
                                        CommonMethods.showToast(getString(ResourceIds.no_internet_connection));
                                    }
                                }

                                @Override
                                public void onDialogClose(AlertDialog dialog) {
                                    // Cancel only dismisses the dialog; no data is touched.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onShowLocation(AttendanceModel attendanceModel) {
                if (isAdded() == false) {
                    return;
                }
                if (attendanceModel == null) {
                    return;
                }
                // A point counts as missing when either its latitude or its longitude is exactly
                // 0. The map opens if at least one of the punch-in and punch-out points has both
                // coordinates set. For example, punch-in (0, 77.5) with punch-out (12.9, 77.5)
                // still opens the map.
                if ((attendanceModel.getPunchInLatitude() == 0d || attendanceModel.getPunchInLongitude() == 0d)
                        &&
                        (attendanceModel.getPunchOutLatitude() == 0d || attendanceModel.getPunchOutLongitude() == 0d)

                ) {
                    CommonMethods.showToast("No geo-location found.");
                    return;
                }
                Bundle args = new Bundle();
                ArrayList<AttendanceModel> list = new ArrayList<>();
                list.add(attendanceModel);
                args.putSerializable("PersonModel", person);
                args.putSerializable("AttendanceList", list);
                Intent intent =
                        new Intent(requireActivity(), DisplayAttendancePositionOnMapActivity.class);
                intent.putExtras(args);
                requireActivity().startActivity(intent);
            }
        }, true);

        attendanceRecyclerView.setAdapter(attendanceAdapter);

        // The count views are bound only here, so clearAttendance and updateSummaryCounts depend
        // on setupViews having run.
        absentCountText = view.findViewById(ViewIds.tv_absent_count);
        presentCountText = view.findViewById(ViewIds.tv_present_count);
        halfDayCountText = view.findViewById(ViewIds.tv_half_day_count);
        zeroDayCountText = view.findViewById(ViewIds.tv_zero_day_count);
        totalText = view.findViewById(ViewIds.tv_total_count);

        LinearLayout absentLayout = view.findViewById(ViewIds.ll_absent);
        LinearLayout presentLayout = view.findViewById(ViewIds.ll_present);
        LinearLayout halfDayLayout = view.findViewById(ViewIds.ll_half_day);
        LinearLayout zeroDayLayout = view.findViewById(ViewIds.ll_zero_day);
        LinearLayout totalLayout = view.findViewById(ViewIds.ll_total);
        // The absent, present and half-day tiles are forced visible and the total tile is hidden.
        // The zero-day tile keeps the visibility set by its layout.
        absentLayout.setVisibility(View.VISIBLE);
        presentLayout.setVisibility(View.VISIBLE);
        halfDayLayout.setVisibility(View.VISIBLE);
        totalLayout.setVisibility(View.GONE);

        ///New views for displaying present count and late arrival count.
        optionsPanel = view.findViewById(ViewIds.ll_options_panel);
        presentTotalText = view.findViewById(ViewIds.tv_present_total);
        lateCountText = view.findViewById(ViewIds.tv_late_count);
        SwitchCompat optionsSwitch = view.findViewById((ViewIds.switch_options));
        // The switch both shows the present and late panel and tells the adapter to show late
        // marking, so the panel and the rows stay in step.
        optionsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                optionsPanel.setVisibility(View.VISIBLE);
            } else {
                optionsPanel.setVisibility(View.GONE);
            }
            if (attendanceAdapter != null) {
                attendanceAdapter.setLateMarkingEnabled(isChecked);
            }
        });
        // The panel starts hidden, matching the switch's unchecked state.
        optionsPanel.setVisibility(View.GONE);

        // The current month is shown first, and there is no later month to go to.
        nextMonthButton.setVisibility(View.INVISIBLE);
        absentLayout.setOnClickListener(this);
        presentLayout.setOnClickListener(this);
        halfDayLayout.setOnClickListener(this);
        zeroDayLayout.setOnClickListener(this);
        totalLayout.setOnClickListener(this);

        monthText.setOnClickListener(this);
        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);

        loadAttendance();
    }

    /**
     * month is zero-based, as the picker's 0 to 11 range shows, so one is added before parsing
     * with MM/yyyy. January arrives as 0 and becomes "1/" followed by the year.
     */
    private void onMonthPicked(int month, int year) {
        String selectedMonthYear = (month + 1) + "/" + year;
        Date selectedDate = DateUtils.parseDate(selectedMonthYear,
                new SimpleDateFormat("MM/yyyy", Locale.US));
        if (selectedDate != null && todayDate != null) {
            if (todayDate != null) {
                // A month later than todayDate is rejected with an alert, and the shown month and
                // list stay unchanged.
                if (selectedDate.getTime() > todayDate.getTime()) {
                    if (isAdded()) {
                        CommonMethods.showAlertDialog(requireActivity(),
                                getString(ResourceIds.alert),
                                "You are not allowed to " + "choose future month.",
                                null,
                                getString(ResourceIds.ok));
                    }
                    return;
                }
            }

            String displayDate = fullDateFormat.format(selectedDate);
            monthText.setText(displayDate);

            // The next button appears only when the chosen month is strictly before todayDate.
            // Picking the current month hides it again.
            if (todayDate != null) {
                if (todayDate.getTime() > selectedDate.getTime()) {
                    nextMonthButton.setVisibility(View.VISIBLE);
                } else {
                    nextMonthButton.setVisibility(View.INVISIBLE);
                }
            }
            loadAttendance();
        }
    }


    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == ViewIds.tv_month) {
            // The picker opens on the shown month when its text parses, and falls back to the
            // current month and year otherwise.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            String dateText = monthText.getText().toString().trim();
            if (dateText.isEmpty() == false) {
                Date d = DateUtils.parseDate(dateText, fullDateFormat);
                if (d != null) {
                    calendar.setTime(d);
                }
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);
            }
            // The picker allows years from 2019 to the current year. Future months within the
            // current year are filtered afterwards by onMonthPicked.
            new MonthYearPickerDialog.Builder(getActivity(), (month, year) -> onMonthPicked(month, year), currentYear,
                    currentMonth).setActivatedMonth(currentMonth).setMinYear(2019).setActivatedYear(currentYear).setMaxYear(Calendar.getInstance().get(Calendar.YEAR)).setMinMonth(0).setTitle(getString(ResourceIds.select_month)).setMonthRange(0, 11).build()
                    .show();
        } else if (id == ViewIds.iv_previous_month) {
            // Falls back to the current date when the month text is empty or unparsable.
            Calendar calendar = Calendar.getInstance();
            String selectedDateString = monthText.getText().toString().trim();
            if (TextUtils.isEmpty(selectedDateString) == false) {
                Date selectedDate = DateUtils.parseDate(selectedDateString, fullDateFormat);
                if (selectedDate != null) {
                    calendar.setTime(selectedDate);
                }
            }
            // The shown month starts on its first day, so one day back is the previous month.
            calendar.add(Calendar.DATE, -1);
            Date modifiedMonth = calendar.getTime();
            selectedDateString = fullDateFormat.format(modifiedMonth);
            monthText.setText(selectedDateString);
            // After stepping back there is always a later month, so the next button is shown.
            nextMonthButton.setVisibility(View.VISIBLE);
            loadAttendance();
        } else if (id == ViewIds.iv_next_month) {
            Calendar calendar = Calendar.getInstance();
            String selectedDateString = monthText.getText().toString().trim();
            if (TextUtils.isEmpty(selectedDateString) == false) {
                Date selectedDate = DateUtils.parseDate(selectedDateString, fullDateFormat);
                if (selectedDate != null) {
                    calendar.setTime(selectedDate);
                }
            }
            // Moves one month forward from the parsed month text.
            calendar.add(Calendar.MONTH, 1);
            Date modifiedMonth = calendar.getTime();
            selectedDateString = fullDateFormat.format(modifiedMonth);
            monthText.setText(selectedDateString);
            if (todayDate != null) {
                // The next button stays visible only while today lies strictly after the new
                // month's value. When the new month parses to the same instant as todayDate, the
                // button is hidden, which stops navigation at the current month.
                if (todayDate.getTime() > calendar.getTimeInMillis()) {
                    nextMonthButton.setVisibility(View.VISIBLE);
                } else {
                    nextMonthButton.setVisibility(View.INVISIBLE);
                }
            }
            loadAttendance();
        } else if (id == ViewIds.ll_zero_day) {
            CommonMethods.showAlertDialog(getActivity(),
                    AttendanceApplication.getAppContext().getString(ResourceIds.zero_day_title),
                    AttendanceApplication.getAppContext().getString(ResourceIds.zero_day_message), null, getString(ResourceIds.ok));
        } else if (id == ViewIds.ll_absent) {
            CommonMethods.showAlertDialog(getActivity(),
                    AttendanceApplication.getAppContext().getString(ResourceIds.absent_title),
                    AttendanceApplication.getAppContext().getString(ResourceIds.absent_message), null, getString(ResourceIds.ok));
        } else if (id == ViewIds.ll_present) {
            CommonMethods.showAlertDialog(getActivity(),
                    AttendanceApplication.getAppContext().getString(ResourceIds.present_title),
                    AttendanceApplication.getAppContext().getString(ResourceIds.present_message), null, getString(ResourceIds.ok));
        } else if (id == ViewIds.ll_half_day) {
            CommonMethods.showAlertDialog(getActivity(),
                    AttendanceApplication.getAppContext().getString(ResourceIds.half_day_title),
                    AttendanceApplication.getAppContext().getString(ResourceIds.half_day_message), null, getString(ResourceIds.ok));
        } else if (id == ViewIds.ll_total) {
            CommonMethods.showAlertDialog(getActivity(),
                    AttendanceApplication.getAppContext().getString(ResourceIds.total_title),
                    AttendanceApplication.getAppContext().getString(ResourceIds.total_message), null, getString(ResourceIds.ok));
        }
    }

    private void goBack(View view) {
        // The toolbar's up arrow behaves like the system back action.
        requireActivity().onBackPressed();
    }

    /**
     * Empties the shared list in place, refreshes the adapter, resets loadedCount and zeroes every
     * count view. It is called at the start of each load, on retry and when the view is destroyed.
     */
    private void clearAttendance() {
        if (attendanceList != null) {
            attendanceList.clear();
        }
        if (attendanceAdapter != null) {
            attendanceAdapter.notifyDataSetChanged();
        }

        loadedCount = 0;
        if (absentCountText == null) {
            // Count views are only bound once the time slots are available.
            return;
        }
        absentCountText.setText(String.valueOf(0));
        presentCountText.setText(String.valueOf(0));
        halfDayCountText.setText(String.valueOf(0));
        zeroDayCountText.setText(String.valueOf(0));
        totalText.setText(String.valueOf(0));

        // The present and late views are bound together with absentCountText in setupViews, so the
        // null check above covers them as well.
        presentTotalText.setText(String.valueOf(0));
        lateCountText.setText(String.valueOf(0));
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
        }
        setupToolbar(view);
        if (person != null) {
            // For the without-time-slots work type nothing below runs, so the list stays empty and
            // the counts keep their layout values.
            if (person.getWorkType().equalsIgnoreCase(AppConstants.WORK_TYPE_WITHOUT_TIME_SLOTS) == false) {
                timeSlots = person.getTimeSlotList();
                // A null or empty slot list shows the no-time-slot dialog instead of binding
                // views, which leaves monthText and the count views null.
                if (timeSlots == null || timeSlots.isEmpty()) {
                    requireActivity().runOnUiThread(() -> showTimeSlotMessage());
                } else {
                    setupViews(view);
                }
            }
        } else {
            CommonMethods.showToast("Employee details not found.");
        }
    }

    private void showTimeSlotMessage() {
        CommonMethods.showNoTimeSlotDialog(getActivity());
    }

    /**
     * Uses the person's name and branch as the title and subtitle when the person is present. The
     * toolbar becomes the support action bar of whichever dashboard hosts this screen.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        if (person != null) {
            toolbar.setTitle(person.getName().concat("'s Attendance"));
            toolbar.setSubtitle(person.getWorkForBranchName());
        }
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
            // The navigation listener is set only while attached, the same condition the
            // action-bar setup above needs.
            toolbar.setNavigationOnClickListener(view1 -> goBack(view1));
        }
    }

    /**
     * Clears first, so a failed or blocked load leaves an empty screen rather than the previous
     * month's rows. Without a network connection it shows the no-internet dialog and stops there.
     */
    public void loadAttendance() {
        clearAttendance();
        if (isAdded() == false) {
            return;
        }
        if (CommonMethods.isNetworkAvailable(requireActivity()) == false) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }
        // The loader is given the shown month text, the shared list and the time slots.
        // onDataReady then reads the rows back from that same list.
        new AttendanceReportLoader().start(requireActivity(), person, monthText.getText().toString().trim(), attendanceList, timeSlots, new AttendanceReportLoader.AttendanceCallback() {
            @Override
            public void onDataReady() {
                if (attendanceAdapter != null) {
                    attendanceAdapter.notifyDataSetChanged();
                }
                int totalPresent = 0;
                int totalLateArrival = 0;
                // Present and late totals count only rows that are not a public holiday,
                // non-working day or leave day, and that have a punch-in time. Three such rows
                // with one of them late give present 2 and late 1.
                for (AttendanceModel attendanceModel : attendanceList) {
                    if (attendanceModel.getType().equalsIgnoreCase(AttendanceType.PUBLIC_HOLIDAY.getValue()) == false &&
                            attendanceModel.getType().equalsIgnoreCase(AttendanceType.NON_WORKING_DAY.getValue()) == false &&
                            attendanceModel.getType().equalsIgnoreCase(AttendanceType.LEAVE_DAY.getValue()) == false &&
                            TextUtils.isEmpty(attendanceModel.getPunchInTime()) == false) {

                        if (attendanceModel.isLateArrive()) {
                            ///It was marked attendance and it is also late arrival marked attendance.
                            totalLateArrival++;
                        } else {
                            ///It was marked attendance but it is not the late arrival marked attendance.
                            totalPresent++;
                        }
                    }
                }
                presentTotalText.setText(String.valueOf(totalPresent));
                lateCountText.setText(String.valueOf(totalLateArrival));
                // The four tile counts are recomputed from the same list after the present and
                // late totals.
                updateSummaryCounts();
            }

            @Override
            public void onRetryRequested() {
                // A retry request only empties the screen; a new load starts only when
                // loadAttendance is called again.
                clearAttendance();
            }
        });
    }

}
