/*
 * Drives runtime permission requests for one activity and shows the dialogs that follow a denial.
 * Results from the launcher registered with PermissionChecker arrive in permissionLauncher and are
 * handled one permission at a time. A denial shows a rationale or settings dialog; any other
 * result is recorded in escapedPermissions and forwarded to the result listener. The static
 * dialogShowing and dialogOwner are shared by all helpers, so while one dialog's activity is alive
 * another is not shown. register must run before results arrive, since resultCallback stays null
 * until then.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import app.res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getSimpleName().toUpperCase(Locale.ROOT);
    /**
     * Set once either dialog is shown and cleared by that dialog's dismiss listener.
     */
    private static boolean dialogShowing = false;
    /**
     * Held weakly so a finished activity can be collected. A cleared or destroyed owner lets a new
     * dialog appear even while dialogShowing is still true.
     */
    private static WeakReference<Activity> dialogOwner = null;
    private PermissionsResultListener resultCallback;
    Activity activity = null;
    /**
     * Permissions that getMissingPermission skips: those granted through the launcher and those
     * added by markPermissionEscaped.
     */
    private final List escapedPermissions = new ArrayList<>();
    /**
     * Used by PermissionDialogCallback to open the settings screen, so the settings result returns
     * to whoever created this launcher.
     */
    androidx.activity.result.ActivityResultLauncher settingsLauncher = null;

    /**
     * Receives the launcher's map of permission name to granted Boolean; the raw types are cast
     * back per entry in handlePermissionResults.
     */
    final androidx.activity.result.ActivityResultCallback permissionLauncher =
            permissions -> handleLauncherResult(PermissionHelper.this, (Map) permissions);

    public PermissionHelper(Activity activity, androidx.activity.result.ActivityResultLauncher settingsLauncher) {
        this.activity = activity;
        this.settingsLauncher = settingsLauncher;
    }

    // ----------------------------------------------------------------------
    // Convenience helpers (static)
    // ----------------------------------------------------------------------

    /**
     * Shows a dialog describing the need for `permission`.
     * Calls listener.onRationaleCancelled() when the user cancels a rationale dialog.
     */
    public static void showPermissionDialog(Activity activity, String permission,
                                            PermissionDialogListener listener) {

        // On Android this is true after an earlier denial that can still be asked again. It is
        // false both when the permission was never requested and when it was permanently denied,
        // and this code treats false as the settings case.
        boolean showRationale = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        Activity owner = dialogOwner == null ? null : dialogOwner.get();
        // Example: with a dialog open on a live activity, a second denial returns here without
        // showing anything.
        if (dialogShowing && owner != null && !owner.isDestroyed()) {
            Log.d(TAG, "showPermissionDialog: Dialog is already showing...");
            return;
        }

        // Create helper for title/message
        PermissionDialogHelper helper = showRationale
                ? PermissionDialogHelper.createRationale(activity, permission)
                : PermissionDialogHelper.createDeniedNotice(activity, permission);

        ViewGroup root = activity.findViewById(android.R.id.content);

        if (showRationale) {
            // ---------- RATIONALE CASE (ask again) ----------
            View v = LayoutInflater.from(activity)
                    .inflate(LayoutIds.dialog_permission_rationale, root, false);
            TextView tvTitle = v.findViewById(ViewIds.tv_title);
            TextView tvMsg = v.findViewById(ViewIds.tv_message);
            Button btnOk = v.findViewById(ViewIds.btn_positive);
            Button btnCancel = v.findViewById(ViewIds.btn_negative);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, StyleIds.permission_dialog_theme);
            builder.setView(v);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            // Back presses and outside taps cannot close the dialog, so it closes through its
            // buttons, and each button notifies the listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The dismiss listener resets dialogShowing whichever button closed the dialog.
            dialog.setOnDismissListener(PermissionHelper::onGrantDialogDismissed);
            dialog.show();

            // bind data
            tvTitle.setText(helper.getTitle());
            tvMsg.setText(helper.getMessage());
            btnCancel.setText(StringIds.permission_dialog_negative);
            btnOk.setText(StringIds.permission_dialog_positive);

            // Ok → ask again
            btnOk.setOnClickListener(ok -> onRationaleOkClicked(dialog, listener, showRationale, permission, ok));

            // Cancel → notify the listener
            btnCancel.setOnClickListener(cancel -> onRationaleCancelClicked(dialog, listener, cancel));

        } else {
            // ---------- PERMANENT‑DENIAL CASE (open settings) ----------
            View v = LayoutInflater.from(activity)
                    .inflate(LayoutIds.dialog_permission_settings, root, false);
            TextView tvTitle = v.findViewById(ViewIds.tv_title);
            TextView tvMsg = v.findViewById(ViewIds.tv_message);
            Button btnOk = v.findViewById(ViewIds.btn_ok);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, StyleIds.permission_dialog_theme);
            builder.setView(v);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            // As with the rationale dialog, the user can only leave through the button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(PermissionHelper::onDenyDialogDismissed);
            dialog.show();

            tvTitle.setText(helper.getTitle());
            tvMsg.setText(helper.getMessage() + helper.getInstruction());
            btnOk.setText(StringIds.permission_dialog_settings);

            // Ok → go to settings
            btnOk.setOnClickListener(ok ->
                    onDeniedOkClicked(dialog, listener, showRationale, permission, ok));
        }

        // Runs after either branch. The guard above then blocks further dialogs until a dismiss
        // listener clears the flag.
        dialogShowing = true;
        dialogOwner = new WeakReference<>(activity);
    }

    private static void onDenyDialogDismissed(DialogInterface dialogInterface) {
        dialogShowing = false;
    }
    /**
     * The dialog is dismissed before the callback. Here showRationale is false, so
     * PermissionDialogCallback opens the settings screen.
     */
    private static void onDeniedOkClicked(androidx.appcompat.app.AlertDialog dialog, PermissionDialogListener listener, boolean showRationale, String permission, View o) {
        dialog.dismiss();
        listener.onPermissionDialogAction(showRationale, permission);
    }

    private static void onRationaleCancelClicked(androidx.appcompat.app.AlertDialog dialog, PermissionDialogListener listener, View o) {
        dialog.dismiss();
        listener.onRationaleCancelled();
    }

    /**
     * Here showRationale is true, so PermissionDialogCallback asks for the permission again.
     */
    private static void onRationaleOkClicked(androidx.appcompat.app.AlertDialog dialog, PermissionDialogListener listener, boolean showRationale, String permission, View o) {
        dialog.dismiss();
        listener.onPermissionDialogAction(showRationale, permission);
    }

    private static void onGrantDialogDismissed(DialogInterface dialog) {
        dialogShowing = false;
    }

    public static boolean hasLocationPermission(Context context) {
        boolean fine = isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // On API 29 and above both fine and coarse location must be granted; below that, fine
        // alone is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean coarse = isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            return fine && coarse;
        }
        return fine;
    }

    public static boolean hasBackgroundLocationPermission(Context context) {
        // Background location is only enforced on API 29+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isPermissionGranted(context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        // Returns true below API 29, so callers can treat the check as passed on older devices.
        return true;   // Below 29 it’s not required
    }

    public static boolean hasNotificationPermission(Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions this
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isPermissionGranted(context,
                    Manifest.permission.POST_NOTIFICATIONS);
        }
        return true;
    }

    /**
     * Opens the system app details settings screen for this package
     * through the given launcher.
     */
    public static void openAppSettings(Context ctx,
                                       androidx.activity.result.ActivityResultLauncher launcher) {
        // Targets this package's own details screen and launches through the launcher, so the
        // return is delivered to that launcher's callback.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", ctx.getPackageName(), null));
        launcher.launch(i);
    }

    public static boolean hasCameraPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only an explicit false shows a dialog; true or null counts as granted. The listener receives
     * the whole map once per granted entry, so a map with two grants calls it twice.
     */
    private void handlePermissionResult(Map permissions, String permission, Boolean grants) {
        Log.d(TAG, "escapedPermissions: " + escapedPermissions);
        if (Boolean.FALSE.equals(grants)) {
            showPermissionDialog(activity, permission, new PermissionDialogCallback(PermissionHelper.this, permission));
        } else {
            // Unlike markPermissionEscaped, this add does not check for duplicates; the contains
            // checks still work with repeated entries.
            escapedPermissions.add(permission);
            resultCallback.onPermissionsResult(permissions);
        }
    }

    private void handlePermissionResults(Map permissions) {
        // Entries are handled in the map's iteration order. Several denials can each reach
        // showPermissionDialog, but the guard shows only the first.
        permissions.forEach((p, g) -> handlePermissionResult(permissions, (String) p, (Boolean) g));
    }

    private static void handleLauncherResult(PermissionHelper helper, Map permissions) {
        helper.handlePermissionResults(permissions);
    }

    // ----------------------------------------------------------------------
    // Listener interfaces
    // ----------------------------------------------------------------------
    public interface PermissionDialogListener {
        void onPermissionDialogAction(boolean isRationaleRequest, String permission);

        void onRationaleCancelled();
    }

    public interface PermissionsResultListener {
        void onPermissionsResult(Map permissionResult);
    }

    public void markPermissionEscaped(String p) {
        if (!escapedPermissions.contains(p))
            escapedPermissions.add(p);
    }

    /**
     * Returns the first permission in PermissionChecker's order that is neither granted nor
     * escaped, or "" when none remain. Example: for camera then location, with camera granted,
     * location is returned unless it was escaped.
     */
    public String getMissingPermission(boolean locationFeatureEnabled) {
        List<String> requiredPermissions = getRequiredPermissions(locationFeatureEnabled);
        for (int i = 0; i < requiredPermissions.size(); i++) {
            String permission = requiredPermissions.get(i);
            // Needs the activity passed to the constructor to be non-null.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED &&
                    !escapedPermissions.contains(permission)) {
                return permission;
            }
        }
        return "";
    }

    List<String> getRequiredPermissions(boolean locationFeatureEnabled) {
        return PermissionChecker.getInstance().getPermissions(activity, locationFeatureEnabled);
    }

    /**
     * Registers permissionLauncher through PermissionChecker for the given activity, which may
     * differ from the activity field.
     */
    public void register(AppCompatActivity activity, PermissionsResultListener callback) {
        PermissionChecker.getInstance().registerLauncher(activity, permissionLauncher);
        this.resultCallback = callback;
    }

    /**
     * Delegates to PermissionChecker, which launches the request whose result comes back through
     * permissionLauncher.
     */
    public void requestPermission(String p) {
        PermissionChecker.getInstance().requestPermission(p);
    }
}
