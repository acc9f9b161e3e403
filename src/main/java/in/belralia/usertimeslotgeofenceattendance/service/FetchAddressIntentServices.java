package in.belralia.usertimeslotgeofenceattendance.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import in.belralia.usertimeslotgeofenceattendance.utils.AppConstants;

import java.util.List;
import java.util.Locale;

public class FetchAddressIntentServices extends IntentService {

    // receiver for the result
    ResultReceiver receiver;


    public FetchAddressIntentServices() {
        super("FetchAddressIntentServices");
    }


    // method to send the address
    private void sendResult(String fullAddress, String isForCheckInOrUserLocation) {
        Bundle bundle = new Bundle();

        // saving the address it to bundle
        bundle.putString(AppConstants.FS_ADD_RESULT, fullAddress);

        // saved it to bundle
        bundle.putString(AppConstants.FS_ADD_RECEIVER, isForCheckInOrUserLocation);

        // sending data to the receiver
        receiver.send(1, bundle);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // When no address is found, an empty string is sent instead of null.
        String errorMessage = "";

        if (intent != null) {
            // initializing the receiver from intent
            receiver = intent.getParcelableExtra(AppConstants.FS_ADD_RECEIVER_KEY);

            // taking the location from intent
            Location location = intent.getParcelableExtra(AppConstants.FS_LCTN_RESULT);

            // getting for which service this request made
            String isForCheckInOrUserLocation = intent.getStringExtra(AppConstants.FS_ADD_RECEIVER);

            // With no location, nothing is sent back, so the caller gets no reply at all.
            if (location == null) {
                return;
            }
            // creating an object of geocoder
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());

            List<Address> addresses = null;

            try {
                // try catch to fetch address from location coordinates. Will return up to 1 address
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                Log.e("", "Error in getting address for the location");
            }

            // Only the first address line of the first match is used.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                sendResult(addresses.get(0).getAddressLine(0), isForCheckInOrUserLocation);
            } else {
                sendResult(errorMessage, isForCheckInOrUserLocation);
            }

        }
    }
}
