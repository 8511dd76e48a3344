/*
 * Converts Joda LocalTime values to and from JSON strings of hour and minute for Gson, reading an
 * empty string as null and writing null as an empty string.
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

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class LocalTimeDeserializer implements JsonDeserializer<LocalTime>, JsonSerializer<LocalTime> {

    /**
     * Hours are unpadded and seconds are not in the pattern, so 9:05:30 prints as 9:05 and reads
     * back as 9:05:00, while 14:30 prints as 14:30.
     */
    static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("H:mm");

    public final LocalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return (json.getAsString().length() == 0) ? null : DATE_TIME_FORMATTER.parseLocalDateTime(json.getAsString()).toLocalTime();
    }

    @Override
    public final JsonElement serialize(LocalTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src == null ? "" : LocalTimeDeserializer.DATE_TIME_FORMATTER.print(src));
    }
}
