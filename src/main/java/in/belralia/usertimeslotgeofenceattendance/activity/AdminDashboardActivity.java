/*
 * Runs the administrator's home screen: it fills four module grids, keeps their count badges
 * current from view-model data and per-employee Firebase queries, hosts feature fragments in one
 * container, and tracks the company's Play Billing subscription on a status card. onCreate sets up
 * the view model, toolbar and grids in that order, then posts startBillingConnection 1.5 seconds
 * later; a ready client leads to queryPurchases, whose result picks the plan card through
 * onQueryPurchases or showPurchaseStatus. Per-employee work is built as RxJava Flowables that each
 * emit one result: a fan-out with flatMap, then toList, which hands one list to a summing
 * callback. A new purchase is acknowledged, stored on the company record and in AppPreferences,
 * then copied to every employee record; the field expiryDateText carries the computed expiry
 * between those asynchronous steps. Both BroadcastReceivers are registered again on each resume
 * and unregistered on destroy.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.AnimIds;
import app.res.ColorIds;
import app.res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import app.res.ViewIds;

import app.adapter.ModuleAdapter;
import app.adapter.ModuleGridAdapter;
import app.adapter.ModuleListAdapter;
import listener.EmployeeLimitCallback;
import notification.PendingNotification;
import viewmodel.EmployeeViewModel;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.fragment.AddPersonFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AdvancePayFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.AdvancePayFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.AnnouncementListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BarcodeScannerFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BranchEditFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BranchListHavingNameOnlyFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BreakTypeFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BroadcastNotificationSheet;
import in.belralia.usertimeslotgeofenceattendance.fragment.CelebrationsFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.DashboardMenuFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.EmployeeListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.FindCompanyBranchOnMapFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.BranchListFragment2;
import in.belralia.usertimeslotgeofenceattendance.fragment.LocationListFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.NotesRulesFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.PhoneMappingRequestsFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.SubscriptionPlansFragment;
import in.belralia.usertimeslotgeofenceattendance.fragment.UserProfileFragment2;
import in.belralia.usertimeslotgeofenceattendance.model.ApiResponse;
import in.belralia.usertimeslotgeofenceattendance.model.AppModuleModel;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.LeaveModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.PurchaseDataModel;
import in.belralia.usertimeslotgeofenceattendance.timesheets.AddWorkAreaActivity;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.ApplicationFlow;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.CountBadgeDrawable;
import in.belralia.usertimeslotgeofenceattendance.utils.DateUtils;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.NotificationsRoomDatabase;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionChecker;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * The location-selected callback receives a point picked on the map fragment and passes it on to
 * BranchEditFragment. The click callback serves three views: the plan action button, the floating
 * action button and the profile header.
 */
