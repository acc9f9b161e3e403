/*
 * Lets a user enter a company code, looks it up in the Firebase companies node by its "code"
 * child, and on an unblocked match stores the company details and moves on to sign-in. When ads
 * are enabled, an interstitial is preloaded as the view is created and kept in the shared
 * interstitialAd field. A successful submit shows that ad and navigates only once it is dismissed,
 * or navigates at once when no ad is held. The other controls open a contact screen, a help
 * dialog, a branch-details fragment or a QR scanner.
 */
package in.belralia.usertimeslotgeofenceattendance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.activity.CompanyVerificationActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.ContinuousFaceRecognitionActivity;
import in.belralia.usertimeslotgeofenceattendance.activity.SignInActivity;
import in.belralia.usertimeslotgeofenceattendance.application.AttendanceApplication;
import in.belralia.usertimeslotgeofenceattendance.model.CompanyRegistrationInputModel;
import in.belralia.usertimeslotgeofenceattendance.utils.CommonMethods;
import in.belralia.usertimeslotgeofenceattendance.utils.ApplicationFlow;
import in.belralia.usertimeslotgeofenceattendance.utils.VerificationMode;

import io.github.florent37.shapeofview.shapes.DiagonalView;

import java.util.Locale;

/**
 * Acts as the click listener for all five controls; onClick tells them apart by view id.
 */
public class CompanyCodeFragment extends Fragment implements View.OnClickListener {
    /**
     * Bound in setupViews and read on submit; its AllCaps filter upper-cases text as it is typed.
     */
    private EditText codeInput;
    /**
     * Null until a load succeeds, and set back to null after dismissal, a failed show or a failed
     * load, so showInterstitialAd then falls back to direct navigation.
     */
    private InterstitialAd interstitialAd;

