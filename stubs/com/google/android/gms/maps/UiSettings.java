// Stand-in for the Maps SDK's UiSettings: keeps which map controls and gestures are switched on.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, zoomGestures = true, compass = true, myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

}
