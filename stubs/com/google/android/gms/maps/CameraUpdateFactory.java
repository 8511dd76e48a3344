/*
 * Stand-in for the Google Maps Android API (Google Play services cannot run here): only the
 * members that the app calls, keeping what is added to the map so that a run can read it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Fits the camera to bounds, keeping padding pixels free at each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
