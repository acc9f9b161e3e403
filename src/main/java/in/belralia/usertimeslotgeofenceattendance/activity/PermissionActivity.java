/*
 * Walks the user through missing permissions one at a time, then moves on to
 * CompanyVerificationActivity. refreshPermissionState asks PermissionHelper for the next missing
 * permission name and either opens company verification when the name is empty or redraws the
 * icon, texts and Skip link for it from PermissionDialogHelper. Grant passes the current name to
 * the PermissionChecker singleton, and Skip marks it escaped and refreshes. Results come back
 * through PermissionHelper's listener, which logs and refreshes, and through the activity-result
 * launcher, which refreshes or continues based on PermissionChecker.checkPermissionState.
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

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutIds;
import app.res.ViewIds;

import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionChecker;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionDialogHelper;
import in.belralia.usertimeslotgeofenceattendance.utils.PermissionHelper;

import java.util.Map;
import java.util.function.BiConsumer;

public class PermissionActivity extends AppCompatActivity {
    private static final String TAG = "PermissionActivity";
    private ActivityResultLauncher permissionLauncher = null;

    TextView titleView;
    TextView descriptionView;
    ImageView iconView;
    TextView detailView;
    private TextView skipText;
    /**
     * Name of the permission now on screen; an empty value means none is missing, which is the
     * signal to leave for company verification.
     */
    private String permissionName = "";

    private final View.OnClickListener grantClickListener = view -> onGrantClick(view);

    private final View.OnClickListener skipClickListener = view -> onSkipClick(view);

    /**
     * The result map is read as permission name to granted flag; a key or value of any other type
     * fails the cast inside forEach.
     */
    private final PermissionHelper.PermissionsResultListener permissionCallback = new PermissionHelper.PermissionsResultListener(){

        private static void logPermissionChange(String permissionName, Boolean isGranted){
            android.util.Log.d(TAG,"onChange: permission: "+permissionName+" status: "+isGranted);
        }

        @Override
        public void onPermissionsResult(Map result) {
            result.forEach((BiConsumer<String, Boolean>) (permissionName, isGranted) ->
                    logPermissionChange(permissionName, isGranted)
            );
            refreshPermissionState();
        }
    };

    private PermissionHelper permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_permission);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
        setupViews();

    }

    private void setupViews(){
        iconView = findViewById(ViewIds.permissionIcon);
        titleView = findViewById(ViewIds.tv_page_title);
        descriptionView = findViewById(ViewIds.tv_page_description);
        detailView = findViewById(ViewIds.tv_page_detail);
        Button grantButton = findViewById(ViewIds.btnAccept);
        skipText = findViewById(ViewIds.tv_skip);
        grantButton.setOnClickListener(grantClickListener);
        skipText.setOnClickListener(skipClickListener);
        // registerForActivityResult runs during onCreate through setupViews, before the activity
        // is started, as the Activity Result API requires; the launcher is then given to
        // PermissionHelper.
        permissionLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), permissionResultCallback);
        permissionRequester = new PermissionHelper(this,permissionLauncher);
        permissionRequester.register(this,permissionCallback);

        // This first refresh can already leave for company verification if nothing is missing.
        refreshPermissionState();
    }

    private void onGrantClick(View view){
        PermissionChecker permissionChecker= PermissionChecker.getInstance();
        permissionChecker.requestPermission(this.permissionName);
    }

    private void onSkipClick(View view){
        // Recorded with PermissionHelper before the refresh, so the following getMissingPermission
        // call can return another name.
        permissionRequester.markPermissionEscaped(permissionName);
        refreshPermissionState();
    }

    final ActivityResultCallback<ActivityResult> permissionResultCallback=activityResult -> onPermissionResult(activityResult);

    private void onPermissionResult(ActivityResult activityResult) {
        // Only an explicit FALSE keeps the user on this screen; TRUE or null both continue to
        // company verification.
        Boolean isAllGranted = PermissionChecker.checkPermissionState(this,true);
        if(Boolean.FALSE.equals(isAllGranted) ){
            Log.d("TAG", "onActivityResult: not granted");
            refreshPermissionState();
        }else {
            openCompanyVerification();
        }
    }

    private void updatePermissionUi(){

        // Each part is applied only when set: an icon of 0 or an empty title, message or
        // instruction leaves the view's earlier content. The getters must not return null, since
        // isEmpty is called on them.
        PermissionDialogHelper permissionDialogHelper = PermissionDialogHelper.createRationale(this,permissionName);
        int iconRes = permissionDialogHelper.getIconRes();
        String titleText = permissionDialogHelper.getTitle();
        String messageResId = permissionDialogHelper.getMessage();
        String instruction = permissionDialogHelper.getInstruction();
        if(iconRes != 0)
            iconView.setImageResource(iconRes);

        if(!titleText.isEmpty())
            titleView.setText(titleText);

        if(!messageResId.isEmpty())
            descriptionView.setText(messageResId);

        if(!instruction.isEmpty())
            detailView.setText(Html.fromHtml(instruction, Html.FROM_HTML_MODE_LEGACY));

        // The Skip link is hidden for POST_NOTIFICATIONS and shown for every other permission, so
        // that one cannot be skipped.
        if (permissionName.equals(android.Manifest.permission.POST_NOTIFICATIONS))
            skipText.setVisibility(View.GONE);
        else
            skipText.setVisibility(View.VISIBLE);

    }

    private void refreshPermissionState(){
        permissionName = permissionRequester.getMissingPermission(false);
        // An empty name starts company verification, but updatePermissionUi still runs afterwards,
        // so PermissionDialogHelper must accept an empty name.
        if(permissionName.equalsIgnoreCase("")){
            openCompanyVerification();
        }

        updatePermissionUi();
    }

    public void handleBackPress() {
        finish();
    }

    /**
     * finishAffinity closes this activity and those below it in the task with the same affinity,
     * so Back from verification does not return to the permission flow.
     */
    public void openCompanyVerification() {
        AppPreferences.putBoolean("KEY_IS_PERMISSION_SCREEN_SHOWN",true);
        startActivity(new Intent(this, CompanyVerificationActivity.class));
        finishAffinity();
    }


    /**
     * Ends the screen only when the dismissed permission is POST_NOTIFICATIONS; other names and an
     * empty name are ignored.
     */
    public void onPermissionDismissed(String permissionName) {
        if(!permissionName.isEmpty() && permissionName.equals(android.Manifest.permission.POST_NOTIFICATIONS)){
            finish();
        }
    }

}
