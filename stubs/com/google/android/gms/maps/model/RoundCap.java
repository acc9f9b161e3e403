// Stand-in for the Maps SDK's RoundCap: a polyline end drawn as a half circle.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
