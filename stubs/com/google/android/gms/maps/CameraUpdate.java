/*
 * Stand-in for the Google Maps Android API (Google Play services cannot run here): only the
 * members that the app calls, keeping what is added to the map so that a run can read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
