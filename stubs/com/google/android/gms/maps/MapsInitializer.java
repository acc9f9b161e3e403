// Stand-in for the Maps SDK's MapsInitializer: the stand-in maps need no setup, so it reports success (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
