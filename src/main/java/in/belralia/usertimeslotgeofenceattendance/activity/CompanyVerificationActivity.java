package in.belralia.usertimeslotgeofenceattendance.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import in.belralia.usertimeslotgeofenceattendance.R;
import in.belralia.usertimeslotgeofenceattendance.fragment.CompanyCodeFragment;

/**
 * Company verification before sign-in: shows CompanyCodeFragment, and the screens it opens are
 * stacked on top of it (Back returns to the code entry). No company is required here.
 */
public class CompanyVerificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_verification);
        // On recreation the fragment manager restores the first fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.company_verification_container, new CompanyCodeFragment())
                    .commit();
        }
    }

    /**
     * Shows the fragment with the given arguments over the current one, on the back stack.
     */
    public void loadFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        // The class name is both tag and back-stack name, so two screens of one class share a
        // name.
        String tag = fragment.getClass().getCanonicalName();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.company_verification_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
