/*
 * Builds the dashboard's side menu: a screen of rows that open company details, help, holidays, a
 * collapsible group of report entries, feedback, sharing, rating and logout. onCreateView inflates
 * the layout, installs the toolbar on whichever dashboard activity hosts it, then initViews hides
 * report rows the signed-in person lacks rights for, fills the subscription card from stored
 * preferences and routes every row's click to the one onClick dispatcher. Report rows first pass
 * through a storage permission request, and the callback then calls openReports, which either
 * opens a file directly or starts the downloaded-reports screen with a folder and title. Screen
 * changes go through the host activity's showFragment, so behaviour depends on which activity
 * class hosts this fragment.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import res.AnimIds;
import res.LayoutIds;
import app.res.ResourceIds;
import app.res.ViewIds;

import app.listener.DialogStateListener;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.DownloadedReportsActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.OnBoardingActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.UserDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.Constants;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the single click listener for all menu rows; the views it toggles for the reports group
 * are kept in fields because onClick needs them after initViews returns.
 */
public class DashboardMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the report rows; its visibility is the open/closed state read and flipped by the
     * reports header click.
     */
    private RelativeLayout expandableLayout;
    /**
     * Rotated to 90 degrees while the reports group is open and back to 0 when closed, so it
     * always mirrors expandableLayout.
     */
    private ImageView arrowIcon;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to options-menu callbacks; without it onPrepareOptionsMenu below would not be
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentDashboardMenu, container, false);
        // Returning true consumes every touch that reaches the root view, so taps on empty areas
        // of this menu are not passed on as unhandled.
        view.setOnTouchListener((view1, motionEvent) -> true);
        // Toolbar setup runs before initViews; the two touch separate views, so the order only
        // matters in that both need the inflated view.
        setupToolbar(view);
        initViews(view);
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared and hides the profile save and share actions while
        // this screen is shown; each item is null-checked because the current menu may not contain
        // it.
        MenuItem save_prof_action = menu.findItem(ViewIds.save_prof_action);
        if (save_prof_action != null) {
            save_prof_action.setVisible(false);
        }
        MenuItem share_prof_action = menu.findItem(ViewIds.share_prof_action);
        if (share_prof_action != null) {
            share_prof_action.setVisible(false);
        }
    }

    private void initViews(@NonNull View view) {
        RelativeLayout rlReportsHeader = view.findViewById(ViewIds.rlReportsHeader);
        arrowIcon = view.findViewById(ViewIds.arrowIcon);
        expandableLayout = view.findViewById(ViewIds.expandableLayout);
        RelativeLayout rlEmployeesReport = view.findViewById(ViewIds.rlEmployeesReport);
        View viewDividerEmployeesReport = view.findViewById(ViewIds.viewDividerEmployeesReport);
        RelativeLayout rlTodayPresent = view.findViewById(ViewIds.rlTodayPresent);
        View viewDividerTodayPresent = view.findViewById(ViewIds.viewDividerTodayPresent);
        RelativeLayout rlMonthlyAttendance = view.findViewById(ViewIds.rlMonthlyAttendance);
        View viewDividerMonthlyAttendance = view.findViewById(ViewIds.viewDividerMonthlyAttendance);
        RelativeLayout rlSalarySlipReports = view.findViewById(ViewIds.rlSalarySlipReports);
        View viewDividerSalarySlipReports = view.findViewById(ViewIds.viewDividerSalarySlipReports);
        RelativeLayout rlLocationHistoryReport = view.findViewById(ViewIds.rlLocationHistoryReport);
        View viewDividerLocationHistoryReport = view.findViewById(ViewIds.viewDividerLocationHistoryReport);
        RelativeLayout rlTimesheet = view.findViewById(ViewIds.rlTimesheet);
        RelativeLayout rlQrCodes = view.findViewById(ViewIds.rlQrCodes);
        View viewDividerQrCodeReports = view.findViewById(ViewIds.viewDividerQrCodeReports);

        // Rights filtering applies only to a non-admin whose arguments carry a "Person" entry; an
        // admin, or a caller passing no such argument, sees every report row. A null person hides
        // all gated rows, and each row is hidden together with its divider so no stray separators
        // remain.
        if (!AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false) && getArguments() != null && getArguments().containsKey("Person")) {
            PersonModel personModel = (PersonModel) getArguments().getSerializable("Person");
            if (personModel == null || !personModel.isHasViewEmployeeRights()) {
                rlEmployeesReport.setVisibility(View.GONE);
                viewDividerEmployeesReport.setVisibility(View.GONE);
            }
            // QR codes stay visible if the person has either add or view employee rights; only
            // lacking both hides them.
            if (personModel == null || (!personModel.isHasAddEmployeeRights() && !personModel.isHasViewEmployeeRights())) {
                rlQrCodes.setVisibility(View.GONE);
                viewDividerQrCodeReports.setVisibility(View.GONE);
            }
            if (personModel == null || !personModel.isHasTodayPresentEmployeesCheckingRights()) {
                rlTodayPresent.setVisibility(View.GONE);
                viewDividerTodayPresent.setVisibility(View.GONE);
            }
            if (personModel == null || !personModel.isHasLiveTrackingRights()) {
                rlLocationHistoryReport.setVisibility(View.GONE);
                viewDividerLocationHistoryReport.setVisibility(View.GONE);
            }
            // Salary calculation rights gate two rows at once, monthly attendance and salary
            // slips.
            if (personModel == null || !personModel.isHasSalaryCalculationRights()) {
                rlMonthlyAttendance.setVisibility(View.GONE);
                viewDividerMonthlyAttendance.setVisibility(View.GONE);
                rlSalarySlipReports.setVisibility(View.GONE);
                viewDividerSalarySlipReports.setVisibility(View.GONE);
            }
        }

        RelativeLayout rlCompanyDetails = view.findViewById(ViewIds.rlCompanyDetails);
        RelativeLayout rlManageHelps = view.findViewById(ViewIds.rlManageHelps);
        RelativeLayout rlManageHolidays = view.findViewById(ViewIds.rlManageHolidays);
        RelativeLayout rlLogout = view.findViewById(ViewIds.rlLogout);

        RelativeLayout rlSubscriptionCard = view.findViewById(ViewIds.rlSubscriptionCard);
        TextView tvPlanTitle = view.findViewById(ViewIds.tvPlanTitle);
        TextView tvPlanDetail = view.findViewById(ViewIds.tvPlanDetail);

        TextView tvPrivacyPolicy = view.findViewById(ViewIds.tvPrivacyPolicy);
        TextView tvContactUs = view.findViewById(ViewIds.tvContactUs);
        TextView tvRateUs = view.findViewById(ViewIds.tvRateUs);
        TextView tvShareApp = view.findViewById(ViewIds.tvShareApp);
        TextView tvAppVersion = view.findViewById(ViewIds.tvAppVersion);
        TextView tvDevMode = view.findViewById(ViewIds.tvDevMode);
        // The dev-mode label is shown only when CommonMethods reports dev mode; its click is
        // handled like Rate Us further down.
        tvDevMode.setVisibility(CommonMethods.isDevMode() ? View.VISIBLE : View.GONE);
        LinearLayout llFeedback = view.findViewById(ViewIds.llFeedback);

        TextView tvIfYouWish = view.findViewById(ViewIds.tvIfYouWish);
        View imgSourceCode = view.findViewById(ViewIds.imgSourceCode);
        // Starts the highlight animation on the source-code image, and setupSourceCodeLink makes
        // part of the neighbouring text clickable.
        Animation anim = AnimationUtils.loadAnimation(getContext(), AnimIds.iconHighlight);
        imgSourceCode.setAnimation(anim);
        setupSourceCodeLink(tvIfYouWish);

        // The subscription card appears only for an admin with a stored, non-empty expiry date;
        // everyone else gets it hidden.
        if (isAdded()) {
            String subscriptionExpiryDateStr = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
            if (!TextUtils.isEmpty(subscriptionExpiryDateStr) && AppPreferences.getBoolean("KEY_IS_ADMIN_USER", false)) {
                SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                Date subscriptionExpiryDate = DateUtils.parseDate(subscriptionExpiryDateStr, format);
                // If the stored date fails to parse, the card is still made visible below, but the
                // title and detail keep whatever text the layout gives them.
                if (subscriptionExpiryDate != null) {
                    int purchasedEmployees = AppPreferences.getInt("KEY_PURCHASED_EMPLOYEES", 0);
                    Date currentDate = new Date();
                    // Date.after is strict, so the exact expiry instant still counts as active.
                    // With 25 purchased employees and a past date, the detail reads "Expired on
                    // <date> for 1 - 25 employees"; with no stored count it becomes "1 - 0".
                    if (currentDate.after(subscriptionExpiryDate)) {
                        tvPlanTitle.setText(ResourceIds.planExpired);
                        tvPlanTitle.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_red_light));
                        tvPlanDetail.setText(String.format("Expired on %s for %s employees", subscriptionExpiryDateStr, "1 - " + purchasedEmployees));
                    } else {
                        tvPlanTitle.setText(ResourceIds.planActive);
                        tvPlanTitle.setTextColor(ContextCompat.getColor(requireActivity(), android.R.color.holo_green_dark));
                        tvPlanDetail.setText(String.format("Valid until %s for %s employees", subscriptionExpiryDateStr, "1 - " + purchasedEmployees));
                    }
                }
                rlSubscriptionCard.setVisibility(View.VISIBLE);
            } else {
                rlSubscriptionCard.setVisibility(View.GONE);
            }
        }
        // The version label is built from a fixed string here rather than read from the package.
        tvAppVersion.setText(getString(ResourceIds.version).concat(" : ").concat("1.1.66"));
        rlCompanyDetails.setOnClickListener(this);
        rlManageHelps.setOnClickListener(this);
        // The reports header only toggles the group open or closed; the individual report rows
        // carry their own listeners below.
        rlReportsHeader.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        rlEmployeesReport.setOnClickListener(this);
        rlTodayPresent.setOnClickListener(this);
        rlMonthlyAttendance.setOnClickListener(this);
        rlSalarySlipReports.setOnClickListener(this);
        rlLocationHistoryReport.setOnClickListener(this);
        rlTimesheet.setOnClickListener(this);
        rlQrCodes.setOnClickListener(this);
        tvRateUs.setOnClickListener(this);
        tvContactUs.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);
        rlManageHolidays.setOnClickListener(this);
        tvDevMode.setOnClickListener(this);
        rlLogout.setOnClickListener(this);
    }

    /**
     * Sets the title, then, only for the admin or user dashboard activity, makes this toolbar the
     * action bar with the up arrow shown. Any other host keeps its own action bar, though the
     * navigation click is still wired to back.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(ResourceIds.menuTitle));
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
            // The navigation icon simply forwards to the activity's back handling, so leaving this
            // menu works like the system back key.
            toolbar.setNavigationOnClickListener(this::onBackClick);
        }
    }

    private void onBackClick(View view) {
        requireActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each branch handles one view id and returns, so at most one action runs per click; ids
        // not listed fall through without effect.
        int id = view.getId();
        if (id == ViewIds.rlCompanyDetails) {//view Company details
            if (!isAdded()) return;
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).showFragment(new CompanyDetailsFragment(), null);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).showFragment(new CompanyDetailsFragment(), null);
            }
            return;
        }
        // For the user dashboard the fragment's own arguments, including the "Person" entry, are
        // forwarded to the help list, while the admin dashboard passes none.
        if (id == ViewIds.rlManageHelps) {//view Help
            if (!isAdded()) return;
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).showFragment(new HelpListFragment(), null);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).showFragment(new HelpListFragment(), getArguments());
            }
            return;
        }
        // The holidays row opens the attendance settings screen, forwarding arguments to the user
        // dashboard in the same way as help.
        if (id == ViewIds.rlManageHolidays) {//view Holidays
            if (!isAdded()) return;
            if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).showFragment(new AttendanceSettingsFragment(), null);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).showFragment(new AttendanceSettingsFragment(), getArguments());
            }
            return;
        }
        // The dialog's onDialogOpen callback performs the logout: it dismisses the dialog,
        // rewrites all preferences, clears the session, opens sign-in and finishes the current
        // activity so back cannot return to the dashboard. onDialogClose only dismisses.
        if (id == ViewIds.rlLogout) {//logout
            if (isAdded()) {
                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.logoutTitle), getString(ResourceIds.logoutMessage), null, "Logout Now", getString(ResourceIds.cancel), new DialogStateListener() {
                    @Override
                    public void onDialogOpen(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Clear all preferences
                        AppPreferences.rewriteAllPreferences();
                        // Session clearing comes after the preferences rewrite and before leaving,
                        // so the sign-in screen starts with no stored user state.
                        CommonMethods.clearUserSession(requireActivity());
                        // Redirect to SignInActivity
                        Intent intent = new Intent(requireActivity(), SignInActivity.class);
                        requireActivity().startActivity(intent);
                        requireActivity().finish();
                    }

                    @Override
                    public void onDialogClose(AlertDialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }
            return;
        }
        // Works from the layout's initial visibility: when the group starts GONE, the first tap
        // opens it and rotates the arrow to 90 degrees, and the next tap closes it.
        if (id == ViewIds.rlReportsHeader) {
            if (expandableLayout.getVisibility() == View.GONE) {
                expandableLayout.setVisibility(View.VISIBLE);
                arrowIcon.setRotation(90f);
            } else {
                expandableLayout.setVisibility(View.GONE);
                arrowIcon.setRotation(0f);
            }
            return;
        }

        // All seven report rows share one path: storage permission is requested first, and the
        // captured id tells openReports which report to show once the callback runs.
        if (id == ViewIds.rlEmployeesReport
                || id == ViewIds.rlTodayPresent
                || id == ViewIds.rlMonthlyAttendance
                || id == ViewIds.rlSalarySlipReports
                || id == ViewIds.rlLocationHistoryReport
                || id == ViewIds.rlTimesheet
                || id == ViewIds.rlQrCodes) {
            if (!isAdded()) return;
            CommonMethods.requestStoragePermission(requireActivity(), result -> {
                openReports(id, result);
            });
            return;
        }

        // The contact helper is called with an empty string as its second argument.
        if (id == ViewIds.tvContactUs) {
            if (isAdded()) {
                CommonMethods.openContactUs(requireActivity(), "");
            }
            return;
        }

        if (id == ViewIds.llFeedback) {
            if (isAdded()) {
                CommonMethods.openFeedback(requireActivity());
            }
            return;
        }

        // Privacy policy also checks for the onboarding activity, so it opens under that host as
        // well as both dashboards; other hosts do nothing.
        if (id == ViewIds.tvPrivacyPolicy) {
            if (!isAdded()) return;
            if (requireActivity() instanceof OnBoardingActivity) {
                ((OnBoardingActivity) requireActivity()).showFragment(new PrivacyPolicyFragment(), null);
            } else if (requireActivity() instanceof AdminDashboardActivity) {
                ((AdminDashboardActivity) requireActivity()).showFragment(new PrivacyPolicyFragment(), null);
            } else if (requireActivity() instanceof UserDashboardActivity) {
                ((UserDashboardActivity) requireActivity()).showFragment(new PrivacyPolicyFragment(), null);
            }
            return;
        }

        // Builds a plain-text share message: app name, a feature list, a store listing link made
        // from this package's name and the stored company name (empty if none), then hands it to
        // the system chooser via ACTION_SEND.
        if (id == ViewIds.tvShareApp) {
            if (!isAdded()) return;
            String packageName = requireActivity().getPackageName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String shareBody = "Download " + getResources().getString(ResourceIds.appName) + " App to manage all your staff. App is easy and convenient to\n" +
                    "- Mark Attendance\n" +
                    "- Manage OverTime & Allow Break(s) In A Day\n" +
                    "- Leave Management\n" +
                    "- Daily Work Done Reporting\n" +
                    "- Auto Calculate Salary & Share Salary Slip\n\n" +
                    " https://play.google.com/store/apps/details?id=" + packageName + "\n\n" +
                    AppPreferences.getString("KEY_COMPANY_NAME", "");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            intent.setType("text/plain");
            startActivity(intent);
            return;
        }

        // Rate Us and the dev-mode label both lead to the same rating action.
        if (id == ViewIds.tvRateUs || id == ViewIds.tvDevMode) {
            if (!isAdded()) return;
            CommonMethods.rateApp(requireActivity());
        }
    }

    /**
     * Called from the permission callback; the second parameter carries that callback's result.
     */
    private void openReports(int customId, boolean dummyFlag) {
        if (customId == ViewIds.rlEmployeesReport) {
            // The employees report is opened directly instead of through the reports list: the
            // first entry returned for its directory is opened, and an empty directory gives a
            // toast. A null directory does nothing at all.
            File employeesReport = CommonMethods.getReportDirectory(CommonMethods.ReportFolder.APP_XLS_EMPLOYEES, requireActivity(), true, true, null, null);
            if (employeesReport != null) {
                ArrayList<File> listOfAllFiles = CommonMethods.getFilesInDirectory(employeesReport);
                if (!listOfAllFiles.isEmpty()) {
                    CommonMethods.openFile(requireActivity(), listOfAllFiles.get(0).getAbsoluteFile());
                } else {
                    CommonMethods.showToast("No employees report found.");
                }
            }
        } else {
            // Every other report id opens DownloadedReportsActivity, which gets a "Folder" enum
            // and a "Title" through these extras; an id matching no branch would start it with an
            // empty bundle.
            Bundle bundle = new Bundle();
            if (customId == ViewIds.rlTodayPresent) {//Today Present employees
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_XLS_TODAY_PRESENT_EMPLOYEES);
                bundle.putString("Title", "Today Present Employee(s)");
            } else if (customId == ViewIds.rlMonthlyAttendance) {//Monthly Attendance: Attendance Sheet
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_ATTENDANCE_DATA);
                bundle.putString("Title", "Employee(s) Monthly Attendance");
            } else if (customId == ViewIds.rlSalarySlipReports) {//Salary Slip Pdf reports
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_PDF_SALARY_SLIP_DATA);
                bundle.putString("Title", "Employee(s) Salary Slip");
            } else if (customId == ViewIds.rlLocationHistoryReport) {//Location History: Location history report
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_XLS_TRACKING_HISTORY);
                bundle.putString("Title", "Employee(s) Location History");
            } else if (customId == ViewIds.rlQrCodes) {//Employees QR Codes
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_QR_CODE);
                bundle.putString("Title", "QR Codes");
            } else if (customId == ViewIds.rlTimesheet) {//Employees Timesheet
                bundle.putSerializable("Folder", CommonMethods.ReportFolder.APP_TIMESHEET_REPORT);
                bundle.putString("Title", "Timesheet");
            }
            Intent intent = new Intent(requireActivity(), DownloadedReportsActivity.class);
            intent.putExtras(bundle);
            requireActivity().startActivity(intent);
        }
    }

    // Makes the word "LINK" open the source code download page
    public void setupSourceCodeLink(TextView textView) {
        // Create the full text
        final String fullText = "If you wish to buy source code for similar kind of this mobile application then download application build or APK file from this LINK and contact me if you wish to buy source code.";
        // The clickable word is found by fixed character offsets, not by searching the text, so
        // any edit to fullText before or inside the word moves which characters react to taps.
        SpannableString spannableString = new SpannableString(fullText);

        // Clickable span for "LINK"
        ClickableSpan sourceCodeSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // isAdded is checked because the span can be tapped later than the fragment is
                // attached; the intent starts only if some app can handle viewing the address.
                if (isAdded()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://files.example/app-build"));
                    if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                        requireActivity().startActivity(intent);
                    }
                }
            }
        };
        try {
            // setSpan throws when the offsets fall outside the string, so the catch keeps the text
            // showing, just with no link, if fullText gets shorter than 133 characters.
            spannableString.setSpan(sourceCodeSpan, 129, 133, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        textView.setText(spannableString);
        // LinkMovementMethod is what sends taps inside the TextView to the ClickableSpan; without
        // it the text would show but never respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
