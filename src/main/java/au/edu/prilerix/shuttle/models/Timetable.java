/*
 * Holds a timetable's trips keyed by route name. Equality and hashing use only id, which
 * WebService copies from the bootstrap map key, so title and trips are ignored.
 */
package au.edu.prilerix.shuttle.models;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A list of trips
 */
public class Timetable {
    public String id;
    public Map<String, List<TimetableTrip>> trips;
    public String title;

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] { id });
    }

    @Override
    public boolean equals(Object c) {
        if (c instanceof Timetable) {
            Timetable timetable = (Timetable)c;
            return Objects.equal(id, timetable.id);
        }
        return false;
    }
}
