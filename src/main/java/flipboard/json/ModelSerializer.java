package flipboard.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes a model object as a JSON object of the fields the given mapper sees as properties. A field
 * whose name is a Java keyword carries a leading '_' (TocSection's {@code _private}); its JSON name
 * is the name without it. Field values are written by the mapper in use, so nested models get their
 * own serializers. Flag {@link #WRITE_NULLS} also writes null fields, which are left out otherwise.
 */
public final class ModelSerializer extends JsonSerializer<Object> {
    /**
     * A bit of the flags; it is the only one checked.
     */
    public static final byte WRITE_NULLS = 1;

    /**
     * Keyed by class only, so the first mapper to ask decides a class's properties for every
     * mapper; two threads may both build the same map, and the last put wins.
     */
    private static final Map<Class<?>, Map<String, Field>> propertiesByClass = new ConcurrentHashMap<>();

    private final ObjectMapper mapper;
    private final byte flags;

    public ModelSerializer(ObjectMapper mapper, byte flags) {
        this.mapper = mapper;
        this.flags = flags;
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        try {
            // The runtime class, not the declared one, so a subclass writes its own fields.
            for (Map.Entry<String, Field> property : properties(mapper, value.getClass()).entrySet()) {
                Object fieldValue = property.getValue().get(value);
                if (fieldValue != null || (flags & WRITE_NULLS) != 0) {
                    // Writes the name, then the value with the provider's serializer for the
                    // value's runtime type.
                    provider.defaultSerializeField(property.getKey(), fieldValue, gen);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        gen.writeEndObject();
    }

    /**
     * The JSON names and fields of the properties the mapper sees in the class.
     */
    static Map<String, Field> properties(ObjectMapper mapper, Class<?> cls) {
        Map<String, Field> properties = propertiesByClass.get(cls);
        if (properties == null) {
            // Insertion order follows the mapper's property order, which sets the order of the
            // fields in the output.
            properties = new LinkedHashMap<>();
            BeanDescription description = mapper.getSerializationConfig().introspect(mapper.constructType(cls));
            for (BeanPropertyDefinition definition : description.findProperties()) {
                AnnotatedField field = definition.getField();
                // Properties with only a getter or setter and no field are left out.
                if (field != null) {
                    Field javaField = field.getAnnotated();
                    // Lets both serializer and deserializer read and set private fields.
                    javaField.setAccessible(true);
                    String name = javaField.getName();
                    // "_private" is stored as "private"; if a class has both "x" and "_x", the
                    // later one found replaces the other.
                    properties.put(name.startsWith("_") ? name.substring(1) : name, javaField);
                }
            }
            propertiesByClass.put(cls, properties);
        }
        return properties;
    }
}
