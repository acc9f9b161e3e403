/*
 * Runs the confirmed company deletion: it loads every employee record of the company, deletes each
 * one, and only then removes the company's own database nodes. The employee list from
 * loadEmployeesSingle is split into single items and each one goes through deleteEmployeeSingle.
 * The resulting (PersonModel, Boolean) pairs are collected by toList into one list for
 * onAllEmployeesProcessed. The progress dialog shown at the start is hidden either there or in
 * onEmployeesLoadFailed.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;

import app.listener.DialogStateListener;

import io.reactivex.rxjava3.core.Flowable;

import org.reactivestreams.Publisher;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.List;

class CompanyDeleteConfirmListener implements DialogStateListener
{
    /**
     * The owning fragment supplies the activity and the two reactive helpers; the listener keeps
     * no other state.
     */
    final CompanyDeleteFragment fragment;

    CompanyDeleteConfirmListener(CompanyDeleteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDialogOpen(AlertDialog dialog)
    {
        // The confirm dialog is closed before any work starts, on either the online or the offline
        // path.
        if (dialog != null)
            dialog.dismiss();

        if(CommonMethods.isNetworkAvailable(fragment.requireActivity()))
        {
            CommonMethods.showProgressDialog(fragment.requireActivity());
            // The Flowables are raw types, hence the casts. flatMap may run several deletions at
            // once, so the pairs in the final list need not follow the employee order. A failed
            // load reaches the error callback, while a failed deletion arrives as a false pair.
            fragment.loadEmployeesSingle()
                    .flatMap(employees -> {
                        // Emit each loaded employee individually
                        return mergeResults((List) employees);
                    })
                    .flatMap(employee -> {
                        // Delete employee and emit a Pair<PersonModel, Boolean>
                        return deleteEmployeeFor((PersonModel) employee);
                    })
                    .toList()
                    .subscribe(pairs -> onAllEmployeesProcessed((List<Pair<PersonModel, Boolean>>) pairs),
                            error -> onEmployeesLoadFailed((Throwable) error));
        }
        else
            CommonMethods.showNoInternetDialog(fragment.requireActivity());
    }

    @Override
    public void onDialogClose(AlertDialog dialog)
    {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * deleteEmployee reports its failures as false pairs rather than errors, so this path is
     * reached when the employee read is cancelled.
     */
    private void onEmployeesLoadFailed(Throwable error)
    {
        // A failed employee read stops the deletion; the company data is left in place.
        CommonMethods.hideProgressDialog(fragment.getActivity());
        CommonMethods.showToast(error.getMessage());
    }

    private Publisher deleteEmployeeFor(PersonModel employee)
    {
        return fragment.deleteEmployeeSingle(employee);
    }

    private static Publisher mergeResults(List pairs)
    {
        // Emit every element of the list as its own item
        return Flowable.fromIterable(pairs);
    }


    /**
     * Called when all employees have been processed.
     * Shows an error and stops if employees existed but no deletion succeeded; otherwise warns about partial failures and proceeds with company removal.
     */
    private void onAllEmployeesProcessed(List<Pair<PersonModel, Boolean>> results) {
        // Counts successful deletions. For example, results true, false, true give count 2 with
        // partiallyFailed set, so a warning toast is shown and the company is still removed. All
        // false gives count 0 with a non-empty list, so it stops. No employees at all gives an
        // empty list, and removal goes ahead.
        boolean partiallyFailed = false;
        int count = 0;
        for(Pair<PersonModel, Boolean> p : results)
        {
            PersonModel model = p.first;
            if(!p.second)
                partiallyFailed = true;
            else
                count = count + 1;
        }

        CommonMethods.hideProgressDialog(fragment.requireActivity());
        if (count == 0 && !results.isEmpty()) {
            CommonMethods.showToast("Failed to delete employees. Please try again.");
            return;
        }
        else if(partiallyFailed)
            CommonMethods.showToast("Failed to delete details of some employees.");

        // Proceed with company deletion.
        AttendanceApplication.companiesRef
                .child(AppPreferences.getString("KEY_COMPANY_FCM_KEY", ""))
                .removeValue();
        // The company node is keyed by the stored company FCM key, while branches, holidays,
        // notifications and work areas are keyed by the company code. None of these removals is
        // awaited, so the success toast follows whatever their outcome.
        AttendanceApplication.branchesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .removeValue();
        AttendanceApplication.publicHolidaysRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .removeValue();
        AttendanceApplication.notificationsRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .removeValue();
        AttendanceApplication.workAreasRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .removeValue();

        CommonMethods.showToast("Company deleted successfully.");
        // The admin topic is notified before this device unsubscribes from it below.
        CommonMethods.sendNotification(fragment.requireActivity(), "CLEAR_APP_DATA", "Delete", "Your account has been deleted.", AppConstants.USER_TYPE_ADMIN, AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + "Admin");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + "Admin");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + "Users");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("AllCompanyUsers");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + AppPreferences.getString("KEY_USER_FIREBASE_KEY", ""));
        // The preferences are rewritten only after every read above, because the company code and
        // user key are taken from them up to this point.
        AppPreferences.rewriteMinimalPreferences();
        // Finishing needs an attached fragment, since requireActivity would throw otherwise.
        if (fragment.isAdded())
            fragment.requireActivity().finish();
    }
}
