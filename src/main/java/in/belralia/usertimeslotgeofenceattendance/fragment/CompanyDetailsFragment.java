/*
 * Shows the current company's name, code and logo from stored preferences, lets any user switch
 * company, and lets admin users change attendance rules: grace time on or off, grace minutes,
 * grace usage days, back-dated leave on or off and its day limit. Every rule change follows one
 * path: a switch or a tap on a dialog's OK button calls an update method, which checks the
 * network, shows progress and writes one field to the company's node under companiesRef. On
 * success a handler copies the value into AppPreferences and refreshes the label; on failure an
 * error dialog appears and a switch is flipped back. onViewCreated must run setupToolbar and then
 * bindViews, because every view field is null until bindViews has run.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.listener.DialogStateListener;
import app.res.DrawableIds;
import res.LayoutIds;
import app.res.StringIds;
import res.StyleIds;
import res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.CompanyVerificationActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One instance serves as the click listener for every tappable view and the checked-change
 * listener for both switches, and onClick and onCheckedChanged route each event by view id.
 */
public class CompanyDetailsFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * These fields are set only in bindViews, so any method that touches them, including the
     * public refreshCompanyInfo, must not run before onViewCreated.
     */
    private ImageView logoView;
    public TextView companyNameView;
    public TextView companyCodeView;
    private RelativeLayout graceTimeLayout;
    private TextView graceTimeText;
    private TextView graceUsageLimitText;
    private SwitchCompat graceTimeSwitch;
    private SwitchCompat backDateLeaveSwitch;
    private RelativeLayout backDateLayout;
    private TextView backDateLimitText;

    /**
     * The isAdded guard matters because requireActivity throws when the fragment is detached. One
     * listener callback performs the switch and the other only dismisses the dialog.
     */
    private void showSwitchCompanyDialog() {
        if (!isAdded()) {
            return;
        }

        CommonMethods.showAlertDialog(requireActivity(),
                getString(StringIds.switch_company_dialog_title), getString(StringIds.switch_company_dialog_message),
                null, "Switch Company Now",
                getString(StringIds.cancel_label), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // Stored preferences and the user session are reset before the
                        // verification screen starts, and finish() takes the current host activity
                        // off the back stack.
                        AppPreferences.rewriteBasicPreferences();
                        CommonMethods.clearUserSession(requireActivity());

                        Intent intentDetail = new Intent(requireActivity(), CompanyVerificationActivity.class);
                        requireActivity().startActivity(intentDetail);
                        requireActivity().finish();
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
        );
    }

    /**
     * Each of these three label updaters reads the value last saved locally, never the remote
     * value; a stored limit of 7, for example, shows "7 Day(s)".
     */
    private void updateBackDateLimitText() {
        backDateLimitText.setText(String.valueOf(AppPreferences.getBackDateLimitForLeave()).concat(" Day(s)"));
    }

    private void updateGraceTimeText() {
        // The key is read with a default of 0, so a company that never saved a grace time shows "0
        // min".
        graceTimeText.setText(String.valueOf(AppPreferences.getInt("KEY_GRACE_TIME_IN_MINUTE", 0)).concat(" min"));
    }

    private void updateGraceUsageText() {
        graceUsageLimitText.setText(String.valueOf(AppPreferences.getInt("KEY_GRACE_TIME_USAGE_LIMIT",
                0)).concat(" days"));
    }

    /**
     * Looks up every view, sets visibility and initial switch states from preferences according to
     * the admin flag, fills company info and only then attaches listeners. Attaching the switch
     * listeners last means the setChecked calls below do not fire onCheckedChanged, so opening the
     * screen never triggers a remote write.
     */
    private void bindViews(View view) {
        TextView editCompanyButton = view.findViewById(ViewIds.edit_company_tv);
        logoView = view.findViewById(ViewIds.company_logo_iv);
        companyNameView = view.findViewById(ViewIds.companyNameTV);
        companyCodeView = view.findViewById(ViewIds.company_code_tv);
        LinearLayout companySettingLayout = view.findViewById(ViewIds.company_setting_layout);
        graceTimeLayout = view.findViewById(ViewIds.grace_time_layout);
        graceTimeText = view.findViewById(ViewIds.grace_time_tv);
        graceUsageLimitText = view.findViewById(ViewIds.grace_time_usage_limit_tv);
        graceTimeSwitch = view.findViewById(ViewIds.grace_time_enable_switch);
        LinearLayout switchCompanyButton = view.findViewById(ViewIds.switch_company_button);
        RelativeLayout deleteCompanyButton = view.findViewById(ViewIds.delete_company_layout);
        LinearLayout adminCompanySettingLayout = view.findViewById(ViewIds.admin_company_setting_layout);
        backDateLayout = view.findViewById(ViewIds.back_date_layout);
        backDateLimitText = view.findViewById(ViewIds.backDateLimitText);
        backDateLeaveSwitch = view.findViewById(ViewIds.back_date_leave_enable_switch);

        // Non-admins lose both settings sections, the delete button and the edit button, so they
        // see only company info and the switch-company button.
        if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
            adminCompanySettingLayout.setVisibility(View.GONE);
            companySettingLayout.setVisibility(View.GONE);
            deleteCompanyButton.setVisibility(View.GONE);
            editCompanyButton.setVisibility(View.GONE);
        } else {
            // companySettingLayout is hidden in both branches, so no role sees it.
            companySettingLayout.setVisibility(View.GONE);
            backDateLeaveSwitch.setChecked(AppPreferences.isBackDateLeaveEntryEnabled());
            // The limit row is shown only while back-dated leave entry is enabled, and
            // onBackDateLeaveSaved keeps it in step afterwards.
            backDateLayout.setVisibility(!AppPreferences.isBackDateLeaveEntryEnabled() ? View.GONE : View.VISIBLE);
            updateBackDateLimitText();
            // The enable flag is stored as an int, and any non-zero value counts as enabled; with
            // 1 stored, the switch starts on and the grace row is visible.
            boolean isGraceTimeEnabled = AppPreferences.getInt("KEY_IS_GRACE_TIME_ENABLE", 0) != 0;
            graceTimeSwitch.setChecked(isGraceTimeEnabled);
            graceTimeLayout.setVisibility(isGraceTimeEnabled ? View.VISIBLE : View.GONE);
            updateGraceTimeText();
            updateGraceUsageText();
        }

        // Company info is filled for every role, not only admins.
        refreshCompanyInfo();
        backDateLeaveSwitch.setOnCheckedChangeListener(this);
        backDateLayout.setOnClickListener(this);
        graceTimeSwitch.setOnCheckedChangeListener(this);
        graceTimeText.setOnClickListener(this);
        graceUsageLimitText.setOnClickListener(this);
        switchCompanyButton.setOnClickListener(this);
        deleteCompanyButton.setOnClickListener(this);
        editCompanyButton.setOnClickListener(this);
    }

    /**
     * Only reachable when a logo URL is stored, because refreshCompanyInfo attaches this handler
     * only in that case.
     */
    private void openCompanyLogo(View view) {
        CommonMethods.showImagePreview(requireActivity(), AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""));
    }

    private void goBack(View view) {
        requireActivity().onBackPressed();
    }

    /**
     * Builds the day-limit picker dialog. Inflating against the content root with attachToRoot
     * false gives the layout proper parameters without adding it to the screen. The picker is
     * limited to 1 through MAX_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY, and the stored limit is not
     * preselected.
     */
    private void showBackDateLimitDialog() {
        if (!isAdded()) {
            return;
        }

        ViewGroup view = requireActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(LayoutIds.dailog_back_date_limit, view, false);
        NumberPicker numberPicker = dialogView.findViewById(ViewIds.back_date_limit_no_picker);
        Button okayButton = dialogView.findViewById(ViewIds.ok_bt);
        Button cancelButton = dialogView.findViewById(ViewIds.cancel_bt);
        okayButton.setText("Apply Back Date Limit Now");
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(AppConstants.MAX_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), StyleIds.AlertDia);
        builder.setTitle("Leave Back Date Limit");
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Back presses and outside taps cannot close the dialog, so it ends only through Cancel or
        // a successful save, which dismisses it in onBackDateLimitSaved.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The dialog is passed on so the success handler can close it; on failure it stays open
        // for another try.
        okayButton.setOnClickListener(view1 -> applyBackDateLimit(numberPicker, dialog, view1));
        cancelButton.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Asks for the grace time in minutes. The 1 and 60 put into the hint must match the range that
     * applyGraceTimeInput enforces, so they have to change together.
     */
    private void showGraceTimeDialog() {
        if (!isAdded()) {
            return;
        }

        ViewGroup view = requireActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(LayoutIds.dailog_grace_time_apply, view, false);
        EditText graceTimeEditText = dialogView.findViewById(ViewIds.grace_time_et);
        TextView graceTimeMessageTV = dialogView.findViewById(ViewIds.grace_time_message_tv);
        Button okayButton = dialogView.findViewById(ViewIds.ok_bt);
        Button cancelButton = dialogView.findViewById(ViewIds.cancel_bt);
        graceTimeMessageTV.setText(String.format(getString(StringIds.grace_time_range_message), 1, 60));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), StyleIds.AlertDia);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        okayButton.setOnClickListener(view1 -> applyGraceTimeInput(graceTimeEditText, dialog, view1));
        cancelButton.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Asks for how many days grace time may be used. The guard here is a null check on the
     * activity instead of isAdded.
     */
    private void showGraceUsageDialog() {
        if (getActivity() == null) {
            return;
        }

        ViewGroup view = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(LayoutIds.dailog_grace_time_usage_limit, view, false);
        EditText graceUsageLimitET = dialogView.findViewById(ViewIds.grace_time_usage_et);
        Button cancelButton = dialogView.findViewById(ViewIds.cancel_bt);
        Button okayButton = dialogView.findViewById(ViewIds.ok_bt);
        okayButton.setText("Apply Now");
        cancelButton.setText(getString(StringIds.cancel_label));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleIds.AlertDia);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        okayButton.setOnClickListener(view1 -> applyGraceUsageInput(graceUsageLimitET, dialog, view1));
        cancelButton.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Called from the switch listener after the switch has already moved. Any exit without a
     * successful write therefore flips it back through revertBackDateSwitch, so the switch keeps
     * showing the saved state.
     */
    private void updateBackDateLeaveEntry(boolean isEnabled) {
        if (!isAdded()) {
            revertBackDateSwitch();
            return;
        }

        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            revertBackDateSwitch();
            return;
        }

        CommonMethods.showProgressDialog(requireActivity());
        Map<String, Object> dataMap = new HashMap<>();
        // The server field takes 1 or 0, not a boolean, matching the int that onBackDateLeaveSaved
        // stores locally.
        dataMap.put("isBackDateLeaveEntryEnable", isEnabled ? 1 : 0);

        // The target node is the company key stored under KEY_COMPANY_FCM_KEY, and the one-entry
        // map names the single field being written.
        AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .updateChildren(dataMap)
                .addOnSuccessListener(v -> {
                    onBackDateLeaveSaved(isEnabled, v);
                })
                .addOnFailureListener(e -> {
                    showBackDateLeaveError(e);
                });
    }

    /**
     * There is no switch to revert here. Without network, or when the write fails, the dialog
     * stays open so the user can retry or cancel.
     */
    private void updateGraceTime(int graceTime, AlertDialog dialog) {

        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }

        CommonMethods.showProgressDialog(requireActivity());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("graceTimeInMinutes", graceTime);
        AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .updateChildren(dataMap)
                .addOnSuccessListener(v -> {
                    onGraceTimeSaved(graceTime, dialog, v);
                })
                .addOnFailureListener(e -> {
                    showGraceTimeError(e);
                });
    }

    /**
     * Follows the same pattern as updateBackDateLeaveEntry, but for the grace-time switch, and
     * shows or hides the grace row on success.
     */
    private void updateGraceTimeEnable(boolean isEnabled) {
        if (!isAdded()) {
            revertGraceTimeSwitch();
            return;
        }

        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            revertGraceTimeSwitch();
            return;
        }

        CommonMethods.showProgressDialog(requireActivity());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("isGraceTimeEnable", isEnabled ? 1 : 0);

        AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .updateChildren(dataMap)
                .addOnSuccessListener(v -> onGraceTimeEnableSaved(isEnabled, v))
                .addOnFailureListener(e -> showGraceTimeEnableError(e));
    }

    /**
     * Follows the same pattern as updateGraceTime, writing graceTimeUsageLimit. The value reaches
     * this method only after the 1 to 31 check in applyGraceUsageInput.
     */
    private void updateGraceUsageLimit(int graceUsageLimit, AlertDialog dialog) {

        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }

        CommonMethods.showProgressDialog(requireActivity());

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("graceTimeUsageLimit", graceUsageLimit);
        AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .updateChildren(dataMap)
                .addOnSuccessListener(v -> {
                    onGraceUsageSaved(graceUsageLimit, dialog, v);
                })
                .addOnFailureListener(e -> {
                    showGraceUsageError(e);
                });
    }


    /**
     * The server field graceTimeInMinutes is mirrored into the local key KEY_GRACE_TIME_IN_MINUTE,
     * which updateGraceTimeText reads, so the label changes only after the server accepts the
     * value.
     */
    private void onGraceTimeSaved(int graceTime, AlertDialog dialog, Void unused) {
        CommonMethods.hideProgressDialog(requireActivity());
        AppPreferences.putInt("KEY_GRACE_TIME_IN_MINUTE", graceTime);
        updateGraceTimeText();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The stored flag and the limit row's visibility follow the confirmed value; the switch has
     * already shown it since the tap.
     */
    private void onBackDateLeaveSaved(boolean isEnabled, Void unused) {
        CommonMethods.hideProgressDialog(requireActivity());
        AppPreferences.putInt("KEY_IS_BACK_DATE_LEAVE_ENTRY_ENABLE", isEnabled ? 1 : 0);
        backDateLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the confirmed flag as 1 or 0, the same form bindViews reads with its non-zero test.
     */
    private void onGraceTimeEnableSaved(boolean isEnabled, Void unused) {
        CommonMethods.hideProgressDialog(requireActivity());
        AppPreferences.putInt("KEY_IS_GRACE_TIME_ENABLE", isEnabled ? 1 : 0);
        graceTimeLayout.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors graceTimeUsageLimit into KEY_GRACE_TIME_USAGE_LIMIT, then refreshes the "days" label
     * and closes the dialog.
     */
    private void onGraceUsageSaved(int graceUsageLimit, AlertDialog dialog, Void unused) {
        CommonMethods.hideProgressDialog(requireActivity());
        AppPreferences.putInt("KEY_GRACE_TIME_USAGE_LIMIT", graceUsageLimit);
        updateGraceUsageText();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the picked limit under KEY_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY, refreshes the "Day(s)"
     * label and closes the picker dialog.
     */
    private void onBackDateLimitSaved(int backDateLimit, AlertDialog dialog, Void unused) {
        CommonMethods.hideProgressDialog(getActivity());
        AppPreferences.putInt("KEY_BACK_DATE_LIMIT_FOR_LEAVE_ENTRY", backDateLimit);
        updateBackDateLimitText();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each failure handler hides the progress dialog and shows the exception message inside the
     * error format string. The grace-time and usage handlers leave their input dialog open.
     */
    private void showGraceTimeError(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.error_title), String.format(getString(StringIds.error_message_format), e.getMessage()), null, getString(StringIds.ok_label));
    }

    /**
     * Flips the switch back as well, because it moved before the write was attempted.
     */
    private void showBackDateLeaveError(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.error_title), String.format(getString(StringIds.error_message_format), e.getMessage()), null, getString(StringIds.ok_label));
        revertBackDateSwitch();
    }

    /**
     * Like showBackDateLeaveError, but it flips the grace-time switch back.
     */
    private void showGraceTimeEnableError(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.error_title), String.format(getString(StringIds.error_message_format), e.getMessage()), null, getString(StringIds.ok_label));
        revertGraceTimeSwitch();
    }

    private void showGraceUsageError(Exception e) {
        CommonMethods.hideProgressDialog(requireActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.error_title), String.format(getString(StringIds.error_message_format), e.getMessage()), null, getString(StringIds.ok_label));
    }

    /**
     * The picker dialog stays open after this error, so the user can choose again or cancel.
     */
    private void showBackDateLimitError(Exception e) {
        CommonMethods.hideProgressDialog(getActivity());
        CommonMethods.showAlertDialog(requireActivity(), getString(StringIds.error_title), String.format(getString(StringIds.error_message_format), e.getMessage()), null, getString(StringIds.ok_label));
    }

    // Flips the switch back without triggering the listener again
    private void revertBackDateSwitch() {
        backDateLeaveSwitch.setOnCheckedChangeListener(null);
        // Inverting the current state restores the saved value, because each call follows exactly
        // one unsaved toggle: turning the switch on and then failing leaves it off again.
        backDateLeaveSwitch.setChecked(!backDateLeaveSwitch.isChecked());
        backDateLeaveSwitch.setOnCheckedChangeListener(this);
    }

    // Flips the switch back without triggering the listener again
    private void revertGraceTimeSwitch() {
        graceTimeSwitch.setOnCheckedChangeListener(null);
        graceTimeSwitch.setChecked(!graceTimeSwitch.isChecked());
        graceTimeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Trims the input and rejects it when empty, then parses it and accepts only 1 to 60 minutes.
     * "15" goes to updateGraceTime; "75" and "-5" parse but fail the range check; "abc" throws on
     * parsing and is caught. Both invalid cases show the same toast and keep the dialog open.
     */
    private void applyGraceTimeInput(EditText graceTimeEditText, AlertDialog dialog, View view) {
        String inputText = graceTimeEditText.getText().toString().trim();
        if (inputText.isEmpty()) {
            CommonMethods.showToast(getString(StringIds.grace_time_empty_message));
            return;
        }

        try {
            int graceTime = Integer.parseInt(inputText);
            if (graceTime < 1 || graceTime > 60) {
                CommonMethods.showToast(getString(StringIds.grace_time_invalid_message));
            } else {
                updateGraceTime(graceTime, dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonMethods.showToast(getString(StringIds.grace_time_invalid_message));
        }
    }

    /**
     * The picker already limits the value to its range, so the only check left is the network one.
     * Unlike the other apply methods, this one writes backDateLimitForLeaveEntry itself instead of
     * going through an update method.
     */
    private void applyBackDateLimit(NumberPicker numberPicker, AlertDialog dialog, View view) {
        int backDateLimit = numberPicker.getValue();
        if (!CommonMethods.isNetworkAvailable(requireActivity())) {
            CommonMethods.showNoInternetDialog(requireActivity());
            return;
        }

        CommonMethods.showProgressDialog(getActivity());
        Map<String, Object> companyMap = new HashMap<>();
        companyMap.put("backDateLimitForLeaveEntry", backDateLimit);

        AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .updateChildren(companyMap)
                .addOnSuccessListener(v -> onBackDateLimitSaved(backDateLimit, dialog, v))
                .addOnFailureListener(e -> showBackDateLimitError(e));
    }

    /**
     * Follows the same flow as applyGraceTimeInput, with a range of 1 to 31 days: "31" is written,
     * "32" gets the range toast, and non-numeric text gets the invalid-input toast.
     */
    private void applyGraceUsageInput(EditText usageEditText, AlertDialog dialog, View view) {
        String inputText = usageEditText.getText().toString().trim();
        if (inputText.isEmpty()) {
            CommonMethods.showToast(getString(StringIds.grace_time_usage_empty_message));
            return;
        }

        try {
            int graceUsageLimit = Integer.parseInt(inputText);
            if (graceUsageLimit < 1 || graceUsageLimit > 31) {
                CommonMethods.showToast("Grace time usage limit must be between 1 to 31");
            } else {
                updateGraceUsageLimit(graceUsageLimit, dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonMethods.showToast(getString(StringIds.grace_time_usage_invalid_message));
        }
    }

    /**
     * The title is set before the isAdded check. The action bar with its up arrow is set up only
     * when the host is one of the two dashboard activities; other hosts keep a plain toolbar.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringIds.company_details_title));

        if (!isAdded()) {
            return;
        }

        if (requireActivity() instanceof AdminDashboardActivity) {
            ((AdminDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AdminDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        } else if (requireActivity() instanceof UserDashboardActivity) {
            ((UserDashboardActivity) requireActivity()).setSupportActionBar(toolbar);
            Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((UserDashboardActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }

        // The navigation icon sends the host activity's normal back press.
        toolbar.setNavigationOnClickListener(view1 -> goBack(view1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment to take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_company_details, container, false);
        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is set up before bindViews, which fills the view fields that everything else
        // uses.
        setupToolbar(view);
        bindViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id; an id not listed here is ignored.
        int viewId = view.getId();
        // The delete sheet is shown as a child fragment and can be dismissed; the edit dialog
        // below cannot be cancelled.
        if (viewId == ViewIds.delete_company_layout) {
            DialogFragment content_bottom_sheet = CompanyDeleteFragment.newInstance();
            content_bottom_sheet.show(getChildFragmentManager(), "DeleteCompanyDialogFragment");
            content_bottom_sheet.setCancelable(true);
        } else if (viewId == ViewIds.grace_time_tv) {
            showGraceTimeDialog();
        } else if (viewId == ViewIds.grace_time_usage_limit_tv) {
            showGraceUsageDialog();
        } else if (viewId == ViewIds.edit_company_tv) {
            DialogFragment editCompanyDetailsDialogFragment = EditCompanyDialogFragment.newInstance();
            editCompanyDetailsDialogFragment.show(getChildFragmentManager(), "EditCompanyDetailsDialogFragment");
            editCompanyDetailsDialogFragment.setCancelable(false);
        } else if (viewId == ViewIds.back_date_layout) {
            showBackDateLimitDialog();
        } else if (viewId == ViewIds.switch_company_button) {
            showSwitchCompanyDialog();
        }
    }

    /**
     * Public so company info can be refreshed on an existing screen; it needs bindViews to have
     * run and the fragment to be attached. The code is wrapped as "( ABC )". With a stored logo
     * URL it loads the image, falling back to the company_logo drawable, and enables
     * tap-to-preview; otherwise it shows the thumbnail placeholder and sets no tap handler.
     */
    public void refreshCompanyInfo() {
        companyNameView.setText(AppPreferences.getString("KEY_COMPANY_NAME", ""));
        companyCodeView.setText("( ".concat(AppPreferences.getString("KEY_COMPANY_CODE", "")).concat(" )"));

        if (!TextUtils.isEmpty(AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""))) {
            CommonMethods.loadImage(
                    requireActivity(), AppPreferences.getString("KEY_COMPANY_LOGO_URL", ""), logoView,
                    ContextCompat.getDrawable(requireActivity(), DrawableIds.company_logo)
            );
            logoView.setOnClickListener(view -> openCompanyLogo(view));
        } else {
            CommonMethods.setPlaceholderImage(requireActivity(), logoView, ContextCompat.getDrawable(requireActivity(), DrawableIds.img_company_thumb));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the two switches that bindViews registers send events here, and each switch's new
        // state goes to its own update method.
        int id = compoundButton.getId();
        if (id == ViewIds.grace_time_enable_switch) {
            updateGraceTimeEnable(isChecked);
        } else if (id == ViewIds.back_date_leave_enable_switch) {
            updateBackDateLeaveEntry(isChecked);
        }
    }
}
