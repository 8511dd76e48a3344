package au.edu.prilerix.shuttle.models;

import java.util.List;
import java.util.Map;

/**
 * Filled from the bootstrap response; WebService then sets each Route.name and Timetable.id from
 * its map key.
 */
public class Bootstrap {
    // Every route, keyed by route name.
    public Map<String, Route> routes;

    // Date ranges and weekdays, each naming the timetable that runs then.
    public List<CalendarEntry> calendar;

    // The timetables, keyed by id.
    // Each route has its own timings in each timetable.
    public Map<String, Timetable> trips;
}
