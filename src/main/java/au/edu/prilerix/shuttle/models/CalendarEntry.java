/*
 * Names the timetable id in trips that runs from from to to, both inclusive, on days numbered
 * Monday 0 to Sunday 6.
 */
package au.edu.prilerix.shuttle.models;

import java.util.List;

import org.joda.time.LocalDate;

public class CalendarEntry {
    public enum Day {
        Monday,
        Tuesday,
        Wednesday,
        Thursday,
        Friday,
        Saturday,
        Sunday
    };

    public String trips;
    public LocalDate from;
    public LocalDate to;
    public List<Integer> days;
}
