package flipboard.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reads a model object written by {@link ModelSerializer}: each JSON property goes to the field of
 * that JSON name (a field named with a leading '_' takes the name without it), read by the mapper
 * in use so nested models get their own deserializers; unknown properties and nulls for primitive
 * fields are skipped.
 */
public final class ModelDeserializer<T> extends JsonDeserializer<T> {
    private final ObjectMapper mapper;
    private final Class<T> cls;

    public ModelDeserializer(ObjectMapper mapper, Class<T> cls) {
        this.mapper = mapper;
        this.cls = cls;
    }

    @Override
    public T deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        T value;
        try {
            // The class needs a no-argument constructor, which may be private; without one reading
            // fails with an IOException.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            value = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create " + cls.getName(), e);
        }
        // The same cached name-to-field map the serializer uses, so both agree on the JSON names.
        Map<String, Field> properties = ModelSerializer.properties(mapper, cls);
        // Works whether the parser stands on START_OBJECT or already on the first field name.
        JsonToken token = p.currentToken();
        if (token == JsonToken.START_OBJECT) {
            token = p.nextToken();
        }
        // Ends at END_OBJECT; any other token ends the loop and leaves the fields at their
        // constructor values.
        for (; token == JsonToken.FIELD_NAME; token = p.nextToken()) {
            Field field = properties.get(p.currentName());
            token = p.nextToken();
            // skipChildren passes over a whole nested object or array; on a scalar it does nothing
            // and the loop's nextToken moves past it.
            if (field == null || (token == JsonToken.VALUE_NULL && field.getType().isPrimitive())) {
                p.skipChildren();
                continue;
            }
            // A JSON null sets a reference field to null, replacing what the constructor put
            // there.
            Object fieldValue = token == JsonToken.VALUE_NULL ? null
                    : ctx.readValue(p, ctx.getTypeFactory().constructType(field.getGenericType()));
            try {
                field.set(value, fieldValue);
            } catch (IllegalAccessException e) {
                throw new IOException(e);
            }
        }
        return value;
    }
}
