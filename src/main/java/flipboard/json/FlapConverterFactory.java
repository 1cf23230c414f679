package flipboard.json;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Retrofit converters over {@link JsonUtils}: a response body is read as JSON into the declared
 * type (null when it does not parse), a request body object is written as JSON.
 */
public final class FlapConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> fromResponseBody(final Type type, Annotation[] annotations) {
        // One converter per declared type; it captures the type to read each response into.
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    return JsonUtils.fromStreamType(body.byteStream(), type);
                } finally {
                    body.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> toRequestBody(Type type, Annotation[] annotations) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // Every request body is sent as JSON; the declared type and annotations are not
                // looked at.
                return RequestBody.create(JSON, JsonUtils.toBytes(value));
            }
        };
    }
}
