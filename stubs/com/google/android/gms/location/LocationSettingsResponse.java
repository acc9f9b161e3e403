// Stand-in for Play services' LocationSettingsResponse: the device's location settings satisfy the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
