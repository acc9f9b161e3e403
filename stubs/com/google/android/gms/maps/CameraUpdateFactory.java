// Stand-in for the Maps SDK's CameraUpdateFactory: builds camera changes; bounds are fitted with Web Mercator 256-pixel tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((p, w, h) -> new CameraPosition(latLng, p.zoom, p.tilt, p.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((p, w, h) -> new CameraPosition(latLng, zoom, p.tilt, p.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((p, w, h) -> cameraPosition);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((p, w, h) -> fit(bounds, width, height, padding));
    }

    /** Fits the bounds in the map's own size, so the map must have been laid out. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((p, width, height) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occurred for the map view.");
            }
            return fit(bounds, width, height, padding);
        });
    }

    /** Centres the bounds at the largest zoom at which they fit in width x height less the padding on each side. */
    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(zoomFor(width - 2 * padding, lngFraction), zoomFor(height - 2 * padding, latFraction));
        return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, zoom)), 0, 0);
    }

    private static double zoomFor(int pixels, double fraction) {
        if (fraction <= 0) return MAX_ZOOM;
        return Math.log(Math.max(pixels, 1) / 256d / fraction) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }
}
