package flipboard.json;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * The full generic type to read JSON as, captured by an anonymous subclass:
 * {@code new TypeToken<List<FeedItem>>() {}}.
 */
public abstract class TypeToken<T> extends TypeReference<T> {
}
