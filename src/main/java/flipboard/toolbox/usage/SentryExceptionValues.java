/*
 * Builds the exception part of a Sentry report from one Throwable: its simple class name, its
 * message, its package, and one frame per stack trace element in the throwable's own order. Causes
 * are not followed, so values holds a single entry.
 */
package flipboard.toolbox.usage;

import java.util.ArrayList;
import java.util.List;

public class SentryExceptionValues {
    /**
     * An initial capacity of 1 matches the single exception the public constructor adds.
     */
    public final List<SentryException> values = new ArrayList<>(1);

    @Deprecated
    private SentryExceptionValues() {
    }

    public SentryExceptionValues(Throwable t) {
        values.add(new SentryException(t));
    }

    public static class SentryException {
        public String type;
        public String value;
        public String module;

        public final SentryStackTrace stacktrace
                =
                new SentryStackTrace();

        @Deprecated
        private SentryException() {
        }

        public SentryException(Throwable t) {
            type = t.getClass().getSimpleName();
            value = t.getMessage();
            module = t.getClass().getPackage().getName();

            for (StackTraceElement elm : t.getStackTrace()) {
                SentryStackTraceFrame frame
                        =
                        new SentryStackTraceFrame();
                frame.function = elm.getMethodName();
                frame.lineno = elm.getLineNumber();
                frame.module = elm.getClassName();
                // A frame counts as app code unless its class is under the android., java.,
                // dalvik. or com.android. prefixes; for example, a frame in java.lang.Thread gets
                // in_app false.
                frame.in_app
                        =
                        !frame.module.startsWith("android.")
                                && !frame.module.startsWith("java.")
                                && !frame.module.startsWith("dalvik.")
                                && !frame.module.startsWith("com.android.");
                stacktrace.frames.add(frame);
            }
        }
    }

    public static class SentryStackTrace {
        public final List<SentryStackTraceFrame> frames = new ArrayList<>();
    }

    public static class SentryStackTraceFrame {
        public String function, module;
        public int lineno;
        public boolean in_app = true;
    }
}