public class AdminDashboardActivity extends BaseActivity
        implements FindCompanyBranchOnMapFragment.OnLocationSelectedListener, View.OnClickListener {

    /**
     * Replaced on every onResume by registerNotificationReceiver, which unregisters the previous
     * instance first; onDestroy releases the last one.
     */
    private NotificationReceiver notificationReceiver;
    /**
     * Managed like notificationReceiver, through registerLeaveCountReceiver and onDestroy.
     */
    private LeaveCountReceiver leaveCountReceiver;
    private FloatingActionButton fabAdd;
    /**
     * Stays null until startBillingConnection runs, 1.5 seconds after onCreate. queryPurchases and
     * startBillingSetup dereference it without a null check, so they may only run after that
     * point.
     */
    public BillingClient billingClient;
    /**
     * Expiry text for the most recent acknowledged purchase, in the dateFormatExpiry pattern.
     * onPurchaseAcknowledged sets it; onPurchaseSaved and updateEmployeeExpiryFromPurchase read it
     * later from their own asynchronous callbacks, so a second purchase arriving in between would
     * change what those writes store.
     */
    private String expiryDateText;
    /**
     * Set when an interstitial finishes loading and cleared when it is dismissed or fails to show,
     * so showInterstitial shows any loaded ad at most once.
     */
    private InterstitialAd interstitialAd;
    private PermissionHelper permissionHelper;
    private CardView cardPlan;
    private RelativeLayout layoutPlanStatus;
    private ImageView imagePlanIcon;
    private TextView textPlanTitle;
    private TextView textPlanDesc;
    private TextView buttonPlanAction;
    private TextView textWarning;
    /**
     * retryBillingConnection resets it to 1 and increments it both from connection callbacks and
     * on exceptions; the value is compared against billingMaxRetries.
     */
    private int billingRetryCount;
    private int billingMaxRetries;
    /**
     * Its visibility is what handleBackPressed uses to choose between closing hosted fragments and
     * offering the exit dialog.
     */
    public FrameLayout fragmentContainer;
    private ImageView imageProfile;
    private RelativeLayout layoutAds;
    /**
     * Canonical class name, kept for log tagging.
     */
    private final String logTag = getClass().getCanonicalName();
    /**
     * The fragment most recently passed to showFragment; onTimeSet only acts while it is an
     * AddPersonFragment.
     */
    private Fragment currentFragment = null;
    /**
     * Adapter for the main module grid; the count callbacks look up modules 4, 5, 8, 10, 13 and 16
     * in it by id.
     */
    private ModuleAdapter moduleAdapter = null;
    /**
     * Adapter for the approvals grid; only onLeaveCountChanged updates it, on module 42.
     */
    private ModuleGridAdapter countAdapter = null;
    private final SimpleDateFormat dateFormatRange = new SimpleDateFormat(AppConstants.DATE_FORMAT_RANGE, Locale.US);
    private final SimpleDateFormat dateFormatDay = new SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, Locale.US);
    private final SimpleDateFormat yearFormat = new SimpleDateFormat(AppConstants.YEAR_FORMAT, Locale.US);
    /**
     * Day-only formats, used to round a timestamp down to its date before counting whole days
     * between two dates.
     */
    private final SimpleDateFormat dateFormatLocal = new SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, Locale.getDefault());
    private final SimpleDateFormat dateFormatExpiry = new SimpleDateFormat(AppConstants.DATE_FORMAT_EXPIRY, Locale.getDefault());
    private final Calendar calendarNow = Calendar.getInstance();
    /**
     * Worked out once when the activity is constructed, so a screen left open past midnight keeps
     * querying with the earlier day, month and year.
     */
    private final String todayKey = dateFormatDay.format(calendarNow.getTime());
    /**
     * Child key under each employee's attendance node; queryTodayAttendance then filters that
     * month's entries on punchDate equal to todayKey.
     */
    private final String monthKey = dateFormatRange.format(calendarNow.getTime());
    /**
     * Child key under each employee's leave-request node; queryPendingLeaves counts inside that
     * year only.
     */
    private final String yearKey = yearFormat.format(calendarNow.getTime());
    /**
     * Null until onCreateOptionsMenu runs. NotificationReceiver checks it before calling
     * updateNotificationBadge, which dereferences it.
     */
    private Menu optionsMenu = null;
    private EmployeeViewModel dashboardViewModel = null;
    /**
     * Loop flag for retryBillingConnection; only a successful retry callback sets it to true.
     */
    private boolean billingConnected = false;
    /**
     * 24-hour pattern used by onTimeSet to parse the zero-padded "HH:mm" strings it builds.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat(AppConstants.TIME_FORMAT_24H, Locale.US);

    /**
     * PermissionHelper calls this with a map of permission name to result. Each entry is
     * dispatched by its name: fine location goes on to onLocationPermissionGranted, and camera
     * opens the barcode scanner.
     */
    private final PermissionHelper.PermissionsResultListener permissionCallback = new PermissionHelper.PermissionsResultListener() {
        private void handlePermissionResult(String permission, Boolean granted) {
            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                AdminDashboardActivity.this.onLocationPermissionGranted();
            } else if (permission.equals("android.permission.CAMERA")) {
                AdminDashboardActivity.this.showFragment(new BarcodeScannerFragment(), null);
            }
        }

        @Override
        public void onPermissionsResult(Map map) {
            // Every entry in the map is handled, so one callback that carries both permissions
            // runs both branches.
            map.forEach((BiConsumer<String, Boolean>) this::handlePermissionResult);
        }
    };

    /**
     * Results from the launcher are discarded; the launcher exists only so PermissionHelper can be
     * built with it in onCreate.
     */
    final ActivityResultCallback<ActivityResult> activityResultCallback = result -> ignoreActivityResult(result);
    /**
     * Attached to the BillingClient in startBillingConnection; every purchase update from Play
     * Billing arrives here.
     */
    private final PurchasesUpdatedListener purchaseListener = (result, list) -> onPurchasesUpdated(result, list);

    /**
     * Sets the badge on the notification menu item to the number of today's notifications for this
     * company whose read status is 0. An existing CountBadgeDrawable in layer K2 is reused;
     * otherwise a new one is created and placed into that layer.
     */
    private void updateNotificationBadge() {
        // optionsMenu must already hold the inflated menu, and the icon of item Y5 must be a
        // LayerDrawable, or this line throws.
        LayerDrawable icon = (LayerDrawable) optionsMenu.findItem(ViewIds.Y5).getIcon();
        if (icon == null) {
            return;
        }
        NotificationsRoomDatabase database = NotificationsRoomDatabase.getInstance(this);
        String today = new SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, Locale.US).format(new Date());
        // A null list is treated as zero, so the badge shows "0" rather than failing.
        List list = database.notificationDao().getNotificationsByReadStatus(today, AppPreferences.getString("KEY_COMPANY_CODE", ""), 0);
        String count = String.valueOf(list != null ? list.size() : 0);
        Drawable drawable = icon.findDrawableByLayerId(ViewIds.K2);
        CountBadgeDrawable badge;
        if (drawable instanceof CountBadgeDrawable) {
            badge = (CountBadgeDrawable) drawable;
        } else {
            badge = new CountBadgeDrawable(this);
        }
        badge.setCount(count);
        // mutate() gives this icon its own drawable state, so replacing the layer does not alter
        // other places that share the same icon resource.
        icon.mutate();
        icon.setDrawableByLayerId(ViewIds.K2, badge);
    }

    private static void ignoreActivityResult(ActivityResult result) {}

    /**
     * Response code 0 (OK) with a non-null list sends each purchase to handlePurchase. Code 1 is
     * Play Billing's user-cancelled code and gets its own toast. Any other code is shown as a
     * number; for example code 7 gives "Failed to purchase subscription plan due to : 7".
     */
    private void onPurchasesUpdated(BillingResult result, List list) {
        if (result.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : (List<Purchase>) list) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == 1) {
            CommonMethods.showToast("Failed to purchase subscription plan because user canceled purchase.");
        } else {
            CommonMethods.showToast(String.format("Failed to purchase subscription plan due to : %s", Integer.valueOf(result.getResponseCode())));
        }
    }

    /**
     * Builds the four module grids: 15 fixed main modules, two timesheet modules and five
     * announcement modules read from JSON strings, and two approval modules. It then binds the
     * header texts and wires the view-model observers that fill in the count badges. It expects
     * dashboardViewModel to be assigned already, which onCreate does before calling it.
     */
    private void setupViews() {
        layoutAds = findViewById(ViewIds.Z6);
        // Both ad types load only when ads are enabled; otherwise layoutAds is left empty.
        if (CommonMethods.isAdEnabled()) {
            loadInterstitialAd();
            loadBannerAd();
        }
        ArrayList list = new ArrayList<>();
        // The first argument is the module id. Click handlers switch on it, and findPositionById
        // looks up badges by it: 4 branches, 5 present today, 8 tracking, 10 requests, 13 assigned
        // rights, 16 employees.
        list.add(new AppModuleModel(1, getString(StringIds.D3), getString(StringIds.j3), "", 0, false));
        list.add(new AppModuleModel(2, getString(StringIds.F3), getString(StringIds.l3), "", 0, false));
        list.add(new AppModuleModel(14, getString(StringIds.C3), getString(StringIds.i3), "", 0, false));
        list.add(new AppModuleModel(16, getString(StringIds.O3), getString(StringIds.v3), "", 0, false));
        list.add(new AppModuleModel(3, getString(StringIds.E3), getString(StringIds.k3), "", 0, false));
        list.add(new AppModuleModel(4, getString(StringIds.T3), getString(StringIds.A3), "", 0, false));
        list.add(new AppModuleModel(5, getString(StringIds.S3), getString(StringIds.z3), "", 0, false));
        list.add(new AppModuleModel(12, getString(StringIds.U3), getString(StringIds.B3), "", 0, false));
        list.add(new AppModuleModel(31, getString(StringIds.G3), getString(StringIds.m3), "", 0, false));
        list.add(new AppModuleModel(6, getString(StringIds.J3), getString(StringIds.q3), "", 0, false));
        list.add(new AppModuleModel(8, getString(StringIds.N3), getString(StringIds.u3), "", 0, false));
        list.add(new AppModuleModel(7, getString(StringIds.R3), getString(StringIds.y3), "", 0, false));
        list.add(new AppModuleModel(13, getString(StringIds.I3), getString(StringIds.p3), "", 0, false));
        list.add(new AppModuleModel(9, getString(StringIds.K3), getString(StringIds.r3), "", 0, false));
        list.add(new AppModuleModel(10, getString(StringIds.Q3), getString(StringIds.x3), "", 0, false));
        LinearLayout linearLayout = findViewById(ViewIds.i5);
        imageProfile = findViewById(ViewIds.h4);
        TextView textUserName = findViewById(ViewIds.Ce);
        TextView textGreeting = findViewById(ViewIds.Ge);
        TextView textDate = findViewById(ViewIds.Y9);
        TextView textCompanyCode = findViewById(ViewIds.N9);
        cardPlan = findViewById(ViewIds.l1);
        layoutPlanStatus = findViewById(ViewIds.J7);
        imagePlanIcon = findViewById(ViewIds.H3);
        textPlanTitle = findViewById(ViewIds.Lb);
        textPlanDesc = findViewById(ViewIds.Kb);
        buttonPlanAction = findViewById(ViewIds.F9);
        textWarning = findViewById(ViewIds.Oa);
        buttonPlanAction.setOnClickListener(this);
        textGreeting.setText(CommonMethods.getUserFirstName(this).concat(","));
        textUserName.setText(AppPreferences.getString("KEY_USER_NAME", ""));
        textCompanyCode.setText(AppPreferences.getString("KEY_COMPANY_CODE", ""));
        textDate.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(Calendar.getInstance().getTime()));
        loadProfileImage();
        fragmentContainer = findViewById(ViewIds.H2);
        // After the activity is recreated with fragments still on the back stack, the container
        // has to be shown again or those fragments would stay hidden.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            fragmentContainer.setVisibility(View.VISIBLE);
        }
        RecyclerView moduleList = findViewById(ViewIds.b8);
        moduleList.setHasFixedSize(true);
        // Two columns in vertical orientation (1), without reversing.
        moduleList.setLayoutManager(new GridLayoutManager(this, 2, 1, false));
        // The adapter is kept in moduleAdapter because the count callbacks update its items in
        // place later.
        moduleList.setAdapter(moduleAdapter = new ModuleAdapter(this, LayoutIds.u1, list,
                (model, position) -> onModuleClick(model, position)));
        ArrayList timesheetModules = new ArrayList<>();
        try {
            // The JSON is parsed with Gson into AppModuleModel objects. If parsing throws, the
            // empty list stays in place and the timesheet grid shows no items. Module ids 21 and
            // 22 are the ones onTimesheetModuleClick handles.
            Type type = new TypeToken<List<AppModuleModel>>() {}.getType();
            timesheetModules = (ArrayList) new Gson()
                    .fromJson("[{'ModuleName':'View TimeSheet','ModuleDesc':'View all employees month wise work logs','ModuleColor':'#328091','ModuleId':21,'VersionCode':13},{'ModuleName':'Add Work Area','ModuleDesc':'Add multiple work areas which uniquely identifies work','ModuleColor':'#F25E2E','ModuleId':22,'VersionCode':13}]",
                    type);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RecyclerView timesheetList = findViewById(ViewIds.e8);
        timesheetList.setLayoutManager(new GridLayoutManager(this, 2, 1, false));
        timesheetList.setAdapter(new ModuleListAdapter(this, LayoutIds.v1, timesheetModules,
                (model, position) -> onTimesheetModuleClick(model, position)));
        ArrayList approvalModules = new ArrayList<>();
        // Id 42 is the badge target for pending leave counts; id 41 opens the employee list.
        approvalModules.add(new AppModuleModel(42, getString(StringIds.M3), getString(StringIds.t3), "", 0, false));
        approvalModules.add(new AppModuleModel(41, getString(StringIds.H3), getString(StringIds.o3), "", 0, false));
        RecyclerView approvalList = findViewById(ViewIds.X7);
        approvalList.setLayoutManager(new GridLayoutManager(this, 2, 1, false));
        // Stored in countAdapter so that onLeaveCountChanged can update module 42 later.
        approvalList.setAdapter(countAdapter = new ModuleGridAdapter(this, LayoutIds.v1, approvalModules,
                (model, position) -> onApprovalModuleClick(model, position)));
        ArrayList announcementModules = new ArrayList<>();
        try {
            Type type = new TypeToken<List<AppModuleModel>>() {}.getType();
            // Ids 31, 32, 33, 35 and 36 are the cases in onAnnouncementModuleClick. Id 31 also
            // appears in the main grid, where onModuleClick handles it instead, so the two uses do
            // not collide.
            announcementModules = (ArrayList) new Gson()
                    .fromJson("[{'ModuleName':'Add Announcement','ModuleDesc':'Broadcast common message to employees.','ModuleColor':'#4855B7','ModuleId':31,'VersionCode':13},{'ModuleName':'View Announcement','ModuleDesc':'View list of message(s) added by you.','ModuleColor':'#118BE8','ModuleId':32,'VersionCode':13},{'ModuleName':'Notes / Rules','ModuleDesc':'Important notes/rules which employees need to take care.','ModuleColor':'#118BE8','ModuleId':33,'VersionCode':13},{'ModuleName':'Scan QR','ModuleDesc':'Scan and view details from QR.','ModuleColor':'#1D2128','ModuleId':35,'VersionCode':0},{'ModuleName':'Celebrations','ModuleDesc':'Employee(s) having Work Anniversary & Birthday.','ModuleColor':'#1D2128','ModuleId':36,'VersionCode':0}]",
                    type);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        RecyclerView announcementList = findViewById(ViewIds.V7);
        announcementList.setLayoutManager(new GridLayoutManager(this, 2, 1, false));
        announcementList.setAdapter(new ModuleGridAdapter(this, LayoutIds.v1, announcementModules,
                (model, position) -> onAnnouncementModuleClick(model, position)));
        (fabAdd = findViewById(ViewIds.C2)).setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        EmployeeViewModel viewModel = this.dashboardViewModel;
        if (viewModel != null) {
            // Each observer feeds one badge: the dashboard response starts the per-employee
            // counts, and the list sizes set the counts for branches, employees and requests.
            viewModel.getDashboardResponse().observe(this, response -> onDataResponse(response));
            this.dashboardViewModel.branchesLiveData.observe(this, (Observer<List>) items -> onBranchesLoaded(items));
            this.dashboardViewModel.leaveCountLiveData.observe(this, (Observer<Integer>) count -> onLeaveCountChanged(count));
            this.dashboardViewModel.employeesLiveData.observe(this, (Observer<List>) items -> onEmployeesLoaded(items));
            this.dashboardViewModel.requestsLiveData.observe(this, (Observer<List>) items -> onRequestsLoaded(items));
            // Loads only when online. Offline, the retry dialog's button calls refreshData
            // directly, so pressing it while still offline runs that call anyway.
            if (CommonMethods.isNetworkAvailable(this)) {
                this.dashboardViewModel.refreshData();
            } else {
                showRetryDialog(this, getString(StringIds.Q7), getString(StringIds.K), getString(StringIds.n));
            }
        }
    }

    /**
     * Runs from a delayed post, so it checks isFinishing first to avoid building a client for a
     * screen that is closing. The application context is used so the client does not hold this
     * activity; pending purchases are enabled before build().
     */
    private void startBillingConnection() {
        if (!isFinishing()) {
            billingClient = BillingClient.newBuilder(AttendanceApplication.getAppContext()).enablePendingPurchases()
                    .setListener(purchaseListener).build();
            startBillingSetup();
        }
    }

    /**
     * Builds the card model for an existing plan. Id 17 is what updateSubscriptionCard,
     * onModuleClick and onClick recognise as an active plan, and autoRenew decides between the
     * "Cancel Plan" and "Buy Plan" actions.
     */
    private static AppModuleModel createPlanModel(String name, String description, boolean autoRenew) {
        AppModuleModel model = new AppModuleModel();
        model.setModuleName(name);
        model.setModuleDesc(description);
        model.setModuleId(17);
        model.setSubscriptionAutoRenew(autoRenew);
        return model;
    }

    /**
     * Receives the range from the time picker. Each part is zero-padded, so 9:05 to 17:30 becomes
     * "09:05" and "17:30", and both are parsed with timeFormat. The range is passed to
     * AddPersonFragment only when the start is strictly before the end.
     */
    private void onTimeSet(RadialPickerLayout layout, int startHour, int startMinute, int endHour, int endMinute) {
        Fragment fragment = currentFragment;
        // The result is dropped unless the fragment last shown is an AddPersonFragment.
        if (fragment != null && fragment instanceof AddPersonFragment) {
            String hour = startHour < 10 ? "0" + startHour : "" + startHour;
            String minute = startMinute < 10 ? "0" + startMinute : "" + startMinute;
            String endHourText = endHour < 10 ? "0" + endHour : "" + endHour;
            String endMinuteText = endMinute < 10 ? "0" + endMinute : "" + endMinute;
            Date startTime = DateUtils.parseDate(hour.concat(":").concat(minute), timeFormat);
            Date endTime = DateUtils.parseDate(endHourText.concat(":").concat(endMinuteText), timeFormat);
            // If either string fails to parse, nothing happens and no message is shown.
            if (startTime != null && endTime != null) {
                // Equal times are rejected as well; for example 10:00 to 10:00 gives the alert.
                if (startTime.before(endTime)) {
                    ((AddPersonFragment) currentFragment).setDayTimes(startTime, endTime);
                } else {
                    CommonMethods.showAlertDialog(this, getString(StringIds.Q7), getString(StringIds.n4), null, getString(StringIds.k));
                }
            }
        }
    }

    // Sums pending leave requests of all employees into the leave count.
    private void countPendingLeaves(Flowable flow) {
        // Each employee becomes one inner Flowable that emits a (person, count) pair. flatMap
        // merges them in whatever order they finish, and toList emits only after every inner flow
        // completes, which is why queryPendingLeaves calls onComplete on both success and
        // cancellation.
        flow.flatMap(list -> Flowable.fromIterable((List) list)).flatMap(model -> buildLeaveFlow((PersonModel) model)).toList()
                .subscribe(list -> onLeaveCountsLoaded((List) list));
    }

    /**
     * The flow is created lazily: the query runs when it is subscribed, and it emits one item
     * before completing.
     */
    private Flowable buildLeaveFlow(PersonModel model) {
        return Flowable.create(emitter -> queryPendingLeaves(model, emitter), BackpressureStrategy.DROP);
    }

    // Counts employees that have attendance for today.
    private void countAttendance(Flowable flow) {
        // Uses the same fan-out as countPendingLeaves, but each pair here carries a presence flag,
        // which onAttendanceLoaded counts.
        flow.flatMap(list -> Flowable.fromIterable((List) list)).flatMap(model -> buildAttendanceFlow((PersonModel) model)).toList()
                .subscribe(list -> onAttendanceLoaded((List) list));
    }

    /**
     * Turns a Play Billing response code into readable text and posts it to the warning label.
     * Codes 2 and 3 share one message. For example, (-3, "Billing QueryPurchases") becomes
     * "Billing QueryPurchases => Error Code : -3, Error Message : Billing service timed out.
     * Please try again later.".
     */
    private void logBillingError(int code, String source) {
        String message;
        switch (code) {
            case -3:
                message = "Billing service timed out. Please try again later.";
                break;
            case -2:
                message = "This feature is not supported on your device.";
                break;
            case -1:
                message = "Billing service has been disconnected. Please try again later.";
                break;
            case 1:
                message = "The purchase has been canceled.";
                break;
            case 2:
            case 3:
                message = "This device is not supported for Billing service.";
                break;
            case 4:
                message = "This item is not available for purchase.";
                break;
            case 5:
                message = "An error occurred while processing the request. Please try again later.";
                break;
            case 7:
                message = "You already own this item.";
                break;
            case 8:
                message = "You do not own this item.";
                break;
            default:
                message = "An unknown error occurred.";
                break;
        }
        postBillingWarning(String.format("%s => Error Code : %s, Error Message : %s", source, Integer.valueOf(code), message));
    }

    /**
     * Decides what the plan card shows from the active subscriptions and the stored plan. A non-OK
     * response only logs an error. With no stored plan details, or with no purchases,
     * showPurchaseStatus decides from the stored expiry alone. Otherwise the purchase whose first
     * product matches the stored productId picks one of three paths: cancelled renewal,
     * auto-renewing, or no match.
     */
    private void onQueryPurchases(BillingResult result, List list) {
        if (result.getResponseCode() == 0) {
            String planDetails = AppPreferences.getString("KEY_SUBSCRIBED_PLAN_DETAILS", "");
            if (!planDetails.trim().isEmpty()) {
                if (!list.isEmpty()) {
                    // The date pattern matches the one onPurchaseAcknowledged uses for
                    // purchaseTime, so the stored JSON deserialises without a date parse error.
                    Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();
                    // The stored string is parsed first into a JsonElement tree and then mapped
                    // onto PurchaseDataModel.
                    PurchaseDataModel planModel = (PurchaseDataModel) gson.fromJson((JsonElement) gson.fromJson(planDetails,
                            JsonElement.class), new TypeToken<PurchaseDataModel>() {}.getType());
                    String productId = planModel.getProductId();
                    Iterator iterator = list.iterator();
                    Purchase purchase;
                    // Linear search over the purchases. It stops at the first purchase whose first
                    // product id equals the plan's; if the iterator runs out, purchase is left
                    // null. For example, plan "upto_10" against purchases [upto_5, upto_10] stops
                    // at the second.
                    do {
                        if (!iterator.hasNext()) {
                            purchase = null;
                            break;
                        }
                        purchase = (Purchase) iterator.next();
                    } while (!((String) purchase.getProducts().get(0)).equals(planModel.getProductId()));
                    if (purchase != null) {
                        // A matched purchase that is not auto-renewing means renewal has been
                        // turned off, so the card reports when the plan lapses instead of when it
                        // renews.
                        if (!purchase.isAutoRenewing()) {
                            String expiryText = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
                            Date expiryDate = DateUtils.parseDate(expiryText, dateFormatExpiry);
                            // If the stored expiry cannot be parsed, the method returns without
                            // touching the card.
                            if (expiryDate == null) {
                                return;
                            }
                            Date now = new Date();
                            // Expiry already passed: the card switches to the DrawableIds.f
                            // background and the expired model, and an alert is shown as well.
                            if (now.after(expiryDate)) {
                                layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.f));
                                showPlanExpired(String.format("Plan already expired at '%s' for %s", expiryText,
                                        planModel.getDescriptionOfSubscription().concat(" / ")
                                        .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod()))));
                                // The dialog is posted to the main looper so that it opens from
                                // the UI thread, whatever thread delivered this billing callback.
                                new Handler(Looper.getMainLooper()).post(() -> CommonMethods.showAlertDialog(this,
                                        getString(StringIds.T7), getString(StringIds.b4), null, getString(StringIds.k)));
                                return;
                            }
                            layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.e));
                            // Both dates are formatted and re-parsed through the day-only format,
                            // which drops the time of day, so daysBetween counts whole calendar
                            // days. For example, today at 18:00 against an expiry tomorrow at
                            // 09:00 gives 1, which is "tomorrow".
                            Date expiryDay = DateUtils.parseDate(dateFormatLocal.format(expiryDate), dateFormatLocal);
                            Date today = DateUtils.parseDate(dateFormatLocal.format(now), dateFormatLocal);
                            if (today != null && expiryDay != null) {
                                long daysLeft = daysBetween(today, expiryDay);
                                // A value of 1 means the plan lapses tomorrow and 0 means today;
                                // either way the alert appears in addition to the card.
                                if (daysLeft <= 1L) {
                                    String message;
                                    if (daysLeft == 1L) {
                                        message = String.format("Your purchased subscription plan is cancelled & expires tomorrow at '%s'.",
                                                expiryText);
                                    } else {
                                        message = String.format("Your purchased subscription plan is cancelled & expires today at '%s'.",
                                                expiryText);
                                    }
                                    createPlanCard(createPlanModel(planModel.getDescriptionOfSubscription().concat(" / ")
                                            .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod())), message, false));
                                    String dialogMessage = message;
                                    new Handler(Looper.getMainLooper()).post(() -> CommonMethods.showAlertDialog(this,
                                            getString(StringIds.U7), dialogMessage, null, getString(StringIds.k)));
                                } else {
                                    createPlanCard(createPlanModel(planModel.getDescriptionOfSubscription().concat(" / ")
                                            .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod())),
                                            "Plan is cancelled & expires at '".concat(expiryText).concat("'"), false));
                                }
                                String subscriptionPeriod = planModel.getSubscriptionPeriod();
                                int reminderDays;
                                // Reminder window in days, chosen by the ISO-8601 period code: P1M
                                // gives 7, P3M, P6M and P1Y give 10, and P1W or any other code
                                // gives 3. For example, a P3M plan with 8 days left is inside its
                                // 10-day window and triggers the notification.
                                switch (subscriptionPeriod) {
                                    case "P1M":
                                        reminderDays = 7;
                                        break;
                                    case "P1Y":
                                    case "P3M":
                                    case "P6M":
                                        reminderDays = 10;
                                        break;
                                    case "P1W":
                                    default:
                                        reminderDays = 3;
                                        break;
                                }
                                if (daysLeft <= reminderDays) {
                                    // PendingNotification's static fields are filled in first,
                                    // then NotificationHelper.show is called with the plan icon
                                    // and the current time.
                                    PendingNotification.type = "SUBSCRIPTION";
                                    PendingNotification.title = getString(StringIds.U7);
                                    PendingNotification.message = "Your purchased subscription plan '"
                                            .concat(planModel.getDescriptionOfSubscription())
                                            .concat("' will be expire at '").concat(expiryText)
                                            .concat("'. Kindly renew your subscription plan after current subscription expire to enjoy application service.");
                                    NotificationHelper.show(this, BitmapFactory.decodeResource(getResources(), DrawableIds.p0),
                                            CommonMethods.getCurrentTime());
                                }
                                return;
                            }
                            // Reached only when one of the two day-only parses returned null; the
                            // card keeps its earlier state.
                            return;
                        }
                        // From here on the matched purchase is auto-renewing.
                        layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.e));
                        try {
                            String expiryText = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
                            Date expiryDate = DateUtils.parseDate(expiryText, dateFormatExpiry);
                            if (expiryDate == null) {
                                return;
                            }
                            Date now = new Date();
                            // updateSubscriptionExpiry writes the new date to the company and to
                            // every employee, then calls queryPurchases again on success, so this
                            // method runs once more with the moved date. If that date is still in
                            // the past, for example after two missed periods, the cycle repeats
                            // until the expiry lies in the future.
                            if (now.after(expiryDate)) {
                                // Auto renewed: move the stored expiry forward by one period.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(expiryDate);
                                CommonMethods.addSubscriptionPeriod(planModel.getSubscriptionPeriod(), calendar);
                                updateSubscriptionExpiry(productId, calendar.getTime());
                                return;
                            }
                            // The same whole-day calculation as in the cancelled branch, but the
                            // messages here announce a renewal, and the card is built with
                            // autoRenew true so its button reads "Cancel Plan".
                            Date expiryDay = DateUtils.parseDate(dateFormatLocal.format(expiryDate), dateFormatLocal);
                            Date today = DateUtils.parseDate(dateFormatLocal.format(now), dateFormatLocal);
                            if (today != null && expiryDay != null) {
                                long daysLeft = daysBetween(today, expiryDay);
                                if (daysLeft <= 1L) {
                                    String message;
                                    if (daysLeft == 1L) {
                                        message = "Plan will be auto renew tomorrow at '".concat(expiryText).concat("'");
                                    } else {
                                        message = "Plan will be auto renew today at '".concat(expiryText).concat("'");
                                    }
                                    createPlanCard(createPlanModel(planModel.getDescriptionOfSubscription().concat(" / ")
                                            .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod())), message, true));
                                    String dialogMessage = message;
                                    new Handler(Looper.getMainLooper()).post(() -> CommonMethods.showAlertDialog(this,
                                            getString(StringIds.U7), dialogMessage, null, getString(StringIds.k)));
                                } else {
                                    createPlanCard(createPlanModel(planModel.getDescriptionOfSubscription().concat(" / ")
                                            .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod())),
                                            "Plan will be auto renew at '".concat(expiryText).concat("'"), true));
                                }
                                // The same period-to-window table as in the cancelled branch; only
                                // the notification text differs.
                                String subscriptionPeriod = planModel.getSubscriptionPeriod();
                                int reminderDays;
                                switch (subscriptionPeriod) {
                                    case "P1M":
                                        reminderDays = 7;
                                        break;
                                    case "P1Y":
                                    case "P3M":
                                    case "P6M":
                                        reminderDays = 10;
                                        break;
                                    case "P1W":
                                    default:
                                        reminderDays = 3;
                                        break;
                                }
                                if (daysLeft <= reminderDays) {
                                    PendingNotification.type = "SUBSCRIPTION";
                                    PendingNotification.title = getString(StringIds.U7);
                                    PendingNotification.message = "Your purchased subscription plan '"
                                            .concat(planModel.getDescriptionOfSubscription())
                                            .concat("' will be auto renew at '").concat(expiryText)
                                            .concat("'. If you haven't cancel auto renewal subscription then kindly do it to stop charging you automatically at end of subscription period.");
                                    NotificationHelper.show(this, BitmapFactory.decodeResource(getResources(), DrawableIds.p0),
                                            CommonMethods.getCurrentTime());
                                }
                                return;
                            }
                            return;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            return;
                        }
                    }
                    // No active purchase matches the stored product. The stored expiry alone
                    // decides: a date still in the future gives a plain "Plan expires at" card.
                    // Unlike the matched paths, an unparsable date falls through here and shows
                    // the expired card.
                    String expiryText = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
                    Date expiryDate = DateUtils.parseDate(expiryText, dateFormatExpiry);
                    if (expiryDate != null && new Date().before(expiryDate)) {
                        createPlanCard(createPlanModel(planModel.getDescriptionOfSubscription().concat(" / ")
                                .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod())),
                                "Plan expires at '".concat(expiryText).concat("'"), false));
                        return;
                    }
                    layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.f));
                    showPlanExpired(String.format("Plan already expired at '%s' for %s", expiryText,
                            planModel.getDescriptionOfSubscription().concat(" / ")
                            .concat(CommonMethods.getPeriodLabel(planModel.getSubscriptionPeriod()))));
                    new Handler(Looper.getMainLooper()).post(() -> CommonMethods.showAlertDialog(this,
                            getString(StringIds.T7), getString(StringIds.b4), null, getString(StringIds.k)));
                    return;
                }
                // The stored plan details are empty, so the card can only be built from the stored
                // expiry date and employee count.
                showPurchaseStatus();
            } else {
                showPurchaseStatus();
            }
        } else {
            logBillingError(result.getResponseCode(), "Billing QueryPurchases");
        }
    }

    /**
     * Applies a card model to the plan card's views; it always runs on the main thread because
     * createPlanCard posts it there. The model is stored as the button's tag so onClick can read
     * its id. Id 11 (no plan, or expired) shows "Buy Plan" in red when expired and in orange
     * otherwise. Id 17 shows "Cancel Plan" in red when auto-renewing and "Buy Plan" in green when
     * not.
     */
    private void updateSubscriptionCard(AppModuleModel model) {
        buttonPlanAction.setTag(model);
        if (model.getModuleId() != 17) {
            if (buttonPlanAction != null) {
                if (model.isSubscriptionPlanExpired()) {
                    buttonPlanAction.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                } else {
                    buttonPlanAction.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));
                }
                buttonPlanAction.setText("Buy Plan");
            }
        } else if (buttonPlanAction != null) {
            if (model.isSubscriptionAutoRenew()) {
                buttonPlanAction.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                buttonPlanAction.setText("Cancel Plan");
            } else {
                buttonPlanAction.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                buttonPlanAction.setText("Buy Plan");
            }
        }
        TextView title = textPlanTitle;
        if (title != null) {
            title.setText(model.getModuleName());
        }
        TextView description = textPlanDesc;
        if (description != null) {
            // A description that is empty hides the view (8 is GONE and 0 is VISIBLE), so the card
            // does not keep a blank line.
            description.setVisibility(model.getModuleDesc().isEmpty() ? 8 : 0);
            textPlanDesc.setText(model.getModuleDesc());
        }
        if (imagePlanIcon != null) {
            // Only ids 11 and 17 change the icon; any other id keeps the icon already shown.
            if (model.getModuleId() == 11) {
                imagePlanIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.o0));
            } else if (model.getModuleId() == 17) {
                imagePlanIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.p0));
            }
        }
    }

    /**
     * Checks whether one employee has a punch today by reading
     * attendance/company/employee/monthKey filtered on punchDate equal to todayKey. It emits
     * (person, exists) and then completes; a cancelled read counts as absent, so the combined list
     * in countAttendance still completes.
     */
    private void queryTodayAttendance(PersonModel model, FlowableEmitter emitter) {
        AttendanceApplication.attendanceRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(model.getFirebaseKey())
                .child(monthKey).orderByChild("punchDate").equalTo(todayKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                emitter.onNext(new Pair<>(model, snapshot.exists()));
                emitter.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.onNext(new Pair<>(model, Boolean.FALSE));
                emitter.onComplete();
            }
        });
    }

    /**
     * Loads every record in the company whose userType equals the employee constant, skipping
     * children that fail to map to PersonModel. A cancelled read emits an empty list, so the
     * flatMap that follows produces no inner flows and toList emits an empty list.
     */
    private void queryEmployees(FlowableEmitter emitter) {
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("userType")
                .equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<PersonModel> employees = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        PersonModel person = child.getValue(PersonModel.class);
                        if (person != null) {
                            employees.add(person);
                        }
                    }
                }
                emitter.onNext(employees);
                emitter.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.onNext(new ArrayList<PersonModel>());
                emitter.onComplete();
            }
        });
    }

    /**
     * The same query as queryEmployees, used on the expiry-renewal path through
     * buildEmployeeListFlow.
     */
    private void queryEmployeesForExpiry(FlowableEmitter emitter) {
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("userType")
                .equalTo(AppConstants.USER_TYPE_EMPLOYEE)
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<PersonModel> employees = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        PersonModel person = child.getValue(PersonModel.class);
                        if (person != null) {
                            employees.add(person);
                        }
                    }
                }
                emitter.onNext(employees);
                emitter.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.onNext(new ArrayList<PersonModel>());
                emitter.onComplete();
            }
        });
    }

    /**
     * Deletes each document the query returned. The deletions are started one by one and not
     * awaited, and a failed or empty query deletes nothing.
     */
    private static void deleteDocuments(CollectionReference reference, Task task) {
        if (task.isSuccessful() && task.getResult() != null && !((QuerySnapshot) task.getResult()).isEmpty()) {
            for (QueryDocumentSnapshot snapshot : (QuerySnapshot) task.getResult()) {
                reference.document(snapshot.getId()).delete();
            }
        }
    }

    // Removes tracking entries older than the kept number of days.
    private void deleteOldTrackingData(PersonModel model, FlowableEmitter emitter) {
        // Only employees with tracking enabled have their history pruned. The cutoff is now
        // shifted by AppConstants.PRE_TRACKING_DAYS days (Calendar field 5, day of month) and then
        // rounded down to the start of that day through the day format. Documents whose
        // dateInMillis is below it are removed.
        if (model.isTrackingEnable()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(5, AppConstants.PRE_TRACKING_DAYS);
            Date date = DateUtils.parseDate(dateFormatLocal.format(calendar.getTime()), dateFormatLocal);
            if (date != null) {
                CollectionReference reference = FirebaseFirestore.getInstance().collection(AppConstants.FIRESTORE_TRACKING_COLLECTION)
                        .document(AppPreferences.getString("KEY_COMPANY_CODE", "")).collection(model.getFirebaseKey());
                reference.whereLessThan("dateInMillis", Long.valueOf(date.getTime())).get()
                        .addOnCompleteListener(task -> deleteDocuments(reference, task));
            }
        }
        // Emits and completes right away, without waiting for the Firestore query or the
        // deletions, so the cleanup list in cleanupTrackingHistory completes however those calls
        // turn out.
        emitter.onNext(new Pair<>(model, Boolean.TRUE));
        emitter.onComplete();
    }

    /**
     * Writes the given expiry text to one employee's subscriptionPlanExpiryDate and emits (person,
     * true) on success or (person, false) on failure. onExpiryUpdateResults checks those flags.
     */
    private static void updateEmployeeExpiry(PersonModel model, String expiry, FlowableEmitter emitter) {
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(model.getFirebaseKey())
                .child("subscriptionPlanExpiryDate").setValue(expiry)
                .addOnSuccessListener(v -> {
                    emitter.onNext(new Pair<>(model, Boolean.TRUE));
                    emitter.onComplete();
                })
                .addOnFailureListener(exception -> {
                    emitter.onNext(new Pair<>(model, Boolean.FALSE));
                    emitter.onComplete();
                });
    }

    /**
     * An empty message hides the warning label and a non-empty one shows it. The text is set
     * either way, so an empty message leaves "* " in the hidden view.
     */
    private void showBillingWarning(String message) {
        if (message.isEmpty()) {
            if (textWarning.getVisibility() == 0) {
                textWarning.setVisibility(View.GONE);
            }
        } else if (textWarning.getVisibility() == 8) {
            textWarning.setVisibility(View.VISIBLE);
        }
        textWarning.setText(String.format("* %s", message));
    }

    /**
     * Like updateEmployeeExpiry, but the value comes from the expiryDateText field at the moment
     * the write starts, not from a parameter.
     */
    private void updateEmployeeExpiryFromPurchase(PersonModel model, FlowableEmitter emitter) {
        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(model.getFirebaseKey())
                .child("subscriptionPlanExpiryDate").setValue(expiryDateText)
                .addOnSuccessListener(v -> {
                    emitter.onNext(new Pair<>(model, Boolean.TRUE));
                    emitter.onComplete();
                })
                .addOnFailureListener(exception -> {
                    emitter.onNext(new Pair<>(model, Boolean.FALSE));
                    emitter.onComplete();
                });
    }

    /**
     * Adds up the per-employee counts; for example pairs carrying 2, 0 and 1 give 3. Setting
     * leaveCountLiveData triggers onLeaveCountChanged through the observer from setupViews.
     * setValue has to run on the main thread, where the Realtime Database delivers the listener
     * callbacks that end this chain.
     */
    private void onLeaveCountsLoaded(List list) {
        int total = 0;
        for (Pair pair : (List<Pair>) list) {
            total += ((Integer) pair.second).intValue();
        }
        dashboardViewModel.leaveCountLiveData.setValue(total);
        CommonMethods.hideProgressDialog(this);
    }

    /**
     * Reads leaveRequests/company/employee/yearKey, limited to requests addressed to the signed-in
     * user's key, and counts children whose status is exactly "PENDING". For example, statuses
     * PENDING, APPROVED and PENDING give 2. A cancelled read counts as 0.
     */
    private void queryPendingLeaves(PersonModel model, FlowableEmitter emitter) {
        AttendanceApplication.leaveRequestsRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).child(model.getFirebaseKey())
                .child(yearKey)
                .orderByChild("fireBaseKeyOfEmployeeToWhomLeaveRequestSend")
                .equalTo(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""))
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int count = 0;
                for (DataSnapshot child : snapshot.getChildren()) {
                    if ("PENDING".equals(child.getValue(LeaveModel.class).getLeaveStatus())) count++;
                }
                emitter.onNext(new Pair<>(model, count));
                emitter.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                emitter.onNext(new Pair<>(model, 0));
                emitter.onComplete();
            }
        });
    }

    /**
     * Called with one (person, ok) pair per employee after a renewal write. Any false pair opens
     * the error dialog, whose button retries the whole update with the same product and date. An
     * empty list counts as success, and success calls queryPurchases so the card is redrawn from
     * the new expiry.
     */
    private void onExpiryUpdateResults(String productId, Date date, List list) {
        boolean failed = false;
        if (!list.isEmpty()) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!(Boolean) ((Pair) iterator.next()).second) {
                    failed = true;
                    break;
                }
            }
        }
        CommonMethods.hideProgressDialog(this);
        if (!failed) {
            queryPurchases();
        } else {
            showUpdateError(productId, date, "Issue occur while updating expiry date against employee. Please try again.");
        }
    }

    /**
     * The new expiry goes into AppPreferences first, so the queryPurchases that follows reads it.
     * Then every employee record is updated with the same text.
     */
    private void onExpirySaved(String expiry, String productId, Date date, Void result) {
        AppPreferences.putString("KEY_SUBSCRIPTION_EXPIRY_DATE", expiry);
        buildEmployeeListFlow().flatMap(list -> Flowable.fromIterable((List) list))
                .flatMap(model -> buildEmployeeExpiryFlow((PersonModel) model, expiry)).toList()
                .subscribe(list -> onExpiryUpdateResults(productId, date, (List) list));
    }

    /**
     * The error text includes the exception's message, or an empty string when that message is
     * null; the dialog's button retries the same update.
     */
    private void onExpirySaveFailed(String productId, Date date, Exception exception) {
        CommonMethods.hideProgressDialog(this);
        showUpdateError(productId, date,
                "Issue occur while uploading subscription details due to ' "
                .concat(exception.getMessage() != null ? exception.getMessage() : "").concat(" '. Please try again."));
    }

    /**
     * Counts the pairs whose flag is true and writes that number to main module 5. For example,
     * flags true, false and true give 2. This is also where the loading dialog opened for the
     * dashboard response gets hidden.
     */
    private void onAttendanceLoaded(List list) {
        int present = 0;
        for (Pair pair : (List<Pair>) list) {
            if ((Boolean) pair.second) {
                present++;
            }
        }
        CommonMethods.hideProgressDialog(this);
        int position = moduleAdapter.findPositionById(5);
        if (position != -1) {
            AppModuleModel model = moduleAdapter.getModule(position);
            if (model != null) {
                model.setCount(present);
                model.setCountColor(ColorIds.s);
                moduleAdapter.updateModule(model, position);
            }
        }
    }

    /**
     * Builds the card from stored values alone: the expiry text and the purchased employee count.
     * The title reads "1 - N Employees", so 10 becomes "1 - 10 Employees". An empty expiry shows
     * the no-subscription card instead.
     */
    private void showPurchaseStatus() {
        String expiryText = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
        int purchasedEmployees = AppPreferences.getInt("KEY_PURCHASED_EMPLOYEES", 0);
        if (!TextUtils.isEmpty(expiryText)) {
            layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.e));
            Date expiryDate = DateUtils.parseDate(expiryText, dateFormatExpiry);
            // An expiry that cannot be parsed still produces a card, showing the raw stored text.
            if (expiryDate == null) {
                createPlanCard(createPlanModel("1 - ".concat(String.valueOf(purchasedEmployees).concat(" Employees")),
                        String.format("Purchased subscription plan expires at '%s'", expiryText), false));
                return;
            }
            Date now = new Date();
            if (now.after(expiryDate)) {
                layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.f));
                // The expired text follows the same "1 - N" form; for example "Plan already
                // expired at '<date>' for 1 - 10 employees".
                showPlanExpired(String.format("Plan already expired at '%s' for %s employees", expiryText,
                        "1 - ".concat(String.valueOf(purchasedEmployees))));
                new Handler(Looper.getMainLooper()).post(() -> CommonMethods.showAlertDialog(this,
                        getString(StringIds.T7), getString(StringIds.b4), null, getString(StringIds.k)));
            } else {
                Date expiryDay = DateUtils.parseDate(dateFormatLocal.format(expiryDate), dateFormatLocal);
                Date today = DateUtils.parseDate(dateFormatLocal.format(now), dateFormatLocal);
                if (today != null && expiryDay != null) {
                    // Whole days between two midnights, with the same 1 for tomorrow, 0 for today
                    // and alert behaviour as in onQueryPurchases.
                    long daysLeft = daysBetween(today, expiryDay);
                    if (daysLeft <= 1L) {
                        String message;
                        if (daysLeft == 1L) {
                            message = String.format("Purchased subscription plan expires tomorrow at '%s'", expiryText);
                        } else {
                            message = String.format("Purchased subscription plan expires today at '%s'", expiryText);
                        }
                        createPlanCard(createPlanModel("1 - ".concat(String.valueOf(purchasedEmployees).concat(" Employees")),
                                message, false));
                        String dialogMessage = message;
                        new Handler(Looper.getMainLooper()).post(() -> CommonMethods.showAlertDialog(this,
                                getString(StringIds.U7), dialogMessage, null, getString(StringIds.k)));
                    } else {
                        createPlanCard(createPlanModel("1 - ".concat(String.valueOf(purchasedEmployees).concat(" Employees")),
                                String.format("Purchased subscription plan expires at '%s'", expiryText), false));
                    }
                } else {
                    createPlanCard(createPlanModel("1 - ".concat(String.valueOf(purchasedEmployees).concat(" Employees")),
                            String.format("Purchased subscription plan expires at '%s'", expiryText), false));
                }
            }
        } else {
            showNoSubscription();
        }
    }

    /**
     * Requests an interstitial with the ad unit from string resource K7. The callbacks keep
     * interstitialAd set only while an ad is loaded and not yet used.
     */
    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(StringIds.K7), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                AdminDashboardActivity.this.interstitialAd = ad;
                AdminDashboardActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AdminDashboardActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        AdminDashboardActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdClicked() {}

                    @Override
                    public void onAdImpression() {}

                    @Override
                    public void onAdShowedFullScreenContent() {}
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdminDashboardActivity.this.interstitialAd = null;
            }
        });
    }

    /**
     * Runs once every employee record has the new purchase expiry. The progress dialog is hidden
     * and any loaded interstitial is shown 100 ms later, whether or not the writes succeeded. Only
     * when every write succeeded are purchases queried again and a back press triggered, which
     * handleBackPressed processes.
     */
    private void onEmployeesExpiryUpdated(List list) {
        boolean failed = false;
        if (!list.isEmpty()) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!(Boolean) ((Pair) iterator.next()).second) {
                    failed = true;
                    break;
                }
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            CommonMethods.hideProgressDialog(this);
            showInterstitial();
        }, 100L);
        if (!failed) {
            queryPurchases();
            onBackPressed();
        }
    }

    /**
     * When the client is ready, it first checks support for the "subscriptions" feature and logs a
     * non-OK result, then queries active "subs" purchases in every case. The client must already
     * have been created, since the query line uses it directly.
     */
    private void queryPurchases() {
        BillingClient client = billingClient;
        if (client != null && client.isReady()) {
            BillingResult result = billingClient.isFeatureSupported("subscriptions");
            if (result.getResponseCode() != 0) {
                logBillingError(result.getResponseCode(), "Billing QueryPurchases");
            }
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(params, (result, list) -> onQueryPurchases(result, list));
    }

    /**
     * Stores the employee limit, the plan JSON and expiryDateText in AppPreferences, where
     * onQueryPurchases and showPurchaseStatus read them, and then writes the expiry to every
     * employee.
     */
    private void onPurchaseSaved(int purchasedEmployees, PurchaseDataModel model, Void result) {
        AppPreferences.putInt("KEY_PURCHASED_EMPLOYEES", purchasedEmployees);
        AppPreferences.putString("KEY_SUBSCRIBED_PLAN_DETAILS", new Gson().toJson(model));
        AppPreferences.putString("KEY_SUBSCRIPTION_EXPIRY_DATE", expiryDateText);
        buildEmployeesFlow().flatMap(list -> Flowable.fromIterable((List) list))
                .flatMap(person -> buildPurchasedExpiryFlow((PersonModel) person)).toList()
                .subscribe(list -> onEmployeesExpiryUpdated((List) list));
    }

    /**
     * The dialog's button runs updateSubscriptionExpiry again with the same product and date; the
     * dialog offers no other action.
     */
    private void showUpdateError(String productId, Date date, String message) {
        CommonMethods.showAlertDialog(this, getString(StringIds.Q7), message, null, getString(StringIds.n), dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            updateSubscriptionExpiry(productId, date);
        });
    }

    /**
     * Any previous receiver is unregistered before a new one is made, so repeated onResume calls
     * do not leave duplicate registrations. Both SDK branches pass the same arguments.
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NewNotificationReceived");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationReceiver, filter, 4);
        } else {
            registerReceiver(notificationReceiver, filter, 4);
        }
    }

    /**
     * On a failed company write, the only action is to hide the progress dialog 100 ms later;
     * AppPreferences keep their earlier values.
     */
    private void onPurchaseSaveFailed(Exception exception) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> CommonMethods.hideProgressDialog(this), 100L);
    }

    /**
     * Listens for the package-qualified action; LeaveCountReceiver compares against the same
     * string.
     */
    private void registerLeaveCountReceiver() {
        if (leaveCountReceiver != null) {
            unregisterReceiver(leaveCountReceiver);
        }
        leaveCountReceiver = new LeaveCountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".LeaveApplicationCount");
        registerReceiver(leaveCountReceiver, filter, 4);
    }

    /**
     * Runs once Play Billing has acknowledged a new purchase. The product id decides both the
     * employee limit (upto_5 is 5, upto_10 is 10, upto_20 is 20, upto_50 is 50) and the period
     * ("_yearly" is P1Y, otherwise P3M). Unknown ids return early. The expiry is the purchase time
     * plus that period, and it is written with the plan to the company record.
     */
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> CommonMethods.showProgressDialog(this), 100L);
            String productId = (String) purchase.getProducts().get(0);
            int purchasedEmployees;
            // Compared case-insensitively here, while the period switch below matches exactly; an
            // id such as "UPTO_5" therefore gets a limit but no period and returns at the
            // empty-period check.
            if (!productId.equalsIgnoreCase("upto_5") && !productId.equalsIgnoreCase("upto_5_yearly")) {
                if (!productId.equalsIgnoreCase("upto_10") && !productId.equalsIgnoreCase("upto_10_yearly")) {
                    if (!productId.equalsIgnoreCase("upto_20") && !productId.equalsIgnoreCase("upto_20_yearly")) {
                        if (!productId.equalsIgnoreCase("upto_50") && !productId.equalsIgnoreCase("upto_50_yearly")) {
                            purchasedEmployees = -1;
                        } else {
                            purchasedEmployees = 50;
                        }
                    } else {
                        purchasedEmployees = 20;
                    }
                } else {
                    purchasedEmployees = 10;
                }
            } else {
                purchasedEmployees = 5;
            }
            if (purchasedEmployees == -1) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // For example, "upto_20_yearly" bought at time T yields 20 employees and period P1Y,
            // so the expiry becomes T plus one year.
            calendar.setTime(new Date(purchase.getPurchaseTime()));
            String period;
            switch (productId) {
                case "upto_10_yearly":
                case "upto_5_yearly":
                case "upto_50_yearly":
                case "upto_20_yearly":
                    period = "P1Y";
                    break;
                case "upto_5":
                case "upto_10":
                case "upto_20":
                case "upto_50":
                    period = "P3M";
                    break;
                default:
                    period = "";
                    break;
            }
            if (period.isEmpty()) {
                return;
            }
            CommonMethods.addSubscriptionPeriod(period, calendar);
            Date time = calendar.getTime();
            // Kept in the field because onPurchaseSaved and each updateEmployeeExpiryFromPurchase
            // read it after the company write finishes.
            expiryDateText = dateFormatExpiry.format(time);
            PurchaseDataModel model = new PurchaseDataModel();
            model.setOrderId(purchase.getOrderId());
            model.setPackageName(purchase.getPackageName());
            model.setProductId(productId);
            // Written in the same pattern as the GsonBuilder date format in onQueryPurchases, so
            // the stored plan can be read back.
            model.setPurchaseTime(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault())
                    .format(Long.valueOf(purchase.getPurchaseTime())));
            model.setDeveloperPayload(purchase.getDeveloperPayload());
            model.setPurchaseToken(purchase.getPurchaseToken());
            model.setAutoRenewing(purchase.isAutoRenewing());
            model.setSubscriptionPeriod(period);
            model.setDescriptionOfSubscription(CommonMethods.getProductName(productId));
            Map<String, Object> map = new HashMap<>();
            map.put("totalBuyEmployees", purchasedEmployees);
            map.put("subscriptionPlanExpiryDate", expiryDateText);
            map.put("subscriptionPlanDetail", new Gson().toJson(model));
            int employees = purchasedEmployees;
            // The company node is keyed by KEY_COMPANY_FCM_KEY. Success continues with
            // onPurchaseSaved and failure only hides the progress dialog.
            AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", "")).updateChildren(map)
                    .addOnSuccessListener(v -> onPurchaseSaved(employees, model, v))
                    .addOnFailureListener(exception -> onPurchaseSaveFailed(exception));
        }
    }

    /**
     * Runs on an AsyncTask worker, started from onBranchesLoaded. It reads the received list as
     * PersonModel and counts entries with tracking enabled and entries with assigned rights, then
     * posts both counts to the main thread. For example, tracking true, false, true with no rights
     * gives 2 and 0. A null or empty list gives 0 and 0.
     */
    private void countTrackingAndRights(List list) {
        // The positions are looked up before counting starts, and -1 means the module is not in
        // the grid.
        int trackingPosition = moduleAdapter.findPositionById(8);
        int rightsPosition = moduleAdapter.findPositionById(13);
        int trackingCount = 0;
        int rightsCount;
        if (list != null && !list.isEmpty()) {
            rightsCount = 0;
            for (PersonModel model : (List<PersonModel>) list) {
                if (model.isTrackingEnable()) {
                    trackingCount++;
                }
                if (model.isHasAssignedRights()) {
                    rightsCount++;
                }
            }
        } else {
            trackingCount = 0;
            rightsCount = 0;
        }
        // Copied into effectively final locals so the lambda posted to the main thread can capture
        // them.
        int tracking = trackingCount;
        int rights = rightsCount;
        new Handler(Looper.getMainLooper()).post(() -> updateTrackingAndRightsCounts(trackingPosition, tracking, rightsPosition, rights));
    }

    private void requestCameraPermission() {
        // The result comes back through permissionCallback, which opens the barcode scanner.
        permissionHelper.requestPermission("android.permission.CAMERA");
    }

    /**
     * Sets main module 4's count to the list size (0 for null), then hands the same list to a
     * background count for modules 8 and 13.
     */
    private void onBranchesLoaded(List list) {
        int position = moduleAdapter.findPositionById(4);
        if (position != -1) {
            AppModuleModel model = moduleAdapter.getModule(position);
            if (model != null) {
                model.setCount(list != null ? list.size() : 0);
                model.setCountColor(ColorIds.s);
                moduleAdapter.updateModule(model, position);
            }
        }
        // The counting runs on AsyncTask's shared executor, and the adapter updates come back
        // through the main-looper post in countTrackingAndRights.
        AsyncTask.execute(() -> countTrackingAndRights(list));
    }

    /**
     * Called by the leaveCountLiveData observer, both after onLeaveCountsLoaded and after each
     * decrement from LeaveCountReceiver; it updates module 42 in the approvals grid.
     */
    private void onLeaveCountChanged(Integer count) {
        int position = countAdapter.findPositionById(42);
        if (position != -1) {
            AppModuleModel model = countAdapter.getModule(position);
            if (model != null) {
                model.setCount(count);
                model.setCountColor(ColorIds.e);
                countAdapter.updateModule(model, position);
            }
        }
    }

    /**
     * Employee total badge: main module 16 gets the list size, or 0 for null.
     */
    private void onEmployeesLoaded(List list) {
        int position = moduleAdapter.findPositionById(16);
        if (position != -1) {
            AppModuleModel model = moduleAdapter.getModule(position);
            if (model != null) {
                model.setCount(list != null ? list.size() : 0);
                model.setCountColor(ColorIds.e);
                moduleAdapter.updateModule(model, position);
            }
        }
    }

    /**
     * The subtitle formats string X2 with the stored user name. The up arrow is disabled, but a
     * navigation click still goes through onBackPressed and therefore handleBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.x8);
        toolbar.setTitle(getString(StringIds.f8));
        toolbar.setSubtitle(String.format(getString(StringIds.X2), AppPreferences.getString("KEY_USER_NAME", "")));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Draws the status bar opaque; with lightStatusBar it is white with dark icons, like the
     * dashboard's header.
     */
    private void setupWindow(boolean lightStatusBar) {
        // The translucent status flag is cleared first, because with it set the status bar color
        // assigned next would not take effect.
        CommonMethods.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        if (lightStatusBar) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Card for a company with no stored expiry. Id 11 makes the action button read "Buy Plan" in
     * orange, since the model is not marked expired.
     */
    private void showNoSubscription() {
        layoutPlanStatus.setBackground(ContextCompat.getDrawable(this, DrawableIds.g));
        AppModuleModel model = new AppModuleModel();
        model.setModuleName(getString(StringIds.L3));
        model.setModuleDesc(getString(StringIds.s3));
        model.setModuleId(11);
        createPlanCard(model);
    }

    /**
     * Main module 10 shows the size of the requests list, or 0 for null.
     */
    private void onRequestsLoaded(List list) {
        int position = moduleAdapter.findPositionById(10);
        if (position != -1) {
            AppModuleModel model = moduleAdapter.getModule(position);
            if (model != null) {
                model.setCount(list != null ? list.size() : 0);
                model.setCountColor(ColorIds.e);
                moduleAdapter.updateModule(model, position);
            }
        }
    }

    /**
     * The button only dismisses the dialog and reloads through dashboardViewModel, whose response
     * arrives again through onDataResponse.
     */
    private void showRetryDialog(Activity activity, String title, String message, String button) {
        CommonMethods.showAlertDialog(activity, title, message, null, button, dialog -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            dashboardViewModel.refreshData();
        });
    }

    /**
     * Called by checkEmployeeLimit's callback, which is invoked only with true, so the add-person
     * form opens only while under the employee limit.
     */
    private void openAddPerson(boolean allowed) {
        if (allowed) {
            showFragment(new AddPersonFragment(), null);
        }
    }

    /**
     * A full-size banner is created in code, added to layoutAds and then loaded, using the ad unit
     * from string resource c1.
     */
    private void loadBannerAd() {
        BaseAdView adView = new AdView(this);
        adView.setAdSize(AdSize.FULL_BANNER);
        adView.setAdUnitId(getString(StringIds.c1));
        layoutAds.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Id 11 together with the expired flag gives the card a red "Buy Plan" button and puts the
     * given message in the description.
     */
    private void showPlanExpired(String message) {
        AppModuleModel model = new AppModuleModel();
        model.setModuleName("SUBSCRIPTION PLAN EXPIRED");
        model.setModuleDesc(message);
        model.setModuleId(11);
        model.setSubscriptionPlanExpired(true);
        createPlanCard(model);
    }

    /**
     * The employee list is passed to ReportActivity as a JSON string under "EmployeeList"; nothing
     * opens if there is no view model.
     */
    private void openReport(boolean allowed) {
        if (this.dashboardViewModel != null) {
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("EmployeeList", new Gson().toJson(this.dashboardViewModel.getEmployeeList()));
            startActivity(intent);
        }
    }

    /**
     * Shown instead of the plans screen while the current plan is auto-renewing, and its text
     * comes from an HTML string resource.
     */
    private void showRenewDialog() {
        CommonMethods.showAlertDialog(this, getString(StringIds.o0), "", CommonMethods.fromHtml(getString(StringIds.v)),
                getString(StringIds.k), dialog -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Milliseconds from the first date to the second, converted to whole days with truncation
     * toward zero. For example 36 hours gives 1 and minus 12 hours gives 0. Callers pass two
     * midnights, so the result is a count of calendar days.
     */
    private long daysBetween(Date date, Date date2) {
        long time = date.getTime();
        long difference = date2.getTime() - time;
        return TimeUnit.MILLISECONDS.toDays(difference);
    }

    /**
     * Dispatches a main-grid click by module id. Ids 16, 4, 6 and 12 all leave the switch and
     * reach the employee-list code at the bottom, which passes their own id in the bundle. Every
     * other listed id returns inside its own case.
     */
    private void onModuleClick(AppModuleModel model, int position) {
        int moduleId = model.getModuleId();
        if (moduleId != 16) {
            // Id 17 is the active-plan card model, also handled by onClick for the plan button.
            if (moduleId == 17) {
                if (model.isSubscriptionAutoRenew()) {
                    showRenewDialog();
                    return;
                }
                BillingClient client = billingClient;
                // Opening the plans screen needs a ready billing client; otherwise the user is
                // told to try again later.
                if (client != null && client.isReady()) {
                    showFragment(new SubscriptionPlansFragment(), null);
                    return;
                }
                CommonMethods.showAlertDialog(this, "", "Seems Billing service is not ready yet.Try again after sometimes.", null,
                        getString(StringIds.k));
                return;
            }
            if (moduleId == 31) {
                Bundle bundle = new Bundle();
                bundle.putInt("ModuleId", 31);
                showFragment(new AdvancePayFragment2(), bundle);
                return;
            }
            switch (moduleId) {
                case 1:
                    // With geofencing on, the full branch list opens; otherwise a list of branches
                    // by name only.
                    if (CommonMethods.isGeoFenceEnabled()) {
                        showFragment(new BranchListFragment(), null);
                        return;
                    }
                    showFragment(new BranchListHavingNameOnlyFragment(), null);
                    return;
                case 2:
                    if (CommonMethods.canUseFeature(this)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("For", "Holidays");
                        showFragment(new BranchListFragment2(), bundle);
                    }
                    return;
                case 3:
                    if (CommonMethods.canUseFeature(this)) {
                        // The employee-limit check is asynchronous, and the form opens from its
                        // callback.
                        checkEmployeeLimit(allowed -> openAddPerson(allowed));
                    }
                    return;
                case 4:
                case 6:
                case 12:
                    // break leaves the switch, and execution reaches the employee-list opening
                    // below.
                    break;
                case 5:
                case 8:
                case 13:
                    // Ids 5, 8 and 13 share LocationListFragment, which is told which module
                    // opened it through "ModuleId".
                    if (CommonMethods.canUseFeature(this)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ModuleId", model.getModuleId());
                        showFragment(new LocationListFragment(), bundle);
                    }
                    return;
                case 7:
                    // The report opens from verifySubscription's callback.
                    CommonMethods.verifySubscription(this, allowed -> openReport(allowed));
                    return;
                case 9:
                    CommonMethods.showHelpDialog(this, ApplicationFlow.APPLICATION_FLOW.getValue());
                    return;
                case 10:
                    showFragment(new PhoneMappingRequestsFragment(), null);
                    return;
                case 11:
                    {
                        BillingClient client = billingClient;
                        if (client != null && client.isReady()) {
                            showFragment(new SubscriptionPlansFragment(), null);
                            return;
                        }
                        CommonMethods.showAlertDialog(this, "", "Seems Billing service is not ready yet.Try again after sometimes.",
                                null, getString(StringIds.k));
                        return;
                    }
                case 14:
                    showFragment(new BreakTypeFragment(), null);
                    return;
                default:
                    return;
            }
        }
        // Reached for ids 16, 4, 6 and 12.
        if (CommonMethods.canUseFeature(this)) {
            Bundle bundle = new Bundle();
            bundle.putInt("ModuleId", model.getModuleId());
            showFragment(new EmployeeListFragment(), bundle);
        }
    }

    /**
     * Marks every stored branch as selected and passes the list to the broadcast sheet, which
     * cannot be dismissed by tapping outside or pressing back. With no branches, an informational
     * dialog is shown instead.
     */
    private void openBroadcast() {
        ArrayList list = CommonMethods.getBranchList();
        if (list != null && !list.isEmpty()) {
            for (LocationModel model : (ArrayList<LocationModel>) list) {
                model.setSelected(true);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("BranchList", list);
            DialogFragment dialogFragment = BroadcastNotificationSheet.newInstance(bundle);
            dialogFragment.show(getSupportFragmentManager(), "BroadcastNotificationDialogFragment");
            dialogFragment.setCancelable(false);
        } else {
            CommonMethods.showAlertDialog(this, getString(StringIds.k0), "", CommonMethods.fromHtml(getString(StringIds.H)),
                    getString(StringIds.k), dialog -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Wraps queryTodayAttendance in a single-item Flowable that is created fresh for each
     * employee.
     */
    private Flowable buildAttendanceFlow(PersonModel model) {
        return Flowable.create(emitter -> queryTodayAttendance(model, emitter), BackpressureStrategy.DROP);
    }

    /**
     * Id 21 opens the timesheet package's own employee list, not the EmployeeListFragment used
     * elsewhere on this screen. Id 22 starts AddWorkAreaActivity. Other ids do nothing.
     */
    private void onTimesheetModuleClick(AppModuleModel model, int position) {
        int moduleId = model.getModuleId();
        if (moduleId != 21) {
            if (moduleId == 22) {
                startActivity(new Intent(this, AddWorkAreaActivity.class));
            }
        } else if (CommonMethods.canUseFeature(this)) {
            showFragment(new app.timesheet.EmployeeListFragment(), null);
        }
    }

    private void showInterstitial() {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(this);
        }
    }

    private Flowable buildEmployeesFlow() {
        return Flowable.create(emitter -> queryEmployees(emitter), BackpressureStrategy.DROP);
    }

    /**
     * Id 42 opens the leave dashboard with the employee list as JSON, or an empty string when
     * there is no view model. Id 41 opens the employee list with its own id, subject to
     * canUseFeature.
     */
    private void onApprovalModuleClick(AppModuleModel model, int position) {
        int moduleId = model.getModuleId();
        if (moduleId != 41) {
            if (moduleId == 42) {
                Intent intent = new Intent(this, AdminLeaveDashboardActivity.class);
                if (dashboardViewModel != null) {
                    intent.putExtra("EmployeeList", new Gson().toJson(dashboardViewModel.getEmployeeList()));
                } else {
                    intent.putExtra("EmployeeList", "");
                }
                startActivity(intent);
            }
        } else if (CommonMethods.canUseFeature(this)) {
            Bundle bundle = new Bundle();
            bundle.putInt("ModuleId", model.getModuleId());
            showFragment(new EmployeeListFragment(), bundle);
        }
    }

    /**
     * Emits the whole list once and completes. Each subscriber runs this lambda again, so the same
     * flow can start the attendance, leave and cleanup chains independently.
     */
    private Flowable buildListFlow(List list) {
        return Flowable.create(emitter -> {
            emitter.onNext(list);
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    /**
     * Dispatches announcement-grid clicks. The scanner needs the camera permission: without it, a
     * request is made, and a grant opens the scanner through permissionCallback.
     */
    private void onAnnouncementModuleClick(AppModuleModel model, int position) {
        switch (model.getModuleId()) {
            case 31:
                if (CommonMethods.canUseFeature(this)) {
                    openBroadcast();
                }
                break;
            case 32:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("workForBranch", "");
                    showFragment(new AnnouncementListFragment(), bundle);
                    break;
                }
            case 33:
                showFragment(new NotesRulesFragment(), null);
                break;
            case 35:
                if (!PermissionHelper.hasCameraPermission(this)) {
                    requestCameraPermission();
                    break;
                }
                showFragment(new BarcodeScannerFragment(), null);
                break;
            case 36:
                showFragment(new CelebrationsFragment(), null);
                break;
            default:
                break;
        }
    }

    private Flowable buildPurchasedExpiryFlow(PersonModel model) {
        return Flowable.create(emitter -> updateEmployeeExpiryFromPurchase(model, emitter), BackpressureStrategy.DROP);
    }

    private Flowable buildEmployeeListFlow() {
        return Flowable.create(emitter -> queryEmployeesForExpiry(emitter), BackpressureStrategy.DROP);
    }

    /**
     * Drives the loading dialog from the view model's state. A null response or an empty or
     * missing list only hides it. A non-empty list starts the attendance and pending-leave counts,
     * and their callbacks hide the dialog. ERROR also offers a retry dialog.
     */
    private void onDataResponse(ApiResponse response) {
        if (response == null) {
            CommonMethods.hideProgressDialog(this);
            return;
        }
        switch (response.status) {
            case LOADING:
                CommonMethods.showProgressDialog(this);
                break;
            case SUCCESS:
                {
                    Object data = response.data;
                    if (data != null) {
                        ArrayList list = (ArrayList) data;
                        if (!list.isEmpty()) {
                            Flowable flow = buildListFlow(list);
                            // The same Flowable is subscribed twice here and possibly a third time
                            // for cleanup; each subscription reads the list separately.
                            countAttendance(flow);
                            countPendingLeaves(flow);
                            String today = new SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, Locale.US).format(new Date());
                            String lastDeleteDate = AppPreferences.getString("KEY_LOCATION_HISTORY_DELETE_DATE", "");
                            // Old tracking history is cleaned at most once a day.
                            if (!TextUtils.isEmpty(lastDeleteDate) && lastDeleteDate.equals(today)) {
                                break;
                            }
                            cleanupTrackingHistory(flow);
                            break;
                        }
                        CommonMethods.hideProgressDialog(this);
                        break;
                    }
                    CommonMethods.hideProgressDialog(this);
                    break;
                }
            case ERROR:
                CommonMethods.hideProgressDialog(this);
                showRetryDialog(this, getString(StringIds.Q7), response.message, getString(StringIds.n));
                break;
            case RETRY:
                CommonMethods.hideProgressDialog(this);
                break;
            default:
                break;
        }
    }

    /**
     * Used by onExpirySaved; expiry is the text already written to the company record.
     */
    private Flowable buildEmployeeExpiryFlow(PersonModel model, String expiry) {
        return Flowable.create(emitter -> updateEmployeeExpiry(model, expiry, emitter), BackpressureStrategy.DROP);
    }

    /**
     * Per-employee cleanup step; it emits at once, whatever the Firestore result.
     */
    private Flowable buildTrackingCleanupFlow(PersonModel model) {
        return Flowable.create(emitter -> deleteOldTrackingData(model, emitter), BackpressureStrategy.DROP);
    }

    /**
     * Runs on the main thread from the post in countTrackingAndRights and updates modules 8 and 13
     * where the grid contains them; -1 means the module is missing.
     */
    private void updateTrackingAndRightsCounts(int trackingPosition, int trackingCount, int rightsPosition, int rightsCount) {
        if (trackingPosition != -1) {
            AppModuleModel model = moduleAdapter.getModule(trackingPosition);
            if (model != null) {
                model.setCount(trackingCount);
                model.setCountColor(ColorIds.s);
                moduleAdapter.updateModule(model, trackingPosition);
            }
        }
        if (rightsPosition != -1) {
            AppModuleModel model = moduleAdapter.getModule(rightsPosition);
            if (model != null) {
                model.setCount(rightsCount);
                model.setCountColor(ColorIds.s);
                moduleAdapter.updateModule(model, rightsPosition);
            }
        }
    }

    /**
     * Once every employee's cleanup flow has completed, today's date is saved as the last cleanup
     * day. Because each step completes without waiting for its deletions, the date is saved even
     * if some deletions fail.
     */
    private void cleanupTrackingHistory(Flowable flow) {
        flow.flatMap(list -> Flowable.fromIterable((List) list)).flatMap(model -> buildTrackingCleanupFlow((PersonModel) model)).toList()
                .subscribe(list -> AppPreferences.putString("KEY_LOCATION_HISTORY_DELETE_DATE",
                        new SimpleDateFormat(AppConstants.DATE_FORMAT_DAY, Locale.US).format(new Date())));
    }

    /**
     * Public and posted to the main looper so billing callbacks, whatever their thread, can update
     * the warning label.
     */
    public void postBillingWarning(String message) {
        new Handler(Looper.getMainLooper()).post(() -> showBillingWarning(message));
    }

    /**
     * Loads the stored profile image URL with Glide, showing a placeholder first and a 10%
     * thumbnail before the full image. A failed load hides the view and a successful one shows it.
     * Both listener methods return false, so Glide still handles the placeholder, error and
     * drawable itself. An empty URL simply hides the view.
     */
    public void loadProfileImage() {
        String imageUrl = AppPreferences.getString("KEY_USER_PROFILE_IMAGE", "");
        if (!imageUrl.trim().isEmpty()) {
            ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(this).load(imageUrl).placeholder(ContextCompat.getDrawable(this, DrawableIds.E0)))
                    .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AdminDashboardActivity.this.imageProfile.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return onDrawableReady(resource, model, target, dataSource, isFirstResource);
                }

                public boolean onDrawableReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AdminDashboardActivity.this.imageProfile.setVisibility(View.VISIBLE);
                    return false;
                }
            }).thumbnail(0.1F).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageProfile);
        } else {
            imageProfile.setVisibility(View.GONE);
        }
    }

    /**
     * Connects the billing client. On success it shows the plan card, clears the warning and
     * queries purchases. On failure, code 3 (billing unavailable) hides the plan card, and every
     * failure code is logged. A disconnect posts a warning and starts retryBillingConnection.
     */
    void startBillingSetup() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == 0) {
                    AdminDashboardActivity.this.onBillingReady();
                    if (!AdminDashboardActivity.this.billingClient.isReady()) {
                        Log.e("BillingSetup", "queryPurchases: BillingClient is not ready");
                    }
                    Log.d("BillingSetup", "Billing setup successful!");
                    AdminDashboardActivity.this.queryPurchases();
                } else {
                    Log.d("BillingSetup", "Billing setup failed: " + result.getResponseCode());
                    if (result.getResponseCode() == 3) {
                        AdminDashboardActivity.this.hidePlanCard();
                    }
                    AdminDashboardActivity.this.logBillingError(result.getResponseCode(), "EstablishBillingConnection");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                AdminDashboardActivity.this.postBillingWarning("EstablishBillingConnection => Billing service disconnected!");
                Log.d("BillingSetup", "Billing service disconnected!");
                AdminDashboardActivity.this.retryBillingConnection();
            }
        });
    }

    /**
     * Back handling. With the container visible and exactly one entry on the stack, an expanded
     * plans sheet (state 3) is collapsed (state 4). Otherwise the entry is popped, the container
     * hidden and the floating button shown again. With deeper stacks, AddPersonFragment closes
     * itself and any other top fragment is popped. With the container hidden, the exit dialog
     * opens.
     */
    void handleBackPressed() {
        if (fragmentContainer.getVisibility() == 0) {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount == 1) {
                List list = getSupportFragmentManager().getFragments();
                // The last element of getFragments is treated as the top of the stack.
                Fragment fragment = (Fragment) list.get(list.size() - 1);
                if (fragment instanceof SubscriptionPlansFragment) {
                    BottomSheetBehavior behavior = ((SubscriptionPlansFragment) fragment).sheetBehavior;
                    if (behavior != null) {
                        // Collapse an expanded sheet before leaving the screen.
                        if (behavior.getState() == 3) {
                            behavior.setState(4);
                        } else {
                            getSupportFragmentManager().popBackStack();
                            fragmentContainer.setVisibility(View.GONE);
                            fabAdd.setVisibility(View.VISIBLE);
                        }
                    } else {
                        getSupportFragmentManager().popBackStack();
                        fragmentContainer.setVisibility(View.GONE);
                        fabAdd.setVisibility(View.VISIBLE);
                    }
                } else {
                    getSupportFragmentManager().popBackStack();
                    fragmentContainer.setVisibility(View.GONE);
                    fabAdd.setVisibility(View.VISIBLE);
                }
            } else if (backStackCount > 1) {
                List list = getSupportFragmentManager().getFragments();
                Fragment fragment = (Fragment) list.get(list.size() - 1);
                if (fragment != null) {
                    // AddPersonFragment is closed through its own closeFragment method rather than
                    // by popping the back stack here.
                    if (fragment instanceof AddPersonFragment) {
                        ((AddPersonFragment) fragment).closeFragment();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // The container is visible but the stack is empty here, so this call has no entry
                // to pop and the container stays visible.
                getSupportFragmentManager().popBackStack();
            }
        } else {
            CommonMethods.showExitDialog(this);
        }
    }

    /**
     * Only purchases in state 1 (PURCHASED) are handled. Already-acknowledged ones just show the
     * toast, so the company and employee writes in onPurchaseAcknowledged run only for newly
     * acknowledged purchases.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            CommonMethods.showToast("Subscription done successfully.");
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, result -> onPurchaseAcknowledged(purchase, result));
            }
        }
    }

    /**
     * Acts only when at least two fragments are on the stack and the top one is
     * BranchEditFragment, whose map picker is then opened.
     */
    public void onLocationPermissionGranted() {
        if (getSupportFragmentManager().getBackStackEntryCount() >= 2) {
            List list = getSupportFragmentManager().getFragments();
            Fragment fragment = (Fragment) list.get(list.size() - 1);
            if (fragment instanceof BranchEditFragment) {
                ((BranchEditFragment) fragment).openMapPicker();
            }
        }
    }

    /**
     * Hosts one instance per fragment class, tagged with its canonical name, which is also used as
     * the back-stack entry name. A new class is added with animations and pushed on the back
     * stack. If a fragment with that tag exists, it is only shown, and the new instance and its
     * arguments are not attached. currentFragment becomes the instance passed in either way.
     */
    public void showFragment(Fragment fragment, Bundle bundle) {
        if (fragment != null) {
            fragment.setArguments(bundle);
            try {
                // The floating button is hidden whenever a fragment covers the dashboard;
                // handleBackPressed shows it again.
                if (fabAdd.getVisibility() == 0) {
                    fabAdd.setVisibility(View.GONE);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName()) == null) {
                    int enterAnim = AnimIds.f;
                    int exitAnim = AnimIds.g;
                    transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
                    transaction.add(ViewIds.H2, fragment, fragment.getClass().getCanonicalName())
                            .addToBackStack(fragment.getClass().getCanonicalName()).commit();
                } else {
                    Fragment existing = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getCanonicalName());
                    Objects.requireNonNull(existing);
                    transaction.show(existing).commit();
                }
                fragmentContainer.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            currentFragment = fragment;
        }
    }

    /**
     * Opens the library's range picker starting at the current hour and minute (Calendar fields 11
     * and 12) in 12-hour mode. It uses the platform fragment manager, and onTimeSet receives the
     * chosen range.
     */
    public void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog.newInstance(
                (layout, startHour, startMinute, endHour, endMinute) -> onTimeSet(layout, startHour, startMinute, endHour, endMinute),
                calendar.get(11), calendar.get(12), false).show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onLocationSelected(String address, LatLng latLng, int radius) {
        // popBackStack is asynchronous, so the next line still reads the stack as it was before
        // the pop. Index 1 is the second entry added, and its name is also the fragment tag that
        // showFragment assigned.
        getSupportFragmentManager().popBackStack();
        String name = getSupportFragmentManager().getBackStackEntryAt(1).getName();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
        if (fragment != null && fragment instanceof BranchEditFragment) {
            ((BranchEditFragment) fragment).onLocationSelected(address, latLng, radius);
        }
    }

    /**
     * Posted to the main looper because startBillingSetup can call it from a billing callback.
     */
    public void hidePlanCard() {
        new Handler(Looper.getMainLooper()).post(() -> {
            View view = cardPlan;
            if (view != null && view.getVisibility() == 0) {
                cardPlan.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This path goes through the PermissionChecker singleton, not through permissionHelper and
     * permissionCallback.
     */
    public void requestLocationPermission() {
        PermissionChecker.getInstance().requestPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Calls startConnection repeatedly and checks the counter and connection flag after each call.
     * The counter grows in each connection callback and after any exception thrown by
     * startConnection. A connected callback sets billingConnected and queries purchases. A
     * disconnect calls this method again, which resets both fields. If the loop ends without a
     * connection, a -1 (disconnected) error is logged.
     */
    void retryBillingConnection() {
        billingRetryCount = 1;
        billingMaxRetries = 3;
        billingConnected = false;
        do {
            try {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        AdminDashboardActivity.this.billingRetryCount++;
                        if (result.getResponseCode() == 0) {
                            AdminDashboardActivity.this.onBillingReady();
                            AdminDashboardActivity.this.billingConnected = true;
                            if (!AdminDashboardActivity.this.billingClient.isReady()) {
                                Log.e("BillingSetup", "queryPurchases: BillingClient is not ready");
                            }
                            Log.d("BillingSetup", "Billing setup successful!");
                            AdminDashboardActivity.this.queryPurchases();
                        } else if (AdminDashboardActivity.this.billingRetryCount == AdminDashboardActivity.this.billingMaxRetries) {
                            AdminDashboardActivity.this.logBillingError(result.getResponseCode(), "ReTry-EstablishBillingConnection");
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        AdminDashboardActivity.this.postBillingWarning("ReTry-EstablishBillingConnection => Billing service disconnected!");
                        AdminDashboardActivity.this.retryBillingConnection();
                    }
                });
            } catch (Exception exception) {
                billingRetryCount++;
            }
        } while (billingRetryCount <= billingMaxRetries && !billingConnected);
        if (!billingConnected) {
            logBillingError(-1, "ReTry-EstablishBillingConnection");
        }
    }

    /**
     * Only RESULT_OK (-1) results are forwarded, and each attached fragment receives them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1) {
            for (Fragment fragment : (List<Fragment>) getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * The plan button reads the card model from its tag, set in updateSubscriptionCard. Id 11
     * opens the plans if billing is ready. Id 17 opens the renew dialog when auto-renewing, and
     * the plans otherwise. The floating button reloads the dashboard, and the header opens the
     * profile dialog, which cannot be cancelled.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.F9) {
            AppModuleModel tag = (AppModuleModel) view.getTag();
            if (tag.getModuleId() == 11) {
                BillingClient client = billingClient;
                if (client != null && client.isReady()) {
                    showFragment(new SubscriptionPlansFragment(), null);
                } else {
                    CommonMethods.showAlertDialog(this, "", "Seems Billing service is not ready yet.Try again after sometimes.",
                            null, getString(StringIds.k));
                }
            } else if (tag.getModuleId() == 17) {
                if (tag.isSubscriptionAutoRenew()) {
                    showRenewDialog();
                } else {
                    BillingClient client = billingClient;
                    if (client != null && client.isReady()) {
                        showFragment(new SubscriptionPlansFragment(), null);
                    } else {
                        CommonMethods.showAlertDialog(this, "", "Seems Billing service is not ready yet.Try again after sometimes.",
                                null, getString(StringIds.k));
                    }
                }
            }
        } else if (view.getId() == ViewIds.C2) {
            dashboardViewModel.refreshData();
        } else if (view.getId() == ViewIds.i5) {
            DialogFragment dialogFragment = UserProfileFragment2.newInstance();
            dialogFragment.show(getSupportFragmentManager(), "AdminProfileDialogFragment");
            dialogFragment.setCancelable(false);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.c);
        // The back callback is registered before anything else, so every back press, including the
        // toolbar navigation one, goes through handleBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AdminDashboardActivity.this.handleBackPressed();
            }
        });
        setupWindow(true);
        // The view model has to exist before setupViews, which attaches its observers and calls
        // refreshData.
        dashboardViewModel = new ViewModelProvider(this).get(EmployeeViewModel.class);
        // The device subscribes to four messaging topics: company admins, company users, all
        // users, and one topic made from the company code and the user's own key.
        FirebaseMessaging.getInstance().subscribeToTopic(AppPreferences.getString("KEY_COMPANY_CODE", "") + "_Admin");
        FirebaseMessaging.getInstance().subscribeToTopic(AppPreferences.getString("KEY_COMPANY_CODE", "") + "_Users");
        FirebaseMessaging.getInstance().subscribeToTopic("AllCompanyUsers");
        FirebaseMessaging.getInstance()
                .subscribeToTopic(AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
        // The launcher has to be registered here in onCreate, before the activity starts, because
        // activity-result registration is only allowed then.
        ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResultCallback);
        (permissionHelper = new PermissionHelper(this, launcher)).register(this, permissionCallback);
        AttendanceApplication.updateLastLogin(AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
        setupToolbar();
        setupViews();
        // Billing starts 1.5 seconds after creation; until then billingClient is null and the plan
        // actions report that billing is not ready.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startBillingConnection(), 1500L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved before updateNotificationBadge, which reads it. invalidateOptionsMenu in
        // NotificationReceiver makes this method run again.
        this.optionsMenu = menu;
        getMenuInflater().inflate(MenuIds.b, menu);
        updateNotificationBadge();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The billing connection is ended only if ready, and both receivers are unregistered before
     * the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        BillingClient client = billingClient;
        if (client != null && client.isReady()) {
            billingClient.endConnection();
        }
        NotificationReceiver notifications = notificationReceiver;
        if (notifications != null) {
            unregisterReceiver(notifications);
        }
        LeaveCountReceiver leaveCounts = leaveCountReceiver;
        if (leaveCounts != null) {
            unregisterReceiver(leaveCounts);
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The notifications item starts the list screen and still falls through to the superclass
        // result; the h3 item opens the menu fragment and returns true.
        if (item.getItemId() == ViewIds.Y5) {
            startActivity(new Intent(this, NotificationListActivity.class));
        } else if (item.getItemId() == ViewIds.h3) {
            showFragment(new DashboardMenuFragment(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Permission results are forwarded to every attached fragment, since the request may have come
     * from one of them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : (List<Fragment>) getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Both receivers are registered again on every resume, so they are active whenever the screen
     * is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerNotificationReceiver();
        registerLeaveCountReceiver();
    }

    /**
     * Posts the card update to the main looper so billing callbacks can call it from any thread.
     */
    public void createPlanCard(AppModuleModel model) {
        new Handler(Looper.getMainLooper()).post(() -> updateSubscriptionCard(model));
    }

    /**
     * Shows the plan card again if an earlier failure had hidden it, and clears the warning by
     * posting an empty message.
     */
    public void onBillingReady() {
        new Handler(Looper.getMainLooper()).post(() -> {
            View view = cardPlan;
            if (view != null && view.getVisibility() == 8) {
                cardPlan.setVisibility(View.VISIBLE);
            }
        });
        postBillingWarning("");
    }

    /**
     * Writes the expiry in the dateFormatExpiry pattern to the company's
     * subscriptionPlanExpiryDate. On success, onExpirySaved copies it to every employee. Offline,
     * or on any failure, a dialog opens whose button calls this method again with the same
     * arguments.
     */
    public void updateSubscriptionExpiry(String productId, Date date) {
        if (CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showProgressDialog(this);
            String expiry = dateFormatExpiry.format(date);
            AttendanceApplication.companiesRef.child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", "")).child("subscriptionPlanExpiryDate")
                    .setValue(expiry).addOnSuccessListener(v -> onExpirySaved(expiry, productId, date, v))
                    .addOnFailureListener(exception -> onExpirySaveFailed(productId, date, exception));
        } else {
            showUpdateError(productId, date, getString(StringIds.K));
        }
    }

    /**
     * Checks whether one more employee may be added. It reads the company record by code, caches
     * its plan values in AppPreferences and stops with the expired alert if the expiry has passed.
     * It then counts the registered employees and calls back with true only when the purchased
     * limit is greater than that count. For example, a limit of 10 with 10 registered gives the
     * limit dialog, and with 9 registered it gives true.
     */
    public void checkEmployeeLimit(EmployeeLimitCallback callback) {
        if (CommonMethods.isNetworkAvailable(this)) {
            CommonMethods.showProgressDialog(this);
            AttendanceApplication.companiesRef.orderByChild("code").equalTo(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled company read shows the error text and hides the progress dialog;
                    // the callback is not invoked.
                    CommonMethods.showToast(error.getMessage());
                    CommonMethods.hideProgressDialog(AdminDashboardActivity.this);
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean exists = snapshot.exists();
                    int purchasedEmployees = 0;
                    if (exists) {
                        // If several companies share the code, the last child's values win, both
                        // in AppPreferences and in purchasedEmployees.
                        for (DataSnapshot child : snapshot.getChildren()) {
                            CompanyRegistrationInputModel value = child.getValue(CompanyRegistrationInputModel.class);
                            if (value != null) {
                                purchasedEmployees = value.getTotalBuyEmployees();
                                AppPreferences.putInt("KEY_PURCHASED_EMPLOYEES", purchasedEmployees);
                                AppPreferences.putString("KEY_SUBSCRIBED_PLAN_DETAILS", value.getSubscriptionPlanDetail());
                                AppPreferences.putString("KEY_SUBSCRIPTION_EXPIRY_DATE", value.getSubscriptionPlanExpiryDate());
                                CommonMethods.setGeofencingAllowed(value.isAllowGeofencingFeatureToMarkAttendance());
                            }
                        }
                    }
                    String expiryText = AppPreferences.getString("KEY_SUBSCRIPTION_EXPIRY_DATE", "");
                    if (!expiryText.trim().isEmpty()) {
                        // An expiry that fails to parse is not treated as expired, so the employee
                        // count check still runs.
                        Date expiryDate = DateUtils.parseDate(expiryText, new SimpleDateFormat(AppConstants.DATE_FORMAT_EXPIRY, Locale.getDefault()));
                        Date now = new Date();
                        if (expiryDate != null && now.after(expiryDate)) {
                            CommonMethods.hideProgressDialog(AdminDashboardActivity.this);
                            AdminDashboardActivity activity = AdminDashboardActivity.this;
                            CommonMethods.showAlertDialog(activity, activity.getString(StringIds.T7),
                                    AdminDashboardActivity.this.getString(StringIds.b4), null, activity.getString(StringIds.k));
                            return;
                        }
                        int allowedEmployees = purchasedEmployees;
                        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("userType")
                                .equalTo(AppConstants.USER_TYPE_EMPLOYEE).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError error) {
                                CommonMethods.hideProgressDialog(AdminDashboardActivity.this);
                                CommonMethods.showToast(error.getMessage());
                            }

                            @Override
                            public void onDataChange(DataSnapshot employees) {
                                CommonMethods.hideProgressDialog(AdminDashboardActivity.this);
                                int registered;
                                if (employees.exists()) {
                                    // The child count is narrowed to int for the comparison
                                    // against the purchased limit.
                                    registered = (int) employees.getChildrenCount();
                                } else {
                                    registered = 0;
                                }
                                int allowed = allowedEmployees;
                                if (allowed > registered) {
                                    callback.onResult(true);
                                } else {
                                    CommonMethods.showAlertDialog(AdminDashboardActivity.this, "Employees limit over",
                                            "As per your purchased subscription plan you are allowed to add max "
                                            .concat(String.valueOf(allowed))
                                            .concat(" employees and you have already registered ")
                                            .concat(String.valueOf(registered)
                                            .concat(" employees. So onwards you are not allowed to add new more employee.")), null, getString(StringIds.k));
                                }
                            }
                        });
                    } else {
                        // With no stored expiry the limit is whatever the company record held, or
                        // 0 if none was found. With 0, any registered count, including 0, fails
                        // the greater-than check and shows the r4 message.
                        int allowedEmployees = purchasedEmployees;
                        AttendanceApplication.employeesRef.child(AppPreferences.getString("KEY_COMPANY_CODE", "")).orderByChild("userType")
                                .equalTo(AppConstants.USER_TYPE_EMPLOYEE).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError error) {
                                CommonMethods.hideProgressDialog(AdminDashboardActivity.this);
                                CommonMethods.showToast(error.getMessage());
                            }

                            @Override
                            public void onDataChange(DataSnapshot employees) {
                                CommonMethods.hideProgressDialog(AdminDashboardActivity.this);
                                int registered = employees.exists() ? (int) employees.getChildrenCount() : 0;
                                if (allowedEmployees > registered) {
                                    callback.onResult(true);
                                } else {
                                    AdminDashboardActivity activity = AdminDashboardActivity.this;
                                    CommonMethods.showAlertDialog(activity, activity.getString(StringIds.Q7),
                                            AdminDashboardActivity.this.getString(StringIds.r4), null, activity.getString(StringIds.k));
                                }
                            }
                        });
                    }
                }
            });
        } else {
            CommonMethods.showNoInternetDialog(this);
        }
    }

    /**
     * Answers the "NewNotificationReceived" broadcast by refreshing the badge, then invalidating
     * the menu so it is recreated and the badge count is applied again in onCreateOptionsMenu.
     */
    private class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NotificationStoredInDB", "Received BroadCast Message");
            if (intent != null && intent.getAction() != null && intent.getAction().equals("NewNotificationReceived")) {
                if (AdminDashboardActivity.this.optionsMenu != null) {
                    Log.d("NotificationStoredInDB", "Found MENU");
                    AdminDashboardActivity.this.updateNotificationBadge();
                    AdminDashboardActivity.this.invalidateOptionsMenu();
                } else {
                    Log.d("NotificationStoredInDB", "Found MENU NULL");
                }
            }
        }
    }

    /**
     * Each matching broadcast lowers the leave badge by one, for example from 3 to 2, and the
     * observer then updates module 42. Nothing changes while the count has never been set.
     */
    private class LeaveCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null
                    && intent.getAction().equals(context.getPackageName() + ".LeaveApplicationCount")
                    && AdminDashboardActivity.this.dashboardViewModel != null
                    && AdminDashboardActivity.this.dashboardViewModel.leaveCountLiveData.getValue() != null) {
                AdminDashboardActivity.this.dashboardViewModel.leaveCountLiveData.setValue(
                        ((Integer) AdminDashboardActivity.this.dashboardViewModel.leaveCountLiveData.getValue()).intValue() - 1);
            }
        }
    }
}
