/*
 * Bottom sheet that checks an admin's email and password against the company's employee records
 * and opens the delete-company confirmation for an unblocked admin. onClick validates the input
 * and queries employeesRef under the stored company code for records whose userType_emailId equals
 * the admin type constant, a hyphen and the email. The confirmation's listener does the actual
 * deletion through the two package-level Flowable helpers. These wrap the Firebase callbacks for
 * loading all employees and for deleting one employee, and each emits a single item and then
 * completes, so the listener can chain them.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.PersonModel;
import in.belralia.usertimeslotgeofenceattendance.model.UserRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.service.DeleteUserDataService;
import in.belralia.usertimeslotgeofenceattendance.utils.AppPreferences;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

public class CompanyDeleteFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set in onViewCreated and read in onClick, so a click before the view exists is not expected.
     */
    private EditText emailInput, passwordInput;

    public CompanyDeleteFragment() {
        // Required empty public constructor
    }

    public static CompanyDeleteFragment newInstance()
    {
        CompanyDeleteFragment fragment = new CompanyDeleteFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enabling the options menu makes onPrepareOptionsMenu run, which hides three host menu
        // items while this sheet is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(StringIds.fragment_company_delete, container, false);
        // The root view consumes every touch so that taps do not pass through to views behind the
        // sheet.
        v.setOnTouchListener((vv, event) -> true);
        return v;
    }

    @Override
    public void onViewCreated(View v_, Bundle savedInstanceState)
    {
        super.onViewCreated(v_, savedInstanceState);

        // Initialize UI components
        emailInput = v_.findViewById(ViewIds.email_input);
        passwordInput = v_.findViewById(ViewIds.password_input);
        Button proceedButton = v_.findViewById(ViewIds.proceed_button);
        proceedButton.setOnClickListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        // Find the menu item by its ID and hide it
        MenuItem item = menu.findItem(ViewIds.first_hidden_menu_item);
        if (item != null)
            item.setVisible(false);
        item = menu.findItem(ViewIds.second_hidden_menu_item);
        if (item != null)
            item.setVisible(false);
        item = menu.findItem(ViewIds.third_hidden_menu_item);
        if (item != null)
            item.setVisible(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.proceed_button) {
            // The password is trimmed too, so it is compared without leading or trailing spaces.
            final String email = emailInput.getText().toString().trim();
            final String password = passwordInput.getText().toString().trim();
            // Validate inputs.
            if (email.isEmpty() || password.isEmpty()) {
                CommonMethods.showToast(getString(ResourceIds.enter_all_fields));
                return;
            } else if (!CommonMethods.isValidEmail(email)) {
                CommonMethods.showToast(getString(ResourceIds.invalid_email));
                return;
            }
            // The checks above may have taken time, and requireActivity below throws if the
            // fragment is detached.
            if (!isAdded())
                return;

            if(CommonMethods.isNetworkAvailable(requireActivity()))
            {
                CommonMethods.showProgressDialog(requireActivity());
                Query query =  AttendanceApplication.employeesRef
                        .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                        .orderByChild("userType_emailId")
                        .equalTo(in.belralia.usertimeslotgeofenceattendance.utils.AppConstants.USER_TYPE_ADMIN + "-" + email);
                query.addListenerForSingleValueEvent(new ValueEventListener()
                    {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot)
                        {
                            // The callback can arrive after the sheet is gone, and requireActivity
                            // would then throw.
                            if (!isAdded())
                                return;
                            if(snapshot.exists())
                            {
                                // The first record whose password matches decides the outcome and
                                // stops the loop. Each non-matching record before it shows its own
                                // invalid-credentials alert.
                                for(DataSnapshot childSnapshot : snapshot.getChildren())
                                {
                                    UserRegistrationInputModel model = childSnapshot.getValue(UserRegistrationInputModel.class);
                                    if(model != null)
                                    {
                                        if(model.getPassword().equals(password))
                                        {
                                            // isBlocked is stored as text. Boolean.parseBoolean
                                            // treats anything other than "true" (any case),
                                            // including null, as not blocked.
                                            if(!Boolean.parseBoolean(model.getIsBlocked()))
                                                showDeleteConfirmation();
                                            else
                                                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.account_blocked), null, getString(ResourceIds.ok));
                                            break;
                                        }
                                        else
                                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.invalid_credentials), null, getString(ResourceIds.ok));
                                    }
                                }
                            }
                            else
                                CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), getString(ResourceIds.invalid_credentials), null, getString(ResourceIds.ok));

                            // The progress dialog is hidden after any outcome of the lookup; the
                            // confirmation dialog starts no work until it is confirmed.
                            CommonMethods.hideProgressDialog(requireActivity());
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error)
                        {
                            if (!isAdded())
                                return;
                            CommonMethods.hideProgressDialog(requireActivity());
                            CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.error_title), String.format(getString(ResourceIds.database_error_format), error.getMessage()), null, getString(ResourceIds.ok));
                        }
                    });
            }
            else
                CommonMethods.showNoInternetDialog(requireActivity());
        }
    }

    private void showDeleteConfirmation()
    {
        if (!isAdded()) return;
        // The listener receives this fragment so it can reach the activity and the reactive
        // helpers when deletion is confirmed.
        CommonMethods.showAlertDialog(requireActivity(), getString(ResourceIds.delete_company_title), getString(ResourceIds.delete_company_message), null, "Delete Company Now", getString(ResourceIds.cancel), new CompanyDeleteConfirmListener(this));
    }

    // ------------------------- Reactive Helper Methods -------------------------

    /**
     * Wraps a single employee deletion in a stream that emits a Pair containing the employee and a boolean indicating success.
     */
    final Flowable deleteEmployeeSingle(PersonModel employee)
    {
        // Flowable.create runs deleteEmployee once for each subscription. With the DROP strategy,
        // an item emitted without downstream demand is discarded.
        return Flowable.create(emitter -> deleteEmployee(employee, emitter), BackpressureStrategy.DROP);
    }

    /**
     * Loads the employees from Firebase as a stream emitting the list.
     */
    final Flowable loadEmployeesSingle()
    {
        // Emits the whole employee list as one item, then completes; a cancelled read ends the
        // stream with an error.
        return Flowable.create(emitter -> loadEmployees(emitter), BackpressureStrategy.DROP);
    }

    // ------------------------- Firebase Operations -------------------------
    private void deleteEmployee(final PersonModel item, final FlowableEmitter emitter)
    {
        // Remove the employee node.
        AttendanceApplication.employeesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .child(item.getFirebaseKey())
                .removeValue()
                .addOnSuccessListener(aVoid -> {
                    // If the fragment is detached, the node is still removed and success is still
                    // emitted; only the notification and the cleanup service are skipped.
                    if (isAdded()) {
                        // Only employee-type records trigger the account-deleted notification,
                        // which goes to the topic made of the company code and the employee's key.
                        if (item.getUserType().equals(in.belralia.usertimeslotgeofenceattendance.utils.AppConstants.USER_TYPE_EMPLOYEE)) {
                            CommonMethods.sendNotification(requireActivity(), "CLEAR_APP_DATA", "Delete", "Your account has been deleted.", in.belralia.usertimeslotgeofenceattendance.utils.AppConstants.USER_TYPE_EMPLOYEE, AppPreferences.getString("KEY_COMPANY_CODE", "") + "_" + item.getFirebaseKey());
                        }
                        try {
                            // The service receives the removed PersonModel and the company code
                            // under the keys "PersonModel" and "CompanyCode".
                            Intent intent_ = new Intent(requireActivity(), DeleteUserDataService.class);
                            Bundle args = new Bundle();
                            args.putSerializable("PersonModel", item);
                            args.putString("CompanyCode", AppPreferences.getString("KEY_COMPANY_CODE", ""));
                            intent_.putExtras(args);
                            requireActivity().startService(intent_);
                        }
                        catch(Exception e)
                        {
                            // A failed service start is only logged; the deletion still counts as
                            // a success.
                            e.printStackTrace();
                        }
                    }

                    // Emit a Pair with the employee and a success flag (true)
                    emitter.onNext(new Pair<>(item, true));
                    emitter.onComplete();
                })
                .addOnFailureListener(e -> {
                    // The progress dialog is hidden here on failure, and the listener hides it
                    // again once all results are in.
                    if (isAdded())
                        CommonMethods.hideProgressDialog(requireActivity());
                    // Emit a Pair with the employee and a failure flag (false)
                    emitter.onNext(new Pair<>(item, false));
                    emitter.onComplete();
                });
    }

    /**
     * Reads the company's whole employee node once, and EmployeeLoadListener turns that read into
     * the emitted list.
     */
    private void loadEmployees(final FlowableEmitter emitter)
    {
        AttendanceApplication.employeesRef
                .child(AppPreferences.getString("KEY_COMPANY_CODE", ""))
                .addListenerForSingleValueEvent(new EmployeeLoadListener(this, emitter));
    }
}
