/*
 * Tests the formatting and parsing helpers in Utils against fixed inputs: ordinal suffixes and
 * dated headings, relative time spans measured from a clock pinned through Joda's DateTimeUtils,
 * the colour cache, and the Gson adapters for LocalDate, LocalTime and DateTime. The clock is put
 * back to system time in a finally block, so a failed assertion does not leave later tests on a
 * fixed time.
 */
package au.edu.prilerix.shuttle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import au.edu.prilerix.shuttle.models.CalendarEntry;
import au.edu.prilerix.shuttle.models.Route;
import au.edu.prilerix.shuttle.models.TimetableTrip;

import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void ordinalsTakeStNdRdExceptElevenToThirteen() {
        String suffixes = "";
        // 11, 12 and 13 take th although they end in 1, 2 and 3, while 21 to 23 and 31 go back to
        // st, nd and rd.
        for (int day : new int[] { 1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 24, 31 }) {
            suffixes += day + Utils.getOrdinalPostfix(day) + " ";
        }
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 24th 31st ", suffixes);
        // The heading joins weekday and month names with the ordinal day and carries no year.
        assertEquals("Thursday, March 5th", Utils.getDateWithOrdinal(new LocalDate(2026, 3, 5)));
    }

    @Test
    public void relativeTimespanShowsMinutesUpToHundredThenHoursAndAgoWhenNotAhead() {
        DateTime now = new DateTime(2026, 3, 5, 10, 0);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        try {
            // Exactly 100 minutes still prints in minutes; 150 prints 2h, not 3h, and 200 minutes
            // back prints 3h ago.
            assertEquals("100m", Utils.getRelativeTimespan(now.plusMinutes(100)));
            assertEquals("2h", Utils.getRelativeTimespan(now.plusMinutes(150)));
            assertEquals("30m ago", Utils.getRelativeTimespan(now.minusMinutes(30)));
            assertEquals("3h ago", Utils.getRelativeTimespan(now.minusMinutes(200)));
            // A time equal to now does not count as ahead, so it reads 0m ago.
            assertEquals("0m ago", Utils.getRelativeTimespan(now));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void coloursAreParsedWithoutHashAndCachedOnlyWhenValid() {
        // The hex string has no leading hash, and the result has full alpha, 0xFF in the top byte.
        assertEquals(0xFFC62828, Utils.parseColor("C62828"));
        assertEquals(0xFFC62828, (int) Utils.colorCache.get("C62828"));
        // An unparseable string throws IllegalArgumentException and must leave no colorCache
        // entry, so only successful parses are cached.
        try {
            Utils.parseColor("red-ish");
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(Utils.colorCache.containsKey("red-ish"));
        }
    }

    @Test
    public void gsonReadsAndWritesJodaTypesWithEmptyForNull() {
        Gson gson = Utils.getGson();
        // A single-digit month and day are accepted, and an empty string turns into null rather
        // than failing.
        CalendarEntry entry = gson.fromJson("{\"from\": \"2026-3-5\", \"to\": \"\"}", CalendarEntry.class);
        assertEquals(new LocalDate(2026, 3, 5), entry.from);
        assertNull(entry.to);
        TimetableTrip trip = gson.fromJson("{\"trip\": [\"9:05\", \"\", \"14:30\"]}", TimetableTrip.class);
        assertEquals(new LocalTime(9, 5), trip.trip.get(0));
        assertNull(trip.trip.get(1));
        // The +10:00 offset is turned into the same instant in UTC, so 20:00 there equals 10:00
        // UTC, and it is written back with a Z suffix.
        Route route = gson.fromJson("{\"updated\": \"2026-01-12T20:00:00.000+10:00\"}", Route.class);
        assertEquals(new DateTime(2026, 1, 12, 10, 0, DateTimeZone.UTC), route.updated);
        assertEquals("\"2026-01-12T10:00:00.000Z\"", gson.toJson(route.updated));
        // LocalTime is written as hour:minute with no leading zero on the hour and the seconds
        // dropped, so 9:05:59 becomes 9:05.
        assertEquals("\"9:05\"", gson.toJson(new LocalTime(9, 5, 59)));
        assertEquals("\"2026-03-05\"", gson.toJson(new LocalDate(2026, 3, 5)));
        // Each bad value is parsed into the type whose field it names and must throw
        // IllegalArgumentException: a spelled-out date, a dotted time, and a date alone where a
        // full timestamp is needed.
        for (String bad : new String[] { "{\"from\": \"5 March\"}", "{\"trip\": [\"9.05\"]}", "{\"updated\": \"2026-01-12\"}" }) {
            try {
                gson.fromJson(bad, bad.contains("from") ? CalendarEntry.class : bad.contains("trip") ? TimetableTrip.class : Route.class);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
