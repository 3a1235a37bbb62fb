/*
 * Stand-in for a Google Maps marker (part of the map renderer stand-in, see SupportMapFragment):
 * one entry of its map's markers until removed.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

public final class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> markers;
    private final View mapView;

    public Marker(MarkerOptions options, Collection<Marker> markers, View mapView) {
        this.options = options;
        this.markers = markers;
        this.mapView = mapView;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        markers.remove(this);
        mapView.invalidate();
    }
}
