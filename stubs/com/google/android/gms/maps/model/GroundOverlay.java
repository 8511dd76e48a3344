/*
 * Stand-in for the Google Maps Android API (Google Play services cannot run here): only the
 * members that the app calls, keeping what is added to the map so that a run can read it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private final List<GroundOverlay> onMap;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    /** Takes this overlay off the map. */
    public void remove() {
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return options.location;
    }

    public BitmapDescriptor getImage() {
        return options.image;
    }
}
