/*
 * Stand-in for a Google Maps marker icon (part of the map renderer stand-in, see
 * SupportMapFragment): the drawable resource the map draws.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
