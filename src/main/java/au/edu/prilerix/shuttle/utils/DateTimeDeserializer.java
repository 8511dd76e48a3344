/*
 * Converts Joda DateTime values to and from JSON strings in ISO-8601 form with milliseconds for
 * use as a Gson type adapter, reading an empty string as null and writing null as an empty string.
 */
package au.edu.prilerix.shuttle.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class DateTimeDeserializer implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    /**
     * Printing converts to UTC, and parsing returns a UTC DateTime whatever offset the text
     * carries, so text ending 10:00:00.000+11:00 comes back as 23:00 UTC on the previous day.
     */
    static final DateTimeFormatter DATE_TIME_FORMATTER = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC);

    public final DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return (json.getAsString().length() == 0) ? null : DATE_TIME_FORMATTER.parseDateTime(json.getAsString());
    }

    @Override
    public final JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src == null ? "" : DateTimeDeserializer.DATE_TIME_FORMATTER.print(src));
    }
}
