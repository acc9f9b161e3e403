// Stand-in for the Maps SDK's OnMapReadyCallback: told when a map can be drawn on.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
