/*
 * Drives the app's screens end to end under Robolectric. Each test launches the launcher activity
 * through Start, idles the main looper until the timetable, map or stop list has its data, and
 * then reads views, the action bar title, shared preferences, log lines and toasts. BusApiRule
 * serves the JSON files and fixes the clock, so relative times such as 5m stay stable, and tests
 * may edit those files or stop the server mid-run. The helpers read the controller and main fields
 * that start() sets, so start() or an equivalent launch must come first; holdDownloads and settle
 * control the timing of downloads and drawer slides.
 */
package au.edu.prilerix.shuttle.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.edu.prilerix.shuttle.BusApiRule;
import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.Start;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.koushikdutta.ion.Ion;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job as its user runs it, from the launcher, against the bus API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    @Rule
    public BusApiRule api = new BusApiRule();

    /**
     * Set by start() or by tests that launch on their own; main is the generated MainActivity_,
     * whose drawer and calendarMenu fields the tests read directly.
     */
    ActivityController<? extends Activity> controller;
    MainActivity_ main;

    void start() throws Exception {
        controller = Start.launch();
        main = (MainActivity_) controller.get();
        awaitTimetable();
    }

    Fragment content() {
        // Fragment commits run later, so pending transactions are run first; otherwise a fragment
        // just swapped in would not yet be found.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    TimetableFragment timetable() {
        return (TimetableFragment) content();
    }

    /** Waits until the timetable on screen has its data, or a toast tells it has none. */
    void awaitTimetable() throws InterruptedException {
        // Checking the fragment type first keeps timetable() from throwing a ClassCastException
        // while another fragment shows, and the toast branch ends the wait early when a download
        // fails instead of running the full 40 seconds.
        Start.idleUntil(() -> content() instanceof TimetableFragment && timetable().routeMenu.getAdapter() != null
                || ShadowToast.getLatestToast() != null);
    }

    GoogleMap openMap() throws InterruptedException {
        main.findViewById(R.id.map_button).performClick();
        // Waiting on the fragment's data field ends only after its download has answered; the
        // GoogleMap itself comes from the nested SupportMapFragment with id map.
        Start.idleUntil(() -> content() instanceof MapFragment && ((MapFragment) content()).data != null);
        return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    String text(int id) {
        return Start.text(main, id);
    }

    String title() {
        return main.getActionBar().getTitle().toString();
    }

    /**
     * Saved stops and the data version live in the stops preferences file, opened in private mode
     * 0; tests write it before launching to set the state found at start.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("stops", 0);
    }

    List<String> rows() {
        return Start.rows((ListView) main.findViewById(R.id.list_view));
    }

    static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    /** Stalls the app's downloads until the latch is released, or for at most ten seconds. */
    static CountDownLatch holdDownloads() {
        CountDownLatch held = new CountDownLatch(1);
        // The posted task blocks the download library's server thread on the latch, so downloads
        // queued behind it wait until countDown or the ten-second timeout; an interrupt just ends
        // the hold early.
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        return held;
    }

    /** Lets drawers slide to rest; this also passes the 400 ms after which the calendar opens. */
    static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms advance about 960 ms of looper time, enough for a slide to finish and
        // for the 400 ms calendar delay; computeScroll moves the drawer on at each step.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void startRestoresStopsShowsTodayAndOpensCalendar() throws Exception {
        // With empty preferences the default stops show and version 2 is written; the calendar
        // drawer is still shut until settle passes its delay, and pause then stop ends the
        // analytics session read back from its log tag.
        start();
        assertEquals("Northfields Avenue", text(R.id.from_station));
        assertEquals("North Wollongong Station", text(R.id.to_station));
        assertEquals("December, 16th", title());
        assertEquals(2, prefs().getInt("version", 0));
        assertFalse(main.drawer.isDrawerOpen(Gravity.LEFT));
        settle(main.drawer);
        assertTrue(main.drawer.isDrawerOpen(Gravity.LEFT));
        controller.pause().stop();
        List<String> analytics = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            analytics.add(item.msg);
        }
        assertEquals(Arrays.asList("session start: MainActivity_", "session end: MainActivity_"), analytics);
    }

    @Test
    public void savedStopMissingFromDataIsReplacedByFirstStop() throws Exception {
        SharedPreferences prefs = prefs();
        // Version 2 keeps the saved stops, and only the unknown from stop is replaced by Campus
        // East, which the picker lists first; the fix is written back while the valid to stop
        // stays.
        prefs.edit().putInt("version", 2).putString("from", "Nowhere").putString("to", "Gwynneville").commit();
        start();
        Start.idleUntil(() -> text(R.id.from_station).equals("Campus East"));
        assertEquals("Campus East", prefs.getString("from", null));
        assertEquals("Gwynneville", text(R.id.to_station));
    }

    @Test
    public void savedStopMissingIsReplacedAfterTheUserLeft() throws Exception {
        prefs().edit().putInt("version", 2).putString("from", "Nowhere").commit();
        // The held download lets the activity be paused, saved and stopped before the data
        // arrives, so the replacement has to reach preferences while the activity is in the
        // background.
        CountDownLatch held = holdDownloads();
        controller = Start.launch();
        main = (MainActivity_) controller.get();
        controller.pause().saveInstanceState(new Bundle()).stop();
        held.countDown();
        Start.idleUntil(() -> "Campus East".equals(prefs().getString("from", null)));
        controller.restart().resume();
        awaitTimetable();
        assertEquals("Campus East", text(R.id.from_station));
    }

    @Test
    public void newerVersionClearsSavedStops() throws Exception {
        // A stored version below 2 drops the saved stops, so the defaults show and from is gone
        // from preferences.
        prefs().edit().putInt("version", 1).putString("from", "Gwynneville").commit();
        start();
        assertEquals("Northfields Avenue", text(R.id.from_station));
        assertFalse(prefs().contains("from"));
    }

    @Test
    public void timetableShowsTodaysTripsFromTheNextDeparture() throws Exception {
        start();
        List<String> rows = rows();
        // With the clock at 10:05, earlier departures read ago and fade to half alpha, and row 13,
        // leaving at 10:10 and so 5m ahead, is the first still to come and is selected.
        assertEquals(56, rows.size());
        // The columns are the route, depart, eta, arrive and duration texts, each padded to nine
        // characters by Start.rows, with accessible added when the row's disabled marker shows;
        // 7:10 is 2 h 55 min before 10:05 and reads 2h ago.
        assertEquals("A        7:10     2h ago   7:20     2h ago   accessible", rows.get(0));
        assertEquals("B        7:45     2h ago   7:54     2h ago", rows.get(3));
        assertEquals("A        10:10    5m       10:20    15m      accessible", rows.get(13));
        assertEquals("A        18:50    8h       19:00    8h       accessible", rows.get(55));
        ListView list = (ListView) main.findViewById(R.id.list_view);
        assertEquals(13, list.getSelectedItemPosition());
        View past = list.getAdapter().getView(0, null, list);
        View next = list.getAdapter().getView(13, null, list);
        assertEquals(0.5f, past.findViewById(R.id.depart).getAlpha(), 0f);
        assertEquals(1f, next.findViewById(R.id.depart).getAlpha(), 0f);
        // The route cell has a bitmap background rather than a plain colour.
        assertTrue(next.findViewById(R.id.route).getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, main.findViewById(R.id.no_trips_available).getVisibility());
        // On the next minute the rows on screen are drawn again: at 10:11 the 10:10 has left.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + 6 * 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // getChildAt takes a position relative to the first visible row, hence the subtraction.
        View shown = list.getChildAt(13 - list.getFirstVisiblePosition());
        assertEquals("1m ago", ((TextView) shown.findViewById(R.id.eta)).getText().toString());
        // Out of view the refresh stops; back in view it runs once a minute again.
        int[] refreshes = { 0 };
        // Each refresh notifies the adapter's observers, so counting onChanged from here on counts
        // the refreshes after the earlier redraw.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() {
                refreshes[0]++;
            }
        });
        // Two minutes while paused bring no refresh; after resuming, one minute of looper time
        // brings two.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, refreshes[0]);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void timetableWithoutADateRestartsTheApp() throws Exception {
        start();
        // A TimetableFragment built with stops but no date makes the activity finish and start
        // MainActivity_ again, as the next started intent shows.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_view,
                TimetableFragment_.builder().start("Campus East").stop("Gwynneville").build()).commit();
        Start.idleUntil(main::isFinishing);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stopsWithoutSharedRouteShowNoTrips() throws Exception {
        // These two saved stops share no route in the served data, so the list stays empty and the
        // no-trips notice shows.
        prefs().edit().putInt("version", 2).putString("from", "Wollongong City").putString("to", "Campus East").commit();
        start();
        assertEquals(0, rows().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_trips_available).getVisibility());
    }

    @Test
    public void calendarRowShowsThatDaysTimetable() throws Exception {
        start();
        List<Object> days = items(main.calendarMenu);
        // The calendar lists fourteen days from today, the first two as Today and Tomorrow and the
        // rest as weekday, month and ordinal day.
        assertEquals(14, days.size());
        assertEquals(Arrays.asList("Today", "Tomorrow", "Friday, December 18th"), days.subList(0, 3));
        assertEquals("Tuesday, December 29th", days.get(13));
        // Position 3 is the fourth day; its 32 rows show no eta or duration columns, so those
        // relative times only appear for today.
        main.calendarMenu.performItemClick(null, 3, 3);
        awaitTimetable();
        assertEquals("December, 19th", title());
        List<String> rows = rows();
        assertEquals(32, rows.size());
        assertEquals("A        9:10     9:20     accessible", rows.get(0));
    }

    @Test
    public void chosenDepartureStopIsSavedAndShown() throws Exception {
        start();
        // The stop button starts the picker for a result; Robolectric does not run that second
        // activity, so the test builds it from the recorded intent and hands its result back.
        main.findViewById(R.id.from_station).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        StopSelectionActivity_ picker = Robolectric.buildActivity(StopSelectionActivity_.class, request).setup().get();
        Start.idleUntil(() -> picker.findViewById(R.id.stop_list) != null
                && ((ListView) picker.findViewById(R.id.stop_list)).getAdapter() != null);
        ListView stops = (ListView) picker.findViewById(R.id.stop_list);
        // The picker lists each stop name once, in alphabetical order.
        assertEquals(Arrays.asList("Campus East", "Gwynneville", "Innovation Campus", "North Wollongong Station",
                "Northfields Avenue", "Wollongong City"), items(stops));
        stops.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        ShadowActivity picked = shadowOf(picker);
        shadowOf(main).receiveResult(request, picked.getResultCode(), picked.getResultIntent());
        awaitTimetable();
        assertEquals("Campus East", prefs().getString("from", null));
        assertEquals("Campus East", text(R.id.from_station));
        // With Campus East as the origin, the first A trip leaves at 7:05 instead of 7:10 and
        // still arrives at 7:20.
        assertEquals("A        7:05     3h ago   7:20     2h ago   accessible", rows().get(0));
    }

    @Test
    public void stopPickerLeftBeforeTheListArrives() throws Exception {
        // Downloads are held so the picker is destroyed before its list arrives; after release the
        // list still fills with six stops and no exception surfaces.
        CountDownLatch held = holdDownloads();
        ActivityController<StopSelectionActivity_> picker = Robolectric.buildActivity(StopSelectionActivity_.class).setup();
        Start.idleUntil(() -> picker.get().findViewById(R.id.stop_list) != null);
        ListView stops = (ListView) picker.get().findViewById(R.id.stop_list);
        picker.pause().stop().destroy();
        held.countDown();
        Start.idleUntil(() -> stops.getAdapter() != null);
        assertEquals(6, stops.getCount());
    }

    @Test
    public void swapExchangesTheStops() throws Exception {
        start();
        // Swapping writes both stops back to preferences and reloads the trips in the other
        // direction, so the first A trip now leaves at 7:00.
        main.findViewById(R.id.swap_stops).performClick();
        awaitTimetable();
        assertEquals("North Wollongong Station", text(R.id.from_station));
        assertEquals("Northfields Avenue", text(R.id.to_station));
        assertEquals("North Wollongong Station", prefs().getString("from", null));
        assertEquals("Northfields Avenue", prefs().getString("to", null));
        assertEquals("A        7:00     3h ago   7:10     2h ago   accessible", rows().get(0));
    }

    @Test
    public void routeFilterShowsOnlyThatRoute() throws Exception {
        start();
        TimetableFragment timetable = timetable();
        assertEquals(Arrays.asList("All", "A", "B"), items(timetable.routeMenu));
        // The filter item opens the timetable's right drawer; choosing position 2, route B after
        // All and A, closes it, adds B to the title and keeps only B's 23 trips.
        shadowOf(main).clickMenuItem(R.id.filter_button);
        settle(timetable.drawer);
        assertTrue(timetable.drawer.isDrawerOpen(Gravity.RIGHT));
        timetable.routeMenu.performItemClick(null, 2, 2);
        settle(timetable.drawer);
        assertFalse(timetable.drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals("December, 16th - B", title());
        List<String> rows = rows();
        assertEquals(23, rows.size());
        for (String row : rows) {
            assertTrue(row, row.startsWith("B "));
        }
    }

    @Test
    public void mapDrawsRoutesStopsAndFilters() throws Exception {
        start();
        // One polyline is drawn per route, the first in colour C62828 with seven points, plus one
        // marker per stop; the camera bounds are checked at two corners.
        GoogleMap map = openMap();
        assertEquals("Map", title());
        assertEquals(2, map.getPolylines().size());
        assertEquals(Color.parseColor("#C62828"), map.getPolylines().get(0).getColor());
        assertEquals(7, map.getPolylines().get(0).getPoints().size());
        List<String> names = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            names.add(marker.getTitle());
        }
        assertEquals(Arrays.asList("North Wollongong Station", "Campus East", "Northfields Avenue",
                "Innovation Campus", "Gwynneville", "Wollongong City"), names);
        assertEquals(-34.4248, map.getCamera().bounds.southwest.latitude, 0);
        assertEquals(150.8991, map.getCamera().bounds.northeast.longitude, 0);
        MapFragment fragment = (MapFragment) content();
        // On the map the route drawer opens by itself once settled, so the filter button here
        // closes it.
        settle(fragment.drawer);
        assertTrue(fragment.drawer.isDrawerOpen(Gravity.RIGHT));
        shadowOf(main).clickMenuItem(R.id.filter_button);
        settle(fragment.drawer);
        assertFalse(fragment.drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(Arrays.asList("All", "A", "B"), items(fragment.routesList));
        // Filtering to B leaves one polyline and four markers.
        fragment.routesList.performItemClick(null, 2, 2);
        assertEquals("Route B map", title());
        assertEquals(1, map.getPolylines().size());
        assertEquals(4, map.getMarkers().size());
        // Back to a timetable and to the map again: the map inside is made anew.
        main.calendarMenu.performItemClick(null, 0, 0);
        awaitTimetable();
        assertEquals(2, openMap().getPolylines().size());
    }

    @Test
    public void liveBusesAreDrawnInTheirColoursWhileTheMapShows() throws Exception {
        start();
        GoogleMap map = openMap();
        // Bus positions come from location.json on a timer, so the test waits for the two ground
        // overlays to appear.
        Start.idleUntil(() -> map.getGroundOverlays().size() == 2);
        assertEquals(2, map.getGroundOverlays().size());
        assertEquals(-34.4061, map.getGroundOverlays().get(0).getPosition().latitude, 0);
        // One edit moves a bus and the other gives a bus an unparseable colour; the next poll
        // draws only the moved bus, so a bus with a bad colour is left off the map.
        api.edit("location.json", "-34.4061", "-34.4001");
        api.edit("location.json", "\"colour\": \"2E7D32\"", "\"colour\": \"green\"");
        Start.idleUntil(() -> map.getGroundOverlays().size() == 1);
        assertEquals(1, map.getGroundOverlays().size());
        assertEquals(-34.4001, map.getGroundOverlays().get(0).getPosition().latitude, 0);
        MapFragment fragment = (MapFragment) content();
        // Pausing ends the polling and leaves the timer field null.
        controller.pause();
        assertNull(fragment.timer);
    }

    @Test
    public void backAndHomeButtonWorkTheCalendarDrawer() throws Exception {
        start();
        // Home closes the open calendar drawer and the title switches from the app title to the
        // day; the first back reopens the drawer instead of leaving, and back with the drawer open
        // finishes the activity.
        settle(main.drawer);
        assertTrue(main.drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("UOW Shuttle", title());
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(main.drawer);
        assertFalse(main.drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("December, 16th", title());
        main.onBackPressed();
        settle(main.drawer);
        assertTrue(main.drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreachableApiIsToldOnEveryScreen() throws Exception {
        // The server is stopped before launch, so the timetable, the picker and the map all meet a
        // failed download; api.start() at the end leaves a running server for the rule's after()
        // to stop.
        api.stop();
        controller = Start.launch();
        main = (MainActivity_) controller.get();
        main.findViewById(R.id.to_station).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        StopSelectionActivity_ picker = Robolectric.buildActivity(StopSelectionActivity_.class, request).setup().get();
        main.findViewById(R.id.map_button).performClick();
        // The timetable and the map each tell it; the stop list closes with no result.
        Start.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(content() instanceof MapFragment);
        assertEquals("Unable to download data", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        api.start();
    }

    @Test
    public void tripDataPastTheRouteStopsIsToldAndCacheCleared() throws Exception {
        // Each trip array is cut to the single time 0:00 and its real times moved under an all
        // key, which the app answers with the download-failure toast and an empty list.
        api.edit("bootstrap.json", "\"trip\": [\"", "\"trip\": [\"0:00\"], \"all\": [\"");
        start();
        assertEquals("Unable to download data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
        // Mended on the server: the next day chosen downloads afresh.
        api.edit("bootstrap.json", "\"trip\": [\"0:00\"], \"all\": [\"", "\"trip\": [\"");
        // After the file is put back, choosing today again loads all 56 rows with no second toast,
        // so the rejected data was not kept.
        main.calendarMenu.performItemClick(null, 0, 0);
        Start.idleUntil(() -> rows().size() > 0 || ShadowToast.shownToastCount() > 1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(56, rows().size());
    }
}
