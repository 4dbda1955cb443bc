// Stand-in for Google Play services' location LocationListener (the fused location provider needs Google
// Play services on the device).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
