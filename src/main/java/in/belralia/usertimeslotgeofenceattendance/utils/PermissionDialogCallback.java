/*
 * Links PermissionHelper's dialogs back to the activity. Cancelling a rationale is reported to a
 * PermissionActivity owner, confirming a rationale requests the permission again, and confirming
 * the denied notice opens the app settings.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import in.belralia.usertimeslotgeofenceattendance.activity.PermissionActivity;

class PermissionDialogCallback implements PermissionHelper.PermissionDialogListener {
    final PermissionHelper helper;
    final String permission;

    PermissionDialogCallback(PermissionHelper helper, String permission) {
        this.helper = helper;
        this.permission = permission;
    }

    @Override
    public void onRationaleCancelled() {
        if (helper.activity != null && helper.activity instanceof PermissionActivity) {
            ((PermissionActivity) helper.activity).onPermissionDismissed(permission);
        }
    }

    @Override
    public void onPermissionDialogAction(boolean isRationaleRequest, String permission) {
        // Uses the permission passed in by the dialog, which shadows the field of the same name.
        if (isRationaleRequest) {
            PermissionChecker.getInstance().requestPermission(permission);
        } else {
            PermissionHelper.openAppSettings(helper.activity, helper.settingsLauncher);
        }
    }

}
