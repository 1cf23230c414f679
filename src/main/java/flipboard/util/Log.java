package flipboard.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

/**
 * A named logger writing to the Android log under the tag "flipboard.NAME". Get one with
 * {@link #getLog(String)} (one instance per name); {@link #main} is the app-wide one. Messages are
 * {@link String#format} patterns, plus two of its own: {@code %-e} writes a throwable's one-line
 * description and {@code %-E} its whole stack trace. A pattern that does not format is written as
 * it stands with its arguments after it. Debug messages are written only while {@link #enabled}.
 */
public final class Log {
    public enum Level {
        DEBUG, INFO, WARNING, ERROR
    }

    /**
     * Guarded by the lock of the synchronized getLog.
     */
    private static final Map<String, Log> logs = new HashMap<>();

    /**
     * Declared after logs, since static fields start in order and getLog needs the map to exist.
     */
    public static final Log main = getLog("main");

    public final String name;
    private final String tag;
    /**
     * Only debug() reads this; the other levels always write.
     */
    public boolean enabled = true;

    private Log(String name) {
        this.name = name;
        this.tag = "flipboard." + name;
    }

    public static synchronized Log getLog(String name) {
        Log log = logs.get(name);
        if (log == null) {
            log = new Log(name);
            logs.put(name, log);
        }
        return log;
    }

    /**
     * Writes to the main log at the given level.
     */
    public static void log(Level level, String format, Object... args) {
        main.write(level, format, args);
    }

    /**
     * Keeps the first {@code visible} characters of a secret and replaces the rest with '*'.
     */
    public static String redact(int visible, String value) {
        // redact(3, "abcdef") gives "abc***". A value no longer than visible, or null, comes back
        // as is.
        if (value == null || value.length() <= visible) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        sb.append(value, 0, visible);
        for (int i = visible; i < value.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    public void debug(String format, Object... args) {
        if (enabled) {
            write(Level.DEBUG, format, args);
        }
    }

    public void info(String format, Object... args) {
        write(Level.INFO, format, args);
    }

    /**
     * Writes at info level, as {@link #info}.
     */
    public void log(String format, Object... args) {
        write(Level.INFO, format, args);
    }

    public void warning(String format, Object... args) {
        write(Level.WARNING, format, args);
    }

    public void error(String format, Object... args) {
        write(Level.ERROR, format, args);
    }

    public void severe(String format, Object... args) {
        write(Level.ERROR, format, args);
    }

    private void write(Level level, String format, Object... args) {
        String message = format(format, args);
        switch (level) {
            case DEBUG:
                android.util.Log.d(tag, message);
                break;
            case INFO:
                android.util.Log.i(tag, message);
                break;
            case WARNING:
                android.util.Log.w(tag, message);
                break;
            default:
                android.util.Log.e(tag, message);
                break;
        }
    }

    static String format(String format, Object... args) {
        // With no arguments the pattern is written literally: "%d" stays "%d", and a null pattern
        // becomes "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        // A copy, so putting descriptions in place of throwables leaves the caller's array
        // unchanged.
        Object[] values = args.clone();
        StringBuilder pattern = new StringBuilder(format.length());
        int arg = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // "%%" is a literal percent sign and uses no argument.
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) == '%') {
                pattern.append("%%");
                i++;
                continue;
            }
            // "%-e" and "%-E" become "%s", with the argument replaced by its description.
            if (c == '%' && format.startsWith("%-", i) && i + 2 < format.length()
                    && (format.charAt(i + 2) == 'e' || format.charAt(i + 2) == 'E') && arg < values.length) {
                values[arg] = describe(values[arg], format.charAt(i + 2) == 'E');
                pattern.append("%s");
                i += 2;
                arg++;
                continue;
            }
            // Every other % counts as using one argument, to keep arg in step for a later %-e.
            if (c == '%') {
                arg++;
            }
            pattern.append(c);
        }
        try {
            // Locale.US, so numbers are written the same on every device.
            return String.format(Locale.US, pattern.toString(), values);
        } catch (IllegalFormatException e) {
            // For example a pattern "%d" with the argument "x" is written "%d x".
            StringBuilder sb = new StringBuilder(format);
            for (Object value : values) {
                sb.append(' ').append(value);
            }
            return sb.toString();
        }
    }

    private static String describe(Object value, boolean stackTrace) {
        // A non-throwable given to %-e is written as its string value.
        if (!(value instanceof Throwable)) {
            return String.valueOf(value);
        }
        if (!stackTrace) {
            return value.toString();
        }
        StringWriter sw = new StringWriter();
        ((Throwable) value).printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
