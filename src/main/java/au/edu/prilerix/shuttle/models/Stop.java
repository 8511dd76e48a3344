/*
 * Holds a named stop with coordinates. Equality needs the same name and exactly the same latitude
 * and longitude, though TripsService.getStopRoutes groups stops by name alone. toLatLng gives the
 * position for map use.
 */
package au.edu.prilerix.shuttle.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * A stop along a route.
 */
public class Stop {
    /* Stop's name. */
    public String name;

    /* Location. */
    public double lat;
    public double lon;

    public Stop() {
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { name, lat, lon });
    }

    @Override
    public boolean equals(Object c) {
        if (c instanceof Stop) {
            Stop stop = (Stop)c;
            return Objects.equal(name,  stop.name) && stop.lat == lat && stop.lon == lon;
        }
        return false;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }
}
