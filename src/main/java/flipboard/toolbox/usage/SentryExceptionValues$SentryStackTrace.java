package flipboard.toolbox.usage;

import java.util.ArrayList;
import java.util.List;

public class SentryExceptionValues$SentryStackTrace {
    /**
     * One frame per stack trace element, innermost call first.
     */
    public final List<SentryExceptionValues$SentryStackTraceFrame> frames = new ArrayList<>();
}
