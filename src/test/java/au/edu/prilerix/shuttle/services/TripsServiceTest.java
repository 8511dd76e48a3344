/*
 * Exercises the trip search on a small in-memory bootstrap. data() parses a JSON literal through
 * the app's Gson, and trips() runs getTripsBetween for one day and two stop names, flattening each
 * result into route, an asterisk when the disability flag is set, and stop and time pairs. The
 * tests compare those strings to cover calendar matching, running on past a loop's last stop,
 * dropped trips, sort order and the stop-to-routes index.
 */
package au.edu.prilerix.shuttle.services;

import static org.junit.Assert.assertEquals;

import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.Stop;
import au.edu.prilerix.shuttle.models.Tuple;
import au.edu.prilerix.shuttle.services.TripsService.Trip;
import au.edu.prilerix.shuttle.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

public class TripsServiceTest {
    // Loop L: S, P, Q and round again. Route R: P, X, Q, P. Weekdays 2 to 6 March 2026 run
    // timetable w; Saturdays of 7 to 8 March run e.
    static final String DATA = "{'routes': {"
            + "'L': {'stops': [{'name': 'S'}, {'name': 'P'}, {'name': 'Q'}]},"
            + "'R': {'stops': [{'name': 'P'}, {'name': 'X', 'lat': 1}, {'name': 'Q'}, {'name': 'P'}]}},"
            + "'calendar': [{'trips': 'w', 'from': '2026-03-02', 'to': '2026-03-06', 'days': [0, 1, 2, 3, 4]},"
            + "             {'trips': 'e', 'from': '2026-03-07', 'to': '2026-03-08', 'days': [5]}],"
            + "'trips': {'w': {'trips': {"
            + "  'L': [{'trip': ['8:19', '8:24', '8:29'], 'disability': true},"
            + "        {'trip': ['8:00', '8:05', '8:10'], 'disability': true},"
            + "        {'trip': ['8:15', '8:20', '8:25'], 'disability': false},"
            + "        {'trip': ['8:39', '8:44', '8:49'], 'disability': true}],"
            + "  'R': [{'trip': ['9:00', '', '9:10', '9:15']},"
            + "        {'trip': ['9:30', '9:35', null, '9:45']},"
            + "        {'trip': ['', '9:55', '10:00', '10:05']}]}},"
            + "  'e': {'trips': {'L': [{'trip': ['11:00', '11:05', '11:10']}]}}}}";

    static Bootstrap data() {
        // Single quotes keep the literal readable and are swapped for double quotes before
        // parsing.
        Bootstrap data = Utils.getGson().fromJson(DATA.replace('\'', '"'), Bootstrap.class);
        // Route names are not in the JSON, so each map key is copied into its route; trips()
        // prints them from there.
        for (Map.Entry<String, Route> route : data.routes.entrySet()) {
            route.getValue().name = route.getKey();
        }
        return data;
    }

    /** Each trip as "route stop time ... stop time". */
    static List<String> trips(int day, String from, String to) {
        List<String> trips = new ArrayList<String>();
        for (Trip trip : TripsService.getTripsBetween(data(), new LocalDate(2026, 3, day), from, to)) {
            StringBuilder text = new StringBuilder(trip.route.name + (trip.disability ? "*" : ""));
            for (Tuple<Stop, ?> stop : trip.trip) {
                // A stop the trip skips has a null time and prints as null; other times print in
                // LocalTime's default form, such as 08:00:00.000.
                text.append(' ').append(stop.left.name).append(' ').append(stop.right);
            }
            trips.add(text.toString());
        }
        return trips;
    }

    @Test
    public void calendarEntriesCoverTheirDatesInclusiveOnTheirWeekdaysOnly() {
        List<String> monday = Arrays.asList("L* S 08:00:00.000 P 08:05:00.000", "L S 08:15:00.000 P 08:20:00.000",
                "L* S 08:19:00.000 P 08:24:00.000", "L* S 08:39:00.000 P 08:44:00.000");
        // Days 2 and 6 are the first and last days of w's range, so both ends are inclusive; the
        // rows come sorted 8:00, 8:15, 8:19, 8:39 though the JSON lists 8:19 first.
        assertEquals(monday, trips(2, "S", "P"));
        assertEquals(monday, trips(6, "S", "P"));
        // Day 7 is in e's range and on its one listed weekday 5, so its single trip shows; day 8
        // is in range on another weekday, and day 9 is past both entries.
        assertEquals(Arrays.asList("L S 11:00:00.000 P 11:05:00.000"), trips(7, "S", "P"));
        assertEquals(Arrays.asList(), trips(8, "S", "P"));
        assertEquals(Arrays.asList(), trips(9, "S", "P"));
    }

    /**
     * Q is the loop's last stop and S its first, so S is only reached by carrying a trip on; the
     * one result joins the 8:10 arrival at Q to the 8:19 departure from S.
     */
    @Test
    public void aTripPastTheLastStopGoesOnByTheNextSameAccessibilityTripWithinTenMinutes() {
        // 8:10 goes on at 8:19 (not 8:15, no access); 8:29 has only 8:39, 10 minutes later; the
        // 8:25 trip without access and the last one have none.
        assertEquals(Arrays.asList("L* Q 08:10:00.000 S 08:19:00.000"), trips(2, "Q", "S"));
    }

    @Test
    public void tripsSkippingEitherStopAreDroppedAndTheRestSortedByDeparture() {
        // R's first trip has P and Q, so it stays with X printed as null and sorts after L at
        // 9:00; its second has null at Q and its third an empty time at the first P, so both drop.
        assertEquals(Arrays.asList("L* P 08:05:00.000 Q 08:10:00.000", "L P 08:20:00.000 Q 08:25:00.000",
                "L* P 08:24:00.000 Q 08:29:00.000", "L* P 08:44:00.000 Q 08:49:00.000",
                "R P 09:00:00.000 X null Q 09:10:00.000"), trips(2, "P", "Q"));
        // X lies only on route R and S only on L, so no route joins them and nothing is returned.
        assertEquals(Arrays.asList(), trips(2, "S", "X"));
    }

    @Test
    public void stopRoutesHoldEachNameOnceSortedWithEachRouteOnce() {
        Bootstrap data = data();
        // The test expects the keys in name order; P sits once on L and twice on R yet maps to two
        // routes, so each route is held once per stop.
        Map<Stop, List<Route>> stops = TripsService.getStopRoutes(data);
        List<String> names = new ArrayList<String>();
        for (Stop stop : stops.keySet()) {
            names.add(stop.name + stops.get(stop).size());
        }
        assertEquals(Arrays.asList("P2", "Q2", "S1", "X1"), names);
        // A fresh Stop with the same name and default coordinates finds P's entry, relying on
        // Stop's field-based equality rather than identity.
        Stop p = new Stop();
        p.name = "P";
        assertEquals(Arrays.asList(data.routes.get("L"), data.routes.get("R")), stops.get(p));
    }
}
