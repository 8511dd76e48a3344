package au.edu.prilerix.shuttle.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.adapters.TimetableAdapter;
import au.edu.prilerix.shuttle.models.Bootstrap;
import au.edu.prilerix.shuttle.services.TripsService;
import au.edu.prilerix.shuttle.services.TripsService.Trip;
import au.edu.prilerix.shuttle.services.WebService;
import au.edu.prilerix.shuttle.utils.Utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows the trips from start to stop on date, filtered by the route chosen in the side drawer.
 * start, stop and date are copied from the fragment arguments before afterInject runs.
 */
public class TimetableFragment extends Fragment {
    String start;
    String stop;
    LocalDate date;

    MainActivity ctx;

    WebService web;

    ListView timesList;
    TextView fromStation;
    TextView toStation;
    ImageView swapStops;

    // Route filter list in the side drawer
    ListView routeMenu;
    DrawerLayout drawer;
    View noTripsView;

    TimetableAdapter timeAdapt;

    // Trips currently shown, filtered by the selected route
    List<Trip> timetable = new ArrayList<Trip>();

    boolean viewExists = false;
    boolean isToday = false;
    String route;

    /**
     * "MMMM, d" gives "March, 3", and getDateString then appends the ordinal postfix for the day.
     */
    static DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM, d");

    static String getDateString(LocalDate date) {
        return date.toString(fmt) + Utils.getOrdinalPostfix(date.getDayOfMonth());
    }

    Bootstrap data;

