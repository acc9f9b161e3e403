/*
 * Adds an employee, edits one, or approves or rejects a registration request when the "ModuleID"
 * argument is 16, all through one form. Every view reports to this single fragment instance, which
 * routes events by view id. onViewCreated reads the arguments, then initViews binds the views,
 * sets defaults and schedules PopulateFormTask. Day and holiday rows share pickedDay: a click
 * stores a code from 1 to 9, and a picker later writes into that row. submit validates input and
 * builds a PersonModel, uploadImage chains the image uploads, savePerson writes to the database
 * after an email lookup, and finishSave refreshes the shared EmployeeViewModel and offers QR,
 * email or share actions before closeFragment.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import app.listener.DialogLifecycleListener;
import app.listener.DialogStateListener;

import app.adapter.LocationAdapter3;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.ImagePickerActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.ApprovalStatus;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;
import in.belralia.usertimeslotgeofenceattendance.utils.ApplicationFlow;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.DeviceOwnership;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import viewmodel.EmployeeViewModel;

/**
 * The fragment is its own listener for the work-type radio group, for clicks and for checkbox
 * changes, so the three callbacks below must tell events apart by view id. Any new view wired with
 * "this" needs a matching branch there, or its events are silently ignored.
 */
public class AddPersonFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView profileImageView;
    /**
     * Plain text inputs read and trimmed by submit. Name, date of birth, joining date and
     * designation get an all-caps filter in initViews, so typed letters are stored upper-case.
     */
    EditText nameInput, dobInput, joiningDateInput, mobileInput, emailInput, passwordInput,
            designationInput;
    /**
     * Status icon of the mapped device row. The change and keep device clicks show or hide it
     * together with tintedDeviceIcon.
     */
    ImageView deviceStatusIcon;
    private ImageView tintedDeviceIcon;
    /**
     * Click targets that exist only while another phone is mapped to the person. The
     * device-ownership listener clears both listeners before each branch and sets them again only
     * in that case.
     */
    private TextView changeDeviceText, keepDeviceText;
    TextView infoText;
    /**
     * overtimeCheck shows or hides overtimeSection, and submit requires a non-zero overtime amount
     * only while it is checked.
     */
    CheckBox notifyPunchInCheck, notifyPunchOutCheck, overtimeCheck;
    EditText salaryInput;
    EditText overtimeInput;
    EditText currencyInput;
    /**
     * Each item is a LocationModel. submit casts the selected item to read its name, code and
     * blocked flag, and a code of "-1" means no branch was chosen.
     */
    Spinner branchSpinner;
    CheckBox selfieCheck;
    RadioButton fullTimeRadio, partTimeRadio;
    private TextView descriptionText;
    ImageView imageDeleteButton;
    /**
     * Supplies the dialer code with plus sign, the country name code and the country name written
     * to the saved model. fillForm restores it from the name code.
     */
    CountryCodePicker countryCodePicker;
    private ImageView infoIcon;
    /**
     * Radio groups for geo-fence permission, how attendance is verified, whether mobile marking is
     * allowed, and which device may mark attendance.
     */
    RadioGroup geoFenceGroup, showModeGroup, mobileModeGroup, deviceOwnershipGroup;
    private RadioButton geoFenceAllowRadio, geoFenceDenyRadio;
    private TextView credentialHint, qrCodeHint;
    private ConstraintLayout faceRecognitionSection;
    private TextView faceImageLabel;
    private ImageView faceImageView;
    //other variables
    PersonModel person;
    /**
     * Scoped to the host activity, so it is shared with the list fragment that opened this form.
     * finishSave adds or updates entries through it, and its group and child positions locate the
     * row to remove on approve or reject.
     */
    private EmployeeViewModel viewModel = null;
    /**
     * Stays -1 unless the arguments carry "ModuleID". The value 16 switches the screen to request
     * review: the toolbar title changes, the submit menu item is hidden, the approve and reject
     * card is shown, and savePerson creates a new employee node instead of overwriting.
     */
    int moduleId = -1;
    /**
     * Profile image returned for request code 253, whether it came from the camera or the gallery.
     * submit uploads it first when it is set.
     */
    private Uri cameraImageUri = null;
    /**
     * Face image returned for request code 254. It is uploaded after the profile image, and its
     * presence satisfies the face-recognition check in submit.
     */
    private Uri galleryImageUri = null;
    /**
     * When it is non-empty at confirmation, it is stored as Arrays.toString text, for example
     * "[0.5, 1.25]". Otherwise the edited person's existing embedding is kept.
     */
    private float[] faceEmbedding = null;
    /**
     * Used by onTimeSet to turn both the full-day hours text and the picked half-day value into
     * Dates, so that the two can be compared with before().
     */
    private final SimpleDateFormat timeParser = new SimpleDateFormat(AppConstants.HOURS_FORMAT, Locale.US);
    /**
     * Formats the start and end Dates that setDayTimes receives into the text shown in a row's
     * from and to fields.
     */
    private final SimpleDateFormat displayTimeFormat = new SimpleDateFormat(AppConstants.TIME_FORMAT, Locale.US);
    /**
     * 1 to 7 mean Monday to Sunday, 8 means public holiday and 9 means non-working day; -1 means
     * no row has been picked yet. It must be set before a picker opens, because setDayTimes and
     * onTimeSet switch on it when the picker returns.
     */
    private int pickedDay = -1;
    /**
     * Sections that the mobile-mode, geo-fence and overtime controls show or hide.
     */
    private LinearLayout mobileSection, geoFenceSection, overtimeSection;
    /**
     * Both are raw lists of LocationModel. locationItems is the list the adapter displays, and
     * fillForm sets the selected flag on its entries in place.
     */
    ArrayList allLocations = new ArrayList(), locationItems = new ArrayList();
    LocationAdapter3 locationAdapter;
    /**
     * Set by finishSave once a save succeeds. It steers closeFragment into its post-submit branch.
     */
    private boolean hasSubmitted = false;
    /**
     * Built in initViews with the pattern day, month abbreviation, four-digit year, underscore,
     * then hours, minutes and seconds. uploadImage uses it to make new storage file names.
     */
    private SimpleDateFormat fileNameFormat;
    /**
     * Written by uploadImage just before each upload and read by onImageUploadDecided when that
     * upload finishes. Uploads are chained one at a time, so the value always belongs to the
     * upload that just completed.
     */
    private String pendingImageName = "";
    //holiday views
    private CheckBox publicHolidayCheck, nonWorkingDayCheck;
    /**
     * The container wraps both holiday slot layouts. It stays visible while either holiday
     * checkbox is checked.
     */
    private LinearLayout holidayContainer, publicHolidaySlotLayout, nonWorkingSlotLayout;
    private TextView publicHolidayFromText, nonWorkingFromText, publicHolidayToText,
            nonWorkingToText, publicHolidayHoursText,
            nonWorkingHoursText, publicHolidayHalfDayText, nonWorkingHalfDayText;
    private TextView holidayHintText;
    private CheckBox publicHolidayHalfDayCheck, nonWorkingHalfDayCheck;
    CheckBox mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck, fridayCheck, saturdayCheck;
    private CheckBox sundayCheck;
    private TextView mondayFromText, tuesdayFromText, wednesdayFromText, thursdayFromText,
            fridayFromText, saturdayFromText, sundayFromText;
    private TextView mondayToText, tuesdayToText, wednesdayToText, thursdayToText,
            fridayToText, saturdayToText, sundayToText;
    private TextView mondayHoursText, tuesdayHoursText, wednesdayHoursText, thursdayHoursText,
            fridayHoursText, saturdayHoursText, sundayHoursText;
    /**
     * Per-row half-day toggles. A weekday's toggle is enabled only while that day is checked.
     */
    private CheckBox mondayHalfDayCheck, tuesdayHalfDayCheck, wednesdayHalfDayCheck, thursdayHalfDayCheck,
            fridayHalfDayCheck, saturdayHalfDayCheck, sundayHalfDayCheck;
    /**
     * Half-day hours fields. They hold "HH:mm" text set by onTimeSet, or an empty string with a
     * placeholder hint.
     */
    private TextView mondayHalfDayHoursText, tuesdayHalfDayHoursText,
            wednesdayHalfDayHoursText, thursdayHalfDayHoursText, fridayHalfDayHoursText,
            saturdayHalfDayHoursText, sundayHalfDayHoursText;
    /**
     * deviceChangeLayout carries a Boolean tag. submit reads the tag to decide whether to move the
     * device mapping to this phone.
     */
    private RelativeLayout holidayHintLayout, deviceChangeLayout;
    private TextView holidaySlotTitle;

    /**
     * Public no-argument constructor. The framework needs it to re-create the fragment, which is
     * why state arrives through arguments rather than constructor parameters.
     */
    public AddPersonFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the menu callbacks below (create, prepare and item selection) are not
        // invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view consumes every touch through consumeTouch, so taps on empty parts of the
        // form are not passed on to views that sit behind this fragment in the container.
        View view = inflater.inflate(R.layout.frg_add_person_record, container, false);
        view.setOnTouchListener((v, event) -> consumeTouch(v, event)); // consume touches
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.configuration, menu);

        // In review mode the record is saved through the approve button, which first checks the
        // employee limit, so the generic submit action is hidden.
        if (moduleId == 16) {
            menu.findItem(R.id.action_submit).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is taken from the activity's store rather than the fragment's, so it is
        // the same instance that other fragments of the dashboard use.
        viewModel = new ViewModelProvider(requireActivity()).get(EmployeeViewModel.class);

        // The arguments are read before setupToolbar and initViews, because both branch on
        // moduleId and person.
        if (getArguments() != null) {
            person = (PersonModel) getArguments().getSerializable("PersonModel");
            moduleId = getArguments().getInt("ModuleID");
        }

        setupToolbar(view);
        initViews(view);
    }

    /**
     * Chooses the title by mode: request review first, then edit when person is set, else add. It
     * installs the toolbar as the action bar of whichever dashboard activity hosts the fragment
     * and routes the up arrow to closeFragment.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (moduleId == 16)
            toolbar.setTitle("Employee Registration Request");
        else {
            if (person != null) {
                toolbar.setTitle(getString(R.string.txt_toolbar_edit_employee));
            } else {
                toolbar.setTitle(getString(R.string.txt_toolbar_add_employee));
            }
        }

        // Both dashboard casts and the navigation listener run only while the fragment is
        // attached, since requireActivity would throw otherwise.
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
            toolbar.setNavigationOnClickListener(view1 -> onToolbarBack(view1));
        }
    }

    private void onToolbarBack(View view1) {
        closeFragment();
    }

    private void initViews(View view) {
        //init views
        // Get all locations data
        allLocations = CommonMethods.getBranchList();
        // locationItems is a separate list holding the same LocationModel objects. Selection flags
        // set later are therefore visible through both lists.
        locationItems.addAll(allLocations);
        fileNameFormat = new SimpleDateFormat("ddMMMyyyy_HHmmss", Locale.US);
        RelativeLayout pasteLayout = view.findViewById(R.id.layout_paste);
        TextView hintText = view.findViewById(R.id.txt_hint);

        profileImageView = view.findViewById(R.id.img_profile);
        nameInput = view.findViewById(R.id.et_name);
        TextView labelDob = view.findViewById(R.id.label_dob);
        TextView labelJoining = view.findViewById(R.id.label_date_of_joining);
        dobInput = view.findViewById(R.id.et_date_of_birth);
        joiningDateInput = view.findViewById(R.id.et_date_of_joining);

        countryCodePicker = view.findViewById(R.id.spinner_country_code);
        mobileInput = view.findViewById(R.id.et_mobile_number);
        imageDeleteButton = view.findViewById(R.id.img_delete);
        emailInput = view.findViewById(R.id.et_email);
        passwordInput = view.findViewById(R.id.et_password);
        designationInput = view.findViewById(R.id.et_designation);
        notifyPunchInCheck = view.findViewById(R.id.checkbox_admin_for_punch_in);
        notifyPunchOutCheck = view.findViewById(R.id.checkbox_admin_for_punch_out);
        branchSpinner = view.findViewById(R.id.spinner_company_branch);
        selfieCheck = view.findViewById(R.id.checkbox_allow_take_selfie);
        RadioGroup workTypeGroup = view.findViewById(R.id.rg_work_type);
        fullTimeRadio = view.findViewById(R.id.radio_full_time);
        partTimeRadio = view.findViewById(R.id.radio_part_time);
        salaryInput = view.findViewById(R.id.et_salary_amount);
        descriptionText = view.findViewById(R.id.txt_description);

        overtimeCheck = view.findViewById(R.id.checkbox_allow_overtime_allowance);
        overtimeSection = view.findViewById(R.id.layout_overtime_section);
        // The overtime section and the delete icon start hidden. Checking overtimeCheck later
        // shows the section through onCheckedChanged.
        overtimeSection.setVisibility(View.GONE);
        overtimeInput = view.findViewById(R.id.et_overtime_amount);
        imageDeleteButton.setVisibility(View.GONE);
        infoText = view.findViewById(R.id.txt_tracking_and_alerts);
        infoIcon = view.findViewById(R.id.img_info1);

        mondayCheck = view.findViewById(R.id.checkbox_monday);
        tuesdayCheck = view.findViewById(R.id.checkbox_tuesday);
        wednesdayCheck = view.findViewById(R.id.checkbox_wednesday);
        thursdayCheck = view.findViewById(R.id.checkbox_thursday);
        fridayCheck = view.findViewById(R.id.checkbox_friday);
        saturdayCheck = view.findViewById(R.id.checkbox_saturday);
        sundayCheck = view.findViewById(R.id.checkbox_sunday);

        LinearLayout mondayLayout = view.findViewById(R.id.layout_monday);
        LinearLayout tuesdayLayout = view.findViewById(R.id.layout_tuesday);
        LinearLayout wednesdayLayout = view.findViewById(R.id.layout_wednesday);
        LinearLayout thursdayLayout = view.findViewById(R.id.layout_thursday);
        LinearLayout fridayLayout = view.findViewById(R.id.layout_friday);
        LinearLayout saturdayLayout = view.findViewById(R.id.layout_saturday);
        LinearLayout sundayLayout = view.findViewById(R.id.layout_sunday);

        mondayFromText = view.findViewById(R.id.txt_monday_from);
        tuesdayFromText = view.findViewById(R.id.txt_tuesday_from);
        wednesdayFromText = view.findViewById(R.id.txt_wednesday_from);
        thursdayFromText = view.findViewById(R.id.txt_thursday_from);
        fridayFromText = view.findViewById(R.id.txt_friday_from);
        saturdayFromText = view.findViewById(R.id.txt_saturday_from);
        sundayFromText = view.findViewById(R.id.txt_sunday_from);

        mondayToText = view.findViewById(R.id.txt_monday_to);
        tuesdayToText = view.findViewById(R.id.txt_tuesday_to);
        wednesdayToText = view.findViewById(R.id.txt_wednesday_to);
        thursdayToText = view.findViewById(R.id.txt_thursday_to);
        fridayToText = view.findViewById(R.id.txt_friday_to);
        saturdayToText = view.findViewById(R.id.txt_saturday_to);
        sundayToText = view.findViewById(R.id.txt_sunday_to);

        mondayHoursText = view.findViewById(R.id.txt_monday_hours);
        tuesdayHoursText = view.findViewById(R.id.txt_tuesday_hours);
        wednesdayHoursText = view.findViewById(R.id.txt_wednesday_hours);
        thursdayHoursText = view.findViewById(R.id.txt_thursday_hours);
        fridayHoursText = view.findViewById(R.id.txt_friday_hours);
        saturdayHoursText = view.findViewById(R.id.txt_saturday_hours);
        sundayHoursText = view.findViewById(R.id.txt_sunday_hours);

        mondayHalfDayCheck = view.findViewById(R.id.checkbox_monday_half_day);
        tuesdayHalfDayCheck = view.findViewById(R.id.checkbox_tuesday_half_day);
        wednesdayHalfDayCheck = view.findViewById(R.id.checkbox_wednesday_half_day);
        thursdayHalfDayCheck = view.findViewById(R.id.checkbox_thursday_half_day);
        fridayHalfDayCheck = view.findViewById(R.id.checkbox_friday_half_day);
        saturdayHalfDayCheck = view.findViewById(R.id.checkbox_saturday_half_day);
        sundayHalfDayCheck = view.findViewById(R.id.checkbox_sunday_half_day);

        mondayHalfDayHoursText = view.findViewById(R.id.txt_monday_half_day_hours);
        tuesdayHalfDayHoursText = view.findViewById(R.id.txt_tuesday_half_day_hours);
        wednesdayHalfDayHoursText = view.findViewById(R.id.txt_wednesday_half_day_hours);
        thursdayHalfDayHoursText = view.findViewById(R.id.txt_thursday_half_day_hours);
        fridayHalfDayHoursText = view.findViewById(R.id.txt_friday_half_day_hours);
        saturdayHalfDayHoursText = view.findViewById(R.id.txt_saturday_half_day_hours);
        sundayHalfDayHoursText = view.findViewById(R.id.txt_sunday_half_day_hours);
        CardView approvalLayout = view.findViewById(R.id.layout_approval);
        Button approveButton = view.findViewById(R.id.btn_approve);
        Button rejectButton = view.findViewById(R.id.btn_reject);

        // The approve and reject card exists only for request review. Both of its buttons report
        // to onClick.
        if (moduleId == 16) {
            approvalLayout.setVisibility(View.VISIBLE);
        } else {
            approvalLayout.setVisibility(View.GONE);
        }

        approveButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        // Tapping a whole day row opens the host's slot picker, but only for a day that is
        // checked. The check is made in onClick.
        mondayLayout.setOnClickListener(this);
        tuesdayLayout.setOnClickListener(this);
        wednesdayLayout.setOnClickListener(this);
        thursdayLayout.setOnClickListener(this);
        fridayLayout.setOnClickListener(this);
        saturdayLayout.setOnClickListener(this);
        sundayLayout.setOnClickListener(this);

        // Registered before the day resets below. Unchecking an already unchecked box fires no
        // change, so these listeners stay quiet during the resets.
        mondayHalfDayCheck.setOnCheckedChangeListener(this);
        tuesdayHalfDayCheck.setOnCheckedChangeListener(this);
        wednesdayHalfDayCheck.setOnCheckedChangeListener(this);
        thursdayHalfDayCheck.setOnCheckedChangeListener(this);
        fridayHalfDayCheck.setOnCheckedChangeListener(this);
        saturdayHalfDayCheck.setOnCheckedChangeListener(this);
        sundayHalfDayCheck.setOnCheckedChangeListener(this);

        mondayHalfDayHoursText.setOnClickListener(this);
        tuesdayHalfDayHoursText.setOnClickListener(this);
        wednesdayHalfDayHoursText.setOnClickListener(this);
        thursdayHalfDayHoursText.setOnClickListener(this);
        fridayHalfDayHoursText.setOnClickListener(this);
        saturdayHalfDayHoursText.setOnClickListener(this);
        sundayHalfDayHoursText.setOnClickListener(this);

        // Reset all day time slots to their defaults
        resetDayDefaults("MONDAY");
        // The day resets run before the day checkbox listeners are attached at the end of
        // initViews. Otherwise resetting a checkbox could call updateHolidayVisibility before the
        // holiday hint views are bound.
        resetDayDefaults("TUESDAY");
        resetDayDefaults("WEDNESDAY");
        resetDayDefaults("THURSDAY");
        resetDayDefaults("FRIDAY");
        resetDayDefaults("SATURDAY");
        resetDayDefaults("SUNDAY");

        // Holiday Section Views
        holidaySlotTitle = view.findViewById(R.id.txt_time_slot_title);
        // The holiday views must be bound before the holiday resets below, which touch the slot
        // layouts and their text fields.
        holidayHintLayout = view.findViewById(R.id.layout_holiday_hint);
        holidayHintText = view.findViewById(R.id.txt_holiday_hint);
        publicHolidayCheck = view.findViewById(R.id.checkbox_public_holiday);
        nonWorkingDayCheck = view.findViewById(R.id.checkbox_non_working_day);

        holidayContainer = view.findViewById(R.id.layout_holiday_container);
        publicHolidaySlotLayout = view.findViewById(R.id.layout_public_holiday_slot);
        nonWorkingSlotLayout = view.findViewById(R.id.layout_non_working_slot);

        LinearLayout publicHolidayLayout = view.findViewById(R.id.layout_public_holiday);
        LinearLayout nonWorkingLayout = view.findViewById(R.id.layout_non_working_day);

        publicHolidayFromText = view.findViewById(R.id.txt_public_holiday_from);
        nonWorkingFromText = view.findViewById(R.id.txt_non_working_day_from);
        publicHolidayToText = view.findViewById(R.id.txt_public_holiday_to);
        nonWorkingToText = view.findViewById(R.id.txt_non_working_day_to);

        // Hours TextViews
        publicHolidayHoursText = view.findViewById(R.id.txt_public_holiday_hours);
        // Worked hours of each holiday slot, shown in the same "HH:mm" form as the weekday rows.
        nonWorkingHoursText = view.findViewById(R.id.txt_non_working_day_hours);

        publicHolidayHalfDayCheck = view.findViewById(R.id.checkbox_public_holiday_half_day);
        nonWorkingHalfDayCheck = view.findViewById(R.id.checkbox_non_working_day_half_day);

        publicHolidayHalfDayText = view.findViewById(R.id.txt_public_holiday_half_day_hours);
        nonWorkingHalfDayText = view.findViewById(R.id.txt_non_working_day_half_day_hours);

        // The holiday checkboxes control the container and the slot layouts. The row layouts open
        // the time picker only while their checkbox is checked.
        publicHolidayCheck.setOnCheckedChangeListener(this);
        nonWorkingDayCheck.setOnCheckedChangeListener(this);

        publicHolidayLayout.setOnClickListener(this);
        nonWorkingLayout.setOnClickListener(this);

        publicHolidayHalfDayCheck.setOnCheckedChangeListener(this);
        nonWorkingHalfDayCheck.setOnCheckedChangeListener(this);

        publicHolidayHalfDayText.setOnClickListener(this);
        nonWorkingHalfDayText.setOnClickListener(this);

        // Initialize Holiday Section defaults
        resetDayDefaults("PUBLIC_HOLIDAY");
        // Holiday slots start hidden with placeholder times and "00:00" hours. submit turns these
        // into empty fields when it builds the ShopTimingModel list.
        resetDayDefaults("NON_WORKING_DAY");
        holidayContainer.setVisibility(View.GONE);// Hide container initially

        currencyInput = view.findViewById(R.id.et_currency_symbol);

        mobileModeGroup = view.findViewById(R.id.rg_mobile_mode);
        mobileSection = view.findViewById(R.id.layout_mobile_section);
        // The geo-fence card is hidden when geo-fencing is off for the company. submit and the
        // saved model also ignore the geo-fence choice in that case.
        CardView geoCard = view.findViewById(R.id.card_geo_fence);
        geoFenceGroup = view.findViewById(R.id.rg_geo_fence);
        geoFenceAllowRadio = view.findViewById(R.id.radio_geofance_allow);
        geoFenceDenyRadio = view.findViewById(R.id.radio_geofance_deny);
        geoFenceSection = view.findViewById(R.id.layout_geofence_section);

        if (!CommonMethods.isGeoFenceEnabled()) {
            geoCard.setVisibility(View.GONE);
        }

        showModeGroup = view.findViewById(R.id.rg_show_option_to_mark_attendance);
        RadioButton faceRecognitionRadio = view.findViewById(R.id.radio_show_option_face_recognition);
        credentialHint = view.findViewById(R.id.txt_credential_hint);
        qrCodeHint = view.findViewById(R.id.txt_qr_code_hint);
        faceRecognitionSection = view.findViewById(R.id.layout_face_recognition_section);
        faceImageLabel = view.findViewById(R.id.txt_pick_face);
        faceImageView = view.findViewById(R.id.img_face_recognition);

        // The face-recognition option is offered only when the app constant enables it. The rest
        // of the face flow stays reachable only through this radio button.
        if (AppConstants.FACE_RECOGNITION_ENABLED)
            faceRecognitionRadio.setVisibility(View.VISIBLE);
        else
            faceRecognitionRadio.setVisibility(View.GONE);

        ImageView infoIconIcon = view.findViewById(R.id.img_info6);
        RecyclerView locationList = view.findViewById(R.id.list_locations);
        // The location list shows the branches that can be picked for geo-fencing. Its adapter is
        // attached after the listeners below.
        locationList.setHasFixedSize(true);
        locationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView helperText = view.findViewById(R.id.txt_select_no_radius);
        ImageView infoIconDevice = view.findViewById(R.id.img_info7);
        deviceOwnershipGroup = view.findViewById(R.id.rg_where_attendance);
        TextView devOwnHelperText = view.findViewById(R.id.txt_device_ownership_mode_hint);
        TextView devOwnHelperText1 = view.findViewById(R.id.txt_start_attendance_using_any_phone);
        // The helper text is built from an HTML string resource, so it may carry formatting
        // markup.
        devOwnHelperText1.setText(CommonMethods.fromHtml(getString(R.string.note_description5)));
        LinearLayout mobileNoStartAttendance = view.findViewById(R.id.layout_allow_start_attendance_using_mobile_no);
        RelativeLayout currentDevice = view.findViewById(R.id.layout_this_device);
        ImageView deviceIcon = view.findViewById(R.id.img_24_7_device_status_icon);
        TextView deviceNameText = view.findViewById(R.id.txt_change_device_title);
        deviceStatusIcon = view.findViewById(R.id.img_this_device_status_icon);
        changeDeviceText = view.findViewById(R.id.txt_change_device);
        deviceChangeLayout = view.findViewById(R.id.layout_change_device);
        ImageView phoneIcon = view.findViewById(R.id.img_phone);
        TextView currentDeviceInfo = view.findViewById(R.id.txt_this_current_device);
        tintedDeviceIcon = view.findViewById(R.id.img_device);
        keepDeviceText = view.findViewById(R.id.txt_keep_this_device);

        //Set default char allcaps
        nameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // AllCaps converts letters as they are typed or set, including text set later by fillForm,
        // so these fields always display upper-case letters.
        dobInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        joiningDateInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        designationInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        workTypeGroup.setOnCheckedChangeListener(this);
        partTimeRadio.setChecked(true);

        //Set listeners
        profileImageView.setOnClickListener(this);
        // Profile image, date labels, face picker and help icons all route to onClick.
        labelDob.setOnClickListener(this);
        labelJoining.setOnClickListener(this);
        faceImageLabel.setOnClickListener(this); // Image Click Listener
        infoIconIcon.setOnClickListener(this);
        infoIconDevice.setOnClickListener(this);

        // Clears the padding of the selected item's view, which is the spinner's first child, each
        // time a branch is selected.
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (adapterView != null) {
                    if (adapterView.getChildAt(0) != null) {
                        adapterView.getChildAt(0).setPadding(0, 0, 0, 0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Allowing the geo-fence shows the branch list and hides the no-radius helper text;
        // denying does the opposite.
        geoFenceGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.radio_geofance_allow) {
                geoFenceSection.setVisibility(View.VISIBLE);
                helperText.setVisibility(View.GONE);
            } else if (id == R.id.radio_geofance_deny) {
                geoFenceSection.setVisibility(View.GONE);
                helperText.setVisibility(View.VISIBLE);
            }
        });

        // Checked after the listener is registered, so the listener runs now and the initial
        // visibility matches the deny choice.
        geoFenceGroup.check(R.id.radio_geofance_deny);

        // Each verification mode shows only its own hint. The face-recognition mode also reveals
        // the face section.
        showModeGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.radio_show_option_credential) {
                credentialHint.setVisibility(View.VISIBLE);
                qrCodeHint.setVisibility(View.GONE);
                faceRecognitionSection.setVisibility(View.GONE);
            } else if (id == R.id.radio_show_option_qr_code) {
                credentialHint.setVisibility(View.GONE);
                qrCodeHint.setVisibility(View.VISIBLE);
                faceRecognitionSection.setVisibility(View.GONE);
            } else if (id == R.id.radio_show_option_face_recognition) {
                // For the face mode, a newly captured face image wins over the image already
                // stored on the person, so the preview matches what submit will upload.
                credentialHint.setVisibility(View.GONE);
                qrCodeHint.setVisibility(View.GONE);
                // Show Face Recognition Section
                faceRecognitionSection.setVisibility(View.VISIBLE);

                // Load preview if exists
                if (galleryImageUri != null) {
                    // Show local selected image
                    CommonMethods.loadImage(getActivity(), galleryImageUri.toString(), faceImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.user_image_placeholder));
                } else if (person != null && person.getFaceRecognitionImage() != null && !person.getFaceRecognitionImage().isEmpty()) {
                    // Show existing server image
                    showFaceImage(person.getFaceRecognitionImage());
                }
            }
        });

        // Credential mode is the default. fillForm can change it later for an existing or pasted
        // record.
        showModeGroup.check(R.id.radio_show_option_credential);

        // Only the allow option changes visibility. Choosing the other option shows a toast and
        // leaves mobileSection as it was.
        mobileModeGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.radio_allow_start_attendance_using_mobile_no) {
                mobileSection.setVisibility(View.VISIBLE);
            } else if (id == R.id.radio_not_allow_start_attendance_using_mobile_no) {
                CommonMethods.showToast("Under Process.");
            }
        });
        mobileModeGroup.check(R.id.radio_allow_start_attendance_using_mobile_no);

        // Every branch starts from the same cleared state: no change or keep listeners, device
        // rows hidden, and the change tag set to false. This way switching options cannot leave
        // stale state behind.
        deviceOwnershipGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            changeDeviceText.setOnClickListener(null);
            keepDeviceText.setOnClickListener(null);

            currentDevice.setVisibility(View.GONE);
            deviceChangeLayout.setVisibility(View.GONE);
            changeDeviceText.setVisibility(View.GONE);
            keepDeviceText.setVisibility(View.GONE);
            deviceChangeLayout.setTag(false);

            // With any phone allowed, only the general helper text is shown and no device row
            // appears.
            if (id == R.id.radio_any_mobile_app_by_individual_person) {
                devOwnHelperText.setVisibility(View.VISIBLE);
                devOwnHelperText1.setVisibility(View.GONE);
                mobileNoStartAttendance.setVisibility(View.GONE);
            } else if (id == R.id.radio_only_this_mobile_app_by_individual_person) {
                devOwnHelperText.setVisibility(View.GONE);
                devOwnHelperText1.setVisibility(View.VISIBLE);
                mobileNoStartAttendance.setVisibility(View.GONE);
                tintedDeviceIcon.setVisibility(View.GONE);

                if (person != null && person.isAllowToMarkAttendanceFromPersonalDevice() && person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString())) {
                    if (person.getDeviceId() != null && !person.getDeviceId().isEmpty()) {
                        CommonMethods.setApprovalStatus(requireActivity(), ApprovalStatus.APPROVAL_SUCCESS, deviceIcon, deviceNameText, deviceStatusIcon, person.getDeviceName());

                        if (person.getDeviceId().equalsIgnoreCase(CommonMethods.getDeviceId())) {
                            devOwnHelperText1.setVisibility(View.GONE);
                        } else {
                            // Another phone is mapped: offer to switch to this phone
                            deviceNameText.setText(person.getDeviceName().concat(" (Active)"));
                            currentDeviceInfo.setText(CommonMethods.getDeviceName().concat(" (This Current Phone)"));
                            currentDeviceInfo.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                            tintedDeviceIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                            phoneIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                            deviceChangeLayout.setVisibility(View.VISIBLE);
                            changeDeviceText.setVisibility(View.GONE);
                            keepDeviceText.setVisibility(View.VISIBLE);
                            devOwnHelperText1.setVisibility(View.VISIBLE);
                            changeDeviceText.setOnClickListener(this);
                            keepDeviceText.setOnClickListener(this);
                        }
                    } else {
                        // THIS ownership is recorded but no device id exists yet. The stored
                        // device name, if any, is shown in brackets followed by the fixed
                        // sentence, and the status icon is hidden.
                        String deviceName = person.getDeviceName();
                        deviceNameText.setText(((deviceName != null && !deviceName.isEmpty()) ? "(" + deviceName + ")" : "").concat(" phone has been use to mark attendance further. "));
                        deviceStatusIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.danger_icon));

                        deviceNameText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                        deviceIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                        deviceStatusIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                        deviceStatusIcon.setVisibility(View.GONE);
                    }

                    currentDevice.setVisibility(View.VISIBLE);
                } else {
                    // No matching mapping exists, so the row names this phone, which submit will
                    // map for this option.
                    deviceNameText.setText(CommonMethods.getDeviceName());
                    deviceStatusIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.danger_icon));

                    deviceNameText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                    deviceIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                    deviceStatusIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                    deviceStatusIcon.setVisibility(View.GONE);
                    currentDevice.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.radio_only_mobile_no_by_individual_person) {
                // Personal-mobile option. A person already using a personal device under a
                // non-THIS ownership shows its mapped device. In review mode it is shown with the
                // warning icon; otherwise it is shown as approved.
                devOwnHelperText.setVisibility(View.GONE);
                devOwnHelperText1.setVisibility(View.GONE);
                mobileNoStartAttendance.setVisibility(View.GONE);

                if (person != null && person.isAllowToMarkAttendanceFromPersonalDevice() && !person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString())) {
                    if (person.getDeviceId() != null && !person.getDeviceId().isEmpty()) {
                        if (moduleId == 16) {
                            String deviceName = person.getDeviceName();
                            deviceNameText.setText(((deviceName != null && !deviceName.isEmpty()) ? "(" + deviceName + ")" : "").concat(" phone has been use to mark attendance further. "));
                            deviceStatusIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.danger_icon));

                            deviceNameText.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.black));
                            deviceIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                            deviceStatusIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                        } else
                            CommonMethods.setApprovalStatus(requireActivity(), ApprovalStatus.APPROVAL_SUCCESS, deviceIcon, deviceNameText, deviceStatusIcon, person.getDeviceName());

                        currentDevice.setVisibility(View.VISIBLE);
                        mobileNoStartAttendance.setVisibility(View.GONE);
                    } else {
                        // With no device id stored yet, the app looks for a phone-mapping request
                        // under the company code whose personFireBaseKey equals this person's key.
                        // It reads once, and DeviceMappingListener handles the result with the
                        // views passed in.
                        if (CommonMethods.isNetworkAvailable(requireActivity())) {
                            CommonMethods.showProgressDialog(requireActivity());

                            AttendanceApplication.phoneMappingRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("personFireBaseKey").equalTo(person.getFirebaseKey()).addListenerForSingleValueEvent(new DeviceMappingListener(this, deviceIcon, deviceNameText, currentDevice, mobileNoStartAttendance));
                        } else {
                            CommonMethods.showNoInternetDialog(requireActivity());
                        }
                    }
                } else {
                    // For new people, or people not yet on a personal device, the option to start
                    // attendance with a mobile number is shown instead.
                    mobileNoStartAttendance.setVisibility(View.VISIBLE);
                }
            }
        });

        // Default selection, made after the listener is registered so the any-phone branch runs
        // and sets the helper texts. fillForm may select another option later.
        deviceOwnershipGroup.check(R.id.radio_any_mobile_app_by_individual_person);//default check

        salaryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The overtime field accepts only what CommonMethods.AmountInputFilter lets through, so
        // submit can parse it with Double.parseDouble.
        overtimeInput.setFilters(new InputFilter[]{new CommonMethods.AmountInputFilter()});

        // The adapter shares the locationItems instance. fillForm therefore marks selections on
        // the same objects and then hands the list back to the adapter.
        locationAdapter = new LocationAdapter3(getActivity(), locationItems);
        locationList.setAdapter(locationAdapter);

        //paste new location details
        if (!TextUtils.isEmpty(AppPreferences.getString("KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE", "")) && getArguments() != null && !getArguments().containsKey("PersonModel")) {
            // The tooltip is posted to this thread's looper and runs 100 ms after initViews
            // returns. showHelpTip checks that the fragment still has an activity at that point.
            new Handler().postDelayed(() -> showHelpTip(hintText), 100);
        } else {
            pasteLayout.setVisibility(View.GONE);
        }

        pasteLayout.setOnClickListener(this);

        overtimeCheck.setOnCheckedChangeListener(this);

        imageDeleteButton.setOnClickListener(this);

        //Set info icon click listener
        infoIcon.setOnClickListener(this);

        //Fill person details
        Timer timer = new Timer();
        // PopulateFormTask runs once, 300 ms later, on the Timer's own background thread rather
        // than the main thread.
        timer.schedule(new PopulateFormTask(this), 300);


        // Attach Listeners
        mondayCheck.setOnCheckedChangeListener(this);
        // Day listeners are attached last, after every view that updateHolidayVisibility and the
        // resets touch has been bound.
        tuesdayCheck.setOnCheckedChangeListener(this);
        wednesdayCheck.setOnCheckedChangeListener(this);
        thursdayCheck.setOnCheckedChangeListener(this);
        fridayCheck.setOnCheckedChangeListener(this);
        saturdayCheck.setOnCheckedChangeListener(this);
        sundayCheck.setOnCheckedChangeListener(this);
    }

    /**
     * The getActivity check matters because this runs from a delayed post and the fragment may
     * have been detached by then.
     */
    private void showHelpTip(TextView hintText) {
        if (getActivity() != null)
            CommonMethods.showTooltip(getActivity(), hintText, getString(R.string.txt_copy_employee_details), getString(R.string.txt_tool_tip2), true, getString(R.string.txt_ok));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only workTypeGroup uses this callback; the other radio groups have their own lambdas. It
        // swaps the description text between full-time and part-time.
        if (checkedId == R.id.radio_full_time) {
            descriptionText.setText(getString(R.string.txt_full_time_description));
        } else if (checkedId == R.id.radio_part_time) {
            descriptionText.setText(getString(R.string.txt_part_time_description));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Change device: the status icon is shown, the keep option becomes available again, and
        // the tag is set to false, so submit keeps the previously mapped device.
        if (id == R.id.txt_change_device) {
            deviceStatusIcon.setVisibility(View.VISIBLE);
            changeDeviceText.setVisibility(View.GONE);
            tintedDeviceIcon.setVisibility(View.GONE);
            keepDeviceText.setVisibility(View.VISIBLE);

            deviceChangeLayout.setTag(false);
        } else if (id == R.id.txt_keep_this_device) {
            tintedDeviceIcon.setVisibility(View.VISIBLE);
            keepDeviceText.setVisibility(View.GONE);
            deviceStatusIcon.setVisibility(View.GONE);
            changeDeviceText.setVisibility(View.VISIBLE);

            deviceChangeLayout.setTag(true);
        } else if (id == R.id.btn_approve) {
            if (isAdded()) {
                // Approval asks the host activity to check the employee limit first. submit runs
                // only when the callback reports true.
                if (requireActivity() instanceof AdminDashboardActivity) {
                    ((AdminDashboardActivity) requireActivity()).checkEmployeeLimit(result -> onAdminSubmitConfirmed(result));
                } else if (requireActivity() instanceof UserDashboardActivity) {
                    ((UserDashboardActivity) requireActivity()).checkEmployeeLimit(result -> onDashboardSubmitConfirmed(result));
                }
            }
        } else if (id == R.id.img_info1) {
            CommonMethods.showTrackingInfoDialog(requireActivity());
        } else if (id == R.id.btn_reject) {
            if (!isAdded())
                return;

            String dialogTitle = "Reject Request";
            String dialogMessage = "Are you sure to reject this registration request?";
            String buttonText = "Reject Now";

            CommonMethods.showAlertDialog(requireActivity(), dialogTitle, dialogMessage, null, buttonText, getResources().getString(R.string.txt_no), new DialogStateListener() {
                @Override
                public void onDialogOpen(androidx.appcompat.app.AlertDialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();

                    CommonMethods.showProgressDialog(requireActivity());

                    // Deletes the request node stored under the company code and the person's key.
                    // Everything else happens only after that delete succeeds; a failure just
                    // hides the progress dialog and shows the error.
                    AttendanceApplication.registrationRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getFirebaseKey()).removeValue().addOnSuccessListener(unused -> {
                        CommonMethods.showToast(getString(R.string.msg_request_rejected));
                        // The topic is the mobile number with every plus sign removed, for example
                        // "+441234" becomes "441234". The same form is used when unsubscribing
                        // below.
                        CommonMethods.sendNotification(requireActivity(), "Employee Registration Request Reject", String.format("%s Request Rejected", getString(R.string.txt_register_now)), person.getName() + ", Your self-registration request has been rejected by Authority.", "", person.getMobileNo().replaceAll("\\+", ""));
                        //remove from list and unsubscribe mobile no topic also
                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        // The list fragment is found through the name of the first back-stack
                        // entry used as a tag. It only receives the removal when that tag lookup
                        // yields an EmployeeListFragment and the view model exists.
                        if (fragmentManager.getBackStackEntryCount() > 0) {
                            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(0).getName());
                            if (fragment instanceof EmployeeListFragment && viewModel != null) {
                                ((EmployeeListFragment) fragment).onEmployeeRemoved(viewModel.getGroupPosition(), viewModel.getChildPosition(), person);

                                //unsubscribe mobile no topic also to block further notifications
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(person.getMobileNo().replaceAll("\\+", ""));
                            }
                        }

                        // The stored profile image is deleted when the request has one. The screen
                        // is closed whether that delete succeeds or fails.
                        if (!TextUtils.isEmpty(person.getProfileImageName())) {
                            AttendanceApplication.profileImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getUserType_mobileNo()).child(person.getProfileImageName()).delete().addOnSuccessListener(unused1 -> {
                                CommonMethods.hideProgressDialog(requireActivity());

                                requireActivity().onBackPressed();
                            }).addOnFailureListener(e -> {
                                CommonMethods.hideProgressDialog(requireActivity());

                                requireActivity().onBackPressed();
                            });
                        } else {
                            CommonMethods.hideProgressDialog(requireActivity());

                            requireActivity().onBackPressed();
                        }
                    }).addOnFailureListener(e -> {
                        CommonMethods.hideProgressDialog(requireActivity());
                        CommonMethods.showToast(e.getMessage());
                    });
                }

                @Override
                public void onDialogClose(androidx.appcompat.app.AlertDialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        } else if (id == R.id.img_delete) {
            // CommonMethods.deletePerson receives the current person, which is null when adding a
            // new employee.
            CommonMethods.deletePerson(getActivity(), person);
        } else if (id == R.id.layout_paste) {

            // The JSON saved by finishSave is parsed into a local PersonModel that shadows the
            // field. The field person stays null, so the pasted values still save as a new
            // employee.
            String str = AppPreferences.getString("KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE", "");

            if (!TextUtils.isEmpty(str)) {
                Gson gson = new Gson();
                PersonModel person = gson.fromJson(str, PersonModel.class);

                fillForm(person);
            }
        } else if (id == R.id.img_profile) {
            // Trigger Image Options (Camera/Gallery)
            pickImage(true);
        } else if (id == R.id.txt_pick_face) {
            // The face image always comes from the camera. openCamera with false uses request code
            // 254 and the front camera.
            openCamera(false);
        } else if (id == R.id.label_dob) {
            // The date pickers open on today's date, and setMaxDate caps them at today, so neither
            // date can lie in the future.
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR), mMonth = c.get(Calendar.MONTH), mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), (datePicker, year1, month1, dayOfMonth) -> onDobSet(datePicker, year1, month1, dayOfMonth), mYear, mMonth, mDay);
            datePickerDialog.show();
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        } else if (id == R.id.label_date_of_joining) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR), mMonth = c.get(Calendar.MONTH), mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), (datePicker, year1, month1, dayOfMonth) -> onJoiningDateSet(datePicker, year1, month1, dayOfMonth), mYear, mMonth, mDay);
            datePickerDialog.show();
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        } else if (id == R.id.layout_monday) {
            // pickedDay is set before the host picker opens, so the times it returns through
            // setDayTimes land in this row. Unchecked days only show a toast.
            if (mondayCheck.isChecked()) {
                pickedDay = 1;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_tuesday) {
            if (tuesdayCheck.isChecked()) {
                pickedDay = 2;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_wednesday) {
            if (wednesdayCheck.isChecked()) {
                pickedDay = 3;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_thursday) {
            if (thursdayCheck.isChecked()) {
                pickedDay = 4;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_friday) {
            if (fridayCheck.isChecked()) {
                pickedDay = 5;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_saturday) {
            if (saturdayCheck.isChecked()) {
                pickedDay = 6;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_sunday) {
            if (sundayCheck.isChecked()) {
                pickedDay = 7;
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_public_holiday) {
            // Public Holiday Click -> Only allow navigation if Checked
            if (publicHolidayCheck.isChecked()) {
                // Holiday rows use codes 8 and 9 so that setDayTimes and onTimeSet can tell them
                // apart from the seven weekdays.
                pickedDay = 8; // Code 8 for Public Holiday
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.layout_non_working_day) {
            // Non-Working Day Click
            if (nonWorkingDayCheck.isChecked()) {
                pickedDay = 9; // Code 9 for Non-Working Day
                openNavigation();
            } else {
                CommonMethods.showToast(getString(R.string.msg_select_working_day_first));
            }
        } else if (id == R.id.txt_monday_half_day_hours) {
            // The code is set before the time picker opens, so onTimeSet compares the half-day
            // value with this row's full-day hours.
            pickedDay = 1;
            showTimePicker(mondayHalfDayHoursText);
        } else if (id == R.id.txt_tuesday_half_day_hours) {
            pickedDay = 2;
            showTimePicker(tuesdayHalfDayHoursText);
        } else if (id == R.id.txt_wednesday_half_day_hours) {
            pickedDay = 3;
            showTimePicker(wednesdayHalfDayHoursText);
        } else if (id == R.id.txt_thursday_half_day_hours) {
            pickedDay = 4;
            showTimePicker(thursdayHalfDayHoursText);
        } else if (id == R.id.txt_friday_half_day_hours) {
            pickedDay = 5;
            showTimePicker(fridayHalfDayHoursText);
        } else if (id == R.id.txt_saturday_half_day_hours) {
            pickedDay = 6;
            showTimePicker(saturdayHalfDayHoursText);
        } else if (id == R.id.txt_sunday_half_day_hours) {
            pickedDay = 7;
            showTimePicker(sundayHalfDayHoursText);
        } else if (id == R.id.txt_public_holiday_half_day_hours) {
            // Trigger Job Hours Picker for Public Holiday
            pickedDay = 8;
            showTimePicker(publicHolidayHalfDayText);
        } else if (id == R.id.txt_non_working_day_half_day_hours) {
            // Trigger Job Hours Picker for Non-Working Day
            pickedDay = 9;
            showTimePicker(nonWorkingHalfDayText);
        } else if (id == R.id.img_info7) {
            if (!isAdded())
                return;

            // Both help icons open the shared help dialog, passing the value of the matching
            // ApplicationFlow entry.
            CommonMethods.showHelpDialog(requireActivity(), ApplicationFlow.DEVICE_OWNERSHIP.getValue());
        } else if (id == R.id.img_info6) {
            if (!isAdded())
                return;

            CommonMethods.showHelpDialog(requireActivity(), ApplicationFlow.DESCRIBE_MARK_ATTENDANCE_FROM_LOCATIONS_CONCEPT.getValue());
        }
    }

    /**
     * Callback for the employee-limit check started by the approve button. submit runs only when
     * the check passes.
     */
    private void onDashboardSubmitConfirmed(boolean answer) {
        if (answer)
            submit();
    }

    /**
     * Same as the dashboard callback, used when the host is the admin activity.
     */
    private void onAdminSubmitConfirmed(boolean answer) {
        if (answer)
            submit();
    }

    /**
     * Handles the overtime box, the nine row checkboxes and the nine half-day boxes. Each is
     * matched by view id, and an unknown id does nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        if (id == R.id.checkbox_allow_overtime_allowance) {
            if (isChecked) {
                overtimeSection.setVisibility(View.VISIBLE);
            } else {
                overtimeSection.setVisibility(View.GONE);
            }
        } else if (id == R.id.checkbox_monday) {
            if (isChecked) {
                // Checking a day fills the defaults 10:00 AM to 07:00 PM. That span is 9 hours,
                // shown as "09:00", and half of it, 4.5 hours, is shown as "04:30" with half day
                // enabled and checked.
                mondayFromText.setText("10:00 AM");
                mondayToText.setText("07:00 PM");
                mondayHoursText.setText("09:00");
                mondayHalfDayHoursText.setText("04:30");
                mondayHalfDayCheck.setEnabled(true);
                mondayHalfDayCheck.setChecked(true);
                mondayHalfDayHoursText.setClickable(true);
            } else {
                // Unchecking a day restores its placeholders and disables its half-day box. The
                // holiday hint is then rebuilt, because the set of unchecked days has changed.
                resetDayDefaults("MONDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_tuesday) {
            if (isChecked) {
                tuesdayFromText.setText("10:00 AM");
                tuesdayToText.setText("07:00 PM");
                tuesdayHoursText.setText("09:00");
                tuesdayHalfDayHoursText.setText("04:30");
                tuesdayHalfDayCheck.setEnabled(true);
                tuesdayHalfDayCheck.setChecked(true);
                tuesdayHalfDayHoursText.setClickable(true);
            } else {
                resetDayDefaults("TUESDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_wednesday) {
            if (isChecked) {
                wednesdayFromText.setText("10:00 AM");
                wednesdayToText.setText("07:00 PM");
                wednesdayHoursText.setText("09:00");
                wednesdayHalfDayHoursText.setText("04:30");
                wednesdayHalfDayCheck.setEnabled(true);
                wednesdayHalfDayCheck.setChecked(true);
                wednesdayHalfDayHoursText.setClickable(true);
            } else {
                resetDayDefaults("WEDNESDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_thursday) {

            if (isChecked) {
                thursdayFromText.setText("10:00 AM");
                thursdayToText.setText("07:00 PM");
                thursdayHoursText.setText("09:00");
                thursdayHalfDayHoursText.setText("04:30");
                thursdayHalfDayCheck.setEnabled(true);
                thursdayHalfDayCheck.setChecked(true);
                thursdayHalfDayHoursText.setClickable(true);
            } else {
                resetDayDefaults("THURSDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_friday) {
            if (isChecked) {
                fridayFromText.setText("10:00 AM");
                fridayToText.setText("07:00 PM");
                fridayHoursText.setText("09:00");
                fridayHalfDayHoursText.setText("04:30");
                fridayHalfDayCheck.setEnabled(true);
                fridayHalfDayCheck.setChecked(true);
                fridayHalfDayHoursText.setClickable(true);
            } else {
                resetDayDefaults("FRIDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_saturday) {
            if (isChecked) {
                saturdayFromText.setText("10:00 AM");
                saturdayToText.setText("07:00 PM");
                saturdayHoursText.setText("09:00");
                saturdayHalfDayHoursText.setText("04:30");
                saturdayHalfDayCheck.setEnabled(true);
                saturdayHalfDayCheck.setChecked(true);
                saturdayHalfDayHoursText.setClickable(true);
            } else {
                resetDayDefaults("SATURDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_sunday) {
            if (isChecked) {

                sundayFromText.setText("10:00 AM");
                sundayToText.setText("07:00 PM");
                sundayHoursText.setText("09:00");
                sundayHalfDayHoursText.setText("04:30");
                sundayHalfDayCheck.setEnabled(true);
                sundayHalfDayCheck.setChecked(true);
                sundayHalfDayHoursText.setClickable(true);
            } else {
                resetDayDefaults("SUNDAY");
            }
            updateHolidayVisibility();

        } else if (id == R.id.checkbox_public_holiday) {
            // Checking the public holiday box makes sure the shared container is visible, then
            // fills the same 10:00 AM to 07:00 PM defaults as a weekday.
            if (isChecked) {
                // Show the holiday container when Public Holiday is checked
                if (holidayContainer.getVisibility() == View.GONE)
                    holidayContainer.setVisibility(View.VISIBLE);

                publicHolidaySlotLayout.setVisibility(View.VISIBLE);
                publicHolidayFromText.setText("10:00 AM");
                publicHolidayToText.setText("07:00 PM");
                publicHolidayHoursText.setText("09:00");

                // Default half-day hours: 04:30
                publicHolidayHalfDayText.setText("04:30");
                publicHolidayHalfDayCheck.setChecked(true);
                publicHolidayHalfDayText.setClickable(true);
            } else {
                // When unchecked, reset the public holiday slot
                resetDayDefaults("PUBLIC_HOLIDAY");

                // The container hides only when both holiday boxes are unchecked, since it holds
                // both slots.
                publicHolidaySlotLayout.setVisibility(View.GONE);
                // If Non-Working Day is also unchecked, hide the main container too
                if (!nonWorkingDayCheck.isChecked())
                    holidayContainer.setVisibility(View.GONE);

            }
        } else if (id == R.id.checkbox_non_working_day) {
            // Non-working day mirrors the public holiday branch, using its own slot layout and
            // fields.
            if (isChecked) {
                if (holidayContainer.getVisibility() == View.GONE)
                    holidayContainer.setVisibility(View.VISIBLE);

                nonWorkingSlotLayout.setVisibility(View.VISIBLE);
                nonWorkingFromText.setText("10:00 AM");
                nonWorkingToText.setText("07:00 PM");
                nonWorkingHoursText.setText("09:00");

                // Default half-day hours: 04:30
                nonWorkingHalfDayText.setText("04:30");
                nonWorkingHalfDayCheck.setChecked(true);
                nonWorkingHalfDayText.setClickable(true);
            } else {
                // When unchecked, reset the non working day slot
                resetDayDefaults("NON_WORKING_DAY");

                nonWorkingSlotLayout.setVisibility(View.GONE);
                // If Public Holiday is also unchecked, hide the main container too
                if (!publicHolidayCheck.isChecked())
                    holidayContainer.setVisibility(View.GONE);
            }
        } else if (id == R.id.checkbox_monday_half_day) {
            // Rechecking half day only makes the hours field clickable again. The hours must be
            // picked anew, because unchecking cleared the text.
            if (isChecked) {
                mondayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("MONDAY");
            }

        } else if (id == R.id.checkbox_tuesday_half_day) {
            if (isChecked) {
                tuesdayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("TUESDAY");
            }

        } else if (id == R.id.checkbox_wednesday_half_day) {
            if (isChecked) {
                wednesdayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("WEDNESDAY");
            }

        } else if (id == R.id.checkbox_thursday_half_day) {
            if (isChecked) {
                thursdayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("THURSDAY");
            }

        } else if (id == R.id.checkbox_friday_half_day) {
            if (isChecked) {
                fridayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("FRIDAY");
            }


        } else if (id == R.id.checkbox_saturday_half_day) {
            if (isChecked) {
                saturdayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("SATURDAY");
            }

        } else if (id == R.id.checkbox_sunday_half_day) {
            if (isChecked) {
                sundayHalfDayHoursText.setClickable(true);
            } else {
                clearDayTimings("SUNDAY");
            }

        } else if (id == R.id.checkbox_public_holiday_half_day) {
            if (isChecked) {
                publicHolidayHalfDayText.setClickable(true);
            } else {
                clearDayTimings("PUBLIC_HOLIDAY");
            }
        } else if (id == R.id.checkbox_non_working_day_half_day) {
            if (isChecked) {
                nonWorkingHalfDayText.setClickable(true);
            } else {
                clearDayTimings("NON_WORKING_DAY");
            }
        }
    }

    /**
     * Clears a row's half-day hours, shows the placeholder hint and stops the field from opening
     * the picker. An unknown code leaves everything unchanged.
     */
    private void clearDayTimings(String dayCode) {
        switch (dayCode) {
            case "MONDAY":
                // When this runs from the half-day box's own listener, the box is already
                // unchecked, so this call fires no second change event.
                mondayHalfDayCheck.setChecked(false);
                mondayHalfDayHoursText.setText("");
                mondayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                mondayHalfDayHoursText.setClickable(false);
                break;
            case "TUESDAY":
                tuesdayHalfDayCheck.setChecked(false);
                tuesdayHalfDayHoursText.setText("");
                tuesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                tuesdayHalfDayHoursText.setClickable(false);
                break;
            case "WEDNESDAY":
                wednesdayHalfDayCheck.setChecked(false);
                wednesdayHalfDayHoursText.setText("");
                wednesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                wednesdayHalfDayHoursText.setClickable(false);
                break;
            case "THURSDAY":
                thursdayHalfDayCheck.setChecked(false);
                thursdayHalfDayHoursText.setText("");
                thursdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                thursdayHalfDayHoursText.setClickable(false);
                break;
            case "FRIDAY":
                fridayHalfDayCheck.setChecked(false);
                fridayHalfDayHoursText.setText("");
                fridayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                fridayHalfDayHoursText.setClickable(false);
                break;
            case "SATURDAY":
                saturdayHalfDayCheck.setChecked(false);
                saturdayHalfDayHoursText.setText("");
                saturdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                saturdayHalfDayHoursText.setClickable(false);
                break;
            case "SUNDAY":
                sundayHalfDayCheck.setChecked(false);
                sundayHalfDayHoursText.setText("");
                sundayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                sundayHalfDayHoursText.setClickable(false);
                break;
            case "PUBLIC_HOLIDAY":
                publicHolidayHalfDayCheck.setChecked(false);
                publicHolidayHalfDayText.setText("");
                publicHolidayHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                publicHolidayHalfDayText.setClickable(false);
                break;
            case "NON_WORKING_DAY":
                nonWorkingHalfDayCheck.setChecked(false);
                nonWorkingHalfDayText.setText("");
                nonWorkingHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                nonWorkingHalfDayText.setClickable(false);
                break;
        }
    }

    /**
     * Returns a row to its empty state: placeholder times and "00:00" hours, which submit saves as
     * empty strings, and no half-day value. Weekday codes also uncheck the day and disable its
     * half-day box; holiday codes hide their slot layout but leave the holiday checkbox alone.
     * Unknown codes do nothing.
     */
    private void resetDayDefaults(String dayCode) {
        switch (dayCode) {
            // Holiday Logic
            case "PUBLIC_HOLIDAY":
                publicHolidaySlotLayout.setVisibility(View.GONE);
                publicHolidayFromText.setText(getString(R.string.txt_time_placeholder));
                publicHolidayToText.setText(getString(R.string.txt_time_placeholder));
                publicHolidayHalfDayCheck.setChecked(false);
                publicHolidayHoursText.setText("00:00");
                publicHolidayHalfDayText.setText("");
                publicHolidayHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                publicHolidayHalfDayText.setClickable(false);
                break;
            case "NON_WORKING_DAY":
                nonWorkingSlotLayout.setVisibility(View.GONE);
                nonWorkingFromText.setText(getString(R.string.txt_time_placeholder));
                nonWorkingToText.setText(getString(R.string.txt_time_placeholder));
                nonWorkingHalfDayCheck.setChecked(false);
                nonWorkingHoursText.setText("00:00");
                nonWorkingHalfDayText.setText("");
                nonWorkingHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                nonWorkingHalfDayText.setClickable(false);
                break;
            case "MONDAY":
                // If the day was checked, as when applyShopTimings resets a day, this fires
                // onCheckedChanged. That runs this reset once more and refreshes the holiday hint.
                mondayCheck.setChecked(false);
                mondayFromText.setText(getString(R.string.txt_time_placeholder));
                mondayToText.setText(getString(R.string.txt_time_placeholder));
                mondayHalfDayCheck.setChecked(false);
                mondayHalfDayCheck.setEnabled(false);
                mondayHoursText.setText("00:00");
                mondayHalfDayHoursText.setText("");
                mondayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                mondayHalfDayHoursText.setClickable(false);
                break;
            case "TUESDAY":
                tuesdayCheck.setChecked(false);
                tuesdayFromText.setText(getString(R.string.txt_time_placeholder));
                tuesdayToText.setText(getString(R.string.txt_time_placeholder));
                tuesdayHalfDayCheck.setChecked(false);
                tuesdayHalfDayCheck.setEnabled(false);
                tuesdayHoursText.setText("00:00");
                tuesdayHalfDayHoursText.setText("");
                tuesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                tuesdayHalfDayHoursText.setClickable(false);
                break;
            case "WEDNESDAY":
                wednesdayCheck.setChecked(false);
                wednesdayFromText.setText(getString(R.string.txt_time_placeholder));
                wednesdayToText.setText(getString(R.string.txt_time_placeholder));
                wednesdayHalfDayCheck.setChecked(false);
                wednesdayHalfDayCheck.setEnabled(false);
                wednesdayHoursText.setText("00:00");
                wednesdayHalfDayHoursText.setText("");
                wednesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                wednesdayHalfDayHoursText.setClickable(false);
                break;
            case "THURSDAY":
                thursdayCheck.setChecked(false);
                thursdayFromText.setText(getString(R.string.txt_time_placeholder));
                thursdayToText.setText(getString(R.string.txt_time_placeholder));
                thursdayHalfDayCheck.setChecked(false);
                thursdayHalfDayCheck.setEnabled(false);
                thursdayHoursText.setText("00:00");
                thursdayHalfDayHoursText.setText("");
                thursdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                thursdayHalfDayHoursText.setClickable(false);
                break;
            case "FRIDAY":
                fridayCheck.setChecked(false);
                fridayFromText.setText(getString(R.string.txt_time_placeholder));
                fridayToText.setText(getString(R.string.txt_time_placeholder));
                fridayHalfDayCheck.setChecked(false);
                fridayHalfDayCheck.setEnabled(false);
                fridayHoursText.setText("00:00");
                fridayHalfDayHoursText.setText("");
                fridayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                fridayHalfDayHoursText.setClickable(false);
                break;
            case "SATURDAY":
                saturdayCheck.setChecked(false);
                saturdayFromText.setText(getString(R.string.txt_time_placeholder));
                saturdayToText.setText(getString(R.string.txt_time_placeholder));
                saturdayHalfDayCheck.setChecked(false);
                saturdayHalfDayCheck.setEnabled(false);
                saturdayHoursText.setText("00:00");
                saturdayHalfDayHoursText.setText("");
                saturdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                saturdayHalfDayHoursText.setClickable(false);
                break;
            case "SUNDAY":
                sundayCheck.setChecked(false);
                sundayFromText.setText(getString(R.string.txt_time_placeholder));
                sundayToText.setText(getString(R.string.txt_time_placeholder));
                sundayHalfDayCheck.setChecked(false);
                sundayHalfDayCheck.setEnabled(false);
                sundayHoursText.setText("00:00");
                sundayHalfDayHoursText.setText("");
                sundayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                sundayHalfDayHoursText.setClickable(false);
                break;
        }
    }

    /**
     * The time-slot picker belongs to whichever dashboard activity hosts the fragment. The chosen
     * start and end times come back through the public setDayTimes, and pickedDay decides which
     * row receives them.
     */
    private void openNavigation() {
        if (getActivity() != null) {
            if (getActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) getActivity()).showTimePicker();
            } else if (getActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) getActivity()).openTimeSlotPicker();
            }
        }
    }

    /**
     * Writes the chosen start and end times into the row selected by pickedDay, along with the
     * duration between them. A time that cannot be formatted falls back to the default 10:00 AM or
     * 07:00 PM text.
     */
    public void setDayTimes(Date startTime, Date endTime) {
        String startStr;
        try {
            startStr = displayTimeFormat.format(startTime);
        } catch (Exception ex) {
            ex.printStackTrace();
            startStr = "10:00 AM";
        }

        // Convert end time to display format
        String endStr;
        try {
            endStr = displayTimeFormat.format(endTime);
        } catch (Exception ex) {
            ex.printStackTrace();
            endStr = "07:00 PM";
        }

        // Calculate duration in hh:mm format
        long diff = endTime.getTime() - startTime.getTime();
        int days = (int) (diff / (1000 * 60 * 60 * 24));
        diff = diff - (days * 1000 * 60 * 60 * 24);
        int hours = (int) (diff / (1000 * 60 * 60));
        diff = diff - (hours * 1000 * 60 * 60);
        int minutes = (int) diff / (1000 * 60);
        // Single digits are zero-padded, so 9 hours and 5 minutes become "09:05". This matches the
        // "HH:mm" text that onTimeSet later parses.
        String hoursStr = hours < 10 ? "0" + hours : String.valueOf(hours);
        String minutesStr = minutes < 10 ? "0" + minutes : String.valueOf(minutes);

        switch (pickedDay) {
            case 1:
                mondayFromText.setText(startStr);
                mondayToText.setText(endStr);
                mondayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                // Any earlier half-day value is cleared, since it was checked against the previous
                // full-day hours.
                mondayHalfDayHoursText.setText("");
                mondayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 2:
                tuesdayFromText.setText(startStr);
                tuesdayToText.setText(endStr);
                tuesdayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                tuesdayHalfDayHoursText.setText("");
                tuesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 3:
                wednesdayFromText.setText(startStr);
                wednesdayToText.setText(endStr);
                wednesdayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                wednesdayHalfDayHoursText.setText("");
                wednesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 4:
                thursdayFromText.setText(startStr);
                thursdayToText.setText(endStr);
                thursdayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                thursdayHalfDayHoursText.setText("");
                thursdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 5:
                fridayFromText.setText(startStr);
                fridayToText.setText(endStr);
                fridayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                fridayHalfDayHoursText.setText("");
                fridayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 6:
                saturdayFromText.setText(startStr);
                saturdayToText.setText(endStr);
                saturdayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                saturdayHalfDayHoursText.setText("");
                saturdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 7:
                sundayFromText.setText(startStr);
                sundayToText.setText(endStr);
                sundayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                sundayHalfDayHoursText.setText("");
                sundayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                break;
            case 8:
                // Public Holiday Update Logic
                publicHolidayFromText.setText(startStr);
                publicHolidayToText.setText(endStr);
                publicHolidayHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                publicHolidayHalfDayText.setText("");
                publicHolidayHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                break;

            case 9:
                // Non-Working Day Update Logic
                nonWorkingFromText.setText(startStr);
                nonWorkingToText.setText(endStr);
                nonWorkingHoursText.setText(hoursStr.concat(":").concat(minutesStr));
                nonWorkingHalfDayText.setText("");
                nonWorkingHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 253 returns the profile image and 254 the face image, each as a Uri in the
        // "path" extra. A resultCode of -1 is Activity.RESULT_OK; any other result leaves the
        // stored Uris unchanged.
        if (requestCode == 253) {
            if (resultCode == -1) {
                try {
                    cameraImageUri = data.getParcelableExtra("path");
                    if (cameraImageUri != null) {
                        showProfileImage(cameraImageUri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 254) {
            if (resultCode == -1) {
                try {
                    Uri faceImageUri = data.getParcelableExtra("path");
                    if (faceImageUri != null) {
                        CommonMethods.loadImage(getActivity(), faceImageUri.toString(), faceImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.user_image_placeholder));

                        Bitmap bitmap = null;
                        try {
                            // The bitmap is decoded from the face image Uri through the content
                            // resolver. A read failure is only logged, and null is passed on.
                            bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), faceImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        onGalleryImageLoaded(faceImageUri, bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the Uri is kept. submit and the face-mode preview check galleryImageUri to decide
     * whether a new face image exists.
     */
    private void onGalleryImageLoaded(Uri imageUri, Bitmap bitmap) {
        galleryImageUri = imageUri;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the image picker's cache when the view is torn down, as long as the fragment
        // still has an activity.
        if (getActivity() != null)
            ImagePickerActivity.clearCache(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The toolbar submit action goes straight to submit, without the employee-limit check that
        // the approve button uses.
        if (item.getItemId() == R.id.action_submit) {
            submit();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        // Hide features
        MenuItem bookingVisibility = menu.findItem(R.id.action_employee_visibility);
        if (bookingVisibility != null) {
            bookingVisibility.setVisible(false);
        }

        MenuItem payslipView = menu.findItem(R.id.action_payslip);
        if (payslipView != null) {
            payslipView.setVisible(false);
        }

        MenuItem stopAutoMark = menu.findItem(R.id.action_stop_auto_marking);
        if (stopAutoMark != null) {
            stopAutoMark.setVisible(false);
        }

        MenuItem share = menu.findItem(R.id.action_menu_share);
        if (share != null) {
            share.setVisible(false);
        }
    }

    private void onDobSet(DatePicker datePicker, int year1, int month1, int dayOfMonth) {
        // Starts from the current time and replaces year, month and day. The picker's month is
        // zero-based, like Calendar.MONTH, so no adjustment is needed. The result is formatted
        // with DATE_FORMAT in Locale.US.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year1);
        cal.set(Calendar.MONTH, month1);
        cal.set(Calendar.DATE, dayOfMonth);
        dobInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(cal.getTime()));
    }

    private void onJoiningDateSet(DatePicker datePicker, int year1, int month1, int dayOfMonth) {
        // Same conversion as the date of birth, written into the joining date field.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year1);
        cal.set(Calendar.MONTH, month1);
        cal.set(Calendar.DATE, dayOfMonth);
        joiningDateInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(cal.getTime()));
    }

    private void showTimePicker(TextView textView) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        // The dialog opens at the current time in 24-hour mode. The result goes to onTimeSet
        // together with the field that should receive it.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), (timePicker, selectedHour, selectedMinute) -> onTimeSet(textView, timePicker, selectedHour, selectedMinute), mHour, mMinute, true);
        timePickerDialog.show();
    }

    /**
     * Accepts a half-day value only when it is strictly shorter than the row's full-day hours. For
     * example, with full hours "09:00", picking 4 and 30 gives "04:30", which is kept; picking 9
     * and 0 is not before "09:00", so a toast is shown instead.
     */
    private void onTimeSet(TextView textView, TimePicker timePicker, int hour, int minute) {
        String hoursStr = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minutesStr = minute < 10 ? "0" + minute : String.valueOf(minute);

        String fromTime = "";

        switch (pickedDay) {
            case 1:
                fromTime = mondayHoursText.getText().toString().trim();
                break;
            case 2:
                fromTime = tuesdayHoursText.getText().toString().trim();
                break;
            case 3:
                fromTime = wednesdayHoursText.getText().toString().trim();
                break;
            case 4:
                fromTime = thursdayHoursText.getText().toString().trim();
                break;
            case 5:
                fromTime = fridayHoursText.getText().toString().trim();
                break;
            case 6:
                fromTime = saturdayHoursText.getText().toString().trim();
                break;
            case 7:
                fromTime = sundayHoursText.getText().toString().trim();
                break;
            case 8:
                fromTime = publicHolidayHoursText.getText().toString().trim();
                break;

            case 9:
                fromTime = nonWorkingHoursText.getText().toString().trim();
                break;
        }

        // Nothing happens when the row has no full-day hours, shows the placeholder, or when
        // either value fails to parse. The same applies while pickedDay is -1, because fromTime
        // stays empty.
        if (!fromTime.trim().isEmpty() && !fromTime.equalsIgnoreCase(getString(R.string.txt_time_placeholder))) {

            Date dateFromTime = DateUtils.parseDate(fromTime, timeParser);
            Date dateToTime = DateUtils.parseDate(hoursStr.concat(":").concat(minutesStr), timeParser);

            if (dateFromTime != null && dateToTime != null) {
                // Half day hours must be less than full day hours
                if (dateToTime.before(dateFromTime)) {
                    textView.setText(hoursStr.concat(":").concat(minutesStr));
                } else {
                    CommonMethods.showToast(getString(R.string.msg_invalid_half_day_hours));
                }
            }
        }
    }

    private void pickImage(final boolean isProfileImage) {
        // Shows the camera or gallery choice and forwards the flag, so the result returns under
        // 253 for the profile image or 254 for the face image.
        ImagePickerActivity.showImagePickerOptions(getActivity(), new ImagePickerActivity.ImagePickerListener() {
            @Override
            public void onCameraSelected() {
                openCamera(isProfileImage);
            }

            @Override
            public void onGallerySelected() {
                openGallery(isProfileImage);
            }
        });
    }

    private void openGallery(boolean isProfileImage) {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        // Option 1 asks ImagePickerActivity for a gallery pick, cropped to a locked 1:1 aspect
        // ratio.
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        startActivityForResult(intent, isProfileImage ? 253 : 254);
    }

    private void openCamera(boolean isProfileImage) {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        // Option 0 asks for a camera capture at 1:1, limited to 1000 by 1000 pixels. Face captures
        // use the front camera, and only profile images carry the compression quality.
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        intent.putExtra("image_capture_from_front_camera", !isProfileImage);

        if (isProfileImage)
            intent.putExtra("compression_quality", AppConstants.IMAGE_COMPRESSION_QUALITY);

        startActivityForResult(intent, isProfileImage ? 253 : 254);
    }

    /**
     * Loads the image into the profile view, showing the placeholder drawable until the load
     * completes or when it fails.
     */
    final void showProfileImage(final String imageUrl) {
        //Loading image from below url into imageView
        CommonMethods.loadImage(getActivity(), imageUrl, profileImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.user_image_placeholder));
    }

    final void showFaceImage(final String imageUrl) {
        CommonMethods.loadImage(getActivity(), imageUrl, faceImageView, ContextCompat.getDrawable(requireActivity(), R.drawable.user_image_placeholder));
    }

    /**
     * Returning true marks every touch on the root as handled, so it does not fall through to
     * views behind the fragment.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * The back-stack count is read before any pop. Without a save it pops, and if this was the
     * only entry it also hides the host's fragment container or navigation button. After a save
     * with more than one entry, it calls clickAddButton on the EmployeeListFragment found by its
     * class-name tag and then pops; on an exception it just pops.
     */
    public void closeFragment() {
        //Close current fragment
        int n = requireActivity().getSupportFragmentManager().getBackStackEntryCount();

        if (!hasSubmitted) {
            requireActivity().getSupportFragmentManager().popBackStack();

            if (n == 1 && getActivity() != null) {
                //Hide open navigation fragment button
                if (getActivity() instanceof AdminDashboardActivity) {
                    ((AdminDashboardActivity) getActivity()).fragmentContainer.setVisibility(View.GONE);
                } else if (getActivity() instanceof UserDashboardActivity) {
                    ((UserDashboardActivity) getActivity()).navigationButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (n > 1) {
                try {

                    Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(EmployeeListFragment.class.getCanonicalName());

                    if (fragment != null) {
                        ((EmployeeListFragment) fragment).clickAddButton();
                        requireActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            } else {
                requireActivity().getSupportFragmentManager().popBackStack();
                if (n == 1 && getActivity() != null) {
                    //Hide open navigation fragment button
                    if (getActivity() instanceof AdminDashboardActivity) {
                        ((AdminDashboardActivity) getActivity()).fragmentContainer.setVisibility(View.GONE);
                    } else if (getActivity() instanceof UserDashboardActivity) {
                        ((UserDashboardActivity) getActivity()).navigationButton.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * Validates in a fixed order and shows one alert for the first rule that fails, leaving the
     * form unchanged. If all checks pass, it builds the time slots and asks for confirmation; the
     * model is built and saved only inside that dialog.
     */
    private void submit() {
        String name = nameInput.getText().toString().trim();
        String mobileNo = mobileInput.getText().toString().trim();
        String emailId = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String dob = dobInput.getText().toString().trim();
        String joiningDate = joiningDateInput.getText().toString().trim();
        String designation = designationInput.getText().toString().trim();
        String branchName = ((LocationModel) branchSpinner.getSelectedItem()).getName();
        String branchCode = ((LocationModel) branchSpinner.getSelectedItem()).getCode();
        // Commas are stripped before parsing, so "12,500" becomes "12500" for the Integer.parseInt
        // calls below. The overtime amount is cleaned the same way for Double.parseDouble.
        String salary = salaryInput.getText().toString().trim().replaceAll(",", "");
        String overtimeAmount = overtimeInput.getText().toString().trim().replaceAll(",", "");
        String currencySymbol = currencyInput.getText().toString().trim();

        // Collect company branches selected for geo-fence
        ArrayList selectedLocations = new ArrayList<>();
        // Only branches marked as selected in the adapter's list are collected for geo-fencing.
        if (locationAdapter != null) {
            ArrayList locations = locationAdapter.getLocations();
            for (int i = 0, n = locations.size(); i < n; i++) {
                if (((LocationModel) locations.get(i)).isSelected()) {
                    selectedLocations.add((LocationModel) locations.get(i));
                }
            }
        }

        if (name.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Employee Name.", null, getString(R.string.label_ok));
        } else if (dob.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Select Date Of Birth.", null, getString(R.string.label_ok));
        } else if (joiningDate.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Select Joining Date.", null, getString(R.string.label_ok));
        } else if (mobileNo.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Mobile No.", null, getString(R.string.label_ok));
        } else if (mobileNo.contains("+")) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), getString(R.string.msg_mobile_no_without_plus), null, getString(R.string.label_ok));
        } else if (designation.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Designation.", null, getString(R.string.label_ok));
        } else if (currencySymbol.trim().isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Currency Symbol.", null, getString(R.string.label_ok));
        } else if (branchCode.equalsIgnoreCase(String.valueOf(-1))) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Select Work For Company Branch.", null, getString(R.string.label_ok));
        } else if (person == null && Boolean.parseBoolean(((LocationModel) branchSpinner.getSelectedItem()).getIsBlocked())) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "You are not allow to register this employee inside this ".concat(branchName).concat(" company branch as this company branch is blocked."), null, getString(R.string.label_ok));
        } else if (person != null && Boolean.parseBoolean(((LocationModel) branchSpinner.getSelectedItem()).getIsBlocked()) && !person.getWorkForBranchCode().equals(branchCode)) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "You are not allow to register this employee inside this ".concat(branchName).concat(" company branch as this company branch is blocked."), null, getString(R.string.label_ok));
        } else if (emailId.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Email ID.", null, getString(R.string.label_ok));
        } else if (!CommonMethods.isValidEmail(emailId)) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), getString(R.string.msg_invalid_email), null, getString(R.string.label_ok));
        } else if (password.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Password.", null, getString(R.string.label_ok));
        } else if (salary.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Salary Amount.", null, getString(R.string.label_ok));
        } else if (Integer.parseInt(salary) == 0) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Valid Salary Amount.", null, getString(R.string.label_ok));
        } else if (overtimeCheck.isChecked() && overtimeAmount.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter OverTime Amount.", null, getString(R.string.label_ok));
        } else if (overtimeCheck.isChecked() && Double.parseDouble(overtimeAmount) == 0.0) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Enter Valid OverTime Amount.", null, getString(R.string.label_ok));
        } else if (CommonMethods.isGeoFenceEnabled() && geoFenceGroup.getCheckedRadioButtonId() == R.id.radio_geofance_allow && selectedLocations.isEmpty()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Choose Company Branch For Geo-Fence.", null, getString(R.string.label_ok));
        } else {
            // Every selected geo-fence branch needs a non-zero radius, latitude and longitude. The
            // first branch missing any of them stops the save.
            if (CommonMethods.isGeoFenceEnabled() && geoFenceGroup.getCheckedRadioButtonId() == R.id.radio_geofance_allow && !selectedLocations.isEmpty()) {
                for (LocationModel location : (ArrayList<LocationModel>) selectedLocations) {
                    if (location.isSelected() && (location.getRadius() == 0 || location.getLatitude() == 0.0 || location.getLongitude() == 0.0)) {
                        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Didn't found location(Latitude,Longitude) for selected company branches. Go to 'Add Company Branches' module and add locations for branches.", null, getString(R.string.label_ok));
                        return;
                    }
                }
            }

            // At least one weekday must be checked; holiday rows do not count toward this.
            if (!mondayCheck.isChecked() && !tuesdayCheck.isChecked() && !wednesdayCheck.isChecked() && !thursdayCheck.isChecked() && !fridayCheck.isChecked() && !saturdayCheck.isChecked() && !sundayCheck.isChecked()) {
                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), getString(R.string.msg_select_working_days), null, getString(R.string.label_ok));
                return;
            }

            // One ShopTimingModel is built per row in the fixed order Monday to Sunday, then
            // public holiday, then non-working day. Placeholder times and "00:00" hours are saved
            // as empty strings. For example, an untouched Tuesday becomes ("TUESDAY", "", "", "",
            // false, ""). A checked day with half day on and empty hours sets hasError instead.
            ArrayList timeSlots = new ArrayList<>();
            boolean hasError = false;
            String errorMessage;

            if (mondayCheck.isChecked() && mondayHalfDayCheck.isChecked() && mondayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_monday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("MONDAY",
                        !mondayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? mondayFromText.getText().toString().trim() : "",
                        !mondayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? mondayToText.getText().toString().trim() : "",
                        !mondayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? mondayHoursText.getText().toString().trim() : "",
                        mondayHalfDayCheck.isChecked(), mondayHalfDayHoursText.getText().toString().trim()));
                errorMessage = "";
            }

            if (!hasError && tuesdayCheck.isChecked() && tuesdayHalfDayCheck.isChecked() && tuesdayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_tuesday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("TUESDAY",
                        !tuesdayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? tuesdayFromText.getText().toString().trim() : "",
                        !tuesdayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? tuesdayToText.getText().toString().trim() : "",
                        !tuesdayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? tuesdayHoursText.getText().toString().trim() : "",
                        tuesdayHalfDayCheck.isChecked(), tuesdayHalfDayHoursText.getText().toString().trim()));
            }

            if (!hasError && wednesdayCheck.isChecked() && wednesdayHalfDayCheck.isChecked() && wednesdayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_wednesday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("WEDNESDAY",
                        !wednesdayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? wednesdayFromText.getText().toString().trim() : "",
                        !wednesdayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? wednesdayToText.getText().toString().trim() : "",
                        !wednesdayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? wednesdayHoursText.getText().toString().trim() : "",
                        wednesdayHalfDayCheck.isChecked(), wednesdayHalfDayHoursText.getText().toString().trim()));
            }

            if (!hasError && thursdayCheck.isChecked() && thursdayHalfDayCheck.isChecked() && thursdayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_thursday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("THURSDAY",
                        !thursdayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? thursdayFromText.getText().toString().trim() : "",
                        !thursdayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? thursdayToText.getText().toString().trim() : "",
                        !thursdayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? thursdayHoursText.getText().toString().trim() : "",
                        thursdayHalfDayCheck.isChecked(), thursdayHalfDayHoursText.getText().toString().trim()));
            }

            if (!hasError && fridayCheck.isChecked() && fridayHalfDayCheck.isChecked() && fridayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_friday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("FRIDAY",
                        !fridayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? fridayFromText.getText().toString().trim() : "",
                        !fridayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? fridayToText.getText().toString().trim() : "",
                        !fridayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? fridayHoursText.getText().toString().trim() : "",
                        fridayHalfDayCheck.isChecked(), fridayHalfDayHoursText.getText().toString().trim()));
            }

            if (!hasError && saturdayCheck.isChecked() && saturdayHalfDayCheck.isChecked() && saturdayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_saturday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("SATURDAY",
                        !saturdayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? saturdayFromText.getText().toString().trim() : "",
                        !saturdayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? saturdayToText.getText().toString().trim() : "",
                        !saturdayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? saturdayHoursText.getText().toString().trim() : "",
                        saturdayHalfDayCheck.isChecked(), saturdayHalfDayHoursText.getText().toString().trim()));
            }

            if (!hasError && sundayCheck.isChecked() && sundayHalfDayCheck.isChecked() && sundayHalfDayHoursText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_sunday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("SUNDAY",
                        !sundayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? sundayFromText.getText().toString().trim() : "",
                        !sundayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? sundayToText.getText().toString().trim() : "",
                        !sundayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? sundayHoursText.getText().toString().trim() : "",
                        sundayHalfDayCheck.isChecked(), sundayHalfDayHoursText.getText().toString().trim()));
            }

            if (!hasError && publicHolidayCheck.isChecked() && publicHolidayHalfDayCheck.isChecked() && publicHolidayHalfDayText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_public_holiday));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("PUBLIC_HOLIDAY",
                        !publicHolidayFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? publicHolidayFromText.getText().toString().trim() : "",
                        !publicHolidayToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? publicHolidayToText.getText().toString().trim() : "",
                        !publicHolidayHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? publicHolidayHoursText.getText().toString().trim() : "",
                        publicHolidayHalfDayCheck.isChecked(), publicHolidayHalfDayText.getText().toString().trim()));
            }

            if (!hasError && nonWorkingDayCheck.isChecked() && nonWorkingHalfDayCheck.isChecked() && nonWorkingHalfDayText.getText().toString().trim().isEmpty()) {
                errorMessage = String.format(getString(R.string.msg_half_day_hours_required), getString(R.string.txt_non_working_day));
                hasError = true;
            } else {
                timeSlots.add(new ShopTimingModel("NON_WORKING_DAY",
                        !nonWorkingFromText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? nonWorkingFromText.getText().toString().trim() : "",
                        !nonWorkingToText.getText().toString().trim().equalsIgnoreCase(getString(R.string.txt_time_placeholder)) ? nonWorkingToText.getText().toString().trim() : "",
                        !nonWorkingHoursText.getText().toString().trim().equalsIgnoreCase("00:00") ? nonWorkingHoursText.getText().toString().trim() : "",
                        nonWorkingHalfDayCheck.isChecked(), nonWorkingHalfDayText.getText().toString().trim()));
            }

            // Face mode also needs a face image: either one captured now or one already stored on
            // the edited person. Otherwise an alert asks for a capture.
            boolean showError = hasError;
            if (showModeGroup.getCheckedRadioButtonId() == R.id.radio_show_option_face_recognition && galleryImageUri == null) {
                if (person == null || person.getFaceRecognitionImage() == null || person.getFaceRecognitionImage().trim().isEmpty()) {
                    errorMessage = "Capture good image for Face Recognition";
                    showError = true;
                }
            }

            if (showError) {
                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), errorMessage, null, getString(R.string.label_ok));
                return;
            }

            String dialogTitle;
            String dialogMessage;
            String buttonText;
            // The dialog wording follows the mode: request review, edit when person is set, or
            // add.
            if (moduleId == 16) {
                dialogTitle = "Approve Request";
                dialogMessage = "Are you sure to approve this registration request?";
                buttonText = "Approve Now";
            } else if (person != null) {
                dialogTitle = getString(R.string.title_update_employee);
                dialogMessage = getString(R.string.msg_update_employee_confirm);
                buttonText = "Update Now";
            } else {
                dialogTitle = getString(R.string.title_add_employee);
                dialogMessage = getString(R.string.msg_add_employee_confirm);
                buttonText = "Add Now";
            }

            if (!isAdded())
                return;

            // Building the model and starting uploads happens in onDialogOpen, which runs once the
            // user confirms; onDialogClose only dismisses. The values validated above are captured
            // by the listener and used as they were at validation time.
            CommonMethods.showAlertDialog(requireActivity(), dialogTitle, dialogMessage, null, buttonText, getResources().getString(R.string.txt_no), new DialogStateListener() {
                @Override
                public void onDialogOpen(androidx.appcompat.app.AlertDialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();

                    PersonModel model = new PersonModel();
                    // Edits and approvals keep the existing key, rights flags, tracking device and
                    // last login. Tracking stays enabled only in credential mode and is switched
                    // off for the other modes.
                    if (person != null) {
                        model.setFirebaseKey(person.getFirebaseKey());
                        if (showModeGroup.getCheckedRadioButtonId() == R.id.radio_show_option_credential) {
                            model.setTrackingEnable(person.isTrackingEnable());
                        } else {
                            model.setTrackingEnable(false);
                        }
                        model.setTrackingDeviceId(person.getTrackingDeviceId());
                        model.setHasAddEmployeeRights(person.isHasAddEmployeeRights());
                        model.setHasViewEmployeeRights(person.isHasViewEmployeeRights());
                        model.setHasTodayPresentEmployeesCheckingRights(person.isHasTodayPresentEmployeesCheckingRights());
                        model.setHasSalaryCalculationRights(person.isHasSalaryCalculationRights());
                        model.setHasReportCheckingRights(person.isHasReportCheckingRights());
                        model.setHasLiveTrackingRights(person.isHasLiveTrackingRights());
                        model.setHasLeaveApprovalRights(person.isHasLeaveApprovalRights());
                        model.setHasAssignedRights(person.isHasAssignedRights());
                        model.setLastLogInDateTime(person.getLastLogInDateTime());
                    } else {
                        model.setTrackingEnable(false);
                    }
                    model.setName(name);
                    model.setMobileNo(mobileNo);
                    model.setMobileDialerCode(countryCodePicker.getSelectedCountryCodeWithPlus());
                    model.setCountryCode(countryCodePicker.getSelectedCountryNameCode());
                    model.setCountryName(countryCodePicker.getSelectedCountryName());
                    model.setEmailId(emailId);
                    model.setPassword(password);
                    model.setWorkForBranchCode(branchCode);
                    model.setWorkForBranchName(branchName);
                    model.setJoiningDate(joiningDate);
                    model.setDob(dob);
                    model.setDesignation(designation);
                    model.setNotifyAdminForPunchIn(notifyPunchInCheck.isChecked());
                    model.setNotifyAdminForPunchOut(notifyPunchOutCheck.isChecked());
                    model.setCaptureSelfiePhotoWhileMarkAttendance(selfieCheck.isChecked());
                    model.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
                    model.setCurrencySymbol(currencySymbol);

                    if (showModeGroup.getCheckedRadioButtonId() == R.id.radio_show_option_credential) {
                        model.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.CREDENTIAL.toString());
                    } else if (showModeGroup.getCheckedRadioButtonId() == R.id.radio_show_option_qr_code) {
                        model.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.QR_CODE.toString());
                    } else if (showModeGroup.getCheckedRadioButtonId() == R.id.radio_show_option_face_recognition) {
                        model.setShowMarkAttendanceOptionWhenVerifyAccountThough(VerificationMode.FACE_RECOGNITION.toString());
                        if (faceEmbedding != null && faceEmbedding.length > 0) {
                            // Arrays.toString writes the embedding as bracketed, comma-separated
                            // text. Without a new embedding the stored text is copied, and if
                            // neither exists the field is left unset.
                            model.setFaceRecognitionEmbedded(Arrays.toString(faceEmbedding));
                        } else if (person != null && person.getFaceRecognitionEmbedded() != null && !person.getFaceRecognitionEmbedded().isEmpty()) {
                            model.setFaceRecognitionEmbedded(person.getFaceRecognitionEmbedded());
                        }
                    }

                    if (CommonMethods.isGeoFenceEnabled()) {
                        model.setAllowToMarkAttendanceFromGeoFence(geoFenceGroup.getCheckedRadioButtonId() == R.id.radio_geofance_allow);
                        // Selected branches are stored as a Gson JSON array only while the
                        // geo-fence is allowed; otherwise mapped locations are an empty string.
                        model.setMappedLocations(geoFenceGroup.getCheckedRadioButtonId() == R.id.radio_geofance_allow ? new Gson().toJson(selectedLocations) : "");
                    } else {
                        model.setAllowToMarkAttendanceFromGeoFence(false);
                        model.setMappedLocations("");
                    }

                    model.setAllowToMarkAttendanceUsingMobile(mobileModeGroup.getCheckedRadioButtonId() == R.id.radio_allow_start_attendance_using_mobile_no);

                    // When mobile marking is off, the device rule becomes ANY without a personal
                    // device. Otherwise the ownership radio maps as follows: any phone becomes
                    // ANY, this phone becomes THIS, and the personal mobile option becomes
                    // PERSONAL. The last two also set the personal-device flag.
                    if (!model.isAllowToMarkAttendanceUsingMobile()) {
                        model.setAllowToMarkAttendanceFromPersonalDevice(false);
                        model.setAttendanceDeviceOwnerShip(DeviceOwnership.ANY.toString());
                    } else if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_any_mobile_app_by_individual_person) {
                        model.setAttendanceDeviceOwnerShip(DeviceOwnership.ANY.toString());
                        model.setAllowToMarkAttendanceFromPersonalDevice(false);
                    } else if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_only_this_mobile_app_by_individual_person) {
                        model.setAttendanceDeviceOwnerShip(DeviceOwnership.THIS.toString());
                        model.setAllowToMarkAttendanceFromPersonalDevice(true);
                    } else if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_only_mobile_no_by_individual_person) {
                        model.setAttendanceDeviceOwnerShip(DeviceOwnership.PERSONAL.toString());
                        model.setAllowToMarkAttendanceFromPersonalDevice(true);
                    }

                    // With any phone allowed, the device is cleared. With this phone, the record
                    // keeps its existing device unless it is this phone, has none, or the keep tag
                    // asks to switch; in those cases it maps to this phone. With a personal
                    // mobile, the stored device is kept except when moving away from THIS, which
                    // clears it.
                    if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_any_mobile_app_by_individual_person) {
                        model.setDeviceId("");
                        model.setDeviceName("");
                    } else if (person != null) {
                        if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_only_this_mobile_app_by_individual_person) {
                            if (person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString())) {
                                if (person.getDeviceId() != null && !person.getDeviceId().isEmpty()) {
                                    if (person.getDeviceId().equalsIgnoreCase(CommonMethods.getDeviceId())) {
                                        model.setDeviceId(person.getDeviceId());
                                        model.setDeviceName(person.getDeviceName() != null ? person.getDeviceName() : CommonMethods.getDeviceName());
                                    } else if (deviceChangeLayout.getVisibility() == View.VISIBLE && (Boolean) deviceChangeLayout.getTag()) {
                                        // Switch mapping to this phone
                                        model.setDeviceId(CommonMethods.getDeviceId());
                                        model.setDeviceName(CommonMethods.getDeviceName());
                                    } else {
                                        model.setDeviceId(person.getDeviceId());
                                        model.setDeviceName(person.getDeviceName() != null ? person.getDeviceName() : CommonMethods.getDeviceName());
                                    }
                                } else {
                                    model.setDeviceId(CommonMethods.getDeviceId());
                                    model.setDeviceName(CommonMethods.getDeviceName());
                                }
                            } else {
                                model.setDeviceId(CommonMethods.getDeviceId());
                                model.setDeviceName(CommonMethods.getDeviceName());
                            }
                        } else if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_only_mobile_no_by_individual_person) {
                            if (moduleId == 16) {
                                model.setDeviceId(person.getDeviceId() != null ? person.getDeviceId() : "");
                                model.setDeviceName(person.getDeviceName() != null ? person.getDeviceName() : "");
                            } else if (person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString())) {
                                model.setDeviceId("");
                                model.setDeviceName("");
                            } else {
                                model.setDeviceId(person.getDeviceId() != null ? person.getDeviceId() : "");
                                model.setDeviceName(person.getDeviceName() != null ? person.getDeviceName() : "");
                            }
                        }
                    } else if (deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_only_this_mobile_app_by_individual_person) {
                        // A new employee set to this phone is mapped to the phone running the app.
                        // A new employee on the personal option gets no device id here.
                        model.setDeviceId(CommonMethods.getDeviceId());
                        model.setDeviceName(CommonMethods.getDeviceName());
                    }

                    // Composite lookup fields combine the employee user type, a hyphen and the
                    // mobile number or email, for example USER_TYPE_EMPLOYEE + "-" + mobileNo.
                    model.setUserType_mobileNo(AppConstants.USER_TYPE_EMPLOYEE + "-" + mobileNo);
                    model.setUserType_emailId(AppConstants.USER_TYPE_EMPLOYEE + "-" + emailId);
                    model.setAmount(Integer.parseInt(salary));
                    model.setAllowOverTimeAllowance(overtimeCheck.isChecked());
                    model.setOverTimeAmount(overtimeCheck.isChecked() ? Double.parseDouble(overtimeAmount) : 0.0);
                    model.setTimeSlotList(timeSlots);
                    model.setSubscriptionPlanExpiryDate(CommonMethods.getSubscriptionPlanExpiryDate());

                    if (fullTimeRadio.isChecked()) {
                        model.setWorkType(AppConstants.WORK_TYPE_FULL_TIME);
                    } else if (partTimeRadio.isChecked()) {
                        model.setWorkType(AppConstants.WORK_TYPE_PART_TIME);
                    }

                    // Image fields start blank and are filled either by the upload chain or from
                    // the edited person. A record saved without a new or existing image therefore
                    // holds empty strings.
                    model.setProfileImage("");
                    model.setProfileImageName("");
                    model.setFaceRecognitionImage("");
                    model.setFaceRecognitionImageName("");

                    // A new profile image is uploaded first, and its callback chains the face
                    // upload. A face image alone is uploaded directly. Without new images, the
                    // stored images are copied over and the record is saved straight away.
                    if (cameraImageUri != null) {
                        uploadImage(cameraImageUri, model, true);
                    } else if (galleryImageUri != null) {
                        uploadImage(galleryImageUri, model, false);
                    } else {
                        // Keep already uploaded images
                        if (person != null) {
                            if (person.getProfileImage() != null && !person.getProfileImage().trim().isEmpty()) {
                                model.setProfileImage(person.getProfileImage());
                                model.setProfileImageName(person.getProfileImageName());
                            }
                            if (person.getFaceRecognitionImage() != null && !person.getFaceRecognitionImage().trim().isEmpty()) {
                                model.setFaceRecognitionImage(person.getFaceRecognitionImage());
                                model.setFaceRecognitionImageName(person.getFaceRecognitionImageName());
                            }
                        }
                        savePerson(model);
                    }
                }

                @Override
                public void onDialogClose(androidx.appcompat.app.AlertDialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        }
    }

    /**
     * Picks the storage name, uploads the file under company code, then userType_mobileNo, then
     * that name, and hands the download URL to onImageUploadDecided. Existing names are reused so
     * the old file is overwritten. New names come from fileNameFormat, with a "face_recognition_"
     * prefix for face images.
     */
    private void uploadImage(final Uri profileImageUri, final PersonModel person, boolean isProfileImage) {
        //Show loading indicator
        CommonMethods.showProgressDialog(getActivity());

        if (isProfileImage) {
            // Reuse existing name to overwrite
            if (this.person != null && this.person.getProfileImageName() != null && !this.person.getProfileImageName().trim().isEmpty()) {
                pendingImageName = this.person.getProfileImageName();
            } else {
                pendingImageName = fileNameFormat.format(new Date()) + ".jpg";
            }
        } else {
            // Create unique name for face recognition
            if (this.person != null && this.person.getFaceRecognitionImageName() != null && !this.person.getFaceRecognitionImageName().trim().isEmpty()) {
                pendingImageName = this.person.getFaceRecognitionImageName();
            } else {
                pendingImageName = "face_recognition_" + fileNameFormat.format(new Date()) + ".jpg";
            }
        }

        //Creating reference to firebase storage uploading file...
        final StorageReference ref = AttendanceApplication.profileImagesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(person.getUserType_mobileNo()).child(pendingImageName);

        // The progress dialog is hidden as soon as the file upload succeeds, while the download
        // URL request is still running. Saving starts only when that URL arrives.
        ref.putFile(profileImageUri).addOnSuccessListener(taskSnapshot -> {
            ref.getDownloadUrl().addOnSuccessListener(uri -> onImageUploadDecided(isProfileImage, person, uri));
            CommonMethods.hideProgressDialog(getActivity());
        }).addOnFailureListener(e -> {
            CommonMethods.hideProgressDialog(getActivity());
            CommonMethods.showToast(e.getMessage());
        });
    }

    /**
     * After a profile upload, the face upload runs next when a new face image exists; otherwise
     * the stored face image is carried over and the record is saved. After a face upload, the
     * stored profile image is carried over only when no new profile image was uploaded, and then
     * the record is saved.
     */
    private void onImageUploadDecided(boolean isProfileImage, PersonModel person, Uri uri) {
        if (isProfileImage) {
            CommonMethods.showToast(getString(R.string.msg_profile_image_uploaded));
            person.setProfileImage(uri.toString());
            person.setProfileImageName(pendingImageName);

            // Chain Upload: Profile done, now upload face if available
            if (galleryImageUri != null) {
                uploadImage(galleryImageUri, person, false);
            } else {
                // Keep existing face image if there is one
                if (this.person != null && this.person.getFaceRecognitionImage() != null && !this.person.getFaceRecognitionImage().trim().isEmpty()) {
                    person.setFaceRecognitionImage(this.person.getFaceRecognitionImage());
                    person.setFaceRecognitionImageName(this.person.getFaceRecognitionImageName());
                }

                savePerson(person);
            }
        } else {
            // Face Image Uploaded Success
            CommonMethods.showToast(getString(R.string.msg_face_image_uploaded));

            if (cameraImageUri == null && this.person != null) {
                if (this.person.getProfileImage() != null && !this.person.getProfileImage().trim().isEmpty()) {
                    person.setProfileImage(this.person.getProfileImage());
                    person.setProfileImageName(this.person.getProfileImageName());
                }
            }

            person.setFaceRecognitionImage(uri.toString());
            person.setFaceRecognitionImageName(pendingImageName);
            savePerson(person);
        }
    }

    /**
     * Needs network access. It follows one of three paths, each starting with a single read of
     * employees under the company code whose emailId equals the new email: review mode creates an
     * employee from the request, edit mode overwrites the person's node, and add mode creates a
     * new node. Failures hide the progress dialog and show an alert.
     */
    private void savePerson(PersonModel person) {

        if (CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showProgressDialog(getActivity());

            if (this.person != null) {
                person.setRegistrationDate(this.person.getRegistrationDate());

                if (moduleId == 16) {
                    AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("emailId").equalTo(person.getEmailId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            CommonMethods.hideProgressDialog(getActivity());

                            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_database_error), error.getMessage()), null, getString(R.string.label_ok));
                        }

                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // For approval the email must be unused. The employee gets a new push
                            // key, and after the write succeeds the request node is removed.
                            if (!snapshot.exists()) {
                                String key = AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).push().getKey();
                                person.setFirebaseKey(key);

                                AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(key).setValue(person).addOnSuccessListener(unused -> {
                                    AttendanceApplication.registrationRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(AddPersonFragment.this.person.getFirebaseKey()).removeValue().addOnSuccessListener(unused1 -> {
                                        CommonMethods.hideProgressDialog(getActivity());
                                        CommonMethods.sendNotification(getActivity(), "Employee Registration Request Approve", String.format("%s Request Approved", getString(R.string.txt_register_now)), AddPersonFragment.this.person.getName() + ", Your self-registration request has been approved by Authority. Now you can access application by doing employee login.", "", AddPersonFragment.this.person.getMobileNo().replaceAll("\\+", ""));

                                        //remove from list and unsubscribe mobile no topic also
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        // As in reject, the request row is removed from the list
                                        // fragment found through the first back-stack entry, and
                                        // the mobile-number topic is unsubscribed.
                                        if (fragmentManager.getBackStackEntryCount() > 0) {
                                            Fragment fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(0).getName());
                                            if (fragment instanceof EmployeeListFragment && viewModel != null) {
                                                ((EmployeeListFragment) fragment).onEmployeeRemoved(viewModel.getGroupPosition(), viewModel.getChildPosition(), AddPersonFragment.this.person);

                                                //unsubscribe mobile no topic also to block further notifications
                                                FirebaseMessaging.getInstance().unsubscribeFromTopic(AddPersonFragment.this.person.getMobileNo().replaceAll("\\+", ""));
                                            }
                                        }

                                        // The approved person is added to the view model here.
                                        // finishSave with "Approve Request" then passes it to
                                        // updatePerson as well.
                                        if (viewModel != null)
                                            viewModel.addPerson(person);

                                        finishSave("Approve Request", person);
                                    }).addOnFailureListener(e -> {
                                        // If removing the request fails, the employee node just
                                        // written is deleted again, so the approval leaves no
                                        // half-finished state.
                                        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(key).removeValue();

                                        CommonMethods.hideProgressDialog(getActivity());
                                        CommonMethods.showToast(e.getMessage());
                                    });
                                }).addOnFailureListener(e -> {
                                    CommonMethods.hideProgressDialog(getActivity());
                                    CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_update_failed), e.getMessage()), null, getString(R.string.label_ok));
                                });
                            } else {
                                CommonMethods.hideProgressDialog(getActivity());

                                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), getString(R.string.msg_email_already_exists), null, getString(R.string.label_ok));
                            }
                        }
                    });
                } else {
                    AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("emailId").equalTo(person.getEmailId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            CommonMethods.hideProgressDialog(getActivity());

                            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_database_error), error.getMessage()), null, getString(R.string.label_ok));
                        }

                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // When editing, an email match is allowed only when it belongs to this
                            // person's own key. A match on any other key reports the email as
                            // already taken. A snapshot child without a key stops the loop with an
                            // alert.
                            if (snapshot.exists()) {
                                for (DataSnapshot dataSnapshot2 : snapshot.getChildren()) {

                                    if (dataSnapshot2.getKey() != null) {

                                        if (dataSnapshot2.getKey().equals(AddPersonFragment.this.person.getFirebaseKey())) {
                                            AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(AddPersonFragment.this.person.getFirebaseKey()).setValue(person).addOnSuccessListener(unused -> {
                                                CommonMethods.hideProgressDialog(getActivity());
                                                finishSave("Update", person);
                                            }).addOnFailureListener(e -> {
                                                CommonMethods.hideProgressDialog(getActivity());
                                                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_update_failed), e.getMessage()), null, getString(R.string.label_ok));
                                            });

                                        } else {
                                            CommonMethods.hideProgressDialog(getActivity());
                                            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), getString(R.string.msg_email_already_exists), null, getString(R.string.label_ok));
                                        }
                                    } else {
                                        CommonMethods.hideProgressDialog(getActivity());
                                        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), "Invalid firebase key.", null, getString(R.string.label_ok));
                                        return;
                                    }
                                }
                            } else {
                                // No employee has this email, so the record is written at the
                                // existing key.
                                AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(AddPersonFragment.this.person.getFirebaseKey()).setValue(person).addOnSuccessListener(unused -> {
                                    CommonMethods.hideProgressDialog(getActivity());
                                    finishSave("Update", person);
                                }).addOnFailureListener(e -> {
                                    CommonMethods.hideProgressDialog(getActivity());
                                    CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_update_failed), e.getMessage()), null, getString(R.string.label_ok));
                                });
                            }
                        }
                    });
                }
            } else {
                // A new employee gets today's date in REGISTRATION_DATE_FORMAT. Edits and
                // approvals instead copy the stored registration date.
                person.setRegistrationDate(new SimpleDateFormat(AppConstants.REGISTRATION_DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime()));

                AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("emailId").equalTo(person.getEmailId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        CommonMethods.hideProgressDialog(getActivity());

                        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_database_error), error.getMessage()), null, getString(R.string.label_ok));
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (!snapshot.exists()) {
                            // push() creates a new unique child key, which becomes the record's
                            // Firebase key before the write.
                            String key = AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).push().getKey();
                            person.setFirebaseKey(key);
                            AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(key).setValue(person).addOnSuccessListener(unused -> {
                                CommonMethods.hideProgressDialog(getActivity());

                                finishSave("Add", person);
                            }).addOnFailureListener(e -> {
                                CommonMethods.hideProgressDialog(getActivity());

                                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), String.format(getString(R.string.msg_add_failed), e.getMessage()), null, getString(R.string.label_ok));
                            });
                        } else {
                            CommonMethods.hideProgressDialog(getActivity());
                            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.title_alert), getString(R.string.msg_email_already_exists), null, getString(R.string.label_ok));
                        }
                    }
                });
            }
        } else {
            CommonMethods.showNoInternetDialog(getActivity());
        }
    }

    /**
     * Updates the view model for the given flag ("Add", "Update" or "Approve Request"), stores the
     * saved record as JSON for the paste option, and marks the form submitted. Both happen before
     * the isAdded check, so they take effect even if the fragment has detached.
     */
    private void finishSave(final String flag, PersonModel personModel) {
        if (viewModel != null) {
            switch (flag) {
                case "Add":
                    viewModel.addPerson(personModel);
                    break;
                case "Update":
                case "Approve Request":
                    viewModel.updatePerson(personModel);
                    break;
            }
        }

        AppPreferences.putString("KEY_CONTENT_COPY_FOR_ADD_EMPLOYEE", new Gson().toJson(personModel));//Store for further use - Paste option
        hasSubmitted = true;

        if (!isAdded()) {
            return;
        }

        // In QR mode, adds and approvals always go on to generate a QR code after the
        // storage-permission request. An update closes the form when the person was already in QR
        // mode, and otherwise shows the new QR as well.
        if (personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString())) {
            String message = "";
            boolean gotoQrDetailPage = false;

            switch (flag) {
                case "Add":
                    message = "Employee added successfully.";
                    break;
                case "Update":
                    message = "Employee details updated successfully.";
                    gotoQrDetailPage = true;
                    break;
                case "Approve Request":
                    message = String.format("Registration request approved successfully. Inform '%s' once.", personModel.getName());
                    break;
            }

            CommonMethods.showToast(message);

            // An update to a person with tracking enabled passes them to updateTrackingState with
            // the flags false and true before the form moves on.
            if (gotoQrDetailPage && person != null && person.isTrackingEnable()) {
                CommonMethods.updateTrackingState(requireActivity(), person, false, true);
            }

            if (gotoQrDetailPage && (person == null || person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString()))) {
                closeFragment();
            } else {
                CommonMethods.requestStoragePermission(requireActivity(), result -> showQrOptions(personModel, result));
            }
        } else {
            // Outside QR mode an approval only confirms with a toast and closes, without composing
            // a message.
            if (flag.equalsIgnoreCase("Approve Request")) {
                CommonMethods.showToast(String.format("Registration request approved successfully. Inform '%s' once.", personModel.getName()));

                closeFragment();
                return;
            }

            String title = "";
            String body = "";
            String addTextTitle = "";
            String addText = "";

            if (flag.equals("Add")) {
                body = "Hi " + personModel.getName() + ",\n\nCongratulations, You are now registered with *'" + AppPreferences.getString("KEY_COMPANY_NAME", "") + "'* company.";
            } else if (flag.equals("Update")) {
                body = "Hi " + personModel.getName() + ",\n\nSome of your details gets updated. Kindly check it once.";
            }

            String verificationMode = "";

            // Credentials are added to the message only in credential mode, matched by CREDENTIAL
            // or CRAENDITAL. The note about phone mapping is added only for the personal mobile
            // option with the personal-device flag set.
            if (!TextUtils.isEmpty(personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough()) && (personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CREDENTIAL.toString()) || personModel.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CRAENDITAL.toString()))) {
                addTextTitle = "\n\nDownload '" + requireActivity().getString(R.string.mobile_application_name) + "' app and start marking your attendance using *Credentials* given below : ";
                addText = "\n\nCompany Code -> " + AppPreferences.getString("KEY_COMPANY_CODE", "") + "\n\nEmail Id -> " + personModel.getEmailId() + "\n\nPassword -> " + personModel.getPassword();

                if (personModel.isAllowToMarkAttendanceFromPersonalDevice() && deviceOwnershipGroup.getCheckedRadioButtonId() == R.id.radio_only_mobile_no_by_individual_person)
                    verificationMode = "\n\n*Note:*\n1)Before marking attendance, kindly map your personal android mobile phone once by sending phone mapping request using 'Phone Mapping' option in application.";
            }

            String appLink = "\n\n *Application Link*\n" + CommonMethods.getApplicationLink(requireActivity());
            // The message is the greeting body, then the credential title and lines, the optional
            // note, and finally the application link.
            final String message = body + addTextTitle + addText + verificationMode + appLink;

            if (flag.equals("Add")) {
                title = String.format(getString(R.string.msg_employee_added), personModel.getName());
            } else if (flag.equals("Update")) {
                title = String.format(getString(R.string.msg_employee_updated), personModel.getName());
            }

            String newHeading = flag.equals("Approve Request") ? "Approved" : (flag.equals("Update") ? getString(R.string.title_employee_updated) : getString(R.string.title_employee_added));

            // As wired here, onDialogShow sends the email, onDialogDismiss closes the form, and
            // onDialogCancel shares the message to the person's mobile number.
            CommonMethods.showThreeButtonDialog(requireActivity(), newHeading, title, null, getString(R.string.txt_send_email), getResources().getString(R.string.txt_no), getResources().getString(R.string.txt_share), new DialogLifecycleListener() {
                @Override
                public void onDialogShow(androidx.appcompat.app.AlertDialog dialog) {

                    String[] recipients = {personModel.getEmailId()};

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    // ACTION_SEND with text/plain lets any app that accepts plain text pick it up.
                    // The chooser lists them, and the email address goes in EXTRA_EMAIL.
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.setType("text/plain");

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("[%s] %s ", getString(R.string.mobile_application_name), AppPreferences.getString("KEY_COMPANY_NAME", "")));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, message);

                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        CommonMethods.showToast("There is no email client installed.");
                    }
                }

                @Override
                public void onDialogDismiss(androidx.appcompat.app.AlertDialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();

                    closeFragment();
                }

                @Override
                public void onDialogCancel(androidx.appcompat.app.AlertDialog dialog) {
                    CommonMethods.shareMessage(requireActivity(), CommonMethods.getMobileNumber(personModel), message);
                }
            });
        }
    }

    private void showQrOptions(PersonModel person, boolean hasUpdated) {
        // generateQrCode calls back with a file path, which showQrDialog shows unless it is empty.
        CommonMethods.generateQrCode(requireActivity(), person, path -> showQrDialog(person, path));
    }

    private void showQrDialog(PersonModel person, String path) {
        // An empty path shows nothing. Otherwise the dialog gets the person and the path, lives in
        // the child fragment manager, and cannot be cancelled.
        if (!path.isEmpty()) {
            Bundle args = new Bundle();
            args.putSerializable("PersonModel", person);
            args.putString("Path", path);

            DialogFragment checkOptionDialog = QrCodeDialogFragment.newInstance(getActivity(), args);
            checkOptionDialog.show(getChildFragmentManager(), "QRCodeDetailsDialogFragment");
            checkOptionDialog.setCancelable(false);
        }
    }

    /**
     * Copies a record's settings into the form: country, designation, alerts, branch, selfie,
     * timings, geo-fence, currency, mobile mode, device ownership, verification mode and mapped
     * branches. Each radio check fires its listener, which reads the person field rather than this
     * argument.
     */
    private void fillForm(PersonModel person) {
        if (person != null) {
            countryCodePicker.setCountryForNameCode(person.getCountryCode());

            designationInput.setText(person.getDesignation());

            notifyPunchInCheck.setChecked(person.isNotifyAdminForPunchIn());
            notifyPunchOutCheck.setChecked(person.isNotifyAdminForPunchOut());

            branchSpinner.setSelection(findBranchPosition(branchSpinner, person.getWorkForBranchCode()));

            selfieCheck.setChecked(person.isCaptureSelfiePhotoWhileMarkAttendance());

            applyShopTimings(person.getTimeSlotList());

            if (CommonMethods.isGeoFenceEnabled())
                geoFenceGroup.check(person.isAllowToMarkAttendanceFromGeoFence() ? R.id.radio_geofance_allow : R.id.radio_geofance_deny);
            else
                geoFenceGroup.check(R.id.radio_geofance_deny);

            //For currency
            currencyInput.setText(person.getCurrencySymbol());
            // Unchecking mobile marking routes through the mobile-mode listener, which only shows
            // a toast for that choice.
            if (person.isAllowToMarkAttendanceUsingMobile())
                mobileModeGroup.check(R.id.radio_allow_start_attendance_using_mobile_no);
            else
                mobileModeGroup.check(R.id.radio_not_allow_start_attendance_using_mobile_no);

            // Personal-device records select this phone for THIS ownership and the personal option
            // for anything else. Non-personal records select any phone only when the ownership is
            // ANY; otherwise the current choice stays.
            if (person.isAllowToMarkAttendanceFromPersonalDevice()) {
                if (person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.THIS.toString()))
                    deviceOwnershipGroup.check(R.id.radio_only_this_mobile_app_by_individual_person);
                else
                    deviceOwnershipGroup.check(R.id.radio_only_mobile_no_by_individual_person);
            } else if (person.getAttendanceDeviceOwnerShip().equalsIgnoreCase(DeviceOwnership.ANY.toString()))
                deviceOwnershipGroup.check(R.id.radio_any_mobile_app_by_individual_person);

            // CREDENTIAL and CRAENDITAL both select credential mode. An unmatched value leaves the
            // current verification choice in place.
            if (person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CREDENTIAL.toString()) || person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.CRAENDITAL.toString()))
                showModeGroup.check(R.id.radio_show_option_credential);
            else if (person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.QR_CODE.toString()))
                showModeGroup.check(R.id.radio_show_option_qr_code);
            else if (person.getShowMarkAttendanceOptionWhenVerifyAccountThough().equals(VerificationMode.FACE_RECOGNITION.toString()))
                showModeGroup.check(R.id.radio_show_option_face_recognition);

            ArrayList locations = new ArrayList();

            String json = person.getMappedLocations();

            if (!json.trim().isEmpty()) {
                try {
                    // TypeToken keeps the generic element type, so Gson builds LocationModel
                    // objects rather than maps. Bad JSON is logged and the list stays empty.
                    Type listType = new TypeToken<List<LocationModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    locations = (ArrayList) gson.fromJson(json, listType);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Branches are matched by code and marked selected in place; the inner break stops at
            // the first match. Entries that were already selected stay selected, and the adapter
            // is then given the updated list.
            if (locations != null && !locations.isEmpty()) {
                if (this.locationItems != null && !this.locationItems.isEmpty()) {
                    final int locationSize1 = this.locationItems.size();
                    final int locationSize2 = locations.size();

                    for (int i = 0; i < locationSize1; i++) {
                        for (int j = 0; j < locationSize2; j++) {
                            if (((LocationModel) this.locationItems.get(i)).getCode().equals(((LocationModel) locations.get(j)).getCode())) {
                                ((LocationModel) this.locationItems.get(i)).setSelected(true);
                                break;
                            }
                        }
                    }

                    if (locationAdapter != null)
                        locationAdapter.setLocations(this.locationItems);
                }
            }
        }
    }

    /**
     * Returns the first spinner position whose branch code matches, ignoring case. A missing code
     * falls back to position 0.
     */
    final int findBranchPosition(Spinner branchSpinner, String branchCode) {
        for (int i = 0, n = branchSpinner.getCount(); i < n; i++) {
            if (((LocationModel) branchSpinner.getItemAtPosition(i)).getCode().equalsIgnoreCase(branchCode)) {
                return i;
            }
        }

        return 0;
    }



    /**
     * Only entries with both from and to times check their row; any other entry is reset by its
     * day code. Checking the day first fires onCheckedChanged, which writes the defaults, and the
     * stored values then overwrite them.
     */
    final void applyShopTimings(ArrayList shopTimings) {
        if (shopTimings != null && !shopTimings.isEmpty()) {
            for (int i = 0, n = shopTimings.size(); i < n; i++) {
                ShopTimingModel shopTiming = (ShopTimingModel) shopTimings.get(i);

                boolean isValid = shopTiming.getFromTime() != null && !shopTiming.getFromTime().trim().isEmpty()
                        && shopTiming.getToTime() != null && !shopTiming.getToTime().trim().isEmpty();

                if (isValid) {
                    if (shopTiming.getDay().equalsIgnoreCase("MONDAY")) {
                        mondayCheck.setChecked(true);

                        mondayFromText.setText(shopTiming.getFromTime());
                        mondayToText.setText(shopTiming.getToTime());
                        mondayHoursText.setText(shopTiming.getHoursForFullDay());
                        // If half day is off, this fires clearDayTimings, which clears the hours
                        // and makes the field unclickable. Stored half-day text is still written
                        // afterwards, and the field stays unclickable.
                        mondayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            mondayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            mondayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            mondayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("TUESDAY")) {

                        tuesdayCheck.setChecked(true);

                        tuesdayFromText.setText(shopTiming.getFromTime());
                        tuesdayToText.setText(shopTiming.getToTime());
                        tuesdayHoursText.setText(shopTiming.getHoursForFullDay());
                        tuesdayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            tuesdayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            tuesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            tuesdayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("WEDNESDAY")) {

                        wednesdayCheck.setChecked(true);

                        wednesdayFromText.setText(shopTiming.getFromTime());
                        wednesdayToText.setText(shopTiming.getToTime());
                        wednesdayHoursText.setText(shopTiming.getHoursForFullDay());
                        wednesdayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            wednesdayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            wednesdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            wednesdayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("THURSDAY")) {

                        thursdayCheck.setChecked(true);

                        thursdayFromText.setText(shopTiming.getFromTime());
                        thursdayToText.setText(shopTiming.getToTime());
                        thursdayHoursText.setText(shopTiming.getHoursForFullDay());
                        thursdayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            thursdayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            thursdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            thursdayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("FRIDAY")) {

                        fridayCheck.setChecked(true);

                        fridayFromText.setText(shopTiming.getFromTime());
                        fridayToText.setText(shopTiming.getToTime());
                        fridayHoursText.setText(shopTiming.getHoursForFullDay());
                        fridayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            fridayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            fridayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            fridayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("SATURDAY")) {

                        saturdayCheck.setChecked(true);

                        saturdayFromText.setText(shopTiming.getFromTime());
                        saturdayToText.setText(shopTiming.getToTime());
                        saturdayHoursText.setText(shopTiming.getHoursForFullDay());
                        saturdayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            saturdayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            saturdayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            saturdayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("SUNDAY")) {

                        sundayCheck.setChecked(true);

                        sundayFromText.setText(shopTiming.getFromTime());
                        sundayToText.setText(shopTiming.getToTime());
                        sundayHoursText.setText(shopTiming.getHoursForFullDay());
                        sundayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            sundayHalfDayHoursText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            sundayHalfDayHoursText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            sundayHalfDayHoursText.setClickable(false);
                        }
                    } else if (shopTiming.getDay().equalsIgnoreCase("PUBLIC_HOLIDAY")) {
                        // Checking the holiday box shows the container and slot with defaults
                        // through onCheckedChanged before the stored times replace them.
                        publicHolidayCheck.setChecked(true);
                        publicHolidayFromText.setText(shopTiming.getFromTime());
                        publicHolidayToText.setText(shopTiming.getToTime());
                        publicHolidayHoursText.setText(shopTiming.getHoursForFullDay());
                        publicHolidayHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());

                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            publicHolidayHalfDayText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            publicHolidayHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                        }

                        if (!shopTiming.isHalfDayAllow()) {
                            publicHolidayHalfDayText.setClickable(false);
                        }

                    } else if (shopTiming.getDay().equalsIgnoreCase("NON_WORKING_DAY")) {
                        nonWorkingDayCheck.setChecked(true);
                        nonWorkingFromText.setText(shopTiming.getFromTime());
                        nonWorkingToText.setText(shopTiming.getToTime());
                        nonWorkingHoursText.setText(shopTiming.getHoursForFullDay());
                        nonWorkingHalfDayCheck.setChecked(shopTiming.isHalfDayAllow());
                        if (!shopTiming.getHoursForHalfDay().trim().isEmpty()) {
                            nonWorkingHalfDayText.setText(shopTiming.getHoursForHalfDay().trim());
                        } else {
                            nonWorkingHalfDayText.setHint(getString(R.string.txt_time_placeholder));
                        }
                        if (!shopTiming.isHalfDayAllow()) {
                            nonWorkingHalfDayText.setClickable(false);
                        }

                    }
                } else {
                    resetDayDefaults(shopTiming.getDay());
                }
            }
        }
    }

    /**
     * Rebuilds the holiday hint from the unchecked weekdays, joined with " , ". For example, with
     * Saturday and Sunday unchecked the list is the txt_saturday and txt_sunday strings, joined in
     * that order.
     */
    private void updateHolidayVisibility() {
        // Collect the days that are not selected
        String nonWorkingDaysText = "";

        if (!mondayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_monday) : nonWorkingDaysText + " , " + getString(R.string.txt_monday);
        }

        if (!tuesdayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_tuesday) : nonWorkingDaysText + " , " + getString(R.string.txt_tuesday);
        }
        if (!wednesdayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_wednesday) : nonWorkingDaysText + " , " + getString(R.string.txt_wednesday);
        }
        if (!thursdayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_thursday) : nonWorkingDaysText + " , " + getString(R.string.txt_thursday);
        }
        if (!fridayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_friday) : nonWorkingDaysText + " , " + getString(R.string.txt_friday);
        }
        if (!saturdayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_saturday) : nonWorkingDaysText + " , " + getString(R.string.txt_saturday);
        }
        if (!sundayCheck.isChecked()) {
            nonWorkingDaysText = nonWorkingDaysText.isEmpty() ? getString(R.string.txt_sunday) : nonWorkingDaysText + " , " + getString(R.string.txt_sunday);
        }

        // If string is empty, all days are checked and there is no non-working day
        if (nonWorkingDaysText.isEmpty()) {
            // With all seven days checked there are no non-working days, so the hint is hidden and
            // the non-working box is unchecked; its listener then resets that slot. The title
            // mentions public holidays only.
            holidayHintLayout.setVisibility(View.GONE);
            holidayHintText.setVisibility(View.GONE);
            holidayHintText.setText("");
            nonWorkingDayCheck.setChecked(false);
            holidaySlotTitle.setText("Time Slots (Public Holidays)");
        } else {
            holidayHintLayout.setVisibility(View.VISIBLE);
            holidayHintText.setVisibility(View.VISIBLE);
            // The day list is placed into the msg_holiday_hint format and rendered as HTML, and
            // the title then covers both kinds of holiday slot.
            holidayHintText.setText(CommonMethods.fromHtml(String.format(getString(R.string.msg_holiday_hint), nonWorkingDaysText)));

            holidaySlotTitle.setText("Time Slots (Public Holidays & Non-Working Days)");
        }
    }
}
