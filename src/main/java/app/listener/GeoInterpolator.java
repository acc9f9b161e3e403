/*
 * Interpolates a point a fraction of the way between two coordinates. The nested great-circle
 * version converts both ends to radians and measures their angular distance with the haversine
 * helper. It then weights the two unit vectors with slerp factors and turns the blended vector
 * back into degrees.
 */
package app.listener;

import com.google.android.gms.maps.model.LatLng;

public interface GeoInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /** Spherical linear interpolation along the great circle between two points. */
    class GreatCircleInterpolator implements GeoInterpolator {

        // Haversine formula; arguments and result are in radians.
        private double angularDistance(double lat1, double lng1, double lat2, double lng2) {

            return 2 * Math.asin(Math.sqrt(
                    Math.pow(Math.sin((lat1 - lat2) / 2), 2) +
                            Math.cos(lat1) * Math.cos(lat2) *
                                    Math.pow(Math.sin((lng1 - lng2) / 2), 2)
            ));
        }

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {

            double lat1 = Math.toRadians(from.latitude);
            double lng1 = Math.toRadians(from.longitude);
            double lat2 = Math.toRadians(to.latitude);
            double lng2 = Math.toRadians(to.longitude);

            double cosLat1 = Math.cos(lat1);
            double cosLat2 = Math.cos(lat2);

            double angDst = angularDistance(lat1, lng1, lat2, lng2);
            double sinAngDst = Math.sin(angDst);

            // Returning the start point avoids dividing by a near-zero sine, which happens for
            // coincident points and also for antipodal ones, whose angular distance is near pi.
            if (sinAngDst < 0.000001) return from;

            // At fraction 0 the weights are 1 and 0, so the result is from; at fraction 1 they are
            // 0 and 1, giving to.
            double k1 = Math.sin((1 - fraction) * angDst) / sinAngDst;
            double k2 = Math.sin(fraction * angDst) / sinAngDst;

            double x = k1 * cosLat1 * Math.cos(lng1) + k2 * cosLat2 * Math.cos(lng2);
            double y = k1 * cosLat1 * Math.sin(lng1) + k2 * cosLat2 * Math.sin(lng2);
            double z = k1 * Math.sin(lat1) + k2 * Math.sin(lat2);

            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);

            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }
    }
}
