package flipboard.toolbox;

import java.util.Locale;

/**
 * String formatting in the default locale, as {@link String#format(String, Object...)}.
 */
public final class Format {
    private Format() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
