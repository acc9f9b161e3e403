/*
 * Logs, on each connectivity broadcast, whether the device's active network is connected.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Registered by the application for CONNECTIVITY_ACTION; logs whether the device is online.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so the log
        // prints false instead of failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        Log.d("ConnectivityReceiver", "connected: " + (info != null && info.isConnected()));
    }
}
