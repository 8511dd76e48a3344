/*
 * A route's identity is its name plus its updated time, so shapes and stops play no part in equals
 * or hashCode. The name is filled in from the bootstrap map key. The constructor starts both lists
 * empty, so code can iterate stops before any are added.
 */
package au.edu.prilerix.shuttle.models;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A shuttle route with its shape and stops.
 */
public class Route implements Serializable {
    public String colour;
    public String name;
    public DateTime updated;
    public List<Coordinate> shapes;
    public List<Stop> stops;

    public Route() {
        shapes = new ArrayList<>();
        stops = new ArrayList<>();
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { name, updated });
    }

    @Override
    public boolean equals(Object c) {
        if (c instanceof Route) {
            Route route = (Route)c;
            return Objects.equal(name, route.name) && Objects.equal(updated, route.updated);
        }
        return false;
    }
}
