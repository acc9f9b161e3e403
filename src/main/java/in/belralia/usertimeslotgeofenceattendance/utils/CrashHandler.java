/*
 * Logs an uncaught exception with the package and thread name, then passes it on to the default
 * handler that was set when this instance was built, so the usual crash handling still follows.
 */
package in.belralia.usertimeslotgeofenceattendance.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    /**
     * Read once at construction, so it holds the default handler in place before this instance was
     * made.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), throwable);
        // Null when no default handler existed; then the exception is only logged.
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
