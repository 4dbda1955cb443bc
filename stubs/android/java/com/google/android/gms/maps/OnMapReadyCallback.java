// Stand-in for Google Maps' OnMapReadyCallback (the Maps SDK needs Google Play services on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
