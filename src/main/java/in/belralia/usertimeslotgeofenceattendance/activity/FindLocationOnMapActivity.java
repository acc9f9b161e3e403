/*
 * Hosts the map fragment from its layout and hands its choice back to the caller: when the
 * fragment reports a location, the address, LatLng and radius go into a result Intent with
 * RESULT_OK and the activity finishes. Successful results of activities started from here are
 * passed on to every attached fragment.
 */
package in.belralia.usertimeslotgeofenceattendance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.res.LayoutIds;

import com.google.android.gms.maps.model.LatLng;

import in.belralia.usertimeslotgeofenceattendance.fragment.FindCompanyBranchOnMapFragment;

import java.util.List;

public class FindLocationOnMapActivity extends BaseActivity implements FindCompanyBranchOnMapFragment.OnLocationSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_location_finder);

    }

    @Override
    public void onLocationSelected(String address, LatLng latLng, int radius) {
        Bundle bundle = new Bundle();
        // These key strings are the contract with whatever reads this result, so they must match
        // on the reading side.
        bundle.putString("Address", address);
        bundle.putParcelable("LatLong", latLng);
        bundle.putInt("Radius", radius);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded; canceled ones stop here, so the fragments never
        // see them.
        if (resultCode == Activity.RESULT_OK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragmentList=fragmentManager.getFragments();
            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
