package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A text clock that runs from a given start time (setServerDate) rather than from the device
 * clock, so changing the device time does not change the time shown. The text is written with
 * AppConstants.CLOCK_FORMAT every second, and each tick is reported to the listener.
 */
public class DigitalClock extends AppCompatTextView {

    public interface ClockTickEventListener {
        /**
         * Receives the time now shown, in milliseconds.
         */
        void onClockTick(long tick);
    }

    /**
     * The main looper makes setText and listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat format = new SimpleDateFormat(AppConstants.CLOCK_FORMAT, Locale.US);
    private ClockTickEventListener listener;
    /**
     * -1 means no start time yet. Ticking waits for setServerDate.
     */
    private long serverDate = -1;
    private long startedAt;
    private boolean ticking;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime never goes backwards and ignores changes to the device clock, so the
            // shown time only moves forward.
            long now = serverDate + (SystemClock.elapsedRealtime() - startedAt);
            setText(format.format(now));
            if (listener != null) {
                listener.onClockTick(now);
            }
            // Next tick on the next whole second of the shown time.
            handler.postDelayed(this, 1000 - (now % 1000));
        }
    };

    public DigitalClock(Context context) {
        super(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitalClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the time to show now, in milliseconds, and starts the clock from it.
     */
    public void setServerDate(long millis) {
        serverDate = millis;
        startedAt = SystemClock.elapsedRealtime();
        // Stopping first drops the old ticker, so only one is ever queued and the new start time
        // sets the alignment.
        stopTicking();
        startTicking();
    }

    public void setClockTickEventListener(ClockTickEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detaching means no tick runs on a detached view.
        stopTicking();
        super.onDetachedFromWindow();
    }

    private void startTicking() {
        // A clock that is not attached starts later from onAttachedToWindow.
        if (!ticking && serverDate != -1 && isAttachedToWindow()) {
            ticking = true;
            long now = serverDate + (SystemClock.elapsedRealtime() - startedAt);
            // The first tick lands on a whole second. For example, a time ending in 250 ms waits
            // 750 ms.
            handler.postDelayed(ticker, 1000 - (now % 1000));
        }
    }

    private void stopTicking() {
        ticking = false;
        handler.removeCallbacks(ticker);
    }
}
