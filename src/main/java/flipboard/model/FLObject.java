package flipboard.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A free-form JSON object: JsonUtils reads every property typed as a Map as one of these. Nested
 * objects come out of {@link #getObject} as FLObjects too; {@link #toString()} is the JSON text.
 */
public class FLObject extends HashMap<String, Object> {
    public FLObject() {
    }

    public FLObject(Map<String, ?> map) {
        super(map);
    }

    /**
     * The value as an object, or null when it is missing or not an object.
     */
    @SuppressWarnings("unchecked")
    public FLObject getObject(String key) {
        Object value = get(key);
        if (value instanceof FLObject) {
            return (FLObject) value;
        }
        // A nested map is wrapped once and stored back, so later calls return the same FLObject
        // and changes to it stay in this map.
        if (value instanceof Map) {
            FLObject object = new FLObject((Map<String, ?>) value);
            put(key, object);
            return object;
        }
        return null;
    }

    public String getString(String key) {
        Object value = get(key);
        // Any non-null value comes back as its toString, so numbers and nested objects come back
        // as text.
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * A Boolean value, or a string "true"/"false"; anything else gives the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any other string reads as false, not as the default; the "true" test ignores case.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    @Override
    public String toString() {
        return new JSONObject(this).toString();
    }
}
