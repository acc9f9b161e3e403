/*
 * Runs a form that collects a new employee's profile, salary, weekly time slots, attendance rules
 * and an optional photo, then files them in Firebase as a registration request. initViews wires
 * nearly every widget to this activity's click and check handlers and sets the default state. Day,
 * holiday and break widgets open pickers, and the picker callbacks find their target row through
 * the shared pendingDayIndex. On the send menu action, submitRegistration checks the fields in a
 * fixed order and builds one ShopTimingModel per slot row. After the user confirms, it looks for
 * the same email among the company's registration requests and then its employees; if neither
 * matches, it uploads any picked photo, pushes the PersonModel under a new key and sends a
 * notification.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationAdapter2;
import app.adapter.LocationAdapter3;
import app.listener.DialogStateListener;
import app.res.DrawableIds;
import app.res.ResourceIds;
import res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.ShopTimingModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.ApplicationFlow;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.DeviceOwnership;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click listener and its own RadioGroup and CompoundButton change
 * listener. One onClick and two onCheckedChanged overloads therefore dispatch by view id for most
 * widgets, so a new widget that uses `this` as its listener needs a branch there.
 */
public class AddNewPersonRegistrationRequestActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Parses the zero-padded hour:minute strings built in onTimeRangeSet into Dates;
     * onTimeRangeSet orders them and applyTimeRange subtracts them.
     */
    SimpleDateFormat localTimeParser = new SimpleDateFormat(AppConstants.TIME_FORMAT_24H, Locale.US);
    /**
     * usTimeParser parses both a row's duration text and the picked break time in onTimeSet, so
     * both sides of that comparison use one pattern. dateFormatterForAh formats the range ends
     * that applyTimeRange displays.
     */
    private final SimpleDateFormat usTimeParser = new SimpleDateFormat(AppConstants.TIME_FORMAT_24H, Locale.US),
            dateFormatterForAh = new SimpleDateFormat(AppConstants.TIME_FORMAT_12H, Locale.US);
    /**
     * Index of the slot row an open picker writes to: 1 to 7 are Monday to Sunday, 8 is the public
     * holiday and 9 is the non-working day. onClick sets it just before opening a picker, and the
     * later callbacks onTimeSet and applyTimeRange read it. At its initial -1 no case matches, so
     * applyTimeRange writes nothing and onTimeSet finds no duration and drops the pick.
     */
    private int pendingDayIndex = -1;
    /**
     * Backs the geo-fence branch RecyclerView. It is filled from the branch list before the
     * spinner placeholder is inserted into that list, so the "select branch" entry with code -1
     * appears only in the spinner.
     */
    private final ArrayList locationList = new ArrayList();
    /**
     * Each weekday checkbox marks a working day, and its break checkbox controls whether a break
     * time can be set for that day.
     */
    private CheckBox mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox, thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox;
    private CheckBox mondayBreakCheckBox, tuesdayBreakCheckBox, wednesdayBreakCheckBox, thursdayBreakCheckBox, fridayBreakCheckBox, saturdayBreakCheckBox, sundayBreakCheckBox;
    private CheckBox overTimeCheckBox, publicHolidayCheckBox, nonWorkingCheckBox, notifyPunchInCheckBox, notifyPunchOutCheckBox, captureSelfieCheckBox;
    private CheckBox publicHolidayBreakCheckBox, nonWorkingBreakCheckBox;
    /**
     * Each slot row has a start, an end, a duration and a break TextView. Their displayed texts
     * are the form's only copy of the schedule; onTimeSet and submitRegistration read them back.
     */
    private TextView timeSlotsHeadingText, tuesdayStartText;
    private TextView mondayStartText, tuesdayDurationText, wednesdayStartText, fridayStartText, saturdayStartText, sundayStartText;
    private TextView wednesdayEndText, thursdayStartText, fridayEndText;
    private TextView thursdayEndText, saturdayEndText, sundayEndText;
    private TextView mondayDurationText, tuesdayEndText, wednesdayDurationText,
            thursdayDurationText, fridayDurationText, saturdayDurationText, sundayDurationText;
    private TextView mondayBreakText, tuesdayBreakText, wednesdayBreakText,
            thursdayBreakText, fridayBreakText, saturdayBreakText, sundayBreakText,
            publicHolidayBreakText, nonWorkingBreakText, publicHolidayDurationText,
            nonWorkingDurationText;
    private TextView workTypeHintText, mondayEndText, publicHolidayStartText, publicHolidayEndText, nonWorkingStartText,
            nonWorkingEndText, holidayNoteText, credentialOptionText,
            qrCodeOptionText;
    /**
     * overTimeLayout and holidaySection start hidden and are shown by onCheckedChanged.
     * geoFenceLayout and mobileAttendanceLayout follow their radio groups.
     */
    private LinearLayout overTimeLayout, holidaySection, publicHolidayLayout, nonWorkingLayout, mobileAttendanceLayout, geoFenceLayout;
    private LocationAdapter3 locationAdapter;
    private EditText overTimeEdit, currencySymbolEdit;
    private Spinner locationSpinner;
    private RadioButton fullTimeRadio, partTimeRadio;
    private RelativeLayout holidayTimeSlotLayout;
    private EditText employeeNameEdit, passwordEdit, joiningDateEdit, mobileNoEdit, salaryEdit, designationEdit, emailEdit, dobEdit;
    private ImageView helpIconView, selectedPhotoPreview, profileImagePickButton;
    /**
     * Content Uri returned by the image picker. Null means no photo was chosen, and submission
     * then saves the record with empty image fields instead of uploading.
     */
    private Uri selectedPhotoUri = null;
    /**
     * These groups are read only through getCheckedRadioButtonId when the PersonModel is built, so
     * their state at confirmation time is what gets saved.
     */
    private RadioGroup geoFenceOptionGroup, attendanceVerificationGroup, mobileAttendanceGroup, deviceOwnershipGroup;
    private CountryCodePicker countryCodePicker;

    /**
     * Names uploaded photos by the current time to the second. It is assigned in initViews, so
     * uploadProfileImage depends on initViews having run.
     */
    private SimpleDateFormat photoNameFormat;


    /**
     * Choosing geo-fence enabled shows the branch list and hides the note, and choosing disabled
     * does the reverse. Any other id leaves both views as they are.
     */
    private void toggleGeoFenceSection(TextView hintText, RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.rb_geo_fence_enabled) {
            geoFenceLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        } else if (checkedId == ViewIds.rb_geo_fence_disabled) {
            geoFenceLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Credential mode shows the credential text and the verification mode card. QR code mode hides
     * both and shows the QR text instead.
     */
    private void updateVerificationMode(CardView verificationModeCard, RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.rb_verify_credential) {
            credentialOptionText.setVisibility(View.VISIBLE);
            qrCodeOptionText.setVisibility(View.GONE);
            verificationModeCard.setVisibility(View.VISIBLE);
        } else if (checkedId == ViewIds.rb_verify_qr_code) {
            credentialOptionText.setVisibility(View.GONE);
            qrCodeOptionText.setVisibility(View.VISIBLE);
            verificationModeCard.setVisibility(View.GONE);
        }
    }

    private void onMobileAttendanceChanged(RadioGroup group, int checkedId) {
        // Allowing mobile attendance reveals its options layout, which includes the device
        // ownership choice.
        if (checkedId == ViewIds.rb_mobile_attendance_allowed) {
            mobileAttendanceLayout.setVisibility(View.VISIBLE);
        } else if (checkedId == ViewIds.rb_mobile_attendance_not_allowed) {
            CommonMethods.showToast("Under Process.");
        }
    }


    /**
     * Looks up the widgets, attaches listeners and sets the initial state. Call order matters
     * here: several setChecked and check calls below fire listeners that write to views looked up
     * earlier in this method.
     */
    private void initViews() {
        // Branch list read once. The same list later gets the spinner placeholder inserted at
        // index 0.
        ArrayList locationModelArrayList = CommonMethods.getBranchList();
        locationList.addAll(locationModelArrayList);

        photoNameFormat = new SimpleDateFormat("ddMMMyyyy_HHmmss", Locale.US);

        profileImagePickButton = findViewById(ViewIds.iv_profile_image);
        employeeNameEdit = findViewById(ViewIds.et_employee_name);
        TextView dobSelectText = findViewById(ViewIds.tv_select_dob);
        TextView joiningDateSelectText = findViewById(ViewIds.tv_select_joining_date);
        dobEdit = findViewById(ViewIds.et_dob);
        joiningDateEdit = findViewById(ViewIds.et_joining_date);
        // The country picker supplies the dialer code, country code and country name at submit
        // time. The mobile field itself must not contain "+".
        countryCodePicker = findViewById(ViewIds.country_code_picker);
        mobileNoEdit = findViewById(ViewIds.et_mobile_no);
        selectedPhotoPreview = findViewById(ViewIds.iv_photo_preview);
        emailEdit = findViewById(ViewIds.et_email);
        passwordEdit = findViewById(ViewIds.et_password);
        designationEdit = findViewById(ViewIds.et_designation);
        notifyPunchInCheckBox = findViewById(ViewIds.cb_notify_punch_in);
        notifyPunchOutCheckBox = findViewById(ViewIds.cb_notify_punch_out);
        locationSpinner = findViewById(ViewIds.spinner_branch);
        captureSelfieCheckBox = findViewById(ViewIds.cb_capture_selfie);

        RadioGroup workTypeGroup = findViewById(ViewIds.rg_work_type);
        fullTimeRadio = findViewById(ViewIds.rb_full_time);
        partTimeRadio = findViewById(ViewIds.rb_part_time);
        salaryEdit = findViewById(ViewIds.et_salary);
        workTypeHintText = findViewById(ViewIds.tv_work_type_hint);
        overTimeCheckBox = findViewById(ViewIds.cb_over_time);
        overTimeLayout = findViewById(ViewIds.ll_over_time);
        // The overtime amount row starts hidden; the cb_over_time branch of onCheckedChanged
        // toggles it.
        overTimeLayout.setVisibility(View.GONE);
        overTimeEdit = findViewById(ViewIds.et_over_time_amount);
        // Stays hidden; showPhotoPreview loads the picked photo into profileImagePickButton
        // instead.
        selectedPhotoPreview.setVisibility(View.GONE);
        TextView moveToTodayBtn = findViewById(ViewIds.tv_move_to_today);


        helpIconView = findViewById(ViewIds.iv_help);

        mondayCheckBox = findViewById(ViewIds.cb_monday);
        tuesdayCheckBox = findViewById(ViewIds.cb_tuesday);
        wednesdayCheckBox = findViewById(ViewIds.cb_wednesday);
        thursdayCheckBox = findViewById(ViewIds.cb_thursday);
        fridayCheckBox = findViewById(ViewIds.cb_friday);
        saturdayCheckBox = findViewById(ViewIds.cb_saturday);
        sundayCheckBox = findViewById(ViewIds.cb_sunday);

        LinearLayout mondayTimeSlotLayout = findViewById(ViewIds.ll_monday_time_slot);
        LinearLayout tuesdayTimeSlotLayout = findViewById(ViewIds.ll_tuesday_time_slot);
        LinearLayout wednesdayTimeSlotLayout = findViewById(ViewIds.ll_wednesday_time_slot);
        LinearLayout thursdayTimeSlotLayout = findViewById(ViewIds.ll_thursday_time_slot);
        LinearLayout fridayTimeSlotLayout = findViewById(ViewIds.ll_friday_time_slot);
        LinearLayout saturdayTimeSlotLayout = findViewById(ViewIds.ll_saturday_time_slot);
        LinearLayout sundayTimeSlotLayout = findViewById(ViewIds.ll_sunday_time_slot);

        mondayStartText = findViewById(ViewIds.tv_monday_start);
        tuesdayStartText = findViewById(ViewIds.tv_tuesday_start);
        wednesdayStartText = findViewById(ViewIds.tv_wednesday_start);
        thursdayStartText = findViewById(ViewIds.tv_thursday_start);
        fridayStartText = findViewById(ViewIds.tv_friday_start);
        saturdayStartText = findViewById(ViewIds.tv_saturday_start);
        sundayStartText = findViewById(ViewIds.tv_sunday_start);
        mondayEndText = findViewById(ViewIds.tv_monday_end);
        tuesdayEndText = findViewById(ViewIds.tv_tuesday_end);
        wednesdayEndText = findViewById(ViewIds.tv_wednesday_end);
        thursdayEndText = findViewById(ViewIds.tv_thursday_end);
        fridayEndText = findViewById(ViewIds.tv_friday_end);
        saturdayEndText = findViewById(ViewIds.tv_saturday_end);
        sundayEndText = findViewById(ViewIds.tv_sunday_end);
        mondayDurationText = findViewById(ViewIds.tv_monday_duration);
        tuesdayDurationText = findViewById(ViewIds.tv_tuesday_duration);
        wednesdayDurationText = findViewById(ViewIds.tv_wednesday_duration);
        thursdayDurationText = findViewById(ViewIds.tv_thursday_duration);
        fridayDurationText = findViewById(ViewIds.tv_friday_duration);
        saturdayDurationText = findViewById(ViewIds.tv_saturday_duration);
        sundayDurationText = findViewById(ViewIds.tv_sunday_duration);
        mondayBreakCheckBox = findViewById(ViewIds.cb_monday_break);
        tuesdayBreakCheckBox = findViewById(ViewIds.cb_tuesday_break);
        wednesdayBreakCheckBox = findViewById(ViewIds.cb_wednesday_break);
        thursdayBreakCheckBox = findViewById(ViewIds.cb_thursday_break);
        fridayBreakCheckBox = findViewById(ViewIds.cb_friday_break);
        saturdayBreakCheckBox = findViewById(ViewIds.cb_saturday_break);
        sundayBreakCheckBox = findViewById(ViewIds.cb_sunday_break);

        mondayBreakText = findViewById(ViewIds.tv_monday_break);
        tuesdayBreakText = findViewById(ViewIds.tv_tuesday_break);
        wednesdayBreakText = findViewById(ViewIds.tv_wednesday_break);
        thursdayBreakText = findViewById(ViewIds.tv_thursday_break);
        fridayBreakText = findViewById(ViewIds.tv_friday_break);
        saturdayBreakText = findViewById(ViewIds.tv_saturday_break);
        sundayBreakText = findViewById(ViewIds.tv_sunday_break);

        // Tapping a day's slot row opens the range picker, but only while that day is checked (see
        // onClick).
        mondayTimeSlotLayout.setOnClickListener(this);
        tuesdayTimeSlotLayout.setOnClickListener(this);
        wednesdayTimeSlotLayout.setOnClickListener(this);
        thursdayTimeSlotLayout.setOnClickListener(this);
        fridayTimeSlotLayout.setOnClickListener(this);
        saturdayTimeSlotLayout.setOnClickListener(this);
        sundayTimeSlotLayout.setOnClickListener(this);

        // Break checkboxes share onCheckedChanged; unchecking one clears its break time through
        // disableDay.
        mondayBreakCheckBox.setOnCheckedChangeListener(this);
        tuesdayBreakCheckBox.setOnCheckedChangeListener(this);
        wednesdayBreakCheckBox.setOnCheckedChangeListener(this);
        thursdayBreakCheckBox.setOnCheckedChangeListener(this);
        fridayBreakCheckBox.setOnCheckedChangeListener(this);
        saturdayBreakCheckBox.setOnCheckedChangeListener(this);
        sundayBreakCheckBox.setOnCheckedChangeListener(this);

        // Registering a click listener makes an Android view clickable. The resets below must
        // therefore run after this, so the break texts start out unclickable until their break
        // checkbox allows editing.
        mondayBreakText.setOnClickListener(this);
        tuesdayBreakText.setOnClickListener(this);
        wednesdayBreakText.setOnClickListener(this);
        thursdayBreakText.setOnClickListener(this);
        fridayBreakText.setOnClickListener(this);
        saturdayBreakText.setOnClickListener(this);
        sundayBreakText.setOnClickListener(this);


        // Resets every weekday row to placeholder times, a "00:00" duration and a disabled,
        // unchecked break checkbox. The day checkbox listeners are attached only afterwards, so
        // setChecked(false) inside the reset fires no day handler.
        resetDaySchedule("MONDAY");
        resetDaySchedule("TUESDAY");
        resetDaySchedule("WEDNESDAY");
        resetDaySchedule("THURSDAY");
        resetDaySchedule("FRIDAY");
        resetDaySchedule("SATURDAY");
        resetDaySchedule("SUNDAY");

        // Attached after the resets and before the defaults below, so only the deliberate
        // setChecked(true) calls run the day handler.
        mondayCheckBox.setOnCheckedChangeListener(this);
        tuesdayCheckBox.setOnCheckedChangeListener(this);
        wednesdayCheckBox.setOnCheckedChangeListener(this);
        thursdayCheckBox.setOnCheckedChangeListener(this);
        fridayCheckBox.setOnCheckedChangeListener(this);
        saturdayCheckBox.setOnCheckedChangeListener(this);
        sundayCheckBox.setOnCheckedChangeListener(this);


        // Looked up before the weekdays are checked below: each check fires onCheckedChanged,
        // which calls updateTimeSlotLabels, and that method writes to these views and to
        // nonWorkingCheckBox.
        timeSlotsHeadingText = findViewById(ViewIds.tv_time_slots_heading);
        holidayTimeSlotLayout = findViewById(ViewIds.rl_holiday_time_slot);
        holidayNoteText = findViewById(ViewIds.tv_holiday_note);

        publicHolidayCheckBox = findViewById(ViewIds.cb_public_holiday);
        nonWorkingCheckBox = findViewById(ViewIds.cb_non_working_day);

        // Checking Monday to Saturday fires onCheckedChanged for each day. That fills the default
        // 10:00 AM to 07:00 PM slot, the 09:00 duration and the 04:30 break. Sunday stays
        // unchecked, so updateTimeSlotLabels lists it as a non-working day and shows the
        // non-working slot row.
        mondayCheckBox.setChecked(true);
        tuesdayCheckBox.setChecked(true);
        wednesdayCheckBox.setChecked(true);
        thursdayCheckBox.setChecked(true);
        mondayCheckBox.setChecked(true);
        fridayCheckBox.setChecked(true);
        saturdayCheckBox.setChecked(true);

        holidaySection = findViewById(ViewIds.ll_holiday_section);
        publicHolidayLayout = findViewById(ViewIds.ll_public_holiday);
        nonWorkingLayout = findViewById(ViewIds.ll_non_working_day);

        // Holiday rows work like the weekday rows but use indexes 8 and 9 in pendingDayIndex.
        LinearLayout publicHolidayTimeSlotLayout = findViewById(ViewIds.ll_public_holiday_time_slot);
        LinearLayout nonWorkingTimeSlotLayout = findViewById(ViewIds.ll_non_working_day_time_slot);

        publicHolidayStartText = findViewById(ViewIds.tv_public_holiday_start);
        nonWorkingStartText = findViewById(ViewIds.tv_non_working_day_start);
        publicHolidayEndText = findViewById(ViewIds.tv_public_holiday_end);
        nonWorkingEndText = findViewById(ViewIds.tv_non_working_day_end);
        publicHolidayDurationText = findViewById(ViewIds.tv_public_holiday_duration);
        nonWorkingDurationText = findViewById(ViewIds.tv_non_working_day_duration);

        publicHolidayBreakCheckBox = findViewById(ViewIds.cb_public_holiday_break);
        nonWorkingBreakCheckBox = findViewById(ViewIds.cb_non_working_day_break);

        publicHolidayBreakText = findViewById(ViewIds.tv_public_holiday_break);
        nonWorkingBreakText = findViewById(ViewIds.tv_non_working_day_break);

        // Holiday checkboxes get their listeners before the resets below. The reset's
        // setChecked(false) on an already unchecked break box changes nothing, so no handler runs.
        publicHolidayCheckBox.setOnCheckedChangeListener(this);
        nonWorkingCheckBox.setOnCheckedChangeListener(this);

        publicHolidayTimeSlotLayout.setOnClickListener(this);
        nonWorkingTimeSlotLayout.setOnClickListener(this);
        publicHolidayBreakCheckBox.setOnCheckedChangeListener(this);
        nonWorkingBreakCheckBox.setOnCheckedChangeListener(this);

        publicHolidayBreakText.setOnClickListener(this);
        nonWorkingBreakText.setOnClickListener(this);

        // As with the weekdays, these resets run after the click listeners, so the holiday break
        // texts end up unclickable and each holiday layout is hidden.
        resetDaySchedule("PUBLIC_HOLIDAY");
        resetDaySchedule("NON_WORKING_DAY");

        // The holiday section stays hidden until one of the two holiday checkboxes is checked.
        // onCheckedChanged hides it again when both are unchecked.
        holidaySection.setVisibility(View.GONE);


        currencySymbolEdit = findViewById(ViewIds.et_currency_symbol);

        mobileAttendanceGroup = findViewById(ViewIds.rg_mobile_attendance);
        mobileAttendanceLayout = findViewById(ViewIds.ll_mobile_attendance);

        CardView verificationModeCard = findViewById(ViewIds.cv_verification_mode);
        geoFenceOptionGroup = findViewById(ViewIds.rg_geo_fence);
        geoFenceLayout = findViewById(ViewIds.ll_geo_fence);


        // When CommonMethods.isGeoFenceEnabled() returns false, the verification mode card is
        // hidden at this point.
        if (!CommonMethods.isGeoFenceEnabled()) {
            verificationModeCard.setVisibility(View.GONE);
        }

        attendanceVerificationGroup = findViewById(ViewIds.rg_verification_mode);

        credentialOptionText = findViewById(ViewIds.tv_credential_option);
        qrCodeOptionText = findViewById(ViewIds.tv_qr_code_option);


        RecyclerView locationRecyclerView = findViewById(ViewIds.rv_locations);
        locationRecyclerView.setHasFixedSize(true);
        // A vertical list of branches. LocationAdapter3 keeps each row's selected flag, which
        // submitRegistration reads.
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        TextView geofenceNoteText = findViewById(ViewIds.tv_geo_fence_note);

        deviceOwnershipGroup = findViewById(ViewIds.rg_device_ownership);

        TextView deviceInfoText = findViewById(ViewIds.tv_device_info);
        RelativeLayout personalDeviceLayout = findViewById(ViewIds.rl_personal_device);
        ImageView knowMoreDeviceButton = findViewById(ViewIds.iv_know_more_device);
        TextView deviceOnwerTypeText = findViewById(ViewIds.tv_device_owner_type);
        ImageView toolTipView = findViewById(ViewIds.iv_tool_tip);

        // The AllCaps filter upper-cases name, both dates and designation as they are typed.
        // setFilters replaces any filters these fields already had.
        employeeNameEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        dobEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        joiningDateEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        designationEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


        // Each selection strips the padding from the spinner's first child view, which shows the
        // selected item. The null checks cover the spinner before it has laid out a child.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent != null && parent.getChildAt(0) != null) {
                    parent.getChildAt(0).setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Each RadioGroup gets its listener before check(), so a check() that changes the
        // selection goes through the same handler and sets the matching visibility.
        geoFenceOptionGroup.setOnCheckedChangeListener((group, checkedId) ->
                toggleGeoFenceSection(geofenceNoteText, group, checkedId));
        // Geo-fence starts disabled, which hides the branch list and shows the note.
        geoFenceOptionGroup.check(ViewIds.rb_geo_fence_disabled);


        attendanceVerificationGroup.setOnCheckedChangeListener((group, checkedId) ->
                updateVerificationMode(verificationModeCard, group, checkedId));
        // Credential mode is the initial verification choice.
        attendanceVerificationGroup.check(ViewIds.rb_verify_credential);


        mobileAttendanceGroup.setOnCheckedChangeListener(this::onMobileAttendanceChanged);
        // Mobile attendance starts allowed, so its options layout is shown.
        mobileAttendanceGroup.check(ViewIds.rb_mobile_attendance_allowed);


        deviceOwnershipGroup.setOnCheckedChangeListener((group, checkedId) ->
                updateDeviceOwnership(deviceInfoText, personalDeviceLayout, deviceOnwerTypeText, toolTipView, knowMoreDeviceButton, group, checkedId));
        // Device ownership starts at "any device", which shows the info text and hides the
        // personal device layout.
        deviceOwnershipGroup.check(ViewIds.rb_device_any);

        salaryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The overtime amount is limited to what CommonMethods.AmountInputFilter accepts. Commas
        // are still stripped at submit before Double.parseDouble.
        overTimeEdit.setFilters(new CommonMethods.AmountInputFilter[]{new CommonMethods.AmountInputFilter()});
        // The adapter works on locationList, which does not contain the spinner placeholder.
        locationAdapter = new LocationAdapter3(this, locationList);

        locationRecyclerView.setAdapter(locationAdapter);

        // A placeholder branch with code "-1" goes first, so the spinner starts on an entry that
        // is not a branch; submitRegistration rejects that code. Any exception while building the
        // spinner adapter is only printed, and the spinner then has no adapter.
        try {
            LocationModel locationModel = new LocationModel();
            locationModel.setName(getString(ResourceIds.select_branch));
            locationModel.setCode(String.valueOf(-1));
            locationModelArrayList.add(0, locationModel);
            LocationAdapter2 arrayAdapter = new LocationAdapter2(this, StringIds.item_location_spinner, locationModelArrayList);
            locationSpinner.setAdapter(arrayAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set before partTimeRadio is checked, so the part-time hint shows from
        // the start.
        workTypeGroup.setOnCheckedChangeListener(this);
        partTimeRadio.setChecked(true);

        // The profile image button and both date labels share onClick, where they open the image
        // source dialog and the date pickers.
        profileImagePickButton.setOnClickListener(this);
        dobSelectText.setOnClickListener(this);
        joiningDateSelectText.setOnClickListener(this);
        overTimeCheckBox.setOnCheckedChangeListener(this);


        selectedPhotoPreview.setOnClickListener(this);
        helpIconView.setOnClickListener(this);

    }

    /**
     * "Any device" shows only the info text. "Personal" shows the personal layout with a sentence
     * naming this device from CommonMethods.getDeviceName(), tints the know-more and tool tip
     * icons black, and keeps the tool tip hidden. Other ids change nothing.
     */
    private void updateDeviceOwnership(TextView deviceInfoText, RelativeLayout personalDeviceLayout,
                                       TextView deviceOnwerTypeText, ImageView toolTipView,
                                       ImageView knowMoreDeviceButton, RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.rb_device_any) {
            deviceInfoText.setVisibility(View.VISIBLE);
            personalDeviceLayout.setVisibility(View.GONE);
        } else if (checkedId == ViewIds.rb_device_personal) {
            deviceInfoText.setVisibility(View.GONE);
            personalDeviceLayout.setVisibility(View.VISIBLE);
            deviceOnwerTypeText.setText(("(" + CommonMethods.getDeviceName() + ")").concat(" phone has been use to mark attendance further. "));
            toolTipView.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.ic_personal_device));
            deviceOnwerTypeText.setTextColor(ContextCompat.getColor(this, android.R.color.black));
            knowMoreDeviceButton.setColorFilter(ContextCompat.getColor(this, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            toolTipView.setColorFilter(ContextCompat.getColor(this, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            toolTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from a Calendar at the current moment and replaces only year, month and day, then
     * formats with AppConstants.DATE_FORMAT. DatePicker months are zero-based like Calendar.MONTH,
     * so monthOfYear is set directly.
     */
    private void onDobSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dobEdit.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(myCalendar.getTime()));
    }

    /**
     * Same steps as onDobSet, writing to the joining date field.
     */
    private void onJoiningDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        joiningDateEdit.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.US).format(myCalendar.getTime()));
    }

    /**
     * Range picker callback. Each hour and minute is padded to two digits, so hour 9 and minute 5
     * become "09:05", then parsed with localTimeParser.
     */
    private void onTimeRangeSet(com.borax12.materialdaterangepicker.time.RadialPickerLayout view, int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {
        final Date fromTimes = DateUtils.parseDate(
                (hourOfDayStart < 10 ? "0" + hourOfDayStart : "" + hourOfDayStart) + ":" + (minuteStart < 10 ? "0" + minuteStart : "" + minuteStart),
                localTimeParser);
        final Date toTimes = DateUtils.parseDate(
                (hourOfDayEnd < 10 ? "0" + hourOfDayEnd : "" + hourOfDayEnd) + ":" + (minuteEnd < 10 ? "0" + minuteEnd : "" + minuteEnd),
                localTimeParser);

        // If either string fails to parse to a Date, the pick is dropped without any message.
        if (fromTimes != null && toTimes != null) {
            // A range is applied only when the start is strictly before the end. Equal ends, or an
            // overnight range such as 19:00 to 10:00, raise the invalid range alert, so a slot
            // never crosses midnight.
            if (fromTimes.before(toTimes)) {
                applyTimeRange(fromTimes, toTimes);
            } else {
                CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), getString(ResourceIds.invalid_time_range), null, getString(ResourceIds.ok));
            }
        }
    }

    /**
     * Break picker callback. The picked time, padded to "HH:mm", is accepted only if it is earlier
     * than the duration text of the row in pendingDayIndex. With a 09:00 duration, 04:30 is
     * written to targetView, while 09:00 or 10:15 shows the invalid break toast.
     */
    private void onTimeSet(TextView targetView, TimePicker view, int hourOfDay, int minute) {
        String hourStr = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
        String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
        String referenceTimeText = "";

        // The break time is checked against the working duration of the same day
        switch (pendingDayIndex) {
            case 1:
                referenceTimeText = mondayDurationText.getText().toString().trim();
                break;
            case 2:
                referenceTimeText = tuesdayDurationText.getText().toString().trim();
                break;
            case 3:
                referenceTimeText = wednesdayDurationText.getText().toString().trim();
                break;
            case 4:
                referenceTimeText = thursdayDurationText.getText().toString().trim();
                break;
            case 5:
                referenceTimeText = fridayDurationText.getText().toString().trim();
                break;
            case 6:
                referenceTimeText = saturdayDurationText.getText().toString().trim();
                break;
            case 7:
                referenceTimeText = sundayDurationText.getText().toString().trim();
                break;
            case 8:
                referenceTimeText = publicHolidayDurationText.getText().toString().trim();
                break;
            case 9:
                referenceTimeText = nonWorkingDurationText.getText().toString().trim();
                break;
        }

        // An empty duration, or one equal to the placeholder, drops the pick with no message. A
        // reset row's "00:00" duration does reach the comparison; if both values parse, no picked
        // time is before it, so every break is refused for that row.
        if (!referenceTimeText.trim().isEmpty() && !referenceTimeText.equalsIgnoreCase(getString(ResourceIds.time_placeholder))) {
            Date durationTime = DateUtils.parseDate(referenceTimeText, usTimeParser);
            Date selectedTime = DateUtils.parseDate(hourStr + ":" + minuteStr, usTimeParser);

            if (durationTime != null && selectedTime != null) {
                if (selectedTime.before(durationTime)) {
                    targetView.setText(hourStr + ":" + minuteStr);
                } else {
                    CommonMethods.showToast(getString(ResourceIds.invalid_break_time));
                }
            }
        }
    }

    /**
     * The toolbar's up arrow closes the form without saving.
     */
    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * An upload failure hides the progress dialog and toasts the exception message. The record is
     * not saved, and the form stays open for another send.
     */
    private void onUploadFailed(Exception e) {
        CommonMethods.hideProgressDialog(this);
        CommonMethods.showToast(e.getMessage());
    }

    /**
     * The download URL and the file name are stored on the model before saveEmployeeRecord pushes
     * it, so the saved request points to the uploaded photo.
     */
    private void onImageUrlReady(PersonModel personModel, String imageName, Uri uri) {
        personModel.setProfileImage(uri.toString());
        personModel.setProfileImageName(imageName);

        saveEmployeeRecord(personModel);
    }

    /**
     * If the download URL cannot be fetched, the progress dialog is hidden but no message is shown
     * and the record is not saved.
     */
    private void onDownloadUrlFailed(Exception e) {
        CommonMethods.hideProgressDialog(this);
    }

    /**
     * After the upload succeeds, the download URL is requested from the same reference, and saving
     * waits for that second call.
     */
    private void onUploadSuccess(StorageReference storageRef, PersonModel personModel, String imageName, UploadTask.TaskSnapshot taskSnapshot) {
        CommonMethods.showToast(getString(ResourceIds.image_uploaded));

        storageRef.getDownloadUrl()
                .addOnSuccessListener(uri -> onImageUrlReady(personModel, imageName, uri))
                .addOnFailureListener(e -> onDownloadUrlFailed(e));
    }


    ///////////////////////////////////////////////////////////////////////////
    // IMAGE PICKER
    ///////////////////////////////////////////////////////////////////////////

    private void openCamera() {
        // Camera option. It asks ImagePickerActivity for a locked 1:1 crop, a bitmap capped at
        // 1000 by 1000 pixels and the app's compression quality. The result arrives in
        // onActivityResult under request code 253.
        Intent intent = new Intent(AddNewPersonRegistrationRequestActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        intent.putExtra("compression_quality", AppConstants.IMAGE_COMPRESSION_QUALITY);
        startActivityForResult(intent, 253);
    }

    // Open Gallery
    private void openGallery() {
        // Gallery option. It uses the same request code 253 and 1:1 crop lock, but passes no size
        // cap or compression extras.
        Intent intent = new Intent(AddNewPersonRegistrationRequestActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        startActivityForResult(intent, 253);
    }

    /**
     * Loads the picked image into profileImagePickButton itself and passes the profile placeholder
     * drawable to CommonMethods.loadImage.
     */
    private void showPhotoPreview(final String path) {
        CommonMethods.loadImage(
                AddNewPersonRegistrationRequestActivity.this,
                path,
                profileImagePickButton,
                ContextCompat.getDrawable(this, DrawableIds.ic_profile_placeholder));

    }

    //Show Image Picker Sheet
    private void pickProfileImage() {
        // Both camera and gallery results return through onActivityResult.
        showImageSourceDialog();
    }

    ///////////////////////////////////////////////////////////////////////////
    // TIME SLOT SECTION METHODS
    ///////////////////////////////////////////////////////////////////////////

    //Show Time Picker Dialog
    private void showTimePicker(TextView targetView) {
        // Opens a 24-hour platform time picker set to the current time. The choice goes to
        // onTimeSet along with targetView, so pendingDayIndex must already name the matching row.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(AddNewPersonRegistrationRequestActivity.this, (view, hourOfDay, minute1) -> onTimeSet(targetView, view, hourOfDay, minute1), hour, minute, true);
        timePickerDialog.show();
    }

    //Clear the break of a specific day
    private void disableDay(String day) {
        // Runs when a break checkbox is unchecked. It unchecks the box, empties the break text
        // back to its placeholder hint and makes it unclickable, leaving the day's slot and
        // duration untouched. Unchecking an already unchecked box fires no listener, so the call
        // from that box's own handler does not loop. Unknown day strings do nothing.
        switch (day) {
            case "MONDAY":
                mondayBreakCheckBox.setChecked(false);
                mondayBreakText.setText("");
                mondayBreakText.setHint(getString(ResourceIds.time_placeholder));
                mondayBreakText.setClickable(false);
                break;
            case "TUESDAY":
                tuesdayBreakCheckBox.setChecked(false);
                tuesdayBreakText.setText("");
                tuesdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                tuesdayBreakText.setClickable(false);
                break;
            case "WEDNESDAY":
                wednesdayBreakCheckBox.setChecked(false);
                wednesdayBreakText.setText("");
                wednesdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                wednesdayBreakText.setClickable(false);

                break;
            case "THURSDAY":
                thursdayBreakCheckBox.setChecked(false);
                thursdayBreakText.setText("");
                thursdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                thursdayBreakText.setClickable(false);


                break;
            case "FRIDAY":
                fridayBreakCheckBox.setChecked(false);
                fridayBreakText.setText("");
                fridayBreakText.setHint(getString(ResourceIds.time_placeholder));
                fridayBreakText.setClickable(false);
                break;
            case "SATURDAY":
                saturdayBreakCheckBox.setChecked(false);
                saturdayBreakText.setText("");
                saturdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                saturdayBreakText.setClickable(false);
                break;
            case "SUNDAY":
                sundayBreakCheckBox.setChecked(false);
                sundayBreakText.setText("");
                sundayBreakText.setHint(getString(ResourceIds.time_placeholder));
                sundayBreakText.setClickable(false);
                break;
            case "PUBLIC_HOLIDAY":
                publicHolidayBreakCheckBox.setChecked(false);
                publicHolidayBreakText.setText("");
                publicHolidayBreakText.setHint(getString(ResourceIds.time_placeholder));
                publicHolidayBreakText.setClickable(false);

                break;
            case "NON_WORKING_DAY":
                nonWorkingBreakCheckBox.setChecked(false);

                nonWorkingBreakText.setText("");
                nonWorkingBreakText.setHint(getString(ResourceIds.time_placeholder));
                nonWorkingBreakText.setClickable(false);
                break;
        }
    }

    //Reset Specific Day Schedule
    private void resetDaySchedule(String day) {
        // Returns a row to its empty state: placeholder start and end, a "00:00" duration, and a
        // cleared, unclickable break. Weekday rows also uncheck the day and disable the break
        // checkbox. Holiday rows instead hide their layout and leave the break checkbox's enabled
        // state alone. submitRegistration stores the placeholders and "00:00" as empty strings.
        switch (day) {
            case "MONDAY":
                mondayCheckBox.setChecked(false);
                mondayStartText.setText(getString(ResourceIds.time_placeholder));
                mondayEndText.setText(getString(ResourceIds.time_placeholder));
                mondayBreakCheckBox.setChecked(false);
                mondayBreakCheckBox.setEnabled(false);
                mondayDurationText.setText("00:00");
                mondayBreakText.setText("");
                mondayBreakText.setHint(getString(ResourceIds.time_placeholder));
                mondayBreakText.setClickable(false);

                break;
            case "TUESDAY":
                tuesdayCheckBox.setChecked(false);
                tuesdayStartText.setText(getString(ResourceIds.time_placeholder));
                tuesdayEndText.setText(getString(ResourceIds.time_placeholder));
                tuesdayBreakCheckBox.setChecked(false);
                tuesdayBreakCheckBox.setEnabled(false);
                tuesdayDurationText.setText("00:00");
                tuesdayBreakText.setText("");
                tuesdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                tuesdayBreakText.setClickable(false);

                break;
            case "WEDNESDAY":
                wednesdayCheckBox.setChecked(false);
                wednesdayStartText.setText(getString(ResourceIds.time_placeholder));
                wednesdayEndText.setText(getString(ResourceIds.time_placeholder));
                wednesdayBreakCheckBox.setChecked(false);
                wednesdayBreakCheckBox.setEnabled(false);
                wednesdayDurationText.setText("00:00");
                wednesdayBreakText.setText("");
                wednesdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                wednesdayBreakText.setClickable(false);

                break;
            case "THURSDAY":

                thursdayCheckBox.setChecked(false);
                thursdayStartText.setText(getString(ResourceIds.time_placeholder));
                thursdayEndText.setText(getString(ResourceIds.time_placeholder));
                thursdayBreakCheckBox.setChecked(false);
                thursdayBreakCheckBox.setEnabled(false);
                thursdayDurationText.setText("00:00");
                thursdayBreakText.setText("");
                thursdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                thursdayBreakText.setClickable(false);

                break;
            case "FRIDAY":

                fridayCheckBox.setChecked(false);
                fridayStartText.setText(getString(ResourceIds.time_placeholder));
                fridayEndText.setText(getString(ResourceIds.time_placeholder));
                fridayBreakCheckBox.setChecked(false);
                fridayBreakCheckBox.setEnabled(false);
                fridayDurationText.setText("00:00");
                fridayBreakText.setText("");
                fridayBreakText.setHint(getString(ResourceIds.time_placeholder));
                fridayBreakText.setClickable(false);

                break;
            case "SATURDAY":
                saturdayCheckBox.setChecked(false);
                saturdayStartText.setText(getString(ResourceIds.time_placeholder));
                saturdayEndText.setText(getString(ResourceIds.time_placeholder));
                saturdayBreakCheckBox.setChecked(false);
                saturdayBreakCheckBox.setEnabled(false);
                saturdayDurationText.setText("00:00");
                saturdayBreakText.setText("");
                saturdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                saturdayBreakText.setClickable(false);

                break;
            case "SUNDAY":
                sundayCheckBox.setChecked(false);
                sundayStartText.setText(getString(ResourceIds.time_placeholder));
                sundayEndText.setText(getString(ResourceIds.time_placeholder));
                sundayBreakCheckBox.setChecked(false);
                sundayBreakCheckBox.setEnabled(false);
                sundayDurationText.setText("00:00");
                sundayBreakText.setText("");
                sundayBreakText.setHint(getString(ResourceIds.time_placeholder));
                sundayBreakText.setClickable(false);
                break;
            case "PUBLIC_HOLIDAY":
                publicHolidayLayout.setVisibility(View.GONE);
                publicHolidayStartText.setText(getString(ResourceIds.time_placeholder));
                publicHolidayEndText.setText(getString(ResourceIds.time_placeholder));
                publicHolidayBreakCheckBox.setChecked(false);
                publicHolidayDurationText.setText("00:00");
                publicHolidayBreakText.setText("");
                publicHolidayBreakText.setHint(getString(ResourceIds.time_placeholder));
                publicHolidayBreakText.setClickable(false);
                break;
            case "NON_WORKING_DAY":
                nonWorkingLayout.setVisibility(View.GONE);
                nonWorkingStartText.setText(getString(ResourceIds.time_placeholder));
                nonWorkingEndText.setText(getString(ResourceIds.time_placeholder));
                nonWorkingBreakCheckBox.setChecked(false);
                nonWorkingDurationText.setText("00:00");
                nonWorkingBreakText.setText("");
                nonWorkingBreakText.setHint(getString(ResourceIds.time_placeholder));
                nonWorkingBreakText.setClickable(false);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setupToolbar and initViews look views up by id.
        setContentView(StringIds.activity_add_new_person_registration_request);

        setCompanyCheckRequired(true);
        setupToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater menuInflater = getMenuInflater();
        // The menu carries the send action handled in onOptionsItemSelected.
        menuInflater.inflate(StyleIds.menu_add_new_person_registration_request, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Clears the image picker's cache before the activity is torn down.
        ImagePickerActivity.clearCache(AddNewPersonRegistrationRequestActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The send action starts validation and submission; returning true marks the item as
        // handled.
        if (menuItem.getItemId() == ViewIds.action_send) {
            submitRegistration();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Writes a validated range to the row in pendingDayIndex. Each end is formatted with
     * dateFormatterForAh; if formatting throws, the same 10:00 AM and 07:00 PM used when a day is
     * checked are shown instead. The duration is the millisecond difference split into days, hours
     * and minutes, and whole days are discarded.
     */
    public void applyTimeRange(Date fromTimes, Date toTimes) {
        String fromFormatted;
        try {
            fromFormatted = dateFormatterForAh.format(fromTimes);
        } catch (Exception ex) {
            ex.printStackTrace();
            fromFormatted = "10:00 AM";
        }

        String toFormatted;
        try {
            toFormatted = dateFormatterForAh.format(toTimes);
        } catch (Exception ex) {
            ex.printStackTrace();
            toFormatted = "07:00 PM";
        }

        // Example: 10:00 to 19:00 is 32,400,000 ms, which gives 0 days, 9 hours and 0 minutes, so
        // "09:00". 09:15 to 17:45 is 30,600,000 ms, which gives 8 hours with 1,800,000 ms left, or
        // 30 minutes, so "08:30".
        long duration = toTimes.getTime() - fromTimes.getTime();
        // Because onTimeRangeSet passes only start-before-end pairs from one day, days is 0 on
        // that path.
        long days = duration / 86400000;
        duration -= days * 86400000;
        int hours = (int) (duration / 3600000);
        duration -= hours * 3600000;
        int minutes = (int) (duration / 60000);
        String durationText = (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":" +
                (minutes < 10 ? "0" + minutes : String.valueOf(minutes));

        // Every new range empties the break text, so a break must be picked again through
        // onTimeSet, which checks it against the new duration. Index -1 or any other value matches
        // no case and writes nothing.
        switch (pendingDayIndex) {
            case 1:
                mondayStartText.setText(fromFormatted);
                mondayEndText.setText(toFormatted);
                mondayDurationText.setText(durationText);
                mondayBreakText.setText("");
                mondayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 2:
                tuesdayStartText.setText(fromFormatted);
                tuesdayEndText.setText(toFormatted);
                tuesdayDurationText.setText(durationText);
                tuesdayBreakText.setText("");
                tuesdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 3:
                wednesdayStartText.setText(fromFormatted);
                wednesdayEndText.setText(toFormatted);
                wednesdayDurationText.setText(durationText);
                wednesdayBreakText.setText("");
                wednesdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 4:
                thursdayStartText.setText(fromFormatted);
                thursdayEndText.setText(toFormatted);
                thursdayDurationText.setText(durationText);
                thursdayBreakText.setText("");
                thursdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 5:
                fridayStartText.setText(fromFormatted);
                fridayEndText.setText(toFormatted);
                fridayDurationText.setText(durationText);
                fridayBreakText.setText("");
                fridayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 6:
                saturdayStartText.setText(fromFormatted);
                saturdayEndText.setText(toFormatted);
                saturdayDurationText.setText(durationText);
                saturdayBreakText.setText("");
                saturdayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 7:
                sundayStartText.setText(fromFormatted);
                sundayEndText.setText(toFormatted);
                sundayDurationText.setText(durationText);
                sundayBreakText.setText("");
                sundayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 8:
                publicHolidayStartText.setText(fromFormatted);
                publicHolidayEndText.setText(toFormatted);
                publicHolidayDurationText.setText(durationText);
                publicHolidayBreakText.setText("");
                publicHolidayBreakText.setHint(getString(ResourceIds.time_placeholder));
                break;
            case 9:
                nonWorkingStartText.setText(fromFormatted);
                nonWorkingEndText.setText(toFormatted);
                nonWorkingDurationText.setText(durationText);
                nonWorkingBreakText.setText("");
                nonWorkingBreakText.setHint(getString(ResourceIds.time_placeholder));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; views that match no branch are ignored.
        int viewId = v.getId();
        if (viewId == ViewIds.iv_help) {
            // Opens the help dialog keyed to the EMPLOYEE_SELF_REGISTRATION flow value.
            CommonMethods.showHelpDialog(this, ApplicationFlow.EMPLOYEE_SELF_REGISTRATION.getValue());
        } else if (viewId == ViewIds.iv_profile_image) {
            // Handle profile image picker button click
            pickProfileImage();
        } else if (viewId == ViewIds.tv_select_dob) {
            // The date of birth picker opens at today. setMaxDate, applied after show, caps it at
            // the current moment, so future dates cannot be picked.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(this, (view, y, m, d) -> onDobSet(view, y, m, d), year, month, day);
            dialog.show();
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else if (viewId == ViewIds.tv_select_joining_date) {
            // Handle joining date picker click
            Calendar calendar = Calendar.getInstance();
            // The joining date is capped at today in the same way.
            DatePickerDialog dialog = new DatePickerDialog(this, (view, y, m, d) -> onJoiningDateSet(view, y, m, d), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else if (viewId == ViewIds.ll_monday_time_slot) {
            // A slot row opens the range picker only when its day is checked. pendingDayIndex is
            // set first so the callback writes to this row. The same rule holds for each day below
            // and for the two holiday rows, which use 8 and 9.
            if (mondayCheckBox.isChecked()) {
                pendingDayIndex = 1;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }

        } else if (viewId == ViewIds.ll_tuesday_time_slot) {
            if (tuesdayCheckBox.isChecked()) {
                pendingDayIndex = 2;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }

        } else if (viewId == ViewIds.ll_wednesday_time_slot) {
            if (wednesdayCheckBox.isChecked()) {
                pendingDayIndex = 3;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }

        } else if (viewId == ViewIds.ll_thursday_time_slot) {
            if (thursdayCheckBox.isChecked()) {
                pendingDayIndex = 4;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }


        } else if (viewId == ViewIds.ll_friday_time_slot) {
            if (fridayCheckBox.isChecked()) {
                pendingDayIndex = 5;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }

        } else if (viewId == ViewIds.ll_saturday_time_slot) {
            if (saturdayCheckBox.isChecked()) {
                pendingDayIndex = 6;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }


        } else if (viewId == ViewIds.ll_sunday_time_slot) {
            if (sundayCheckBox.isChecked()) {
                pendingDayIndex = 7;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }

        } else if (viewId == ViewIds.ll_public_holiday_time_slot) {
            if (publicHolidayCheckBox.isChecked()) {
                pendingDayIndex = 8;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }

        } else if (viewId == ViewIds.ll_non_working_day_time_slot) {
            if (nonWorkingCheckBox.isChecked()) {
                pendingDayIndex = 9;
                showTimeRangePicker();
            } else {
                CommonMethods.showToast(getString(ResourceIds.select_day_first));
            }


        } else if (viewId == ViewIds.tv_monday_break) {
            // A break text sets pendingDayIndex so onTimeSet compares the pick with this row's
            // duration, then opens the time picker for this text. The text only receives taps
            // while clickable, which follows its break checkbox.
            pendingDayIndex = 1;
            showTimePicker(mondayBreakText);

        } else if (viewId == ViewIds.tv_tuesday_break) {
            pendingDayIndex = 2;
            showTimePicker(tuesdayBreakText);

        } else if (viewId == ViewIds.tv_wednesday_break) {
            pendingDayIndex = 3;
            showTimePicker(wednesdayBreakText);

        } else if (viewId == ViewIds.tv_thursday_break) {
            pendingDayIndex = 4;
            showTimePicker(thursdayBreakText);


        } else if (viewId == ViewIds.tv_friday_break) {
            pendingDayIndex = 5;
            showTimePicker(fridayBreakText);

        } else if (viewId == ViewIds.tv_saturday_break) {
            pendingDayIndex = 6;
            showTimePicker(saturdayBreakText);

        } else if (viewId == ViewIds.tv_sunday_break) {
            pendingDayIndex = 7;
            showTimePicker(sundayBreakText);


        } else if (viewId == ViewIds.tv_public_holiday_break) {
            pendingDayIndex = 8;
            showTimePicker(publicHolidayBreakText);


        } else if (viewId == ViewIds.tv_non_working_day_break) {
            pendingDayIndex = 9;
            showTimePicker(nonWorkingBreakText);


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int buttonId = button.getId();
        // The overtime checkbox only shows or hides the amount row. The amount is checked at
        // submit only while the box is checked.
        if (buttonId == ViewIds.cb_over_time) {
            if (isChecked) {
                overTimeLayout.setVisibility(View.VISIBLE);
            } else {
                overTimeLayout.setVisibility(View.GONE);
            }
        } else if (buttonId == ViewIds.cb_monday) {
            // Checking a weekday fills the default 10:00 AM to 07:00 PM slot, the 09:00 duration
            // and the 04:30 break, and enables and checks its break checkbox. Unchecking resets
            // the row. Either way updateTimeSlotLabels runs, because the set of non-working days
            // has changed.
            if (isChecked) {
                mondayStartText.setText("10:00 AM");
                mondayEndText.setText("07:00 PM");
                mondayDurationText.setText("09:00");
                mondayBreakText.setText("04:30");
                mondayBreakCheckBox.setEnabled(true);
                // Checking the break box fires the matching break branch below, which already
                // makes the break text clickable; the next line sets the same state.
                mondayBreakCheckBox.setChecked(true);
                mondayBreakText.setClickable(true);

            } else {
                resetDaySchedule("MONDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_tuesday) {
            if (isChecked) {
                tuesdayStartText.setText("10:00 AM");
                tuesdayEndText.setText("07:00 PM");
                tuesdayDurationText.setText("09:00");
                tuesdayBreakText.setText("04:30");
                tuesdayBreakCheckBox.setEnabled(true);
                tuesdayBreakCheckBox.setChecked(true);
                tuesdayBreakText.setClickable(true);

            } else {
                resetDaySchedule("TUESDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_wednesday) {
            if (isChecked) {
                wednesdayStartText.setText("10:00 AM");
                wednesdayEndText.setText("07:00 PM");
                wednesdayDurationText.setText("09:00");
                wednesdayBreakText.setText("04:30");
                wednesdayBreakCheckBox.setEnabled(true);
                wednesdayBreakCheckBox.setChecked(true);
                wednesdayBreakText.setClickable(true);

            } else {
                resetDaySchedule("WEDNESDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_thursday) {
            if (isChecked) {
                thursdayStartText.setText("10:00 AM");
                thursdayEndText.setText("07:00 PM");
                thursdayDurationText.setText("09:00");
                thursdayBreakText.setText("04:30");
                thursdayBreakCheckBox.setEnabled(true);
                thursdayBreakCheckBox.setChecked(true);
                thursdayBreakText.setClickable(true);

            } else {
                resetDaySchedule("THURSDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_friday) {
            if (isChecked) {
                fridayStartText.setText("10:00 AM");
                fridayEndText.setText("07:00 PM");
                fridayDurationText.setText("09:00");
                fridayBreakText.setText("04:30");
                fridayBreakCheckBox.setEnabled(true);
                fridayBreakCheckBox.setChecked(true);
                fridayBreakText.setClickable(true);

            } else {
                resetDaySchedule("FRIDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_saturday) {
            if (isChecked) {
                saturdayStartText.setText("10:00 AM");
                saturdayEndText.setText("07:00 PM");
                saturdayDurationText.setText("09:00");
                saturdayBreakText.setText("04:30");
                saturdayBreakCheckBox.setEnabled(true);
                saturdayBreakCheckBox.setChecked(true);
                saturdayBreakText.setClickable(true);

            } else {
                resetDaySchedule("SATURDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_sunday) {
            if (isChecked) {

                sundayStartText.setText("10:00 AM");
                sundayEndText.setText("07:00 PM");
                sundayDurationText.setText("09:00");
                sundayBreakText.setText("04:30");
                sundayBreakCheckBox.setEnabled(true);
                sundayBreakCheckBox.setChecked(true);
                sundayBreakText.setClickable(true);

            } else {
                resetDaySchedule("SUNDAY");
            }
            updateTimeSlotLabels();
        } else if (buttonId == ViewIds.cb_public_holiday) {
            // Checking the public holiday shows the holiday section if it is hidden, then its own
            // layout, with the same defaults as a weekday. Unchecking resets and hides the row,
            // and hides the whole section only if the non-working day is also unchecked.
            if (isChecked) {
                if (holidaySection.getVisibility() == View.GONE) {
                    holidaySection.setVisibility(View.VISIBLE);
                }
                publicHolidayLayout.setVisibility(View.VISIBLE);

                publicHolidayStartText.setText("10:00 AM");
                publicHolidayEndText.setText("07:00 PM");
                publicHolidayDurationText.setText("09:00");
                publicHolidayBreakText.setText("04:30");
                publicHolidayBreakCheckBox.setChecked(true);
                publicHolidayBreakText.setClickable(true);


            } else {

                resetDaySchedule("PUBLIC_HOLIDAY");
                publicHolidayLayout.setVisibility(View.GONE);
                if (!nonWorkingCheckBox.isChecked()) {
                    holidaySection.setVisibility(View.GONE);
                }
            }
        } else if (buttonId == ViewIds.cb_non_working_day) {
            // Same handling for the non-working day. This branch also runs when
            // updateTimeSlotLabels unchecks the box because every weekday is checked.
            if (isChecked) {

                if (holidaySection.getVisibility() == View.GONE) {
                    holidaySection.setVisibility(View.VISIBLE);
                }
                nonWorkingLayout.setVisibility(View.VISIBLE);

                nonWorkingStartText.setText("10:00 AM");
                nonWorkingEndText.setText("07:00 PM");
                nonWorkingDurationText.setText("09:00");
                nonWorkingBreakText.setText("04:30");
                nonWorkingBreakCheckBox.setChecked(true);
                nonWorkingBreakText.setClickable(true);

            } else {
                resetDaySchedule("NON_WORKING_DAY");

                nonWorkingLayout.setVisibility(View.GONE);
                if (!publicHolidayCheckBox.isChecked()) {
                    holidaySection.setVisibility(View.GONE);
                }
            }
        } else if (buttonId == ViewIds.cb_monday_break) {
            // A break checkbox only decides whether its break time can be edited. Unchecking it
            // also clears that time through disableDay.
            if (isChecked) {
                mondayBreakText.setClickable(true);
            } else {
                disableDay("MONDAY");
            }
        } else if (buttonId == ViewIds.cb_tuesday_break) {
            if (isChecked) {
                tuesdayBreakText.setClickable(true);
            } else {
                disableDay("TUESDAY");
            }
        } else if (buttonId == ViewIds.cb_wednesday_break) {
            if (isChecked) {
                wednesdayBreakText.setClickable(true);
            } else {
                disableDay("WEDNESDAY");
            }
        } else if (buttonId == ViewIds.cb_thursday_break) {
            if (isChecked) {
                thursdayBreakText.setClickable(true);
            } else {
                disableDay("THURSDAY");
            }
        } else if (buttonId == ViewIds.cb_friday_break) {
            if (isChecked) {
                fridayBreakText.setClickable(true);
            } else {
                disableDay("FRIDAY");
            }
        } else if (buttonId == ViewIds.cb_saturday_break) {
            if (isChecked) {
                saturdayBreakText.setClickable(true);
            } else {
                disableDay("SATURDAY");
            }
        } else if (buttonId == ViewIds.cb_sunday_break) {
            if (isChecked) {
                sundayBreakText.setClickable(true);
            } else {
                disableDay("SUNDAY");
            }
        } else if (buttonId == ViewIds.cb_public_holiday_break) {
            if (isChecked) {
                publicHolidayBreakText.setClickable(true);
            } else {
                disableDay("PUBLIC_HOLIDAY");
            }
        } else if (buttonId == ViewIds.cb_non_working_day_break) {
            if (isChecked) {
                nonWorkingBreakText.setClickable(true);

            } else {
                disableDay("NON_WORKING_DAY");
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The work type choice only swaps the hint text. The type itself is read from the radios
        // when the model is built.
        if (checkedId == ViewIds.rb_full_time) {
            workTypeHintText.setText(getString(ResourceIds.full_time_hint));
        } else if (checkedId == ViewIds.rb_part_time) {
            workTypeHintText.setText(getString(ResourceIds.part_time_hint));
        }
    }

    /**
     * Uploads the picked photo to profileImagesRef, then the company code, then the model's
     * type-and-mobile key, then a timestamped .jpg name, and continues in onUploadSuccess or
     * onUploadFailed. The progress dialog shown here is hidden by onUploadFailed,
     * onDownloadUrlFailed, onRegistrationSaved or onRegistrationFailed.
     */
    private void uploadProfileImage(Uri selectedPhotoUri, PersonModel personModel) {

        CommonMethods.showProgressDialog(this);

        // Create a unique file name using current date/time
        String dateTime = photoNameFormat.format(new Date());
        // The name is the day, the abbreviated month, the four-digit year, an underscore and the
        // time to the second, followed by ".jpg".
        String imageName = dateTime + ".jpg";

        // Create Firebase Storage reference folder by company and mobile number
        StorageReference storageRef = AttendanceApplication.profileImagesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(personModel.getUserType_mobileNo())
                .child(imageName);

        // Upload image to Firebase Storage
        storageRef.putFile(selectedPhotoUri)
                .addOnSuccessListener(taskSnapshot -> onUploadSuccess(storageRef, personModel, imageName, taskSnapshot))
                .addOnFailureListener(e -> onUploadFailed(e));

    }

    //Register New Employee
    private void submitRegistration() {
        // Reads every input once here. The nested listeners below use these captured values, so
        // the data sent is what was on the form when send was pressed, not when the queries
        // return.
        String employeeName = employeeNameEdit.getText().toString().trim();
        String mobileNo = mobileNoEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String dob = dobEdit.getText().toString().trim();
        String joiningDate = joiningDateEdit.getText().toString().trim();
        String designation = designationEdit.getText().toString().trim();
        // The selected spinner item is cast to LocationModel. The placeholder is also a
        // LocationModel, and its "-1" code is rejected further down.
        String branchName = ((LocationModel) locationSpinner.getSelectedItem()).getName();
        String branchCode = ((LocationModel) locationSpinner.getSelectedItem()).getCode();
        // Commas are stripped from salary and overtime before parsing, so "25,000" becomes
        // "25000".
        String salaryAmountStr = salaryEdit.getText().toString().trim().replaceAll(",", "");
        String otEntryStr = overTimeEdit.getText().toString().trim().replaceAll(",", "");
        String currencySymbol = currencySymbolEdit.getText().toString().trim();
        // Collects the branches flagged as selected in the adapter. An empty list blocks
        // submission only when geo-fence is both available and switched on.
        ArrayList selectedLocations = new ArrayList();
        LocationAdapter3 locationAdapter = this.locationAdapter;
        if (locationAdapter != null) {
            ArrayList allLocations = locationAdapter.getLocations();
            int count = allLocations.size();
            for (int index = 0; index < count; ++index) {
                if (((LocationModel) allLocations.get(index)).isSelected()) {
                    selectedLocations.add((LocationModel) allLocations.get(index));
                }
            }
        }
        // Validation stops at the first failing rule, in this order: name, date of birth, joining
        // date, mobile number, designation, currency symbol, branch chosen and not blocked, email
        // present and valid, password, salary, overtime amount when overtime is on, geo-fence
        // branches, and at least one checked weekday.
        boolean hasErr = false;
        if (employeeName.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Employee Name.", null, getString(ResourceIds.ok));
        } else if (dob.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Select Date Of Birth.", null, getString(ResourceIds.ok));
        } else if (joiningDate.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Select Joining Date.", null, getString(ResourceIds.ok));
        } else if (mobileNo.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Mobile No.", null, getString(ResourceIds.ok));
        } else if (mobileNo.contains("+")) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), getString(ResourceIds.invalid_mobile_no), null, getString(ResourceIds.ok));
        } else if (designation.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Designation.", null, getString(ResourceIds.ok));
        } else if (currencySymbol.trim().isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Currency Symbol.", null, getString(ResourceIds.ok));
        } else if (branchCode.equalsIgnoreCase(String.valueOf(-1))) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Select Work For Company Branch.", null, getString(ResourceIds.ok));
        } else if (Boolean.parseBoolean(((LocationModel) locationSpinner.getSelectedItem()).getIsBlocked())) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "You are not allow to register this employee inside this " + branchName + " company branch as this company branch is blocked.", null, getString(ResourceIds.ok));
        } else if (email.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Email ID.", null, getString(ResourceIds.ok));
        } else if (!CommonMethods.isValidEmail(email)) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), getString(ResourceIds.invalid_email), null, getString(ResourceIds.ok));
        } else if (password.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Password.", null, getString(ResourceIds.ok));
        } else if (salaryAmountStr.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Salary Amount.", null, getString(ResourceIds.ok));
        } else if (Integer.parseInt(salaryAmountStr) == 0) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Valid Salary Amount.", null, getString(ResourceIds.ok));
        } else if (overTimeCheckBox.isChecked() && otEntryStr.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter OverTime Amount.", null, getString(ResourceIds.ok));
        } else if (overTimeCheckBox.isChecked() && Double.parseDouble(otEntryStr) == 0.0D) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Enter Valid OverTime Amount.", null, getString(ResourceIds.ok));
        } else if (CommonMethods.isGeoFenceEnabled() && geoFenceOptionGroup.getCheckedRadioButtonId() == ViewIds.rb_geo_fence_enabled && selectedLocations.isEmpty()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), "Choose Company Branch For Geo-Fence.", null, getString(ResourceIds.ok));
        } else if (!mondayCheckBox.isChecked() && !tuesdayCheckBox.isChecked() && !wednesdayCheckBox.isChecked() && !thursdayCheckBox.isChecked() && !fridayCheckBox.isChecked() && !saturdayCheckBox.isChecked() && !sundayCheckBox.isChecked()) {
            CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), getString(ResourceIds.select_working_day), null, getString(ResourceIds.ok));
        } else {
            // Builds one ShopTimingModel per row in a fixed order: Monday to Sunday, then public
            // holiday, then non-working day, unchecked rows included. A reset row is saved with
            // empty start, end, duration and break text and its break flag false.
            ArrayList shopTimingList = new ArrayList();
            StringBuilder errBuilder = new StringBuilder();
            // A checked day whose break box is checked but whose break text is empty adds its
            // error message instead of a model and sets hasErr.
            if (mondayCheckBox.isChecked() && mondayBreakCheckBox.isChecked() && mondayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.monday)));
                hasErr = true;
            } else {
                String dayStr = "MONDAY";
                // Placeholder times and the "00:00" duration map to empty strings, so the stored
                // model never holds the placeholder text.
                String fromAt = !mondayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? mondayStartText.getText().toString().trim() : "";
                String toAt = !mondayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? mondayEndText.getText().toString().trim() : "";
                String durEntry = !mondayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? mondayDurationText.getText().toString().trim() : "";
                boolean hasBrk = mondayBreakCheckBox.isChecked();
                String breakEntry = mondayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            // Later rows test !hasErr first. Once a row has failed, they skip the break check and
            // add their models, but the list is discarded because hasErr shows the alert and
            // nothing is sent. Only the first failing row's message is appended.
            if (!hasErr && tuesdayCheckBox.isChecked() && tuesdayBreakCheckBox.isChecked() && tuesdayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.tuesday)));
                hasErr = true;
            } else {
                String dayStr = "TUESDAY";
                String fromAt = !tuesdayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? tuesdayStartText.getText().toString().trim() : "";
                String toAt = !tuesdayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? tuesdayEndText.getText().toString().trim() : "";
                String durEntry = !tuesdayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? tuesdayDurationText.getText().toString().trim() : "";
                boolean hasBrk = tuesdayBreakCheckBox.isChecked();
                String breakEntry = tuesdayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && wednesdayCheckBox.isChecked() && wednesdayBreakCheckBox.isChecked() && wednesdayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.wednesday)));
                hasErr = true;
            } else {
                String dayStr = "WEDNESDAY";
                String fromAt = !wednesdayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? wednesdayStartText.getText().toString().trim() : "";
                String toAt = !wednesdayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? wednesdayEndText.getText().toString().trim() : "";
                String durEntry = !wednesdayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? wednesdayDurationText.getText().toString().trim() : "";
                boolean hasBrk = wednesdayBreakCheckBox.isChecked();
                String breakEntry = wednesdayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && thursdayCheckBox.isChecked() && thursdayBreakCheckBox.isChecked() && thursdayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.thursday)));
                hasErr = true;
            } else {
                String dayStr = "THURSDAY";
                String fromAt = !thursdayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? thursdayStartText.getText().toString().trim() : "";
                String toAt = !thursdayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? thursdayEndText.getText().toString().trim() : "";
                String durEntry = !thursdayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? thursdayDurationText.getText().toString().trim() : "";
                boolean hasBrk = thursdayBreakCheckBox.isChecked();
                String breakEntry = thursdayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && fridayCheckBox.isChecked() && fridayBreakCheckBox.isChecked() && fridayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.friday)));
                hasErr = true;
            } else {
                String dayStr = "FRIDAY";
                String fromAt = !fridayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? fridayStartText.getText().toString().trim() : "";
                String toAt = !fridayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? fridayEndText.getText().toString().trim() : "";
                String durEntry = !fridayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? fridayDurationText.getText().toString().trim() : "";
                boolean hasBrk = fridayBreakCheckBox.isChecked();
                String breakEntry = fridayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && saturdayCheckBox.isChecked() && saturdayBreakCheckBox.isChecked() && saturdayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.saturday)));
                hasErr = true;
            } else {
                String dayStr = "SATURDAY";
                String fromAt = !saturdayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? saturdayStartText.getText().toString().trim() : "";
                String toAt = !saturdayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? saturdayEndText.getText().toString().trim() : "";
                String durEntry = !saturdayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? saturdayDurationText.getText().toString().trim() : "";
                boolean hasBrk = saturdayBreakCheckBox.isChecked();
                String breakEntry = saturdayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && sundayCheckBox.isChecked() && sundayBreakCheckBox.isChecked() && sundayBreakText.getText().toString().trim().isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.sunday)));
                hasErr = true;
            } else {
                String dayStr = "SUNDAY";
                String fromAt = !sundayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? sundayStartText.getText().toString().trim() : "";
                String toAt = !sundayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? sundayEndText.getText().toString().trim() : "";
                String durEntry = !sundayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? sundayDurationText.getText().toString().trim() : "";
                boolean hasBrk = sundayBreakCheckBox.isChecked();
                String breakEntry = sundayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && publicHolidayCheckBox.isChecked() && publicHolidayBreakCheckBox
                    .isChecked() && publicHolidayBreakText.getText().toString().trim()
                    .isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.public_holiday)));
                hasErr = true;
            } else {
                String dayStr = "PUBLIC_HOLIDAY";
                String fromAt = !publicHolidayStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? publicHolidayStartText.getText().toString().trim() : "";
                String toAt = !publicHolidayEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? publicHolidayEndText.getText().toString().trim() : "";
                String durEntry = !publicHolidayDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? publicHolidayDurationText.getText().toString().trim() : "";
                boolean hasBrk = publicHolidayBreakCheckBox.isChecked();
                String breakEntry = publicHolidayBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            if (!hasErr && nonWorkingCheckBox.isChecked() && nonWorkingBreakCheckBox
                    .isChecked() && nonWorkingBreakText.getText().toString().trim()
                    .isEmpty()) {
                errBuilder.append(String.format(getString(ResourceIds.enter_break_time_format), getString(ResourceIds.non_working_day)));
                hasErr = true;
            } else {
                String dayStr = "NON_WORKING_DAY";
                String fromAt = !nonWorkingStartText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? nonWorkingStartText.getText().toString().trim() : "";
                String toAt = !nonWorkingEndText.getText().toString().trim().equalsIgnoreCase(getString(ResourceIds.time_placeholder)) ? nonWorkingEndText.getText().toString().trim() : "";
                String durEntry = !nonWorkingDurationText.getText().toString().trim().equalsIgnoreCase("00:00") ? nonWorkingDurationText.getText().toString().trim() : "";
                boolean hasBrk = nonWorkingBreakCheckBox.isChecked();
                String breakEntry = nonWorkingBreakText.getText().toString().trim();
                ShopTimingModel stm = new ShopTimingModel(dayStr, fromAt, toAt, durEntry, hasBrk, breakEntry);
                shopTimingList.add(stm);
            }

            // If a break is missing, the alert shows that one message. Otherwise a confirmation
            // dialog with "Send Now" and a cancel button is shown.
            if (hasErr) {
                CommonMethods.showAlertDialog(this, getString(ResourceIds.alert), errBuilder.toString(), null, getString(ResourceIds.ok));
            } else {
                String title = getString(ResourceIds.confirmation);
                String message = getString(ResourceIds.send_registration_request_message);
                String positiveText = "Send Now";
                String negativeText = getResources().getString(ResourceIds.cancel);
                // Both callbacks dismiss the dialog, but only onDialogOpen goes on with the
                // submission.
                CommonMethods.showAlertDialog(this, title, message, null, positiveText, negativeText, new DialogStateListener() {
                    @Override
                    public void onDialogOpen(androidx.appcompat.app.AlertDialog dialogInterface) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }

                        // The progress dialog stays up across both queries, and every error or
                        // duplicate branch below hides it before showing its alert.
                        CommonMethods.showProgressDialog(AddNewPersonRegistrationRequestActivity.this);
                        // First duplicate check: an existing registration request in this company
                        // with the same emailId stops the send with the
                        // registration_request_exists alert. addListenerForSingleValueEvent reads
                        // once and then detaches.
                        AttendanceApplication.registrationRequestsRef
                                .child((AppPreferences.getString("KEY_COMPANY_CODE", "")))
                                .orderByChild("emailId")
                                .equalTo(email)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        CommonMethods.hideProgressDialog(AddNewPersonRegistrationRequestActivity.this);
                                        CommonMethods.showAlertDialog(AddNewPersonRegistrationRequestActivity.this, getString(ResourceIds.alert), String.format(getString(ResourceIds.query_error_format), databaseError.getMessage()), null, getString(ResourceIds.ok));
                                    }

                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (!dataSnapshot.exists()) {
                                            // Second check, run only when no request matched: an
                                            // existing employee in this company with the same
                                            // emailId stops the send with the email_already_exists
                                            // alert.
                                            AttendanceApplication.employeesRef
                                                    .child((AppPreferences.getString("KEY_COMPANY_CODE", "")))
                                                    .orderByChild("emailId")
                                                    .equalTo(email)
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                            CommonMethods.hideProgressDialog(AddNewPersonRegistrationRequestActivity.this);
                                                            CommonMethods.showAlertDialog(AddNewPersonRegistrationRequestActivity.this, getString(ResourceIds.alert), String.format(getString(ResourceIds.query_error_format), databaseError.getMessage()), null, getString(ResourceIds.ok));
                                                        }

                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            if (!dataSnapshot.exists()) {
                                                                // Builds the request record from the captured inputs
                                                                // plus the current state of the checkboxes, radio
                                                                // groups and country picker. Tracking always starts
                                                                // off for a new request.
                                                                PersonModel personModel = new PersonModel();
                                                                personModel.setTrackingEnable(false);
                                                                personModel.setName(employeeName);
                                                                personModel.setMobileNo(mobileNo);
                                                                personModel.setMobileDialerCode(countryCodePicker.getSelectedCountryCodeWithPlus());
                                                                personModel.setCountryCode(countryCodePicker.getSelectedCountryNameCode());
                                                                personModel.setCountryName(countryCodePicker.getSelectedCountryName());
                                                                personModel.setEmailId(email);
                                                                personModel.setPassword(password);
                                                                personModel.setWorkForBranchCode(branchCode);
                                                                personModel.setWorkForBranchName(branchName);
                                                                personModel.setJoiningDate(joiningDate);
                                                                personModel.setDob(dob);
                                                                personModel.setDesignation(designation);
                                                                personModel.setNotifyAdminForPunchIn(notifyPunchInCheckBox.isChecked());
                                                                personModel.setNotifyAdminForPunchOut(notifyPunchOutCheckBox.isChecked());
                                                                personModel.setCaptureSelfiePhotoWhileMarkAttendance(captureSelfieCheckBox.isChecked());
                                                                personModel.setUserType(AppConstants.USER_TYPE_EMPLOYEE);
                                                                personModel.setCurrencySymbol(currencySymbol);

                                                                // Geo-fence attendance is enabled only in credential
                                                                // mode, with the geo-fence feature available and the
                                                                // enabled radio chosen. In that case the mapped
                                                                // locations are the selected branches as a Gson JSON
                                                                // string; every other case stores false and an empty
                                                                // string.
                                                                if (attendanceVerificationGroup.getCheckedRadioButtonId() == ViewIds.rb_verify_credential) {
                                                                    if (CommonMethods.isGeoFenceEnabled()) {
                                                                        personModel.setAllowToMarkAttendanceFromGeoFence(geoFenceOptionGroup.getCheckedRadioButtonId() == ViewIds.rb_geo_fence_enabled);
                                                                        personModel.setMappedLocations(geoFenceOptionGroup.getCheckedRadioButtonId() == ViewIds.rb_geo_fence_enabled ? new Gson().toJson(selectedLocations) : "");
                                                                    } else {
                                                                        personModel.setAllowToMarkAttendanceFromGeoFence(false);
                                                                        personModel.setMappedLocations("");
                                                                    }
                                                                } else {
                                                                    personModel.setAllowToMarkAttendanceFromGeoFence(false);
                                                                    personModel.setMappedLocations("");
                                                                }

                                                                // Stores the toString text of
                                                                // VerificationMode.CREDENTIAL or
                                                                // VerificationMode.QR_CODE, chosen by the
                                                                // verification radio.
                                                                personModel.setShowMarkAttendanceOptionWhenVerifyAccountThough((attendanceVerificationGroup.getCheckedRadioButtonId() == ViewIds.rb_verify_credential ? VerificationMode.CREDENTIAL : VerificationMode.QR_CODE).toString());
                                                                personModel.setAllowToMarkAttendanceUsingMobile(mobileAttendanceGroup.getCheckedRadioButtonId() == ViewIds.rb_mobile_attendance_allowed);
                                                                // With mobile attendance off, ownership is ANY and
                                                                // personal device use is false whatever the
                                                                // ownership radio shows. With it on, the radio picks
                                                                // ANY or PERSONAL; if neither ownership radio is
                                                                // checked, both fields stay unset.
                                                                if (!personModel.isAllowToMarkAttendanceUsingMobile()) {
                                                                    personModel.setAllowToMarkAttendanceFromPersonalDevice(false);
                                                                    personModel.setAttendanceDeviceOwnerShip(DeviceOwnership.ANY.toString());
                                                                } else {
                                                                    if (deviceOwnershipGroup.getCheckedRadioButtonId() == ViewIds.rb_device_any) {
                                                                        personModel.setAttendanceDeviceOwnerShip(DeviceOwnership.ANY.toString());
                                                                        personModel.setAllowToMarkAttendanceFromPersonalDevice(false);
                                                                    } else {
                                                                        if (deviceOwnershipGroup.getCheckedRadioButtonId() == ViewIds.rb_device_personal) {
                                                                            personModel.setAttendanceDeviceOwnerShip(DeviceOwnership.PERSONAL.toString());
                                                                            personModel.setAllowToMarkAttendanceFromPersonalDevice(true);
                                                                        }
                                                                    }
                                                                }

                                                                // Device id and name are recorded whenever the
                                                                // ownership radio is not "any", regardless of the
                                                                // mobile attendance choice. They come from the
                                                                // device this form is running on.
                                                                if (deviceOwnershipGroup.getCheckedRadioButtonId() == ViewIds.rb_device_any) {
                                                                    personModel.setDeviceId("");
                                                                    personModel.setDeviceName("");
                                                                } else {
                                                                    personModel.setDeviceId(CommonMethods.getDeviceId());
                                                                    personModel.setDeviceName(CommonMethods.getDeviceName());
                                                                }

                                                                // Builds the composite "type-mobile" and
                                                                // "type-email" keys from
                                                                // AppConstants.USER_TYPE_EMPLOYEE. The mobile key
                                                                // also names the storage folder in
                                                                // uploadProfileImage.
                                                                personModel.setUserType_mobileNo(AppConstants.USER_TYPE_EMPLOYEE + "-" + mobileNo);
                                                                personModel.setUserType_emailId(AppConstants.USER_TYPE_EMPLOYEE + "-" + email);
                                                                // Salary is stored as an int, and overtime as a
                                                                // double, or 0.0 when overtime is off.
                                                                personModel.setAmount(Integer.parseInt(salaryAmountStr));
                                                                personModel.setAllowOverTimeAllowance(overTimeCheckBox.isChecked());
                                                                personModel.setOverTimeAmount(overTimeCheckBox.isChecked() ? Double.parseDouble(otEntryStr) : 0.0D);
                                                                personModel.setTimeSlotList(shopTimingList);
                                                                personModel.setSubscriptionPlanExpiryDate(CommonMethods.getSubscriptionPlanExpiryDate());
                                                                // If neither work type radio is checked, the work
                                                                // type stays unset.
                                                                if (fullTimeRadio.isChecked()) {
                                                                    personModel.setWorkType(AppConstants.WORK_TYPE_FULL_TIME);
                                                                } else {
                                                                    if (partTimeRadio.isChecked()) {
                                                                        personModel.setWorkType(AppConstants.WORK_TYPE_PART_TIME);
                                                                    }
                                                                }

                                                                // With a photo, the save happens only after the
                                                                // upload and the download URL lookup. Without one,
                                                                // the image fields are empty strings and the record
                                                                // is saved at once.
                                                                if (selectedPhotoUri != null) {
                                                                    uploadProfileImage(selectedPhotoUri, personModel);
                                                                } else {
                                                                    personModel.setProfileImage("");
                                                                    personModel.setProfileImageName("");

                                                                    saveEmployeeRecord(personModel);
                                                                }
                                                            } else {
                                                                CommonMethods.hideProgressDialog(AddNewPersonRegistrationRequestActivity.this);
                                                                CommonMethods.showAlertDialog(AddNewPersonRegistrationRequestActivity.this, getString(ResourceIds.alert), getString(ResourceIds.email_already_exists), null, getString(ResourceIds.ok));
                                                            }
                                                        }
                                                    });
                                        } else {
                                            CommonMethods.hideProgressDialog(AddNewPersonRegistrationRequestActivity.this);
                                            CommonMethods.showAlertDialog(AddNewPersonRegistrationRequestActivity.this, getString(ResourceIds.alert), getString(ResourceIds.registration_request_exists), null, getString(ResourceIds.ok));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onDialogClose(androidx.appcompat.app.AlertDialog dialogInterface) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }

                    }
                });
            }
        }
    }

    /**
     * Saves under registrationRequestsRef, then the company code, then a new push key. The key is
     * generated on the client first and stored in the model as firebaseKey, so the record carries
     * its own key. Nothing is written if no key comes back.
     */
    private void saveEmployeeRecord(PersonModel personModel) {
        String employeEemailRefKey = (AttendanceApplication.registrationRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).push().getKey());
        if (employeEemailRefKey != null) {
            personModel.setFirebaseKey(employeEemailRefKey);

            DatabaseReference employeeUserAccountRef = AttendanceApplication.registrationRequestsRef
                    .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .child(employeEemailRefKey);

            employeeUserAccountRef.setValue(personModel)
                    .addOnSuccessListener(aVoid -> onRegistrationSaved(personModel, aVoid))
                    .addOnFailureListener(e -> onRegistrationFailed(e));
        }
    }

    // Show Image Source Dialog
    private void showImageSourceDialog() {
        // Lets the user choose camera or gallery. Either choice starts ImagePickerActivity with
        // request code 253.
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.ImagePickerListener() {
            @Override
            public void onCameraSelected() {
                openCamera();
            }

            @Override
            public void onGallerySelected() {
                openGallery();
            }
        });
    }


    /**
     * Recomputes which weekdays are unchecked and adapts the non-working part of the holiday
     * section. Names are joined with " , " in week order; with Saturday and Sunday unchecked, the
     * label is the saturday string, then " , ", then the sunday string.
     */
    private void updateTimeSlotLabels() {
        //Handle time slots to adjust labels based on which days are checked
        String missingDaysLabel = "";

        if (!mondayCheckBox.isChecked()) {
            missingDaysLabel = getString(ResourceIds.monday);
        }

        if (!tuesdayCheckBox.isChecked()) {
            if (missingDaysLabel.isEmpty()) {
                missingDaysLabel = getString(ResourceIds.tuesday);
            } else {
                missingDaysLabel += " , " + getString(ResourceIds.tuesday);
            }
        }

        if (!wednesdayCheckBox.isChecked()) {
            if (missingDaysLabel.isEmpty()) {
                missingDaysLabel = getString(ResourceIds.wednesday);
            } else {
                missingDaysLabel += " , " + getString(ResourceIds.wednesday);
            }
        }
        if (!thursdayCheckBox.isChecked()) {
            if (missingDaysLabel.isEmpty()) {
                missingDaysLabel = getString(ResourceIds.thursday);
            } else {
                missingDaysLabel += " , " + getString(ResourceIds.thursday);
            }
        }

        if (!fridayCheckBox.isChecked()) {
            if (missingDaysLabel.isEmpty()) {
                missingDaysLabel = getString(ResourceIds.friday);
            } else {
                missingDaysLabel += " , " + getString(ResourceIds.friday);
            }
        }
        if (!saturdayCheckBox.isChecked()) {
            if (missingDaysLabel.isEmpty()) {
                missingDaysLabel = getString(ResourceIds.saturday);
            } else {
                missingDaysLabel += " , " + getString(ResourceIds.saturday);
            }
        }

        if (!sundayCheckBox.isChecked()) {
            if (missingDaysLabel.isEmpty()) {
                missingDaysLabel = getString(ResourceIds.sunday);
            } else {
                missingDaysLabel += " , " + getString(ResourceIds.sunday);
            }
        }

        // With every weekday checked there are no non-working days, so the non-working slot row
        // and note are hidden and the heading names only public holidays.
        if (missingDaysLabel.isEmpty()) {
            holidayTimeSlotLayout.setVisibility(View.GONE);
            holidayNoteText.setVisibility(View.GONE);
            holidayNoteText.setText("");
            // Unchecking fires the non-working handler, which resets that row and hides the
            // holiday section unless the public holiday box is checked.
            nonWorkingCheckBox.setChecked(false);
            timeSlotsHeadingText.setText("Time Slots (Public Holidays)");
        } else {
            holidayTimeSlotLayout.setVisibility(View.VISIBLE);
            holidayNoteText.setVisibility(View.VISIBLE);
            // The note fills the non_working_days_note format with the missing days and is
            // rendered as HTML through CommonMethods.fromHtml.
            holidayNoteText.setText(CommonMethods.fromHtml(String.format(getString(ResourceIds.non_working_days_note), missingDaysLabel)));
            timeSlotsHeadingText.setText("Time Slots (Public Holidays & Non-Working Days)");
        }
    }

    /**
     * Closing the success dialog dismisses it and finishes the activity.
     */
    private void closeSuccessDialog(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    /**
     * After the request is saved, this hides the progress dialog and subscribes this device to a
     * messaging topic named after the mobile number with any "+" removed. It then sends a
     * notification tagged with the chosen branch code asking for approval, and shows the success
     * dialog, whose close finishes the activity.
     */
    private void onRegistrationSaved(PersonModel personModel, Void aVoid) {
        CommonMethods.hideProgressDialog(this);
        FirebaseMessaging.getInstance().subscribeToTopic(personModel.getMobileNo().replaceAll("\\+", ""));

        CommonMethods.sendNotification(this, "New Employee Registration Request",
                String.format("%s Request", getString(ResourceIds.employee_registration)),
                "'".concat(personModel.getName()).concat("' has sent you new employee registration request. Kindly approve it."),
                personModel.getWorkForBranchCode());


        CommonMethods.showAlertDialog(this, getString(ResourceIds.success), getString(ResourceIds.registration_request_sent), null, getString(ResourceIds.ok), dialog -> closeSuccessDialog(dialog));
    }

    /**
     * A save failure hides the progress dialog and shows save_error_format filled with the
     * exception message. The form stays open, so the user can send again.
     */
    private void onRegistrationFailed(Exception e) {
        CommonMethods.hideProgressDialog(this);
        CommonMethods.showAlertDialog(this, getString(ResourceIds.alert),
                String.format(getString(ResourceIds.save_error_format), e.getMessage()), null,
                getString(ResourceIds.ok));
    }


    /**
     * Titles the toolbar, installs it as the action bar with an up arrow, and makes its navigation
     * icon finish the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar_ah = findViewById(ViewIds.toolbar);
        toolbar_ah.setTitle(getString(ResourceIds.new_registration_request));
        setSupportActionBar(toolbar_ah);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar_ah.setNavigationOnClickListener(v -> onNavigationClick(v));

    }


    /**
     * Opens the range dialog at the current time, and the picked start and end go to
     * onTimeRangeSet. Callers must set pendingDayIndex first, as onClick does.
     */
    public void showTimeRangePicker() {
        Calendar now = Calendar.getInstance();
        com.borax12.materialdaterangepicker.time.TimePickerDialog dpd = com.borax12.materialdaterangepicker.time.TimePickerDialog.newInstance(
                (view, hourOfDayStart, minuteStart, hourOfDayEnd, minuteEnd) -> onTimeRangeSet(view, hourOfDayStart, minuteStart, hourOfDayEnd, minuteEnd),
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        dpd.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code 253 with RESULT_OK is handled, and the Uri is read from
        // the "path" extra. A null intent throws inside the try and is only printed, leaving any
        // earlier photo in place.
        if (requestCode == 253 && resultCode == RESULT_OK) {
            try {
                Uri uri = data.getParcelableExtra("path");
                try {
                    // A missing "path" extra sets selectedPhotoUri to null, so no photo is
                    // uploaded and the preview is not reloaded.
                    selectedPhotoUri = uri;

                    if (selectedPhotoUri != null) {
                        showPhotoPreview(selectedPhotoUri.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


}
