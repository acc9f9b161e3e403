package in.belralia.usertimeslotgeofenceattendance.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app needs, and one system permission request launcher shared by the
 * permission screens. The launcher belongs to the activity that registered it last.
 */
public class PermissionChecker {
    private static PermissionChecker instance;

    private ActivityResultLauncher<String[]> launcher;

    private PermissionChecker() {
    }

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * Registers the system request for the activity; the callback receives a map of permission
     * name to granted. Must run before the activity is started (from onCreate).
     */
    @SuppressWarnings("unchecked")
    public void registerLauncher(AppCompatActivity activity, ActivityResultCallback callback) {
        // Each call replaces the launcher, and the earlier one can no longer be reached from here.
        // registerForActivityResult throws IllegalStateException once the activity is STARTED.
        launcher = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), callback);
    }

    /**
     * Asks the system for one permission through the registered launcher.
     */
    public void requestPermission(String permission) {
        // Ignored without error when there is no launcher or the name is null or empty. The
        // callback is then not called.
        if (launcher != null && permission != null && !permission.isEmpty()) {
            // One permission per request, so the callback's map holds just that entry.
            launcher.launch(new String[]{permission});
        }
    }

    /**
     * The permissions to walk through, in the order they are asked: location (foreground, then
     * background from API 29) when the location feature is in use, then notifications (API 33+)
     * and the camera.
     */
    public List<String> getPermissions(Activity activity, boolean locationFeatureEnabled) {
        // The activity is not read; the list depends only on the flag and the API level.
        List<String> permissions = new ArrayList<>();
        if (locationFeatureEnabled) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Listed after fine location because from Android 11 a background request is
                // refused unless foreground location is already granted.
                permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        permissions.add(Manifest.permission.CAMERA);
        return permissions;
    }

    /**
     * True when every permission of getPermissions is granted.
     */
    public static Boolean checkPermissionState(Activity activity, boolean locationFeatureEnabled) {
        // Stops at the first permission not granted. With location off, only notifications (API
        // 33+) and the camera are checked.
        for (String permission : getInstance().getPermissions(activity, locationFeatureEnabled)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
