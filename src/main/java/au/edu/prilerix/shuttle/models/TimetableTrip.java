package au.edu.prilerix.shuttle.models;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * A single trip between two stops.
 */
public class TimetableTrip {
    /* List of timings at each stop.
     * Some may be null, meaning it is skipped.
     */
    public List<LocalTime> trip;

    /* Handicap accessible? */
    public boolean disability;

    /**
     * Returns the first non-null timing, or null when the list is empty or all null.
     */
    public LocalTime departTime() {
        for (LocalTime time : trip)
            if (time != null)
                return time;

        return null;
    }

    /**
     * Scans a reversed view for the last non-null timing; null in the same cases.
     */
    public LocalTime arriveTime() {
        for (LocalTime time : Lists.reverse(trip))
            if (time != null)
                return time;

        return null;
    }
}
