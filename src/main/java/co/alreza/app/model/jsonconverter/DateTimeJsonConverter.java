/*
 * Converts Joda DateTime values to and from JSON for Gson. Serialization writes the
 * epoch-millisecond count as a JSON number. Deserialization reads a number back and otherwise
 * falls back to Gson's own Date handling. The raw interface methods only forward to the typed
 * toJson and fromJson.
 */
package co.alreza.app.model.jsonconverter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;

public class DateTimeJsonConverter
        implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast means the adapter works only where it is registered for DateTime; any other
        // source type throws ClassCastException here.
        return toJson((DateTime) src, typeOfSrc, context);
    }

    public JsonElement toJson(DateTime dateTime, Type typeOfSrc, JsonSerializationContext context) {
        // Example: a DateTime one second after the epoch becomes the JSON number 1000; the time
        // zone is not written.
        return new JsonPrimitive(dateTime.getMillis());
    }

    public DateTime fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // A non-numeric string makes getAsLong throw NumberFormatException, which is an
            // IllegalArgumentException, so it reaches the fallback below.
            return new DateTime(json.getAsLong());
        } catch (IllegalArgumentException e) {
            // Not a millisecond timestamp; fall back to Gson's own date parsing
            final Date date = context.deserialize(json, Date.class);
            return new DateTime(date);
        }
    }

}
