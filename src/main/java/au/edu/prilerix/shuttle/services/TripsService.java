/*
 * Turns bootstrap data into timetable queries. getTripsFor gathers, for one date, the timetable
 * trips of each route whose calendar entry covers that date, sorted by first time. getTripsBetween
 * finds routes serving both named stops and slices each of that day's trips from the departing
 * stop to the arrival stop. When a route must wrap past its last stop, it chains into a following
 * trip, and it returns the results sorted by departure. getStopRoutes indexes routes by stop name.
 * All methods are static and read the Bootstrap they are given without changing it.
 */
package au.edu.prilerix.shuttle.services;

import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.models.CalendarEntry;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.Stop;
import au.edu.prilerix.shuttle.models.Timetable;
import au.edu.prilerix.shuttle.models.TimetableTrip;
import au.edu.prilerix.shuttle.models.Tuple;

import com.google.common.base.Predicate;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TripsService {
    static DateTimeFormatter fmt = DateTimeFormat.forPattern("H:mm");


    /**
     * Several calendar entries can match one date, and their trips for a route are merged into one
     * list. Route keys rely on Route.equals, which needs the names that WebService fills in.
     */
    private static Map<Route, List<TimetableTrip>> getTripsFor(final Bootstrap data, LocalDate day) {
        Map<Route, List<TimetableTrip>> ret = new HashMap<Route, List<TimetableTrip>>();
        List<CalendarEntry> entries = new ArrayList<CalendarEntry>();

        for (CalendarEntry cal : data.calendar) {
            // Both from and to are inclusive. Joda numbers Monday 1 to Sunday 7, so (n-1)%7 maps
            // Monday to 0 and Sunday to 6, matching the order of CalendarEntry.Day.
            if (      (day.isAfter(cal.from) || day.equals(cal.from))
                   && (day.isBefore(cal.to)  || day.equals(cal.to))
               && cal.days.contains((day.getDayOfWeek()-1)%7)) {
                Timetable timetable = data.trips.get(cal.trips);

                for (String key : timetable.trips.keySet()) {
                    Route route = data.routes.get(key);
                    List<TimetableTrip> trips = timetable.trips.get(key);

                    if (!ret.containsKey(route))
                        ret.put(route, new ArrayList<TimetableTrip>());

                    ret.get(route).addAll(trips);
                }
            }
        }

        // sort.
        for (List<TimetableTrip> list : ret.values()) {
            // Sorts by first non-null stop time, so trips that skip the first stops still order by
            // when they start.
            Collections.sort(list, new Comparator<TimetableTrip>() {
                @Override
                public int compare(TimetableTrip lhs, TimetableTrip rhs) {
                    return lhs.departTime().compareTo(rhs.departTime());
                }
            });
        }

        return ret;
    }

    /**
     * Get a list of all trips between a departing and arriving stop.
     * If the departing or arriving stops don't exist for the same route,
     * then omit that route.
     * @param data          - JSON data.
     * @param day           - Date to put through timetable.
     * @param departing     - Stop we are departing from.
     * @param arrival       - Stop we are arriving at.
     * @return              - A list of all trips between the two stops.
     */
    public static List<Trip> getTripsBetween(final Bootstrap data, LocalDate day, String departing, String arrival) {
        List<Trip> ret = new ArrayList<Trip>();
        List<Tuple<Route, Tuple<Integer, Integer>>> routes = new ArrayList<Tuple<Route, Tuple<Integer, Integer>>>();

        // Find if they have that stop in that trip and in for the right time.
        for (Route route : data.routes.values()) {
            // A value of -1 means not seen. Each match overwrites the index, so a stop listed
            // twice keeps its later index unless the scan has already stopped.
            int departingIndex = -1;
            int arrivalIndex = -1;

            for (int i = 0; i < route.stops.size(); i++) {
                Stop stop = route.stops.get(i);

                if (stop.name.equals(departing))
                    departingIndex = i;

                if (stop.name.equals(arrival))
                    arrivalIndex = i;

                // Stops scanning once the departing stop comes before the arrival. Otherwise it
                // continues, so for stops A, B, C, D with departing C and arrival A, the scan ends
                // with 2 and 0, which the slicing below treats as a wrap past the end.
                if (departingIndex != -1 && arrivalIndex != -1 && departingIndex < arrivalIndex)
                    break;
            }

            // Routes missing either stop are skipped entirely.
            if (departingIndex != -1 && arrivalIndex != -1) {
                routes.add(Tuple.from(route, Tuple.from(departingIndex, arrivalIndex)));
            }
        }

        // Get array of trips we need for this day.
        Map<Route, List<TimetableTrip>> trips = getTripsFor(data, day);

        for (Tuple<Route, Tuple<Integer, Integer>> route : routes) {
            if (trips.containsKey(route.left)) {
                for (TimetableTrip trip : trips.get(route.left)) {
                    // The result keeps the route and the accessibility of the trip it starts on.
                    Trip rtrip = new Trip(route.left, trip.disability);
                    int depart = route.right.left;
                    int arrive = route.right.right;

                    // Copies each stop with this trip's time, from the departing index up to and
                    // including the arrival index; times may be null for skipped stops.
                    for (int i = depart; i < route.left.stops.size(); i++) {
                        rtrip.trip.add(Tuple.from(route.left.stops.get(i), trip.trip.get(i)));

                        if (i == arrive)
                            break;

                        // Loops around
                        if (i + 1 == route.left.stops.size() && arrive < depart) {
                            // Reached only at the route's last stop when the arrival lies before
                            // the departure, so the rest of the journey continues on another trip.
                            final TimetableTrip oTrip = trip;

                            // find a trip of the same accessibility starting within 10 minutes of this one's arrival.
                            trip = Iterators.find(trips.get(route.left).iterator(), new Predicate<TimetableTrip>() {
                                @Override
                                public boolean apply(TimetableTrip candidate) {
                                    // Accepts a trip of the same accessibility whose first time is
                                    // at or after this one's last time and less than 10 minutes
                                    // later; because the list is sorted, the earliest match wins.
                                    // For example, when arriving at 9:55, a trip leaving 10:02
                                    // matches but one leaving 10:05 does not.
                                    return (oTrip.disability == candidate.disability
                                            && (oTrip.arriveTime().isEqual(candidate.departTime()) ||
                                                    oTrip.arriveTime().isBefore(candidate.departTime()))
                                            && Minutes.minutesBetween(oTrip.arriveTime(), candidate.departTime()).getMinutes() < 10);
                                }
                            }, null);

                            // With no connecting trip, trip stays null and the partial result is
                            // dropped below.
                            if (trip == null)
                                break;

                            // the loop increments i, so this restarts from the first stop.
                            i = -1;
                        }
                    }

                    // Reassigning trip does not affect the for-each loop, which goes on with the
                    // next trip of the day.
                    if (trip != null)
                        ret.add(rtrip);
                }
            }
        }

        // Drops trips whose time at the departing or arrival stop is null, meaning the trip skips
        // that stop.
        ret = Lists.newArrayList(Iterables.filter(ret, new Predicate<Trip>() {
            @Override
            public boolean apply(Trip trip) {
                return trip.trip.get(0).right != null && trip.trip.get(trip.trip.size() - 1).right != null;
            }
        }));

        // Orders trips by their time at the departing stop, across all routes.
        Collections.sort(ret, new Comparator<Trip>() {
            @Override
            public int compare(Trip lhs, Trip rhs) {
                LocalTime lhsDepart = lhs.trip.get(0).right;
                LocalTime rhsDepart = rhs.trip.get(0).right;
                return lhsDepart != null && rhsDepart != null ? lhsDepart.compareTo(rhsDepart) : 0;
            }
        });

        return ret;
    }

    public static Map<Stop, List<Route>> getStopRoutes(Bootstrap data) {
        // The comparator looks only at names, so stops with the same name on different routes
        // share one key, the first Stop seen, and the map iterates alphabetically.
        Map<Stop, List<Route>> ret = new TreeMap<Stop, List<Route>>(new Comparator<Stop>() {
            @Override
            public int compare(Stop o1, Stop o2) {
                return ComparisonChain.start().compare(o1.name, o2.name).result();
            }
        });

        for (Route route : data.routes.values()) {
            for (Stop stop : route.stops) {
                if (!ret.containsKey(stop))
                    ret.put(stop, new ArrayList<Route>());

                List<Route> list = ret.get(stop);
                // Route.equals compares name and updated, so a route appears at most once per stop
                // even if it lists the stop twice.
                if (!list.contains(route))
                    list.add(route);
            }
        }

        return ret;
    }

    /**
     * A journey on one route from the departing stop to the arrival stop, held as stop and time
     * pairs in travel order; for a wrapped journey, the times after the last stop come from the
     * connecting trip.
     */
    public static final class Trip {
        public Route route;

        public boolean disability;
        public List<Tuple<Stop, LocalTime>> trip;

        public Trip(Route route, boolean disability) {
            this.route = route;
            this.disability = disability;
            trip = new ArrayList<Tuple<Stop, LocalTime>>();
        }
    }
}
