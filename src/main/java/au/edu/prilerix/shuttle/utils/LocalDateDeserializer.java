/*
 * Converts Joda LocalDate values to and from JSON strings in year-month-day form for Gson, reading
 * an empty string as null and writing null as an empty string.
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

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class LocalDateDeserializer implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {

    static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");

    public final LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Parsing goes through a LocalDateTime and keeps only its date part; text that does not
        // fit the pattern makes the formatter throw IllegalArgumentException rather than
        // JsonParseException.
        return (json.getAsString().length() == 0) ? null : DATE_TIME_FORMATTER.parseLocalDateTime(json.getAsString()).toLocalDate();
    }

    @Override
    public final JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src == null ? "" : LocalDateDeserializer.DATE_TIME_FORMATTER.print(src));
    }
}
