/*
 * Stand-in for the Google Maps callback (part of the map renderer stand-in, see SupportMapFragment).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
