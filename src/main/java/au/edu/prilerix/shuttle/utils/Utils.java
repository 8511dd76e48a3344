/*
 * Collects small static helpers used by the screens. getGson builds a fresh Gson on each call that
 * knows the three Joda adapters, while setDateFormat there only affects java.util.Date fields. The
 * other helpers build day labels with ordinal suffixes, parse colours through a shared cache,
 * convert a fixed size to pixels and format short relative times.
 */
package au.edu.prilerix.shuttle.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class Utils {

    /**
     * Full weekday and month names in the default locale, then the unpadded day of month;
     * getDateWithOrdinal appends the suffix, so a label for day 22 ends in 22nd.
     */
    static DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEEE, MMMM d");

    public static Map<String, Integer> colorCache = new HashMap<String, Integer>();

    public static Gson getGson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                .registerTypeAdapter(LocalDate.class, new LocalDateDeserializer())
                .registerTypeAdapter(LocalTime.class, new LocalTimeDeserializer())
                .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
                .create();
    }

    public static String getDateWithOrdinal(LocalDate instance) {
        return instance.toString(dateFormat) + getOrdinalPostfix(instance.getDayOfMonth());
    }

    public static String getOrdinalPostfix(int date) {
        String suf;
        int j = date % 10;
        // This is checked first because 11, 12 and 13 end in 1 to 3 yet take th; otherwise the
        // last digit decides, so 21 gives st, 23 gives rd and 30 gives th.
        if (date >= 11 && date <= 13) {
            suf = "th";
        } else {
            switch (j) {
                case 1:
                    suf = "st";
                    break;
                case 2:
                    suf = "nd";
                    break;
                case 3:
                    suf = "rd";
                    break;
                default:
                    suf = "th";
                    break;
            }
        }
        return suf;
    }

    public static int parseColor(String colorCode) {
        int color;
        // Codes are cached as given, without the leading '#', and a code that Color.parseColor
        // rejects throws before anything is stored.
        if (colorCache.containsKey(colorCode)) {
            color = colorCache.get(colorCode);
        } else {
            color = Color.parseColor("#" + colorCode);
            colorCache.put(colorCode, color);
        }
        return color;
    }

    public static int getPixels(Context ctx) {
        // Converts 32 density-independent pixels for the current screen and truncates, so a
        // density of 1.5 gives 48.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, ctx.getResources().getDisplayMetrics());
    }

    public static String getRelativeTimespan(DateTime to) {
        DateTime now = new DateTime();
        long diff = Math.abs(to.getMillis() - now.getMillis());
        Period duration = new Period(now, to);
        StringBuilder str = new StringBuilder();
        // Above 100 minutes the label is whole hours, truncated, so 150 minutes gives 2h; at or
        // below it the period's hours and minutes are summed, so 95 minutes gives 95m, and any
        // time not after now adds ago.
        if (diff > 100 * 60 * 1000) { // more than 100 minutes
            long hours = diff / (60 * 60 * 1000);
            str.append(hours);
            str.append("h");
        } else {
            long minutes = Math.abs(duration.getHours() * 60 + duration.getMinutes());
            str.append(minutes);
            str.append("m");
        }
        if (!to.isAfter(now)) {
            str.append(" ago");
        }
        return str.toString();
    }
}
