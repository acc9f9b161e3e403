// Stand-in for the Maps SDK's UiSettings: takes the map controls and gestures switched on; the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) { }

    public void setZoomGesturesEnabled(boolean enabled) { }

    public void setCompassEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }
}