    // Swallows touches so they don't reach the views underneath
    private static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_verification, container, false);
        rootView.setOnTouchListener((v, event) -> consumeTouch(v, event));
        setupViews(rootView);
        // The same isAdEnabled check runs again on submit to choose between showing the ad and
        // navigating directly.
        if (CommonMethods.isAdEnabled()) {
            loadInterstitialAd();
        }
        return rootView;
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = getString(R.string.interstitial_ad_unit_id);
        // Loading is asynchronous; a submit that lands before it finishes finds the field null and
        // navigates straight to sign-in.
        InterstitialAd.load(requireActivity(), adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // The callback is attached before any show call, so closing the ad is what
                // triggers navigation.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        // Sign-in opens only after the user closes the ad, not while it is on
                        // screen.
                        navigateToSignIn();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Only the field is cleared here; no navigation is started from this
                        // callback.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdImpression() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * When an ad is held, navigation is left to its dismissal callback; otherwise it happens
     * immediately.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(requireActivity());
        } else {
            navigateToSignIn();
        }
    }

    private void navigateToSignIn() {
        // Reached from asynchronous ad and database callbacks; requireActivity throws when the
        // fragment is detached, so a detached fragment does nothing.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(requireActivity(), SignInActivity.class);
        startActivity(intent);
        // The host is finished only when it is CompanyVerificationActivity, so Back from sign-in
        // does not return to code entry; any other host stays on the back stack.
        if (requireActivity() instanceof CompanyVerificationActivity) {
            requireActivity().finish();
        }
    }

    private void setupViews(View view) {
        LinearLayout layoutCompanyInfo = view.findViewById(R.id.layout_company_info);
        LinearLayout layoutAppFlow = view.findViewById(R.id.layout_app_flow);
        codeInput = view.findViewById(R.id.et_company_code);
        Button submitButton = view.findViewById(R.id.btn_submit);
        Button nextButton = view.findViewById(R.id.btn_next);
        ImageView qrCodeButton = view.findViewById(R.id.iv_scan_qr_code);
        TextView companyNameText = view.findViewById(R.id.tv_header_title);

        companyNameText.setText(getResources().getString(R.string.company_verification_title));
        // For example, typing "ab12" leaves "AB12" in the field, and that upper-cased text is what
        // the query compares.
        codeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        codeInput.requestFocus();

        layoutCompanyInfo.setOnClickListener(this);
        layoutAppFlow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);

        // In right-to-left locales the two diagonal shapes are set to 5 and -5 degrees;
        // left-to-right layouts keep the angles from the layout file.
        Locale locale = Locale.getDefault();
        if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
            DiagonalView topDiagonal = view.findViewById(R.id.diagonal_view_top);
            topDiagonal.setDiagonalAngle(5f);
            DiagonalView bottomDiagonal = view.findViewById(R.id.diagonal_view_bottom);
            bottomDiagonal.setDiagonalAngle(-5f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_company_info) {
            if (isAdded()) {
                CommonMethods.openContactUs(requireActivity(), "");
            }
        } else if (id == R.id.layout_app_flow) {
            if (isAdded()) {
                CommonMethods.showHelpDialog(requireActivity(), ApplicationFlow.APPLICATION_FLOW.getValue());
            }
        } else if (id == R.id.btn_next) {
            // Only a CompanyVerificationActivity host can swap in BranchDetailsFragment; under any
            // other host the button does nothing.
            if (isAdded() && requireActivity() instanceof CompanyVerificationActivity) {
                ((CompanyVerificationActivity) requireActivity()).loadFragment(new BranchDetailsFragment(), null);
            }
        } else if (id == R.id.btn_submit) {
            // Trimming makes a code of only spaces count as empty, which shows the alert instead
            // of querying.
            String companyCode = codeInput.getText().toString().trim();
            if (companyCode.isEmpty()) {
                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title), getString(R.string.enter_company_code_message), null, getString(R.string.ok));
            } else {
                if (!isAdded()) {
                    return;
                }
                // The network is checked before the progress dialog appears, so when offline no
                // dialog is left open and no query is sent.
                if (CommonMethods.isNetworkAvailable(requireActivity())) {
                    CommonMethods.showProgressDialog(requireActivity());
                    // A one-time read of the companies whose "code" child equals the text exactly;
                    // equalTo does not ignore case, so this depends on stored codes being upper
                    // case.
                    AttendanceApplication.companiesRef.orderByChild("code").equalTo(companyCode)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // While attached, the progress dialog is closed first on every
                                    // outcome, including not found and blocked.
                                    CommonMethods.hideProgressDialog(requireActivity());
                                    // No matching child at all leads to the not-found alert.
                                    if (dataSnapshot.exists()) {
                                        // Each match is tried in turn. A null or blocked entry
                                        // shows the blocked alert and the loop moves on. The first
                                        // usable entry is saved and ends the handler, so any later
                                        // matches are ignored.
                                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                            CompanyRegistrationInputModel companyModel = dataSnapshot1.getValue(CompanyRegistrationInputModel.class);
                                            // isBlocked is held as text: Boolean.parseBoolean
                                            // treats "true" in any case as blocked, and null or
                                            // any other text as not blocked.
                                            if (companyModel == null || Boolean.parseBoolean(companyModel.getIsBlocked())) {
                                                CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title), getString(R.string.company_blocked_message), null, getString(R.string.ok));
                                            } else {
                                                // The snapshot key is saved along with the model,
                                                // keeping the record's database key next to its
                                                // fields.
                                                CommonMethods.saveCompanyDetails(companyModel, dataSnapshot1.getKey());
                                                if (CommonMethods.isAdEnabled()) {
                                                    showInterstitialAd();
                                                } else {
                                                    navigateToSignIn();
                                                }
                                                // Returning here stops the loop after the first
                                                // accepted company.
                                                return;
                                            }
                                        }
                                    } else {
                                        CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title), getString(R.string.company_not_found_message), null, getString(R.string.ok));
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    CommonMethods.hideProgressDialog(requireActivity());
                                    // The database error message is inserted into the formatted
                                    // alert text.
                                    CommonMethods.showAlertDialog(requireActivity(), getString(R.string.alert_title), String.format(getString(R.string.database_error_message), databaseError.getMessage()), null, getString(R.string.ok));
                                }
                            });
                } else {
                    CommonMethods.showNoInternetDialog(requireActivity());
                }
            }
        } else if (id == R.id.iv_scan_qr_code) {
            if (!isAdded()) {
                return;
            }
            // Opens the scanner in QR mode, flagged for company verification rather than
            // attendance. It is started without a result request, so this fragment gets nothing
            // back from it.
            Intent intent = new Intent(requireActivity(), ContinuousFaceRecognitionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("scanningOption", VerificationMode.QR_CODE.toString());
            bundle.putBoolean("forMarkAttendance", false);
            bundle.putBoolean("forCompanyVerification", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
