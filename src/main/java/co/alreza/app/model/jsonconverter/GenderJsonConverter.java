/*
 * Maps the Gender enum to and from a JSON integer for Gson. Serialization writes the value from
 * getValue, and deserialization hands the integer to Gender.fromIndex. The raw interface methods
 * forward to the typed ones.
 */
package co.alreza.app.model.jsonconverter;

import co.alreza.app.model.enumtype.Gender;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GenderJsonConverter
        implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast means this adapter works only where it is registered for Gender values.
        return toJson((Gender) src, typeOfSrc, context);
    }

    public JsonElement toJson(Gender gender, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(gender.getValue());
    }

    public Gender fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt throws on a non-numeric value, and nothing here catches it.
        return Gender.fromIndex(json.getAsInt());
    }
}
