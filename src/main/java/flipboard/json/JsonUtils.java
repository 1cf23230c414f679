package flipboard.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.databind.module.SimpleModule;

import flipboard.model.FLObject;
import flipboard.model.TocSection;
import flipboard.model.UserState;
import flipboard.service.FlipboardManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class JsonUtils {
    private static final ObjectMapper mapper;

    /**
     * Builds a mapper that reads and writes fields only, ignores unknown properties and leaves
     * nulls out of output.
     */
    private static ObjectMapper createMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are skipped instead of failing, so new fields added by the
        // server do not break older models.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An empty string where an object is expected is read as null.
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        objectMapper.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
        objectMapper.disable(MapperFeature.USE_GETTERS_AS_SETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_GETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        objectMapper.disable(SerializationFeature.CLOSE_CLOSEABLE);
        // Null-valued properties are omitted from written JSON.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        objectMapper.enable(MapperFeature.CAN_OVERRIDE_ACCESS_MODIFIERS);
        objectMapper.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);
        objectMapper.enable(SerializationFeature.WRITE_ENUMS_USING_TO_STRING);
        // With getters and setters hidden here and auto-detection turned off above, only fields
        // become properties.
        VisibilityChecker checker = objectMapper.getVisibilityChecker();
        checker = checker.withGetterVisibility(Visibility.NONE);
        checker = checker.withSetterVisibility(Visibility.NONE);
        objectMapper.setVisibility(checker);
        objectMapper.disable(MapperFeature.USE_ANNOTATIONS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_CREATORS);
        objectMapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        objectMapper.disable(MapperFeature.INFER_PROPERTY_MUTATORS);
        objectMapper.enable(MapperFeature.USE_STATIC_TYPING);
        // Outside beta builds an unknown enum value becomes null, so a new server value does not
        // fail the whole read; beta builds fail on it instead.
        if (!FlipboardManager.instance.isBeta) {
            objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
        }
        objectMapper.disable(DeserializationFeature.WRAP_EXCEPTIONS);
        SimpleModule simpleModule = new SimpleModule("FLObject", Version.unknownVersion());
        // Any property typed as Map is materialized as FLObject.
        simpleModule.addAbstractTypeMapping(Map.class, FLObject.class);
        objectMapper.registerModule(simpleModule);
        return objectMapper;
    }

    static {
        mapper = createMapper();
        SimpleModule module = new SimpleModule();
        ObjectMapper m = createMapper();
        ModelSerializer serializer = new ModelSerializer(m, (byte) 0);
        module.addSerializer(TocSection.class, serializer);
        module.addDeserializer(TocSection.class, new ModelDeserializer(m, TocSection.class));
        module.addSerializer(UserState.Data.class, serializer);
        module.addDeserializer(UserState.Data.class, new ModelDeserializer(m, UserState.Data.class));
        module.addSerializer(UserState.MutedAuthor.class, serializer);
        module.addDeserializer(UserState.MutedAuthor.class, new ModelDeserializer(m, UserState.MutedAuthor.class));
        mapper.registerModule(module);
    }

    /**
     * Every reader here prints and swallows any failure: the single-value readers return null, the
     * list readers an empty list.
     */
    public static <T> T fromString(String json, Class<T> cls) {
        T t = null;
        ObjectReader reader = mapper.readerFor(cls);
        try {
            t = reader.readValue(json);
            return t;
        } catch (Throwable e) {
            e.printStackTrace();
            return t;
        }
    }

    /**
     * The stream is closed whether parsing succeeds or fails; fromStreamWithType and
     * fromStreamType leave closing to the caller.
     */
    public static <T> T fromStream(InputStream inputStream, Class<T> cls) {
        T t = null;
        ObjectReader reader = mapper.readerFor(cls);
        try {
            t = reader.readValue(inputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Throwable closeError) {
                closeError.printStackTrace();
            }
        }
        return t;
    }

    public static <T> T fromStreamWithType(InputStream inputStream, TypeToken<T> typeToken) {
        T t = null;
        ObjectReader reader = mapper.readerFor(typeToken);
        try {
            t = reader.readValue(inputStream);
            return t;
        } catch (Throwable e) {
            e.printStackTrace();
            return t;
        }
    }

    public static <T> T fromBytes(byte[] bytes, Class<T> cls) {
        return fromStream(new ByteArrayInputStream(bytes), cls);
    }

    /**
     * On failure this returns an immutable empty list, so callers must not add to the result.
     */
    public static <T> List<T> listFromString(String json, TypeToken<List<T>> typeToken) {
        List<T> list;
        ObjectReader reader = mapper.readerFor(typeToken);
        try {
            list = (List) reader.readValue(json);
        } catch (Throwable e) {
            e.printStackTrace();
            list = Collections.emptyList();
        }
        return list;
    }

    public static <T> List<T> listFromStream(InputStream inputStream, TypeToken<List<T>> typeToken) {
        List<T> list = null;
        ObjectReader reader = mapper.readerFor(typeToken);
        try {
            list = (List) reader.readValue(inputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Throwable closeError) {
                closeError.printStackTrace();
            }
        }
        // A failed read or a null result both give an immutable empty list, never null.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static <T> T fromFile(File file, Class<T> cls) {
        T t = null;
        ObjectReader reader = mapper.readerFor(cls);
        try {
            t = reader.readValue(file);
            return t;
        } catch (Throwable e) {
            e.printStackTrace();
            return t;
        }
    }

    public static <T> T fromFileType(File file, Type type) {
        T t = null;
        ObjectReader reader = mapper.readerFor(mapper.getTypeFactory().constructType(type));
        try {
            t = reader.readValue(file);
            return t;
        } catch (Throwable e) {
            e.printStackTrace();
            return t;
        }
    }

    public static <T> T fromStreamType(InputStream inputStream, Type type) {
        T t = null;
        ObjectReader reader = mapper.readerFor(mapper.getTypeFactory().constructType(type));
        try {
            t = reader.readValue(inputStream);
            return t;
        } catch (Throwable e) {
            e.printStackTrace();
            return t;
        }
    }

    /**
     * A failure opening the stream yields an empty iterator rather than an exception; the stream
     * is not closed here.
     */
    public static <T> JsonIterator<T> iteratorFromStream(InputStream inputStream, Class<T> cls) {
        ObjectReader reader = mapper.readerFor(cls);
        try {
            return new ValueJsonIterator(reader.readValues(inputStream));
        } catch (Throwable e) {
            e.printStackTrace();
            return new EmptyJsonIterator();
        }
    }

    public static <T> JsonIterator<T> iteratorFromBytes(byte[] bytes, Class<T> cls) {
        ObjectReader reader = mapper.readerFor(cls);
        try {
            return new ValueJsonIterator(reader.readValues(bytes));
        } catch (Throwable e) {
            e.printStackTrace();
            return new EmptyJsonIterator();
        }
    }

    /**
     * Returns null on any serialization error.
     */
    public static String toJson(Object value) {
        ObjectWriter writer = mapper.writer();
        try {
            return writer.writeValueAsString(value);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] toBytes(Object value) {
        ObjectWriter writer = mapper.writer();
        try {
            return writer.writeValueAsBytes(value);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Errors are only printed; the stream is never closed here.
     */
    public static void writeToStream(Object value, OutputStream outputStream) {
        ObjectWriter writer = mapper.writer();
        try {
            writer.writeValue(outputStream, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(Object value, File file) {
        ObjectWriter writer = mapper.writer();
        try {
            writer.writeValue(file, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
