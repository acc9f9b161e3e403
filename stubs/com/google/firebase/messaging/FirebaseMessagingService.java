// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the base of the app's push receiver; no server delivers pushes, so onMessageReceived runs only when a test hands one over.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push delivered to this device; the base class keeps nothing. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device gets a new registration token; the base class keeps nothing. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
