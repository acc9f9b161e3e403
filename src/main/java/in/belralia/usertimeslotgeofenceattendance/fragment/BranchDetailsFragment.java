/*
 * Collects a company name, a branch name and a map location, then creates the company and its main
 * branch in the database, one step after another. onClick either launches the map picker, whose
 * result onActivityResult keeps in the fields, or checks the input and starts registerCompany.
 * registerCompany draws a code no stored company holds and writes the company; only after that
 * write succeeds does saveMainBranch write the branch under the code, store the company details
 * locally and open sign-in. The code query and both writes end in onFailed when they fail. A
 * location has to be picked before registering, because saveMainBranch reads branchLatLng without
 * a null check.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.CompanyVerificationActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.FindLocationOnMapActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.model.LocationModel;
import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Registers a new company before anyone signs in ("Next" on the company code screen): the company
 * name, and the name and map location (FindLocationOnMapActivity) of its main branch. The company
 * gets a new code and is stored with the branch; its details are kept like a verified code's, and
 * sign-in follows, where "Sign up" creates the admin account of a company without one.
 */
public class BranchDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Lets onActivityResult tell the map picker's result apart from any other; results with
     * another request code are ignored.
     */
    private static final int REQUEST_BRANCH_LOCATION = 271;

    private EditText companyNameInput;
    private EditText branchNameInput;
    private TextView addressText;
    /**
     * Null until a location comes back from the picker; registering is refused while it is null,
     * which is what lets saveMainBranch read it directly.
     */
    private LatLng branchLatLng = null;
    /**
     * Radius returned by the picker, or 0 when the result carries none; it is saved unchanged on
     * the branch.
     */
    private int branchRadius = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_branch_details, container, false);
        // Added over the code screen in the same container, so touches must not reach it.
        view.setOnTouchListener((v, event) -> true);
        companyNameInput = view.findViewById(R.id.et_company_name);
        branchNameInput = view.findViewById(R.id.et_branch_name);
        addressText = view.findViewById(R.id.tv_branch_address);
        view.findViewById(R.id.btn_pick_branch_location).setOnClickListener(this);
        view.findViewById(R.id.btn_register_company).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pick_branch_location) {
            startActivityForResult(new Intent(requireActivity(), FindLocationOnMapActivity.class), REQUEST_BRANCH_LOCATION);
        } else if (v.getId() == R.id.btn_register_company) {
            String companyName = companyNameInput.getText().toString().trim();
            String branchName = branchNameInput.getText().toString().trim();
            // Every field is required; text is trimmed first, so a name of only spaces counts as
            // empty.
            if (companyName.isEmpty() || branchName.isEmpty() || branchLatLng == null) {
                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title), getString(R.string.branch_details_required), null, getString(R.string.ok));
            } else if (!CommonMethods.isNetworkAvailable(requireActivity())) {
                CommonMethods.showNoInternetDialog(requireActivity());
            } else {
                // The dialog stays up across the whole asynchronous chain; only the branch-write
                // success or onFailed hides it.
                CommonMethods.showProgressDialog(requireActivity());
                registerCompany(companyName, branchName);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no data, leaves the earlier selection as it was.
        if (requestCode == REQUEST_BRANCH_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            // An absent "Address" or "LatLong" extra gives null, and an absent "Radius" gives 0.
            addressText.setText(data.getStringExtra("Address"));
            branchLatLng = data.getParcelableExtra("LatLong");
            branchRadius = data.getIntExtra("Radius", 0);
        }
    }

    /**
     * Draws a six-digit company code, draws again while another company holds it, then stores the
     * company.
     */
    private void registerCompany(String companyName, String branchName) {
        // nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999 and always has
        // six digits; for example a draw of 42 gives "100042".
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        // A single read, not a live listener: it fetches any companies whose "code" child equals
        // the drawn string.
        AttendanceApplication.companiesRef.orderByChild("code").equalTo(code)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The code is taken, so the whole method runs again with a fresh draw;
                        // each retry is another database round trip.
                        if (snapshot.exists()) {
                            registerCompany(companyName, branchName);
                            return;
                        }
                        CompanyRegistrationInputModel company = new CompanyRegistrationInputModel();
                        company.setName(companyName);
                        company.setCode(code);
                        // A fixed US locale keeps the date text in the same form whatever the
                        // device's language.
                        company.setRegistrationDate(new SimpleDateFormat(AppConstants.REGISTRATION_DATE_FORMAT, Locale.US).format(new Date()));
                        // push() produces a new unique key; that key, not the six-digit code, is
                        // the company node's name and is passed on to be kept with the company
                        // details.
                        String companyKey = AttendanceApplication.companiesRef.push().getKey();
                        // The branch is written only after the company write succeeds, so a failed
                        // company write never leaves a branch behind.
                        AttendanceApplication.companiesRef.child(companyKey).setValue(company)
                                .addOnSuccessListener(unused -> saveMainBranch(company, companyKey, branchName))
                                .addOnFailureListener(e -> onFailed(e.getMessage()));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        onFailed(error.getMessage());
                    }
                });
    }

    private void saveMainBranch(CompanyRegistrationInputModel company, String companyKey, String branchName) {
        // The branch code is a random number from 0 to 99999 written as text with no zero padding,
        // so a draw of 7 gives "7".
        LocationModel branch = new LocationModel(branchName, String.valueOf(new Random().nextInt(100000)));
        // The address comes from the label that onActivityResult filled, so it is the text of the
        // last pick.
        branch.setAddress(addressText.getText().toString());
        branch.setLatitude(branchLatLng.latitude);
        branch.setLongitude(branchLatLng.longitude);
        branch.setRadius(branchRadius);
        branch.setMainBranch(true);
        // Branches are grouped under the six-digit company code, not under the company's push key.
        AttendanceApplication.branchesRef.child(company.getCode()).push().setValue(branch)
                .addOnSuccessListener(unused -> {
                    CommonMethods.hideProgressDialog(getActivity());
                    CommonMethods.saveCompanyDetails(company, companyKey);
                    CommonMethods.showToast(String.format(AttendanceApplication.getAppContext().getString(R.string.company_registered_format), company.getCode()));
                    // The callback can arrive after the fragment has left its activity;
                    // requireActivity would then throw IllegalStateException, so navigation is
                    // skipped.
                    if (isAdded()) {
                        startActivity(new Intent(requireActivity(), SignInActivity.class));
                        // The hosting screen is closed only when it is a
                        // CompanyVerificationActivity; under any other host it stays open.
                        if (requireActivity() instanceof CompanyVerificationActivity) {
                            requireActivity().finish();
                        }
                    }
                })
                .addOnFailureListener(e -> onFailed(e.getMessage()));
    }

    /**
     * Shared failure path for the code query and both writes: the message from the error is
     * wrapped in the error format string.
     */
    private void onFailed(String message) {
        CommonMethods.hideProgressDialog(getActivity());
        // The alert needs an attached activity; when the fragment is detached only the progress
        // dialog is hidden.
        if (isAdded()) {
            CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title), String.format(getString(R.string.error_format), message), null, getString(R.string.ok));
        }
    }
}
