/*
 * Holds a latitude and longitude pair that can be read from a JSONObject or converted to a map
 * LatLng. fromJson returns null if either field is missing or is not a number. Equality compares
 * both values exactly, with no tolerance, and hashCode uses the same two fields.
 */
package au.edu.prilerix.shuttle.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Coordinate {
    public double lat;
    public double lon;

    public static Coordinate fromJson(JSONObject obj) {
        Coordinate ret = new Coordinate();

        try {
            ret.lat = obj.getDouble("lat");
            ret.lon = obj.getDouble("lon");
        } catch (JSONException e) {
            ret = null;
        }

        return ret;
    }

    public LatLng toLatLng() {
        return new LatLng(lat, lon);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { lat, lon });
    }

    @Override
    public boolean equals(Object c) {
        if (c instanceof Coordinate) {
            Coordinate coord = (Coordinate)c;
            return coord.lon == lon && coord.lat == lat;
        }
        return false;
    }
}
