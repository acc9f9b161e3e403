/*
 * Keeps the user on a permission screen until PermissionHelper reports nothing missing, then opens
 * UserDashboardActivity. The still-missing permission string drives the rationale text shown and
 * is what the grant button hands to the PermissionChecker singleton. Results come back by two
 * routes, the PermissionsResultListener registered with PermissionHelper and the
 * StartActivityForResult launcher, and both re-check the state before deciding whether to stay or
 * leave. The PersonModel read from the launching intent is forwarded to the dashboard together
 * with a flag marking this screen as the origin.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionChecker;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionDialogHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;

import java.util.Map;

public class UserDashboardPermissionActivity extends AppCompatActivity {
    private static final String TAG = "UserDashboardPermissionActivity";

    ImageView iconView;
    TextView titleView, subtitleView, descriptionView;

    /**
     * Created in initViews and handed to PermissionHelper, so the helper can launch activities
     * whose results arrive in resultCallback.
     */
    private ActivityResultLauncher permissionLauncher = null;
    private PermissionHelper permissionManager;
    /**
     * Holds whatever getMissingPermission(true) last returned; an empty string means nothing is
     * missing, otherwise it is passed both to the rationale builder and to the permission request.
     */
    private String grantedPermissions = "";

    private PersonModel personModel;

    private final View.OnClickListener clickListener = view ->
            onGrantClicked(view);

    /**
     * Registered with PermissionHelper in initViews; logs every name/status pair in the result
     * map, then re-runs refreshPermissionState so a grant leads straight to the dashboard.
     */
    private final PermissionHelper.PermissionsResultListener permissionListener = new PermissionHelper.PermissionsResultListener() {
        private static void logPermission(String permission, Boolean status) {
            Log.d(TAG, "onChange: permission: " + permission + " status: " + status);
        }

        @Override
        public void onPermissionsResult(Map results) {
            ((Map<String, Boolean>) results).forEach((k, v) -> logPermission(k, v));
            refreshPermissionState();
        }
    };

    /**
     * Order matters: the launcher must exist before PermissionHelper receives it, and
     * permissionManager must be set before refreshPermissionState reads from it.
     */
    private void initViews() {
        iconView = findViewById(ViewIds.permission_icon);
        titleView = findViewById(ViewIds.permission_title);
        subtitleView = findViewById(ViewIds.permission_subtitle);
        descriptionView = findViewById(ViewIds.permission_description);

        Button grantButton = findViewById(ViewIds.grant_button);
        grantButton.setOnClickListener(clickListener);

        // Runs on the onCreate path, before the activity is started, which
        // registerForActivityResult requires.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultCallback);
        permissionManager = new PermissionHelper(this, permissionLauncher);
        permissionManager.register(this, permissionListener);

        refreshPermissionState();
    }

    private void onGrantClicked(View view) {
        PermissionChecker.getInstance().requestPermission(grantedPermissions);
    }

    private final ActivityResultCallback<ActivityResult> resultCallback = result -> onPermissionResult(result);

    /**
     * Only an explicit FALSE from checkPermissionState keeps the user here; TRUE, or a null
     * Boolean, falls into the else branch and opens the dashboard.
     */
    private void onPermissionResult(ActivityResult result) {
        if (Boolean.FALSE.equals(PermissionChecker.checkPermissionState(UserDashboardPermissionActivity.this, true))) {
            Log.d("TAG", "onActivityResult: not granted");

            refreshPermissionState();
        } else {
            openDashboard();
        }
    }

    /**
     * Zero icon ids and empty strings leave the layout's own contents in place; the instruction
     * text is parsed as HTML with flag 0, the legacy mode.
     */
    private void updateUi() {
        PermissionDialogHelper dialog = PermissionDialogHelper.createRationale(this, grantedPermissions);

        int iconRes = dialog.getIconRes();
        String title = dialog.getTitle();
        String message = dialog.getMessage();
        String description = dialog.getInstruction();

        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }

        if (!title.isEmpty()) {
            titleView.setText(title);
        }

        if (!message.isEmpty()) {
            subtitleView.setText(message);
        }

        if (!description.isEmpty()) {
            descriptionView.setText(Html.fromHtml(description, 0));
        }
    }

    /**
     * When nothing is missing, openDashboard finishes this activity, but updateUi still runs
     * afterwards on the finishing screen.
     */
    private void refreshPermissionState() {
        grantedPermissions = permissionManager.getMissingPermission(true);

        // Nothing left to ask for
        if (grantedPermissions.equalsIgnoreCase("")) {
            openDashboard();
        }

        updateUi();
    }

    /**
     * finish() removes this screen, so back from the dashboard does not return here.
     */
    public void openDashboard() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PersonModel", personModel);
        bundle.putBoolean("FromUserPermissionScreen", true);
        Intent dashboardActivity = new Intent(UserDashboardPermissionActivity.this, UserDashboardActivity.class);
        dashboardActivity.putExtras(bundle);
        startActivity(dashboardActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_user_dashboard_permission);

        // finish() only schedules the close; initViews below still runs, with personModel left
        // null.
        if (getIntent().getExtras() != null) {
            personModel = (PersonModel) getIntent().getExtras().getSerializable("PersonModel");
        } else {
            CommonMethods.showToast("No person model found.");
            finish();
        }

        initViews();
    }
}