    /**
     * route must already be set before this runs, because the callback calls route.equals.
     * afterViews sets it to "All" first.
     */
    void updateRouteTimes() {
        fromStation.setText(start);
        toStation.setText(stop);

        // Progress indicator
        ctx.setProgressBarIndeterminateVisibility(true);

        web.getBootstrap(new FutureCallback<Bootstrap>() {
            @Override public void onCompleted(Exception e, Bootstrap result) {
                ctx.setProgressBarIndeterminateVisibility(false);

                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(ctx, "Unable to download data", Toast.LENGTH_LONG).show();
                    return;
                }

                List<Trip> found;
                data = result;

                // An IndexOutOfBoundsException here is treated as bad downloaded data. The cache
                // is cleared so the next load fetches fresh data, and the shown list is left as it
                // was.
                try {
                    found = TripsService.getTripsBetween(result, date, start, stop);
                } catch (IndexOutOfBoundsException err) {
                    err.printStackTrace();
                    Toast.makeText(ctx, "Unable to download data", Toast.LENGTH_LONG).show();
                    web.clearCache();
                    return;
                }

                // Replace the shown trips with the new ones
                timetable.clear();

                // If a route is selected, only add that route
                if (!route.equals("All")) {
                    for (Trip trip : found) {
                        if (trip.route.name.equals(route))
                            timetable.add(trip);
                    }
                } else
                    timetable.addAll(found);

                // Route names come from the keys of data.routes. "All" goes at index 0, so the
                // first drawer entry means no filter; onRoute receives that string.
                List<String> routes = new ArrayList<String>(data.routes.keySet());

                routes.add(0, "All");

                if (ctx != null) {
                    // List every route in the side drawer, with "All" first
                    routeMenu.setAdapter(new ArrayAdapter<String>(
                            ctx, android.R.layout.simple_list_item_activated_1, routes));

                    // We can safely show data now we have it
                    timeAdapt.notifyDataSetChanged();

                    // If it's today, scroll to the first trip that hasn't left yet
                    if (isToday && timetable.size() > 0) {
                        // now is captured once so every trip is compared to the same instant. The
                        // first trip whose first stop time is at or after now is chosen. At 10:05,
                        // trips at 10:00, 10:05 and 10:20 give index 1.
                        final LocalTime time = new LocalTime();
                        final int indexOf = Iterators.indexOf(timetable.iterator(), new Predicate<Trip>() {
                            @Override public boolean apply(Trip input) {
                                LocalTime departure = input.trip.get(0).right;
                                return time.isBefore(departure) || time.isEqual(departure);
                            }
                        });

                        // -1 means every trip has already left; fall back to the top
                        timesList.post(new Runnable() { public void run() { timesList.setSelection(indexOf == -1 ? 0 : indexOf);}});
                    }
                }
            }
        });
    }

    void onRoute(String routeName) {
        if (routeName != "All")
            ctx.setTitle(getDateString(date) + " - " + routeName );
        else
            ctx.setTitle(getDateString(date));

        route = routeName;
        drawer.closeDrawer(Gravity.RIGHT);
        updateRouteTimes();
    }

    /**
     * Runs once the views are bound. route starts as "All" so the first load is unfiltered.
     */
    void afterViews() {
        route = "All";

        viewExists = true;

        // Show the placeholder view when there are no trips
        timesList.setEmptyView(noTripsView);
        timesList.setAdapter(timeAdapt);

        // Swap the saved start and stop, then reload the timetable
        swapStops.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The stored from and to are written back reversed, and this fragment is replaced
                // by a new one built from the swapped stops.
                SharedPreferences prefs = ctx.getSharedPreferences("stops", Context.MODE_PRIVATE);
                MainActivity.stop = prefs.getString("from", "Northfields Avenue");
                MainActivity.start = prefs.getString("to", "North Wollongong Station");
                prefs.edit().putString("from", MainActivity.start).putString("to", MainActivity.stop).commit();
                ctx.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_view, MainActivity.createTimetableFragment())
                        .commitAllowingStateLoss();
            }
        });

        // Without a date afterInject has already restarted the activity, so nothing is loaded.
        if (timeAdapt != null)
            updateRouteTimes();
    }

    void onFromClick() {
        ctx.loadStopSelectionFragment(MainActivity.SELECTION.START_SELECTION);
    }

    void onToClick() {
        ctx.loadStopSelectionFragment(MainActivity.SELECTION.STOP_SELECTION);
    }

    // Toggle the route filter drawer
    void onOptionsHamburger() {
        ctx.closeMenu();
        if (drawer.isDrawerOpen(Gravity.RIGHT))
            drawer.closeDrawer(Gravity.RIGHT);
        else
            drawer.openDrawer(Gravity.RIGHT);
    }

    /**
     * Runs before the views exist. A null date makes getDateString throw, and the activity is then
     * restarted with its own intent. timeAdapt wraps the same timetable list, so refilling that
     * list and notifying is enough to redraw.
     */
    void afterInject() {
        try {
            ctx.setTitle(getDateString(date));
            isToday = date.equals(new LocalDate());
            timeAdapt = new TimetableAdapter(ctx, timetable, date);
        } catch (NullPointerException e) {
            // No date argument available; restart the activity
            ctx.finish();
            ctx.startActivity(ctx.getIntent());
        }
    }

    /**
     * Restarts the minute refresh whenever the fragment comes back into view, unless afterInject
     * found no date.
     */
    @Override public void onResume() {
        super.onResume();
        if (ctx != null && timeAdapt != null)
            updateTimes.run();
    }

    /**
     * Stops the minute refresh while the fragment is out of view; onResume starts it again.
     */
    @Override public void onPause() {
        super.onPause();
        drawer.removeCallbacks(updateTimes);
    }

    /**
     * Refreshes the list, then reposts itself to fire on the next whole minute. At 10:05:42.300,
     * adding a minute gives 10:06:42.300, and zeroing the seconds and millis gives 10:06:00.000,
     * so the delay is 17700 ms.
     */
    Runnable updateTimes = new Runnable() {
        @Override
        public void run() {
            timeAdapt.notifyDataSetChanged();

            // Update every minute (on the minute)
            DateTime now = new DateTime();
            DateTime oneMoreMinute = now.plusMinutes(1);
            DateTime roundedUp = oneMoreMinute.withSecondOfMinute(0);
            // The repost goes through drawer, so this needs the views bound. Each run queues
            // exactly one more run.
            drawer.postDelayed(updateTimes, new Period(now, roundedUp.withMillisOfSecond(0)).toStandardDuration().getMillis());
        }
    };
}
