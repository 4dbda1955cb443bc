// Stand-in for Google Maps' Marker (the Maps SDK needs Google Play services on the device).
// A marker lives in the list of markers of its map; remove() takes it out of that list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final boolean draggable;
    private LatLng position;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.draggable = options.isDraggable();
        this.position = options.getPosition();
    }

    public void remove() {
        markers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
