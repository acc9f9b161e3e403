// Stand-in for the Maps SDK's ButtCap: a polyline end cut square at the last point (the default).
package com.google.android.gms.maps.model;

public final class ButtCap extends Cap {
}
