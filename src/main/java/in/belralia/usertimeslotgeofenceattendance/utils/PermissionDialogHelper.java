/*
 * Builds the text for permission dialogs covering location, background location, notifications and
 * camera. createRationale prepares the text shown before a request, and createDeniedNotice the
 * text that tells the user how to grant the permission in Settings. Results go into static fields,
 * and the returned instance's getters read those fields. Every instance therefore reflects the
 * most recent factory call, so read the getters before another call overwrites them. A permission
 * string that matches no case leaves the previous values in place.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import app.res.DrawableIds;
import app.res.ResourceIds;

import in.belralia.usertimeslotgeofenceattendance.activity.AdminDashboardActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.PermissionActivity;

public class PermissionDialogHelper {
    /**
     * Class-wide state shared by all instances. It starts as empty strings until a factory call
     * fills it.
     */
    private static String title = "";
    private static String message = "";
    private static String instruction = "";
    /**
     * Defaults to 0 until a rationale sets it. createDeniedNotice never assigns it, so after a
     * denied notice it still holds the icon from the last rationale, or 0 if none was created.
     */
    private static int iconRes;

    /**
     * Private, so instances come only from the two factory methods.
     */
    private PermissionDialogHelper() {
    }

    public static PermissionDialogHelper createRationale(
            Context context,
            String permission
    ) {
        // A switch on a String throws NullPointerException for a null permission.
        switch (permission) {

            case Manifest.permission.ACCESS_FINE_LOCATION:
                iconRes = DrawableIds.ic_location;
                // The title comes from a shared format resource filled with the permission's
                // display name.
                title = String.format(context.getString(ResourceIds.permission_title_format), "Location");
                message = context.getString(ResourceIds.app_name) + " requires location permission to determine your current location.";

                // The instruction names the button to tap, by API level: 30 and up, exactly 29, or
                // below. For example, a device on API 29 takes the middle branch.
                if (Build.VERSION.SDK_INT >= 30) {
                    // The instruction embeds <b> tags, so the view showing it must render HTML or
                    // the tags appear literally.
                    instruction = "When you are requested access, please tap on <b>“While using the app”</b>.";
                } else if (Build.VERSION.SDK_INT == 29) {
                    instruction = "When you are requested access, please tap on <b>“Allow only while using the app”</b>.";
                } else {
                    instruction = "When you are requested access, please tap on <b>“Allow”</b>.";
                }
                break;

            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                iconRes = DrawableIds.ic_location;
                title = String.format(context.getString(ResourceIds.permission_title_format), "Background Location");

                // Wording depends on the calling screen: a PermissionActivity context gets the
                // text about employees' locations.
                if (context instanceof PermissionActivity) {
                    message = context.getString(ResourceIds.app_name) + " requires background location permission to determine your employees current location in background.";
                } else {
                    message = context.getString(ResourceIds.app_name) + " requires background location permission to determine your current location in background.";
                }

                instruction = "When you are requested access, please tap on <b>“Allow all the time”</b>.";
                break;

            case Manifest.permission.POST_NOTIFICATIONS:
                iconRes = DrawableIds.ic_notification;
                title = String.format(context.getString(ResourceIds.permission_title_format), "Notifications");
                // This message is a format resource with the app name filled in, unlike the other
                // cases that concatenate literals.
                message = String.format(context.getString(ResourceIds.notification_permission_message), context.getString(ResourceIds.app_name));
                instruction = "When you are requested access, please tap on <b>“Allow”</b>.";
                break;

            case Manifest.permission.CAMERA:
                iconRes = DrawableIds.ic_camera;
                title = String.format(context.getString(ResourceIds.permission_title_format), "Camera");
                // An AdminDashboardActivity context gets the QR-scanning message. Every other
                // context gets the photo-capture message.
                if (context instanceof AdminDashboardActivity) {
                    message = context.getString(ResourceIds.app_name) + " requires access to the camera to let you scan QR code";
                } else {
                    message = context.getString(ResourceIds.app_name) + " requires access to the camera to let you take photo during account creation, marking attendance as well as apply for leave.";
                }
                // Camera has only two levels: API 30 and up, or below.
                if (Build.VERSION.SDK_INT >= 30) {
                    instruction = "When you are requested access, please tap on <b>“While using the app”</b>.";
                } else {
                    instruction = "When you are requested access, please tap on <b>“Allow”</b>.";
                }

                break;
        }

        // The new object holds no data of its own. It only exposes the static fields just set.
        return new PermissionDialogHelper();
    }

    public static PermissionDialogHelper createDeniedNotice(
            Context context,
            String permission
    ) {
        // Same four cases as createRationale, but no icon is assigned here.
        switch (permission) {

            case Manifest.permission.ACCESS_FINE_LOCATION:
                title = String.format(context.getString(ResourceIds.permission_title_format), "Location");
                // Each denied message ends with two line breaks, unlike the rationale messages.
                message = "Without location permission " + context.getString(ResourceIds.app_name) + " cannot find your current location.\n\n";
                // On API 29 and up the instruction says Allow All the Time. Below 29 it says to
                // enable the toggle.
                if (Build.VERSION.SDK_INT >= 29) {
                    instruction = "Allow permission manually:\nSettings > Permissions > Click on Location permission > Allow All the Time.";
                } else {
                    instruction = "Allow permission manually:\nSettings > Permissions > Click on Location permission > Enable Toggle.";
                }
                break;


            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                title = String.format(context.getString(ResourceIds.permission_title_format), "Background Location");
                if (context instanceof PermissionActivity) {
                    message = "Without background location permission " + context.getString(ResourceIds.app_name) + " cannot track your employees locations in the background\n\n";
                } else {
                    message = "Without background location permission " + context.getString(ResourceIds.app_name) + " cannot track your locations in the background\n\n";
                }
                instruction = "Allow permission manually:\nSettings > Permissions > Click on Location permission > Allow All the Time.";
                break;


            case Manifest.permission.POST_NOTIFICATIONS:
                title = String.format(context.getString(ResourceIds.permission_title_format), "Notifications");
                message = "Without notifications permission " + context.getString(ResourceIds.app_name) + " will not able to sent you the notifications.\n\n";
                instruction = "Allow permission manually:\nSettings > Permissions > Click on Notifications permission > Enable.";
                break;


            case Manifest.permission.CAMERA:
                title = String.format(context.getString(ResourceIds.permission_title_format), "Camera");
                if (context instanceof AdminDashboardActivity) {
                    message = "Without camera permission " + context.getString(ResourceIds.app_name) + " will not allow you scan QR code.\n\n";
                } else {
                    message = "Without camera permission " + context.getString(ResourceIds.app_name) + " will not allow you take your or employees photos during account registration.\n\n";
                }

                // Three levels: API 30 and up, exactly 29, and below 29, each with a different
                // last step.
                if (Build.VERSION.SDK_INT >= 30) {
                    instruction = "Allow permission manually:\nSettings > Permissions > Click on Camera permission > Allow only while using the app.";
                } else if (Build.VERSION.SDK_INT == 29) {
                    instruction = "Allow permission manually:\nSettings > Permissions > Click on Camera permission > Allow.";
                } else {
                    instruction = "Allow permission manually:\nSettings > Permissions > Click on Camera permission > Enable Toggle.";
                }
                break;
        }

        return new PermissionDialogHelper();
    }

    /**
     * Returns the shared static value, not one captured when this instance was created.
     */
    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getInstruction() {
        return instruction;
    }
}
