/*
 * Stand-in for the Google Maps Android API (Google Play services cannot run here): only the
 * members that the app calls, keeping what is added to the map so that a run can read it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
