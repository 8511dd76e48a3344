/*
 * Checks two model rules with plain JUnit asserts. First, a trip's depart and arrive times skip
 * unset (null) timings at either end of its list. Second, models compare equal by their
 * identifying fields only, so a differing route colour or timetable title leaves two instances
 * equal, while a differing stop or coordinate position does not.
 */
package au.edu.prilerix.shuttle.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;

public class ModelsTest {

    @Test
    public void departAndArriveAreTheFirstAndLastTimingsThatAreSet() {
        TimetableTrip trip = new TimetableTrip();
        // With nulls at both ends, depart is the second entry (8:05) and arrive the third (8:09),
        // not the list's first and last slots.
        trip.trip = Arrays.asList(null, new LocalTime(8, 5), new LocalTime(8, 9), null);
        assertEquals(new LocalTime(8, 5), trip.departTime());
        assertEquals(new LocalTime(8, 9), trip.arriveTime());
        // A list holding only nulls, and below an empty list, gives null for both ends rather than
        // failing.
        trip.trip = Arrays.asList((LocalTime) null, null);
        assertNull(trip.departTime());
        assertNull(trip.arriveTime());
        trip.trip = new ArrayList<LocalTime>();
        assertNull(trip.departTime());
    }

    @Test
    public void modelsAreEqualByTheirIdentifyingFields() {
        Stop a = new Stop(), b = new Stop();
        a.name = b.name = "P";
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Changing lat alone breaks equality, so position counts for a stop, while colour and
        // title below do not count for a route or timetable.
        b.lat = 1;
        assertNotEquals(a, b);

        Route r = new Route(), s = new Route();
        r.name = s.name = "A";
        r.updated = s.updated = new DateTime(2026, 1, 12, 9, 0);
        s.colour = "C62828";
        assertEquals(r, s);
        s.name = "B";
        assertNotEquals(r, s);

        Timetable t = new Timetable(), u = new Timetable();
        t.id = u.id = "weekday";
        u.title = "Weekdays";
        assertEquals(t, u);

        Coordinate c = new Coordinate(), d = new Coordinate();
        c.lat = d.lat = -34.4;
        assertEquals(c, d);
        d.lon = 150.9;
        assertNotEquals(c, d);
    }
}
