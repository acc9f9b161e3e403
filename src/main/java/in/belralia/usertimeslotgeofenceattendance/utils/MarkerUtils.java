package in.belralia.usertimeslotgeofenceattendance.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import app.listener.GeoInterpolator;

import java.util.function.IntConsumer;

/**
 * Moves a map marker smoothly from where it is to a new position, one frame at a time on the main
 * thread.
 */
public abstract class MarkerUtils {
    private static final float DEFAULT_DURATION_MS = 3000f;
    /**
     * About one frame at 60 fps; each step re-posts itself after this delay.
     */
    private static final long FRAME_MS = 16;

    public static void animateMarker(Marker marker, LatLng finalPosition, GeoInterpolator latLngInterpolator) {
        // Passes no callback, so index 0 is never delivered; the move takes three seconds.
        animateMarker(marker, finalPosition, latLngInterpolator, null, 0, DEFAULT_DURATION_MS);
    }

    /**
     * Animates over durationMs; once the marker has arrived, onFinished receives index (used by the
     * history playback to move on to the next point).
     */
    public static void animateMarker(final Marker marker, final LatLng finalPosition, final GeoInterpolator latLngInterpolator,
                                     final IntConsumer onFinished, final int index, final float durationMs) {
        // Read once, so the path starts where the marker stood when this was called.
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fraction of time elapsed: 1500 ms into 3000 gives 0.5. A zero or negative
                // duration goes straight to the end.
                float t = durationMs > 0 ? (SystemClock.uptimeMillis() - start) / durationMs : 1f;
                if (t < 1f) {
                    marker.setPosition(latLngInterpolator.interpolate(interpolator.getInterpolation(t), startPosition, finalPosition));
                    handler.postDelayed(this, FRAME_MS);
                } else {
                    // Sets the exact target, because the last eased frame can stop short of it.
                    marker.setPosition(finalPosition);
                    if (onFinished != null) {
                        onFinished.accept(index);
                    }
                }
            }
        });
    }
}
