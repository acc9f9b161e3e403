/*
 * Shows one branch's holidays for a chosen year, read from the Realtime Database under company
 * code and branch code, and lets admin users add, edit and delete them. The holidays list is the
 * single in-memory copy. loadHolidays fills it from a one-time query, and the add, update and
 * delete paths change it only from their success callbacks, notifying the adapter after each
 * change. The view must be set up before anything is loaded, since the toolbar subtitle and the
 * adapter are created in onViewCreated. The year filter in the options menu swaps the year field,
 * clears the list and queries again.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapter.HolidayAdapter;

import in.belralia.monthandyearpicker.MonthYearPickerDialog;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.HolidayModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.RecyclerItemTouchListener;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HolidayListFragment extends Fragment implements View.OnClickListener {

    /**
     * In-memory rows for the selected year, newest pushed key first. Each entry carries its
     * database key so edits and deletes can address the node and find the row again.
     */
    private final List<HolidayModel> holidays = new ArrayList<>();
    /**
     * Read once, when the fragment object is built. It decides whether the filter menu item, the
     * add button and the item-click options exist, so a later change to the preference has no
     * effect on an existing instance.
     */
    private final boolean isAdmin = AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false);
    private Toolbar toolbar;
    private HolidayAdapter adapter;
    private String branchCode, branchName;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.YEAR_FORMAT, Locale.US);
    /**
     * Selected year as text, starting at the current year in Constants.YEAR_FORMAT. The query
     * matches it against each entry's "year" child, and onOptionsItemSelected parses it with
     * Integer.parseInt, so it must stay a plain number.
     */
    private String year = dateFormat.format(new Date());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user, menu);

        // The year filter is an admin-only action, so other users never see the filterDate item.
        if (!isAdmin) {
            MenuItem item = menu.findItem(R.id.filterDate);
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_holiday_list, container, false);
        // Returning true consumes every touch on the root, so taps do not fall through to views
        // behind this fragment's layout.
        rootView.setOnTouchListener((view, motionEvent) -> true);
        rootView.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.white));
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so the reveal runs only on the first layout pass, not on every
                // later resize.
                v.removeOnLayoutChangeListener(this);
                int cx = 20;
                int cy = 20;
                // The radius is the distance to the far corner from the origin. For a 1080 by 1920
                // view it is about 2202 px, which covers the whole view even though the reveal
                // starts at (20, 20).
                int finalRadius = (int) Math.hypot(right, bottom);
                Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
                anim.setInterpolator(new DecelerateInterpolator(2f));
                anim.setDuration(1000);
                anim.start();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The arguments must be read before setupToolbar and setupViews. The title uses
        // branchName, and the first loadHolidays call uses branchCode as a path segment.
        if (getArguments() != null) {
            branchName = getArguments().getString("BranchName");
            branchCode = getArguments().getString("BranchCode");
        }
        setupToolbar(rootView);
        setupViews(rootView);
    }

    private void setupToolbar(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(branchName);
        updateSubtitle();
        // Only the two dashboard activities get this toolbar as their action bar. Under any other
        // host activity the toolbar keeps its title and subtitle but is not installed as the
        // action bar.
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

            // The navigation icon behaves like the system back button for the host activity.
            toolbar.setNavigationOnClickListener(view -> onBackNavigate(view));
        }
    }

    private void updateSubtitle() {
        // Called again after every year change so the subtitle always names the year that was last
        // queried.
        String subTitle = "Year ".concat(year);
        toolbar.setSubtitle(subTitle);
    }

    private void setupViews(View rootView) {
        Button holiday = rootView.findViewById(R.id.holiday);
        RecyclerView recyclerView = rootView.findViewById(R.id.holidayRecyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation()));

        adapter = new HolidayAdapter(getActivity(), holidays);
        recyclerView.setAdapter(adapter);

        // Non-admins get no add button and no item-click listener, so every write path below can
        // only be reached by admin users.
        holiday.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        if (isAdmin) {
            recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    showItemOptions(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        }
        holiday.setOnClickListener(this);
        // The first load runs here, after the adapter exists, so the success callback can notify
        // it.
        loadHolidays();
    }

    private void loadHolidays() {

        // Offline, no query is sent and the list stays as it is. The user only sees the
        // no-internet dialog.
        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(getActivity());
            // Holidays live under publicHolidaysRef / company code / branch code. Only the entries
            // whose "year" child equals the selected year are read, and they are read once, not
            // observed.
            AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(branchCode)
                    .orderByChild("year")
                    .equalTo(String.valueOf(year))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snap) {
                            // When no entry matches, the list is not touched. onYearPicked clears
                            // it beforehand so an empty year does not keep the previous year's
                            // rows.
                            if (snap.exists()) {
                                List<HolidayModel> list = new ArrayList<>();
                                for (DataSnapshot ds : snap.getChildren()) {
                                    HolidayModel model = ds.getValue(HolidayModel.class);
                                    // The key is not part of the stored value, so it is copied
                                    // onto the model here. Update and delete need it.
                                    model.setFirebaseKey(ds.getKey());
                                    list.add(model);
                                }
                                List<HolidayModel> list1 = new ArrayList<>(list);
                                // All matched entries share the same year value, and the database
                                // sorts ties by key. Reversing therefore puts the entry with the
                                // highest key first, which matches onAddSuccess inserting new rows
                                // at index 0.
                                Collections.reverse(list1);
                                holidays.clear();
                                holidays.addAll(list1);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // Hidden on both the found and not-found paths so the progress dialog
                            // never stays up after the query returns.
                            CommonMethods.hideProgressDialog(getActivity());
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            CommonMethods.hideProgressDialog(getActivity());
                            CommonMethods.showAlertDialog(requireActivity(),
                                    getString(R.string.oops_something_went_wrong),
                                    error.getMessage(),
                                    null,
                                    getString(R.string.ok));
                        }
                    });
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.holiday) {
            // Add mode: no model to prefill and no position, hence false, null and -1.
            showHolidayDialog(false, null, -1);
        }
    }

    private void showItemOptions(int position) {

        CharSequence[] items = new CharSequence[]{
                getString(R.string.edit),
                getString(R.string.delete)
        };

        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity(), R.style.ThemeOverlay_Material3_MaterialAlertDialog);
        builder.setTitle(getString(R.string.choose_option));
        // Index 0 of items is Edit and index 1 is Delete. onItemOptionChosen relies on this order.
        builder.setItems(items, (dialog, which) -> onItemOptionChosen(position, dialog, which));

        builder.show();
    }

    private void onItemOptionChosen(int position, DialogInterface dialog, int which) {
        // position is the row index at the time of the click. Delete starts at once, with no
        // confirmation.
        if (which == 0)
            showHolidayDialog(true, holidays.get(position), position);
        else
            deleteHoliday(holidays.get(position).getFirebaseKey(), position);

    }

    private void showHolidayDialog(boolean forUpdate, HolidayModel holidayModel, int position) {

        // Once detached, requireActivity() would throw, so the dialog is skipped.
        if (!isAdded())
            return;

        View dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.add_holiday_layout, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity(), R.style.ThemeOverlay_Material3_MaterialAlertDialog);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        // The dialog cannot be dismissed by back or an outside tap. It closes only through the two
        // buttons or a save that passes validation.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        TextView tvHeading = dialogView.findViewById(R.id.tvHeading);
        TextView tvDate = dialogView.findViewById(R.id.tvDate);
        EditText etDescription = dialogView.findViewById(R.id.etDescription);
        Button btnPositive = dialogView.findViewById(R.id.btnPositive);
        Button btnNegative = dialogView.findViewById(R.id.btnNegative);

        tvHeading.setText("Holiday");
        btnPositive.setText(getString(forUpdate ? R.string.update : R.string.add).concat(" Now"));
        btnNegative.setText(getString(R.string.cancel));

        // In edit mode the fields start with the stored date and description. In add mode they
        // start empty.
        if (forUpdate && holidayModel != null) {
            tvDate.setText(holidayModel.getDate());
            etDescription.setText(holidayModel.getDescription());
        }
        // The date can only be set through the picker, which writes Constants.DATE_FORMAT text
        // into tvDate.
        tvDate.setOnClickListener(view -> showDatePicker(tvDate, view));

        // The lambda captures the mode, model and position of this dialog, so each open dialog
        // saves against its own entry.
        btnPositive.setOnClickListener(view -> onHolidaySave(tvDate, etDescription, forUpdate, holidayModel, position, alertDialog, view));
        btnNegative.setOnClickListener(view -> dismissDialog(alertDialog, view));
    }

    private void onHolidaySave(TextView tvDate, EditText etDescription, boolean forUpdate, HolidayModel holidayModel, int position, AlertDialog alertDialog, View view) {
        // The checks run in order: the date first, then the description. Only the first failure
        // shows a toast, and the dialog stays open.
        if (TextUtils.isEmpty(tvDate.getText().toString())) {
            CommonMethods.showToast(getString(R.string.select_date));
        } else if (TextUtils.isEmpty(etDescription.getText().toString())) {
            CommonMethods.showToast(getString(R.string.enter_description));
        } else {
            if (!isAdded())
                return;

            if (CommonMethods.isNetworkAvailable(requireActivity())) {
                if (forUpdate && holidayModel != null) {

                    // Duplicate check for edits. It compares the trimmed picked date with every
                    // loaded row except the one being edited, ignoring case. It covers only the
                    // rows in the list, which are the selected year.
                    if (!holidays.isEmpty()) {
                        for (int i = 0, size = holidays.size(); i < size; i++) {
                            if (i != position && holidays.get(i).getDate().equalsIgnoreCase(tvDate.getText().toString().trim())) {
                                CommonMethods.showToast("Holiday is already exist for selected date.");
                                return;
                            }
                        }
                    }

                    // The new text is sent here, but the list row changes only in onUpdateSuccess.
                    updateHoliday(holidayModel.getFirebaseKey(),
                            tvDate.getText().toString().trim(),
                            etDescription.getText().toString().trim(),
                            position);
                    // The dialog closes as soon as the write starts, without waiting for the
                    // result. A failure is reported afterwards in a separate alert.
                    alertDialog.dismiss();
                } else {
                    if (!holidays.isEmpty()) {
                        for (int i = 0, size = holidays.size(); i < size; i++) {
                            // For adds there is no row to skip, so any loaded row with the same
                            // date text blocks the save.
                            if (holidays.get(i).getDate().equalsIgnoreCase(tvDate.getText().toString().trim())) {
                                CommonMethods.showToast("Holiday is already exist for selected date.");
                                return;
                            }
                        }
                    }
                    addHoliday(tvDate.getText().toString().trim(),
                            etDescription.getText().toString().trim());
                    alertDialog.dismiss();
                }
            } else {
                CommonMethods.showNoInternetDialog(getActivity());
            }
        }
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private void updateHoliday(String firebaseKey, String date, String description, int position) {
        // The stored date text is parsed back so the year, month and month-year fields can be
        // derived from it. A null result means the parse failed.
        Date dateTime = DateUtils.parseDate(date, new SimpleDateFormat(
                Constants.DATE_FORMAT,
                Locale.US));

        // A fresh model is built with no key. setValue below replaces the whole node at
        // firebaseKey with it.
        HolidayModel holidayModel = new HolidayModel();
        holidayModel.setDate(date);
        holidayModel.setDescription(description);

        // When the date cannot be parsed, only the date and description are written, and the node
        // gets no year value.
        if (dateTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            int year = calendar.get(Calendar.YEAR);
            holidayModel.setYear(String.valueOf(year));

            DateFormat inputFormat2 = new SimpleDateFormat(
                    Constants.MONTH_YEAR_FORMAT,
                    Locale.US);

            DateFormat inputFormat4 = new SimpleDateFormat(
                    "yyyy",
                    Locale.US);

            DateFormat inputFormat3 = new SimpleDateFormat(
                    "MMM",
                    Locale.US);

            // This overwrites the year set just above with the "yyyy" form of the same date. "MMM"
            // in Locale.US gives short English month names, so a date in August 2024 gives year
            // "2024" and month "Aug".
            holidayModel.setYear(inputFormat4.format(dateTime));
            holidayModel.setMonth(inputFormat3.format(dateTime));
            holidayModel.setMonthYear(inputFormat2.format(dateTime));
        }

        AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(branchCode)
                .child(firebaseKey)
                .setValue(holidayModel)
                .addOnSuccessListener(unused -> onUpdateSuccess(indexOfKey(firebaseKey), holidayModel, firebaseKey, unused)).addOnFailureListener(this::onUpdateFailure);
    }

    /**
     * Linear search by database key. It returns the first matching index, or -1 if no row has that
     * key (for example after the list was cleared by a year change).
     */
    private int indexOfKey(String firebaseKey) {
        for (int i = 0, size = holidays.size(); i < size; i++) {
            if (firebaseKey.equals(holidays.get(i).getFirebaseKey()))
                return i;
        }
        return -1;
    }

    private void onUpdateSuccess(int position, HolidayModel holidayModel, String firebaseKey, Void unused) {
        // The toast needs a context, so it is skipped when the fragment is detached. The list
        // still updates below.
        if (isAdded())
            CommonMethods.showToast(getString(R.string.holiday_updated));
        if (position < 0)
            return;
        holidays.remove(position);
        // The written model had no key, so the key is restored before the model replaces the old
        // row at the same index.
        holidayModel.setFirebaseKey(firebaseKey);
        holidays.add(position, holidayModel);
        adapter.notifyItemChanged(position);
    }

    private void onUpdateFailure(Exception e) {
        // Guarded because requireActivity() and getString throw when the fragment is not attached.
        if (isAdded()) {
            CommonMethods.showAlertDialog(requireActivity(),
                    getString(R.string.oops_something_went_wrong),
                    String.format(getString(R.string.error_message_format), e.getMessage()),
                    null,
                    getString(R.string.ok));
        }
    }

    private void showDatePicker(TextView tvDate, View view) {

        // The picker always opens on today's date, even in edit mode where tvDate already holds a
        // date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                (datePicker, year1, month1, dayOfMonth) -> setPickedDate(tvDate, datePicker, year1, month1, dayOfMonth), year, month, day);

        // Show the date picker dialog
        datePickerDialog.show();
    }

    private static void setPickedDate(TextView tvDate, DatePicker datePicker, int year1, int month1, int dayOfMonth) {
        // Starts from the current time, so only year, month and day are replaced. month1 is
        // zero-based, as DatePickerDialog reports it.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(Calendar.YEAR, year1);
        selectedCalendar.set(Calendar.MONTH, month1);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Format the selected date and set it to the TextView
        SimpleDateFormat sdf = new SimpleDateFormat(
                Constants.DATE_FORMAT,
                Locale.US);
        String formattedDate = sdf.format(selectedCalendar.getTime());
        tvDate.setText(formattedDate);
    }

    private void addHoliday(String date, String description) {

        // Same derivation as in updateHoliday: the year, month and month-year fields are filled
        // only when the date text parses.
        Date dateTime = DateUtils.parseDate(date, new SimpleDateFormat(
                Constants.DATE_FORMAT,
                Locale.US));

        HolidayModel holidayModel = new HolidayModel();
        holidayModel.setDate(date);
        holidayModel.setDescription(description);

        if (dateTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            int year = calendar.get(Calendar.YEAR);
            holidayModel.setYear(String.valueOf(year));

            DateFormat inputFormat2 = new SimpleDateFormat(
                    Constants.MONTH_YEAR_FORMAT,
                    Locale.US);

            DateFormat inputFormat4 = new SimpleDateFormat(
                    "yyyy",
                    Locale.US);

            DateFormat inputFormat3 = new SimpleDateFormat(
                    "MMM",
                    Locale.US);

            holidayModel.setYear(inputFormat4.format(dateTime));
            holidayModel.setMonth(inputFormat3.format(dateTime));
            holidayModel.setMonthYear(inputFormat2.format(dateTime));
        }

        // push() builds a new unique child key on the client without writing anything. The value
        // is then written under that key in a separate call.
        String key = AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(branchCode)
                .push()
                .getKey();

        // Without a key there is nothing to write to, so the add is dropped silently and no
        // message is shown.
        if (null == key)
            return;

        AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(branchCode)
                .child(key)
                .setValue(holidayModel)
                .addOnSuccessListener(unused ->  onAddSuccess(holidayModel, key, unused))
                .addOnFailureListener(this::onAddFailure);
    }

    private void onAddFailure(Exception e) {
        if (isAdded()) {
            CommonMethods.showAlertDialog(requireActivity(),
                    getString(R.string.oops_something_went_wrong),
                    String.format(getString(R.string.error_message_format), e.getMessage()),
                    null,
                    getString(R.string.ok));
        }
    }

    /**
     * Runs only after the server confirms the write. The row goes to index 0, consistent with the
     * newest-first order of loadHolidays.
     */
    private void onAddSuccess(HolidayModel holidayModel, String key, Void unused) {
        if (isAdded())
            CommonMethods.showToast(getString(R.string.holiday_added));
        holidayModel.setFirebaseKey(key);
        holidays.add(0, holidayModel);
        adapter.notifyItemInserted(0);
    }

    private void deleteHoliday(String key, int position) {
        // Removes the whole node at the given key. The list row stays until the success callback
        // runs.
        AttendanceApplication.publicHolidaysRef.child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(branchCode)
                .child(key)
                .removeValue()
                .addOnSuccessListener(unused -> onDeleteSuccess(indexOfKey(key), unused))
                .addOnFailureListener(this::onDeleteFailure);
    }

    private void onDeleteSuccess(int position, Void unused) {
        CommonMethods.hideProgressDialog(getActivity());
        if (isAdded())
            CommonMethods.showToast(getString(R.string.holiday_deleted));
        // position is the entry's current index, looked up by key once the server confirms the
        // delete. It is removed only after that confirmation.
        if (position < 0)
            return;
        // The list removal and the adapter notification use the same index, so the adapter stays
        // in step with the list.
        holidays.remove(position);
        adapter.notifyItemRemoved(position);
    }

    private void onDeleteFailure(Exception e) {
        // The failure is reported with the exception message in a toast, and the list is left
        // unchanged.
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showToast(e.getMessage());
    }

    private void onBackNavigate(View view) {
        // Passes navigation to the host activity's back handling.
        requireActivity().onBackPressed();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Find the "Search" menu item and hide it
        MenuItem searchItem = menu.findItem(R.id.search_member);
        // Each item is null-checked because the inflated menu may not contain it. Items that are
        // missing are skipped.
        if (searchItem != null) {
            searchItem.setVisible(false);
        }

        MenuItem settingsItem = menu.findItem(R.id.logout);
        if (settingsItem != null) {
            settingsItem.setVisible(false);
        }
        MenuItem settingsItem2 = menu.findItem(R.id.action_settings);
        if (settingsItem2 != null) {
            settingsItem2.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only filterDate is handled here, and it exists only for admins. The method still returns
        // the superclass result for it.
        if (item.getItemId() == R.id.filterDate) {
            Calendar calendar = Calendar.getInstance();
            int startYearLimit = 2015;
            // Selectable years run from 2015 to five years past the current year. If this year is
            // 2024, the range is 2015 to 2029.
            int endYearLimit = calendar.get(Calendar.YEAR) + 5;
            // The picker opens on the year currently shown, not always on the current year.
            int selectedYear = Integer.parseInt(year);
            int startMonth = 0;
            int endMonth = 11;

            MonthYearPickerDialog.Builder builder = new MonthYearPickerDialog.Builder(getActivity(), (selectedMonth1, selectedYear1) -> onYearPicked(selectedMonth1, selectedYear1),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            builder.setActivatedMonth(calendar.get(Calendar.MONTH))
                    .setMinYear(startYearLimit)
                    .setActivatedYear(selectedYear)
                    .setMaxYear(endYearLimit)
                    .setMinMonth(Calendar.JANUARY)
                    .setTitle("Select Financial Year")
                    .setMonthRange(startMonth, endMonth)
                    .setYearRange(startYearLimit, endYearLimit)
                    .showYearOnly()
                    .setOnMonthChangedListener(variable -> onYearPickerOpened(variable))
                    .setOnYearChangedListener(variable -> onYearPickerClosed(variable))
                    .build()
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The year-changed and month-changed listeners passed to the picker are no-ops.
     */
    private static void onYearPickerClosed(int variable) {
    }

    private static void onYearPickerOpened(int variable) {
    }

    /**
     * The picker reports a month as well, but only the year is used, because the query filters on
     * the year alone.
     */
    private void onYearPicked(int selectedMonth, int selectedYear) {

        if (adapter != null) {
            // Cleared before the new query because loadHolidays leaves the list unchanged when the
            // new year has no entries.
            holidays.clear();
            adapter.notifyDataSetChanged();
        }

        // The year field is set before loadHolidays, which reads it for equalTo, and before the
        // subtitle is redrawn.
        year = String.valueOf(selectedYear);
        updateSubtitle();

        loadHolidays();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment object and its list can outlive the view. Clearing here means that when the
        // view is recreated, setupViews builds a new adapter and loadHolidays refills the list,
        // with no stale rows.
        holidays.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
