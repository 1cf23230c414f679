package flipboard.toolbox;

import java.util.Collection;
import java.util.Locale;

/**
 * String formatting in the default locale, as {@link String#format(String, Object...)}.
 */
public final class Format {
    private Format() {
    }

    public static String format(String format, Object... args) {
        // Numbers follow the default locale's digits and separators.
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * The items' strings with the separator between them.
     */
    public static String join(String separator, Collection<?> items) {
        // An empty collection gives "" and null items print as "null": [a, null] with ", " gives
        // "a, null".
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
