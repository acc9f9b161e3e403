/*
 * Finishes adding a branch once saveBranch has queried the company's branches for the new code.
 * When no branch has that code and the network is up, it pushes a new LocationModel under a
 * generated key, then reloads the fragment's list and closes the entry dialog. Otherwise it hides
 * the progress dialog and shows why. Every outcome path, including the write's success and failure
 * and a cancelled query, hides the progress dialog that saveBranch showed before the query.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import androidx.appcompat.app.AlertDialog;

import res.StringIds;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

class BranchAddListener implements ValueEventListener {
    final String branchName;
    final String branchCode;
    /**
     * The add/rename dialog is dismissed only after the write succeeds, so on a duplicate, a
     * network loss or a failure the user can edit and press the button again.
     */
    final AlertDialog dialog;
    final BranchListHavingNameOnlyFragment fragment;
    BranchAddListener(BranchListHavingNameOnlyFragment fragment, String branchName, String branchCode, AlertDialog dialog) {
        this.fragment = fragment;
        this.branchName = branchName;
        this.branchCode = branchCode;
        this.dialog = dialog;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // An empty result means no branch in this company uses the code yet, and only in that case
        // does anything get written.
        if (!snapshot.exists()) {
            if (CommonMethods.isNetworkAvailable(fragment.requireActivity())) {
                LocationModel newLocation = new LocationModel();
                newLocation.setName(branchName);
                newLocation.setCode(branchCode);

                // push() creates a new child key that is not the branch code; loadBranches later
                // reads that key into firebaseKey for renames and deletes.
                AttendanceApplication.branchesRef
                                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                                .push()
                        .setValue(newLocation)
                        .addOnSuccessListener(aVoid -> onBranchAdded(dialog, aVoid))
                        .addOnFailureListener(e -> showAddError(e));
            } else {
                CommonMethods.hideProgressDialog(fragment.requireActivity());
                CommonMethods.showNoInternetDialog(fragment.requireActivity());
            }
        } else {
            CommonMethods.hideProgressDialog(fragment.requireActivity());
            // A code clash leaves the dialog open; because saveBranch draws a random code on every
            // press, pressing again tries a new one.
            CommonMethods.showAlertDialog(fragment.requireActivity(), fragment.getString(StringIds.alertTitle),
                    fragment.getString(StringIds.duplicateBranchCode), null, fragment.getString(StringIds.ok));
        }
    }

    private void onBranchAdded(AlertDialog dialog, Void aVoid) {
        CommonMethods.hideProgressDialog(fragment.requireActivity());
        CommonMethods.showToast(fragment.getString(StringIds.branchAdded));
        fragment.loadBranches();
        dialog.dismiss();
    }

    private void showAddError(Exception e) {
        CommonMethods.hideProgressDialog(fragment.requireActivity());
        CommonMethods.showAlertDialog(fragment.requireActivity(), fragment.getString(StringIds.alertTitle),
                String.format(fragment.getString(StringIds.addBranchFailed), e.getMessage()), null, fragment.getString(StringIds.ok));
    }

    @Override
    public void onCancelled(DatabaseError error) {
        CommonMethods.hideProgressDialog(fragment.getActivity());
        CommonMethods.showAlertDialog(fragment.requireActivity(), fragment.getString(StringIds.alertTitle),
                String.format(fragment.getString(StringIds.checkBranchFailed), error.getMessage()), null, fragment.getString(StringIds.ok));
    }
}
