/*
 * Handles the branch-delete confirmation. Before anything is removed, it loads the company's
 * employees and checks each one against the selected branch. It then either lists the employees
 * still mapped to that branch or calls the fragment's deleteLocation. The checks run as an RxJava
 * chain built from the fragment's createPersonsSource and createMappingSource, and all results are
 * gathered into one list before the decision is made.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import io.reactivex.rxjava3.core.Flowable;

import org.reactivestreams.Publisher;

import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import app.listener.DialogStateListener;
import res.StringIds;

import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.util.ArrayList;
import java.util.List;

class DeleteBranchCallback implements DialogStateListener {
    final int position;
    final BranchListHavingNameOnlyFragment fragment;
    DeleteBranchCallback(BranchListHavingNameOnlyFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onDialogOpen(AlertDialog dialog) {
        // Without a network connection nothing is dismissed and no check starts; the no-internet
        // dialog is shown over the confirmation.
        if (CommonMethods.isNetworkAvailable(fragment.requireActivity())) {
            if (dialog != null) dialog.dismiss();
            CommonMethods.showProgressDialog(fragment.requireActivity());
            // The single employee list is flattened into individual persons, each person becomes
            // one (person, mapped) pair, and toList waits for all the pairs. An error only hides
            // the progress dialog and leaves the branch in place.
            fragment.createPersonsSource()
                .flatMap(persons -> Flowable.fromIterable((List) persons))
                .flatMap(person -> fetchMapping((PersonModel) person))
                .toList()
                    .subscribe(result -> onMappingChecked(position, (List) result),
                            error -> CommonMethods.hideProgressDialog(fragment.getActivity()));
        } else {
            CommonMethods.showNoInternetDialog(fragment.requireActivity());
        }
    }

    private Publisher fetchMapping(PersonModel person) {
        return fragment.createMappingSource(person);
    }

    /**
     * An empty result means the company has no employees, so deletion goes ahead with the progress
     * dialog still showing; deleteLocation's handlers hide it.
     */
    private void onMappingChecked(int position, List<Pair<PersonModel, Boolean>> result) {
        if (!result.isEmpty()) {
            CommonMethods.hideProgressDialog(fragment.requireActivity());
            ArrayList<PersonModel> mappedPeople = new ArrayList<>();
            String mappedNames = "";
            for (int i = 0; i < result.size(); i++) {
                Pair<PersonModel, Boolean> entry = result.get(i);
                if (entry.second) {
                    PersonModel p = entry.first;
                    mappedPeople.add(p);
                    if (TextUtils.isEmpty(mappedNames)) {
                        // Each number is the person's index in the full result, not a count of
                        // mapped people. For example, pairs [A false, B true, C true] produce the
                        // lines "2) B ( ... )" and "3) C ( ... )".
                        mappedNames = String.valueOf(i + 1).concat(")").concat(" ").concat(p.getName()).concat(" ( ").concat(p.getDesignation()).concat(" ) ");
                    } else {
                        mappedNames = mappedNames.concat("\n").concat(String.valueOf(i + 1)).concat(")").concat(" ").concat(p.getName()).concat(" ( ").concat(p.getDesignation()).concat(" ) ");
                    }
                }
            }

            // Any mapped employee blocks the delete and only shows this message. With none mapped,
            // the delete proceeds after the progress dialog has already been hidden.
            if (!TextUtils.isEmpty(mappedNames)) {
                String message = "Seems your selected branch '" + fragment.selectedLocation.getName() + "' is mapped against shown employees either as a 'Goe-fence' location or as a 'Work For Branch'.\n\nKindly map another branch with shown employees if you still wants to delete this branch.\n\n" + mappedNames;
                CommonMethods.showAlertDialog(fragment.requireActivity(), fragment.getString(StringIds.alertTitle), message, null, fragment.getString(StringIds.ok));
                return;
            }
            fragment.deleteLocation(position);
            return;
        }
        fragment.deleteLocation(position);
    }

    @Override
    public void onDialogClose(AlertDialog dialog) {
        if (dialog != null) dialog.dismiss();
    }
}
