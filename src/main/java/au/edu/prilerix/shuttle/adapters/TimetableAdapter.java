/*
 * Binds each Trip from TripsService to a timetable_cell row: departure and arrival times, a route
 * badge in the route's colour, an accessibility icon and, for today's date only, relative ETA
 * texts with past departures dimmed. Rows are reused through convertView, and a TimetableHolder
 * stored in the view tag means child lookups run once per row view. Coloured badge bitmaps are
 * built lazily, one per colour string, and cached for the adapter's life. Whether the date is
 * today is rechecked at most once an hour.
 */
package au.edu.prilerix.shuttle.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.edu.prilerix.shuttle.R;
import au.edu.prilerix.shuttle.services.TripsService.Trip;
import au.edu.prilerix.shuttle.utils.Utils;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimetableAdapter extends ArrayAdapter<Trip> {
    /**
     * Hour without padding, minutes padded, so times read as 9:05 or 17:30.
     */
    static final DateTimeFormatter format = DateTimeFormat.forPattern("H:mm");

    private static float TRANSPARENT = 0.f;
    private static float REG_ALPHA = 1.f;
    private static float BEFORE_ALPHA = 0.5f;
    /**
     * One hour in milliseconds (3,600,000), the interval between rechecks of whether date is
     * today.
     */
    private static long HOUR = 1000 * 60 * 60;

    private Context context;
    /**
     * Cached answer to whether date is today; todayUpdated starting at 0 makes the first getView
     * compute it.
     */
    private boolean today = false;
    private long todayUpdated = 0L;
    private LocalDate date;

    /**
     * Keyed by the route's colour string, so each colour is parsed and painted only once. The
     * loader reads context lazily, and the constructor sets it before any getView can call get.
     */
    private LoadingCache<String, Drawable> routeDrawable = CacheBuilder.newBuilder().build(new CacheLoader<String, Drawable>() {
        @Override
        public Drawable load(String key) throws Exception {
            int colour = Utils.parseColor(key);
            int size = Utils.getPixels(context);

            Drawable circle = context.getResources().getDrawable(R.drawable.circle);

            // Paints the circle shape, tinted with the colour, into a square bitmap size pixels on
            // each side, giving a standalone drawable for that colour.
            Bitmap tmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmp);
            circle.setBounds(0, 0, size, size);

            ((GradientDrawable) circle).setColor(colour);
            circle.draw(canvas);

            return new BitmapDrawable(context.getResources(), tmp);
        }
    });

    /**
     * date is the day the trips run on, and it decides whether the ETA views and dimming apply.
     */
    public TimetableAdapter(Context context, List<Trip> results, LocalDate date) {
        super(context, R.layout.timetable_cell, results);
        this.context = context;
        this.date = date;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.timetable_cell, null);
        }

        // The holder is created once per inflated view and read back from the tag when the view is
        // reused.
        if (row.getTag() == null)
            row.setTag(new TimetableHolder(row));

        Trip trip = getItem(position);

        TimetableHolder holder = (TimetableHolder) row.getTag();

        if (trip != null) {
            // These are the first and last stop times of the sliced trip, so depart is at the
            // departing stop and arrive is at the arrival stop; TripsService filters out trips
            // where either is null.
            LocalTime departTime = trip.trip.get(0).right;
            LocalTime arriveTime = trip.trip.get(trip.trip.size() - 1).right;

            String depart = departTime.toString(format);
            String arrive = arriveTime.toString(format);

            holder.depart.setText(depart);
            holder.arrive.setText(arrive);

            holder.route.setText(trip.route.name);

            holder.route.setTextColor(Color.WHITE);
            // A plain circle acts as a fallback and stays in place if the coloured drawable below
            // can't be built.
            holder.route.setBackgroundResource(R.drawable.circle);

            try {
                Drawable regdrb = routeDrawable.get(trip.route.colour);

                // Set the drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.route.setBackground(regdrb);
                } else {
                    holder.route.setBackgroundDrawable(regdrb);
                }
            } catch (Exception e) {
                // A failed colour parse or drawing surfaces here from the cache, and the row still
                // renders with the fallback badge.
                e.printStackTrace();
            }

            if (trip.disability) {
                holder.disabled.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not the trip is accessible.
                holder.disabled.setVisibility(View.INVISIBLE);
            }

            // This rechecks at most hourly, so after midnight the flag can stay stale for up to an
            // hour.
            if (todayUpdated + HOUR < System.currentTimeMillis()) {
                today = date.equals(new LocalDate());
                todayUpdated = System.currentTimeMillis();
            }

            if (today) {
                // Departures already past are drawn at half opacity; both branches set alpha
                // because the view may be recycled from a dimmed row.
                if (new LocalTime().isAfter(departTime)) {
                    holder.depart.setAlpha(BEFORE_ALPHA);
                    holder.arrive.setAlpha(BEFORE_ALPHA);
                } else {
                    holder.depart.setAlpha(REG_ALPHA);
                    holder.arrive.setAlpha(REG_ALPHA);
                }

                // Both texts are computed relative to now from today's date with the trip times,
                // so duration shows how far away the arrival is.
                String eta = Utils.getRelativeTimespan(departTime.toDateTimeToday());
                String duration = Utils.getRelativeTimespan(arriveTime.toDateTimeToday());

                holder.eta.setText(eta);
                holder.duration.setText(duration);
            } else {
                holder.eta.setVisibility(View.GONE);
                holder.duration.setVisibility(View.GONE);
            }
        }

        return row;
    }

    /**
     * Holds the six child views of one row so getView avoids repeated findViewById calls.
     */
    final class TimetableHolder {
        TextView arrive;
        TextView depart;
        TextView route;
        TextView eta;
        TextView duration;
        ImageView disabled;

        public TimetableHolder(View v) {
            arrive = (TextView) v.findViewById(R.id.arrive);
            depart = (TextView) v.findViewById(R.id.depart);
            route = (TextView) v.findViewById(R.id.route);
            eta = (TextView) v.findViewById(R.id.eta);
            duration = (TextView) v.findViewById(R.id.duration);
            disabled = (ImageView) v.findViewById(R.id.row_disabled);
        }
    }
}
